/*
 * Computes the full selection closure of an offering: first its own units, then its main assembly,
 * then a check that required shareable entities resolve. The constructor walks the offering once
 * to collect its features and installs an offering selection state. compute rejects an offering
 * whose assembly is not found, that has no features, or whose features or units are not unique. It
 * then runs the inherited unit selection and builds an AssemblyClosure that takes this state's
 * sub-state, has all its selectors selected and is computed as a child. For non-extension
 * offerings, each mandatory RSE must match a shareable entity whose required selectors were
 * selected.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.author.core.internal.operations.AuthorFormatUtil;
import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorFeature;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorModelVisitor;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorRequiredSelector;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.IUniqueItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class OfferingClosure extends IUOwningClosure {

    IAuthorOffering fOffering;
    /**
     * When true, compute adds the pseudo locales to the nl override and keeps them in the
     * localeLanguages property; when false, they are stripped from that property.
     */
    private boolean fPseudo;
    private ArrayList fAllFeatures;
    /**
     * The main assembly's closure; it stays null until compute gets past the offering's own
     * checks.
     */
    AssemblyClosure fMain;

    public OfferingClosure(IAuthorOffering content, Version imVersion, String qualifier) {
        super(content, imVersion, qualifier);
        fOffering = content;
        fAllFeatures = new ArrayList();
        // The offering state seeds the agent selectors and the default locales before any
        // selection runs.
        fState = new OfferingSelectionState(fIMTarget);
        fOffering.accept(new IAuthorModelVisitor() {

            public boolean visit(IAuthorItem item) {
                if (item instanceof IAuthorFeature) {
                    fAllFeatures.add(item);
                }

                return true;
            }

        });
    }

    public IAuthorFeature[] getAllFeatures() {

        IAuthorFeature[] ret = new IAuthorFeature[fAllFeatures.size()];
        ret = (IAuthorFeature[]) fAllFeatures.toArray(ret);
        return ret;
    }

    /**
     * Must be set before compute, which reads the flag at its start and again when updating the
     * locale property.
     */
    public void setPseudoLocalization(boolean val) {
        fPseudo = val;
    }

    public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor) {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        /* handle pseudolocalization hooks */
        if (fPseudo) {
            // Both pseudo locales are added as extra values of the nl built-in, on top of the
            // defaults set by the selection state's constructor.
            fState.addBuiltinOverrideValue("nl", "en_ZZ");
            fState.addBuiltinOverrideValue("nl", "en_AA");
        }
        // Two progress units: one for reading the offering and selecting its units, one for the
        // main assembly.
        monitor.beginTask(Messages.bind(Messages.OfferingClosure_compoting, fOffering
                .getDisplayString()), 2);
        try {
            SubProgressMonitor localMon = new SubProgressMonitor(monitor, 1);

            localMon.beginTask(Messages.bind(Messages.OfferingClosure_readingOffering, fOffering
                    .getId()), 1);
            /* read in the main assembly */
            String assemId = fOffering.getAssemblyId();
            Version assemVer = fOffering.getAssemblyVersion();

            // The assembly is looked up by the offering's id and version, and the version actually
            // found is written back onto the offering.
            IAuthorAssembly assembly = search.findAssembly(assemId, assemVer, new NullProgressMonitor());
            if (assembly == null) {
                addError(fOffering, Messages.bind(Messages.OfferingClosure_missingMainAssem,
                        new Object[] { assemId, assemVer, fOffering.getId() }));
                return fStatus;
            }
            fOffering.setAssemblyVersion(assembly.getVersion());
            
            // An offering with no features is rejected before any unit is evaluated.
            if (fAllFeatures.size() == 0) {
                addError(fOffering, Messages.bind(Messages.OfferingClosure_errNoFeatures, fOffering
                        .getDisplayString()));
                return fStatus;
            }

            // Feature keys are checked before unit keys, and each failing check returns at once so
            // later errors do not pile on.
            IUniqueItem[] featureKeys = ClosureUtils.toUnique(fAllFeatures);
            checkUnique(featureKeys);
            if (fStatus.matches(IStatus.ERROR)) {
                return fStatus;
            }
            IUniqueItem[] iuUnique = ClosureUtils.toUnique(getAllIus());
            checkUnique(iuUnique);
            if (fStatus.matches(IStatus.ERROR)) {
                return fStatus;
            }
            // Runs before the inherited compute, which evaluates the units and refreshes the
            // source model.
            updateNLPropertyForPseudo();
            super.compute(search, monitor);
            if (fStatus.matches(IStatus.ERROR)) {
                return fStatus;
            }
            // The assembly closure takes the same target version and qualifier. It receives the
            // offering state's sub-state before all of its selectors are marked selected. It is
            // added as a child so that later visitors reach it.
            fMain = new AssemblyClosure(assembly, fIMTarget, fQualifer);
            /* merge in sublocalizations */
            fState.populateSubState(fMain.getSelectionState());
            /* select everything */
            fMain.selectAllSelectors();
            addChild(fMain);
            localMon.done();
            SubProgressMonitor assemMon = new SubProgressMonitor(monitor, 1);
            // Status from the assembly is merged in, and an error there skips the RSE check.
            IStatus mainStat = fMain.compute(search, assemMon);
            fStatus.addAll(mainStat);
            if (fStatus.matches(IStatus.ERROR)) {
                return fStatus;
            }
            /* check that RSEs are satisfied */

            if (!fOffering.isExtensionOffering()) {
                RSEClosureVisitor v = new RSEClosureVisitor();
                /*
                 * This accepts into the main assembly and below. This pulls in all SEs and RSEs in the closure.
                 */
                acceptVisitor(v);
                Iterator riter = v.getRSE().iterator();
                while (riter.hasNext()) {
                    IAuthorReqShareEntity rse = (IAuthorReqShareEntity) riter.next();
                    // Only RSEs that must resolve are checked; the others are ignored here.
                    if (!rse.mustResolve()) {
                        continue;
                    }

                    IAuthorShareableEntity se = findRSE(rse, v.getSEs());

                    // When no entity matches within the tolerance, an error on the RSE names its
                    // id and tolerance.
                    if (se == null) {
                        String message = Messages.bind(Messages.OfferingClosure_missingRSE,rse.getId(), rse.getTolerance().toString());
                        addError(rse, message);
                    } else {
                        SUClosure resolvedRSEClosure = fMain.getSuClosure(rse);

                        /* check that the selectors of the RSE have been selected */
                        IAuthorRequiredSelector[] reqSels = rse.getRequiredSelectors();
                        // Each required selector is checked for access on the found entity. When
                        // the RSE has its own SU closure, an unselected required selector is
                        // reported along with the parent selector and entity that declared the
                        // RSE.
                        for (int i = 0; i < reqSels.length; i++) {
                            IAuthorSelector seSel = se.getSelector(reqSels[i].getId());
                            checkSelectorAccess(reqSels[i], se, seSel);
                            //If the RSE wasn't resolved -- then we probably don't have the code in the closure.  That will be caught elsewhere
                            if(resolvedRSEClosure != null && !resolvedRSEClosure.getSelectionState().isSelectorSelected(reqSels[i].getId(), null)){
                                IAuthorSelector parentSelector = rse.getParentSelector();
                                IAuthorShareableEntity parentEntity = parentSelector.getParentShareableEntity();
                                String message = Messages.bind(Messages.OfferingClosure_requiredSelectorNotSelected, new String[] { parentSelector.getId(),parentEntity.toString() ,reqSels[i].getId(), se.toString()});
                                addError(rse, message);
                            }
                            
                        }
                    }
                }
                v.dispose();

            }
        } catch (CoreException e) {
            fStatus.add(e.getStatus());
            return fStatus;
        } finally {
            monitor.done();
        }

        return fStatus;
    }

    /**
     * Matches by exact id and by tolerance, then returns the highest accepted version held by
     * VersionHolder; the caller reports a null result as a missing RSE. Example: tolerance
     * [1.0,2.0) with entities at 1.0, 1.5 and 2.0 admits 1.0 and 1.5, so 1.5 is returned.
     */
    private IAuthorShareableEntity findRSE(IAuthorReqShareEntity rse, ArrayList ses) {
        Iterator iter = ses.iterator();
        VersionHolder seHolder = new VersionHolder();

        while (iter.hasNext()) {
            IAuthorShareableEntity se = (IAuthorShareableEntity) iter.next();
            if (se.getId().equals(rse.getId())) {
                VersionRange tol = rse.getTolerance();
                if (tol.isIncluded(se.getVersion())) {
                    seHolder.addVersion(se);
                }

            }
        }
        IAuthorShareableEntity seHighest = (IAuthorShareableEntity) seHolder.getHighest();
        return seHighest;
    }
    /**
     * Pseudo locales are stripped from localeLanguages only when pseudo localization is off; an
     * absent property is left untouched.
     */
    private void updateNLPropertyForPseudo(){
        String locales = fOffering.getPropertyValue("localeLanguages");    
        if(!fPseudo && locales != null){
            //Strip pseudo locales when pseudo localization is off
            locales = AuthorFormatUtil.stripPsuedoLocales(locales);
            fOffering.setProperty("localeLanguages", locales);
        }
    }

    public SelectionState getSelectionState() {
        return fState;
    }

    /**
     * Clears the feature list, so getAllFeatures cannot be used afterwards.
     */
    public void dispose() {
        fOffering = null;
        if (fAllFeatures != null) {
            fAllFeatures.clear();
            fAllFeatures = null;
        }
        super.dispose();
    }


    /**
     * Null before compute reaches the assembly step, or when compute returned earlier with an
     * error.
     */
    public AssemblyClosure getMainAssembly() {
       return fMain;
    }
}
