/*
 * Defines and creates the SQLite schema that DocumentStore2 reads and writes. It has one main
 * documents table holding per-document paths, dates, metadata text and several binary payload
 * columns. Three child tables (temporary data, named resources, variables) point back to it
 * through a doc_id column. The public table and column constants are the shared vocabulary for
 * queries elsewhere. The schema is version 1, so a version change goes through onUpgrade, which
 * rebuilds everything from scratch.
 */
package com.alvomex.android.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DocumentDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Pattern updateMetaData uses to write the updated date as text; it matches SQLite's own
	 * date-time text form, so datetime() in the queries reads the value back unchanged.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static final String TEMPDOCS_TABLE = "JMMTEMPDOCS";
	public static final String DOCRES_TABLE = "JMMDOCSRES";
	public static final String DOCS_TABLE = "JMMDOCS";
	public static final String DOCVARS_TABLE = "JMMDOCVARS";
	
	public static final String DOCTEMP_ID_COLUMN = "id";
	static final String DOCTEMP_DOC_ID_COLUMN = "doc_id";
	public static final String DOCTEMP_DATA_COLUMN = "app_temp_data";
	
	public static final String DOCVAR_ID_COLUMN = "id";
	public static final String DOCVAR_DOC_ID_COLUMN = "doc_id";
	private static final String DOCVAR_VAR_NAME_COLUMN = "var_name";
	private static final String DOCVAR_VAR_DATA_COLUMN = "var_data";
	private static final String DOCVAR_VAR_TYPE_COLUMN = "var_type";
	
	public static final String DOCRES_ID_COLUMN = "id";
	static final String DOCRES_DOC_ID_COLUMN = "doc_id";
	public static final String NAME_RESOURCE_COLUMN = "res_name";
	public static final String DOCRES_DATA_COLUMN = "res_data";
	
	public static final String DOC_ID_COLUMN = "id";
	public static final String DOC_URL_PATH_COLUMN = "url_path";
	public static final String DOC_ICON_COLUMN = "app_icon_data";
	public static final String DOC_GROUP_ID_COLUMN = "app_group_id_name";
	public static final String DOC_GENERATED_DATE_COLUMN = "app_generated_date";
	public static final String DOC_DOWNLOAD_DATE_COLUMN = "app_download_date";
	public static final String DOC_UPDATED_DATE_COLUMN = "app_updated_date";
	private static final String DOC_SPLASH_ICON_COLUMN = "app_splash_data";
	private static final String DOC_WAITING_ICON_COLUMN = "app_waiting_icon_data";
	private static final String DOC_CONFIG_RES_COLUMN = "app_config_data";
	private static final String DOC_CONTENT_XML_RES_COLUMN = "app_content_data";
	private static final String DOC_VARS_RES_COLUMN = "app_var_data";
	private static final String DOC_FNT_RES_COLUMN = "app_fnt_data";
	private static final String DOC_SPA_RES_COLUMN = "app_spa_data";
	static final String DOC_TITLE_COLUMN = "app_title";
	public static final String DOC_GOTTEN_TYPE_COLUMN = "doc_gotten_type";
	public static final String DOC_METADATA_COLUMN = "doc_meta_data";
	
	/**
	 * Newest update first; because updated dates are stored as zero-padded text in DATE_FORMAT,
	 * text order matches time order.
	 */
	public static final String DOC_SORT_ORDER = DOC_UPDATED_DATE_COLUMN + " desc";
	
	public DocumentDatabaseHelper(Context context, String database_name) {
		// Version 1 with the default cursor factory; raising this number makes SQLiteOpenHelper
		// call onUpgrade on existing databases, which discards all rows.
		super(context, database_name, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
		// INTEGER PRIMARY KEY makes id an alias of the rowid, so insert() returns it as the new
		// document id. The download date is filled with the current UTC date on insert, while the
		// updated date stays NULL until updateMetaData writes it. The generated date holds seconds
		// since the epoch, as DocumentInfo reads it.
		String doitCreate = "CREATE TABLE IF NOT EXISTS " + DOCS_TABLE+" ("+
				DOC_ID_COLUMN + " INTEGER PRIMARY KEY," +
				DOC_URL_PATH_COLUMN + " TEXT," +
				DOC_GOTTEN_TYPE_COLUMN +" INTEGER," +
				DOC_TITLE_COLUMN + " TEXT," +
				DOC_GENERATED_DATE_COLUMN + " INTEGER," +
				DOC_DOWNLOAD_DATE_COLUMN + " DATE default CURRENT_DATE," +
				DOC_UPDATED_DATE_COLUMN + " DATE," +
				DOC_GROUP_ID_COLUMN +" INTEGER," +
				DOC_ICON_COLUMN + " BLOB," + // Binary data
				DOC_SPLASH_ICON_COLUMN + " BLOB," +
				DOC_WAITING_ICON_COLUMN +" BLOB," +
				DOC_CONFIG_RES_COLUMN + " BLOB," +
				DOC_CONTENT_XML_RES_COLUMN + " BLOB," +
				DOC_VARS_RES_COLUMN + " BLOB," +
				DOC_FNT_RES_COLUMN + " BLOB," +
				DOC_SPA_RES_COLUMN + " BLOB," +
				DOC_METADATA_COLUMN + " TEXT"+
				");";
		db.execSQL(doitCreate);
		// Each child table has its own rowid key plus a doc_id pointing at the documents table.
		// Nothing here turns on SQLite foreign-key enforcement, which is off by default, so
		// DocumentStore2 removes child rows itself when a document is deleted.
		doitCreate = "CREATE TABLE IF NOT EXISTS " + TEMPDOCS_TABLE+" ("+
				DOCTEMP_ID_COLUMN + " INTEGER PRIMARY KEY, "+
				DOCTEMP_DOC_ID_COLUMN + " INTEGER," + // doc_id
				DOCTEMP_DATA_COLUMN + " BLOB,"+ // Binary data
				"FOREIGN KEY ("+ DOCTEMP_DOC_ID_COLUMN + ") REFERENCES "+DOCS_TABLE+" (" + DOC_ID_COLUMN+")"+ //  references records in the DOCS_TABLE table
				");";
		db.execSQL(doitCreate);
		doitCreate = "CREATE TABLE IF NOT EXISTS " + DOCRES_TABLE+" ("+
				DOCRES_ID_COLUMN + " INTEGER PRIMARY KEY, "+
				DOCRES_DOC_ID_COLUMN + " INTEGER, " + // doc_id
				NAME_RESOURCE_COLUMN + " TEXT," +
				DOCRES_DATA_COLUMN + " BLOB, " + // Binary data
				"FOREIGN KEY ("+ DOCRES_DOC_ID_COLUMN + ") REFERENCES "+DOCS_TABLE+" (" + DOC_ID_COLUMN+")"+ // references records in the DOCS_TABLE table
				" );";
		db.execSQL(doitCreate);
		doitCreate = "CREATE TABLE IF NOT EXISTS " + DOCVARS_TABLE+" ("+
				DOCVAR_ID_COLUMN + " INTEGER PRIMARY KEY, "+
				DOCVAR_DOC_ID_COLUMN + " INTEGER, " + // doc_id
				DOCVAR_VAR_NAME_COLUMN + " TEXT, " +
				DOCVAR_VAR_TYPE_COLUMN + " INTEGER," +
				DOCVAR_VAR_DATA_COLUMN + " BLOB, " + // Binary data
				"FOREIGN KEY ("+ DOCVAR_DOC_ID_COLUMN + ") REFERENCES "+DOCS_TABLE+" (" + DOC_ID_COLUMN+")"+ // references records in the DOCS_TABLE table
				" );";
		db.execSQL(doitCreate);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// All four tables are dropped, so any version change throws away every stored document and
		// blob before onCreate rebuilds the empty schema; dropping the parent first does not fail
		// because foreign keys are not enforced.
		String doitDrop = "DROP TABLE IF EXISTS "+DOCS_TABLE+";";
		db.execSQL(doitDrop);
		doitDrop = "DROP TABLE IF EXISTS "+TEMPDOCS_TABLE+";";
		db.execSQL(doitDrop);
		doitDrop = "DROP TABLE IF EXISTS "+DOCRES_TABLE+";";
		db.execSQL(doitDrop);
		doitDrop = "DROP TABLE IF EXISTS "+DOCVARS_TABLE+";";
		db.execSQL(doitDrop);
		onCreate(db);
	}
}
