package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An exclude element of an artifact or metadata input: a path, or a regular expression, left out.
 */
public class Exclude extends AbstractDataType {

	private File fPath;
	private String fRegex;
	private Pattern fPattern;

	public void setPath(File path) {
		fPath = path;
	}

	public void setPattern(String regex) {
		fRegex = regex;
	}

	public IStatus validate() {
		if (fPath == null && fRegex == null)
			return CICDevCore.getDefault().createErrorStatus("The exclude element needs a path or a pattern parameter.", null); //$NON-NLS-1$
		if (fRegex != null) {
			try {
				fPattern = Pattern.compile(fRegex);
			} catch (PatternSyntaxException e) {
				return CICDevCore.getDefault().createErrorStatus(Messages.bind("The regular expression {0} is not valid", fRegex), e); //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}

	public File getPath() {
		return fPath;
	}

	/**
	 * The compiled pattern; null when none is given or before validate().
	 */
	public Pattern getPattern() {
		if (fPattern == null && fRegex != null)
			fPattern = Pattern.compile(fRegex);
		return fPattern;
	}
}
