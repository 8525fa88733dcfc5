/*
 * Groups one repository's versions of one offering id and takes its label from those versions'
 * information. Two fragments are equal when both id and repository match; the hash uses the id
 * alone, which stays consistent with that.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The versions of one offering id in one repository.
 */
public class ProductFragment implements IAdaptable {

	private final ProductRepository productRepository;

	private final IIdentity identity;

	/**
	 * Filled by the product model, sorted newest first, and of equal versions a held offering
	 * before a phantom.
	 */
	ProductVersion[] versions = new ProductVersion[0];

	ProductFragment(ProductRepository productRepository, IIdentity identity) {
		this.productRepository = productRepository;
		this.identity = identity;
	}

	public ProductRepository getProductRepository() {
		return productRepository;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	/** @return the versions, the newest first */
	public ProductVersion[] getProductVersions() {
		return versions;
	}

	/** @return the information of the newest version that is not a phantom (else of the newest) */
	public Information getInformation() {
		// The first held offering found is the newest one, since the list is sorted newest first;
		// a fragment of phantoms only, which only fixes create, falls back to the newest phantom,
		// and an empty one gives null.
		for (int i = 0; i < versions.length; i++) {
			if (!(versions[i].getOffering() instanceof PhantomOffering)) {
				return versions[i].getOffering().getInformation();
			}
		}
		return versions.length > 0 ? versions[0].getOffering().getInformation() : null;
	}

	public String getLabel() {
		Information info = getInformation();
		String name = info != null ? info.getName() : null;
		// An empty or absent name falls back to the offering id.
		return name != null && name.length() > 0 ? name : identity.getId();
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IRepository.class) {
			return productRepository.getRepository();
		}
		return adapter.isInstance(this) ? this : null;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProductFragment)) {
			return false;
		}
		ProductFragment other = (ProductFragment) obj;
		return other.identity.equals(identity) && other.productRepository.equals(productRepository);
	}

	public int hashCode() {
		return identity.hashCode();
	}

	public String toString() {
		return getLabel();
	}
}
