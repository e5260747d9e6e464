package com.alvomex.android.browser.exedoc;

/**
 * This interface is an abstraction for the player model for exedoc mechanism.
 * Exposes methods to query the associated content and spatial for the player,
 * and the parent and root objects hosting the playable.
 */
public interface ExePlayerModel {

    /**
     * Returns media content object associated to current model.
     * @return media object
     */
    public MediaElem getContent();

    /**
     * Get the spatial associated to the content model.
     * @return spatial associated
     */
    public SptElem getSpatial();

    /**
     * Gets the root object hosting our content model.
     * @return root canvas of the document
     */
    public Object getRootCanvas();

    /**
     * Get the parent layer model for current object. The root layer must be returned if
     * no direct parent layer exist in our visual hierarchy.
     * @return parent node.
     */
    public JmmLayerModel getParentLayer();
}
