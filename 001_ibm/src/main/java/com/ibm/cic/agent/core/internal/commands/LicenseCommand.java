/*
 * Models the license element. execute passes the normalized location of its policy file to the
 * agent, which applies the license settings by merging them into the current ones or replacing
 * them, depending on the merge attribute. It runs at execution point 4.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.ILicenseCommand;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class LicenseCommand  extends AbstractCommand implements ILicenseCommand {

    public LicenseCommand() {
        super(InputModel.ELEMENT_LICENSE);
    }

    /*(non-Javadoc)
     * @see com.ibm.cic.agent.core.internal.headless.ILicenseCommand#getPolicyFile()
     */
    public String getPolicyFile() {
        return getAttribute(InputModel.ATTRIBUTE_LICENSE_POLICYFILE);
    }

    /*(non-Javadoc)
     * @see com.ibm.cic.agent.core.internal.headless.ILicenseCommand#setPolicyFile(java.lang.String)
     */
    public void setPolicyFile(String location) {
        // Null is rejected, so the policy file attribute is never set to null through this method.
        if (location == null) {
            throw new IllegalArgumentException();
        }
        addAttribute(InputModel.ATTRIBUTE_LICENSE_POLICYFILE, location);
    }

    /*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#execute(com.ibm.cic.agent.core.Agent)
	 */
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
        
		// process the license policy file
		String policyFileLoc = getPolicyFile();
		// The location is normalized with a null second argument, and the agent's status is
		// returned unchanged.
		return agent.setLicenseSettingsFromFile(getNormalizedLocation(policyFileLoc, null), isMerge());		
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#getExecutionPoint()
	 */
	public int getExecutionPoint() {
		return 4;
	}

	/**
	 * Whether the policy file is merged into the current license settings instead of replacing
	 * them.
	 */
	public boolean isMerge() {
		// Boolean.valueOf is true only for "true" in any letter case. A missing attribute is null,
		// which gives false and therefore replace mode.
		return Boolean.valueOf(getAttribute(InputModel.ATTRIBUTE_MERGE)).booleanValue();
	}

	public void setMerge(boolean value) {
		addAttribute(InputModel.ATTRIBUTE_MERGE, Boolean.toString(value));
	}

}
