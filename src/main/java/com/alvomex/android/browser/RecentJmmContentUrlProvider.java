/*
 * Recent search suggestions provider that stores past queries; the authority string must match the
 * provider's declaration in the app manifest.
 */
package com.alvomex.android.browser;

import android.content.SearchRecentSuggestionsProvider;

public class RecentJmmContentUrlProvider extends SearchRecentSuggestionsProvider {
    
    public RecentJmmContentUrlProvider() {
        setupSuggestions("com.alvomex.android.browser.RecentJmmContentUrlProvider", DATABASE_MODE_QUERIES);
    }
}
