/*
 * Holds one AboutItem, exposing its text and returning the raw item for
 * AboutTextManagerWrapper.setItem.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import org.eclipse.ui.internal.about.AboutItem;

public class AboutItemWrapper {

	private final AboutItem item;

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
