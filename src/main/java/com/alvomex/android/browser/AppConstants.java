/*
 * Holds constants shared across the browser: a debug flag, Intent extra keys, request codes and
 * sort-order codes. The purchase activity reads its product id and public key from its starting
 * Intent under two of these keys and returns the document URL under a third, so sender and
 * receiver must use the same constant.
 */
package com.alvomex.android.browser;

public interface AppConstants {
	/**
	 * As a compile-time constant its value is inlined into every class that reads it, so changing
	 * it needs those classes rebuilt.
	 */
	public static final boolean DEBUG_MOD = false;
	
	/**
	 * Each key carries the package prefix, keeping it apart from other extras in one Intent.
	 */
	public static final String 
		ID_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.database.jmmdoc.ID", 
		URL_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.database.jmmdoc.URL",
		GOTTEN_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.database.jmmdoc.gotten.type",
		TXT_INPUT_VALUE_KEY_NAME="com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value",
		TXT_INPUT_TYPE_KEY_NAME="com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",
		IS_PURCHASE_RES_EXTRA_KEY_NAME="com.alvomex.android.browser.is.resource.purchased.id",
		EXT_RESOURCE_ID_EXTRA_KEY_NAME="com.alvomex.android.browser.paying.ext.res.productid",
		APP_PUB_KEY_ID_EXTRA_KEY_NAME="com.alvomex.android.browser.paying.app.pubkey.id",		
		JMMDOC_ID_EXTRA_KEY_NAME="com.alvomex.android.browser.database.jmmdoc.dl.res.id",
		DOWNLOADED_JMM_DOC_ID_KEY_NAME="com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id",
		DOWNLOADED_JMM_DOC_MSG_KEY_NAME="com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.msg",
		SEARCH_NAME_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.jmmdoc.searchname",
		SORT_BY_VALUE_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.jmmdoc.sortbyvalue",
		VIEW_BY_VALUE_JMMDOC_EXTRA_KEY_NAME="com.alvomex.android.browser.jmmdoc.viewbyvalue",
		ACTION_SMS_SENT_KEY_NAME="com.alvomex.android.browser.exedoc.action.sendSMS";
		
	/**
	 * Values 0 to 3 must stay distinct so onActivityResult can tell which request answered.
	 */
	public static final int 
			GET_DL_RESUlT_CODE=0,
			TXT_INPUT_PLAYER_RESUlT_CODE=1,
			GET_DL_RES_EXT_RESUlT_CODE=2,
			DO_BUY_RES_EXT_RESUlT_CODE=3;
			
	/**
	 * A sort value other than 0 or 1 matches neither order.
	 */
	public static final int SORTED_BY_DATE=0,SORTED_BY_NAME=1;
}
