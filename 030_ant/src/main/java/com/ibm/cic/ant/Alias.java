/*
 * Ant data type that maps URIs to an alias, either by a regular expression or by one fixed target
 * URI. The setters only store the raw values. validate() checks which combination was given and
 * compiles the regex, so it must run before getPattern() returns anything.
 */
package com.ibm.cic.ant;

import com.ibm.cic.dev.core.internal.Messages;

import java.net.URI;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class Alias extends DataType {
	private String fRegex;
	private URI fTarget;
	private URI fAlias;
	private Pattern fPattern;

	public void setRegex(String regex) {
		fRegex = regex;
		// A lone "*" becomes ".*" so that the glob-style wildcard compiles to a regex that matches
		// any string.
		if (fRegex.equals("*")) //$NON-NLS-1$
			fRegex = ".*"; //$NON-NLS-1$
	}

	public void setTarget(URI source) {
		fTarget = source;
	}

	public void setAlias(URI alias) {
		fAlias = alias;
	}

	/**
	 * There are two accepted shapes: regex plus alias with no target, or target plus alias with no
	 * regex. Any other combination, or a regex that fails to compile, throws BuildException.
	 */
	public void validate() throws BuildException {
		if (fRegex != null) {
			try {
				fPattern = Pattern.compile(fRegex);
			} catch (Exception e) {
				throw new BuildException(Messages.bind("The regular expression {0} is not valid", fRegex), e); //$NON-NLS-1$
			}
			if (fAlias == null)
				throw new BuildException("You must specify an alias parameter and a regex parameter."); //$NON-NLS-1$
			if (fTarget != null)
				throw new BuildException("You cannot specify a target parameter and a regex parameter."); //$NON-NLS-1$
		} else if (fAlias == null || fTarget == null) {
			throw new BuildException("You must specify both a target and alias."); //$NON-NLS-1$
		}
	}

	/**
	 * Returns null until validate() has compiled a regex.
	 */
	public Pattern getPattern() {
		return fPattern;
	}

	public URI getTarget() {
		return fTarget;
	}

	public URI getAlias() {
		return fAlias;
	}

}
