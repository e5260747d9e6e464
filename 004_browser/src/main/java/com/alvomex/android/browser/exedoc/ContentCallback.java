/*
 * Lets a content holder receive items, report loading and release2.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public interface ContentCallback
{
    public void setItems(Vector items);
    
    public boolean isLoaded();
    
    public void release2();
}
