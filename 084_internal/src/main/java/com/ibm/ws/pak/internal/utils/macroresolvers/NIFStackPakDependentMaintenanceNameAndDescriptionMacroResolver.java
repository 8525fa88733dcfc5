/*
 * Resolves a $NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION{...} macro into a semicolon-separated
 * list of the "info" values of package entries that depend on the given payloads. The macro text
 * is a semicolon-separated list of payloadid:pakversion pairs. Each pair is looked up through
 * NIFStack, and the entries found are merged in order. Duplicates are then removed, keeping the
 * first occurrence, and the info values are joined. The result is empty text when there are no
 * pairs or no pair has dependents.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Vector;

import org.w3c.dom.Document;

public class NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver extends MacroResolver {

	/* ******************************************************************************************** */
	/* Abstract method implementation																*/
	/* ******************************************************************************************** */
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}
	
	protected String resolveMacro(String sMacroID, String sMacroText,
			Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		String sPayloadidAndPakversion =  sMacroText;
		//Parse the data
		String[] asPayloadidAndPakversions = StringUtils.convertStringToTokenArray(sPayloadidAndPakversion, ";");
		// Empty input leaves nothing to look up, so the macro resolves to empty text instead of
		// staying unresolved.
		if (asPayloadidAndPakversions == null || asPayloadidAndPakversions.length == 0) {
			Logr.methodReturn(className, "resolveMacro", S_EMPTY);
			return S_EMPTY;
		}
		
		Vector vNIFPackageEntries = new Vector();
		for(int i=0; i < asPayloadidAndPakversions.length; i++) {
			// Only the first two tokens of a pair are used: index 0 is the payload id and index 1
			// is the pak version.
			String[] asPayloadidAndPakversion = StringUtils.convertStringToTokenArray(asPayloadidAndPakversions[i], ":");
			Vector vFeaturePackDependencies = NIFStack.findFeaturePackDependenciesOnThisPayloadidAndPakversion(asPayloadidAndPakversion[0], asPayloadidAndPakversion[1]);
			// Results from every pair are appended in pair order. Null or empty results are
			// skipped.
			if (vFeaturePackDependencies != null && vFeaturePackDependencies.size() > 0) {
				vNIFPackageEntries.addAll(vFeaturePackDependencies);
			}
		}
		
		// This case covers pairs that all matched nothing, and it also gives empty text.
		if (vNIFPackageEntries == null || vNIFPackageEntries.size() == 0) {
			Logr.methodReturn(className, "resolveMacro", S_EMPTY);
			return S_EMPTY;
		}
		
		// Two pairs can report the same entry. Vector.contains compares with equals, so what
		// counts as a repeat depends on NIFPackageEntry.equals.
		vNIFPackageEntries = removeDuplicates(vNIFPackageEntries);
		String s = formatMaintenanceNameAndDescription((NIFPackageEntry[]) vNIFPackageEntries.toArray(new NIFPackageEntry[vNIFPackageEntries.size()]));
		Logr.methodReturn(className, "resolveMacro", s);
		return s;
	}
	
	/**
	 * A separator goes only between entries, never after the last one. For two entries whose info
	 * values are X and Y, the result is "X;Y".
	 */
	private String formatMaintenanceNameAndDescription(NIFPackageEntry[] asNIFPackageOtherPaksDependOn) {
		String sFormatedMaintenanceNameAndDescription = S_EMPTY;
		
		for (int i=0; i < asNIFPackageOtherPaksDependOn.length; i++) {
			sFormatedMaintenanceNameAndDescription = sFormatedMaintenanceNameAndDescription + asNIFPackageOtherPaksDependOn[i].getParamValue("info");
			if (i + 1 < asNIFPackageOtherPaksDependOn.length) {
				sFormatedMaintenanceNameAndDescription = sFormatedMaintenanceNameAndDescription + ";";
			}
		}
		
		return sFormatedMaintenanceNameAndDescription;
	}
	
	/**
	 * Each contains call scans the list kept so far. The first occurrence of an entry is kept and
	 * the original order is preserved.
	 */
	private Vector removeDuplicates(Vector vNIFPackageEntries) {
		Vector vNIFPackageEntriesWithoutDup = new Vector();
		for (int i=0; i < vNIFPackageEntries.size(); i++) {
			if (!vNIFPackageEntriesWithoutDup.contains(vNIFPackageEntries.get(i))) {
				vNIFPackageEntriesWithoutDup.add(vNIFPackageEntries.get(i));
			}
		}
		return vNIFPackageEntriesWithoutDup;
	}
					
	/* ******************************************************************************************** */
	/* Class fields																					*/
	/* ******************************************************************************************** */
	private static final String S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID = "NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION";
    private static final String S_EMPTY = "";
	private static final String className = "NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver";

}
