/*
 * Represents one cell of a dynamic menu. It reads the cell's text and image sources from a Node
 * through the DynamicMenuPlayer template, wraps the text into the template's line count, scales
 * the images by the template ratios and works out where text and images sit inside the cell.
 * updateCell reads the attributes and then runs layoutText followed by applyAlignment. layoutText
 * resets the offsets that applyAlignment then shifts, so the pair must run together and in that
 * order. Images may arrive later through a CellLdImgLis, which redoes the layout and asks the view
 * to redraw. The inner CellPanelView draws through paintComponent, and touches on it either focus
 * the cell or report a short tap to the template.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import com.alvomex.android.browser.exedoc.DymMenuMediaElem;
import com.alvomex.android.browser.exedoc.JmmLayerModel;
import com.solvovex.kdom.Node;

/**
 * Serves as the touch listener of its own view; the panel holds all layout state, while
 * CellPanelView only forwards drawing.
 */
public class CellPanel implements View.OnTouchListener{
	
	/**
	 * Values for m_iState; painting compares only against FOCUSED, so any other state draws with
	 * the unfocused colors.
	 */
	protected static final int FOCUSED = 0;
	protected static final int UNFOCUSED = 1;
	protected static final int SELECTED = 2;
	
	private static final String TAG = "CellPanel";
	protected Node m_CellNode;;
	protected DynamicMenuPlayer m_cellTemplate;
	/**
	 * Text from getTextValue with any trailing <br> removed; an empty string produces no lines.
	 */
	protected String m_textValue = "";
	private Bitmap m_cellImage,m_cellFocusedImage;
	protected int m_cellDirPos;
	protected int m_cellPos;
	private int m_cellWidth;	
	/**
	 * Set when the node's text ended with <br>; once it is true, the suffix test is skipped on
	 * later updates.
	 */
	protected boolean m_endLineCell;
	
	/**
	 * paintComponent and setLocation keep both offsets at zero, so drawing happens in the view's
	 * own coordinates.
	 */
	protected int m_cellLeft;
	protected int m_cellTop;
	
	/**
	 * m_Width and m_Height are the combined text-and-image box from layoutText; the X/Y fields are
	 * draw offsets, first relative to the image and then shifted by applyAlignment.
	 */
	private int m_Width=0, m_Height=0, m_textHeight, m_textX, m_textY, m_imageX, m_imageY, m_focusedImageX, m_focusedImageY;
	private CellLdImgLis m_celLdFImgLis;
	private CellLdImgLis m_celLdImgLis;
	/**
	 * True from the request for an image until its listener delivers it; while the bitmap is still
	 * null, paintComponent draws a red placeholder.
	 */
	private boolean m_FImgLoading,m_ImgLoading;
	private String[] m_textLines;
	/**
	 * Holds each line's pixel width after getTextLines, and that line's x offset after layoutText
	 * and applyAlignment.
	 */
	private int[] m_textLineXs;
	protected int m_iState = CellPanel.UNFOCUSED;
	protected View m_contentView;
	/**
	 * Time of the last ACTION_DOWN, used to tell a tap from a longer hold.
	 */
	private long _pressedTime;

	
	class CellLdImgLis implements ResLoadedLis, Runnable{

		/**
		 * Chooses which field the loaded bitmap fills: the focused image when true, the normal
		 * image when false.
		 */
		private boolean m_ldFocusImg;
		
		
		private CellLdImgLis(boolean p_value){
			m_ldFocusImg = p_value;
		}
		
		
		public void resourceLoaded(Bitmap vImg){
			// Destroy clears the template, so a bitmap that arrives after the cell is gone is
			// dropped.
			if(m_cellTemplate==null){
				Log.w(TAG,"resourceLoaded cell is destroyed!");
				return;
			}
			if(m_ldFocusImg){
				_setFCellImage(vImg);
				m_FImgLoading = false;
			}
			else{
				_setCellImage(vImg);
				m_ImgLoading = false;
			}
			// A new image size changes the text box and every offset, so the whole layout is
			// redone before repainting.
			layoutText();
			applyAlignment();
			if(m_ldFocusImg)
				focusedImagePosition();
			m_cellTemplate.repaintCell(m_cellLeft, m_cellTop, m_cellWidth, m_iCellHeight);
			// Posting this Runnable makes run invalidate the view on the handler's thread instead
			// of inside the callback.
			m_cellTemplate.iMedia.iOwnerDocument._Handler.post(this );
		}
		
		public void run() {
			try{
				if(m_contentView!=null)
					m_contentView.invalidate();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	protected int m_iCellHeight;
	private int _realTextLineNum = 0;
	
	protected CellPanel(Node pNode, DynamicMenuPlayer p_cellTemplate){
		
		// One listener per image kind, so each callback knows which bitmap it carries.
		m_celLdFImgLis = new CellLdImgLis(true);
		m_celLdImgLis = new CellLdImgLis( false);
		
		m_FImgLoading = false;
		m_ImgLoading = false;
		
		m_CellNode = pNode;
		setTemplate(p_cellTemplate);
		m_endLineCell = false;
		m_iCellHeight = 0;
		
		// Seeded from the template before updateCell because layoutText wraps text to this width;
		// text-based templates overwrite it from the measured text.
		m_cellWidth = m_cellTemplate.m_iCellWidth;
		// Null reads every attribute; the focused image is not positioned here yet, because
		// m_iCellHeight is still zero at that point.
		updateCell(null);
		createContentView();
		m_contentView.setOnTouchListener(this);
		// The template height replaces any height that applyAlignment filled in during updateCell.
		m_iCellHeight = p_cellTemplate.m_iCellHeight;
		
		if(m_iCellHeight==0){
			// The automatic height is one line more than the wrapped lines, so two lines at 20 px
			// give 60 px.
			m_iCellHeight = (_realTextLineNum+1)*getTextHeight(); 
		}
		// Now that the height is known, the focused image can be shrunk and centered.
		focusedImagePosition();
	}


	
	/**
	 * Releases bitmaps, node, template and view; updateCell and getFeature read m_cellTemplate
	 * without a null check, so the cell must not be updated afterwards.
	 */
	protected void Destroy(){
	
		m_celLdFImgLis = null;
		m_celLdImgLis = null;
		
		m_cellImage = null;
		m_cellFocusedImage = null;
		m_CellNode = null;
		m_cellTemplate = null;
		m_textValue = null;
		m_contentView = null;
		resetTextLines();
	}
	
	protected void createContentView(){
		// The view is built on the owning document's activity; onTouch reads its id as the cell
		// index plus one.
		m_contentView = new CellPanelView(m_cellTemplate.iMedia.iOwnerDocument.getJmmCntActivity());
	}

	protected void setTemplate(DynamicMenuPlayer p_cellTemplate){
		m_cellTemplate = p_cellTemplate;
	}
	
	protected final String getFeature(){
		// Joins the text and image path with a dash, e.g. text Home and image path a.png give
		// Home-a.png.
		return m_textValue+"-"+m_cellTemplate.getXmlData(m_CellNode, "imageSrc");
	}
	
	/**
	 * pAttrName selects one attribute to refresh, or null for all of them.
	 */
	protected void updateCell(String pAttrName){
		boolean v_repaint = false;
		if(pAttrName == null || pAttrName.equals("cellTextValue")){
			v_repaint = true;
			m_textValue = m_cellTemplate.getTextValue(m_CellNode);
			if(!m_endLineCell){
				// For example, Home<br> becomes Home and marks the cell as ending a line.
				m_endLineCell = m_textValue.endsWith("<br>");
				if(m_endLineCell)
					m_textValue = m_textValue.substring(0, m_textValue.length()-4);
			}
			if(m_cellTemplate.isTextBased()){
				// Text width plus 4 px plus the width of " M" as padding, e.g. 60 + 4 + 15 = 79
				// px.
				m_cellWidth = getTextWidth(m_textValue) + 4 + getTextWidth(" M");
			}
			else{
				m_cellWidth = m_cellTemplate.m_iCellWidth;
			}
		}
		if(pAttrName == null || pAttrName.equals("imageSrc")){
			String v_cellImagePath = m_cellTemplate.getXmlData(m_CellNode, "imageSrc");
			if(!v_cellImagePath.equals("")){
				// The flag is raised before the request; a bitmap returned at once is scaled
				// immediately, otherwise the field keeps what the call returned until the listener
				// delivers.
				this.m_ImgLoading = true;
				m_cellImage = m_cellTemplate.getImageFromPath(v_cellImagePath,m_celLdImgLis);
				_setCellImage(m_cellImage);
			}
			else{
				m_cellImage = null;
			}
		}
		if(pAttrName == null || pAttrName.equals("focusedImageSrc")){
			String v_cellFocusedImagePath = m_cellTemplate.getXmlData(m_CellNode, "focusedImageSrc");
			if(!v_cellFocusedImagePath.equals("")){
				this.m_FImgLoading = true;
				m_cellFocusedImage = m_cellTemplate.getImageFromPath(v_cellFocusedImagePath,m_celLdFImgLis);
				_setFCellImage(m_cellFocusedImage);
				// This has an effect only once m_iCellHeight is non-zero.
				focusedImagePosition();
			}
			else{
				m_cellFocusedImage = null;
			}
		}
		if(pAttrName == null || pAttrName.equals("textPosition")){
			// With pAttrName null the layout runs twice, which gives the same result because
			// layoutText resets every offset first.
			layoutText();
			applyAlignment();
			v_repaint = true;
		}
		// A text change alters wrapping and widths, so the layout follows it.
		if(v_repaint){
			layoutText();
			applyAlignment();
		}
	}
	
	// Wraps m_textValue into lines fitting the given box width; returns the widest line width.
	private int getTextLines(int v_textBBox){
		int v_textLength = m_textValue.length();
		// Old lines are cleared first, so empty text leaves every slot null; the early return also
		// keeps _realTextLineNum from the previous layout.
		if(m_textLines!=null)
			Arrays.fill(m_textLines, null);
		if(v_textLength == 0)
			return 0;
		int v_textWidth = 0;
			// Reserves the width of " M" as a margin inside the box.
			v_textBBox -= getTextWidth(" M");
		int v_textLineNum = m_cellTemplate.getTextLineNum();
		// A change in the template's line count reallocates both arrays.
		if(m_textLines!=null && m_textLines.length!=v_textLineNum)
			resetTextLines();
		if(m_textLines == null){
			m_textLines = new String[v_textLineNum];
			m_textLineXs = new int[v_textLineNum];
		}
		StringBuffer v_strBuf = new StringBuffer();
		int v_lineIdx = 0;
		int v_currentLineWidth = 0;
		boolean v_newline = false;
		for (int i = 0; i < v_textLength; i++) {
			v_newline = false;
			// An explicit newline ends the line without adding the character.
			if(m_textValue.charAt(i) == '\n'){
				v_newline = true;
			}
			else{
				String v_currLineString = v_strBuf.append(m_textValue.charAt(i)).toString();
				v_currentLineWidth = getTextWidth(v_currLineString);
				// The character just added overflows the box, so it is taken back and a break
				// point is chosen.
				if (v_currentLineWidth > v_textBBox) {
					v_newline = true;
					v_strBuf.deleteCharAt(v_strBuf.length()-1);
					// Breaks at a space. If the overflowing character is itself the space, it is
					// dropped. If the space came just before it, i-- makes the loop read this
					// character again on the new line.
					if(m_textValue.charAt(i) == ' ' || (i>0 && m_textValue.charAt(i-1)==' ')){
						if(i>0 && m_textValue.charAt(i-1)==' '){
							i--;
						}
					}
					else{
						// Inside a word, the loop rewinds to the last space so the partial word
						// moves down. For "ab cde" with e overflowing, the buffer "ab cd" has k =
						// 2, i goes from 5 to 2, and the loop resumes at c, leaving "ab" on this
						// line. Without a space, the word is split before this character. A lone
						// character wider than the box is kept on its own line, so the loop always
						// advances.
						int k = v_strBuf.lastIndexOf(" ");
						if(k>=0){
							i -= v_strBuf.length()-k;
							v_strBuf.setLength(k);
						}
						else if(v_strBuf.length()>0)
							i--;
						else
							v_strBuf.append(m_textValue.charAt(i));
					}
				}
			}
			if(v_newline){
				// Lines are trimmed, and the slot briefly stores the line's width, which
				// layoutText turns into an x offset.
				m_textLines[v_lineIdx] = v_strBuf.toString().trim();
				m_textLineXs[v_lineIdx] = getTextWidth(m_textLines[v_lineIdx]);
				if(m_textLineXs[v_lineIdx]>v_textWidth)
					v_textWidth = m_textLineXs[v_lineIdx];
				v_lineIdx++;
				v_strBuf.delete(0,v_strBuf.length());
				// Text beyond the template's line count is dropped.
				if(v_lineIdx>=v_textLineNum)
					break;
			}
		}
		// Flushes the last partial line when the loop ended mid-line and a slot remains.
		if(!v_newline && v_lineIdx<v_textLineNum){
			m_textLines[v_lineIdx] = v_strBuf.toString().trim();
			m_textLineXs[v_lineIdx] = getTextWidth(m_textLines[v_lineIdx]);
			if(m_textLineXs[v_lineIdx]>v_textWidth)
				v_textWidth = m_textLineXs[v_lineIdx];
		}
		
		// When room is left, the line under construction counts too, so two finished lines plus a
		// remainder give 3; when all slots are filled, the count equals the slot count.
		if(v_lineIdx >= v_textLineNum)
			_realTextLineNum = v_lineIdx;
		else
			_realTextLineNum = v_lineIdx+1;
		return v_textWidth;
	}
	
	/**
	 * Drops the arrays so that getTextLines allocates new ones of the template's size.
	 */
	private void resetTextLines(){
		if(m_textLines!=null){
			for (int i = 0; i < m_textLines.length; i++) {
				m_textLines[i] = null;
			}
			m_textLines = null;
			m_textLineXs = null;
		}
	}
	
	protected final boolean isContain(int p_x, int p_y){
    	// Inclusive on all four edges.
    	return p_x>=m_cellLeft && p_x<=m_cellLeft+m_cellWidth && p_y>=m_cellTop && p_y<=m_cellTop+m_iCellHeight;
	}
	
	private void _setCellImage(Bitmap vImg){
		if(vImg==null)
			return;
		// Scales by the smaller of the two ratios, rounded to nearest: a 100x40 image with ratios
		// 0.5 and 0.75 becomes 50x20. Equal ratios of 1 keep the bitmap as it is, and a null
		// bitmap leaves the field unchanged.
		int v_compare = Float.compare(m_cellTemplate.m_xratio, m_cellTemplate.m_yratio);
		if(v_compare<0)
			m_cellImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_xratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_xratio+0.5f), false);				
		else if(v_compare>0)
			m_cellImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_yratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_yratio+0.5f), false);				
		else{
			if(Float.compare(m_cellTemplate.m_xratio, 1)!=0){
				m_cellImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_yratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_yratio+0.5f), false);				
			}
			else
				m_cellImage = vImg;
		}
	}
	
	private void _setFCellImage(Bitmap vImg){
		if(vImg==null)
			return;
		// Uses the same scaling as _setCellImage, applied to the focused image.
		int v_compare = Float.compare(m_cellTemplate.m_xratio, m_cellTemplate.m_yratio);
		if(v_compare<0)
			m_cellFocusedImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_xratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_xratio+0.5f), false);				
		else if(v_compare>0)
			m_cellFocusedImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_yratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_yratio+0.5f), false);				
		else{
			if(Float.compare(m_cellTemplate.m_xratio, 1)!=0){
				m_cellFocusedImage = Bitmap.createScaledBitmap(vImg,(int)(vImg.getWidth()*m_cellTemplate.m_yratio+0.5f),(int)(vImg.getHeight()*m_cellTemplate.m_yratio+0.5f), false);				
			}
			else
				m_cellFocusedImage = vImg;
		}
	}
		
	private void focusedImagePosition(){	
		
		Log.i(TAG, "focusedImagePosition m_iCellHeight="+m_iCellHeight);
		
		// Runs only when there is a focused image and a known height. An image taller than the
		// cell is shrunk with filtering: 200x120 in a 150x60 cell gives factors 0.75 and 0.5, the
		// smaller wins, and the result is 100x60.
		if(m_cellFocusedImage!=null && m_iCellHeight>0){
			if(m_cellFocusedImage.getHeight()>m_iCellHeight){
				float v_factor = 1;
				if(m_cellFocusedImage.getWidth()>m_cellWidth && m_cellFocusedImage.getHeight()>m_iCellHeight){
					v_factor = ((float)m_cellWidth)/m_cellFocusedImage.getWidth();
					float v_temp = ((float)m_iCellHeight)/m_cellFocusedImage.getHeight();
					if(v_temp<v_factor)
						v_factor = v_temp;
				}
				else if(m_cellFocusedImage.getWidth()>m_cellWidth){
					v_factor = ((float)m_cellWidth)/m_cellFocusedImage.getWidth();
				}
				else {
					v_factor = ((float)m_iCellHeight)/m_cellFocusedImage.getHeight();
				}
				m_cellFocusedImage = Bitmap.createScaledBitmap(m_cellFocusedImage, (int)(m_cellFocusedImage.getWidth()*v_factor), (int)(m_cellFocusedImage.getHeight()*v_factor), true);
			}
			// Centers the image, at x 25 and y 0 in the example above; an image wider but not
			// taller than the cell is not scaled and gets a negative x.
			m_focusedImageX = (m_cellWidth-m_cellFocusedImage.getWidth())/2;
			m_focusedImageY = (m_iCellHeight-m_cellFocusedImage.getHeight())/2;
		}
	}
	
	private void layoutText(){
		
		int v_textWidth = 0;
		int v_imageWidth = getImageWidth();
		int v_imageHeight = getImageHeight();
		int v_textBBox = m_cellWidth;
		// Text beside the image wraps within the width left over after the image.
		if(m_cellTemplate.m_textPosition==DynamicMenuPlayer.LEFT_TOP_INT || m_cellTemplate.m_textPosition==DynamicMenuPlayer.LEFT_BOTTOM_INT || 
				m_cellTemplate.m_textPosition==DynamicMenuPlayer.LEFT_CENTER_INT || m_cellTemplate.m_textPosition==DynamicMenuPlayer.RIGHT_TOP_INT ||
				m_cellTemplate.m_textPosition==DynamicMenuPlayer.RIGHT_BOTTOM_INT || m_cellTemplate.m_textPosition==DynamicMenuPlayer.RIGHT_CENTER_INT){
			v_textBBox -= v_imageWidth;
		}
		v_textWidth = getTextLines(v_textBBox);
		int v_textSpaceWidth = getTextWidth(" ");
		// The height reserves every template line, not only the wrapped ones.
		m_textHeight = getTextHeight()*m_cellTemplate.getTextLineNum();
		// All offsets restart from zero, relative to the image at the origin, so applyAlignment's
		// shift does not pile up across calls.
		m_textX = 0;
		m_textY = 0;
		m_imageX = 0;
		m_imageY = 0;
			
		switch (m_cellTemplate.m_textPosition) {
		case DynamicMenuPlayer.LEFT_TOP_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>m_textHeight ? v_imageHeight : m_textHeight;
			// Left positions put the text a space-width left of the image, hence the negative x:
			// text 80, image 40 and space 5 give width 120 and x -85.
			m_textX = -(v_textWidth + v_textSpaceWidth);
			m_textY = 0;
			break;
		case DynamicMenuPlayer.CENTER_TOP_INT:
			m_Width = v_textWidth>v_imageWidth ? v_textWidth : v_imageWidth;
			m_Height = v_imageHeight+m_textHeight;
			m_textX = (v_imageWidth - v_textWidth)/2;
			m_textY = 0;
			// Top positions put the text above the image, which moves down by the text height; the
			// text is centered over the image width.
			m_imageY = m_textHeight;
			break;
		case DynamicMenuPlayer.RIGHT_TOP_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>m_textHeight ? v_imageHeight : m_textHeight;
			m_textX = v_imageWidth+v_textSpaceWidth;
			m_textY = 0;
			break;
		case DynamicMenuPlayer.LEFT_CENTER_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>0 ? v_imageHeight : m_textHeight;
			m_textX = -(v_textWidth + v_textSpaceWidth);
			m_textY = (v_imageHeight -m_textHeight)/2;
			break;
		case DynamicMenuPlayer.CENTER_INT:
			m_Width = v_textWidth>v_imageWidth ? v_textWidth : v_imageWidth;;
			m_Height = v_imageHeight>m_textHeight ? v_imageHeight : m_textHeight;
			m_textX = (v_imageWidth - v_textWidth)/2;
			m_textY = (v_imageHeight -m_textHeight)/2;
			break;
		case DynamicMenuPlayer.RIGHT_CENTER_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>0 ? v_imageHeight : m_textHeight;
			m_textX = v_imageWidth + v_textSpaceWidth;
			m_textY = (v_imageHeight -m_textHeight)/2;
			break;
		case DynamicMenuPlayer.LEFT_BOTTOM_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>m_textHeight ? v_imageHeight : m_textHeight;
			m_textX = -(v_textWidth+v_textSpaceWidth);
			m_textY = v_imageHeight - m_textHeight;
			break;
		case DynamicMenuPlayer.CENTER_BOTTOM_INT:
			m_Width = v_textWidth>v_imageWidth ? v_textWidth : v_imageWidth;
			m_Height = v_imageHeight + m_textHeight;
			m_textX = (v_imageWidth - v_textWidth)/2;
			// The text goes below the image.
			m_textY = v_imageHeight;
			break;
		case DynamicMenuPlayer.RIGHT_BOTTOM_INT:
			m_Width = v_textWidth+v_imageWidth;
			m_Height = v_imageHeight>m_textHeight ? v_imageHeight : m_textHeight;
			m_textX = v_imageWidth + v_textSpaceWidth;
			m_textY = v_imageHeight - m_textHeight;
			break;
		default:
			break;
		}
		// Turns each stored width into that line's x: left positions right-align lines against the
		// image, center positions center each line over it, and right positions start every line
		// after the image.
		if(m_textLines!=null){
			for (int i = 0; i < m_textLines.length; i++) {
				if(m_textLines[i]!=null){
					switch (m_cellTemplate.m_textPosition) {
					case DynamicMenuPlayer.LEFT_TOP_INT:
						m_textLineXs[i] = -(m_textLineXs[i] + v_textSpaceWidth);
						break;
					case DynamicMenuPlayer.CENTER_TOP_INT:
						m_textLineXs[i] = (v_imageWidth-m_textLineXs[i])/2;
						break;
					case DynamicMenuPlayer.RIGHT_TOP_INT:
						m_textLineXs[i] = v_imageWidth+v_textSpaceWidth;
						break;
					case DynamicMenuPlayer.LEFT_CENTER_INT:
						m_textLineXs[i] = -(m_textLineXs[i] + v_textSpaceWidth);
						break;
					case DynamicMenuPlayer.CENTER_INT:
						m_textLineXs[i] = (v_imageWidth-m_textLineXs[i])/2;;
						break;
					case DynamicMenuPlayer.RIGHT_CENTER_INT:
						m_textLineXs[i] = v_imageWidth+v_textSpaceWidth;
						break;
					case DynamicMenuPlayer.LEFT_BOTTOM_INT:
						m_textLineXs[i] = -(m_textLineXs[i]+v_textSpaceWidth);
						break;
					case DynamicMenuPlayer.CENTER_BOTTOM_INT:
						m_textLineXs[i] = (v_imageWidth-m_textLineXs[i])/2;;
						break;
					case DynamicMenuPlayer.RIGHT_BOTTOM_INT:
						m_textLineXs[i] = v_imageWidth+v_textSpaceWidth;
						break;
					default:
						break;
					}
				}
			}
		}
		// drawText takes a baseline, so the first line is moved down by one line height.
		m_textY+=getTextHeight();
	}
	
	private void applyAlignment(){
		int v_translateX = 0;
		int v_translateY = 0;
		
		// Fills a zero height from the template, or from the wrapped line count plus one when the
		// template has no height.
		if(m_iCellHeight ==0 && m_cellTemplate.m_iCellHeight==0){
			m_iCellHeight = (_realTextLineNum+1)*getTextHeight();	
		}
		else if(m_iCellHeight==0){
			m_iCellHeight = m_cellTemplate.m_iCellHeight;
		}
		
		switch (m_cellTemplate.m_alignment) {
		case DynamicMenuPlayer.LEFT_TOP_INT:
			// Pulls left-side text back into the cell: with m_textX at -85, everything shifts
			// right by 85, putting the text at 0 and the image at 85.
			if(m_textX<0){
				v_translateX = -m_textX;
			}
			break;
		case DynamicMenuPlayer.CENTER_TOP_INT:
			// Centers the content box, measured from its leftmost part: cell 200, box 80, text at
			// -20 and image at 0 give 60 + 20 = 80, so the text starts at 60 and the image at 80.
			v_translateX = (m_cellWidth-m_Width)/2-(m_textX<m_imageX?m_textX:m_imageX);
			break;
		case DynamicMenuPlayer.RIGHT_TOP_INT:
			v_translateX = m_cellWidth-m_Width;
			break;
		case DynamicMenuPlayer.LEFT_CENTER_INT:
			if(m_textX<0){
				v_translateX = -m_textX;
			}
			// Vertical centering; the bottom cases align the box's bottom with the cell's bottom.
			v_translateY = (m_iCellHeight-m_Height)/2;
			break;
		case DynamicMenuPlayer.CENTER_INT:
			v_translateX = -((m_textX<m_imageX?m_textX:m_imageX)-(m_cellWidth-m_Width)/2);
			v_translateY = (m_iCellHeight-m_Height)/2;
			break;
		case DynamicMenuPlayer.RIGHT_CENTER_INT:
			v_translateX = m_cellWidth-m_Width;
			v_translateY = (m_iCellHeight-m_Height)/2;
			break;
		case DynamicMenuPlayer.LEFT_BOTTOM_INT:
			if(m_textX<0){
				v_translateX = -m_textX;
			}
			v_translateY = m_iCellHeight-m_Height;
			break;
		case DynamicMenuPlayer.CENTER_BOTTOM_INT:
			v_translateX = (m_cellWidth-m_Width)/2;
			v_translateY = m_iCellHeight-m_Height;
			break;
		case DynamicMenuPlayer.RIGHT_BOTTOM_INT:
			v_translateX = m_cellWidth-m_Width;
			v_translateY = m_iCellHeight-m_Height;
			break;
		default:
			break;
		}
		// The same shift moves the text, the image and every line, so their relative layout stays
		// as layoutText built it.
		m_textX+=v_translateX;
		m_textY+=v_translateY;
		m_imageX+=v_translateX;
		m_imageY+=v_translateY;
		
		if(m_textLines!=null){
			for (int i = 0; i < m_textLines.length; i++) {
				if(m_textLines[i]!=null){
					m_textLineXs[i] += v_translateX;
				}
			}
		}
	}

	private int getImageHeight(){
		if(m_cellImage!=null){
			return m_cellImage.getHeight();
		}
		return 0;
	}
	
	private int getTextHeight(){
		// The int returned by getFontMetricsInt is the recommended line spacing; the null cast
		// selects that overload.
		return (m_cellTemplate.m_Paint.getFontMetricsInt((Paint.FontMetricsInt)null));
	}
	
	private int getImageWidth(){
		if(m_cellImage!=null){
			return m_cellImage.getWidth();
		}
		return 0;
	}
	
	private int getTextWidth(String pString){
		// Empty or null text measures 0, and widths are truncated to whole pixels.
		if(pString==null || pString.equals("")){
			return 0;
		}
		return (int)(m_cellTemplate.m_Paint.measureText(pString));
	}

 
    /**
     * Returns true when the cell's box misses the given rectangle on either axis; the strict
     * comparisons mean a rectangle that only touches an edge counts as outside.
     */
    private boolean isOutside(int p_x, int p_y, int p_w, int p_h){
    	boolean v_res = false;
    	int v_x=0, v_y=0, v_w=0, v_h=0;
    	if(m_cellLeft+m_cellWidth>p_x && m_cellLeft<p_x+p_w){
	    	v_w = m_cellWidth;
	    	if(m_cellLeft>p_x)
	    		v_x = m_cellLeft;
	    	else{
	    		v_w -= p_x-m_cellLeft;
	    		v_x = p_x;
	    	}
	    	if(v_x+v_w>p_x+p_w)
	    		v_w = p_x - v_x + p_w;
    	}
    	else
    		v_res = true;
    	if(m_cellTop+m_iCellHeight>p_y && m_cellTop<p_y+p_h){
	    	v_h = m_iCellHeight;
	    	if(m_cellTop>p_y)
	    		v_y = m_cellTop;
	    	else{
	    		v_h -= p_y-m_cellTop;
	    		v_y = p_y;
	    	}
	    	if(v_y+v_h>p_y+p_h)
	    		v_h = p_y - v_y + p_h;
    	}
    	else
    		v_res = true;
    	return v_res;
    }
	  
	private void paintComponent(Canvas canvas) {
		boolean v_draw = false;
		if(m_cellTemplate == null){
			// Destroy clears m_contentView too, so the id is read only while the view is held.
			Log.w(TAG," m_cellTemplate==null " +
					"Id "+(m_contentView != null ? m_contentView.getId() : View.NO_ID));
			return;
		}
		// The template's Paint is shared, so each drawing step sets the color and style it relies
		// on.
		Paint paint = m_cellTemplate.m_Paint;
		paint.setAntiAlias(true);
		m_cellTop = 0;
		m_cellLeft = 0;
		// A value of -1 means no color for every template paint; the focused fill applies only
		// when the cell is focused and one is set, otherwise the normal fill is used.
		if(m_iState == CellPanel.FOCUSED && m_cellTemplate.m_FcellFillPaint!=-1){
			paint.setColor((int) m_cellTemplate.m_FcellFillPaint);
			v_draw = true;
		}
		else if(m_cellTemplate.m_cellFillPaint!=-1){
			paint.setColor((int) m_cellTemplate.m_cellFillPaint);
			v_draw = true;
		}
		if(v_draw){
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(0,0,m_cellWidth,m_iCellHeight), m_cellTemplate.m_cellArcWidth, m_cellTemplate.m_cellArcHeight, paint);
		}
		if(m_cellImage!=null){
			canvas.drawBitmap(m_cellImage, m_cellLeft+m_imageX, m_cellLeft+m_imageY, null);
		}
		else if(m_ImgLoading){
			paint.setColor(Color.RED);
			canvas.drawText("...", m_cellLeft+m_imageX, m_cellTop+m_imageY, paint);
		}
		// The focused image is drawn over the normal one, and only in the focused state.
		if(m_iState == CellPanel.FOCUSED){
			if(m_cellFocusedImage!=null)
				canvas.drawBitmap(m_cellFocusedImage, m_cellLeft+m_focusedImageX, m_cellTop+m_focusedImageY, null);
			else if(m_FImgLoading){
				paint.setColor(Color.RED);
				canvas.drawText("...", m_cellLeft+m_focusedImageX, m_cellTop+m_focusedImageY, paint);
			}
		}
		// Text color falls back from the focused line color to the line color, and then to black.
		if(m_iState == CellPanel.FOCUSED && m_cellTemplate.m_focusedLinePaint!=-1){
			paint.setColor((int) (m_cellTemplate.m_focusedLinePaint));
		}
		else if(m_cellTemplate.m_linePaint!=-1){
			paint.setColor((int) (m_cellTemplate.m_linePaint));
		}
		else
			paint.setColor(Color.BLACK);
		if(m_textLines!=null){
			int v_textHeigth = paint.getFontMetricsInt((Paint.FontMetricsInt)null);
			paint.setTextAlign(Paint.Align.LEFT);
			int v_text_num = m_textLines.length;
			// STROKE style with width 0 draws hairline outlines of the glyphs.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0);
			for (int i = 0; i < v_text_num; i++) {
				if(m_textLines[i]!=null){
					// Each line sits one line height below the previous one, plus the template's
					// top offset.
					canvas.drawText(m_textLines[i], m_cellLeft+m_textLineXs[i], m_cellTop+m_textY+i*v_textHeigth+m_cellTemplate.m_topTxtOffset, paint);
				}
			}
		}
		else{
			Log.w(TAG," m_textLines==null " +
					"Id "+(m_contentView.getId()));
		}
		v_draw = false;
		float v_border = 0;
		// A border needs both a set color and a positive width.
		if(m_iState == CellPanel.FOCUSED && m_cellTemplate.m_FcellLinePaint!=-1 && m_cellTemplate.m_FcellBorder>0){
			paint.setColor((int) m_cellTemplate.m_FcellLinePaint);
			v_border = m_cellTemplate.m_FcellBorder;
			v_draw = true;
		}
		else if(m_cellTemplate.m_cellLinePaint!=-1 && m_cellTemplate.m_cellBorder>0){
			paint.setColor((int) m_cellTemplate.m_cellLinePaint);
			v_border = m_cellTemplate.m_cellBorder;
			v_draw = true;
		}
		if(v_draw){
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(v_border);
			// Insets the border by half the stroke so it stays inside the cell: a 4 px border runs
			// from 2 to width - 2.
			canvas.drawRoundRect(new RectF(m_cellLeft+v_border/2, m_cellTop+v_border/2, m_cellWidth-v_border/2, m_iCellHeight-v_border/2), 
					m_cellTemplate.m_cellArcWidth, m_cellTemplate.m_cellArcHeight, paint);
		}
	}
	
	protected void setCellState(int pState) {
		// Invalidates only when the state changes; focusing also reports the template's current
		// cell index plus one to the media element.
		if(m_iState!=pState){
			m_contentView.invalidate();
		}
      	m_iState = pState;
      	if(pState == CellPanel.FOCUSED) {
      		DymMenuMediaElem v_dymMenumedia = ( DymMenuMediaElem ) m_cellTemplate.iMedia;
      		v_dymMenumedia.setXIndex(m_cellTemplate.m_currenCell+1);
      	}
      	JmmLayerModel v_containerLayer = m_cellTemplate.m_jmmContainerLayer;
	}

	protected void setLocation(int p_left, int p_top){
		// Both offsets stay zero whatever the arguments, matching paintComponent.
		m_cellLeft = 0;
		m_cellTop = 0;
	}

    /**
     * Width set by updateCell: the measured text plus padding for text-based templates, otherwise
     * the template's cell width.
     */
    protected final int getIntrinsecWidth(){
    	return m_cellWidth;
    	
    }

    protected final int getBeginValue(int p_baseValue) {    
    
    	return m_cellTemplate.getBeginValue( m_CellNode, p_baseValue );
    }


	/**
	 * Returns true so the view keeps receiving the gesture, which is what lets ACTION_UP arrive
	 * after ACTION_DOWN.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(m_contentView==null)
			return false;
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			_pressedTime = System.currentTimeMillis();
			// The view id is the cell index plus one; focus moves only when another cell is
			// current.
			if(m_cellTemplate.m_currenCell != m_contentView.getId()-1)
				m_cellTemplate.setCellFocused(m_contentView.getId()-1);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			// A release within 200 ms of the press counts as a tap.
			if(System.currentTimeMillis()-_pressedTime<200){
				m_cellTemplate.doTap();
			}
		}
		return true;
	}
	
	/**
	 * An inner class, so onDraw can reach the panel's layout state.
	 */
	class CellPanelView extends View{
		public CellPanelView(Context context) {
			super(context);
		}
		public void onDraw(Canvas canvas) {
			paintComponent(canvas);
		}
	}
}
