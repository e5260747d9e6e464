/*
 * Has a TextPlayer reload through loadSource(null), then clears loaded even when the reload threw.
 */
package com.alvomex.android.browser.players;

//Reloads a text item's source
final class TextReloadTask implements Runnable {

	private TextPlayer owner;
	
	TextReloadTask(TextPlayer owner)
	{
		this.owner=owner;
	}
	
	@Override
	public final void run() {
		try
		{
			owner.loadSource(null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		owner.loaded=false;
	}
}
