/*
 * Walks the screens in order: MainActivity until it starts the next screen or shows a dialog, then
 * the content screen from the intent MainActivity started, then LoadingActivity from the intent
 * the content screen started. Each step prints what it sees. When a dialog ends the first step,
 * the run prints it and stops there.
 */
package in.co.brabevan.makeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way its host does, against the blog server at the system property
 * makeup.server, and prints what each screen shows and the app's log. Run by the README's start
 * command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * textId must name a TextView in the activity's layout, or the cast fails.
	 */
	private static void show(Activity activity, int textId) {
		TextView text = (TextView) activity.findViewById(textId);
		System.out.println(activity.getClass().getSimpleName() + " shows: " + text.getText());
	}

	@Test
	public void start() throws Exception {
		// Sends the app's log, including the interstitial's shown message, to standard output.
		ShadowLog.stream = System.out;
		System.out.println("Blog server: " + System.getProperty("makeup.server"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(main, R.id.mainActivity_loadingText);
		Intent next = MainActivityTest.waitForStart(main);
		// null from waitForStart means a dialog ended the wait, so its title and message are the
		// outcome.
		if (next == null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			return;
		}

		// Built from MainActivity's own intent, so extras such as change_category reach the
		// content screen.
		FlipAsyncContentActivity content = Robolectric.buildActivity(FlipAsyncContentActivity.class, next)
				.setup().get();
		ListView list = (ListView) content.findViewById(R.id.FlipAsyncContentActivity_listView);
		System.out.println("FlipAsyncContentActivity lists " + list.getCount() + " posts:");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		show(loading, R.id.LoadingActivity_loadingText);
		// Advances the looper 3 s, past the 2.9 s interstitial, then sleeps 3.1 s in real time,
		// because, as LoadingActivityTest shows, closing waits on real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(3100);
		System.out.println("LoadingActivity closed: " + loading.isFinishing());
	}
}
