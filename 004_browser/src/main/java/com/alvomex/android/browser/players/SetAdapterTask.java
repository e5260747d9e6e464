/*
 * Runnable that sets an adapter on the stage's view cast to ListView. The call is skipped when the
 * view is already gone.
 */
package com.alvomex.android.browser.players;

import android.widget.ListView;

final class SetAdapterTask implements Runnable {
	private Stage owner;
	private final ContentCallback adapter;
    SetAdapterTask(final Stage owner, final ContentCallback adapter) {
        this.owner = owner;
    	this.adapter = adapter;
    }

    @Override
    public final void run() {
            try {
                if(owner.view == null) return;
                ((ListView)owner.view).setAdapter(adapter);
            } catch(final Exception e) { 
            	// On failure it logs whether the view or the adapter was null, then prints the
            	// stack trace.
            	System.out.println("m_playerView==null?"+(owner.view==null)+
            						" lvAdapter==null?"+(adapter==null));
            	e.printStackTrace();
            }
        }
}
