package com.alvomex.android.browser.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class JmmContentProvider extends ContentProvider {
    private static String authority = "com.alvomex.android.browser.database.JmmContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/dictionary");
    /*
     * In order to use UriMatcher, must specify an integer code for each type of desired operation.
     * The first are for searching the dictionary, and the second two are for using the search
     * suggestion format.
     */
    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    // The UriMatcher is a convenience class for parsing URIs.
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Builds each type (code) of content URI
     * @return the UriMatcher, which now knows how to interpret a content URI
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "dictionary", SEARCH_WORDS);
        // The "#" wildcard matches only a numeric segment, so "dictionary/12" maps to GET_WORD and
        // "dictionary/abc" falls through to NO_MATCH.
        matcher.addURI(authority, "dictionary/#", GET_WORD);
        // add other formats used by the SearchManager
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The suggestion path matches both with and without a trailing query segment, so both
        // forms reach the same code.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        // The last path segment is later used as the document id for a shortcut refresh.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

        return matcher;
    }

    @Override
    /**
     * The content URI scheme is:
     * <ul>
     *   <li> Specific record: content://authority-string/dictionary/<rowID> </li>
     *   <li> Entire dictionary: content://authority-string/dictionary/ </li>
     * </ul>
     */
    public String getType(Uri uri) {
        String contentType;
        switch (uriMatcher.match(uri)) {
            case SEARCH_WORDS:
                contentType = "vnd.android.cursor.dir/vnd.alvomex.android.searchabledict";
                break;
            case GET_WORD:
                contentType = "vnd.android.cursor.item/vnd.alvomex.android.searchabledict";
                break;
            case SEARCH_SUGGEST:
                contentType = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case REFRESH_SHORTCUT:
                contentType = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return contentType;
    }
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The provider is read-only, and delete, insert and update always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
       // There is nothing to open here; every query goes to the JmmDocDatabaseMgr singleton.
       return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		  Cursor cursor;
	        switch (uriMatcher.match(uri)) {
	            case SEARCH_SUGGEST:
	                // A null selectionArgs is rejected here rather than failing later on
	                // selectionArgs[0].
	                if (selectionArgs == null) {
	                  throw new IllegalArgumentException(
	                      "selectionArgs must be provided for the Uri: " + uri);
	                }
	                // The suggestion text is taken from selectionArgs[0], never from a path
	                // segment; an empty array throws ArrayIndexOutOfBoundsException, and
	                // lower-casing means titles are searched in lower case.
	                cursor = getSuggestions(selectionArgs[0].toLowerCase());
	                break;
	            case SEARCH_WORDS:
	                if (selectionArgs == null) {
	                  throw new IllegalArgumentException(
	                      "selectionArgs must be provided for the Uri: " + uri);
	                }
	                cursor = search(selectionArgs[0].toLowerCase());
	                break;
	            case GET_WORD:
	                cursor = getDocument(uri);
	                break;
	            case REFRESH_SHORTCUT:
	                cursor = refreshShortcut(uri);
	                break;
	            // Any URI not registered in buildUriMatcher is rejected with
	            // IllegalArgumentException, the same as in getType.
	            default:
	                throw new IllegalArgumentException("Unknown Uri: " + uri);
	        }
	        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	/**
     * Returns a Cursor positioned at the document whose id is the last path segment of the uri
     *
     * @param uri the content URI of the document
     * @return Cursor positioned to matching document, or null if not found.
     */
    private Cursor getDocument(Uri uri) {
        // Whatever follows the last "/" is passed on as the id, and unknown ids give whatever
        // getWord returns.
        String rowId = uri.getLastPathSegment();

        String[] columns = new String[] {
                "app_title", "url_path" };

        return JmmDocDatabaseMgr.sharedMgr().getWord(rowId,columns);
    }
	
    /**
     * Returns a Cursor over all documents whose title matches the given query
     *
     * @param query The string to search for
     * @return Cursor over all documents that match, or null if none found.
     */
    private Cursor search(String query) {
        String[] columns = new String[] {
        		"_id",
        		"app_title",
        		"url_path"
        };

    	return JmmDocDatabaseMgr.sharedMgr().getWordMatches(query, columns);
    }

    /**
     * Returns a Cursor over all documents whose title matches the given query,
     * in the search suggestion format
     *
     * @param query The string to search for
     * @return Cursor over all documents that match, or null if none found.
     */
    private Cursor getSuggestions(String query) {
        // The same title search as search(), with the suggestion intent-data column added to the
        // requested columns.
        String[] columns = new String[] {
        		"_id",
        		"app_title",
        		"url_path",
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };

        return JmmDocDatabaseMgr.sharedMgr().getWordMatches(query, columns);
    }

    /**
     * Returns the row for a refresh shortcut query, the document id being the last
     * path segment of the uri
     *
     * @param uri the URI given by the system for the refresh shortcut query
     * @return Cursor positioned to matching document, or null if not found.
     */
    private Cursor refreshShortcut(Uri uri) {
        String rowId = uri.getLastPathSegment();
        String[] columns = new String[] {
        		"_id",
        		"app_title",
        		"url_path",
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };

        return JmmDocDatabaseMgr.sharedMgr().getWord(rowId,columns);
    }

}
