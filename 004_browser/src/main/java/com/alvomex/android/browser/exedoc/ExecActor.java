/*
 * An executable actor that pairs a CoordinateSet with an owning ExecElement and lazily creates the
 * player that renders it. The player class is chosen by the owner's lowercased tag name through a
 * fixed table, with some choices refined by the owner's FileName or Player attributes. Release
 * tears down the player, the owner and the values, in that order, before the base element.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.element.BaseElem;
import com.alvomex.android.browser.players.AbstractPlayer;
import com.alvomex.android.browser.players.AnimationPlayer;
import com.alvomex.android.browser.players.DragPlayer;
import com.alvomex.android.browser.players.ImagePlayer;
import com.alvomex.android.browser.players.ListTextPlayer;
import com.alvomex.android.browser.players.MediaCellPlayer;
import com.alvomex.android.browser.players.ShapePlayer;
import com.alvomex.android.browser.players.SoundPlayer;
import com.alvomex.android.browser.players.Stage;
import com.alvomex.android.browser.players.TextFieldPlayer;
import com.alvomex.android.browser.players.TextViewPlayer;
import com.alvomex.android.browser.players.TweenPlayer;
import com.alvomex.android.browser.players.VideoPlayer;

import java.util.Hashtable;

public final class ExecActor extends BaseElem implements ExecContext {
	/**
	 * Several shape tags share code 4. Codes 9 and 10 both map to a tween player.
	 */
	private static final Hashtable TYPES;
	protected CoordinateSet values;
	protected boolean started = false;
	protected ExecElement owner;
	protected AbstractPlayer player;

	static {
		TYPES = new Hashtable(15);
		TYPES.put("text", new Integer(1));
		TYPES.put("bitmaptext", new Integer(2));
		TYPES.put("image", new Integer(3));
		TYPES.put("roundrectangle", new Integer(4));
		TYPES.put("geoform", new Integer(4));
		TYPES.put("ellipse", new Integer(4));
		TYPES.put("rectangle", new Integer(4));
		TYPES.put("audio", new Integer(5));
		TYPES.put("video", new Integer(6));
		TYPES.put("var", new Integer(7));
		TYPES.put("dynamicmenu", new Integer(8));
		TYPES.put("animate", new Integer(9));
		TYPES.put("animatecolor", new Integer(10));
		TYPES.put("set", new Integer(12));
		TYPES.put("animatemotion", new Integer(11));
	}

	public ExecActor(ExeDocController canvas) {
		super(canvas, "ExecActor");
	}

	@Override
	public final ExecElement getOwner() {
		return this.owner;
	}

	@Override
	public final CoordinateSet getValues() {
		return this.values;
	}

	public final void setValues(CoordinateSet values) {
		this.values = values;
	}

	@Override
	public final AnimationTarget getTarget() {
		return this.document.canvas;
	}

	public final AbstractPlayer getPlayer() {
		return this.player;
	}

	public final void markStarted() {
		this.started = true;
	}

	public final void setOwner(ExecElement owner) {
		this.owner = owner;
	}

	/**
	 * The player is cached. A tag missing from the table falls back to a text view player.
	 */
	protected final AbstractPlayer createPlayer() {
		if (this.player == null) {
			String playerType = this.owner.getAttribute("Player");
			String typeName = this.owner.name.toLowerCase();
			Integer typeCode = (Integer)TYPES.get(typeName);
			if (typeCode != null) {
				switch (typeCode) {
					case 1: {
						this.player = new TextViewPlayer(this);
						break;
					}
					case 2: {
						this.player = new ListTextPlayer(this);
						break;
					}
					case 3: {
						this.player = new ImagePlayer(this);
						break;
					}
					case 5: {
						this.player = new SoundPlayer(this);
						break;
					}
					case 4: {
						this.player = new ShapePlayer(this);
						break;
					}
					case 6: {
						String name = this.owner.getAttribute("FileName");
						// Video entries whose file ends in .gif (either case) are shown by the
						// image player instead.
						if (name.endsWith(".gif") || name.endsWith(".GIF")) {
							this.player = new ImagePlayer(this);
							break;
						}
						this.player = new VideoPlayer(this);
						break;
					}
					case 7: {
						this.player = new TextFieldPlayer(this);
						break;
					}
					case 8: {
						if (playerType.equals("complexdynamicmenu")) {
							this.player = new MediaCellPlayer(this);
							break;
						}
						// A "timedtext" dynamic menu gets no player, so this method returns null
						// and tries again on the next call.
						if (playerType.equals("timedtext")) break;
						this.player = new Stage(this);
						break;
					}
					case 9: 
					case 10: {
						this.player = new TweenPlayer(this);
						break;
					}
					case 11: {
						this.player = new DragPlayer(this);
						break;
					}
					case 12: {
						this.player = new AnimationPlayer(this);
						break;
					}
					default: {
						this.player = new TextViewPlayer(this);
					}
				}
			} else {
				this.player = new TextViewPlayer(this);
			}
		}
		return this.player;
	}

	public final void prepare() {
		this.createPlayer();
	}

	/**
	 * A playing player is marked idle before it is reset, and the reference is dropped so
	 * createPlayer() builds a new one.
	 */
	protected final void stopPlayer() {
		if (this.player != null) {
			if (this.player.isPlaying()) {
				this.player.markIdle();
			}
			this.player.reset();
			this.player = null;
		}
	}

	@Override
	public final void release() {
		this.stopPlayer();
		if (this.owner != null) {
			this.owner.release();
			this.owner = null;
		}
		if (this.values != null) {
			this.values.release();
			this.values = null;
		}
		super.release();
	}
}
