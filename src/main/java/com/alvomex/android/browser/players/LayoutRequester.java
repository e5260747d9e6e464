/*
 * Calls requestLayout on the given HorizontialListView when run, so that the request can be queued
 * as a task.
 */
package com.alvomex.android.browser.players;

final class LayoutRequester implements Runnable {
    private HorizontialListView listView;

    LayoutRequester(HorizontialListView listView2){
        super();
        listView = listView2;
    }

    @Override
    public final void run() {
        this.listView.requestLayout();
    }

}
