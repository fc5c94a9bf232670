package com.velratro.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ApiServer;

/** Points the app's URLs at the API server from stubs/, or at nothing, and runs the main looper. */
class Net {
	static HttpServer server;

	static void serve(int version, int offsetSeconds) throws Exception {
		server = ApiServer.start(0, version, offsetSeconds);
		proxy(server.getAddress().getPort());
	}

	/** the device's mobile network (Robolectric's only connected one) goes down */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	static void unreachable() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		proxy(socket.getLocalPort());
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** idles the main looper until done or the time runs out; returns done */
	static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}
}
