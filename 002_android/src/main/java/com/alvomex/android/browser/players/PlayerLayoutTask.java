/*
 * Copies the player's controller values into its view. r[0] and r[1] give the position and r[2]
 * and r[3] give the size. They are written into the RelativeLayout margins, applied by a direct
 * layout call, and the view is then invalidated.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout;

//Updates the layout when updated by the controller
final class PlayerLayoutTask implements Runnable {

	private GesturePlayer player;
	
	PlayerLayoutTask(GesturePlayer player)
	{
		this.player=player;
	}
	
	@Override
	public final void run() {
		try
		{
			if(player.view!=null)
			{
				int[] r=player.context.getController().getValues();
				if(r!=null && player.view.getLayoutParams() instanceof RelativeLayout.LayoutParams)
				{		
					//Update the view's layout parameters
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)player.view.getLayoutParams();
					lp.width=r[2];
					lp.height=r[3];
					
					// Negative positions become zero margins, but the layout call below uses the
					// raw values. For example, r[0] -5 with r[2] 100 gives leftMargin 0 and a
					// layout from -5 to 95.
					if(r[0]>=0)
						lp.leftMargin=r[0];
					else
						lp.leftMargin=0;
					if(r[1]>=0)
						lp.topMargin=r[1];
					else
						lp.topMargin=0;
				}
				if(r!=null)
					player.view.layout(r[0],r[1], r[0]+r[2], r[1]+r[3]);
				player.view.invalidate();
			}
		}
		catch(Exception ex)
		{
			System.out.println("Execption:State "+player.state+" m_playerView=NULL? "+(player.view==null));
			ex.printStackTrace();
		}
	}
}
