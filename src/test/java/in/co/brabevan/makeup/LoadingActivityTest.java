/*
 * Starts LoadingActivity from the intent the content screen launched and checks its loading text
 * and font. It then checks timing: the interstitial's "Interstitial shown" log must appear exactly
 * 2900 ms after the content screen was created. After that the test waits in real time for the
 * screen to finish.
 */
package in.co.brabevan.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void showsInterstitialAtTwoNineSecondsAndClosesAtThree() throws Exception {
		FlipAsyncContentActivity content = Robolectric.buildActivity(FlipAsyncContentActivity.class).setup().get();
		// Taken right after the content screen's onCreate, which started the ad, so it is the
		// origin for the 2.9 s check.
		long created = SystemClock.uptimeMillis();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		TextView text = (TextView) loading.findViewById(R.id.LoadingActivity_loadingText);
		assertEquals(loading.getString(R.string.loading), text.getText().toString());
		assertEquals("fonts/Helvetica-Condensed.otf",
				shadowOf(text.getTypeface()).getFontDescription().getFamilyName());

		Looper main = Looper.getMainLooper();
		// Advances the main looper to 2899 ms after creation. For example, with created = 1000 and
		// now = 1040 it idles 1859 ms, up to 3899, and no log line may exist yet.
		shadowOf(main).idleFor(Duration.ofMillis(created + 2899 - SystemClock.uptimeMillis()));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		// One more millisecond reaches 2900 ms, and the first log line under the tag must be the
		// shown message.
		shadowOf(main).idleFor(Duration.ofMillis(1));
		assertEquals("Interstitial shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

		assertFalse(loading.isFinishing());
		// Closing isn't driven by the looper here, so this polls real time, up to 100 × 50 ms = 5
		// s, for isFinishing.
		for (int i = 0; i < 100 && !loading.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(loading.isFinishing());
	}
}
