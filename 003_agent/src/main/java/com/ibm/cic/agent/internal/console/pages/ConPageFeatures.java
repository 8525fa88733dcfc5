/*
 * Wizard page that lists the visible features of each selected offering job as numbered toggle
 * entries, with numbering that runs across all jobs. Choosing an entry flips that feature's
 * selection in the shared data context. Completion depends on whether any job has features at all.
 * The page is skipped for an update that has no single selected profile, when no features are
 * visible, or when only the agent is being installed.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtFeatures;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.List;

public class ConPageFeatures extends AConPage {

	/**
	 * A snapshot taken when the page is presented. The flip action negates the stored isSelected,
	 * not the live state.
	 */
	private static class JobFeature {
		final AgentJob job;
		final IFeature feature;
		final boolean isSelected;

		public JobFeature(AgentJob job, IFeature feature,
				boolean isSelected) {
			this.job = job;
			this.feature = feature;
			this.isSelected = isSelected;
		}
	}
	
	/**
     * Action to flip the selection state of a feature 
     */
    class ConActFlipFeatureSelection extends AConActionEntry<ConViewListEntry> {
        /**
         * @see com.ibm.cic.common.core.console.actions.AConActionEntry#run(IConManager)
         */
        public void run(IConManager a_conManager) {
            JobFeature jf = (JobFeature) getEntry().getContext();						
			m_context.selectFeature(jf.job, jf.feature, !jf.isSelected);
            super.run(a_conManager);
        }
       
    }

	private ConDataCtxtFeatures				m_context;
	/**
	 * Reset at the start of each present, and read by isPageComplete.
	 */
	private boolean anyFeatureIsSelected;

	public ConPageFeatures(IConManager controller) {
		super(controller);
	}

	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		setHeaderView(Messages.PageFeatures_Header);
		super.init();
	}

	/**
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	public void present(OutputFormatter a_output) {
		clear();
		
		List<AgentJob> jobs = m_context.getSelectedOfferingJobs();
		// Numbering continues from one job to the next. If job A has 3 visible features, job B's
		// list starts at 4.
		int startIdx = 1;
		anyFeatureIsSelected = false;
		for (AgentJob job : jobs) {
			if (!job.getFeatures().isEmpty()) {
				// True while any job has features, worked out anew on each present. It is based
				// on job.getFeatures(), not on the visible list.
				anyFeatureIsSelected = true;
			}
			List<IFeature> features = m_context.getAllVisibleFeatures(job);

			ConViewListNumbered featureList = new ConViewListNumbered(job.getOfferingOrFix().getName(), true, startIdx);
			//features could be null
			if (features != null) {
				// Only visible features move the counter. A job with a null list keeps the
				// numbering where it was.
				startIdx += features.size();
				
				for (IFeature feature : features) {
					boolean isSelected = m_context.isFeatureSelected(job,
							feature);
					featureList.addEntry(feature.getInformation().getName(), new ConActFlipFeatureSelection(), isSelected).setContext(new JobFeature(job, feature, isSelected));
				}
			}
			addView(featureList);
		}
		super.present(a_output);
	}

	public boolean isPageComplete() {
		return anyFeatureIsSelected;
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// Disk space status is checked each time the page becomes visible.
			m_context.checkDiskSpaceInfoStatus();
		}
		super.setVisible(visible);
	}

	public boolean skipPage() {
		// The context is stored here for present, the actions and setVisible, so skipPage has to
		// run first.
		m_context = conManager().getDataContext(
				ConDataCtxtFeatures.class);
		
		// Skip when an update context exists without a single selected profile
		ConDataCtxtUpdate ctxt = conManager().getDataContext(ConDataCtxtUpdate.class);
		if (ctxt != null && ctxt.getSingleSelectedProfile() == null) {
			return true;
		}
		
		
		if (m_context.noVisibleFeatures()) {
		    return true;
		}
		// Reached only when some features are visible and the update check did not already skip
		// the page.
		if (AgentUtil.onlyInstallAgent(m_context.getSelectedOfferingJobs())) {
			return true;
		}

		return false;
	}
}
