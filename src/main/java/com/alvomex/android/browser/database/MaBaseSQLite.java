/*
 * Defines and opens the SQLite schema used to store downloaded documents: a main JMMDOCS table
 * holding metadata and blob payloads, plus four tables for temporary data, resource names,
 * resource blobs and variables. The temporary-data, resource-name and variable tables point back
 * to a JMMDOCS row by foreign key, and the resource-blob table points to a resource-name row. The
 * constructor opens the database at once, so onCreate or onUpgrade runs before it returns. Any
 * version change drops the tables and recreates them empty, so stored documents do not survive an
 * upgrade.
 */
package com.alvomex.android.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Cette classe permet de créer la base de données
 *
 */
public class MaBaseSQLite extends SQLiteOpenHelper {

	/**
	 * Column names of JMMDOCS that are public for use outside the package; each must match the
	 * literal column name in the CREATE statement below.
	 */
	public static final String DOC_APP_TITLE_NAME="app_title";
	public static final String DOC_APP_URL_NAME="url_path";
	
	/**
	 * Names of JMMDOCS BLOB columns for configuration, content and variable payloads.
	 */
	protected static final String DOC_CONFIG_DATA_NAME="app_config_data";
	protected static final String DOC_CONTENT_DATA_NAME="app_content_data";
	protected static final String DOC_VAR_DATA_NAME="app_var_data";
	
	protected static final String DOC_FNT_DATA_NAME="app_fnt_data";
	protected static final String DOC_SPA_DATA_NAME="app_spa_data";
	protected static final String DOC_TEMP_DATA_NAME="app_temp_data";
	
	protected static final String DOC_ICON_DATA_NAME="app_icon_data";
	public static final String DOC_SPLASH_DATA_NAME="app_splash_data";
	protected static final String DOC_WAITING_ICON_DATA_NAME="app_waiting_icon_data";
	
	protected static final String DOC_GENERATED_DATE_NAME="app_generated_date";
	protected static final String DOC_DOWNLOAD_DATE_NAME="app_download_date";
	protected static final String DOC_UPDATED_DATE_NAME="app_updated_date";
	
	protected static final String DOC_GROUP_ID_NAME="app_group_id_name";
	
	protected static final String DOC_GOTTEN_TYPE_NAME="doc_gotten_type";  
	protected static final String DOC_META_DATA_NAME="doc_meta_data";  
	
	
	/**
	 * Table names; the CREATE and onUpgrade statements spell these names out as literals, so a
	 * rename must be made in both places.
	 */
	protected static final String TABLE_JMMDOCS="JMMDOCS";  
	protected static final String TABLE_JMMTEMPDOCS="JMMTEMPDOCS";
	protected static final String TABLE_JMMDOCSRES="JMMDOCSRES";
	protected static final String TABLE_JMMDOCSRESBLOB="JMMDOCSRESBLOB";
	protected static final String TABLE_JMMDOCVARS="JMMDOCVARS";  
	
    /**
     * Inserts that omit app_download_date get the current date from SQLite's CURRENT_DATE default.
     */
    private static final String CREATE_JMMDOCS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS JMMDOCS (id INTEGER PRIMARY KEY,url_path TEXT,doc_gotten_type INTEGER,app_title TEXT,app_generated_date INTEGER,app_download_date DATE default CURRENT_DATE,app_updated_date DATE,app_group_id_name INTEGER,app_icon_data BLOB,app_splash_data BLOB,app_waiting_icon_data BLOB,app_config_data BLOB,app_content_data BLOB,app_var_data BLOB,app_fnt_data BLOB,app_spa_data BLOB,doc_meta_data TEXT);"; 
    /**
     * SQLite checks these FOREIGN KEY clauses only when foreign key enforcement is switched on for
     * the connection.
     */
    private static final String createTempDocTableSQL="CREATE TABLE IF NOT EXISTS JMMTEMPDOCS (id INTEGER PRIMARY KEY, doc_id INTEGER,app_temp_data BLOB,FOREIGN KEY (doc_id) REFERENCES JMMDOCS (id));";
    private static final String createResTableSQL="CREATE TABLE IF NOT EXISTS JMMDOCSRES (id INTEGER PRIMARY KEY, doc_id INTEGER, res_name TEXT,FOREIGN KEY (doc_id) REFERENCES JMMDOCS (id) );";
    private static final String createResBlobTableSQL="CREATE TABLE IF NOT EXISTS JMMDOCSRESBLOB (id INTEGER PRIMARY KEY, res_id INTEGER, res_data BLOB,FOREIGN KEY (res_id) REFERENCES JMMDOCSRES (id) );";
    private static final String createVarTableSQL="CREATE TABLE IF NOT EXISTS JMMDOCVARS (id INTEGER PRIMARY KEY, doc_id INTEGER, var_name TEXT, var_type INTEGER,var_data BLOB, FOREIGN KEY (doc_id) REFERENCES JMMDOCS (id) );";
    
    
    private static final String DEL_JMMDOCS_TABLE_SQL = "DROP TABLE IF EXISTS "+TABLE_JMMDOCS; 
    private static final String DEL_createTempDocTableSQL="DROP TABLE IF EXISTS "+TABLE_JMMTEMPDOCS;
    private static final String DEL_createResTableSQL="DROP TABLE IF EXISTS "+TABLE_JMMDOCSRES;
    private static final String DEL_createResBlobTableSQL="DROP TABLE IF EXISTS "+TABLE_JMMDOCSRESBLOB;
    private static final String DEL_createVarTableSQL="DROP TABLE IF EXISTS "+TABLE_JMMDOCVARS;
    
    
     
	public MaBaseSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		 

		super(context, name, factory, version);
		// Calling getReadableDatabase here creates or upgrades the file immediately, and
		// getVersion reads its stored user_version.
		Log.i("MaBaseSQLite","MaBaseSQLite version="+getReadableDatabase().getVersion());
		 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("MaBaseSQLite","MaBaseSQLite on créé la table à partir de la requête écrite dans la variable CREATE_BDD");
		
		// JMMDOCS is created before the tables that reference it, and JMMDOCSRES before
		// JMMDOCSRESBLOB; IF NOT EXISTS lets this run again over tables that are already there.
		db.execSQL(CREATE_JMMDOCS_TABLE_SQL);
		db.execSQL(createTempDocTableSQL);
		db.execSQL(createResTableSQL);
		db.execSQL(createResBlobTableSQL);
		db.execSQL(createVarTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
		
		Log.i("MaBaseSQLite","MaBaseSQLite onUpgrade oldVersion="+oldVersion+" -> "+newVersion);
		
		  // Every stored document and its related rows are removed here, whatever the old and new
		  // version numbers are.
		  db.execSQL("DROP TABLE IF EXISTS JMMDOCS;");
		  db.execSQL("DROP TABLE IF EXISTS JMMTEMPDOCS;");
		  db.execSQL("DROP TABLE IF EXISTS JMMDOCSRES;");
		  db.execSQL("DROP TABLE IF EXISTS JMMDOCVARS;");
		  // JMMDOCSRESBLOB is dropped only when upgrading from a version above 1; from version 1
		  // any existing copy is kept, and the IF NOT EXISTS in onCreate leaves it as it is.
		  if( oldVersion > 1 )
		  {
			  db.execSQL("DROP TABLE IF EXISTS JMMDOCSRESBLOB;"); 
		  }
		  onCreate(db);
		
	}

}
