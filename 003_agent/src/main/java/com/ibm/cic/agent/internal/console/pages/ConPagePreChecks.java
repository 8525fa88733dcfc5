package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.OfferingFeatureStatus;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPreChecks;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This page displays the prechecks status from all selected packages.
 */

public class ConPagePreChecks extends AConPage {
	/**
	 * Starts as OK, so isPageComplete allows progress until present has read the real status.
	 */
	private IStatus m_status = Status.OK_STATUS;

	public ConPagePreChecks(IConManager controller) {
		super(controller);
	}
	
	private ConViewList options;

	/**
	 * Set only by skipPage. present and the recheck action depend on skipPage having run first.
	 */
	private ConDataCtxtPreChecks m_context = null;

	@Override
	public void init() {
		setHeaderView(Messages.ConDataCtxtPreChecks_Header);
		super.init();
	}

	/**
	 * Show the prechecks status to the user.
	 * <p>
	 */
	@Override
	public void present(OutputFormatter a_output) {
		this.clear();

		// The cached status is read again on each present, so a recheck shows up the next time the
		// page is drawn.
		m_status = m_context.getPreChecksValidationStatus();
		if (!m_status.isOK()) {
			this.addView(new ConViewText(Messages.ConDataCtxtPreChecks_Description));

			// present top level data rows for each offering.
			int index = 1;
			for (OfferingFeatureStatus ofs : m_context.getSelectedProductValidationStatuses()) {
				// Get a numbered list for this offering status group
				String label;

				CicMultiStatus st = ofs.getOfferingValidationSummaryStatus();
				// Severity is tested from highest to lowest, ERROR then WARNING then CANCEL, so a
				// summary mixing them is labelled by the most severe.
				if (ofs.getOfferingValidationSummaryStatus().matches(IStatus.ERROR)) {
					label = NLS.bind(Messages.ConDataCtxtPreChecks_OfferingHasValidationError,
							AConViewContentProvider.getLabelOfferingOrFix(ofs.getOfferingOrFix()));
				} else if (ofs.getOfferingValidationSummaryStatus().matches(IStatus.WARNING)) {
					label = NLS.bind(Messages.ConDataCtxtPreChecks_OfferingHasValidationWarning,
							AConViewContentProvider.getLabelOfferingOrFix(ofs.getOfferingOrFix()));
				} else if (ofs.getOfferingValidationSummaryStatus().matches(IStatus.CANCEL)) {
					label = NLS.bind(Messages.ConDataCtxtPreChecks_OfferingHasValidationCancelled,
							AConViewContentProvider.getLabelOfferingOrFix(ofs.getOfferingOrFix()));
				} else {
					label = NLS.bind(Messages.ConDataCtxtPreChecks_OfferingHasValidationInformation,
							AConViewContentProvider.getLabelOfferingOrFix(ofs.getOfferingOrFix()));
				}
				ConViewListNumbered offeringStatuses = new ConViewListNumbered(label, false, index);

				// Inner rows come from multi-valued data rows.
				// These are the ones which have reasons why the offering cannot be installed
				if (!st.isOK()) {
					index += addStatusesToView(st, index, offeringStatuses);
				}
				this.addView(offeringStatuses);
			}
			this.addView(new ConViewText(Messages.ConDataCtxtPreChecks_helpUser1));
		} else {
			this.addView(new ConViewText(com.ibm.cic.agent.core.sharedUI.Messages.ConditionalInstallPage_validationSuccess));
		}
		
		options = new ConViewList(Messages.General_Options, true);
		
		options.addEntry(Messages.ConDataCtxtPreChecks_RecheckStatus, "R", new AConActionEntry<ConViewListEntry>() {

			@Override
			public void run(IConManager a_conManager) {
				// Passing true forces validation to run again. The list is rebuilt on the next
				// present.
				m_context.getPreChecksValidationStatus(true);
			}
		});
		this.addView(options);
		
		super.present(a_output);
	}

	/*
	 * Add the leaf nodes for a given set of statuses to the view passed in.
	 */
	private int addStatusesToView(IStatus ost, int index, ConViewListNumbered offeringStatuses) {
		// A final copy is kept because the anonymous actions below capture it.
		final IStatus ost2 = ost;
		int count = 0;
		if (!ost.isOK()) {
			/**
			 * Multi-status: add the leaf nodes of each child.
			 */
			if (ost.isMultiStatus()) {
				IStatus[] children = ost.getChildren();
				for (IStatus cost : children) {
					int inc = addStatusesToView(cost, index, offeringStatuses);
					index = index + inc;
					count = count + inc;
				}
				return count;
			}

			/**
			 * Non-multis status, represents a leaf node of condition status data.
			 */
			count++;
			IStatus status = ConViewStatus.fixStatusToDisplay(ost);
			String msg = ConViewStatus.getSeverityLabel(status) + " " + StatusUtil.combineAnchors(status.getMessage());
			// Both branches open the same status. They differ only in the dialog title and the
			// last flag of the call, which is chosen by whether view details apply to this status.
			if (CommonSharedUIUtils.shouldShowViewDetails(ost)) {
				offeringStatuses.addEntry(msg, new AConActionEntry<ConViewListEntry>() {

					@Override
					public void run(IConManager a_conManager) {
						ConStatusMessageDialog.open(a_conManager, null, null, ost2,
								IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL, true);

					}
				});
			} else {
				offeringStatuses.addEntry(msg, new AConActionEntry<ConViewListEntry>() {

					@Override
					public void run(IConManager a_conManager) {
						ConStatusMessageDialog.open(a_conManager, Messages.ConDataCtxtPreChecks_Header, null, ost2,
								IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL, false);

					}
				});
			}

		}
		return count;
	}

	/**
	 * Only allow the page to be complete if the status is neither error nor
	 * cancel.
	 */
	public boolean isPageComplete() {
		// Warnings and info still allow progress; only ERROR or CANCEL block it.
		return !StatusUtil.isErrorOrCancel(m_status);
	}

	/**
	 * Skip this page if the prechecks validation status is OK.
	 */
	public boolean skipPage() {
		// The context is fetched here, so this must run before present uses m_context.
		m_context = conManager().getDataContext(ConDataCtxtPreChecks.class);
		// When validation passes, the page is skipped entirely.
		return m_context.getPreChecksValidationStatus().isOK();
	}
}
