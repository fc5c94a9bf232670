/*
 * Robolectric tests of the feedback screen. Submitted text goes into the "umeng_fb" preferences
 * kept by FeedbackAgent and Conversation, with the stored uuid as the contact, and the screen then
 * thanks the user and closes. Blank text does nothing, no network brings a request to connect, and
 * the submit view's look follows whether the box has text.
 */
package com.velratro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YourAdviceActivityTest {
	private SharedPreferences feedback;

	@Before
	public void uuid() {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds a known uuid so that the contact saved in user_info can be checked against it.
		app.getSharedPreferences("mypasscode", Context.MODE_PRIVATE).edit().putString("SS_uuid", "the-uuid").commit();
		// FeedbackAgent keeps replies and user_info as JSON in this file, so the results can be
		// read straight from it.
		feedback = app.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	private YourAdviceActivity submit(String text) {
		YourAdviceActivity activity = Robolectric.setupActivity(YourAdviceActivity.class);
		((EditText) activity.findViewById(R.id.write_)).setText(text);
		activity.findViewById(R.id.submit).performClick();
		return activity;
	}

	private String toast(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackIsKeptWithUuidAsContact() {
		// Surrounding spaces must be trimmed, and Conversation.sync marks the reply as sent, which
		// is why "sent":true appears in the saved JSON.
		YourAdviceActivity activity = submit("  太慢了 ");
		String replies = feedback.getString("replies", "");
		assertTrue(replies, replies.contains("\"content\":\"太慢了\",\"sent\":true"));
		assertTrue(feedback.getString("user_info", "").contains("\"plain\":\"the-uuid\""));
		assertEquals("提交成功", toast(R.id.toast_text));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blankTextSendsNothingAndBackCloses() {
		// Text made only of spaces counts as empty: no reply is saved, no toast appears and the
		// screen stays open.
		YourAdviceActivity activity = submit("   ");
		assertFalse(feedback.contains("replies"));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineAsksToConnect() {
		Net.offline();
		YourAdviceActivity activity = submit("建议");
		// The offline message is shown in a different toast view, toast_text2.
		assertEquals("请联网后提交", toast(R.id.toast_text2));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void submitLookFollowsTheBox() {
		YourAdviceActivity activity = Robolectric.setupActivity(YourAdviceActivity.class);
		EditText box = activity.findViewById(R.id.write_);
		TextView submit = activity.findViewById(R.id.submit);
		// An empty box pairs the btn_fe colour with the btn_detail_fe background, and a filled box
		// pairs gary_time with btn_detail; each setText must switch between them.
		int empty = activity.getResources().getColor(R.color.btn_fe);
		int filled = activity.getResources().getColor(R.color.gary_time);
		box.setText("a");
		assertEquals(filled, submit.getCurrentTextColor());
		assertEquals(R.drawable.btn_detail, shadowOf(submit.getBackground()).getCreatedFromResId());
		box.setText("");
		assertEquals(empty, submit.getCurrentTextColor());
		assertEquals(R.drawable.btn_detail_fe, shadowOf(submit.getBackground()).getCreatedFromResId());
	}
}
