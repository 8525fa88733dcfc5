package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.NLS;

/**
 * The kind of a feature: whether it is required, visible and selected by default. The name is the
 * value of the <code>kind</code> attribute in the metadata.
 */
public final class FeatureKind {

	public static final FeatureKind NOT_A_FEATURE_KIND = new FeatureKind("notAFeatureKind", false, false, false, NLS.FeatureKind_NotAFeatureKind); //$NON-NLS-1$
	public static final FeatureKind REQUIRED_VISIBLE = new FeatureKind("requiredAndVisible", true, true, true, NLS.FeatureKind_RequiredAndVisible); //$NON-NLS-1$
	public static final FeatureKind REQUIRED_NOT_VISIBLE = new FeatureKind("requiredAndNotVisible", true, false, true, NLS.FeatureKind_RequiredAndNotVisible); //$NON-NLS-1$
	public static final FeatureKind OPTIONAL_SELECTED = new FeatureKind("selectedByDefault", false, true, true, NLS.FeatureKind_SelectedByDefault); //$NON-NLS-1$
	public static final FeatureKind OPTIONAL_NOT_SELECTED = new FeatureKind("notSelectedByDefault", false, true, false, NLS.FeatureKind_NotSelectedByDefault); //$NON-NLS-1$
	public static final FeatureKind DYNAMICALLY_SELECTED = new FeatureKind("selectedByExpression", false, true, false, NLS.FeatureKind_SelectedByExpression); //$NON-NLS-1$

	private static final FeatureKind[] ALL = { REQUIRED_VISIBLE, REQUIRED_NOT_VISIBLE, OPTIONAL_SELECTED, OPTIONAL_NOT_SELECTED, DYNAMICALLY_SELECTED };

	private final String name;
	private final boolean required;
	private final boolean visible;
	private final boolean selectedByDefault;
	private final String label;

	private FeatureKind(String name, boolean required, boolean visible, boolean selectedByDefault, String label) {
		this.name = name;
		this.required = required;
		this.visible = visible;
		this.selectedByDefault = selectedByDefault;
		this.label = label;
	}

	/**
	 * Returns the kind with the given name, or NOT_A_FEATURE_KIND if no kind has that name.
	 */
	public static FeatureKind nameToFeatureKind(String name) {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(name)) {
				return ALL[i];
			}
		}
		return NOT_A_FEATURE_KIND;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return label;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSelectedByDefault() {
		return selectedByDefault;
	}

	public String toString() {
		return name;
	}
}
