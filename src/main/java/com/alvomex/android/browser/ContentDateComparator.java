/*
 * Orders MyContentElem items by update date, newest first, because it compares the second item's
 * date to the first's, which reverses the natural order.
 */
package com.alvomex.android.browser;

import com.alvomex.android.browser.database.MyContentElem;

import java.util.Comparator;

final class ContentDateComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2){
        MyContentElem dInfo_1= (MyContentElem)object1;
        MyContentElem dInfo_2= (MyContentElem)object2;
        return dInfo_2.getDateUpdated().compareTo(dInfo_1.getDateUpdated());
    }   
}
