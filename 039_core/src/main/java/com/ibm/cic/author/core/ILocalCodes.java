/*
 * Defines language codes, an ordered array of those codes, and a display label per code, all as
 * interface constants that are implicitly public, static and final.
 */
package com.ibm.cic.author.core;

public interface ILocalCodes {
	
	final String ENGLISH = "en"; //$NON-NLS-1$ 
	final String FRENCH = "fr"; //$NON-NLS-1$
	final String ITALIAN = "it"; //$NON-NLS-1$
	final String SIMPLIFIED_CHINESE = "zh"; //$NON-NLS-1$
	final String RUSSIAN = "ru"; //$NON-NLS-1$
	/**
	 * Both Traditional Chinese entries add a region after an underscore, in the language_region
	 * form that java.util.Locale.toString produces, so zh alone means Simplified Chinese here.
	 */
	final String TRADITIONAL_CHINESE_1 = "zh_TW"; //$NON-NLS-1$
	final String TRADITIONAL_CHINESE_2 = "zh_HK"; //$NON-NLS-1$
	final String GERMAN = "de"; //$NON-NLS-1$
	final String JAPANESE = "ja"; //$NON-NLS-1$
	final String POLISH = "pl"; //$NON-NLS-1$
	final String SPANISH = "es"; //$NON-NLS-1$
	final String CZECH = "cs"; //$NON-NLS-1$
	final String HUNGARIAN = "hu"; //$NON-NLS-1$
	final String KOREAN = "ko"; //$NON-NLS-1$
	/**
	 * Portuguese is listed only with its Brazil region, so a bare pt code has no match in CODES.
	 */
	final String PORTUGUESE = "pt_BR"; //$NON-NLS-1$
	
	/**
	 * Holds 15 codes, one per constant above and in the same order. Array elements stay writable
	 * despite final, so a write into CODES is seen by every user of this interface.
	 */
	final String[] CODES = new String[] {ENGLISH, 
								FRENCH, 
								ITALIAN,
								SIMPLIFIED_CHINESE,
								RUSSIAN,
								TRADITIONAL_CHINESE_1,
								TRADITIONAL_CHINESE_2,
								GERMAN,
								JAPANESE,
								POLISH,
								SPANISH,
								CZECH,
								HUNGARIAN,
								KOREAN,
								PORTUGUESE};
	
	/**
	 * Each label is a language name with its code in parentheses, for example English(en). No
	 * array collects the labels, so pairing them with CODES depends on code that lists them in
	 * matching order.
	 */
	final String LABEL_ENGLISH = "English(en)"; //$NON-NLS-1$
	final String LABEL_FRENCH = "French(fr)"; //$NON-NLS-1$
	final String LABEL_ITALIAN = "Italian(it)"; //$NON-NLS-1$
	final String LABEL_SIMPLIFIED_CHINESE = "Simplified Chinese(zh)"; //$NON-NLS-1$
	final String LABEL_RUSSIAN = "Russin(ru)"; //$NON-NLS-1$
	final String LABEL_TRADITIONAL_CHINESE_1 = "Traditional Chinese(zh_TW)"; //$NON-NLS-1$
	final String LABEL_TRADITIONAL_CHINESE_2 = "Traditional Chinese(zh_HK)"; //$NON-NLS-1$
	final String LABEL_GERMAN = "German(de)"; //$NON-NLS-1$
	final String LABEL_JAPANESE = "Japanese(ja)"; //$NON-NLS-1$
	final String LABEL_POLISH = "Polish(pl)"; //$NON-NLS-1$
	final String LABEL_SPANISH = "Spanish(es)"; //$NON-NLS-1$
	final String LABEL_CZECH = "Czech(cs)"; //$NON-NLS-1$
	final String LABEL_HUNGARIAN = "Hungarian(hu)"; //$NON-NLS-1$
	final String LABEL_KOREAN = "Korean(ko)"; //$NON-NLS-1$
	final String LABEL_PORTUGUESE = "Portugese(pt_BR)"; //$NON-NLS-1$

	
	
}
