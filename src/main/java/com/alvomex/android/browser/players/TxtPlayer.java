/*
 * Shows a text attribute in a TextView placed inside a TwoDScrollView, styled from the media
 * element's style attributes, and can scroll that text automatically. The constructor builds the
 * view pair. updatePlayer(null) applies every style, while updatePlayer with an attribute name
 * refreshes only AutoScroll and Wrap. usedVariableModified posts a full refresh onto the
 * document's handler. Map starts a self-reposting runnable that scrolls one pixel per tick while
 * the player is ACTIVE or MAPPED. m_realSize is shared by updatePlayer and Map: it holds the
 * content width without wrapping and the content height with wrapping.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.IScdlState;
import com.alvomex.android.browser.exedoc.JmmLayerModel;

import java.util.Vector;

public class TxtPlayer extends VsbPlayer {
	
	private static final byte NO_AUTO_SCROLLING = -1;
    private static final byte LEFT_RIGHT_AUTO_SCROLLING = 0;
    private static final byte RIGHT_LEFT_AUTO_SCROLLING = 1;
    private static final byte BOTTOM_UP_AUTO_SCROLLING = 2;
    private static final byte TOP_DOWN_AUTO_SCROLLING = 3;
    
    /**
     * Bit flags that are combined below: LEFT_CENTER is 1|8 = 9, RIGHT_CENTER is 2|8 = 10 and
     * TOP_CENTER is 4|8 = 12.
     */
    protected static final int Graphics_LEFT    = 1;
    protected static final int Graphics_RIGHT   = 2;
    protected static final int Graphics_TOP     = 4;
    protected static final int Graphics_HCENTER = 8;
	
    protected static final int LEFT_CENTER      = 9;
    protected static final int RIGHT_CENTER     = 10;
	protected static final int  TOP_CENTER      = 12;
    private static final int Font_FACE_SYSTEM = 0;
    private static final int Font_FACE_PROPORTIONAL = 1;
    private static final int Font_FACE_MONOSPACE = 2;
    
    /**
     * Named sizes are scaled by this factor and later applied in SP units, so MEDIUM is 11 × 1.55
     * = 17.05 and LARGE is 14 × 1.55 = 21.7.
     */
    private static final float DPI_SCALE_FINAL = 1.55f;
    private static final float Font_SIZE_MEDIUM = 11.0f * DPI_SCALE_FINAL;
    private static final float Font_SIZE_LARGE = 14.0f * DPI_SCALE_FINAL;
	private static final float Font_SIZE_SMALL = 9.0f * DPI_SCALE_FINAL;
	
	private static final String TAG = "TxtPlayer";
	//Android specific
	private Typeface m_Font;
	/**
	 * Kept as a long so that -1 from getStyleIntHexAttribute can be told apart from a real colour;
	 * it is cast to int when applied.
	 */
	private long    iColor;
	protected int iAlign;
	private Bitmap i_ImgIndex;
	private int       i_SpaceW=0;
	private int     m_topTxtOffset;
	private boolean m_autoScrolling;
	
	private boolean m_isWrap;
	/**
	 * Measured content extent in pixels: the widest line width when not wrapping, or lines × line
	 * height when wrapping.
	 */
	private int m_realSize;
	private int m_currPos;
	private TextView m_textView;
	
	public TxtPlayer(ExeActorElem pModel){
		super(pModel);
		m_playerView = new TwoDScrollView(iMedia.iOwnerDocument.getJmmCntActivity());
		//Safety
		m_autoScrolling = false;
		
		m_textView = new TextView(iMedia.iOwnerDocument.getJmmCntActivity());
				
		((TwoDScrollView)m_playerView).addView(m_textView);		
	}
	
	@Override
	public void Destroy() {
		
		((TwoDScrollView)m_playerView).removeAllViews();
		m_textView = null;
		super.Destroy();
		m_Font = null;
		i_ImgIndex = null;
	}
	
	/**
	 * Matching ignores case; unknown values fall back to left alignment.
	 */
	protected static final int getAlign(String pValue ){
		pValue = pValue.toLowerCase();
		if(pValue.equals("right"))
			return Graphics_RIGHT;
	    if(pValue.equals("left"))
		    return Graphics_LEFT;
		if(pValue.equals("center"))
		    return Graphics_HCENTER;
		if(pValue.equals("left-center"))
			return LEFT_CENTER;
		if(pValue.equals("right-center"))
		    return RIGHT_CENTER;
		if(pValue.equals("top-center"))
			return TOP_CENTER;
		return Graphics_LEFT;
	}
	
	/**
	 * Matching is case-sensitive, and any other value, including an unknown one, gives MONOSPACE.
	 */
	protected static final Typeface getFontFace(String pValue){
	   if(pValue.equals("FACE_SYSTEM"))
		   return Typeface.DEFAULT;
	   else if (pValue.equals("FACE_PROPORTIONAL"))
		   return Typeface.SANS_SERIF;
	   else
		   return Typeface.MONOSPACE;
	}
	
	/**
	 * A named size is checked first, then an integer string is scaled, so "20" gives 31.0; a
	 * non-numeric value is logged and gives MEDIUM.
	 */
	protected static final float getFontSize(String pValue){
		if (pValue.equals("MEDIUM"))
			return Font_SIZE_MEDIUM;
		if (pValue.equals("LARGE"))
			return Font_SIZE_LARGE;
		if (pValue.equals("SMALL"))
			return  Font_SIZE_SMALL;
		try {
			return Integer.parseInt(pValue)*DPI_SCALE_FINAL;
		} 
		catch (NumberFormatException e) { e.printStackTrace(); }
		return Font_SIZE_MEDIUM;
	}
	
	protected static int getFontStyle(String pValue){
		pValue = pValue.toLowerCase();
		if(pValue.equals("bold"))
			return Typeface.BOLD;
	   if(pValue.equals("italic"))
		   return Typeface.ITALIC;
	   if (pValue.equals("bold italic"))
		   return Typeface.BOLD_ITALIC;
	   return Typeface.NORMAL;
	}
	
	/**
	 * Always returns true. The refresh runs later on the document handler's thread, and
	 * iDataModifying is cleared there even when the refresh throws. If posting fails, for example
	 * because a reference in the chain is null, diagnostics are printed instead.
	 */
	@Override
	public boolean usedVariableModified(){
		boolean v_res=true;
		try {
			iMedia.iOwnerDocument._Handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						updatePlayer(null);
						repaint();		
					} catch (Exception e) { e.printStackTrace(); }
					iDataModifying = false;
				}
			});
		} catch (Exception e) {
			System.err.println(" TxtPlayer.usedVariableModified iMedia==null?" + (iMedia==null) );
			if( iMedia !=null ){
				Log.w(TAG, " TxtPlayer.usedVariableModified Id=" + (iMedia.getAttribute("ID")) +" iMedia.iOwnerDocument==null?" + (iMedia.iOwnerDocument == null ) );
				if( iMedia.iOwnerDocument != null )
					System.err.println(" TxtPlayer.usedVariableModified iMedia.iOwnerDocument._Handler==null?" + (iMedia.iOwnerDocument._Handler == null) );
			}

			e.printStackTrace();
		}
		return v_res;
	}

	/**
	 * With a null name every style is reapplied; with a name, only the matching AutoScroll or Wrap
	 * setting changes. The measurement and scroll setup at the end run in both cases.
	 */
	protected void updatePlayer(String pAttrName){
		
		if( iMedia ==null)
			Log.w(TAG, "VsbPlayer iMedia!=null = " + (iMedia != null) +" state=" + iState );
			
		super.updatePlayer(pAttrName);
		
		if (pAttrName == null || pAttrName.equals("AutoScroll"))
		{
			if( iMedia.getStyleAttribute("AutoScroll").equals("true") == false)
				m_autoScrolling = false;
			else{
				// Auto-scroll keeps a horizontal scroll painter but turns off its vertical
				// scrolling; otherwise the painter is dropped, so setScroll at the end receives
				// false.
				if(m_ScrollPaint!=null && m_ScrollPaint.getHScroll()==true){
					m_ScrollPaint.setVScroll(false);
				}
				else{
					if (m_ScrollPaint!=null)
						m_ScrollPaint.Destroy();
					m_ScrollPaint = null;
				}
				m_autoScrolling = true;
			}
		}
		
		if (pAttrName == null || pAttrName.equals("Wrap"))
		{
			// Any value other than the exact string "false", including an empty one, turns
			// wrapping on.
			if( iMedia.getStyleAttribute("Wrap").equals("false"))
				m_isWrap = false;
			else
				m_isWrap = true;
		}
		
		if(pAttrName==null){			
			String vText;
			vText = getTextValue();
			m_textView.setText(vText);
			
			String v_ImgIndex = iMedia.getStyleAttribute("ListImage").trim();
			if( v_ImgIndex != null && !v_ImgIndex.equals("") )
				i_ImgIndex = getImageFromPath(v_ImgIndex);
			
			m_Font = Typeface.create(getFontFace(iMedia.getStyleAttribute("FontFamily")),
									getFontStyle(iMedia.getStyleAttribute("FontStyle")));
			m_textView.setTypeface(m_Font );
			m_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize(iMedia.getStyleAttribute("FontSize")));
			
			
			m_topTxtOffset = 0;	
			// A value of -1 means that no colour is set, and it is replaced just below with opaque
			// black.
			iColor = iMedia.getStyleIntHexAttribute("LinePaint");
			
			
			int v_lineNumber = iMedia.getStyleIntAttribute("LineNumber");
			// Integer.MAX_VALUE is the value used when the attribute is absent, so only a real
			// positive count limits the lines.
			if( v_lineNumber != Integer.MAX_VALUE && v_lineNumber > 0)
				m_textView.setLines(v_lineNumber);
			
			if (iColor==-1)
				iColor = 0xFF000000;
			m_textView.setTextColor((int)iColor);
			
			iAlign = getAlign(iMedia.getStyleAttribute("Alignment"));
			// Each case sets both the text gravity inside the view and the view's gravity in its
			// parent; the casts rely on the scroll view giving its child FrameLayout.LayoutParams.
			switch( iAlign )
			{
				case Graphics_RIGHT :
					m_textView.setGravity(Gravity.RIGHT);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.RIGHT;
					break;
				case Graphics_LEFT :
					m_textView.setGravity(Gravity.LEFT);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.LEFT;
					break;
				case LEFT_CENTER :
					m_textView.setGravity(Gravity.LEFT | Gravity.CENTER);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					break;
				case RIGHT_CENTER :
					m_textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					break;
				case TOP_CENTER:
					m_textView.setGravity(Gravity.TOP | Gravity.CENTER);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					break;
				case Graphics_HCENTER :
					m_textView.setGravity(Gravity.CENTER);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.CENTER;
					break;
				default:
					m_textView.setGravity(Gravity.CENTER | Gravity.LEFT);
					((FrameLayout.LayoutParams)m_textView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					break;
			}
		}
		
		//Without wrapping the content width is measured, otherwise the content height
		if (m_isWrap == false)
		{
			m_realSize = 0;
			Rect bounds = new Rect();
			for (int i=0; i < m_textView.getLineCount(); i++)
			{
				m_textView.getLineBounds(i, bounds);
				m_realSize= Math.max(m_realSize, bounds.width());
			}
		}
		else {
			// Wrapping fixes the view width to the region width (coords[2]), so the extent becomes
			// a height; for example, 3 lines at 20 px each give 60.
			int[] vCoords = iModel.getSpatial().getCoords();
			((FrameLayout.LayoutParams)m_textView.getLayoutParams()).width = vCoords[2];
			m_textView.setWidth(vCoords[2]);
			m_textView.setHorizontallyScrolling(false);
			m_realSize = m_textView.getLineCount() * m_textView.getLineHeight();
		}		
		
		((TwoDScrollView)m_playerView).setScroll(m_ScrollPaint!=null && m_ScrollPaint.getVScroll());
	}
	
	private int parseString( StringBuffer v_StrLineBuf , Vector pTextLines, String pText, int pWidth, int pImgW, int pImgH, int pTop ){
		
		return pTop;
	}
	
	/**
	 * If the text view is not attached, so it has no handler, only the stored colour changes.
	 */
	protected void setLinePaint( long p_Value ){
		iColor = p_Value;
		if( m_textView.getHandler() != null )
			m_textView.getHandler().post( new Runnable() {
				@Override
				public void run() {
					m_textView.setTextColor((int)iColor);
				}
			});
	}
	
	protected int getContentHeight(){
		return 0;
	}
	
	protected void renderingObj( int[] p_Coords ){
		
	}
	
	protected final void setAlertRendererColor(){;}
	
	/**
	 * Leading spaces are skipped, and the index of the first later space is returned: "  ab cd"
	 * gives 4 and "ab" gives -1.
	 */
	private int getIndexOfSpace( String pText){
		int vlen = pText.length();
		int vind = pText.indexOf(" ");
		int vstart = 0;
		while( vind == vstart && vstart < vlen-1 ){
			vstart++;
			vind = pText.indexOf(" ", vstart);
		}
		return vind;
	}
	
	/**
	 * The trimmed attribute is passed through getUpdateText; any exception gives an empty string.
	 */
	protected String getTextValue() {
		String vText;
		try{
			vText = iMedia.getAttribute("TextValue").trim();
			vText = iMedia.getUpdateText(vText, this, null);
		}
		catch(Exception ex){ 
			ex.printStackTrace();
			vText = "";
		}
		return vText;
	}

	/**
	 * Fixed at true for this player.
	 */
	protected final boolean isHeighContentVariable(){
		return true;
	}	
	
	@Override
	public void Map(JmmLayerModel pContainer, long pMapTime, int p_atIndex) {
		super.Map(pContainer, pMapTime, p_atIndex);
		m_playerView.invalidate();
		m_textView.invalidate();
		
		if (m_autoScrolling)
		{
			// The scroll axis follows wrapping: vertical against the region height coords[3],
			// otherwise horizontal against the width coords[2].
			int[] vCoords = iModel.getSpatial().getCoords();
			int v_regionSize = m_isWrap?vCoords[3]:vCoords[2];
			// Reset so that the first run measures the text after layout, rather than using a size
			// taken before the view was mapped.
			m_realSize = 0;
			m_currPos = 0;
			// Bound to the looper of the thread calling Map, so every tick runs on that thread.
			final Handler  	v_handler = new Handler();
			v_handler.post(new Runnable() 
			{	
				public void run() 
				{
					try{
						if( (iState == IScdlState.ACTIVE || iState == IScdlState.MAPPED) )
						{
							int v_delay = 50;
							if (m_realSize == 0)
							{
								if (m_isWrap == false)
								{
									Rect bounds = new Rect();
									for (int i=0; i < m_textView.getLineCount(); ++i)
									{
										m_textView.getLineBounds(i, bounds);
										m_realSize = Math.max(m_realSize, bounds.width());
									}
								}
								else {
									m_realSize = m_textView.getLineCount() * m_textView.getLineHeight();
								}
								if (m_realSize > 0)
								{
								}
								// The first run measures the text and then waits 1.5 s before any
								// movement starts.
								v_delay = 1500;
								
							}
							else
							{							
								// Moves one pixel per 50 ms tick; with a region of 100 and content
								// of 300, positions 0 to 201 are shown, then the position jumps
								// back to 0 and pauses 1.5 s.
								if (m_currPos <= m_realSize - v_regionSize)
									++m_currPos;
								else
								{
									if (m_isWrap)
										m_currPos = 0;
									else
										m_currPos = 0;
									v_delay = 1500;
								}
								if (m_isWrap)
									((TwoDScrollView)m_playerView).scrollTo(0, m_currPos);
								else
									((TwoDScrollView)m_playerView).scrollTo(m_currPos, 0);
							}
							// The loop continues while the size is still unmeasured, or while
							// content exceeds the region; it ends when the state leaves ACTIVE or
							// MAPPED.
							if (m_realSize == 0 || (m_realSize > 0 && v_regionSize < m_realSize ))
								v_handler.postDelayed( this, v_delay);
						}
					}
					catch( Exception ex) { ex.printStackTrace(); }
				}				
			});
		}
	}
	
	@Override
	public void unMap() 
	{		
		super.unMap();
	}

	@Override
	public int resolveHeightForVFlowLayout() {
		// While the text view exists a fixed height of 60 is reported; otherwise the region height
		// is used.
		if (m_textView != null)
			return 60;
		else {
			int[] lCoords = iModel.getSpatial().getCoords();
			return lCoords[3];
		}
	}

}
