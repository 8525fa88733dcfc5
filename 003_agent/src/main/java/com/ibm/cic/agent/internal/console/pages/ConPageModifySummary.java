/*
 * Shows the summary before a modify runs: the shared resource directory, any selected translation
 * languages, a tree of the selected profile's modify jobs and their feature changes, and an option
 * to save the recorded commands as a response file. The modify data context is looked up only in
 * skipPage, which skips the page when that context is absent, so skipPage has to run before
 * setVisible, isPageComplete or the options list is presented. Each time the page becomes visible
 * it refreshes the tree and location data and turns the modify jobs into install and uninstall
 * jobs.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.ModifyJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtLocaleLangs;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtModify;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class ConPageModifySummary extends AConPage {

    ConDataCtxtModify m_context;
    /**
     * Absolute path of the last response file saved with an OK status; null until then, which
     * leaves the saved-file list empty so its header stays hidden.
     */
    String m_savedResponseFileName = null;

    ConViewTreeList m_profileOfferingFeaturesList;
    ConViewProperties m_targetLocationInformationView;
    /**
     * Created only when a locale language context exists and has at least one selected language;
     * otherwise it stays null and setVisible skips it.
     */
    ConViewList translationView;

    public ConPageModifySummary(IConManager controller) {
        super(controller);
    }

    @Override
    public void init() {
        setHeaderView(Messages.General_Header_Summary);

        m_targetLocationInformationView = new ConViewProperties(Messages.General_Summary_TargetLocation, null, null);
        addView(m_targetLocationInformationView);

        addView(new ConViewText("")); //$NON-NLS-1$

        ConDataCtxtLocaleLangs localeLangContext = conManager().getDataContext(ConDataCtxtLocaleLangs.class);
        // The translation section is added only when languages are selected, so no empty
        // translation heading is placed on the page.
        if (localeLangContext!=null) {
            Set<String> selectedCode = localeLangContext.getSelectedLangs();
            if (!selectedCode.isEmpty()) {
                translationView = new ConViewList(Messages.PageInstallSummary_Translation, true);
                addView(translationView);
            }
        }
        
        m_profileOfferingFeaturesList = new ConViewTreeList(Messages.PageModify_Summary_PkgsName, 1, false, true);
        ModifySummaryContentProvider contProvider = new ModifySummaryContentProvider();
        m_profileOfferingFeaturesList.setContentProvider(contProvider);
        addView(m_profileOfferingFeaturesList);

        // The list is cleared and refilled on every present, so a path saved through the G option
        // appears the next time the page is drawn.
        ConViewList filesView = new ConViewList(Messages.General_Summary_SavedResponseFile, true) {
            @Override
            public void present(OutputFormatter a_output) {
                clearList();
                if (m_savedResponseFileName != null)
                    addEntry(m_savedResponseFileName);
                super.present(a_output);
            }
        };

        filesView.setHideHeaderIfListEmpty(true);
        addView(filesView);

        ConViewList optionsList = new ConViewList(Messages.General_Options) {
            @Override
            public void present(OutputFormatter a_output) {
                clearList();
                // The G option to generate a response file is offered only while the selected jobs
                // contain at least one job.
                if (m_context.getSelectedJobs().containsJobs()) {
                    addEntry(Messages.PageModify_Summary_GenerateResponseFile, "G", //$NON-NLS-1$
                             (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(Messages.General_Summary_SaveResponseFile_Header,
                                                                     Messages.General_Summary_SaveResponseFile_Text,
                                                                     new ConPageEnterPath.ConActionEnterPath() {
                                                                         protected IStatus processInput() {
                                                                             // Writes the recorded commands to the entered path;
                                                                             // the path is remembered, made absolute, only when
                                                                             // the save reports OK, and the status is returned in
                                                                             // either case.
                                                                             IStatus return_value = m_context.getCommandRecorder().saveToFile(getInput());
                                                                             if (return_value.isOK())
                                                                                 m_savedResponseFileName = (new File(getInput())).getAbsolutePath();
                                                                             return return_value;
                                                                         }
                                                                     })
                    );
                }

                super.present(a_output);
            }
        };
        addView(optionsList);

        super.init();
    }

    /**
     * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
     */
    @Override
    public void present(OutputFormatter a_output) {
        super.present(a_output);
    }

    /**
     * Complete only when the modify context holds at least one selected job.
     */
    public boolean isPageComplete() {
        
        return m_context.getSelectedJobs().containsJobs();
    }

    public boolean skipPage() {
        // The only assignment of m_context; a missing modify context makes the page be skipped
        // instead of failing later when the context is used.
        m_context = conManager().getDataContext(ConDataCtxtModify.class);
        if (m_context == null)
            return true;
        return false;
    }

    @Override
    public void setVisible(boolean a_visible) {
        if (a_visible) {
            m_profileOfferingFeaturesList.refresh();
            // The properties are cleared before the cache location is added again, so repeated
            // visibility changes do not stack duplicate entries.
            m_targetLocationInformationView.clear();
            
            String sharedLocation = CacheLocationManager.getInstance().getCacheLocation();
            
            m_targetLocationInformationView.addProperty(Messages.General_Summary_SharedResourceDirectory, sharedLocation);
            
            if (translationView!=null) {
	            translationView.clearList();
	            // translationView exists only when init found this context with selected
	            // languages, which is the case this branch relies on.
	            ConDataCtxtLocaleLangs localeLangContext = conManager().getDataContext(ConDataCtxtLocaleLangs.class);
	            translationView.addEntry(localeLangContext.getSelectedLangLabels());
	        }
            // The conversion to install and uninstall jobs runs every time the page becomes
            // visible; hiding the page only reaches the superclass call.
            m_context.translateModifyJobsToInstallUninstallJobs();
        }
        super.setVisible(a_visible);
    }

    /**
     * Builds the summary tree. The root is the selected profile, its children are the selected
     * modify jobs for that profile, each job has up to two FeaturesList groups, and each group
     * lists its features. For example, a job with two visible features to install and none to
     * uninstall gets a single install group holding those two features.
     */
    class ModifySummaryContentProvider extends AConViewContentProvider {

        public ModifySummaryContentProvider() {
            // nothing
        }

        protected String getLabelProfileIdAndInstallLocation(Profile profile) {
            return Messages.bind(Messages.General_Label_ProfileIdAndLocation, profile.getProfileId(), profile.getInstallLocation());
        }

        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof Profile) {
                return m_context.getSelectedJobs().toArray((Profile) parentElement);
            }

            if (parentElement instanceof ModifyJob) {
                ModifyJob modifyJob = (ModifyJob) parentElement;
                List return_value = new ArrayList();
                IFeature[] features = null;

                features = m_context.getVisibleFeaturesToInstall(modifyJob);
                // A group is added only when it has visible features, with the install group
                // before the removal group, so a job without visible changes has no children.
                if (features.length > 0) {
                    return_value.add(new FeaturesList(true, modifyJob));
                }

                features = m_context.getVisibleFeaturesToUninstall(modifyJob);
                if (features.length > 0) {
                    return_value.add(new FeaturesList(false, modifyJob));
                }

                return return_value.toArray();
            }
            
            if (parentElement instanceof FeaturesList) {
                FeaturesList fl = (FeaturesList)parentElement;
                if (fl.m_install) {
                    return m_context.getVisibleFeaturesToInstall(fl.m_job);
                } else {
                    return m_context.getVisibleFeaturesToUninstall(fl.m_job);
                }
            }
            // Features and any unrecognised element are leaves.
            return null;
        }

        public Object[] getElements() {
            return new Object[] { m_context.getSelectedProfile() };
        }

        public String getLabel(Object element) {
            if (element instanceof Profile) {
                return getLabelProfileIdAndInstallLocation((Profile)element);
            }
            if (element instanceof ModifyJob) {
                return getLabelOfferingOrFix(((ModifyJob)element).getOffering());
            } 
            if (element instanceof IFeature) {
                return OfferingUtil.getFeatureName((IFeature)element);
            }
            if (element instanceof FeaturesList) {
                FeaturesList fl = (FeaturesList)element;
                if (fl.m_install) {
                    return Messages.PageModify_Summary_InstallFeature;
                } else {
                    return Messages.PageModify_Summary_RemoveFeature;
                }
            }
            // Elements not handled above fall back to the inherited label.
            return super.getLabel(element);
        }

    }

    /**
     * Grouping node in the tree: m_install true marks the features being installed for m_job,
     * false the ones being removed.
     */
    class FeaturesList {

        boolean m_install;
        ModifyJob m_job;

        FeaturesList(boolean install, ModifyJob job) {
            m_install = install;
            m_job = job;
        }
    };

}
