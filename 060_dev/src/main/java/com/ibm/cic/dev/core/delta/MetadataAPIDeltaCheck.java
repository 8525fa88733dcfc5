/*
 * Runs the compatibility rules picked for a compare configuration over a delta entry tree and
 * merges every problem status they report into one multi-status. The constructor loads the rules
 * once, and each check call builds a new visitor that holds them, walks the entry tree and returns
 * the merged result.
 */
package com.ibm.cic.dev.core.delta;

import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.ext.ComparisonRuleExtension;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Runs the active compatibility rules on a delta entry tree and collects
 * the statuses of the rules that report a problem
 */
public class MetadataAPIDeltaCheck {
	private ICompareConfiguration fConfig;
	private ICompatibilityRule[] fCompRules;
	
	public MetadataAPIDeltaCheck(ICompareConfiguration config) {
		fConfig = config;	
		ComparisonRuleExtension ruleExt = new ComparisonRuleExtension();
		// The rule set is fixed here, so a rule chosen for this configuration stays active for
		// every later check.
		fCompRules = ruleExt.getRules(fConfig);
	}
	
	public IStatus check(IDeltaEntry entry) {
		// A fresh visitor per call keeps statuses from earlier checks out of this result.
		CompVisitor  v = new CompVisitor();
		for (int i = 0; i < fCompRules.length; i++) {
			v.addRule(fCompRules[i]);
		}
		
		entry.acceptVisitor(v);
		return v.Status;		
	}
		
	public ICompatibilityRule[] getActiveRules() {
		return fCompRules;
	}
	
	private class CompVisitor implements IDeltaEntry.IDeltaEntryVisitor {
		ArrayList fRules = new ArrayList(2);
		MultiStatus Status = OpUtils.newMultiStatus();
		
        public CompVisitor() {
        }

		public void addRule(ICompatibilityRule rule) {
			fRules.add(rule);
		}
		
		public boolean visit(IDeltaEntry entry) {
			Iterator iter = fRules.iterator();		
			while(iter.hasNext()) {
				ICompatibilityRule rule = (ICompatibilityRule)iter.next();				
				// A rule runs only where appliesTo accepts the entry's source and target, and only
				// non-OK results are merged.
				if (rule.appliesTo(entry.getSource(), entry.getTarget())) {					
					IStatus s = rule.check(fConfig, entry);
					if (!s.isOK()) {
						OpUtils.addToStatus(Status, s);
					}
				}
			}
			return true;
		}
		
	}
}
