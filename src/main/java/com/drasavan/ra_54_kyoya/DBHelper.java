/*
 * Stores the app's data in one SQLite file with four tables: update dates keyed by cd and an
 * optional sub_cd, points with dates, popup flags, and XML text. Callers pass column values to the
 * insert and update methods as a HashMap<String,String>, and each update method picks its row by
 * the map's "id" entry matched against _id. The select methods read rows back as lists of string
 * maps. The cd-based selects return one map per matching row, while the _id-based ones always
 * return a one-element list. dropXML empties the XML data by dropping tbl_xml and letting onCreate
 * build it again.
 */
package com.drasavan.ra_54_kyoya;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

	// DBバージョン
	private static final int DB_VERSION = 2;
	// DB名
	private static final String DB_NAME = "mymakeapp.db";

	private static final String TBL_UPD_DATE = "tbl_upd_date";
	private static final String TBL_POINT = "tbl_point";
	private static final String TBL_XML = "tbl_xml";
	private static final String TBL_POPUP = "tbl_popup";

	public DBHelper(Context context) {
		// Passing the application context keeps the helper from holding a shorter-lived context
		// such as an activity; DB_VERSION 2 makes SQLite call onUpgrade when it opens a file still
		// at version 1.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * テーブル生成
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// tbl_xml is used by insertXml, updateXml and selectXml; dropXML removes it and creates it
		// again empty.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_UPD_DATE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cd TEXT NOT NULL," + "sub_cd INTEGER," + "date TEXT NOT NULL"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_POINT + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "point TEXT NOT NULL," + "date TEXT NOT NULL" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_POPUP + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "popup INTEGER NOT NULL" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_XML + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "xml TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1 to 2 step is handled: it creates tbl_popup and tbl_xml with the same schema
		// as onCreate, leaves tbl_upd_date and tbl_point untouched, and any other version pair
		// does nothing.
		if(oldVersion==1 && newVersion==2){
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_POPUP + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "popup INTEGER NOT NULL" + ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_XML + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "xml TEXT" + ")");
		}
	}

	/**
	 * レコード登録
	 * 
	 */
	public void insertUpdDate(HashMap<String, String> param) {
		// 書き込み可能SQLiteDatabaseオブジェクト取得
		SQLiteDatabase db = this.getWritableDatabase();

		// Map型paramからキーをもとにVALUE取得、ContentValuesオブジェクトに格納
		ContentValues values = new ContentValues();
		values.put("cd", param.get("cd"));
		// "sub" is optional; without it sub_cd stays NULL, and a non-numeric value makes
		// Integer.parseInt throw NumberFormatException before anything is written.
		if (param.containsKey("sub"))
			values.put("sub_cd", Integer.parseInt(param.get("sub")));
		values.put("date", param.get("date"));

		// tbl_upd_dateテーブルにレコード登録
		db.beginTransaction();
		db.insert(TBL_UPD_DATE, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insertPoint(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("point", param.get("point"));
		values.put("date", param.get("date"));
		db.beginTransaction();
		db.insert(TBL_POINT, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insertXml(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("xml", param.get("xml"));
		db.beginTransaction();
		db.insert(TBL_XML, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insertPopup(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// "flg" must hold an integer string; a missing key reaches Integer.parseInt(null), which
		// throws NumberFormatException.
		values.put("popup", Integer.parseInt(param.get("flg")));
		db.beginTransaction();
		db.insert(TBL_POPUP, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * レコード更新
	 * 
	 */
	public void updateUpdDate(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Map型aramからキーをもとにVALUE取得、ContentValuesオブジェクトに格納
		values.put("cd", param.get("cd"));
		// Because sub_cd is only put when "sub" is present, an update without it keeps the row's
		// existing sub_cd instead of clearing it.
		if(param.containsKey("sub"))
			values.put("sub_cd", Integer.parseInt(param.get("sub")));
		values.put("date", param.get("date"));
		db.beginTransaction();
		// The row is chosen by the "id" entry; if that key is missing, String.valueOf gives
		// "null", which matches no _id, so nothing changes.
		db.update(TBL_UPD_DATE, values, "_id=?", new String[] { String.valueOf(param.get("id")) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void updatePoint(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("point", param.get("point"));
		values.put("date", param.get("date"));
		db.beginTransaction();
		db.update(TBL_POINT, values, "_id=?", new String[] { String.valueOf(param.get("id")) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void updateXml(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("xml", param.get("xml"));
		db.beginTransaction();
		db.update(TBL_XML, values, "_id=?", new String[] { String.valueOf(param.get("id")) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void updatePopup(HashMap<String, String> param) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Unlike insertPopup, the flag goes in as a string; SQLite's INTEGER affinity on the
		// column stores numeric text such as "1" as the integer 1.
		values.put("popup", param.get("flg"));
		db.beginTransaction();
		db.update(TBL_POPUP, values, "_id=?", new String[] { String.valueOf(param.get("id")) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * レコード取得
	 */
	public ArrayList<HashMap<String, String>> selectUpdDate(String cd) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return null;
		}

		String cdStr = cd;
		// Returns every row with this cd, in the order SQLite yields them, since no ORDER BY is
		// passed.
		Cursor cursor = db.query(TBL_UPD_DATE, new String[] { "_id", "cd",
				"sub_cd", "date" }, "cd == ?", new String[] { cdStr }, null,
				null, null);

		int count = cursor.getCount();
		cursor.moveToFirst();

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// The loop runs getCount times starting from the first row, so an empty result skips it
		// and the caller gets an empty list, not null.
		for (int i = 0; i < count; i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("id", String.valueOf(cursor.getInt(0)));
			row.put("cd", cursor.getString(1));
			row.put("sub_cd", String.valueOf(cursor.getInt(2)));
			row.put("date", cursor.getString(3));
			
			ret.add(row);
			cursor.moveToNext();
		}

		cursor.close();
		return ret;
	}

	public ArrayList<HashMap<String, String>> selectUpdDate(String cd, String sub) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return null;
		}

		String cdStr = cd;
		String subStr = sub;
		// sub is bound as text; SQLite applies the column's numeric affinity in the comparison, so
		// a sub of "3" matches a sub_cd of 3.
		Cursor cursor = db.query(TBL_UPD_DATE, new String[] { "_id", "cd",
				"sub_cd", "date" }, "cd == ? AND sub_cd == ?", new String[] { cdStr, subStr }, null,
				null, null);

		int count = cursor.getCount();
		cursor.moveToFirst();

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("id", String.valueOf(cursor.getInt(0)));
			row.put("cd", cursor.getString(1));
			row.put("sub_cd", String.valueOf(cursor.getInt(2)));
			row.put("date", cursor.getString(3));
			
			ret.add(row);
			cursor.moveToNext();
		}
		cursor.close();
		return ret;
	}

	public ArrayList<HashMap<String, String>> selectPoint(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return null;
		}

		String idStr = id;
		Cursor cursor = db.query(TBL_POINT, new String[] { "_id", "point",
				"date" }, "_id == ?", new String[] { idStr }, null, null, null);

		int count = cursor.getCount();
		cursor.moveToFirst();

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// One map is prefilled with "" and then overwritten by each row, so the list always holds
		// exactly one element; _id is the primary key, so at most one row matches, and with no
		// match the caller sees id "" rather than an empty list.
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "");
		row.put("point", "");
		row.put("date", "");

		for (int i = 0; i < count; i++) {
			row.put("id", String.valueOf(cursor.getInt(0)));
			row.put("point", cursor.getString(1));
			row.put("date", cursor.getString(2));
			cursor.moveToNext();
		}

		ret.add(row);
		cursor.close();
		return ret;
	}

	public ArrayList<HashMap<String, String>> selectXml(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return null;
		}

		String idStr = id;
		Cursor cursor = db.query(TBL_XML, new String[] { "_id", "xml" },
				"_id == ?", new String[] { idStr }, null, null, null);

		int count = cursor.getCount();
		cursor.moveToFirst();

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// Same single-map scheme as selectPoint: an unknown id gives one map with id and xml both
		// "".
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "");
		row.put("xml", "");

		for (int i = 0; i < count; i++) {
			row.put("id", String.valueOf(cursor.getInt(0)));
			row.put("xml", cursor.getString(1));
			cursor.moveToNext();
		}

		ret.add(row);
		cursor.close();
		return ret;
	}

	public ArrayList<HashMap<String, String>> selectPopup(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return null;
		}

		String idStr = id;
		Cursor cursor = db.query(TBL_POPUP, new String[] { "_id", "popup" },
				"_id == ?", new String[] { idStr }, null, null, null);

		int count = cursor.getCount();
		cursor.moveToFirst();

		ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
		// Same single-map scheme as selectPoint; popup is read with getString, so a stored 1 comes
		// back as "1".
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "");
		row.put("popup", "");

		for (int i = 0; i < count; i++) {
			row.put("id", String.valueOf(cursor.getInt(0)));
			row.put("popup", cursor.getString(1));
			cursor.moveToNext();
		}

		ret.add(row);
		cursor.close();
		return ret;
	}

	public void deleteAllUpdDate() {
		// SQLiteDatabaseオブジェクト取得
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// 全レコードの削除
			db.delete(TBL_UPD_DATE, null, null);
		}
	}

	public void dropXML() {
		// SQLiteDatabaseオブジェクト取得
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// xmlテーブル削除
			db.execSQL("DROP TABLE IF EXISTS " + TBL_XML);
			// onCreate uses IF NOT EXISTS, so only the dropped tbl_xml is created anew; the other
			// three tables and their rows stay.
			onCreate(db);
		}
	}
}
