/*
 * Fills the local post cache from the blog server, then opens FlipAsyncContentActivity. onCreate
 * counts the cached posts in Table_Recharge. With none, it needs a network and downloads the
 * latest posts. With some, it sends the highest cached guid to the second endpoint, or, when
 * offline, opens the cached content after three seconds. Each AsyncTask stores its parsed reply in
 * mBlogData and calls its handler on the UI thread, which inserts the posts and starts the next
 * screen. A failed full download ends in a dialog, while a failed incremental fetch falls back to
 * the cache.
 */
package in.co.brabevan.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    public static final String TAG = MainActivity.class.getSimpleName();
    // The system property makeup.server gives the blog server's scheme, host and port.
    private String server = System.getProperty("makeup.server", "http://203.0.113.10");
    /**
     * Both endpoints are built once from server when the activity is created; changing the
     * property afterwards does not affect this instance.
     */
    private String blog_post_url = server + "/mysite/blog_makeup/get_latest_category";
    private String blog_post_url_new = server + "/mysite/blog_makeup/get_latest_new_category";
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    AlertDialog alertDialog;

    /**
     * Written by whichever task just finished and read by its handler; null means no usable reply.
     */
    protected JSONObject mBlogData;
    LinearLayout mainLayout;
    /**
     * Used on the UI thread by the handlers and on a background thread by GetBlogPostsTaskNew.
     */
    DatabaseHelper dbHelper;

    /**
     * These keys match the Table_Recharge column names, so each ContentValues maps straight onto
     * one table row.
     */
    private final String KEY_GUID = "guid";
    private final String KEY_TITLE = "title";
    private final String KEY_CATEGORY = "category";
    private final String IMG_URL = "imgurl";
    private final String IMG_NAME = "imgname";
    private final String VIDEO_ID = "video_id";
    /**
     * Passed on to FlipAsyncContentActivity, and defaults to "no" when the launching intent gives
     * none.
     */
    private String change_category = "no";

    Intent intent;
    Typeface custom_font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            change_category = extras.getString("change_category");
        }

        // getString returns null when the extra is absent, and the literal text "null" is treated
        // the same way, so both become "no".
        if (change_category == null || change_category.equals(null) || change_category.equals("null")) {
            change_category = "no";
        }

        // A new helper for each activity; its queries still go through DatabaseHelper's static
        // handle.
        dbHelper = new DatabaseHelper(getApplicationContext());

        custom_font = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "fonts/Helvetica-Condensed.otf");

        mainLayout = (LinearLayout) findViewById(R.id.mainActivity_linearLayout);
        TextView loadingText = (TextView) findViewById(R.id.mainActivity_loadingText);
        loadingText.setTypeface(custom_font);


        // Only the count is needed, so the cursor is closed at once. The count chooses between the
        // full download, the incremental fetch and the offline path.
        Cursor cached = dbHelper.getAllData();
        int count = cached.getCount();
        cached.close();
        if (count > 0) {
            if (isNetworkAvailable()) {
                all_is_well_to_new();
            } else {
                intent = new Intent(getApplicationContext(),
                        FlipAsyncContentActivity.class);
                intent.putExtra("change_category", change_category);
                // Offline with a cache: wait three seconds on a background thread, then open the
                // cached content; an interrupt restarts the wait.
                new Thread() {
                    @Override
                    public void run() {
                        int waited = 0;
                        while (true) {
                            try {
                                sleep(3000);
                                MainActivity.this.startActivity(intent);
                                MainActivity.this.finish();
                                break;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            waited += 100;
                        }
                    }
                }.start();
            }
        } else {
            // Empty cache: the full download is required, and all_is_well shows an error dialog
            // when there is no network.
            all_is_well();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return (networkInfo != null && networkInfo.isConnected()) ? true : false;
    }

    /**
     * OK handler of the no-internet dialog. It retries the full download if the network is back,
     * and otherwise sends the user to the home screen and finishes this activity.
     */
    public void check_net_nxtstage() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // alertDialog here is the no-internet dialog built by all_is_well, the only caller of
            // this method.
            alertDialog.dismiss();
            all_is_well();
        } else {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher, moving the user out of the app.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            finish();
        }

    }

    /**
     * Runs from GetBlogPostsTask.onPostExecute on the UI thread, so runOnUiThread below executes
     * its runnable immediately.
     */
    public void handleBlogResponse() {
        // A null mBlogData means the request, the JSON parsing or reading the posts failed. With an
        // empty cache there is nothing to show, so OK just closes the app.
        if (mBlogData == null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("No Latest News");
                    // A tap outside cannot close this dialog; only OK closes it, and OK finishes
                    // the activity.
                    alertDialog.setCanceledOnTouchOutside(false);
                    // Setting Dialog Message
                    alertDialog.setMessage("We are working on new news. Please try later");

                    // Setting OK Button
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    // Showing AlertDialog
                    alertDialog.show();
                }
            });
        } else {
            try {
                // A missing "posts" key, or any field missing from a post, throws JSONException.
                // The catch logs it and handles the answer as a failed request.
                JSONArray jsonPosts = mBlogData.getJSONArray("posts");

                // A post whose guid is already stored hits the UNIQUE constraint and insert
                // returns -1, so a repeated post is skipped rather than duplicated.
                for (int i = 0; i < jsonPosts.length(); i++) {
                    JSONObject jsonPost = jsonPosts.getJSONObject(i);

                    int guid = jsonPost.getInt("guid");
                    String title = jsonPost.getString("title");
                    // Html.fromHtml turns markup and entities into plain text, so a title "Eyes
                    // &amp; Lips" is stored as "Eyes & Lips".
                    title = Html.fromHtml(title).toString();
                    String category = jsonPost.getString("category");
                    category = Html.fromHtml(category).toString();
                    String url = jsonPost.getString("imgurl");
                    url = Html.fromHtml(url).toString();
                    String imgname = jsonPost.getString("imgname");
                    imgname = Html.fromHtml(imgname).toString();
                    String video_id = jsonPost.getString("video_id");
                    video_id = Html.fromHtml(video_id).toString();

                    ContentValues cv = new ContentValues();
                    cv.put(KEY_GUID, guid);
                    cv.put(KEY_TITLE, title);
                    cv.put(KEY_CATEGORY, category);
                    cv.put(IMG_URL, url);
                    cv.put(IMG_NAME, imgname);
                    cv.put(VIDEO_ID, video_id);
                    // Rows are inserted one at a time without a transaction, so posts before a
                    // failing entry stay stored.
                    dbHelper.InsertData("Table_Recharge", cv, null);
                }
                // Closes the handle shared through DatabaseHelper's static field before leaving
                // this screen.
                dbHelper.close();

                intent = new Intent(getApplicationContext(),
                        FlipAsyncContentActivity.class);
                // The full download always passes "no", whatever change_category this activity
                // received.
                intent.putExtra("change_category", "no");

                new Thread() {
                    @Override
                    public void run() {
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    }
                }.start();
            } catch (JSONException e) {
                Log.e(TAG, "Exception caught!", e);
                // Clearing mBlogData and calling again reuses the failure branch, which shows the
                // "No Latest News" dialog.
                mBlogData = null;
                handleBlogResponse();
            }

        }

    }

    /**
     * Starts the full download when online. Otherwise it shows a dialog that a tap outside cannot
     * dismiss, whose OK runs check_net_nxtstage to test the network again. Both branches are
     * posted to the UI thread through runOnUiThread.
     */
    public void all_is_well() {
        if (isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetBlogPostsTask getBlogPostsTask = new GetBlogPostsTask();
                    getBlogPostsTask.execute();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    // Setting Dialog Title
                    alertDialog.setTitle("Internet Connection Error");
                    alertDialog.setCanceledOnTouchOutside(false);
                    // Setting Dialog Message
                    alertDialog.setMessage(getString(R.string.no_internet));

                    // Setting OK Button
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    check_net_nxtstage();
                                }
                            });
                    // Showing AlertDialog
                    alertDialog.show();
                }
            });
        }

    }

    /**
     * Only reached from onCreate when the cache already holds posts, so getLastDataGuid has a
     * stored guid to return.
     */
    public void all_is_well_to_new() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetBlogPostsTaskNew getBlogPostsTaskNew = new GetBlogPostsTaskNew();
                getBlogPostsTaskNew.execute();
            }
        });
    }

    public void handleBlogResponseNew() {
        // Failed incremental fetch: the cached posts are shown instead, and the content screen
        // opens with the received change_category.
        if (mBlogData == null) {

            intent = new Intent(getApplicationContext(),
                    FlipAsyncContentActivity.class);
            intent.putExtra("change_category", change_category);
            new Thread() {
                @Override
                public void run() {
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }
            }.start();

        } else {
            try {
                // Same parsing as the full download. A JSON error here is handled as a failed
                // fetch, so the cached posts are shown.
                JSONArray jsonPosts = mBlogData.getJSONArray("posts");

                for (int i = 0; i < jsonPosts.length(); i++) {
                    JSONObject jsonPost = jsonPosts.getJSONObject(i);

                    int guid = jsonPost.getInt("guid");
                    String title = jsonPost.getString("title");
                    title = Html.fromHtml(title).toString();
                    String category = jsonPost.getString("category");
                    category = Html.fromHtml(category).toString();
                    String url = jsonPost.getString("imgurl");
                    url = Html.fromHtml(url).toString();
                    String imgname = jsonPost.getString("imgname");
                    imgname = Html.fromHtml(imgname).toString();
                    String video_id = jsonPost.getString("video_id");
                    video_id = Html.fromHtml(video_id).toString();

                    ContentValues cv = new ContentValues();
                    cv.put(KEY_GUID, guid);
                    cv.put(KEY_TITLE, title);
                    cv.put(KEY_CATEGORY, category);
                    cv.put(IMG_URL, url);
                    cv.put(IMG_NAME, imgname);
                    cv.put(VIDEO_ID, video_id);
                    // Unlike the full download, the database handle is not closed here before
                    // moving on.
                    dbHelper.InsertData("Table_Recharge", cv, null);
                }

                intent = new Intent(getApplicationContext(),
                        FlipAsyncContentActivity.class);
                // Unlike the full download, the received change_category is passed through here.
                intent.putExtra("change_category", change_category);
                new Thread() {
                    @Override
                    public void run() {
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    }
                }.start();
            } catch (JSONException e) {
                Log.e(TAG, "Exception caught!", e);
                mBlogData = null;
                // Retrying with a null mBlogData takes the failure branch, which still opens the
                // cached content.
                handleBlogResponseNew();
            }

        }

    }

    /**
     * Downloads the latest posts for an empty cache. Any HTTP, I/O or JSON failure returns null,
     * which handleBlogResponse treats as no data.
     */
    private class GetBlogPostsTask extends AsyncTask<Object, Void, JSONObject> {

        String url;

        @Override
        protected JSONObject doInBackground(Object... arg0) {

            url = blog_post_url;
            JSONObject jsonResponse = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(url);
                try {
                    List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(
                            1);
                    // The only form field is limit=30, sent URL-encoded in the POST body.
                    param.add(new BasicNameValuePair("limit", "30"));

                    httppost.setEntity(new UrlEncodedFormEntity(param));
                    HttpResponse resp = httpclient.execute(httppost);
                    String response = EntityUtils.toString(resp.getEntity());

                    Log.d("response is", response);
                    jsonResponse = new JSONObject(response);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // A JSONException from an unparseable body and other non-I/O failures land here;
                // jsonResponse stays null on every failure.
                Log.e("log_tag", "Error in http connection " + e.toString());
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // onPostExecute runs on the UI thread, so the handler and any dialog it shows run
            // there too.
            mBlogData = result;
            handleBlogResponse();

        }
    }

    /**
     * Fetches posts relative to the highest cached guid, which is sent as a query parameter. Any
     * failure returns null, and handleBlogResponseNew then falls back to the cached posts.
     */
    private class GetBlogPostsTaskNew extends AsyncTask<Object, Void, JSONObject> {

        String url;

        @Override
        protected JSONObject doInBackground(Object... arg0) {

            // Runs on the background thread; with a highest cached guid of 120, the request URL
            // ends in "?guid=120".
            int guid = dbHelper.getLastDataGuid();
            url = blog_post_url_new + "?guid=" + guid;

            JSONObject jsonResponse = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(url);
                try {

                    // This POST carries no body; the guid travels only in the URL.
                    HttpResponse resp = httpclient.execute(httppost);
                    String response = EntityUtils.toString(resp.getEntity());

                    Log.d("response is", response);
                    jsonResponse = new JSONObject(response);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            mBlogData = result;
            handleBlogResponseNew();

        }
    }

}
