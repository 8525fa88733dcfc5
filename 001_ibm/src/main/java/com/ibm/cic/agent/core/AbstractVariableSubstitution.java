package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.VariableProvider;
import com.ibm.cic.common.core.repository.nls.ContentResourceManager;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Expands ${name} and ${name:arg} references in strings. Subclasses extend substitute to add
 * variables.
 */
public abstract class AbstractVariableSubstitution {

	public static final String VARIABLE_ARG_DELIM = ":"; //$NON-NLS-1$
	public static final String VARIABLE_PREFIX = "${"; //$NON-NLS-1$
	public static final char VARIABLE_ARG_SEPARATOR = ','; 

	private static boolean loggedDeprecatedSystemProperty = false;

	private static final Logger log = Logger.getLogger(AbstractVariableSubstitution.class, AgentActivator.getDefault());

	public static final String CANONICAL_LOCATION_VAR = "canonicalLocation"; //$NON-NLS-1$
	public static final String CREATE_TEMP_FILE_VAR = "createTempFile"; //$NON-NLS-1$
	public static final String DOMAIN_NAME_VAR = "domainName"; //$NON-NLS-1$
	public static final String ENVIRONMENT_VAR = "environment"; //$NON-NLS-1$
	public static final String FILE_URL_VAR = "fileUrl"; //$NON-NLS-1$
	public static final String FULL_HOST_NAME_VAR = "fullHostName"; //$NON-NLS-1$
	public static final String HOST_NAME_VAR = "hostName"; //$NON-NLS-1$
	public static final String SHORT_HOST_NAME_VAR = "shortHostName"; //$NON-NLS-1$
	public static final String NL_PROPERTY_VAR = "NLProperty"; //$NON-NLS-1$
	public static final String SYSTEM_PROPERTY_OLD = "systemProperty"; //$NON-NLS-1$
	public static final String SYSTEM_PROPERTY_VAR = "system"; //$NON-NLS-1$
	public static final String TEMP_LOCATION_VAR = "tempLocation"; //$NON-NLS-1$
	public static final String USER_HOME_VAR = "homeLocation"; //$NON-NLS-1$
	public static final String USER_NAME_VAR = "user"; //$NON-NLS-1$

	private String shortHostName = null;
	private String fullHostName = null;
	private String domainName = null;

	/**
	 * Whether a variable that yields an absolute path may stand anywhere but at the start of the
	 * string being substituted.
	 */
	public static enum AllowAbsolutePath { TRUE, FALSE }

	/**
	 * A variable could not be substituted; the status tells which and why.
	 */
	public static class VariableSubstitutionException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final IStatus status;

		public VariableSubstitutionException(IStatus status) {
			super(status.getMessage(), status.getException());
			this.status = status;
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/** @return the variable as written in text: ${name} or ${name:arg} */
	protected static String getVarFromNameAndArg(String variableName, String variableArg) {
		return VARIABLE_PREFIX + variableName + (variableArg == null ? "" : VARIABLE_ARG_DELIM + variableArg) + '}'; //$NON-NLS-1$
	}

	/** @return the name of a variable written name or name:arg, with or without ${ and } */
	protected static String getVarNameFromVar(String var) {
		String v = stripVariableBraces(var);
		int i = v.indexOf(VARIABLE_ARG_DELIM);
		return i < 0 ? v : v.substring(0, i);
	}

	/** @return the argument of a variable written name:arg, or null */
	protected static String getVarArgFromVar(String var) {
		String v = stripVariableBraces(var);
		int i = v.indexOf(VARIABLE_ARG_DELIM);
		return i < 0 ? null : v.substring(i + 1);
	}

	private static String stripVariableBraces(String var) {
		if (var.startsWith(VARIABLE_PREFIX) && var.endsWith("}")) //$NON-NLS-1$
			return var.substring(VARIABLE_PREFIX.length(), var.length() - 1);
		return var;
	}

	protected String performVariableSubstitutions(String s) {
		return performVariableSubstitutions(s, AllowAbsolutePath.TRUE);
	}

	/**
	 * @throws VariableSubstitutionException when absolute paths are not allowed and a path
	 *             variable is substituted after the start of the string
	 */
	public String performVariableSubstitutions(String s, AllowAbsolutePath allowAbsolutePath) {
		if (s == null) {
			return null;
		}

		// A copy is edited in place; the original string is returned if nothing was replaced.
		StringBuffer sb = new StringBuffer(s);
		int startIndex = 0;
		boolean isSubstituted = false;
		while (true) {
			// look for start of variable
			int varStart = sb.indexOf(VARIABLE_PREFIX, startIndex);
			if (varStart >= 0) {
				// look for end of variable
				int varEnd = getVariableSuffixIndex(sb, varStart);
				if (varEnd >= 0) {
					int varBegin = varStart + VARIABLE_PREFIX.length();
					// gather variable with arguments
					String varWithArgs = sb.substring(varBegin, varEnd);
					// find argument separator
					int separatorIndex = varWithArgs.indexOf(VARIABLE_ARG_DELIM);

					// resolve variable
					String variableName;
					String variableArg;
					if (separatorIndex < 0) {
						variableName = varWithArgs.trim();
						variableArg = null;
					} else {
						variableName = varWithArgs.substring(0, separatorIndex).trim();
						// perform variable substitution on argument
						variableArg = performVariableSubstitutions(varWithArgs.substring(separatorIndex+1));
					}

					// substitute the variable value
					String substitutedValue = substitute(variableName, variableArg, allowAbsolutePath);
					if (substitutedValue != null && allowAbsolutePath == AllowAbsolutePath.FALSE && varStart > 0
							&& isPathVariable(variableName, variableArg) && new File(substitutedValue).isAbsolute()) {
						throw new VariableSubstitutionException(new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
								NLS.bind(Messages.AbstractVariableSubstitution_Fail_Substitute_Variable_Error, sb.substring(varStart, varEnd + 1), s), null));
					}
					// A null value leaves the reference unchanged in the output.
					if (substitutedValue != null) {
						sb.replace(varStart, varEnd + 1, substitutedValue);  // + 1 to replace terminating character
						startIndex = varStart + substitutedValue.length();
						isSubstituted = true;
					} else {
						// substituded value was null, skip past ending }
						startIndex = varEnd + 1;
					}
				} else {
					// no terminating } found
					break;
				}
			} else {
				// no more variables to substitute
				break;
			}
		}
		return isSubstituted ? sb.toString() : s;
	}

	private int getVariableSuffixIndex(StringBuffer stringBuffer, int startIndex) {
		int length = stringBuffer.length();
		int depth = 0;
		// The scan begins at '$', and the first '{' raises depth to 1.
		for (int i = startIndex; i < length; i++) {
			char c = stringBuffer.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	protected String substitute(String variableName, String variableArg, AllowAbsolutePath allowAbsolutePath) {
		return substitute(variableName, variableArg);
	}

	/**
	 * @return true for the variables whose value is a file system location
	 */
	protected boolean isPathVariable(String variableName, String variableArg) {
		return variableName.equals(USER_HOME_VAR) || variableName.equals(TEMP_LOCATION_VAR)
				|| variableName.equals(CANONICAL_LOCATION_VAR) || variableName.equals(CREATE_TEMP_FILE_VAR);
	}

	protected String substitute(String variableName, String variableArg) {
		String result = substituteNoVP(variableName, variableArg);
		if (result == null) {
			// A null owner is passed because this base has no install context.
			result = VariableProvider.getInstance().substitute(null, variableName, variableArg);
		}
		return result;
	}

	protected String substituteNoVP(String variableName, String variableArg) {
		checkDeprecatedVariable(variableName);

		// A missing property gives "", but ${system} with no argument falls through and yields
		// null.
		if (variableName.equals(SYSTEM_PROPERTY_VAR) || variableName.equals(SYSTEM_PROPERTY_OLD)) {
			if (variableArg != null) {
				String data = System.getProperty(variableArg);
				return data != null ? data : ""; //$NON-NLS-1$
			}
		} else if (variableName.equals(USER_HOME_VAR)) {
			return getCanonicalLocation(System.getProperty("user.home")); //$NON-NLS-1$
		} else if (variableName.equals(USER_NAME_VAR)) {
			String user = System.getProperty("user.name"); //$NON-NLS-1$
			return user != null ? user : ""; //$NON-NLS-1$
		} else if (variableName.equals(TEMP_LOCATION_VAR)) {
			return getCanonicalLocation(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		} else if (variableName.equals(CANONICAL_LOCATION_VAR)) {
			return getCanonicalLocation(variableArg);
		} else if (variableName.equals(HOST_NAME_VAR)) {
			// Only these three argument values are recognized; anything else yields null.
			if (variableArg != null) {
				if (variableArg.equals(SHORT_HOST_NAME_VAR)) {
					return getShortHostName();
				}  else if (variableArg.equals(DOMAIN_NAME_VAR)) { 
					return getDomainName();
				} else if (variableArg.equals(FULL_HOST_NAME_VAR)) {
					return getFullHostName();
				}
			}
		} else if (variableName.equals(CREATE_TEMP_FILE_VAR)) {	
			return createTempFile(variableArg);
		} else if (variableName.equals(ENVIRONMENT_VAR)) {
			return PlatformUtils.getEnvironmentVariable(variableArg);
		} else if (variableName.equals(FILE_URL_VAR)) {
			return getFileUrl(variableArg); 
		} else if (variableName.equals(NL_PROPERTY_VAR)) {
			return getNLProperty(variableArg);
		}
		return null;
	}

	/**
	 * Returns the value of a key looked up through a ContentResourceManager.
	 * The argument is expected to be of the form:
	 * 
	 * <path>,<key>
	 * 
	 * An argument without a ',' is returned unchanged.
	 * 
	 * @param variableArg	the variable substitution string
	 * @return				the looked up value, or the key if none is found
	 */
	private String getNLProperty(String variableArg) {
		String return_value = null;
		if (variableArg != null) {
			int sep = variableArg.indexOf(VARIABLE_ARG_SEPARATOR);
			// With no ',' the argument is returned as is and no lookup is made.
			if (sep < 0) {
				return_value = variableArg;
			} else {
				String path = variableArg.substring(0, sep);
				String key = variableArg.substring(sep + 1);
				ContentResourceManager crm = new ContentResourceManager(path);
				return_value = crm.getString(key, key);
			}
		}
		return return_value;
	}

	private String getFileUrl(String variableArg) {
		if (variableArg == null)
			return null;
		File f = new File(variableArg);
		try {
			return f.toURL().toString();
		} catch (MalformedURLException e) {
			// Failures are returned as the exception text, which then lands in the substituted
			// string.
			return e.toString();
		}
	}

	private String createTempFile(String variableArg) {
		try {
			File parentFolder = null;
			String prefix = "temp"; //$NON-NLS-1$
			String suffix = null;
			if (variableArg != null) {
				// pick apart the variable arg to find folder
				Path p = new Path(variableArg);
				File f = p.toFile();
				parentFolder = f.getParentFile();
				if (parentFolder != null) {
					// ensure parent folder exists
					if (!parentFolder.isAbsolute()) {
						// relative, so put it under the temp dir
						parentFolder = new File(System.getProperty("java.io.tmpdir"), parentFolder.getPath()); //$NON-NLS-1$
					}
					if (!parentFolder.exists()) {
						// The mkdirs result is not checked; createTempFile then fails, and its
						// exception text is returned.
						parentFolder.mkdirs();
					}
				}

				String name = f.getName();
				int i = name.lastIndexOf('.');
				if (i < 0) {
					prefix = name;
				} else {
					prefix = name.substring(0, i);
					suffix = name.substring(i);
					// A bare "." suffix becomes null, so File.createTempFile uses its default
					// ".tmp".
					if (suffix.length() < 2) {
						suffix = null;
					}
				}
				// make sure prefix is long enough for API
				if (prefix.length() < 3) {
					prefix = new StringBuffer("temp_").append(prefix).toString(); //$NON-NLS-1$
				}
			}

			File tempFile = File.createTempFile(prefix, suffix, parentFolder);
			return tempFile.getCanonicalPath();
		} catch (Exception e) {
			return e.toString();
		}
	}

	protected String getCanonicalLocation(String location) {
		// Null or blank input gives "". An I/O error gives the exception text, not a path.
		if (location != null && location.trim().length() >= 1) {
			try {
				File f = new File(location);
				return f.getCanonicalPath();
			} catch (Exception e) {
				return e.toString();
			}
		}
		return ""; //$NON-NLS-1$
	}

	private String getShortHostName() {
		if (shortHostName == null) {
			getNetworkInfo();
		}
		return shortHostName;
	}

	private String getFullHostName() {
		if (fullHostName == null) {
			getNetworkInfo();
		}
		return fullHostName;
	}

	private String getDomainName() {
		if (domainName == null) {
			getNetworkInfo();
		}
		return domainName;
	}

	private void getNetworkInfo() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			shortHostName = addr.getHostName();
			fullHostName = addr.getCanonicalHostName();
			domainName = ""; //$NON-NLS-1$

			// If the host name is already fully qualified, the short name is cut at the first dot.
			if (fullHostName.equals(shortHostName)) {
				int index = fullHostName.indexOf('.');
				if (index != -1) {
					shortHostName = fullHostName.substring(0, index);
				}
			} 
			// The domain is the full name after "<short>.", for example "h.ex.com" gives "ex.com".
			if (fullHostName.startsWith(shortHostName + ".")) //$NON-NLS-1$
				domainName = fullHostName.substring(shortHostName.length() + 1);
		} catch(UnknownHostException e) {
		}
	}

	protected void checkDeprecatedVariable(String variableName) {
		if (variableName.equals(SYSTEM_PROPERTY_OLD) && !loggedDeprecatedSystemProperty) {
			reportDeprecatedVariable(SYSTEM_PROPERTY_OLD, SYSTEM_PROPERTY_VAR);
			loggedDeprecatedSystemProperty = true;
		} 
	}

	protected void reportDeprecatedVariable(String oldVar, String newVar) {
		log.warning("Substitution variable ''{0}'' is deprecated; use ''{1}'' instead", new String[] {oldVar, newVar}); //$NON-NLS-1$
	}

}
