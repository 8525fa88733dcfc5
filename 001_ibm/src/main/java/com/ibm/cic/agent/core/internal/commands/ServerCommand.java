package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class represents a command to find/add a repository to an existing
 * offering
 * 
 */
public class ServerCommand extends AbstractCommand implements IServerCommand {

	private String rootDirectory = null;

	public ServerCommand() {
		super("server"); //$NON-NLS-1$
	}

	/**
	 * Every child is processed and each status collected, so one failing location does not stop
	 * the rest.
	 */
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		boolean persist = false;
		CicPreferenceManager pm = CicPreferenceManager.getInstance();
		boolean wasTemporary = pm.isTemporaryMode();
		for (Iterator iter = children().iterator(); iter.hasNext();) {
			XMLElement child = (XMLElement) iter.next();
			boolean temporary = Boolean.valueOf(child.getAttribute(InputModel.ATTRIBUTE_TEMPORARY)).booleanValue();
			// a temporary repository is set as temporary preference values, which the agent drops
			// again when it stops
			pm.setTemporaryMode(wasTemporary || temporary);
			result.add(execute(agent, child));
			pm.setTemporaryMode(wasTemporary);
			persist |= !temporary;
		}

		// Preferences are not persisted in clean mode or when every repository is temporary,
		// but the repository group is still reconfigured from them.
		if (!agent.isCleanMode() && persist) {
			CicPreferenceManager.getInstance().getCurrentPreferenceHandler().save();
		}
		//Set the locations in the repository group.
		agent.configureRepositoryGroup(monitor);
		return result;
	}

	private IStatus execute(Agent agent, XMLElement unit) {
		String unitName = unit.getName();
		String location = unit.getAttribute("location"); //$NON-NLS-1$
		
		boolean result;
		// The three element names are handled alike; any other name is an internal error since
		// only these are added by this class.
		if ("metadata".equals(unitName)) { //$NON-NLS-1$
			result = addRepositoryToAgent(agent, location);
		} else if ("artifact".equals(unitName)) { //$NON-NLS-1$
			result = addRepositoryToAgent(agent, location);			
		} else if ("repository".equals(unitName)) { //$NON-NLS-1$
			result = addRepositoryToAgent(agent, location);			
		} else {
			throw new AssertionError();
		}
		if (result) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, Agent.PI_AGENT, 4,
						NLS.bind(Messages.HeadlessApplication_FailedToExecuteCommand, toString()), null);
	}

	/**
	 * Always returns true: a location already known, compared without case, is just reopened; a
	 * new one is appended and marked open.
	 */
	private boolean addRepositoryToAgent(Agent agent, String location) {
		String normalizedLocation = getNormalizedLocation(location, null);
		// A relative location is resolved against the root directory, when one is set and the
		// path exists there.
		if (rootDirectory != null && location != null && !new File(location).isAbsolute()) {
			File file = new File(rootDirectory, location);
			if (file.exists()) {
				normalizedLocation = file.getAbsolutePath();
			}
		}
		CicPreferenceManager pm = CicPreferenceManager.getInstance();
		ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, normalizedLocation, ICicPreferenceConstants.REPOSITORY_IS_OPEN);

		//Case where this is an existing location (case insensitive) - we just
		//ensure that the repository is open.
		String[] locations = pm.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
		if (locations != null) {
			for (int i = 0; i < locations.length; i++) {
				if (locations[i].equalsIgnoreCase(normalizedLocation)) {
					pm.setValue(new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, locations[i], ICicPreferenceConstants.REPOSITORY_IS_OPEN), Boolean.TRUE.toString());
					return true;
				}
			}
		}
		
		// is new repository
		pm.addValue(ICicPreferenceConstants.REPOSITORY_LOCATIONS, normalizedLocation);
		pm.setValue(repoIsOpenTag, Boolean.TRUE.toString());
		return true;
	}
	
	public int getExecutionPoint() {
		return 2;
	}

	/**
	 * The artifacts array must not be null; each entry becomes its own artifact element after the
	 * metadata element.
	 */
	public void setRepositories(String metadata, String[] artifacts) {
		XMLElement metadataElm = new XMLElement("metadata"); //$NON-NLS-1$
		metadataElm.addAttribute("location", metadata); //$NON-NLS-1$
		addChild(metadataElm);

		for (int i = 0; i < artifacts.length; i++) {
			XMLElement artifactElm = new XMLElement("artifact"); //$NON-NLS-1$
			artifactElm.addAttribute("location", artifacts[i]); //$NON-NLS-1$
			addChild(artifactElm);
		}
	}
	
	/**
	 * Returns false without adding when the exact location string, case-sensitive, is already
	 * present among the children.
	 */
	public boolean addRepository(String repositoryLocation) {
		return addRepository(repositoryLocation, TemporaryLocation.UNDEFINED);
	}

	/**
	 * Like {@link #addRepository(String)}; a temporary repository is used for this run only and is
	 * not saved in the preferences.
	 */
	public boolean addRepository(String repositoryLocation, TemporaryLocation locationType) {
		//don't add a repository at a location where there is one already added to the input
		if (isLocationAdded(repositoryLocation)) {
			return false;
		}
		
		XMLElement locationElm = new XMLElement("repository"); //$NON-NLS-1$
		locationElm.addAttribute("location", repositoryLocation); //$NON-NLS-1$
		if (locationType != TemporaryLocation.UNDEFINED)
			locationElm.addAttribute(InputModel.ATTRIBUTE_TEMPORARY, Boolean.toString(locationType == TemporaryLocation.IS_TEMP));
		addChild(locationElm);
		return true;
	}
	
	/*
	 * Returns true if a repository element with location equal to the input param is already added to this Server command 
	 */
	private boolean isLocationAdded(String repoLocation) {
		for (Iterator iter = children().iterator(); iter.hasNext();) {
			XMLElement child = (XMLElement) iter.next();
			String location = child.getAttribute("location"); //$NON-NLS-1$
			// Every child is assumed to carry a location attribute.
			if (location.equals(repoLocation)) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * @return the locations of the repositories of this command
	 */
	public List getRepositories() {
		List result = new ArrayList();
		for (Iterator iter = children().iterator(); iter.hasNext();) {
			result.add(((XMLElement) iter.next()).getAttribute("location")); //$NON-NLS-1$
		}
		return result;
	}

	public void setRootDirectory(String root) {
		this.rootDirectory = root;
	}
}
