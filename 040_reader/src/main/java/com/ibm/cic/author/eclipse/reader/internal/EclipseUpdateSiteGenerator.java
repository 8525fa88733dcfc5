/*
 * Turns an Eclipse update site into install-model elements and copies the site's artifacts. read
 * takes its parameters from the generator info, opens the site through EclipseModel and calls
 * readSite. readSite sets up the repositories, loads an optional digest list and builds the
 * ArtifactUtil, then walks the site's features and resolves the result. Each feature is handled
 * depth first: its included features, then its plugins as bundle IUs, then the feature's own IU,
 * SU, assembly and offering, which are linked by id and version. The fields artifactUtil and
 * siteURL are set in readSite and read by the createIU methods, so those methods only work after
 * readSite has begun.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.IMetadataGenerator;
import com.ibm.cic.author.eclipse.reader.model.EclipseModel;
import com.ibm.cic.author.eclipse.reader.model.EclipsePluginModel;
import com.ibm.cic.author.eclipse.reader.proxy.content.AbstractInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Assembly;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentVersionedIdentifier;
import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.IncludedFeatureVersionedIdentifier;
import com.ibm.cic.author.eclipse.reader.proxy.content.Offering;
import com.ibm.cic.author.eclipse.reader.proxy.content.Reference;
import com.ibm.cic.author.eclipse.reader.proxy.content.ReqdShareableEntity;
import com.ibm.cic.author.eclipse.reader.proxy.content.ShareableUnit;
import com.ibm.cic.author.eclipse.reader.util.ArtifactUtil;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListParser;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IImport;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.core.model.PluginEntryModel;

/**
 * converts a update site to an install model
 */
public class EclipseUpdateSiteGenerator extends AbstractEclipseGenerator implements IMetadataGenerator {
	/**
	 * Source of the named parameters that read, validateMetaData and writeMetaData look up, such
	 * as "input", "output" and "offerings".
	 */
	private IGeneratorInfo fInfo;
	private ArtifactUtil artifactUtil;
	/**
	 * Base URL for plugin jar URLs in createIU(IPluginEntry); it stays null until readSite stores
	 * the site's URL.
	 */
	private URL siteURL = null;
	
	public EclipseUpdateSiteGenerator(RepositoryGroup repositoryService, EclipseUpdateSiteGeneratorInfo info) {
		super(info.isAnalyzeOnly(), info.getIMCompatibility(), repositoryService);
		this.fInfo = info;
		// The inherited analyzeOnly flag is set again from the info after the super call.
		this.analyzeOnly = this.fInfo.isAnalyzeOnly();
	}
	
	/**
	 * The progress budget depends on whether artifacts are copied to a directory. With copying the
	 * task is 20 units: 2 for setup, 8 for features and 10 for resolve. Without it the task is 100
	 * units: 2, 88 and 10.
	 */
	public Install readSite(ISite site, File artifactDirectory, IRepository[] aboveRepositories, IProgressMonitor monitor, File digestFile) throws CoreException, Exception {
		boolean deploymentcopy = copyArtifacts && artifactDirectory != null;
		int processFeaturesCost = deploymentcopy ? 8 : 88;
		monitor.beginTask("", deploymentcopy ? 20 : 100); //$NON-NLS-1$
		try {
			initialize(aboveRepositories, new SubProgressMonitor(monitor, 2));
			this.siteURL = site.getURL();
			LinkedHashSet addArtifacts = new LinkedHashSet();
			// The digest file is optional. Only an ERROR status stops the read; warnings let it go
			// on.
			if (digestFile != null) {
				IStatus status = ArtifactListParser.parseArtifacts(addArtifacts, digestFile);
				if (status.matches(IStatus.ERROR)) {
					throw new CoreException(status);
				}
			}
			// ArtifactUtil receives the parsed digest entries along with the copy and overwrite
			// flags inherited from the base class.
			this.artifactUtil = new ArtifactUtil(repositoryGroup, artifactDirectory, addArtifacts, copyArtifacts, overwriteExistingArtifacts);
			processFeatures(site.getRawFeatureReferences(), new SubProgressMonitor(monitor, processFeaturesCost));
			resolve(new SubProgressMonitor(monitor, 10));
			return getInstall();
		}
		finally {
			// The session is closed even when reading fails. The null check covers a failure that
			// happens before artifactUtil or its session exists.
			if (this.artifactUtil != null && this.artifactUtil.session != null) {
				this.artifactUtil.session.close();
			}
			monitor.done();
		}
	}
	
	private void processFeatures(ISiteFeatureReference[] features, IProgressMonitor monitor) throws Exception {
		monitor.beginTask("", features.length); //$NON-NLS-1$
		try {
			// Every top-level feature id is recorded before any feature is processed. This loop
			// stops early when the monitor is canceled.
			for (int i = 0; (!monitor.isCanceled()) && (i < features.length); i++) {
				addToFeatureNames(
						features[i].getVersionedIdentifier().getIdentifier());
			}
			// This loop does not check for cancellation itself, because processFeature returns at
			// once on a canceled monitor. Pending artifacts are copied after each top-level
			// feature.
			for (int i = 0; i < features.length; i++) {
				processFeature(features[i], new SubProgressMonitor(monitor, 1));

				this.artifactUtil.copyArtifacts(monitor);
			} 
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * The 4 units are split as 2 for loading the feature, 1 for each included feature, 1 for
	 * plugins and 1 for copying. If the feature cannot be loaded or walked, the failure is logged
	 * and no model elements are made for it. Included features processed before the failure stay
	 * in place.
	 */
	private void processFeature(IFeatureReference featureRef, IProgressMonitor monitor) {
		if (monitor.isCanceled())
			return;
		IFeature feature = null;
		monitor.beginTask("", 4); //$NON-NLS-1$
		try {
			try {
				feature = featureRef.getFeature(new SubProgressMonitor(monitor, 2));
				IIncludedFeatureReference[] includedFeatureReferences = feature.getIncludedFeatureReferences();
				for (int j = 0; j < includedFeatureReferences.length; j++) {
					processFeature(includedFeatureReferences[j], new SubProgressMonitor(monitor, 1));
				}
				processPlugins(feature.getRawPluginEntries(), new SubProgressMonitor(monitor, 1));
				this.artifactUtil.copyArtifacts(new SubProgressMonitor(monitor, 1));
			}
			catch (CoreException e) {
				log(Messages.EclipseUpdateSiteReader_FeatureFailed + featureRef.getName(), e);
				return;
			}
			// Model elements are created only after the feature's included features and plugins
			// went through without a CoreException.
			AbstractInstallableUnit iu = createIU(feature);
			this.processedIUs.add(iu);
			
			ShareableUnit su = createSU(feature);
			su.addIU(iu);
			this.processedSUs.add(su);
			
			Assembly assembly = createAssembly(feature);
			// The assembly points to the SU, and the offering points to the assembly, each through
			// a Reference of id and version.
			assembly.includedSUs.add(new Reference(su.getId(), su.getVersion()));
			this.processedAssemblies.add(assembly);
			
			Offering offering = createOffering(feature);
			offering.assembly = new Reference(assembly.getId(), assembly.getVersion());
			this.processedOfferings.add(offering);
			
			feature = null;
		}
		finally {
			monitor.done();
		}
	}
	
	private void processPlugins(IPluginEntry[] plugins, IProgressMonitor monitor) {
		monitor.beginTask("", plugins.length); //$NON-NLS-1$
		try {
			for (int i = 0; (!monitor.isCanceled()) && (i < plugins.length); i++) {
				processPlugin(plugins[i]);
				monitor.worked(1);
			}
		}
		finally {
			monitor.done();
		}
	}
	
	private void processPlugin(IPluginEntry plugin) {
		this.processedIUs.add(createIU(plugin));
	}
	
	/**
	 * createFeatureIU may return null. An artifact record, built from the feature's URL and
	 * install size, is added only for a non-null IU.
	 */
	protected AbstractInstallableUnit createIU(IFeature feature) {
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		AbstractInstallableUnit iu = createFeatureIU(vid.getIdentifier(), String.valueOf(vid.getVersion()), 
				feature.getPrimaryPluginID(), feature.isPrimary());
		
		if (iu != null) {
			this.artifactUtil.addArtifactRecord(artifactUtil.getArtifactToCopy(iu), feature.getURL(), feature.getInstallSize());
		}		
		return iu;		
	}
	
	/**
	 * The plugin jar is recorded and copied right away, so that it can be read from the artifact
	 * repository. Its dependencies and singleton flag then overwrite the IU's values. If the jar
	 * is not there, the IU keeps what createBundleIU gave it. A malformed URL is printed and the
	 * IU is still returned.
	 */
	protected AbstractInstallableUnit createIU(IPluginEntry plugin) {
		VersionedIdentifier vid = plugin.getVersionedIdentifier();
		String id = vid.getIdentifier();
		String version = String.valueOf(vid.getVersion());
	
		// The cast requires every plugin entry to be a PluginEntryModel; any other type throws
		// ClassCastException.
		PluginEntryModel pem = (PluginEntryModel) plugin;
		EclipseInstallableUnit iu = createBundleIU(id, version, pem.isUnpack(), true);		
		if (iu != null) {
			iu.setEnv(plugin.getOS(), plugin.getOSArch(), plugin.getWS(), plugin.getNL());			

			try {
				// The jar URL resolves "plugins/<default file name>" against the site URL.
				URL pluginURL = new URL(siteURL, new Path("plugins") //$NON-NLS-1$
						.append(constructDefaultFileName(id, version, true)).toPortableString());
				
				this.artifactUtil.addArtifactRecord(artifactUtil.getArtifactToCopy(iu), pluginURL, plugin.getInstallSize());
				this.artifactUtil.copyArtifacts(new NullProgressMonitor());
				
				// For example, id org.foo with version 1.0.0 gives <artifact repository
				// location>/plugins/org.foo_1.0.0.jar.
				IPath artifactPath = new Path(artifactUtil.artifactRepository.getLocationStr())
						.append("plugins") //$NON-NLS-1$
						.append(id + "_" + version) //$NON-NLS-1$
						.addFileExtension("jar"); //$NON-NLS-1$
				if(artifactPath.toFile().exists()) {
					EclipsePluginModel pluginModel = new EclipsePluginModel(artifactPath.toFile());
					iu.dependencies = pluginModel.getDependencies();
					if(!pluginModel.isSingleton()) {
						// only the first bundle data entry is updated
						for(Object data: iu.eclipseData) {
							if (data instanceof EclipseBundleData) {
								((EclipseBundleData) data).setSingleton(false);
								break;
							}
						}
					}
				}			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return iu;
	}
	
	/**
	 * Each feature import becomes a required shareable entity. Plugin imports keep their raw id,
	 * while feature imports are passed through getFeatureId. The import rule is turned into a
	 * string by getMatchingRule.
	 */
	protected ShareableUnit createSU(IFeature feature) {
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		ShareableUnit su = createSU(getFeatureId(vid.getIdentifier()), String.valueOf(vid.getVersion()), ContentVersionedIdentifier.create(feature));
		
		if (su != null) {
			su.setEnv(feature.getOS(), feature.getOSArch(), feature.getWS(), feature.getNL());
			IImport[] imports = feature.getImports();
			for (int i = 0; i < imports.length; i++) {
				String id = imports[i].getVersionedIdentifier().getIdentifier();
				ReqdShareableEntity rse = new ReqdShareableEntity(imports[i].getKind()
						== IImport.KIND_PLUGIN ? id : getFeatureId(id), 
						String.valueOf(imports[i].getVersionedIdentifier().getVersion()),
						getMatchingRule(imports[i].getRule()),
						imports[i].getKind() == IImport.KIND_PLUGIN);				
				// Each required entity keeps a back-reference to this generator.
				rse.generator = this;
				su.addRSE(rse);
			}
			return su;
		}
		
		return su;
	}
	
	protected Assembly createAssembly(IFeature feature) {
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		IIncludedFeatureReference[] includedFeatureRefs = null;
		// If the included references cannot be read, the error is logged and null is passed on to
		// IncludedFeatureVersionedIdentifier.create.
		try {
			includedFeatureRefs = feature.getIncludedFeatureReferences();
		} catch (CoreException e) {
			log(NLS.bind(Messages.EclipseReader_ProblemGettingIncludedFeatures, vid.toString()), e);
		}
		Assembly assembly = createAssembly(vid.getIdentifier(), String.valueOf(vid.getVersion()), 
				IncludedFeatureVersionedIdentifier.create(includedFeatureRefs));
		if (assembly != null) {
			assembly.setEnv(feature.getOS(), feature.getOSArch(), feature.getWS(), feature.getNL());
		}
		return assembly;
	}
	
	protected Offering createOffering(IFeature feature) {
		VersionedIdentifier vid = feature.getVersionedIdentifier();
		// A feature with no update-site entry gets an empty description.
		IURLEntry description = feature.getUpdateSiteEntry();
		return createOffering(vid.getIdentifier(), String.valueOf(vid.getVersion()), 
				feature.getLabel(), description == null ? "" : description.getAnnotation()); //$NON-NLS-1$
	}
	
	/**
	 * RULE_PERFECT, RULE_EQUIVALENT and RULE_COMPATIBLE map to their own names. Every other value,
	 * greater-or-equal included, becomes "greaterOrEqual".
	 */
	private String getMatchingRule(int rule) {
		switch (rule) {
		case IImport.RULE_PERFECT:
			return "perfect"; //$NON-NLS-1$
		case IImport.RULE_EQUIVALENT:
			return "equivalent"; //$NON-NLS-1$
		case IImport.RULE_COMPATIBLE:
			return "compatible"; //$NON-NLS-1$
		default:
			return "greaterOrEqual"; //$NON-NLS-1$
		}	
	}

	@Override
	public void read(IProgressMonitor monitor) throws CoreException {
		String location = (String) fInfo.getParameter("input"); //$NON-NLS-1$
		EclipseModel model = new EclipseModel(location);
		// A location that fails to load or is not an update site throws a site error naming the
		// location.
		if (model.getStatus().isOK() && model.isUpdateSite()) {
			File artifact = (File) fInfo.getParameter("artifact"); //$NON-NLS-1$
			// When no "artifact" directory is given, artifacts go to the "output" directory.
			if (artifact == null) {
				artifact = (File) fInfo.getParameter("output"); //$NON-NLS-1$
			}
			RepositoryGroup repositoryService = (RepositoryGroup) fInfo.getParameter("service"); //$NON-NLS-1$
			IRepository[] aboveAgents = null;
			// Without a repository service, readSite gets an empty array of above repositories.
			if (repositoryService != null) {
				Collection repos = repositoryService.getRepositories();
				aboveAgents = new IRepository[repos.size()];
				aboveAgents = (IRepository[]) repos.toArray(aboveAgents);
			}
			else {
				aboveAgents = new IRepository[0];
			}
			
			File digests = (File)fInfo.getParameter("digests"); //$NON-NLS-1$
			try {
				// Any exception from readSite is wrapped in an ERROR CoreException under the
				// reader's plugin id, keeping the message and cause.
				readSite(model.getSite(), artifact, aboveAgents, monitor, digests);
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, //$NON-NLS-1$
						e.getLocalizedMessage(), e));
			}
		}
		else {
			throw new CoreException(Statuses.ERROR.get(Messages.EclipseUpdateSiteReader_SiteError, new Object[] { location } ));
		}
	}

	@Override
	public IStatus validateMetaData(IProgressMonitor monitor) {
		Boolean check = (Boolean) fInfo.getParameter("offerings"); //$NON-NLS-1$
		// A missing "offerings" parameter counts as false, here and in writeMetaData.
		if (check == null) {
			check = new Boolean(false);
		}
		return validateMetadata(check, monitor);
	}

	@Override
	public void writeMetaData(IProgressMonitor monitor) throws IOException {
		// Metadata is written under the same "output" directory that read uses when no artifact
		// directory is given.
		File baseMetadataLocation = (File) fInfo.getParameter("output"); //$NON-NLS-1$
		Boolean check = (Boolean) fInfo.getParameter("offerings"); //$NON-NLS-1$
		if (check == null) {
			check = new Boolean(false);
		}
		writeMetadata(baseMetadataLocation, check.booleanValue(), monitor);
	}

}
