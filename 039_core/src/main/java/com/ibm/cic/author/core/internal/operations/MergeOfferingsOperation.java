/*
 * Builds one custom offering from a list of contributor offerings. execute creates the offering
 * and its assembly with the given id and version, then resolves each contributor in list order.
 * For each contributor it copies any properties the new offering lacks, includes the contributor's
 * assembly pinned to its exact version, and adds a feature group that mirrors the contributor's
 * feature tree under a required, visible root group. After the loop it attaches the assembly and
 * root, sets the type to custom and the lineage, and only then stores the result for
 * getNewOffering.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.Messages;
import com.ibm.cic.author.core.internal.cicmodel.ContributedFeature;
import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.ICicModelFactory;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Merges offerings into one new (custom) offering: its information as given; its assembly includes each
 * contributing offering's assembly; its feature group holds, for each contributor, a group of copies of the
 * contributor's features; its properties are the contributors' (the first one's where they differ), with its type
 * custom and its lineage the contributors' ids and versions.
 */
public class MergeOfferingsOperation {

	private final IIdentity id;
	private final Version version;
	private final String name;
	private final String displayVersion;
	private final String vendor;
	private final String description;
	private final List offerings;

	/**
	 * Remains null until execute has run to its end.
	 */
	private IOffering newOffering;

	public MergeOfferingsOperation(IIdentity id, Version version, String name, String displayVersion, String vendor,
			String description, List offerings) {
		this.id = id;
		this.version = version;
		this.name = name;
		this.displayVersion = displayVersion;
		this.vendor = vendor;
		this.description = description;
		this.offerings = offerings;
	}

	public MergeOfferingsOperation(String id, String version, String name, String displayVersion, String vendor,
			String description, List offerings) {
		// new Version(String) throws IllegalArgumentException when the version string is not a
		// valid OSGi version.
		this(new SimpleIdentity(id), new Version(version), name, displayVersion, vendor, description, offerings);
	}

	public void execute(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		ICicModelFactory factory = CicFactory.getInstance();
		IOffering offering = factory.createOffering(id, version);
		offering.setInformation(new Information(name, displayVersion, description, vendor));
		IAssembly assembly = factory.createAssembly(id, version);
		IFeatureGroup root = factory.createFeatureGroup();
		root.setKind(FeatureKind.REQUIRED_VISIBLE);
		// One lineage slot per contributor, filled at index ix in list order.
		OfferingProperty.VersionedId[] lineage = new OfferingProperty.VersionedId[offerings.size()];
		monitor.beginTask("", offerings.size()); //$NON-NLS-1$
		try {
			int ix = 0;
			for (Iterator it = offerings.iterator(); it.hasNext(); ix++) {
				IOffering contributor = (IOffering) it.next();
				// Each contributor is resolved before its properties, assembly and feature group
				// are read.
				RepositoryUtils.resolve(contributor, monitor);
				for (Iterator p = contributor.getProperties().entrySet().iterator(); p.hasNext();) {
					Map.Entry e = (Map.Entry) p.next();
					// Only keys that are still unset are copied, so the earliest contributor wins.
					// For example, A {k=1} then B {k=2, j=3} gives k=1 and j=3.
					if (offering.getProperties().getProperty((String) e.getKey()) == null) {
						offering.getProperties().setProperty((String) e.getKey(), (String) e.getValue());
					}
				}
				IAssembly contributorAssembly = contributor.getAssembly();
				if (contributorAssembly != null) {
					Version v = contributorAssembly.getVersion();
					// An inclusive range from v to v, such as [1.2.0, 1.2.0], accepts only the
					// contributor's exact assembly version.
					assembly.addChild(factory.createIncludedShareableEntity(contributorAssembly, new VersionRange(v, true, v, true)));
				}
				ContributedFeatureGroup group = new ContributedFeatureGroup(contributor);
				group.setKind(FeatureKind.REQUIRED_VISIBLE);
				group.setInformation(new Information(contributor.getName(), Messages.MergeOfferingsOperation_newFeatureGroupInfoText));
				// A contributor without a feature group still adds an empty named group to the
				// root.
				if (contributor.getFeatureGroup() != null) {
					copyFeatures(group, contributor.getFeatureGroup(), contributor);
				}
				root.addChild(group);
				lineage[ix] = new OfferingProperty.VersionedId(contributor.getVersion(), contributor.getIdentity());
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		// The assembly, root group, type and lineage are attached only after every contributor was
		// processed.
		offering.setAssembly(assembly);
		offering.setAssemblyId(assembly.getIdentity());
		offering.setAssemblyVersion(assembly.getVersion());
		offering.setFeatureGroup(root);
		// The type and lineage are set after the property copy, so they are the final values for
		// these properties.
		OfferingProperty.setType(offering, OfferingProperty.Type.CUSTOM);
		OfferingProperty.setLineage(offering, lineage);
		newOffering = offering;
	}

	/**
	 * Recurses through the source tree. Each IFeature becomes a ContributedFeature tied to the
	 * contributor, and every other child is treated as a feature group and copied with its kind
	 * and information.
	 */
	private static void copyFeatures(IFeatureGroup target, IFeatureGroup source, IOffering contributor) {
		for (Iterator it = source.getChildren().iterator(); it.hasNext();) {
			IFeatureBase fb = (IFeatureBase) it.next();
			if (fb instanceof IFeature) {
				target.addChild(new ContributedFeature((IFeature) fb, contributor));
			} else {
				IFeatureGroup fg = (IFeatureGroup) fb;
				ContributedFeatureGroup group = new ContributedFeatureGroup(contributor);
				group.setKind(fg.getKind());
				group.setInformation(fg.getInformation());
				target.addChild(group);
				copyFeatures(group, fg, contributor);
			}
		}
	}

	/** @return the merged offering (after execute) */
	public IOffering getNewOffering() {
		// Returns null if execute has not completed.
		return newOffering;
	}
}
