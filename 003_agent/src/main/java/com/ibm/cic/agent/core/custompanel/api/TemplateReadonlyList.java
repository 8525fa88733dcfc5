package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A composite item for listing values, one per line.
 */
public class TemplateReadonlyList extends TemplateWidget<TemplateReadonlyList> {

	private final List<String> labels = new ArrayList<String>();

	TemplateReadonlyList() {
	}

	/**
	 * Labels are kept in insertion order and duplicates are allowed.
	 */
	public TemplateReadonlyList element(String label) {
		labels.add(label);
		return this;
	}

	public TemplateReadonlyList elements(String... labelsToAdd) {
		labels.addAll(Arrays.asList(labelsToAdd));
		return this;
	}

	public TemplateReadonlyList clear() {
		labels.clear();
		return this;
	}

	public String[] getLabels() {
		// Returns a copy; changing the array leaves this list unchanged.
		return labels.toArray(new String[labels.size()]);
	}

	/**
	 * @deprecated Not supported by {@link TemplateReadonlyList}.
	 */
	@Override
	@Deprecated
	public TemplateReadonlyList displayLabel(String label) {
		// This list has no label of its own; this always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * @deprecated Not supported by {@link TemplateReadonlyList}.
	 */
	@Override
	@Deprecated
	public String getDisplayLabel() {
		throw new UnsupportedOperationException();
	}

}
