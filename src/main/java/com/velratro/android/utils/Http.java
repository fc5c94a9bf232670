/*
 * Runs a GET on a new thread with 5-second connect and read timeouts, reads the whole reply as
 * UTF-8, and posts the outcome to a Handler on the main looper, which calls the listener there.
 * Only status 200 counts as success; any other status, and any exception, goes to onError.
 */
package com.velratro.android.utils;

import android.os.Handler;
import android.os.Looper;

import com.velratro.android.listener.OnHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求：在子线程联网，结果交回主线程
 */
public class Http {
	public static void get(final String url, final OnHttpListener listener) {
		// The Handler is bound to the main looper rather than to the caller's thread, so get can
		// be called from any thread and the listener still runs on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code = -1;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					code = conn.getResponseCode();
					// Non-200 replies are read from the error stream, which can be null when there
					// is no body; the loop below then reads nothing and the body stays empty.
					InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					body = out.toString("utf-8");
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, such as a bad URL or a timeout, is reported as code -1 with the
					// exception's message as the body, and that message may be null.
					code = -1;
					body = e.getMessage();
				}
				// These are copied into finals because the posted Runnable captures them, while
				// code and body are reassigned above.
				final int responseCode = code;
				final String result = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (responseCode == 200) {
							listener.onResponse(result);
						} else {
							listener.onError(responseCode, result);
						}
					}
				});
			}
		}.start();
	}
}
