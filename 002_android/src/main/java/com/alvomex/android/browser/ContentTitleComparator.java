package com.alvomex.android.browser;

import com.alvomex.android.browser.database.DocumentInfo;

import java.util.Comparator;

final class ContentTitleComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2){
        DocumentInfo dInfo_1= (DocumentInfo)object1;
        DocumentInfo dInfo_2= (DocumentInfo)object2;
        // Orders titles ascending in case-sensitive String order.
        return dInfo_1.getTitle().compareTo(dInfo_2.getTitle());
    }   
}
