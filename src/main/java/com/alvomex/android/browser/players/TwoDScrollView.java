package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * FrameLayout that scrolls its content both horizontally and vertically. Children are measured
 * without bounds on any axis they do not fix, so they may be larger than the view; a MATCH_PARENT
 * child is never smaller than the view. scrollTo is clamped to the content. Dragging and flinging
 * scroll only while setScroll is on (the default); scrollTo works either way, which is what
 * AutoScroll uses. setBorder draws a frame over the visible area.
 */
public class TwoDScrollView extends FrameLayout {

	private boolean m_scrollEnabled = true;

	private final Paint m_borderPaint = new Paint();

	private int m_borderWidth = 0;

	private final OverScroller m_scroller;

	private VelocityTracker m_velocityTracker;

	private final int m_touchSlop;

	private final int m_minFlingVelocity;

	private final int m_maxFlingVelocity;

	private boolean m_isDragging = false;

	private float m_lastX;

	private float m_lastY;

	public TwoDScrollView(Context p_context) {
		super(p_context);
		m_scroller = new OverScroller(p_context);
		ViewConfiguration v_config = ViewConfiguration.get(p_context);
		m_touchSlop = v_config.getScaledTouchSlop();
		m_minFlingVelocity = v_config.getScaledMinimumFlingVelocity();
		m_maxFlingVelocity = v_config.getScaledMaximumFlingVelocity();
		m_borderPaint.setStyle(Paint.Style.STROKE);
		m_borderPaint.setAntiAlias(false);
	}

	/**
	 * Turns drag and fling scrolling on or off. Programmatic scrollTo is not affected.
	 */
	public void setScroll(boolean p_enabled) {
		m_scrollEnabled = p_enabled;
		if (!p_enabled) {
			m_isDragging = false;
			m_scroller.forceFinished(true);
		}
	}

	/**
	 * Draws a frame of the given ARGB colour and width in pixels around the visible area. A width
	 * of 0 or less removes it. Safe to call from any thread.
	 */
	public void setBorder(int p_color, int p_width) {
		m_borderPaint.setColor(p_color);
		m_borderPaint.setStrokeWidth(p_width);
		m_borderWidth = p_width;
		postInvalidate();
	}

	@Override
	protected void measureChildWithMargins(View p_child, int p_parentWidthSpec, int p_widthUsed,
			int p_parentHeightSpec, int p_heightUsed) {
		LayoutParams v_lp = (LayoutParams) p_child.getLayoutParams();
		p_child.measure(getFreeSpec(v_lp.width), getFreeSpec(v_lp.height));
	}

	private static int getFreeSpec(int p_size) {
		if (p_size >= 0) {
			return MeasureSpec.makeMeasureSpec(p_size, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int p_widthSpec, int p_heightSpec) {
		// FrameLayout's own pass would re-measure MATCH_PARENT children to the view size, so the
		// content size is gathered here instead.
		int v_contentW = 0;
		int v_contentH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			if (v_child.getVisibility() != GONE) {
				measureChildWithMargins(v_child, p_widthSpec, 0, p_heightSpec, 0);
				LayoutParams v_lp = (LayoutParams) v_child.getLayoutParams();
				v_contentW = Math.max(v_contentW, v_child.getMeasuredWidth() + v_lp.leftMargin + v_lp.rightMargin);
				v_contentH = Math.max(v_contentH, v_child.getMeasuredHeight() + v_lp.topMargin + v_lp.bottomMargin);
			}
		}
		v_contentW = Math.max(v_contentW + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		v_contentH = Math.max(v_contentH + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(v_contentW, p_widthSpec), resolveSize(v_contentH, p_heightSpec));
		// A MATCH_PARENT child smaller than the view is stretched to the view, so its own gravity
		// and rules still see the whole box.
		int v_width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int v_height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			if (v_child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams v_lp = (LayoutParams) v_child.getLayoutParams();
			int v_w = v_child.getMeasuredWidth();
			int v_h = v_child.getMeasuredHeight();
			int v_fillW = v_width - v_lp.leftMargin - v_lp.rightMargin;
			int v_fillH = v_height - v_lp.topMargin - v_lp.bottomMargin;
			boolean v_stretch = false;
			if (v_lp.width == LayoutParams.MATCH_PARENT && v_w < v_fillW) {
				v_w = v_fillW;
				v_stretch = true;
			}
			if (v_lp.height == LayoutParams.MATCH_PARENT && v_h < v_fillH) {
				v_h = v_fillH;
				v_stretch = true;
			}
			if (v_stretch) {
				v_child.measure(MeasureSpec.makeMeasureSpec(v_w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(v_h, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean p_changed, int p_left, int p_top, int p_right, int p_bottom) {
		super.onLayout(p_changed, p_left, p_top, p_right, p_bottom);
		// Gravity only places a child that fits. A larger child starts at the top-left edge, so
		// the whole of it can be scrolled to.
		int v_width = p_right - p_left - getPaddingLeft() - getPaddingRight();
		int v_height = p_bottom - p_top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			LayoutParams v_lp = (LayoutParams) v_child.getLayoutParams();
			int v_w = v_child.getMeasuredWidth();
			int v_h = v_child.getMeasuredHeight();
			int v_l = v_child.getLeft();
			int v_t = v_child.getTop();
			if (v_w + v_lp.leftMargin + v_lp.rightMargin > v_width) {
				v_l = getPaddingLeft() + v_lp.leftMargin;
			}
			if (v_h + v_lp.topMargin + v_lp.bottomMargin > v_height) {
				v_t = getPaddingTop() + v_lp.topMargin;
			}
			v_child.layout(v_l, v_t, v_l + v_w, v_t + v_h);
		}
		scrollTo(getScrollX(), getScrollY());
	}

	private int getMaxScrollX() {
		int v_max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			LayoutParams v_lp = (LayoutParams) v_child.getLayoutParams();
			v_max = Math.max(v_max, v_child.getRight() + v_lp.rightMargin + getPaddingRight() - getWidth());
		}
		return v_max;
	}

	private int getMaxScrollY() {
		int v_max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v_child = getChildAt(i);
			LayoutParams v_lp = (LayoutParams) v_child.getLayoutParams();
			v_max = Math.max(v_max, v_child.getBottom() + v_lp.bottomMargin + getPaddingBottom() - getHeight());
		}
		return v_max;
	}

	/**
	 * Clamped to the content, so a position past the end stops at the last visible part.
	 */
	@Override
	public void scrollTo(int p_x, int p_y) {
		int v_x = Math.max(0, Math.min(p_x, getMaxScrollX()));
		int v_y = Math.max(0, Math.min(p_y, getMaxScrollY()));
		if (v_x != getScrollX() || v_y != getScrollY()) {
			super.scrollTo(v_x, v_y);
		}
	}

	@Override
	public void computeScroll() {
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), m_scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	private boolean canScroll() {
		return m_scrollEnabled && (getMaxScrollX() > 0 || getMaxScrollY() > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent p_event) {
		if (!canScroll()) {
			return false;
		}
		switch (p_event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_lastX = p_event.getX();
			m_lastY = p_event.getY();
			// A touch during a fling stops it and takes over the scrolling.
			m_isDragging = !m_scroller.isFinished();
			m_scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!m_isDragging) {
				float v_dx = Math.abs(p_event.getX() - m_lastX);
				float v_dy = Math.abs(p_event.getY() - m_lastY);
				if ((v_dx > m_touchSlop && getMaxScrollX() > 0)
						|| (v_dy > m_touchSlop && getMaxScrollY() > 0)) {
					m_isDragging = true;
					m_lastX = p_event.getX();
					m_lastY = p_event.getY();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_isDragging = false;
			break;
		default:
			break;
		}
		return m_isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		if (!canScroll()) {
			return super.onTouchEvent(p_event);
		}
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(p_event);
		switch (p_event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_scroller.forceFinished(true);
			m_lastX = p_event.getX();
			m_lastY = p_event.getY();
			m_isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float v_x = p_event.getX();
			float v_y = p_event.getY();
			int v_dx = (int) (m_lastX - v_x);
			int v_dy = (int) (m_lastY - v_y);
			if (!m_isDragging && (Math.abs(v_dx) > m_touchSlop || Math.abs(v_dy) > m_touchSlop)) {
				m_isDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (m_isDragging) {
				// Dragging up or left moves the content forward, as in ScrollBarEnable.
				scrollTo(getScrollX() + v_dx, getScrollY() + v_dy);
				m_lastX -= v_dx;
				m_lastY -= v_dy;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (m_isDragging) {
				m_velocityTracker.computeCurrentVelocity(1000, m_maxFlingVelocity);
				int v_vx = (int) m_velocityTracker.getXVelocity();
				int v_vy = (int) m_velocityTracker.getYVelocity();
				if (Math.abs(v_vx) > m_minFlingVelocity || Math.abs(v_vy) > m_minFlingVelocity) {
					m_scroller.fling(getScrollX(), getScrollY(), -v_vx, -v_vy, 0,
							getMaxScrollX(), 0, getMaxScrollY());
					postInvalidateOnAnimation();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void endDrag() {
		m_isDragging = false;
		if (m_velocityTracker != null) {
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas p_canvas) {
		super.dispatchDraw(p_canvas);
		if (m_borderWidth > 0) {
			// The canvas is already shifted by the scroll, so the frame follows the visible area.
			float v_half = m_borderWidth / 2f;
			p_canvas.drawRect(getScrollX() + v_half, getScrollY() + v_half,
					getScrollX() + getWidth() - v_half, getScrollY() + getHeight() - v_half,
					m_borderPaint);
		}
	}
}
