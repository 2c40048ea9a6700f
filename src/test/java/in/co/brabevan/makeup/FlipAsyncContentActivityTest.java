/*
 * Builds the content screen over posts cached through MainActivityTest.cache and reads back the
 * titles its list shows. Each build also checks that LoadingActivity was the next screen started.
 */
package in.co.brabevan.makeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipAsyncContentActivityTest {
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/**
	 * setup() runs onCreate, so the list is filled and LoadingActivity started before anything is
	 * read.
	 */
	private List<String> rowsShown() {
		FlipAsyncContentActivity activity = Robolectric.buildActivity(FlipAsyncContentActivity.class).setup().get();
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ListView list = (ListView) activity.findViewById(R.id.FlipAsyncContentActivity_listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	@Test
	public void listsAllCachedPostsNewestFirstAndOpensLoading() {
		MainActivityTest.cache(1, "Old", "Eyes");
		MainActivityTest.cache(3, "New", "Lips");
		MainActivityTest.cache(2, "Mid", "Eyes");
		// The posts go in as guids 1, 3, 2 and are listed as 3, 2, 1 (New, Mid, Old), so insertion
		// order doesn't matter.
		assertEquals(List.of("New", "Mid", "Old"), rowsShown());
	}

	@Test
	public void listsOnlyTheStoredCategory() {
		MainActivityTest.cache(1, "Old", "Eyes");
		MainActivityTest.cache(3, "New", "Lips");
		MainActivityTest.cache(2, "Mid", "Eyes");
		ContentValues cv = new ContentValues();
		cv.put("category", "Eyes");
		// One row in Table_ChangeCategory makes "Eyes" the category, which drops guid 3 ("New", in
		// Lips).
		db.InsertData("Table_ChangeCategory", cv, null);
		assertEquals(List.of("Mid", "Old"), rowsShown());
	}
}
