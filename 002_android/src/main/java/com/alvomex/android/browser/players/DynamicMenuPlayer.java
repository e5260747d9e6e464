/*
 * Builds a menu of cells from XML nodes chosen by the nodeSet expression and lays them out as a
 * vertical list, a horizontal list, a table or a wrapping flow. For a null URI, loadSource reads
 * the layout type and sizes and creates a matching Android view, unless the type is unchanged and
 * a view exists. It then runs loadStyle, loadNodeSet and loadCells in that order, and loadCells
 * calls layoutCells before restoring the selection. The selected index is kept in the controller's
 * savedIndices map under a key made from the document ID, the cell count and the first and last
 * cells' cache keys; release writes it and loadCells reads it. View changes for the list and flow
 * layouts are posted to the controller's handler through SetAdapterRunnable and AddViewRunnable.
 */
package com.alvomex.android.browser.players;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.alvomex.android.browser.exedoc.ExecActor;

public class DynamicMenuPlayer extends GesturePlayer {
    
	/**
	 * Static, so one lock serves all instances; it only guards clearing or creating the cells
	 * vector in loadCells.
	 */
	private static final Object LOCK = new Object();
    
	/**
	 * Pixels the cells are shifted back along the scroll axis chosen by flowMode; layoutCells
	 * resets it to 0 and selectCell moves it.
	 */
	private int scrollOffset = 0;
	/**
	 * Alignment code from 0 to 8 produced by parseAlignment from the textPosition attribute;
	 * alignment2 holds the same kind of code from the Alignment attribute.
	 */
	protected int textPosition;
	/**
	 * Kept at 1 or more; loadSource replaces zero or negative values with 1.
	 */
	private int textLineNumber = 1;
	protected int alignment2;
	protected int cellArcWidth;
	protected int cellArcHeight;
	protected int cellBorder;
	protected long cellFillPaint;
	/**
	 * Pixel size after readDimension, which may scale it to the canvas.
	 */
	int cellHeight;
	/**
	 * Holds one ImageTextItem per selected node, in node order; the cell at index i gets view id i
	 * + 1. release sets it to null.
	 */
	protected Vector cells;
	
	private Typeface typeface;
	
	private float fontSize;
	/**
	 * The visible share of the content, viewSize * viewSize / totalSize; it equals viewSize when
	 * totalSize is 0.
	 */
	private int scrollExtent;
	protected int scrollBase;
	protected long focusedLinePaint;
	protected long linePaint;
	private int cellSpacing;
	protected long cellLinePaint;
	protected int focusedCellBorder;
	protected long focusedCellFillPaint;
	protected long focusedCellLinePaint;
	/**
	 * 1 means scrolling along X (the horizontal list, or a table set only by visibleRows); 0 means
	 * scrolling along Y.
	 */
	private int flowMode;
	int cellWidth;
	/**
	 * One cell plus spacing along the scroll axis; the flow layout always uses the height.
	 */
	private int cellStep;
	/**
	 * Cells per line across the scroll axis: 1 for lists, visibleCols, visibleRows or 3 for
	 * tables, and the number of first-row cells for flow.
	 */
	private int columnCount;
	private int visibleCols;
	private int visibleRows;
	private int marginTop;
	private int marginLeft;
	/**
	 * 0 is Vertical, 1 Horizontal, 2 Table and 3 Flow; unknown names give 0.
	 */
	private int layoutType;
	/**
	 * Stays -1 until loadCells picks a saved index or 0.
	 */
	int selectedIndex = -1;
	private boolean hasLayout = false;
	protected boolean cellAdaptableHorizontal;
	protected boolean cellAdaptableVertical;
	
	private boolean useBitmapFont;
	/**
	 * Taken from the screen's getBounds; indices 0 and 1 serve as the origin and 2 and 3 as the
	 * width and height.
	 */
	private int[] playerBounds;
	protected Paint paint = new Paint();
	/**
	 * The bounds width when scrolling horizontally, otherwise the height.
	 */
	private int viewSize;
	/**
	 * Content length along the scroll axis, set by layoutCells.
	 */
	private int totalSize;
	
	public DynamicMenuPlayer(ExecActor cellOwner) {
		super(cellOwner);
	}
	
	/**
	 * Reads a pixel size and falls back to 20 when the attribute is -1 or Integer.MAX_VALUE.
	 * Direction 2 scales by canvasWidth/pageWidth and direction 3 by canvasHeight/pageHeight, each
	 * only when that axis is adaptable. Because the multiplication comes before the integer
	 * division, 100 with canvas 1280 and page 640 gives 200.
	 */
	private final int readDimension(String attrName, int direction){
		int v = attributes.getInt(attrName);
		if (v == -1 || v == Integer.MAX_VALUE) {
			v = 20;
		}
		switch(direction){
		case 2:if(cellAdaptableHorizontal) 
				v = v * attributes.controller.canvasWidth / attributes.controller.pageWidth;
			break;
		case 3:if(cellAdaptableVertical)
				v = v * attributes.controller.canvasHeight / attributes.controller.pageHeight;
			break;
		default:
			break;
		}
		return v;
	}
	
	/**
	 * Rebuilds cells from nodes, lays them out and restores the selection; a null list leaves the
	 * existing cells untouched.
	 */
	private void loadCells(NodeList nodes) {
		if(nodes == null)return;
		int count = nodes.getLength();
		synchronized(LOCK){
			if(cells != null){
				cells.removeAllElements();
			}else{
				cells = new Vector(count);
			}
		}
		if(count > 0){
			// The key starts as the document ID and count, for example menu-5, and the loop
			// appends the first and last cache keys to give menu-5-a-e. With one cell both appends
			// are the same single step. release builds the same key.
			String key = new StringBuilder(String.valueOf(((ExecActor)context).getAttribute("ID")))
			.append("-")
			.append(count).toString();//总数
			ImageTextItem item;
			for (int i = 0; i < count; i++) {
				item = createCell(nodes.item(i));
				// Ids start at 1; layoutCells assigns the same values again and refers to them in
				// RelativeLayout rules.
				item.view.setId(i + 1);
				if(i == 0 || i == count - 1){
					key = new StringBuilder(String.valueOf(key))
					.append("-")
					.append(item.getCacheKey()).toString();
				}
				cells.addElement(item);
			}
			// A selection that is already set is kept; otherwise the index saved under this key is
			// used, or 0.
			if(selectedIndex == -1){
				Object savedIndex = attributes.controller.savedIndices.get(key);
				if(savedIndex != null){
					selectedIndex = ((Integer)savedIndex).intValue();
				}else{
					selectedIndex = 0;
				}
			}
			// Layout must run before selectCell, which reads each cell's minHeight and the
			// cellStep set here.
			layoutCells();
			// A kept or saved index beyond the new list falls back to 0.
			if(selectedIndex >= count){
				selectedIndex = 0;
			}
			selectCell(selectedIndex);
		}
	}

	/**
	 * Maps the nine position names to 0 through 8, reading row by row from Left-Top (0) to
	 * Right-Bottom (8); any other name gives 0.
	 */
	private static final int parseAlignment(String name){
		return name.equals("Left-Top") ? 
				0:name.equals("Center-Top") ? 
				1:name.equals("Right-Top") ? 
				2:name.equals("Left-Center") ? 
				3:name.equals("Center") ? 
				4:name.equals("Right-Center") ? 
				5:name.equals("Left-Bottom") ? 
				6:name.equals("Center-Bottom") ? 
				7:name.equals("Right-Bottom") ? 
				8:0;
	}

	/**
	 * 根据xpath读取数据集
	 */
	private final NodeList loadNodeSet(){
		NodeList nodes = null;
        String v = null;
		// The nodeSet attribute is evaluated first, and the result is then used as the node
		// selection expression. Any failure returns null, and loadSource then skips building
		// cells.
		try {
            v = attributes.getString("nodeSet");
			v = attributes.evaluate(v,this,null);
			nodes = attributes.selectNodes(v,this,null);
		} catch(Exception e){
			System.out.println("v_NodeSetXpath "+v);
			e.printStackTrace();
		}
		return nodes;
	}

	protected ImageTextItem createCell(Node node) {
		return new ImageTextItem(node,this);
	}
	
	/**
	 * Evaluates the expression stored in the named attribute against one cell's node.
	 */
	protected final String readNodeValue(Node node, String name){
		String xpathExp = attributes.getAttribute(name);
		return attributes.evaluate(xpathExp,this,node);
	}


	@Override
	public final void setMode(int osdType) {
	}

	@Override
	public final void advance(int iterationCount,long ts) {	
		super.advance(iterationCount,ts);
	}
	
	@Override
	protected final void loadSource(String sourceURI) {
		super.loadSource(sourceURI);
		// Only a null URI rebuilds the menu from attributes; any other URI is handled by the base
		// class alone.
		if(sourceURI == null){
			int lt = layoutType;
			String lts = attributes.getString("layoutType");
			layoutType = lts.equals("Vertical") ? 0:lts.equals("Horizontal") ? 1:lts.equals("Table") ? 2:lts.equals("Flow") ? 3:0;
			// When the layout type is unchanged and a view exists, that view is kept instead of
			// being replaced.
			if(lt == layoutType && view != null){
				
			}else{
				switch (layoutType) {
				case 0:
					view = new ListView(attributes.controller.getActivity());
					((ListView)view).setAdapter(null);
					break;
				case 1:
					view = new HorizontialListView(attributes.controller.getActivity(),null);
					break;
				case 2:
					view = new TableLayout(attributes.controller.getActivity());
					break;
				case 3:
					view = new CenteredScrollView(attributes.controller.getActivity());
					break;
				default:
					view = new CenteredScrollView(attributes.controller.getActivity());
					break;
				}
			}
			// Bounds are read before sizes and layout, because both measure against them.
			playerBounds = context.getScreen().getBounds();
			// cellAdaptable可取none(default) horizontal vertical both
			cellAdaptableHorizontal = false;
			cellAdaptableVertical = false;
			String value = attributes.getString("cellAdaptable");
			// Unrecognised values leave both flags false, as set above.
			if(value == null || value.equals("") || value.equals("none")){
				cellAdaptableHorizontal = false;
				cellAdaptableVertical = false;
			}else if(value.equals("horizontal")){
				cellAdaptableHorizontal = true;
				cellAdaptableVertical = false;
			}else if(value.equals("vertical")){
				cellAdaptableHorizontal = false;
				cellAdaptableVertical = true;
			}else if(value.equals("both")){
				cellAdaptableHorizontal = true;
				cellAdaptableVertical = true;
			}
			
			// The adaptable flags must be set before these reads, since readDimension checks them.
			cellWidth = readDimension("cellWidth", 2);
			cellHeight = readDimension("cellHeight", 3);
			// Spacing has no default of 20; a missing value gives 0.
			cellSpacing = attributes.getInt("cellSpacing");
			if(cellSpacing == -1 || cellSpacing == Integer.MAX_VALUE){
				cellSpacing = 0;
			}
			// readInt turns -1 and MAX_VALUE into 0, which layoutCells treats as not set.
			visibleRows = this.readInt("visibleRows");
			visibleCols = this.readInt("visibleCols");
			textLineNumber = attributes.getInt("textLineNumber");
			if(textLineNumber <= 0){
				textLineNumber = 1;
			}
			this.loadStyle();
			NodeList nodes = this.loadNodeSet();
			if(nodes != null){
				System.out.println("UpdatePlayer children views="+((ViewGroup)view).getChildCount());
				this.loadCells(nodes);
				viewSize = (flowMode == 1 ? playerBounds[2]:playerBounds[3]);
				if(totalSize > 0){
					// For example, a bounds height of 400 with totalSize 800 gives 400 * 400 / 800
					// = 200.
					scrollExtent = viewSize * viewSize / totalSize;
				}else{
					scrollExtent = viewSize;
				}
				
				// Only the vertical list gets an adapter here.
				switch(layoutType){
				case 0:
					if(view != null){
						// Any existing adapter is cleared and detached before the new one is
						// posted.
						if(((ListView)view).getAdapter() != null){
							if(((ListView)view).getAdapter() instanceof ItemAdapter){
								((ItemAdapter)((ListView)view).getAdapter()).clear();
							}
							((ListView)view).setAdapter(null);
						}
						ItemAdapter lvAdapter = new ItemAdapter(attributes.controller.getActivity(), cells);
						// setAdapter runs later on the controller's handler, through
						// SetAdapterRunnable.
						attributes.controller.handler.post(new SetAdapterRunnable(this,lvAdapter));
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Returns 0 for attributes reported as -1 or Integer.MAX_VALUE, and the value otherwise.
	 */
	protected final int readInt(String attrName){
		int v = attributes.getInt(attrName);
		return v == Integer.MAX_VALUE || v == -1 ? 0:v;
	}
	
	/**
	 * Works like readNodeValue, using the cellTextValue attribute.
	 */
	protected final String readCellText(Node node){
		String xpathExp = attributes.getAttribute("cellTextValue");
		return attributes.evaluate(xpathExp,this,node);
	}

	@Override
	public void release() {
		String documentID = ((ExecActor)context).getAttribute("ID");
		System.out.println("DynamicMenuPlayer Destroy");
		// Rebuilds the key loadCells uses, from the document ID, the count and the first and last
		// cache keys, so the selection returns when an identical list is loaded again. Each cell
		// is recycled along the way. For an empty list the key is just the ID followed by -0, and
		// selectedIndex may still be -1.
		if(cells != null){
			int total = cells.size();
			String key = new StringBuilder(String.valueOf(documentID)).append("-").append(total).toString();
			ImageTextItem item;
			for(int i=0;i<total;i++){
				item = (ImageTextItem)cells.elementAt(i);
				if(i == 0 || i == total - 1){
					key = new StringBuilder(String.valueOf(key)).append("-").append(item.getCacheKey()).toString();
				}
				item.recycle();
			}
			cells.removeAllElements();
			attributes.controller.savedIndices.put(key, new Integer(selectedIndex));
		}
		cells = null;
		typeface = null;
		
		super.release();
	}
	
	/**
	 * Sets the current cell to state 1 and cellId to state 0, then scrolls so the new cell's row
	 * stays in view. The row's far edge is minHeight * cellStep. If that edge passes the viewport,
	 * the offset aligns it to the end; if it lies within one step of the offset, the offset aligns
	 * it to the row start. For example, with cellStep 50, height 200 and row 6, offsetStart is
	 * 300, and since 300 - 0 > 200 the scrollOffset becomes 100. Both selectedIndex and cellId
	 * must be valid indices.
	 */
	protected final void selectCell(int cellId){
		ImageTextItem item = (ImageTextItem)cells.elementAt(selectedIndex);
		item.setState(1);
		selectedIndex = cellId;
		item = (ImageTextItem)cells.elementAt(selectedIndex);
		item.setState(0);
		int offsetStart = item.minHeight * cellStep;
		int oldOffset = scrollOffset;
		if(flowMode == 1){
			if(offsetStart - scrollOffset > playerBounds[2]){
				scrollOffset = offsetStart - playerBounds[2];
			}else if(offsetStart - scrollOffset <= cellStep){
				scrollOffset = offsetStart - cellStep;
			}
		}else{
			if(offsetStart - scrollOffset > playerBounds[3]){
				scrollOffset = offsetStart - playerBounds[3];
			}else if(offsetStart - scrollOffset <= cellStep){
				scrollOffset = offsetStart - cellStep;
			}
		}
		// Cell offsets are recomputed only when the scroll offset changed, using each layout's
		// position with scrollOffset subtracted along the scroll axis.
		if(oldOffset != scrollOffset){
			try{
				int total = cells.size();
				for (int i = 0; i < total; i++) {
					item = (ImageTextItem)cells.elementAt(i);
					switch (layoutType) {
					case 1:// X
						item.resetOffsets(playerBounds[0] + i * (cellWidth + cellSpacing) - scrollOffset, playerBounds[1]);
						break;
					case 2:// table
						// With flowMode 1 the roles swap: i / columnCount steps along X and i %
						// columnCount steps down Y.
						int row = i / columnCount;
						int col = i % columnCount;
						if(flowMode == 1){// X
							item.resetOffsets(playerBounds[0] + row * (cellWidth + cellSpacing) - scrollOffset, playerBounds[1] + col * (cellHeight + cellSpacing));
						}else{// Y
							item.resetOffsets(playerBounds[0] + col * (cellWidth + cellSpacing), playerBounds[1] + row * (cellHeight + cellSpacing) - scrollOffset);
						}
						break;
					case 3:// flow
						item.resetOffsets(item.minWidth, playerBounds[1] + (item.minHeight - 1) * (cellHeight + cellSpacing) - scrollOffset);
						break;
					default:// Y
						item.resetOffsets(playerBounds[0], playerBounds[1] + i * (cellHeight + cellSpacing) - scrollOffset);
						break;
					}
				}
				isBusy();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public final void pause() {	
		super.pause();
	}
	
	protected final int getTextLineNumber(){
		return textLineNumber;
	}
	
	/**
	 * Reads border and colour attributes into the cell fields, and the F-prefixed ones into the
	 * focused fields. It then builds the typeface and sets it with the font size on the shared
	 * paint.
	 */
	protected void loadStyle(){
		cellArcHeight = this.readInt("cellArcHeight");
		cellArcWidth = this.readInt("cellArcWidth");
		cellBorder = this.readInt("cellBorder");
		cellFillPaint = attributes.getLong("cellFillPaint");
		cellLinePaint = attributes.getLong("cellLinePaint");
		
		focusedCellBorder = this.readInt("FcellBorder");
		focusedCellFillPaint = attributes.getLong("FcellFillPaint");
		focusedCellLinePaint = attributes.getLong("FcellLinePaint");
		
		// Only the exact value true turns this on.
		useBitmapFont = attributes.getString("useBitmapFont").equals("true");
		String v = attributes.getString("textPosition");
		textPosition = parseAlignment(v);
		v = attributes.getString("Alignment");
		alignment2 = parseAlignment(v);
		String typefaceName = attributes.getString("FontFamily");
		int fs = TextPlayer.parseFontStyle(attributes.getString("FontStyle"));
		typeface = Typeface.create(TextPlayer.parseTypeface(typefaceName),fs);
		fontSize = TextPlayer.parseFontSize(attributes.getString("FontSize"));
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);
		scrollBase = 0;
		focusedLinePaint = attributes.getLong("FocusedLinePaint");
		linePaint = attributes.getLong("LinePaint");
	}

	/**
	 * A true result means a call to loadSource(null) has just rebuilt the menu and cleared loaded,
	 * so calling this has side effects.
	 */
	@Override
	public final boolean isAlive() {
		boolean cv = isBusy() || state == 6;
		if(cv){
			this.loadSource((String)null);
			loaded = false;
		}
		return cv;
	}
	
	/**
	 * Sets flowMode, cellStep, columnCount, totalSize and the margins, and gives each cell its
	 * offsets and its row number in minHeight.
	 */
	protected void layoutCells(){
		if(layoutType == 3){
			flowMode = 0;//Y
			int row = 1;
			int columnStart = -1;
			int rowStart = 0;
			int rowOffset = 0;
			int maxWidth = 0;
			int itemWidth;
			scrollOffset = 0;
			cellStep = cellHeight + cellSpacing;
			columnCount = 0;
			int size = cells.size();
			ImageTextItem item;
			RelativeLayout.LayoutParams params;
			for (int i = 0; i < size; i++) {
				item = (ImageTextItem)cells.elementAt(i);
				item.view.setId(i + 1);
				itemWidth = item.getWidth();
				// Wraps when a cell would pass the bounds width minus 2. With width 300, cells 100
				// wide and spacing 10, the first two sit at rowStart 0 and 110; the third would
				// end at 320, past 298, so it wraps.
				if(rowStart + itemWidth > playerBounds[2] - 2){	// next row
					if(maxWidth < rowStart){
						maxWidth = rowStart;
					}
					rowStart = 0;
					rowOffset += cellStep;
					row++;
					columnStart = -1;
				}else if(row == 1){
					columnCount++;
				}
				columnStart++;
				// minHeight holds the 1-based row number here, which selectCell uses for
				// scrolling.
				item.minHeight = row;
				item.minWidth = playerBounds[0] + cellSpacing + rowStart;
				item.resetOffsets(item.minWidth, playerBounds[1] + cellSpacing + rowOffset);
				params = new RelativeLayout.LayoutParams(cellWidth,cellHeight);
				params.leftMargin = cellSpacing;
				params.topMargin = cellSpacing;
				rowStart += cellSpacing + itemWidth;
				// After a cell ending in a break, the next cell starts two rows further down,
				// leaving one empty row.
				if(item.endsWithBreak){
					row += 2;
					rowOffset += cellStep * 2;
					rowStart = 0;
				}
				if(i > 0){
					if(row == 1){
						params.addRule(RelativeLayout.RIGHT_OF, ((ImageTextItem)cells.elementAt(i - 1))
								.view.getId());
					}else{
						// The cell above is found as if every row held columnCount cells, at index
						// (row - 2) * columnCount + columnStart.
						params.addRule(RelativeLayout.BELOW, ((ImageTextItem)cells.elementAt((row - 2) * columnCount + columnStart))
								.view.getId());
						if(columnStart > 0){
							params.addRule(RelativeLayout.RIGHT_OF, ((ImageTextItem)cells.elementAt(i - 1))
									.view.getId());
						}else{
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						}
					}
				}else{
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				View view2 = item.view;
				// Views are attached later through the handler, in cell order.
				attributes.controller.handler.post(new AddViewRunnable(this,view2,params));
			}
			// Content height is the last row's offset plus one step.
			totalSize = rowOffset + cellStep;
			// Centres horizontally using the widest row that wrapped, clamped at 0.
			marginLeft = (playerBounds[2] - maxWidth) / 2;
			if(marginLeft < 0){
				marginLeft = 0;
			}
			marginTop = 0;
		}else{
			// Tables use visibleCols columns. If that is unset they use visibleRows bands flowing
			// along X, and if both are unset they use 3 columns.
			columnCount = visibleCols;
			scrollOffset = 0;
			flowMode = 0;//Y
			if(layoutType == 1){
				flowMode = 1;//X
				columnCount = 1;
			}else if(layoutType == 0){
				flowMode = 0;//Y
				columnCount = 1;
			}else{
				if(columnCount == 0){
					if(visibleRows != 0){
						columnCount = visibleRows;
						flowMode = 1;//X
					}else{
						columnCount = 3;//default
					}
				}
			}
			int size = cells.size();
			ImageTextItem item;
			if(flowMode == 1){
				cellStep = cellWidth + cellSpacing;
			}else{
				cellStep = cellHeight + cellSpacing;
			}
			// For example, 7 cells in 3 columns with step 60 give 60 * (7 / 3 + 1) = 180; an exact
			// multiple such as 6 cells still adds one extra step.
			totalSize = cellStep * (size / columnCount + 1);
			for (int i = 0; i < size; i++) {
				item = (ImageTextItem)cells.elementAt(i);
				// The 1-based row, or the column for X flow, that selectCell scrolls by.
				item.minHeight = i / columnCount + 1;
				int row = 0,col = 0;
				switch (layoutType) {
				case 1:// X
					item.resetOffsets(playerBounds[0] + i * (cellWidth + cellSpacing), playerBounds[1]);
					break;
				case 2:// table
					row = i / columnCount;
					col = i % columnCount;
					TableRow.LayoutParams param = new TableRow.LayoutParams(cellWidth,cellHeight);
					item.view.setLayoutParams(param);
					TableRow tableRow;
					if(flowMode == 1){// X
						// TableRows are indexed by col in X flow and by row in Y flow, and each is
						// created the first time its index is reached.
						if(((TableLayout)view).getChildCount() <= col){
							tableRow = new TableRow(attributes.controller.getActivity());
							((TableLayout)this.view).addView(tableRow,new TableLayout.LayoutParams());
						}else{
							tableRow = (TableRow)((TableLayout)view).getChildAt(col);
						}
						item.resetOffsets(playerBounds[0] + row * (cellWidth + cellSpacing) - scrollOffset, playerBounds[1] + col * (cellHeight + cellSpacing));
					}else{// Y
						if(((TableLayout)view).getChildCount() <= row){
							tableRow = new TableRow(attributes.controller.getActivity());
							((TableLayout)this.view).addView(tableRow,new TableLayout.LayoutParams());
						}else{
							tableRow = (TableRow)((TableLayout)view).getChildAt(row);
						}
						item.resetOffsets(playerBounds[0] + col * (cellWidth + cellSpacing), playerBounds[1] + row * (cellHeight + cellSpacing) - scrollOffset);
					}
					tableRow.addView(item.view);
					break;
				default:// Y		
					// List cells get AbsListView params for the adapter; the view itself is not
					// added here.
					AbsListView.LayoutParams lvParams = new AbsListView.LayoutParams(cellWidth,cellHeight);
					item.view.setLayoutParams(lvParams);
					item.resetOffsets(playerBounds[0], playerBounds[1] + i * (cellHeight + cellSpacing));
					break;
				}
			}
			switch (layoutType) {
			case 1:
				marginLeft = 0;
				// Centres one cell height vertically; for example, a height of 200 and a cell of
				// 80 give 60.
				marginTop = (playerBounds[3] - cellHeight) / 2;
				if(marginTop < 0){
					marginTop = 0;
				}
				break;
			case 2:
				if(flowMode == 1){
					marginLeft = 0;
					// The band is columnCount cells plus the gaps between them; for example, 3
					// cells of 80 with spacing 10 give 260.
					int h = cellHeight*columnCount + cellSpacing*(columnCount - 1);
					marginTop = (playerBounds[3] - h) / 2;
					if(marginTop < 0){
						marginTop = 0;
					}
				}else{
					marginTop = 0;
					int w = cellWidth*columnCount + cellSpacing*(columnCount - 1);
					marginLeft = (playerBounds[2] - w) / 2;
					if(marginLeft < 0){
						marginLeft = 0;
					}
				}
				break;
			default:
				marginTop = 0;
				// Centres the single list column within the bounds width, clamped at 0.
				marginLeft = (playerBounds[2] - cellWidth) / 2;
				if(marginLeft < 0){
					marginLeft = 0;
				}
				break;
			}
		}
	}
}//end class
