package com.alvomex.android.browser.exedoc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.players.ImgFactory;
import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.VsbPlayer;

import java.util.Vector;

/**
 * GUI for an i-mode document. All dynamic objects are mapped here and
 * diplayed. This class is a specialization of a custom view and serves
 * as a renderer of the mapped objects and their corresponding frames
 * associated to the document.
 */
public class ExeCanvas extends RelativeLayout implements JmmLayerModel {

    // number of pointer event kinds managed
    private static final int POINTER_EVT_NUM = 4;
    /** executable's pointer events index managed. Pointer Pressed event index. */
    public static final int POINTER_PRESSED_IDX = 0;
    /** executable's pointer events index managed. Pointer Released event index. */
    protected static final int POINTER_RELEASED_IDX = 1;
    /** executable's pointer events index managed. Pointer Dragged event index. */
    public static final int POINTER_DRAGGED_IDX = 2;
    /** executable's pointer events index managed. Pointer Clicked event index. */
    public static final int POINTER_CLICKED_IDX = 3;

    // MicroBrowser software keys values
    protected static final int SOFT1 = -6;
    protected static final int SOFT2 = -7;
    protected static final int MOTOROLA_SOFT1 = -21;
    protected static final int MOTOROLA_SOFT2 = -22;
    // DPAD up, down, left, right and centre as the Canvas UP, DOWN, LEFT, RIGHT and FIRE codes
    private static final int[] NAV_KEYS = {0, 2, 1, 3, 4};

    // Owner document
    public ExeDocManager iExeDoc;
    // current nav selection lis
    private int iFocusedIndex;
    // folder scrolling pos refer to the top-left root canvas
    protected int i_xtrans;
    protected int i_ytrans;
    // bitmap image for canvas background
    protected Bitmap m_bgimage;
    // background image dimension
    private int m_bgimageW;
    private int m_bgimageH;
    /**
     * Static, so one lock object is shared by every canvas instance.
     */
    private static final Object m_syncObj = new Object();

    // mouse pointer drag simulates are several Pointer Motion event
    private boolean m_isPointerDragged;
    private long m_pivotTime;
    // current pointer coords, reset on folder scrolling.
    protected int m_currPointerX;
    protected int m_currPointerY;
    // visual players mapped list
    private Vector<VsbPlayer> iMappedList;
    // list of focusable object
    private Vector<ExeElem> iFocusableList;
    // navigable keys listener list
    private Vector<ExeTGNavElem> iKeyListener;
    // list of executables items for pointer event, nullified if not used
    private Vector[] m_pointerTargetList;
    // current player with focus on the current document
    protected VsbPlayer m_currFocusedMedia;

    /**
     * Builds basic execution canvas component. It makes the canvas focusable
     * with a white background.
     *
     * @param context the Context the view is running in, through which it can access the current theme, resources,
     *                etc.
     */
    public ExeCanvas(Context context, AttributeSet attrs) {
        // The lists stay null until init() runs, so init() must be called before any list method
        // or Destroy.
        super(context, attrs);
        setFocusable(true);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
        try {
            // Layout exceptions are logged and swallowed, so one failing child does not abort
            // layout of the whole canvas.
            super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void repaint() {
        // TODO Implement ExeCanvas repaint() method
    }

    /**
     * Finalize pointers, memory and local vars.
     */
    protected void Destroy() {
        // Requires init() to have run, since the lists are dereferenced without null checks. After
        // this, list methods fail until init() is called again.
        iMappedList.removeAllElements();
        iFocusableList.removeAllElements();
        iKeyListener.removeAllElements();

        iKeyListener = null;
        iFocusableList = null;
        iMappedList = null;

        if (m_pointerTargetList != null) {
            // empty all pointer event list
            for (int i = 0; i < POINTER_EVT_NUM; i++) {
                if (m_pointerTargetList[i] != null) {
                    m_pointerTargetList[i].removeAllElements();
                    m_pointerTargetList[i] = null;
                }
            }

            m_pointerTargetList = null;
        }
    }

    /**
     * Initialize canvas background color and image.
     *
     * @param p_bgcolor is canvas background color
     * @param p_bgimageName is canvas background image or null or ""
     */
    void initCanvasBg(long p_bgcolor, String p_bgimageName, ExeDocManager p_ExeDoc) {

        iExeDoc = p_ExeDoc;

        // Step 1: no background image, set the background color
        if (p_bgimageName == null || p_bgimageName.equals(""))  // Empty background image; only set bg color
        {
            // The colour is compared as plain RGB. White is skipped because the constructor
            // already set it.
            if (p_bgcolor != 0xFFFFFF) // White
                setBackgroundColor(0xFF000000 | (int) p_bgcolor);
        } else {
            // Step 2: load background image
            if (Player.IS_BROWSER_MODE) {
                try {
                    // Only one leading prefix is stripped, checked in the order "/", "Res/",
                    // "resource:/". E.g. "Res/bg.png" becomes "bg.png", but "/Res/bg.png" becomes
                    // "Res/bg.png".
                    m_bgimage = iExeDoc.getAssetResourceBitmap(p_bgimageName.startsWith("/") ? p_bgimageName.substring(1) : p_bgimageName.startsWith("Res/") ? p_bgimageName.substring(4) :
                            p_bgimageName.startsWith("resource:/") ? p_bgimageName.substring("resource:/".length()) : p_bgimageName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                m_bgimage = ImgFactory.loadImage(p_bgimageName);
            }

            // If loading failed, the earlier background stays in place and no error reaches the
            // caller.
            if (m_bgimage != null) {
                m_bgimageW = m_bgimage.getWidth();
                m_bgimageH = m_bgimage.getHeight();

                // Background image. Apply tiling mode to bitmap
                BitmapDrawable drawable = new BitmapDrawable(m_bgimage);
                // Repeat on both axes so an image smaller than the canvas tiles across it.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Initialize the canvas vectors and initial pointer variables.
     * By default dynamic objects are not mapped here even if spatial are entered.
     */
    protected void init() {
        // Initially no children
        iMappedList = new Vector<>(10);
        iFocusableList = new Vector<>(4);
        iKeyListener = new Vector<>(4);
        m_pointerTargetList = new Vector[POINTER_EVT_NUM];
        // initial state for Navigation lis not set
        iFocusedIndex = -1;
        // initial folder translation to (0,0);
        i_xtrans = 0;
        i_ytrans = 0;
    }

    /**
     * Add a new focusable executable element to current canvas root.
     * Method cannot be called to add to sub-layer.
     *
     * @param pElem object to be added to the focusable vector of canvas root
     */
    protected final void addFocusableElem(ExeElem pElem) {
        iFocusableList.addElement(pElem);
    }

    /**
     * Remove a new focusable executable element to current canvas root.
     * Method cannot be called to remove a sub-layer. If object is in focus,
     * focus is cleared.
     *
     * @param pElem executable element to remove from the focusable list of canvas root
     */
    protected final void removeFocusableElem(ExeElem pElem) {
        // If I was on focus condition trim content selected remove it from focused state.
        if (iFocusedIndex != -1) {
            // Keeps iFocusedIndex on the same element after removal. Removing an earlier element
            // shifts it down, e.g. focus 3 with index 1 removed gives focus 2. Removing the
            // focused element itself clears focus without calling lostFocusedState.
            int vIndex = iFocusableList.indexOf(pElem);
            if (vIndex == iFocusedIndex)
                iFocusedIndex = -1;
            else if ((vIndex != -1) && (vIndex < iFocusedIndex))
                --iFocusedIndex;
        }

        // finally remove the object, using this way to avoid full Destroy.
        iFocusableList.removeElement(pElem);

        // verify if linked list is empty to reset focused state
        if (iFocusableList.isEmpty())
            iFocusedIndex = -1;
    }

    // hyperlink handling by key, currently never consumes the key
    private boolean doHyperlink(int pKeyCode) {
        return false;
    }

    /**
     * Navigation keys selects next/previous navigation item of the page.
     * Selecting foreward/backward wraps on each end of the list.
     *
     * @param p_Forward to select next navigation element or previous
     */
    private void navigate(boolean p_Forward) {

        // remove current selected navigation if any
        if (iFocusedIndex != -1)
            iFocusableList.elementAt(iFocusedIndex).lostFocusedState();

        // new position on navigation elements list
        if (p_Forward)
            ++iFocusedIndex;
        else if (iFocusedIndex == -1)                        // for up in the first case
            iFocusedIndex = (iFocusableList.size() - 1);    // set on tail of the list
        else
            --iFocusedIndex;

        // check and apply focus to current navigation item
        if (iFocusedIndex >= iFocusableList.size())
            iFocusedIndex = -1;
        else if (iFocusedIndex >= 0)
            iFocusableList.elementAt(iFocusedIndex).setFocusedState();
    }

    /**
     * Search of last child lesser than me in the folder list,
     * when found I determine my place looking on previous item.
     *
     * @param pChild child to set to root layer in background order.
     * @param pDChild calculated depth to search Z ordered list.
     * @param pBegin list index where start the search
     * @param pEnd list index where ending the search
     * @return new index of child in mapped list
     */
    private int addToGoodPlace(VsbPlayer pChild, int pDChild, int pBegin, int pEnd) {
        // The list is kept in ascending depth order. The child goes after the last element whose
        // depth is less than or equal to its own, so equal depths keep mapping order. E.g. depths
        // [1,3,3,5] with child 3 gives index 3. The scan always runs from pEnd-1 down to 0.
        int vDepth;
        for (int i = pEnd - 1; i >= 0; --i) {
            // Index 4 of the spatial coords is read as the depth, so every mapped player needs a
            // spatial with at least five coords.
            vDepth = ((Player) iMappedList.elementAt(i)).getModel().getSpatial().getCoords()[4];
            if (pDChild >= vDepth) {
                // I look for the second to child candidate (the first downside)
                iMappedList.insertElementAt(pChild, i + 1);
                return i + 1;
            }
        }

        // all items in list are upper to me, insert in first position
        iMappedList.insertElementAt(pChild, 0);
        return 0;
    }

    /**
     * Set Selected or not Selected a navigated executable Object.
     *
     * @param pLis the navigation object to notify
     * @param p_isFocused tell if focus or remove it.
     */
    protected final void setFocusNav(ExeTGNavElem pLis, boolean p_isFocused) {
        // Listeners never added through addKeyListener are ignored and not notified.
        if (iKeyListener.contains(pLis)) {
            int v_size = iKeyListener.size();

            // when has more that one key listener I move in the tail
            // the key event receiver not already to the tail.
            if (v_size > 1 && p_isFocused && iKeyListener.elementAt(v_size - 1) != pLis) {
                iKeyListener.removeElement(pLis);
                iKeyListener.addElement(pLis);
            }

            // notifies selection to exec navigator object.
            pLis.setSptNavFocused(p_isFocused);
        }
    }

    /**
     * Add Player (the view) to pointed event index list.
     *
     * @param p_ptEvtIdx index on map to put executable element
     * @param p_execElem attached pointed-able object
     */
    protected final void addPointerTarget(int p_ptEvtIdx, Object p_execElem) {
        // ignore out-of-range event index
        if (p_ptEvtIdx < 0 || p_ptEvtIdx >= POINTER_EVT_NUM)
            return;

        // instantiates event list when needed, try to initialize once.
        if (m_pointerTargetList[p_ptEvtIdx] == null)
            m_pointerTargetList[p_ptEvtIdx] = new Vector<>();

        // add list to listeners
        m_pointerTargetList[p_ptEvtIdx].addElement(p_execElem);
    }

    /**
     * Pointer event listener removal.
     *
     * @param p_ptEvtIdx index on map from put remove executable element
     * @param p_execElem object to be removed from list
     */
    protected final void removePointerTarget(int p_ptEvtIdx, Object p_execElem) {
        // ignore out-of-range event index
        if (p_ptEvtIdx < 0 || p_ptEvtIdx >= POINTER_EVT_NUM)
            return;

        // remove from listeners
        if (m_pointerTargetList[p_ptEvtIdx] != null)
            m_pointerTargetList[p_ptEvtIdx].removeElement(p_execElem);
    }

    /**
     * Link to current canvas a set on navigation keys listeners
     * Not traced the top position, key always passed to first element on the tail of the
     * list, asimmetry on using add/remove keylistener for those elements.
     *
     * @param pLis the object to add to main canvas key listener list
     */
    protected final void addKeyListener(ExeTGNavElem pLis) {
        // Duplicates are ignored, so one listener gets each key once.
        if (!iKeyListener.contains(pLis))
            iKeyListener.addElement(pLis);
    }

    /**
     * Passes the arrow and centre keys to the key listener on the tail of the list; a key it
     * consumes goes no further.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int v_key = keyCode - KeyEvent.KEYCODE_DPAD_UP;
        if (v_key >= 0 && v_key < NAV_KEYS.length && !iKeyListener.isEmpty()
                && !iKeyListener.lastElement().keyEventReceived(NAV_KEYS[v_key]))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Remove a proxied object from current canvas key listener.
     *
     * @param pLis the object to remove from main canvas key
     */
    protected final void removeKeyListener(ExeTGNavElem pLis) {
        // Removes the first match; an unknown listener is a no-op.
        iKeyListener.removeElement(pLis);
    }

    /**
     * Method to add a child to this i-mode folder.
     *
     * @param pChild child to add to this launching canvas
     * @param pMapTime is time in ms, used for live video mapping time
     */
    @Override
    public void mapObject(VsbPlayer pChild, int pMapTime) {
        if (pChild != null) {
            int vSize = iMappedList.size();
            int vChildD;
            int v_index = 0;

            // first element always on top of the list
            if (vSize == 0) {
                // The first child goes in at index 0 without reading its depth.
                iMappedList.addElement(pChild);
            } else {
                // verify if I'm already mapped.
                if (iMappedList.contains(pChild)) {
                    try {
                        throw new Exception("mapObject a children existing " + pChild);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                vChildD = pChild.getModel().getSpatial().getCoords()[4];
                v_index = addToGoodPlace(pChild, vChildD, 0, vSize);
            }

            // The index passed is the child's position in the depth-ordered list.
            pChild.Map(this, pMapTime, v_index);
        }
    }

    // (implement JmmLayerModel)
    @Override
    public void incHScrollBarPos(int p_pos) {
        // TODO Implement Scroll barinterface method
    }

    // (implement JmmLayerModel)
    @Override
    public void incVScrollBarPos(int p_pos) {
        // TODO Implement Scroll barinterface method
    }

    // (implement JmmLayerModel)
    @Override
    public void unMap(Player pPlayer, int pL, int pT, int pW, int pH) {
        // Only the player is removed; the region arguments are not used here.
        synchronized (m_syncObj) {
            iMappedList.removeElement(pPlayer);
        }
    }

    // (implement JmmLayerModel)
    @Override
    public void repaintCanvas(int px, int py, int pw, int ph) {
    }

    /**
     * Method override of clip coordinates. The input array is a 4tuple array [x,y,w,h].
     *
     * @param vCoords the clip region as [x,y,w,h]
     */
    @Override
    public void setClip(int[] vCoords) {
        // Negative x and y are clamped to 0. Width and height are treated as inclusive and grow by
        // 1, then are trimmed to the app bounds. E.g. x=10, w=99, i_appW=80 gives width 100-30=70.
        int v_Cx = vCoords[0];
        if (v_Cx < 0)
            v_Cx = 0;

        int v_Cy = vCoords[1];
        if (v_Cy < 0)
            v_Cy = 0;

        int v_Cw = vCoords[2] + 1;
        int v_Ch = vCoords[3] + 1;

        // protecting against max bounds;
        if (iExeDoc.i_appW < v_Cx + v_Cw)
            v_Cw -= ((v_Cx + v_Cw) - iExeDoc.i_appW);

        if (iExeDoc.i_appH < v_Cy + v_Ch)
            v_Ch -= ((v_Cy + v_Ch) - iExeDoc.i_appH);
    }

    /**
     * Method for change Layer if current player is already mapped in current
     * canvas.
     *
     * @param p_player the player to check if is nested
     * @return true if it mapped false otherwise
     */
    @Override
    public boolean isMappedObject(Player p_player) {
        return iMappedList.contains(p_player);
    }

    /**
     * Given a relative to canvas root layer x coordinate, it returns
     * the orignal x get of the node in case of scroll bar applied.
     *
     * @param pX the x get to translate in original get of the node
     * @return position of requested x get
     */
    @Override
    public int translateX(int pX) {
        // Adds the scroll offset, which init() resets to 0. E.g. pX 10 with i_xtrans 40 gives 50.
        return (pX + i_xtrans);
    }

    /**
     * Given a relative to canvas root layer y coordinate, it returns
     * the orignal y get of the node in case of scroll bar applied.
     *
     * @param pY the y get to translate in original get of the node
     * @return position of requested y get
     */
    @Override
    public int translateY(int pY) {
        return (pY + i_ytrans);
    }

    // (implement JmmLayerModel)
    @Override
    public ExeCanvas getExeCanvas() {
        return this;
    }

    // ret true if folder is the root canvas
    @Override
    public boolean isRootLayer() {
        // The canvas is always the root layer, which is why it returns itself as canvas and view
        // and has no frame coords.
        return true;
    }

    // (implements JmmLayerModel)
    @Override
    public View getViewLayer() {
        return this;
    }

    // (implement JmmLayerModel)
    @Override
    public int[] getFCoords() {
        return null;
    }

    // (implement JmmLayerModel)
    @Override
    public int getHScrollBarPos() {
        return 0;
    }

    // (implement JmmLayerModel)
    @Override
    public int getVScrollBarPos() {
        return 0;
    }

    // (implement JmmLayerModel)
    @Override
    public int getLayoutType() {
        return 0;
    }

    // (implement JmmLayerModel)
    @Override
    public int getInset() {
        return 0;
    }

}
