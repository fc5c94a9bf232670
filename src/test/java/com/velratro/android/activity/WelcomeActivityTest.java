/*
 * Robolectric tests of the start screen's branching. If the server reports version 1, it stores
 * the server's clock offset and opens IndexActivity; if it reports version 2, it opens
 * VersionActivity. With no server or no network, it falls back to a stored offset or shows the
 * no_net hint.
 */
package com.velratro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private SharedPreferences mysp;

	@Before
	public void online() {
		// The sticky broadcast is held by the system, so any receiver the screen registers later
		// still receives it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		mysp = RuntimeEnvironment.getApplication().getSharedPreferences("mysp", Context.MODE_PRIVATE);
	}

	@After
	public void stop() {
		Net.stop();
	}

	private String opened(WelcomeActivity activity, long millis) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand back the intent it finds, since captured locals
		// must be effectively final; returns a short name such as ".IndexActivity", or null if
		// nothing starts within millis.
		Net.await(() -> (next[0] = shadow.getNextStartedActivity()) != null, millis);
		return next[0] == null ? null : next[0].getComponent().getShortClassName();
	}

	@Test
	public void sameVersionStoresServerOffsetAndOpensPasscode() throws Exception {
		Net.serve(1, 3600);
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(".IndexActivity", opened(activity, 4000));
		// 3600 s ahead should give 3600000 ms, within 2000 ms for latency and rounding to the
		// second.
		assertEquals(3600000, mysp.getLong("time_differ", 0), 2000);
	}

	@Test
	public void newerVersionOpensUpdateNoticeAndStaysThere() throws Exception {
		Net.serve(2, 0);
		mysp.edit().putLong("time_differ", 1234).commit();
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(".VersionActivity", opened(activity, 4000));
		// Nothing else may start in the next 6 s, so the update notice never gives way to the
		// passcode screen.
		assertEquals(null, opened(activity, 6000));
	}

	@Test
	public void unreachableServerFallsBackAfterFiveSeconds() throws Exception {
		Net.unreachable();
		mysp.edit().putLong("time_differ", 1234).commit();
		WelcomeActivity stored = Robolectric.setupActivity(WelcomeActivity.class);
		// With a stored offset, nothing opens in the first 3 s and then IndexActivity opens within
		// the next 4 s.
		assertEquals(null, opened(stored, 3000));
		assertEquals(".IndexActivity", opened(stored, 4000));

		mysp.edit().clear().commit();
		WelcomeActivity none = Robolectric.setupActivity(WelcomeActivity.class);
		View no_net = none.findViewById(R.id.no_net);
		// Without a stored offset, the screen shows the hint instead and opens nothing.
		assertTrue(Net.await(() -> no_net.getVisibility() == View.VISIBLE, 7000));
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkStoredOffsetOpensPasscodeElseHint() throws Exception {
		// Net.offline marks the mobile network disconnected, so each outcome comes without
		// waiting: the hint right away when no offset is stored, and IndexActivity right away when
		// one is.
		Net.offline();
		WelcomeActivity none = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_net).getVisibility());
		assertEquals(null, shadowOf(none).getNextStartedActivity());

		mysp.edit().putLong("time_differ", 1234).commit();
		WelcomeActivity stored = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(".IndexActivity", shadowOf(stored).getNextStartedActivity().getComponent().getShortClassName());
	}
}
