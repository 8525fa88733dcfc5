package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.DependsOnUtils;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Collects, for one primary package being uninstalled or rolled back, the backup package URIs and
 * satellite package entries of its common components. Instances are created through
 * getUninstallCommonComponentInfoInstance, and all results are computed once, in the constructor.
 */
public class UninstallCommonComponentInfo {
    private static final String className = "UninstallCommonComponentInfo";

    //All package entries of the NIF stack.
    private Vector allNIFStackElements = new Vector();

    private String commonComponentRequiresFromPrimaryPak = null;
    private String primaryPakName = null;

    //Key = CCID, value = CommonComponent object
    private LinkedHashMap commonComponentInfoMap = new LinkedHashMap();

    //This is the URIs of the total set uninstallable backup packages of the common component packages.
    //NOT including URIs of current primary.
    private String allUninstallableCommonComponentBackupPaksURIs = "";

    private Vector allUninstallableNIFPackageList = new Vector();

    //key is pakage name of the primary to be uninstalled, value is the instance of this class.
    //This map is used to ensure only ONE instance is used for any single pakage name of the primary to be uninstalled.
    private static HashMap uninstallCCInfoMap = new HashMap();

    /**
     * Returns the cached instance for this primary package name. Later calls with the same name
     * ignore the other arguments, so a changed stack or requires string is not picked up. The
     * static map is never cleared and is not synchronized.
     */
    public static UninstallCommonComponentInfo getUninstallCommonComponentInfoInstance(Vector allNIFPackageEntries, String commonComponentRequires, String currentPrimaryPakName) {
        UninstallCommonComponentInfo retInstance = (UninstallCommonComponentInfo) uninstallCCInfoMap.get(currentPrimaryPakName);
        if (retInstance == null) {
            retInstance = new UninstallCommonComponentInfo(allNIFPackageEntries, commonComponentRequires, currentPrimaryPakName);
            uninstallCCInfoMap.put(currentPrimaryPakName, retInstance);
        }
        return retInstance;
    }

    private UninstallCommonComponentInfo(Vector allNIFPackageEntries, String commonComponentRequires, String currentPrimaryPakName) {
        setAllNIFStackElements(allNIFPackageEntries);
        setCommonComponentRequiresFromPrimaryPak(commonComponentRequires);
        setPrimaryPakName(currentPrimaryPakName);
        // init runs last because it reads all three fields set above.
        init();
    }

    public Vector getAllNIFStackElements() {
        return allNIFStackElements;
    }

    public void setAllNIFStackElements(Vector allNIFStackElements) {
        this.allNIFStackElements = allNIFStackElements;
    }

    public String getCommonComponentRequiresFromPrimaryPak() {
        return commonComponentRequiresFromPrimaryPak;
    }

    public void setCommonComponentRequiresFromPrimaryPak(String commonComponentRequiresFromPrimaryPak) {
        this.commonComponentRequiresFromPrimaryPak = commonComponentRequiresFromPrimaryPak;
    }

    public String getPrimaryPakName() {
        return primaryPakName;
    }

    public void setPrimaryPakName(String primaryPakName) {
        this.primaryPakName = primaryPakName;
    }

    public String getAllUninstallableCommonComponentBackupPaksURIs() {
        Logr.methodEntry(className, "getAllUninstallableCommonComponentBackupPaksURIs");
        String sMsg = "The uninstallable backup package URIs is: " + allUninstallableCommonComponentBackupPaksURIs;
        Logr.debug(sMsg);
        Logr.methodReturn(className, "getAllUninstallableCommonComponentBackupPaksURIs", allUninstallableCommonComponentBackupPaksURIs);
        return allUninstallableCommonComponentBackupPaksURIs;
    }

    public Vector getAllUninstallableNIFPackageList() {
        return allUninstallableNIFPackageList;
    }

    private void init() {
        Logr.methodEntry(className, "init");
        String sMsg = null;
        // Each token is one CCID-version pair taken from the requires string of the primary being
        // uninstalled.
        String[] commonComponentDependsOnString = StringUtils.convertStringToTokenArray(this.commonComponentRequiresFromPrimaryPak, ";"); //convert to array of CCID-version pairs

        // This set is used for error checking. If any duplicate CCID found in commoncomponentrequires parameter, the later one is ignored.
        Set ccIDSetFromPrimaryPakUninstall = new HashSet();

        for (int i = 0; i < commonComponentDependsOnString.length; i++) {
        	// Get CCID from the CCID-version pair
            String currentCCID = DependsOnUtils.getPayloadid(commonComponentDependsOnString[i]);
            sMsg = "Current CCID from commoncomponentrequires param: " + currentCCID;
            Logr.debug(sMsg);

            // Only the first pair for a CCID creates a CommonComponent. The CCID is still added to
            // the set below, so repeats are only logged.
            if (!ccIDSetFromPrimaryPakUninstall.contains(currentCCID)) {
                CommonComponent currentCommonComponentObj = new CommonComponent(currentCCID); // Create instance of common component class at this CCID
                commonComponentInfoMap.put(currentCCID, currentCommonComponentObj);
            } else {
                sMsg = "There are more than one CCID-version pairs for CCID: " + currentCCID + " in commoncomponentrequires parameter." +
                                " This pair: " + commonComponentDependsOnString[i] + "  is ignored.";
                Logr.debug(sMsg);
            }
            ccIDSetFromPrimaryPakUninstall.add(currentCCID);
        }

        //retrieve the pak file name of the current primary pak uninstalling and exclude this pak
        // from all other pak files in the stack.
        Vector stackElementsWithoutCurrentPrimaryPak = new Vector();
        // This copies the stack, so removing the current primary later does not change
        // allNIFStackElements.
        stackElementsWithoutCurrentPrimaryPak.addAll(this.allNIFStackElements);
        // The entry is looked up by name through the static NIFStack, not in the vector that was
        // passed in.
        NIFPackageEntry currentPrimaryPakEntry = NIFStack.getElementWithThisNIFPackageName(this.primaryPakName);
        sMsg = "The primary pak file name to be uninstalled or rollback is: " + this.primaryPakName;
        Logr.debug(sMsg);
        //if currentPrimaryPakEntry is null, the current pakage name of the primary being uninstalled or
        //rollbacked does not exist in the stack. In this case, we do nothing.
        if (currentPrimaryPakEntry != null) {
            sMsg = "Remove the current primary pak with name: " + this.primaryPakName + " from the cloned stack.";
            Logr.debug(sMsg);
            
            // Remove current primary pak from the cloned stack
            stackElementsWithoutCurrentPrimaryPak.remove(currentPrimaryPakEntry);

            //Step 1: Get all common components
            //Iterate the stack, using commoncomponentrequires param of the other primary paks
            //and targetsubproductids param of the satellite paks.
            //commonComponentInfoMap has key = CCID, value = CommonComponent object, which collects
            //the satellite paks installing this CCID.
            Iterator stackElementIterator = stackElementsWithoutCurrentPrimaryPak.iterator();
            while (stackElementIterator.hasNext()) {
                NIFPackageEntry currentPackageEntry = (NIFPackageEntry) stackElementIterator.next();
                //if the current pakage is installed as a primary, we only need to add common components depends on this primary
                if (currentPackageEntry.getParamValue("wasinstalledasprimary").equals(java.lang.Boolean.TRUE.toString())) {

                    //Get the commoncompnentrequires from this primary pak.
                    String currentCCRequiresThisPrimaryPak = currentPackageEntry.getParamValue("commoncomponentrequires");
                    sMsg = "commoncomponentrequires param value of current primary pak: " + currentPackageEntry.getNIFPackageName() + ", is: " + currentCCRequiresThisPrimaryPak;
                    Logr.debug(sMsg);

                    //convert commmonComponentRequires parameter value to CCID list
                    String[] currentPrimaryPakCCDependsOnString = StringUtils.convertStringToTokenArray(currentCCRequiresThisPrimaryPak, ";");
                    Set ccIDSetFromCurrentCCRequiresThisPrimaryPak = new HashSet();
                    //Foreach entry of this currentPrimaryPakCCList, check if the CCID is in commonComponentInfoMap list
                    for (int i = 0; i < currentPrimaryPakCCDependsOnString.length; i++) {
                        String currentCCID = DependsOnUtils.getPayloadid(currentPrimaryPakCCDependsOnString[i]);
                        if (!ccIDSetFromCurrentCCRequiresThisPrimaryPak.contains(currentCCID)) {

                            //if yes, set the version required by this primary as minimum required version of that common component
                            if (commonComponentInfoMap.keySet().contains(currentCCID)) {
                                String currentCCVersion = DependsOnUtils.getBaseVersion(DependsOnUtils.getComparingString(currentPrimaryPakCCDependsOnString[i]));
                                CommonComponent commonComponentObjThisCCID = (CommonComponent) commonComponentInfoMap.get(currentCCID);
                                // If two remaining primaries require the same CCID, the later one
                                // in the stack has its version set last. Whether that value
                                // replaces or is merged with the earlier one is up to
                                // CommonComponent.
                                commonComponentObjThisCCID.setMinRequiredVersion(currentCCVersion);
                                commonComponentInfoMap.put(currentCCID, commonComponentObjThisCCID);
                                sMsg = "This CCID: " + currentCCID + " at this version: " + currentCCVersion + " is required by the current primary pak.";
                                Logr.debug(sMsg);
                            }
                            //if not, we should NOT add this common component Obj back to commonComponentInfoMap
                        } else {
                            sMsg = "There are more than one CCID-version pairs for CCID: " + currentCCID +
                                                     " in commoncomponentrequires parameter in this primary pak: " +
                                                     currentPackageEntry.getNIFPackageName() + ". This pair: " + currentPrimaryPakCCDependsOnString[i] + "  is ignored.";
                            Logr.debug(sMsg);
                        }
                        ccIDSetFromCurrentCCRequiresThisPrimaryPak.add(currentCCID);
                    }
                    //if it is NOT installed as a primary, we need to get all CCID it installs.
                } else {
                    String targetSubProductIDString = currentPackageEntry.getParamValue("targetsubproductids"); //get the targetsubproductids value of this satellite pak
                    Vector targetSubProductIDList = StringUtils.convertStringToTokenVector(targetSubProductIDString, ";"); //convert to list, CCID list installed by this satellite

                    //check whether every CCID installed by this package is a common component of the primary being uninstalled.
                    if (!(targetSubProductIDList.retainAll(ccIDSetFromPrimaryPakUninstall)) && !targetSubProductIDList.isEmpty()) {
                        //For common component pack, there is only ONE common component it depends on.
                        String currentCCID = (String) targetSubProductIDList.elementAt(0);
                        // The lookup is never null here: the CCID passed retainAll against
                        // ccIDSetFromPrimaryPakUninstall, and every ID in that set was put in the
                        // map.
                        CommonComponent commonComponentObjThisCCID = (CommonComponent) commonComponentInfoMap.get(currentCCID);
                        commonComponentObjThisCCID.addCommonComponentPackEntry(currentPackageEntry);
                        commonComponentInfoMap.put(currentCCID, commonComponentObjThisCCID);
                        sMsg = "The current satellite pak with name: " + currentPackageEntry.getNIFPackageName() + " is a common component with CCID:  " + currentCCID;
                        Logr.debug(sMsg);
                    }
                }
            }

            //Step 2: Foreach common component (Identify by CCID) in commonComponentInfoMap,
            //collect its uninstallable backup package URIs and satellite package entries
            //into sorted maps.
            TreeMap allUninstallableCCBackupPackagesURIsMap = new TreeMap();
            TreeMap allUninstallableNIFPackageEntryMap = new TreeMap();

            Iterator commonComponentIDIterator = commonComponentInfoMap.keySet().iterator();
            while (commonComponentIDIterator.hasNext()) {
                String currentCCID = (String) commonComponentIDIterator.next();

                //Get the uninstallable backup package URIs of this common component,
                //and the satellite packs that should be uninstalled.
                TreeMap uninstallableCCBackupPakURIMapPerCCID = ((CommonComponent) commonComponentInfoMap.get(currentCCID)).getUninstallableBackupPackagesURIsMap();

                // Both maps are TreeMaps keyed by whatever CommonComponent uses. A key that
                // appears under two CCIDs keeps only the value from the CCID iterated later.
                allUninstallableCCBackupPackagesURIsMap.putAll(uninstallableCCBackupPakURIMapPerCCID);

                allUninstallableNIFPackageEntryMap.putAll(((CommonComponent) commonComponentInfoMap.get(currentCCID)).getUninstallableNIFPackageEntryMap());
            }

            //Get the set of ALL URIs of common components need to be uninstalled,
            //in descending order of the map keys.
            Vector allUninstallableCCBackupPackagesURIs = new Vector();
            allUninstallableCCBackupPackagesURIs.addAll(allUninstallableCCBackupPackagesURIsMap.values());
            // The values are copied in reverse of the TreeMap's ascending key order. For example,
            // keys a, b, c give the URIs of c;b;a.
            String[] URIsInDecendingOrder = new String[allUninstallableCCBackupPackagesURIs.size()];
            for (int i = 0; i < allUninstallableCCBackupPackagesURIs.size(); i++) {
                URIsInDecendingOrder[i] = (String) allUninstallableCCBackupPackagesURIs.elementAt(allUninstallableCCBackupPackagesURIs.size() - i - 1);
            }
            allUninstallableCommonComponentBackupPaksURIs = StringUtils.convertStringArrayToTokenString(URIsInDecendingOrder, ";"); //convert to it to string separated by ';'

            // Satellite entries are kept in ascending key order, unlike the URIs above.
            allUninstallableNIFPackageList.addAll(allUninstallableNIFPackageEntryMap.values());

            Logr.methodExit(className, "init");
        } else {
            // When the primary is not in the stack, both results stay empty: "" and an empty
            // vector. In that case methodExit is not logged.
            sMsg = "Current primary pak with name: " + this.primaryPakName + " does not exist in the stack.";
            Logr.debug(sMsg);
        }
        return;
    }
}
