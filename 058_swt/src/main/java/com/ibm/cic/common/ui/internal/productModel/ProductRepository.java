/*
 * Wraps one repository for the product model and holds its fragments in a package-visible array
 * that starts empty; equality, hashing and the label all come from the wrapped repository.
 */
package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A repository of the product model, with the offerings it holds grouped by id (its fragments).
 */
public class ProductRepository implements IAdaptable {

	private final ProductModel productModel;

	private final IRepository repository;

	ProductFragment[] fragments = new ProductFragment[0];

	ProductRepository(ProductModel productModel, IRepository repository) {
		this.productModel = productModel;
		this.repository = repository;
	}

	public ProductModel getProductModel() {
		return productModel;
	}

	public IRepository getRepository() {
		return repository;
	}

	/**
	 * Falls back to the location when the repository's name is null or empty.
	 */
	public String getLabel() {
		String name = repository.getName();
		return name != null && name.length() > 0 ? name : repository.getLocationStr();
	}

	public ProductFragment[] getProductFragments() {
		return fragments;
	}

	/**
	 * The repository is tried before this wrapper, so a type that both match yields the
	 * repository.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.isInstance(repository)) {
			return repository;
		}
		return adapter.isInstance(this) ? this : null;
	}

	/**
	 * Wrappers of equal repositories are equal whatever their models or fragments, and hashCode
	 * uses the same repository.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ProductRepository && ((ProductRepository) obj).repository.equals(repository);
	}

	public int hashCode() {
		return repository.hashCode();
	}

	public String toString() {
		return getLabel();
	}
}
