package com.norbemex.wisdom.study;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.os.Environment;

import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;

import stub.server.StandInServer;

/**
 * Starts the stand-in server on a copy of stubs/server/data and points the app at it through its own
 * setting, as AdminConfigActivity saves it (config_type=Testing, dns_url).
 */
public class StandInServerRule extends ExternalResource {

	private final TemporaryFolder tmp = new TemporaryFolder();
	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		tmp.create();
		// the device has its SD card mounted, as the app's downloads expect
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and reaches the server over Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File dirData = tmp.newFolder("data");
		copy(Paths.get("stubs/server/data"), dirData.toPath());
		server = StandInServer.start(0, dirData);
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "config_type",
				NorbemexEnumUtil.ConfigType.Testing.toString());
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "dns_url", server.getDnsUrl());
		// what LauncherActivity.loadAppConfig does with that setting at start
		ConstantUtil.DNS_SERVICE_URL = server.getDnsUrl();
	}

	@Override
	protected void after() {
		server.stop();
		tmp.delete();
	}

	private static void copy(final Path from, final Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
