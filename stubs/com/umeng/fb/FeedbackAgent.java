/*
 * Replacement for the feedback SDK's FeedbackAgent (no registry serves it, and its server can't be
 * had here). It keeps the default conversation and the user info in the app's own preferences,
 * "umeng_fb", so that they outlive the screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private final SharedPreferences store;

	public FeedbackAgent(Context context) {
		store = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(store);
	}

	public UserInfo getUserInfo() {
		return new Gson().fromJson(store.getString("user_info", null), UserInfo.class);
	}

	public void setUserInfo(UserInfo info) {
		store.edit().putString("user_info", new Gson().toJson(info)).commit();
	}
}
