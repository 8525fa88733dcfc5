/*
 * Runs a headless import by picking an import extension from the "type" attribute, collecting
 * key/value pairs from "data" child elements into Properties, and handing the extension either a
 * resolved profile or an absolute install location. The setters only record attributes, and
 * execute reads them, so they must be called before execute. A non-blank profile wins over
 * installLocation. The console credential prompter is restored in a finally block on every return
 * path.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IImportCommandExtension;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IImportCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Command to execute import
 * 
 */
public class ImportCommand extends AbstractCommand implements IImportCommand {
	/**
	 * Used when the type attribute is missing or only whitespace.
	 */
	private static final String DEFAULT_IMPORT_TYPE = "WAS"; //$NON-NLS-1$

	public ImportCommand() {
		super("import"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.internal.commands.AbstractCommand#execute(com.
	 * ibm.cic.agent.core.Agent,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		// Taken before the try so the finally block can call restore on it whichever branch
		// returns, including the error returns.
		PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
		try {
			String importTypeAttribute = getAttribute("type"); //$NON-NLS-1$
			String importType;
			// For example, " " falls back to the default, while " X " becomes "X". The factory
			// matches types with exact equals, so the trim matters.
			if (importTypeAttribute == null || importTypeAttribute.trim().isEmpty()) {
				importType = DEFAULT_IMPORT_TYPE;
			} else {
				importType = importTypeAttribute.trim();
			}

			IImportCommandExtension importCommand = null;
			try {
				// A CoreException here comes from the factory, either when the extension class
				// could not be created or when it is not an IImportCommandExtension. Its status is
				// returned unchanged.
				importCommand = ImportExtensionFactory.getInstance().getImportExtensionCommand(importType);
			} catch (CoreException e1) {
				return e1.getStatus();
			}

			// Null means no valid registered extension declared this exact type.
			if (importCommand == null) {
				return Statuses.ERROR.get(Messages.ImportCommand_ImportExtensionTypeNotFound,
						new Object[] { importType });
			}
			Properties props = new Properties();
			// Only children named "data" contribute. A repeated key keeps its last value because
			// put replaces the earlier entry.
			for (XMLElement element : children()) {
				if (element.getName().equals("data")) { //$NON-NLS-1$
					props.put(element.getAttribute("key"), //$NON-NLS-1$
							element.getAttribute("value")); //$NON-NLS-1$
				}
			}

			String profileId = getAttribute("profile"); //$NON-NLS-1$
			// When profile is set and non-blank, installLocation is not consulted at all. The
			// error message shows the untrimmed id as given.
			if (profileId != null && profileId.trim().isEmpty() == false) {
				Profile importProfile = agent.getProfile(profileId.trim());
				if (importProfile == null) {
					return Statuses.ERROR.get(Messages.HeadlessApplication_Cannot_Find_Profile,
							new Object[] { profileId });
				} else {
					return importCommand.executeImport(agent, monitor, importProfile, props);
				}
			} else {
				// Reached only when profile is absent or blank. The location is made absolute
				// before being trimmed and passed on.
				String installLocation = getNormalizedInstallLocation();
				if (installLocation != null && installLocation.trim().isEmpty() == false) {
					return importCommand.executeImport(agent, monitor, installLocation.trim(), props);
				} else {
					// Neither target is usable, so the error names both attribute names and the
					// command name.
					return Statuses.ERROR.get(Messages.ImportCommand_MissingAttributes, new Object[] {
							"profile", //$NON-NLS-1$
							"installLocation", //$NON-NLS-1$
							"import" }); //$NON-NLS-1$
				}
			}
		} finally {
			credentialPrompts.restore();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.internal.commands.AbstractCommand#getExecutionPoint
	 * ()
	 */
	@Override
	public int getExecutionPoint() {
		return 4;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.internal.headless.IImportCommand#setImportType(
	 * java.lang.String)
	 */
	@Override
	public void setImportType(String type) {
		// Stored as an attribute, so it is read by execute, not applied immediately.
		addAttribute("type", type); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.internal.headless.IImportCommand#setProfileId(
	 * java.lang.String)
	 */
	@Override
	public void setProfileId(String profileId) {
		addAttribute("profile", profileId); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.internal.headless.IImportCommand#getProfileId()
	 */
	@Override
	public String getProfileId() {
		return getAttribute("profile"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.internal.headless.IImportCommand#
	 * setInstallLocation(java.lang.String)
	 */
	@Override
	public void setInstallLocation(String installLocation) {
		addAttribute("installLocation", installLocation); //$NON-NLS-1$
	}

	/**
	 * @return the install location attribute as an absolute path, or null if
	 *         it is not set
	 */
	private String getNormalizedInstallLocation() {
		String returnValue = getAttribute("installLocation"); //$NON-NLS-1$
		if (returnValue != null) {
			// A relative path is resolved against the current working directory; for example,
			// "opt/app" run from "/work" becomes "/work/opt/app".
			returnValue = new File(returnValue).getAbsolutePath();
		}
		return returnValue;
	}
}
