/*
 * Models one version of an offering or a fix beneath a content item, with its recommended flag, a
 * status set from outside, and the fixes that service it. Fixes are added through
 * addServiceContent, which skips duplicates, links each fix back to this version and re-marks the
 * highest fix of each identity as recommended. Checkability and the status shown to the user
 * combine this status with whether the offering is unavailable.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.UnavailableUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IServiceContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ContentVersion implements IContentVersion {

	private final IContentItem fParent;

	private String fVersion;

	private IOfferingOrFix fOffering;

	private boolean fRecommend;

	private IStatus fStatus = Status.OK_STATUS;


	private final ArrayList fService;

	protected IContentSource fSource;

	private ContentVersion(IContentSource source, IContentItem parent) {
		fParent = parent;
		fService = new ArrayList();
		// With no explicit source the version takes its item's source, and stays null only when
		// both are missing.
		fSource = source != null ? source : parent != null ? parent.getParent() : null;
	}

	public ContentVersion(IContentSource source, IOfferingOrFix offering, IContentItem parent) {
		this(source, parent);
		fOffering = offering;
		// Prefers the version text from the offering information, where it has one, over the numeric version.
		if (offering.getInformation() != null && offering.getInformation().getVersion() != null
				&& offering.getInformation().getVersion().length() > 0) {
			fVersion = offering.getInformation().getVersion();
		} else {
			// With no information version, or an empty one, the numeric version's text is used,
			// for example 1.2.0.
			fVersion = offering.getVersion().toString();
		}
	}

	public ContentVersion(IOfferingOrFix offering, IContentItem parent) {
		this(null, offering, parent);
	}

	public IOfferingOrFix getOffering() {
		return fOffering;
	}

	public String getDisplayString() {
		// Fixes show their name, or their id when the name is null or empty; versions whose
		// offering.type property equals pek show the numeric version; all others show the version
		// text chosen in the constructor.
		if (fOffering instanceof IFix) {
			if (fOffering.getName() == null || fOffering.getName().equals("")) { //$NON-NLS-1$
				return fOffering.getIdentity().getId();
			}
			return fOffering.getName();
		} else if (isLicense()) {
			return fOffering.getVersion().toString();
		}
		return fVersion;
	}

	public IContentItem getParent() {
		return fParent;
	}

	public IContentSource getSource() {
		return fSource;
	}

	public boolean isRecommended() {
		return fRecommend;
	}

	public void setRecommended(boolean recommend) {
		fRecommend = recommend;
	}

	public String toString() {
		return new StringBuilder(fOffering instanceof IFix ? "fix" : "offering") //$NON-NLS-1$ //$NON-NLS-2$
				.append(" ").append(fOffering.getIdentity().getId()).append("_")//$NON-NLS-1$//$NON-NLS-2$
				.append(fVersion).append(" ").append(fService).toString(); //$NON-NLS-1$
	}

	public boolean isUpdate() {
		return UpdateOfferingUtils.isUpdate(fOffering);
	}

	private IServiceContent findService(IFix fix) {
		for (Iterator iterator = fService.iterator(); iterator.hasNext();) {
			IServiceContent item = (IServiceContent) iterator.next();
			// Duplicates are found by equals on the fix itself.
			if (item.getOffering().equals(fix)) {
				return item;
			}
		}
		return null;
	}

	public IServiceContent addServiceContent(IContentSource src, IFix fix) {
		IServiceContent sc = findService(fix);
		if (sc != null) {
			return sc;
		}
		// The service entry gets this version's item as its parent, not this version.
		sc = new ServiceContent(src, fix, getParent());
		fService.add(sc);
		sc.setServiced(this);
		// Applies the same highest-per-identity rule used for an item's versions.
		updateServiceRecommendation();
		return sc;
	}

	private void updateServiceRecommendation() {
		ContentItem.updateRecommended(fService);
	}

	public IServiceContent[] getServiceContent() {
		IServiceContent[] service = new IServiceContent[fService.size()];
		service = (IServiceContent[]) fService.toArray(service);
		return service;
	}

	public boolean hasChildren() {
		if (fService.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean isFix() {
		return fOffering instanceof IFix;
	}

	public boolean isLicense() {
		String type = fOffering.getProperties().getProperty("offering.type"); //$NON-NLS-1$
		return "pek".equals(type); //$NON-NLS-1$
	}

	public boolean isCheckable()
	{
		if (!isAvailable())
			return false;

		// Only an ERROR status blocks checking; a WARNING status still lets the version be
		// checked.
		return !fStatus.matches(IStatus.ERROR);
	}

	public boolean hasWarningOrError()
	{
		// Matches when the status severity is either WARNING or ERROR.
		return fStatus.matches(IStatus.WARNING | IStatus.ERROR);
	}

	@Override
	public IStatus getCheckWarningOrError()
	{
		// Being unavailable overrides whatever status was set.
		if (!isAvailable())
			return ROSAuthorUI.toStatus(IStatus.ERROR, Messages.ROSAuthorUI_notEntitledPackageVersion);
		return fStatus;
	}

	@Override
	public boolean isAvailable()
	{
		return !UnavailableUtils.isUnavailable(getOffering());
	}


	@Override
	public void setWarningOrErrorStatus(IStatus status)
	{
		fStatus = status;
	}
}
