/*
 * Ties a media element to its spatial element and to the player that renders it, and serves as the
 * ExePlayerModel that players query for content, spatial and the document canvas. The player is
 * built lazily: createPlayer lower-cases the media element's name and looks it up in PLAYER_TABLE
 * to pick a Player subclass. The "Player" attribute further selects among dynamic menu players,
 * and unknown names fall back to TxtPlayer. setMediaElem must have been given an element before
 * createPlayer runs, since the lookup reads it. Destroy tears down the player, then the media
 * element and spatial this actor owns.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.document.BaseElem;
import com.alvomex.android.browser.players.AnimateMotionPlayer;
import com.alvomex.android.browser.players.AnimatePlayer;
import com.alvomex.android.browser.players.AnimateSetPlayer;
import com.alvomex.android.browser.players.BitmapTxtPlayer;
import com.alvomex.android.browser.players.CompositeDynamicMenuPlayer;
import com.alvomex.android.browser.players.DynamicMenuPlayer;
import com.alvomex.android.browser.players.DynamicTimedTextPlayer;
import com.alvomex.android.browser.players.GeoPlayer;
import com.alvomex.android.browser.players.ImgPlayer;
import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.SoundPlayer;
import com.alvomex.android.browser.players.TxtInputPlayer;
import com.alvomex.android.browser.players.TxtPlayer;
import com.alvomex.android.browser.players.VideoPlayer;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Specialization of BaseElem linking a media element, its spatial and its player.
 */
public class ExeActorElem extends BaseElem implements ExePlayerModel {

    // Player type constant
    private static final int TEXT_PLAYER_ID = 1;
    private static final int BITMAP_TEXT_PLAYER_ID = 2;
    private static final int IMAGE_PLAYER_ID = 3;
    private static final int GEO_PLAYER_ID = 4;
    private static final int AUDIO_PLAYER_ID = 5;
    private static final int VIDEO_PLAYER_ID = 6;
    private static final int VAR_PLAYER_ID = 7;
    private static final int DYN_MENU_PLAYER_ID = 8;
    private static final int ANIMATE_PLAYER_ID = 9;
    private static final int ANI_COLOR_PLAYER_ID = 10;
    private static final int ANI_MOTION_PLAYER_ID = 11;
    private static final int ANI_SET_PLAYER_ID = 12;

    // Player hastable to ID by type
    private static final Hashtable<String, Integer> PLAYER_TABLE;

    static {
        // Keys are lower case because createPlayer lower-cases the element name before the lookup.
        // The four shape names share GEO_PLAYER_ID, and "animate" and "animatecolor" have separate
        // IDs that createPlayer treats the same way.
        PLAYER_TABLE = new Hashtable<>(15);
        PLAYER_TABLE.put("text",
                new Integer(TEXT_PLAYER_ID));
        PLAYER_TABLE.put("bitmaptext",
                new Integer(BITMAP_TEXT_PLAYER_ID));
        PLAYER_TABLE.put("image",
                new Integer(IMAGE_PLAYER_ID));
        PLAYER_TABLE.put("roundrectangle",
                new Integer(GEO_PLAYER_ID));
        PLAYER_TABLE.put("geoform",
                new Integer(GEO_PLAYER_ID));
        PLAYER_TABLE.put("ellipse",
                new Integer(GEO_PLAYER_ID));
        PLAYER_TABLE.put("rectangle",
                new Integer(GEO_PLAYER_ID));
        PLAYER_TABLE.put("audio",
                new Integer(AUDIO_PLAYER_ID));
        PLAYER_TABLE.put("video",
                new Integer(VIDEO_PLAYER_ID));
        PLAYER_TABLE.put("var",
                new Integer(VAR_PLAYER_ID));
        PLAYER_TABLE.put("dynamicmenu",
                new Integer(DYN_MENU_PLAYER_ID));
        PLAYER_TABLE.put("animate",
                new Integer(ANIMATE_PLAYER_ID));
        PLAYER_TABLE.put("animatecolor",
                new Integer(ANI_COLOR_PLAYER_ID));

        PLAYER_TABLE.put("set", new Integer(ANI_SET_PLAYER_ID));
        PLAYER_TABLE.put("animatemotion", new Integer(ANI_MOTION_PLAYER_ID));
    }

    /**
     * Owned by this actor: Destroy destroys it along with the spatial.
     */
    private MediaElem iRefMediaElem;
    protected Player iPlayer;
    protected SptElem iSpatial;

    protected boolean iIsFocusable = false;

    /**
     * Default constructor for link element
     *
     * @param pOwner owner document
     */
    public ExeActorElem(ExeDocManager pOwner) {
        super(pOwner, "ExecActor");
    }

    // (implement ExePlayerModel)
    @Override
    public MediaElem getContent() {
        return iRefMediaElem;
    }

    // (implement ExePlayerModel)
    @Override
    public SptElem getSpatial() {
        return iSpatial;
    }

    /**
     * Set spatial information object for current executable link.
     */
    public void setSpatial(SptElem p_spt) {
        iSpatial = p_spt;
    }

    // (implement ExePlayerModel)
    @Override
    public Object getRootCanvas() {
        return iOwnerDocument.m_ExeCanvas;
    }

    // (implement ExePlayerModel)
    @Override
    public JmmLayerModel getParentLayer() {
        // The document canvas is returned both as root and as parent layer, so every actor sits on
        // the root layer.
        return iOwnerDocument.m_ExeCanvas;
    }

    /**
     * Gets the player associated to me.
     *
     * @return player associated to me
     */
    public Player getPlayer() {
        return iPlayer;
    }

    /**
     * Tell this exec anchor is focusable.
     *
     * @param p_value is the focusable value to set
     */
    public void setFocused(boolean p_value) {
        iIsFocusable = p_value;
    }

    /**
     * Sets the ref media elem for the exec actor
     *
     * @param pRefMediaElem ref media
     */
    public void setMediaElem(MediaElem pRefMediaElem) {
        iRefMediaElem = pRefMediaElem;
        if (iRefMediaElem != null) {
            // Gives the media element a back link to this actor; this is skipped when null is
            // passed.
            iRefMediaElem.setExeActorRef(this);
        }
    }

    /**
     * Creates the player for this actor only if is not already created.
     *
     * @return created or pre-created player
     */
    protected final Player createPlayer() {
        // Only the first call builds a player, and later calls return the same one until
        // destroyPlayer clears the field. A non-null media element must already be set, since its
        // attribute is read here.
        if (iPlayer == null)
            createPlayer(iRefMediaElem.getAttribute("Player"));
        return iPlayer;
    }

    /**
     * Public entry for building the player; calls made after one exists change nothing.
     */
    public void generatePlayer() {
        createPlayer();
    }

    private Player createAnimatePlayer(ExeActorElem pActor) {
        return null;
    }

    // create the specific player object
    private void createPlayer(String pPlayerName) {
        // The English locale keeps the key stable whatever the device locale's case rules are, so
        // "Image" and "IMAGE" both select ImgPlayer. A name missing from the table reaches the
        // final else and gets a TxtPlayer.
        String vContentType = iRefMediaElem.iName.toLowerCase(Locale.ENGLISH);
        Integer v_playerID = PLAYER_TABLE.get(vContentType);

        if (v_playerID != null) {
            switch (v_playerID.intValue()) {
                case TEXT_PLAYER_ID:
                    iPlayer = new TxtPlayer(this);
                    break;

                case BITMAP_TEXT_PLAYER_ID:
                    iPlayer = new BitmapTxtPlayer(this);
                    break;

                case IMAGE_PLAYER_ID:
                    iPlayer = new ImgPlayer(this);
                    break;

                case GEO_PLAYER_ID:
                    iPlayer = new GeoPlayer(this);
                    break;

                case AUDIO_PLAYER_ID:
                    iPlayer = new SoundPlayer(this);
                    break;

                case VIDEO_PLAYER_ID:
                    String v_src = iRefMediaElem.getAttribute("FileName");
                    // Sources ending in ".gif" or ".GIF" are shown as images; a mixed-case ending
                    // such as ".Gif" still goes to VideoPlayer.
                    if (v_src.endsWith(".gif") || v_src.endsWith(".GIF"))
                        iPlayer = new ImgPlayer(this);
                    else
                        iPlayer = new VideoPlayer(this);
                    break;

                case VAR_PLAYER_ID:
                    iPlayer = new TxtInputPlayer(this);
                    break;

                case DYN_MENU_PLAYER_ID:
                    // pPlayerName is the media element's "Player" attribute, compared
                    // case-sensitively. "timedtext" and "complexdynamicmenu" pick specialised
                    // players, and any other value picks the plain DynamicMenuPlayer.
                    if (pPlayerName.equals("timedtext"))
                        iPlayer = new DynamicTimedTextPlayer(this);

                    else if (pPlayerName.equals("complexdynamicmenu"))
                        iPlayer = new CompositeDynamicMenuPlayer(this);

                    else
                        iPlayer = new DynamicMenuPlayer(this);
                    break;

                // Both animation IDs get the same AnimatePlayer.
                case ANIMATE_PLAYER_ID:
                case ANI_COLOR_PLAYER_ID:
                    iPlayer = new AnimatePlayer(this);
                    break;

                case ANI_MOTION_PLAYER_ID:
                    iPlayer = new AnimateMotionPlayer(this);
                    break;

                case ANI_SET_PLAYER_ID:
                    iPlayer = new AnimateSetPlayer(this);
                    break;

                // Covers any table ID without its own case, giving TxtPlayer.
                default:
                    iPlayer = new TxtPlayer(this);
                    break;
            }
        } else
            iPlayer = new TxtPlayer(this);
    }

    /**
     * Un-maps the player of this actor and destroys it.
     */
    protected final void destroyPlayer() {
        if (iPlayer != null) {
            // A mapped player is unmapped first, while still intact, and then destroyed. Nulling
            // the field lets a later createPlayer build a fresh player.
            if (iPlayer.isMapped())
                iPlayer.unMap();
            iPlayer.Destroy();
            iPlayer = null;
        }
    }

    /**
     * Destroy current executable link object and all resources associated.
     */
    @Override
    public final void Destroy() {
        // The player goes first because players read the media element and spatial through this
        // actor, and those are destroyed next.
        destroyPlayer();

        if (iRefMediaElem != null) {
            iRefMediaElem.Destroy();
            iRefMediaElem = null;
        }

        if (iSpatial != null) {
            iSpatial.destroy();
            iSpatial = null;
        }

        // Base class teardown runs last, after the objects this actor owns are released.
        super.Destroy();
    }
}
