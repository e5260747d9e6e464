/*
 * Animates one named attribute of a set of target elements. setProgress asks the tween element for
 * the value at progress k and sends it to each target's player through onParam with "replace",
 * adding baseValue when the additive mode is "sum". onSourceChanged derives baseValue from the
 * targets' width or height, or uses 1 for scale. seekTo refreshes baseValue and applies progress
 * 0. setElements must come first, since targets starts null.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

public final class TweenPlayer extends AbstractPlayer implements ElementListener
{
	/**
	 * Field initializers run after the superclass constructor, and the cast throws unless the
	 * element is a TweenElement.
	 */
	private com.alvomex.android.browser.exedoc.TweenElement source = (com.alvomex.android.browser.exedoc.TweenElement)element;
	private Vector targets;
	private int baseValue;
	
	public TweenPlayer(com.alvomex.android.browser.exedoc.MediaElement m)
	{
		super(m);
	}

	@Override
	public final boolean isSuspended()
	{
		return true;
	}

	@Override
	public final void setElements(Vector lstElements)
	{
		this.targets = lstElements;
	}

	@Override
	protected final void onSourceChanged(String key)
	{
		// Each target overwrites baseValue, so it ends as the last target's value; an unmatched
		// attribute name leaves it unchanged.
		for (int i=0; i<targets.size(); i++)
		{
			int[] bounds = ((com.alvomex.android.browser.exedoc.MediaElement)targets.elementAt(i)).getRegion().getBounds();
			String p;

			p = source.getAttributeName();

			if (p.equals("Width"))
				baseValue = bounds[2];
			else if (p.equals("Height"))
				baseValue = bounds[3];
			else if (p.equals("Scale"))
				baseValue = 1;
		}
	}

	/**
	 * @param k
	 */
	@Override
	public final void setProgress(float k)
	{
		try
		{
			float value = source.getValueAt(k);
	
			String param = source.getAttributeName();
			String add = source.getAdditive();
	
			for (int i=0; i<targets.size(); i++)
			{
				com.alvomex.android.browser.exedoc.MediaElement media = (com.alvomex.android.browser.exedoc.MediaElement)targets.elementAt(i);

				final AbstractPlayer opl = media.getPlayer();

				// With base width 100 and tween value 20, each target gets 120 under "sum" and 20
				// otherwise.
				if (add.equals("sum"))
					opl.onParam(param, "replace", baseValue+value);
				else
					opl.onParam(param, "replace", value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final boolean isDetached()
	{
		return true;
	}

	@Override
	public final void seekTo(int pos, long dt)
	{
		onSourceChanged(null);
		setProgress(0.0f);

		super.seekTo(pos, dt);
	}

	@Override
	public final void markIdle()
	{
		final String param = source.getAttributeName();
		final String fill = source.getFill();
		AbstractPlayer opl;

		boolean sum = false;
		// With fill "remove", each target returns to baseValue when the tween ends. Otherwise each
		// target keeps the final value, plus baseValue under "sum".
		if (fill.equals("remove"))
		{
			for (int i=0; i<this.targets.size(); i++)
			{
				opl = ((com.alvomex.android.browser.exedoc.MediaElement)this.targets.elementAt(i)).getPlayer();
				opl.onParam(param, "replace", baseValue);
			}
		}
		else
		{
			String add = source.getAdditive();
			sum = (add.equals("sum"));
			
			for (int i=0; i<this.targets.size(); i++)
			{
				opl = ((com.alvomex.android.browser.exedoc.MediaElement)this.targets.elementAt(i)).getPlayer();
				float value = source.getFinalValue();
				if (sum)
					value = baseValue+value;
				opl.onParam(param, "replace", value);
			}
		}
		super.markIdle();
	}

	@Override
	public final void applyMode(int mode)
	{
	}
}
