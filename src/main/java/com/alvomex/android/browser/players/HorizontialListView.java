package com.alvomex.android.browser.players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * AdapterView that lays the adapter's cells out left to right and scrolls them horizontally.
 * Only the cells in view are attached; cells leaving the view are handed back to the adapter as
 * convert views. Touches go through a GestureDetector with a HorizontalGestureListener, which
 * moves scrollX and reports taps to the item listeners; each layout pass applies scrollX (or the
 * running fling) to the cells, and a LayoutRequester keeps passes coming while a fling runs.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	/** The cells' source; read by HorizontalGestureListener for item ids. */
	ListAdapter adapter;

	/** Adapter position just before the first attached cell, so -1 at the start. */
	int firstPosition = -1;

	/** Requested scroll offset in pixels; HorizontalGestureListener changes it under this lock. */
	int scrollX = 0;

	OnItemClickListener onItemClickListener;

	OnItemSelectedListener onItemSelectedListener;

	/** Adapter position just after the last attached cell. */
	private int m_lastPosition = 0;

	/** Scroll offset the attached cells are currently laid out for. */
	private int m_currentX = 0;

	/** Largest offset; unknown (MAX_VALUE) until the last cell has been laid out. */
	private int m_maxX = Integer.MAX_VALUE;

	/** Left edge of the first attached cell, relative to this view. */
	private int m_displayOffset = 0;

	private int m_selectedPosition = INVALID_POSITION;

	private final Scroller m_scroller;

	private final GestureDetector m_gestureDetector;

	private final HorizontalAdapterObserver m_observer;

	private final LayoutRequester m_layoutRequester;

	private final LinkedList<View> m_recycled = new LinkedList<View>();

	public HorizontialListView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		m_scroller = new Scroller(p_context);
		m_gestureDetector = new GestureDetector(p_context, new HorizontalGestureListener(this));
		m_observer = new HorizontalAdapterObserver(this);
		m_layoutRequester = new LayoutRequester(this);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Replaces the adapter and starts again from the first cell at offset 0.
	 */
	@Override
	public void setAdapter(ListAdapter p_adapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(m_observer);
		}
		adapter = p_adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(m_observer);
		}
		synchronized (this) {
			firstPosition = -1;
			m_lastPosition = 0;
			scrollX = 0;
			m_currentX = 0;
			m_maxX = Integer.MAX_VALUE;
			m_displayOffset = 0;
			m_selectedPosition = INVALID_POSITION;
			m_scroller.forceFinished(true);
		}
		m_recycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener p_listener) {
		super.setOnItemClickListener(p_listener);
		onItemClickListener = p_listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener p_listener) {
		super.setOnItemSelectedListener(p_listener);
		onItemSelectedListener = p_listener;
	}

	/**
	 * The attached view of the selected cell, or null when it is scrolled out of view.
	 */
	@Override
	public View getSelectedView() {
		int v_index = m_selectedPosition - firstPosition - 1;
		if (v_index >= 0 && v_index < getChildCount()) {
			return getChildAt(v_index);
		}
		return null;
	}

	/**
	 * Selects a cell and scrolls it fully into view. Cells are taken to share the width of the
	 * attached ones, as the menu's cells do.
	 */
	@Override
	public void setSelection(int p_position) {
		m_selectedPosition = p_position;
		if (getChildCount() == 0 || p_position < 0) {
			return;
		}
		int v_cellWidth = getChildAt(0).getMeasuredWidth();
		int v_cellLeft = p_position * v_cellWidth;
		synchronized (this) {
			int v_target = scrollX;
			if (v_cellLeft < scrollX) {
				v_target = v_cellLeft;
			} else if (v_cellLeft + v_cellWidth > scrollX + getWidth()) {
				v_target = v_cellLeft + v_cellWidth - getWidth();
			}
			m_scroller.forceFinished(true);
			m_scroller.startScroll(scrollX, 0, v_target - scrollX, 0);
		}
		requestLayout();
	}

	/** A touch going down stops any fling; the gesture is always taken. */
	boolean handleDown() {
		m_scroller.forceFinished(true);
		return true;
	}

	/** Flings from the current offset; a leftward swipe (negative velocity) moves forward. */
	boolean handleFling(float p_velocityX) {
		synchronized (this) {
			m_scroller.fling(scrollX, 0, (int) -p_velocityX, 0, 0, m_maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent p_event) {
		boolean v_handled = super.dispatchTouchEvent(p_event);
		return m_gestureDetector.onTouchEvent(p_event) || v_handled;
	}

	@Override
	protected void onLayout(boolean p_changed, int p_left, int p_top, int p_right, int p_bottom) {
		super.onLayout(p_changed, p_left, p_top, p_right, p_bottom);
		if (adapter == null) {
			return;
		}
		layoutCells();
		// The end of the list may only become known in this pass; an offset past it is pulled
		// back at once, so the list is never drawn empty.
		if (m_currentX > m_maxX) {
			layoutCells();
		}
		if (!m_scroller.isFinished()) {
			post(m_layoutRequester);
		}
	}

	/**
	 * Applies the running fling or the requested offset, clamped to the known ends, to the cells.
	 */
	private void layoutCells() {
		int v_dx;
		synchronized (this) {
			if (m_scroller.computeScrollOffset()) {
				scrollX = m_scroller.getCurrX();
			}
			if (scrollX <= 0) {
				scrollX = 0;
				m_scroller.forceFinished(true);
			}
			if (scrollX >= m_maxX) {
				scrollX = m_maxX;
				m_scroller.forceFinished(true);
			}
			// Positive when the content moves right (offset decreasing).
			v_dx = m_currentX - scrollX;
			m_currentX = scrollX;
		}
		removeHiddenCells(v_dx);
		fillCells(v_dx);
		positionCells(v_dx);
	}

	private void removeHiddenCells(int p_dx) {
		View v_child = getChildAt(0);
		while (v_child != null && v_child.getRight() + p_dx <= 0) {
			m_displayOffset += v_child.getMeasuredWidth();
			m_recycled.offer(v_child);
			removeViewInLayout(v_child);
			firstPosition++;
			v_child = getChildAt(0);
		}
		v_child = getChildAt(getChildCount() - 1);
		while (v_child != null && v_child.getLeft() + p_dx >= getWidth()) {
			m_recycled.offer(v_child);
			removeViewInLayout(v_child);
			m_lastPosition--;
			v_child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillCells(int p_dx) {
		// Edges are in the coordinates of the previous pass, before p_dx is applied.
		int v_right = m_displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			v_right += getChildAt(i).getMeasuredWidth();
		}
		int v_count = adapter.getCount();
		while (v_right + p_dx < getWidth() && m_lastPosition < v_count) {
			View v_child = adapter.getView(m_lastPosition, m_recycled.poll(), this);
			addAndMeasure(v_child, -1);
			v_right += v_child.getMeasuredWidth();
			if (m_lastPosition == v_count - 1) {
				m_maxX = Math.max(0, m_currentX + p_dx + v_right - getWidth());
			}
			m_lastPosition++;
		}
		int v_left = m_displayOffset;
		while (v_left + p_dx > 0 && firstPosition >= 0) {
			View v_child = adapter.getView(firstPosition, m_recycled.poll(), this);
			addAndMeasure(v_child, 0);
			v_left -= v_child.getMeasuredWidth();
			m_displayOffset = v_left;
			firstPosition--;
		}
	}

	private void addAndMeasure(View p_child, int p_index) {
		ViewGroup.LayoutParams v_lp = p_child.getLayoutParams();
		if (v_lp == null) {
			v_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(p_child, p_index, v_lp, true);
		int v_widthSpec = v_lp.width >= 0
				? MeasureSpec.makeMeasureSpec(v_lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int v_heightSpec = v_lp.height >= 0
				? MeasureSpec.makeMeasureSpec(v_lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(),
						v_lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY
								: MeasureSpec.AT_MOST);
		p_child.measure(v_widthSpec, v_heightSpec);
	}

	private void positionCells(int p_dx) {
		m_displayOffset += p_dx;
		int v_left = m_displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			int v_width = v_child.getMeasuredWidth();
			v_child.layout(v_left, 0, v_left + v_width, v_child.getMeasuredHeight());
			v_left += v_width;
		}
	}
}
