package com.ibm.ims.dli;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the DL/I layer, looked up by key. Where no message bundle is on the class path
 * the key is given with its inserts.
 */
public class DLIErrorMessages {

	private static final Bundle BUNDLE = new Bundle("com.ibm.ims.dli.DLIErrorMessages");

	public static Bundle getIMSBundle() {
		return BUNDLE;
	}

	/**
	 * A message bundle; messages take {0}-style inserts.
	 */
	public static class Bundle {
		private ResourceBundle bundle;

		public Bundle(String baseName) {
			try {
				bundle = ResourceBundle.getBundle(baseName);
			} catch (MissingResourceException e) {
				bundle = null;
			}
		}

		public String getString(String key) {
			return getString(key, null);
		}

		public String getString(String key, Object[] inserts) {
			if (bundle != null && bundle.containsKey(key)) {
				return MessageFormat.format(bundle.getString(key), inserts);
			}
			StringBuffer sb = new StringBuffer(key);
			if (inserts != null) {
				for (int i = 0; i < inserts.length; i++) {
					sb.append(i == 0 ? ": " : ", ").append(inserts[i]);
				}
			}
			return sb.toString();
		}
	}
}
