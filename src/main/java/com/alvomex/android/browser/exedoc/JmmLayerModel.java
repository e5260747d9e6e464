/*
 * Contract for a drawing layer of an ExeCanvas: its view and layout type, scroll positions and
 * coordinate translation, mapping and unmapping players on areas, and repainting and clipping of
 * rectangles.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.VsbPlayer;

public interface JmmLayerModel {

	ExeCanvas getExeCanvas();
	View getViewLayer();
	boolean isRootLayer();
	int getLayoutType();
	
	void incHScrollBarPos(int inc);
	void incVScrollBarPos(int inc);
	int getHScrollBarPos();
	int getVScrollBarPos();
	int translateX(int x);
	int translateY(int y);
	
	void unMap(Player p_Player, int x, int y, int width, int height);
	void mapObject(VsbPlayer v_VsbObject, int p_indexOfPlayer);
	boolean isMappedObject(Player p_Player);
	
	void repaintCanvas(int x, int y, int width, int height);
	void setClip(int[] clip);
	
	int[] getFCoords();
	
	int getInset();
}
