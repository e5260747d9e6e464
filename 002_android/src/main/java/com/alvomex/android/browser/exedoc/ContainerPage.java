/*
 * Page item that owns a separate view item, given by id. Attaching places that view in the
 * parent's layer, and loading sets the view's state by whether the page counts as frameless.
 * Selecting either shows the view or makes this page the parent's current item.
 */
package com.alvomex.android.browser.exedoc;

public final class ContainerPage extends CompositeItem {
	// attributes
	protected ItemRef view;

	@Override
	protected final void onLoaded(boolean p_isContainerItemsLoaded) {
		super.onLoaded(p_isContainerItemsLoaded);
		// set the state of the child view
		if (isFrameless())
			this.view.item.setState(3);
		else
			this.view.item.setState(7);
	}

	public ContainerPage(final ExeDocController p_app, final String p_nodeId, final int[] p_pos, final String p_childId, final String p_nodeName) {
		super(p_app, p_nodeId, p_pos, p_nodeName);
		// reference to child output-view
		this.view = new ItemRef(p_app, p_childId);
	}

	@Override
	protected final void attach() {
		super.attach();
		// localize child
		((BaseItem)this.parent).getLayer(this.layerId, 0).addItem(this.view.item, this.outputMode);
		this.view.item.setOwner(this);
	}

	@Override
	protected final void repaint() {
		super.repaint();
		// invalidate graphics
		this.view.item.refresh();
	}

	@Override
	protected final boolean canSelectNone() {
		return true;
	}

	@Override
	protected final boolean isFrameless() {
		// Frameless means the page is hidden, has no four-value position, or sits under a parent
		// that is not displayed.
		return !isVisible() ||
			this.position==null ||
			this.position.length !=4 ||
			!parent.isDisplayed();

	}

	@Override
	public final void select() {
		super.select();
		if (this.view != null) {
			if (isFrameless()) {
				// The parent switches to this page only when its refresh returns true.
				if (((BaseItem)parent).refresh()) {
					((NavigationItem)this.parent).setCurrentItem(this);
				}
			}
			else { 
				this.view.item.show();
			}
		}

	}

	@Override
	protected final void dispose() {
		super.dispose();
		this.view.clear();
	}

}
