package com.ibm.cic.common.core.definitions;

/**
 * A language code by its locale id. The two pseudo locales are the ones an offering's closure adds to
 * the "nl" selector when it is built with pseudo translation.
 */
public class LanguageCode {

	public static final LanguageCode PSEUDO_TRANSLATION = new LanguageCode("en_ZZ"); //$NON-NLS-1$
	public static final LanguageCode TAGGED_ENGLISH = new LanguageCode("en_AA"); //$NON-NLS-1$

	private final String id;

	private LanguageCode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
