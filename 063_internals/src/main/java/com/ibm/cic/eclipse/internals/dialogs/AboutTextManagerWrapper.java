/*
 * Wraps an internal about text manager bound to one styled text widget; scanString turns a string
 * into a wrapped item, which setItem unwraps and hands to that manager.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.internal.about.AboutTextManager;

public class AboutTextManagerWrapper {

	private AboutTextManager aboutTextManager;

	public AboutTextManagerWrapper(StyledText text) {
		aboutTextManager = new AboutTextManager(text);
	}

	public static AboutItemWrapper scanString(String s) {

		return new AboutItemWrapper(AboutTextManager.scan(s));
	}

	public void setItem(AboutItemWrapper item) {
		aboutTextManager.setItem(item.getItem());
	}
}
