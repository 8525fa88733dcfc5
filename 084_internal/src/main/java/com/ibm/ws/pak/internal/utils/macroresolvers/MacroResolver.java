package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base for macro resolvers. The static part finds "$ID{text}" macros in a string and hands each
 * one to the first registered resolver whose isMacroIDAcceptable accepts ID. Resolvers are loaded
 * once from framework/macroresolvers.xml and cached in a static field.
 */
public abstract class MacroResolver extends NIFPlugin {

	/* ******************************************************************************************** */
	/* Static methods																				*/
	/* ******************************************************************************************** */
    public static void cleanCachedMacros() {
    	// null out, thus loading macroresolvers.xml again the next time it's used.
    	m_amacrrslvResolvers = null;
    }

    /**
     * Any exception from loading resolvers or resolving is logged as a warning, and the input is
     * returned unchanged.
     */
    public static String resolveMacro(String sMacro, InstallToolkitBridge itb, Document documentPluginDefinitions) {
    	try {
    		registerMacroResolvers(itb);
    		return resolveAllMacros(sMacro, documentPluginDefinitions);
    	} catch (Exception e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
    		return sMacro;
    	}
	}
    
    /**
     * The output has the same length and order as the input, and each entry is resolved on its
     * own.
     */
    public static String[] resolveMacros(String[] asMacro, InstallToolkitBridge itb, Document documentPluginDefinitions) {
    	String[] asReturn = new String[asMacro.length];
    	
    	for (int i=0; i < asReturn.length; i++) {
    		asReturn[i] = resolveMacro(asMacro[i], itb, documentPluginDefinitions);
    	}
    	return asReturn;
    }
	
    /* ******************************************************************************************** */
	/* Abstract methods																				*/
	/* ******************************************************************************************** */
	protected abstract boolean isMacroIDAcceptable(String sMacroID);
	
	protected abstract String resolveMacro(String sMacroID, String sMacroText,
			Document documentPluginDefinitions);

	
	/* ******************************************************************************************** */
	/* Plugin methods																				*/
	/* ******************************************************************************************** */
	protected String[] getRequiredParams() {
		return AS_EMPTY;
	}
	
	protected String[] getOptionalParams() {
		return AS_EMPTY;
	}
	
	
	
	/* ******************************************************************************************** */
	/* Helper methods																				*/
	/* ******************************************************************************************** */
	/**
	 * Return an unresolved macro for the given macroID and macroText.
	 */
	protected static String getUnresolvedMacro(String sMacroID, String sMacroText) {
		// Rebuilds the "$ID{text}" form so a macro that cannot be resolved stays in the text.
		return "$" + sMacroID + "{" + sMacroText + "}";
	}
	
	/**
	 * Scans left to right. "$$" collapses to a literal "$". A macro's inner text is resolved
	 * recursively before the outer macro goes to its resolver, and the substituted output is
	 * scanned again.
	 */
	private static String resolveAllMacros(String sMacro, Document documentPluginDefinitions) {
		if (!isValidMacro(sMacro)) {
			Logr.methodReturn(className, "resolveAllMacros", sMacro);
			return sMacro;
		}
		int nCounter = 0;
		
		String sReturn = sMacro;
		int nSearchIndex = 0 ;
		int nMacroStart = sReturn.indexOf('$', nSearchIndex); // seach for next $ after what we've already searched..
		while (nMacroStart != -1) {
			// lookahead to see if we have $${}
			if (nMacroStart + 1 < sReturn.length() && sReturn.charAt(nMacroStart+1) == '$') {
				// Example: "a$$b" becomes "a$b". The search resumes after the kept "$" so it is
				// not taken as a macro start.
				nSearchIndex = nMacroStart+1;	// start the search at the next character, ie the character after the $ in the $$${}
				sReturn = sReturn.substring(0,nMacroStart) + sReturn.substring(nMacroStart+1);	// strip out the $$, keep one to mean the other two cancel each other out.
			} else
			{
				int nStartBrace = sReturn.indexOf('{', nMacroStart);
				int nStopBrace = getStopBracePosition(sReturn, nStartBrace + 1);
				
				// A "$" with no "{" or no matching "}" after it ends the scan, and the rest of the
				// string is left as is.
				if (nStartBrace < 0 || nStopBrace < 0) {
					break;
				} 
				
				// The ID is everything between the "$" and the first "{" after it.
				String sMacroID = sReturn.substring(nMacroStart + 1, nStartBrace);
				String sMacroText = sReturn.substring(nStartBrace + 1, nStopBrace);
				
				String sResolvedMacro = resolveMacroUsingItsMacroResolver(sMacroID,
						resolveAllMacros(sMacroText, documentPluginDefinitions), documentPluginDefinitions);
				
				String sReturnNew = sReturn.substring(0, nMacroStart) + sResolvedMacro
					+ sReturn.substring(nStopBrace + 1);
				
				// We may have a scenario where the macro is self resolving to itself eg if NIFCONFORMINGLOCATION maps to ${NIFCONFORMINGLOCATION{}}
				// In this case we need to move the search past the resolved text.
				// We have a max counter which can be used to say if we've checked this segment of the string, and if so, we can move on.
				if (sReturn.equals(sReturnNew) || nCounter >= N_INFINTE) {
					nSearchIndex += sResolvedMacro.length();
				}
				sReturn = sReturnNew;
				nCounter++;
			}
			nMacroStart = sReturn.indexOf('$', nSearchIndex);
		}
		
		Logr.methodReturn(className, "resolveAllMacros", sReturn);
		
		return sReturn;
	}
	

	/**
	 * Checks only the first "$". If that "$" is the last character, or has no "{" with a matching
	 * "}" after it, the whole string is returned unresolved.
	 */
	private static boolean isValidMacro(String sMacro) {
		int nSearchIndex = 0;
		int nMacroStart = sMacro.indexOf('$', nSearchIndex);
		if (nMacroStart == -1) {
			return false;
		}
		// if the end is a bare $ it cannot match a macro so just return false
		if (nMacroStart == (sMacro.length()-1))
		{
			return false;
		}
		
		int nStartBrace = sMacro.indexOf('{', nMacroStart);
		int nStopBrace = getStopBracePosition(sMacro, nStartBrace + 1);
		
		if (nStartBrace == -1 || nStopBrace == -1) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns position of brace based on the position to search from and the nested braces at that point.
	 */
	private static int getStopBracePosition(String sMacro,
			int nPositionToSearchFrom) {
		// Counts nesting depth and starts just after the opening brace. For "a{b}c}" searched from
		// 0 it returns 5: the inner "{" and "}" cancel out, and the "}" at depth 0 closes the
		// macro.
		int nOpenCount = 0;
		for (int i=nPositionToSearchFrom; i < sMacro.length(); i++) {
			if (sMacro.charAt(i) == '{')
				nOpenCount++;
			if (sMacro.charAt(i) == '}' && nOpenCount == 0) {
				return i;
			} else if (sMacro.charAt(i) == '}') {
				nOpenCount--;
			}
		}
		return -1;
	}

	private static String resolveMacroUsingItsMacroResolver(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		MacroResolver macrrslvThis = getMacroResolverForID(sMacroID);
		if (macrrslvThis != null) {
			return macrrslvThis.resolveMacro(sMacroID, sMacroText, documentPluginDefinitions);
		} else {
			// sMacroText here is already resolved, so an unknown ID keeps any inner substitutions.
			return "$" + sMacroID + "{" + sMacroText + "}"; 
		}
	}

	private static MacroResolver getMacroResolverForID(String sMacroResolverID)  {
		// This needs registerMacroResolvers to have run first. The first resolver that accepts the
		// ID wins, so the order in macroresolvers.xml matters.
		for (int i=0; i < m_amacrrslvResolvers.length; i++) {
			if (m_amacrrslvResolvers[i].isMacroIDAcceptable(sMacroResolverID)) {
				return m_amacrrslvResolvers[i];
			}
		}
		return null;
	}

	private static void registerMacroResolvers(InstallToolkitBridge itb) throws IOException,
			ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException,
			ClassNotFoundException, URISyntaxException {
		// Loads only while the cache is empty. cleanCachedMacros empties it so the next call
		// reloads.
		if (m_amacrrslvResolvers != null)
			return;

		FileSystemEntry fseFSDB = new FileSystemEntry(new File(NIFConstants.getMetadataDirectory()).toURI(),
				"framework/macroresolvers.xml", itb);

		SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseFSDB);

		NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(), "macroresolvers/macroresolver", itb);
		
		// Every plugin must be a MacroResolver for the casts below to succeed.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(MacroResolver.class, anifp);
		
		// The field is set only after loading and the type check succeed. A failure leaves it
		// null, so the next call tries again.
		m_amacrrslvResolvers = new MacroResolver[anifp.length];
		
		for (int i=0; i < anifp.length; i++) {
			m_amacrrslvResolvers[i] = (MacroResolver)anifp[i];
		}
	}
	
	
	
	/* ******************************************************************************************** */
	/* Class fields																					*/
	/* ******************************************************************************************** */
	private static MacroResolver[] m_amacrrslvResolvers = null;
		
	private static final String[] AS_EMPTY = new String[0];
	
	/**
	 * This constant exists to prevent infinite loops.
	 */
	private static final int N_INFINTE = 10000;
	
	private static final String className = "MacroResolver";
}
