/*
 * Drives the playback of a loaded document. String tables are turned into variables
 * (buildVariables), actors (buildActors), layers (buildLayers) and a scene tree (buildScene). The
 * controller then routes action codes to the root scene, keeps a stack of focusable pages for
 * going back, writes variables and XML data sources, opens links and reads assets. Build order
 * matters: Variable rows in buildActors look up the variable table, and buildLayers finds actors
 * through findExecAction, so variables must be built before actors and actors before layers.
 * destroy releases the trees, threads and caches and drops the host and canvas.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.DlJmmContentViewCtrl;
import com.alvomex.android.browser.database.DocumentInfo;
import com.alvomex.android.browser.database.DocumentStore2;
import com.alvomex.android.browser.element.Element;
import com.alvomex.android.browser.players.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ExeDocController {
	/**
	 * Created lazily by postAction on the calling thread; scheduleRedraw posts through it, so a
	 * postAction with a root scene must run first.
	 */
	public Handler handler;
	
	/**
	 * Set only by setViewport's second branch, to the duration argument.
	 */
	private int transitionMode;
	/**
	 * Remembers the last doAlt value given to animateRotation.
	 */
	private boolean forward = true;
	
	private NotifierThread pageTransition;
	private String currentTag;
	
	/**
	 * Static, so one monitor serves every controller; wakeWaiters notifies all threads waiting on
	 * it.
	 */
	private static final Object waitLock = new Object();
	
	/**
	 * Stack of focusable items, with the top as the last element; updateFocusStack pushes onto it
	 * and trims it, and showPreviousPage pops from it.
	 */
	Vector pageStack;
	/**
	 * Scratch list filled by collectExclusive and emptied by showPreviousPage after the action has
	 * been posted.
	 */
	protected Vector exclusiveItems;
	public int pageWidth, pageHeight, canvasWidth, canvasHeight;

	private ItemHolder dataStore;
	protected CompositeItem rootScene;
	
	private IntegerWatcher menuHelper;
	private Element actorRoot, varTable;
	
	public ExeCanvas canvas;
	public Hashtable documents, namedObjects;
	public XmlDataSource defaultDocument;
	
	private PlaybackListener host;
	DocumentLoader eventHelper;
	private Bitmap bitmap;
	private int savedWidth, savedHeight;
	/**
	 * Stays -1 until setViewport stores the caller's timestamp.
	 */
	private long timestamp = -1;
	
	/**
	 * Shared scratch buffer for findExecAction, buildActors and resolveRelativePath; each clears
	 * it before use, so its contents never carry over between calls.
	 */
	private StringBuffer builder = new StringBuffer();
	private final Runnable hideTask = new ReloadTask(this);
	private DocumentInfo database;
	/**
	 * Maps a NavigationItem's key to its last selected index, so the selection survives when that
	 * item is released and built again.
	 */
	public Hashtable savedIndices;
	/**
	 * buildLayers fills it, registering only SCROLL layers and keying them by the row's first
	 * column.
	 */
	private Hashtable layerTable = new Hashtable(10);
	static final Object sharedLock = new Object();
	
	public ExeDocController(PlaybackListener listener, DocumentInfo documentInfo) {
		database = documentInfo;
		host = listener;
		// The host must be an Activity whose layout holds root_exe_canvas; the size read here can
		// be zero if the view has not been laid out yet.
		canvas = (ExeCanvas) ((Activity) host).findViewById(R.id.root_exe_canvas);
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		pageStack = new Vector(4);
		exclusiveItems = new Vector(3);
		dataStore = new ItemHolder();
		savedIndices = new Hashtable(4);
		canvas.initLists();
	}

	// leaves the top page of the focus stack and runs its action code
	static void showPreviousPage(final ExeDocController controller) {
		if (!controller.pageStack.isEmpty()) {
			controller.canvas.player = null;
			final BaseItem page = (BaseItem) controller.pageStack.lastElement();
			// The action code and the excl ancestors are taken before the page leaves the stack,
			// because afterwards the top is a different page.
			final int actionCode = page.getActionCode(0);
			controller.collectExclusive(page);
			controller.pageStack.removeElementAt(controller.pageStack.size() - 1);
			controller.pageStack.isEmpty();
			// The scene is exited before the action runs; exclusiveItems stays filled while the
			// action runs and is cleared only afterwards.
			controller.refreshScene();
			controller.postAction(actionCode);
			controller.exclusiveItems.removeAllElements();
		}
	}
	
	public static byte[] loadBlob(final int blobID) {
		return DocumentStore2.getInstance().getResData(blobID);
	}

	protected static void wakeWaiters() {
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}

	/**
	 * "indefinite", "infinite" and any text that is not a number all give Integer.MAX_VALUE; for
	 * example "500" gives 500, "-5" gives -5 and "abc" gives MAX_VALUE.
	 */
	private static int parseDuration(final String p_Text) {
		try {
			return ("indefinite".equals(p_Text) || "infinite".equals(p_Text)) ? Integer.MAX_VALUE : Integer.parseInt(p_Text);
		} catch (final NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns "" when no variable table has been built or no variable has that name; when a match
	 * is found, a non-null listener is also passed to its prepare.
	 */
	public final String getVariableValue(String propName, VariableListener listener) {
		if (varTable == null) {
			return "";
		}
		final Element element = varTable.findElement(propName);
		String result = "";
		if (element != null) {
			result = element.getAttribute("value");
			if (listener != null) {
				element.prepare(listener);
			}
		}
		return result;
	}

	protected final void finishActivity() {
		final Activity app = (Activity) host;
		app.finish();
		System.gc();
	}

	/**
	 * Does nothing without a root scene. A Handler can only be built on a thread with a Looper, so
	 * if that fails, handler stays null. Exceptions thrown during dispatch are printed and
	 * swallowed.
	 */
	public final void postAction(final int p_ActionCode) {
		try {
			if (rootScene != null) {
				if (handler == null) {
					try {
						handler = new Handler();
					} catch (Exception e) {
						e.printStackTrace();
						handler = null;
					}
				}
				rootScene.dispatchAction(p_ActionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks from the node up to the root and records, under each ancestor keyed "excl", the child
	 * that lies on the path. Example: page P inside excl E inside seq S gives [P], since only E is
	 * "excl".
	 */
	protected final void collectExclusive(final BaseItem childNode) {
		Element branch = childNode;
		exclusiveItems.removeAllElements();
		Element parnode = childNode.parent;
		while (parnode != null) {
			if (parnode.key.equals("excl")) {
				exclusiveItems.addElement(branch);
			}
			branch = parnode;
			parnode = parnode.parent;
		}
	}

	/**
	 * If the child is focusable and already on the stack, entries are popped from the top down to
	 * and including it: with [A,B,C] and child B, C and B are removed, leaving [A]. Otherwise the
	 * nearest focusable item at or above the composite is pushed.
	 */
	protected final void updateFocusStack(final BaseItem p_CompositeTrack, final BaseItem p_ChildTrack) {
		if (p_ChildTrack.isFocusable() && pageStack.contains(p_ChildTrack)) {
			for (int i = pageStack.size() - 1; i >= 0;) {
				final boolean match = (p_ChildTrack == pageStack.elementAt(i));
				pageStack.removeElementAt(i);
				i--;
				if (match) {
					// Ends the loop once the matching entry has been removed.
					i = -1;
				}
			}
			if (pageStack.isEmpty() == false) {
				pageStack.elementAt(pageStack.size() - 1);
			}
		} else {
			BaseItem focused = p_CompositeTrack;
			// Climbing stops at the first parent that is not a CompositeItem; if no focusable item
			// was reached, nothing is pushed.
			while (!focused.isFocusable()) {
				if (!(focused.parent instanceof CompositeItem)) {
					break;
				}
				focused = (CompositeItem) focused.parent;
			}
			if (focused.isFocusable()) {
				if (pageStack.isEmpty() == false) {
					pageStack.elementAt(pageStack.size() - 1);
				}
				pageStack.addElement(focused);
			}
		}
		// The canvas player is cleared in both branches.
		canvas.player = null;
	}

	protected final void openLink(final String url) {
		try {
			// A ".jmm" ending, in any case, opens the content activity and waits for its result
			// with request code 0; every other URL goes to ACTION_VIEW. Malformed URLs and missing
			// activities end in the catch.
			if (url.length() >= 4 && url.substring(url.length() - 4).equalsIgnoreCase(".jmm")) {
				// it is jmm file;
				final String urlString = URI.create(url).toString();
				final Intent intent = new Intent((Activity)host, DlJmmContentViewCtrl.class);
				intent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", urlString);
				intent.putExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 1);
				((Activity)host).startActivityForResult(intent, 0);
			} else {
				final Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				((Activity)host).startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// updates a variable or an XML data source
	protected final void dispatchEvent(String p_Xpath, final String path, final int eventCode) {
		// The form "document(ID)rest" addresses an XML source: "document(cfg)/a/b" gives the
		// document ID "cfg" and the path "/a/b". documents must be non-null here.
		if (p_Xpath.startsWith("document(")) {
			final int begin = "document(".length();
			final int end = p_Xpath.indexOf(")");
			if (end != -1) {
				final String documentID = p_Xpath.substring(begin, end);
				final String p_xpath = p_Xpath.substring(end + 1);
				XmlDataSource document = (XmlDataSource) documents.get(documentID);
				if (document == null) {
					// An unknown ID falls back to defaultDocument, but only when at least one
					// document is registered.
					if (documents.size() > 0 && defaultDocument != null) {
						document = defaultDocument;
					}
				}
				if (document != null) {
					document.applyXPath(p_xpath, path, eventCode);
				}
			}
		} else {
			// Any other string is taken as a variable name; a missing variable is ignored.
			final PropertyStore target = (PropertyStore) varTable.findElement(p_Xpath);
			if (target != null) {
				target.setValue(eventCode, path, 1);
			}
		}
	}

	// updates a variable or an XML data source
	protected final void dispatchEvent(final String p_Xpath, final String path, final String eventCode) {
		// A code that is not a number is printed and ignored.
		try {
			final int code = Integer.parseInt(eventCode);
			dispatchEvent(p_Xpath, path, code);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public final void setViewport(final short p_X, final short p_Y, final int p_DurationInMs, final long p_TimeStamp, final String p_Version) {
		// A duration of exactly 30 selects the first branch. For example (240, 320, 30) makes the
		// page 240x320 and saves the canvas size. Any other duration saves the given size, sizes
		// the page like the canvas and keeps the duration as transitionMode.
		final boolean isJMM = (p_DurationInMs == 30);
		if (isJMM) {
			pageWidth = p_X;
			pageHeight = p_Y;
			savedWidth = canvasWidth;
			savedHeight = canvasHeight;
		} else {
			savedWidth = p_X;
			savedHeight = p_Y;
			pageWidth = canvasWidth;
			pageHeight = canvasHeight;
			transitionMode = p_DurationInMs;
		}
		timestamp = p_TimeStamp;
		currentTag = p_Version;
	}

	/**
	 * Wakes the transition thread, then reports +90 degrees when doAlt and doBase differ and -90
	 * degrees when they are equal; for example (true, true) gives -90.
	 */
	protected final void animateRotation(boolean doAlt, boolean doBase) {
		forward = doAlt;
		if (pageTransition != null) {
			pageTransition.wake();
		}		
		if (!doAlt) {
			if (!doBase) {
				host.onProgress(-90.0f, doAlt, doBase);
			} else {
				host.onProgress(90.0f, doAlt, doBase);
			}
		} else {
			if (!doBase) {
				host.onProgress(90.0f, doAlt, doBase);
			} else {
				host.onProgress(-90.0f, doAlt, doBase);
			}
		}
	}

	public final void applySettings(final String[][] p_Table) {
		ResourceCache.getInstance().load(p_Table, this);
	}

	/**
	 * Each row holds: column 0 the type, column 1 the times, column 2 an argument passed to every
	 * constructor, column 3 the parent ID (empty means root), column 4 an extra argument for
	 * NAV_/FLOW_/SCROLL_, and "key:value" properties after that. Row 0 is skipped when a parent
	 * node is given. The same three-slot array is refilled for every row.
	 */
	public final void buildScene(final String p_Table[][], final CompositeItem p_ParentNode) {
		final int p_RowCount = p_Table.length;
		final int p_tAnchor[] = new int[3];
		CompositeItem p_Node = p_ParentNode;
		for (int rowIndex = (p_ParentNode == null) ? 0 : 1; rowIndex < p_RowCount; rowIndex++) {
			BaseItem activeNode = null;
			String kind = null;
			String keyName = p_Table[rowIndex][1];

			if (keyName.equals("DEPENDENT") == false) {
				// column 1 holds three ':'-separated times, optionally followed by ':' and a label
				final int Dot_Offset1 = keyName.indexOf(':');
				final int Dot_Offset2 = keyName.indexOf(':', Dot_Offset1 + 1);
				final int Dot_Offset3 = keyName.lastIndexOf(':');
				// "0:500:indefinite" gives offsets 1, 5, 5, so the last two match and the anchors
				// are 0, 500, MAX_VALUE. "0:500:1000:intro" gives offsets 1, 5, 10, the anchors 0,
				// 500, 1000 and the label "intro".
				p_tAnchor[0] = parseDuration(p_Table[rowIndex][1].substring(0, Dot_Offset1));
				p_tAnchor[1] = parseDuration(p_Table[rowIndex][1].substring(Dot_Offset1 + 1, Dot_Offset2));
				if (Dot_Offset2 == Dot_Offset3) {
					p_tAnchor[2] = parseDuration(p_Table[rowIndex][1].substring(Dot_Offset2 + 1));
				} else {
					p_tAnchor[2] = parseDuration(p_Table[rowIndex][1].substring(Dot_Offset2 + 1, Dot_Offset3));
					kind = p_Table[rowIndex][1].substring(Dot_Offset3 + 1);
				}
				if (p_Table[rowIndex][0].equals("")) {
					// create BaseItem
					activeNode = new BaseItem(this, p_tAnchor, p_Table[rowIndex][2]);
				} else {
					// This is a substring test: any type contained in the text "seq|excl|par"
					// takes this branch. The prefix tests below also use indexOf, so they match
					// the tag anywhere in the type.
					if ("seq|excl|par".indexOf(p_Table[rowIndex][0]) != -1) {
						// create CompositeItem
						activeNode = new CompositeItem(this, p_Table[rowIndex][0], p_tAnchor, p_Table[rowIndex][2]);
					} else if (p_Table[rowIndex][0].indexOf("NAV_") != -1) {
						// create NavigationItem
						activeNode = new NavigationItem(this, p_Table[rowIndex][0].substring(4), p_tAnchor, p_Table[rowIndex][4], p_Table[rowIndex][2]);
					} else if (p_Table[rowIndex][0].indexOf("FLOW_") != -1) {
						// create text flow item
						activeNode = new ContainerPage(this, p_Table[rowIndex][0].substring(5), p_tAnchor, p_Table[rowIndex][4], p_Table[rowIndex][2]);
					} else if (p_Table[rowIndex][0].indexOf("SCROLL_") != -1) {
						// create ScrollItem
						activeNode = new ContainerPage(this, p_Table[rowIndex][0].substring(7), p_tAnchor, p_Table[rowIndex][4], p_Table[rowIndex][2]);
					} else if (p_Table[rowIndex][0].indexOf("PGSCENE_") != -1) {
						// no item is created for PGSCENE_ rows
					} else {
						// create BaseItem
						activeNode = new BaseItem(this, p_tAnchor, p_Table[rowIndex][2]);
						activeNode.setKind(p_Table[rowIndex][0]);
					}
				}
				// An empty parent column makes this node the root, so it must be a CompositeItem.
				// Otherwise the parent is found by ID, which means a parent row must come before
				// its children.
				if (p_Table[rowIndex][3].equals("")) {
					rootScene = (CompositeItem) activeNode;
				} else {
					if (p_Node == null) {
						p_Node = rootScene;
					}
					p_Node.findElement(p_Table[rowIndex][3]).addChild(activeNode);
				}

				// Properties start at column 5 for NAV_/FLOW_/SCROLL_ rows, because those rows use
				// column 4 as a constructor argument, and at column 4 for the rest; PGSCENE_ rows
				// never get properties.
				if ((!p_Table[rowIndex][0].startsWith("NAV_") && !p_Table[rowIndex][0].startsWith("PGSCENE_") && (p_Table[rowIndex].length >= 5))
						|| (((p_Table[rowIndex][0].startsWith("NAV_") || p_Table[rowIndex][0].startsWith("FLOW_") || p_Table[rowIndex][0]
								.startsWith("SCROLL_")) && (p_Table[rowIndex].length > 5)))) {
					// remaining columns are key:value properties
					int nextOffset;
					if (p_Table[rowIndex][0].startsWith("NAV_") || p_Table[rowIndex][0].startsWith("FLOW_") || p_Table[rowIndex][0].startsWith("SCROLL_")) {
						nextOffset = 5;
					} else {
						nextOffset = 4;
					}
					for (int i = nextOffset; i < p_Table[rowIndex].length; i++) {
						try {
							int temp = p_Table[rowIndex][i].indexOf(':');
							// Splits at the first ':', so "left:10" gives key "left" and value
							// "10", and a value may itself contain ':'. An entry with no ':'
							// throws here; the error is printed and the next column is still read.
							activeNode.setProperty(p_Table[rowIndex][i].substring(0, temp), p_Table[rowIndex][i].substring(temp + 1));

						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (kind != null) {
					activeNode.setLabel(kind);
				}
			} else {
				// "DEPENDENT" rows create nothing; they set the kind from column 0 on the node
				// named in column 3, or on the root when no parent node was given.
				BaseItem existingNode;
				if (p_Node == null) {
					existingNode = rootScene;
				} else {
					existingNode = (BaseItem) p_Node.findElement(p_Table[rowIndex][3]);
				}
				existingNode.setKind(p_Table[rowIndex][0]);
			}
		}
	}

	public final ExecActor findExecAction(final String p_Name) {
		builder.delete(0, builder.length());
		// Actors are registered under "Exec" plus their name, so "intro" is looked up as
		// "Execintro"; buildActors must have run first.
		return (ExecActor) actorRoot.findElement(builder.append("Exec").append(p_Name).toString());
	}

	// drops the data of XML documents whose memoryManager is "free"
	protected final void releaseFreeDocuments() {
		if (documents != null && documents.size() > 0) {
			final Enumeration enumeration = documents.elements();
			while (enumeration.hasMoreElements()) {
				final XmlDataSource document = (XmlDataSource) enumeration.nextElement();
				final String memoryManager = document.getAttribute("memoryManager");
				if (memoryManager != null && memoryManager.equals("free")) {
					// Only the document's data is dropped; the document stays in the map.
					document.data = null;
				}
			}
			System.gc();
		}
	}

	/**
	 * Columns are type, name, value, then extra. Variable rows give the variable name in column 4
	 * and change an existing variable. XmlData rows build a data source and get no actor. Every
	 * other row gets an ExecActor with ID "Exec"+name, and finished is true only for variables.
	 */
	public final void buildActors(final String[][] p_Table) {
		actorRoot = new Element(this, "Actor_Root");
		final int totalRows = p_Table.length;
		final Hashtable valueCache = new Hashtable(totalRows);
		for (int h = 0; h < totalRows; h++) {
			final boolean isVar = p_Table[h][0].equals("Variable");
			StyleNode lookupItem;
			final StyleNode actionNode;
			if (isVar) {
				// Needs buildVariables to have run; a missing name makes lookupItem null.
				lookupItem = (StyleNode) varTable.findElement(p_Table[h][4]);
				lookupItem.urlEncode(p_Table[h][2]);
			} else {
				if (p_Table[h][0].equals("XmlData")) {
					lookupItem = new XmlDataSource(this, p_Table[h][1]);
					if (p_Table[h].length > 2) {
						lookupItem.urlEncode(p_Table[h][2]);
					}
					continue;
				}
				builder.delete(0, builder.length());
				final boolean isText = p_Table[h][0].endsWith("Text");
				// The cache key joins every column except the name, and for Text types it also
				// leaves out column 3. So ("Image","a","pic.png") and ("Image","b","pic.png") both
				// key to "Imagepic.png" and share one node.
				for (int g = 0; g < p_Table[h].length; g++) {
					if (g != 1) {
						if (isText && (g != 3)) {
							builder.append(p_Table[h][g]);
						} else if (!isText) {
							builder.append(p_Table[h][g]);
						}
					}
				}
				final String cacheKey = builder.toString();
				StyleNode currentValueNode = (StyleNode) valueCache.get(cacheKey);
				if (currentValueNode == null) {
					if (p_Table[h][0].equals("DynamicMenu")) {
						currentValueNode = new DynamicMenu(this);
					} else if (p_Table[h][0].equals("Animate")) {
						currentValueNode = new AnimateElement(this);
					} else if (p_Table[h][0].equals("AnimateColor")) {
						currentValueNode = new ColorAnimation(this);
					} else if (p_Table[h][0].equals("AnimateMotion")) {
						currentValueNode = new MotionAnimation(this);
					} else if (p_Table[h][0].equals("Set")) {
						currentValueNode = new AnimateElement(this, "Set");
					} else {
						currentValueNode = new StyleNode(this, p_Table[h][0]);
					}
					currentValueNode.urlEncode(p_Table[h][2]);
					if (p_Table[h][0].endsWith("Image")) {
						// An Image row with exactly four columns also passes its column 3 to
						// urlEncode.
						if (p_Table[h].length == 4) {
							currentValueNode.urlEncode(p_Table[h][3]);
						}
					}
					valueCache.put(cacheKey, currentValueNode);
				}
				actionNode = currentValueNode;
				if (isText) {
					// Each Text row gets its own wrapper holding its text, with the shared node as
					// its child, so rows that differ only in their text still share the styling
					// node.
					lookupItem = new StyleNode(this, p_Table[h][0]);
					lookupItem.setAttribute("TextValue", p_Table[h][3]);
					lookupItem.addChild(actionNode);
				} else {
					lookupItem = actionNode;
				}
			}
			builder.delete(0, builder.length());
			final ExecActor actionStep = new ExecActor(this);
			actionStep.animator = lookupItem;
			actionStep.finished = isVar;
			actorRoot.addChild(actionStep);
			actionStep.setAttribute("ID", builder.append("Exec").append(p_Table[h][1]).toString());
		}
		valueCache.clear();
	}

	public final int findResourceId(String filename) {
		System.out.println("findResFromName p_Name=" + filename);
		// Returns -1 when no DocumentInfo was given; otherwise it looks the name up within this
		// document's ID.
		if (database != null) {
			int resId = DocumentStore2.getInstance().findResourceId(database.getId(), filename);
			return resId;
		} else
			return -1;
	}

	public final void refreshScene() {
		if (rootScene != null) {
			rootScene.onExit();
		}
	}

	public final void buildVariables(final String[][] s_Table) {
		// Replaces any earlier table. Each row gives ID, type and initial value in columns 1 to 3,
		// with an optional default in column 4; finishInit runs after those three attributes are
		// set and before the default is applied.
		varTable = new Element(this, "VARs");
		for (int iCount = 0, iLimit = s_Table.length; iCount < iLimit;) {
			final PropertyStore varItem = new PropertyStore(this);
			varItem.setAttribute("ID", s_Table[iCount][1]);
			varItem.setAttribute("type", s_Table[iCount][2]);
			varItem.setAttribute("initValue", s_Table[iCount][3]);
			varItem.finishInit();
			if (s_Table[iCount].length > 4) {
				varItem.setDefault(s_Table[iCount][4]);
			}
			varTable.addChild(varItem);
			iCount++;
		}
	}

	protected final Coordinates getLayer(final String p_LayerId) {
		// Returns null for any ID that buildLayers did not register, and only SCROLL layers are
		// registered.
		return (Coordinates) layerTable.get(p_LayerId);
	}

	/**
	 * The scene is exited before it is released, and the transition thread is marked terminated
	 * before it is woken. An exception at any step skips all later steps and is only printed. Once
	 * host and canvas are null, methods that use them can no longer be called.
	 */
	public final void destroy() {
		try {
			if (rootScene != null) {
				rootScene.onExit();
				rootScene.release();
				rootScene = null;
			}
			if (actorRoot != null) {
				actorRoot.release();
				actorRoot = null;
			}
			canvas.releaseAll();
			pageStack.removeAllElements();
			if (pageTransition != null) {
				NotifierThread.terminate(pageTransition);
				pageTransition.wake();
				pageTransition = null;
			}
			if (eventHelper != null) {
				eventHelper.stop();
				eventHelper = null;
			}
			savedIndices.clear();
			dataStore.clear();
			bitmap = null;
			BitmapCache.clearCache();
			if (varTable != null) {
				varTable.release();
			}
			host = null;
			canvas = null;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column 0 names an actor or key. Column 1 is a layer name, an "END" row, or a name with the
	 * prefixes "LAYER:", then "SCROLL:", then "DTEMP:". A LAYER row becomes the parent of the rows
	 * that follow until its END row restores the previous parent, so each END needs a matching
	 * LAYER.
	 */
	public final void buildLayers(final String[][] layerData) {
		layerTable.clear();
		final int totalRows = layerData.length;
		Coordinates currentLayer = null;
		final Vector layerStack = new Vector(8);
		for (int b = 0; b < totalRows; b++) {
			final String id = layerData[b][1];
			if (id.equals("END")) {
				currentLayer = (Coordinates) layerStack.lastElement();
				layerStack.removeElementAt(layerStack.size() - 1);
				continue;
			}
			int layerTag = 0;
			final boolean isLayerTag = (id).startsWith("LAYER:");
			final boolean isSharedTag = isLayerTag && (id.indexOf("SCROLL:") != -1);
			final boolean isShared = isLayerTag && (id.indexOf("DTEMP:") != -1);
			if (isLayerTag) {
				// The prefix lengths are added up, so "LAYER:SCROLL:menu" strips 6 + 7 = 13
				// characters to leave "menu"; this assumes the prefixes come in that order.
				layerTag = "LAYER:".length();
				if (isSharedTag) {
					layerTag += "SCROLL:".length();
				}
				if (isShared) {
					layerTag += "DTEMP:".length();
				}
			}
			final Coordinates newLayer = new Coordinates(this, layerData[b][1].substring(layerTag), currentLayer);
			// layers not handed to an actor and not scrolling are finished here
			Coordinates pendingLayer;
			// SCROLL layers go into layerTable and are never marked. A DTEMP layer is attached to
			// the actor named in column 0 when one exists. Any other LAYER row is marked.
			if (isLayerTag) {
				layerStack.addElement(currentLayer);
				if (isSharedTag) {
					layerTable.put(layerData[b][0], newLayer);
				}
				final ExecActor actor;
				if (isShared && (actor = findExecAction(layerData[b][0])) != null) {
					actor.controller = newLayer;
					pendingLayer = null;
				} else {
					pendingLayer = newLayer;
				}
				if (isSharedTag) {
					pendingLayer = null;
				}
				currentLayer = newLayer;
			} else {
				// A plain row is attached to the actor named in column 0 when it exists and is
				// marked otherwise.
				final ExecActor actor = findExecAction(layerData[b][0]);
				if (actor != null) {
					actor.controller = newLayer;
					pendingLayer = null;
				} else {
					pendingLayer = newLayer;
				}
			}
			if (pendingLayer != null) {
				pendingLayer.markShared();
			}
		}
		layerStack.removeAllElements();
	}

	/**
	 * Keeps the document URL up to and including its last '/' and appends the argument:
	 * "dir/sub/a.jmm" with "img/b.png" gives "dir/sub/img/b.png". Without a '/', only the argument
	 * remains. Requires a DocumentInfo.
	 */
	public final String resolveRelativePath(final String p_URl) {
		builder.delete(0, builder.length());
		builder.append(database.getUrlPath().substring(0, database.getUrlPath().lastIndexOf('/') + 1));
		builder.append(p_URl);
		return builder.toString();
	}

	protected final void initHelper() {
		eventHelper = new DocumentLoader(this);
	}

	/**
	 * The first cell of the table names the CompositeItem under the root that receives the whole
	 * table.
	 */
	public final void updateSceneData(String[][] arg) {
		((CompositeItem) rootScene.findElement(arg[0][0])).setTable(arg);
	}

	/**
	 * Returns null when opening or decoding fails; the stream is closed in every case.
	 */
	public final Bitmap loadBitmap(final String p_Path) {
		Bitmap result = null;
		InputStream input = null;
		try {
			input = openAsset(p_Path);
			result = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * The caller owns the returned stream and must close it. Returns null when the asset cannot be
	 * opened.
	 */
	public final InputStream openAsset(final String p_Path) {
		InputStream input = null;
		AssetManager assetManager = ((Activity) host).getAssets();
		try {
			input = assetManager.open(p_Path);
			return input;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected final boolean hasStack() {
		return pageStack.isEmpty() == false;
	}

	/**
	 * Reports a -90 degree rotation, then runs hideTask after 100 ms through the handler.
	 */
	protected final void scheduleRedraw() {
		this.animateRotation(true, true);
		this.handler.postDelayed(this.hideTask, 100L);
	}

	public final Activity getActivity() {
		return (android.app.Activity) host;
	}

	public final PlaybackListener getHost() {
		return host;
	}

	public final Element getActorRoot() {
		return actorRoot;
	}

	public final boolean hasDatabase() {
		return (database != null);
	}

	public final IntegerWatcher getMenuHelper() {
		// Built on first request and reused afterwards.
		if (this.menuHelper == null) {
			this.menuHelper = new IntegerWatcher(this);
		}
		return this.menuHelper;
	}
}
