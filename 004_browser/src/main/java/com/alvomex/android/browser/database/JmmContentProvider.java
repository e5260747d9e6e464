/*
 * Read-only Android content provider that serves document records from DocumentStore to the search
 * framework. The UriMatcher maps search-suggestion, shortcut-refresh, dictionary-list and
 * single-entry URIs to four codes. query picks a column list for each code and passes it to
 * DocumentStore.queryByTitle or queryById. insert, update and delete always throw.
 */
package com.alvomex.android.browser.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class JmmContentProvider extends ContentProvider {

	/**
	 * The same authority builds contentUri and every matcher pattern.
	 */
	private static String authority = "com.alvomex.android.browser.database.JmmContentProvider";

	public static final Uri contentUri = Uri.parse("content://" + authority + "/dictionary");

	private static final int SEARCH_WORD = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

		uriMatcher.addURI(authority, "dictionary", SEARCH_WORD);
		uriMatcher.addURI(authority, "dictionary/#", GET_WORD);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Lists get "dir" MIME types, single rows get "item" types; any other URI throws.
		switch (uriMatcher.match(uri)) {
		case SEARCH_WORD:
			return "vnd.android.cursor.dir/vnd.alvomex.android.searchabledict";
		case GET_WORD:
			return "vnd.android.cursor.item/vnd.alvomex.android.searchabledict";
		case SEARCH_SUGGEST:
			return "vnd.android.cursor.dir/vnd.android.search.suggest";
		case REFRESH_SHORTCUT:
			return "vnd.android.cursor.item/vnd.android.search.suggest";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			else {
				// Only the first argument is used, lowercased; an empty array throws
				// ArrayIndexOutOfBoundsException.
				String q = selectionArgs[0].toLowerCase();
 				
				// Column names are handed to DocumentStore, which builds the cursor.
				String[] cols = new String[] {
						"_id",
						"app_title",
						"url_path",
						SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
				};
				return DocumentStore.getInstance().queryByTitle(q, cols);
			}
		case REFRESH_SHORTCUT:
			// For the bare shortcut path, the last segment is the path name itself, which is
			// passed as the id.
			String id = uri.getLastPathSegment();
			String[] cols = new String[] {
					"_id",
					"app_title",
					"url_path",
					SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
					SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
			};

			return DocumentStore.getInstance().queryById(id, cols);
		case SEARCH_WORD:
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			else {
				String key = selectionArgs[0].toLowerCase();
				String[] colss = new String[] {
						"_id",
						"app_title",
						"url_path"
				};
				return DocumentStore.getInstance().queryByTitle(key, colss);
			}
		case GET_WORD:
			String idd = uri.getLastPathSegment();
			// Unlike the other cases, no _id column is requested here.
			String[] columns = new String[] {						
					"app_title",
					"url_path"
			};

			return DocumentStore.getInstance().queryById(idd, columns);
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
