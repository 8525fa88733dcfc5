package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.AbstractEclipseGenerator;
import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.util.VersionUtil;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MkdirCommonNativeData;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 *
 * A class representing a Shareable Unit
 */
public class ShareableUnit extends BaseContent implements ContentSet.IListener {

    /** The shareable unit's ius */
    public Set mainIUs = new HashSet();
    /** 
     * The maps between ius and metadata.  These metadata entities 
     * are used to normalize the ius.
     */
    public ContentSet iuModels = new ContentSet();
    /** The list of ius in each selector for the shareable unit */
    public Set iuSelectors = new HashSet();
    /** The required shareable entities for the shareable unit */
    public Set rses = new HashSet();
    public Reference patchSU = null;
    private boolean hyphenateVersion = false;
    /** Flag for whether this shareable unit should be an installation context. */
    public boolean installContext = false;
    /** The Eclipse generator that is being used */
    public AbstractEclipseGenerator generator = null;

    /** 
     * Constructs a new shareable unit with provided id and version.
     * @param id The shareable unit id
     * @param version The shareable unit version
     */
    public ShareableUnit(String id, String version) {
        super(id, version, ContentKind.SU);
        // Registering as a listener makes each unique model added to iuModels map its plugin to
        // this feature.
        iuModels.addListener(this);
    }
    /**
     * Sets the flag to hyphenate the shareable unit version
     */
    public void setHyphenateVersion(boolean hyphenateVersion) {
        // Timestamped units keep their current flag, so their version is never marked for
        // hyphenation.
        if (!generator.isTimestamped(this)) {
            this.hyphenateVersion = hyphenateVersion;
        }
    }    
    /**
     * Returns a string representation of the shareable unit
     */
    public String toString() {
        return "SU(" + id + ',' + version + ')'; //$NON-NLS-1$
    }
    /**
     * Adds the specified iu to the list of main ius in the shareable unit.
     * @param iu
     */
    public void addIU(IInstallableUnit iu) {
        mainIUs.add(iu);
    }  
    /**
     * Adds the AbstractInstallableUnit iu the list of main ius in the shareable unit.
     * If the iu has dependencies add an RSE for each dependency.
     * @param iu
     */
    public void addIU(AbstractInstallableUnit iu) {  
        mainIUs.add(iu);
        // if dependencies, make each an RSE
        if (iu instanceof EclipseInstallableUnit) {
            EclipseInstallableUnit pluginIU = (EclipseInstallableUnit)iu;
            // A null dependency array is treated as having no dependencies.
            for (int i=0; pluginIU.dependencies!=null && i<pluginIU.dependencies.length; i++) {
                // Dependencies on system.bundle are never turned into RSEs.
                if (pluginIU.dependencies[i].id.equals("system.bundle")) { //$NON-NLS-1$
                    continue;
                }
                ReqdShareableEntity rse = new com.ibm.cic.author.eclipse.reader.proxy.content.ReqdShareableEntity(
                        pluginIU.dependencies[i].id, 
                        pluginIU.dependencies[i].version,
                        true);   
                rse.generator = generator;
                addRSE(rse);
            }
        }
    }
    /**
     * Adds an RSE to the list of RSEs in the shareable unit if
     * the RSE doesn't already exist.
     * @param rse
     */
    public void addRSE(ReqdShareableEntity rse) {
        ReqdShareableEntity trse;
        boolean found = false;
        for (Iterator iter = rses.iterator(); iter.hasNext();) {
            trse = (ReqdShareableEntity) iter.next();
            // Duplicates are detected by id alone, so the first RSE added for an id wins and later
            // versions of it are dropped.
            if (trse.id.getId().equals(rse.id.getId())) {
                found = true;
                break;
            }
        }
        if (!found) {
            rses.add(rse);
        }
    }
    
    /**
     * Returns the iu selector id defined for the provided iu information.
     * If the iu does not have a selector defined, return null
     * @param iuID The iu id
     * @param tolerance The iu version range
     * @return String representing the iu selector id
     */
    public String getIUSelector(String iuID, org.eclipse.osgi.service.resolver.VersionRange tolerance) {
        // search for IU in main selector (mainIUs set)
        Iterator iter = mainIUs.iterator();
        while (iter.hasNext()) {
            Object iu = iter.next();
            if (matches(iu, iuID, tolerance)) {
                return "main"; //$NON-NLS-1$
            }            
        }

        // lookup IU in all IU selectors
        Iterator selectors = iuSelectors.iterator();
        while (selectors.hasNext()) {
            ContentSelector sel = (ContentSelector)selectors.next();
            Iterator selectedIUs = sel.selectedIus.iterator();
            while (selectedIUs.hasNext()) {
                Object iu = selectedIUs.next();
                if (matches(iu, iuID, tolerance)) {
                    return sel.id.getId();
                }      
            }
            
        }

        return null;
    }
    
    public ContentVersionedIdentifier getAssociatedIUModel(AbstractInstallableUnit iu) {
        for (Iterator it = iuModels.iterator(); it.hasNext();) {
            ContentVersionedIdentifier pluginModel = (ContentVersionedIdentifier) it.next();
            if (pluginModel.getId().equals(iu.getId()) && pluginModel.getVersion().equals(iu.getVersion())) { 
                return pluginModel;
            }
        }
        return null;        
    }
    
    private String getTrueId(String iuID) {
        // Trim off '-'s
        while (iuID.endsWith("-")) { //$NON-NLS-1$
                iuID = iuID.substring(0, iuID.length()-1);
        }
        return iuID;        
    }
    private boolean matches(Object iu, String iuID, org.eclipse.osgi.service.resolver.VersionRange tolerance) {
        
        if (iu instanceof AbstractInstallableUnit) {
            AbstractInstallableUnit aiu = (AbstractInstallableUnit) iu;
            // An id that begins with iuID+".CicDuplicateCic" also counts as a match for this id.
            if (getTrueId(aiu.id).equals(iuID) || aiu.id.startsWith(iuID+".CicDuplicateCic")) { //$NON-NLS-1$
                // A null tolerance or the range "0.0.0" means any version matches, but only for
                // AbstractInstallableUnit entries.
                if (tolerance==null || tolerance.toString().equals("0.0.0") || tolerance.isIncluded(org.osgi.framework.Version.parseVersion(aiu.getVersion()))) { //$NON-NLS-1$
                    return true;
                }
            }

        }
        
        else if (iu instanceof IInstallableUnit) {
            IInstallableUnit iiu = (IInstallableUnit) iu;
            String realId = getTrueId(iiu.getIdentity().getId());
            
            if (realId.equals(iuID)) {
                // Unlike the branch above, a null tolerance is not tolerated here.
                if (tolerance.isIncluded(iiu.getVersion())) {
                    return true;
                }
            }            
        }


        return false;
    }
    

    
    /**
     * Adds the IUSelectors to the list of IUSelectors for the shareable unit.
     * @param iuSelectors The iu selectors
     */
    public void addIUSelectors(Collection iuSelectors) {
        this.iuSelectors.addAll(iuSelectors);
    }

    /** Adds an IUSelector to the list of IUSelectors for the shareable unit
     * @param iuSelector
     */
    public void addIUSelector(ContentSelector iuSelector) {
        iuSelectors.add(iuSelector);
    }

    /**
     * Retrieves the shareable unit from the history data whose version matches the version
     * of this shareable unit.  If several history versions match, the one that most closely
     * extends a previous match (e.g. a hyphenated version) is returned.
     * If the shareable unit does not exist in the history data, null is returned.
     */
    private IShareableUnit getHistorySU(IShareableUnit forSU) {
        if (generator==null)
            return null;
        
        IShareableUnit historySU = null;
        
        for (Iterator iter = generator.historySUs.iterator(); iter.hasNext();) {
            IShareableUnit suHist = (IShareableUnit) iter.next();
            
            // Is there an SU with this id in the history repo?
            if (suHist.getIdentity().getId().equals(id)) {

                /*
                 * Here we want to find the historySU that best matches the current SU to compare and
                 * set the version accordingly.
                 * the primary item to compare is version.
                 * Important notes:
                 * 1) A hyphenated version, this needs to remain the deciding factor when finding a matching history SU.
                 * 2) A .qualifier version, if no hyphenated "one" of these needs to be found.
                 * 3) A simple hist<=new version.
                 */
                
                // Did we find an matching hist SU?
                if (suHist.getVersion().toString().startsWith(version)) {
                    // A later match replaces the current one only if its version string extends
                    // the current one's, so "1.0.0.v1-" wins over "1.0.0.v1" and the most
                    // hyphenated history version is kept.
                    if (historySU == null || suHist.getVersion().toString().startsWith(historySU.getVersion().toString())) {
                        historySU = suHist; 
                    }
                }
                else {
                    // new version is older than the repo version, no match, just log the error.
                    if (suHist.getVersion().compareTo(new Version(version)) > 0) {
                        LogUtil.log(IStatus.ERROR, Messages.bind(Messages.ShareableEntity_SUExistsAtHigherVersionInHistRepository, new Object[]{generator.stripFeatureExtension(id),version,suHist.getVersion()}));
                    }
                    else {
                        // Compare the ius in two SUs
                        compareInstallableUnits(forSU.getInstallableUnits(),suHist.getInstallableUnits());
                    }
                }
                
                
            }
        }



        return historySU;       
    }

    /**
     * Sets the shareable unit version.
     * @param su The shareable unit
     * @param historySU The matching history shareable unit, or null
     * @param hyphenate If true, hyphenate version
     */
    private IShareableUnit setSUVersion(IShareableUnit su, IShareableUnit historySU, boolean hyphenate) {
        // When historySU is null this dereferences it unless hyphenate is true, so callers pass
        // null only together with hyphenate; compareWithHistory does exactly that.
        if (!hyphenate && su.getVersion().compareTo(historySU.getVersion())==0) {
            // The common case, the comparison found the new SU is Exactly like the historical 
            //  SU.  No need to change the version, and then we can stop execution.
            return su;
        }

        
        // otherwise for all other cases, we know that we need to modify the version
        Version ver;
        if (historySU==null) {
            ver = su.getVersion();
        }
        else {
            // With a history match the new SU takes the history version, either exactly or
            // hyphenated, so a rebuild keeps or extends the version already published.
            ver = historySU.getVersion();
        }
        String qualifier = ver.getQualifier();
        if (qualifier==null) qualifier = ""; //$NON-NLS-1$
        // Appending '-' to the qualifier of the chosen base version makes it differ from the
        // history version, for example 1.0.0.v1 becomes 1.0.0.v1- and 1.0.0 becomes 1.0.0.-.
        if (hyphenate) {
            ver = new Version(ver.getMajor(), ver.getMinor(), ver.getMicro(), qualifier+'-');
        }
        
        su.setVersion(ver);     
        
        // update corresponding assembly and offering
        // (if assembly already exists and later modified, its version needs to be hyphenated)
        Assembly assembly = this.generator.getAssembly(this.generator.stripFeatureExtension(this.id));        
        // The assembly and offering built for this feature get the same final version, so all
        // three stay aligned after hyphenation.
        if (assembly != null) {
            assembly.setHyphenatedVersion(ver.toString());
   
            Offering offering = this.generator.getOffering(assembly.getId());
            if (offering != null) {
                offering.setHyphenatedVersion(ver.toString());
            }
        }
        return su;
    }
    
    /**
     * Checks whether or not two RSE sets are the same, return true if so.  
     * @param sourceRSEs the RSEs of an SU.
     * @param historyRSEs the RSEs of an SU.
     */
    private boolean compareRSEs (Set sourceRSEs, Set historyRSEs) {
        // Unequal sizes fail early, so the loop below only has to prove that every history RSE has
        // a counterpart.
        if (sourceRSEs.size() != historyRSEs.size()) {
            // Simple case, the number of RSEs are not the same
            return false;
        }
        
        // I need to loop through these to compare them. 
        for (Iterator ri = historyRSEs.iterator(); ri.hasNext();) {
            IRequiredShareableEntity resHist = (IRequiredShareableEntity) ri.next();
            boolean found = false;
            for (Iterator si = sourceRSEs.iterator(); si.hasNext();) {
                IRequiredShareableEntity resSu = (IRequiredShareableEntity) si.next();
                if (resSu.getShareableId().getId().equals(resHist.getShareableId().getId())) {
                    found = true;
                    // Minimum check: an inclusive new minimum must fall inside the history range,
                    // while an exclusive one must be exactly the history minimum.
                    boolean includesMinimum = true;
                    
                    if (resSu.getTolerance().getIncludeMinimum()) {
                        if (!resHist.getTolerance().isIncluded(resSu.getTolerance().getMinimum())) {
                            includesMinimum = false;
                        }
                    }
                    else {
                        if (resHist.getTolerance().getMinimum().compareTo(resSu.getTolerance().getMinimum())!=0) {
                            includesMinimum = false;
                        }
                    }

                    boolean includesMaximum = true;
                    // Maximum check: if the new range includes its maximum, that maximum must lie
                    // inside the history range; otherwise both maxima must be identical.
                    if (resSu.getTolerance().getIncludeMaximum()) {
                        if (!resHist.getTolerance().isIncluded(resSu.getTolerance().getMaximum())) {
                            includesMaximum = false;
                        }
                    }
                    else {
                        if (resHist.getTolerance().getMaximum().compareTo(resSu.getTolerance().getMaximum())!=0) {
                            includesMaximum = false;
                        }
                    }

                    
                    // Identical tolerances are accepted without the range checks; different ones
                    // pass only if the history range covers the new one at both ends.
                    if (!resHist.getTolerance().equals(resSu.getTolerance())) {
                        // not equal, so as long as the historical range covers the new one we are okay.
                        if (!(includesMinimum && includesMaximum)) {
                            return false;
                        }

                    }                    
                    
                    break;
                }
            }
            if (!found) {
                // no match found for this history RSE.
                return false;
            }
            
            
        }
        
        return true;
    }

    /**
     * Returns True if the IU sets are the same version with the same IUs.
     * @param sourceIUs the IUs of an SU.
     * @param historyIUs the IUs of the history SU.
     */
    private boolean compareInstallableUnits(List sourceIUs, List historyIUs) {
        boolean ret = true;
        // A size mismatch still continues the loop so that every lower IU version gets logged
        // before false is returned.
        if (sourceIUs.size()!=historyIUs.size()) {
            ret = false;
        }
        // I need to loop through these to compare them. 
        for (Iterator ii = historyIUs.iterator(); ii.hasNext();) {
            IInstallableUnit iuHist = (IInstallableUnit) ii.next();
            boolean found = false;
            for (Iterator i = sourceIUs.iterator(); i.hasNext();) {
                IInstallableUnit iu = (IInstallableUnit) i.next();
              
                if (iu.getIdentity().getId().equals(iuHist.getIdentity().getId())) {
                    found = true;

                    if (iu.getVersion().compareTo(iuHist.getVersion())==0) {
                        // No problems, these are the same, so, there's no need to complain about one thing or the other.
                    }
                    else {
                        ret = false;
                        // Only a new IU that is lower than the history IU is logged; a higher one
                        // just marks the sets as different.
                        if (iu.getVersion().compareTo(iuHist.getVersion())<0) {
                            // The current iu being built is less than the history iu, this is a true worry
                            LogUtil.log(IStatus.ERROR, Messages.bind(Messages.ShareableUnit_IUExistsAtHigherVersionInHistRepository, new Object[]{iu.getIdentity().getId(), iu.getVersion(), iuHist.getVersion(), generator.stripFeatureExtension(id)}));
                        }

                    }                  
                    
                    break;
                }
            }       
            if (!found) {
                // no match found for this history IU.
                ret = false;
            }
            
            
        }
        
        return ret;
    }


    /**
     * Counts up the selectors and the number of RSEs to determine whether or not the su has changed between builds.
     * @param suWithNewContent The newly built Shareable unit
     */
    private IShareableUnit compareWithHistory (IShareableUnit suWithNewContent) {
        IShareableUnit historySU = getHistorySU(suWithNewContent);
        
        if (historySU==null) {
            // There is no history repository for the su, but, there was a version entered in the feature.xml and it was hyphenated.
            // in this case, set the hyphenated version
            if (this.hyphenateVersion) {
                return setSUVersion(suWithNewContent, null, true);
            }
            return suWithNewContent;
        }
        else {
            Set newSUSelectors = suWithNewContent.getSelectors();
            Set historySUSelectors = historySU.getSelectors();
            // Any difference in the number of selectors counts as changed content and forces a
            // hyphenated version.
            if (newSUSelectors.size() != historySUSelectors.size()) {
                return setSUVersion(suWithNewContent, historySU, true);
            }

            // the number of selectors is the same, check each one individually
            for (Iterator newSel = newSUSelectors.iterator(); newSel.hasNext();) {
                IInstallableUnitSelector newSelector = (IInstallableUnitSelector) newSel.next();
                boolean foundSelector = false;
                for (Iterator hs = historySUSelectors.iterator(); hs.hasNext();) {
                    IInstallableUnitSelector histSelector = (IInstallableUnitSelector) hs.next();
                    if (newSelector.getIdentity().getId().equals(histSelector.getIdentity().getId())) {
                        // found the history selector, so, do compares.                            
                        foundSelector = true;                            

                        // check the rses for this selector
                        Set newRSEs = newSelector.getRequiredShareableEntities();
                        Set histRSEs = histSelector.getRequiredShareableEntities();

                        // A changed requirement in any selector is enough to hyphenate; the
                        // remaining selectors are not examined.
                        if (!compareRSEs(newRSEs, histRSEs)) {
                            return setSUVersion(suWithNewContent, historySU, true);
                        }
                        else {
                            // Maintain the state of the history selectors, the history RSEs in the selector.
                            newRSEs.clear();
                            newRSEs.addAll(histRSEs);
                        }
                        // The selector is found in both, and, the rses are the same, break.
                        break;
                    }
                }

                if (!foundSelector) {
                    // No equivalent selector found
                    return setSUVersion(suWithNewContent, historySU, true);
                }
            }
            // The version stays the same as history only when selectors, RSEs and IUs all match;
            // anything else hyphenates.
            if (compareInstallableUnits(suWithNewContent.getInstallableUnits(), historySU.getInstallableUnits())) {
                return setSUVersion(suWithNewContent, historySU, false);
            }

            else {
                return setSUVersion(suWithNewContent, historySU, true);            
            }
        }

    }
    
  
    /**
     * Configures the shareable unit as an installation context and creates the default
     * installation context directories.
     * @param su The shareable unit
     */
    private void generateInstallContext (IShareableUnit su) {
        // The cast assumes the unit was created by createInstallationContext, which
        // toShareableUnit does when installContext is set.
        IInstallationContext context = (IInstallationContext) su;
        
        // Turn on new IC scope.
        context.setIsQualifiable(true);
        context.setScope(InstallationContextScope.PROFILE_SCOPE);       
        context.setAdaptorTypes("native,eclipse"); //$NON-NLS-1$

        // setup context paths                
        context.getProperties().setProperty("installLocation", "${context:installLocation}"); //$NON-NLS-1$ //$NON-NLS-2$
        context.getProperties().setProperty("configLocation", "${context:installLocation}/configuration");  //$NON-NLS-1$//$NON-NLS-2$

        context.addSelector(createSelector(context, "installContext")); //$NON-NLS-1$

        // <CIC properties="true" id="com.ibm.icu.directories" version="2.0">
        IInstallableUnit iu = CicFactory.getInstance().createInstallableUnit(
                                               id+".directories",  //$NON-NLS-1$
                                               version);
        iu.setAdapterId("native"); //$NON-NLS-1$
        iu.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("installContext")); //$NON-NLS-1$
        NativeAdapterData data = new NativeAdapterData();
        
        // The native install action creates the install and configuration directories named by the
        // context properties set above.
        PerformCommonNativeData perform = new PerformCommonNativeData("install", 0); //$NON-NLS-1$
        MkdirCommonNativeData makedir = new MkdirCommonNativeData("${context:installLocation}"); //$NON-NLS-1$
        perform.addChild(makedir);
        
        makedir = new MkdirCommonNativeData("${context:configLocation}"); //$NON-NLS-1$
        perform.addChild(makedir);
        data.addData(perform);
        
        iu.setAdapterData(data);
        su.addInstallableUnit(iu);
    }
    
    /**
     * Creates the root ShareableUnit object of the processing hierarchy
     */
    public IShareableUnit toShareableUnit() {
        IShareableUnit su = (IShareableUnit) getCreated();
        // The unit is built once and cached; later calls return the same object even if fields
        // have changed since.
        if (su == null) {
            if (installContext) {
                su = CicFactory.getInstance().createInstallationContext(id, version);
            } else {
                su = CicFactory.getInstance().createShareableUnit(id, version);
            }
            
            if (mainIUs.size() > 0) {
                String selectorID = "main"; //$NON-NLS-1$
                // A predefined expression moves the main IUs into a private "internal" selector
                // guarded by "main" plus that expression, and the public "main" selector is left
                // empty.
                ISelectionExpression predefinedExpr = super.createPredefinedExpression();
                if (predefinedExpr != null) {
                    selectorID = "internal"; //$NON-NLS-1$
                }

                IInstallableUnitSelector selector = 
                    createSelector(su, selectorID, mainIUs, rses);

                if (selectorID.equals("internal")) { //$NON-NLS-1$
                    createSelector(su, "main"); //$NON-NLS-1$
                    selector.setKeepPrivate(true);
                    ISelectionExpression expr1 = ISelectionExpressionFactory.INSTANCE.createSelectedBy("main"); //$NON-NLS-1$
                    ISelectionExpression expr = combineExpressions(expr1, predefinedExpr); 
                    selector.setExpression(expr);
                }
            }
            if (iuSelectors.size() > 0) {
                Iterator iter = iuSelectors.iterator();
                while (iter.hasNext()) {
                    ContentSelector ius = (ContentSelector) iter.next();
                    ius.toContentSelector(su);
                }
            }
            
            if (installContext) {
                generateInstallContext(su);
            }
            
            // Normalization must run before the history comparison so that pruned RSEs and renamed
            // IUs are what get compared.
            normalize(su);
            // The history step can replace the version set at creation, and the result is what
            // gets cached.
            su = compareWithHistory(su);
            setCreated(su);
        }
        
        
        
        
        return su;

        
    }

    /**
     * Removes RSEs already covered by internal selections and gives
     * duplicate ius unique ids.
     * @param su
     */
    void normalize(IShareableUnit su) {
        // Only a selector that has internal selections has its RSEs pruned; an RSE is dropped when
        // an internal selection already requires the same id.
        su.getSelectors();
        for (Iterator iter = su.getSelectors().iterator(); iter.hasNext();) {
            Object selector = iter.next();
            if (selector instanceof IInstallableUnitSelector) {
                IInstallableUnitSelector iuSelector = (IInstallableUnitSelector) selector;
                Set internalSelections = iuSelector.getInternalSelections();
                if (internalSelections != null && internalSelections.size() > 0) {
                    Set removeRSEs = new HashSet();
                    for (Iterator iters = iuSelector.getRequiredShareableEntities().iterator(); iters.hasNext();) {
                        IRequiredShareableEntity rse = (IRequiredShareableEntity) iters.next();
                   
                        if (checkRSEInInternalSelection(rse, su, internalSelections)) {
                            removeRSEs.add(rse);
                        }
                    }
                    iuSelector.getRequiredShareableEntities().removeAll(removeRSEs);
                }
            }
        }

        // check for duplicate ius
        List ius = su.getInstallableUnits();
        List iuNames = new ArrayList();
        for (Iterator iter = ius.iterator(); iter.hasNext();) {
            IInstallableUnit iu = (IInstallableUnit) iter.next();
            String iuId = iu.getIdentity().getId();
            // Each repeat of an id gets one more '-', so a third "x" becomes "x--"; every rename
            // is logged as an error.
            while (iuNames.contains(iuId)) {
                // log the duplicate iu
                LogUtil.log(IStatus.ERROR, Messages.bind(Messages.ShareableUnit_SUContainsDuplicateIUs, new Object[] {iuId, iu.getVersion().toString(), id}));
                iuId = iuId + "-"; //$NON-NLS-1$
            }
            if (!iuId.equals(iu.getIdentity().getId())) {
                iu.setIdentity(new SimpleIdentity(iuId));
            }
            iuNames.add(iuId);
        }
    }
    
    /**
     * Checks whether the rse is already in one of the internal selectors,
     * narrowing that selector's tolerance if so.
     * @param rse
     * @param su
     * @param internalSelections
     */
    boolean  checkRSEInInternalSelection(IRequiredShareableEntity rse, IShareableUnit su, Set internalSelections) {      
        boolean foundRse = false;
        for (Iterator iterse = internalSelections.iterator(); iterse
                .hasNext();) {
            IInstallableUnitSelector mySelection = (IInstallableUnitSelector) iterse
                    .next();
            IContentSelector selector = su
                    .getSelector(mySelection.getIdentity(), false);
            for (Iterator isers = selector
                    .getRequiredShareableEntities().iterator(); isers
                    .hasNext();) {
                IRequiredShareableEntity sersRse = (IRequiredShareableEntity) isers
                        .next();
                if (sersRse.getShareableId().getId()
                        .equals(rse.getShareableId().getId())) {
                    foundRse = true;
                    // Instead of being duplicated, the requirement narrows the internal selector's
                    // tolerance to the intersection of both ranges.
                    sersRse.setTolerance(VersionUtil
                            .computeIntersection(sersRse.getTolerance(),
                                    rse.getTolerance()));
                    break;
                }
            }
            if (foundRse) {
                return foundRse;
            }
        }     
        return false;
    }
    
    void resolveEnvironment(IInstallableUnit iu) {
        for (Iterator it = iuModels.iterator(); it.hasNext();) {
            ContentVersionedIdentifier pluginModel = (ContentVersionedIdentifier) it.next();
            if (pluginModel.getId().equals(iu.getIdentity().getId()) && pluginModel.getVersion().equals(iu.getVersion().toString())) { 
                iu.setExpression(combineExpressions(iu.getExpression(), pluginModel.createPredefinedExpression()));
            }
        }
    }
    
    boolean unresolvedRSE(ReqdShareableEntity checkRse, IRequiredShareableEntity checkResolvedRSE) {
        // for now isPlugin is the event that signifies the unresolved index
        
        // when more events are added, we'll have to track whether processing of IU is 'completed'
        // or not.  i.e.  only add the RSE if it is independent of the events that exist.
        if (checkRse.isPlugin && checkResolvedRSE == null) {
            return true;
        }
        return false;
    }

    /**
     * Adds the rse to the selector if the rse is not already
     * in the selector.  
     * @param selector The selector
     * @param rse The rse
     */
    void addRSE(IInstallableUnitSelector selector, IRequiredShareableEntity rse) {
        // Null RSEs and requirements on this unit itself are skipped, so an SU never requires
        // itself.
        if (rse != null && !rse.getShareableId().getId().equals(id)) {
            boolean found = false;
            Iterator iter1 = selector.getRequiredShareableEntities().iterator();
            while (!found && iter1.hasNext()) {
                IRequiredShareableEntity rseInSelector = (IRequiredShareableEntity) iter1
                        .next();
                if (rseInSelector.equals(rse)) {
                    found = true;
                }
            }
            if (!found) {
                selector.getRequiredShareableEntities().add(rse);
            }
        }
    }

    /**
     * Creates the IUSelector with selectorID for the shareable unit
     * @param su The shareable unit
     * @param selectorID The selector ID
     * @return IInstallableUnitSelector
     */
    IInstallableUnitSelector createSelector(IShareableUnit su, String selectorID) {
        IInstallableUnitSelector selector = 
            (IInstallableUnitSelector) su.getSelector(new SimpleIdentity(selectorID), true);       
        return selector;
    }

    /**
     * Creates the IUSelector with selectorID for the shareable unit.
     * Adds the ius to the selector.
     * @param su The shareable unit
     * @param selectorID The selector ID
     * @param ius The iu list
     * @return IInstallableUnitSelector
     */
    IInstallableUnitSelector createSelector(IShareableUnit su, String selectorID, Set ius) {
        IInstallableUnitSelector selector = createSelector(su, selectorID);
        
        if (ius != null) {
            IInstallableUnit iu;
            for (Iterator iter = ius.iterator(); iter.hasNext();) {
                Object obj = iter.next();
                
                if (obj instanceof AbstractInstallableUnit) {
                    AbstractInstallableUnit cicIU = (AbstractInstallableUnit) obj;
                    // Environment from the plugin model is added only on first conversion; units
                    // already converted get it merged into their expression instead.
                    if (getCreated(cicIU) == null) {                
                        // add env from iu.plugin file but only if this iu has not been 
                        // processed, that is, put into the list already
                        ContentVersionedIdentifier pluginModel = getAssociatedIUModel(cicIU);
                        if (pluginModel != null) {
                            cicIU.addEnv(pluginModel.getEnv());                
                        }
                        iu = cicIU.toInstallableUnit();
                    } else {
                        // IU was already processed, resolve the env
                        iu = cicIU.toInstallableUnit();
                        // resolve env
                        resolveEnvironment(iu);
                    }
                } else {                
                    // it's already a CIC IU
                    iu = (IInstallableUnit) obj;
                    // resolve env
                    resolveEnvironment(iu);
                }
                
                ISelectionExpression expr1 = iu.getExpression();
                ISelectionExpression expr2 = ISelectionExpressionFactory.INSTANCE.createSelectedBy(selector.getIdentity().getId()); 
               
                // Each IU ends up selected by this selector in addition to any expression it
                // already carried.
                iu.setExpression(combineExpressions(expr1, expr2));
                iu.setParent(su);
                su.addInstallableUnit(iu);
            }
        }
        
        return selector;
    }

    /**
     * Creates the IUSelector with selectorID for the shareable unit,
     * adds the ius to the selector, and adds the rses to the su
     * @param su The shareable unit
     * @param selectorID The selector ID
     * @param ius The iu list
     * @param rsesSet The rse list
     * @return IInstallableUnitSelector
     */
    IInstallableUnitSelector createSelector(IShareableUnit su, String selectorID, Set ius, Set rsesSet) {
        IInstallableUnitSelector selector = createSelector(su, selectorID, ius);
        
        if (rsesSet != null) {
            Set unresolvedRsesSet = new ContentSet();
            
            // rse of internal selector is already written down. Repeating it will cause duplicate rses
            IInstallableUnitSelector rseSelector = selector;
            // RSEs of the internal selector go to "main" so they are written only once.
            if (selector.getIdentity().getId().equals("internal")) { //$NON-NLS-1$
                rseSelector = createSelector(su, "main"); //$NON-NLS-1$
            }
            
            for (Iterator iter = rsesSet.iterator(); iter.hasNext();) {
                ReqdShareableEntity myRse = (ReqdShareableEntity) iter.next();
                IRequiredShareableEntity rse = myRse.toRequiredShareableEntity(rseSelector, true);
                
                if (unresolvedRSE(myRse, rse)) {
                    // if the checkRse dependency required order exists, then save it for later
                    unresolvedRsesSet.add(myRse);
                } else {
                    // dependency on unresolved required order does not exist, i.e. okay to add RSE
                    addRSE(rseSelector, rse); 
                }
            }
            for (Iterator iter = unresolvedRsesSet.iterator(); iter.hasNext();) {
                ReqdShareableEntity unresolvedRse = (ReqdShareableEntity) iter.next();
                boolean allowunresolved = false;
                // Second pass: unresolved plugin RSEs are converted without allowing unresolved
                // entries.
                IRequiredShareableEntity rse = unresolvedRse.toRequiredShareableEntity(rseSelector, allowunresolved);
                addRSE(rseSelector, rse);
            }
        }
        
        return selector;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.cic.author.eclipse.reader.proxy.content.ContentSet.IListener#addedContent(com.ibm.cic.author.eclipse.reader.proxy.content.ContentSet, java.lang.Object, boolean)
     */
    public void addedContent(ContentSet set, Object content, boolean unique) {
        // Only unique version-identified models added to iuModels are mapped; other sets and
        // duplicate entries are ignored.
        if (set.equals(iuModels) && unique && content instanceof ContentVersionedIdentifier) {
            generator.mapPluginToFeature(((ContentVersionedIdentifier)content).id, generator.stripFeatureExtension(id));
        }
        
    }
}
