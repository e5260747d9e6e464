/*
 * Compares two stored documents by their titles.
 */
package com.alvomex.android.browser;

import com.alvomex.android.browser.database.MyContentElem;

import java.util.Comparator;

final class ContentTitleComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2){
        // An argument that is not a MyContentElem throws ClassCastException here; a null first
        // title throws NullPointerException.
        MyContentElem dInfo_1= (MyContentElem)object1;
        MyContentElem dInfo_2= (MyContentElem)object2;
        // Orders titles ascending in case-sensitive String order.
        return dInfo_1.getContentName().compareTo(dInfo_2.getContentName());
    }   
}
