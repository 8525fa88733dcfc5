/*
 * Declares the agent input built from a response file. It is loaded from a stream, file or path,
 * can have variables substituted and locations normalized, and is saved back as XML, optionally
 * masking sensitive attributes. Its commands are run by execution point and fetched by kind. It
 * also carries run-wide flags such as clean, temporary, reboot-later and license acceptance.
 */
package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.response.IDocumentRoot;
import com.ibm.cic.agent.core.internal.response.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The commands of one agent input (response file), in file order.
 */
public interface IInput {

	/**
	 * Maps a location named in the input (repository, install location) to the
	 * one to use.
	 */
	public interface ILocationNormalizer {
		String getNormalizedLocation(String location);
	}

	IStatus load(InputStream stream);

	IStatus load(File file);

	IStatus load(String file);

	IStatus substituteVariables(IInput cmdVarInput);

	void save(File file) throws FileNotFoundException;

	/**
	 * When the flag is set, sensitive attributes are masked in the saved file.
	 */
	void save(File file, boolean maskSensitiveAttrs) throws FileNotFoundException;

	String toXML();

	IStatus execute();

	/**
	 * The point is a bit mask: a command at 4 runs when asked for 4 or 20, which includes 4, but
	 * not for 16.
	 */
	IStatus executeCommands(Agent agent, int executionPoint, IProgressMonitor monitor);

	IStatus executeProfileCommands(Agent agent, boolean isModify, IProgressMonitor monitor);

	boolean isEmpty();

	void addCommand(ICommand command);

	void removeCommand(ICommand command);

	void clear();

	ICommand[] getCommands(int executionPoint);

	IInstallCommand[] getInstallCommands();

	IUpdateCommand[] getUpdateCommands();

	IModifyCommand[] getModifyCommands();

	IUninstallCommand[] getUninstallCommands();

	IRollbackCommand[] getRollbackCommands();

	IImportCommand[] getImportCommands();

	IPreferenceCommand[] getPreferenceCommands();

	IProfileCommand getProfileCommand(String profileId);

	IProfileCommand[] getProfileCommands();

	boolean isCleanMode();

	void setCleanMode(boolean clean);

	boolean isTemporaryMode();

	void setTemporaryMode(boolean temporary);

	boolean isRebootLater();

	void setRebootLater(boolean rebootLater);

	boolean isAcceptLicense();

	void setAcceptLicense(boolean isAcceptLicense);

	boolean isSettingEclipseCacheLocation();

	File getInputFile();

	String getInputFilePath();

	boolean onlyUninstallAgent();

	void normalizeLocations(ILocationNormalizer locationNormalizer);

	List getRepositories();

	boolean needAccessRepositoris();

	IDocumentRoot getDocumentRoot();

	void setDocumentRoot(IDocumentRoot documentRoot);

	List getInputAsJobs();

	Response getResponse();

	boolean isNewFormat();

	boolean isAgentRepoSkipped();

	void setAgentRepoSkipped(boolean agentRepoSkipped);

	/**
	 * VariablesCommand declares its variable children through this method.
	 */
	void addVariable(String name, String value);

	String getVariableValue(String name);
}
