package com.ibm.cic.agent.core;

import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An import extension (extension point importExtensions) that brings an existing installation of
 * its type under the agent, given the data of the import command.
 */
public interface IImportCommandExtension {

	/** Imports into an existing profile. */
	IStatus executeImport(Agent agent, IProgressMonitor monitor, Profile profile, Properties data);

	/** Imports the installation found at the given location. */
	IStatus executeImport(Agent agent, IProgressMonitor monitor, String installLocation, Properties data);
}
