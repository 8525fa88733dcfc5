/*
 * Builds license page data from a SelectedLicensesState by gathering license texts for each
 * selected job in order. PEK offerings are skipped. The license type recorded in the state's map,
 * when present and non-empty, chooses which license text is looked up; otherwise the default
 * lookup for the offering or fix is used.
 */
package com.ibm.cic.agent.core.console.manager.licensePanel;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.console.manager.SelectedLicensesState;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AgentLicensePageData extends LicensePageData {

    public AgentLicensePageData(LicenseFactory.License[] lics) {
        super(lics);
    }

    public static String getDeclinedMessage() {
        return Messages.LicensePage_DeclineMsg_Install;
    }

    /**
     * All license texts are resolved here at creation, so later changes to the state do not affect
     * the returned page data.
     */
    public static AgentLicensePageData create(SelectedLicensesState licenseState) {
        
        LicenseFactory.License[] lics = fetchLicenses(licenseState.getSelectedJobs(), licenseState.getOfferingOrFixLicenseTypeMap());
        return new AgentLicensePageData(lics);
    }

    /**
     * Result keeps job order, and a job may contribute several licenses or none.
     */
    private static LicenseFactory.License[] fetchLicenses(AgentJob[] jobs, Map offeringLicenseMap) {
        List<LicenseFactory.License> licenseList = new ArrayList<LicenseFactory.License>();
        for (int i = 0; i < jobs.length; i++) {
            
            IOfferingOrFix offeringOrFix = jobs[i].getOfferingOrFix();
            
            //PEK offerings are not shown on the license page
            if (offeringOrFix instanceof IOffering) {
                IOffering offering = (IOffering) offeringOrFix;
                if (LicenseUtils.isPEKOffering(offering)) {
                    continue;
                }
            }
            
            // A non-empty type from the map, such as TRIAL or PERMANENT, selects the license text
            // for that type; a null map, a missing entry or an empty string falls back to the
            // type-less lookup.
            LicenseFactory.License[] licensesForOfferingOrFix = (LicenseFactory.License[])null;
            
            //check if we have a license type in the map for this offering or fix
            if(offeringLicenseMap!=null && offeringLicenseMap.get(offeringOrFix) != null && ((String)offeringLicenseMap.get(offeringOrFix)).length()!=0){
                //if the map does have a value for this offering then use that type to find the license text
                licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix, (String)offeringLicenseMap.get(offeringOrFix));
            } else {
                licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
            }

            // An offering or fix with no license text adds nothing to the page.
            if (licensesForOfferingOrFix.length > 0) {
                licenseList.addAll(Arrays.asList(licensesForOfferingOrFix));
            }
        }

        return licenseList.toArray(new LicenseFactory.License[licenseList.size()]);
    }
}
