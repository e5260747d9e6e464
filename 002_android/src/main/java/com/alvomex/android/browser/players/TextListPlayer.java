/*
 * Draws text with a bitmap font inside a two-way scroll view, optionally beside a list image. On a
 * full load, loadSource reads the text and splits it at newlines. It then either word-wraps the
 * text to the box width or keeps lines whole, and precomputes glyph indices and the content size.
 * drawLines draws the lines that fall in the box, applying the alignment, the scroll offsets and
 * vertical centring. With AutoScroll set, attach resets the scroll and posts an AutoScrollTask,
 * and isAlive discards and rebuilds the lines.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.ResourceCache;
import com.alvomex.android.browser.exedoc.SpriteSheet;

import java.util.Vector;

public final class TextListPlayer extends GesturePlayer {


    /**
     * Scroll extent in pixels: the total text height when wrapping, otherwise the widest line's
     * width.
     */
    protected int contentHeight;
    protected boolean wrap;
    /**
     * Content size from loadSource: wrapped text is box width by max(text height, box height), and
     * unwrapped text is max(widest line, box width) by box height.
     */
    Point size;

    private SpriteSheet font;
    private Vector lines;
    private int[][] glyphs;
    private int alignmentMode;
    private Bitmap listImage;
    private int imageGap = 0;
    /**
     * Pixel shift applied to y when wrapping and to x otherwise.
     */
    protected int lineScroll = 0;
    private boolean autoScroll = false;
    private AnimationView textView;

	public TextListPlayer(ExecActor atts) {
		super(atts);
		view = new TwoDScrollView( attributes.controller.getContext() );
		textView = new AnimationView( this, attributes.controller.getContext() );
		((TwoDScrollView) view).addView( textView );
		size = new Point();
	}

	@Override
    public final void attach( DocumentView cp,  long update, int zpos) {
        super.attach(cp, update, zpos);
        // The task gets the box height as its extent when wrapping and the box width otherwise;
        // new Handler() binds to the calling thread's looper.
        if ( autoScroll) {
        	int[] bounds = context.getCoordinates().getValues();
            int acc = bounds[3];
        	if ( !wrap ) {
	    		acc = bounds[2];
	    	}
            contentHeight = 0;
            lineScroll = 0;
            Handler h = new Handler();
            h.post(new AutoScrollTask(this, acc, h));
        }
    }

	/**
	 * Splits line into words with findSpace and packs them greedily into lines no wider than width
	 * - offset pixels, counting a space's width between words. offset is the room left for the
	 * list image, and it drops to 0 once pixH passes the image height iH. A word wider than the
	 * room still gets a line of its own. Example: room 70, words of 30, 30 and 30, space 5: the
	 * first two make 65, and the third starts a new line. Returns the pixel height after this
	 * source line.
	 */
	private int wrapLine(StringBuffer buff, Vector vec, String line, int width, int offset, int iH, int totalPixH) {
        String text = line, res;
        Vector vtemp = new Vector();
        int pixH = totalPixH;
        while (true) {
        	int i = findSpace(text);
            if (i != -1) {
                res = text.substring(0, i);
                vtemp.addElement(res);
                text = text.substring(++i, text.length());
            } else {
            	res = text;
                    vtemp.addElement(res);
                break;
            }
        }
        int sz = vtemp.size();
        int hSize = 0;
        for (short j=0,sz1=(short)sz; j < sz1; j++ )
        {
        	if ( pixH > iH || ( width - offset ) < 0 ) {
        	  offset = 0;
            }
            String word = (String)vtemp.elementAt(j);
            int wsz1 = font.measureWidth(word);
            if (hSize == 0) {
                buff.append(word);
                hSize = wsz1;
            } else {
            	if ( (hSize + imageGap + wsz1 ) <= ( width - offset ) ) {
                    buff.append(" ").append(word);
                    hSize += ( imageGap + wsz1 );
                } else {
                	vec.addElement(buff.toString());
                	pixH += lineOffset;
                    buff.delete(0, buff.length());
                    buff.append(word);
                    hSize = wsz1;
                }
            }
        }
        vec.addElement(buff.toString());
		return pixH + lineOffset;
	}

	/**
	 * Returns the first space that ends a word, skipping spaces at the very start, so runs of
	 * spaces lead the next word: " a b" gives 2, and "a  b" splits into "a" and " b".
	 */
	private static int findSpace(String s) {
		int len = s.length();
        int i = s.indexOf(" ");
        int twt = 0;
        while ( i == twt && twt < len - 1 ) {
            twt++;
            i = s.indexOf(" ", twt );
        }
        return i;
	}

    private String readText() {
    	try
        {
    		String text = attributes.getText("TextValue");
    		text = text.trim();
    		return attributes.resolve(text, this, null);
    	} catch ( Exception e) {
             e.printStackTrace();
    	}
        return "";
	}


	protected final void drawLines( Canvas g ) {
    	int[] bounds = new int[] {
    			0,
    			0,
    			context.getCoordinates().getValues()[2],
    			context.getCoordinates().getValues()[3] };
        // Nothing is drawn while loaded is true, which loadBitmap sets for an asynchronous image,
        // or before loadSource has built lines.
        if ( loaded || lines == null ) {
            return;
        }
        int maxlines = lines.size();
        int totalHeight = lineOffset*maxlines;
        if ( bounds[3] == 0 ) {
        	bounds[3] = totalHeight;
        }
        int y = bounds[1];
        int w = bounds[2];
        int h = bounds[3];
        String text;
        int x;

        int offset2 = 0;
        int anchor = alignmentMode;
        // Alignment 2 is right, 8 is centre, 12 maps to 8, 9 to left and 10 to right. Unwrapped
        // text wider than the box, without vertical scrolling, is always drawn left-aligned.
        if ( wrap || ( scroller != null && scroller.verticalScroll ) || bounds[2] >= contentHeight ) {
        	switch( alignmentMode ) {
            case 2:
              	x = (bounds[0] + w);
              	break;
            case 12:
            	anchor = 8;
            	// falls through
            case 8:
                x = ( bounds[0] + ( w / 2) );
                break;
            case 9:
            	anchor = 1;
           		x = bounds[0];
           		break;
            case 10:
            	anchor = 2;
              	x = (bounds[0] + w);
              	break;
            default:
              	x = bounds[0];
                break;
            }
        } else {
        	anchor = 1;
        	x = bounds[0];
        }

        // vertically centred alignments
    	if ( alignmentMode == 8 || alignmentMode == 9 || alignmentMode == 10 ) {
    		// Example: box height 100 and 3 lines of 20 give offset2 = 20.
    		if ( totalHeight < h ) {
    			offset2 = ( h - totalHeight ) / 2;
    		}
    	}

    	int oldy = bounds[1];

        int iH=0, iW=0;
        // iW reserves room after the image on the image's rows; the image is drawn only while
        // scrollOffsetX is within its height.
        if ( listImage != null ) {
        	iW = listImage.getWidth() + imageGap;
        	iH = listImage.getHeight();
        	if ( scrollOffsetX <= iH ) {
        		if ( wrap ) {
        			g.drawBitmap(listImage, x, y - scrollOffsetX - lineScroll, null);
        		} else {
        			g.drawBitmap(listImage, x - lineScroll, y - scrollOffsetX, null);
        		}
        	}
        }

        // y walks every line, oldy only the lines that are drawn
        for ( int i = 0; i < maxlines; i++ ) {
        	// Below the image rows the indent is dropped; if the image is wider than the box, the
        	// lines jump past the image rows instead and the drawn position follows.
        	if ( y - bounds[1] > iH ) {
        		iW = 0;
        	} else if ( w - iW < 0 ) {
        		while ( ( y - bounds[1] ) < iH ) {
        			y += lineOffset;
        		}
        		oldy = y;
        		iW = 0;
        	}
        	// Without auto-scroll, lines above scrollOffsetX or below the box bottom are skipped
        	// but still advance y.
        	if ( lineScroll == 0 && ( y - bounds[1] < scrollOffsetX || (oldy - bounds[1] ) >= h ) ) {
        		y += lineOffset;
            	continue;
            }
        	text = (String)lines.elementAt(i);
        	int offset = font.measureWidth(text);
            // Centred example: a 200-pixel box with no image and an 80-pixel line gives x = 60.
            switch(anchor) {
            case 2:
              	x = (bounds[0] + (w - iW));
                x -= offset;
                break;
            case 8:
                x = ( bounds[0] + iW);
                x += ( w - iW - offset ) / 2;
                break;
            default:
                x = (bounds[0] + iW);
            }
            // Wrapped text scrolls vertically and unwrapped text horizontally.
            if ( wrap ) {
            	font.draw(g, glyphs[i], x, oldy + offset2 - lineScroll);
            } else {
            	font.draw(g, glyphs[i], x - lineScroll, oldy + offset2);
            }
            oldy += lineOffset;
            y += lineOffset;
        }
        // When a scroller exists and the text overflows the box on a non-empty page, the local box
        // is written into the first four savedBounds entries.
        if ( scroller != null && y - bounds[1] > h && !page.isEmpty() ) {
        	savedBounds[0] = bounds[0];
        	savedBounds[1] = bounds[1];
        	savedBounds[2] = bounds[2];
        	savedBounds[3] = bounds[3];
        }
    }

    @Override
    protected final void loadSource(String method) {
    	super.loadSource(method);
    	// AutoScroll keeps the scroller only for horizontal scrolling and turns its vertical part
    	// off; otherwise the scroller is detached and dropped.
    	if ( method == null || method.equals("AutoScroll") ) {
    		String text = attributes.getString("AutoScroll");
			if ( !text.equals("true") ) {
				autoScroll = false;
			} else {
				if ( scroller != null && scroller.horizontalScroll ) {
					scroller.verticalScroll = false;
				} else {
    				if ( scroller != null ) {
    					scroller.detach();
    				}
	    			scroller = null;
	    		}
				autoScroll = true;
			}
    	}
    	// Lines are built only on a full load and only once; isAlive clears them to force a
    	// rebuild.
    	if ( method == null && lines == null ) {
    		String text = readText();
    		String temp = attributes.getString("Wrap");
    		if ( temp.equals("false") ) {
    			wrap = false;
    		} else {
    			wrap = true;
    		}
    		String image = attributes.getString("ListImage");
    		image = image.trim();
    		if ( image != null && !image.equals("") ) {
                listImage = loadBitmap( image );
            }
    		String name = attributes.getString("FontFamily");
            font = ResourceCache.getInstance().get( name );
        	// The space width serves both as the gap between words in wrapLine and as the gap
        	// after the list image.
        	lineOffset = font.getHeight();
        	imageGap = font.measureWidth(" ");
            int index = 0;
	        Vector ltemp = new Vector( 3 );
	        while (true) {
	            index = text.indexOf("\n");
	            if (index != -1) {
	                ltemp.addElement(text.substring(0, index));
	                text = text.substring(index + 1);
	            } else {
	                ltemp.addElement(text);
	                break;
	            }
	        }

            int tmp_width = context.getCoordinates().getValues()[2];
            // Source lines are counted in bytes, so the loops over them assume at most 127.
            byte lineCount = (byte)ltemp.size();
           	lines = new Vector( 3 );
            String line;
            if ( wrap ) {
            	StringBuffer buff = new StringBuffer();
            	int alignOffset=0, lineHeight=0, totalPixH = 0;
            	if ( listImage != null ) {
            		alignOffset = listImage.getWidth() + imageGap;
            		lineHeight = listImage.getHeight();
            	}

	            for ( byte i = 0; i < lineCount; i++ ) {
	            	// The image indent stops once the text has passed the image height, or when
	            	// the image leaves no room in the box.
	            	if ( totalPixH > lineHeight ||
	            			( tmp_width - alignOffset ) < 0 ) {
	            		alignOffset = 0;
	            	}
	            	line = (String) ltemp.elementAt(i);
	            	totalPixH = wrapLine(buff, lines, line, tmp_width, alignOffset, lineHeight, totalPixH);
		            buff.delete(0, buff.length());
	            }
	            // Example: 7 wrapped lines at 16 pixels give a contentHeight of 112.
	            contentHeight = lines.size();
	            contentHeight *= lineOffset;
	            int w1 = tmp_width;
	            size.x = w1;
	            size.y = Math.max(contentHeight, context.getCoordinates().getValues()[3] );
	        } else {
	        	contentHeight = 0;
	            for ( byte i = 0; i < lineCount; i++ ) {
	            	line = (String) ltemp.elementAt(i);
	            	contentHeight = Math.max(contentHeight, font.measureWidth(line));
	            	lines.addElement(line);
	            }
	            size.x = Math.max(contentHeight, tmp_width );
	            size.y = context.getCoordinates().getValues()[3];
	        }

        	glyphs = new int[lines.size()][];
        	for ( int i = 0; i < lines.size(); i++) {
        		glyphs[i] = font.toIndices((String) lines.elementAt(i));
        	}
            alignmentMode = TextPlayer.parseAlignment(attributes.getString("Alignment"));
            ltemp.removeAllElements();
    	}
    }

    @Override
    public final void release() {
    	((TwoDScrollView) view).removeAllViews();
    	textView = null;
        super.release();
        lines.removeAllElements();
        lines = null;
        glyphs = null;
        font = null;
        listImage = null;
    }


    @Override
    public final boolean isAlive() {
		// Rebuilds only when lines exist, and the rebuild rereads every setting through
		// loadSource(null). Clearing loaded lets drawLines draw again, and the method always
		// returns true.
		if ( lines != null ) {
			lines.removeAllElements();
	        lines = null;
	        loadSource(null);
	    }
		loaded = false;
	    return true;
    }
}
