/*
 * Builds one cell of a dynamic menu from a DOM node. The constructor reads the cell text and image
 * paths through the DynamicMenuPlayer style, then wraps and positions them, then creates a
 * CanvasView whose touches come back to onTouch. layoutText splits the text into lines and places
 * the text beside, above or below the image relative to the image origin. alignLines then shifts
 * everything together inside the cell. The static drawItem paints the result, using the focused
 * colours and image while state is 0. Touch down selects the cell through the style, and a quick
 * release is passed on as a tap.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alvomex.android.browser.exedoc.DynamicMenu;

import org.w3c.dom.Node;

/**
 * This class manages the images and the text lines that compose each item of a dynamic menu.
 */

public class ImageTextItem implements View.OnTouchListener {


    /**
     * One slot per allowed text line; slots left null after wrapping are skipped when drawing.
     */
    String[] lineTexts;
    /**
     * Holds each line's measured width during wrapping; afterwards it holds the x position of each
     * line, which alignLines shifts.
     */
    int[] lineOffsets;
    Bitmap image;
    Bitmap focusedImage;
    /**
     * 0 means focused, and drawItem then uses the focused colours and image; items start
     * unfocused.
     */
    protected int state = 1;
    protected int minWidth;
    protected int minHeight;
    protected DynamicMenuPlayer style;
    /**
     * Extra drawing offsets; drawItem and resetOffsets both set them back to 0.
     */
    protected int textOffsetX;
    protected int textOffsetY;
    protected Node node;
    private long lastTouchTime;

    /**
     * Set by load when the cell text ended with "<br>", which is then cut from the text.
     */
    protected boolean endsWithBreak;
    /**
     * Cell width, taken from style.cellWidth, used as the wrapping limit and the width to align
     * in.
     */
    int maxWidth;
    private int textHeight;
    private int textX;
    int textY;
    int imageX;
    int imageY;
    private String text = "";
    private int contentWidth = 0;
    private int contentHeight = 0;
    protected View view;
    private BitmapRefresher normalHandler = new BitmapRefresher(this, true);
    private BitmapRefresher focusedHandler = new BitmapRefresher(this, false);
    int focusedImageX;
    int focusedImageY;
    /**
     * These flags mean a path was given; while the matching bitmap is still null, drawItem draws a
     * red "..." placeholder in its place.
     */
    boolean hasFocusedImage = false;
    boolean hasImage = false;

    /**
     * Order matters: load needs node and style, createView needs style.owner, and the listener can
     * only be set once the view exists.
     */
    protected ImageTextItem(Node node, DynamicMenuPlayer style) {
        super();
        this.node = node;
        this.setStyle(style);

        this.endsWithBreak = false;
        this.maxWidth = style.cellWidth;

        this.load();
        this.createView();
        view.setOnTouchListener(this);
    }

    /**
     * Truncates the paint's float width to whole pixels.
     */
    private int measureText(String text) {
        return (int) style.paint.measureText(text);
    }

    static void resetFocusedImageFlag(ImageTextItem item) {
        item.hasFocusedImage = false;
    }

    /**
     * Paints in this order: background, image, focused image, text, border, so the border is drawn
     * on top. A colour of -1 means the style leaves that colour unset; other values are cast to
     * int ARGB colours.
     */
    static void drawItem(ImageTextItem item, Canvas canvas) {
        Paint paint = item.style.paint;
        paint.setAntiAlias(true);
        item.textOffsetY = 0;
        item.textOffsetX = 0;

        // Background
        boolean fillBackground;
        if (item.state == 0 && item.style.focusedBackgroundColor != -1L) {
            paint.setColor((int) item.style.focusedBackgroundColor);
            fillBackground = true;
        } else if (item.style.backgroundColor != -1L) {
            paint.setColor((int) item.style.backgroundColor);
            fillBackground = true;
        } else {
            fillBackground = false;
        }
        if (fillBackground) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(0.0F, 0.0F, item.maxWidth, item.style.cellHeight),
                    item.style.cornerRadiusX, item.style.cornerRadiusY, paint);
        }

        // Images, or a placeholder while they are loading
        if (item.image != null) {
            canvas.drawBitmap(item.image, item.textOffsetX + item.imageX, item.textOffsetX + item.imageY, null);
        } else if (item.hasImage) {
            paint.setColor(0xFFFF0000);
            canvas.drawText("...", item.textOffsetX + item.imageX, item.textOffsetY + item.imageY, paint);
        }
        if (item.state == 0) {
            if (item.focusedImage != null) {
                canvas.drawBitmap(item.focusedImage, item.textOffsetX + item.focusedImageX, item.textOffsetY + item.focusedImageY, null);
            } else if (item.hasFocusedImage) {
                paint.setColor(0xFFFF0000);
                canvas.drawText("...", item.textOffsetX + item.focusedImageX, item.textOffsetY + item.focusedImageY, paint);
            }
        }

        // Text lines
        if (item.state == 0 && item.style.focusedTextColor != -1L) {
            paint.setColor((int) item.style.focusedTextColor);
        } else if (item.style.textColor != -1L) {
            paint.setColor((int) item.style.textColor);
        } else {
            paint.setColor(0xFF000000);
        }
        if (item.lineTexts != null) {
            // Recommended line spacing of the current font, used as the distance between
            // baselines.
            int lineHeight = paint.getFontMetricsInt(null);
            paint.setTextAlign(Paint.Align.LEFT);
            int lineCount = item.lineTexts.length;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.0F);
            for (int i = 0; i < lineCount; i++) {
                if (item.lineTexts[i] != null) {
                    // textY already includes one line height from layoutText, so line i's baseline
                    // is textY + i * lineHeight, plus the style's extra textOffset.
                    canvas.drawText(item.lineTexts[i], item.textOffsetX + item.lineOffsets[i],
                            item.textOffsetY + item.textY + i * lineHeight + item.style.textOffset, paint);
                }
            }
        }

        // Border
        float borderWidth;
        boolean drawBorder;
        if (item.state == 0 && item.style.focusedBorderColor != -1L && item.style.focusedBorderWidth > 0) {
            paint.setColor((int) item.style.focusedBorderColor);
            borderWidth = item.style.focusedBorderWidth;
            drawBorder = true;
        } else if (item.style.borderColor != -1L && item.style.borderWidth > 0) {
            paint.setColor((int) item.style.borderColor);
            borderWidth = item.style.borderWidth;
            drawBorder = true;
        } else {
            borderWidth = 0.0F;
            drawBorder = false;
        }
        if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so the border stays inside the cell: with width 4 on a
            // 200-wide cell, the rectangle runs from x 2 to 198.
            canvas.drawRoundRect(new RectF(item.textOffsetX + borderWidth / 2.0F, item.textOffsetY + borderWidth / 2.0F,
                            item.maxWidth - borderWidth / 2.0F, item.style.cellHeight - borderWidth / 2.0F),
                    item.style.cornerRadiusX, item.style.cornerRadiusY, paint);
        }
    }

    static void resetImageFlag(ImageTextItem item) {
        item.hasImage = false;
    }

    /**
     * Drops the line arrays so layoutText allocates new ones; used when the line count changes and
     * on recycle.
     */
    private void getItemIndexes() {
        if (this.lineTexts != null) {
            for (int i = 0; i < lineTexts.length; i++) {
                lineTexts[i] = null;
            }
            lineTexts = null;
            lineOffsets = null;
        }
    }

    /**
     * Wraps the text greedily one character at a time, then computes content size and text, image
     * and line positions relative to the image at (0, 0). alignLines must run afterwards to place
     * them inside the cell.
     */
    final void layoutText() {
        int imageWidth = image != null ? image.getWidth() : 0;
        int imageHeight = image != null ? image.getHeight() : 0;
        int startingTextWidth = maxWidth;
        // Positions 0, 2, 3, 5, 6 and 8 put the text beside the image, so the image width is taken
        // out of the room the text can wrap into.
        if (style.textPosition == 0 || style.textPosition == 6 || style.textPosition == 3 || style.textPosition == 2 || style.textPosition == 8 || style.textPosition == 5) {
            startingTextWidth -= imageWidth;
        }
        int maxTextWidth = 0;
        int textLength = this.text.length();
        if (textLength != 0) {
            // The width of " M" is kept back as a margin before a line counts as full.
            int safeMax = startingTextWidth - measureText(" M");
            int maxLines = style.getTextLineNumber();
            if (lineTexts != null && lineTexts.length != maxLines) getItemIndexes();
            if (lineTexts == null) {
                lineTexts = new String[maxLines];
                lineOffsets = new int[maxLines];
            }
            StringBuffer temp = new StringBuffer();
            int lineIndex = 0;
            // A line closes on the character that makes it reach safeMax, so a line can overshoot
            // the limit. For example, with safeMax 100 and 12 px characters, 8 characters give 96
            // and the 9th gives 108, closing the line at 9. Any text left over once every line is
            // full is dropped.
            for (int i = 0; i < textLength; i++) {

                lineTexts[lineIndex] = temp.append(this.text.charAt(i)).toString();
                lineOffsets[lineIndex] = measureText(lineTexts[lineIndex]);
                if (lineOffsets[lineIndex] > maxTextWidth) maxTextWidth = lineOffsets[lineIndex];

                if (lineOffsets[lineIndex] >= safeMax) {
                    lineIndex += 1;

                    temp.delete(0, temp.length());

                    if (lineIndex >= maxLines) {
                        break;
                    }
                }
            }
        }
        // One space width separates text from an image beside it.
        final int space = this.measureText(" ");

        // Height reserves room for every allowed line, not only the lines in use; for example, 20
        // px lines × 3 gives 60.
        this.textHeight = this.getLineHeight() * style.getTextLineNumber();
        this.textX = this.textY = this.imageX = this.imageY = 0;

        // Text placed left gets a negative x, to the left of the image. Text placed right starts
        // after the image plus a space. Centred positions centre the narrower of the two: with an
        // image 40 wide and text 100 wide, case 1 gives textX = (40 − 100) / 2 = −30.
        switch (style.textPosition) {
            case 0: // Left
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > this.textHeight ? imageHeight : this.textHeight;
                this.textX = -(maxTextWidth + space);
                this.textY = 0;
                break;
            case 1: // Center Top
                this.contentWidth = maxTextWidth > imageWidth ? maxTextWidth : imageWidth;
                this.contentHeight = imageHeight + this.textHeight;
                this.textX = (imageWidth - maxTextWidth) / 2;
                this.textY = 0;
                this.imageY = this.textHeight;
                break;
            case 2: // Right
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > this.textHeight ? imageHeight : this.textHeight;
                this.textX = imageWidth + space;
                this.textY = 0;
                break;
            case 3: // Left Center
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > 0 ? imageHeight : this.textHeight;
                this.textX = -(maxTextWidth + space);
                this.textY = (imageHeight - this.textHeight) / 2;
                break;
            case 4: // Center
                this.contentWidth = maxTextWidth > imageWidth ? maxTextWidth : imageWidth;
                this.contentHeight = imageHeight > this.textHeight ? imageHeight : this.textHeight;
                this.textX = (imageWidth - maxTextWidth) / 2;
                this.textY = (imageHeight - this.textHeight) / 2;
                break;
            case 5: // Right Center
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > 0 ? imageHeight : this.textHeight;
                this.textX = imageWidth + space;
                this.textY = (imageHeight - this.textHeight) / 2;
                break;
            case 6: // Left Bottom
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > this.textHeight ? imageHeight : this.textHeight;
                this.textX = -(maxTextWidth + space);
                this.textY = imageHeight - this.textHeight;
                break;
            case 7: // Center Bottom
                this.contentWidth = maxTextWidth > imageWidth ? maxTextWidth : imageWidth;
                this.contentHeight = this.textHeight + imageHeight;
                this.textX = (imageWidth - maxTextWidth) / 2;
                this.textY = imageHeight;
                break;
            case 8: // Right Bottom
                this.contentWidth = maxTextWidth + imageWidth;
                this.contentHeight = imageHeight > this.textHeight ? imageHeight : this.textHeight;
                this.textX = imageWidth + space;
                this.textY = imageHeight - this.textHeight;
                break;
        }
        // Turns each stored width into that line's x position. Left cases right-align every line
        // against the image at −(width + space); centred cases centre each line on the image.
        if (lineTexts != null) {
            for (int i = 0; i < lineTexts.length; i++) {
                if (lineTexts[i] != null) {
                    switch (style.textPosition) {
                        case 0: // Left
                            lineOffsets[i] = -(lineOffsets[i] + space);
                            break;
                        case 1: // Center Top
                            lineOffsets[i] = (imageWidth - lineOffsets[i]) / 2;
                            break;
                        case 2: // Right
                            lineOffsets[i] = imageWidth + space;
                            break;
                        case 3: // Left Center
                            lineOffsets[i] = -(lineOffsets[i] + space);
                            break;
                        case 4: // Center
                            lineOffsets[i] = (imageWidth - lineOffsets[i]) / 2;
                            break;
                        case 5: // Right Center
                            lineOffsets[i] = imageWidth + space;
                            break;
                        case 6: // Left Bottom
                            lineOffsets[i] = -(lineOffsets[i] + space);
                            break;
                        case 7: // Center Bottom
                            lineOffsets[i] = (imageWidth - lineOffsets[i]) / 2;
                            break;
                        case 8: // Right Bottom
                            lineOffsets[i] = imageWidth + space;
                            break;
                    }
                }
            }
        }
        // drawText takes a baseline, so textY moves down one line to the first baseline.
        this.textY += this.getLineHeight();
    }

    /**
     * Computes one shift from style.alignment2 and adds it to the text, the image and every line.
     * Content therefore moves as a block and keeps the layout from layoutText.
     */
    final void alignLines() {
        int dx = 0, dy = 0;
        switch (style.alignment2) {
            case 0: // Left
                // Text laid out to the left of the image has a negative x. For example, text 80
                // wide with a 4 px space gives textX −84, and dx 84 puts the text at 0 and the
                // image at 84.
                if (this.textX < 0) {
                    dx = 0 - this.textX;
                }
                break;
            case 1: // Center
                // Centres the content and starts it from its leftmost part. With maxWidth 200,
                // contentWidth 100, textX −30 and imageX 0, dx = 50 − (−30) = 80, which puts the
                // text at 50 and the image at 80.
                dx = (this.maxWidth - this.contentWidth) / 2 - (this.textX < this.imageX ? this.textX : this.imageX);
                break;
            case 2: // Right
                dx = this.maxWidth - this.contentWidth;
                break;
            case 3: // Middle Left
                dx = textX < 0 ? -textX : 0;
                // With cellHeight 60 and contentHeight 40, dy = 10 centres the content vertically.
                dy = (this.style.cellHeight - this.contentHeight) / 2;
                break;
            case 4: // Middle Center
                int left = this.textX < this.imageX ? this.textX : this.imageX;
                dx = -(left - (this.maxWidth - this.contentWidth) / 2);
                dy = (this.style.cellHeight - this.contentHeight) / 2;
                break;
            case 5: // Middle Right
                dx = this.maxWidth - this.contentWidth;
                dy = (this.style.cellHeight - this.contentHeight) / 2;
                break;
            case 6: // Bottom Left
                dx = textX < 0 ? -textX : 0;
                dy = this.style.cellHeight - this.contentHeight;
                break;
            case 7: // Bottom Center
                dx = (this.maxWidth - this.contentWidth) / 2;
                dy = this.style.cellHeight - this.contentHeight;
                break;
            case 8: // Bottom Right
                dx = this.maxWidth - this.contentWidth;
                dy = this.style.cellHeight - this.contentHeight;
                break;
        }
        this.textX += dx;
        this.textY += dy;
        this.imageX += dx;
        this.imageY += dy;
        if (lineTexts != null) {
            for (int i = 0; i < lineTexts.length; i++) {
                if (lineTexts[i] != null) {
                    lineOffsets[i] += dx;
                }
            }
        }
    }

    private int getLineHeight() {
        return style.paint.getFontMetricsInt(null);
    }


    /**
     * Needs style.owner, so setStyle must run first.
     */
    protected void createView() {
        view = new CanvasView(this, style.owner.context.getActivity());
    }

    /**
     * Repaints only when the state actually changes. Each time state 0 is set, even when it
     * already was 0, the owning menu is told about index selectedIndex + 1. style.owner must be a
     * DynamicMenu for the cast.
     */
    protected void setState(int state) {
        if (this.state != state) {
            view.invalidate();
        }
        this.state = state;
        if (this.state == 0) {
            DynamicMenu main = (DynamicMenu) style.owner;
            main.notifyItems(style.selectedIndex + 1);
        }
    }

    protected void resetOffsets(int scrollX, int scrollY) {
        textOffsetX = 0;
        textOffsetY = 0;
    }

    protected void setStyle(DynamicMenuPlayer style) {
        this.style = style;
    }

    /**
     * Reads the text and image paths from the node, loads the images through the style (which may
     * return null while loading), then lays out and aligns the cell.
     */
    protected void load() {
        this.text = style.readCellText(node);

        // Checked only while the flag is false; once it is set, later loads keep the text as read.
        if (this.endsWithBreak == false) {
            this.endsWithBreak = this.text.endsWith("<br>");
            if (this.endsWithBreak) this.text = this.text.substring(0, this.text.length() - 4);
        }
        this.maxWidth = style.cellWidth;

        String path = style.readNodeValue(node, "imageSrc");
        // An empty path means the cell has no image.
        if (!path.equals("")) {
            hasImage = true;
            this.image = style.loadBitmap(path, focusedHandler);
        } else this.image = null;

        String src2 = style.readNodeValue(node, "focusedImageSrc");

        if (!src2.equals("")) {
            hasFocusedImage = true;
            this.focusedImage = style.loadBitmap(src2, normalHandler);

            if (focusedImage != null) {
                // A focused image taller than the cell is scaled down by the smaller of the width
                // and height ratios. For example, 300×120 in a 200×60 cell gives min(0.667, 0.5) =
                // 0.5, so 150×60.
                if (focusedImage.getHeight() > style.cellHeight) {
                    float scale;
                    if (focusedImage.getWidth() > this.maxWidth && focusedImage.getHeight() > this.style.cellHeight) {
                        scale = (float) this.maxWidth / (float) focusedImage.getWidth();
                        float scale2 = (float) this.style.cellHeight / (float) focusedImage.getHeight();
                        if (scale2 < scale) scale = scale2;
                    } else if (focusedImage.getWidth() > this.maxWidth) {
                        scale = (float) this.maxWidth / (float) focusedImage.getWidth();
                    } else scale = (float) this.style.cellHeight / (float) focusedImage.getHeight();
                    this.focusedImage = Bitmap.createScaledBitmap(focusedImage, (int) (focusedImage.getWidth() * scale), (int) (focusedImage.getHeight() * scale), true);
                }
                // Centres the focused image in the cell: 150×60 in 200×60 gives x 25 and y 0.
                this.focusedImageX = (this.maxWidth - focusedImage.getWidth()) / 2;
                this.focusedImageY = (this.style.cellHeight - focusedImage.getHeight()) / 2;
            }
        } else this.focusedImage = null;
        // Each layoutText resets the positions to 0 before alignLines shifts them, so each call
        // must be followed by its alignLines.
        this.layoutText();
        this.alignLines();
        this.layoutText();
        this.alignLines();
    }


    /**
     * Drops the item's references; after this, methods that read style, node or text cannot be
     * used.
     */
    protected void recycle() {
        image = null;
        focusedImage = null;
        node = null;
        style = null;
        text = null;
        this.getItemIndexes();
    }

    /**
     * Items with the same text and image path produce the same key.
     */
    protected final String getCacheKey() {
        return text + "-" + style.readNodeValue(node, "imageSrc");
    }

    protected final int getWidth() {
        return maxWidth;
    }

    /**
     * Down records the time and selects the cell at the view id minus one. A release within 500 ms
     * of that down is passed on as a tap. Any other action resets the time to 0, so a later
     * release does not count as a tap.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();
            style.selectCell(view.getId() - 1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long elapsedTime = System.currentTimeMillis() - lastTouchTime;
            if (elapsedTime < 500) {
                style.onTap();
            }
        } else
            lastTouchTime = 0;

        // Returning true consumes the down event, which is what makes Android deliver the
        // following up event here.
        return true;
    }


}
