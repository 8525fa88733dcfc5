/*
 * Rule for offerings that reports an error when the target's version is not above the source's but
 * its content differs. check reads both versions, and when a target exists and is not newer it
 * looks at the top attributes and then at each child entry for a child change. If either shows a
 * difference, one error naming the target version goes into the returned multi-status.
 */
package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.BaseCompatibilityRule;
import com.ibm.cic.dev.core.delta.ICompareConfiguration;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.osgi.framework.Version;

public class OfferingCheck extends BaseCompatibilityRule {

	public OfferingCheck() {
		addIgnoreTopAttribute("version"); //$NON-NLS-1$
	}
	
	public boolean appliesTo(IAuthorItem src, IAuthorItem target) {
		return (src instanceof IAuthorOffering);
	}

	public IStatus check(ICompareConfiguration config, IDeltaEntry entry) {
		MultiStatus ms = OpUtils.newMultiStatus();
		Version sVer = ((IAuthorOffering)entry.getSource()).getVersion();
		Version tVer = null;
		if(entry.getTarget() != null) {
			tVer = ((IAuthorOffering)entry.getTarget()).getVersion();
		}
		// Equal versions also count: source 1.0.0 and target 1.0.0 give compareTo 0, so a content
		// change still fails, and a missing target leaves tVer null and skips the check.
		if(tVer != null && tVer.compareTo(sVer) <= 0) {
			//If the version has not been incremented but there is a delta, report an error
			boolean hasDelta = areTopAttributesChanged(entry);
			if(!hasDelta) {
				IDeltaEntry[] children = entry.getChildren();
				for(int i = 0; i < children.length; i++) {
					if(children[i].containsDelta(IXMLDelta.CHILD_CHANGE)) {
						hasDelta = true;
						break;
					}
				}
			}
			if(hasDelta) {
				String buf = Messages.bind(Messages.OfferingCheck_ruleDeltaWithNoVersionChange, tVer.toString());
				buf = buildDeltaMessage(IStatus.ERROR, buf, entry, true, -1);
				ms.add(CICDevCore.getDefault().createErrorStatus(buf.toString(), null));
			}
		}
		return ms;
	}

}
