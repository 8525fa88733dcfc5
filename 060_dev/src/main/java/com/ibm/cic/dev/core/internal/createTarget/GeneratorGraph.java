/*
 * Builds and resolves a graph of features, and optionally bundles, against an author repository
 * search. Callers add root features with addRootFeature and then call resolve, which looks up each
 * root's P2 unit and walks its requirements. Each newly met feature or bundle becomes a child node
 * that is resolved in turn. Visitors walk the graph through accept: find locates a node by its
 * unit so that a unit is added only once, and FeatureIdSearch locates a feature by id so that
 * separate requirements on one feature share a node and combine their version ranges.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class GeneratorGraph {

	/**
	 * Top-level nodes; addRootFeature only ever adds FeatureGraph instances here.
	 */
	private ArrayList fRoots = new ArrayList();
	
	
	/**
	 * Set by each resolve call and read throughout the recursive walk; when it is false, only
	 * feature group requirements are followed.
	 */
	private boolean fResolveNestedBundles;
	
	/**
	 * Compares ids only and ignores versions; each root is checked itself before its subtree is
	 * searched.
	 */
	private GraphObject findExistingFeature(String id) {
		Iterator iter = fRoots.iterator();
		while (iter.hasNext()) {
			IGraphObject obj = (IGraphObject)iter.next();
			if (obj instanceof FeatureGraph) {
				GraphObject fg = (GraphObject)obj;
				if (fg.getId().equals(id))
					return fg;
				
				FeatureIdSearch search = new FeatureIdSearch(id);
				fg.accept(search);
				if (search.getMatch() != null) {
					return search.getMatch();
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param id
	 * @param version
	 * @param includeTolerance may be null
	 * @return
	 */
	public GraphObject addRootFeature(String id, String version, String includeTolerance) {
		// An existing root with the same id and version is reused, so repeated calls only add
		// ranges to one node.
		GraphObject ret = findOrCreateFeatureGraph(id, version);
		if (includeTolerance != null) {
			VersionRange r = new VersionRange(includeTolerance);
			// A wildcard tolerance adds no requirement and leaves the node unconstrained.
			if (!CoreNomenclature.WILDCARD_VERSION_RANGE.equals(r))
				ret.addInclusionRequirement(r);
		}
		return ret;
	}
	
	private GraphObject findOrCreateFeatureGraph(String id, String ver) {
		Iterator iter = fRoots.iterator();
		while (iter.hasNext()) {
			GraphObject obj = (GraphObject)iter.next();
			if (obj.getId().equals(id) && obj.getVersionStr().equals(ver)) {
				return obj;
			}
		}
		
		GraphObject ret = new FeatureGraph(id, ver);
		fRoots.add(ret);
		return ret;
	}
	
	
	/**
	 * Non-OK statuses from the roots accumulate, and resolution stops after the first root whose
	 * status makes the collected status match ERROR.
	 */
	public IStatus resolve(IAuthorRepositorySearch search, boolean nestedBundleDeps, IOpLogger log, 
			IProgressMonitor monitor) {
		MultiStatus ms = OpUtils.newMultiStatus();
		
		this.fResolveNestedBundles = nestedBundleDeps;
		
		Iterator iter = fRoots.iterator();
		while (iter.hasNext()) {
			IGraphObject obj = (IGraphObject)iter.next();
			/**
			 * We should have only gotten top level features, traversal of the graph will recurse from there.
			 */
			if (obj instanceof FeatureGraph) {
				GraphObject f = (GraphObject)obj;
				IStatus rs = resolveFeature(f, search, log, monitor);
				if (!rs.isOK()) {
					OpUtils.addToStatus(ms, rs);
				}
				if (ms.matches(IStatus.ERROR)) {
					return ms;
				}
			}
		}
		return ms;
	}
	
	
	private IStatus resolveFeature(GraphObject feature, IAuthorRepositorySearch search, IOpLogger log,
			IProgressMonitor monitor) {
		
		// A root has no unit until it is resolved here; its version string is then replaced by the
		// version of the unit that was found.
		if (feature.getUnit() == null) {
			IP2InstallUnit featureGroup = getP2Unit(search, feature.getP2QueryId(), feature.getVersionStr());
			if (featureGroup == null) {
				return CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.GeneratorGraph_unableToLocateP2IU, feature.getId(),
						feature.getVersionStr()), null);
			}
			feature.setUnit(featureGroup);
			feature.fVersion = featureGroup.getVersionStr();
		}
		
		IP2Require[] reqs = feature.getUnit().getRequires();
		for (int i = 0; i < reqs.length; i++) {
			
			// Without nested bundle resolution, only requirements on feature groups are followed.
			if (!fResolveNestedBundles && !P2Tools.isFeatureGroup(reqs[i])) {
				continue;
			}
			
			if (EclipseFoundationMesses.isIgnorableRequirement(reqs[i])) {
				continue;
			}
			
			// An unresolved optional requirement is skipped silently, while an unresolved
			// mandatory one ends this feature with an error.
			IP2InstallUnit resolved = search.findP2Unit(reqs[i]);
			if (resolved != null) {
				IStatus s = handleResolved(resolved, reqs[i], search, log, feature);
				if (s.matches(IStatus.ERROR))
					return s;
			} else if (!reqs[i].isOptional()) {
				return CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.GeneratorGraph_unableToResolveP2ReqForFeature,
								reqs[i].toString(), feature.getUnit().toString()), null);
			}
		}

		return Status.OK_STATUS;
	}
	
	private IStatus handleResolved(IP2InstallUnit resolved, IP2Require req, IAuthorRepositorySearch search, IOpLogger log, GraphObject parent) {
		// at this point we don't really care about optional
		if (resolved != null) {

			// A unit already in the graph is not added or resolved again, which keeps cycles and
			// shared dependencies from being walked twice.
			IGraphObject known = find(resolved);
			if (known != null) {
				// we've already seen it
				return Status.OK_STATUS;
			}

			if (P2Tools.isEclipseFeature(resolved)) {
				// Nodes hold the feature id without the feature group segments; getP2QueryId adds
				// them back.
				String featId = P2Tools.stripFeatureGroupSegments(resolved.getId());
				
				GraphObject depGraph = findExistingFeature(featId);
				if (depGraph == null) {

					// A new feature becomes a child of the requiring node, takes the requirement's
					// range, and is resolved right away with its own progress monitor.
					depGraph = parent.newFeatureDependency(featId, resolved.getVersionStr());
					depGraph.setUnit(resolved);
					depGraph.addInclusionRequirement(req.getRange());

					return resolveFeature(depGraph, search, log, new NullProgressMonitor());
				} else {
					if (depGraph.getUnit() == null) {
						depGraph.setUnit(resolved);
						depGraph.fVersion = resolved.getVersionStr();
					}
					
					// it's not uncommon for two or more children to require the
					// same feature with multiple requirements
					// if the version matches everything to date, we're ok to
					// proceed forward

					depGraph.addInclusionRequirement(req.getRange());
					// Example: if one requirer asked for [1.0,2.0) and another for [1.5,3.0], the
					// node's version must fall in [1.5,2.0), or an error is returned.
					if (!depGraph.meetsRequirements()) {
						return CICDevCore.getDefault().createErrorStatus(
								Messages.bind(Messages.GeneratorGraph_unableToSolveDep, depGraph.getId(),
										depGraph.acceptableRange().toString()), null);
					}

					// Not processing again, no need to recurse into
					// resolveFeature
					return Status.OK_STATUS;
				}
			} else if (fResolveNestedBundles && P2Tools.isBundleIU(resolved)) {

				// Bundles are added only when nested resolution is on. They are always new
				// children, because units already in the graph returned earlier.
				BundleGraph bundleDep = parent.newBundleDependency(resolved.getId(), resolved.getVersionStr());
				bundleDep.setUnit(resolved);
				bundleDep.addInclusionRequirement(req.getRange());

				return resolveBundle(bundleDep, search, log);
			}
		}
		return Status.OK_STATUS;
	}

	private IStatus resolveBundle(BundleGraph bundle, IAuthorRepositorySearch search, IOpLogger log) {
		IP2Require[] reqs = bundle.getUnit().getRequires();
		for (int i = 0; i < reqs.length; i++) {
			
			//skip java packages
			if (reqs[i].getNamespace().equals("java.package")) {
				continue;
			}
			// Found units are handed to handleResolved just as for features, so a bundle can pull
			// in further bundles or features.
			IP2InstallUnit resUnit = search.findP2Unit(reqs[i]);
			if (resUnit != null) {
				IStatus s = handleResolved(resUnit, reqs[i], search, log, bundle);
				if (s.matches(IStatus.ERROR))
					return s;
			} else if (!reqs[i].isOptional()) {
				return CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.GeneratorGraph_unableToResolveP2ReqForBundle,
								reqs[i].toString(), bundle.getUnit().toString()), null);
			}
		}
		return Status.OK_STATUS;
	}
	
	public IGraphObject[] getRoots() {
		return (IGraphObject[]) fRoots.toArray(new IGraphObject[fRoots.size()]);
	}
	
	private IP2InstallUnit getP2Unit(IAuthorRepositorySearch search, String id, String version) {
		IP2InstallUnit featureGroup = search.findP2Unit(id, version);
		return featureGroup;
	}

	/**
	 * Walks each root's subtree and matches on unit equality, and the search ends after the first
	 * root whose traversal sets Found. A bundle node's accept visits only the bundle itself, so
	 * nodes below a bundle are not reached.
	 */
	private IGraphObject find(IP2InstallUnit unit) {
		
		final IP2InstallUnit toFind = unit;
		
		GraphSearchVisitor searchVisitor = new GraphSearchVisitor() {
			public boolean visit(IGraphObject obj) {
				if (obj.getUnit() != null &&
						obj.getUnit().equals(toFind)) {
					Found = obj;
					// Returning false stops the walk below this node only.
					return false;
				}
				return true;
			}
		};
		
		Iterator iter = fRoots.iterator();
		while (iter.hasNext()) {
			IGraphObject n = (IGraphObject) iter.next();
			n.accept(searchVisitor);
			if (searchVisitor.Found != null)
				return searchVisitor.Found;
		}
		return null;
	}
	
	
	/**
	 * The anonymous visitor in find writes its match into this field.
	 */
	private abstract class GraphSearchVisitor implements IGraphVisitor {
		IGraphObject Found;
	}
	
	
	private static class FeatureIdSearch implements IGraphVisitor {
		
		private GraphObject fFound;

		private String fSearchId;
		
		FeatureIdSearch(String id) {
			fSearchId = id;
		}
		
		/**
		 * Only feature nodes are compared, and their ids must match exactly.
		 */
		public boolean visit(IGraphObject object) {
			if (object instanceof FeatureGraph) {
				if (((GraphObject)object).getId().equals(fSearchId)) {
					this.fFound = (GraphObject)object;
					return false;
				}
			}
			return true;
		}
		
		public GraphObject getMatch() {
			return fFound;
		}
	}
	
	
	
	
	public static interface IGraphVisitor {
		/**
		 * 
		 * @param object
		 * @return true to continue traversing down, false if rest of the graph can be ignored
		 */
		boolean visit(IGraphObject object);
	}
	
	public static interface IGraphObject {
		public void accept(IGraphVisitor visitor);
		public String getId();
		public Version getVersion();
		public String getVersionStr();
		
		public String getP2QueryId();
		
		public IP2InstallUnit getUnit();
		public IGraphObject[] getDependencies();
	}
	
}
