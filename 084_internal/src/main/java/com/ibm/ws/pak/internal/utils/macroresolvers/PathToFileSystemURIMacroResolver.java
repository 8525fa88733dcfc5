package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Document;

/**
 * This MacroResolver takes a path and resolves it into a filesystem URI.
 */
public class PathToFileSystemURIMacroResolver extends MacroResolver {
	
	/* ******************************************************************************************** */
	/* Abstract method implementation																*/
	/* ******************************************************************************************** */
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Accepts three IDs. NIFURI always picks the scheme from the path, while the two default
		// IDs first check a property override.
		if (!"NIFURI".equals(sMacroID) &&
			!"NIFDEFFSTARGETURI".equals(sMacroID) &&
			!"NIFDEFFSSOURCEURI".equals(sMacroID)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The "extensiontoschememapping" parameter must be configured for this resolver.
	 */
	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}
	
	protected String resolveMacro(String sMacroID, String sMacroText,
			Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		
		// An accepted ID always sets sScheme, so it is not null at the comparison below.
		String sScheme = null;
		if (sMacroID.equals("NIFURI")) {
			sScheme = getSchemeForLocalFile(sMacroText);
		}
		if (sMacroID.equals("NIFDEFFSTARGETURI")) {
			sScheme = getDefaultFSTypeForTargetMachine(sMacroText);
		}
		if (sMacroID.equals("NIFDEFFSSOURCEURI")) {
			sScheme = getDefaultFSSchemeForSourceMachine(sMacroText);
		}
		if (!sScheme.equals("i5osrf://")) {
			URI uriThis = new File(sMacroText).toURI();
			String sFSPath = uriThis.toString().substring(uriThis.getScheme().length()+1); // strip out the scheme and its colon.
			Logr.methodReturn(className, "resolveMacro", sScheme + sFSPath);
			return sScheme + sFSPath;
		}
		else
		{
			try {
				// The i5osrf text is used as the URI path without being made absolute.
				// java.net.URI rejects a path that does not start with "/" when a scheme is given,
				// so such a path comes back as the unresolved macro.
				String sResult = new URI("i5osrf", null, sMacroText, null).toString();
				Logr.methodReturn(className, "resolveMacro", sResult);
				return sResult;
			} catch (URISyntaxException e) {
				String sResult = MacroResolver.getUnresolvedMacro(sMacroID, sMacroText);
				Logr.methodReturn(className, "resolveMacro", sResult);
				return sResult;
			} 
		}
		
	}
	
	/**
	 * This method determines whether or not we should try to resolve the file system type from the file extension.
	 * We resolve the file system type from the extension if the path does not exist or if it is a file
	 * as opposed to a directory.
	 */
	private boolean shouldWeResolveFileSystemTypeForThisPathFromExtension(String sPath) {
		// A path that does not exist is treated like a file, so its extension is looked up.
		File filePath = new File(sPath);
		if (!filePath.exists()) {
			return true;
		}
		if (filePath.isFile()) {
			return true;
		}
		return false;
	}
	/**
	 * Get the default file system scheme for the target machine.
	 */
	private String getDefaultFSTypeForTargetMachine(String sMacroText) {
		// The property value is returned as the scheme, ignoring any extension mapping.
		if (NIFConstants.getProperty("targetdeffstype") != null) {
			return NIFConstants.getProperty("targetdeffstype");
		}
		
		return getSchemeForLocalFile(sMacroText);
	}
	
	/**
	 * Get the default file system scheme for the source machine.
	 */
	private String getDefaultFSSchemeForSourceMachine(String sMacroText) {
		if (NIFConstants.getProperty("sourcedeffstype") != null) {
			return NIFConstants.getProperty("sourcedeffstype");
		}
		
		return getSchemeForLocalFile(sMacroText);
	}
	
	/**
	 * Get the scheme for a local file.
	 */
	private String getSchemeForLocalFile(String sMacroText) {
		if (shouldWeResolveFileSystemTypeForThisPathFromExtension(sMacroText)) {
			// Takes the text after the last dot. Without a dot the whole path is used, and a dot
			// in a directory name gives for example "b/c" for "/a.b/c".
			int nExtensionPosition = sMacroText.lastIndexOf(S_DOT);
			String sExtension = sMacroText.substring(nExtensionPosition+1);
			if (getSchemeForThisExtension(sExtension) != null) {
				return getSchemeForThisExtension(sExtension);
			}
		}
		return "file://";
	}
	
	/**
	 * Get the scheme for an extension.
	 */
	private String getSchemeForThisExtension(String sExtension) {
		// Each mapping value is "extension;scheme", split at its first ";". Values without ";" are
		// skipped, the extension match ignores case, and the first match wins.
		String[] asExtensionToSchemeMappings = getParamValues(S_EXTENSION_TO_SCHEME_MAPPING);
		for(int i=0; i < asExtensionToSchemeMappings.length; i++) {
			int nSemiColonPosition = asExtensionToSchemeMappings[i].indexOf(S_SEMI_COLON);
			if (nSemiColonPosition != -1) {
				String sExtensionThis = asExtensionToSchemeMappings[i].substring(0, nSemiColonPosition);
				String sSchemeThis = asExtensionToSchemeMappings[i].substring(nSemiColonPosition + 1);
				if (sExtensionThis.equalsIgnoreCase(sExtension)) {
					return sSchemeThis;
				}
			}
		}
		
		return null;
	}
	
	/* ******************************************************************************************** */
	/* Class fields																					*/
	/* ******************************************************************************************** */	
	private static final String[] AS_REQUIRED_PARAMS = new String[] {PathToFileSystemURIMacroResolver.S_EXTENSION_TO_SCHEME_MAPPING};
	
	private static final String S_EXTENSION_TO_SCHEME_MAPPING = "extensiontoschememapping";
	
	private static final String S_DOT = ".";
	
	private static final String S_SEMI_COLON = ";";
	
	private static final String className = "PathToFileSystemURIMacroResolver";

}
