/*
 * Result callback for Http.get: onResponse gets the body of a 200 reply, and onError gets any
 * other status with its body, or -1 with the exception message when the request failed.
 */
package com.velratro.android.listener;

/**
 * Http.get的回调，在主线程调用
 */
public interface OnHttpListener {
	void onResponse(String response);

	void onError(int responseCode, String error);
}
