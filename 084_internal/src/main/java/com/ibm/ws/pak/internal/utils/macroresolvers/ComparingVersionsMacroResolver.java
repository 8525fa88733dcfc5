/*
 * Resolves a $NIFCOMPARINGVERSIONS{current,required} macro to the text "true" or "false".
 * MacroResolver.resolveAllMacros resolves any inner macros first and then passes the text here.
 * The text is split at its first comma into a current version and a semicolon-separated list of
 * version requirements. The result is "true" as soon as VersionUtils accepts the current version
 * for any one of those requirements.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class ComparingVersionsMacroResolver extends MacroResolver {

	/* ******************************************************************************************** */
	/* Abstract method implementation																*/
	/* ******************************************************************************************** */
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// The match is exact and case-sensitive. MacroResolver uses the first registered resolver
		// that accepts the ID.
		return S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}
	
	protected String resolveMacro(String sMacroID, String sMacroText,
			Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		
		Matcher matcherNIFPAttribute = PATTERN_COMPARINGVERSION_ATTRIBUTE.matcher(sMacroText);
		// Text with no comma, or with nothing on one side of it, fails the match. It is returned
		// in its $NIFCOMPARINGVERSIONS{...} form instead of as a boolean.
		if (!matcherNIFPAttribute.matches()) {
			return getUnresolvedMacro(ComparingVersionsMacroResolver.S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID,
					sMacroText);
		}
	    
		// The reluctant first group stops at the first comma. For example, "A, B;C" gives the
		// current version "A" and the requirements "B;C", and any later commas stay in the
		// requirements.
		String sVersionCurrent = matcherNIFPAttribute.group(1).trim();
	    String sVersionsRequired = matcherNIFPAttribute.group(2).trim();
	    
	    String[] asVersionsRequired = StringUtils.convertStringToTokenArray(sVersionsRequired, ";");
	    for(int i=0; i < asVersionsRequired.length; i++) {
	    	boolean fIsAcceptable = VersionUtils.isVersionAcceptableToTheseVersionParams(sVersionCurrent, asVersionsRequired[i]);
	    	// The loop stops at the first acceptable requirement, so the list is treated as
	    	// alternatives joined by OR.
	    	if (fIsAcceptable) {
	    		Logr.methodReturn(className, "resolveMacro", "true");
	    		return Boolean.TRUE.toString();
	    	}
	    }
	    
	    Logr.methodReturn(className, "resolveMacro", "false");
	    return Boolean.FALSE.toString();
	}
	
	
	
	/* ******************************************************************************************** */
	/* Class fields																					*/
	/* ******************************************************************************************** */
	/**
	 * match the two groups of characters for the macro -
	 * Group 1 is the version of the paks
	 * Group 2 is the version requirement
	 */
	private static final Pattern PATTERN_COMPARINGVERSION_ATTRIBUTE = Pattern.compile("^(.+?),(.+?)$");
	
	private static final String S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID = "NIFCOMPARINGVERSIONS";
	
	private static final String className = "ComparingVersionsMacroResolver";
}
