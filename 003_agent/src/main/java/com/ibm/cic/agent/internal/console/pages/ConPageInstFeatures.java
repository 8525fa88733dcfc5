package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtFeatures;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.actions.AConActionList;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.List;

/**
 * Lists the visible features of every selected job on one page, numbered in one sequence. Choosing
 * an entry flips that feature's selection.
 */
public class ConPageInstFeatures extends AConPage
{

    /**
     * Assigned in skipPage, so present and the flip action rely on skipPage having run first.
     */
    private ConDataCtxtFeatures m_context;

    /**
     * Becomes true once any selected job has features, and is never reset to false on this page.
     */
    private boolean m_anyFeatureIsSelected;

    /**
     * This class maps a displayed feature to the InstallJob that contains
     * it, since the features of all selected jobs are shown on one page.
     */
    private class JobFeature
    {
        InstallJob job;
        IFeature feature;
        /**
         * The selection state at the time the list was built. present rebuilds the entries, so it
         * is current for each display.
         */
        boolean isSelected;

        public JobFeature(InstallJob job, IFeature feature, boolean isSelected)
        {
            this.job = job;
            this.feature = feature;
            this.isSelected = isSelected;
        }
    }

    /**
     * A console action that flips the selection state of a feature.
     */
    class ConActFlipFeatureSelection extends AConActionList
    {
        /**
         * Flips using the state captured when the list was built. The next present rebuilds the
         * entries from the context.
         */
        @Override
        public void run(IConManager a_conManager)
        {
            // Get the JobFeature in this action's context ...
            JobFeature jf = (JobFeature) getContextEntry().getContext();

            // ... and flip its selection state
            m_context.selectFeature(jf.job, jf.feature, !jf.isSelected);

            super.run(a_conManager);
        }

    }

    public ConPageInstFeatures(IConManager controller)
    {
        super(controller);
    }

    public void init()
    {
        setHeaderView(Messages.PageInstall_Features_Header);
        super.init();
    }

    public void present(OutputFormatter a_output)
    {
        // Views are removed first so that repeated presents do not stack duplicate lists.
        clear();
        List<InstallJob> jobs = conManager().getDataContext(ConDataCtxtInst.class).getSelectedJobs().toList();
        int startIndex = 1;
        for (InstallJob job : jobs)
        {
            // Checks all features of the job, not only the visible ones listed below.
            if (!job.getFeatures().isEmpty())
                m_anyFeatureIsSelected = true; // set once any selected job has features

            List<IFeature> features = m_context.getAllVisibleFeatures(job);

            ConViewListNumbered featureList = new ConViewListNumbered(job.getOfferingOrFix().getName(), true, startIndex);
            // Numbering continues across jobs. For example, a first job with 3 visible features
            // uses 1-3, and the next job starts at 4.
            startIndex += features.size();

            for (IFeature feature : features)
            {
                boolean isSelected = m_context.isFeatureSelected(job, feature);
                featureList.addEntry(
                            feature.getInformation().getName(),
                            new ConActFlipFeatureSelection(),
                            isSelected)
                            .setContext(new JobFeature(job, feature, isSelected));
            }

            addView(featureList);
        }

        super.present(a_output);
    }

    public boolean isPageComplete()
    {
        return m_anyFeatureIsSelected;
    }

    public boolean skipPage()
    {
        m_context = conManager().getDataContext(ConDataCtxtFeatures.class);
        // if just installing the Agent, there are no features to pick, so the page is skipped
        return AgentUtil
                .onlyInstallAgent(conManager()
                        .getDataContext(ConDataCtxtInst.class)
                        .getSelectedJobs().toList());
    }
}
