package com.alvomex.android.browser;

import com.alvomex.android.browser.database.DocumentInfo;

import java.util.Comparator;

final class ContentDateComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2){
        DocumentInfo dInfo_1= (DocumentInfo)object1;
        DocumentInfo dInfo_2= (DocumentInfo)object2;
        // Arguments are swapped, so the newest comes first. The dates are compared as text.
        return dInfo_2.getUpdatedDate().compareTo(dInfo_1.getUpdatedDate());
    }   
}
