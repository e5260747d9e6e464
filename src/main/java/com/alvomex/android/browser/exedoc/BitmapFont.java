/*
 * Loads a bitmap font from a binary stream and draws text by copying one glyph bitmap per
 * character. initialize reads the glyph table and one encoded strip image, cuts the strip into
 * per-glyph bitmaps and sorts the three parallel arrays by character. findGlyph binary-searches
 * that order to turn characters into indices; stringWidth sums advances over them, and renderText
 * draws glyphs left to right.
 */
package com.alvomex.android.browser.exedoc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapFont {
    private static int MAGIC_NUMBER = 0xa1b1c1d1;
    
    private Bitmap[] glyphs;
    /**
     * Per-glyph horizontal advance in pixels, which is also the width of that glyph's slice of the
     * strip; parallel to chars and glyphs.
     */
    private byte[] advances;
    private char[] chars;

    private int height;

    public final int getFontHeight() {
        return height;
    }

    public final int stringWidth(String text) {
        int w = 0;
        for (int i = 0, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            w += advances[findGlyph(c)];
        }
        return w;
    }

    /**
     * Takes indices from getTextIndexs; entries of -1 and glyphs without a bitmap are skipped
     * without moving x.
     */
    public final void renderText(Canvas canvas, String text, int[] indices, int x, int y, int color) {
        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            if (index != -1 && glyphs[index] != null) {
                canvas.drawBitmap(glyphs[index], x, y, null);
                x += advances[index];
            }
        }
    }

    public final int[] getTextIndexs(String text) {
        int[] indices = new int[text.length()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = findGlyph(text.charAt(i));
        }
        return indices;
    }

    /**
     * Finds the first index whose char is not below c. For example, chars {'a','b','c'} searched
     * for 'b' narrows l,p from -1,3 to 0,1 and returns 1. A missing char such as 'z' falls back to
     * the last glyph, index 2.
     */
    private int findGlyph(char c) {
        int glyph_count = chars.length;
        int l = -1, p = glyph_count;
        while (p - l > 1) {
            int m = (p + l) / 2;
            if (chars[m] < c) {
                l = m;
            } else {
                p = m;
            }
        }
        if (p == glyph_count || chars[p] != c) {
            return glyph_count - 1;
        }
        return p;
    }

    public final void initialize(int resourceId, ExeDocManager doc) throws IOException {
        byte[] resource = doc.getResource(resourceId, true);
        if (resource != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(resource);
            DataInputStream in = new DataInputStream(is);
            initialize(in);
            is.close();
        }
    }

    // Path on the class path, e.g. "/name.jmf"; a missing file throws so the font is not kept.
    public final void initialize(String path) throws IOException {
        InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            throw new IOException(path);
        }
        try {
            initialize(new DataInputStream(is));
        } finally {
            is.close();
        }
    }

    /**
     * Stream layout is an int glyph count, or the magic number followed by a skipped byte, a
     * height byte and the count. Then come a char and an advance byte per glyph, and finally an
     * int length and that many bytes of encoded image.
     */
    protected final void initialize(DataInputStream in) throws IOException {
        int glyph_count;
        try {
            glyph_count = in.readInt();

            if (glyph_count == MAGIC_NUMBER) {
                in.readByte();
                height = in.readByte();
                glyph_count = in.readInt();
            }
            chars = new char[glyph_count];
            glyphs = new Bitmap[glyph_count];
            advances = new byte[glyph_count];

            for (int i = 0; i < glyph_count; i++) {
                chars[i] = in.readChar();
                advances[i] = in.readByte();
            }

            int data_length = in.readInt();
            byte[] image_data = new byte[data_length];
            in.readFully(image_data, 0, data_length);

            Bitmap image = BitmapFactory.decodeByteArray(image_data, 0, data_length);
            if (image != null) {
                // The decoded image's height replaces any height read from the header.
                height = image.getHeight();
                int w = image.getWidth();

                int x = 0;
                // Glyphs sit side by side in the strip in file order, so x advances by each width;
                // glyphs with an advance of 0 or less take no columns and keep a null bitmap.
                for (int i = 0; i < glyph_count; i++) {
                    byte gw = advances[i];
                    if (gw > 0) {
                        int[] cols = new int[gw * height];
                        image.getPixels(cols, 0, gw, x, 0, gw, height);
                        try {
                            glyphs[i] = Bitmap.createBitmap(cols, gw, height, image.getConfig());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        x += gw;
                    }
                }

                // sort by character so the binary search in findGlyph works
                for (int i = 0; i < glyph_count; i++) {
                    for (int j = i + 1; j < glyph_count; j++) {
                        if (chars[j] < chars[i]) {
                            char tc = chars[i];
                            chars[i] = chars[j];
                            chars[j] = tc;

                            // Advances and bitmaps are swapped along with chars, so each index
                            // still refers to one glyph.
                            byte ta = advances[i];
                            advances[i] = advances[j];
                            advances[j] = ta;

                            Bitmap tg = glyphs[i];
                            glyphs[i] = glyphs[j];
                            glyphs[j] = tg;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Rethrows any failure unchanged, checked or not; the returned value is never used
            // because sneakyThrow always throws.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
