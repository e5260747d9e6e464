/*
 * Posted by the menu player's flow layout to add one cell view, with its RelativeLayout rules, to
 * the player's current view when run. It skips the add when the player has no view.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout;

final class AddViewRunnable implements Runnable{
	
	private DynamicMenuPlayer player;
	private final View view;
	private final RelativeLayout.LayoutParams params;

	AddViewRunnable(DynamicMenuPlayer player,View view,RelativeLayout.LayoutParams params){
		this.player = player;
		this.view = view;
		this.params = params;
	}
	
	@Override
	public final void run() {
		try{
			if(player.view != null)
				((CenteredScrollView)player.view).addView(view, params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
