/*
 * Turns gestures on a HorizontialListView into list actions. Down and fling are passed to the
 * list, and scrolls add the horizontal distance to scrollX and request a layout. A confirmed tap
 * finds the touched child and notifies the click and selection listeners.
 */
package com.alvomex.android.browser.players;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {

    private HorizontialListView listView;

    HorizontalGestureListener(HorizontialListView lv){
        listView = lv;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return listView.handleDown();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
        return listView.handleFling(velocityX);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // scrollX is updated while holding the list's monitor, and the layout is requested after
        // releasing it.
        synchronized(this.listView){
            listView.scrollX+=(int)distanceX;
        }
        listView.requestLayout();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        Rect hitRect = new Rect();
        int totalCount = listView.getChildCount();
        for(int i=0; i < totalCount; i++) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            hitRect.set(left, top, right, bottom);

            if(hitRect.contains((int)event.getX(), (int)event.getY())) {
                if(listView.onItemClickListener != null) {
                    // The adapter position passed is firstPosition + 1 + i; for example,
                    // firstPosition 4 and child index 2 give 7.
                    listView.onItemClickListener.onItemClick(listView, child, listView.firstPosition+1+i, listView.adapter.getItemId(listView.firstPosition+1+i));
                }
                if(listView.onItemSelectedListener != null) {
                    listView.onItemSelectedListener.onItemSelected(listView, child, listView.firstPosition+1+i, listView.adapter.getItemId(listView.firstPosition+1+i));
                }
            // Only the first child containing the point is reported.
            break;

            }
        }
        return true;
    }
}
