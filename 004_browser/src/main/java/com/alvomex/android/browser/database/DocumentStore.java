/*
 * Keeps a single store per app, created by init and fetched by getInstance, that reads and writes
 * the document tables through one DocumentDbHelper. Documents are keyed by url path:
 * findOrInsertByUrl creates the row, updateDocument fills in its dates, metadata and title, and
 * the blob and resource methods attach binary data to it. findByTitle and getDocument turn rows
 * into JmDocument objects, while queryById and queryByTitle return raw cursors whose columns are
 * renamed for search suggestions. deleteDocument removes a document together with its rows in the
 * three dependent tables.
 */
package com.alvomex.android.browser.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class DocumentStore {
	/**
	 * <p>Constructor.</p> 
	 * @param context opening store.
	 **/
	private DocumentStore(Context context)
	{
		this.helper = new DocumentDbHelper(context, "jmdocsdatabase.sqlite3");
	}
	
	//-------------------------------------------------------------------------
	//
	// Find documents data.
	//
	//-------------------------------------------------------------------------
	public final ArrayList findByTitle(String title) {
		// Lists documents whose title starts with the given text, newest update first, or every
		// document when the text is null or empty; returns null when the query finds no rows. Rows
		// of gotten type 1 are never listed, and broken rows are deleted as a side effect.
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "app_title LIKE ?";
		String[] where = null;
		
		// The prefix pattern is bound as an argument, so "Che" becomes "Che%" and matches "Chess";
		// with no text the selection is dropped and every row is read.
		if (title != null && !title.isEmpty())
		{
			where = new String[1];
			where[0] = title + "%";
		}
		else
		{ 
			select = null;
		}

		// The getX calls below rely on columns 0 to 8 being in exactly this order; both dates come
		// back converted from stored UTC to local time as "yyyy-MM-dd HH:mm:ss" text.
		String[] projection = {
				"id",
				"url_path",
				"datetime(app_download_date,'localtime')",
				"datetime(app_updated_date,'localtime')",
				"app_group_id_name",
				"app_icon_data",
				"doc_gotten_type",
				"doc_meta_data",
				"app_generated_date" };
		// Descending update order makes the type 1 counter below keep the most recently updated
		// rows.
		String order = "app_updated_date desc";
		Cursor cursor = db.query("JMMDOCS",
				projection, select, where, null, null, order);
		// docs stays null when no row is found, so callers must handle null as well as an empty
		// list, which results when every row is skipped.
		ArrayList docs = null;
		ArrayList toRemove = null;

		if (cursor != null && cursor.getCount() > 0) {
			final int length = cursor.getCount();
			JmDocument doc;

			docs = new ArrayList(length);
			toRemove = new ArrayList();
			cursor.moveToFirst();

			// Counts only gotten type 1 rows that have passed the null checks.
			int count = 0;
			
			for (int i = 0; i < length; i++) {
				final int id = cursor.getInt(0);
				String urlPath = cursor.getString(1);
				
				// Ids are only collected here; deletion waits until the cursor is closed, so no
				// row is removed while the cursor is still being read.
				if (urlPath == null) {
					toRemove.add(id);
					cursor.moveToNext();
					continue;
				}
				
				String downloadDate = cursor.getString(2);
				
				if (downloadDate == null) {
					toRemove.add(id);
					cursor.moveToNext();
					continue;
				}
				
				String updatedDate = cursor.getString(3);
				
				// A row created by findOrInsertByUrl but not yet passed to updateDocument has a
				// null updated date and is queued for deletion here.
				if (updatedDate == null) {
					toRemove.add(id);
					cursor.moveToNext();
					continue;
				}

				// Documents of gotten type 1 are not listed; beyond the
				// 30 most recent ones they are removed.
				if (cursor.getInt(6) == 1) {
					// Example: with 35 such rows, the first 30 in update order stay in the table
					// and the last 5 are queued for deletion; none of the 35 are listed.
					if (++count > 30)
						toRemove.add(id);
					cursor.moveToNext();
					continue;
				}
				
				doc = new JmDocument();
				doc.id = id;
				doc.urlPath = urlPath;
				doc.downloadDate = downloadDate;
				doc.updatedDate = updatedDate;
				doc.groupId = cursor.getInt(4);
				doc.generatedDate = cursor.getInt(8);

				String metaData = cursor.getString(7);
				
				// The meta data is XML that is parsed into the document's key/value map, which
				// getTitle and getSummary read.
				if (metaData != null && metaData.length() > 0)
					doc.parseMetaData(metaData);
				
				byte[] blob = cursor.getBlob(5);
				
				// An empty blob leaves icon null, and so do bytes that BitmapFactory cannot
				// decode.
				if (blob != null)
				{
					if (blob.length > 0){
						doc.icon = BitmapFactory.decodeByteArray(blob, 0,
								blob.length);
					}
					else
						System.out.printf("No image found.");
				}
				
				docs.add(doc);
				cursor.moveToNext();
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		// Each queued id also loses its temp, resource and variable rows through deleteDocument.
		if (toRemove != null)
		{
			final int length = toRemove.size();
			
			for (int i = 0; i < length; ++i)
				deleteDocument(((Integer)toRemove.get(i)).intValue());
		}
		
		return docs;
	}
	
	/**
	 * Deletes the document row, then every row in JMMTEMPDOCS, JMMDOCSRES and JMMDOCVARS whose
	 * doc_id is this id. Returns how many JMMDOCS rows were removed, 0 or 1 since id is the
	 * primary key; the dependent rows are removed even when no document row matched.
	 */
	public final int deleteDocument(int id) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String select = "id = " + id;

		int count = db.delete("JMMDOCS", select, null);
		
		deleteTempDocs(id);
		deleteResources(id);

		db = this.helper.getWritableDatabase();
		select = "doc_id = " + id;

		db.delete("JMMDOCVARS", select, null);
		
		return count;
	}
	
	/**
	 * Returns the id of the first row whose url_path matches, or -1. No wildcard is added, so LIKE
	 * compares the whole text, ignoring ASCII letter case.
	 */
	public final int findIdByUrl(String urlPath)
	{
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "url_path LIKE ?";
		String[] selectArgs = { urlPath };
		String[] projection = { "id" };
		Cursor cursor = db.query("JMMDOCS", projection,
				select, selectArgs, null, null, null);
		int id = -1;
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		
		if (cursor != null)
			cursor.close();
		
		return id;
	}
	
	/**
	 * Returns {app_generated_date, doc_gotten_type} for the document, or {0, 0} when no row has
	 * this id.
	 */
	public final int[] getGenerationInfo(int id) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "id = " + id;
		String[] projection = { "app_generated_date",
				"doc_gotten_type" };
		Cursor cursor = db.query("JMMDOCS", projection,
				select, null, null, null, null);
		int[] info = new int[2];
		
		info[0] = 0;
		info[1] = 0;
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			info[0] = cursor.getInt(0);
			info[1] = cursor.getInt(1);
		}
		
		if (cursor != null)
			cursor.close();
		
		return info;
	}
	
	/**
	 * Builds one document the same way findByTitle builds a row, using the same column indexes. It
	 * also rejects empty path and date strings, deletes nothing, and returns gotten type 1
	 * documents too. Returns null when the row is missing or any of those three values is null or
	 * empty.
	 */
	public final JmDocument getDocument(int id) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "id = " + id;
		String[] projection = {
				"id",
				"url_path",
				"datetime(app_download_date,'localtime')",
				"datetime(app_updated_date,'localtime')",
				"app_group_id_name",
				"app_icon_data",
				"doc_gotten_type",
				"doc_meta_data",
				"app_generated_date" };
		Cursor cursor = db.query("JMMDOCS",
				projection, select, null, null, null, null);
		JmDocument doc = null;		

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			final int id2 = cursor.getInt(0);
			String urlPath = cursor.getString(1);
			
			// The cursor is closed before each early return, because those returns skip the shared
			// close at the end.
			if (urlPath == null 
					|| urlPath.isEmpty()) {
				cursor.close();
				return null;
			}
			
			String downloadDate = cursor.getString(2);
			
			if (downloadDate == null 
					|| downloadDate.isEmpty()) {
				cursor.close();
				return null;
			}
			
			String updatedDate = cursor.getString(3);
			
			if (updatedDate == null 
					|| updatedDate.isEmpty()) {
				cursor.close();
				return null;
			}
			
			doc = new JmDocument();
			doc.id = id2;
			doc.urlPath = urlPath;
			doc.downloadDate = downloadDate;
			doc.updatedDate = updatedDate;
			doc.groupId = cursor.getInt(4);
			doc.generatedDate = cursor.getInt(8);

			String metaData = cursor.getString(7);
			
			if (metaData != null && metaData.length() > 0)
				doc.parseMetaData(metaData);

			byte[] blob = cursor.getBlob(5);
			
			if (blob != null) {
				if (blob.length > 0) {
					doc.icon = BitmapFactory.decodeByteArray(blob, 0,
							blob.length);
				} else
					System.out.printf("No image found.\n");
			}
		} else
			System.out.printf("Error while get the content element the doc.\n");
		
		if (cursor != null)
			cursor.close();
		
		return doc;
	}
	
	/**
	  * <p>Returns the id of the document with the given url path, inserting
	  * a new row for it if there is none.</p>
	  * @param urlPath of the document.
	  * @param gottenType stored for a new row.
	  * @return id for the found or inserted row, -1 if the insert fails.
	 **/
	public final long findOrInsertByUrl(String urlPath, int gottenType) {
		// Matches with LIKE just as findIdByUrl does; an existing row is returned unchanged, even
		// if its gotten type differs from the one given.
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String select = "url_path LIKE ?";
		String[] selectArgs = { urlPath };
		String[] projection = { "id" };
		Cursor cursor = db.query("JMMDOCS", projection,
				select, selectArgs, null, null, null);
		long id = -1;
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		
		if (cursor != null)
			cursor.close();
		
		// A new row gets only a url path and a gotten type: its download date comes from the
		// column default, and its updated date stays null until updateDocument runs. insert
		// returns the new row id, or -1 on failure.
		ContentValues values = new ContentValues();

		values.put("url_path", urlPath);
		values.put("doc_gotten_type", gottenType);
		
		id = db.insert("JMMDOCS", null, values);

		return id;
	}
	
	/**
	  * <p>Update the gotten type for one document.</p>
	  * @param id of the document to update.
	  * @param gottenType to set.
	 **/
	public final void setGottenType(int id, int gottenType)
	{
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("doc_gotten_type", gottenType);
		
		String whereClause = "id = " + id;
		
		db.update("JMMDOCS", values, whereClause, null);
	}
	
	/**
	 * Sets the updated date to now and stores the generated date, meta data and title; a title
	 * found in the meta data wins over the title argument.
	 */
	public final void updateDocument(int id, int generatedDate,
			String metaData, String title)
	{
		if (metaData != null)
		{
			// Example: "<root><appTitle>Chess</appTitle></root>" yields the title "Chess". The
			// first occurrence of each tag is used, and the title argument is kept when either tag
			// is missing or metaData is null.
			final String beginTitleTag = "<appTitle>";
			final String endTitleTag = "</appTitle>";
			
			final int beginTitleIndex = metaData.indexOf(beginTitleTag);
			final int endTitleIndex = metaData.indexOf(endTitleTag);
			
			if (beginTitleIndex != -1 && endTitleIndex != -1)
				title = metaData.substring(
						beginTitleIndex + beginTitleTag.length(), endTitleIndex);
		}
		
		// The time is written in UTC in SQLite's datetime text form, which the readers turn back
		// into local time with datetime(...,'localtime').
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentDate = dateFormat.format(new Date());
		
		ContentValues values = new ContentValues();
		
		values.put("app_updated_date", currentDate);
		values.put("app_generated_date", generatedDate);
		// A null metaData stores NULL, clearing any earlier meta data.
		values.put("doc_meta_data", metaData);
		values.put("app_title", title);
		
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String whereClause = "id = " + id;
		
		db.update("JMMDOCS", values, whereClause, null);
	}
	
	/**
	  * <p>Update the group id for one document.</p>
	  * @param id of the document to update.
	  * @param groupId to set.
	 **/
	public final void updateGroupId(int id, int groupId)
	{
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("app_group_id_name", groupId);
		
		String whereClause = "id = " + id;
		
		db.update("JMMDOCS", values, whereClause, null);
	}
	
	/**
	  * <p>Update a blob column from a column name (sample: app_splash_data)
	  * from a document id with an binary array.</p>
	  * @param id of the document to update.
	  * @param column name.
	  * @param value to set.
	 **/
	public final void updateBlobColumn(int id, String column, byte[] value)
	{
		// column is put into the update as given, so it must name an existing JMMDOCS column, for
		// example app_splash_data.
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(column, value);
		
		String whereClause = "id = " + id;
		
		db.update("JMMDOCS", values, whereClause, null);
	}
	
	/**
	 * Returns the blob in the named column of the document, or null when the row is missing or the
	 * column is NULL.
	 */
	public final byte[] getBlobColumn(int docId, String column)
	{
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "id = " + docId;
		String[] projection = { column };
		Cursor cursor = db.query("JMMDOCS", projection,
				select, null, null, null, null);
		byte[] result = null;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getBlob(0);
		}
		
		if (cursor != null)
			cursor.close();
		
		return result;
	}

	//-------------------------------------------------------------------------
	//
	// Begin temp documents management
	//
	//-------------------------------------------------------------------------
	public final int deleteTempDocs(int id) {
		// Returns the number of temp rows removed for this document.
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String select = "doc_id = " + id;
		
		return db.delete("JMMTEMPDOCS", select, null);
	}
	
	public final void insertTempDocument(int docId, byte data[]) {
		// Each call adds a new row; the document's earlier temp rows stay until deleteTempDocs
		// removes them.
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("doc_id", docId);
		values.put("app_temp_data", data);

		db.insert("JMMTEMPDOCS", null, values);
	}

	/**
	 * Returns the document's temp blobs in query order, skipping null or empty ones. Returns null
	 * when the document has no temp rows, and an empty list when every blob was skipped.
	 */
	public final ArrayList getTempDocuments(int docId) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "doc_id = " + docId;
		String[] projection = { "app_temp_data" };
		Cursor cursor = db.query("JMMTEMPDOCS", projection,
				select, null, null, null, null);
		ArrayList docs = null;
		
		if (cursor != null && cursor.getCount() > 0) {
			final int length = cursor.getCount();
			byte[] blob;

			docs = new ArrayList(length);
			cursor.moveToFirst();
			
			for (int i = 0; i < length; i++)
			{
				blob = cursor.getBlob(0);
				
				if (blob != null && blob.length > 0)
					docs.add(blob);
				else
					System.out.printf("Error! data of this" +
							" temporal row is NULL\n");
				
				cursor.moveToNext();
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		return docs;
	}
	//-------------------------------------------------------------------------
	//
	// End temp documents management
	// Begin resources management
	//
	//-------------------------------------------------------------------------
	public final int deleteResources(int id) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String select = "doc_id = " + id;

		return db.delete("JMMDOCSRES", select, null);
	}
	
	/**
	 * Returns the id of the first resource of this document whose name matches resourceName
	 * through LIKE with no wildcard added, or -1.
	 */
	public final int findResourceId(int fileDbId, String resourceName)
	{
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "doc_id =" + fileDbId +
				" AND res_name LIKE ?";
		String[] selectArgs = { resourceName };
		String[] projection = { "id" };
		Cursor cursor = db.query("JMMDOCSRES", projection,
				select, selectArgs, null, null, null);
		int id = -1;
		  
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		
		if (cursor != null)
			cursor.close();
		
		return id;
	}
	
	/**
	 * Creates the resource row without data; res_data stays NULL until updateResourceData is
	 * called with the returned id. Returns -1 if the insert fails.
	 */
	public final long insertResource(int fileDbId, String resourceName) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("doc_id", fileDbId);
		values.put("res_name", resourceName);

		return db.insert("JMMDOCSRES", null, values);
	}
	public final void updateResourceData(int id, byte data[]) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("res_data", data);
		
		String whereClause = "id = " + id;
		
		db.update("JMMDOCSRES", values, whereClause, null);
	}

	/**
	 * Returns the resource bytes, or null when the row is missing or has no data yet.
	 */
	public final byte[] getResourceData(int id) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		String select = "id = " + id;
		String[] projection = { "res_data" };
		Cursor cursor = db.query("JMMDOCSRES", projection, 
				select, null, null, null, null);
		byte[] data = null;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = cursor.getBlob(0);
		}

		if (cursor != null)
			cursor.close();

		return data;
	}

	//-------------------------------------------------------------------------
	//
	// End resources management
	//
	//-------------------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	//
	// Begin generic setup code
	//
	//-------------------------------------------------------------------------
	
	/**
	 * <p>Single helper per app.</p> 
	 **/
	private DocumentDbHelper helper;

	/**
	 * <p>Singleton.</p> 
	 **/
	private static DocumentStore instance = null;
	
	/**
	 * <p>Singleton instance retrieving.</p> 
	 **/
	public static final DocumentStore getInstance() {
		// Returns null until init has been called.
		return instance;
	}

	/**
	 * <p>Creates the singleton instance if it does not exist yet.</p> 
	 **/
	public static void init(Context context) {
		// Only the first call's context is used; later calls do nothing.
		if (instance == null)
			instance = new DocumentStore(context);
	}

	/**
	 * <p>Find the document with the given ID.</p>
	 * @param documentId is expected as a document ID returned earlier via docs
	 *  search.
	 * @param projection is a string[] with column names.
	 * @return cursor with query result, null if nothing is found.
	 */
	public final Cursor queryById(String documentId, String[] projection) {
		// The projection names must be keys of projectionMap; see queryDocuments.
		String whereClause = "id = ?";		
		String[] whereArgs = { documentId };
		return queryDocuments(whereClause, whereArgs, projection);
	}

	/**
	 * <p>Find all documents whose title starts with the given text; a blank
	 * text matches all documents.</p>
	 * @param titleToSearch is a document title pattern to search to document.
	 * @param projection is a string[] with column names.
	 * @return cursor with query result, null if nothing is found.
	 */
	public final Cursor queryByTitle(String titleToSearch, String[] projection) {
		String whereClause = null;
		String[] whereArgs = null;
		
		// titleToSearch must not be null. Whitespace-only text matches every document; otherwise
		// the untrimmed text becomes a prefix, so "Ch" matches "Chess".
		if (!titleToSearch.trim().equals(""))
		{
			whereClause = "app_title LIKE ?";		
			whereArgs = new String[1];
			whereArgs[0] = titleToSearch + "%";
		}
		
		return queryDocuments(whereClause, whereArgs, projection);
	}

	/**
	 * <p>Queries the documents table through the search suggestion
	 * projection map; returns null when no row matches.</p>
	 */
	private Cursor queryDocuments(String whereClause, String[] whereArgs,
			String[] projection) {
		// With a projection map set, each requested name is replaced by its mapped expression,
		// SQLiteQueryBuilder rejects names absent from the map, and a null projection selects
		// every mapped column.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("JMMDOCS");
		
		builder.setProjectionMap(projectionMap);
 
		SQLiteDatabase db = this.helper.getReadableDatabase();
 
		Cursor ret = builder.query(db, projection, whereClause, whereArgs, null, null,
				null);
 
		// On success the cursor is already on its first row and the caller must close it; an empty
		// result is closed here and reported as null.
		if (ret == null)
			return null;
		else if (!ret.moveToFirst()) {
			ret.close();
			return null;
		}
		
		return ret;
	}
	
	/**
	 * Maps the names callers request to aliased columns for search suggestions: "app_title" is
	 * read as app_title AS SUGGEST_COLUMN_TEXT_1, and "_id" provides the row id column that
	 * Android cursor adapters require.
	 */
	private static final HashMap projectionMap;
	
	static {
		HashMap map = new HashMap();
		
		map.put("app_title",
				"app_title AS " +
				SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put("url_path", "url_path AS " +
				SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put("_id", "id AS _id");
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				"id AS " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				"id AS " +
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);

		projectionMap = map;
	}
	
	//-------------------------------------------------------------------------
	//
	// End generic setup and creation code
	//
	//-------------------------------------------------------------------------
}
