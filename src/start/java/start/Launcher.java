/*
 * The start. Robolectric is this app's Android host here, and this launcher does what Android's
 * launcher and activity manager do, and no more: it delivers the sticky connectivity broadcast,
 * starts the manifest's launcher activity, runs the main looper as time passes, starts each
 * activity that the app asks for with the app's own intent, closes the one that finished, and
 * prints what the screen shows whenever that changes. It stops 40 seconds after the last screen
 * opened. Run by the README's start command.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velratro.android.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
		System.out.println("opened " + screen.get().getLocalClassName());
		long last = System.currentTimeMillis(), stop = last + 40000;
		String shown = "";
		while (last < stop) {
			Thread.sleep(100);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Intent next = shadowOf(screen.get()).getNextStartedActivity();
			if (next != null) {
				if (screen.get().isFinishing()) {
					screen.pause().stop().destroy();
				}
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				System.out.println("opened " + screen.get().getLocalClassName());
				stop = now + 40000;
			}
			String text = texts(screen.get().getWindow().getDecorView());
			if (!text.equals(shown)) {
				System.out.println(text);
				shown = text;
			}
		}
	}

	/** the text of each visible TextView, in layout order */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "] ";
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}
}
