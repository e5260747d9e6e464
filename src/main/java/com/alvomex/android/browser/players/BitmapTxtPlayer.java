/*
 * Renders multi-line text with a bitmap font inside a two-dimensional scroll view, optionally
 * wrapping words to the element width and indenting lines beside an optional list image.
 * updatePlayer builds the line list, per-line glyph indexes, alignment and content size once,
 * while iTexts is null; renderingObj then draws those lines on each onDraw of the inner view,
 * whose measured size is m_realSizePt. usedVariableModified clears iTexts so that the next
 * updatePlayer rebuilds everything. When AutoScroll is on, Map starts a Handler loop that moves
 * m_currPos one pixel per tick and scrolls the view.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.alvomex.android.browser.exedoc.BitmapFont;
import com.alvomex.android.browser.exedoc.BitmapFontManager;
import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.IScdlState;
import com.alvomex.android.browser.exedoc.JmmLayerModel;

import java.util.Vector;

public class BitmapTxtPlayer extends VsbPlayer {
	private Vector<String> iTexts;
	/**
	 * Glyph index arrays from iFont.getTextIndexs, one per entry of iTexts and in the same order,
	 * so drawing does not recompute them.
	 */
	private int[][] i_textsIndex;
	private BitmapFont iFont;
	private int iAlign;
	private Bitmap i_ImgIndex;
	private int i_SpaceW = 0;
	protected boolean m_isWrap;
	/**
	 * Current auto-scroll offset in pixels, along y when wrapping and along x otherwise;
	 * renderingObj also subtracts it when drawing.
	 */
	protected int m_currPos = 0;
	/**
	 * Content extent along the scroll axis: line count times m_StepY when wrapping, widest line
	 * width otherwise; Map resets it to 0 and the scroll loop reloads it from m_realSizePt.
	 */
	protected int m_realSize;
	private boolean m_autoScrolling = false;
	BitmapTextView m_textView;
	/**
	 * Size reported by BitmapTextView.onMeasure, which gives the scroll view its content area.
	 */
	Point m_realSizePt;

	public BitmapTxtPlayer(ExeActorElem pModel) {
		super(pModel);
		m_playerView = new TwoDScrollView(iMedia.iOwnerDocument.getJmmCntActivity());
		m_textView = new BitmapTextView(iMedia.iOwnerDocument.getJmmCntActivity());
		((TwoDScrollView) m_playerView).addView(m_textView);
		m_realSizePt = new Point();
	}

	@Override
	public void Destroy() {
		((TwoDScrollView) m_playerView).removeAllViews();
		m_textView = null;
		super.Destroy();
		iTexts.removeAllElements();
		iTexts = null;
		i_textsIndex = null;
		iFont = null;
		i_ImgIndex = null;
	}

	@Override
	public boolean usedVariableModified() {
		if (iTexts != null) {
			iTexts.removeAllElements();
			iTexts = null;
			// With iTexts now null, a full update rebuilds the layout from the current text value
			// before the repaint.
			updatePlayer(null);
			repaint();
		}
		iDataModifying = false;
		return true;
	}

	@Override
	protected final void updatePlayer(String pAttrName) {
		super.updatePlayer(pAttrName);

		// A null attribute name means a full update, so AutoScroll is read both then and when only
		// that attribute changes.
		if (pAttrName == null || pAttrName.equals("AutoScroll")) {
			// Si AutoScroll = ON
			if (!iMedia.getStyleAttribute("AutoScroll").equals("true"))
				m_autoScrolling = false;
			else {
				// With a horizontal scrollbar only vertical scrolling is turned off; otherwise the
				// scrollbar painter is destroyed and dropped so auto-scroll drives the position
				// alone.
				if (m_ScrollPaint != null && m_ScrollPaint.getHScroll()) {
					m_ScrollPaint.setVScroll(false);
				}
				else {
					if (m_ScrollPaint != null)
						m_ScrollPaint.Destroy();
					m_ScrollPaint = null;
				}
				m_autoScrolling = true;
			}
		}

		if (pAttrName == null) {
			if (iTexts == null) {
				String vText = getTextValue();
				if (iMedia.getStyleAttribute("Wrap").equals("false"))
					m_isWrap = false;
				else
					m_isWrap = true;

				// An empty ListImage leaves i_ImgIndex as it was.
				String v_ImgIndex = iMedia.getStyleAttribute("ListImage").trim();
				if (v_ImgIndex != null && !v_ImgIndex.equals(""))
					i_ImgIndex = getImageFromPath(v_ImgIndex);

				String v_FontName = iMedia.getStyleAttribute("FontFamily");
				iFont = BitmapFontManager.getInstance().getBitmapFont(v_FontName);

				// m_StepY is the line height for layout and drawing; i_SpaceW is the gap put
				// between words and after the list image.
				m_StepY = iFont.getFontHeight();
				i_SpaceW = iFont.stringWidth(" ");

				int vI = 0;
				Vector vParas = new Vector(3);
				// Splits on newlines; the text after the last one is added below, so "a\n\nb"
				// gives "a", "" and "b", and text with no newline gives one paragraph.
				while ((vI = vText.indexOf("\n")) != -1) {
					vParas.addElement(vText.substring(0, vI));
					vText = vText.substring(vI + 1);
				}

				vParas.addElement(vText);
				// Index 2 of the coords is the element width and index 3 its height.
				int vWidth = iModel.getSpatial().getCoords()[2];
				int vParalen = vParas.size();

				iTexts = new Vector(3);
				if (m_isWrap) {
					int v_indexImgW = 0, v_indexImgH = 0, y = 0;

					if (i_ImgIndex != null) {
						v_indexImgW = i_ImgIndex.getWidth() + i_SpaceW;
						v_indexImgH = i_ImgIndex.getHeight();
					}

					StringBuffer v_StrLineBuf = new StringBuffer();
					for (int i = 0; i < vParalen; i++) {
						// The image indent applies only while y is within the image height and the
						// image fits in the width.
						if (y > v_indexImgH || vWidth - v_indexImgW < 0)
							v_indexImgW = 0;
						String vPara = (String) vParas.elementAt(i);

						// parseString appends the paragraph's lines and returns y below its last
						// line, so the indent check for the next paragraph sees the height used so
						// far.
						y = parseString(v_StrLineBuf, (Vector) iTexts, vPara, vWidth, v_indexImgW, v_indexImgH, y);
						v_StrLineBuf.delete(0, v_StrLineBuf.length());
					}
					v_StrLineBuf = null;
					// For example 5 lines at step 12 give 60; the view height is at least the
					// element height.
					m_realSize = iTexts.size() * m_StepY;
					m_realSizePt.x = vWidth;
					m_realSizePt.y = Math.max(m_realSize, iModel.getSpatial().getCoords()[3]);
				}
				else {
					// Without wrapping each paragraph is one line; with widths 80 and 140 in a
					// 100-wide element, m_realSize and the view width become 140.
					m_realSize = 0;
					for (int i = 0; i < vParalen; i++) {
						String vPara = (String) vParas.elementAt(i);
						m_realSize = Math.max(m_realSize, iFont.stringWidth(vPara));
						iTexts.addElement(vPara);
					}
					m_realSizePt.x = Math.max(m_realSize, vWidth);
					m_realSizePt.y = iModel.getSpatial().getCoords()[3];
				}

				i_textsIndex = new int[iTexts.size()][];
				for (int i = 0; i < iTexts.size(); i++)
					i_textsIndex[i] = iFont.getTextIndexs(iTexts.elementAt(i));

				iAlign = TxtPlayer.getAlign(iMedia.getStyleAttribute("Alignment"));
				vParas.removeAllElements();
				vParas = null;
			}
		}
	}

	/**
	 * Returns the first space that ends a word, skipping spaces at the start: "  ab cd" gives 4,
	 * so leading spaces stay part of the word; returns -1 when no later space exists.
	 */
	private int getIndexOfSpace(String pText) {
		int vlen = pText.length();
		int vind = pText.indexOf(" ");
		int vstart = 0;
		while (vind == vstart && vstart < vlen - 1) {
			vstart++;
			vind = pText.indexOf(" ", vstart);
		}
		return vind;
	}

	/**
	 * Greedy line filling: words join the current line while they fit in pWidth minus the image
	 * indent, and the first word on a line is always placed even if wider than that; each finished
	 * line moves pTop down one step.
	 */
	private int parseString(StringBuffer vCurrLine, Vector<String> pTextLines, String pText, int pWidth, int pImgW, int pImgH, int pTop) {
		int num = 0;
		Vector words = new Vector();

		while ((num = getIndexOfSpace(pText)) != -1) {
			words.addElement(pText.substring(0, num));
			// Runs of spaces stay as leading spaces of the next word, since getIndexOfSpace skips
			// them.
			pText = pText.substring(num + 1, pText.length());
		}
		words.addElement(pText);
		/*--- get each words from text string ---*/
		short vWordSize = (short) words.size();
		int v_CurrentLen = 0;
		for (short i = 0; i < vWordSize; i++) {
			if (pTop > pImgH || pWidth - pImgW < 0)
				pImgW = 0;

			String currentWord = (String) words.elementAt(i);
			int v_letterLen = iFont.stringWidth(currentWord);

			if (v_CurrentLen == 0) {
				vCurrLine.append(currentWord);
				v_CurrentLen = v_letterLen;
				continue;
			}

			if (v_CurrentLen + i_SpaceW + v_letterLen <= pWidth - pImgW) {
				vCurrLine.append(" ").append(currentWord);
				v_CurrentLen = v_CurrentLen + i_SpaceW + v_letterLen;
			} else {
				pTextLines.addElement(vCurrLine.toString());
				pTop += m_StepY;
				vCurrLine.delete(0, vCurrLine.length());
				vCurrLine.append(currentWord);
				v_CurrentLen = v_letterLen;
			}
		}
		// The last, possibly partial line is always added, so an empty paragraph still yields one
		// empty line.
		pTextLines.addElement(vCurrLine.toString());
		pTop += m_StepY;
		return pTop;
	}

	/**
	 * Draws every stored line in view coordinates starting at 0,0, applying alignment, vertical
	 * centering, the image indent and the auto-scroll offset.
	 */
	protected void renderingObj(Canvas pG) {
		int[] v_coords;
		v_coords = new int[4];
		v_coords[0] = 0;
		v_coords[1] = 0;
		v_coords[2] = iModel.getSpatial().getCoords()[2];
		v_coords[3] = iModel.getSpatial().getCoords()[3];

		// Nothing is drawn while data is being modified or before updatePlayer has built the
		// lines.
		if (iDataModifying || iTexts == null)
			return;

		int vSize = iTexts.size();
		int v_realHeigh = m_StepY * vSize;

		// 1. y: if container height is 0, must be changed it as variable
		if (v_coords[3] == 0)
			v_coords[3] = v_realHeigh;

		int y = v_coords[1];
		int w = v_coords[2];
		int h = v_coords[3];
		int v_topCenterOffset = 0;

		// 2. NoWrapping:
		// Check the size of content object in case container is scrollable or
		// the longest line text is larger than container's width.
		int v_align = iAlign;

		int x;
		// Unwrapped text wider than the element, with no vertical scrollbar, is forced to the left
		// so overflow extends to the right.
		if (!m_isWrap && (m_ScrollPaint == null || !m_ScrollPaint.i_VScroll) && v_coords[2] < m_realSize) {
			v_align = TxtPlayer.Graphics_LEFT;
			x = v_coords[0];
		}
		else {
			// 3. Check the horizontal alignment for calculating start-x for
			// content object
			switch (iAlign) {
			case TxtPlayer.Graphics_RIGHT:
				x = v_coords[0] + w;
				break;
			case TxtPlayer.TOP_CENTER:
				v_align = TxtPlayer.Graphics_HCENTER;
			case TxtPlayer.Graphics_HCENTER:
				x = v_coords[0] + w / 2;
				break;
			case TxtPlayer.LEFT_CENTER:
				v_align = TxtPlayer.Graphics_LEFT;
			default:
				x = v_coords[0];
				break;
			case TxtPlayer.RIGHT_CENTER:
				v_align = TxtPlayer.Graphics_RIGHT;
				x = v_coords[0] + w;
				break;
			}
		}

		// 4. Vertical alignment
		if ((iAlign == TxtPlayer.Graphics_HCENTER || iAlign == TxtPlayer.LEFT_CENTER || iAlign == TxtPlayer.RIGHT_CENTER) && v_realHeigh < h) {
			// For example a height of 100 with 3 lines of 20 gives an offset of 20.
			v_topCenterOffset = (h - v_realHeigh) / 2;
		}

		int v_realY = v_coords[1];
		int v_indexImgW = 0, v_indexImgH = 0;
		if (i_ImgIndex != null) {
			v_indexImgW = i_ImgIndex.getWidth() + i_SpaceW;
			v_indexImgH = i_ImgIndex.getHeight();

			// The image is drawn only while the scrollbar position is within its height.
			if (i_Vscroll_bar_pos <= v_indexImgH) {
				if (m_isWrap)
					pG.drawBitmap(i_ImgIndex, x, y - i_Vscroll_bar_pos - m_currPos, null);
				else
					pG.drawBitmap(i_ImgIndex, x - m_currPos, y - i_Vscroll_bar_pos, null);
			}
		}

		for (int i = 0; i < vSize; i++) {
			if (y - v_coords[1] > v_indexImgH)
				v_indexImgW = 0;
			else if (w - v_indexImgW < 0) {
				v_indexImgW = 0;
				while (y - v_coords[1] < v_indexImgH)
					y += m_StepY;
				v_realY = y;
			}
			// 3. Check the horizontal alignment for calculating start-x for
			// text line
			int vW = iFont.stringWidth(iTexts.elementAt(i));

			switch (v_align) {
			case TxtPlayer.Graphics_RIGHT:
				x = v_coords[0] + (w - v_indexImgW) - vW;
				break;
			case TxtPlayer.Graphics_HCENTER:
				x = v_coords[0] + v_indexImgW + (w - v_indexImgW - vW) / 2;
				break;
			default:
				x = v_coords[0] + v_indexImgW;
			}
			if (m_isWrap)
				iFont.renderText(pG, iTexts.elementAt(i), i_textsIndex[i], x, v_realY + v_topCenterOffset - m_currPos, 0xFFFF0000);
			else
				iFont.renderText(pG, iTexts.elementAt(i), i_textsIndex[i], x - m_currPos, v_realY + v_topCenterOffset, 0xFFFF0000);

			v_realY = v_realY + m_StepY;
			y = y + m_StepY;
		}

		if (m_ScrollPaint != null) {

			// When lines run past the element height in a non-root layer, the element coordinates
			// are copied into m_FCoordsLayer.
			if (y - v_coords[1] > h && !(m_jmmContainerLayer.isRootLayer())) {
				m_FCoordsLayer[0] = v_coords[0];
				m_FCoordsLayer[1] = v_coords[1];
				m_FCoordsLayer[2] = v_coords[2];
				m_FCoordsLayer[3] = v_coords[3];
			}
		}
	}

	/**
	 * Reads TextValue, trims it and passes it through getUpdateText with this player; any
	 * exception yields an empty string.
	 */
	private String getTextValue() {
		String vText;
		try {
			vText = iMedia.getAttribute("TextValue").trim();
			vText = iMedia.getUpdateText(vText, this, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			vText = "";
		}
		return vText;
	}

	@Override
	protected final boolean isHeighContentVariable() {
		return true;
	}

	@Override
	public void Map(JmmLayerModel pContainer, long pMapTime, int p_atIndex) {
		super.Map(pContainer, pMapTime, p_atIndex);
		if (m_autoScrolling) {
			int[] vCoords = iModel.getSpatial().getCoords();
			// Region size along the scroll axis: the height when wrapping, the width otherwise.
			final int v_regionSize = (m_isWrap ? vCoords[3] : vCoords[2]);
			// Resetting forces the first tick to reload m_realSize from m_realSizePt and wait 1500
			// ms before moving.
			m_realSize = 0;
			m_currPos = 0;
			final Handler v_handler = new Handler();
			v_handler.post(new Runnable() {
				public void run() {
					try {
						int v_delay = 50;
						// The loop runs only in ACTIVE or MAPPED state and reposts only while
						// uninitialised or while content exceeds the region, so text that fits
						// stops after the first tick.
						if (iState == IScdlState.ACTIVE || iState == IScdlState.MAPPED) {
							if (m_realSize == 0) { // not initialized yet
								if (m_isWrap)
									m_realSize = m_realSizePt.y;
								else
									m_realSize = m_realSizePt.x;
								if (m_realSize > 0) {
								}
								v_delay = 1500; 
							}
							else {
								// Advances one pixel every 50 ms; with size 300 and region 100,
								// m_currPos climbs to 201, then returns to 0 with a 1500 ms pause.
								if (m_currPos <= m_realSize - v_regionSize)
									m_currPos++;
								else {
									if (m_isWrap)
										m_currPos = 0;
									else
										m_currPos = 0;
									v_delay = 1500;
								}

								if (m_isWrap)
									((TwoDScrollView) m_playerView).scrollTo(0, m_currPos);
								else
									((TwoDScrollView) m_playerView).scrollTo(m_currPos, 0);
							}
							/*
							 * 최초 mapping 되거나 또는 텍스트의 길이가 sgf의 실제
							 * 레이아웃보다 작으면 scrolling 발생하지 않음.
							 */
							if (m_realSize == 0 || m_realSize > 0 && v_regionSize < m_realSize)
								v_handler.postDelayed(this, v_delay);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public int resolveHeightForVFlowLayout() {
		return 0;
	}

	/**
	 * Inner view that measures itself to m_realSizePt and draws through renderingObj.
	 */
	private class BitmapTextView extends View {

		public BitmapTextView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Replaces the size from super.onMeasure with the laid-out text size, whatever the
			// parent requests.
			setMeasuredDimension(m_realSizePt.x, m_realSizePt.y);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			renderingObj(canvas);
		}
	}
}
