package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.IAcceptLicenseCommand;
import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Shared license-acceptance state for commands; acceptance starts false and must be set
 * explicitly.
 */
abstract class AbstractAcceptLicenseCommand extends AbstractCommand implements IAcceptLicenseCommand {
    
    private boolean isAcceptLicense = false;
	
	protected AbstractAcceptLicenseCommand(String commandName) {
		super(commandName);
	}

    public boolean isAcceptLicense(){
    	return isAcceptLicense;
    }
    
    public void setAcceptLicense(boolean license) {
    	isAcceptLicense = license;
    }
    
    /**
     * Utility method to check if the given offering or fix has some license that the user will 
     * be prompted to accept.
     * @param offeringOrFix
     * @return true if license text was found
     */
    protected boolean hasLicenseText(IOfferingOrFix offeringOrFix) {
		// A license counts as prompted for when findLicenseTextFor returns at least one entry; an
		// empty array means none.
		LicenseFactory.License[] licenses = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
		
		if (licenses.length != 0)
			return true;
		
		return false;
    }
}
