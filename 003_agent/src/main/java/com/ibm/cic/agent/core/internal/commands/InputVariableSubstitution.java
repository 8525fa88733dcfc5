/*
 * Resolves variables in input-file values. A variable with an argument can only resolve to a
 * built-in value such as the platform OS or the user home. A variable without an argument is
 * looked up first among command-line values and then among the defaults declared in the input
 * file. Substitution repeats until the text stops changing, so a value that names another variable
 * is expanded further. validate checks that every command-line variable was also declared in the
 * file.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class InputVariableSubstitution extends AbstractVariableSubstitution {

	public static final String OS = "os"; //$NON-NLS-1$
	public static final String ARCH = "arch"; //$NON-NLS-1$
	public static final String NL = "nl"; //$NON-NLS-1$

	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String INSTALL_ROOT = "installRoot"; //$NON-NLS-1$
	public static final String HOME = "home"; //$NON-NLS-1$

	public static final String PLATFORM_VAR = "platform"; //$NON-NLS-1$
	public static final String SPECIAL_FOLDER_VAR = "specialFolder"; //$NON-NLS-1$

	/**
	 * Insertion order is kept, so validate reports undeclared variables in the order they were
	 * added.
	 */
	private final Map<String, String> cmdLineVar = new LinkedHashMap<String, String>(); //name -> value
	private final Map<String, String> inputFileVar = new LinkedHashMap<String, String>(); // name -> default value

	/**
	 * A repeated name replaces the earlier value.
	 */
	void addCmdLineVar(String name, String value) {
		cmdLineVar.put(name, value);
	}

	void addInputFileVar(String name, String value) {
		inputFileVar.put(name, value);
	}

	@Override
	public String performVariableSubstitutions(String value) throws VariableSubstitutionException {
		if (value == null) {
			return null;
		}
		/**
		 * Different xml variables have different rules for absolute paths
		 * override this so the default is always variable can be an absolute path
		 */
		while (true) {
			String newValue = super.performVariableSubstitutions(value, AllowAbsolutePath.TRUE);
			if (newValue.equals(value)) {
				return value;
			}
			value = newValue;
		}
	}

	@Override
	protected String substitute(String variableName, String variableArg, AllowAbsolutePath allowAbsolutePath)
			throws VariableSubstitutionException {
		// Any variable that cannot be resolved is an error naming the variable, not an empty
		// substitution.
		String varValue = getValue(variableName, variableArg);
		if (varValue == null) {
			throw new VariableSubstitutionException(Statuses.ERROR.get(Messages.InputVariableSubstitution_VarNotSet,
					new Object[] { getVarFromNameAndArg(variableName, variableArg) }));
		}
		return varValue;
	}

	@Override
	protected boolean isPathVariable(String variableName, String variableArg) {
		// platform with the installRoot argument is added to the path variables of the superclass.
		if ((variableName.equals(PLATFORM_VAR) && variableArg.equals(INSTALL_ROOT)) || super.isPathVariable(variableName, variableArg)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for any name and argument pair not handled here, which substitute then reports
	 * as an unset variable. user home reads the superclass's homeLocation value, and specialFolder
	 * only supports PROGRAM_FILES.
	 */
	private String getBuiltInVariable(String variableName, String variableArg) {
		String retVal = null;
		if (variableName.equals("hostName") || variableName.equals("environment") || variableName.equals("system")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			retVal = super.substituteNoVP(variableName, variableArg);
		} else if (variableName.equals("user")) { //$NON-NLS-1$
			if (variableArg.equals(NAME)) {
				retVal = super.substituteNoVP("user", variableArg); //$NON-NLS-1$
			} else if (variableArg.equals(HOME)) {
				retVal = super.substituteNoVP("homeLocation", variableArg); //$NON-NLS-1$
			}
		} else if (variableName.equals(PLATFORM_VAR)) {
			if (variableArg.equals(OS)) {
				retVal = Platform.getOS();
			} else if (variableArg.equals(ARCH)) {
				retVal = BitModeUtils.getPlatformArch();
			} else if (variableArg.equals(NL)) {
				retVal = Platform.getNL();
			} else if (variableArg.equals(INSTALL_ROOT)) {
				retVal = super.substituteNoVP("defaultInstallRootLocation", null); //$NON-NLS-1$
			}
		} else if (variableName.equals(SPECIAL_FOLDER_VAR)) {
			if (variableArg.equals("PROGRAM_FILES")) { //$NON-NLS-1$
				retVal = PlatformUtils.getSpecialFolder("PROGRAM_FILES"); //$NON-NLS-1$
			}
		}
		return retVal;
	}

	/**
	 * Stops at the first command-line variable that the input file does not declare.
	 */
	public IStatus validate() {
		for (Map.Entry<String, String> entry : cmdLineVar.entrySet()) {
			final String cmdLineEntry = entry.getKey();
			if (!inputFileVar.containsKey(cmdLineEntry)) {
				return Statuses.ERROR.get(Messages.InputVariableSubstitution_CmdLineVarNotDeclared,
						new Object[] { cmdLineEntry });
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Splits the full variable text into name and argument, then resolves it without running a
	 * further substitution.
	 */
	String getValue(String var) {
		String name = getVarNameFromVar(var);
		String arg = getVarArgFromVar(var);
		return getValue(name, arg);
	}

	/**
	 * Command-line values override the file's declared defaults for the same name.
	 */
	private String getValue(String variableName, String variableArg) {
		String retVal = null;
		if (variableArg != null) {
			retVal = getBuiltInVariable(variableName, variableArg);
		} else if (cmdLineVar.containsKey(variableName)) {
			retVal = cmdLineVar.get(variableName);
		} else if (inputFileVar.containsKey(variableName)) {
			retVal = inputFileVar.get(variableName);
		}
		return retVal;
	}

	/**
	 * Only the names declared in the input file; command-line names are not included.
	 */
	Collection<String> getVariableNames() {
		return inputFileVar.keySet();
	}
}
