/*
 * A fix of a repository, tied to the model version it is shown under. It labels itself, adapts to
 * the fix or its repository, and equals any other entry of the same fix id and version, whichever
 * version it hangs under.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A fix of a repository, under the version of the offering it applies to.
 */
public class ProductFix implements IAdaptable {

	private final ProductVersion productVersion;

	private final IFix fix;

	ProductFix(ProductVersion productVersion, IFix fix) {
		this.productVersion = productVersion;
		this.fix = fix;
	}

	public ProductVersion getProductVersion() {
		return productVersion;
	}

	public IFix getFix() {
		return fix;
	}

	public String getLabel() {
		String name = fix.getName();
		String id = fix.getIdentity().getId() + " " + fix.getVersion(); //$NON-NLS-1$
		// Example: name "Patch", id "x" and version 1.0.1 give "Patch (x 1.0.1)"; an empty or
		// absent name gives "x 1.0.1".
		return name != null && name.length() > 0 ? name + " (" + id + ")" : id; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isRecommended() {
		return FixProperty.isRecommended(fix);
	}

	/** Adapts to the fix (IFix, IOfferingOrFix, IContent) and to its repository. */
	public Object getAdapter(Class adapter) {
		if (adapter == IRepository.class) {
			return fix.getRepository();
		}
		// Any type the fix itself implements returns the fix; only after that is this wrapper
		// tried.
		if (adapter.isInstance(fix)) {
			return fix;
		}
		return adapter.isInstance(this) ? this : null;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProductFix)) {
			return false;
		}
		ProductFix other = (ProductFix) obj;
		return other.fix.getIdentity().equals(fix.getIdentity()) && other.fix.getVersion().equals(fix.getVersion());
	}

	public int hashCode() {
		return fix.getIdentity().hashCode() ^ fix.getVersion().hashCode();
	}

	public String toString() {
		return fix.getIdentity() + "_" + fix.getVersion(); //$NON-NLS-1$
	}
}
