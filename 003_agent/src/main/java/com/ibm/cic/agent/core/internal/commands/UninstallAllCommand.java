package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.IUninstallAllCommand;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class UninstallAllCommand extends AbstractCommand implements IUninstallAllCommand {

    public UninstallAllCommand() {
        super("uninstallAll");
    }

    /**
     * A null id is ignored, leaving the profile attribute unset.
     */
    public void addProfile(String profileId) {
        if (profileId != null)
            super.addAttribute("profile", profileId);
    }

    public IStatus execute(Agent agent, IProgressMonitor monitor) {

        // In order to reuse the code in delegate of uninstallcommand
        // we create a virtual Offering element with only 1 attribute profile only.
        // We also wrap this virtual Offering in a virtual uninstallCommand element

        XMLElement virtualOfferingElement = new XMLElement("offering");
        // no id/version/features attr set for the virtual offering
        // We have to also put the profile to the virtual Offering
        String profileId = getAttribute("profile");
        if (profileId != null)
            virtualOfferingElement.addAttribute("profile", profileId);

        // Runs immediately on the same agent and monitor, and its status is returned unchanged.
        UninstallCommand virtualUninstallCmd = new UninstallCommand();
        virtualUninstallCmd.addChild(virtualOfferingElement);

        return virtualUninstallCmd.execute(agent, monitor);
    }

    @Override
    public int getExecutionPoint() {
        return 4;
    }

}
