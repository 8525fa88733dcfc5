/*
 * Rule for installable units that ties a version change to a content change. check decides from
 * the entry's own "version" attribute whether content should differ, then checkExpected compares
 * that with hasDelta. An unchanged version with changed content adds an error, a changed version
 * with unchanged content adds a warning, and an entry without a target passes. Findings are
 * collected in a multi-status, so a clean result is an empty one.
 */
package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.dev.core.delta.BaseCompatibilityRule;
import com.ibm.cic.dev.core.delta.ICompareConfiguration;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class IUDeltaCheck extends BaseCompatibilityRule {
	
	/**
	 * Expectation codes returned by getVersionDeltaExpectation, which only need to differ from
	 * each other.
	 */
	private static final byte NO_DELTA = 1, DELTA = 2;

	public IUDeltaCheck() {
		addIgnoreTopAttribute("version"); //$NON-NLS-1$
	}
	
	public IStatus check(ICompareConfiguration config, IDeltaEntry entry) {
		byte expected = getVersionDeltaExpectation(entry);
		return checkExpected(entry, expected);
	}
	
	private IStatus checkExpected(IDeltaEntry entry, byte expected) {
		MultiStatus ms = OpUtils.newMultiStatus();
		// With no target there is nothing to compare, so the plain OK status is returned instead
		// of the empty multi-status.
		if(entry.getTarget() == null) {
			return Status.OK_STATUS;
		}
		if(expected == NO_DELTA) {
			if(hasDelta(entry)) {
				String msg = Messages.bind(Messages.SimpleDeltaCompatibilityCheck_ruleSameVerDiffContent, getTypeString(entry.getSource()), entry.getSource().getDisplayString());
				IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", buildDeltaMessage(IStatus.ERROR, msg, entry, true, -1)); //$NON-NLS-1$
				ms.add(err);
			}
		} else if(expected == DELTA) {
			//If version has been incremented and there is no delta, put a warning out there
			if(!hasDelta(entry)) {
				String msg = Messages.bind(Messages.SimpleDeltaCompatibilityCheck_ruleDiffVerSameContent, new Object[] { getTypeString(entry.getSource()), entry.getSource().getDisplayString(), entry.getTarget().getDisplayString()});
				IStatus warn = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", buildDeltaMessage(IStatus.WARNING, msg, entry, true, -1)); //$NON-NLS-1$
				ms.add(warn);
			}
		}
		return ms;
	}

	private boolean hasDelta(IDeltaEntry entry) {
		boolean hasDelta = areTopAttributesChanged(entry);
		if(!hasDelta) {
			IXMLDelta[] children = entry.getXMLDelta().getChildren();
			for(int i = 0; i < children.length; i++) {
				IXMLDelta d = children[i];
				// Only child deltas flagged as a child change, an addition or a removal count
				// here, so an attribute child whose only flag is a value change is not counted.
				if(d.hasDelta(IXMLDelta.CHILD_CHANGE) || d.hasDelta(IXMLDelta.ADDED) || d.hasDelta(IXMLDelta.REMOVED)) {
					hasDelta = true;
					break;
				}
			}
		}
		return hasDelta;
	}
	
	public boolean appliesTo(IAuthorItem src, IAuthorItem target) {
		return (src instanceof IAuthorInstallableUnit);
	}
	
	private byte getVersionDeltaExpectation(IDeltaEntry entry) {
		// With DeltaEntry, an added, removed or value-changed version attribute each select DELTA.
		if(entry.isAttributeChanged("version")) { //$NON-NLS-1$
			return DELTA; 
		}
		return NO_DELTA; 
	}
}
