/*
 * Maps one bean class to one SQLite table by reflection: the table takes the class name, and each
 * public non-static field, inherited ones included, becomes a column. Writes skip @autoincrement
 * fields, and queries build one new bean per row, filling fields by column name.
 */
package make.r2d2.autodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

/**
 * 按 bean 类自动建一张表：表名为类名，列为 public 字段，
 * 带 @primary / @autoincrement 的字段为自增主键。
 */
public class AutoSaveDBHelper extends SQLiteOpenHelper {
	private Class<?> beanClass;
	private String tableName;
	private ArrayList<Field> fields = new ArrayList<Field>();

	public AutoSaveDBHelper(Context context, String dbName, Class<?> beanClass, int version) {
		super(context, dbName, null, version);
		this.beanClass = beanClass;
		this.tableName = beanClass.getSimpleName();
		// getFields returns no fixed order, so column order follows whatever reflection reports.
		for (Field f : beanClass.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				fields.add(f);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("create table " + tableName + " (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			// Example: a class Rec with an @primary @autoincrement int id and a String name gives
			// create table Rec (id integer primary key autoincrement, name text).
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f.isAnnotationPresent(primary.class)) {
				sql.append(" primary key");
			}
			if (f.isAnnotationPresent(autoincrement.class)) {
				sql.append(" autoincrement");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows and recreates it empty.
		db.execSQL("drop table if exists " + tableName);
		onCreate(db);
	}

	/** 插入一行，自增字段回填新行号 */
	public long insert(Object bean) {
		long id = getWritableDatabase().insert(tableName, null, toValues(bean));
		try {
			for (Field f : fields) {
				if (f.isAnnotationPresent(autoincrement.class)) {
					// Each autoincrement field gets the row id, narrowed to int unless the field
					// is long; a failed insert returns -1, which is written back too.
					f.set(bean, f.getType() == long.class ? (Object) id : (Object) (int) id);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}

	public int update(Object bean, String where, String[] whereArgs) {
		return getWritableDatabase().update(tableName, toValues(bean), where, whereArgs);
	}

	/** where 为 null 时删除全部 */
	public int delete(String where, String[] whereArgs) {
		return getWritableDatabase().delete(tableName, where, whereArgs);
	}

	/**
	 * sql 可以是整条 select 语句，也可以只是 where 条件；返回 bean 列表
	 */
	public ArrayList<?> query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		// Only a leading select, in any case and after trimming, runs as raw SQL; anything else
		// becomes the where clause of a query over all columns.
		if (sql.trim().toLowerCase(Locale.US).startsWith("select")) {
			c = db.rawQuery(sql, selectionArgs);
		} else {
			c = db.query(tableName, null, sql, selectionArgs, null, null, null);
		}
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			while (c.moveToNext()) {
				// Needs an accessible no-argument constructor; columns without a matching field
				// are ignored.
				Object bean = beanClass.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						f.set(bean, read(c, i, f.getType()));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			// On any failure the rows built so far are returned.
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	private ContentValues toValues(Object bean) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields) {
				if (f.isAnnotationPresent(autoincrement.class)) {
					continue;
				}
				String n = f.getName();
				Object v = f.get(bean);
				// Integer, Long and Double keep their types; anything else is stored as a String,
				// and a null value becomes NULL.
				if (v instanceof Integer) cv.put(n, (Integer) v);
				else if (v instanceof Long) cv.put(n, (Long) v);
				else if (v instanceof Double) cv.put(n, (Double) v);
				else cv.put(n, (String) v);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return cv;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == long.class) return "integer";
		if (t == double.class) return "real";
		return "text";
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class) return c.getInt(i);
		if (t == long.class) return c.getLong(i);
		if (t == double.class) return c.getDouble(i);
		return c.getString(i);
	}
}
