/*
 * Shows a loading screen in the custom font and schedules two timed steps. It calls
 * FlipAsyncContentActivity.showInterstitial on the main thread after 2900 ms. A background thread
 * then finishes the activity after 3000 ms, so the call comes 100 ms before the screen closes.
 */
package in.co.brabevan.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingActivity extends Activity {

	public static final String TAG = LoadingActivity.class
			.getSimpleName();
	Intent intent;
	Typeface custom_font;
	LinearLayout mainLayout;
	public static Handler handler = null;
	public static Runnable myRunnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		custom_font = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Helvetica-Condensed.otf");

		mainLayout = (LinearLayout) findViewById(R.id.LoadingActivity_linearLayout);
		TextView loadingText = (TextView) findViewById(R.id.LoadingActivity_loadingText);
		loadingText.setTypeface(custom_font);

		// The Handler is created on the main thread, so the posted runnable runs there.
		handler = new Handler();
		myRunnable = new Runnable() {
			public void run() {
				FlipAsyncContentActivity.showInterstitial();
			}
		};
		handler.postDelayed(myRunnable, 2900);

		new Thread() {
			@Override
			public void run() {
				int waited = 0;
				while (true) {
					try {
						// An interrupt skips finish(), and the loop sleeps another full 3000 ms
						// before finishing.
						sleep(3000);
						finish();
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waited += 100;
				}
			}
		}.start();

	}

}
