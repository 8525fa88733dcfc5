/*
 * Collects the console custom panels for a wizard and keeps the ones whose panel does not ask to
 * be skipped. shouldSkipCustomPanelListPage drives the work. It first builds the full list from
 * two regular and two template panel factories, after a one-time set-up of the common and offering
 * user-data extensions for the jobs. It then rebuilds the non-skipped list and reports whether
 * that list is empty. The getters return these lists, and the non-skipped one can also be had
 * grouped by profile and offering; both lists stay null until shouldSkipCustomPanelListPage has
 * run.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CustomPanelData;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ConCustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.sharedUI.CommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.ICustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.ITemplateCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.sharedUI.TemplateCommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.TemplateOfferingCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.internal.console.custompanel.ConsoleCustomPanelGenerator;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtCustomPanelList extends AConDataCtxt {
	private static final Logger log = Logger.getLogger();
	private final AgentJob[] m_jobs;
	private List<CustomPanelJobPair> m_allConsoleCustomPanels;
	private List<CustomPanelJobPair> m_nonSkippedCustomPanels;
	/**
	 * Guards initializeValidationBundles so the extension parsers run at most once for this
	 * instance.
	 */
	private boolean m_initializeValidationData = false;

	public ConDataCtxtCustomPanelList(AgentJob[] jobs) {
		m_jobs = jobs;
	}

	/**
	 * The grouping is computed afresh on each call from the current non-skipped list.
	 */
	public Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> getGroupedNonSkippedConsoleCustomPanels() {
		return CustomPanelJobPair.groupCustomPanels(m_nonSkippedCustomPanels);
	}

	public List<CustomPanelJobPair> getAllConsoleCustomPanels() {
		return m_allConsoleCustomPanels;
	}

	public List<CustomPanelJobPair> getNonSkippedConsoleCustomPanels() {
		return m_nonSkippedCustomPanels;
	}

	/**
	 * The full panel list is built only on the first call, so a later call with another wizard
	 * type reuses the first panels; the skip filter runs again on every call.
	 */
	public boolean shouldSkipCustomPanelListPage(WizardType wizardType) {
		getCustomPanelsFromExtensions(wizardType);
		generateNonSkippedCustomPanels();
		return m_nonSkippedCustomPanels.isEmpty();
	}

	/**
	 * Panels are visited in the order of the profile and offering grouping. If getPanel or
	 * shouldSkip throws, the pair is logged and left out, and the remaining panels are still
	 * checked.
	 */
	private void generateNonSkippedCustomPanels() {
		Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> map = CustomPanelJobPair.groupCustomPanels(m_allConsoleCustomPanels);
		this.m_nonSkippedCustomPanels = new ArrayList<CustomPanelJobPair>();
		for (Map<IOffering, List<CustomPanelJobPair>> offeringPairMap : map.values()) {
			for (List<CustomPanelJobPair> pairs : offeringPairMap.values()) {
				for (CustomPanelJobPair pair : pairs) {
					try {
						ICustomPanel panel = pair.getPanel();
						if (!panel.shouldSkip()) {
							this.m_nonSkippedCustomPanels.add(pair);
						}
					} catch (Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(pair, e);
						Logger.getLogger().status(status);
					}
				}
			}
		}
	}

	private void initializeValidationBundles() {
		if (!m_initializeValidationData) {
			m_initializeValidationData = true;
			CommonUserDataExtParser.getInstance().initializeCommonUserDataExtensions(m_jobs);
			OfferingUserDataExtParser.getInstance().initializeOfferingUserDataExtensions(m_jobs);
		}
	}

	private void getCustomPanelsFromExtensions(WizardType wizardType) {
		initializeValidationBundles();
		// The null check limits panel creation, including setInitialData, to the first call.
		if (m_allConsoleCustomPanels == null) {
			m_allConsoleCustomPanels = new ArrayList<CustomPanelJobPair>();
			ICustomPanelFactory[] factories = new ICustomPanelFactory[2];
			factories[0] = CustomPanelFactory.getInstance();
			factories[1] = CommonCustomPanelFactory.getInstance();
			// A CoreException from one factory is logged and the next factory is still asked;
			// panels added by earlier factories are kept.
			for (ICustomPanelFactory factory : factories) {
				try {
					CustomPanelJobPair[] pairs = factory.createCustomPanels(true, ConCustomPanel.class, wizardType, this.m_jobs, false);
					for (CustomPanelJobPair panel : pairs) {
						ICustomPanel customPanel = panel.getPanel();
						customPanel.setInitialData();
						m_allConsoleCustomPanels.add(panel);
					}
				} catch (CoreException e) {
					log.status(e.getStatus());
				}
			}
			// Template panels of the offerings are drawn by the console generator; they get their
			// panel data here, with the jobs of the panel's profile.
			ITemplateCustomPanelFactory[] templateFactories = new ITemplateCustomPanelFactory[] {
					TemplateOfferingCustomPanelFactory.getInstance(), TemplateCommonCustomPanelFactory.getInstance() };
			for (ITemplateCustomPanelFactory factory : templateFactories) {
				try {
					CustomPanelJobPair[] pairs = factory.createCustomPanels(ConCustomPanel.class, ConsoleCustomPanelGenerator.getInstance(), wizardType, this.m_jobs, false);
					for (CustomPanelJobPair panel : pairs) {
						ICustomPanel customPanel = panel.getPanel();
						// canAddPanel is asked only after the panel data is set, and a panel that
						// declines is neither initialized nor listed.
						customPanel.initCustomPanelData(new CustomPanelData(this.m_jobs, getProfileJobs(panel.getProfile())));
						if (customPanel.canAddPanel()) {
							customPanel.setInitialData();
							m_allConsoleCustomPanels.add(panel);
						}
					}
				} catch (CoreException e) {
					log.status(e.getStatus());
				}
			}
		}
	}

	/**
	 * Jobs are matched by identity with the profile. For example, jobs A and B on profile P and
	 * job C on profile Q give [A, B] for P, in job order.
	 */
	private AgentJob[] getProfileJobs(Profile profile) {
		List<AgentJob> result = new ArrayList<AgentJob>();
		for (AgentJob job : this.m_jobs) {
			if (job.getProfile() == profile) {
				result.add(job);
			}
		}
		return result.toArray(new AgentJob[result.size()]);
	}

}
