/*
 * Stores downloaded documents in a SQLite database through one shared manager. The JMMDOCS table
 * holds one row per document URL. Rows keyed by doc_id hold a document's temporary parts
 * (JMMTEMPDOCS), named resources (JMMDOCSRES, whose data is split across JMMDOCSRESBLOB rows) and
 * named variables (JMMDOCVARS). init must run with a Context before sharedMgr returns a non-null
 * manager; a document is then found or inserted by URL, and its id drives the later updates and
 * blob reads and writes. deleteJmmDoc removes a document row and then its dependent rows. The list
 * and single readers build MyContentElem objects, and getWord/getWordMatches serve search
 * suggestions through a column-renaming projection map.
 */
package com.alvomex.android.browser.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JmmDocDatabaseMgr {

	/**
	 * Values stored in doc_gotten_type; getJmmDocList hides rows of type HYPERLINK_JMM_DOC_DLD (1)
	 * and trims their number, while the other values get no special handling in the code shown.
	 */
	public static final int USER_JMM_DOC_DLD     = 0;
	public static final int HYPERLINK_JMM_DOC_DLD = 1;
	public static final int CACHE_JMM_DOC_DLD     = 2;
	public static final int HYPERLINK_JMM_RES_EXT_DLD = 3;
	
	/**
	 * Singleton created by init; it stays null until init has run at least once.
	 */
	private static JmmDocDatabaseMgr _sharedMgr;

	protected static final String kJmmDocUpdatedNotification = "jmmDocUpdated";
	
	public static final String DB_APP_PATH_NAME       = "/alvomex/db/";
	public final static String  DB_APP_FILES_PATH_NAME = "/alvomex/db/files/";
	
	/**
	 * Schema version handed to MaBaseSQLite together with the file name below.
	 */
	private static final int VERSION_BDD               = 2;
	private static final String kJmDocDatabaseFilename = "jmdocsdatabase.sqlite3";
	/**
	 * Number of hyperlink-download rows that getJmmDocList keeps; counted from the most recently
	 * updated one downward.
	 */
	private static final int MAX_HYPERLINK_DOC_COUNTER = 30;
	
	private MaBaseSQLite maBaseSQLite;

	/**
	 * Built once when the class loads and used only by query(); SQLiteQueryBuilder rewrites each
	 * requested key to the mapped expression and rejects requested columns missing from the map.
	 */
	private static final HashMap<String,String> mColumnMap = buildColumnMap();
	/**
	 * Create and return an projection map i.e. row map.
	 */
	private static HashMap<String,String> buildColumnMap() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("app_title",  "app_title AS "
				+SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put("url_path",  "url_path AS "
				+SearchManager.SUGGEST_COLUMN_TEXT_2);
		// Suggestion cursors need an _id column for cursor adapters, so the table's id is exposed
		// under that name as well as under the intent-data and shortcut ids.
		map.put(BaseColumns._ID,  "id AS "
				+BaseColumns._ID);
		
		// 添加以下查询projection,用来存储各搜索项的id
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				"id AS "
				+SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				"id AS "
				+SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		//添加以上查询projection，用来存储各搜索项的id
		
		return map;
	}
	
	/**
	 * Size cap for one JMMDOCSRESBLOB row; e.g. 2,000,000 bytes are stored as chunks of 900000,
	 * 900000 and 200000.
	 */
	private final static int RES_BLOB_LIMITED_SIZE = 900000;

	public void openR(){}
	
	public void openW(){}

    public void close() {
    	maBaseSQLite.close();
    }

	/**
	 * Only init calls this, so at most one helper object wraps the database file per process
	 * through this class.
	 */
	private JmmDocDatabaseMgr(Context ctx){
		String v_dbName = null;
		
		v_dbName = kJmDocDatabaseFilename;
		
		// create an instance of the local database view
		maBaseSQLite = new MaBaseSQLite(ctx, v_dbName, null, VERSION_BDD);
		
	}
	
	private SQLiteDatabase getBDD_del(){
		return null;
	}
	
	// Lists the documents, skipping hyperlink downloads; invalid rows and
	// hyperlink downloads beyond the limit are deleted afterwards.
	public ArrayList<MyContentElem> getJmmDocList(String p_appTitleQuery) {
		ArrayList<MyContentElem> v_docList = null;
		ArrayList<Integer> v_errDocs = null;
		
		// With a null or empty title, every document row is read; otherwise the title is a prefix
		// pattern.
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		String v_selection = null;
		String[] selectionArgs = (String[]) null;
		if ( p_appTitleQuery != null && !p_appTitleQuery.equals("")){
			v_selection = "app_title LIKE ?";
			// Example: "Ne" becomes "Ne%", matching titles starting with "Ne" (ASCII case ignored
			// by SQLite LIKE); any % or _ typed by the user also acts as a wildcard here.
			selectionArgs = new String[] {p_appTitleQuery+"%"};
		}
		// Column indexes used below: 0 id, 1 url, 2 download date shifted to local time, 3 update
		// date as stored, 4 group, 5 icon blob, 6 gotten type, 7 metadata, 8 generated date; the
		// newest-first order decides which hyperlink rows survive the limit.
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] { "id", "url_path", 
				"datetime(app_download_date,'localtime')", 
				"datetime(app_updated_date)", 
				"app_group_id_name", "app_icon_data", 
				"doc_gotten_type", "doc_meta_data", 
				"app_generated_date" },
				v_selection,
				selectionArgs, null, null, 
				"app_updated_date desc");
		// When the query yields no rows, the method returns null rather than an empty list.
		if (v_cursor != null && v_cursor.getCount() > 0){
			int v_row_num = v_cursor.getCount();
			int v_hyperlinkDocCounter = 0;
			v_docList = new ArrayList<MyContentElem>(v_row_num);
			v_errDocs = new ArrayList<Integer>();
		
            // Every branch of the loop must call moveToNext before continue, or the next pass
            // would read the same row again.
            v_cursor.moveToFirst();
            for(int i = 0; i < v_row_num; i++) {
            	int v_contentId = v_cursor.getInt(0);
            	
            	// A row missing its URL, download date or update date is queued for deletion and
            	// left out of the list.
            	String v_strValue = v_cursor.getString(1);
            	if ( v_strValue != null)
            		;
            	else{
            		// if url_path is null then filter out it.
            		v_errDocs.add(v_contentId);
            		v_cursor.moveToNext();
					continue;
            	}
            	String v_url = v_strValue;
            	
            	v_strValue = v_cursor.getString(2);
            	if ( v_strValue != null)
            		;
            	else{
            		// if not downloading date then filter out it.
            		v_errDocs.add(v_contentId);
            		v_cursor.moveToNext();
					continue;
            	}
            	String v_dlTime = v_strValue;
            	
            	v_strValue = v_cursor.getString(3);
            	if ( v_strValue != null)
            		;
            	else{
            		// if null date of update then filter out it.
            		v_errDocs.add(v_contentId);
            		v_cursor.moveToNext();
					continue;
            	}
            	String v_updTime = v_strValue;
            	
            	
            	// Hyperlink downloads never enter the list; the first 30 met are kept in the table
            	// and later ones are deleted, e.g. with 32 such rows the two least recently
            	// updated go.
            	int v_contentGottentType = v_cursor.getInt(6);
            	if (v_contentGottentType == JmmDocDatabaseMgr.HYPERLINK_JMM_DOC_DLD){
            		if ( ++v_hyperlinkDocCounter > MAX_HYPERLINK_DOC_COUNTER)
            			v_errDocs.add(v_contentId);
            		v_cursor.moveToNext();
            		continue;
            	}
            	
            	MyContentElem v_contentElem = new MyContentElem();
            	
            	v_contentElem.m_contentID   = v_contentId;
            	v_contentElem.m_url         = v_url;
            	v_contentElem.m_dateDownload = v_dlTime;
            	v_contentElem.m_dateUpdated  = v_updTime;
            	
            	// The group id is read as an int from the app_group_id_name column.
            	v_contentElem.m_contentGroupID = v_cursor.getInt(4);
            	v_contentElem.m_generatedDate = v_cursor.getInt(8);
            	
            	String v_strMetadata = v_cursor.getString(7);
            	if ( v_strMetadata != null && v_strMetadata.length() > 0){
            		v_contentElem.setXMLMetadata(v_strMetadata);
            	}
            	
            	// An empty icon blob leaves m_contentIcon unset; a non-empty one is decoded, and
            	// the bitmap is null if the bytes do not decode.
            	byte[] v_imgData = v_cursor.getBlob(5);
            	if ( v_imgData != null){
            	
					int v_colSize = v_imgData.length;
					if (v_colSize > 0)
						v_contentElem.m_contentIcon =   // The bitmap of the app icon.
								BitmapFactory.decodeByteArray(v_imgData, 0, v_imgData.length);
					else
						System.out.printf("No image found.");
            	}
				v_docList.add(v_contentElem);
				v_cursor.moveToNext();
			}				
		}
		if ( v_cursor != null)
			v_cursor.close();
		
		// Deletions run only after the cursor is closed and the list is built; each one also
		// clears the document's temporary parts, resources and variables.
		if (v_errDocs != null){
			int v_errDocSize = v_errDocs.size();
			for (int i = 0; i < v_errDocSize; i++){
				deleteJmmDoc(v_errDocs.get(i));
			}
		}
		
		return v_docList;
	}
	
	/**
	 * Returns the number of JMMDOCS rows removed; the dependent-table cleanup runs even when that
	 * number is 0.
	 */
	public int deleteJmmDoc(int p_docId){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		
		int v_res = v_database.delete("JMMDOCS", 
				"id = "+p_docId, 
				null);
		
		
		// Clean the related temporal parts.
		resetTemporalPartOfDoc(p_docId);
		// Clean the related resources.
		resetResOfDoc(p_docId);
		// Clean the related variables.
		resetVarOfDoc(p_docId);
		
		return v_res;
		
	}

	/**
	 * LIKE with % and _ in the URL escaped behaves as an equality match that ignores ASCII case.
	 * Returns -1 when nothing matches. If several rows match, the first row returned wins.
	 */
	public int getIdOfJmmDoc(String p_urlPath){
		int v_id = -1;
		
		// String.valueOf turns a null URL into the text "null", which is then matched like any
		// other URL.
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] { "id" },
				"url_path LIKE ? ESCAPE '\\'", 
				new String[] { escapeLike(String.valueOf(p_urlPath)) }, null, null, null);
		
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_id = v_cursor.getInt(0);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_id;
	}
	
	/**
	 * Backslashes are doubled first so the escapes added for % and _ are not doubled again; e.g.
	 * "a_b%" becomes "a\_b\%", matching the ESCAPE '\' clause.
	 */
	private static String escapeLike(String p_value){
		return p_value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	
	// Get the generation date and the gotten type of the document.
	public int[] getGenerationDateOfDoc(int p_docId){
		
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();

		
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] { "app_generated_date",
				"doc_gotten_type"},
				"id = " + p_docId, 
				null, null, null, null);
		
		// Result is {app_generated_date, doc_gotten_type}; with no matching row it stays {0, 0},
		// which reads the same as a user download whose generated date is 0.
		int[] v_res = new int[2];
		v_res [0] = 0;
		v_res [1] = 0;
		
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_res[0] = v_cursor.getInt(0);
				v_res[1] = v_cursor.getInt(1);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_res;
	}
	
	public MyContentElem getContentElemOfJmmDoc(int p_docId){
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		MyContentElem v_contentElem = null;
		
		// Same columns and index layout as getJmmDocList, but hyperlink rows are returned too and
		// a row with a missing field is not deleted.
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] { "id", "url_path", 
				"datetime(app_download_date,'localtime')", 
				"datetime(app_updated_date)", 
				"app_group_id_name", "app_icon_data", 
				"doc_gotten_type", "doc_meta_data", 
				"app_generated_date" },
				"id = " + p_docId, 
				null, null, null, null);
		if (v_cursor != null && v_cursor.getCount() > 0 ){
            v_cursor.moveToFirst();
            
        	int v_contentId = v_cursor.getInt(0);
        	String v_strValue = v_cursor.getString(1);
        	// Unlike the list reader, an empty string is also treated as missing; any missing URL
        	// or date makes the method return null.
        	if (v_strValue == null || v_strValue.equals("")) {
        		v_cursor.close();
        		return null;
        	}
        	String v_url = v_strValue;
        	
        	v_strValue = v_cursor.getString(2);
        	if (v_strValue == null || v_strValue.equals("")) {
        		v_cursor.close();
        		return null;
        	}
        	String v_dlTime = v_strValue;
        	
            v_strValue = v_cursor.getString(3);
        	if (v_strValue == null || v_strValue.equals("")) {
        		v_cursor.close();
        		return null;
        	}
        	String v_updTime = v_strValue;
        	
        	v_contentElem = new MyContentElem();
        	v_contentElem.m_contentID    = v_contentId;
        	v_contentElem.m_url          = v_url;
        	v_contentElem.m_dateDownload = v_dlTime;
        	v_contentElem.m_dateUpdated  = v_updTime;
        	
        	v_contentElem.m_contentGroupID = v_cursor.getInt(4);
        	v_contentElem.m_generatedDate  = v_cursor.getInt(8);
        	
        	String v_strMetadata = v_cursor.getString(7);
        	if ( v_strMetadata != null && v_strMetadata.length() > 0)
        		v_contentElem.setXMLMetadata(v_strMetadata);
        	
        	byte[] v_imgData = v_cursor.getBlob(5);
			if ( v_imgData != null){
				int v_colSize = v_imgData.length;
				if (v_colSize > 0)
					v_contentElem.m_contentIcon =   // The bitmap of the app icon.
							BitmapFactory.decodeByteArray(v_imgData, 0, v_imgData.length);
				else
					System.out.printf("No image found.\n");
			}
            
		}else{
			System.out.printf("Error while get the content element the doc.\n");
		}
		
		if (v_cursor != null)
			v_cursor.close();
				
		return v_contentElem;
	}

	public long insertNewJmmDoc(String p_urlPath, int p_gottenType){
		
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		
		// Determine whether or not is the document already exists.
		int v_res = -1;
		// An existing row whose URL matches (ignoring ASCII case) is reused: its id is returned
		// and its gotten type is not changed.
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] {"id"},
				"url_path LIKE ? ESCAPE '\\'", 
				new String[] { escapeLike(String.valueOf(p_urlPath)) }, null, null, null);
		try {
			if ( v_cursor != null && v_cursor.getCount() > 0){
				v_cursor.moveToFirst();
				v_res = v_cursor.getInt(0);
				v_cursor.close();
				return v_res;
			}
		}finally{
			if (v_cursor != null)
				v_cursor.close();
		}
		
		// The document is a new download.
		ContentValues values = new ContentValues();
		values.put("url_path",   p_urlPath);
		values.put("doc_gotten_type", p_gottenType);
		
		return v_database.insert("JMMDOCS",
				null,
				values);
		
	}
	
	public void updateGottenTypeOfDoc(int p_docId, int p_gottenType){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("doc_gotten_type", p_gottenType);
		v_database.update("JMMDOCS", values, "id = "+p_docId, null);
		
	}
	
	public void updateTimeAndMetadataForDoc(int p_docId, int p_genDate, String p_strMetadata,
			String p_strDocName){
		
		// A title found in the metadata replaces p_strDocName; e.g.
		// "<x><appTitle>Map</appTitle></x>" stores the title "Map".
		if (p_strMetadata != null){
			String v_titleTag = "<appTitle>";
			String v_endTitleTag = "</appTitle>";
			int v_indexOfTag = p_strMetadata.indexOf(v_titleTag);
			int v_indexOfEndTag = p_strMetadata.indexOf(v_endTitleTag);
			
			if (v_indexOfTag != -1 && v_indexOfEndTag != -1)
				p_strDocName = p_strMetadata.substring(v_indexOfTag + v_titleTag.length(), v_indexOfEndTag);
		}
		
		ContentValues values = new ContentValues();
		{
			// The update time is written as local device time in "yyyy-MM-dd HH:mm:ss"; readers
			// return it through datetime() without the localtime shift applied to the download
			// date.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			values.put("app_updated_date", sf.format(date));
		}
		values.put("app_generated_date", p_genDate);
		// A null metadata string stores NULL, and the title then comes from p_strDocName
		// unchanged.
		values.put("doc_meta_data", p_strMetadata);
		values.put("app_title",p_strDocName);
		
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		v_database.update("JMMDOCS", 
				values, 
				"id = "+p_docId, 
				null);

		
	}
	
	public void setGroupIDForDoc(int p_docId, int p_groupID){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("app_group_id_name", p_groupID);
		v_database.update("JMMDOCS", values, "id = "+p_docId, null);
		
	}
	
	/**
	 * p_name is the target column name, e.g. "app_icon_data" for the icon that the readers decode.
	 */
	public void setBlobDataForDoc(int p_docId, String p_name, byte[] p_blobData){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(p_name, p_blobData);
		v_database.update("JMMDOCS", values, "id = "+p_docId, null);
		
	}
	
	public byte[] getBlobDataOfDoc(int p_docId, String p_name){
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		
		// p_name again names the column to read; null is returned when no row has this id.
		Cursor v_cursor = v_database.query("JMMDOCS", 
				new String[] { p_name },
				"id = " + p_docId, 
				null, null, null, null);
		
		byte[] v_res = (byte[]) null;
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_res = v_cursor.getBlob(0);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_res;
	}

	/**
	 * Returns the number of temporary rows removed for the document.
	 */
	public int resetTemporalPartOfDoc(int p_docId){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();

		return v_database.delete("JMMTEMPDOCS", 
				"doc_id = "+p_docId, 
				null);
		
	}
	
	/**
	 * Each call appends one more part row; nothing here replaces earlier parts.
	 */
	public void insertTempOfDoc(int p_docId, byte[] p_blobData){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("doc_id", p_docId);
		values.put("app_temp_data", p_blobData);
		
		v_database.insert("JMMTEMPDOCS",
				null,
				values);
		
	}
	

	public ArrayList<byte[]> getTemporalPartsOfDoc(int p_docId){
		
		ArrayList<byte[]> v_docList = null;
		
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		
		// Parts come back in the order the cursor returns them, as no ORDER BY is given.
		Cursor v_cursor = v_database.query("JMMTEMPDOCS", 
				new String[] {"app_temp_data"},
				"doc_id = "+p_docId, 
				null, null, null, null);
		
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				int v_row_num = v_cursor.getCount();
				v_docList = new ArrayList<byte[]>(v_row_num);
			
                v_cursor.moveToFirst();
                for(int i = 0; i < v_row_num; i++) {
                	byte[] v_data = v_cursor.getBlob(0);
                	
                	// Null or empty parts are skipped, so the list can be shorter than the row
                	// count; with no rows at all the method returns null.
                	if ( v_data != null && v_data.length > 0){
                		v_docList.add(v_data);
                	}else{
						System.out.printf("Error! data of this temporal row is NULL\n");
					}
						v_cursor.moveToNext();
				}				
				return v_docList;
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_docList;
	}
	
	
	public int resetResOfDoc(int p_docId){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		// Blob chunks are deleted first because the subquery finds them through the JMMDOCSRES
		// rows that the next delete removes.
		v_database.delete("JMMDOCSRESBLOB", "res_id IN (SELECT id FROM JMMDOCSRES WHERE doc_id = ?)", new String[] { String.valueOf(p_docId) });

		return v_database.delete("JMMDOCSRES", 
				"doc_id = "+p_docId, 
				null);
	}
	
	/**
	 * LIKE as given (% and _ in the name match any characters), applied to res_name within one
	 * document. Returns -1 when not found.
	 */
	public int getIdOfResOfDoc(int p_docId, String p_resname){
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		int v_id = -1;
		
		// Only the first matching row's id is used when several resources match the pattern.
		Cursor v_cursor = v_database.query("JMMDOCSRES", 
				new String[] { "id" },
				"doc_id =" +p_docId +
				" AND res_name LIKE ?", 
				new String[] { String.valueOf(p_resname) }, null, null, null);
		
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_id = v_cursor.getInt(0);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_id;
	}
	
	/**
	 * No duplicate check is made, so the same name can be inserted twice for one document.
	 */
	public long insertResOfDoc(int p_docId, String p_resname){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("doc_id", p_docId);
		values.put("res_name", p_resname);
		
		return v_database.insert("JMMDOCSRES",
				null,
				values);
	}
	
	
	// Stores the resource data as a sequence of rows of at most RES_BLOB_LIMITED_SIZE bytes each.
	public void setBlobDataForRes(int p_resId, byte[] p_blobData){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		
		int v_index = 0; 
		int v_cpSize = 0;
		// Each call appends chunks after any already stored for p_resId; an empty array inserts no
		// rows.
		while (v_index < p_blobData.length){
			byte[] v_tempData;
			if (p_blobData.length - v_index >= RES_BLOB_LIMITED_SIZE){
				v_tempData = new byte[RES_BLOB_LIMITED_SIZE];
				v_cpSize   = RES_BLOB_LIMITED_SIZE;
			}else{
				v_cpSize   = p_blobData.length - v_index;
				v_tempData = new byte[v_cpSize];
			}
			System.arraycopy(p_blobData, v_index, v_tempData, 0, v_cpSize);
			v_index += v_cpSize;
			ContentValues values = new ContentValues();
			values.put("res_id", p_resId);
			values.put("res_data", v_tempData);
			v_database.insert("JMMDOCSRESBLOB", null, values);
		}
		
	}
	
	private void setBlobDataForRes_old(int p_resId, byte[] p_blobData){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("res_data", p_blobData);
		v_database.update("JMMDOCSRES", values, "id = "+p_resId, null);
		
	}
	
	public byte[] getBlobResData(int p_resId){
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		
		// Chunks are concatenated in the order the cursor returns them, as no ORDER BY is given;
		// with no chunks the method returns null.
		Cursor v_cursor = v_database.query("JMMDOCSRESBLOB", 
				new String[] { "res_data" },
				"res_id = " + p_resId, 
				null, null, null, null);
		
		byte[] v_res = (byte[]) null;
		ByteArrayOutputStream v_os = null;

		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				
				int v_row_num = v_cursor.getCount();

                v_cursor.moveToFirst();
                v_os = new ByteArrayOutputStream();
                for(int i = 0; i < v_row_num; i++) {
                	v_os.write(v_cursor.getBlob(0));
					v_cursor.moveToNext();
				}
				v_os.flush();
				return v_os.toByteArray();
			}
		}catch (IOException e){
			e.printStackTrace();
		}finally {
			if (v_os != null)
				try {
					v_os.close();
					v_os = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_res;
	}
	

	/**
	 * Returns the number of variable rows removed for the document.
	 */
	public int resetVarOfDoc(int p_docId){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();

		return v_database.delete("JMMDOCVARS", 
				"doc_id = "+p_docId, 
				null);
	}
	
	/**
	 * LIKE as given (% and _ in the name match any characters), applied to var_name within one
	 * document. Returns -1 when not found.
	 */
	public int getIdOfVarOfDoc(int p_docId, String p_varname){
		SQLiteDatabase v_database = maBaseSQLite.getReadableDatabase();
		int v_id = -1;
		
		Cursor v_cursor = v_database.query("JMMDOCVARS", 
				new String[] { "id" },
				"doc_id =" +p_docId +
				" AND var_name LIKE ?", 
				new String[] { String.valueOf(p_varname) }, null, null, null);
		
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_id = v_cursor.getInt(0);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_id;
	}
	
	/**
	 * Like insertResOfDoc, no check for an existing variable of the same name is made.
	 */
	public long insertVarOfDoc(int p_docId, String p_varname, int p_VarType){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("doc_id", p_docId);
		values.put("var_name", p_varname);
		values.put("var_type", p_VarType);
		
		return v_database.insert("JMMDOCVARS",
				null,
				values);
	}
	
	/**
	 * Unlike resource data, variable data is stored whole in a single row and overwrites the
	 * previous value.
	 */
	public void setBlobDataForVar(int p_varId, byte[] p_blobData){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("var_data", p_blobData);
		v_database.update("JMMDOCVARS", values, "id = "+p_varId, null);
		
	}
	
	public byte[] getBlobVarData(int p_varId){
		SQLiteDatabase v_database = maBaseSQLite.getWritableDatabase();
		
		Cursor v_cursor = v_database.query("JMMDOCVARS", 
				new String[] { "var_data" },
				"id = " + p_varId, 
				null, null, null, null);
		
		byte[] v_res = (byte[]) null;
		try {
			if (v_cursor != null && v_cursor.getCount() > 0 ){
				v_cursor.moveToFirst();
				v_res = v_cursor.getBlob(0);
			}
		} finally {
			if (v_cursor != null)
				v_cursor.close();
		}
		
		return v_res;
	}
	
	
	// this function will return null if something wrong and assume that the row is exist
	private MyContentElem cursorToContentElem(Cursor c) {
		if (c.getCount() == 0)
			return null;
		
		// get first return of query.
		c.moveToFirst();
		MyContentElem contentElem = new MyContentElem();
		
		c.close();
		
		return contentElem;
	}
	
	/**
	 * Returns null until init has been called.
	 */
	public static final JmmDocDatabaseMgr sharedMgr() {
		return _sharedMgr;
	}
	
	public static void init(Context applicationContext){ 
		// Only the first call creates the manager; later calls keep it even if given another
		// Context.
		if ( _sharedMgr == null) {
			_sharedMgr = 
				new JmmDocDatabaseMgr(applicationContext);
		}
		// Reading the version opens the database, so init also triggers any create or upgrade work
		// of the helper.
		Log.i("JmmDocDatabaseMgr", "JmmDocDatabaseMgr init " +
				"DB version="+_sharedMgr
				.maBaseSQLite.getReadableDatabase().getVersion());
	}
	/**
	 * Query the documents table.
	 *
	 * @param selection The selection clause
	 * @param selectionArgs Selection arguments for "?" components in the selection
	 * @param columns The columns to return
	 * @return A Cursor over all rows matching the query, or null if there is none
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns) {
		/* The projection map aliases the requested columns to the actual
		 * columns in the database.
		 */
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Requested columns go through mColumnMap, e.g. "app_title" comes back as
		// SearchManager.SUGGEST_COLUMN_TEXT_1.
		builder.setTables("JMMDOCS");
		builder.setProjectionMap(mColumnMap);
		Cursor cursor = builder.query(maBaseSQLite.getReadableDatabase(),
				columns, selection, selectionArgs, null, null, null);

		// Callers get either null or a cursor already positioned on its first row, so they must
		// not call moveToNext before reading that row.
		if (cursor == null){
			return null;
		} else if (!cursor.moveToFirst()){
			cursor.close();
			return null;
		}
		return cursor;
	}
	
	public boolean isResTableOk(){
		return true;
	}
	
	public Cursor getWord(String rowId, String[] columns) {
		// The row id is bound as a string parameter compared with the id column.
		String selection = "id = ?";
		String[] selectionArgs = {rowId};
		return query(selection, selectionArgs, columns);
	}
	
	public Cursor getWordMatches(String query, 
			String[] columns) {
		String selection = null;
		String[] selectionArgs = (String[]) null;
		// A blank or whitespace-only query lists every document; otherwise the untrimmed text plus
		// "%" is a prefix pattern on the title, and a null query throws NullPointerException.
		if ( query.trim().equals("") == false){
			selection = "app_title LIKE ?";
			selectionArgs = new String[] {query+"%"};
		}
		return query(selection, selectionArgs, columns);
	}
	

}
