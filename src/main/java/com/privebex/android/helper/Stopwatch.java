/*
 * Per-thread lap timer: start stores the uptime for the calling thread, and each check logs the
 * milliseconds since the last mark and then resets it.
 */
package com.privebex.android.helper;

import android.os.SystemClock;
import android.util.Log;

public class Stopwatch {
	static private final ThreadLocal<Long> times = new ThreadLocal<Long>();
	
	public static void start() {
		times.set(SystemClock.uptimeMillis());
	}
	
	public static void check(String msg) {
		ThreadLocal<Long> local = times;
		// Throws NullPointerException when start was not called on this thread, because the empty
		// value cannot unbox.
		long val = local.get();
		long now = SystemClock.uptimeMillis();
		Log.d("Stopwatch", String.format("%6dms - ", now - val) + msg);
		local.set(now);
	}

	public static void pause() {
		Log.d("Stopwatch", "pausing...");
		try { Thread.sleep(30000); } catch (Exception e) { }
	}
	
	public static void stop() {
		try { Thread.sleep(3600000); } catch (Exception e) { }
	}
}
