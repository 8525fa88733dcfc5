/*
 * Console summary page for an update: it shows the shared resource directory, a tree of the
 * pending update, the path of any saved response file, and an option to save one. skipPage is the
 * only place that fetches the update data context into m_context, and the tree provider, both list
 * views and isPageComplete all read it, so they rely on skipPage having run first. setVisible
 * refreshes the tree and refills the directory each time the page is shown.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Summary tree: selected profiles, then each profile's selected update and fix jobs, then install and
 * remove groups, then visible features.
 */
public class ConPageUpdateSummary extends AConPage {
	/**
	 * Set only by skipPage; a null context makes the page skip itself.
	 */
	ConDataCtxtUpdate m_context;
	/**
	 * Stays null until a save succeeds, then holds that file's absolute path.
	 */
	String m_savedResponseFileName = null; // needed to display this in the view
	ConViewTreeList m_profileOfferingFeaturesList;
	ConViewProperties m_targetLocationInformationView;
	
	/**
	 * Grouping node under an update job: when m_install is true its children are the job's visible
	 * features, and when false they are the visible installed features of the updated offering
	 * that the job does not include.
	 */
	class FeaturesList {
		boolean m_install;
		UpdateOfferingJob m_job;
		
		FeaturesList(boolean install, UpdateOfferingJob job){
			m_install = install;
			m_job = job;
		}
	}

	class UpdateSummaryContentProvider extends AConViewContentProvider{
		ConDataCtxtUpdateVersionSelector m_contextVS;
		
		UpdateSummaryContentProvider(){
			m_contextVS = 
					conManager().getDataContext(ConDataCtxtUpdateVersionSelector.class);
		}
		protected String getLabelProfileIdAndInstallLocation(Profile p)
		{
			return Messages.bind(Messages.General_Label_ProfileIdAndLocation, 
					p.getProfileId(), p.getInstallLocation());
		}
		/**
		 * Keeps only visible features, in input order; an empty collection yields an empty array.
		 */
		protected IFeature[] getVisibleFeatures(Collection<IFeature> a_features) {
			List<IFeature> return_value = new ArrayList<IFeature>();
			for (IFeature feature : a_features) {
				if (feature.isVisible()) {
					return_value.add(feature);
				}
			}
			return return_value.toArray(new IFeature[return_value.size()]);
		}

		/**
		 * Levels are profile, then job, then install or remove group, then feature; features and
		 * any other element get null, so they are leaves.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Profile) {
				// Children of a profile are its selected update jobs, then its selected fix jobs.
				List return_value = new ArrayList(Arrays.asList(m_context.getSelectedJobs().toArray((Profile) parentElement)));
				return_value.addAll(Arrays.asList(m_context.getSelectedInstallFixJobs().toArray((Profile) parentElement)));
				return return_value.toArray();
			}
			if (parentElement instanceof UpdateOfferingJob) {
				UpdateOfferingJob updateJob = (UpdateOfferingJob)parentElement;
				List return_value = new ArrayList();
				IFeature[] InstallFeatures = getVisibleFeatures(updateJob.getFeatures());
				if ( InstallFeatures.length > 0 ) {
					return_value.add(new FeaturesList(true, updateJob));
				}
				// Installed features minus the job's visible features leaves those the update
				// would drop; e.g. installed {A,B,C} and job features {A,B} leave {C}, and a
				// remove group is added only if C is visible.
				Set featuresToRemove = Agent.getInstance().getInstalledFeatures(updateJob.getProfile(), updateJob.getUpdatedOffering());
				for (IFeature f : InstallFeatures) {
					featuresToRemove.remove(f);
				}
				Iterator it = featuresToRemove.iterator();
				while (it.hasNext()) {
					IFeature feature = (IFeature) it.next();
					//only display the remove features section if there are some visible features to remove
					if (feature.isVisible()) {
						return_value.add(new FeaturesList(false, updateJob));
						break;
					}
				}
				return return_value.toArray();
			}

			// Group children are recomputed on every call rather than cached in the node.
			if (parentElement instanceof FeaturesList) {
				FeaturesList fl = (FeaturesList)parentElement ;
				if ( fl.m_install ) {
					return getVisibleFeatures(fl.m_job.getFeatures()); 
				}
				else {
					List InstallFeatures = fl.m_job.getFeatures(); 
					Set featuresToRemove = Agent.getInstance().getInstalledFeatures(fl.m_job.getProfile(), fl.m_job.getUpdatedOffering());
					// Here every job feature is subtracted, visible or not, before visibility
					// filtering.
					featuresToRemove.removeAll(InstallFeatures);
					return getVisibleFeatures(featuresToRemove);
				}
			}
			return null;
		}
		/**
		 * Roots are the selected profiles, read fresh from the context on each call.
		 */
		public Object[] getElements() {
			return m_context.getSelectedProfiles().toArray();
		}
		/**
		 * Profiles show id and install location, update jobs their offering, install jobs their
		 * offering or fix, features their name, groups a fixed heading; anything else falls back
		 * to the superclass label.
		 */
		public String getLabel(Object element) {
			if (element instanceof Profile) {
				return getLabelProfileIdAndInstallLocation((Profile)element);
			}
			if (element instanceof UpdateOfferingJob) {
				return getLabelOfferingOrFix(((UpdateOfferingJob)element).getOffering());
			}
			if (element instanceof InstallJob) {
				return getLabelOfferingOrFix(((InstallJob)element).getOfferingOrFix());
			}
			if (element instanceof IFeature) {
				return OfferingUtil.getFeatureName((IFeature)element);
			}
			if ( element instanceof FeaturesList){
				FeaturesList fl = (FeaturesList)element ;
				if ( fl.m_install)
					return Messages.PageUpdate_Summary_InstallFeature;
				else
					return Messages.PageUpdate_Summary_RemoveFeature;				
			}
			return super.getLabel(element);
		}
	}
	
	public ConPageUpdateSummary(IConManager controller) {
		super(controller);
	}
	
	/**
	 * Views are added in display order; the target location view starts empty and is filled in
	 * setVisible.
	 */
	public void init() {
		setHeaderView(Messages.General_Header_Summary);

		// target location and share directory
		m_targetLocationInformationView = new ConViewProperties(Messages.General_Summary_TargetLocation, null, null);
		addView(m_targetLocationInformationView);
		
		m_profileOfferingFeaturesList = new ConViewTreeList(Messages.PageUpdate_Pkg_PgName, 1, false, true);
		UpdateSummaryContentProvider contProvider = new UpdateSummaryContentProvider();
		m_profileOfferingFeaturesList.setContentProvider(contProvider);
		addView(m_profileOfferingFeaturesList);
		
		// Rebuilt on every present so it shows only the latest saved path, and
		// setHideHeaderIfListEmpty keeps its header out of view before any save.
		ConViewList filesView = new ConViewList(Messages.General_Summary_SavedResponseFile, true) {
			public void present(OutputFormatter a_output) {
				clearList();
				if (m_savedResponseFileName != null) {
					addEntry(m_savedResponseFileName);
				}
				super.present(a_output);
			}
		};
		filesView.setHideHeaderIfListEmpty(true);
		addView(filesView);
		
		ConViewList optionsList = new ConViewList(Messages.General_Options) {
			public void present(OutputFormatter a_output) {
				clearList();
				// The response-file option is offered only when at least one update or fix job is
				// selected.
				if ( !m_context.getAllSelectedJobs().isEmpty() )
					addEntry(Messages.PageUpdate_Summary_GenerateResponseFile, "G", //$NON-NLS-1$
						ConPageEnterPath.getEnterPathPageAction(Messages.General_Summary_SaveResponseFile_Header, 
								Messages.General_Summary_SaveResponseFile_Text,
								new ConPageEnterPath.ConActionEnterPath()
								{
									// Writes the recorded commands to the entered path and returns
									// the save status; the path is remembered only when that
									// status is OK, so the files view shows it on its next
									// present.
									protected IStatus processInput() {
										IStatus return_value = m_context.getCommandRecorder().saveToFile(getInput());
										if ( return_value.isOK())
											m_savedResponseFileName = new File(getInput()).getAbsolutePath() ;
										return return_value;
									}
								}));
				super.present(a_output);
			}
		}; 
		addView(optionsList);		
		
		super.init();
	}
	
	public void present(OutputFormatter a_output) {
		super.present(a_output);
	}
	
	/**
	 * The summary counts as complete only while at least one update or fix job is selected.
	 */
	public boolean isPageComplete() {
		return !m_context.getAllSelectedJobs().isEmpty() ;
	}

	public boolean skipPage() {
		m_context = conManager().getDataContext(ConDataCtxtUpdate.class);
		if (m_context == null) {
			return true;
		}
		return false;
	}

	@Override
	public void setVisible(boolean a_visible) {
		if (a_visible) {
			// Refreshing the tree picks up selections changed on earlier pages, and clearing the
			// properties first keeps repeated showings from stacking duplicate directory entries.
			m_profileOfferingFeaturesList.refresh();
			
			m_targetLocationInformationView.clear();
			String sharedLocation = CacheLocationManager.getInstance().getCacheLocation();
			m_targetLocationInformationView.addProperty(
					Messages.General_Summary_SharedResourceDirectory,
					sharedLocation);
		}
		super.setVisible(a_visible);
	}
}
