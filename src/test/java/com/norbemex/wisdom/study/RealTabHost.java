package com.norbemex.wisdom.study;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part for TabActivity screens. Robolectric's own TabHost shadow keeps the tabs to itself and
 * never adds their indicators to the TabWidget, and Android's LocalActivityManager cannot start an
 * embedded activity under Robolectric. These shadows let the real TabHost, TabSpec, TabActivity and
 * ActivityGroup run, and start each tab's activity through Robolectric as Android embeds it: as in
 * Android's single mode, only the shown tab's screen is resumed, and it pauses and resumes with its host.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The real TabSpec, whose indicator and content Robolectric's shadow would keep. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The real TabActivity. */
	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** The real ActivityGroup. */
	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** Starts the embedded activities of a tab host through Robolectric. */
	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {

		@RealObject
		private LocalActivityManager real;

		private final LinkedHashMap<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;
		private final Set<String> resumed = new HashSet<String>();

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			if (currentId != null && !currentId.equals(id) && resumed.remove(currentId)) {
				children.get(currentId).pause();
			}
			ActivityController<? extends Activity> controller = children.get(id);
			if (controller == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				// getParent() answers the host; Android's own parent field stays empty, so the tab's screen
				// starts screens and finishes as a screen of its own, and AppDriver does the host's part
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				org.robolectric.Shadows.shadowOf(controller.get()).setParent(parent);
				children.put(id, controller);
			} else if (!resumed.contains(id)) {
				controller.resume();
			}
			resumed.add(id);
			currentId = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null && resumed.add(currentId)) {
				children.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null && resumed.remove(currentId)) {
				children.get(currentId).pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			removeAllActivities();
		}

		@Implementation
		protected void removeAllActivities() {
			for (Map.Entry<String, ActivityController<? extends Activity>> child : children.entrySet()) {
				if (!child.getValue().get().isDestroyed()) {
					(resumed.contains(child.getKey()) ? child.getValue().pause() : child.getValue()).stop().destroy();
				}
			}
			children.clear();
			resumed.clear();
			currentId = null;
		}
	}
}
