/*
 * Maps AInitable beans to SQLite tables by reflection. Each class in tables describes itself with
 * field/column/class triples, and onCreate makes one table per class with an autoincrement _id
 * plus TEXT columns. Writes turn a bean into ContentValues by calling its getters. Reads turn each
 * row into a column-to-text map, then fill a new bean through setters named after the mapped
 * fields. Field names, columns and classes are matched by their position in the triple array.
 */
package com.misarel.av.engine.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.Checks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 内部extend的类必须为扫描记录类，从{@link AInitable}中继承下来并且在<b>tables</b>中注册
 * <li>{@link #tables}是属性级别的数组,用于存取注册上去的<b>扫描相关</b>相关class,
 * 数据库版本号即为table的长度</li>
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String TAG = "DBHelper";
	/**
	 * Every registered class is created with newInstance, so each needs an accessible no-argument
	 * constructor.
	 */
	static Class<? extends AInitable>[] tables = new Class[] { ScanLogBean.class,
			ScanItem.class };

	/**
	 * The version is the number of registered classes. With two classes it is 2 and the file is
	 * "virus_v2.db"; registering a third gives "virus_v3.db", which is a separate file.
	 */
	private static int dbVersion = tables.length;
	public static final String DB_NAME = "virus_v" + dbVersion + ".db";
	public static final String ID = "_id";

	private SQLiteDatabase db;
	Context context;

	/**
	 * Created once by getInstance, keeping the first Context passed.
	 */
	private static DBHelper instance;

	private DBHelper(Context con) {

		super(con, DB_NAME, null, dbVersion);
		context = con;

	}

	public static DBHelper getInstance(Context con) {
		if (instance == null) {
			instance = new DBHelper(con);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table's errors are printed and skipped, so one failing class does not stop the
		// others from being created.
		this.db = db;
		for (int i = 0; i < tables.length; i++) {
			try {
				String tableName = getTableName(tables[i]);
				String[] columns = getColumnOfClass(tables[i]);
				String sql = getSql(tableName, columns);
				db.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every registered table and recreates them, so all stored rows are lost on a
		// version change.
		for (int i = 0; i < tables.length; i++) {
			try {
				db.execSQL("DROP TABLE IF EXISTS "
						+ getTableName(tables[i]));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		onCreate(db);
	}

	/**
	 * Returns null if the class cannot be instantiated.
	 */
	private String getTableName(Class<? extends AInitable> class1) {
		try {
			return class1.newInstance().getTableName();
		} catch (Exception e) {
		}
		return null;
	}

	public synchronized <T extends AInitable> void insert(T t) {
		Checks.checkNull(t, "bean");
		// After the row is written, its rowId is copied into the bean's _id through
		// setValueByColumnName. That id is what getBeanID, update and delete rely on.
		// SQLiteDatabase.insert gives -1 when the insert fails.
		db = getWritableDatabase();
		ContentValues cv = getContentValue(t);
		String table = t.getTableName();
		long rowId = db.insert(table, null, cv);
		db.close();
		String id = String.valueOf(rowId);
		setValueByColumnName(id, t, ID);
		Checks.check(id.equals("-1"), "can't insert " + t.getClass());
		return;
	}

	private <T extends AInitable> ContentValues getContentValue(T t) {
		ContentValues cv = new ContentValues();
		String[] columns = getColumnOfClass(t.getClass());
		for (String columnName : columns) {
			// Null values are left out of the ContentValues so the column stays NULL; a referenced
			// bean is stored as its _id, every other value as its toString text.
			if (getValueByColumnName(t, columnName) == null) {

			} else {
				String value = getValueByObject(getValueByColumnName(t,
						columnName));
				cv.put(columnName, value);
			}
		}
		return cv;
	}

	private String getValueByObject(Object value) {
		// If the referenced bean has no _id yet, its getter yields null. That null is then put
		// into the ContentValues as an explicit null.
		if (value instanceof AInitable) {
			value = getValueByColumnName((AInitable) value, ID);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * 请在调该方法前确保该对象已经添加到数据库中去
	 */
	public <T extends AInitable> String getBeanID(T t) {
		// The getter for _id must return non-null, or toString throws NullPointerException.
		return getValueByColumnName(t, ID).toString();
	}

	private <T extends AInitable> void setValueByFieldName(Object value, T t,
			String fieldName) {
		// Accessor names come from capitalising the field name: "apkName" gives setApkName and
		// getApkName. The getter's return type chooses the path. For String, the value is passed
		// straight to the setter. For any other type, a new instance of that type is created, its
		// _id is set from the value's text, and that instance is passed as a reference. Exceptions
		// inside the try are swallowed, so a missing accessor leaves the field unset.
		String setMethodName = "set"
				+ Character.toUpperCase(fieldName.charAt(0))
				+ fieldName.substring(1);
		String getMethodName = "get"
				+ Character.toUpperCase(fieldName.charAt(0))
				+ fieldName.substring(1);

		Class getType = null;
		try {
			Method getMt = t.getClass().getMethod(getMethodName, (Class[]) null);
			getType = getMt.getReturnType();
			if (getType.equals(String.class)) {
				Method setMt = t.getClass().getMethod(setMethodName,
						String.class);
				setMt.invoke(t, value);
			} else {
				String id = value.toString();
				AInitable vl = (AInitable) getType.newInstance();
				setValueByColumnName(id, vl, ID);
				Method setMt = t.getClass().getMethod(setMethodName, getType);
				setMt.invoke(t, vl);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * @param t
	 *            必须为所在类类的子类
	 */
	private <T extends AInitable> Object getValueByFieldName(T t,
			String fieldName) {
		// Unlike the setter path, a failed lookup or call here is rethrown as a RuntimeException
		// naming the field and class.
		String getMethodName = "get"
				+ Character.toUpperCase(fieldName.charAt(0))
				+ fieldName.substring(1);
		try {
			Method getMt = t.getClass().getMethod(getMethodName, (Class[]) null);
			return getMt.invoke(t, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException("can't find the value by fieldName=>"
					+ fieldName + " in class=>" + t.getClass());
		}

	}

	/**
	 * @return <code>null</code> 如果不存在 !=<code>null</code> 存在
	 */
	public <T extends AInitable> String getFieldNameByColumn(Class<T> clz,
			String column) {
		// Finds the column's position among the column slots and returns the field name in the
		// same position. For example, in the map
		// {"name","file_name",String.class,"path","file_path",String.class}, "file_path" is at
		// index 1 and maps to "path". An unknown column gives null, and building an accessor name
		// from that null throws NullPointerException.
		String[] cs = getColumnsOfClassMap(clz);
		int index = ArrayUtils.indexOfArray(cs, column);
		return (index == -1 ? null : getFieldsOfClassMap(clz)[index]);

	}

	private <T extends AInitable> Object getValueByColumnName(T t,
			String columnName) {
		String fieldName = getFieldNameByColumn(t.getClass(), columnName);
		return getValueByFieldName(t, fieldName);
	}

	/**
	 * Unlike insert(T), this overload leaves the database open and does not write the id back.
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		db = getWritableDatabase();
		return db.insert(table, nullColumnHack, values);
	}

	/**
	 * The _id column is always declared first as the primary key, and every other column is TEXT.
	 * For columns {"_id","name","path"} it produces "CREATE TABLE t (_id integer primary key
	 * autoincrement,name TEXT ,path TEXT )".
	 */
	private String getSql(String tableName, String[] columns) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (" + ID + " integer primary key autoincrement,");
		for (int i = 1; i < columns.length; i++) {
			if (columns[i].equals(ID))
				continue;
			if (i != columns.length - 1) {
				sb.append(columns[i] + " TEXT ,");
			} else {
				sb.append(columns[i] + " TEXT )");
			}
		}
		return sb.toString();
	}

	/**
	 * The bean must already hold its _id. The id text is concatenated directly into the DELETE
	 * statement.
	 */
	public <T extends AInitable> void delete(T t) {
		db = getWritableDatabase();
		String tableName = getTableName(t.getClass());
		String id = getBeanID(t);
		String sql = "delete from " + tableName + " where " + ID + " ="
				+ id;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * With a null where clause, db.delete removes every row of the table.
	 */
	public <T extends AInitable> void delete(Class t) {
		db = getWritableDatabase();
		String tableName = getTableName(t);
		db.delete(tableName, null, null);
		db.close();
	}

	/**
	 * Rewrites every non-null mapped column, _id included, on the row whose _id equals the bean's.
	 */
	public <T extends AInitable> void update(T t) {
		db = getWritableDatabase();
		ContentValues cv = getContentValue(t);
		db.update(t.getTableName(), cv, ID + " = " + getBeanID(t),
				null);
		db.close();
	}

	private ArrayList<HashMap<String, String>> query(SQLiteDatabase db,
			String tableName, String[] cols, String selection) {
		// Queries all columns but copies only those named in cols. Every value is read as a
		// string, and a NULL cell becomes a null map value.
		Cursor cursor = db.query(tableName, null, selection, null, null, null,
				null);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < cols.length; i++) {
				map.put(cols[i],
						cursor.getString(cursor.getColumnIndex(cols[i])));
			}
			list.add(map);
		}
		cursor.close();
		return list;
	}

	public void close() {
		if (db != null)
			db.close();
	}

	public <T extends AInitable> T[] getBean(Class<T> clz) {
		return getBean(clz, null);
	}

	private <T extends AInitable> void initBean(T bean,
			HashMap<String, String> map) {
		// Each cell goes through setValueByColumnName, so the owning class's getter return types
		// decide how the text is converted.
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String column = entry.getKey();
			String value = entry.getValue();
			setValueByColumnName(value, bean, column);
		}
	}

	private <T extends AInitable> void setValueByColumnName(Object value,
			T bean, String columnName) {
		String fieldName = getFieldNameByColumn(bean.getClass(), columnName);
		setValueByFieldName(value, bean, fieldName);
	}

	/**
	 * 请在调该方法前确保该对象的主键ID已经赋值并知道这个ID值,该id为数据库自增长生成
	 */
	public <T extends AInitable, V extends AInitable> T getBeanByID(
			Class<T> clz, String id) {
		// Returns null unless exactly one row has this id.
		if (id == null)
			throw new RuntimeException("the class " + clz.getName()
					+ " 's id can't be null");
		AInitable[] result = getBean(clz, ID + "=" + id);
		if (result.length == 1) {
			return (T) result[0];
		}
		return null;

	}

	/**
	 * selection String format: 语句 AND
	 */
	public <T extends AInitable> T[] getBean(Class<T> clz, String selection) {
		// Any failure is printed and an empty array of the bean type is returned. The database is
		// closed in both cases.
		db = getReadableDatabase();
		AInitable[] beans = null;
		try {
			T bean = clz.newInstance();
			String tableName = bean.getTableName();
			String[] columns = getColumnOfClass(clz);
			ArrayList<HashMap<String, String>> list = query(db, tableName,
					columns, selection);
			int len = list == null ? 0 : list.size();
			beans = (AInitable[]) ArrayUtils.newArrayByClass(clz, len);
			for (int i = 0; i < len; i++) {
				bean = clz.newInstance();
				initBean(bean, list.get(i));
				beans[i] = bean;
			}
			return (T[]) beans;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return (T[]) ArrayUtils.newArrayByClass(clz, 0);
	}

	public <T extends AInitable> T[] getBeanByColumns(Class<T> clz,
			String[] columnName, String[] value) {
		// Values are quoted and clauses joined by "AND ". Columns {"a","b"} with values
		// {"x","it's"} give a='x'AND b='it''s'. The value array must be at least as long as the
		// column array.
		StringBuffer selectBuff = new StringBuffer();
		int len = columnName.length;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				selectBuff.append(columnName[i]).append("='").append(escapeQuotes(value[i]))
						.append("'");
			} else {
				selectBuff.append("AND " + columnName[i]).append("='")
						.append(escapeQuotes(value[i])).append("'");
			}
		}

		return getBean(clz, selectBuff.toString());

	}

	// 转义单引号，防止值破坏SQL字符串字面量
	private static String escapeQuotes(String value) {
		// A null value stays null, and StringBuffer.append then writes it as the text null inside
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	public <T extends AInitable> T[] getBeanByColumn(Class<T> clz,
			String columnName, String value) {
		return getBeanByColumns(clz, new String[] { columnName },
				new String[] { value });
	}

	private <T extends AInitable> String getValueByField(T t, Field field) {
		try {
			return field.get(t).toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private <T extends AInitable> String getColumnByFieldName(Class<T> clz,
			String field) {
		String[] fields = getFieldsOfClassMap(clz);
		int index = ArrayUtils.indexOfArray(fields, field);
		return (index == -1 ? null : getColumnsOfClassMap(clz)[index]);
	}

	@SuppressWarnings("unused")
	private <T extends AInitable> String getFieldNameByClassName(Class<T> clz,
			Class clz2) {
		Class[] classes = getClassesOfClassMap(clz);
		int index = ArrayUtils.indexOfArray(classes, clz2);
		return (index == -1 ? null : getFieldsOfClassMap(clz)[index]);
	}

	@SuppressWarnings("unused")
	private <T extends AInitable> Class getClassByColumn(Class<T> clz,
			String column) {
		String[] cs = getColumnsOfClassMap(clz);
		int index = ArrayUtils.indexOfArray(cs, column);
		return (index == -1 ? null : getClassesOfClassMap(clz)[index]);
	}

	private <T extends AInitable> Class getClassByFieldName(Class<T> clz,
			String field) {
		String[] fields = getFieldsOfClassMap(clz);
		int index = ArrayUtils.indexOfArray(fields, field);
		return (index == -1 ? null : getClassesOfClassMap(clz)[index]);
	}

	private <T extends AInitable> String[] getColumnsOfClassMap(Class<T> clz) {
		return (String[]) getArrayOfMapInClass(clz, String.class, 1);
	}

	private <T extends AInitable> String[] getFieldsOfClassMap(Class<T> clz) {

		return (String[]) getArrayOfMapInClass(clz, String.class, 0);
	}

	private <T extends AInitable, K> Class[] getClassesOfClassMap(Class<T> clz2) {
		return (Class[]) getArrayOfMapInClass(clz2, Class.class, 2);
	}

	@SuppressWarnings("unchecked")
	private <T extends AInitable> String[] getColumnOfClass(Class<T> clz) {
		Checks.checkNull(clz, "Class");
		return (String[]) getArrayOfMapInClass(clz, String.class, 1);

	}

	private <T extends AInitable, K> K[] getArrayOfMapInClass(Class<T> clz,
			Class<K> type, int index) {
		// The map is read in strides of 3, and index picks the slot: 0 for field names, 1 for
		// columns, 2 for classes. For a map of length 6 and index 1, it returns elements 1 and 4.
		// A length that is not a multiple of 3, or any other failure, is printed, passed to
		// Checks.check, and the method returns null.
		int space = 3;
		Object[] maps = null;
		try {
			maps = clz.newInstance().getFieldColumnClassMap();
			if (maps.length % space != 0) {
				throw new RuntimeException("the map of class " + clz.getName()
						+ " length = " + String.valueOf(maps.length));
			}

			int len = maps.length;
			Object[] strs = ArrayUtils.newArrayByClass(type, len / space);
			for (int i = 0, j = 0; i < len; i +=space,j++) {
				strs[j] = maps[i + index];
			}
			return (K[]) strs;
		} catch (Exception e) {
			e.printStackTrace();
			Checks.check(true, "can't get the map of class " + clz.getName()
					+ " or map init erro");
		}
		return null;

	}

	public <T extends AInitable> T getFirstBeanByColumn(Class<T> clz,
			String columnName, String value) {
		AInitable[] beans = getBeanByColumn(clz, columnName, value);
		return beans.length > 0 ? (T) beans[0] : null;
	}

	public <T extends AInitable> T getFirstBeanByColumns(Class<T> clz,
			String[] columnName, String[] value) {
		AInitable[] beans = getBeanByColumns(clz, columnName, value);
		return beans.length > 0 ? (T) beans[0] : null;
	}

	public <T extends AInitable> T getBeanByColumnIfNotExistCreate(
			Class<T> class1, String columnName, String id) {
		// When no row matches, a new bean is created with only this column set and then inserted,
		// so the returned bean carries a fresh _id. Otherwise the existing bean is returned.
		T mainBean = this.getFirstBeanByColumn(class1, columnName, id);
		if (mainBean == null) {
			try {
				mainBean = class1.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			setValueByColumnName(id, mainBean, columnName);
			this.insert(mainBean);
		}
		return mainBean;
	}

	public <T extends AInitable> T getBeanByColumnIfNotExistCreate(
			Class<T> class1, String[] columns, String[] values) {
		// Same as the single-column form, but every column/value pair is set on the new bean
		// before it is inserted.
		T mainBean = this.getFirstBeanByColumns(class1, columns, values);
		if (mainBean == null) {
			try {
				mainBean = class1.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < values.length; i++) {
				setValueByColumnName(values[i], mainBean, columns[i]);
			}

			this.insert(mainBean);
			return mainBean;
		}
		return mainBean;
	}

}
