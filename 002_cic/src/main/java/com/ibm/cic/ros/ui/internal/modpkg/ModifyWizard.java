/*
 * Builds the modify-package wizard from the create-offering pages, passing the one
 * MergeOfferingsJob obtained from getJob to every page so they all read and change the same merge
 * state. Pages appear in the order added: product selection, definition, features, licensing,
 * summary. The job's modification kind decides which identity fields the definition page leaves
 * editable and which text the summary page shows.
 */
package com.ibm.cic.ros.ui.internal.modpkg;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.basepages.BaseProductSelectionPage;
import com.ibm.cic.ros.ui.internal.createOffering.CreateWizard;
import com.ibm.cic.ros.ui.internal.createOffering.MergeOfferingsJob;
import com.ibm.cic.ros.ui.internal.createOffering.Page1DefineOffering;
import com.ibm.cic.ros.ui.internal.createOffering.Page2SelectFeatures;
import com.ibm.cic.ros.ui.internal.createOffering.Page3Licensing;
import com.ibm.cic.ros.ui.internal.createOffering.Page4Summary;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ModifyWizard extends CreateWizard {

	public ModifyWizard(String returnViewId) {
		super(returnViewId, Messages.ModifyWizard_ModifyInstallationPackage, ROSAuthorUIImages.MOD_PACKAGE_WIZBAN);
	}

	public void addPages() {
		MergeOfferingsJob moj = getJob();

		// The product-selection page is added first, ahead of the definition page, and gets the
		// same toolkit and job as the later pages.
		addPage(new BaseProductSelectionPage(Messages.ModifyWizard_ChoosePackage, Messages.ModifyWizard_SelectPackage, Messages.ModifyWizard_ModifiablePackage, false, 26, toolkit, moj));

		// define the package
		page1 = new P1Mod(toolkit, moj);
		// The definition page is kept in the inherited page1 field as well as added to the wizard.
		addPage(page1);

		// modify the features
		addPage(new P2Mod(toolkit, moj));

		// modify the licenses
		addPage(new P3Mod(toolkit, moj));

		// confirm and finalize
		addPage(new P4Mod(toolkit, moj));

	}

	private static class P1Mod extends Page1DefineOffering {
		public P1Mod(FormToolkit toolkit, MergeOfferingsJob moj) {
			super(Messages.ModifyWizard_ModifyDef, toolkit, Messages.ModifyWizard_ModifyProperties, moj);
		}

		protected void initializeFields() {
			setFieldValuesFromJob();
			// Fields are filled from the job first; the destination block is then disabled, so the
			// destination cannot be changed on this page.
			destinationBlock.setEnabled(false);

			boolean enableId = true;
			boolean enableVersion = true;
			// Kind 0 leaves id and version editable, 1 locks only the id, and 2 locks both; any
			// other value keeps the defaults, so both stay editable.
			switch (moj.getModificationKind()) {
			case 0:
				enableId = true;
				enableVersion = true;
				break;
			case 1:
				enableId = false;
				enableVersion = true;
				break;
			case 2:
				enableId = false;
				enableVersion = false;
				break;
			}
			idBlock.getIdentityText().setEnabled(enableId);
			idBlock.getVersionText().setEnabled(enableVersion);

		}

		public void validatePage() throws AbstractCicWizardPage.ValidationFailed, InterruptedException {
			super.validatePage();
		}

	}

	private static class P2Mod extends Page2SelectFeatures {
		public P2Mod(FormToolkit toolkit, MergeOfferingsJob moj) {
			super(Messages.ModifyWizard_ModifyFeatures, toolkit, Messages.ModifyWizard_ModifyFeaturesAsNeeded, moj);
		}
	}

	private static class P3Mod extends Page3Licensing {
		public P3Mod(FormToolkit toolkit, MergeOfferingsJob moj) {
			super(Messages.ModifyWizard_ModifyLicenses, toolkit, Messages.ModifyWizard_ModifyLicenseConfig, moj);
		}
	}

	private static class P4Mod extends Page4Summary {
		public P4Mod(FormToolkit toolkit, MergeOfferingsJob moj) {
			super(Messages.ModifyWizard_Confirm, toolkit, Messages.ModifyWizard_Finalize, moj);
		}

		/**
		 * Page text is built in order: a banner naming the offering, kind-specific messages, the
		 * leave-modifiable control, a line break, then the metadata-only description and its
		 * control.
		 */
		protected void addContent(StringBuffer sb) {
			String banner = Messages.ModifyWizard_TimeToSave;
			sb.append(para(span("banner", "banner", NLS.bind(banner, offering.getName())))); //$NON-NLS-1$ //$NON-NLS-2$
			// An unlisted kind adds no message here, so the banner is followed directly by the
			// leave-modifiable control.
			switch (moj.getModificationKind()) {
			case 0:
				sb.append(Messages.ModifyWizard_ModifyingOriginal);
				sb.append(Messages.ModifyWizard_LeaveModifiable);
				break;
			case 1:
				sb.append(Messages.ModifyWizard_LeaveModifiable1);
				break;
			case 2:
				sb.append(Messages.ModifyWizard_NoNeedToChangeId);
				sb.append(Messages.ModifyWizard_protectFromChanges);
				break;
			}
			sb.append(para(control("leaveModifiable", new String[] { //$NON-NLS-1$
							"fill", "true" }))); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(br());
			sb.append(para(Messages.Page4Summary_metadataOnlyDescription));
			sb.append(para(control("metadataOnly", new String[] { //$NON-NLS-1$
							"fill", "true" }))); //$NON-NLS-1$ //$NON-NLS-2$

		}
	}
}
