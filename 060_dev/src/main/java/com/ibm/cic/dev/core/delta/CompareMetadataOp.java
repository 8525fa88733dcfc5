/*
 * Compares matched pairs of authoring content and runs the active compatibility rules on each
 * pair. A directive with only a target is logged as new content, and one with only a source is
 * logged as removed. Otherwise a delta is computed between source and target and checked by the
 * rules. Each check status is both logged and merged into the returned MultiStatus.
 */
package com.ibm.cic.dev.core.delta;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CompareMetadataOp {
	private ICompareConfiguration fConfig;
	private IOpLogger fLog;
	private boolean fIgnoreInstallS;
	
	public CompareMetadataOp(IOpLogger log, ICompareConfiguration config, boolean ignoreInstallSize) {
		fLog = log;
		fIgnoreInstallS = ignoreInstallSize;
		fConfig = config;
	}
	
	/**
	 * The monitor gets one unit per directive, but only directives that reach a delta computation
	 * consume a sub-monitor unit.
	 */
	public IStatus execute(CompareDirective[] comps, IProgressMonitor monitor) {
		monitor = OpUtils.checkMonitor(monitor);
		MultiStatus ms = OpUtils.newMultiStatus();
		
		monitor.beginTask(Messages.CompareMetadataOp_statusComparing, comps.length);
		
		DeltaProcessor delta = new DeltaProcessor();
		delta.setIgnoreInstallSize(fIgnoreInstallS);
		// The rule set comes from the configuration and is fixed for the whole run. It is logged
		// once before any comparison.
		MetadataAPIDeltaCheck checker = new MetadataAPIDeltaCheck(fConfig);
		 ICompatibilityRule[] rules = checker.getActiveRules();
		
		dumpRules(rules);
		
		try {
			for (int i = 0; i < comps.length; i++) {
				IAuthorContent source = comps[i].getMatch().Source;
				IAuthorContent target = comps[i].getMatch().Target;
				
				if (source == null && target != null) {
					String msg = Messages.bind(Messages.CompareMetadataOp_NewTargetContent, target.getDisplayString());
					fLog.logInfo(msg);
				} else if (source != null && target == null) {
					String msg = Messages.bind(Messages.CompareMetadataOp_RemovedTargetContent, source.getDisplayString());
					fLog.logInfo(msg);
				} else {
					fLog.logInfo(Messages.bind(Messages.CompareMetadataOp_msgCompVersions, 
						new Object[] {
							comps[i].getMatch().Source.getDisplayString(),
							(comps[i].getMatch().Target != null) ? comps[i].getMatch().Target.getDisplayString() : Messages.CompareMetadataOp_nothing 
						}));
					if (comps[i].getMatch().Target != null) {
						SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
						// Reads the directive's match field directly, which is the same Match that
						// getMatch returns.
						IDeltaEntry entry = delta.compute(comps[i].m.Source, comps[i].m.Target);
						// A rule failure does not stop the loop; every pair is checked and all
						// statuses are accumulated.
						IStatus s = checker.check(entry);
						OpUtils.addToStatus(ms, s);
						fLog.logStatus(s);
						sub.done();
					}
				}
			}
			
			// The finally block ends the monitor on both normal return and exceptions.
			return ms;
		} finally {
			monitor.done();
		}
	}
	
	private void dumpRules(ICompatibilityRule[] rules) {
		fLog.logInfo("Active Compare Rules:"); //$NON-NLS-1$
		for (int i = 0; i < rules.length; i++) {
			fLog.logInfo(new StringBuilder("     id: ").append(rules[i].getId()).toString()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Either side may be null; execute reads a null side as content that was added or removed.
	 */
	public static Match createMatch(IAuthorContent source, IAuthorContent target) {
		Match m = new Match();
		m.Source = source;
		m.Target = target;
		return m;
	}
	
	public static class Match {
		public IAuthorContent Source;
		public IAuthorContent Target;
	}
	
	/**
	 * A directive for which objects to compare
	 */
	public static class CompareDirective {
		/**
		 * Fixed at construction, either from a given Match or from a new one built by createMatch.
		 */
		private Match m;
		
		public CompareDirective(Match match) {
			m = match;
		}
		
		public CompareDirective(IAuthorContent source, IAuthorContent target) {
			m = createMatch(source, target);
		}
		
		public Match getMatch() {
			return m;
		}
	}
}
