/*
 * Resolves IES component features and bundles against p2 repositories and also serves as the
 * metadata and artifact locator for that work. resolveFeature and resolveBundle first open the
 * part's declared repository when no source is set yet. They then search for the root unit through
 * an IESComponentContentLocator that is handed this object. Each gap goes into a MultiStatus, with
 * missing repositories as warnings and unresolved units as errors. Every IP2MetadataLocator and
 * IP2ArtifactLocator method forwards unchanged to the shared KnownBuilds.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class IESContentLocator implements IP2MetadataLocator, IP2ArtifactLocator {

	/**
	 * Appended to a feature id to form the id looked up for it, so feature "a.b" is searched as
	 * "a.b.feature.group".
	 */
	private static final String FEATURE_GROUP = ".feature.group";
	private IP2ArtifactSession fSession;
	private KnownBuilds fKnownBuilds;
	/**
	 * When true, a feature whose requested version is not found is looked up again with version
	 * "0.0.0".
	 */
	private boolean fWildcard;
	public IESContentLocator(IP2ArtifactSession session, KnownBuilds known, boolean wildcard) {
		fKnownBuilds = known;
		fSession = session;
		fWildcard = wildcard;
	}
	
	/**
	 * Resolves the feature in place and returns the collected warnings and errors; nothing is
	 * thrown for missing content. Sources already set on the feature are kept, so a repeated call
	 * only opens what is still missing.
	 */
	public IStatus resolveFeature(IESComponentFeature feature) {
		MultiStatus ms = OpUtils.newMultiStatus();
		if(feature.getMetadataRepo() == null) {
			IP2MetadataSource src = openDefinedMetadata(feature);
			feature.setMetadataRepo(src);
		}
		// Checked again after the open attempt because openDefinedMetadata returns null on any
		// failure; resolution still goes on without a repository, with only a warning.
		if(feature.getMetadataRepo() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createWarningStatus(Messages.bind(Messages.IESContentLocator_msgBadMetaRepo, new Object[]{feature.getDefinedRepository(), feature.getId(), feature.getVersion()}), null));
		}
		
		if(feature.getArtifactRepo() == null) {
			IP2ArtifactSource src = openDefinedArtifactSource(feature);
			feature.setArtifactRepo(src);
		}
		if(feature.getArtifactRepo() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createWarningStatus(Messages.bind(Messages.IESContentLocator_msgBadArtRepo, new Object[]{feature.getDefinedRepository(), feature.getId(), feature.getVersion()}), null));
		}
		
		
		IESComponentContentLocator compLoc = new IESComponentContentLocator(feature, this);
		IP2InstallUnit unit = compLoc.findUnit(feature.getId() + FEATURE_GROUP, feature.getVersion());
		// The retry runs only after the exact lookup failed; because setRootUnit copies the unit's
		// version, the feature then reports the version found rather than the one requested.
		if(unit == null && fWildcard) {
			unit = compLoc.findUnit(feature.getId() + FEATURE_GROUP, "0.0.0"); //$NON-NLS-1$
		}
		if(unit != null) {
			feature.setRootUnit(unit);
			
			// Must come after setRootUnit, since resolveJarUnit reads the requirements of the
			// feature's root unit.
			IP2InstallUnit jar = resolveJarUnit(feature, compLoc);
			feature.setJarUnit(jar);
		}
		// Tested on the feature rather than on unit, so a root unit set by an earlier call still
		// counts when this lookup finds nothing.
		if(feature.getRootUnit() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.IESContentLocator_errResolveFeature, feature.getId(), feature.getVersion()), null));
		}
		// Also raised when the root unit is missing, so an unresolved feature yields two errors.
		if(feature.getJarUnit() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.IESContentLocator_errNoFeatureJar, feature.getId(), feature.getVersion()), null));
		}
				
		return ms;
	}

	/**
	 * Walks the root unit's requirements in order, takes the highest unit matching each one, and
	 * returns the first of those that P2Tools reports as a feature jar, or null if none qualifies.
	 * Only the highest match per requirement is tested, so a lower matching unit is never picked
	 * even if it is a feature jar.
	 */
	private IP2InstallUnit resolveJarUnit(IESComponentFeature feature, IESComponentContentLocator loc) {
		IP2Require[] reqs = feature.getRootUnit().getRequires();
		for( int i = 0; i < reqs.length; i++ ) {
			IP2InstallUnit[] units = loc.findRequire(reqs[i]);
			if(units != null && units.length > 0) {
				IP2InstallUnit unit = P2Tools.highest(units);
				if(P2Tools.isFeatureJar(unit)) {
					return unit;
				}
			}
		}
		return null;
	}

	/**
	 * Same steps as resolveFeature, except the bundle id is looked up as is, with no suffix, no
	 * wildcard retry and no jar unit.
	 */
	public IStatus resolveBundle(IESComponentBundle bundle) {
		MultiStatus ms = OpUtils.newMultiStatus();
		if(bundle.getMetadataRepo() == null) {
			IP2MetadataSource src = openDefinedMetadata(bundle);
			bundle.setMetadataRepo(src);
		}
		if(bundle.getMetadataRepo() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createWarningStatus(Messages.bind(Messages.IESContentLocator_msgBadMetaBundleRepo, new Object[]{bundle.getDefinedRepository(), bundle.getId(), bundle.getVersion()}), null));
		}
		if(bundle.getArtifactRepo() == null) {
			IP2ArtifactSource src = openDefinedArtifactSource(bundle);
			bundle.setArtifactRepo(src);
		}
		if(bundle.getArtifactRepo() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createWarningStatus(Messages.bind(Messages.IESContentLocator_msgBadArtRepoBundle, new Object[]{bundle.getDefinedRepository(), bundle.getId(), bundle.getVersion()}), null));
		}
		IESComponentContentLocator compLoc = new IESComponentContentLocator(bundle, this);
		IP2InstallUnit unit = compLoc.findUnit(bundle.getId(), bundle.getVersion());
		if(unit != null) {
			bundle.setRootUnit(unit);
		}
		if(bundle.getRootUnit() == null) {
			OpUtils.addToStatus(ms, CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.IESContentLocator_errResolveBundle, bundle.getId(), bundle.getVersion()), null));
		}
		
		return ms;
	}
	
	/**
	 * Opens the declared repository as a metadata source through the session. A CoreException, or
	 * an IllegalArgumentException from URI.create, is swallowed and becomes null, which callers
	 * report as a warning.
	 */
	private IP2MetadataSource openDefinedMetadata(IESComponentPart part) {
		try {
			// A null or malformed repository string also gives null.
			String repo = part.getDefinedRepository();
			if(repo == null) {
				return null;
			}
			return fSession.openExistingMetadataSource(URI.create(repo), new NullProgressMonitor());
		}catch(CoreException e) {
			//TODO: log but not punish
		}catch(IllegalArgumentException e) {
			//TODO: log but not punish
		}
		return null;
	}
	/**
	 * Artifact counterpart of openDefinedMetadata, with the same rule that any failure gives null.
	 */
	private IP2ArtifactSource openDefinedArtifactSource(IESComponentPart part) {
		try {
			String repo = part.getDefinedRepository();
			if(repo == null) {
				return null;
			}
			return fSession.openExistingArtifactSource(URI.create(repo), new NullProgressMonitor());
		}catch(CoreException e) {
			//TODO: log but not punish
		}catch(IllegalArgumentException e) {
			//TODO: log but not punish
		}
		return null;
	}

	/**
	 * From here down, each locator method passes its arguments straight to fKnownBuilds and
	 * returns its answer unchanged.
	 */
	public IP2InstallUnit findUnit(String id, String version) {
		return fKnownBuilds.findUnit(id, version);
	}

	public IP2InstallUnit resolveRequire(IP2Require req) {
		return fKnownBuilds.resolveRequire(req);
	}

	public IP2InstallUnit[] findRequire(IP2Require req) {
		return fKnownBuilds.findRequire(req);
	}

	public boolean contains(IP2ArtifactKey key) {
		return fKnownBuilds.contains(key);
	}

	public IStatus getArtifact(IP2ArtifactDescriptor desc, File to, IProgressMonitor montior) {
		return fKnownBuilds.getArtifact(desc, to, montior);
	}

	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key) {
		return fKnownBuilds.getDescriptors(key);
	}

	public IP2InstallUnit[] findFragmentsOf(IP2InstallUnit unit) {
		return fKnownBuilds.findFragmentsOf(unit);
	}

	public IP2InstallUnit[] findIU(String id) {
		return fKnownBuilds.findIU(id);
	}

	public IP2InstallUnit[] getAllUnits() {
		return fKnownBuilds.getAllUnits();
	}
	
	
}
