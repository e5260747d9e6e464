/*
 * Defines the on-device SQLite schema for the document store. A main JMMDOCS table holds
 * per-document metadata and binary payloads, and three more tables hold temporary data, named
 * resources and variables, each pointing back to a JMMDOCS id through doc_id. The schema is built
 * on first open and rebuilt from scratch whenever the version changes.
 */
package com.alvomex.android.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>Database helper creates database with tables a schema.</p> 
 **/
public final class DocumentDbHelper extends SQLiteOpenHelper {
	/**
	 * <p>Constructor.</p> 
	 * @param context opening document store.
	 * @param name of database for document store.
	 **/
	public DocumentDbHelper(Context context, String name) {
		// The null cursor factory selects the default cursors; 1 is the schema version that
		// onUpgrade is compared against.
		super(context, name, null, 1);
	}
	/**
	 * <p>Triggers table creation.</p> 
	 **/

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// app_download_date defaults to CURRENT_DATE, so a row inserted with only a URL still gets
		// a download date; readers of the store treat a null download date as a broken row.
		String sql = "CREATE TABLE IF" +
				" NOT EXISTS JMMDOCS (" +
				"id INTEGER PRIMARY KEY," +
				"url_path TEXT," +
				"doc_gotten_type INTEGER," +
				"app_title TEXT," +
				"app_generated_date INTEGER," +
				"app_download_date DATE default CURRENT_DATE," +
				"app_updated_date DATE," +
				"app_group_id_name INTEGER," +
				"app_icon_data BLOB," +
				"app_splash_data BLOB," +
				"app_waiting_icon_data BLOB," +
				"app_config_data BLOB," +
				"app_content_data BLOB," +
				"app_var_data BLOB," +
				"app_fnt_data BLOB," +
				"app_spa_data BLOB," +
				"doc_meta_data TEXT"
				+ ");";
		db.execSQL(sql);

		// JMMDOCS is created first because this table and the next two declare doc_id as a foreign
		// key to its id.
		sql = "CREATE TABLE IF NOT EXISTS JMMTEMPDOCS" +
				" (" +
				"id INTEGER PRIMARY KEY, " +
				"doc_id INTEGER," +
				"app_temp_data BLOB," +
				"FOREIGN KEY (doc_id)" +
				" REFERENCES " +
				"JMMDOCS (id)" + ");";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS JMMDOCSRES" +
				" (" +
				"id INTEGER PRIMARY KEY, " +
				"doc_id INTEGER, " +
				"res_name TEXT," +
				"res_data BLOB, " +
				"FOREIGN KEY (doc_id) REFERENCES " +
				"JMMDOCS" +
				" (id) " + ");";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS JMMDOCVARS (" +
				"id INTEGER PRIMARY KEY, " +
				"doc_id INTEGER, " +
				"var_name TEXT, " +
				"var_type INTEGER," +
				"var_data BLOB, " +
				"FOREIGN KEY (doc_id)" +
				" REFERENCES " +
				"JMMDOCS (id) " + ");";
		db.execSQL(sql);
	}
 
	/**
	 * An upgrade discards every stored document, resource and variable, then recreates empty
	 * tables through onCreate.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS JMMDOCS;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS JMMTEMPDOCS;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS JMMDOCSRES;";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS JMMDOCVARS;";
		db.execSQL(sql);
		onCreate(db);
	}
}
