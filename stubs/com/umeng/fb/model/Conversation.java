/*
 * Replacement for the feedback SDK's Conversation: the user's replies, kept in the agent's store.
 * sync has no server to reach here: it marks the replies not yet sent as sent and hands them on.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	private final SharedPreferences store;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(SharedPreferences store) {
		this.store = store;
		Reply[] saved = new Gson().fromJson(store.getString("replies", "[]"), Reply[].class);
		replies.addAll(Arrays.asList(saved));
	}

	public void addUserReply(String content) {
		Reply reply = new Reply();
		reply.content = content;
		replies.add(reply);
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		listener.onSendUserReply(sent);
	}

	private void save() {
		store.edit().putString("replies", new Gson().toJson(replies)).commit();
	}
}
