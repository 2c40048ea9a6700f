/*
 * Tests DatabaseHelper on the app database. Rows go in through InsertData using a helper that
 * stores every value as a string. They come out through the helper's cursor getters, drained by
 * column. The tests pin down unique guids, newest-guid-first order, the category filter with its
 * "all" case, zero guid bounds on an empty table, the shared instance and the upgrade that leaves
 * every table empty.
 */
package in.co.brabevan.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/**
	 * pairs alternate column name and value, so an odd count throws at pairs[i + 1]. Each value
	 * goes through String.valueOf, so guid 4 is put as "4". The result is InsertData's return
	 * value: the new row id, or -1 when the row is refused.
	 */
	private long insert(String table, Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return db.InsertData(table, cv, null);
	}

	/**
	 * Closes the cursor after draining it, so a cursor passed here can't be read again.
	 */
	private static List<String> column(Cursor c, String name) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return values;
	}

	@Test
	public void insertRefusesRepeatedGuidAndUpdateChangesNamedRow() {
		// The first two inserts get row ids 1 and 2. Repeating guid 4 gets -1, so guid must be
		// unique in Table_Recharge.
		assertEquals(1, insert("Table_Recharge", "guid", 4, "title", "a"));
		assertEquals(2, insert("Table_Recharge", "guid", 5, "title", "b"));
		assertEquals(-1, insert("Table_Recharge", "guid", 4, "title", "again"));

		ContentValues cv = new ContentValues();
		cv.put("title", "changed");
		assertEquals(1, db.UpdateData("Table_Recharge", cv, "guid = ?", new String[] { "5" }));
		// "changed" (guid 5) comes before "a" (guid 4), so getAllData orders by guid, highest
		// first.
		assertEquals(List.of("changed", "a"), column(db.getAllData(), "title"));
	}

	@Test
	public void postsByCategoryOrAllNewestFirstAndGuidBounds() {
		// Both bounds are 0 on an empty table rather than an error.
		assertEquals(0, db.getLastDataGuid());
		assertEquals(0, db.getFirstDataGuid());
		insert("Table_Recharge", "guid", 2, "category", "Eyes");
		insert("Table_Recharge", "guid", 9, "category", "Lips");
		insert("Table_Recharge", "guid", 5, "category", "Eyes");

		// The rows were inserted as 2, 9, 5 but come back as 9, 5, 2, so order follows guid and
		// not insertion. "Eyes" keeps guids 5 and 2, and "all" keeps every row.
		assertEquals(List.of("5", "2"), column(db.getAllDataByCategory("Eyes"), "guid"));
		assertEquals(List.of("9", "5", "2"), column(db.getAllDataByCategory("all"), "guid"));
		assertEquals(9, db.getLastDataGuid());
		assertEquals(2, db.getFirstDataGuid());
	}

	@Test
	public void appDetailCategoryAndRateUsTables() {
		insert("App_Detail", "guid", 1, "pakage", "in.co.x");
		assertEquals(List.of("in.co.x"), column(db.getAppDetailTableData(), "pakage"));
		// Deleting empties App_Detail entirely, leaving a cursor with zero rows.
		db.deleteAppDetailTableData();
		assertEquals(0, db.getAppDetailTableData().getCount());

		insert("Table_ChangeCategory", "category", "Lips");
		insert("Rate_Us", "rated", "yes");
		assertEquals(List.of("Lips"), column(db.getDefaultCategoryInfo(), "category"));
		assertEquals(List.of("yes"), column(db.getDefaultRateUsInfo(), "rated"));
	}

	@Test
	public void oneSharedInstance() {
		// Repeated getInstance calls with the same context return one object.
		assertSame(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()),
				DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void upgradeRebuildsTheTablesEmpty() {
		insert("Table_Recharge", "guid", 1);
		insert("Table_ChangeCategory", "category", "Lips");
		insert("App_Detail", "guid", 1);
		insert("Rate_Us", "rated", "yes");
		// open() comes first so the static DatabaseHelper.db holds an open database to hand to
		// onUpgrade from version 2 to 3.
		db.open();
		db.onUpgrade(DatabaseHelper.db, 2, 3);

		assertEquals(0, db.getAllData().getCount());
		assertEquals(0, db.getDefaultCategoryInfo().getCount());
		assertEquals(0, db.getAppDetailTableData().getCount());
		assertEquals(0, db.getDefaultRateUsInfo().getCount());
		// After the upgrade guid 1 is accepted again and gets row id 1.
		assertEquals(1, insert("Table_Recharge", "guid", 1));
	}
}
