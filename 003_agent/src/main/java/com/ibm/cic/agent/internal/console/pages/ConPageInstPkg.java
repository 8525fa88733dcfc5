/*
 * Shows one package from the shared install data context as a console page, with a header and a
 * set of actions for it. The header gives the package name, its displayable and raw versions, and
 * any failure message. The actions select or unselect the package, open a page for choosing
 * another version, or show a more-info entry that is not implemented. A separate Cancel list
 * returns to the previous page. The numbered list is rebuilt inside present from the
 * ConDataCtxtInst, so changes made on other pages appear on the next redraw. init must run before
 * present because it fetches that context.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionNotImplemented;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstPkg extends AConPage {

	/**
	 * Flips the processed job's selection in the shared context before going back. Because of this
	 * order, the previous page sees the new state when it redraws.
	 */
	class ConActOnOffPackage extends ConActionReturnToPreviousPage {

		public void run(IConManager a_conManager) {
			context.flipInstallJobSelection();
			super.run(a_conManager);
		}
	}

	/**
	 * Shared install data context fetched from the manager in init; the anonymous list and
	 * ConActOnOffPackage both read it.
	 */
	ConDataCtxtInst context;

	boolean m_hasSelected = false;

	public ConPageInstPkg(IConManager controller) {
		super(controller);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		setHeaderView(Messages.PageInstall_Edit_Header);
		context = conManager().getDataContext(ConDataCtxtInst.class);
		ConViewListNumbered mainList = new ConViewListNumbered(null) {
			public void present(OutputFormatter a_output) {
				InstallJob job = context.getProcessedJob();
				IOfferingOrFix sP = job.getOfferingOrFix();
				// Empties earlier entries so that entries don't pile up across repeated presents.
				clearList();
				IStatus status = context.getJobStatus(job);
				String statusMsg = "";
				// Only a non-OK status adds text: a blank line, then the failure lines joined by
				// newlines, bound as the fourth header argument.
				if (!status.isOK()) {
					statusMsg = new StringBuilder("\n\n").append(MultiStatusUtil.getFailureMessage(status, "\n")).toString();
				}
				String dVer = OfferingUtil.getDisplayableVersion(sP);
				String Ver = sP.getVersion().toString();
				setHeader(new StringBuilder(String.valueOf(NLS.bind(Messages.PageInstall_Edit_Package, sP.getName(), dVer, Ver,
						statusMsg))).append(Messages.General_Options).toString());

				// With an error or cancel status no select/unselect entry is added, so the job
				// can't be toggled here, while the other entries remain.
				if (!StatusUtil.isErrorOrCancel(status)) {
					// The label follows the current state, Unselect when selected and Select
					// otherwise, and both use the same flipping action.
					if (context.isProcessedJobSelected()) {
						addEntry(NLS.bind(Messages.PageInstall_Edit_Unselect, dVer, Ver), new ConActOnOffPackage())
								.setContext(context.getProcessedJob());
					} else {
						addEntry(NLS.bind(Messages.PageInstall_Edit_Select, dVer, Ver), new ConActOnOffPackage())
								.setContext(context.getProcessedJob());
					}
				}
				// Pushes a new ConPageInstPkgVersions page, which reads its own version-selector
				// context.
				addEntry(Messages.PageInstall_Edit_OtherVersions, new ConActionAddPage() {
					protected AConPage createNewPage(IConManager a_manager) {
						return new ConPageInstPkgVersions(a_manager);
					}

				});
				addEntry(Messages.PageInstall_Edit_MoreInfo, ConActionNotImplemented.INSTANCE);
				super.present(a_output);
			}
		};
		addView(mainList);
		ConViewList otherOptions = new ConViewList(Messages.General_OtherOptions, false);
		otherOptions.addEntry(Messages.General_Cancel, ConCommandKeys.keys_Cancel,
				ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		addView(otherOptions);
		super.init();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		return m_hasSelected;
	}
}
