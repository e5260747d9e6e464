/*
 * Shows element text in a standard TextView held in a two-dimensional scroll view, mapping string
 * attributes to typeface, style, size, color and gravity. onSourceChanged with a null key applies
 * all of these, while a named key re-reads only auto scroll or wrap. Width and measuredHeight are
 * recomputed on every call. The static parse helpers turn attribute strings into the numeric codes
 * that ListTextPlayer also uses. onUpdate invalidates the views and, with auto scroll on, posts a
 * TextScrollTask.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextViewPlayer extends BasePlayer
{
	private Typeface typeface;
	/**
	 * Font style (plain, italic, bold)
	 */
	private long lineColor;
	/**
	 * Text alignment
	 */
	protected int alignment;
	private Bitmap listImage;
	/**
	 * Font style (plain, italic, bold)
	 */
	private int fontStyle = 0;
	/**
	 * Line spacing for font (additional vertical distance between 2 lines)
	 */
	private int lineSpacing;

	/**
	 * Wrap, single line (no break)
	 */
	boolean wrap;
	private boolean autoScroll = false;
	/**
	 * measuredWidth is only reset in onUpdate. measuredHeight holds the text height when wrapping
	 * and the widest line's width otherwise.
	 */
	int measuredWidth;
	int measuredHeight;
	TextView textView;
	
	/**
	 * Player constructor
	 * @param media
	 */
	public TextViewPlayer(com.alvomex.android.browser.exedoc.MediaElement media)
	{
		super(media);
		rootView = new TwoDScrollView(element.host.getContext());

		this.textView = new TextView(element.host.getContext());
		((TwoDScrollView)rootView).addView(this.textView);
	}
	
	@Override
	public final void release()
	{
		((TwoDScrollView)rootView).removeAllViews();
		this.textView = null;
		super.release();
		typeface = null;
		listImage = null;
	}
	
	/**
	 * Matching ignores case: right 2, left 1, center 8, left-center 9, right-center 10 and
	 * top-center 12. Any other value gives left (1).
	 */
	protected static final int parseAlignment(String value)
	{
		String align = value.toLowerCase();

		if (align.equals("right"))
			return 2;
		else if (align.equals("left"))
			return 1;
		else if (align.equals("center"))
			return 8;
		else if (align.equals("left-center"))
			return 9;
		else if (align.equals("right-center"))
			return 10;
		else if (align.equals("top-center"))
			return 12;
		else
			return 1;
	}

	/**
	 * Matching is exact and case-sensitive; any value other than the two names gives monospace.
	 */
	protected static final Typeface parseTypeface(String face)
	{
		if (face.equals("FACE_SYSTEM"))
			return Typeface.DEFAULT;
		else if (face.equals("FACE_PROPORTIONAL"))
			return Typeface.SANS_SERIF;
		else
			return Typeface.MONOSPACE;
	}

	/**
	 * Named sizes map to 9, 11 and 14, and other text is parsed as an integer. "12" gives 12,
	 * while a non-number such as "big" is printed and falls back to 9.
	 */
	protected static final int parseFontSize(String value)
	{
		int result = 9;
		
		if (value.equals("MEDIUM"))
			result = 11;
		else if (value.equals("LARGE"))
			result = 14;
		else if (value.equals("SMALL"))
			result = 9;
		else
		{
			try
			{
				result = Integer.parseInt(value);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
				result = 9;
			}
		}
		
		return result;
	}

	/**
	 * The results equal Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3), so they go
	 * straight into Typeface.create.
	 */
	protected static int parseFontStyle(String fontStyleS)
	{
		fontStyleS = fontStyleS.toLowerCase();
		if (fontStyleS.equals("bold"))
			return 1;
		else if (fontStyleS.equals("italic"))
			return 2;
		else if (fontStyleS.equals("bold italic"))
			return 3;
		else
			return 0;
	}
	
	
	@Override
	public final boolean resetPlayback()
	{
		// The work is posted to the host's handler, so it runs after this call returns; true is
		// returned at once.
		element.host.handler.post(new ResetPlaybackTask(this));
		
		return true;
	}
	
	//--------------------------------- BasePlayer

	@Override
	protected void onSourceChanged(String key)
	{
		if (element == null)
			System.out.println("VsbPlayer iMedia!=null = " + (element != null) + " state=" + state);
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
				// and dropped.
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

		//--------- WRAP
		if (key==null || key.equals("Wrap"))
		{
			if (element.getString("Wrap").equals("false"))
				wrap = false;
			else
				wrap = true;
		}

		//--------- TEXT
		if (key==null)
		{
			String rawTxt = getText();
			
			this.textView.setText(rawTxt);
			
			//--------- LIST-IMAGE
			String _listImage = element.getString("ListImage").trim();
			if (_listImage!=null && !_listImage.equals(""))
				listImage = loadBitmap(_listImage);
			
			//--------- FONT
			this.typeface = Typeface.create(
					parseTypeface(element.getString("FontFamily")),  
					parseFontStyle(element.getString("FontStyle")));
			this.textView.setTypeface(typeface);

			this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseFontSize(element.getString("FontSize")));

			
			//--------- LINE SPACING
			lineSpacing = 0;

			//--------- LINE COLOR
			lineColor = element.getLong("LinePaint");
			// -1 marks a missing color and is replaced by opaque black; the long is then cast to
			// the int color that TextView takes.
			if (lineColor==-1)
			{
				// not given: black
				lineColor = 0xff000000;
			}

			this.textView.setTextColor((int)lineColor);

			//--------- ALIGNMENT
			alignment = parseAlignment(element.getString("Alignment"));
			// Both the text's own gravity and its gravity inside the scroll view are set, and the
			// casts rely on the layout params being FrameLayout.LayoutParams. Code 9 reaches the
			// default branch, which centers vertically on the left.
			switch (alignment)
			{
				case 1:
					this.textView.setGravity(Gravity.LEFT);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.LEFT);
					break;
				case 2:
					this.textView.setGravity(Gravity.RIGHT);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.RIGHT);
					break;
				case 8:
					this.textView.setGravity(Gravity.CENTER);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.CENTER);
					break;
				case 10:
					this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					break;
					
				case 12:
					this.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.CENTER_HORIZONTAL | Gravity.TOP);
					break;
				default:
					this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					((FrameLayout.LayoutParams)this.textView.getLayoutParams()).gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);	
					break;
			}
		}

		// When wrapping, the text view is pinned to the region width with horizontal scrolling
		// off, and measuredHeight becomes lines times line height. Without wrap, measuredHeight
		// takes the widest line bound instead.
		if (wrap)
		{
			int[] bounds = layout.getRegion().getBounds();
			(((FrameLayout.LayoutParams)((FrameLayout.LayoutParams)this.textView.getLayoutParams()))).width = (bounds[2]);
			this.textView.setWidth(bounds[2]);

			this.textView.setHorizontallyScrolling(false);

			measuredHeight = this.textView.getLineCount() * this.textView.getLineHeight();
		}
		else
		{
			measuredHeight = 0;
			Rect measuredBounds = new Rect();
			
			for (int i=0; i<this.textView.getLineCount(); i++)
			{
				this.textView.getLineBounds(i, measuredBounds);
				measuredHeight = Math.max(measuredHeight, measuredBounds.width());
			}
		}		
	}

	protected String getText()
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

		this.rootView.invalidate();
		this.textView.invalidate();

		if (autoScroll)
		{
			int[] t = layout.getRegion().getBounds();
			// Auto scroll resets both measured sizes and posts a new TextScrollTask, passing the
			// region height when wrapping and the width otherwise.
			int time = wrap ?t[3] :t[2];
			measuredHeight = 0;
			measuredWidth = 0;
	
			Handler handler;
			handler = new Handler();
			handler.post(new TextScrollTask(this, time, handler));
		}
	}

	@Override
	public final void markIdle()
	{
		super.markIdle();
	}
}
