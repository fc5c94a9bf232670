/*
 * Robolectric tests of the passcode screen: the six-digit code and its change at each 30-second
 * boundary, how the uuid is kept, the report and clock sync against ApiServer, the no-network hint
 * and its retry, the details link, and pressing back twice to exit. Each test first points HTTP at
 * ApiServer, or at a closed port, through Net.
 */
package com.velratro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.utils.GetUuidOne;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * The external-storage copy of the uuid, which the uuid test reads and overwrites.
	 */
	private final String uuidFile = Environment.getExternalStorageDirectory().getPath()
			+ "/demopasscode/uuid.txt";

	@After
	public void stop() {
		// Shuts down any ApiServer started by Net.serve; each test sets its own proxy port first.
		Net.stop();
	}

	private String shown(IndexActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_id)).getText().toString();
	}

	/** the uuid that the app keeps in its preferences */
	private String uuid() {
		// Returns an empty string when nothing is stored, so any comparison with a real uuid
		// fails.
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypasscode", Context.MODE_PRIVATE)
				.getString("SS_uuid", "");
	}

	@Test
	public void passcodeIsSixSpacedDigitsThatChangeWhenTheWindowEnds() throws Exception {
		Net.unreachable();
		// the server's clock is four seconds before the end of its 30-second window
		RuntimeEnvironment.getApplication().getSharedPreferences("mysp", Context.MODE_PRIVATE).edit()
				.putLong("time_differ", 26000 - System.currentTimeMillis() % 30000).commit();
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		String first = shown(activity);
		// Six digits separated by single spaces, such as "4 0 1 8 2 7".
		assertTrue(first, first.matches("\\d( \\d){5}"));
		// After message 2 and about 100 ms of idling, the code must be unchanged because about 4 s
		// of the window remain; within 5.5 s it must have rolled over.
		activity.handler.sendEmptyMessage(2);
		Net.await(() -> false, 100);
		assertEquals(first, shown(activity));
		assertTrue(Net.await(() -> !first.equals(shown(activity)), 5500));
	}

	@Test
	public void uuidIsKeptInPreferencesAndFileAndTheFileIsMended() throws Exception {
		Net.unreachable();
		Robolectric.setupActivity(IndexActivity.class);
		String uuid = uuid();
		assertEquals(GetUuidOne.GetUuid(RuntimeEnvironment.getApplication()), uuid);
		assertEquals(uuid, GetUuidOne.readFile(uuidFile));

		// Corrupting the file and opening the screen again must put the uuid back into it.
		GetUuidOne.saveFile("another", uuidFile);
		Robolectric.setupActivity(IndexActivity.class);
		assertEquals(uuid, GetUuidOne.readFile(uuidFile));
	}

	@Test
	public void reportAndClockSyncReachTheServer() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// ApiServer prints the info query it receives to System.out, so stdout is captured to
		// check that the report carried the uuid, and it is restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			// The server reports version 1 with its clock 600 s behind, so time_differ must come
			// out near -600000 ms; the 2000 ms tolerance covers latency and rounding to the
			// second.
			Net.serve(1, -600);
			IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
			assertTrue(Net.await(() -> activity.iscommit && activity.ishave_net, 4000));
			SharedPreferences mysp = activity.getSharedPreferences("mysp", Context.MODE_PRIVATE);
			assertEquals(-600000, mysp.getLong("time_differ", 0), 2000);
			String uuid = uuid();
			assertTrue(printed.toString(), printed.toString().contains("\"uuid\":\"" + uuid + "\""));
			// The uuid may go to the server but must not appear in any logged message.
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				assertFalse(item.msg, item.msg.contains(uuid));
			}
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void unreachableServerShowsHintAndReceiverRetriesWhenNetworkReturns() throws Exception {
		Net.unreachable();
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		View no_net = activity.findViewById(R.id.no_net);
		// With the proxy port closed, the hint must appear within 4 s, and 500 ms later neither
		// flag may be set.
		assertTrue(Net.await(() -> no_net.getVisibility() == View.VISIBLE, 4000));
		Net.await(() -> false, 500);
		assertFalse(activity.iscommit || activity.ishave_net);
		// Once a server is up, a connectivity broadcast on its own must trigger a new attempt that
		// sets both flags.
		Net.serve(1, 0);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Net.await(() -> activity.iscommit && activity.ishave_net, 9000));
	}

	@Test
	public void moreOpensDetailsWithTheUuid() throws Exception {
		Net.unreachable();
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		activity.findViewById(R.id.tv_more).performClick();
		// The started intent is handed to a real DetailActivity, so this checks the extra put into
		// it, not just which class was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		String uuid = uuid();
		assertEquals(uuid, ((TextView) detail.findViewById(R.id.tv_uuid)).getText().toString());
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void backTwiceCloses() throws Exception {
		Net.unreachable();
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("再按一次退出demo手机密保", text.getText().toString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
