/*
 * Runs a loaded timed document inside a host activity. String tables from the document become a
 * variable table, an actor tree, layer coordinate sets and a time-container layout, which the
 * canvas view then plays from rootGroup. Call the loaders in order: variables before actors,
 * because Variable rows look up varTable, and actors before layers, because layers bind to actors
 * by name. Focus is a stack of focusable canvas children that is pushed and popped as groups are
 * entered and left. The class also routes variable writes, asset and resource lookups, URL opening
 * and rotation to the host, and destroy tears all of it down.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.alvomex.android.browser.DlJmmContentViewCtrl;
import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmDocument;
import com.alvomex.android.browser.element.BaseElem;
import com.alvomex.android.browser.players.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ExeDocController
{
    /**
     * Root of the layout tree, assigned by loadLayout from the row with an empty parent column;
     * while it is null, redraw and pause do nothing.
     */
    protected TimeContainer rootGroup;
    private ActivityHost host;
    public ExeCanvas canvas;
    private JmDocument database;
    public Hashtable variables;
    /**
     * Documents keyed by name; setVariable resolves its document(...) form here, and releaseMemory
     * scans the values.
     */
    public Hashtable documents;
    public XmlDocument activeDocument;
    private Hashtable layerTable;
    private NotifyThread focusGroup;
    /**
     * Focusable children with the innermost on top; updateFocus pushes and pops entries and
     * restoreFocus removes the top one.
     */
    Vector focusStack;
    /**
     * Filled by collectExclusive with, for each excl ancestor of a child, the node directly below
     * that ancestor on the path; restoreFocus clears it after redrawing.
     */
    protected Vector exclusiveGroups;
    private BaseElem varTable;
    private BaseElem actorRoot;
    private ListenerRegistry cacheManager;
    private Bitmap backBuffer;
    private int lastX;
    private int lastY;
    private int mode;
    private long lastTime;
    private String lastTag;
    public int viewX;
    public int viewY;
    public int canvasWidth;
    public int canvasHeight;
    private HostData hostData;
    public Hashtable persistentState;
    private boolean rotated;
    /**
     * Shared scratch buffer for keys and paths; loadActors, findExecByName and resolveDocPath each
     * clear it before use, so a built string is only valid until the next such call.
     */
    private StringBuffer keyBuffer;
    public Handler handler;
    private Runnable hideTask;
    static final Object lock2;
    /**
     * Private monitor that wakeWaiters notifies; any thread waiting on it is woken by that call.
     */
    private static final Object lock;
    DownloadQueue history;
    
    static {
        lock2 = new Object();
        lock = new Object();
    }
    
    public ExeDocController(final ActivityHost host, final JmDocument database) {
        this.layerTable = new Hashtable(10);
        // Stays -1 until setViewport records a timestamp.
        this.lastTime = -1L;
        this.rotated = true;
        this.keyBuffer = new StringBuffer();
        this.hideTask = new DelayedReload(this);
        this.database = database;
        this.host = host;
        // The host must be an Activity whose layout contains an ExeCanvas with this view id, or
        // the cast fails.
        this.canvas = (ExeCanvas)((Activity)this.host).findViewById(2131361808);
        // The canvas size is read once here and later used by setViewport.
        this.canvasWidth = this.canvas.getWidth();
        this.canvasHeight = this.canvas.getHeight();
        this.focusStack = new Vector(4);
        this.exclusiveGroups = new Vector(3);
        this.cacheManager = new ListenerRegistry();
        this.persistentState = new Hashtable(4);
        this.canvas.init();
    }
    
    protected final void releaseMemory() {
        // Only documents whose memoryManager attribute is exactly "free" lose their document2
        // reference; the others keep it.
        if (this.documents != null && this.documents.size() > 0) {
            final Enumeration<XmlDocument> elements = this.documents.elements();
            while (elements.hasMoreElements()) {
                final XmlDocument nextElement = elements.nextElement();
                final String attribute = nextElement.getAttribute("memoryManager");
                if (attribute != null && attribute.equals("free")) {
                    nextElement.document2 = null;
                }
            }
            // A collection is requested only when at least one document was present to scan.
            System.gc();
        }
    }
    
    public final void redraw(final int visible) {
        try {
            if (this.rootGroup == null) {
                return;
            }
            // The Handler is created lazily on the first redraw and binds to that thread's Looper,
            // so the first redraw should run on a looper thread such as the main one.
            // scheduleRefresh uses this field and needs a redraw to have run first.
            if (this.handler == null) {
                try {
                    this.handler = new Handler();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    this.handler = null;
                }
            }
            // The visible argument is passed to the root container unchanged; any exception during
            // refresh is logged, not thrown.
            this.rootGroup.refresh(visible);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    public final void pause() {
        if (this.rootGroup != null) {
            this.rootGroup.onExit();
        }
    }
    
    public final void destroy() {
        try {
            // The root leaves its timeline through onExit before release frees it, matching what
            // pause does on its own.
            if (this.rootGroup != null) {
                this.rootGroup.onExit();
                this.rootGroup.release();
                this.rootGroup = null;
            }
            if (this.actorRoot != null) {
                this.actorRoot.release();
                this.actorRoot = null;
            }
            this.canvas.release();
            this.focusStack.removeAllElements();
            // The focus group is popped and then signalled so that a thread waiting on it can wake
            // and see it is gone.
            if (this.focusGroup != null) {
                NotifyThread.popFocus(this.focusGroup);
                this.focusGroup.signal();
                this.focusGroup = null;
            }
            if (this.history != null) {
                this.history.stop();
                this.history = null;
            }
            // Saved navigation indices in persistentState are dropped here, so they do not survive
            // a destroy.
            this.persistentState.clear();
            this.cacheManager.clear();
            this.backBuffer = null;
            ImageCache.clearCache();
            if (this.varTable != null) {
                this.varTable.release();
            }
            // host and canvas are cleared last; after destroy, methods that use them, such as
            // getActivity, openAsset or updateFocus, must not be called.
            this.host = null;
            this.canvas = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * With mode 30, the point goes to viewX and viewY and the canvas size is saved as lastX and
     * lastY. Any other mode stores the point as lastX and lastY, resets the view to the canvas
     * size and records the mode. Time and tag are stored in both cases.
     */
    public final void setViewport(final short n, final short n2, final int n3, final long n4, final String s) {
        if (n3 == 30) {
            this.viewX = n;
            this.viewY = n2;
            this.lastX = this.canvasWidth;
            this.lastY = this.canvasHeight;
        }
        else {
            this.lastX = n;
            this.lastY = n2;
            this.viewX = this.canvasWidth;
            this.viewY = this.canvasHeight;
            this.mode = n3;
        }
        this.lastTime = n4;
        this.lastTag = s;
    }
    
    public final void loadScripts(final String[][] array) {
        ResourceCache.getInstance().loadResources(array, this);
    }
    
    /**
     * Builds actorRoot with one ExecActor per row whose ID is "Exec" plus column 1, which is what
     * findExecByName looks up. Rows whose other columns match share one owner element.
     */
    public final void loadActors(final String[][] array) {
        this.actorRoot = new BaseElem(this, "Actor_Root");
        final int length = array.length;
        final Hashtable<String, ExecElement> hashtable = new Hashtable<String, ExecElement>(length);
        for (int i = 0; i < length; ++i) {
            boolean started = false;
            ExecElement owner = null;
            // Column 0 is the row kind; Variable rows reuse an existing variable as owner instead
            // of creating one.
            if (!array[i][0].equals("Variable")) {
                // XmlData rows create a document from column 1, with an optional URL in column 2,
                // and continue straight to the next row, so they get no ExecActor.
                if (array[i][0].equals("XmlData")) {
                    owner = new XmlDocument(this, array[i][1]);
                    if (array[i].length > 2) {
                        ((ExecElement)owner).urlEncode(array[i][2]);
                    }
                    continue;
                }
                else {
                    // The sharing key joins every column except the per-row ID in column 1, and
                    // for kinds ending in Text also except the text in column 3. For example
                    // {"Image","a1","p.png"} and {"Image","a2","p.png"} both give "Imagep.png" and
                    // share one element.
                    this.keyBuffer.delete(0, this.keyBuffer.length());
                    final boolean endsWith = array[i][0].endsWith("Text");
                    for (int n = 0; n < array[i].length; ++n) {
                        if (n != 1 && (!endsWith || (endsWith && n != 3))) {
                            this.keyBuffer.append(array[i][n]);
                        }
                    }
                    final String string = this.keyBuffer.toString();
                    owner = hashtable.get(string);
                    if (owner == null) {
                        // A new owner is made only on the first row with a given key; its class is
                        // chosen from the kind, and other kinds fall back to a plain ExecElement.
                        if (array[i][0].equals("DynamicMenu")) {
                            owner = new DynamicMenu(this);
                        }
                        else if (array[i][0].equals("Animate")) {
                            owner = new AnimateElement(this);
                        }
                        else if (array[i][0].equals("AnimateColor")) {
                            owner = new ColorAnimation(this);
                        }
                        else if (array[i][0].equals("AnimateMotion")) {
                            owner = new MotionAnimation(this);
                        }
                        else if (array[i][0].equals("Set")) {
                            owner = new AnimateElement(this, "Set");
                        }
                        else {
                            owner = new ExecElement(this, array[i][0]);
                        }
                        ((ExecElement)owner).urlEncode(array[i][2]);
                        // Image rows with exactly four columns register column 3 as a second URL
                        // on the shared element.
                        if (array[i][0].endsWith("Image") && array[i].length == 4) {
                            ((ExecElement)owner).urlEncode(array[i][3]);
                        }
                        hashtable.put(string, (ExecElement)owner);
                    }
                    // Text rows get their own wrapper element holding the row's text as TextValue
                    // and pointing at the shared owner, so equal styles share one element while
                    // the text stays per row.
                    if (endsWith) {
                        final ExecElement mdthValue = new ExecElement(this, array[i][0]);
                        mdthValue.setAttribute("TextValue", array[i][3]);
                        mdthValue.setOwner(owner);
                        owner = mdthValue;
                    }
                }
            }
            else {
                // Looks up the variable whose ID is column 4; loadVariables must have run first,
                // since varTable is read here without a null check. Variable actors start with
                // started set to true.
                owner = (ExecElement)this.varTable.findById(array[i][4]);
                ((ExecElement)owner).urlEncode(array[i][2]);
                started = true;
            }
            // The buffer may still hold this row's sharing key, so it is cleared before the actor
            // ID is built in it.
            this.keyBuffer.delete(0, this.keyBuffer.length());
            final boolean b = started;
            final ExecElement execElement = owner;
            final ExecActor execActor = new ExecActor(this);
            execActor.owner = execElement;
            execActor.started = b;
            this.actorRoot.addChild(execActor);
            execActor.setAttribute("ID", this.keyBuffer.append("Exec").append(array[i][1]).toString());
        }
        hashtable.clear();
    }
    
    /**
     * Rows are read as column 1 ID, column 2 type and column 3 initial value; column 0 is not
     * read. initialize runs before an optional column 4 override is applied through
     * setInitialValue.
     */
    public final void loadVariables(final String[][] array) {
        this.varTable = new BaseElem(this, "VARs");
        for (int length = array.length, i = 0; i < length; ++i) {
            final VariableElement variableElement = new VariableElement(this);
            variableElement.setAttribute("ID", array[i][1]);
            variableElement.setAttribute("type", array[i][2]);
            variableElement.setAttribute("initValue", array[i][3]);
            variableElement.initialize();
            if (array[i].length > 4) {
                variableElement.setInitialValue(array[i][4]);
            }
            this.varTable.addChild((BaseElem)variableElement);
        }
    }
    
    /**
     * Rows pair a name in column 0 with a spec in column 1. "LAYER:" specs open a nested layer,
     * "END" closes it, and other specs are plain coordinate sets built relative to the innermost
     * open layer.
     */
    public final void loadLayers(final String[][] array) {
        this.layerTable.clear();
        final int length = array.length;
        final Vector<CoordinateSet> vector = new Vector<CoordinateSet>(8);
        CoordinateSet parentOffset = null;
        for (int i = 0; i < length; ++i) {
            String x;
            // END restores the enclosing layer saved on the stack; END rows must balance LAYER
            // rows, since lastElement throws on an empty vector.
            if ((x = array[i][1]).equals("END")) {
                parentOffset = vector.lastElement();
                vector.removeElementAt(vector.size() - 1);
            }
            else {
                // The flags are detected anywhere in the spec but removed as a fixed-length
                // prefix. For example, "LAYER:SCROLL:rest" gives scrollFlag true and n = 6 + 7 =
                // 13, which leaves "rest".
                final boolean b = x.startsWith("LAYER:");
                boolean scrollFlag = false;
                boolean temporaryFlag = false;
                if (b) {
                    scrollFlag = (x.indexOf("SCROLL:") != -1);
                    temporaryFlag = (x.indexOf("DTEMP:") != -1);
                    int n = "LAYER:".length();
                    if (scrollFlag) {
                        n += "SCROLL:".length();
                    }
                    if (temporaryFlag) {
                        n += "DTEMP:".length();
                    }
                    x = x.substring(n);
                }
                final CoordinateSet parentOffset2 = new CoordinateSet(this, x, parentOffset);
                CoordinateSet set;
                if (b) {
                    // The previous parent is pushed so that the matching END can restore it, and
                    // the new layer becomes the parent for the rows that follow.
                    vector.addElement(parentOffset);
                    parentOffset = parentOffset2;
                    if (scrollFlag) {
                        // Scroll layers are registered by name for findLayer.
                        this.layerTable.put(array[i][0], parentOffset);
                    }
                    // A DTEMP layer whose name matches an actor is attached to that actor as its
                    // values and is not given a parent offset.
                    if (temporaryFlag) {
                        final ExecActor execByName = this.findExecByName(array[i][0]);
                        if (execByName != null) {
                            execByName.values = parentOffset2;
                            set = null;
                        }
                        else {
                            set = parentOffset2;
                        }
                    }
                    else {
                        set = parentOffset2;
                    }
                    // Scroll layers never get enableParentOffset, whatever the DTEMP outcome.
                    if (scrollFlag) {
                        set = null;
                    }
                }
                else {
                    // Plain rows bind to a same-named actor when one exists; otherwise they get a
                    // parent offset.
                    final ExecActor execByName2 = this.findExecByName(array[i][0]);
                    if (execByName2 != null) {
                        execByName2.values = parentOffset2;
                        set = null;
                    }
                    else {
                        set = parentOffset2;
                    }
                }
                if (set != null) {
                    set.enableParentOffset();
                }
            }
        }
        vector.removeAllElements();
    }
    
    /**
     * Builds the canvas tree row by row: column 0 is the kind, column 1 the timing, column 2 a
     * state key, column 3 the parent ID (empty for the root), then an optional spec and name:value
     * properties. When a container is given, its first row is skipped and parents are looked up
     * under it.
     */
    public final void loadLayout(final String[][] array, TimeContainer timeContainer) {
        final int length = array.length;
        final int[] array2 = new int[3];
        for (int n = (timeContainer == null) ? 0 : 1; n < length; ++n) {
            CanvasChild canvasChild = null;
            // DEPENDENT rows create nothing and only set the kind on an existing element.
            if (!array[n][1].equals("DEPENDENT")) {
                String substring = null;
                // The timing is split at colons into three durations and an optional ID. For
                // example, "0:1000:indefinite:intro" gives {0, 1000, Integer.MAX_VALUE} with ID
                // "intro", while "0:1000:500" gives {0, 1000, 500} and no ID.
                final int index = array[n][1].indexOf(58);
                final int index2 = array[n][1].indexOf(58, index + 1);
                final int lastIndex = array[n][1].lastIndexOf(58);
                array2[0] = parseDuration(array[n][1].substring(0, index));
                array2[1] = parseDuration(array[n][1].substring(index + 1, index2));
                if (index2 == lastIndex) {
                    array2[2] = parseDuration(array[n][1].substring(index2 + 1));
                }
                else {
                    array2[2] = parseDuration(array[n][1].substring(index2 + 1, lastIndex));
                    substring = array[n][1].substring(lastIndex + 1);
                }
                if (array[n][0].equals("")) {
                    canvasChild = new CanvasChild(this, array2, array[n][2]);
                }
                else if ("seq|excl|par".indexOf(array[n][0]) != -1) {
                    canvasChild = new TimeContainer(this, array[n][0], array2, array[n][2]);
                }
                else if (array[n][0].indexOf("NAV_") != -1) {
                    canvasChild = new NavKeyGroup(this, array[n][0].substring(4), array2, array[n][4], array[n][2]);
                }
                else if (array[n][0].indexOf("FLOW_") != -1) {
                    canvasChild = new ParallelGroup(this, array[n][0].substring(5), array2, array[n][4], array[n][2]);
                }
                else if (array[n][0].indexOf("SCROLL_") != -1) {
                    canvasChild = new ParallelGroup(this, array[n][0].substring(7), array2, array[n][4], array[n][2]);
                }
                else if (array[n][0].indexOf("PGSCENE_") == -1) {
                    canvasChild = new CanvasChild(this, array2, array[n][2]);
                    canvasChild.setKind(array[n][0]);
                }
                if (array[n][3].equals("")) {
                    // The root row must describe a TimeContainer, or this cast fails.
                    this.rootGroup = (TimeContainer)canvasChild;
                }
                else {
                    // With no container given, later rows hang under the root, so the root row
                    // must come before its children.
                    if (timeContainer == null) {
                        timeContainer = this.rootGroup;
                    }
                    timeContainer.findById(array[n][3]).addChild((BaseElem)canvasChild);
                }
                // Properties start at column 4, or at column 5 for NAV_, FLOW_ and SCROLL_ rows,
                // whose column 4 is the spec. PGSCENE_ rows only take properties through the
                // prefixed-kind branch, which they do not match.
                if ((!array[n][0].startsWith("NAV_") && !array[n][0].startsWith("PGSCENE_") && array[n].length >= 5) || ((array[n][0].startsWith("NAV_") || array[n][0].startsWith("FLOW_") || array[n][0].startsWith("SCROLL_")) && array[n].length > 5)) {
                    int n2 = 4;
                    if (array[n][0].startsWith("NAV_") || array[n][0].startsWith("FLOW_") || array[n][0].startsWith("SCROLL_")) {
                        n2 = 5;
                    }
                    for (int i = n2; i < array[n].length; ++i) {
                        try {
                            final int index3 = array[n][i].indexOf(58);
                            // Each property is split at its first colon; an entry with no colon
                            // throws and is logged and skipped without stopping the loop.
                            canvasChild.setProperty(array[n][i].substring(0, index3), array[n][i].substring(index3 + 1));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Only rows whose timing had a fourth field get an explicit ID.
                if (substring == null) {
                    continue;
                }
                canvasChild.setId(substring);
            }
            else {
                if (timeContainer != null) {
                    canvasChild = (CanvasChild)timeContainer.findById(array[n][3]);
                }
                else {
                    canvasChild = this.rootGroup;
                }
                canvasChild.setKind(array[n][0]);
            }
        }
    }
    
    /**
     * Looks up the time container whose ID is in the first cell and hands it the whole table.
     */
    public final void dispatchEvent(final String[][] array) {
        ((TimeContainer)this.rootGroup.findById(array[0][0])).setResources(array);
    }
    
    protected final void createHistory() {
        this.history = new DownloadQueue(this);
    }
    
    /**
     * Unparsable text and the words "indefinite" or "infinite" all map to Integer.MAX_VALUE. For
     * example, "250" gives 250 and "abc" gives Integer.MAX_VALUE.
     */
    private static int parseDuration(final String s) {
        int intValue;
        try {
            if ("indefinite".equals(s) || "infinite".equals(s)) {
                intValue = Integer.MAX_VALUE;
            }
            else {
                intValue = Integer.parseInt(s);
            }
        }
        catch (NumberFormatException ex) {
            intValue = Integer.MAX_VALUE;
        }
        return intValue;
    }
    
    /**
     * Stores the rotation flag and wakes the focus group. The host turns by +90 degrees when the
     * two flags differ and by -90 when they match; scheduleRefresh, which passes true and true,
     * therefore gets -90.
     */
    protected final void rotateScreen(final boolean b, final boolean b2) {
        this.rotated = b;
        if (this.focusGroup != null) {
            this.focusGroup.signal();
        }
        if ((b && !b2) || (!b && b2)) {
            this.host.animateTransition(90.0f, b, b2);
            return;
        }
        this.host.animateTransition(-90.0f, b, b2);
    }
    
    /**
     * Walks up from the child and records, for each excl ancestor, the node just below it on the
     * path. For example, item in excl A in par in excl B records item and then par.
     */
    protected final void collectExclusive(final CanvasChild canvasChild) {
        this.exclusiveGroups.removeAllElements();
        BaseElem parent = canvasChild;
        for (BaseElem baseElem = canvasChild.parent; baseElem != null; baseElem = baseElem.parent) {
            if (baseElem.kind.equals("excl")) {
                this.exclusiveGroups.addElement(parent);
            }
            parent = baseElem;
        }
    }
    
    protected static void wakeWaiters() {
        synchronized (ExeDocController.lock) {
            ExeDocController.lock.notifyAll();
        }
    }
    
    protected final boolean hasFocusGroups() {
        return !this.focusStack.isEmpty();
    }
    
    /**
     * After the rotation, the reload task is posted 100 ms later; handler is only set once redraw
     * has run with a root present.
     */
    protected final void scheduleRefresh() {
        this.rotateScreen(true, true);
        this.handler.postDelayed(this.hideTask, 100L);
    }
    
    /**
     * Builds the same "Exec" plus name ID that loadActors gives each actor; it returns null for
     * unknown names and needs loadActors to have run.
     */
    public final ExecActor findExecByName(final String str) {
        this.keyBuffer.delete(0, this.keyBuffer.length());
        return (ExecActor)this.actorRoot.findById(this.keyBuffer.append("Exec").append(str).toString());
    }
    
    /**
     * If the second child is not a focusable entry on the stack, the method climbs from the first
     * child through TimeContainer parents to the nearest focusable one and pushes it when found.
     * Otherwise it pops entries from the top down to and including the second child. Either way
     * the canvas's rootPlayer is cleared.
     */
    protected final void updateFocus(CanvasChild canvasChild, final CanvasChild canvasChild2) {
        if (!canvasChild2.isFocusable() || !this.focusStack.contains(canvasChild2)) {
            while (!canvasChild.isFocusable() && canvasChild.parent instanceof TimeContainer) {
                canvasChild = (TimeContainer)canvasChild.parent;
            }
            if (canvasChild.isFocusable()) {
                this.focusStack.isEmpty();
                this.focusStack.addElement(canvasChild);
            }
        }
        else {
            boolean b = false;
            for (int i = this.focusStack.size() - 1; !b && i >= 0; --i) {
                b = (canvasChild2 == this.focusStack.elementAt(i));
                this.focusStack.removeElementAt(i);
            }
            this.focusStack.isEmpty();
        }
        this.canvas.rootPlayer = null;
    }
    
    public static byte[] readResource(final int n) {
        return DocumentStore.getInstance().getResourceData(n);
    }
    
    /**
     * Returns -1 when no document database is attached; otherwise the lookup is scoped to this
     * document's ID.
     */
    public final int findResId(final String str) {
        System.out.println("findResFromName p_Name=" + str);
        if (this.database != null) {
            return DocumentStore.getInstance().findResourceId(this.database.getId(), str);
        }
        return -1;
    }
    
    protected final void setVariableFromString(final String s, final String s2, final String s3) {
        try {
            this.setVariable(s, s2, Integer.parseInt(s3));
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Names of the form document(name)path edit that document's XML. For example,
     * "document(cfg)/a/b" targets document "cfg" with path "/a/b", and a name without a closing
     * parenthesis does nothing. Other names set the variable with that ID; unknown IDs are
     * ignored.
     */
    protected final void setVariable(final String s, final String s2, final int n) {
        if (s.startsWith("document(")) {
            final int index = s.indexOf(")");
            if (index != -1) {
                final String substring = s.substring("document(".length(), index);
                final String substring2 = s.substring(index + 1);
                XmlDocument activeDocument;
                // An unknown document name falls back to the active document, but only when some
                // documents are loaded.
                if ((activeDocument = (XmlDocument)this.documents.get(substring)) == null && this.documents.size() > 0 && this.activeDocument != null) {
                    activeDocument = this.activeDocument;
                }
                if (activeDocument != null) {
                    activeDocument.applyXPathEdit(substring2, s2, n);
                }
            }
        }
        else {
            final VariableElement variableElement;
            if ((variableElement = (VariableElement)this.varTable.findById(s)) != null) {
                variableElement.setValue(n, s2, 1);
            }
        }
    }
    
    protected final CoordinateSet findLayer(final String key) {
        return (CoordinateSet)this.layerTable.get(key);
    }
    
    public final Activity getActivity() {
        return (Activity)this.host;
    }
    
    public final ActivityHost getHost() {
        return this.host;
    }
    
    public final BaseElem getActorRoot() {
        return this.actorRoot;
    }
    
    public final boolean hasDatabase() {
        return this.database != null;
    }
    
    /**
     * Resolves a name relative to the directory of the document's URL path, keeping everything up
     * to the last slash. For example, "a/b/doc.jmm" with "img.png" gives "a/b/img.png".
     */
    public final String resolveDocPath(final String str) {
        this.keyBuffer.delete(0, this.keyBuffer.length());
        this.keyBuffer.append(this.database.getUrlPath().substring(0, this.database.getUrlPath().lastIndexOf(47) + 1));
        this.keyBuffer.append(str);
        return this.keyBuffer.toString();
    }
    
    /**
     * Returns an empty string when there is no variable table or no variable with that ID; a
     * callback, if given, is handed to the variable's prepare.
     */
    public final String getVariableValue(final String s, final ContentCallback contentCallback) {
        String s2 = "";
        BaseElem baseElem = null;
        if (this.varTable != null) {
            baseElem = this.varTable.findById(s);
        }
        if (baseElem != null) {
            s2 = baseElem.getAttribute("value");
            if (contentCallback != null) {
                baseElem.prepare(contentCallback);
            }
        }
        return s2;
    }
    
    public final HostData getHostData() {
        // HostData is created on first request and reused afterwards.
        if (this.hostData == null) {
            this.hostData = new HostData(this);
        }
        return this.hostData;
    }
    
    /**
     * Returns null when the asset is missing or cannot be decoded; the stream is closed in every
     * case.
     */
    public final Bitmap loadBitmap(final String s) {
        InputStream openAsset = null;
        Bitmap returnStream = null;
        try {
            returnStream = BitmapFactory.decodeStream(openAsset = this.openAsset(s));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (openAsset != null) {
                try {
                    openAsset.close();
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return returnStream;
    }
    
    /**
     * Returns null, after logging, when the asset cannot be opened; the caller owns the stream and
     * must close it.
     */
    public final InputStream openAsset(final String s) {
        final AssetManager assets = ((Activity)this.host).getAssets();
        InputStream open = null;
        try {
            open = assets.open(s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return open;
    }
    
    protected final void openUrl(final String str) {
        try {
            // URLs ending in ".jmm", in any letter case, open in this browser's own content
            // activity for a result; any other URL goes to the system VIEW action. Invalid URI
            // syntax throws inside the try and is only logged.
            if (str.length() >= 4 && str.substring(str.length() - 4).equalsIgnoreCase(".jmm")) {
                final String string = URI.create(str).toString();
                final Intent intent = new Intent((Activity)this.host, DlJmmContentViewCtrl.class);
                intent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", string);
                intent.putExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 1);
                ((Activity)this.host).startActivityForResult(intent, 0);
                return;
            }
            ((Activity)this.host).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected final void finishActivity() {
        ((Activity)this.host).finish();
        System.gc();
    }
    
    // Leaves the innermost focus group and refreshes the root timeline from its saved state.
    static void restoreFocus(final ExeDocController controller) {
        // Reads the top entry's resume state and its exclusive path before removing it from the
        // stack. The pause and redraw then restart the root from that state while exclusiveGroups
        // is filled, and the list is cleared only after the redraw.
        if (!controller.focusStack.isEmpty()) {
            controller.canvas.rootPlayer = null;
            final CanvasChild canvasChild = (CanvasChild)controller.focusStack.lastElement();
            final int resumeState = canvasChild.getResumeState(0);
            controller.collectExclusive(canvasChild);
            controller.focusStack.removeElementAt(controller.focusStack.size() - 1);
            controller.focusStack.isEmpty();
            controller.pause();
            controller.redraw(resumeState);
            controller.exclusiveGroups.removeAllElements();
        }
    }
}
