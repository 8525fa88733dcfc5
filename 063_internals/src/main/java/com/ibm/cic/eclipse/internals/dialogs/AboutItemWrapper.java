/*
 * Holds an internal about item, exposing its text and the item itself for passing back to internal
 * classes.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.ui.internal.about.AboutItem;

public class AboutItemWrapper {

	private AboutItem item;

	public AboutItemWrapper(AboutItem item) {
		this.item = item;
	}

	public String getText() {
		return item.getText();
	}

	public AboutItem getItem() {
		return item;
	}
}
