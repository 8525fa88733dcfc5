/*
 * Works out which install jobs need a license shown and which license type each one gets. The
 * constructor splits the incoming jobs into PEK jobs and product jobs. It then walks the selected
 * product jobs, pulling in and marking selected any applicable PEK jobs that are not installed and
 * not already selected. Each selected offering or fix starts as TRIAL, and
 * determineLicenseTypeToDisplay may replace that for the product offering. All work happens at
 * construction, and the getters only read the results.
 */
package com.ibm.cic.agent.core.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectedLicensesState {
    
    /**
     * Selected product jobs, each followed by the PEK jobs it pulled in; PEK jobs enter this list
     * only through a selected product job.
     */
    private List<AbstractJob> selectedJobs;
    /**
     * License type per selected offering or fix: TRIAL by default, or PERMANENT, TERM or FLOATING
     * once a type has been determined.
     */
    private Map<IOfferingOrFix, String> offeringOrFixLicenseTypeMap;
    /**
     * Used only to ask whether a product offering is already installed.
     */
    private InstalledOfferingsState installedOfferings;
    
    public SelectedLicensesState(InstalledOfferingsState installedOfferings, List<? extends AbstractJob> alljobs) {
        
        this.installedOfferings = installedOfferings;
        
        selectedJobs = new ArrayList<AbstractJob>();
        // A job whose offering is null is treated as a product job.
        List prodjobs = new ArrayList();
        
        List pekjobs = new ArrayList();
        List pekofferings = new ArrayList();
        
        Iterator iter = alljobs.iterator();
        while(iter.hasNext()) {
            AbstractJob job = (AbstractJob)iter.next();
            
            IOffering offering = job.getOffering();
            if (offering!=null && LicenseUtils.isPEKOffering(offering)) {
                //PEK offerings are kept apart from the product jobs
                pekjobs.add(job);
                pekofferings.add(offering);
            } else {
                prodjobs.add(job);
            }
        }
        
        offeringOrFixLicenseTypeMap = new HashMap<IOfferingOrFix, String>();
    
        //Only selected product jobs are collected; applicable PEK jobs that are not
        //installed yet are selected along with them
        Iterator iterator = prodjobs.iterator();
        while (iterator.hasNext()) {
            AbstractJob job = (AbstractJob) iterator.next();
            if (job.isSelected()) {

                selectedJobs.add(job);
                
                //default license type for a selected offering or fix
                offeringOrFixLicenseTypeMap.put(job.getOfferingOrFix(), "TRIAL");
                

                
                IOffering productOffering = job.getOffering();
                if (productOffering!=null) {

                    IOffering offeringToInstall = null;
                    String typeToMap = null;
                    // With live input a null pool is passed instead of the PEK offerings collected
                    // from this job list.
                    List offeringPool = CmdLine.CL.isLiveInput() ? null : pekofferings; 
                    IOffering[] appliedPEKOfferings = AgentUtil.getApplicablePekOfferings(productOffering, offeringPool);
                    
                    //select the applicable PEK jobs that haven't been added to the list yet
                    
                    AbstractJob[] detectedpekjobs = detectPEKVersionsToSelect(appliedPEKOfferings, pekjobs);
                    
                    if(detectedpekjobs.length!=0){
                        for (int i = 0; i < detectedpekjobs.length; i++) {

                        AbstractJob pekjob = detectedpekjobs[i];
                            IOffering pekOffering = pekjob.getOffering();
                            // The contains check stops a PEK job already pulled in by an earlier
                            // product from being added twice; that later product then gets no
                            // offeringToInstall, and its type comes from the installed or
                            // applicable-PEK branch instead.
                            if (pekOffering != null && !AgentUtil.isPekInstalled(pekOffering)
                                    && !selectedJobs.contains(pekjob)) {
                                //force the PEK job to be selected; the last one selected
                                //determines the license type of the product
                                offeringToInstall = pekOffering;
                                
                                pekjob.setSelected(true);
                                
                                selectedJobs.add(pekjob);
                            }
                        }
                    }
                    
                    // Example: an applicable PEK whose kind is term and which is not yet installed
                    // gives TERM; if that PEK is already installed and the product is not, the
                    // kinds of the applicable PEKs decide instead.
                    typeToMap = determineLicenseTypeToDisplay(offeringToInstall, productOffering, appliedPEKOfferings);
                    // A null type leaves the TRIAL default in place.
                    if (typeToMap != null) {
                        offeringOrFixLicenseTypeMap.put(productOffering, typeToMap);
                    }
                    
                }    
            }
        }
    }

    /**
     * Returns a fresh array copy each call, in the order the jobs were selected.
     */
    public AbstractJob[] getSelectedJobs() {
        return selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
    }

    /**
     * Hands out the live map, not a copy, so changes made by callers affect this state.
     */
    public Map<IOfferingOrFix, String> getOfferingOrFixLicenseTypeMap() {
        return offeringOrFixLicenseTypeMap;
    }
    
    /**
     * Collects every PEK job whose offering equals one of the given offerings, in offering order;
     * a job appears more than once if it matches more than one entry of the array.
     */
    private AbstractJob[] detectPEKVersionsToSelect(IOffering[] pekofferings, List pekjobs) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < pekofferings.length; i++) {
            IOffering pekoffering = pekofferings[i];
            Iterator iter = pekjobs.iterator();
            while(iter.hasNext()) {
                AbstractJob pekjob = (AbstractJob)iter.next();
                IOffering joboffering = pekjob.getOffering();
                if (joboffering!=null && joboffering.equals(pekoffering)) {
                    result.add(pekjob);
                }
            }
        }
        return (AbstractJob[])result.toArray(new AbstractJob[result.size()]);
    }
    
    /**
     * Takes the type from the first source that applies: the PEK being installed, else the
     * product's runtime license if the product is installed, else the applicable PEKs. Only the
     * first license kind is read, and an unrecognised kind gives null.
     */
    private String determineLicenseTypeToDisplay(IOffering pekOfferingToInstall, IOffering productOffering, IOffering[] appliedPEKOfferings) {
        
        String typeToMap = null;
        
        if (pekOfferingToInstall != null) {
            String[] licenseType = LicenseUtils.getUnlocalizedLicenseKindsArray(pekOfferingToInstall);
            if (licenseType != null && licenseType.length > 0) {
                if (licenseType[0].equals("perm")) {
                    typeToMap = "PERMANENT";
                } else if (licenseType[0].equals("term")) {
                    typeToMap = "TERM";
                }
            }
        } else if (installedOfferings.isInstalled(productOffering)){
            //for an installed offering use its runtime license kind
            String[] runtimeType = LicenseUtils.getRuntimeLicenseKindsArray(productOffering, 1);
            // Only this branch can give FLOATING; the two PEK branches recognise only perm and
            // term.
            if (runtimeType != null && runtimeType.length > 0) {
                if (runtimeType[0] != null && runtimeType[0].equals(LicenseUtils.LICENSE_TYPE_PERM)) {
                    typeToMap = "PERMANENT";
                } else if (runtimeType[0] != null && runtimeType[0].equals(LicenseUtils.LICENSE_TYPE_TERM)) {
                    typeToMap = "TERM";
                } else if (runtimeType[0] != null && runtimeType[0].equals(LicenseUtils.LICENSE_TYPE_FLOATING)) {
                    typeToMap = "FLOATING";
                }
            }
        } else if (appliedPEKOfferings.length > 0) {
            // Kinds are read across all applicable PEKs, not only the ones selected in the
            // constructor.
            String[] licenseType = LicenseUtils.getLicenseKindsArray(appliedPEKOfferings, false);
            if (licenseType != null && licenseType.length > 0) {
                if (licenseType[0].equals("perm")) {
                    typeToMap = "PERMANENT";
                } else if (licenseType[0].equals("term")) {
                    typeToMap = "TERM";
                }
            }
        }
        
        return typeToMap;
    }
    
}
