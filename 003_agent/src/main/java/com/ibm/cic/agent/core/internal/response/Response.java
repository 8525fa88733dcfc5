/*
 * Drives a headless agent from a parsed response input. It sets the agent's preferences and
 * repositories, can start the agent, and runs startup tasks. It also turns the difference between
 * the requested configuration and the install registry into a list of agent jobs. Each step
 * gathers its outcome into a multi-status, and the sequential methods stop once that status holds
 * an error or cancel. The input and its config element are read once at construction and shared by
 * all steps.
 */
package com.ibm.cic.agent.core.internal.response;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.StartupManager;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.HeadlessUtils;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.ShadowProfile;
import com.ibm.cic.agent.core.internal.response.impl.Diff;
import com.ibm.cic.agent.core.internal.response.impl.DiffHelper;
import com.ibm.cic.agent.core.internal.response.impl.DiffPackage;
import com.ibm.cic.agent.core.internal.response.impl.DiffPackageGroup;
import com.ibm.cic.agent.core.internal.response.impl.DiffRoot;
import com.ibm.cic.agent.core.internal.response.impl.InstallRegistryProxy;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Response {
	private final IInput input;
	/**
	 * Taken from the input's document root; the preference, repository and job methods check it
	 * for null before reading it.
	 */
	private final IConfigElement config;

	public Response(IInput input) {
		this.input = input;
		this.config = input.getDocumentRoot().getConfig();
	}

	public IStatus execute() {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		return result;
	}

	/**
	 * The result holds one status per preference element, in document order; with no preferences
	 * element it is an empty multi-status.
	 */
	public IStatus initializeAgentPreferences(Agent agent) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();

		agent.initializeAgentPreferences();

		IPreferencesElement preferencesElement = null;
		if (config != null) {
			preferencesElement = config.getPreferences();
		}

		agent.initializeAgentPreferences(); 

		// The first flag is true only when the preferences action is SET, the second only when the
		// preferences are not persisted; without preferences both are false.
		if (preferencesElement == null) {
			agent.setCleanTemporaryMode(false, false); // by default
		} else {
			agent.setCleanTemporaryMode(preferencesElement.getAction().equals(Action.SET_LITERAL), !preferencesElement.isPersist());
		}

		// default value
		if (preferencesElement == null)
			return result;

		List preferenceElements = preferencesElement.getPreference();
		Iterator iterator = preferenceElements.iterator();
		while (iterator.hasNext()) {
			// Each preference becomes a command built from its name and value; failed statuses are
			// collected and do not stop the loop.
			IPreferenceElement preferenceElement = (IPreferenceElement) iterator.next();
			result.add(process(agent, preferenceElement));
		}
		return result;
	}

	public IStatus initializeAgentRepositories(Agent agent) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();

		IPreferencesElement preferencesElement = null;
		if (config != null) {
			preferencesElement = config.getPreferences();
		}
		if (preferencesElement != null) {
			IRepositoriesElement repositoriesElement = preferencesElement.getRepositories();
			if (repositoriesElement != null) {
				List repositoryElements = repositoriesElement.getRepository();
				Iterator iterator = repositoryElements.iterator();
				while (iterator.hasNext()) {
					IRepositoryElement repositoryElement = (IRepositoryElement) iterator.next();
					// Each repository element is registered through its own server command, and
					// every status is kept.
					result.add(process(agent, repositoryElement));
				}
			}
		}
		
		if (input.needAccessRepositoris()) {
			// repository access
			IStatus repositoryStatus = agent.getRepositoryGroupStatus(false,new NullProgressMonitor());
			// An unreachable repository group is reported as a warning plus display detail rather
			// than an error, so initiallizeAgent does not stop on it.
			if (repositoryStatus != null && !repositoryStatus.isOK() && repositoryStatus.getSeverity() == IStatus.ERROR) {
				result.add(Statuses.WARNING.get(Messages.HeadlessApplication_Repositories_Not_Connected, new Object[] {repositoryStatus.getMessage()}));
				HeadlessUtils.addSpecificDisplayStatus(result, repositoryStatus);
			}
		}

		return result;
	}
	
	/**
	 * Stages run in a fixed order: silent mode and reboot flag, preferences, optional start,
	 * repositories, then startup tasks. Every stage adds to one shared result, and the check after
	 * each stage means a stage runs only when no earlier one produced an error or cancel.
	 */
	public IStatus initiallizeAgent(Agent agent, boolean startAgent) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();

		
		agent.setSilentMode(true);

		if (config.isRebootLater()) {
			RebootRequest.setRebootLater();
		}

		//initialize preferences
		{
			result.add(initializeAgentPreferences(agent));
			if (StatusUtil.isErrorOrCancel(result))
				return result;
		}
		
		//start agent
		if (startAgent) {
			result.add(agent.start());
			if (StatusUtil.isErrorOrCancel(result))
				return result;
		}
		
		//initialize repositories
		{
			result.add(initializeAgentRepositories(agent));
			if (StatusUtil.isErrorOrCancel(result))
				return result;
		}
		
		result.add(StartupManager.getInstance().runStartups(HeadlessUtils.createProgressMonitor()));
		if (StatusUtil.isErrorOrCancel(result))
			return result;
		
		return result;
	}

	private IStatus process(Agent agent, IPreferenceElement preferenceElement) {
		IPreferenceCommand prefCmd = CommandFactory.createPreferenceCommand(preferenceElement.getName(), preferenceElement.getValue());
		prefCmd.setInput(input);
		return prefCmd.execute(agent, new NullProgressMonitor());
	}
	
	private IStatus process(Agent agent, IRepositoryElement repo) {
		boolean isPersist = repo.isPersist();
		IServerCommand srvCmd = CommandFactory.createServerCommand();
		// Persisted repositories are added as permanent locations, all others as temporary ones.
		srvCmd.addRepository(repo.getLocation(), isPersist ? IServerCommand.TemporaryLocation.NOT_TEMP : IServerCommand.TemporaryLocation.IS_TEMP);
		srvCmd.setInput(input);
		return srvCmd.execute(agent, new NullProgressMonitor());
	}
	

	/**
	 * One shadow profile is made per group and passed to every package in it, so all the group's
	 * jobs target the same temporary profile; the loop stops at the first error or cancel.
	 */
	private IStatus computeJobs(DiffPackageGroup diffPackageGroup, List jobs) {
		CicMultiStatus ret = Statuses.ST.createMultiStatus();
		
		//step 1: create a tmp profile and link it against the current one
		ShadowProfile tempProfile = diffPackageGroup.createTempProfile();

		//step 2: compute jobs install/modify/install/rollback/features
		List diffPackages = diffPackageGroup.getDiffPackages();
		for (Iterator iterator = diffPackages.iterator(); iterator.hasNext();) {
			DiffPackage diffPackage = (DiffPackage) iterator.next();
			ret.add(diffPackage.computeJobs(tempProfile, jobs));
			if (StatusUtil.isErrorOrCancel(ret))
				return ret;
		}
		return ret;
	}

	/**
	 * Appends to the caller's jobs list and returns the combined status; with a null config it
	 * returns an empty status and appends nothing.
	 */
	public IStatus computeJobs(List jobs) {
		CicMultiStatus ret = Statuses.ST.createMultiStatus();
		
		if (config == null) {
			return ret;
		}
		
		//diff config and InstallRegistry, and then compute jobs from the diffs
		Diff rootDiff = new DiffRoot();
		DiffHelper.diffReplace(config, new InstallRegistryProxy(InstallRegistry.getInstance()), rootDiff);
		
		List diffs = rootDiff.getChildren();
		for (Iterator iterator = diffs.iterator(); iterator.hasNext();) {
			Diff diff = (Diff) iterator.next();
			// Only package-group diffs at the top of the tree produce jobs here; children of other
			// types are skipped.
			if (diff instanceof DiffPackageGroup) {
				ret.add(computeJobs((DiffPackageGroup)diff, jobs));
				// Stops at the first failing group; jobs that earlier groups already appended stay
				// in the list.
				if (StatusUtil.isErrorOrCancel(ret)) {
					break;
				}
			}
		}
		return ret;
	}
}
