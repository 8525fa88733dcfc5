package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the versions of the offering types of a mask (an OR of the constants), the versions that stand for missing
 * offerings (PHANTOM) and the fixes (FIX); other nodes are shown when they have a child shown.
 */
public class ProductOfferingFilter extends ViewerFilter {

	public static final int ORIGINAL = 1;
	public static final int CUSTOM = 2;
	public static final int LICENSE = 4;
	public static final int PHANTOM = 8;
	public static final int FIX = 16;

	private final int mask;

	public ProductOfferingFilter(int mask) {
		this.mask = mask;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Object content = ((ITreeNode) element).getObject();
		if (content instanceof ProductVersion) {
			return selectVersion((ProductVersion) content);
		}
		if (content instanceof ProductFix) {
			return (mask & FIX) != 0;
		}
		if (content instanceof ProductFragment) {
			return anySelected(((ProductFragment) content).getProductVersions());
		}
		if (content instanceof Product) {
			return anySelected(((Product) content).getProductVersions());
		}
		return true;
	}

	private boolean anySelected(ProductVersion[] versions) {
		for (int i = 0; i < versions.length; i++) {
			if (selectVersion(versions[i])) {
				return true;
			}
		}
		return false;
	}

	private boolean selectVersion(ProductVersion version) {
		if (version.getOffering() instanceof PhantomOffering) {
			return (mask & PHANTOM) != 0 && (mask & FIX) != 0 && version.getProductFixes().length > 0;
		}
		OfferingProperty.Type type = OfferingProperty.getType(version.getOffering());
		if (type == OfferingProperty.Type.CUSTOM) {
			return (mask & CUSTOM) != 0;
		}
		if (type == OfferingProperty.Type.LICENSE) {
			return (mask & LICENSE) != 0;
		}
		return (mask & ORIGINAL) != 0;
	}
}
