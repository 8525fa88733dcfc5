/*
 * Declares the commands whose offering children become agent jobs. Offerings can be added with
 * more and more attributes, a modify flag marks the modify form, and getAsInputJobs turns the
 * children into jobs for the agent.
 */
package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;

import java.util.List;

/**
 * A command whose offering children become agent jobs (install, update,
 * modify, uninstall, rollback).
 */
public interface IAbstractInstallCommand extends IAcceptLicenseCommand {

	void addOffering(String id, String version, String profile, String features);

	void addOffering(String id, String version, String profile, String features, String installLocation);

	void addOffering(String id, String version, String profile, String features, String installLocation,
			InstallFixesAction installFixes);

	boolean isModify();

	void setModify(boolean modify);

	List getOfferingIds();

	AgentJob[] getAsInputJobs(Agent agent, boolean isWizardMode);
}
