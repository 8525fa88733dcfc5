/*
 * Finds the text-mode custom panels for a wizard and runs them on the console.
 * shouldSkipCustomPanels asks two panel factories for TextCustomPanel panels, drops those whose
 * panel asks to be skipped, and stores the rest. transferControlToCustomPanels reads that stored
 * list, so it must be called afterwards. It sets up the common and offering user-data extensions
 * for the jobs, then prints headings and calls perform on each panel, grouped by profile and then
 * by offering.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.agent.core.sharedUI.CommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.ICustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtCustomPanels extends AConDataCtxt {
	private static final Logger log = Logger.getLogger();
	private final AgentJob[] jobs;
	/**
	 * Holds null until shouldSkipCustomPanels runs; it is replaced on each of its calls.
	 */
	private List<CustomPanelJobPair> panels;

	public ConDataCtxtCustomPanels(AgentJob[] jobs) {
		this.jobs = jobs;
	}

	public boolean shouldSkipCustomPanels(WizardType wizardType) {
		panels = getCustomPanels(wizardType);
		return panels.isEmpty();
	}

	public void transferControlToCustomPanels() {
		// The extension parsers are set up on every call, before any panel performs.
		CommonUserDataExtParser.getInstance().initializeCommonUserDataExtensions(jobs);
		OfferingUserDataExtParser.getInstance().initializeOfferingUserDataExtensions(jobs);

		Map<Profile, Map<IOffering, List<CustomPanelJobPair>>> profileMap = CustomPanelJobPair.groupCustomPanels(panels);
		for (Entry<Profile, Map<IOffering, List<CustomPanelJobPair>>> profileEntry : profileMap.entrySet()) {
			Profile profile = profileEntry.getKey();
			// A profile heading with the install location is printed only when the panels span
			// more than one profile; with a single profile, only the offering headings appear.
			if (profileMap.size() > 1) {
				System.out.println("---- " + NLS.bind(Messages.ConDataCtxtCustomPanels_Configuration_For_Packages_In, profile.getInstallLocation())); //$NON-NLS-1$
				System.out.println();
			}
			for (Entry<IOffering, List<CustomPanelJobPair>> offeringEntry : profileEntry.getValue().entrySet()) {
				IOffering offering = offeringEntry.getKey();
				// A null offering key groups the common panels that belong to no offering, and
				// these get the common-configuration heading.
				if (offering == null) {
					System.out.println("---- " + Messages.ConDataCtxtCustomPanels_Common_Configuration); //$NON-NLS-1$
				} else {
					System.out.println("---- " + NLS.bind(Messages.ConDataCtxtCustomPanels_Configuration_For_Package, offering.getName(), OfferingUtil.getDisplayableVersion(offering))); //$NON-NLS-1$
				}
				System.out.println();
				for (CustomPanelJobPair pair : offeringEntry.getValue()) {
					// The cast relies on the factories having been asked for
					// TextCustomPanel.class.
					TextCustomPanel panel = (TextCustomPanel) pair.getPanel();
					panel.perform();
				}
				System.out.println();
			}
		}
	}

	private List<CustomPanelJobPair> getCustomPanels(WizardType wizardType) {
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		ICustomPanelFactory[] factories = new ICustomPanelFactory[2];
		factories[0] = CustomPanelFactory.getInstance();
		factories[1] = CommonCustomPanelFactory.getInstance();
		// A panel whose getPanel or shouldSkip throws is logged and left out. A CoreException from
		// a factory is logged, and the other factory is still asked.
		for (ICustomPanelFactory factory : factories) {
			try {
				CustomPanelJobPair[] pairs = factory.createCustomPanels(true, TextCustomPanel.class, wizardType, this.jobs, false);
				for (CustomPanelJobPair panelJobPair : pairs) {
					try {
						ICustomPanel panel = panelJobPair.getPanel();
						if (!panel.shouldSkip()) {
							result.add(panelJobPair);
						}
					} catch (Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJobPair, e);
						log.status(status);
					}
				}
			} catch (CoreException e) {
				log.status(e.getStatus());
			}
		}
		return result;
	}

}
