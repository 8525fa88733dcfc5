package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.ArtifactOfInstallableUnit;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Holds the artifacts collected for an update offering relative to its base offering, together with the name of the collection
 * algorithm that was used.
 * 
 */
public abstract class UpdateOfferingArtifactCollector implements IUpdateOffering, IFixOrUpdateCollector {

	/**
	 * Root element of the update offering log file.
	 */
	static public final String ELEM_UPDATE_OFFERING_INFO = "UpdateOfferingInfo"; //$NON-NLS-1$

	protected static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * Name of the algorithm used to collect the delta.
	 */
	private final String algorithm;
	private final IOffering offering;
	private final IOffering baseOffering;

	/**
	 * In contrast to {@code #iuArtifacts} the property contains only the artifacts of IUs that are already in the base offering
	 */
	private final Collection notIncludedIuArtifacts;
	/**
	 * The artifacts of IUs that are included in the update.
	 */
	private final Collection/* <ArtifactOfInstallableUnit> */iuArtifacts;
	/**
	 * Artifacts used by the base offering
	 */
	private final Set/* <IArtifact> */setBaseArtifacts;

	protected static final Logger log = Logger.getLogger(UpdateOfferingArtifactCollector.class, CicAuthorCorePlugin.getDefault());

	/**
	 * The collections are stored as given, not copied. The getters return unmodifiable views, so
	 * later changes by the caller still show through.
	 */
	protected UpdateOfferingArtifactCollector(String algorithm, IOffering offering, IOffering baseOffering, Collection notIncludedIuArtifacts, Collection iuArtifacts, Set setBaseArtifacts) {
		super();
		this.algorithm = algorithm;
		this.offering = offering;
		this.baseOffering = baseOffering;
		this.notIncludedIuArtifacts = notIncludedIuArtifacts;
		this.iuArtifacts = iuArtifacts;
		this.setBaseArtifacts = setBaseArtifacts;
	}


	public String getCollectionAlgorithm() {
		return algorithm;
	}

	/**
	 * The collector is itself the update offering.
	 */
	public IUpdateOffering getUpdateOffering() {
		return this;
	}

	public IOffering getOffering() {
		return offering;
	}

	public Collection/* <ArtifactOfInstallableUnit> */getNotIncludedIuArtifacts() {
		return Collections.unmodifiableCollection(notIncludedIuArtifacts);
	}

	public IOffering getBaseOffering() {
		return baseOffering;
	}

	public Collection/* <ArtifactOfInstallableUnit> */getIuArtifacts() {
		return Collections.unmodifiableCollection(iuArtifacts);
	}

	public boolean isBaseArtifact(IArtifact artifact) {
		return setBaseArtifacts.contains(artifact);
	}


	/**
	 * A null directory makes the log go into the copied offering's repository directory.
	 */
	public void writeLog(IOfferingOrFix copied) {
		writeLog(copied, null);
	}

	public void writeLog(final IOfferingOrFix copied, final File directory) {
		// copied must be an IOffering; a fix fails this cast with ClassCastException.
		final IOffering copiedOffering = (IOffering) copied;
		final Version baseVersion = UpdateOfferingUtils.getBaseOfferingVersionObject(copiedOffering);
		// Without a base offering version the copy is not treated as an update, and nothing is
		// written.
		if (baseVersion == null) {
			// no log writing
			return;
		}
		FixOrUpdateOfferingLogFile.write(copied, new FixOrUpdateOfferingLogFile.ILogFileInfo() {

			public File getFile() {
				// For example, id a.b, version 2.0.0 and base 1.0.0 give
				// "update_a.b_2.0.0_from_1.0.0.xml".
				String simpleName = NLS.bind("update_{0}_{1}_from_{2}.xml", new Object[] { copiedOffering.getIdentity().getId(), copiedOffering.getVersion(), baseVersion }); //$NON-NLS-1$
				if (directory != null) {
					return new File(directory, simpleName);
				}
				// Without a directory, the copied offering must have a repository, or this throws.
				ICicLocation repoLocation = copiedOffering.getRepository().getLocation();
				return new File(repoLocation.toFile(), simpleName);
			}

			public String getCollectionAlgorithm() {
				return UpdateOfferingArtifactCollector.this.getCollectionAlgorithm();
			}

			public String getRootElem() {
				return ELEM_UPDATE_OFFERING_INFO;
			}

			public Version getBaseOfferingVersion() {
				return baseVersion;
			}

			// Only subclasses that implement IUpdateChangedMetadata report changed SEs or SUFs;
			// for all others this is an immutable empty list.
			public Collection getChangedSEAndSUFs() {
				if (UpdateOfferingArtifactCollector.this instanceof IUpdateOffering.IUpdateChangedMetadata) {
					IUpdateOffering.IUpdateChangedMetadata updateChangedMetadata = (IUpdateOffering.IUpdateChangedMetadata) UpdateOfferingArtifactCollector.this;
					return updateChangedMetadata.getChangedSEsOrSUFs();
				}
				return Collections.EMPTY_LIST;
			}

			public Collection/* <ArtifactOfInstallableUnit> */getIuArtifacts() {
				return UpdateOfferingArtifactCollector.this.getIuArtifacts();
			}

			public Collection/* <ArtifactOfInstallableUnit> */getNotIncludedIuArtifacts() {
				return Collections.unmodifiableCollection(UpdateOfferingArtifactCollector.this.notIncludedIuArtifacts);
			}

			public boolean isBaseArtifact(IArtifact artifact) {
				return UpdateOfferingArtifactCollector.this.setBaseArtifacts.contains(artifact);
			}
		});
	}

	/**
	 * Throws CoreException when resolution ends with an error or is canceled.
	 */
	static protected PrunedOffering pruneOffering(IOffering offering, IProgressMonitor monitor) throws CoreException, IOException {
		return PrunedOffering.resolveAndPruneOffering(offering, monitor);
	}

	/**
	 * Splits the IU artifacts of the offering that were not processed yet into those that are new compared to the base offering
	 * ({@code includedIuArtifacs}) and those already used by the base offering ({@code notIncludedIuArtifacs}).
	 */
	protected static void collectNewOfferingRootArtifacts(Set/* <IArtifact> */alreadyProcessed, IOffering offering, IOffering baseOffering, LinkedProperties predefineds, Collection/* <ArtifactOfInstallableUnit> */notIncludedIuArtifacs, Collection/* <ArtifactOfInstallableUnit> */includedIuArtifacs) {
		// Nothing is excluded in this variant.
		collectNewOfferingRootArtifacts(Collections.EMPTY_SET, alreadyProcessed, offering, baseOffering, predefineds, notIncludedIuArtifacs, includedIuArtifacs);
	}

	/**
	 * See {@link UpdateOfferingArtifactCollector#collectNewOfferingRootArtifacts}, but <br />
	 * artifacts in {@code artifactsToExclude} are <br />
	 * never involved in delta processing.
	 */
	protected static void collectNewOfferingRootArtifacts(Set/* <IArtifact> */artifactsToExclude, Set/* <IArtifact> */alreadyProcessed, IOffering offering, IOffering baseOffering, LinkedProperties predefines, Collection/* <ArtifactOfInstallableUnit> */notIncludedIuArtifacs, Collection/* <ArtifactOfInstallableUnit> */includedIuArtifacs) {
		// Base artifacts are collected without predefined properties; the offering's artifacts are
		// collected with them below.
		Collection c = ArtifactCollectUtils.collectOfferingIuArtifacts(baseOffering, null);
		// Kept as a set for membership tests.
		LinkedHashSet baseOfferingRootArtifacts = new LinkedHashSet(c.size());
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			ArtifactOfInstallableUnit iua = (ArtifactOfInstallableUnit) iter.next();
			IArtifact artifact = iua.getArtifact();
			if (artifactsToExclude.contains(artifact)) {
				continue;
			}
			baseOfferingRootArtifacts.add(artifact);
		}
		c = ArtifactCollectUtils.collectOfferingIuArtifacts(offering, predefines);
		ArrayList included = new ArrayList(c.size());
		ArrayList notIncluded = new ArrayList(c.size());
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			ArtifactOfInstallableUnit iua = (ArtifactOfInstallableUnit) iter.next();
			IArtifact artifact = iua.getArtifact();
			if (artifactsToExclude.contains(artifact)) {
				continue;
			}
			// alreadyProcessed is updated for the caller. An artifact reached by several IUs, or
			// in an earlier call sharing the set, is classified only once, for the first IU.
			boolean added = alreadyProcessed.add(artifact);
			if (!added) {
				// root artifact is not new
				continue;
			}
			// For example, an artifact used only by the new offering goes to included, and one
			// also used by the base goes to notIncluded.
			if (!baseOfferingRootArtifacts.contains(artifact)) {
				included.add(iua);
			} else {
				notIncluded.add(iua);
			}
		}
		// Results are appended to the caller's collections; their existing contents are kept.
		notIncludedIuArtifacs.addAll(notIncluded);
		includedIuArtifacs.addAll(included);

	}

	/**
	 * The features of an offering that are required along their whole parent chain, and their selectors.
	 */
	public static class RequiredFeatures {

		private final IOffering offering;
		private final Set/* <IFeature> */requiredFeatures;
		private final Set/* <IFeatureSelector> */requiredSelectors;

		/**
		 * Selectors are derived once, here, from the given features.
		 */
		RequiredFeatures(IOffering offering, Set requiredFeatures) {
			super();
			this.offering = offering;
			this.requiredFeatures = requiredFeatures;
			this.requiredSelectors = OfferingUtil.toSelectorsFromFeatures(requiredFeatures);
		}

		/**
		 * Collect required features whose parent chain is required as well. <br>
		 * Excluding any feature that has non-required parenting chain.
		 */
		public static RequiredFeatures create(IOffering offering) {
			List required = offering.getFilteredFeatures(new IOffering.FeatureFilter() {

				public boolean canAccept(IFeature f) {
					return isRequiredByAllParents(f);
				}
			});
			LinkedHashSet setRequired = new LinkedHashSet(required);
			return new RequiredFeatures(offering, setRequired);
		}

		/**
		 * A feature qualifies only if it and every group above it, up to a group with no parent,
		 * are required. f.getParent() must not be null.
		 */
		public static boolean isRequiredByAllParents(IFeature f) {
			if (!f.isRequired()) {
				return false;
			}
			return isRequiredByAllParents(f.getParent());
		}

		private static boolean isRequiredByAllParents(IFeatureGroup g) {
			if (!g.isRequired()) {
				return false;
			}
			IFeatureGroup parent = g.getParent();
			if (parent == null) {
				return true;
			}
			return isRequiredByAllParents(parent);
		}

		/**
		 * Returns the internal set, not a copy.
		 */
		public Set/* <IFeatureSelector> */getRequiredSelectors() {
			return requiredSelectors;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("offering="); //$NON-NLS-1$
			sb.append(offering);
			sb.append(" requiredFeatures="); //$NON-NLS-1$
			sb.append(requiredFeatures);
			sb.append(" requiredSelectors="); //$NON-NLS-1$
			sb.append(requiredSelectors);
			return sb.toString();
		}

	}

}
