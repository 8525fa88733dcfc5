package com.ibm.cic.dev.core.model.util;

import com.ibm.cic.dev.core.CICDevCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility methods for reading MAPS property files.
 */
public class PropertyUtils {
	
	/**
	 * Parses the contents of a property file's key or value string and returns
	 * it as a list of strings.
	 */
	public static List<String> toList(String str, boolean isSingle){
		
		// Null input gives an empty, mutable list rather than null.
		if(str == null){
			return new ArrayList<String>();
		}
		
		String[] selections;
		if(isSingle){
			selections = new String[]{str};
		}else{
			// In multi-value mode, " a, ,b " gives [a, b]: entries are trimmed and blanks dropped.
			// In single mode, "a, b" stays one entry, "a, b". An all-blank string gives an empty
			// list in either mode.
			selections = str.split(","); //$NON-NLS-1$
		}
		
		//convert to list
		List<String> selList = new ArrayList<String>();
		for( int i = 0; i < selections.length; ++i ) {
			String sel = selections[i].trim();
			if( sel.length() == 0 ) continue;
			selList.add(sel);
		}
		
		return selList;
	}
	
	public static String toString(List<String> selections){
		
		// The separator is ", ", so toList reads this back unchanged as long as no entry contains
		// a comma.
		StringBuffer buff = new StringBuffer(); 
		
		if(selections != null){
			for(String selection : selections){				
				if(buff.length() != 0){
					buff.append(", "); //$NON-NLS-1$
				}	
				buff.append(selection);
			}
		}
		
		return buff.toString();
	}

	/** Reference to the resource bundle for MAPS nominated languages */
	private static final String MESSAGE_PROPERTIES = "maps.messages"; //$NON-NLS-1$
	private static ResourceBundle resourceBundle = null;

	static {
		try {
			// If the bundle cannot be loaded, the error is logged and resourceBundle stays null.
			// translate then returns every message unchanged.
			resourceBundle = ResourceBundle.getBundle(MESSAGE_PROPERTIES, Locale.getDefault(), PropertyUtils.class.getClassLoader());
		} catch (Exception e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	public static String translate(String message) {
		String translation = message;
		// Only "%key" strings with at least two characters after "%" are looked up, so "%a" comes
		// back as is. An unknown key also returns the original text, "%" included.
		if (resourceBundle != null && message != null && message.startsWith("%") && message.length() > 2) { //$NON-NLS-1$
			String key = message.substring(1);

			try {
				translation = resourceBundle.getString(key);
			}
			catch (Exception e) {
				// no translation
			}
		}
		return translation;
	}
}
