/*
 * Attaches an AboutTextManager to a StyledText. The static scanString parses a string into an
 * AboutItemWrapper, which setItem then unwraps and passes to the manager.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.internal.about.AboutTextManager;

public class AboutTextManagerWrapper {

	private final AboutTextManager aboutTextManager;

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
