/*
 * Process-wide access layer over the document database: init creates the single instance once from
 * a Context, and every other method opens the readable or writable database through the shared
 * helper on each call. Documents are identified by the integer rowid of the main table.
 * getOrCreateDocId hands that id out for a URL, the update and blob methods fill in its columns,
 * and insertResource, updateResData and insertTempData attach child rows under it. Reads either
 * build DocumentInfo objects (listDocuments, loadDocument) or return raw cursors shaped for search
 * suggestions (queryDocumentById, searchByTitle).
 */
package com.alvomex.android.browser.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class DocumentStore2 
{
	private static DocumentStore2 instance;
	
	private DocumentDatabaseHelper dbHelper;
	
	/**
	 * Maps requested column names to aliased expressions so cursors from queryDocuments carry the
	 * column names the search framework expects: title and URL become the two suggestion text
	 * lines, and id serves as _id, intent data id and shortcut id.
	 */
	private static final HashMap projectionMap;
	
	static 
    {
        projectionMap = new HashMap();
        projectionMap.put(DocumentDatabaseHelper.DOC_TITLE_COLUMN, "app_title AS suggest_text_1");
        projectionMap.put(DocumentDatabaseHelper.DOC_URL_PATH_COLUMN, "url_path AS suggest_text_2");
        projectionMap.put("_id", "id AS _id");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "id AS suggest_intent_data_id");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "id AS suggest_shortcut_id");
    }
	
	private DocumentStore2(Context context)
	{
		dbHelper = new DocumentDatabaseHelper(context, "jmdocsdatabase.sqlite3");
	}
	
	public static final DocumentStore2 getInstance()
	{
		// Null until init has been called.
		return instance;
	}
	
	public static void init(Context context)
	{
		// Only the first call creates the instance; contexts passed later are ignored.
		if (instance == null)
		{
			instance = new DocumentStore2(context);
		}
	}

	public final int deleteDocument(int id)
	{
		int rowsAffected = 0;
		// The returned count covers the main table only; the child deletes that follow make sure
		// no temp, resource or variable rows outlive the document.
		rowsAffected = dbHelper.getWritableDatabase().delete(DocumentDatabaseHelper.DOCS_TABLE, 
				DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null);
		deleteTempData(id);
		deleteResources(id);
		dbHelper.getWritableDatabase().delete(DocumentDatabaseHelper.DOCVARS_TABLE, 
				DocumentDatabaseHelper.DOCVAR_DOC_ID_COLUMN + " = " + id, null);
		return rowsAffected;
	}
	
	public final long getOrCreateDocId(String url, int gottenType)
	{
		long id = -1;
		// see if the uri already exists
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The URL is matched with LIKE after escaping its wildcards, so the match is literal apart
		// from SQLite LIKE ignoring ASCII case; if several rows match, only the first id is used.
		Cursor cursor = db.query(
				DocumentDatabaseHelper.DOCS_TABLE, 
				new String[]{DocumentDatabaseHelper.DOC_ID_COLUMN}, 
				DocumentDatabaseHelper.DOC_URL_PATH_COLUMN+" LIKE ? ESCAPE '\\'", 
				new String[]{escapeLike(String.valueOf(url))}, null, null, null);
		// Not found: a row with only url and gotten type is inserted, and insert returns -1 on
		// failure. That row has no updated date, which listDocuments treats as invalid and
		// deletes, so updateMetaData has to follow. Found: the existing id is returned and
		// gottenType is not applied.
		if (cursor == null || cursor.getCount() <= 0)
		{
			if (cursor != null)
			{
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(DocumentDatabaseHelper.DOC_URL_PATH_COLUMN, url);
			values.put(DocumentDatabaseHelper.DOC_GOTTEN_TYPE_COLUMN, gottenType);
			id = db.insert(DocumentDatabaseHelper.DOCS_TABLE, null, values);
		}
		else
		{
			cursor.moveToFirst();	
			final int docId = cursor.getInt(0);
			cursor.close();
			id = docId;
		}
		return id;
	}
	
	private static String escapeLike(String value)
	{
		// The backslash is doubled first so the escapes added for % and _ are not escaped again;
		// e.g. a_b%c becomes a\_b\%c, which the queries match with ESCAPE '\'.
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	
	/**
	 * Goes through SQLiteQueryBuilder so the projection map rewrites cols into aliased suggestion
	 * columns. It returns a cursor already on its first row, or null when nothing matches; the
	 * caller must close a returned cursor.
	 */
	private Cursor queryDocuments(String selection, String[] selectionArgs, String[] cols)
	{
		Cursor c = null;
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DocumentDatabaseHelper.DOCS_TABLE);
        qb.setProjectionMap(projectionMap);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        c = qb.query(
            	db, 			// The database to query
            	cols, 			// The columns to return from the query
                selection, 		// The where clause
                selectionArgs, 	// The values for the where clause
                null, 			// don't group the rows
                null, 			// don't filter by row groups
                null 			// The sort order
                );
        if (c == null || !c.moveToFirst()) 
        {
        	if (c != null)
        	{
        		c.close();
        	}
            return null;
        }
		return c;
	}
	
    public final Cursor queryDocumentById(String id, String[] projection) 
    {
    	// The id is bound as text; the integer affinity of the id column converts it, so "5" still
    	// matches row 5.
    	Cursor cursor = queryDocuments("id = ?", new String[]{id}, projection);
		return cursor;
	}
	
	public final ArrayList listDocuments(String criteria)
	{
		ArrayList docs = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor resultCursor = null;
		String selection = null;
		String[] selectionArgs = null;
		// Null or empty criteria lists every document; otherwise titles starting with the criteria
		// match, e.g. "Gu" becomes the pattern "Gu%".
		if (criteria != null && !criteria.isEmpty())
		{
			selection = DocumentDatabaseHelper.DOC_TITLE_COLUMN + " LIKE ?";
			selectionArgs = new String[]{criteria + "%"};
		}
		// Download dates come from UTC CURRENT_DATE and are shifted to local time, while updated
		// dates were written as local text and pass through datetime() unchanged. Column indexes 0
		// to 8 below follow this array order.
		resultCursor = db.query(
				DocumentDatabaseHelper.DOCS_TABLE, 
				new String[]{
						DocumentDatabaseHelper.DOC_ID_COLUMN, 
						DocumentDatabaseHelper.DOC_URL_PATH_COLUMN,
						"datetime("+DocumentDatabaseHelper.DOC_DOWNLOAD_DATE_COLUMN+",'localtime')",
						"datetime("+DocumentDatabaseHelper.DOC_UPDATED_DATE_COLUMN+")",
						DocumentDatabaseHelper.DOC_GROUP_ID_COLUMN,
						DocumentDatabaseHelper.DOC_ICON_COLUMN,
						DocumentDatabaseHelper.DOC_GOTTEN_TYPE_COLUMN,
						DocumentDatabaseHelper.DOC_METADATA_COLUMN,
						DocumentDatabaseHelper.DOC_GENERATED_DATE_COLUMN
				}, 
				selection, selectionArgs, null, null, DocumentDatabaseHelper.DOC_SORT_ORDER);
		int toDelete = 0;
		ArrayList deleteList = null;
		// Rows missing a URL, download date or updated date are queued for deletion instead of
		// listed. Deletion waits until the cursor is closed, so no row is removed while the cursor
		// is still being read.
		if (resultCursor != null && resultCursor.getCount() > 0)
		{
			final int count = resultCursor.getCount();
			docs = new ArrayList(count);
			
			String urlPath = null;
			String downDate = null;
			int tempGroupId = 0;
			int idDoc = 0;
			String updatedAt = null;
			int recentCount = 0;
			DocumentInfo di = null;
			
			resultCursor.moveToFirst();
			for (int i=0; i<count; i++)
			{
				idDoc = resultCursor.getInt(0);
				urlPath = resultCursor.getString(1);
				if (urlPath == null)
				{
					if (deleteList == null)
					{
						deleteList = new ArrayList();
					}
					deleteList.add(idDoc);
					resultCursor.moveToNext();
					continue;
				}
				downDate = resultCursor.getString(2);
				if (downDate == null)
				{
					if (deleteList == null)
					{
						deleteList = new ArrayList();
					}
					deleteList.add(idDoc);
					resultCursor.moveToNext();
					continue;
				}
				updatedAt = resultCursor.getString(3);
				if (updatedAt == null)
				{
					if (deleteList == null)
					{
						deleteList = new ArrayList();
					}
					deleteList.add(idDoc);
					resultCursor.moveToNext();
					continue;
				}
				// Rows arrive newest-updated first, so the 30 most recent gotten-type-1 rows are
				// kept and every older one is queued for deletion; e.g. the 31st such row is
				// removed.
				if (resultCursor.getInt(6) == 1)
				{
					// gotten type 1: such documents are not listed
					if (++recentCount > 30)
					{// keep only the first 30 of them in the database.
						if (deleteList == null)
						{
							deleteList = new ArrayList();
						}
						deleteList.add(idDoc);
					}
					resultCursor.moveToNext();
					continue;
				}
				di = new DocumentInfo();
				di.id = idDoc;
				di.urlPath = urlPath;
				di.downloadDate = downDate;
				di.updatedDate = updatedAt;
				tempGroupId = resultCursor.getInt(4);
				di.gottenType = resultCursor.getInt(6);
	
				// parse the generated date and metadata
				di.generatedDate = resultCursor.getInt(8);
				String metaData = resultCursor.getString(7);
				if (metaData != null && metaData.length() > 0)
				{
					di.parseMetaXml(metaData);
				}
				
				// A non-empty icon blob is decoded into a Bitmap; decodeByteArray yields null for
				// bytes it cannot decode.
				byte[] arrayBytes = resultCursor.getBlob(5);
				if (arrayBytes != null)
				{
					int size = arrayBytes.length;
					if (size > 0)
					{
						Bitmap icon = BitmapFactory.decodeByteArray(arrayBytes, 0, size);
						di.icon = icon;
					}
					else
					{
						System.out.printf("No image found.");
					}
				}
				docs.add(di);
				resultCursor.moveToNext();
			}
		}
		if (resultCursor != null)
		{
			resultCursor.close();
		}
		if (deleteList != null)
		{
			toDelete = deleteList.size();
			for (int i=0; i<toDelete; i++)
			{
				// Each queued id goes through deleteDocument so its child rows are removed too.
				deleteDocument((Integer)deleteList.get(i));
			}
		}
		// Null when the query returns no rows; an empty list when rows exist but every one was
		// skipped.
		return docs;
	}

	public final void updateGottenType(int id, int type)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DocumentDatabaseHelper.DOC_GOTTEN_TYPE_COLUMN, type);
		// Writes only the stored column; a DocumentInfo already built keeps its old gottenType.
		db.update(DocumentDatabaseHelper.DOCS_TABLE, values, DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null);
	}
	
	public final void updateMetaData(int idDoc, int generatedDate, String metaDataContent, String fileName)
	{
		final String appTitleKey = "appTitle";
		String titleToUse = fileName;
		if (metaDataContent != null)
		{
			// The title is the text between the first <appTitle> and </appTitle>, otherwise
			// fileName; e.g. "<root><appTitle>Demo</appTitle></root>" skips the ten characters of
			// the opening tag and yields "Demo".
			int indexOfStart = metaDataContent.indexOf("<" + appTitleKey + ">");
			int indexOfEnd = metaDataContent.indexOf("</" + appTitleKey + ">");
			if (indexOfStart != -1 && indexOfEnd != -1)
			{
				titleToUse = metaDataContent.substring(indexOfStart + appTitleKey.length() + 2, indexOfEnd);
			}
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		Date now = new Date();
		// The current local time in DATE_FORMAT, so datetime() reads it in listDocuments and
		// loadDocument and the row passes their non-null updated-date check.
		DateFormat df = new SimpleDateFormat(DocumentDatabaseHelper.DATE_FORMAT);
		String date = df.format(now);
		values.put(DocumentDatabaseHelper.DOC_UPDATED_DATE_COLUMN, date);
		values.put(DocumentDatabaseHelper.DOC_GENERATED_DATE_COLUMN, generatedDate);
		values.put(DocumentDatabaseHelper.DOC_METADATA_COLUMN, metaDataContent);
		values.put(DocumentDatabaseHelper.DOC_TITLE_COLUMN, titleToUse);
		db.update(DocumentDatabaseHelper.DOCS_TABLE, values, DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + idDoc, null);
	}
	
	public final void updateBlob(int id, String columnName, byte[] data)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// columnName must name a column of the main table; readBlob reads the same columns back.
		values.put(columnName, data);
		db.update(DocumentDatabaseHelper.DOCS_TABLE, values, DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null);
	}
	
	public final void insertTempData(int docId, byte[] data)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DocumentDatabaseHelper.DOCTEMP_DOC_ID_COLUMN, docId);
		values.put(DocumentDatabaseHelper.DOCTEMP_DATA_COLUMN, data);
		// Adds one more row on each call; getTempData returns all of a document's rows and
		// deleteTempData removes them.
		db.insert(DocumentDatabaseHelper.TEMPDOCS_TABLE, null, values);
	}
	
	public final byte[] readBlob(int id, String columnName)
	{
		// Stays null when no row has this id or the column is NULL.
		byte[] blob = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DocumentDatabaseHelper.DOCS_TABLE, new String[]{columnName}, 
				DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			blob = cursor.getBlob(0); 
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return blob;
	}
	
	public final int findResourceId(int docId, String resName)
	{
		// The id of the first resource row whose name matches resName under LIKE, or -1 when none
		// matches.
		int resId = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DocumentDatabaseHelper.DOCRES_TABLE, 
				new String[]{DocumentDatabaseHelper.DOCRES_ID_COLUMN}, 
				DocumentDatabaseHelper.DOCRES_DOC_ID_COLUMN +" ="+ docId+ " AND " + DocumentDatabaseHelper.NAME_RESOURCE_COLUMN + " LIKE ?",
				new String[]{String.valueOf(resName)}, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			resId = cursor.getInt(0); 
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return resId;
	}
	
	public final int findIdByUrl(String url)
	{
		// Same literal URL lookup as getOrCreateDocId, but it never inserts and returns -1 when
		// the URL is unknown.
		int id = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DocumentDatabaseHelper.DOCS_TABLE, 
				new String[]{DocumentDatabaseHelper.DOC_ID_COLUMN}, 
				DocumentDatabaseHelper.DOC_URL_PATH_COLUMN+" LIKE ? ESCAPE '\\'", new String[]{escapeLike(String.valueOf(url))}, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			id = cursor.getInt(0); 
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return id;
	}
	
	public final Cursor searchByTitle(String criteria, String[] projection)
	{
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;
		
		// criteria must be non-null; a blank value selects every document, and the cursor is null
		// when nothing matches.
		if (!criteria.trim().equals("")) 
		{
			selection = DocumentDatabaseHelper.DOC_TITLE_COLUMN + " LIKE ?";
			selectionArgs = new String[]{criteria + "%"};
		}
		cursor = queryDocuments(selection, selectionArgs, projection);
		return cursor;
	}
	
	public final void updateGroupId(int id, int newValue)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stores newValue in the group-id column; DocumentInfo.setGottenType calls this.
		values.put(DocumentDatabaseHelper.DOC_GROUP_ID_COLUMN, newValue);
		db.update(DocumentDatabaseHelper.DOCS_TABLE, values, DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null);
	}
	
	public final void updateResData(int resId, byte[] data)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DocumentDatabaseHelper.DOCRES_DATA_COLUMN, data);
		// The resource row must already exist, e.g. from insertResource; an unknown resId changes
		// nothing.
		db.update(DocumentDatabaseHelper.DOCRES_TABLE, values, DocumentDatabaseHelper.DOCRES_ID_COLUMN + " = " + resId, null);
	}
	
	/**
	 * Get the generated date and the gotten type of the document.
	 * @param id the id of the document.
	 * @return [0] the generated date, [1] the gotten type of the document.
	 */
	public final int[] getDateAndType(int id)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor resultCursor = db.query(DocumentDatabaseHelper.DOCS_TABLE, 
				new String[]{DocumentDatabaseHelper.DOC_GENERATED_DATE_COLUMN, DocumentDatabaseHelper.DOC_GOTTEN_TYPE_COLUMN}, 
				DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null, null, null, null);
		// Both entries stay 0 when the id is not found.
		int[] values = new int[]{0, 0};
		if (resultCursor != null && resultCursor.getCount() > 0)
		{
			resultCursor.moveToFirst();
			values[0] = resultCursor.getInt(0);
			values[1] = resultCursor.getInt(1);
		}
		if (resultCursor != null)
		{
			resultCursor.close();
		}
		return values;
	}
	
	public final long insertResource(int docId, String resName)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DocumentDatabaseHelper.DOCRES_DOC_ID_COLUMN, docId);
		values.put(DocumentDatabaseHelper.NAME_RESOURCE_COLUMN, resName);
		// The new resource rowid, or -1 if the insert fails; its data column stays NULL until
		// updateResData writes it.
		long id = db.insert(DocumentDatabaseHelper.DOCRES_TABLE, null, values);
		return id;
	}
	
	public final DocumentInfo loadDocument(int id)
	{
		// Reads the same columns in the same order as listDocuments and applies the same checks. A
		// missing or empty URL, download date or updated date just yields null, without deleting
		// the row, and gotten-type-1 rows are returned as well.
		DocumentInfo document = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor resultCursor = null;
		resultCursor = db.query(DocumentDatabaseHelper.DOCS_TABLE, 
				new String[]{DocumentDatabaseHelper.DOC_ID_COLUMN, DocumentDatabaseHelper.DOC_URL_PATH_COLUMN,
				"datetime("+DocumentDatabaseHelper.DOC_DOWNLOAD_DATE_COLUMN+",'localtime')",
				"datetime("+DocumentDatabaseHelper.DOC_UPDATED_DATE_COLUMN+")",
				DocumentDatabaseHelper.DOC_GROUP_ID_COLUMN,
				DocumentDatabaseHelper.DOC_ICON_COLUMN, 
				DocumentDatabaseHelper.DOC_GOTTEN_TYPE_COLUMN,
				DocumentDatabaseHelper.DOC_METADATA_COLUMN,
				DocumentDatabaseHelper.DOC_GENERATED_DATE_COLUMN}, 
				DocumentDatabaseHelper.DOC_ID_COLUMN + " = " + id, null, null, null, null);
		if (resultCursor != null && resultCursor.getCount() > 0)
		{
			String urlPath = null;
			String downDate = null;
			String updatedAt = null;
			int gottenType = 0;
			
			resultCursor.moveToFirst();
			int idDoc = resultCursor.getInt(0);
			urlPath = resultCursor.getString(1);
			if (urlPath == null || urlPath.isEmpty())
			{
				resultCursor.close();
				return null;
			}
			downDate = resultCursor.getString(2);
			if (downDate == null || downDate.isEmpty())
			{
				resultCursor.close();
				return null;
			}
			updatedAt= resultCursor.getString(3);
			if (updatedAt == null || updatedAt.isEmpty())
			{
				resultCursor.close();
				return null;
			}
			
			document = new DocumentInfo();
			document.id = idDoc;
			document.urlPath = urlPath;
			document.downloadDate = downDate;
			document.updatedDate = updatedAt;
			
			gottenType = resultCursor.getInt(6);
			document.gottenType = gottenType;
			
			// parse the generated date and metadata
			document.generatedDate = resultCursor.getInt(8);
			String metaData = resultCursor.getString(7);
			if (metaData != null && metaData.length() > 0)
			{
				document.parseMetaXml(metaData);
			}
			
			byte[] arrayBytes = resultCursor.getBlob(5);
			if (arrayBytes != null)
			{
				int size = arrayBytes.length;
				if (size > 0)
				{
					Bitmap icon = BitmapFactory.decodeByteArray(arrayBytes, 0, size);
					document.icon = icon;
				}
				else
				{
					System.out.printf("No image found.\n");
				}
			}
		}
		else
		{
			System.out.printf("Error while get the content element the doc.\n");
		}
		if (resultCursor != null)
		{
			resultCursor.close();
		}
		return document;
	}
	
	public final int deleteTempData(int docId)
	{
		int affected = dbHelper.getWritableDatabase().delete(DocumentDatabaseHelper.TEMPDOCS_TABLE, 
				DocumentDatabaseHelper.DOCTEMP_DOC_ID_COLUMN + " = " + docId, null);
		return affected;
	}
	
	public final ArrayList getTempData(int docId)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DocumentDatabaseHelper.TEMPDOCS_TABLE, 
				new String[]{DocumentDatabaseHelper.DOCTEMP_DATA_COLUMN}, 
				DocumentDatabaseHelper.DOCTEMP_DOC_ID_COLUMN + " = " + docId, 
				null, null, null, null);
		// Collects the document's non-empty temp blobs and skips NULL or empty ones; null when the
		// document has no temp rows.
		ArrayList al = null;
		if (cursor != null && cursor.getCount() > 0)
		{
			final int count = cursor.getCount();
			al = new ArrayList(count);
			byte[] arrayBytes = null;
			
			cursor.moveToFirst();
			for (int i=0; i<count; i++)
			{
				arrayBytes = cursor.getBlob(0);
				if (arrayBytes != null && arrayBytes.length > 0)
				{
					al.add(arrayBytes);
				}
				else
				{
					System.out.printf("Error! data of this temporal row is NULL\n");
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return al;
	}
	
	public final int deleteResources(int docId)
	{
		// The count of resource rows removed; deleteDocument uses this to clean up a document's
		// resources.
		int affected = dbHelper.getWritableDatabase().delete(DocumentDatabaseHelper.DOCRES_TABLE, 
				DocumentDatabaseHelper.DOCRES_DOC_ID_COLUMN + " = " + docId, null);
		return affected;
	}
	
	public final byte[] getResData(int resId)
	{
		// Stays null when the resource id is unknown or its data was never written.
		byte[] data = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DocumentDatabaseHelper.DOCRES_TABLE, 
				new String[]{DocumentDatabaseHelper.DOCRES_DATA_COLUMN}, 
				DocumentDatabaseHelper.DOCRES_ID_COLUMN + " = " + resId, 
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			data = cursor.getBlob(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return data;
	}
}
