/*
 * Keeps every setting in one key-to-value map. The typed getters and setters are casts over
 * getParameter and setParameter, and subclasses add their own keys the same way. validate()
 * returns an ERROR status for the first missing requirement, or OK_STATUS when none is missing.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Generator information kept as parameters under the IGeneratorInfo keys.
 */
public class GeneratorInfo implements IGeneratorInfo {
	private Map parameters = new HashMap();

	public Object getInputLocation() {
		return getParameter(INPUT_LOCATION);
	}

	public void setInputLocation(String inputLocation) {
		setParameter(INPUT_LOCATION, inputLocation);
	}

	public boolean isAnalyzeOnly() {
		// An absent value reads as false, because only a stored Boolean.TRUE matches.
		return Boolean.TRUE.equals(getParameter(ANALYZE_ONLY));
	}

	public void setAnalyzeOnly(boolean analyzeOnly) {
		setParameter(ANALYZE_ONLY, Boolean.valueOf(analyzeOnly));
	}

	public String getIMCompatibility() {
		return (String) getParameter(COMPATIBILITY);
	}

	public void setIMCompatibility(String compatibility) {
		setParameter(COMPATIBILITY, compatibility);
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/**
	 * An input location is required, and an output location unless only analyzing.
	 */
	public IStatus validate() {
		if (getInputLocation() == null) {
			return new Status(IStatus.ERROR, EclipseReaderPlugin.PLUGIN_ID, 0, Messages.GeneratorInfo_NoInputLocationSpecified, null);
		}
		// With analyze-only set, no metadata location is needed. Otherwise a null entry is an
		// error, whether it was never set or was set to null.
		if (!isAnalyzeOnly() && getParameter(METADATA_LOCATION) == null) {
			return new Status(IStatus.ERROR, EclipseReaderPlugin.PLUGIN_ID, 0, Messages.GeneratorInfo_NoDestinationLocationSpecifed, null);
		}
		return Status.OK_STATUS;
	}
}
