/*
 * Carries out one repository operation chosen at construction: adding or removing each queued
 * location in the preference store, or printing the stored locations marked open. Callers queue
 * locations with addRepository before calling execute, which walks the queue in insertion order
 * for add and remove. For HTTP(S) locations, any query part after '?' is split off before storage,
 * and on add it is kept as a per-location special-settings preference. All reads and writes go
 * through the preference manager instance held in pm.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IRepositoryCommand;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class RepositoryCommand extends AbstractCommand implements IRepositoryCommand {

	/**
	 * Operation codes given to the constructor and matched in execute; any other value makes
	 * execute do nothing.
	 */
	public final static int CMD_LIST = 1;
	public final static int CMD_ADD = 2;
	public final static int CMD_REMOVE = 3;

	int cmd;
	List repositoryList = new ArrayList();
	CicPreferenceManager pm = CicPreferenceManager.getInstance();

	public RepositoryCommand(int command) {
		super("repositoryOp"); //$NON-NLS-1$
		cmd = command;
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {

		MultiStatus result = new MultiStatus();
		switch (cmd) {

		case CMD_ADD:
			for (Iterator iterator = repositoryList.iterator(); iterator.hasNext();) {
				String rep_location = (String) iterator.next();
				addRepositoryToAgent(rep_location);
			}
			break;
		case CMD_REMOVE:
			for (Iterator iterator = repositoryList.iterator(); iterator.hasNext();) {
				String rep_location = (String) iterator.next();
				removeRepositoryFromAgent(rep_location);
			}
			break;
		case CMD_LIST:
			// The empty middle segment is filled per location by replaceKey(1, ...) to read that
			// location's is-open flag.
			ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(
					ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", //$NON-NLS-1$
					ICicPreferenceConstants.REPOSITORY_IS_OPEN);

			String[] locations = pm.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
			for (int i = 0; i < locations.length; i++) {
				// Only open locations are printed to standard output; closed ones stay stored but
				// are not listed.
				boolean isOpen = pm.getBoolean(repoIsOpenTag.replaceKey(1, locations[i]).key());

				if (isOpen) {
					System.out.println(locations[i]);
				}
			}
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Returns false for unparsable strings as well as for other protocols, e.g. "file:/repo" or a
	 * bare path.
	 */
	private boolean isHttpLocation(String location) {
		try {
			URL url = new URL(location);
			String protocol = url.getProtocol();
			if ("http".equals(protocol) || "https".equals(protocol)) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		} catch (MalformedURLException e) {

		}
		return false;
	}

	/**
	 * The is-open flag is always written; special settings are written only when non-empty, so an
	 * existing value is left as it is otherwise.
	 */
	private void updateLocationPreferences(String location, String specialSettings, Boolean isRepoOpen) {
		// add/update the repository-is-open preference
		ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(
				ICicPreferenceConstants.REPOSITORY_LOCATIONS, location, ICicPreferenceConstants.REPOSITORY_IS_OPEN);
		pm.setValue(repoIsOpenTag, isRepoOpen.toString());

		if (specialSettings != null && !"".equals(specialSettings)) { //$NON-NLS-1$
			ICicPreferenceConstants.ComposedPreferenceTag specialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(
					ICicPreferenceConstants.REPOSITORY_LOCATIONS, location,
					ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS);
			pm.setValue(specialSettingsTag, specialSettings);
		}
	}

	boolean addRepositoryToAgent(String location) {
		String normalizedLocation;
		String specialSettings = null;

		normalizedLocation = getNormalizedLocation(location, null);

		if (isHttpLocation(location)) {
			// fetch and store any special settings associated with the
			// repository location.
			int index = normalizedLocation.indexOf('?');
			if (index > -1) {
				if (index != normalizedLocation.length() - 1) {
					specialSettings = normalizedLocation.substring(index + 1).trim();
				}

				// the normalized location to use should be the location up
				// to
				// the special settings
				normalizedLocation = normalizedLocation.substring(0, index);
			}
		}

		// before adding them, make sure they don't already exist.
		String[] locations = pm.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
		if (locations != null) {
			for (int i = 0; i < locations.length; i++) {
				// Matching ignores case, so an entry differing only in case is reopened and
				// updated rather than duplicated.
				if (locations[i].equalsIgnoreCase(normalizedLocation)) {
					updateLocationPreferences(normalizedLocation, specialSettings, Boolean.TRUE);
					return true;
				}
			}
		}

		// New locations are put at the front of the list.
		pm.addFirstValue(ICicPreferenceConstants.REPOSITORY_LOCATIONS, normalizedLocation, false);
		updateLocationPreferences(normalizedLocation, specialSettings, Boolean.TRUE);

		return true;
	}

	boolean removeRepositoryFromAgent(String location) {
		String normalizedLocation;

		normalizedLocation = getNormalizedLocation(location, null);

		if (isHttpLocation(location)) {
			int index = normalizedLocation.indexOf('?');
			if (index > -1) {
				if (index != normalizedLocation.length() - 1) {

					// the normalized location to use should be the location up
					// to
					// the special settings
					normalizedLocation = normalizedLocation.substring(0, index);
				}
			}
		}

		ICicPreferenceHandler prefCurrentHandler = pm.getCurrentPreferenceHandler();
		// Only the location entry is removed here; the is-open and special-settings preferences
		// written on add are not touched.
		prefCurrentHandler.remove(ICicPreferenceConstants.REPOSITORY_LOCATIONS, normalizedLocation);

		return true;
	}

	public void addRepository(String rep) {
		// Exact, case-sensitive duplicates are dropped, so each distinct string is processed once.
		if (!repositoryList.contains(rep)) {
			repositoryList.add(rep);
		}
	}

	public int getCommandType() {
		return 17;
	}

	public int getExecutionPoint() {
		return 4;
	}

}
