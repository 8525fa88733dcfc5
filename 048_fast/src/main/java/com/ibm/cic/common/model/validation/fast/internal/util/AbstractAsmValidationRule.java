/*
 * Adapts the generic validation-rule entry point to checks on assemblies. execute(Object,
 * Object[]) returns OK when the rule is suppressed or the object is not an IAssembly, and
 * otherwise hands off to one of two abstract execute overloads, picked by how many contexts there
 * are and their types. Subclasses supply getRule, which isSuppressed looks up through
 * ValidationUtil.
 */
package com.ibm.cic.common.model.validation.fast.internal.util;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.validation.IValidationRule;
import com.ibm.cic.common.core.model.validation.ValidationUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractAsmValidationRule implements IValidationRule {

	public void initialize() {
	}

	public final IStatus execute(Object object, Object[] contexts) {
		if (isSuppressed()) {
			return Status.OK_STATUS;
		}

		if (! (object instanceof IAssembly)) {
			return Status.OK_STATUS;
		}

		IAssembly assembly = (IAssembly) object;

		// One context must be a content selector; two must be an included entity followed by a
		// shareable entity, so the order of the array matters.
		if (contexts.length == 1) {
			if (contexts[0] instanceof IContentSelector) {
				// The assembly is passed as the container of the one-selector overload.
				return execute(assembly, (IContentSelector) contexts[0]);
			} 
		} else if(contexts.length == 2) {
			if (contexts[0] instanceof IIncludedShareableEntity && contexts[1] instanceof IShareableEntity) {
				return execute(assembly, (IIncludedShareableEntity) contexts[0], (IShareableEntity) contexts[1]);
			}
		}

		// Reached for an empty array, three or more contexts, or any type mismatch, such as a
		// single context that is not an IContentSelector.
		throw new IllegalArgumentException("Did not understand the arguments"); //$NON-NLS-1$
	}

	public void complete() {
	}

	protected abstract int getRule();

	public abstract IStatus execute(IShareableEntity container, IContentSelector selector);

	public abstract IStatus execute(IAssembly asm, IIncludedShareableEntity incl, IShareableEntity test);
	
	public final boolean isSuppressed() {
		return ValidationUtil.isRuleSuppressed(getRule());
	}

}
