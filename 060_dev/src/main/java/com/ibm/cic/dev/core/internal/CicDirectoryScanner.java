/*
 * setIncludes keeps the raw patterns beside Ant's own handling, and getUnresolvedIncludes tests
 * each one against the included files, so it is only meaningful once a scan has run.
 */
package com.ibm.cic.dev.core.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * Ant's directory scanner, which also tells which include patterns matched no file.
 */
public class CicDirectoryScanner extends DirectoryScanner {

	private String[] fIncludePatterns = new String[0];

	public synchronized void setIncludes(String[] includes) {
		super.setIncludes(includes);
		// A null array counts as no patterns, so getUnresolvedIncludes then returns an empty
		// array.
		fIncludePatterns = includes == null ? new String[0] : includes;
	}

	/** The include patterns that no included file matches (after scan). */
	public String[] getUnresolvedIncludes() {
		String[] files = getIncludedFiles();
		List ret = new ArrayList();
		for (int i = 0; i < fIncludePatterns.length; i++) {
			String pattern = fIncludePatterns[i].replace('/', File.separatorChar).replace('\\', File.separatorChar);
			if (pattern.endsWith(File.separator))
				pattern += "**"; //$NON-NLS-1$
			boolean matched = false;
			for (int j = 0; j < files.length && !matched; j++)
				matched = SelectorUtils.matchPath(pattern, files[j], isCaseSensitive());
			if (!matched)
				ret.add(fIncludePatterns[i]);
		}
		return (String[]) ret.toArray(new String[ret.size()]);
	}
}
