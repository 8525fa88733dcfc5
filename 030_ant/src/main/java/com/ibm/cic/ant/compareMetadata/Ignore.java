package com.ibm.cic.ant.compareMetadata;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

/**
 * An ignore element of compareMetadata: the ids (a regular expression over the whole id) left out of the
 * comparison.
 */
public class Ignore extends DataType {

	private String fId;
	private Pattern fPattern;

	public void setId(String id) {
		fId = id;
	}

	public void validate() throws BuildException {
		if (fId == null)
			throw new BuildException("The ignore element needs an id parameter."); //$NON-NLS-1$
		try {
			fPattern = Pattern.compile(fId);
		} catch (PatternSyntaxException e) {
			throw new BuildException("The ignore id " + fId + " is not a valid regular expression.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Null until validate() succeeds.
	 */
	public Pattern getPattern() {
		return fPattern;
	}
}
