/*
 * Runs MainActivity's start jobs against an HttpServer on this machine. The server records each
 * request as URI plus body and answers with the status and answer fields the test sets. Each test
 * caches rows, may go offline by clearing the active network, and builds the activity.
 * waitForStart then runs the main looper until the content screen is started or a dialog shows.
 * The test checks the change_category extra, the requests made and the rows cached. The server
 * thread and the test thread share requests, status and answer.
 */
package in.co.brabevan.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start jobs, against a blog server on this machine that answers what each test sets. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A new server for each test, started in startServer and stopped in stopServer.
	 */
	private HttpServer server;
	/**
	 * A copy-on-write list because the server's handler thread adds entries while the test thread
	 * reads them.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * volatile because the test thread writes it and the handler thread reads it.
	 */
	private volatile int status = 200;
	/**
	 * By default the server answers an empty post list.
	 */
	private volatile String answer = "{\"posts\":[]}";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow is used to set or clear the active network that the app sees.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the port actually bound is read back for the
		// property below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Records the URI, a space and the body. A POST of limit=30 to get_latest_category
			// records "/mysite/blog_makeup/get_latest_category limit=30", and a request with no
			// body records a trailing space.
			requests.add(exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The length is declared before writing. Closing the body in try-with-resources ends
			// the exchange.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Set before any test builds its activity, so the app's requests go to this server.
		System.setProperty("makeup.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for exchanges still in progress.
		server.stop(0);
	}

	/**
	 * Builds the JSON for one post. The category contains "&amp;", and the tests expect it cached
	 * as "Lips & Eyes". The video_id is "v" followed by the guid.
	 */
	static String post(int guid, String title) {
		return "{\"guid\":" + guid + ",\"title\":\"" + title + "\",\"category\":\"Lips &amp; Eyes\","
				+ "\"imgurl\":\"http://x/a.jpg\",\"imgname\":\"a.jpg\",\"video_id\":\"v" + guid + "\"}";
	}

	/**
	 * Runs the main looper, as the host would, until the activity starts another one (returned) or
	 * shows a dialog (null is returned).
	 */
	static Intent waitForStart(Activity activity) throws InterruptedException {
		// At most 500 rounds with a 20 ms sleep, about 10 s of real time. The sleep lets
		// background work run between idles of the looper.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// When a dialog is showing and nothing was started, null is returned. A started
			// activity is returned even if a dialog is also up.
			if (next != null || (dialog != null && dialog.isShowing())) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started and no dialog shown");
	}

	private AlertDialog waitForDialog(Activity activity) throws InterruptedException {
		// Asserts that no activity was started, so a dialog is what ended the wait.
		assertNull(waitForStart(activity));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Caches a post through the app's own DatabaseHelper. */
	static void cache(int guid, String title, String category) {
		ContentValues cv = new ContentValues();
		cv.put("guid", guid);
		cv.put("title", title);
		cv.put("category", category);
		// Uses a new helper on the same application database, so the rows are visible to the
		// activity under test.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).InsertData("Table_Recharge", cv, null);
	}

	private List<String> cached() {
		List<String> rows = new ArrayList<String>();
		Cursor c = new DatabaseHelper(context).getAllData();
		while (c.moveToNext()) {
			// Columns are read by position as guid, title and category, giving rows such as "2
			// Don't Lips & Eyes".
			rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
		}
		c.close();
		return rows;
	}

	private void offline() {
		// A null active NetworkInfo is how these tests put the app offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static void assertContentScreen(String changeCategory, Intent next) {
		assertEquals(FlipAsyncContentActivity.class.getName(), next.getComponent().getClassName());
		// The content screen must carry change_category: "yes" when the start intent sets it and
		// "no" when it doesn't.
		assertEquals(changeCategory, next.getStringExtra("change_category"));
	}

	@Test
	public void firstStartDownloadsDecodesAndSkipsRepeatedGuid() throws Exception {
		// guid 2 comes twice, and only the first ("Don't") is cached. The "&amp;" in the title is
		// expected to be cached as "&".
		answer = "{\"posts\":[" + post(2, "Don't") + "," + post(1, "Red &amp; bold") + ","
				+ post(2, "again") + "]}";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView loading = (TextView) activity.findViewById(R.id.mainActivity_loadingText);
		assertEquals(activity.getString(R.string.loading), loading.getText().toString());
		assertEquals("fonts/Helvetica-Condensed.otf",
				shadowOf(loading.getTypeface()).getFontDescription().getFamilyName());

		assertContentScreen("no", waitForStart(activity));
		// With an empty cache there is exactly one request: get_latest_category with body
		// limit=30.
		assertEquals(List.of("/mysite/blog_makeup/get_latest_category limit=30"), requests);
		assertEquals(List.of("2 Don't Lips & Eyes", "1 Red & bold Lips & Eyes"), cached());
	}

	@Test
	public void cachedOnlineFetchesNewerThanNewestGuid() throws Exception {
		cache(5, "five", "Lips");
		cache(7, "seven", "Lips");
		answer = "{\"posts\":[" + post(9, "nine") + "," + post(7, "again") + "]}";
		Intent start = new Intent(context, MainActivity.class).putExtra("change_category", "yes");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

		assertContentScreen("yes", waitForStart(activity));
		// With guids 5 and 7 cached, the request asks for posts newer than 7, using a query
		// parameter and an empty body. The repeated 7 in the answer leaves "7 seven Lips"
		// unchanged, and only 9 is added.
		assertEquals(List.of("/mysite/blog_makeup/get_latest_new_category?guid=7 "), requests);
		assertEquals(List.of("9 nine Lips & Eyes", "7 seven Lips", "5 five Lips"), cached());
	}

	@Test
	public void cachedOfflineOpensContentAfterThreeSeconds() throws Exception {
		cache(5, "five", "Lips");
		offline();
		long begin = System.currentTimeMillis();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertContentScreen("no", waitForStart(activity));
		// Offline with a cache, no request is made, and the content screen opens only after at
		// least 3000 ms of real time.
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void offlineEmptyDialogOkStillOfflineGoesHome() throws Exception {
		offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = waitForDialog(activity);
		assertEquals("Internet Connection Error", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage());

		// OK while still offline starts the home screen and finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineEmptyDialogOkOnlineDownloads() throws Exception {
		// The default online NetworkInfo is saved so it can be restored later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		offline();
		answer = "{\"posts\":[" + post(3, "three") + "]}";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = waitForDialog(activity);
		assertTrue(requests.isEmpty());

		// The network is restored before OK, so the retry downloads and caches guid 3.
		shadowOf(cm).setActiveNetworkInfo(online);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertContentScreen("no", waitForStart(activity));
		assertEquals(List.of("3 three Lips & Eyes"), cached());
	}

	@Test
	public void serverErrorEmptyCacheShowsNoLatestNewsAndOkCloses() throws Exception {
		// A 500 status with an empty cache shows "No Latest News". OK then finishes the activity
		// without starting anything.
		status = 500;
		answer = "Internal Server Error";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = waitForDialog(activity);
		assertEquals("No Latest News", shadowOf(dialog).getTitle());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void answerWithoutPostsEmptyCacheShowsNoLatestNews() throws Exception {
		// An answer without a posts array is handled like a failed request.
		answer = "{}";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("No Latest News", shadowOf(waitForDialog(activity)).getTitle());
	}

	@Test
	public void postMissingFieldWithCacheStillOpensContent() throws Exception {
		cache(5, "five", "Lips");
		// A post with only a guid is not cached, yet the existing cache still opens the content
		// screen.
		answer = "{\"posts\":[{\"guid\":9}]}";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertContentScreen("no", waitForStart(activity));
		assertEquals(List.of("5 five Lips"), cached());
	}

	@Test
	public void badAnswerWithCacheStillOpensContent() throws Exception {
		cache(5, "five", "Lips");
		// With an unparsable body the cache is left as it was and the content screen still opens
		// with the given extra.
		answer = "not json";
		Intent start = new Intent(context, MainActivity.class).putExtra("change_category", "yes");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

		assertContentScreen("yes", waitForStart(activity));
		assertEquals(List.of("5 five Lips"), cached());
	}
}
