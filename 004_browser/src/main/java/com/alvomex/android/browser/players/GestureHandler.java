/*
 * Gesture listener for a HorizontialListView. Down and fling go to the list's own handlers. A
 * scroll adds the horizontal distance to the list's scroll offset and requests a new layout. A
 * confirmed single tap finds the child under the touch point and reports it to the click and
 * selection listeners.
 */
package com.alvomex.android.browser.players;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private HorizontialListView listView;

    GestureHandler(final HorizontialListView horizontialListView) {
        listView = horizontialListView;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        return listView.handleDown();
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return listView.handleFling(velocityX);
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // The offset is updated while holding the list view's monitor, so the write is serialized
        // with other code that synchronizes on the list.
        synchronized(listView){
            // distanceX is the previous x minus the current x, so dragging left makes the offset
            // grow. The value is truncated to int.
            listView.scrollOffset += (int) distanceX;
        }
        listView.requestLayout();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {

        
            final Rect bounds = new Rect();
            for (int i =0; i < listView.getChildCount(); i++) {
                final View child = listView.getChildAt(i);
                final int left = child.getLeft();
                final int right = child.getRight();
                bounds.set(left, child.getTop(), right, child.getBottom());
                if (bounds.contains((int) e.getX(), (int) e.getY())) {
                    if (listView.onItemClickListener != null) {
                        // The adapter position is firstPosition + 1 + child index. With
                        // firstPosition 4, the third child (i = 2) is item 7.
                        listView.onItemClickListener.onItemClick(listView, child, listView.firstPosition +1 +i, listView.adapter.getItemId(listView.firstPosition +1 +i));
                    }

                    if (listView.onItemSelectedListener != null) {
                        listView.onItemSelectedListener.onItemSelected(listView, child, listView.firstPosition +1 +i, listView.adapter.getItemId(listView.firstPosition +1 +i));
                    }

                    // Only the first child that contains the point is reported.
                    break;
                }

            }
            // The tap counts as handled even when no child was hit.
            return true;
    }
}
