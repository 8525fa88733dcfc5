/*
 * Keeps the console's uninstall state. It loads the installed offerings and their fixes for each
 * shown profile, tracks the current profile and the package names chosen for removal, and builds a
 * recorded uninstall command from that selection. The recorder is cached, and changing the profile
 * or the selection drops it so getCommandRecorder rebuilds it. uninstallSelected runs the recorded
 * command through the manager's console application.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConDataCtxtUninst extends AConDataCtxt {

	IConManager m_manager; 
	/**
	 * A TreeMap keeps profiles ordered by profile id.
	 */
	Map<String, List<IOfferingOrFix>> m_installed = new TreeMap<String, List<IOfferingOrFix>>();
	List<String> m_selectedUninstalls = new ArrayList<String>();
	String m_currentProfileId;
	private CommandRecorder m_commandRecorder = null;
	
	/**
	 * License profiles are always hidden; "self" profiles are hidden only when the agent offering
	 * is hidden.
	 */
	public class ProductProfileFilter {  // NOSONAR

		public boolean select(Profile profile) {

			String profileKind = profile.getProfileKind();

			if ( (profileKind.equals("self")
					&& Agent.getInstance().isAgentOfferingHidden())
					|| profileKind.equals("license")) {
				return false;
			}

			return true;
		}
	}
	

	
	public ConDataCtxtUninst(IConManager manager) {
		super();
		m_manager = manager;
	}
	
	/**
	 * Dropping the recorder makes the next getCommandRecorder call rebuild it from the current
	 * selection.
	 */
	private void clear() {
		m_commandRecorder = null;
	}


	public void loadInstalledPackageFixInformation() {
		m_installed.clear();
		Agent agent = Agent.getInstance();

		Profile[] profiles = agent.getProfiles();
		ProductProfileFilter profileFilter = new ProductProfileFilter();

		for (int h = 0; h < profiles.length; h++) {
			Profile profile = profiles[h];

			List<IOfferingOrFix> installedOfferingsOrFixes = new ArrayList<IOfferingOrFix>();
			// Filtered-out profiles get no map entry, so getCurrentPackageList returns null for
			// them.
			if (profileFilter.select(profile)) { // To hide "self" and license profiles
				IOffering[] offerings = agent.getInstalledOfferings(profile);

				// add offering and its fixes
				Set fixSet = new HashSet();
				for ( int i = 0; i < offerings.length; i++) {
					IOffering offering = offerings[i];
					installedOfferingsOrFixes.add(offering);

					IFix[] fixes = agent.getInstalledFixes(profile, offering);

					for (int j = 0; j < fixes.length; j++) {
						if (!fixSet.contains(fixes[j])) {
							installedOfferingsOrFixes.add(fixes[j]);
							fixSet.add(fixes[j]);
						}
					}
				}
				m_installed.put(profile.getProfileId(), installedOfferingsOrFixes);
			}
		}
	}


	public Map<String, List<IOfferingOrFix>> getInstalledMap() {
		return m_installed;
	}


	public void setCurrentProfileId(String profileId) {
		// Choosing the same profile again keeps the selection; choosing a different one clears it.
		if (m_currentProfileId == null || !m_currentProfileId.equals(profileId) ){
			m_currentProfileId = profileId;
			unselectAllUninstalls();
		}
	}


	public String getCurrentProfileId() {
		return m_currentProfileId;
	}

	public List<IOfferingOrFix> getCurrentPackageList() {
		List<IOfferingOrFix> return_value = m_installed.get(m_currentProfileId);
		return return_value;
	}


	public void unselectAllUninstalls() {
		getSelectedUninstalls().clear();
		clear();
	}


	public void selectAllUninstalls() {
		unselectAllUninstalls();
		
		for ( IOfferingOrFix pack : getCurrentPackageList() ) {
			// The selection stores names, so packages with the same name are selected and
			// uninstalled together.
			getSelectedUninstalls().add(pack.getName());
		}
	}

	public List<String> getSelectedUninstalls() {
		return m_selectedUninstalls ;
	}

	public void flipUninstallPackageSelection(String packageName ) {
		if ( !getSelectedUninstalls().contains(packageName) ) {
			getSelectedUninstalls().add(packageName);
		} else {
			getSelectedUninstalls().remove(packageName);
		}
		clear();
	}


	public IStatus uninstallSelected() {
		IStatus return_value = Status.OK_STATUS;

		// The -skipInstall switch on the command line is passed to the agent before the command
		// runs.
		Agent.getInstance().setSkipInstall( CmdLine.CL.containsCommand( "-skipInstall" ) );		
		// The manager must be a ConManager for this cast to succeed; the value of the record
		// parameter is passed on with the recorded command.
		return_value = ((ConManager)m_manager).getConsoleApp().run( getCommandRecorder().getRecordedCommand(),
					CmdLine.CL.getParam1StrVal( "record" ) );
		if ( !return_value.isOK() ){
			// A failing status is printed to standard output and is also returned to the caller.
			System.out.println(return_value);
		}
		
		return return_value;
	}


	public CommandRecorder getCommandRecorder() {
		if( m_commandRecorder == null) {
			IInput input = com.ibm.cic.agent.core.internal.headless.CommandFactory.createCommandScript();
			
			List<IOfferingOrFix> packages = getCurrentPackageList();

			// Build command object
			if (m_selectedUninstalls.size() > 0) {
				IUninstallCommand cmd = CommandFactory.createUnInstallCommand();

				for (IOfferingOrFix pack : packages) {
					// Matching is by name, but the command names each package by its id and
					// version within the current profile.
					if (m_selectedUninstalls.contains(pack.getName())) {
						cmd.addOffering(pack.getIdentity().getId()
								.toString(), pack.getVersion().toString(),
								m_currentProfileId, null);
					}
				}
				cmd.setInput(input);
				input.addCommand(cmd);

			}
			
			m_commandRecorder = new CommandRecorder( input, null );
		}
	return m_commandRecorder;
	}

}
