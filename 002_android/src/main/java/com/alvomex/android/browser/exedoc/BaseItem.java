/*
 * Runs one timed item of an executable document: it owns a list of actors with players, moves
 * through a state machine read from StateTable.transitions, and runs per-trigger lists of numeric
 * codes with string arguments. parseAction fills the code rows, start checks the condition, sets
 * up timers and drives the state machine, and enter, activate, exit, stop, unloadPlayers,
 * disposePlayers and clear act on the players and set stateIndex. runCodes is called on show, exit
 * and interval ticks to open items, place calls, send SMS, dispatch events or exchange variables
 * over HTTP. The shared context supplies the scene tree, canvas, handler and variables.
 */
package com.alvomex.android.browser.exedoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.alvomex.android.browser.expr.ExpressionWrapper;
import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.GesturePlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.Vector;

public class BaseItem extends com.alvomex.android.browser.element.Element implements VariableListener {

	/**
	 * Trigger slots: each value is a row index into codes and strArgs, which are both allocated
	 * with 9 rows to cover 0 through 8.
	 */
	protected static final int	TYPE_INTERVAL			= 0;
	protected static final int	TYPE_PLAY					= 1;
	protected static final int	TYPE_ONSHOW				= 2;
	protected static final int	TYPE_OFFSHOW			= 3;
	protected static final int	TYPE_ONMOUSE			= 4;
	protected static final int	TYPE_ONDOUBLECLICK		= 5;
	protected static final int	TYPE_ONFINGER			= 6;
	protected static final int	TYPE_ONDONE				= 7;
	protected static final int	TYPE_INTERVALENABLED		= 8;
	/**
	 * Times in milliseconds, as handed to Timer.schedule; Integer.MAX_VALUE marks an open end, so
	 * enter schedules no end timer and computeOffset counts such a begin as 0.
	 */
	protected int endTime;
	protected int beginTime;
	protected int				order;
	protected int				elapsed;
	private String condition;
	/**
	 * ExecActor entries; created lazily by addAction, which skips duplicates, and set to null by
	 * clear.
	 */
	private Vector actors;
	protected String[] params;
	protected boolean active = false;

	/**
	 * Row indices of StateTable.transitions, held in stateIndex.
	 */
	private static final int	STATE_IDLE		= 5;
	private static final int	STATE_INIT		= 0;
	private static final int	STATE_ACTIVE	= 1;
	private static final int	STATE_OPEN		= 2;
	private static final int	STATE_PAUSE		= 3;
	private static final int	STATE_CLOSED		= 4;
	private static final int	STATE_LOADED	= 6;

	// columns of the state transition table
	private static final int	ACTION_EXIT		= 0;
	private static final int	ACTION_START	= 2;
	private static final int	ACTION_RELEASE	= 5;

	/**
	 * Step values read from the transition table; processState runs the step that matches and
	 * reads again until the table yields EVENT_RESET.
	 */
	private static final int	EVENT_LOAD		= 56;
	private static final int	EVENT_ACTIVATE	= 513;
	private static final int	EVENT_OPEN		= 54;
	private static final int	EVENT_PAUSE		= 59;
	private static final int	EVENT_CLOSE		= 511;
	private static final int	EVENT_DEACTIVATE			= 515;
	private static final int	EVENT_CLEAR		= 60;
	private static final int	EVENT_DISPOSE	= 61;
	private static final int	EVENT_UNLOAD		= 517;
	private static final int	EVENT_RESET			= 516;

	/**
	 * Shared by every item; release on any item clears whichever sender was created last.
	 */
	private static SmsSender	smsSender;

	/**
	 * Set by addChild on an ExecInterval item; when set, enter uses a repeating end timer and
	 * unloadPlayers hands this item's actors to visible players.
	 */
	private BaseItem linkedItem;

	/**
	 * One row per trigger slot, each a list of opcodes run in order by runCodes; strArgs holds the
	 * argument for each opcode at the same position.
	 */
	private byte[][]	codes;
	private String[][]	strArgs;
	/**
	 * Start delay and period for TYPE_INTERVALENABLED, taken from the "206$delay,period$" form in
	 * parseAction.
	 */
	private String[]	intervalArgs;
	/**
	 * Set by mode numbers 200 and 201; they make start run the ONSHOW codes and exitIfRequired run
	 * the OFFSHOW codes.
	 */
	private boolean		$startOnEnter$	= false;
	private boolean		$endOnExit$	= false;
	/**
	 * True when a player reported needsRedraw in enter; it postpones the ONSHOW codes and the end
	 * timer until resumeIfNeeded.
	 */
	private boolean		hasPendingRedraw	= false;
	private Timer		timer;
	private Timer		repeatTimer;
	private int		stateIndex		= STATE_IDLE;

	private Vector	$pendingItems$;
	private Vector	$byteRefs$;
	private Vector	$stringRefs$;
	/**
	 * Vectors passed to onValuesChanged; release removes this item from each of them.
	 */
	private Vector observers;

	int sequence = 1;

	protected BaseItem(ExeDocController exeDocument, String name) {
		super(exeDocument, name);
	}

	private BaseItem(ExeDocController exeDocument) {
		super(exeDocument, "ExecInterval");
	}

	private BaseItem(ExeDocController exeDocument, int startTime, int endTime) {
		this(exeDocument);
		this.endTime   = endTime;
		this.beginTime = startTime;
	}

	/**
	 * timingInfo holds begin, end and order in that order, e.g. {0, 3000, 2} gives beginTime 0,
	 * endTime 3000, order 2.
	 */
	public BaseItem(ExeDocController exeDocument, int[] timingInfo, String id) {
		this(exeDocument, timingInfo[0], timingInfo[1]);
		order = timingInfo[2];
		setAttribute("ID", id);
	}

	/**
	 * Returns the player of the first actor flagged finished (parseAction flags the last actor
	 * added before a '$'-less action), or null if no actor has the flag.
	 */
	private com.alvomex.android.browser.players.BasePlayer getActivePlayer() {
		com.alvomex.android.browser.players.BasePlayer player = null;
		for (int i = 0; i < actors.size(); i++) {
			if (((ExecActor)actors.elementAt(i)).finished) {
				player = ((ExecActor)actors.elementAt(i)).player;
				break;
			}
		}
		return player;
	}

	/**
	 * The offset is summed from the ancestors' begin times before the scene is refreshed, and
	 * exclusiveItems is emptied afterwards so that the next activation starts with an empty set.
	 */
	private void activateItem(BaseItem item) {
		int delay = item.computeOffset(0);
		context.collectExclusive(item);
		context.refreshScene();
		context.postAction(delay);
		context.exclusiveItems.removeAllElements();
	}

	/**
	 * Expects "<address>#VarName:<name>": it fetches the address with GET and stores the trimmed
	 * body in the named variable. SysHttpCnxStatus is 0 while the fetch runs and 1 once the method
	 * returns, on every path including the early returns.
	 */
	private void loadVariableFromUrl(String url) {
		try {
			context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(0));
			if (url.indexOf("#VarName:") == -1) {
				context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(1));
				return;
			}
			// The marker is at the very end, so there is no name to read.
			if ((url.indexOf("#VarName:") + "#VarName:".length()) >= url.length()) {
				context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(1));
				return;
			}
			String varName = url.substring(url.indexOf("#VarName:")+"#VarName:".length()).trim();
			// A name made only of spaces trims to empty.
			if (varName.equals("")) {
				context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(1));
				return;
			}
			url = url.substring(0, url.indexOf("#VarName:")).trim();
			// Variables are resolved only in the address part, after the split, so the variable
			// name is used literally.
			url = resolveVariables(url, null, null);

			InputStream inputStream = null;
			HttpURLConnection con = null;
			try {
				URL api = new URL(url);
				URLConnection urlc = api.openConnection();
				if (urlc instanceof HttpURLConnection) {
					con = (HttpURLConnection) urlc;
				} else {
					throw new IOException("Not an HTTP connection");
				}

				con.setRequestProperty("Content-Type", "application/octet-stream");
				con.setRequestMethod("GET");
				con.setUseCaches(false);
				con.setDoInput(true);
				con.setDoOutput(false);
				con.connect();
				int responseCode = con.getResponseCode();
				// Exactly one 301 or 302 redirect is followed; a second redirect leaves a non-200
				// code and the variable keeps its old value.
				if (responseCode != HttpURLConnection.HTTP_OK &&
						(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
					String location = con.getHeaderField("Location");
					con.disconnect();
					con = (HttpURLConnection) (new URL(location)).openConnection();
					responseCode = con.getResponseCode();
				}
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = con.getInputStream();
					ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
					byte[] buffer = null;
					try {
						buffer = new byte[2048];
						int read = inputStream.read(buffer);
						while (read >= 0) {
							responseStream.write(buffer, 0, read);
							read = inputStream.read(buffer);
						}
						buffer = responseStream.toByteArray();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally {
						responseStream.close();
					}
					// The body is decoded with the platform default charset.
					String value = new String(buffer);
					value = value.trim();
					context.assignVariable(varName, value, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (con != null) {
						try {
							con.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after every path that reaches the end, including failed connections, so
		// callers see 1 whether or not the variable changed.
		context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(1));
	}

	/**
	 * The event is one of the ACTION_ columns. Each step changes stateIndex, either directly or
	 * through the method it calls, so the next lookup reads another row, until the table returns
	 * EVENT_RESET.
	 */
	private void processState(int event) {
		int i = getNextStep(event);
		while (i != EVENT_RESET) {
			switch (i) {
				case EVENT_LOAD :
					if (actors != null) {
						for (int actor = 0; actor < actors.size(); ++actor) {
							ExecActor exeActor = (ExecActor)actors.elementAt(actor);
							if (exeActor.player != null) {
								exeActor.player.load();
							}
						}
					}
					this.stateIndex = STATE_OPEN;
					break;
				case EVENT_CLOSE :
					if (actors != null) {
						for (int k = 0; k < actors.size(); ++k) {
							ExecActor iActor = (ExecActor)actors.elementAt(k);
							if (iActor.player != null) {
								iActor.player.complete();
							}
						}
					}
					this.stateIndex = STATE_CLOSED;
					break;
				case EVENT_ACTIVATE :
					activate();
					break;
				case EVENT_DEACTIVATE :
					stop();
					break;
				case EVENT_OPEN :
					enter();
					break;
				case EVENT_PAUSE :
					if (actors != null) {
						for (int j = 0; j < actors.size(); ++j) {
							ExecActor jActor = (ExecActor)actors.elementAt(j);
							if (jActor.player != null) {
								jActor.player.pause();
							}
						}
					}
					this.stateIndex = STATE_PAUSE;
					break;
				case EVENT_UNLOAD :
					unloadPlayers();
					break;
				case EVENT_DISPOSE :
					disposePlayers();
					break;
				case EVENT_CLEAR :
					clear();
				default :
					break;
			}
			if (i != EVENT_RESET) {
				i = getNextStep(event);
			} else {
				return;
			}
		}
	}

	/**
	 * stateIndex picks the row and input picks the column, so both must lie inside the table.
	 */
	private int getNextStep(int input) {
		return StateTable.transitions[stateIndex][input];
	}

	/**
	 * References, attributes and variables are substituted into the condition in that order, and
	 * the text is then evaluated. Any result above 0 counts as true, and any exception counts as
	 * false.
	 */
	private boolean evaluateCondition() {
		boolean isSatisfied = false;
		try {
			String expression = resolveVariables(resolveAttributes(resolveReferences(condition, this), this), this, null);
			ExpressionWrapper wrapper = new ExpressionWrapper(expression, true);
			long result = wrapper.evaluate();
			isSatisfied = result > 0L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSatisfied;
	}

	/**
	 * Posts a TickRunnable on the context handler, which must have been created first, for example
	 * by activate.
	 */
	protected final void postTick() {
		context.handler.post(new TickRunnable(this));
	}

	protected boolean isComposite() {
		return false;
	}

	/**
	 * ensurePlayer is used here rather than the player field, so an actor whose player has not
	 * been built yet also takes part. stateIndex ends at STATE_LOADED.
	 */
	protected void unloadPlayers() {
		if (actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				ExecActor actor = (ExecActor)actors.elementAt(i);
				if (actor != null) {
					BasePlayer player = actor.ensurePlayer();
					if (player != null) {
						if (player.isVisible() && linkedItem != null) {
							com.alvomex.android.browser.players.PlayerCallback playerObs = (com.alvomex.android.browser.players.PlayerCallback)player;
							playerObs.setItems(linkedItem.actors);
							if (!playerObs.isReady()) {
								linkedItem = null;
							}
						}
						player.unload();
						if (strArgs != null) {
							// Passes each trigger slot that has arguments to the player, e.g.
							// slots 2 and 4 when only ONSHOW and ONMOUSE actions were parsed.
							for (int k = 0; k < 9; k++) {
								if (strArgs[k] != null && strArgs[k].length > 0) {
									player.setMode(k);
								}
							}
						}
					}
				}
			}
		}
		this.stateIndex = STATE_LOADED;
	}

	/**
	 * Unlike unloadPlayers, this skips actors whose player is still null.
	 */
	protected void disposePlayers() {
		if (actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				ExecActor actor = (ExecActor)actors.elementAt(i);
				if (actor.player != null) {
					actor.player.dispose();
				}
			}
		}
		this.stateIndex = STATE_LOADED;
	}

	/**
	 * Runs the OFFSHOW codes only if mode 201 was parsed.
	 */
	protected final void exitIfRequired() {
		if (this.$endOnExit$) {
			runCodes(TYPE_OFFSHOW);
		}
	}

	public final boolean isEntered() {
		return this.stateIndex == STATE_OPEN;
	}

	/**
	 * Walks up through the enclosing composites. It returns the canvas when a container loops, is
	 * the root, or two levels have already been passed (depth > 1), a page's view when the
	 * container can select none, or a navigation target view when canSelect holds and the
	 * container accepts children.
	 */
	protected final DocumentView findView(boolean canSelect, int depth) {
		BaseItem item = this;
		while (true) {
			CompositeItem container = item.findComposite();
			if (container.canLoop() || container.isRoot() || depth > 1) {
				return item.context.canvas;
			}
			if (container.canSelectNone()) {
				return ((ContainerPage)container).view.documentView;
			}
			if (canSelect && container.acceptsChildren()) {
				return ((NavigationItem)container).getTargetView(canSelect);
			}
			item = (BaseItem)container.parent;
			depth++;
		}
	}

	@Override
	public void release() {
		// The state machine runs first, while actors, parent and timers still exist, because its
		// steps use them.
		processState(ACTION_RELEASE);
		attributes.clear();
		attributes = null;
		parent = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
		if (this.$pendingItems$ != null) {
			this.$pendingItems$.removeAllElements();
			this.$pendingItems$ = null;
			this.$byteRefs$.removeAllElements();
			this.$byteRefs$ = null;
			this.$stringRefs$.removeAllElements();
			this.$stringRefs$ = null;
		}
		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				codes[i] = null;
			}
			codes = null;
		}
		if (strArgs != null) {
			for (int j = 0; j < strArgs.length; j++) {
				strArgs[j] = null;
			}
			strArgs = null;
		}
		if (intervalArgs != null) {
			for (int k = 0; k < intervalArgs.length; k++) {
				intervalArgs[k] = null;
			}
			intervalArgs = null;
		}
		if (observers != null) {
			// Each entry is a list that this item was added to through onValuesChanged.
			for (int l = 0; l < observers.size(); l++) {
				((Vector)observers.elementAt(l)).removeElement(this);
			}
			observers.removeAllElements();
			observers = null;
		}
		if (smsSender != null) {
			smsSender.clear();
		}
	}

	/**
	 * Only visible players get the volume, and they must also be PlayerCallback instances; any
	 * failure is logged and the remaining actors are skipped.
	 */
	protected final void setVolume(float volume) {
		try {
			if (actors != null) {
				for (ExecActor actor : (Vector<ExecActor>)actors) {
					if (actor.player != null && actor.player.isVisible()) {
						com.alvomex.android.browser.players.PlayerCallback callback = (com.alvomex.android.browser.players.PlayerCallback)actor.player;
						callback.setVolume(volume);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On an ExecInterval item the child is not nested: it is linked back to this item and placed
	 * into this item's parent, just before it.
	 */
	@Override
	public final void addChild(com.alvomex.android.browser.element.Element baseItem) {
		if (key.equals("ExecInterval")) {
			((BaseItem)baseItem).linkedItem = this;
			parent.insertBefore(baseItem, this);
		} else {
			super.addChild(baseItem);
		}
	}

	protected final void setCondition(String expr) {
		this.condition = expr;
	}

	protected void setActive(boolean value) {
		this.active = value;
	}

	/**
	 * Runs the opcodes of one trigger slot in order. It returns false if the slot is empty or
	 * holds any unknown opcode, and an unknown opcode does not stop the rest. An exception ends
	 * the loop early but keeps the success value already set.
	 */
	public final synchronized boolean runCodes(int index) {
		boolean success = false;
		if (codes != null && codes[index] != null) {
			try {
				int count = codes[index].length;
				success = true;
				for (int i = 0; i < count; ++i) {
					// Checked again on each step because release() can set codes to null while the
					// loop runs; the remaining iterations then do nothing.
					if (codes != null && codes[index] != null) {
						switch (codes[index][i]) {
							// Activates the item with the resolved ID. A looping item first starts
							// the rotation animation and is finished 100 ms later on the handler.
							case 0 :
								String itemId = resolveVariables(strArgs[index][i], null, null);
								BaseItem item = (BaseItem)context.rootScene.findElement(itemId);
								if (item != null) {
									if (item.canLoop()) {
										context.animateRotation(true, false);
										context.handler.postDelayed(new FinishRunnable(this, item), 100);			
									} else {
										this.activateItem(item);
									}
								}
								break;
							case 1 : // phone call
								String num1 = strArgs[index][i];
								try {
									num1 = resolveVariables(num1, null, null);
									Intent intent = new Intent(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + num1));
									context.getActivity().startActivity(intent);
								} catch (Exception e) {
									Log.e("ExeElem", "Phone Call failed", e);
								}
								break;
							case 2 : // SMS
								String smsArg = strArgs[index][i];
								try {
									// The argument is "number>>message", and both parts are
									// resolved. Without ">>", substring(0, -1) throws and the
									// catch below skips the message.
									int arrow = smsArg.indexOf(">>");
									String num = resolveVariables(smsArg.substring(0, arrow), null, null);
									String msg = resolveVariables(smsArg.substring(arrow+2), null, null);
									// A new sender per message, so one still sending keeps its address and text.
									BaseItem.smsSender = new SmsSender();
									BaseItem.smsSender.context = context.getActivity();
									BaseItem.smsSender.address = num;
									BaseItem.smsSender.message = msg;
									Thread thread = new Thread(BaseItem.smsSender);
									thread.start();										
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 3 : // remove item from its container
								String target = strArgs[index][i];
								target = resolveVariables(target, null, null);
								BaseItem itemRef = (BaseItem)context.rootScene.findElement(target);
								if (itemRef != null) {
									CompositeItem scene = (CompositeItem)itemRef.parent;
									scene.removeChild(itemRef);
								}
								break;
							// Like case 0, but the item's own container activates it;
							// exclusiveItems is emptied only when the item was found.
							case 4 : // activate item in its container
								String next = strArgs[index][i];
								try {
									BaseItem nextItem;
									if ((nextItem = (BaseItem)context.rootScene.findElement(resolveVariables(next, null, null))) != null) {
										CompositeItem nextRef = (CompositeItem)nextItem.parent;
										if (nextItem.canLoop()) {
											context.animateRotation(true, false);
											context.handler.postDelayed(new TransitionRunnable(this, nextItem, nextRef), 100);
										} else {
											nextRef.activateChild(nextItem);
										}
										context.exclusiveItems.removeAllElements();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// The argument is "eventId>>signal%value", e.g. "e1>>go%42" gives
							// eventId "e1", signal "go" and value "42". A missing delimiter throws
							// into the outer catch and stops all remaining codes.
							case 6 :
							case 11 :
								String value = strArgs[index][i];
								int delimiter = value.indexOf(">>");
								String eventId = value.substring(0, delimiter);
								String itemValue = value.substring(delimiter+2);
								int dlm = itemValue.indexOf("%");
								String signal = itemValue.substring(0, dlm);
								itemValue = itemValue.substring(dlm+1);
								context.dispatchEvent(eventId, itemValue, signal);
								break;
							case 7 :
								context.finishActivity();
								break;
							case 8 :
								String urldesc = strArgs[index][i];
								urldesc = resolveVariables(urldesc, null, null);
								context.openLink(urldesc);
								break;
							case 9 :
							case 10 :
								String openValue = strArgs[index][i];
								openValue = resolveVariables(openValue, null, null);
								BaseItem openItem  = (BaseItem)context.rootScene.findElement(openValue);
								// Only items that report isRunnable are opened; opcode 9 passes
								// true and opcode 10 passes false.
								if (openItem != null && openItem.isRunnable()) {
									context.canvas.openNavigation((NavigationItem)openItem, codes[index][i] == 9);
								}
								break;								
							case 12 :
								break;
							case 13 :
								// The argument is passed on without variable resolution.
								String menuAction = strArgs[index][i];
								context.getMenuHelper().runAction(menuAction);
								break;
							// The argument is "<address>#BODY:<variable name>". The variable's
							// value is posted, and SysHttpCnxStatus ends as 1 on early failure, as
							// the HTTP code otherwise, or as an int read from a 200 response.
							case 14 : // HTTP POST of a variable value
								String urldesc2 = strArgs[index][i];
								OutputStream output = null;
								DataOutputStream dataOutput = null;
								DataInputStream dataInput = null;
								HttpURLConnection con = null;
								int status = 1;
								try {
									context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(0));
									String content = null;
									int pos = urldesc2.indexOf("#BODY:");
									// The marker must follow at least one character; a marker at
									// position 0 leaves the whole text as the address.
									if (pos > 0) {
										content = urldesc2.substring(pos+"#BODY:".length());
										urldesc2 = urldesc2.substring(0, pos);
									}
									urldesc2 = resolveVariables(urldesc2, null, null);
									URL api = new URL(urldesc2);
									URLConnection urlc = api.openConnection();
									if (urlc instanceof HttpURLConnection) {
										con = (HttpURLConnection) urlc;
									} else {
										throw new IOException("Not an HTTP connection");
									}

									con.setRequestProperty("Content-Type", "application/octet-stream");
									con.setRequestMethod("POST");
									con.setUseCaches(false);
									con.setDoInput(true);
									con.setDoOutput(true);
									con.connect();
									output = con.getOutputStream();
									if (content != null) {
										String toWrite = context.getVariableValue(content, null);
										if (toWrite != null && !toWrite.equals("")) {
											try {
												dataOutput = new DataOutputStream(output);
												// writeUTF sends a 2-byte length followed by
												// modified UTF-8; an empty or missing value sends no
												// body.
												dataOutput.writeUTF(toWrite);
												dataOutput.close();
												dataOutput = null;
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									int responseCode = con.getResponseCode();
									// After one 301 or 302 redirect the new connection uses
									// default settings, so the body is not sent to the new
									// location.
									if (responseCode != HttpURLConnection.HTTP_OK &&
											(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
										urldesc2 = con.getHeaderField("Location");
										con.disconnect();
										con = (HttpURLConnection) (new URL(urldesc2)).openConnection();
										responseCode = con.getResponseCode();
									}
									status = con.getResponseCode();
									if (status == HttpURLConnection.HTTP_OK) {
										try {
											dataInput = new DataInputStream(con.getInputStream());
											// A 200 response must start with a 4-byte big-endian
											// int, which replaces the status; if it cannot be
											// read, the status stays 200.
											status = dataInput.readInt();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

								} catch (Exception e) {
									System.out.println("ConnectorOpen(String p_strUri)=" + urldesc2);
									e.printStackTrace();
								} finally {
									if (dataOutput != null) {
										try {
											dataOutput.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (dataInput != null) {
										try {
											dataInput.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (output != null) {
										try {
											output.close();
										} catch (IOException e) {
										}
									}
									if (con != null) {
										try {
											con.disconnect();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								context.getMenuHelper().setVariable("SysHttpCnxStatus", String.valueOf(status));
								break;
							case 15 : // load variable from URL
								loadVariableFromUrl(strArgs[index][i]);
								break;
							// success stays false for the whole call, but the following opcodes
							// still run.
							default :
								success = false;
								break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Adds this item's begin time and the begin time of each BaseItem ancestor to offsetVal. Under
	 * a "seq" parent, the end times of all earlier siblings are added as well. For example, begin
	 * 100 after siblings ending at 500 and 300, inside a parent with begin 50 under a non-seq
	 * item, gives 950.
	 */
	protected final int computeOffset(int offsetVal) {
		BaseItem item = this;
		while (item.parent instanceof BaseItem) {
			BaseItem parentItem = (BaseItem)item.parent;
			int itemBegin = item.beginTime;
			if (itemBegin == Integer.MAX_VALUE) itemBegin = 0;
			if ("seq".equals(parentItem.key)) {
				BaseItem sibling = (BaseItem)item.getPreviousSibling();
				while (sibling != null) {
					itemBegin += sibling.endTime;
					sibling = (BaseItem)sibling.getPreviousSibling();
				}
			}
			offsetVal += itemBegin;
			item = (BaseItem)item.parent;
		}
		return offsetVal;
	}

	/**
	 * Unknown action names are ignored silently, but the actors list is still created.
	 */
	protected final void addAction(String action) {
		if (actors == null) actors = new Vector();
		ExecActor actorObj = context.findExecAction(action);
		if (actorObj != null) {
			if (!actors.contains(actorObj)) {
				actors.addElement(actorObj);
			}
		}
	}

	/**
	 * mode is a '&'-separated list of opcodes, and actorRef holds the matching arguments separated
	 * by "&av". The trigger slot comes from a "@" prefix on mode or from a "<number>$" prefix on
	 * actorRef. For example, mode "8&13" with actorRef "202$page&avmenu" fills slot TYPE_ONMOUSE
	 * with codes [8, 13] and args ["page", "menu"].
	 */
	protected final void parseAction(String mode, String actorRef) {
		int mIndex = 0;

		// Inside a navigation container a "@" mode registers this item with the container, marks
		// it active and leaves the slot at TYPE_INTERVAL.
		if (parent.acceptsChildren() && mode.startsWith("@")) {
			mode = mode.substring(1);
			((NavigationItem)parent).addItem(this);
			if (!actorRef.startsWith("document(")) {
				// "name[a,b]" sets params to {"a", "b", null, null} and actorRef to "name"; params
				// has room for four values.
				int index = actorRef.indexOf("[");
				if (index != -1) {
					int endIdx = actorRef.indexOf("]");
					String parms = actorRef.substring(index + 1, endIdx);
					actorRef = actorRef.substring(0, index);
					params = new String[4];
					int start = 0;
					int end;

					for (end = parms.indexOf(",");
							end != -1;
					end = parms.indexOf(",")) {
						params[start] = parms.substring(0, end);
						parms = parms.substring(end + 1);
						++start;
					}
					params[start] = parms;
				}
			}
			setActive(true);
		} else {
			// Numbers 200 through 204 pick a slot, 206 picks the interval slot, and any other
			// number picks TYPE_ONDONE.
			int index = actorRef.indexOf('$');
			if (index != -1) {
				String modeNum = actorRef.substring(0, index);
				// index used when the mode number cannot be handled
				int fallbackIndex = TYPE_ONMOUSE;
				int argsEnd = index;
				try {
					switch (Integer.parseInt(modeNum)) {
						default :
							mIndex = TYPE_ONDONE;
							break;
						case 200 :
							this.$startOnEnter$ = true;
							mIndex = TYPE_ONSHOW;
							break;
						case 201 :
							mIndex = TYPE_OFFSHOW;
							this.$endOnExit$ = true;
							break;
						case 202 :
							mIndex = TYPE_ONMOUSE;
							break;
						case 203 :
							mIndex = TYPE_ONDOUBLECLICK;
							break;
						case 204 :
							mIndex = TYPE_ONFINGER;
							break;
						// The form is "206$delay,period$rest", e.g. "206$500,1000$x" gives
						// intervalArgs {"500", "1000"} and leaves "x".
						case 206 :
							fallbackIndex = TYPE_INTERVALENABLED;
							argsEnd = actorRef.indexOf('$', index+1);
							String args = actorRef.substring(index+1, argsEnd);
							if (intervalArgs == null) {
								intervalArgs = new String[2];
							}
							int comma = args.indexOf(',', 0);
							intervalArgs[0] = args.substring(0, comma);
							intervalArgs[1] = args.substring(comma+1);
							mIndex = TYPE_INTERVALENABLED;
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					argsEnd = index;
					mIndex = fallbackIndex;
				}
				actorRef = actorRef.substring(argsEnd + 1);
			} else {
				// With no '$', the actor added last is flagged finished for getActivePlayer; an
				// empty or missing list is only logged.
				try {
					((ExecActor)actors.elementAt(actors.size() - 1)).finished = true;
				} catch (Exception e) {
					System.out.println("    -> iExecActors==null" + (actors == null) + " " );
				}
				mIndex = TYPE_INTERVAL;
			}
		}

		// A token that is not a byte number makes Byte.parseByte throw out of this method.
		Vector quoteIndex = new Vector(3);
		int endIdx = mode.indexOf('&');

		while (endIdx != -1) {
			quoteIndex.addElement(mode.substring(0, endIdx));
			mode = mode.substring(endIdx + 1);
			endIdx = mode.indexOf('&');
		}
		quoteIndex.addElement(mode);
		int modeIndex = quoteIndex.size();
		if (codes == null) {
			codes = new byte[9][];
		}
		// A later call for the same slot replaces that slot's codes and args.
		codes[mIndex] = new byte[modeIndex];
		for (int start = 0; start < modeIndex; ++start) {
			codes[mIndex][start] = Byte.parseByte((String) quoteIndex.elementAt(start));
		}
		if (strArgs == null) {
			strArgs = new String[9][];
		}
		strArgs[mIndex] = new String[modeIndex];
		// The args row is sized by the code count, so there must be no more "&av" parts than
		// codes; if there are fewer, the trailing entries stay null.
		endIdx = actorRef.indexOf("&av");
		int start = 0;
		while (endIdx != -1) {
			strArgs[mIndex][start] = actorRef.substring(0, endIdx);
			actorRef = actorRef.substring(endIdx + 3);
			endIdx = actorRef.indexOf("&av");
			++start;
		}
		strArgs[mIndex][start] = actorRef;
		if (mIndex == TYPE_PLAY) {
			this.$byteRefs$.addElement(codes[mIndex]);
			this.$stringRefs$.addElement(strArgs[mIndex]);
		}
	}

	/**
	 * Records each list this item joins, so that release can take the item out of all of them.
	 */
	@Override
	public final void onValuesChanged(Vector vector) {
		if (this.observers == null) {
			this.observers = new Vector();
		}
		this.observers.addElement(vector);
	}

	protected final void setOrder(int ord) {
		this.order = ord;
	}

	protected boolean isRunnable() {
		return false;
	}

	/**
	 * Does nothing unless the item is idle, loaded or stopped and its condition, if any, holds. A
	 * negative offset delays the start by that amount; otherwise offset becomes elapsed and the
	 * START column of the state machine runs.
	 */
	protected final void start(int offset) {
		if ((this.stateIndex != STATE_IDLE && this.stateIndex != STATE_LOADED && this.stateIndex != STATE_INIT) 
				|| (condition != null && !evaluateCondition())) {
			return;
		}
		// A fresh timer replaces the old one only when a begin or end time is positive and finite.
		if ((endTime > 0 && endTime != Integer.MAX_VALUE) || (beginTime > 0 && beginTime != Integer.MAX_VALUE)) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
		}
		// For example, an offset of -250 schedules mode 0 of AnimationTimer after 250 ms.
		if (offset < 0) {
			timer.schedule(new AnimationTimer(this, (byte) 0), offset * -1);
		} else {
			elapsed = offset;
			processState(ACTION_START);
			// If a player needs a redraw, the ONSHOW codes wait for resumeIfNeeded.
			if (this.$startOnEnter$ && !this.hasPendingRedraw) {
				runCodes(TYPE_ONSHOW);
			}
			if (codes != null && codes[TYPE_INTERVALENABLED] != null) {
				if (codes != null && codes[TYPE_INTERVALENABLED] != null &&
						intervalArgs != null && intervalArgs.length == 2) {
					int initDelay = 0;
					try {
						initDelay = Integer.parseInt(intervalArgs[0]);
					} catch (NumberFormatException e) {
					}
					// An unparsable delay counts as 0, and an unparsable or non-positive period
					// sets up no repeat; e.g. "500,1000" ticks first at 500 ms and then with 1000
					// ms between runs (fixed delay).
					int period = -1;
					try {
						period = Integer.parseInt(intervalArgs[1]);
					} catch (NumberFormatException e) {
					}
					if (period > 0) {
						if (repeatTimer != null) {
							repeatTimer.cancel();
						}
						repeatTimer = new Timer();
						repeatTimer.schedule(new PostTimerTask(this), initDelay, period);
					}
				}
			}
		}
	}

	/**
	 * Attaches each player and moves it to the current position, then schedules the end unless the
	 * end is open or a redraw is pending.
	 */
	protected void enter() {
		this.stateIndex = STATE_OPEN;
		hasPendingRedraw = false;
		if (actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				ExecActor actor = (ExecActor)actors.elementAt(i);
				if (actor.player != null) {
					if (actor.player.needsRedraw()) {
						hasPendingRedraw = true;
					}
					actor.player.attach(this);
					// Passes the remaining time and the elapsed time, e.g. endTime 3000 and
					// elapsed 1000 give (2000, 1000).
					actor.player.advance(endTime - elapsed, elapsed);
				}
			}
		}
		// Without a linked item the timer fires once after the remaining time; with one, it starts
		// at once and repeats every 100 ms, carrying the remaining time.
		if (this.endTime != Integer.MAX_VALUE && !hasPendingRedraw) {
			int delay = endTime - elapsed;
			if (delay > 0) {
				if (linkedItem == null) {
					timer.schedule(new AnimationTimer(this, (byte) 1), delay);
				} else { 
					timer.schedule(new AnimationTimer(this, delay), 0, 100);
				}
			} 
		}
	}

	/**
	 * Timers are cancelled before the EXIT step so that no tick runs during or after the teardown.
	 */
	protected void exit() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
		processState(ACTION_EXIT);
		// Uses the same test as activate, so only an item that activate added is removed.
		if (strArgs != null && strArgs[TYPE_PLAY] != null && !parent.acceptsChildren() && this.$pendingItems$ == null && 
				!$startOnEnter$ && !$endOnExit$) {
			context.canvas.removePlayItem(this);			
		} 
		if (strArgs != null) {
			// Slots ONMOUSE through ONDONE (4 to 7) map to canvas event lists 0 to 3.
			for (int i = TYPE_ONMOUSE; i <= TYPE_ONDONE; i++) {
				if (strArgs[i] != null) {
					context.canvas.removeEventItem(i-TYPE_ONMOUSE, this);	
				}
			}
		}
	}

	/**
	 * Starts every player, registers the item's play and event slots with the canvas, and sets
	 * STATE_ACTIVE.
	 */
	protected void activate() {
		if (actors != null) {
			// new Handler() needs a Looper on the calling thread; if it fails, the handler stays
			// null.
			if (context.handler == null) {
				try {
					context.handler = new Handler();
				} catch (Exception e) {
					e.printStackTrace();
					context.handler = null;
				}
			}
			for (int i = 0; i < actors.size(); ++i) {
				ExecActor actor = (ExecActor)actors.elementAt(i);
				if (actor.player != null) {
					BasePlayer player = actor.player;
					// Animated players play only through the view chosen by findView, and only
					// when the actor has a controller; other players play directly.
					if (player.hasAnimation()) {						
						if (actor.controller != null) {							
							findView(this.active, 0).attachItem((GesturePlayer)actor.player, elapsed);
						}
					} else {
						player.play();
					}					
				}
			}
		}
		if (strArgs != null && strArgs[TYPE_PLAY] != null && this.$pendingItems$ == null && !$startOnEnter$ && 
				!$endOnExit$ && !parent.acceptsChildren()) {
			context.canvas.addPlayItem(this);
		}
		// The slot-to-list mapping is the same one that exit uses for removal.
		for (int i = TYPE_ONMOUSE; i <= TYPE_ONDONE; i++) {
			if (strArgs != null && strArgs[i] != null) {
				context.canvas.addEventItem(i-TYPE_ONMOUSE, this);	
			}
		}
		this.stateIndex = STATE_ACTIVE;
	}

	/**
	 * A failing or missing player is skipped without a log entry.
	 */
	protected void stop() {
		if (actors != null) {
			for (int i = 0; i < actors.size(); i++) {
				try {
					((ExecActor)actors.elementAt(i)).player.stop();
				} catch (Exception e) {
				}
			}
		}
		this.stateIndex = STATE_INIT;
	}

	/**
	 * Acts only while the parent is open and this item has a condition. It starts the item when
	 * the condition holds and removes the item from its parent when the condition fails while the
	 * item is open. It returns true exactly in the case where the condition was checked.
	 */
	@Override
	public final boolean isAlive() {
		boolean containerInRunningState = false;
		if (parent != null) {
			BaseItem parentItem = (parent != null) ? (BaseItem) parent : null;
			if (parentItem.stateIndex == STATE_OPEN && condition != null) {
				containerInRunningState = true;
				if (evaluateCondition()) {
					if (stateIndex != STATE_OPEN) {
						start(0);
					}
				} else {
					if (stateIndex == STATE_OPEN) {
						((CompositeItem)parent).removeChild(this);
					}
				}
			}
		}
		return containerInRunningState;
	}

	@Override
	public final void onDetached() {
	}

	protected boolean canShow() {
		return true;
	}

	/**
	 * The active player must be a GesturePlayer; the canvas then routes gestures to it.
	 */
	public void attachPlayer() {
		GesturePlayer player = (GesturePlayer)getActivePlayer();
		if (player != null) {
			player.onAttached();
			context.canvas.activeGesturePlayer = player;
		}
	}
	
	/**
	 * Actors are released in reverse order, and the list is set to null, so a later addAction
	 * starts with a new list.
	 */
	protected void clear() {
		if (actors != null) {
			for (int i = actors.size() - 1; i >= 0; i--) {
				ExecActor actor = (ExecActor)actors.elementAt(i);
				if (actor != null) {
					actor.releasePlayer();
					actors.removeElement(actor);
				}
			}
			actors.removeAllElements();
			actors = null;
		}
		this.stateIndex = STATE_IDLE;
	}

	/**
	 * Undoes attachPlayer by clearing the canvas's gesture player.
	 */
	public void detachPlayer() {
		GesturePlayer player = (GesturePlayer)getActivePlayer();
		if (player != null) {
			player.onDetached2();
			context.canvas.activeGesturePlayer = null;
		}
	}
	
	protected boolean canLoop() {
		return false;
	}

	/**
	 * Returns this item if it is composite, otherwise the nearest composite ancestor, or null when
	 * the chain ends first.
	 */
	protected final CompositeItem findComposite() {
		BaseItem item = this;
		while (!item.isComposite()) {
			if (item.parent == null) {
				return null;
			}
			item = (BaseItem)item.parent;
		}
		return (CompositeItem)item;
	}

	protected boolean needsReset() {
		return false;
	}

	protected final boolean isRoot() {
		return this.context.rootScene == this;
	}

	protected void reset() {
		unloadPlayers();
	}

	/**
	 * An item without a condition always passes.
	 */
	protected final boolean conditionMet() {
		return condition == null || evaluateCondition();
	}

	/**
	 * Runs the ONSHOW codes that start postponed because a player needed a redraw.
	 */
	public final void resumeIfNeeded() {
		if (this.$startOnEnter$ && this.hasPendingRedraw) {
			runCodes(TYPE_ONSHOW);
		}
	}

	/**
	 * Same as postTick, but public.
	 */
	public final void scheduleTick() {
		postTick();
	}

}
