package com.ibm.cic.common.ui.internal;

import java.util.Locale;

public class CommonUIUtils {

	/**
	 * Returns true when the default locale's language is written right to left.
	 */
	public static boolean runningBiDiLocale() {
		String language = Locale.getDefault().getLanguage();
		return "ar".equals(language) || "he".equals(language) || "iw".equals(language) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "fa".equals(language) || "ur".equals(language); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
