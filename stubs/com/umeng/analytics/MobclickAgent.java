/*
 * Stand-in for Umeng's statistics SDK (no registry serves the version that has onError).
 * Nothing is sent anywhere: each call writes one line to the log under the tag MobclickAgent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debugMode = true;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onError(Context context) {
		log("error reporting on");
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onResume(Context context) {
		log("session start " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		log("session end " + context.getClass().getName());
	}

	private static void log(String line) {
		if (debugMode) {
			Log.i(TAG, line);
		}
	}
}
