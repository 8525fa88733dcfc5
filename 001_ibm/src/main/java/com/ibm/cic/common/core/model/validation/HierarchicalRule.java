package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.utils.MultiStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Holds nested rules in the order they were added and hands each call on to every one of them,
 * so one walk of the model serves several rules.
 */
public class HierarchicalRule {

	/**
	 * One call made on a nested rule.
	 */
	public interface ICallable {
		IStatus invoke(IValidationRule rule);
	}

	private final List rules = new ArrayList();

	public void addNestedRule(IValidationRule rule) {
		rules.add(rule);
	}

	public void initializeSubRules() {
		for (Iterator it = rules.iterator(); it.hasNext();) {
			((IValidationRule) it.next()).initialize();
		}
	}

	public void completeSubRules() {
		for (Iterator it = rules.iterator(); it.hasNext();) {
			((IValidationRule) it.next()).complete();
		}
	}

	/**
	 * Makes the call on every nested rule. OK when all of them pass; the status of the one rule
	 * that did not pass; else the statuses of all that did not pass, together.
	 */
	public IStatus invokeSubRules(ICallable callable) {
		List failed = new ArrayList();
		for (Iterator it = rules.iterator(); it.hasNext();) {
			IStatus status = callable.invoke((IValidationRule) it.next());
			if (!status.isOK())
				failed.add(status);
		}
		if (failed.isEmpty())
			return Status.OK_STATUS;
		if (failed.size() == 1)
			return (IStatus) failed.get(0);
		MultiStatus result = new MultiStatus();
		result.addAll(failed);
		return result;
	}
}
