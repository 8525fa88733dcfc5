/*
 * Builds p2 repositories for one component. For each feature and bundle it opens the source
 * metadata repository, finds the root unit and slices that unit's closure into the component's
 * output folder, mirroring artifacts as it goes. It then slices each root again for each platform
 * into a subfolder. findFeatureUnit and findPluginUnit must run first, because they fill fRepos
 * and set the slice roots. The per-platform passes read fAllMetadata, which the feature pass
 * leaves behind. Progress and statuses go to report sections, and the report is written after each
 * stage.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.reports.ies.ComponentBuildSection;
import com.ibm.cic.dev.core.reports.ies.IESCollectorReport;
import com.ibm.cic.dev.core.reports.ies.PlatformBuildSection;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.ValidateP2RepositoryOp;
import com.ibm.cic.p2.model.IArtifactMirror;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2Closure;
import com.ibm.cic.p2.model.IP2ClosureSet;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;
import com.ibm.cic.p2.model.P2ClosureFactory;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ComponentPublisher {

	private File fOutputRoot;
	private ComponentDefinition fDefinition;
	private PlatformDefinition[] fPlatforms;
	private ArrayList fRepos;
	private IOpLogger fLog;
	private IP2Session fSession;
	private IESCollectorReport fReport;
	private IP2MetadataSource fAllMetadata;
	private IP2ArtifactSource fAllArtifacts;
	/**
	 * Only slice sets this, when a validation returns ERROR; it is never cleared.
	 */
	private boolean failed;

	public ComponentPublisher(IP2Session session, ComponentDefinition def, PlatformDefinition[] platforms, File buildRoot, IOpLogger log,
			IESCollectorReport report) {
		fDefinition = def;
		fSession = session;
		fPlatforms = platforms;
		fLog = log;
		fReport = report;
		// Spaces in the label become underscores, so "My Comp" gives the folder "My_Comp".
		fOutputRoot = new File(buildRoot, safePath(def.getLabel()));
		fOutputRoot.mkdirs();

	}

	private String safePath(String path) {
		return path.replace(' ', '_');
	}

	public IStatus execute(IProgressMonitor monitor) {
		monitor = OpUtils.checkMonitor(monitor);

		try {
			ComponentBuildSection entry = fReport.getComponentSection(fDefinition);
			ComponentFeature[] features = fDefinition.getFeatures();
			ComponentPlugin[] plugins = fDefinition.getPlugins();
			// Each call starts a fresh repository list, and every source opened below is passed to
			// every closure.
			fRepos = new ArrayList();

			entry.setActivity("Gathering..."); //$NON-NLS-1$
			// Every feature is checked for a repository before any slicing, so a missing one
			// returns an error before anything is written.
			for (int i = 0; i < features.length; i++) {
				if (features[i].getRepo() == null)
					return CICDevCore.getDefault().createErrorStatus(
							new StringBuffer("The feature ").append(features[i].getId()).append(" in component ").append(fDefinition.getLabel()) //$NON-NLS-1$//$NON-NLS-2$
									.append(" does not have a repository.").toString(), null); //$NON-NLS-1$
			}

			for (int i = 0; i < features.length; i++) {
				try {
					IP2MetadataSource featureRepo = findFeatureUnit(fSession, features[i]);
					// fAllMetadata is overwritten on each pass, so the later platform slices use
					// the repository from the last feature.
					fAllMetadata = slice(fSession, featureRepo, features[i].getSliceRootUnit(), null, entry, true);
				} catch (CoreException e) {
					fLog.logException(e);
					return e.getStatus();
				}
			}

			for (int i = 0; i < plugins.length; i++) {
				try {
					IP2MetadataSource pluginRepo = findPluginUnit(fSession, plugins[i]);
					// The slice result is discarded here, but with no platform the slice also
					// mirrors artifacts and updates fAllArtifacts.
					slice(fSession, pluginRepo, plugins[i].getSliceRootUnit(), null, entry, true);
				} catch (CoreException e) {
					fLog.logException(e);
					return e.getStatus();
				}
			}

			String[] refs = fDefinition.getPlatformRefs();
			for (int i = 0; i < features.length; i++) {
				try {
					IP2InstallUnit root = features[i].getSliceRootUnit();
					// A null or empty list of platform references means every known platform is
					// sliced.
					if (refs == null || refs.length == 0) {
						for (int j = 0; j < fPlatforms.length; j++) {
							slice(fSession, fAllMetadata, root, fPlatforms[j], entry, false);
						}
					} else {
						for (int j = 0; j < refs.length; j++) {
							PlatformDefinition platformDef;

							platformDef = findPlatform(refs[j]);
							// An undefined platform name is logged as a warning and recorded on
							// the section, and the loop moves on to the next name.
							if (platformDef == null) {
								IStatus unknownPlat = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", Messages.bind( //$NON-NLS-1$
										"The platform named {0} in component {1} is not defined.", refs[j], fDefinition.getLabel())); //$NON-NLS-1$
								fLog.logStatus(unknownPlat);

								if (entry != null)
									entry.addStatus(unknownPlat);
							} else {
								slice(fSession, fAllMetadata, root, platformDef, entry, false);
							}
						}
					}
					try {
						// A failure to write the report is only logged; slicing continues.
						fReport.write(false);
					} catch (CoreException e) {
						fLog.logError(e);
					}
				} catch (CoreException e) {
					// A CoreException from slicing ends the run with its status; the finally block
					// still closes the monitor and writes the report.
					return e.getStatus();
				}
			}

			for (int i = 0; i < plugins.length; i++) {
				try {
					IP2InstallUnit root = plugins[i].getSliceRootUnit();
					if (refs == null || refs.length == 0) {
						for (int j = 0; j < fPlatforms.length; j++) {
							slice(fSession, fAllMetadata, root, fPlatforms[j], entry, false);
						}
					} else {
						for (int j = 0; j < refs.length; j++) {
							PlatformDefinition platformDef;

							platformDef = findPlatform(refs[j]);
							if (platformDef == null) {
								IStatus unknownPlat = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", Messages.bind( //$NON-NLS-1$
										"The platform named {0} in component {1} is not defined.", refs[j], fDefinition.getLabel())); //$NON-NLS-1$
								fLog.logStatus(unknownPlat);
								if (entry != null)
									entry.addStatus(unknownPlat);
							} else {
								try {
									// For bundles the report is written before each platform
									// slice, not after.
									fReport.write(false);
								} catch (CoreException e) {
									fLog.logException(e);
								}
								slice(fSession, fAllMetadata, root, platformDef, entry, false);
							}
						}
					}
				} catch (CoreException e) {
					return e.getStatus();
				}
			}

			entry.setActivity("Complete."); //$NON-NLS-1$

			try {
				fReport.write(false);
			} catch (CoreException e) {
				fLog.logException(e);
			}

		} finally {
			// This also runs on the early returns above, so the report is written even when
			// execute fails.
			monitor.done();
			try {
				fReport.write(false);
			} catch (CoreException e) {
				fLog.logException(e);
			}
		}
		// This is reached only when no error status was returned; it stores the last combined
		// metadata and artifact repositories on the definition.
		fDefinition.setAllArtifactRepo(fAllArtifacts);
		fDefinition.setAllMetadataRepo(fAllMetadata);
		try {
			fReport.write(false);
		} catch (CoreException e) {
			fLog.logException(e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Names are compared with equals, so the match is exact and case-sensitive; the first match
	 * wins and null means no platform has that name.
	 */
	protected PlatformDefinition findPlatform(String platformRef) {
		for (int i = 0; i < fPlatforms.length; i++) {
			if (fPlatforms[i].getName().equals(platformRef))
				return fPlatforms[i];
		}
		return null;
	}

	public IP2MetadataSource findPluginUnit(IP2Session session, ComponentPlugin plug) throws CoreException {
		String repo = plug.getRepo();
		// Features are checked for a repository in execute, but bundles are checked here.
		if (repo == null)
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("The bundle ").append(plug.getId()).append(" in component ").append(fDefinition.getLabel()) //$NON-NLS-1$//$NON-NLS-2$
							.append(" does not have a repository.").toString(), null)); //$NON-NLS-1$
		IP2MetadataSource mdSource = null;
		try {
			URI uri = new URI(fixupRepo(repo));
			mdSource = session.openExistingMetadataSource(uri, false, new NullProgressMonitor());
		} catch (URISyntaxException e) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("Invalid repository path: ").append(repo).append(" for bundle: ").append(plug.getId()).toString(), e)); //$NON-NLS-1$//$NON-NLS-2$
		}
		IP2InstallUnit unit = null;

		// Duplicates are kept out by equals, so each opened source appears once in the list the
		// closures use.
		if (!fRepos.contains(mdSource))
			fRepos.add(mdSource);

		unit = mdSource.findIU(plug.getId(), IndexUtils.safeToVersion(plug.getVersionStr()));
		if (unit == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("Unable to find P2 unit for bundle ").append(plug.getId()).append(" ").append(plug.getVersionStr()).toString(), null)); //$NON-NLS-1$//$NON-NLS-2$
		}

		plug.setSliceRootUnit(unit);
		return mdSource;
	}

	public IP2MetadataSource findFeatureUnit(IP2Session session, ComponentFeature f) throws CoreException {
		String repo = f.getRepo();
		IP2MetadataSource mdSource = null;
		try {
			URI uri = new URI(fixupRepo(repo));
			mdSource = session.openExistingMetadataSource(uri, false, new NullProgressMonitor());
		} catch (URISyntaxException e) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("Invalid repository path: ").append(repo).append(" in feature: ").append(f.getId()).toString(), e)); //$NON-NLS-1$//$NON-NLS-2$
		}
		IP2InstallUnit unit = null;

		if (!fRepos.contains(mdSource))
			fRepos.add(mdSource);

		// A feature without a version string is an error rather than a lookup by any version.
		if (f.getVersionStr() == null || f.getVersionStr().length() == 0)
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("The feature ").append(f.fId).append(" does not have a version.").toString(), null)); //$NON-NLS-1$//$NON-NLS-2$
		// A feature's unit id is its id plus ".feature.group", so "org.x" is looked up as
		// "org.x.feature.group".
		unit = mdSource.findIU(new StringBuffer(String.valueOf(f.getId())).append(".feature.group").toString(), IndexUtils.safeToVersion(f.getVersionStr())); //$NON-NLS-1$
		if (unit == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					new StringBuffer("Unable to find P2 unit for feature ").append(f.getId()).append(" ").append(f.getVersionStr()).toString(), null)); //$NON-NLS-1$//$NON-NLS-2$
		}

		f.setSliceRootUnit(unit);
		return mdSource;
	}

	private IP2MetadataSource slice(IP2Session session, IP2MetadataSource source, IP2InstallUnit toSlice, PlatformDefinition def,
			ComponentBuildSection entry, boolean publishArtifacts) throws CoreException {
		PlatformBuildSection pEntry = null;
		// With no platform the section id is the entry id plus "All", so entry "c1" gives the
		// section "c1All".
		if (def != null) {
			pEntry = entry.getPlatformBuildSection(def);
		} else {
			pEntry = entry.getPlatformBuildSection(new StringBuffer(String.valueOf(entry.getId())).append("All").toString(), "All"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		pEntry.setActivity("Opening Repositories..."); //$NON-NLS-1$
		P2ClosureFactory clos = new P2ClosureFactory();
		IP2MetadataSource[] sources = new IP2MetadataSource[fRepos.size()];

		sources = (IP2MetadataSource[]) fRepos.toArray(sources);
		IP2InstallUnit[] units = new IP2InstallUnit[1];
		units[0] = toSlice;

		IP2Closure closure = null;
		// The unfiltered slice passes true as its fifth flag, while platform slices pass false and
		// a property dictionary that the platform definition fills in.
		if (def == null) {
			closure = clos.createClosure(sources, null, true, false, true, false, false, false);
		} else {
			Properties props = P2ClosureFactory.initialDictionary();
			def.addToContext(props);
			closure = clos.createClosure(sources, props, true, false, false, false, false, false);

		}

		pEntry.setActivity("Slicing..."); //$NON-NLS-1$
		closure.compute(units, new NullProgressMonitor());
		IP2ClosureSet set = closure.getResults();
		// The output is the component root when there is no platform, and otherwise a subfolder
		// named after the platform.
		File out = getOutputForPlatform(def);
		out.mkdirs();
		IP2MetadataSource outMeta = session.createP2Repository(out, fDefinition.getLabel());

		outMeta.addInstallUnits(set.getUnits());
		if (pEntry != null)
			pEntry.setMetadataRepo(fReport.makeRelativePath(out));
		// Only the first passes in execute mirror artifacts, into the same folder as the metadata.
		if (publishArtifacts) {
			pEntry.setActivity("Mirroring artifacts..."); //$NON-NLS-1$
			pEntry.setArtifactRepo(fReport.makeRelativePath(out));
			IP2ArtifactKey[] arts = set.getArtifacts();
			URI loc = source.getLocation();
			IP2ArtifactSource artSource = fSession.openExistingArtifactSource(loc, new NullProgressMonitor());
			IP2ArtifactSource outArts = publishArtifacts(out, artSource, arts, pEntry);

			if (def == null)
				fAllArtifacts = outArts;
		} else {
			// Platform slices record the component root as their artifact repository, because
			// artifacts are mirrored only there.
			pEntry.setArtifactRepo(fReport.makeRelativePath(getOutputForPlatform(null)));
		}

		// The new metadata is validated against fAllArtifacts, which the mirroring above has just
		// set for unfiltered slices.
		ValidateP2RepositoryOp validate = new ValidateP2RepositoryOp(outMeta, fAllArtifacts, fLog);

		IStatus vStat = validate.execute(new NullProgressMonitor());
		if (!vStat.isOK()) {
			fLog.logStatus(vStat);
			if (pEntry != null)
				pEntry.addStatus(vStat);

			// Warnings are only logged and recorded; an ERROR also sets the failed flag, but
			// slicing goes on.
			if (vStat.matches(IStatus.ERROR)) {
				failed = true;
			}
		}
		if (pEntry != null)
			pEntry.setActivity("Complete."); //$NON-NLS-1$
		return outMeta;
	}

	public boolean failed() {
		return failed;
	}

	private IP2ArtifactSource publishArtifacts(File toDir, IP2ArtifactSource from, IP2ArtifactKey[] keys, PlatformBuildSection section)
			throws CoreException {
		IP2ArtifactSource output = fSession.createArtifactRepository(toDir.toURI(), fDefinition.getLabel(), true);
		// The third argument to createArtifactRepository is true and to createArtifactMirror is
		// false.
		IArtifactMirror mirror = fSession.createArtifactMirror(from, output, false);
		IStatus s = mirror.mirror(keys, new NullProgressMonitor());

		// Mirror problems are recorded on the section instead of thrown, and the new repository is
		// returned either way.
		if (!s.isOK())
			section.addStatus(s);

		return output;
	}

	private File getOutputForPlatform(PlatformDefinition def) {
		if (def == null)
			return fOutputRoot;

		return new File(fOutputRoot, def.getName());
	}

	private String fixupRepo(String repo) {
		// A trailing "site.xml" is cut off so that the folder is opened, for example
		// "a/b/site.xml" becomes "a/b/".
		if (repo.endsWith("site.xml")) //$NON-NLS-1$
			return repo.substring(0, repo.length() - "site.xml".length()); //$NON-NLS-1$
		return repo;
	}
}
