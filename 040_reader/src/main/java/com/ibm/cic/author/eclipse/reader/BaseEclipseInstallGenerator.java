package com.ibm.cic.author.eclipse.reader;

import com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator;
import com.ibm.cic.author.eclipse.reader.proxy.content.AbstractInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Assembly;
import com.ibm.cic.author.eclipse.reader.proxy.content.ContentSet;
import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;
import com.ibm.cic.author.eclipse.reader.proxy.content.Offering;
import com.ibm.cic.author.eclipse.reader.proxy.content.ShareableUnit;
import com.ibm.cic.author.eclipse.reader.util.ArtifactUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.model.FeatureModel;

/**
 * A subclass of EclipseInstallGenerator that acts as a non-managed, basic metadata generator.
 * It provides access to methods that allow some more customization and granular control
 * over the metadata generator process.
 */
@SuppressWarnings("deprecation")
public class BaseEclipseInstallGenerator extends EclipseInstallGenerator implements IEclipseInstallReader {

	/**
	 * Create a generator instance that uses the default RepositoryGroup.
	 * Note that you cannot query the RepositoryGroup for content if you have not
	 * setup a metadata repository using the default RepositoryGroup.
	 */
	public BaseEclipseInstallGenerator() {
		// The default group must already hold a metadata repository before content can be queried.
		super(RepositoryGroup.getDefault());
	}

   /**
    * Create a generator instance using the specified generator configuration.
    * @param info a valid generator configuration.
    */
	public BaseEclipseInstallGenerator(BaseEclipseGeneratorInfo info) {
		// Always binds the default RepositoryGroup; the info object only supplies configuration.
		super(RepositoryGroup.getDefault(), info);
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#initialize()
	 */
	public void initialize() {
		// Widened to public so callers can drive initialization step by step.
		super.initialize();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#initialize(com.ibm.cic.common.core.repository.IRepository[])
	 */
	public void initialize(IRepository[] repositories) {
		// Lets callers choose which repositories seed the generator.
		super.initialize(repositories);
	}

	/**
	 * Initialize the configured artifact repository for the specified location with no digest checking.
	 * @param artifactLocation the location of the artifact repository on disk.
	 * @return the artifact repository util used to manage the artifact repository.
	 */
	public ArtifactUtil setupArtifactRepository(String artifactLocation) {
		// A null digest set means no digests are added to the metadata.
		return setupArtifactRepository(artifactLocation, null);
	}
	
	/**
	 * Initialize the configured artifact repository for the specified location.
	 * @param artifactLocation the location of the artifact repository on disk.
	 * @param addDigests the set of digests that if present in the repository should be added to metadata.
	 * @return the artifact repository util used to manage the artifact repository.
	 */
	public ArtifactUtil setupArtifactRepository(String artifactLocation, Set addDigests) {
		// The string is used as is for the path; relative paths resolve against the working
		// directory.
		return setupArtifactRepository(new File(artifactLocation), addDigests);
	}
	
	/**
	 * Initialize the configured artifact repository for the specified location.
	 * @param artifactLocation the location of the artifact repository on disk.
	 * @param addDigests the set of digests that if present in the repository should be added to metadata.
	 * @return the artifact repository util used to manage the artifact repository.
	 */
	public ArtifactUtil setupArtifactRepository(File artifactLocation, Set addDigests) {
		// The directory is created when absent; the result of mkdirs is not checked.
		if(!artifactLocation.exists()) {
			artifactLocation.mkdirs();
		}
		
		// An earlier session is closed before it is replaced, so repeated calls leave at most one
		// open session.
		if(artifactUtil != null && artifactUtil.session != null) {
			artifactUtil.session.close();
			artifactUtil.session = null;
			artifactUtil = null;
		}
		
		// The new util is stored on the generator, so copyArtifactsForIU and getArtifactUtil use
		// the latest repository.
		artifactUtil = new ArtifactUtil(this.repositoryGroup, artifactLocation, addDigests);
		
		return artifactUtil;
	}
	
	/**
	 * Get the artifact utility for the configured metadata.
	 * @return the artifact utility object configured during metadata generation.
	 * May be null if an artifact repository was not generated.
	 */
	public ArtifactUtil getArtifactUtil() {
		// Null until setupArtifactRepository has run.
		return this.artifactUtil;
	}
	
	/**
	 * Initialize the configured metadata repository for the specified location.
	 * @param metadataLocation the location of the metadata repository on disk.
	 * @return the metadata repository that was created or initialized.
	 */
	public IRepository setupMetadataRepository(String metadataLocation) {
		File metadataFile = new File(metadataLocation);
		
		// The directory tree is created first so addOrCreateRepository has a place to write.
		metadataFile.mkdirs();
		
		IRepository repository = RepositoryUtils.addOrCreateRepository(repositoryGroup, metadataFile);
		
		// When the repository is null, no SUs are recorded and null is returned.
		if(repository != null) {
			// Existing SUs are merged into the repository set, so content already stored counts as
			// known.
			getRepositorySUs().addAll(repository.getAllSus(new NullProgressMonitor()));
		}
		
		return repository;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#createIU(org.eclipse.update.core.model.FeatureModel)
	 */
	public EclipseInstallableUnit createIU(FeatureModel feature) {
		// Widened to public for custom feature processing.
		return super.createIU(feature);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#createSU(java.lang.String, java.lang.String)
	 */
	public ShareableUnit createSU(String id, String version) {
		return super.createSU(id, version);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#createAssembly(java.lang.String, java.lang.String)
	 */
	public Assembly createAssembly(String id, String version) {
		return super.createAssembly(id, version);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#createOffering(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Offering createOffering(String id, String version, String name,
			String description) {
		return super.createOffering(id, version, name, description);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.IEclipseInstallReader#processPlugins(java.io.File, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void processPlugins(File pluginsDir, IProgressMonitor monitor) {
		super.processPlugins(pluginsDir, monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.IEclipseInstallReader#processFeatures(java.io.File, com.ibm.cic.author.eclipse.reader.IEclipseInstallReader.IFeatureProcessor, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void processFeatures(File featuresDir,
			IFeatureProcessor processor, IProgressMonitor monitor) {
		super.processFeatures(featuresDir, processor, monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#deserializeConfigIni(java.io.File)
	 */
	protected void deserializeConfigIni(File root) {
		super.deserializeConfigIni(root);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator#loadConfigIni(java.io.File)
	 */
	protected Properties loadConfigIni(File root) {
		return super.loadConfigIni(root);
	}

	/**
	 * Returns the set content of Installable Units that have been processed so far
	 * by this generator instance.
	 * @return the set of IU's that have been processed so far
	 */
	public ContentSet getProcessedIUs() {
		// Returns the live set, so changes made by callers affect what is later written.
		return this.processedIUs;
	}
	
	/**
	 * Returns the set content of the SUs that have been processed so far
	 * by this generator instance.
	 * @return the set of SU data that have been processed so far.
	 */
	public ContentSet getProcessedSUs() {
		return this.processedSUs;
	}
	
	/**
	 * Returns the set content of the Assemblies that have been processed so far
	 * by this generator instance.
	 * @return the set of assemblies that have been processed so far
	 */
	public ContentSet getProcessedAssemblies() {
		return this.processedAssemblies;
	}
	
	/**
	 * Returns the set content of the Offerings that have been processed so far
	 * by this generator instance.
	 * @return the set of offerings that have been processed so far
	 */
	public ContentSet getProcessedOfferings() {
		return this.processedOfferings;
	}
	
	/**
	 * Returns the set of SU content that is already in the metadata repository configured with this
	 * BaseEclipseInstallGenerator's RepositoryGroup, or that has been added by this generator.
	 * @return the set of contained SU's
	 */
	public ContentSet getRepositorySUs() {
		// This set holds the SUs from setupMetadataRepository plus those this generator adds.
		return this.repositorySUs;
	}
	
	/**
	 * Returns the map of bundles that were specified to be installed in
	 * the configuration.ini files found during metadata generation.
	 * @return the map of configuration.ini bundles
	 */
	public Map getConfigIniBundles() {
		return this.configIniBundles;
	}
	
	/**
	 * Get the feature ID for the specified ShareableUnit ID.
	 * @param suID the ShareableUnit ID.
	 * @return the feature ID for the specified ShareableUnit ID.
	 */
	public String getFeatureId(String suID) {
		return super.getFeatureId(suID);
	}

	/**
	 * Adds the given files to the artifact records of the IU and copies
	 * the artifacts to the configured artifact repository.
	 * @param iu The eclipse IU loaded by the input metadata.
	 * @param root The root of the directory the IU's features & plugins are in.
	 * @param files All the files that represent the artifacts that the IU refers
	 * @param monitor A progress monitor used in the copying of artifacts.
	 */
	public void copyArtifactsForIU(AbstractInstallableUnit iu, File root, File[] files, IProgressMonitor monitor) {
			// Requires setupArtifactRepository to have run first, because artifactUtil is used
			// without a null check.
			artifactUtil.addFilesToArtifactRecords(root, files, artifactUtil.getArtifactToCopy(iu));
			// Copies every record pending in the util, not only the files given here.
			artifactUtil.copyArtifacts(monitor, true);
	}
	
	/**
	 * Get the launcher files for the given environment.
	 * @param env map holding the os, arch and ws values that make up the lookup key.
	 * @return the launcher files, or null if none are known for the environment.
	 */
	public File[] getLauncherFiles(Map env) {
		// The key is os, arch and ws joined with no separator, e.g. "win32" + "x86" + "win32"
		// gives "win32x86win32".
		String key = (String) env.get(EclipseReaderConstants.OS) +
						(String) env.get(EclipseReaderConstants.ARCH) +
						(String) env.get(EclipseReaderConstants.WS);
		
		// Returns null when no launchers are registered for the key.
		return (File[]) platform33Launchers.get(key);
	}
	
	/**
	 * Gives the platform launcher startup jar found during generation.
	 */
	public File getPlatformStartupJar() {
		return this.platformLauncherStartupJar;
	}
}
