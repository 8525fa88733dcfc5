package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.IIdentity;

import org.osgi.framework.Version;

/**
 * One offering id across every repository of the product model: the versions the repositories hold.
 */
public class Product {

	private final IIdentity identity;

	ProductVersion[] versions = new ProductVersion[0];

	Product(IIdentity identity) {
		this.identity = identity;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	/** @return the versions of every repository, the newest first */
	public ProductVersion[] getProductVersions() {
		return versions;
	}

	/** @return the first version (in the repositories' order) of that version number, or null */
	public ProductVersion findVersion(Version version) {
		for (int i = 0; i < versions.length; i++) {
			if (versions[i].getVersion().equals(version)) {
				return versions[i];
			}
		}
		return null;
	}

	public String getLabel() {
		return versions.length > 0 ? versions[0].getProductFragment().getLabel() : identity.getId();
	}

	public boolean equals(Object obj) {
		return obj instanceof Product && ((Product) obj).identity.equals(identity);
	}

	public int hashCode() {
		return identity.hashCode();
	}

	public String toString() {
		return getLabel();
	}
}
