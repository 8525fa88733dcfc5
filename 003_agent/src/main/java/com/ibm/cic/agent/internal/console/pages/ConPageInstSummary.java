/*
 * Console summary page shown before an install. It lists target-location properties, translation
 * languages for a shadow profile, the selected packages and any saved response file, and it offers
 * option G to write a response file. skipPage must run first: it loads the ConDataCtxtInst context
 * into m_context, which present and isPageComplete dereference, and it skips the page when no such
 * context exists. The location, shared-resource and language contexts are looked up again from the
 * console manager on each present, so the summary reflects their current state.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstLocation;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstSharedResourceLocation;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtLocaleLangs;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewProperties;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstSummary extends AConPage {

	ConDataCtxtInst m_context;

	/**
	 * Absolute path of the last response file written successfully. While it is null, no
	 * saved-file list is shown.
	 */
	String m_savedResponseFileName = null;

	public ConPageInstSummary(final IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.General_Header_Summary);
		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		clear();

		ConViewProperties propsView = new ConViewProperties(Messages.General_Summary_TargetLocation, null, null);

		ConDataCtxtInstSharedResourceLocation sharedLocation = conManager().getDataContext(ConDataCtxtInstSharedResourceLocation.class);
		// When the shared-resource context has an IM install job, that profile's id and location
		// are listed first, even when only the agent is being installed.
		if (sharedLocation != null && sharedLocation.hasInstallIMJob()) {
			propsView.addProperty(Messages.General_Summary_PackageGroupName, sharedLocation.getIMProfile().getProfileId());
			propsView.addProperty(Messages.General_Summary_InstallationDirectory, sharedLocation.getIMProfile().getInstallLocation());
		}
		//skip the install location details when only the agent is installed
		if (AgentUtil.onlyInstallAgent(m_context.getSelectedJobs().toList())) {

		} else {
			// Outside the agent-only case, the selected profile's id and location are added as
			// well. If there is also a shared IM job, both labels therefore appear twice, once per
			// profile.
			ConDataCtxtInstLocation installLocationContext = conManager().getDataContext(ConDataCtxtInstLocation.class);
			if (installLocationContext != null) {
				propsView.addProperty(Messages.General_Summary_PackageGroupName, installLocationContext.getSelectedProfile().getProfileId());
				propsView.addProperty(Messages.General_Summary_InstallationDirectory, installLocationContext.getSelectedProfile().getInstallLocation());
			}

			if (sharedLocation != null) {
				// The shared resource directory is listed whenever the shared context exists,
				// whether or not it has an IM job.
				propsView.addProperty(Messages.General_Summary_SharedResourceDirectory, sharedLocation.getSharedResourceLocationNoExceptions());
			}
		}
		addView(propsView);

		// An empty text view separates the location properties from the lists below.
		addView(new ConViewText("")); //$NON-NLS-1$

		//dont list the translation if install agent only
		if (AgentUtil.onlyInstallAgent(m_context.getSelectedJobs().toList())) {

		} else {
			//translations are listed only for a shadow profile
			ConDataCtxtInstLocation installLocationContext = conManager().getDataContext(ConDataCtxtInstLocation.class);
			// Translations appear only when there is a selected profile, it is a shadow profile,
			// and at least one language code is selected.
			if (installLocationContext != null) {
				Profile profile = installLocationContext.getSelectedProfile();
				if (profile != null && profile.isShadow()) {
					ConDataCtxtLocaleLangs localeLangContext = conManager().getDataContext(ConDataCtxtLocaleLangs.class);
					Set<String> selectedCode = localeLangContext.getSelectedLangs();

					if (!selectedCode.isEmpty()) {
						ConViewList translationView = new ConViewList(Messages.PageInstallSummary_Translation, true);
						translationView.addEntry(localeLangContext.getSelectedLangLabels());
						addView(translationView);
					}
				}
			}
		}

		ConViewList packageView = new ConViewList(Messages.PageInstall_Summary_Packages, true);
		// Packages are labelled with getLabelOfferingOrFix, without the version labels used on the
		// version-selection page.
		List<InstallJob> packageList = m_context.getSelectedJobs().toList();
		for (InstallJob job : packageList) {
			packageView.addEntry(AConViewContentProvider.getLabelOfferingOrFix(job.getOfferingOrFix()));
		}
		addView(packageView);

		if (m_savedResponseFileName != null) {
			ConViewList filesView = new ConViewList(Messages.General_Summary_SavedResponseFile, true);
			filesView.addEntry(m_savedResponseFileName);
			addView(filesView);
		}

		ConViewList optionsList = new ConViewList(Messages.General_Options);
		// Option G opens an enter-path page whose processInput writes the command recorder to the
		// entered path. On an OK status the absolute path is stored, so the next present lists it.
		// A failing status is returned as is, and any earlier saved name is kept.
		optionsList.addEntry(Messages.PageInstall_Summary_GenerateResponseFile, "G", (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(Messages.General_Summary_SaveResponseFile_Header, Messages.General_Summary_SaveResponseFile_Text, new ConPageEnterPath.ConActionEnterPath() { //$NON-NLS-1$
			@Override
			protected IStatus processInput() {
				IStatus result = m_context.getCommandRecorder(false).saveToFile(getInput());
				if (result.isOK()) {
					m_savedResponseFileName = new File(getInput()).getAbsolutePath();
				}
				return result;
			}
		}));
		addView(optionsList);

		super.present(a_output);
	}

	public boolean isPageComplete() {
		// The page counts as complete only while the install context holds at least one selected
		// job.
		return m_context.getSelectedJobs().containsJobs();
	}

	public boolean skipPage() {
		// Besides deciding whether to skip, this assigns m_context for the rest of the page.
		m_context = conManager().getDataContext(ConDataCtxtInst.class);
		if (m_context == null) {
			return true;
		}
		return false;
	}
}
