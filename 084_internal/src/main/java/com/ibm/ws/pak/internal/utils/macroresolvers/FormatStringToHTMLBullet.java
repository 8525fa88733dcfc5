/*
 * Resolves a $NIFFORMATSTRINGTOHTMLBULLET{...} macro into an HTML bulleted list. The text arrives
 * with its inner macros already resolved by MacroResolver. It is split on semicolons, and each
 * piece becomes one list item inside a single unordered list. Pieces are inserted as they are,
 * with no HTML escaping.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import org.w3c.dom.Document;

public class FormatStringToHTMLBullet extends MacroResolver {

	/* ******************************************************************************************** */
	/* Abstract method implementation																*/
	/* ******************************************************************************************** */
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// This resolver answers only to the exact ID NIFFORMATSTRINGTOHTMLBULLET.
		return S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}
	
	protected String resolveMacro(String sMacroID, String sMacroText,
			Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		String sTokenString =  sMacroText;
		
		//Parse the data
		String[] asTokenString = StringUtils.convertStringToTokenArray(sTokenString, ";");
		// With no tokens the macro resolves to an empty string rather than an empty <UL></UL>
		// pair. This early return skips the exit log.
		if (asTokenString == null || asTokenString.length == 0) {
			return S_EMPTY;
		}
		
		String sResult = formatStringTokensInHTMLBullet(asTokenString);
		Logr.methodReturn(className, "resolveMacro", sResult);
		return sResult;
	}
	
	/**
	 * Items keep the order of the tokens. For the tokens a and b, the result is
	 * <UL><LI>a</LI><LI>b</LI></UL>.
	 */
	private String formatStringTokensInHTMLBullet(String[] asTokenString) {
		String sStringInHTMLBullet = S_EMPTY;
		sStringInHTMLBullet = sStringInHTMLBullet + S_HTML_UL_OPEN;
		for (int i=0; i < asTokenString.length; i++) {
			sStringInHTMLBullet = sStringInHTMLBullet + S_HTML_LI_OPEN;
			sStringInHTMLBullet = sStringInHTMLBullet + asTokenString[i].toString();
			sStringInHTMLBullet = sStringInHTMLBullet + S_HTML_LI_CLOSE;
		}
		// The closing tag is added once after the loop, so the list is closed the same way for one
		// token or many.
		sStringInHTMLBullet = sStringInHTMLBullet + S_HTML_UL_CLOSE;
		return sStringInHTMLBullet;
	}
	
	/* ******************************************************************************************** */
	/* Class fields																					*/
	/* ******************************************************************************************** */
	private static final String S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID = "NIFFORMATSTRINGTOHTMLBULLET";
    private static final String S_EMPTY = "";
    private static final String S_HTML_UL_OPEN = "<UL>";
    private static final String S_HTML_UL_CLOSE = "</UL>";
    private static final String S_HTML_LI_OPEN = "<LI>";
    private static final String S_HTML_LI_CLOSE = "</LI>";
	private static final String className = "FormatStringToHTMLBullet";

}
