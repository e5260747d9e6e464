/*
 * Posted by the menu player to set a vertical list's adapter when run. It skips when the player
 * has no view and prints any failure along with whether the view or the adapter was null.
 */
package com.alvomex.android.browser.players;

import android.widget.ListView;

final class SetAdapterRunnable implements Runnable{
	
	private DynamicMenuPlayer player;
	private final ItemAdapter adapter;
	
	SetAdapterRunnable(DynamicMenuPlayer player,ItemAdapter adapter){	
		this.player = player;
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		try{
			if(player.view != null)
				((ListView)player.view).setAdapter(adapter);
		}catch(Exception e){
			System.out.println("m_playerView==null?"+(player.view == null)+" lvAdapter==null?"+(adapter == null));
			e.printStackTrace();
		}
	}

}
