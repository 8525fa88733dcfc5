package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.definitions.LanguageCode;
import com.ibm.cic.common.core.model.IContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class for formatting messages for display to the user
 */
public class AuthorFormatUtil {

	private AuthorFormatUtil() {
		// all static
	}

	public static final String FMT_STRING_0_1 = "{0}_{1}"; //$NON-NLS-1$

	private static final String COMMA = ","; //$NON-NLS-1$

	/**
	 * Format a value to the form "{0}_{1}". This is used throughout when
	 * displaying messages to the user where one value is the primary identifier
	 * and the other is a value associated with the identifier
	 */
	public static String format0_1(Object identifier, Object identifierValue) {
		// For example, ("pkg", "1.0") yields "pkg_1.0".
		return NLS.bind(FMT_STRING_0_1, identifier, identifierValue);
	}

	/**
	 * Format a value to the form "{0}_{1}" where value 0 is the id of the
	 * IContent and 1 is the version of the IContent
	 */
	public static String formatId_Version(IContent content) {
		return format0_1(content.getIdentity().getId(), content.getVersion());
	}

	/**
	 * Strip out the psuedo locales from a locale default or override property
	 * value
	 * 
	 * @param localeProp
	 * @return String containing valid locales
	 */
	public static String stripPsuedoLocales(String localeProp) {
		// Splits on commas and trims each token. Empty tokens are dropped, so " de ,, fr " becomes
		// "de,fr". A null argument throws NullPointerException from StringTokenizer.
		StringTokenizer tokenizer = new StringTokenizer(localeProp, COMMA);
		ArrayList keep = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			token = token.trim();
			if (!LanguageCode.PSEUDO_TRANSLATION.getId().equals(token)
					&& !LanguageCode.TAGGED_ENGLISH.getId().equals(token)) {
				keep.add(token);
			}
		}

		// Rejoins the kept tokens with commas and no spaces. An empty result gives "".
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = keep.iterator(); iter.hasNext();) {
			buffer.append((String) iter.next());
			if (iter.hasNext()) {
				buffer.append(COMMA);
			}
		}
		return buffer.toString();

	}

}
