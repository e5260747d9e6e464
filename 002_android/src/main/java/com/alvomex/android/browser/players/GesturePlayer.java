/*
 * Base for players that put their own Android view on a DocumentView page and turn touches into
 * mode changes on the parent player. The constructor keeps a copy of the starting coordinates.
 * attach inserts the view at a z-position, with layout params taken from those coordinates, and
 * stop removes the view and restores the copy. Property and position animations edit the
 * coordinate array in place through applyBounds, which honours the anchor, and then queue a layout
 * task. setMode builds touchFlags, which decide how onTouch routes events to onPress, doTap2 and
 * onSingleTap.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.exedoc.ActorHost;
import com.alvomex.android.browser.exedoc.DocumentView;
import com.alvomex.android.browser.exedoc.ExeDocController;

public abstract class GesturePlayer extends BasePlayer implements GestureDetector.OnGestureListener, View.OnTouchListener {

	protected int scrollOffsetX = 0;
	protected int scrollOffsetY = 0;
	protected int lineOffset = 0;
	/**
	 * Bit set built by setMode: 1 reacts to ACTION_DOWN, 2 to taps recognised by the gesture
	 * detector, and 4 to ACTION_UP, while 8 is only recorded; this class only ORs bits in.
	 */
	protected int touchFlags;
	protected GestureDetector gestureDetector;
	protected DocumentView page;
	/**
	 * Set by attach: the live coordinate array when the page is empty, otherwise a five-entry
	 * copy; TextListPlayer writes its drawn box into it when the text overflows.
	 */
	protected int[] savedBounds;
	protected int[] savedBounds2;
	protected View view;
	protected boolean active = false;

	protected ScrollHelper scroller;

	private Runnable tapTask;
	/**
	 * Anchor code from the "anchor" attribute: 1 keeps the right edge fixed, 2 the bottom, 3 both
	 * and 4 the centre; any other value keeps the top-left corner.
	 */
	private int alignment = 0;
	/**
	 * Coordinates at construction; Scale multiplies these rather than the current size, and stop
	 * copies them back.
	 */
	private int[] originalBounds;

	public GesturePlayer(ActorHost atts) {
		super(atts);
		int[] bounds = context.getCoordinates().getValues();
    	// Copied entry by entry because applyBounds edits the array getValues returns in place,
    	// which would otherwise change this copy too.
    	originalBounds = new int[bounds.length];
    	for ( int i=0; i < bounds.length; i++ ) {
    		originalBounds[i] = bounds[i];
    	}
	}

	@Override
	protected void loadSource(String method) {
		// A null method reloads every setting, and a name reloads only that one. Turning one
		// direction off keeps the scroller only while the other direction is still on; otherwise
		// the scroller is dropped.
		if ( method == null || method.equals("VScroll") ) {
			String text = attributes.getString("VScroll");
			if ( text != null && text.equals("true") ) {
				if ( scroller == null ) {
					scroller = new ScrollHelper(this);
				}
				scroller.verticalScroll = true;
			} else if ( scroller != null && scroller.horizontalScroll ) {
				scroller.verticalScroll = false;
			} else {
				scroller = null;
			}
		}

		if ( method == null || method.equals("HScroll") ) {
			String text = attributes.getString("HScroll");
			if ( text != null && text.equals("true") ) {
				if ( scroller == null ) {
					scroller = new ScrollHelper(this);
				}
				scroller.horizontalScroll = true;
			} else if ( scroller != null && scroller.verticalScroll ) {
				scroller.horizontalScroll = false;
			} else {
				scroller = null;
			}
		}
		if ( method == null || method.equals("anchor") ) {
			alignment = attributes.getInt("anchor");
		}
	}

	/**
	 * Resolves the name through the attributes, then picks a source: http or https URLs load
	 * asynchronously with the result going to listener, and bundled resources are decoded from the
	 * document's blobs. "Res/" names become remote URLs when the controller uses remote resources,
	 * and other names go to the controller. A player that is not enabled loads the name through
	 * ImageLoader directly. Returns null when decoding fails or no blob exists.
	 */
	protected final Bitmap loadBitmap(String bmpName, BitmapCallback listener ) {
		Bitmap b = null;
		if (attributes != null) {
			bmpName = attributes.resolve(bmpName, this, null);
			bmpName = bmpName.trim();
		}
		if ( bmpName.startsWith("http://") || bmpName.startsWith("https://") ) {
			// An async load returns at once; TextListPlayer's drawLines draws nothing while loaded
			// stays true, and its isAlive resets it.
			loaded = true;
			b = ImageLoader.loadBitmapAsync(bmpName, listener);
		} else if ( enabled ) {
			int id = attributes.findResource(bmpName, this);
			if ( id != -1 ) {
				byte[] data = ExeDocController.loadBlob(id);
				if ( data != null ) {
					try {
						b = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch ( Exception e ) {
						b = null;
					}
				}
			} else if ( attributes.controller.usesRemoteResources() && bmpName.startsWith( "Res/" ) ) {
				loaded = true;
				b = ImageLoader.loadBitmapAsync(attributes.controller.getResourceUrl(bmpName), listener);
			} else {
				ExeDocController ctrl = attributes.controller;
				// strip the path prefixes of bundled resources
				if ( bmpName.startsWith("/")) {
					bmpName = bmpName.substring(1);
				} else if ( bmpName.startsWith("Res/") ) {
					bmpName = bmpName.substring(4);
				} else if ( bmpName.startsWith("resource:/")) {
					bmpName = bmpName.substring("resource:/".length());
				}
				// Only one prefix is stripped: "/img/a.png" becomes "img/a.png", but "/Res/a.png"
				// becomes "Res/a.png".
				b = ctrl.loadBitmap(bmpName);
			}
		} else {
				b = ImageLoader.loadBitmap(bmpName);

		}
		return b;

	}

	protected final Bitmap loadBitmap(String bmpName) {
		return loadBitmap(bmpName, this);
	}

	protected void onSingleTap() {
		if ( parent != null && parent.acceptsInput() ) {
			parent.setMode(5);
		}
	}

	@Override
	public void setMode(int mode) {
		if ( view != null ) {
			int flag = 0;
			switch(mode) {
			case 4:
				flag = 1;
				break;
			case 7:
				flag = 2;
				break;
			case 5:
				flag = 4;
				break;
			case 6:
				flag = 8;
				break;
			}
			touchFlags |= flag;
			if ( (flag & 1) > 0 || (flag & 4) > 0 ) {
				view.setOnTouchListener(this);
			}
			if ( (flag & 2) > 0 && gestureDetector == null ) {
				view.setOnTouchListener(this);
				gestureDetector = new GestureDetector(view.getContext(),this);
			}

		}
	}

	@Override
	public void advance(int event, long timestamp) {
		super.advance(event, timestamp);
	}

	protected void onTick(long timestamp) {
	}

	/**
	 * A view already on this page stays where it is and position is ignored; a view under another
	 * parent is detached first, since an Android view can have only one parent. The position is
	 * clamped to 0..childCount: with three children, 7 becomes 3 and -2 becomes 0.
	 */
	private void addViewAt(int position, ViewGroup.LayoutParams params) {
		if ( view.getParent() != null ) {
			if ( page.getView() == view.getParent() ) {
				return;
			} else {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		position = position < 0 ? 0 : ((ViewGroup) page.getView()).getChildCount() < position ? ((ViewGroup) page.getView()).getChildCount() : position;
		((ViewGroup) page.getView()).addView(view, position, params);
	}

	/**
	 * page must be set before addViewAt, which inserts into page's view. For a non-empty page the
	 * coordinate array must hold at least five values.
	 */
	public void attach(DocumentView cp,  long update, int zpos) {
		int[] bounds0 = context.getCoordinates().getValues();
		if ( cp.isEmpty() ) {
			savedBounds = bounds0;
		} else {
			savedBounds = new int[5];
			savedBounds[0] = bounds0[0];
			savedBounds[1] = bounds0[1];
			savedBounds[2] = bounds0[2];
			savedBounds[3] = bounds0[3];
			savedBounds[4] = bounds0[4];
			savedBounds2 = new int[5];
		}
        super.play();
        page = cp;

		if ( page.getView() instanceof RelativeLayout ) {
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(bounds0[2], bounds0[3] );
			// Negative offsets are clamped to the edge: bounds {-10, 20, 100, 50} give a 100x50
			// box with left 0 and top 20.
			params.leftMargin = bounds0[0] >= 0 ? bounds0[0] : 0;
			params.topMargin = bounds0[1] >= 0 ? bounds0[1] : 0;
			addViewAt(zpos, params);
		} else if ( page.getView() instanceof LinearLayout ) {
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(bounds0[2], ViewGroup.LayoutParams.FILL_PARENT );
			if ( ((LinearLayout) page.getView()).getOrientation() == LinearLayout.VERTICAL  ) {
				params.leftMargin = bounds0[0];
			}
			addViewAt(zpos, params);
		} else {
			Double.parseDouble(" setMargins ");
		}
		if ( active ) {
			onAttached();
		} else {
			onDetached2();
		}
	}

	public void onVisibility(boolean active) {}



    @Override
    protected final void applyProperty(String pname, String mode, float value) {
    	// Changes apply only while isBusy() holds. For Width and Height, mode "sum" adds value to
    	// the current size, and any other mode, "replace" included, uses value as the new size.
    	// Example: width 100, sum 20, anchor 1 gives width 120 and moves x by -20, so the right
    	// edge stays put.
    	if ( isBusy() ) {
    		int[] bounds = context.getCoordinates().getValues();
    		if ( pname.equals("Width")) {
    			int oldWidth = bounds[2];
    			if ( mode.equals("sum") ) {
    				value = ( ( bounds[2] ) + value );
    			} else if ( mode.equals("replace") ) {

    			}
    			applyBounds(pname, bounds, oldWidth, 0, value, 0);
    		} else if ( pname.equals("Height")) {
    			int oldHeight = bounds[3];
    			if ( mode.equals("sum") ) {
    				value = ( ( bounds[3] ) + value );
    			} else if ( mode.equals("replace") ) {

    			}
    			applyBounds(pname, bounds, oldHeight, 0, value, 0);
    		} else if ( pname.equals("Scale")) {
    			// Scale is relative to the original size: an original of 80x40 at 1.5 gives 120x60
    			// whatever the current scale, and the current size is passed for the anchor shift.
    			applyBounds(pname, bounds, bounds[2], bounds[3], (int) (originalBounds[2] * value ), (int) (originalBounds[3] * value ) );
    		} else if ( pname.equals("FillPaint") ) {
                onTick( ((int) value) | 0xFF000000L );
            } else if ( pname.equals("LinePaint")) {
            	onPause( ((int) value) | 0xFF000000L );
            }
    		if ( tapTask == null ) {
    			tapTask = new PlayerLayoutTask( this );
    		}
        	// Removing the pending post first leaves a single layout task queued however many
        	// properties change, and front-of-queue posting runs it before other queued messages.
        	attributes.controller.handler.removeCallbacks(tapTask);
        	attributes.controller.handler.postAtFrontOfQueue(tapTask);
    	}
	}

    @Override
    protected final void applyValues(float[] values) {
    	if ( isBusy() ) {
    		int deltaX = 0;
    		int deltaY = 0;
    		int[] bounds = context.getCoordinates().getValues();
    		int oldX = bounds[0];
    		int oldY = bounds[1];

    		applyBounds("Position", bounds, 0, 0, values[0], values[1]);
    		deltaX = Math.abs(((int) values[0]) - oldX);
			deltaY = Math.abs(((int) values[1]) - oldY);
    	}
	}

    // resizes or moves the box while keeping the side given by the anchor in place
    private void applyBounds(String pname, int[] bounds, int targetWidth, int targetHeight, float newWidth, float newHeight) {
		if ( pname.equals("Width")) {
			bounds[2] = (int) newWidth;
			switch (alignment) {
			case 1:
			case 3:
				bounds[0] += ( targetWidth - bounds[2] );
				break;
    		case 4:
               // Centring needs an even size change to split exactly, so an odd change moves the
               // new size one pixel toward the unrounded value. Example: old 100 and newWidth 95.7
               // give 95, a change of 5, so the size becomes 96 and x += 2; 95.2 gives 94 and x +=
               // 3.
               if ( (( targetWidth - bounds[2] ) % 2) != 0 ) {
	           		if ( ((float) newWidth - ( bounds[2] ) ) >= 0.5f ) {
	            		bounds[2]++;
	            	} else {
	            		bounds[2]--;
	            	}
               }
	           	bounds[0] += ( targetWidth - bounds[2] ) / 2;
	           	break;
            }
		} else if ( pname.equals("Height")) {
			bounds[3] = (int) newWidth;
			switch (alignment) {
            case 2:
			case 3:
            	bounds[1] += ( targetWidth - bounds[3] );
                break;
            case 4:
               if ( (( targetWidth - bounds[3] ) % 2) != 0 ) {
	           		if ( ((float) newWidth - ( bounds[3] ) ) >= 0.5f ) {
	            		bounds[3]++;
	            	} else {
	            		bounds[3]--;
	            	}
               }
               	bounds[1] += ( targetWidth - bounds[3] ) / 2;
               	break;
			}
		} else if ( pname.equals("Scale")) {
			bounds[2] = (int) newWidth;
			bounds[3] = (int) newHeight;
			switch (alignment) {
            case 1:
            	bounds[0] += ( targetWidth - bounds[2] );
                break;
            case 2:
            	bounds[1] += ( targetHeight - bounds[3] );
                break;
            case 3:
            	bounds[0] += ( targetWidth - bounds[2] );
            	bounds[1] += ( targetHeight - bounds[3] );
                break;
            case 4:
               if ( (( targetWidth - bounds[2] ) % 2) != 0 ) {
	           		if ( ((float) newWidth - ( bounds[2] ) ) >= 0.5f ) {
	            		bounds[2]++;
	            	} else {
	            		bounds[2]--;
	            	}
               }
               	if ( (( targetHeight - bounds[3] ) % 2) != 0 ) {
	           		if ( ((float) newHeight - ( bounds[3] ) ) >= 0.5f ) {
	            		bounds[3]++;
	            	} else {
	            		bounds[3]--;
	            	}
                }
                bounds[0] += ( targetWidth - bounds[2] ) / 2;
                bounds[1] += ( targetHeight - bounds[3] ) / 2;
               	break;
            }
		} else if ( pname.equals("Position") ) {
			// For Position the values name the anchored point: anchor 1 treats x as the right edge
			// (x = value - width) and 4 as the centre, so x 200 with width 50 gives 175.
			bounds[0] = (int) newWidth;
			bounds[1] = (int) newHeight;
			switch (alignment) {
    		case 1:
            	bounds[0] = (int) ((newWidth -  ( bounds[2] ) ) );
                break;
            case 2:
            	bounds[1] = (int) ((newHeight - ( bounds[3] ) ) );
                break;
            case 3:
            	bounds[0] = (int) ((newWidth -  ( bounds[2] ) ) );
            	bounds[1] = (int) ((newHeight - ( bounds[3] ) ));
                break;
            case 4:
            	bounds[0] = (int) ((2.0f * newWidth -  (bounds[2])) / 2.0f);
            	bounds[1] = (int) ((2.0f * newHeight -  (bounds[3])) / 2.0f);
            	break;
            }
		}
	}

	@Override
	public void onAttached() {
		active = true;
	}

	@Override
	public void onDetached2() {
		active = false;
	}

	@Override
	public void stop() {
		super.stop();
		int[] bounds = context.getCoordinates().getValues();
		page.removeItem(this);
		int[] newBounds = context.getCoordinates().getValues();
		// restore the bounds the player was created with
		for ( int i=0; i < newBounds.length; i++) {
			bounds[i] = originalBounds[i];
		}
		if ( view != null ) {
			if ( page.getView() instanceof ViewGroup ) {
				((ViewGroup) page.getView()).removeView(view);
			} else {
				Double.parseDouble("");
			}
		}
	}

	@Override
	public void release() {
		super.release();
		if ( scroller != null ) {
			scroller.detach();
			scroller = null;
		}
		page = null;
		savedBounds = null;
		savedBounds2 = null;
		originalBounds = null;
		view.setOnTouchListener(null);
		view = null;
		gestureDetector = null;
		tapTask = null;
	}

	@Override
	public final void beginLoad(long timestamp) {
		super.beginLoad(timestamp);
	}

	protected void onPause(long color) {}
	protected void onPress() {
		if ( parent != null && parent.acceptsInput() ) {
			parent.setMode(4);
		}
	}

	protected void doTap2() {
		if ( parent != null && parent.acceptsInput() ) {
			System.out.println(" VsbPlayer doTap()");
			parent.setMode(7);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println(" JMM onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		System.out.println(" JMM onFling");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println(" JMM onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
		System.out.println(" JMM onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println(" JMM onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println(" JMM onSingleTapUp");
		return ( touchFlags & 2 ) > 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println(" JMM onTouch " + event);
		if ( ( touchFlags & 1 ) > 0 && event.getAction() == MotionEvent.ACTION_DOWN ) {
			System.out.println(" JMM onTouch ACTION_DOWN");
			onPress();
			if ( ( touchFlags & 2 ) > 0 && gestureDetector != null ) {
				gestureDetector.onTouchEvent(event);
			}
			return true;
		} else if ( ( touchFlags & 4 ) > 0 && event.getAction() == MotionEvent.ACTION_UP ) {
			System.out.println(" JMM onTouch ACTION_UP");
			if ( ( touchFlags & 2 ) > 0 && gestureDetector != null ) {
				if (gestureDetector.onTouchEvent(event)) {
					System.out.println(" 1 JMM onTouch >> ");
					doTap2();
				}
			}
			onSingleTap();
			return true;
		} else {
			// Other events are consumed while the detector runs, or with bit 4 alone, so the later
			// ACTION_UP still reaches this listener.
			if ( gestureDetector != null ) {
				if ( ( touchFlags & 2 ) > 0 ) {
					if (gestureDetector.onTouchEvent(event)) {
						System.out.println(" 2 JMM onTouch >> ");
						doTap2();
					}
					return true;
				}
			} else if ( (touchFlags & 4) > 0 ) {
				return true;
			}
		}
		return false;
	}

	protected final boolean isActive() {
		return active;
	}

	@Override
	public final boolean isPlaying2() {
		return page != null && page.containsItem(this);
	}

	@Override
	public final boolean hasAnimation() {
		return true;
	}

}
