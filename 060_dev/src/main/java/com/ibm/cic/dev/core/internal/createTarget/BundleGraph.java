package com.ibm.cic.dev.core.internal.createTarget;

/**
 * This is used when we are computing closure recursively a single level deeper to get
 * nested bundles
 *
 */
public class BundleGraph extends GraphObject {

	
	public BundleGraph(String id, String version) {
		this.fId = id;
		this.fVersion = version;
	}

	public String getP2QueryId() {
		return fId;
	}

	/**
	 * Visits only this node, so children recorded under a bundle are not reached by a visitor.
	 */
	public void accept(GeneratorGraph.IGraphVisitor visitor) {
		visitor.visit(this);
	}

}
