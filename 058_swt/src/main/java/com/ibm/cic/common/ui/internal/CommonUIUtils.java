package com.ibm.cic.common.ui.internal;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class CommonUIUtils {

	/**
	 * @return a new color (the caller disposes it) for the text of items that cannot be chosen
	 */
	public static Color createDisabledColor(Display display) {
		return new Color(display, display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND).getRGB());
	}

	/**
	 * Returns true when the default locale's language is written right to left.
	 */
	public static boolean runningBiDiLocale() {
		String language = Locale.getDefault().getLanguage();
		return "ar".equals(language) || "he".equals(language) || "iw".equals(language) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "fa".equals(language) || "ur".equals(language); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
