package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.IScdlState;
import com.alvomex.android.browser.exedoc.ExeDocManager;
import com.alvomex.android.browser.exedoc.JmmLayerModel;
import com.solvovex.kdom.Node;

import java.util.Vector;

/**
 * Implements ScrollEnableInterface with an empty setEventListener and a
 * resolveHeightForVFlowLayout that returns 0. Many fields below are written on the loading worker
 * thread and read on the main thread, with ordering given by the _isLoadingState handshake.
 */
public class DynamicMenuPlayer extends VsbPlayer implements
		ScrollEnableInterface {
	private static final String TAG = "DynamicMenuPlayer";

	/**
	 * Attribute naming an image shown above the cells in list and flow layouts; the path is
	 * expanded with getUpdateText before it is loaded.
	 */
	private static final String HEADER_IMG_LOCAL = "headerImage";

	/**
	 * Style attribute holding the expression, expanded by getUpdateText, whose nodes each become
	 * one cell.
	 */
	private static final String C_NODESET_LOCAL = "nodeSet";

	protected static final String C_IMAGESRC_LOCAL = "imageSrc";

	protected static final String C_FOCUSED_IMAGESRC_LOCAL = "focusedImageSrc";

	/**
	 * Style attribute matched by getLayoutType against the four layout names below; any other
	 * value falls back to the vertical layout.
	 */
	private static final String C_LAYOUT_TYPE_LOCAL = "layoutType";

	private static final String C_VISIBLE_ROWS_LOCAL = "visibleRows";

	private static final String C_VISIBLE_COLS_LOCAL = "visibleCols";

	private static final String C_CELL_WIDTH_LOCAL = "cellWidth";

	/**
	 * Style attribute with the values none, horizontal, vertical or both, choosing which cell
	 * dimensions getCellDim scales from design size to screen size.
	 */
	private static final String C_CELL_ADAPTABLE_MODE_LOCAL = "cellAdaptable";

	private static final String C_CELL_HEIGHT_LOCAL = "cellHeight";

	private static final String C_CELLSPACING_LOCAL = "cellSpacing";

	/**
	 * Attribute parsed per cell by getBeginValue, either as an absolute number or relative to a
	 * base value.
	 */
	private static final String C_CELL_TIMEDTEXT_BEGINVALUE_LOCAL = "beginValue";

	

	/**
	 * Normal-cell border, line paint and fill paint; updateSpecificProperties reads them, and the
	 * F-prefixed ones that follow, into the matching m_ fields.
	 */
	private static final String S_CELL_BORDER_LOCAL = "cellBorder";

	private static final String S_CELL_LINE_PAINT_LOCAL = "cellLinePaint";

	private static final String S_CELL_FILL_PAINT_LOCAL = "cellFillPaint";

	private static final String S_FCELL_BORDER_LOCAL = "FcellBorder";

	private static final String S_FCELL_LINE_PAINT_LOCAL = "FcellLinePaint";

	private static final String S_FCELL_FILL_PAINT_LOCAL = "FcellFillPaint";

	private static final String C_CELL_ARC_WIDTH_LOCAL = "cellArcWidth";

	private static final String C_CELL_ARC_HEIGHT_LOCAL = "cellArcHeight";

	private static final String S_CELL_FOCUSED_FONT_SIZE_LOCAL = "FocusedFontSize";

	

	private static final String S_CELL_BITMAPFONT_LOCAL = "BitmapFont";

	private static final String S_CELL_FOCUSED_BITMAPFONT_SIZE_LOCAL = "FocusedBitmapFont";

	

	private static final String S_FOCUSED_LINE_PAINT_LOCAL = "FocusedLinePaint";

	



	protected static final String C_CELL_TEXT_VALUE_LOCAL = "cellTextValue";

	protected static final String S_CELL_TEXT_POSITION_LOCAL = "textPosition";

	protected static final String S_CELL_TEXT_LINE_NUM_LOCAL = "textLineNumber";

	/**
	 * m_useBitmapFont becomes true only when this style attribute is exactly the string true.
	 */
	private static final String S_CELL_TEXT_USE_BITMAPFONT_LOCAL = "useBitmapFont";

	

	/**
	 * Layout names as written in layoutType; getLayoutType maps them to the *_INT codes below.
	 */
	private static final String VERTICAL_LAYOUT_STR = "Vertical";

	private static final String HORIZONTAL_LAYOUT_STR = "Horizontal";

	private static final String TABLE_LAYOUT_STR = "Table";

	private static final String FLOW_LAYOUT_STR = "Flow";

	



	/**
	 * Layout codes kept in m_layout_type. Vertical is 0, so unmatched names and the default int
	 * value both select it.
	 */
	private static final int VERTICAL_LAYOUT_INT = 0;

	private static final int HORIZONTAL_LAYOUT_INT = 1;

	private static final int TABLE_LAYOUT_INT = 2;

	protected static final int FLOW_LAYOUT_INT = 3;

	



	/**
	 * Position names mapped by getIntAlignmentValue to the *_INT codes; an unknown name gives
	 * LEFT_TOP_INT.
	 */
	private static final String LEFT_TOP_STR = "Left-Top";

	private static final String CENTER_TOP_STR = "Center-Top";

	private static final String RIGHT_TOP_STR = "Right-Top";

	private static final String LEFT_CENTER_STR = "Left-Center";

	private static final String CENTER_STR = "Center";

	private static final String RIGHT_CENTER_STR = "Right-Center";

	private static final String LEFT_BOTTOM_STR = "Left-Bottom";

	private static final String CENTER_BOTTOM_STR = "Center-Bottom";

	private static final String RIGHT_BOTTOM_STR = "Right-Bottom";

	



	/**
	 * Codes 0 to 8 run row by row across a 3 by 3 grid: left, center, right within top, then
	 * center, then bottom.
	 */
	protected static final int LEFT_TOP_INT = 0;

	protected static final int CENTER_TOP_INT = 1;

	protected static final int RIGHT_TOP_INT = 2;

	protected static final int LEFT_CENTER_INT = 3;

	protected static final int CENTER_INT = 4;

	protected static final int RIGHT_CENTER_INT = 5;

	protected static final int LEFT_BOTTOM_INT = 6;

	protected static final int CENTER_BOTTOM_INT = 7;

	protected static final int RIGHT_BOTTOM_INT = 8;

	

	

	/**
	 * Up-down scrolling moves m_top_pos along y, left-right along x; resetPane picks the direction
	 * from the layout.
	 */
	protected static final int UP_DOWN_SCROLL_DIRECTION = 0;

	protected static final int LEFT_RIGHT_SCROLL_DIRECTION = 1;

	

	

	protected int m_alignment;

	protected int m_textPosition;

	

	protected int m_cellBorder;

	protected int m_FcellBorder;

	/**
	 * Paint values read with getStyleIntHexAttribute.
	 */
	protected long m_cellLinePaint;

	protected long m_FcellLinePaint;

	protected long m_cellFillPaint;

	protected long m_FcellFillPaint;

	

	protected long m_linePaint;

	protected long m_focusedLinePaint;

	

	protected boolean m_useBitmapFont;

	protected Typeface m_Font;

	protected float m_FontSize;

    /**
     * Typeface and text size are set on this paint by updateSpecificProperties on each full
     * update.
     */
    protected Paint m_Paint = new Paint();

	

	protected int m_cellArcWidth;

	protected int m_cellArcHeight;

	

	/**
	 * Compared with its previous value in updatePlayer to decide whether m_playerView is reused or
	 * replaced.
	 */
	protected int m_layout_type;

	/**
	 * Spatial coordinates of the actor: indices 0 and 1 are used as x and y, 2 and 3 as width and
	 * height of the region.
	 */
	protected int[] m_coords;

	/**
	 * One CellPanel per node, in node-set order; a cell at index i gets view id i + 1. Emptying or
	 * creating the list and renderingObj both hold m_syncLoadObj.
	 */
	protected Vector<CellPanel> m_CellList;

	/**
	 * Index of the focused cell; -1 until initCellList restores a saved index or falls back to 0.
	 */
	int m_currenCell;

	/**
	 * Cells per row (per column when scrolling left-right), set by resetPane or counted by
	 * resetFlowPane.
	 */
	private int m_cellsPerLine;

	protected int m_scrollDirection;

	

	/**
	 * Total content length in the scroll direction, set by resetPane and resetFlowPane; dragging
	 * is enabled only while it exceeds m_regionLength.
	 */
	private int m_menuLength;

	/**
	 * Visible length in the scroll direction: region width when scrolling left-right, region
	 * height otherwise.
	 */
	private int m_regionLength;

	/**
	 * Pixels per line of cells, cell size plus spacing; 0 when an up-down table or list has no
	 * cell height, which also makes m_menuLength 0.
	 */
	private int m_scrollStep;

	/**
	 * Current scroll offset in pixels, kept between 0 and m_menuLength - m_regionLength while
	 * dragging.
	 */
	private int m_top_pos = 0;

	/**
	 * Offset that centres the menu in its region; added to cell rectangles in repaintCell and
	 * subtracted from touch points in notifyPointerEvt.
	 */
	protected int m_transX;

	protected int m_transY;

	

	/**
	 * Cell size from getCellDim, already scaled when the matching dimension is adaptable.
	 */
	int m_iCellWidth;

	int m_iCellHeight;

	/**
	 * Set in updatePlayer from cellAdaptable and read by getCellDim.
	 */
	protected boolean m_cellWidthAdapted;

	protected boolean m_cellHeightAdapted;

	int m_iCellSpacing;



	/**
	 * visibleRows and visibleCols, 0 when missing; resetPane uses them to size table lines.
	 */
	int m_iRows;

	int m_iCols;

	

	/**
	 * Always reset to 0 in updateSpecificProperties.
	 */
	protected int m_topTxtOffset;

	/**
	 * Static, so one lock is shared by every instance of this player.
	 */
	private static final Object m_syncLoadObj = new Object();

	

	/**
	 * Number of text lines per cell; never below 1 after a full update.
	 */
	private int m_textLineNum = 1;

	

	/**
	 * Last pointer position, kept for every event so the next move can compute a drag delta.
	 */
	private int m_lastPtX;

	private int m_lastPtY;

	/**
	 * True from a down event inside the player until a release event; it gates drag scrolling.
	 */
	private boolean m_isPressed = false;

	/**
	 * Scroll thumb length computed by the loading worker.
	 */
	private int m_scrollSize;

	



	/**
	 * Screen-to-design ratios; they stay 1 unless getCellDim scales the matching dimension.
	 */
	protected float m_xratio = 1.0f;

	protected float m_yratio = 1.0f;

	

	/**
	 * Set just before the loading worker starts and cleared when _internalUpdateUI finishes or any
	 * failure path gives up, each time followed by a notify on _syncUIObj.
	 */
	protected boolean _isLoadingState = false;

	/**
	 * Notified in the worker's finally block after every load attempt, whether it succeeded or
	 * not.
	 */
	protected final Object _syncObj = new Object();

	/**
	 * Deferred updatePlayer and setCellFocused calls wait on this monitor until the load clears
	 * _isLoadingState.
	 */
	protected final Object _syncUIObj = new Object();

	

	/**
	 * Created once by updatePlayer when a header image is configured, then reused on later
	 * updates.
	 */
	private ImageView _headerImageView;

	

	/**

	 * @param pModel

	 */

	public DynamicMenuPlayer(ExeActorElem pModel) {

		super(pModel);

		// -1 tells initCellList that no focus exists yet, so it looks up a saved selection.
		m_currenCell = -1;

	}

	

	@Override

	public void Destroy() {

		// Builds the same key as initCellList: ID, cell count, then the feature of the first and
		// the last cell; with one cell, that cell's feature is appended only once. For example, ID
		// menu with 3 cells gives menu-3-a-c, where a and c are the two features.
		String v_selId = ((ExeActorElem) iModel).getAttribute("ID");

		if (m_CellList != null) {

			int v_size = m_CellList.size();

			v_selId += "-" + v_size;

			for (int i = 0; i < v_size; i++) {

				CellPanel v_cell = m_CellList.elementAt(i);

				if (i == 0 || i == v_size - 1) {

					v_selId += "-" + v_cell.getFeature();

				}

				// Each cell is destroyed before the list is emptied.
				v_cell.Destroy();

			}

			m_CellList.removeAllElements();

			// Only the vertical ListView has its adapter destroyed and detached; the other views
			// keep their children.
			if (m_layout_type == VERTICAL_LAYOUT_INT) {

				if (this.m_playerView != null

						&& ((ListView) this.m_playerView).getAdapter() != null) {

					if (((ListView) this.m_playerView).getAdapter() instanceof CellPanelAdapter) {

						((CellPanelAdapter) ((ListView) this.m_playerView)

								.getAdapter()).Destroy();

					}

					((ListView) this.m_playerView).setAdapter(null);

				}

			}

			// The focused index is saved only when a cell list existed, so a menu destroyed before
			// loading saves nothing.
			iMedia.iOwnerDocument.m_MenuSelectedStates.put(v_selId, new Integer(

					m_currenCell));

		}

		// References are dropped before the parent teardown runs.
		m_CellList = null;

		m_Font = null;

		

		_headerImageView = null;

		super.Destroy();

	}

	

	@Override

	public void Play(int pDuration, long pStartTime) {

		super.Play(pDuration, pStartTime);

	}

	

	@Override

	public void Stop() {

		super.Stop();

	}

	

	/**
	 * Factory used by initCellList for every node; subclasses can override it to build a different
	 * cell type.
	 */
	protected CellPanel createCell(Node node) {

		return new CellPanel(node, DynamicMenuPlayer.this);

	}

	

	/**
	 * Shifts a cell-relative rectangle by the centring offset into container coordinates; nothing
	 * is repainted before a container layer is set.
	 */
	protected final void repaintCell(int p_cellLeft, int p_cellTop,

			int p_cellWidth, int p_iCellHeight) {

		if (m_jmmContainerLayer != null) {

			m_jmmContainerLayer.repaintCanvas(m_transX + p_cellLeft, m_transY

					+ p_cellTop, p_cellWidth, p_iCellHeight);

		}

	}

	

	/**

	 * @return the m_textLineNum

	 */

	protected final int getTextLineNum() {

		return m_textLineNum;

	}

	

	/**

	 * @param pAttr

	 *            Attribute holding the cell dimension

	 * @param pIndex

	 *            2=cell width, 3=cell height; scaled to the screen when the

	 *            matching dimension is adaptable

	 */

	protected int getCellDim(String pAttr, int pIndex) {

		// The raw values -1 and Integer.MAX_VALUE are treated as a missing attribute and give 0.
		// For example, a width of 100 with design width 480 and screen width 720 gives a ratio of
		// 1.5 and a result of 150. Computing the ratio also updates m_xratio or m_yratio.
		int vres = 0;

		vres = iMedia.getIntAttribute(pAttr);

		if (vres == -1 || vres == Integer.MAX_VALUE) {

			vres = 0;

		}

		switch (pIndex) {

		case 2: {

			if (m_cellWidthAdapted) {

				m_xratio = iMedia.iOwnerDocument.m_screenW

						/ (float) iMedia.iOwnerDocument.iDesignW;

				vres = (int) (vres * m_xratio);

			}

			break;

		}

		case 3: {

			if (m_cellHeightAdapted) {

				m_yratio = iMedia.iOwnerDocument.m_screenH

						/ (float) iMedia.iOwnerDocument.iDesignH;

				vres = (int) (vres * m_yratio);

			}

			break;

		}

		default:

			break;

		}

		return vres;

	}

	

	/**
	 * Same missing-value rule as getCellDim, without scaling.
	 */
	protected final int getIntValue(String pName) {

		int v_value = iMedia.getIntAttribute(pName);

		if (v_value == Integer.MAX_VALUE || v_value == -1) {

			v_value = 0;

		}

		return v_value;

	}

	

	/**
	 * Exact, case-sensitive match; anything unmatched yields LEFT_TOP_INT.
	 */
	private int getIntAlignmentValue(String p_value) {

		int v_res = 0;

		if (p_value.equals(LEFT_TOP_STR)) {

			v_res = LEFT_TOP_INT;

		} else if (p_value.equals(CENTER_TOP_STR)) {

			v_res = CENTER_TOP_INT;

		} else if (p_value.equals(RIGHT_TOP_STR)) {

			v_res = RIGHT_TOP_INT;

		} else if (p_value.equals(LEFT_CENTER_STR)) {

			v_res = LEFT_CENTER_INT;

		} else if (p_value.equals(CENTER_STR)) {

			v_res = CENTER_INT;

		} else if (p_value.equals(RIGHT_CENTER_STR)) {

			v_res = RIGHT_CENTER_INT;

		} else if (p_value.equals(LEFT_BOTTOM_STR)) {

			v_res = LEFT_BOTTOM_INT;

		} else if (p_value.equals(CENTER_BOTTOM_STR)) {

			v_res = CENTER_BOTTOM_INT;

		} else if (p_value.equals(RIGHT_BOTTOM_STR)) {

			v_res = RIGHT_BOTTOM_INT;

		}

		return v_res;

	}

	

	private int getLayoutType() {

		// Exact match; an unknown or empty name gives VERTICAL_LAYOUT_INT.
		String v_value = iMedia.getStyleAttribute(C_LAYOUT_TYPE_LOCAL);

		int v_res = 0;

		if (v_value.equals(VERTICAL_LAYOUT_STR)) {

			v_res = VERTICAL_LAYOUT_INT;

		} else if (v_value.equals(HORIZONTAL_LAYOUT_STR)) {

			v_res = HORIZONTAL_LAYOUT_INT;

		} else if (v_value.equals(TABLE_LAYOUT_STR)) {

			v_res = TABLE_LAYOUT_INT;

		} else if (v_value.equals(FLOW_LAYOUT_STR)) {

			v_res = FLOW_LAYOUT_INT;

		}

		return v_res;

	}

	

	/**

	 * Evaluates the nodeSet style attribute

	 * 

	 * @return the matching nodes, or null on failure

	 */

	private Vector getNodeSet() {

		String v_NodeSetXpath = null;

		Vector v_res = null;

		try {

			// The expression is first expanded by getUpdateText and then evaluated; any exception
			// is printed, and the null result makes the worker end the load without building
			// cells.
			v_NodeSetXpath = iMedia.getStyleAttribute(C_NODESET_LOCAL);

			v_NodeSetXpath = iMedia.getUpdateText(v_NodeSetXpath, this, null);

			v_res = iMedia.getNodeset(v_NodeSetXpath, this, null);

		} catch (Exception e) {

			System.err.println("v_NodeSetXpath " + v_NodeSetXpath);

			e.printStackTrace();

		}

		return v_res;

	}

	

	@Override

	public boolean usedVariableModified() {

		// Rebuilds only while the player is active or loaded. The null attribute name forces a
		// full rebuild, which returns before the background load completes.
		boolean v_res = isActive() || iState == IScdlState.LOADED;

		if (v_res) {

			updatePlayer(null);

			repaint();

			iDataModifying = false;

		}

		return v_res;

	}

	

	/**

	 * Build Cell List if modification is done on Model properties

	 * 

	 * @param pAttrName

	 */

	@Override

	protected void updatePlayer(final String pAttrName) {

		Log.i(TAG, ">> UpdatePlayer exe time _isLoadingState=" + _isLoadingState

				+ " pAttrName=" + pAttrName);

		// A load is still running: a helper thread waits once on _syncUIObj until the load ends,
		// then posts this same call to the document handler so it reruns there.
		if (_isLoadingState) {

			new Thread(new Runnable() {

				public void run() {

					try {

						synchronized (_syncUIObj) {

							if (_isLoadingState)

								_syncUIObj.wait();

						}

					} catch (InterruptedException e1) {

						e1.printStackTrace();

					}

					if (iMedia != null) {

						iMedia.iOwnerDocument._Handler.post(new Runnable() {

							@Override

							public void run() {

								updatePlayer(pAttrName);

							}

						});

					}

				}

			}).start();

			return;

		}

		// The parent handles the attribute first; a change to a named attribute stops here, so
		// only full updates rebuild the cells.
		super.updatePlayer(pAttrName);

		if (pAttrName != null) {

			return;

		}

		

		int v_old_layout = m_layout_type;

		m_layout_type = getLayoutType();

		// The same layout keeps its view. For a vertical list the adapter is detached so stale
		// cells do not stay attached during the reload.
		if (m_layout_type == v_old_layout && m_playerView != null) {

			if (m_layout_type == VERTICAL_LAYOUT_INT && m_playerView != null) {

				((ListView) m_playerView).setAdapter(null);

			}

		} else {

			switch (m_layout_type) {

			case DynamicMenuPlayer.VERTICAL_LAYOUT_INT:

				// A cache color hint of 0 lets the list draw over a transparent background while
				// scrolling.
				m_playerView = new ListView(

						iMedia.iOwnerDocument.getJmmCntActivity());

				((ListView) m_playerView).setAdapter(null);

				((ListView) m_playerView).setCacheColorHint(0);

				break;

			case DynamicMenuPlayer.HORIZONTAL_LAYOUT_INT:

				m_playerView = new HorizontialListView(

						iMedia.iOwnerDocument.getJmmCntActivity(), null);

				break;

			case DynamicMenuPlayer.TABLE_LAYOUT_INT:

				m_playerView = new TableLayout(

						iMedia.iOwnerDocument.getJmmCntActivity());

				break;

			case DynamicMenuPlayer.FLOW_LAYOUT_INT:

				m_playerView = new ScrollFlowLayout(

						iMedia.iOwnerDocument.getJmmCntActivity());

				break;

			default:

				m_playerView = new ScrollFlowLayout(

						iMedia.iOwnerDocument.getJmmCntActivity());

				break;

			}

		}

		// Coordinates are read again on each full update, since the layouts and scroll limits
		// depend on them.
		m_coords = iModel.getSpatial().getCoords();

		

		// These starting values survive only when cellAdaptable holds a value other than none,
		// horizontal, vertical or both; a null, empty or none value clears both flags.
		m_cellWidthAdapted = false;

		m_cellHeightAdapted = isTextBased();

		String v_adaptableMod = iMedia

				.getStyleAttribute(C_CELL_ADAPTABLE_MODE_LOCAL);

		if (v_adaptableMod != null && !v_adaptableMod.equals("")

				&& !v_adaptableMod.equals("none")) {

			if (v_adaptableMod.equals("horizontal")) {

				m_cellWidthAdapted = true;

				m_cellHeightAdapted = false;

			} else if (v_adaptableMod.equals("vertical")) {

				m_cellWidthAdapted = false;

				m_cellHeightAdapted = true;

			} else if (v_adaptableMod.equals("both")) {

				m_cellWidthAdapted = true;

				m_cellHeightAdapted = true;

			}

		} else {

			m_cellWidthAdapted = false;

			m_cellHeightAdapted = false;

		}

		// Hook for styles, paints and fonts; it runs before the cell sizes are read, and
		// subclasses can extend it.
		updateSpecificProperties();

		

		// Selector 2 scales by the width ratio and 3 by the height ratio.
		m_iCellWidth = getCellDim(C_CELL_WIDTH_LOCAL, 2);

		m_iCellHeight = getCellDim(C_CELL_HEIGHT_LOCAL, 3);

		

		// A missing spacing (-1 or Integer.MAX_VALUE) becomes 0.
		m_iCellSpacing = iMedia.getIntAttribute(C_CELLSPACING_LOCAL);

		if (m_iCellSpacing == -1 || m_iCellSpacing == Integer.MAX_VALUE) {

			m_iCellSpacing = 0;

		}

		

		m_iRows = getIntValue(C_VISIBLE_ROWS_LOCAL);

		m_iCols = getIntValue(C_VISIBLE_COLS_LOCAL);

		m_textLineNum = iMedia.getIntAttribute(S_CELL_TEXT_LINE_NUM_LOCAL);

		// Zero, negative and missing values all become a single line.
		if (m_textLineNum <= 0) {

			m_textLineNum = 1;

		}

		// An empty or missing attribute leaves any previous header view untouched. A bitmap
		// returned directly, or passed later to the listener, is applied through _setHeaderImage,
		// which moves to the main thread.
		String v_headerImagePath = iMedia.getAttribute(HEADER_IMG_LOCAL);

		if (v_headerImagePath != null && !v_headerImagePath.equals("")) {

			if (_headerImageView == null) {

				_headerImageView = new ImageView(

						iMedia.iOwnerDocument.getJmmCntActivity());

			}

			v_headerImagePath = iMedia.getUpdateText(v_headerImagePath, this,

					null);

			Bitmap v_headerImage = getImageFromPath(v_headerImagePath,

					new ResLoadedLis() {

						

						@Override

						public void resourceLoaded(Bitmap vImg) {

							if (vImg != null) {

								_setHeaderImage(vImg);

							}

						}

					});

			if (v_headerImage != null) {

				_setHeaderImage(v_headerImage);

			}

		}

		// Set before the worker starts, so calls arriving from now on are deferred.
		_isLoadingState = true;

		// The vertical list gets an adapter with no cell list, and the flow layout shows a loading
		// state sized to the region; the other layouts are left as they are.
		switch (m_layout_type) {

		case DynamicMenuPlayer.HORIZONTAL_LAYOUT_INT:

			break;

		case DynamicMenuPlayer.VERTICAL_LAYOUT_INT:

			((ListView) m_playerView)

					.setAdapter(new CellPanelAdapter(

							iMedia.iOwnerDocument.getJmmCntActivity(), null));

			break;

		case DynamicMenuPlayer.TABLE_LAYOUT_INT:

			break;

		case DynamicMenuPlayer.FLOW_LAYOUT_INT:

			((ScrollFlowLayout) m_playerView).showLoading(m_coords[2],

					m_coords[3]);

			break;

		default:

			break;

		}

		// The worker evaluates the node set, builds the cells and hands off to the main thread. A
		// null node set or an exception clears the loading flag and wakes waiters without touching
		// the view.
		new Thread(new Runnable() {

			@Override

			public void run() {

				try {

					Vector vNodeSet = getNodeSet();

					if (vNodeSet == null) {

						Log.w(TAG, "   UpdatePlayer exe time nodeset =null");

						_isLoadingState = false;

						synchronized (_syncUIObj) {

							_syncUIObj.notifyAll();

						}

						return;

					}

					initCellList(vNodeSet);

					// Uses the scroll direction left by the previous resetPane; _internalUpdateUI
					// computes it again after the relayout.
					m_regionLength = (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION ? m_coords[2]

							: m_coords[3]);

					

					// Scroll thumb length is region² / content length. For example, a region of
					// 400 and a menu of 1600 give 100. At this point m_menuLength and
					// m_scrollDirection still hold the values from the last resetPane, which runs
					// later in _internalUpdateUI.
					if (m_menuLength > 0) {

						m_scrollSize = m_regionLength * m_regionLength / m_menuLength;

					} else {

						m_scrollSize = m_regionLength;

					}

					_updateUI();

				} catch (Exception e) {

					e.printStackTrace();

					

					_isLoadingState = false;

					synchronized (_syncUIObj) {

						_syncUIObj.notifyAll();

					}

				} finally {

					synchronized (_syncObj) {

						_syncObj.notifyAll();

					}

				}

			}

		}).start();

		

	}

	

	/**
	 * On the main thread the image is applied at once. Otherwise it is posted, but only when the
	 * view and handler exist; without them the image is dropped.
	 */
	protected void _setHeaderImage(final Bitmap p_headerImage) {

		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {

			_interneSetHeaderImage(p_headerImage);

			return;

		}

		if (m_playerView != null && iMedia != null

				&& iMedia.iOwnerDocument._Handler != null) {

			iMedia.iOwnerDocument._Handler.post(new Runnable() {

				@Override

				public void run() {

					try {

						_interneSetHeaderImage(p_headerImage);

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

			});

		}

	}

	

	/**
	 * Acts only on the main thread. The header is as wide as the region and two fifths as tall: a
	 * 480 by 800 region gives 480 by 320. A ListView gets it as a header view; for a flow layout
	 * only its parameters and bitmap are set here, and resetFlowPane adds it to the layout.
	 */
	private void _interneSetHeaderImage(Bitmap p_headerImage) {

		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {

			if (p_headerImage != null && m_playerView != null) {

				if (m_playerView instanceof ListView) {

					_headerImageView

							.setLayoutParams(new AbsListView.LayoutParams(

									m_coords[2], m_coords[3] * 2 / 5));

					_headerImageView.setImageBitmap(p_headerImage);

					// A failure to add the header is printed and the list continues without it.
					try {

						((ListView) m_playerView)

								.addHeaderView(_headerImageView);

					} catch (Exception e) {

						e.printStackTrace();

					}

				} else if (m_playerView instanceof ScrollFlowLayout) {

					_headerImageView

							.setLayoutParams(new RelativeLayout.LayoutParams(

									m_coords[2], m_coords[3] * 2 / 5));

					_headerImageView.setImageBitmap(p_headerImage);

				}

			}

		}

	}

	

	/*

	 * (non-Javadoc)

	 * 

	 * @see

	 * com.alvomex.android.browser.players.VsbPlayer#Map(com.alvomex.android

	 * .browser.exedoc.JmmLayerModel, long, int)

	 */

	@Override

	public void Map(JmmLayerModel pContainer, long pMapTime, int p_atIndex) {

		super.Map(pContainer, pMapTime, p_atIndex);

	}

	

	/**
	 * Same thread hop as _setHeaderImage. When the view or handler is gone, the loading flag is
	 * cleared and waiters are notified so deferred calls are not left blocked.
	 */
	private void _updateUI() {

		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {

			_internalUpdateUI();

			return;

		}

		if (m_playerView == null || iMedia == null

				|| iMedia.iOwnerDocument._Handler == null) {

			_isLoadingState = false;

			synchronized (_syncUIObj) {

				_syncUIObj.notifyAll();

			}

			return;

		}

		if (m_playerView != null && iMedia != null

				&& iMedia.iOwnerDocument._Handler != null) {

			iMedia.iOwnerDocument._Handler.post(new Runnable() {

				@Override

				public void run() {

					try {

						_internalUpdateUI();

					} catch (Exception e) {

						e.printStackTrace();

						_isLoadingState = false;

						synchronized (_syncUIObj) {

							_syncUIObj.notifyAll();

						}

					}

				}

			});

		}

	}

	

	/**
	 * List layouts get an adapter over the new cell list, and a vertical list first destroys and
	 * detaches its old one; table and flow cells are added to their views by resetPane.
	 */
	private void _internalUpdateUI() {

		switch (m_layout_type) {

		case DynamicMenuPlayer.HORIZONTAL_LAYOUT_INT:

			((HorizontialListView) m_playerView).setAdapter(new CellPanelAdapter(

					iMedia.iOwnerDocument.getJmmCntActivity(), m_CellList));

			break;

		case DynamicMenuPlayer.VERTICAL_LAYOUT_INT:

			if (m_playerView != null) {

				if (((ListView) m_playerView).getAdapter() != null) {

					if (((ListView) m_playerView).getAdapter() instanceof CellPanelAdapter) {

						((CellPanelAdapter) ((ListView) m_playerView)

								.getAdapter()).Destroy();

					}

					((ListView) m_playerView).setAdapter(null);

				}

				CellPanelAdapter lvAdapter = new CellPanelAdapter(

						iMedia.iOwnerDocument.getJmmCntActivity(), m_CellList);

				try {

					if (m_playerView != null) {

						((ListView) m_playerView).setAdapter(lvAdapter);

					}

				} catch (Exception e) {

					Log.w(TAG, "m_playerView==null?" + (m_playerView == null)

							+ " lvAdapter==null?" + (lvAdapter == null));

					e.printStackTrace();

				}

			}

			break;

		case DynamicMenuPlayer.TABLE_LAYOUT_INT:

			break;

		case DynamicMenuPlayer.FLOW_LAYOUT_INT:

			

			break;

		default:

			break;

		}

		

		// An empty menu skips layout and focus, but the loading flag is still cleared below.
		int v_size = m_CellList.size();

		if (v_size > 0) {

			resetPane();

			m_regionLength = (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION ? m_coords[2]

					: m_coords[3]);

			// _isLoadingState is still true here, so setCellFocused takes its deferred path and
			// applies the focus through the handler after the notify below.
			setCellFocused(m_currenCell);

		} else {

			Log.w(TAG, "  _internalUpdateUI exe time m_CellList null");

		}

		_isLoadingState = false;

		synchronized (_syncUIObj) {

			_syncUIObj.notifyAll();

		}

		

	}

	

	/**
	 * Reads cell decoration, text position, alignment and font. The font size is converted from sp
	 * to pixels, so 12 sp at a scaled density of 2 becomes 24 px.
	 */
	protected void updateSpecificProperties() {

		m_cellArcHeight = getIntValue(C_CELL_ARC_HEIGHT_LOCAL);

		m_cellArcWidth = getIntValue(C_CELL_ARC_WIDTH_LOCAL);

		m_cellBorder = getIntValue(S_CELL_BORDER_LOCAL);

		m_cellFillPaint = iMedia.getStyleIntHexAttribute(S_CELL_FILL_PAINT_LOCAL);

		m_cellLinePaint = iMedia.getStyleIntHexAttribute(S_CELL_LINE_PAINT_LOCAL);

		

		m_FcellBorder = getIntValue(S_FCELL_BORDER_LOCAL);

		m_FcellFillPaint = iMedia.getStyleIntHexAttribute(S_FCELL_FILL_PAINT_LOCAL);

		m_FcellLinePaint = iMedia.getStyleIntHexAttribute(S_FCELL_LINE_PAINT_LOCAL);

		

		// Compared with equals, so this assumes the style attribute is never null.
		m_useBitmapFont = iMedia.getStyleAttribute(S_CELL_TEXT_USE_BITMAPFONT_LOCAL).equals(

				"true");

		m_textPosition = getIntAlignmentValue(iMedia

				.getStyleAttribute(S_CELL_TEXT_POSITION_LOCAL));

		m_alignment = getIntAlignmentValue(iMedia.getStyleAttribute("Alignment"));

		

		m_Font = Typeface.create(TxtPlayer.getFontFace(iMedia.getStyleAttribute("FontFamily")),

        	    					TxtPlayer.getFontStyle(iMedia.getStyleAttribute("FontStyle")));

		m_FontSize =		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,TxtPlayer.getFontSize(iMedia.getStyleAttribute("FontSize")),ExeDocManager.SCREEN_DIS_MATRIX);

		m_Paint.setTypeface(m_Font);

		m_Paint.setTextSize(m_FontSize);

		System.out.println("DynamicMenuPlayerupdate SpecificProperties " + m_FontSize);

		m_topTxtOffset = 0;

		m_focusedLinePaint = iMedia.getStyleIntHexAttribute(S_FOCUSED_LINE_PAINT_LOCAL);

		m_linePaint = iMedia.getStyleIntHexAttribute("LinePaint");

	}

	

	/**
	 * A null node set changes nothing. The list is reused or created under the shared lock, and
	 * cells are added outside it.
	 */
	protected final void initCellList(Vector pNodeSet) {

		if (pNodeSet == null) {

			return;

		}

		final int v_size = pNodeSet.size();

		synchronized (m_syncLoadObj) {

			if (m_CellList != null) {

				m_CellList.removeAllElements();

			} else {

				m_CellList = new Vector<CellPanel>(v_size);

			}

		}

		if (v_size > 0) {

			// Key with the same layout as in Destroy, so a rebuilt menu with the same count and
			// end features finds its saved focus.
			String v_selId = ((ExeActorElem) iModel).getAttribute("ID") + "-"

					+ v_size;

			for (int i = 0; i < v_size; i++) {

				CellPanel v_Cell = createCell((Node) pNodeSet.get(i));

				// Ids start at 1 so that resetFlowPane's RIGHT_OF and BELOW rules have positive
				// ids to refer to.
				v_Cell.m_contentView.setId(i + 1);

				if (i == 0 || i == v_size - 1) {

					v_selId += "-" + v_Cell.getFeature();

				}

				m_CellList.addElement(v_Cell);

			}

			// A saved index is looked up only on the first load; later rebuilds keep the current
			// focus, which falls back to 0 when it is past the end (focus 5 with 4 cells gives 0).
			if (m_currenCell == -1) {

				Object v_selIndex = iMedia.iOwnerDocument.m_MenuSelectedStates

						.get(v_selId);

				if (v_selIndex != null) {

					m_currenCell = ((Integer) v_selIndex).intValue();

				} else {

					m_currenCell = 0;

				}

			}

			if (m_currenCell >= v_size) {

				m_currenCell = 0;

			}

		}

	}

	

	/**
	 * m_cellsPerLine is the number of cells per row, or per column when scrolling left-right. Vertical and
	 * horizontal lists use 1. A table uses visibleCols. If that is 0, it uses visibleRows with
	 * horizontal scrolling, and if both are 0 it uses 3.
	 */
	protected void resetPane() {

		if (m_layout_type != FLOW_LAYOUT_INT) {

			m_cellsPerLine = m_iCols;

			// Every relayout scrolls back to the start.
			m_top_pos = 0;

			m_scrollDirection = UP_DOWN_SCROLL_DIRECTION;

			if (m_layout_type == HORIZONTAL_LAYOUT_INT) {

				m_scrollDirection = LEFT_RIGHT_SCROLL_DIRECTION;

				m_cellsPerLine = 1;

			} else if (m_layout_type == VERTICAL_LAYOUT_INT) {

				m_scrollDirection = UP_DOWN_SCROLL_DIRECTION;

				m_cellsPerLine = 1;

			} else if (m_cellsPerLine == 0) {

				if (m_iRows != 0) {

					m_cellsPerLine = m_iRows;

					m_scrollDirection = LEFT_RIGHT_SCROLL_DIRECTION;

				} else {

					m_cellsPerLine = 3;

				}

			}

			int v_size = m_CellList.size();

			// The scroll step follows the scroll direction: cell width plus spacing when scrolling
			// left-right, cell height plus spacing otherwise.
			if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

				m_scrollStep = m_iCellWidth + m_iCellSpacing;

			} else if (m_iCellHeight > 0) {

				m_scrollStep = m_iCellHeight + m_iCellSpacing;

			} else {

				m_scrollStep = 0;

			}

			// Integer division plus one line: 7 cells, 3 per line and a step of 60 give 60 × (2 +
			// 1) = 180. An exact multiple still adds a spare line (6 cells give 180 as well).
			m_menuLength = m_scrollStep * (v_size / m_cellsPerLine + 1);

			

			// The table is emptied before the cells are grouped into rows again.
			if (m_layout_type == TABLE_LAYOUT_INT && m_playerView != null

					&& ((TableLayout) m_playerView).getChildCount() > 0) {

				((TableLayout) m_playerView).removeAllViews();

			}

			

			for (int i = 0; i < v_size; i++) {

				CellPanel v_Cell = m_CellList.elementAt(i);

				v_Cell.m_cellDirPos = (i / m_cellsPerLine) + 1;

				switch (m_layout_type) {

				case HORIZONTAL_LAYOUT_INT:

					v_Cell.m_contentView.setLayoutParams(new AbsListView.LayoutParams(

							m_iCellWidth, v_Cell.m_iCellHeight));

					v_Cell.setLocation(m_coords[0] + (m_iCellWidth + m_iCellSpacing)

							* i, m_coords[1]);

					break;

				case TABLE_LAYOUT_INT: {

					

					// j is the cell's line and l its place within the line. When scrolling
					// left-right, TableRow l collects cells l, l + m_cellsPerLine and so on, so
					// lines appear as columns; otherwise TableRow j holds one line.
					int j = 0;

					// cell coordinates computing

					j = i / m_cellsPerLine;

					int l = i % m_cellsPerLine;

					v_Cell.m_contentView.setLayoutParams(new TableRow.LayoutParams(

							m_iCellWidth, v_Cell.m_iCellHeight));

					TableRow row = null;

					if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

						// Rows are created on demand the first time their index is reached; cells
						// are handled in order, so each new row is appended at that index.
						if (((TableLayout) m_playerView).getChildCount() <= l) {

							row = new TableRow(

									iMedia.iOwnerDocument

											.getJmmCntActivity());

							((TableLayout) m_playerView).addView(row,

									new TableLayout.LayoutParams());

						} else {

							row = (TableRow) ((TableLayout) m_playerView)

									.getChildAt(l);

						}

						v_Cell.setLocation(m_coords[0]

								+ (m_iCellWidth + m_iCellSpacing) * j

								- m_top_pos, m_coords[1]

								+ (v_Cell.m_iCellHeight + m_iCellSpacing) * l);

					} else {

						if (((TableLayout) m_playerView).getChildCount() <= j) {

							row = new TableRow(

									iMedia.iOwnerDocument

											.getJmmCntActivity());

							((TableLayout) m_playerView).addView(row,

									new TableLayout.LayoutParams());

						} else {

							row = (TableRow) ((TableLayout) m_playerView)

									.getChildAt(j);

						}

						v_Cell.setLocation(m_coords[0]

								+ (m_iCellWidth + m_iCellSpacing) * l, m_coords[1]

								+ (v_Cell.m_iCellHeight + m_iCellSpacing) * j

								- m_top_pos);

					}

					row.addView(v_Cell.m_contentView);

					break;

				}

				// Reached by the vertical list: cells are stacked down the region's left edge.
				default:

					AbsListView.LayoutParams v_params = new AbsListView.LayoutParams(

							m_iCellWidth, v_Cell.m_iCellHeight);

					v_Cell.m_contentView.setLayoutParams(v_params);

					v_Cell.setLocation(m_coords[0], m_coords[1]

							+ (v_Cell.m_iCellHeight + m_iCellSpacing) * i);

					break;

				}

			}

			// Centres the block of cells across the scroll direction, clamped at 0. Example for a
			// left-right table: a height of 400, 3 cells of 100 and spacing 10 give (400 − 320) /
			// 2 = 40.
			switch (m_layout_type) {

			case HORIZONTAL_LAYOUT_INT:

				m_transX = 0;

				m_transY = (m_coords[3] - m_iCellHeight) / 2;

				if (m_transY < 0) {

					m_transY = 0;

				}

				break;

			case TABLE_LAYOUT_INT:

				if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

					m_transX = 0;

					m_transY = (m_coords[3] - (m_iCellHeight * m_cellsPerLine + m_iCellSpacing

							* (m_cellsPerLine - 1))) / 2;

					if (m_transY < 0) {

						m_transY = 0;

					}

				} else {

					m_transY = 0;

					m_transX = (m_coords[2] - (m_iCellWidth * m_cellsPerLine + m_iCellSpacing

							* (m_cellsPerLine - 1))) / 2;

					if (m_transX < 0) {

						m_transX = 0;

					}

				}

				break;

			default:

				m_transY = 0;

				m_transX = (m_coords[2] - m_iCellWidth) / 2;

				if (m_transX < 0) {

					m_transX = 0;

				}

				break;

			}

		} else {

			// Flow layouts always scroll up and down.
			m_scrollDirection = UP_DOWN_SCROLL_DIRECTION;

			resetFlowPane();

		}

	}

	

	/**
	 * Cells are placed left to right and wrap when the next one would pass the width minus 2, or
	 * when the previous cell has m_endLineCell set. m_cellsPerLine ends up counting the cells placed on the
	 * first row.
	 */
	private void resetFlowPane() {

		int v_currXPos = 0;

		int v_currYPos = 0;

		int v_rowIdx = 1;

		int v_colIdx = -1;

		int v_insecMenuWidth = 0;

		m_top_pos = 0;

		// Lines use the common cell height, while each cell keeps its own intrinsic width.
		m_scrollStep = m_iCellHeight + m_iCellSpacing;

		m_cellsPerLine = 0;

		

		int v_size = m_CellList.size();

		// Cells already in the content view are removed before they are added again.
		if (m_playerView != null

				&& ((ScrollFlowLayout) m_playerView).m_contentView

						.getChildCount() > 0) {

			Log.w(TAG, "   resetFlowPane run reset m_playerView");

			((ScrollFlowLayout) m_playerView).m_contentView.removeAllViews();

		}

		if (_headerImageView != null) {

			// Fixed id so that the BELOW rules of the first row can refer to the header.
			_headerImageView.setId(9999999);

		}

		

		// v_upRowID is the last cell of the previous row, used for BELOW rules; v_TopMargin is the
		// extra gap after a forced break.
		int v_upRowID = -1;

		int v_TopMargin = -1;

		boolean v_lineBreacked = false;

		for (int i = 0; i < v_size; i++) {

			CellPanel v_Cell = m_CellList.elementAt(i);

			v_Cell.m_contentView.setId(i + 1);

			int v_currWidth = v_Cell.getIntrinsecWidth();

			// Example: a width of 300 gives a limit of 298. Cells 100 wide with spacing 10 advance
			// x to 110 and then 220, so the third (220 + 100 = 320) wraps and the first row holds
			// 2 cells. A first cell wider than the limit wraps before anything is placed, leaving
			// m_cellsPerLine at 0.
			if (v_lineBreacked

					|| v_currXPos + v_currWidth > m_coords[2] - 2) {

				v_upRowID = i - 1;

				// The widest row, used for horizontal centring, is measured when a row is closed
				// by a wrap, and once more for the last row after the loop.
				if (v_insecMenuWidth < v_currXPos) {

					v_insecMenuWidth = v_currXPos;

				}

				v_currXPos = 0;

				v_colIdx = -1;

				v_currYPos += m_scrollStep;

				v_rowIdx++;

				// A break forced by m_endLineCell adds a top margin of step / 1.5 (a step of 60
				// gives 40); a wrap caused by width keeps the plain spacing.
				if (v_lineBreacked) {

					v_TopMargin = (int) (m_scrollStep / 1.5f);

				} else {

					v_TopMargin = -1;

				}

				v_lineBreacked = false;

			} else {

				if (v_rowIdx == 1) {

					m_cellsPerLine++;

				}

			}

			v_colIdx++;

			v_Cell.m_cellDirPos = v_rowIdx;

			// The x position is stored because doScrollMenuItemList moves flow cells only
			// vertically.
			v_Cell.m_cellPos = m_coords[0] + (v_currXPos + m_iCellSpacing);

			v_Cell.setLocation(v_Cell.m_cellPos, m_coords[1] + (v_currYPos + m_iCellSpacing));

			

			RelativeLayout.LayoutParams v_params = new RelativeLayout.LayoutParams(

					v_currWidth, v_Cell.m_iCellHeight);

			v_params.leftMargin = m_iCellSpacing;

			v_params.topMargin = m_iCellSpacing;

			v_currXPos += v_currWidth + m_iCellSpacing;

			if (v_Cell.m_endLineCell) {

				v_lineBreacked = true;

			}

			// First row: right of the previous cell and below the header. Later rows: below the
			// last cell of the previous row, and right of the previous cell or aligned to the
			// parent's left at the start of a row.
			if (i > 0) {

				if (v_rowIdx == 1) {

					v_params.addRule(RelativeLayout.RIGHT_OF,

							m_CellList.elementAt(i - 1).m_contentView

									.getId());

					if (_headerImageView != null) {

						v_params.addRule(RelativeLayout.BELOW,

								_headerImageView.getId());

					}

				} else {

					if (v_upRowID >= 0) {

						v_params.addRule(RelativeLayout.BELOW,

								m_CellList.elementAt(v_upRowID).m_contentView

										.getId());

						if (v_TopMargin > 0) {

							v_params.topMargin = v_TopMargin;

						}

					}

					if (v_colIdx > 0) {

						v_params.addRule(RelativeLayout.RIGHT_OF,

								m_CellList.elementAt(i - 1).m_contentView

										.getId());

					} else {

						v_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					}

				}

			} else {

				// The header is added ahead of the first cell, pinned to the top left, with
				// default parameters when it has none yet.
				if (_headerImageView != null) {

					RelativeLayout.LayoutParams v_hiParams = (RelativeLayout.LayoutParams) _headerImageView

							.getLayoutParams();

					if (v_hiParams == null) {

						v_hiParams = new RelativeLayout.LayoutParams(m_coords[2],

								m_coords[3] * 2 / 5);

					}

					v_hiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					v_hiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					((ScrollFlowLayout) m_playerView).addView(_headerImageView,

							v_hiParams);

					v_params.addRule(RelativeLayout.BELOW,

							_headerImageView.getId());

				} else {

					v_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				}

				v_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			}

			View v_cellView = v_Cell.m_contentView;

			RelativeLayout.LayoutParams v_cellParams = v_params;

			// Cells are added only while iMedia is set; failures are printed and that cell is
			// skipped.
			if (iMedia != null) {

				try {

					if (m_playerView != null)

						((ScrollFlowLayout) m_playerView).addView(v_cellView,

								v_cellParams);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		}

		// The last row's y plus one step: 3 rows with a step of 60 give 120 + 60 = 180.
		m_menuLength = v_currYPos + m_scrollStep;

		if (v_insecMenuWidth < v_currXPos) {

			v_insecMenuWidth = v_currXPos;

		}

		// Centres the widest row. The measured widths include each row's trailing spacing.
		m_transX = (m_coords[2] - v_insecMenuWidth) / 2;

		if (m_transX < 0) {

			m_transX = 0;

		}

		m_transY = 0;

	}

	

	/**
	 * Previous cell, wrapping from the first cell to the last.
	 */
	private int getLeftCell() {

		int v_res = m_currenCell - 1;

		if (v_res < 0) {

			v_res = m_CellList.size() - 1;

		}

		return v_res;

	}

	

	/**
	 * Next cell, wrapping from the last cell to the first.
	 */
	private int getRightCell() {

		int v_res = m_currenCell + 1;

		if (v_res >= m_CellList.size()) {

			v_res = 0;

		}

		return v_res;

	}

	

	private int getTableDownCell() {

		// Moves to the same column in the next row. With m_cellsPerLine 3, cell 4 gives (1 + 1) * 3 + 1 =
		// 7. Past the end it goes to the last cell, or to 0 when already on the last cell.
		int v_res = ((m_currenCell / m_cellsPerLine) + 1) * m_cellsPerLine + m_currenCell

				% m_cellsPerLine;

		if (v_res >= m_CellList.size()) {

			v_res = (m_currenCell == m_CellList.size() - 1 ? 0 : m_CellList

					.size() - 1);

		}

		return v_res;

	}

	

	/**
	 * Same column one line up: with 3 per line, cell 4 gives 0 × 3 + 1 = 1. From the first line,
	 * cell 1 gives −3 + 1 = −2 and falls back to the last cell.
	 */
	private int getTableUpCell() {

		int v_res = ((m_currenCell / m_cellsPerLine) - 1) * m_cellsPerLine + m_currenCell

				% m_cellsPerLine;

		if (v_res < 0) {

			v_res = m_CellList.size() - 1;

		}

		return v_res;

	}

	

	/**

	 * <b>Notify a touching point event</b> <br>

	 * 

	 * @param p_evtCode

	 *            A point code among touch_up, touch_down, touch_move

	 * @param p_x

	 *            abscissa in pixels of touch point

	 * @param p_y

	 *            ordinate in pixels of touch point

	 * @return whether the menu is still pressed

	 */

	@Override

	public boolean notifyPointerEvt(int p_evtCode, final int p_x, final int p_y) {

		// Code 0 is a press: it counts only inside the player, and the touch point is shifted back
		// by the centring offset so that the first cell containing it takes focus.
		if (p_evtCode == 0) {

			m_isPressed = isContain(p_x, p_y);

			if (m_isPressed && m_CellList != null) {

				int v_size = m_CellList.size();

				for (int i = 0; i < v_size; i++) {

					CellPanel v_Cell = m_CellList.elementAt(i);

					if (v_Cell.isContain(p_x - m_transX, p_y - m_transY)) {

						if (m_currenCell != i) {

							setCellFocused(i);

						}

						break;

					}

				}

			}

		} else if (p_evtCode != 3) {

			// Code 2 is a move: it drags only while pressed and while the content is longer than
			// the region. Moving the finger up or left increases the offset, which is clamped to
			// the range 0 to menu minus region; a menu of 600 in a region of 400 allows 0 to 200.
			if (p_evtCode == 2) {

				if (m_isPressed && m_menuLength > m_regionLength) {

					int v_oldTop = m_top_pos;

					if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

						m_top_pos += (m_lastPtX - p_x);

					} else {

						m_top_pos += (m_lastPtY - p_y);

					}

					if (m_top_pos < 0) {

						m_top_pos = 0;

					} else if (m_top_pos > m_menuLength - m_regionLength) {

						m_top_pos = m_menuLength - m_regionLength;

					}

					if (v_oldTop != m_top_pos) {

						doScrollMenuItemList();

					}

				}

			} else {

				// Any code other than 0, 2 and 3 releases the press; code 3 leaves it unchanged.
				m_isPressed = false;

			}

		}

		

		m_lastPtX = p_x;

		m_lastPtY = p_y;

		return m_isPressed;

	}

	

	/**
	 * The key code is ignored: the result is false while cells exist and true when the list is
	 * null or empty.
	 */
	@Override

	public boolean keyPressed(int pKeyCode) {

		boolean v_res = false;

		if (m_CellList != null && m_CellList.size() != 0) {

			return v_res;

		}

		return true;

	}

	

	public void setCellFocused(final int v_newFocused) {

		if (m_CellList == null) {

			return;

		}

		if (v_newFocused >= 0 && v_newFocused < m_CellList.size()) {

			// Focus changes during a load are deferred in the same way as updatePlayer, then
			// posted back to the handler.
			if (_isLoadingState) {

				new Thread(new Runnable() {

					@Override

					public void run() {

						try {

							synchronized (_syncUIObj) {

								if (_isLoadingState)

									_syncUIObj.wait();

							}

						} catch (InterruptedException e1) {

							e1.printStackTrace();

						}

						if (iMedia != null) {

							iMedia.iOwnerDocument._Handler

									.post(new Runnable() {

										@Override

										public void run() {

											setCellFocused(v_newFocused);

										}

									});

						}

					}

				}).start();

				return;

			}

			(m_CellList.elementAt(m_currenCell)).setCellState(1);



			// The previous cell was set to state 1 and the new one gets state 0.
			m_currenCell = v_newFocused;

			(m_CellList.elementAt(m_currenCell)).setCellState(0);



			// scroll position of the focused cell

			int v_current_pos = (m_CellList.elementAt(m_currenCell)).m_cellDirPos

					* m_scrollStep;

			int v_oldTop = m_top_pos;

			if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

				if (v_current_pos - m_top_pos > m_coords[2]) {

					m_top_pos = v_current_pos - m_coords[2];

				} else if (v_current_pos - m_top_pos <= m_scrollStep) {

					m_top_pos = v_current_pos - m_scrollStep;

				}

			} else {

				if (v_current_pos - m_top_pos > m_coords[3]) {

					m_top_pos = v_current_pos - m_coords[3];

				} else if (v_current_pos - m_top_pos <= m_scrollStep) {

					m_top_pos = v_current_pos - m_scrollStep;

				}

			}

			// A changed offset repositions all cells; otherwise the canvas is only repainted.
			if (v_oldTop != m_top_pos) {

				doScrollMenuItemList();

			} else if (m_jmmContainerLayer != null) {

				m_jmmContainerLayer.getExeCanvas().repaint();

			}

			// The Android view is scrolled as well, so it matches the drawn focus.
			setListViewSel(v_newFocused);

		} else {

			Log.w(TAG, "setCellFocused v_newFocused=" + v_newFocused

					+ " >= cellList size=" + m_CellList.size());

		}

	}

	

	/**
	 * Reused by each posted flow-layout visibility check.
	 */
	private Rect _scrollBounds = new Rect();

	

	protected void setListViewSel(final int v_newFocused) {

		if (m_playerView != null) {

			if (m_playerView instanceof ListView) {

				if (iMedia != null) {

					iMedia.iOwnerDocument._Handler.post(new Runnable() {

						@Override

						public void run() {

							try {

								ListView listview = ((ListView) m_playerView);

								// Header count reduced to 0 or 1, so one header shifts the visible
								// positions by one.
								int v_header = (listview.getHeaderViewsCount() > 0 ? 1

										: 0);

								

								int v_FirstVisiblePosition = listview

										.getFirstVisiblePosition()

										+ v_header;

								int v_LastVisiblePosition = listview

										.getLastVisiblePosition()

										- v_header;

								// This is true with a header present and cell 0 focused, or when the
								// focused cell lies above the first visible row. The position is
								// clamped at 0.
								if (v_header > v_newFocused

										|| listview.getFirstVisiblePosition() > v_newFocused + v_header) {

									// Scrolls to half a page before the focus, clamped at 0: focus
									// 10 with a visible span of 6 targets 7.
									int v_pos = v_newFocused

											- (v_LastVisiblePosition - v_FirstVisiblePosition)

											/ 2;

									if (v_pos < 0) {

										v_pos = 0;

									}

									listview.smoothScrollToPosition(v_pos);

								} else if (v_LastVisiblePosition <= v_newFocused) {

									// Scrolls to half a page after the focus: focus 10 with a span
									// of 6 targets 13; a target past the end also invalidates the
									// list.
									int v_pos = v_newFocused

											+ (v_LastVisiblePosition - v_FirstVisiblePosition)

											/ 2;

									if (v_pos < 0) {

										v_pos = 0;

									}

									listview.smoothScrollToPosition(v_pos);

									if (v_pos >= m_CellList.size()) {

										((ListView) m_playerView).invalidate();

									}

								} else {

									((ListView) m_playerView).invalidate();

								}

								

							} catch (Exception e) {

								e.printStackTrace();

							}

						}

					});

				}

			} else if (m_playerView instanceof ScrollFlowLayout) {

				if (iMedia != null) {

					iMedia.iOwnerDocument._Handler.post(new Runnable() {

						@Override

						public void run() {

							try {

								if (m_playerView == null) {

									Log.w(TAG,

											"	setListViewSel run m_playerView==null!!!");

									return;

								}

								

								ScrollFlowLayout v_scroll_listview = (ScrollFlowLayout) m_playerView;

								if (v_scroll_listview.m_contentView == null) {

									Log.w(TAG,

											"	setListViewSel run v_scroll_listview.m_contentView==null!!!");

									return;

								}

								// The focused cell's own view is used, since a header may precede the cells.
								View v_childView = m_CellList.elementAt(v_newFocused)

										.m_contentView;

								// Twice the child height is used as a margin. The view scrolls
								// when the child's top is above the visible top or within that
								// margin of the visible bottom, so a top of 900, a height of 50
								// and a view of 400 give a target y of 900 − 200 + 100 = 800.
								int v_childTop = v_childView.getTop();

								int v_childHeight = 2 * v_childView.getHeight();

								v_scroll_listview.getDrawingRect(_scrollBounds);

								if (_scrollBounds.top > v_childTop

										|| (_scrollBounds.bottom

												- v_childHeight <= v_childTop)) {

									int v_height = v_scroll_listview

											.getHeight();

									v_scroll_listview

											.smoothScrollTo(

													v_childView.getLeft(),

													v_childTop - v_height / 2

															+ v_childHeight);

								} else {

									v_scroll_listview.invalidate();

								}

							} catch (Exception e) {

								e.printStackTrace();

							}

						}

					});

				}

			}

		}

	}

	

	/**
	 * Recomputes every cell's position with the same formulas as resetPane, minus m_top_pos; flow
	 * cells keep their stored x and move by line. The canvas is repainted only while active, and
	 * exceptions are printed.
	 */
	private void doScrollMenuItemList() {

		try {

			int v_size = m_CellList.size();

			for (int i = 0; i < v_size; i++) {

				CellPanel v_Cell = m_CellList.elementAt(i);

				switch (m_layout_type) {

				case DynamicMenuPlayer.HORIZONTAL_LAYOUT_INT:

					v_Cell.setLocation(m_coords[0]

							+ (m_iCellWidth + m_iCellSpacing) * i - m_top_pos,

							m_coords[1]);

					break;

				case DynamicMenuPlayer.TABLE_LAYOUT_INT: {

					int j = 0;

					j = i / m_cellsPerLine;

					int l = i % m_cellsPerLine;

					if (m_scrollDirection == LEFT_RIGHT_SCROLL_DIRECTION) {

						v_Cell.setLocation(m_coords[0]

								+ (m_iCellWidth + m_iCellSpacing) * j - m_top_pos,

								m_coords[1]

										+ (v_Cell.m_iCellHeight + m_iCellSpacing)

										* l);

					} else {

						v_Cell.setLocation(m_coords[0]

								+ (m_iCellWidth + m_iCellSpacing) * l,

								m_coords[1]

										+ (v_Cell.m_iCellHeight + m_iCellSpacing)

										* j - m_top_pos);

					}

					break;

				}

				case DynamicMenuPlayer.VERTICAL_LAYOUT_INT:

					v_Cell.setLocation(m_coords[0], m_coords[1]

							+ (v_Cell.m_iCellHeight + m_iCellSpacing) * i

							- m_top_pos);

					break;

				case DynamicMenuPlayer.FLOW_LAYOUT_INT:

					v_Cell.setLocation(v_Cell.m_cellPos, m_coords[1]

							+ (v_Cell.m_cellDirPos - 1)

							* (v_Cell.m_iCellHeight + m_iCellSpacing) - m_top_pos);

					break;

				default:

					v_Cell.setLocation(m_coords[0], m_coords[1]

							+ (v_Cell.m_iCellHeight + m_iCellSpacing) * i

							- m_top_pos);

					break;

				}

			}

			if (isActive()) {

				repaint();

			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	

	@Override

	protected void renderingObj(final int[] p_Coords) {

		// Holds the shared lock so the cell list is not emptied or created while it is checked
		// here.
		synchronized (m_syncLoadObj) {

			if (m_CellList != null) {

				int v_size = m_CellList.size();

				if (v_size > 0) {

					for (int i = 0; i < v_size; i++) {

					}

					

					// When the content can scroll and the container is not the root layer, the
					// drawn rectangle is copied into m_FCoordsLayer.
					if (m_menuLength > m_regionLength && !m_jmmContainerLayer.isRootLayer()) {

						m_FCoordsLayer[0] = p_Coords[0];

						m_FCoordsLayer[1] = p_Coords[1];

						m_FCoordsLayer[2] = p_Coords[2];

						m_FCoordsLayer[3] = p_Coords[3];

					}

				} else {

					// An empty list shows Not Found and a null list shows the loading message,
					// both inset 2 px from the region's corner.
					alertRendererObj(m_coords[0] + 2, m_coords[1] + 2,

							"Not Found");

				}

			} else {

				alertRendererObj(m_coords[0] + 2, m_coords[1] + 2,

						LOADING_MSG);

			}

		}

		

	}

	

	/**

	 * @return the Cell text value to displayed

	 */

	protected final String getTextValue(Node p_cellNode) {

		String v_textValue = iMedia.getAttribute(C_CELL_TEXT_VALUE_LOCAL);

		// The cellTextValue attribute is expanded against the given cell node.
		return iMedia.getUpdateText(v_textValue, this, p_cellNode);

	}

	

	/**
	 * Accepted forms: rAxB gives base + A × B, rN gives base + N, and a plain N gives N; anything
	 * unparsable gives −1. For example, base 1000 with r2x500 gives 2000.
	 */
	protected final int getBeginValue(Node p_cellNode, int p_baseValue) {

		String v_textValue = iMedia

				.getAttribute(C_CELL_TIMEDTEXT_BEGINVALUE_LOCAL);

		v_textValue = iMedia.getUpdateText(v_textValue, this, p_cellNode);

		try {

			if (v_textValue.startsWith("r")) {

				String v_reValue = v_textValue.substring(1);

				int v_indexX = -1;

				if ((v_indexX = v_reValue.indexOf('x')) != -1) {

					return p_baseValue

							+ Integer.parseInt(v_reValue.substring(0, v_indexX))

							* Integer.parseInt(v_reValue

									.substring(v_indexX + 1));

				} else {

					return p_baseValue + Integer.parseInt(v_reValue);

				}

			} else {

				return Integer.parseInt(v_textValue);

			}

		} catch (NumberFormatException e) {

			e.printStackTrace();

		}

		return -1;

	}

	

	/**

	 * @param p_CellNode

	 *            the cell node the attribute value is resolved against

	 * @return the resolved value of the given attribute

	 */

	protected final String getXmlData(Node p_CellNode, String p_attrName) {

		String v_textValue = iMedia.getAttribute(p_attrName);

		// Same expansion as getTextValue, for any attribute name.
		return iMedia.getUpdateText(v_textValue, this, p_CellNode);

	}

	

	protected boolean isTextBased() {

		// Seeds m_cellHeightAdapted in updatePlayer; it takes effect only when cellAdaptable holds
		// an unrecognized value.
		return false;

	}



	/*

	 * (non-Javadoc)

	 * 

	 * @see

	 * com.alvomex.android.browser.players.ScrollEnableInterface#setEventListener

	 * (int)

	 */

	@Override

	public void setEventListener(int v_evt) {

	}



	/*

	 * (non-Javadoc)

	 * 

	 * @see

	 * com.alvomex.android.browser.players.ScrollEnableInterface#resolveHeightForVFlowLayout

	 * ()

	 */

	@Override

	public int resolveHeightForVFlowLayout() {

		return 0;

	}

}
