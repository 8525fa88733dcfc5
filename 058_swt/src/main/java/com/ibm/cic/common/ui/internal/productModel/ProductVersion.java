/*
 * Wraps an offering together with its fragment, through which the repository and model are
 * reached; its fixes sit in a package-visible array that starts empty. Equality and hashing use
 * only the offering's identity and version, and adaptation hands out the offering except when it
 * is a phantom.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IOfferingReference;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.Version;

/**
 * One offering (one version of an offering id in one repository), with the fixes the repository holds for it.
 */
public class ProductVersion implements IAdaptable {

	private final ProductFragment fragment;

	private final IOffering offering;

	ProductFix[] fixes = new ProductFix[0];

	ProductVersion(ProductFragment fragment, IOffering offering) {
		this.fragment = fragment;
		this.offering = offering;
	}

	public ProductFragment getProductFragment() {
		return fragment;
	}

	public ProductModel getProductModel() {
		return fragment.getProductRepository().getProductModel();
	}

	public IOffering getOffering() {
		return offering;
	}

	public Version getVersion() {
		return offering.getVersion();
	}

	public String getDisplayableVersion() {
		// Phantom offerings skip the displayable form; a null or empty result falls back to the
		// version's own string.
		String version = offering instanceof PhantomOffering ? null : OfferingUtil.getDisplayableVersion(offering);
		return version != null && version.length() > 0 ? version : offering.getVersion().toString();
	}

	/** @return whether the repository recommends this version of the offering */
	public boolean isRecommended() {
		return offering instanceof IOfferingReference && ((IOfferingReference) offering).isRecommended();
	}

	public ProductFix[] getProductFixes() {
		return fixes;
	}

	/** Adapts to the offering (IOffering, IOfferingOrFix, IContent) and to its repository. */
	public Object getAdapter(Class adapter) {
		// IRepository is answered first, so even a phantom version adapts to its repository.
		if (adapter == IRepository.class) {
			return fragment.getProductRepository().getRepository();
		}
		// A phantom offering is never handed out; only this wrapper can match.
		if (offering instanceof PhantomOffering) {
			return adapter.isInstance(this) ? this : null;
		}
		if (adapter.isInstance(offering)) {
			return offering;
		}
		return adapter.isInstance(this) ? this : null;
	}

	/**
	 * The repository is not compared, so the same id and version found in two repositories are
	 * equal; BaseTreeNodeContentProvider.createChildNodes matches old nodes through this equality.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ProductVersion)) {
			return false;
		}
		ProductVersion other = (ProductVersion) obj;
		return other.offering.getIdentity().equals(offering.getIdentity())
				&& other.offering.getVersion().equals(offering.getVersion());
	}

	/**
	 * XOR of the two hashes stays consistent with equals, which uses the same two fields.
	 */
	public int hashCode() {
		return offering.getIdentity().hashCode() ^ offering.getVersion().hashCode();
	}

	public String toString() {
		return offering.getIdentity() + "_" + offering.getVersion(); //$NON-NLS-1$
	}
}
