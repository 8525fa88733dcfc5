package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The licence check made once the workbench window is up: an offering or feature without a
 * licence (status 2) is reported and the manage-licences dialog opened, which closes the workbench
 * unless a licence is applied (or unlicensed execution is allowed); licences expiring soon
 * (status 1), disconnected use (status 4) and an incompatible licence server (status 5) are
 * warned of. The manage-licences toolbar button shows the outcome.
 */
public class EarlyLicenseCheck {

	/** Button status shown for warnings (see ManageLicensesControlContribution.setLicenseStatus). */
	private static final int CONTROL_WARNING = 2;

	/** Button status shown for a missing licence. */
	private static final int CONTROL_ERROR = 4;

	private static ManageLicensesControlContribution manageLicensesControl = null;

	private static int controlStatus = 0;

	/**
	 * Registers the toolbar control that shows the licence status (null when it is disposed); a
	 * control created after the check gets the status found.
	 */
	public static void setManageLicensesControl(ManageLicensesControlContribution control) {
		manageLicensesControl = control;
		if (control != null && controlStatus != 0) {
			control.setLicenseStatus(controlStatus);
		}
	}

	public static void checkLicenses(IWorkbenchWindow window) {
		Shell shell = window.getShell();
		List infos = new ArrayList();
		collect(RegScanner.getLicInfoData(), infos);

		LicenseInfoData unlicensed = null;
		List warnings = new ArrayList();
		for (int i = 0; i < infos.size(); i++) {
			LicenseInfoData info = (LicenseInfoData) infos.get(i);
			switch (info.getStatusCode()) {
			case 2:
				if (unlicensed == null) {
					unlicensed = info;
				}
				break;
			case 1:
				warnings.add(new String[] { Messages.EarlyLicenseCheck_licenseWillExpireTitle, getWillExpireMessage(info) });
				break;
			case 4:
				warnings.add(new String[] { Messages.EarlyLicenseCheck_licenseDisconnectModeTitle,
						NLS.bind(Messages.EarlyLicenseCheck_licenseDisconnectModeMessage, info.getOfferingName()) });
				break;
			case 5:
				warnings.add(new String[] { Messages.EarlyLicenseCheck_incompatibleServerVersionTitle,
						NLS.bind(Messages.EarlyLicenseCheck_incompatibleServerVersion, info.getOfferingName()) });
				break;
			default:
				break;
			}
		}

		if (unlicensed != null && !RegScanner.areLicenseChecksSuppressed()) {
			Logger.logNtrace(Logger.ERROR, "No license for " + unlicensed.getOfferingName()); //$NON-NLS-1$
			setControlStatus(CONTROL_ERROR);
			MessageDialog.openError(shell, Messages.EarlyLicenseCheck_noLicenseTitle, getNoLicenseMessage(unlicensed));
			// Leaving this dialog without a licence closes the workbench.
			new ManageLicensesDialog(shell).open();
			return;
		}

		if (!warnings.isEmpty()) {
			setControlStatus(CONTROL_WARNING);
			for (int i = 0; i < warnings.size(); i++) {
				String[] warning = (String[]) warnings.get(i);
				MessageDialog.openWarning(shell, warning[0], warning[1]);
			}
		} else {
			setControlStatus(0);
		}
	}

	private static void collect(LicenseInfoData[] infos, List result) {
		for (int i = 0; i < infos.length; i++) {
			result.add(infos[i]);
			collect(infos[i].getSubLicenseInfoData(), result);
		}
	}

	private static String getNoLicenseMessage(LicenseInfoData info) {
		boolean feature = info.getParentLicenseInfoData() != null;
		String msg;
		if (LicUserUtils.isP2Install()) {
			msg = feature ? Messages.P2noFeatureLicenseMessage : Messages.P2noProductLicenseMessage;
		} else {
			msg = feature ? Messages.EarlyLicenseCheck_noFeatureLicenseMessage : Messages.EarlyLicenseCheck_noProductLicenseMessage;
		}
		return NLS.bind(msg, info.getOfferingName());
	}

	private static String getWillExpireMessage(LicenseInfoData info) {
		boolean feature = info.getParentLicenseInfoData() != null;
		String msg;
		if (info.isTryAndBuy()) {
			msg = feature ? Messages.EarlyLicenseCheck_trialFeatureLicenseWillExpireMessage
					: Messages.EarlyLicenseCheck_trialProductLicenseWillExpireMessage;
		} else {
			msg = feature ? Messages.EarlyLicenseCheck_otherFeatureLicenseWillExpireMessage
					: Messages.EarlyLicenseCheck_otherProductLicenseWillExpireMessage;
		}
		return NLS.bind(msg, info.getOfferingName(), info.getExpirationDateStr());
	}

	private static void setControlStatus(int status) {
		controlStatus = status;
		if (manageLicensesControl != null) {
			manageLicensesControl.setLicenseStatus(status);
		}
	}

	private EarlyLicenseCheck() {
	}
}
