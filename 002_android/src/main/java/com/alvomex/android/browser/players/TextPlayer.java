/*
 * Displays an actor's text in a TextView held inside a TwoDScrollView. loadSource either reloads
 * everything (null argument) or refreshes just the named attribute. It then always recomputes
 * contentHeight, the scroll extent along the wrap axis. attach redraws and, when AutoScroll is on,
 * starts a TextScrollTask on a new Handler with the visible extent; isAlive queues a
 * TextReloadTask on the browser handler. The static parsers turn attribute strings into alignment
 * codes, typefaces, sizes and style flags.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvomex.android.browser.exedoc.DocumentView;
import com.alvomex.android.browser.exedoc.ExecActor;

public class TextPlayer extends GesturePlayer {
    private int padding = 0;
    protected int alignment3;
    private Typeface typeface;
    private Bitmap listImage;
    private long linePaint;
    private int lineSpacing;
    private boolean autoScroll = false;
    boolean wrap;
    int scrollOffset;
    /**
     * Scroll extent: the total text height when wrapping, otherwise the width of the widest line.
     */
    int contentHeight;
    TextView textView;

    protected static final int parseAlignment(String string) {
        String string2 = string.toLowerCase();
        // Matching ignores case, and unrecognised values fall back to 1, the same as "left".
        return string2.equals("right") ? 2 : (string2.equals("left") ? 1 : (string2.equals("center") ? 8 : (string2.equals("left-center") ? 9 : (string2.equals("right-center") ? 10 : (string2.equals("top-center") ? 12 : 1)))));
    }

    protected static final Typeface parseTypeface(String string) {
        // Matching is case-sensitive, and any value other than the two named faces selects
        // monospace.
        return string.equals("FACE_SYSTEM") ? Typeface.DEFAULT : (string.equals("FACE_PROPORTIONAL") ? Typeface.SANS_SERIF : Typeface.MONOSPACE);
    }

    /**
     * Named sizes map to 9, 11 and 14; other strings are parsed as numbers, falling back to 9.
     * Example: "12" gives 12 and "huge" gives 9.
     */
    protected static final int parseFontSize(String string) {
        int n;
        if (string.equals("MEDIUM")) {
            n = 11;
        } else if (string.equals("LARGE")) {
            n = 14;
        } else if (string.equals("SMALL")) {
            n = 9;
        } else {
            try {
                n = Integer.parseInt(string);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
                n = 9;
            }
        }
        return n;
    }

    protected static int parseFontStyle(String string) {
        // The results 0 to 3 are passed to Typeface.create as its style argument; unknown styles
        // give 0.
        return (string = string.toLowerCase()).equals("bold") ? 1 : (string.equals("italic") ? 2 : (string.equals("bold italic") ? 3 : 0));
    }

    public final void attach(DocumentView documentView, long l, int n) {
        super.attach(documentView, l, n);
        this.view.invalidate();
        this.textView.invalidate();
        if (this.autoScroll) {
            Handler handler;
            // Visible extent along the scroll axis: the bounds height when wrapping, the width
            // otherwise.
            int n2 = this.context.getController().getBounds()[this.wrap ? 3 : 2];
            // Both values are reset before the scroll task is posted, so it starts from zero
            // contentHeight and offset.
            this.contentHeight = 0;
            this.scrollOffset = 0;
            // The Handler is created on the calling thread and handed to the task together with
            // the extent.
            Handler handler2 = handler = new Handler();
            handler2.post(new TextScrollTask(this, n2, handler));
        }
    }

    protected void loadSource(String string) {
        int n2;
        String string2;
        if (this.attributes == null) {
            System.out.println(new StringBuilder("VsbPlayer iMedia!=null = ").append(this.attributes != null).append(" state=").append(this.state).toString());
        }
        super.loadSource(string);
        // A null argument means a full reload; otherwise only the named attribute is refreshed.
        if (string == null || string.equals("AutoScroll")) {
            if (!this.attributes.getString("AutoScroll").equals("true")) {
                this.autoScroll = false;
            } else {
                // A paused scroller is only disabled; any other scroller is cancelled and dropped.
                if (this.scroller != null && this.scroller.paused) {
                    this.scroller.enabled = false;
                } else {
                    if (this.scroller != null) {
                        this.scroller.cancel();
                    }
                    this.scroller = null;
                }
                this.autoScroll = true;
            }
        }
        if (string == null || string.equals("Wrap")) {
            // Any Wrap value other than "false" enables wrapping.
            if (this.attributes.getString("Wrap").equals("false")) {
                this.wrap = false;
            } else {
                this.wrap = true;
            }
        }
        if (string == null) {
            string = this.loadText();
            this.textView.setText(string);
            // The list image is loaded only when the trimmed attribute is non-empty.
            string = this.attributes.getString("ListImage").trim();
            if (string != null && !string.equals("")) {
                this.listImage = this.loadBitmap(string);
            }
            string2 = this.attributes.getString("FontFamily");
            string = this.attributes.getString("FontStyle");
            this.typeface = Typeface.create(TextPlayer.parseTypeface(string2), TextPlayer.parseFontStyle(string));
            this.textView.setTypeface(this.typeface);
            this.textView.setTextSize(2, TextPlayer.parseFontSize(this.attributes.getString("FontSize")));
            this.lineSpacing = 0;
            this.linePaint = this.attributes.getLong("LinePaint");
            // A -1 from getLong is replaced by a fixed default color.
            if (this.linePaint == -1) {
                this.linePaint = -16777216;
            }
            this.textView.setTextColor((int) this.linePaint);
            this.alignment3 = TextPlayer.parseAlignment(this.attributes.getString("Alignment"));
            // Each alignment code sets the same gravity on the text and on its FrameLayout
            // parameters, so the cast requires the text view to carry FrameLayout.LayoutParams.
            // Code 9 and any unlisted code take the default gravity.
            switch (this.alignment3) {
                case 1: {
                    this.textView.setGravity(3);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 3;
                    break;
                }
                case 8: {
                    this.textView.setGravity(17);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 17;
                    break;
                }
                case 12: {
                    this.textView.setGravity(49);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 49;
                    break;
                }
                case 10: {
                    this.textView.setGravity(21);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 21;
                    break;
                }
                case 2: {
                    this.textView.setGravity(5);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 5;
                    break;
                }
                default: {
                    this.textView.setGravity(19);
                    ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = 19;
                }
            }
        }
        // The extent is recomputed on every call, whether partial or full.
        if (this.wrap) {
            n2 = this.context.getController().getBounds()[2];
            ((FrameLayout.LayoutParams)this.textView.getLayoutParams()).width = n2;
            this.textView.setWidth(n2);
            this.textView.setHorizontallyScrolling(false);
            // Example: 5 lines with a line height of 20 give 100.
            this.contentHeight = this.textView.getLineCount() * this.textView.getLineHeight();
        } else {
            // Without wrapping, the scroll extent is the widest line
            this.contentHeight = 0;
            Rect rect = new Rect();
            n2 = 0;
            while (n2 < this.textView.getLineCount()) {
                this.textView.getLineBounds(n2, rect);
                this.contentHeight = Math.max(this.contentHeight, rect.width());
                ++n2;
            }
        }
    }

    /**
     * Detaches the text view from the scroll view and drops it before the base release runs, then
     * clears the typeface and the list image.
     */
    public final void release() {
        ((TwoDScrollView)this.view).removeAllViews();
        this.textView = null;
        super.release();
        this.typeface = null;
        this.listImage = null;
    }

    protected String loadText() {
        String string;
        try {
            String text = this.attributes.getAttribute("TextValue").trim();
            string = this.attributes.resolveText(text, this, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure resolving TextValue yields empty text rather than propagating.
            string = "";
        }
        return string;
    }

    public final void stop() {
        super.stop();
    }

    public final boolean isAlive() {
        // Always returns true; the reload itself runs later on the browser handler.
        this.attributes.browser.handler.post(new TextReloadTask(this));
        return true;
    }

    public TextPlayer(ExecActor execActor) {
        super(execActor);
        // The text view becomes the scroll view's child, and contentHeight is measured from this
        // child's lines.
        this.view = new TwoDScrollView(this.attributes.browser.getContext());
        this.textView = new TextView(this.attributes.browser.getContext());
        ((TwoDScrollView)this.view).addView(this.textView);
    }
}
