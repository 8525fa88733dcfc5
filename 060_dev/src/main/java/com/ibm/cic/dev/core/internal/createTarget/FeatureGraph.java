/*
 * Represents a feature node in the dependency graph; it compares by id and version and queries P2
 * through the feature group id derived from its own id.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.Iterator;

public class FeatureGraph extends GraphObject {

	public FeatureGraph(String id, String version) {
		this.fId = id;
		this.fVersion = version;
		fDependencies = new ArrayList(2);
	}

	/**
	 * Visits this node first and descends into its child nodes only when the visitor returns true.
	 */
	public void accept(GeneratorGraph.IGraphVisitor visitor) {
		boolean res = visitor.visit(this);
		if (!res)
			return;
		Iterator iter = fDependencies.iterator();
		while (iter.hasNext()) {
			GeneratorGraph.IGraphObject gro = (GeneratorGraph.IGraphObject) iter
					.next();
			gro.accept(visitor);
		}
	}

	/**
	 * Unlike the base class, equality here needs both the id and the version to match.
	 */
	public boolean equals(Object other) {
		if (other instanceof FeatureGraph) {
			GraphObject o = (GraphObject) other;
			if (fId.equals(o.fId) && fVersion.equals(o.fVersion)) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return Util.hashCode(new Object[] { fId, fVersion });
	}

	public String getP2QueryId() {
		return P2Tools.toFeatureGroupId(fId);
	}

}
