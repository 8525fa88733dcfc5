package com.ibm.cic.dev.core.delta;

import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.model.IAuthorItem;

import org.eclipse.core.runtime.IStatus;

/**
 * A rule of API compatibility between two versions of metadata, contributed through
 * com.ibm.cic.dev.core.CompareRule.
 */
public interface ICompatibilityRule {

	public String getId();

	/** Whether the rule checks this pair of source and target items. */
	public boolean appliesTo(IAuthorItem source, IAuthorItem target);

	/** The problems of the change the entry records; OK when it is compatible. */
	public IStatus check(ICompareConfiguration config, IDeltaEntry entry);
}
