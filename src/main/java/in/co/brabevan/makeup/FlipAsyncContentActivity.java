/*
 * Picks the category from the first stored row of the category table and falls back to "all" when
 * that table is empty. It then fills the list view with that category's post titles in the order
 * the cursor returns them. Next it creates the interstitial, starts its load and starts
 * LoadingActivity. The ad sits in a static field, so the static showInterstitial can reach it from
 * another screen without an instance.
 */
package in.co.brabevan.makeup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The content screen: lists the cached posts' titles, newest first, of the stored category or of
 * all, then loads the interstitial and opens the loading screen, which shows it.
 */
public class FlipAsyncContentActivity extends Activity {

	/**
	 * Replaced each time a content screen is created, so it holds the ad of the most recent one,
	 * and it stays null until the first onCreate.
	 */
	static InterstitialAd interstitial;
	DatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flip_async_content);

		dbHelper = new DatabaseHelper(getApplicationContext());
		String category = "all";
		// Only the first row is read. With no row the category stays "all", which
		// DatabaseHelperTest shows returns every cached post.
		Cursor c = dbHelper.getDefaultCategoryInfo();
		if (c.moveToFirst()) {
			category = c.getString(c.getColumnIndexOrThrow("category"));
		}
		c.close();

		List<String> titles = new ArrayList<String>();
		c = dbHelper.getAllDataByCategory(category);
		while (c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndexOrThrow("title")));
		}
		c.close();
		ListView list = (ListView) findViewById(R.id.FlipAsyncContentActivity_listView);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));

		// The ad is created and its load started before LoadingActivity is started, so the field
		// is already set when that screen runs.
		interstitial = new InterstitialAd(this);
		interstitial.loadAd(new AdRequest.Builder().build());
		startActivity(new Intent(this, LoadingActivity.class));
	}

	/**
	 * Does nothing, with no retry, when onCreate has not yet run or the ad has not finished
	 * loading.
	 */
	public static void showInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
