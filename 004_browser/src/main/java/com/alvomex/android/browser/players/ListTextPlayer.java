/*
 * Lays out and paints text with a bitmap font inside a two-dimensional scroll view, with an
 * optional list image beside the first lines. onSourceChanged reads the element's attributes and
 * splits the text at newlines. It wraps each paragraph at spaces, or leaves paragraphs unwrapped,
 * caches glyph indices per line and sets contentSize, which TextLinesView reports as its measured
 * size. TextLinesView.onDraw then calls drawLines, which places each line by alignment and scroll
 * state. Lines are rebuilt only on a full refresh (null key) while lines is null, and
 * resetPlayback clears lines to force that.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;

import java.util.Vector;

public final class ListTextPlayer extends BasePlayer
{
	/**
	 * Wrap text (true) or single line (false)
	 */
	protected boolean wrap;
	/**
	 * Horizontal spacing (word spaces) in pixels
	 */
	private int spacing = 0;
	/**
	 * Line breaked text
	 */
	private Vector lines;
	/**
	 * Cached line glyph indexes 
	 */
	private int[][] lineGlyphs;
	/**
	 * Scroll offset applied when drawing
	 */
	protected int imageOffset = 0;
	/**
	 * @see TextViewPlayer#parseAlignment(String)
	 */
	private int alignment;
	/**
	 * Font
	 */
	private com.alvomex.android.browser.exedoc.BitmapFont font;
	/**
	 * Bullet image to be drawn for each line
	 */
	private Bitmap listImage;
	/**
	 * Content height when wrapping, width of the widest line otherwise
	 */
	protected int contentHeight;
	/**
	 * Scroll the content automatically
	 */
	private boolean autoScroll = false;
	/**
	 * View drawing the text lines
	 */
	private TextLinesView contentView;
	/**
	 * Measured size of the drawn content
	 */
	Point contentSize;
	
	/**
	 * Player constructor
	 * @param media
	 */
	public ListTextPlayer(com.alvomex.android.browser.exedoc.MediaElement media)
	{
		super(media);
		// The scroll view is the root; TextLinesView inside it takes its size from contentSize,
		// which stays 0,0 until the text is laid out.
		rootView = new TwoDScrollView(element.host.getContext());
		
		this.contentView = new TextLinesView(this, element.host.getContext());
		((TwoDScrollView)rootView).addView(this.contentView);
		
		contentSize = new Point();
	}
	
	@Override
	public final void release()
	{
		((TwoDScrollView)rootView).removeAllViews();
		this.contentView = null;
		super.release();
		lines.removeAllElements();
		lines = null;
		lineGlyphs = null;
		font = null;
		listImage = null;
	}

	@Override
	public final boolean resetPlayback()
	{
		// Clearing lines before onSourceChanged(null) is what lets the text-building part run
		// again; if lines is already null, only loaded is cleared.
		if (lines!=null)
		{
			lines.removeAllElements();
			lines = null;

			onSourceChanged((String)null);
		}
		loaded = false;

		return true;
	}

	//--------------------------------- BasePlayer

	@Override
	protected final void onSourceChanged(String key)
	{
		super.onSourceChanged(key);

		//--------- SCROLL
		if (key==null || key.equals("AutoScroll"))
		{
			String val = (String)element.getString("AutoScroll");
			if (!val.equals("true"))
			{
				autoScroll = false;
			}
			else
			{
				// Turning auto scroll on pauses a reusable scroller; any other scroller is stopped
				// and dropped so a new one can take its place.
				if (scroller!=null && scroller.reusable)
					scroller.scrolling = false;
				else
				{
					if (scroller!=null) scroller.stop();
					scroller = null;
				}
				
				autoScroll = true;
			}
		}

		// Everything below runs only for a full refresh and only while no lines exist, so single
		// attribute changes never lay out the text again.
		if (key!=null || lines!=null)
			return;

		//--------- TEXT
		String rawTxt = loadText();

		//--------- WRAP
		if (element.getString("Wrap").equals("false"))
			wrap = false;
		else
			wrap = true;

		//--------- LIST-IMAGE
		String _listImage = element.getString("ListImage").trim();
		if (_listImage!=null && !_listImage.equals(""))
			listImage = loadBitmap(_listImage);

		//--------- FONT
		String id = element.getString("FontFamily");
		font = com.alvomex.android.browser.exedoc.ResourceCache.getInstance().getResource(id);
		lineHeight = font.getHeight();
		spacing = font.measure(" ");

		//--------- BREAK LINES
		Vector rawLines = new Vector(3);
		int idx;
		// The remainder after the last newline is always added, so "a\n" gives two paragraphs, "a"
		// and an empty one.
		while ((idx=rawTxt.indexOf("\n"))!=-1)
		{
			rawLines.addElement(rawTxt.substring(0, idx));
			rawTxt = rawTxt.substring(idx+1);
		}
		rawLines.addElement(rawTxt);
		
		// Bounds index 2 is used as the region width and index 3 as its height throughout.
		int availableWidth = layout.getRegion().getBounds()[2];

		int linesLength = rawLines.size();
		
		this.lines = new Vector(3);
		if (wrap)
		{
			int imageMarginX  = 0;
			int imageMarginY = 0;
			String lineSegment;

			if (listImage != null)
			{
				imageMarginX = listImage.getWidth() + spacing;
				imageMarginY = listImage.getHeight();
			}

			StringBuffer sb = new StringBuffer();
			int currY;
			currY = 0;

			for (int i = 0; i < linesLength; i++)
			{
				// The image indent holds only while the current y is within the image height, and
				// it is dropped if the image is wider than the region. With an image 20 high and
				// 12-pixel lines, lines starting at y 0 and 12 are indented and the line at 24 is
				// not.
				if (currY > imageMarginY || ((availableWidth - imageMarginX) < 0))
					imageMarginX = 0;

				lineSegment = (String)rawLines.elementAt(i);
				currY = wrapLine(sb, lines, lineSegment, availableWidth, imageMarginX, imageMarginY, currY);

				sb.delete(0, sb.length());

			}

			// When wrapping, contentHeight is the real text height and the view is at least as
			// tall as the region. In the else branch contentHeight holds the widest line's width
			// instead, which makes the view wider than the region when needed.
			contentHeight = lines.size() * lineHeight;
			contentSize.x = availableWidth;
			contentSize.y = Math.max(contentHeight, layout.getRegion().getBounds()[3]);
		}
		else
		{
			contentHeight = 0;
			for (int i = 0; i < linesLength; i++)
			{
				String lineSegment = (String)rawLines.elementAt(i);
				contentHeight = Math.max(contentHeight, font.measure(lineSegment));
				lines.addElement(lineSegment);
			}
			contentSize.x = Math.max(contentHeight, availableWidth);
			contentSize.y = layout.getRegion().getBounds()[3];
		}

		// Glyph indices are computed once here so drawLines need not encode the strings on every
		// draw.
		lineGlyphs = new int[lines.size()][];
		for (int i=0; i<lines.size(); i++)
			lineGlyphs[i] = font.toGlyphIndices((String)lines.elementAt(i));

		//--------- ALIGNMENT
		alignment = TextViewPlayer.parseAlignment(element.getString("Alignment"));

		rawLines.removeAllElements();
	}

	/**
	 * Returns the index of the first space after any leading spaces. For "  ab c" the leading
	 * spaces are stepped over and 4 is returned. Text with no space gives -1, and a string of only
	 * spaces gives its last index.
	 */
	private static int indexOfSpace(String input)
	{
		int length = input.length();
		
		int idx = input.indexOf(" ");
		// skip spaces at the start of the string
		int i = 0;
		while (idx==i && i<length-1)
		{
			i++;
			idx = input.indexOf(" ", i);
		}

		return idx;
	}

	/**
	 * Breaks paragraph into lines. This function does not break in arbitrary
	 * point but only at space characters.
	 * 
	 * @param sb
	 *            intermediary buffer
	 * @param lines
	 *            line fragment vector
	 * @param availableWidth
	 *            total width for text
	 * @param imageMarginX
	 *            obstacle (image) width
	 * @param imageMarginY
	 *            obstacle (image) height
	 * @param currY
	 *            current line (starting) Y in the bounding box
	 * 
	 */
	private int wrapLine(StringBuffer sb, Vector lines, String input,
			int availableWidth, int imageMarginX, int imageMarginY, int currY)
	{
		// Words are cut at the spaces indexOfSpace finds, so leading spaces stay attached to the
		// word that follows them.
		int idx;
		Vector words = new Vector();
		while ((idx = indexOfSpace(input)) != -1)
    	{
			words.addElement(input.substring(0, idx));
			input = input.substring(idx+1, input.length());
    	}
		words.addElement(input);
		
		short wordCount = (short)words.size();

		int measuredWidth = 0;
		
		for (short j = 0; j < wordCount; j++)
		{
			if (currY > imageMarginY || ((availableWidth - imageMarginX) < 0))
				imageMarginX = 0;
			
			String word = (String)words.elementAt(j);
			int measuredLine = font.measure(word);

			// A word that does not fit ends the current line and starts the next. No word is ever
			// split, so a word wider than the space sits alone on its line and overflows.
			if (measuredWidth == 0)
			{
				sb.append(word);
				measuredWidth = measuredLine;
			}
			else if (measuredWidth + spacing + measuredLine <= availableWidth - imageMarginX)
			{
				sb.append(" ").append(word);
				measuredWidth += spacing + measuredLine;
			}
			else
			{
				lines.addElement(sb.toString());

				currY = currY + lineHeight;
				sb.delete(0, sb.length());
				sb.append(word);
				measuredWidth = measuredLine;
			}
		}

		lines.addElement(sb.toString());

		// Returns the y just below the paragraph's last line, which becomes the starting y of the
		// next paragraph.
		return currY + lineHeight;
	}

	protected final void drawLines(Canvas canvas)
	{
		// Drawing uses view coordinates: the visible box is the region size at origin 0,0.
		int[] visibleRegion = new int[]{0,0,layout.getRegion().getBounds()[2],layout.getRegion().getBounds()[3]};
			
		// Nothing is drawn once loaded is set or before lines exist.
		if (loaded || lines==null)
			return;
	
		int linesLength = lines.size();
		
		//-------------------------------
		// BOUNDING BOX
		//-------------------------------
		int textHeight = linesLength*lineHeight;
		
		// A zero region height is replaced by the full text height, so every line falls inside the
		// box.
		if (visibleRegion[3] == 0)
			visibleRegion[3] = textHeight;
		
		int currY = visibleRegion[1]; // top
		int availableWidth = visibleRegion[2]; // width
		int availableHeight = visibleRegion[3]; // height
		
		//-------------------------------
		// horizontal position of the list image
		//-------------------------------
		int verticalAlignEdge = 0;
	
		int p = alignment;
		// Alignment is honoured when wrapping, while a scroller is running, or when the unwrapped
		// text fits the width. Otherwise the text is left aligned so it starts at the scroll
		// origin.
		if (wrap || ((scroller!=null && scroller.scrolling) || visibleRegion[2]>=contentHeight))
		{
			// p is narrowed to three horizontal modes for the loop below: 1 left, 2 right and 8
			// center. Code 12 falls through to center, 9 becomes left and 10 becomes right.
			switch (p)
			{
				case 2:
					verticalAlignEdge = visibleRegion[0]+availableWidth;
					break;
				case 12:
					p = 8;
				case 8:
					verticalAlignEdge = visibleRegion[0]+availableWidth/2;
					break;
				case 9:
					p = 1;
					verticalAlignEdge = visibleRegion[0];
					break;
				case 10:
					p = 2;
					verticalAlignEdge = visibleRegion[0]+availableWidth;
					break;
				default:
					verticalAlignEdge = visibleRegion[0]; // left
					break;
			}
		}
		else
		{
			// single line (wrap=0) and won't fit on screen
			p = 1;
			verticalAlignEdge = visibleRegion[0];
		}
		
		//-------------------------------
		// empty space
		//-------------------------------
	
		// vertically centered alignments
		final boolean CENTER = (alignment==8)||
							(alignment==9)||
							(alignment==10);
		// vertical alignment
		int verticalOffset = 0;
		
		// Alignments 8, 9 and 10 center the block vertically when it is shorter than the region; 3
		// lines of 12 in a 60-high box give an offset of (60-36)/2 = 12.
		if (CENTER && textHeight<availableHeight)
		{
			int fontHeight = textHeight;
			verticalOffset = (availableHeight - fontHeight)/2;
		}
		
		// next line position
		int currLine = visibleRegion[1]; 

		//-------------------------------
		// list image
		//-------------------------------
		int imageMarginX  = 0;
		int imageMarginY = 0;
		
		if (listImage!=null)
		{
			imageMarginX = listImage.getWidth() + spacing;
			imageMarginY = listImage.getHeight();
			
			// The image is drawn only while scrollY has not passed its height. imageOffset shifts
			// it vertically when wrapping and horizontally otherwise, matching the text.
			if (scrollY <= imageMarginY)
			{
				if (wrap)
					canvas.drawBitmap(listImage, verticalAlignEdge, currLine-scrollY-imageOffset, null);
				else
					canvas.drawBitmap(listImage, verticalAlignEdge-imageOffset, currLine-scrollY, null);
			}
		}

		//-------------------------------
		// draw each line
		//-------------------------------
		for (int i = 0; i < linesLength; i++)
		{
			// currLine tracks each line's slot and currY where the next drawn line goes. They
			// differ once lines are skipped or pushed below an image too wide for the region.
			if (currLine - visibleRegion[1] > imageMarginY)
			{
				imageMarginX = 0;
			}
			else
			{
				// If the image leaves no room for text, drawing moves down past its height and
				// those lines use the full width.
				if (availableWidth - imageMarginX < 0)
				{
					imageMarginX = 0;
					while(currLine - visibleRegion[1] < imageMarginY)
						currLine+=lineHeight;
					currY = currLine;
				}
			}

			// A line is drawn when imageOffset is nonzero, or when its slot is at or below scrollY
			// and the draw position is still inside the region.
			if (imageOffset!=0 || (currLine-visibleRegion[1]>=scrollY && currY-visibleRegion[1]<availableHeight))
			{
				
				String str = (String)lines.elementAt(i);
				int textWidth = font.measure(str);

				int horizontalAlignEdge = 0;
				switch (p)
				{
					case 2:
						horizontalAlignEdge = visibleRegion[0] +(availableWidth-imageMarginX)-textWidth;
					break;
				
					case 8:
						// Centring uses the space right of the image: width 100, margin 20 and
						// text 40 give x = 20+(100-20-40)/2 = 40.
						horizontalAlignEdge = visibleRegion[0] +imageMarginX+ (availableWidth-imageMarginX-textWidth)/2;
					break;
					
					default:
						horizontalAlignEdge = visibleRegion[0] + imageMarginX;
					break;
				}

				if (wrap)
					font.draw(canvas, lineGlyphs[i], horizontalAlignEdge	, currY+verticalOffset-imageOffset);
				else
					font.draw(canvas, lineGlyphs[i], horizontalAlignEdge-imageOffset, currY+verticalOffset);

				currY += lineHeight;
			}
			currLine += lineHeight;
		}
	
		// When a scroller exists, the text ran past the region height and the controller is
		// inactive, the visible box is copied into scrollRegion.
		if ((scroller!=null && currLine-visibleRegion[1] > availableHeight) && !controller.isActive())
		{
			this.scrollRegion[0] = visibleRegion[0];
			this.scrollRegion[1] = visibleRegion[1];
			this.scrollRegion[2] = visibleRegion[2];
			this.scrollRegion[3] = visibleRegion[3];
		}
	}

	/**
	 * Resolves TextValue as an expression; any failure is printed and yields empty text, so layout
	 * still produces one empty line.
	 */
	private String loadText()
	{
		String rawTxt;
		try
		{
			String s = element.getAttribute("TextValue").trim();
			rawTxt = element.resolveExpression(s, this, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rawTxt = "";
		}

		return rawTxt;
	}

	@Override
	public final void onUpdate(com.alvomex.android.browser.exedoc.Timeline timeline, long dt, int type)
	{
		super.onUpdate(timeline, dt, type);
		
		if (autoScroll)
		{
			int[] t = layout.getRegion().getBounds();
			// With auto scroll on, each update resets contentHeight and imageOffset and posts a
			// ListScrollTask on a new Handler for the current thread, passing the region height
			// when wrapping and the width otherwise.
			int time = wrap ?t[3] :t[2];
			contentHeight = 0;
			imageOffset = 0;
	
			Handler handler;
			handler = new Handler();
			handler.post(new ListScrollTask(this, time, handler));
		}
		
	}
}
