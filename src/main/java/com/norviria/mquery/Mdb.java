/*
 * Stores plain objects in one SQLite database by reflection: one table per class, named after its
 * simple name, with a column for each stored field. updataTable must run for a class before insert
 * or findAll2byWherePageDesc, so that the table and its columns exist. fields and sqlType decide
 * which fields count and what their column types are, and reads and writes use that same list. All
 * instances share one static open helper.
 */
package com.norviria.mquery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 按类保存对象的 SQLite 表：表名为类的简单名，列为类的非静态字段(int/long/boolean/double/float/String)，
 * 另有自增主键 _id。
 */
public class Mdb {
	private static SQLiteOpenHelper helper;
	private static Context helperContext;
	private SQLiteDatabase db;

	public Mdb(Context context) {
		synchronized (Mdb.class) {
			Context app = context.getApplicationContext();
			// The helper is rebuilt when a different application Context arrives. The lock keeps
			// two constructors from creating two helpers at once.
			if (helper == null || helperContext != app) {
				helper = new SQLiteOpenHelper(app, "mquery.db", null, 1) {
					// Left empty because each class's table is created by updataTable, not when
					// the database is created.
					@Override
					public void onCreate(SQLiteDatabase db) {
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				};
				helperContext = app;
			}
			db = helper.getWritableDatabase();
		}
	}

	/** 建表，并补上类中有而表中没有的列 */
	public void updataTable(Class<?> cls) {
		String table = cls.getSimpleName();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndex("name")));
		}
		c.close();
		for (Field f : fields(cls)) {
			if (!columns.contains(f.getName())) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
			}
		}
	}

	public void insert(Object obj) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(obj.getClass())) {
				Object v = f.get(obj);
				if (v instanceof Boolean) {
					// Booleans become 1/0 to fit the INTEGER column and the != 0 test used when
					// reading back.
					v = (Boolean) v ? 1 : 0;
				}
				// 以文本传参，INTEGER/REAL 列按列类型转换
				values.put(f.getName(), v == null ? null : v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(obj.getClass().getSimpleName(), null, values);
	}

	/** 按 _id 倒序分页，page 从 1 开始：第 1 页是最新的 size 条；每页内按 _id 正序（旧的在前） */
	public <T> List<T> findAll2byWherePageDesc(Class<T> cls, String where, int page, int size) {
		List<T> list = new ArrayList<T>();
		// The offset is (page-1)*size: page 3 with size 10 gives limit "20,10", the 21st to 30th
		// newest rows. where is raw SQL with no bound arguments.
		Cursor c = db.query(cls.getSimpleName(), null, where, null, null, null, "_id DESC", ((page - 1) * size) + "," + size);
		try {
			while (c.moveToNext()) {
				// cls needs an accessible no-argument constructor; any reflection failure is
				// rethrown unchecked.
				T t = cls.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					Class<?> type = f.getType();
					// A field with no column in the result keeps its default value.
					if (i < 0) {
						continue;
					} else if (type == int.class) {
						f.setInt(t, c.getInt(i));
					} else if (type == long.class) {
						f.setLong(t, c.getLong(i));
					} else if (type == boolean.class) {
						f.setBoolean(t, c.getInt(i) != 0);
					} else if (type == double.class) {
						f.setDouble(t, c.getDouble(i));
					} else if (type == float.class) {
						f.setFloat(t, c.getFloat(i));
					} else {
						f.set(t, c.getString(i));
					}
				}
				list.add(0, t);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** 可保存的字段：非静态且类型受支持 */
	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		// getDeclaredFields covers only the fields declared in cls itself, not inherited ones.
		for (Field f : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == long.class || type == boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == float.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		return null;
	}
}
