/*
 * Detail page for a content version. It fills the labels with type, name, vendor, id, version,
 * release date and repository location from the version's offering. It then computes a status and
 * stores it on the version: the error from reading the properties if that failed, otherwise the
 * result of the compatibility check. The status is recorded during updateFields, before the base
 * page displays status.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.ros.ui.model.IContentVersion;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContentVersionDetailPage extends BaseDetailsPage {

    private Label fType;
    private Label fName;
    private Label fId;
    private Label fVersion;
    private Label fVendor;
    private Label fReleaseData;
    private Label fRepoLabel;

    public final static String KEY = "IContentVersion";//$NON-NLS-1$

    public ContentVersionDetailPage() {
	super(Messages.ContentVersionDetailPage_SectionName, IContentVersion.class);
    }

    @Override
    protected void createInfoSection(Composite parent) {

	fType = createNameValueLabel(parent, Messages.ContentVersionDetailPage_TypeLabel);

	fName = createNameValueLabel(parent, Messages.ContentVersionDetailPage_NameLabel);

	fVendor = createNameValueLabel(parent, Messages.ContentVersionDetailPage_VendorLabel);

	fId = createNameValueLabel(parent, Messages.ContentVersionDetailPage_IdLabel);

	fVersion = createNameValueLabel(parent, Messages.ContentVersionDetailPage_VersionLabel);

	fReleaseData = createNameValueLabel(parent, Messages.ContentVersionDetailPage_ReleaseDataLabel);

	fRepoLabel = createNameValueLabel(parent, Messages.ContentVersionDetailPage_RepoLocationLabel);

    }

    @Override
    protected void updateFields(Object input) {
	// Every label except the repository location is cleared first, so values from a previous
	// version do not linger when a property is absent.
	fId.setText(""); //$NON-NLS-1$
	fName.setText(""); //$NON-NLS-1$
	fReleaseData.setText(""); //$NON-NLS-1$
	fType.setText(""); //$NON-NLS-1$
	fVendor.setText(""); //$NON-NLS-1$
	fVersion.setText(""); //$NON-NLS-1$

	if (input != null) {
	    IContentVersion ver = (IContentVersion) input;
	    // Checked in this order, so a version that is both a fix and an update is shown as a fix.
	    // Install package is the fallback.
	    if (ver.isFix()) {
		fType.setText(Messages.ContentVersionDetailPage_TypeFix);
	    } else if (ver.isUpdate()) {
		fType.setText(Messages.ContentVersionDetailPage_TypeUpdate);
	    } else if (ver.isLicense()) {
		fType.setText(Messages.ContentVersionDetailPage_TypeLicense);
	    } else {
		fType.setText(Messages.ContentVersionDetailPage_TypeInstallPackage);
	    }
	    IOfferingOrFix off = ver.getOffering();
	    fRepoLabel.setText(off.getRepository().getLocationStr());

	    fVersion.setText(off.getVersion().toString());
	    fId.setText(off.getIdentity().getId());
	    fName.setText(off.getName());

	    IStatus resultStatus = Status.OK_STATUS;

	    try {
		String vendor = off.getProperties().getProperty(
			"vendor.name"); //$NON-NLS-1$
		if (vendor != null) {
		    fVendor.setText(vendor);
		}
		// If reading the vendor throws, this lookup is skipped and the release date stays empty.
		String release = off.getProperties().getProperty(
			"release.date"); //$NON-NLS-1$
		if (release != null) {
		    fReleaseData.setText(release);
		}
	    } catch (RuntimeStatusException rse) {
		resultStatus = rse.getStatus();
	    }

	    // The compatibility check runs only when reading the properties succeeded. Otherwise the
	    // property error is the status that gets stored.
	    if (resultStatus.isOK()) {
		// compatibility test
		resultStatus = ROSAuthorUI.checkCompatibility(off);

	    }

	    ver.setWarningOrErrorStatus(resultStatus);

	}

    }

}
