package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.BaseCompatibilityRule;
import com.ibm.cic.dev.core.delta.ICompareConfiguration;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorIncludedShareableEntity;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Requires a shareable entity's or SU fragment's version to rise enough for its changes. A removed
 * child needs a major bump, an added child a minor bump, and signature or top-attribute changes a
 * micro bump.
 */
public class ShareableEntityAPICheck extends BaseCompatibilityRule {

	/**
	 * Kept between calls. A later check that needs no increase leaves the previous value in place.
	 */
	private Version fExpected;

	public ShareableEntityAPICheck() {
		addIgnoreTopAttribute("version"); //$NON-NLS-1$
	}

	public boolean appliesTo(IAuthorItem src, IAuthorItem target) {
		if (src instanceof IAuthorShareableEntity
			|| src instanceof IAuthorSUFragment) {
			return true;
		}
		return false;
	}

	public IStatus check(ICompareConfiguration config, IDeltaEntry entry) {
		MultiStatus ms = OpUtils.newMultiStatus();
		// Entries without this flag pass with an empty multi-status.
		if (entry.containsDelta(IXMLDelta.CHILD_CHANGE)) {
			IAuthorContent srcSE = (IAuthorContent) entry.getSource();
			IAuthorContent targetSE = (IAuthorContent) entry.getTarget();
			Version sVer = srcSE.getVersion();
			Version tVer = targetSE.getVersion();
			// Only major and minor differences are taken here. The micro part is judged by the
			// full compareTo below.
			int mjDelta = tVer.getMajor() - sVer.getMajor();
			int minDelta = tVer.getMinor() - sVer.getMinor();

			//If the major version of the target has been incremented, there is nothing more to check
			if (mjDelta > 0) {
				return Status.OK_STATUS;
			}
			boolean topAttrsChanged = areTopAttributesChanged(entry);
			ArrayList removed = new ArrayList(1);
			ArrayList added = new ArrayList(1);
			ArrayList changed = new ArrayList(1);
			IDeltaEntry[] children = entry.getChildren();
			if (mjDelta < 1) {
				// Each child lands in at most one list, tested in the order removed, added,
				// changed, so a child flagged both removed and added counts as removed.
				for (IDeltaEntry element : children) {
					if (element.containsDelta(IXMLDelta.REMOVED)) {
						removed.add(element);
					} else if (element.containsDelta(IXMLDelta.ADDED)) {
						added.add(element);
					} else if (hasSignatureChanged(element)) {
						changed.add(element);
					}
				}
			}

			//If there's at least one removed, the major must be changed
			boolean needsMajor = removed.size() > 0 && mjDelta < 1;
			boolean needsMinor = added.size() > 0 && minDelta < 1;
			boolean needsMicro = changed.size() > 0 || topAttrsChanged;

			//If there's at least one added, the minor must be changed
			//Attr changes that aren't at the version/tolerance level will result in a micro increment
			if (needsMajor || needsMinor || needsMicro) {
				// The strongest need wins and lower parts reset to zero. Example: source 2.3.4
				// with an added child expects 2.4.0, so target 2.3.9 fails and 2.5.0 passes.
				if (needsMajor) {
					fExpected = new Version(sVer.getMajor() + 1, 0, 0);
				} else if (needsMinor) {
					fExpected = new Version(sVer.getMajor(),
						sVer.getMinor() + 1, 0);
				} else if (needsMicro) {
					fExpected = new Version(sVer.getMajor(), sVer.getMinor(),
						sVer.getMicro() + 1);
				}
				// Any target at or above the expected version passes, even if it skips more than
				// one step.
				if (tVer.compareTo(fExpected) >= 0) {
					return Status.OK_STATUS;
				}
				String msg = Messages.bind(Messages.ShareableEntityAPICheck_ruleSEAPIFailed,
					new Object[] { getTypeString(srcSE), srcSE.getId(),
						fExpected.toString(), targetSE.getVersion().toString()});
				StringBuffer buf = new StringBuffer();
				// The summary line is followed by the XML details of each removed child, then each
				// added, then each changed.
				buf.append(buildDeltaMessage(IStatus.ERROR, msg, entry, false,
					1));
				Iterator iter = removed.iterator();
				while (iter.hasNext()) {
					IDeltaEntry rDelta = (IDeltaEntry) iter.next();
					buf.append(getXMLDetails(rDelta, -1));
				}
				iter = added.iterator();
				while (iter.hasNext()) {
					IDeltaEntry aDelta = (IDeltaEntry) iter.next();
					buf.append(getXMLDetails(aDelta, -1));
				}
				iter = changed.iterator();
				while (iter.hasNext()) {
					IDeltaEntry cDelta = (IDeltaEntry) iter.next();
					// Changed selector children pass -1 as the detail argument, and other changed
					// children pass 1.
					if (!(cDelta.getSource() instanceof IAuthorSelector)
						&& !(cDelta.getTarget() instanceof IAuthorSelector)) {
						buf.append(getXMLDetails(cDelta, 1));
					} else {
						buf.append(getXMLDetails(cDelta, -1));
					}
				}
				ms.add(CICDevCore.getDefault().createErrorStatus(
					buf.toString(), null));
				removed.clear();
				added.clear();
			} else {
				return Status.OK_STATUS;
			}
		}
		return ms;
	}

	/**
	 * Returns the expected/suggested version for this SE API
	 * to fix a compatibility problem.  This should only be 
	 * called after the <code>check()</code> method has been invoked.
	 * 
	 * @return The suggested version, or <code>null</code>
	 * if no <code>check()</code> call has required a version increase.
	 * @see #check(ICompareConfiguration, IDeltaEntry)
	 */
	public Version getSuggestedVersion() {
		return fExpected;
	}
	
	/**
	 * Installable units count a changed version attribute, included entities a changed tolerance,
	 * and selectors any delta with the checked flag. Every other kind never counts.
	 */
	private boolean hasSignatureChanged(IDeltaEntry entry) {
		IAuthorItem srcItem = entry.getSource(); 
		if(srcItem instanceof IAuthorInstallableUnit) {
			return entry.isAttributeChanged("version"); //$NON-NLS-1$
		} else if(srcItem instanceof IAuthorIncludedShareableEntity) {
			return entry.isAttributeChanged("tolerance"); //$NON-NLS-1$
		} else if(srcItem instanceof IAuthorSelector) {
			//If the selector's requirements have changed in anyway, that is considered to be a signature change
			//for any children that represent the selector match, so we can't just look at the ATTR tags
			return entry.containsDelta(IXMLDelta.CHILD_CHANGE);
		}
		return false;
	}
}
