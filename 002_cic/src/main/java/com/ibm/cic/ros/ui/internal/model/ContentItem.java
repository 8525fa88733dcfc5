/*
 * Groups the versions of one offering id that a content source holds, and keeps a recommended flag
 * on the highest version of each identity. Versions enter through addVersion, which skips an
 * offering already present and then recomputes the flags over the whole list. The static
 * updateRecommended is also applied to other version lists, such as the fixes of one version.
 * Availability and checkability are derived from the versions, and an item with no versions counts
 * as both available and checkable.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class ContentItem implements IContentItem {

	private final ArrayList fVersion;
	private String fId;
	private String fName;
	private final IContentSource fParent;

	public ContentItem(IContentSource parent) {
		fVersion = new ArrayList();
		fParent = parent;
	}

	/**
	 * Id and name are copied from this first offering once; versions added later do not change
	 * them.
	 */
	public ContentItem(IOfferingOrFix offering, IContentSource parent) {
		this(parent);
		fId = offering.getIdentity().getId();
		fName = offering.getName();
	}

	public String getDisplayString() {
		return fName;
	}

	public String toString() {
		return fId;
	}

	public String getId() {
		return fId;
	}

	/**
	 * With no source given, ContentVersion falls back to this item's parent source.
	 */
	public IContentVersion addVersion(IOfferingOrFix offering) {
		IContentSource source = null;
		return addVersionOof(source, offering);
	}

	public IContentVersion addVersion(IContentSource source, IOffering offering) {
		return addVersionOof(source, offering);
	}

	private IContentVersion addVersionOof(IContentSource source,
			IOfferingOrFix offering) {
		// Duplicates are found by equals on the offering, so adding the same offering twice
		// returns the ContentVersion created the first time.
		IContentVersion ver = findVersion(offering);
		if (ver != null) {
			// there's an offering already; adding the same one again
			// don't bother adding
			return ver;
		}
		ver = new ContentVersion(source, offering, this);
		fVersion.add(ver);

		updateRecommended(fVersion);

		return ver;
	}

	private IContentVersion findVersion(IOfferingOrFix offering) {
		for (Iterator iter = fVersion.iterator(); iter.hasNext();) {
			IContentVersion ver = (IContentVersion) iter.next();
			if (ver.getOffering().equals(offering)) {
				return ver;
			}
		}
		return null;
	}

	/**
	 * Marks the highest version of each offering id in the list as recommended.
	 */
	public static void updateRecommended(List versions) {
		// add ver to map keyed by offeringId
		LinkedHashMap versionFixes = new LinkedHashMap();
		for (Iterator iterator = versions.iterator(); iterator.hasNext();) {
			IContentVersion ver = (IContentVersion) iterator.next();
			// Entries are grouped by the full identity of each offering, in first-seen order, and
			// the factory gives each new group its own ArrayList.
			MapListUtil.addMapList(versionFixes, new MapListUtil.ICollectionFactory() {

				@Override
				public Collection createCollection() {
					return new ArrayList();
				}
			}, ver.getOffering().getIdentity(), ver);
		}

		// for each offering id, find the highest version
		for (Iterator idIter = versionFixes.keySet().iterator(); idIter.hasNext();) {
			IIdentity offId  = (IIdentity) idIter.next();
			Collection sameIdVersions = MapListUtil.getMapListEmptyIfNone(versionFixes, offId);
			updateRecommendedSameId(sameIdVersions);
		}
	}

	private static void updateRecommendedSameId(Collection versions) {
		IContentVersion highest = null;
		for (Iterator iter = versions.iterator(); iter.hasNext();) {
			IContentVersion ver = (IContentVersion) iter.next();
			// Every flag is cleared before the highest is chosen, so a version recommended by an
			// earlier call loses the flag once a higher one is added.
			ver.setRecommended(false);
			if (highest == null) {
				highest = ver;
			} else {
				Version hVer = highest.getOffering().getVersion();
				Version curVer = ver.getOffering().getVersion();
				// Only a strictly higher version replaces the current pick, so with 1.0.0, 2.0.0
				// and a second 2.0.0 of one identity the first 2.0.0 is recommended.
				if (hVer.compareTo(curVer) < 0) {
					highest = ver;
				}
			}
		}
		if (highest != null) {
			highest.setRecommended(true);
		}
	}

	public IContentVersion[] getVersions() {
		IContentVersion[] ret = new IContentVersion[fVersion.size()];
		ret = (IContentVersion[]) fVersion.toArray(ret);
		return ret;
	}

	public IContentSource getParent() {
		return fParent;
	}

	public boolean hasChildren() {
		if (fVersion.size() > 0) {
			return true;
		}
		return false;
	}



	/**
	 * False when no version is available and true when any version is checkable; an item whose
	 * versions are all uncheckable is false, while one without versions is true.
	 */
	public boolean isCheckable()
	{
		if (!isAvailable())
			return false;

		for (IContentVersion version : getVersions())
		{
			if (version.isCheckable())
				return true;
		}
		return !hasChildren();
	}



	@Override
	public IStatus getCheckWarningOrError()
	{
		// The entitlement error takes precedence over the newer-version error, and an item without
		// versions always gets OK.
		if (!isAvailable() && hasChildren()) {
			return ROSAuthorUI.toStatus(IStatus.ERROR, Messages.ROSAuthorUI_notEntitledPackage);
		}
		if (!isCheckable() && hasChildren()) {
			return ROSAuthorUI.getErrorAllPackageVersionsNeedNewerPU();
		}
		return Status.OK_STATUS;
	}

	public boolean isAvailable()
	{
		for (IContentVersion version : getVersions())
		{
			if (version.isAvailable())
				return true;
		}
		return !hasChildren();
	}
}
