/*
 * Handler-driven scroller for a TextListPlayer: while the player's state is 1 or 2, each run steps
 * lineScroll by one, scrolls the player's TwoDScrollView vertically when wrapping or horizontally
 * otherwise, and reposts itself. It waits 1500 ms on the first run and after each wrap back to
 * zero.
 */
package com.alvomex.android.browser.players;

import android.os.Handler;

final class AutoScrollTask implements Runnable {
    private final Handler handler;
    private TextListPlayer page;
    private final int scrollPosition;

    AutoScrollTask(TextListPlayer page, int n, Handler handler) {
        this.page = page;
        this.scrollPosition = n;
        this.handler = handler;
    }

    public final void run() {
        try {
            // 1500 ms is the default delay for the first run and after a reset; 50 ms is used
            // between single steps.
            int n = 1500;
            if (page.state == 2 || page.state == 1) {
                if (page.contentHeight == 0) {
                    if (page.wrap) {
                        page.contentHeight = page.textSize.y;
                    } else {
                        page.contentHeight = page.textSize.x;
                    }
                } else {
                    // Example: contentHeight 300 and scrollPosition 100 step lineScroll up to 201,
                    // then reset it to 0.
                    if (page.lineScroll <= page.contentHeight - scrollPosition) {
                        n = 50;
                        page.lineScroll++;
                    } else {
                        page.lineScroll = 0;
                    }
                    if (page.wrap) {
                        ((TwoDScrollView) page.view).scrollTo(0, page.lineScroll);
                    } else {
                        ((TwoDScrollView) page.view).scrollTo(page.lineScroll, 0);
                    }
                }
                // Once the visible extent covers the whole content, the task is not reposted and
                // scrolling stops.
                if (page.contentHeight == 0 || page.contentHeight > 0 && scrollPosition < page.contentHeight) {
                    this.handler.postDelayed(this, n);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
