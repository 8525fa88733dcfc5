/*
 * Turns the values parsed into the command options into a headless command script for one package
 * action. The action is picked by checking the install, uninstall and update package placeholders
 * in that order, so only the first one present is used. When an action is found, a script with
 * license acceptance on is created, a repository command is added if repository locations were
 * given, and then the action's command is added. The finished script is stored back on the options
 * object. Each generator adds its command to the script and then points the command back at the
 * script through setInput.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;

import java.util.StringTokenizer;

public class AgentCmdListBuilder {
	AgentCmdOptions m_commandOptions;

	public AgentCmdListBuilder(AgentCmdOptions cmdOptions){
		m_commandOptions = cmdOptions;
	}
	
	String getValue(String option){
		return m_commandOptions.getValue(option);
	}
	
	public void generateInputCommandList() {
		// Action code: 0 means no package option was given, 1 is install, 2 is uninstall and 3 is
		// update. When it stays 0, no script is built and the options keep whatever command list
		// they already had.
		int command = 0;

		String value = getValue("<packageId(/Version)>"); //$NON-NLS-1$
		if (value != null){
			command = 1;
		} else if ((value = getValue("<uninstallPackageId>"))!=null) {
			command = 2;
		} else if ((value = getValue("<updatePackageId>"))!=null) {
			command = 3;
		} 

		if (command != 0){
			IInput cmdList = CommandFactory.createCommandScript();
			cmdList.setAcceptLicense(true);

			// The repository command is added before the action command, so it comes first in the
			// script.
			generateRepositoryCommandList(cmdList);

			switch(command){
			case 1:
				generateInstallCommandList(value, cmdList);
				break;
			case 2:
				generateUninstallCommandList(value, cmdList);
				break;
			case 3:
				generateInputCommandList(value, cmdList);
				break;
			default:
				break;
			}	

			m_commandOptions.setCommandList(cmdList);
		}
	}

	private void generateRepositoryCommandList(IInput cmdList) {
		String param = getValue("<repositoryLocation>"); //$NON-NLS-1$
		if (param != null) {
			IServerCommand serverCommand = CommandFactory.createServerCommand();
			// Locations are split on ';'; for example "r1;r2" adds two repositories to one server
			// command. StringTokenizer skips empty tokens, so "r1;;r2" gives the same result.
			StringTokenizer tok = new StringTokenizer(param,";"); //$NON-NLS-1$
			while (tok.hasMoreElements()) {
				String reString = tok.nextToken();
				serverCommand.addRepository(reString);
			}
			cmdList.addCommand(serverCommand);	
			// Temporary mode is set only when repositories were given on the command line.
			cmdList.setTemporaryMode(true);
		}
			
		
	}

	private void generateInputCommandList(String value, IInput cmdList) {
		// The value must be non-empty, or charAt throws. Only a value starting with '*' adds an
		// update-all command; any other value adds no command to the script.
		if (value.charAt(0) == '*') {
			IUpdateAllCommand cmd = CommandFactory.createUpdateAllCommand();
			cmdList.addCommand(cmd);	
			cmd.setInput(cmdList);
		} 
		
	}
	
	private void generateUninstallCommandList(String value, IInput cmdList) {
		// Each ';'-separated id gets a null version; the one command holding them all is added to
		// the script once.
		if (value.charAt(0) != '*'){
			IUninstallCommand cmd = CommandFactory.createUnInstallCommand();
			StringTokenizer tok = new StringTokenizer(value,";"); //$NON-NLS-1$
			while (tok.hasMoreElements()) {
				String OfferingId = tok.nextToken();
				String OfferingVer = null;
				cmd.addOffering(OfferingId, OfferingVer, null, null, getValue("<installDirectory>")); //$NON-NLS-1$
			}
			cmdList.addCommand(cmd);	
			cmd.setInput(cmdList);
		} 		
	}
	
	private void generateInstallCommandList(String value, IInput cmdList) {
		if (value.charAt(0) != '*'){
			IInstallCommand cmd = CommandFactory.createInstallCommand();
			StringTokenizer tok = new StringTokenizer(value,";"); //$NON-NLS-1$
			while (tok.hasMoreElements()) {
				String OfferingId = tok.nextToken();
				String OfferingVer = null;
				// The id is split at its first '_': "pkg_1.0" becomes id "pkg" with version "1.0",
				// "a_b_c" becomes id "a" with version "b_c", and an id with no '_' keeps a null
				// version.
				int versionIndex = OfferingId.indexOf('_');
				if (versionIndex != -1){
					OfferingVer = OfferingId.substring(versionIndex+1);		
					OfferingId = OfferingId.substring(0, versionIndex);
				}
				cmd.addOffering(OfferingId, OfferingVer, null, null, getValue("<installDirectory>")); //$NON-NLS-1$
			}
			// This copies the script's flag, which generateInputCommandList has already set to
			// true.
			cmd.setAcceptLicense(cmdList.isAcceptLicense());
			cmdList.addCommand(cmd);	
			cmd.setInput(cmdList);
		} else {
			IInstallAllCommand cmd = CommandFactory.createInstallAllCommand();
			cmdList.addCommand(cmd);	
			cmd.setInput(cmdList);

		}
	}
}
