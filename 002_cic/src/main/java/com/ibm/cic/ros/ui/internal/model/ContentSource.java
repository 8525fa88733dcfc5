/*
 * Represents one repository location whose offerings and fixes are shown as content items. A
 * source read from the file has only location and label until open connects the repository, lists
 * its offerings, updates and fixes, and rebuilds the items; fixes are attached to the versions
 * they apply to, or become items of their own. Availability and checkability roll up from the
 * items, and equality and hash code use only the repository.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Element;

public class ContentSource implements IContentSource {

	private static final String ATTR_LOC = "location"; //$NON-NLS-1$
	private static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	protected String fLabel;
	protected String fLocation;

	/**
	 * Service sources are skipped when ContentModel writes its file.
	 */
	protected boolean fService;

	// not persisted
	protected boolean fWrite;

	protected IRepository fRepo;

	protected ArrayList fContentItems;

	/**
	 * Set only when open cannot obtain a repository, and reset at the start of each open.
	 */
	protected boolean fUnableToOpen;

	public ContentSource() {
		fContentItems = new ArrayList();
	}

	public ContentSource(IRepository repo) {
		this();
		fRepo = repo;
		fLocation = fRepo.getLocationStr();
		fLabel = fRepo.getName();
	}

	public void fromElement(Element node) {
		fLocation = node.getAttribute(ATTR_LOC);
		fLabel = node.getAttribute(ATTR_LABEL);
	}

	public Element store(Element storage) {
		if (fLabel != null) {
			storage.setAttribute(ATTR_LABEL, fLabel);
		}
		storage.setAttribute(ATTR_LOC, fLocation);
		return storage;
	}

	public String getDisplayString() {
		if (fLabel == null) {
			return fLocation;
		}
		return fLabel;
	}

	public IContentItem[] getContentItems() {
		IContentItem[] ret = new IContentItem[fContentItems.size()];
		ret = (IContentItem[]) fContentItems.toArray(ret);
		return ret;
	}

	public boolean isService() {
		return fService;
	}

	public void setService(boolean isService) {
		fService = isService;
	}

	public boolean isWriteable() {
		if (fRepo != null) {
			return fRepo.isWritable();
		}
		return false;
	}

	private IContentItem findItem(IOfferingOrFix off) {
		for (Iterator iter = fContentItems.iterator(); iter.hasNext();) {
			IContentItem item = (IContentItem) iter.next();
			// Items match by offering id alone, so every version and fix sharing an id lands in
			// one item.
			if (item.getId().equals(off.getIdentity().getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * An existing item gets the new version, which ContentItem ignores when the same offering is
	 * already there.
	 */
	private IContentItem addContent(IOfferingOrFix off) {
		IContentItem ci = findItem(off);
		if (ci != null) {
			ci.addVersion(off);
			return ci;
		}
		ContentItem newItem = new ContentItem(off, this);
		newItem.addVersion(off);
		fContentItems.add(newItem);
		return newItem;
	}

	private void addService(IFix fix) {
		boolean added = false;

		// find content item that is being updated by this fix.
		// then add it to that offering.
		for (Iterator iter = fContentItems.iterator(); iter.hasNext();) {
			IContentItem item = (IContentItem) iter.next();
			IIdentity offeringId = new SimpleIdentity(item.getId());
			try {
				// Items the fix cannot apply to by id are skipped, and a RuntimeStatusException
				// stops the scan of any further items.
				if (!FixUtil.canFixApply(fix, offeringId)) {
					continue;
				}
			} catch (RuntimeStatusException e) {
				break;
			}

			for (IContentVersion version : item.getVersions()) {
				// One fix can attach to several versions of the same item, each time on that
				// version's own source.
				if (FixUtil.isFixApplicable(fix, offeringId, version.getOffering().getVersion())) {
					IContentSource source = version.getSource();
					version.addServiceContent(source, fix);
					added = true;
				}
			}
		}
		// A fix that applied to no version, including when the scan stopped early, is listed as an
		// item of its own.
		if (!added) {
			addContent(fix);
		}
	}

	public IStatus open(IProgressMonitor monitor) {
		fUnableToOpen = false;
		monitor.beginTask(Messages.ContentSource_taskOpening, 10);
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		try {
			// Once a repository is set it is reused, so only the first open of a source loaded
			// from the file goes through the controller.
			if (fRepo == null) {
				fRepo = AppController.getInstance().synchronousOpenRepository(fLocation,
						getDisplayString());
				if (fRepo == null) {
					fUnableToOpen = true;
					// The error status leaves fRepo null, which is what makes
					// ContentModel.openSources drop a source.
					return new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(),
							Messages.bind(Messages.ContentSource_errOpenFail, fLocation));
				}
			}
			// Eight of the ten work units go to listing the repository's content and two to
			// building the items.
			IProgressMonitor sub = new SubProgressMonitor(monitor, 8);
			List content = UpdateOfferingUtils.getAllOfferingsUpdatesAndFixes(true, fRepo, sub);
			IProgressMonitor sub2 = new SubProgressMonitor(monitor, 2);
			readContent(content, sub2);
		} finally {
			// The remembered download prompts are forgotten on every exit, including the early
			// error return.
			rememberPrompts.forget();
			monitor.done();
		}
		return new Status(IStatus.OK, ROSAuthorUI.getBundleSymbolicName(), ""); //$NON-NLS-1$
	}

	protected void readContent(List content, IProgressMonitor monitor) {
		// Items are rebuilt from scratch; offerings are added in a first pass so that the second
		// pass can attach each fix to an item that already exists.
		fContentItems.clear();
		monitor.beginTask(Messages.ContentSource_taskReading, content.size());
		try {
			for (Iterator iter = content.iterator(); iter.hasNext();) {
				IContent next = (IContent) iter.next();
				if (next instanceof IOffering) {
					addContent((IOffering) next);
				}
			}
			for (Iterator iter = content.iterator(); iter.hasNext();) {
				IContent next = (IContent) iter.next();
				if (next instanceof IFix) {
					addService((IFix) next);
				}
			}
		} finally {
			monitor.done();
		}
	}

	public IRepository getRepository() {
		return fRepo;
	}

	public boolean hasChildren() {
		if (fContentItems.size() > 0) {
			return true;
		}
		return false;
	}

	

	public boolean isCheckable()
	{
		for (IContentItem item : getContentItems()) {
			if (item.isCheckable())
				return true;
		}
		return !hasChildren();
	}

	@Override
	public IStatus getCheckWarningOrError() {
		if (!isAvailable() && hasChildren()) {
			return ROSAuthorUI.toStatus(IStatus.ERROR, Messages.ROSAuthorUI_notEntitledRepository);
		}
		if (!isCheckable() && hasChildren()) {
			return ROSAuthorUI.getErrorAllPackagesInRepositoriesNeedNewerPU();
		}

		return Status.OK_STATUS;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ContentSource)) {
			return false;
		}
		ContentSource cs = (ContentSource) obj;
		// Two sources without a repository are equal, and hashCode returns 0 for both, which keeps
		// it consistent with equals.
		if (cs.fRepo == null && fRepo == null) {
			return true;
		}
		if (cs.fRepo != null && fRepo != null) {
			return cs.fRepo.equals(fRepo);
		}
		return false;
	}

	public int hashCode() {
		return fRepo == null ? 0 : fRepo.hashCode();
	}

	public boolean isAvailable()
	{
		for (IContentItem item : getContentItems()) {
			if (item.isAvailable())
				return true;
		}
		return !hasChildren();
	}
}
