/*
 * Keeps one Bounds of its own and, on each addEntry call, passes the caller's Bounds to that
 * instance's copyTo.
 */
package com.alvomex.android.browser.exedoc;

final class EntryHolder {
	private Bounds entries = new Bounds();

	public EntryHolder() {
	}

	protected final void addEntry(final Bounds p_ElementBase) {
		entries.copyTo(p_ElementBase);
	}
}
