/*
 * Stand-in for Apache Cordova's CordovaInterface: what a plugin gets from its host.
 */
package org.apache.cordova;

import java.util.concurrent.ExecutorService;

import android.app.Activity;

public interface CordovaInterface {

	Activity getActivity();

	ExecutorService getThreadPool();
}
