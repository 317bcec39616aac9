/*
 * Drives DBHelper's bean mapping on ScanItem, ScanLogBean and a test-only bean that references
 * another bean, through insert, lookups by id and by one or more columns, find-or-create, raw
 * inserts, update and delete.
 */
package com.misarel.av.engine.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.misarel.av.engine.ScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void storesQueriesUpdatesAndDeletesBeans() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Emptying both tables first makes the counts below start from zero.
		db.delete(ScanItem.class);
		db.delete(ScanLogBean.class);

		ScanItem item = new ScanItem();
		// The apostrophe makes every column lookup below match a value that contains a quote.
		item.setApkName("O'Neil");
		item.setPkgName("com.example.oneil");
		item.setFilePath("/sdcard/oneil.apk");
		db.insert(item);
		String id = db.getBeanID(item);
		// An id other than "-1" shows the insert gave the bean its row id.
		assertNotEquals("-1", id);

		assertEquals("com.example.oneil", db.getBeanByID(ScanItem.class, id).getPkgName());
		assertEquals(1, db.getBeanByColumn(ScanItem.class, "apkName", "O'Neil").length);
		assertEquals(id, db.getFirstBeanByColumns(ScanItem.class,
				new String[] { "apkName", "pkgName" },
				new String[] { "O'Neil", "com.example.oneil" }).getId());
		// A column lookup with no matching row gives null.
		assertNull(db.getFirstBeanByColumn(ScanItem.class, "apkName", "other"));

		item.setVirusName("Troj/Geinimi-A");
		db.update(item);
		assertEquals("Troj/Geinimi-A", db.getBeanByID(ScanItem.class, id).getVirusName());

		ScanLogBean log = db.getBeanByColumnIfNotExistCreate(ScanLogBean.class, "scanTime", "t1");
		ScanLogBean again = db.getBeanByColumnIfNotExistCreate(ScanLogBean.class,
				new String[] { "scanTime" }, new String[] { "t1" });
		// The second call, with column and value arrays, finds the row the first created, so the
		// ids match and only one row exists.
		assertEquals(log.getId(), again.getId());
		assertEquals(1, db.getBean(ScanLogBean.class).length);

		ContentValues values = new ContentValues();
		values.put("scanType", "manual");
		values.put("virusCount", "0");
		// A raw insert by table name returns the new row id; scanTime is simply left unset.
		assertTrue(db.insert("ScanLog", null, values) > 0);
		assertEquals("0", db.getBeanByColumn(ScanLogBean.class, "scanType", "manual")[0].getVirusCount());

		db.delete(item);
		// Deleting by bean removes its row; deleting by class then empties the whole table.
		assertNull(db.getBeanByID(ScanItem.class, id));
		db.delete(ScanLogBean.class);
		assertEquals(0, db.getBean(ScanLogBean.class).length);
	}

	/**
	 * A bean whose log field holds another bean, mapped to the logId column.
	 */
	public static class LogRef extends AInitable {
		private String id;
		private ScanLogBean log;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public ScanLogBean getLog() { return log; }
		public void setLog(ScanLogBean log) { this.log = log; }

		@Override
		public Object[] getFieldColumnClassMap() {
			return new Object[] { "id", "_id", null, "log", "logId", null };
		}

		@Override
		public String getTableName() {
			return "LogRef";
		}
	}

	@Test
	public void storesAndReadsABeanReferenceByItsID() {
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// IF NOT EXISTS lets the test run again against a database that already has the table.
		db.getWritableDatabase().execSQL(
				"CREATE TABLE IF NOT EXISTS LogRef (_id integer primary key autoincrement, logId TEXT)");
		ScanLogBean log = db.getBeanByColumnIfNotExistCreate(ScanLogBean.class, "scanTime", "t2");
		LogRef ref = new LogRef();
		ref.setLog(log);
		db.insert(ref);
		// Read back, the log field carries a bean with the referenced row's id.
		assertEquals(log.getId(), db.getBeanByID(LogRef.class, ref.getId()).getLog().getId());
	}
}
