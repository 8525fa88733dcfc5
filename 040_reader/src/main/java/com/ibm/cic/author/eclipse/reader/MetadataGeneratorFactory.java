package com.ibm.cic.author.eclipse.reader;

import com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGenerator;
import com.ibm.cic.author.eclipse.reader.internal.EclipseInstallGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.internal.EclipseUpdateSiteGenerator;
import com.ibm.cic.author.eclipse.reader.internal.EclipseUpdateSiteGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.internal.GeneratorInfo;
import com.ibm.cic.author.eclipse.reader.internal.RCPApplicationGenerator;
import com.ibm.cic.author.eclipse.reader.internal.RCPGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.model.EclipseModel;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Factory for creating IMetadataGenerator objects.
 * <p>
 * The order of metadata generation is: 
 * <ul>
 * 	<li>Create an IGeneratorInfo object to specify the source eclipse installation.</li>
 * 	<li>Create an IMetadataGenerator from that info object.</li>
 * 	<li>If you want to edit your metadata in any way, modify it using the provided objects.</li>
 * 	<li>When you are satisfied with your setup, write out your metadata.</li>
 * </ul>
 * </p>
 * 
 */
public class MetadataGeneratorFactory {
	/**
	 * Loads the model for the input location; logs and rejects it if its status is not OK.
	 * @param inputLocation
	 * @return the loaded model.
	 */
	private EclipseModel createAndCheckEclipseModel(String inputLocation) {
		// Loading the model also checks the input location; callers branch on the model type.
		EclipseModel model = new EclipseModel(inputLocation);
		
		if(!model.getStatus().isOK()) {
			LogUtil.log(model.getStatus());
			// Bad input fails fast with an unchecked exception instead of a null info.
			throw new IllegalArgumentException(model.getStatus().getMessage());
		}
		
		return model;
	}
	
	/**
	 * Validates the info; logs and rejects it if the validation status is not OK.
	 * @param info
	 */
	private void checkParameters(IGeneratorInfo info) {
		// Runs after all parameters are set, because validation looks at how the values combine.
		IStatus status = info.validate();
		if(!status.isOK()) {
			LogUtil.log(status);
			throw new IllegalArgumentException(status.getMessage());
		}
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site.
	 * Note that analyze-only is set to true for generator info created using this method.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @return an info object configured as analyze-only.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation) {
		// Picks the info class from the input: update sites and installs need different
		// generators.
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
				
		info.setInputLocation(inputLocation);
		// Analyze-only, so this info on its own never writes metadata.
		info.setAnalyzeOnly(true);
			
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and specified path as an output metadata location.
	 * This method will set analyze-only to false to enable the metadata generation process to happen.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation) {
		// Reuses the analyze-only info and then turns writing on.
		GeneratorInfo info = (GeneratorInfo) createGeneratorInfo(inputLocation);
		
		// Must be set before writing is enabled, since a writing info needs an output location.
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
		info.setAnalyzeOnly(false);
		
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and specified path as an output metadata location.
	 * This method will set analyze-only to false to enable the metadata generation process to happen.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @param generateOfferings whether offerings should be generated.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation, boolean generateOfferings) {
		GeneratorInfo info = (GeneratorInfo) createGeneratorInfo(inputLocation, metadataOutputLocation);
		
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(generateOfferings));
		
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site,
	 * with the given history repository and service repository group.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param analyzeOnly whether an actual read will result or just analysis of the input content.
	 * @param historyRepository a proxy repository that can be used to gather saved metadata.
	 * @param serviceGroup a group that contains service repositories where content can be downloaded from.
	 * @return a generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, boolean analyzeOnly, IRepository historyRepository, RepositoryGroup serviceGroup) {
		// This overload never calls checkParameters, so the info it returns has not been
		// validated.
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
				
		info.setInputLocation(inputLocation);
		info.setAnalyzeOnly(analyzeOnly);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);

		return info;
	}
	
	/**
	 * Create an RCP application generator info for the specified input location.
	 * @param inputLocation
	 * @param analyzeOnly
	 * @param appName
	 * @param appVersion
	 * @param historyRepository
	 * @param serviceGroup
	 * @return an RCP generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, boolean analyzeOnly, String appName, String appVersion, IRepository historyRepository, RepositoryGroup serviceGroup) {
		// Called only to reject bad input; the model type is ignored because RCP always uses
		// RCPGeneratorInfo.
		createAndCheckEclipseModel(inputLocation);
		
		RCPGeneratorInfo info = new RCPGeneratorInfo();
		
		info.setInputLocation(inputLocation);
		info.setAnalyzeOnly(analyzeOnly);
		info.setAppName(appName);
		info.setAppVersion(appVersion);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);

		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and
	 * specified path as an output metadata location, which is also used as the artifact location.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @param historyRepository a proxy repository that can be used to gather saved metadata.
	 * @param serviceGroup a group that contains service repositories where content can be downloaded from.
	 * @param offerings whether offerings should be generated.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation,
									IRepository historyRepository, RepositoryGroup serviceGroup,
									Map rcpLauncherIcons, String appLauncherName,
									boolean offerings) {
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
        // The metadata directory doubles as the artifact directory here.
        info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, metadataOutputLocation);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(offerings));
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_ICON, rcpLauncherIcons);
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_NAME, appLauncherName);
		
		// Throws IllegalArgumentException after logging when the combination is invalid.
		checkParameters(info);
				
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and
	 * specified paths as output metadata and artifact locations.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @param historyRepository a proxy repository that can be used to gather saved metadata.
	 * @param serviceGroup a group that contains service repositories where content can be downloaded from.
	 * @param createOffering whether offerings should be generated.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation,
			File artifactDir, IRepository historyRepository, RepositoryGroup serviceGroup,
			Map rcpLauncherIcons, String appLauncherName,
			boolean createOffering) {
		
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
		info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, artifactDir);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(createOffering));
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_ICON, rcpLauncherIcons);
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_NAME, appLauncherName);
				

		checkParameters(info);
		
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and
	 * specified paths as output metadata, artifact and digest locations.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @param historyRepository a proxy repository that can be used to gather saved metadata.
	 * @param serviceGroup a group that contains service repositories where content can be downloaded from.
	 * @param createOffering whether offerings should be generated.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation,
			File artifactDir, File digestOutputLocation, IRepository historyRepository,
			RepositoryGroup serviceGroup,
			Map rcpLauncherIcons, String appLauncherName,
			boolean createOffering) {
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
		info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, artifactDir);
		info.setParameter(IGeneratorInfo.DIGEST_LOCATION, digestOutputLocation);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(createOffering));
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_ICON, rcpLauncherIcons);
		info.setParameter(IGeneratorInfo.RCP_LAUNCHER_NAME, appLauncherName);
		
		checkParameters(info);
		
		return info;
	}
	
	/**
	 * Create an IGeneratorInfo using the specified path as an input eclipse install site and
	 * specified paths as output metadata, artifact and digest locations.
	 * @param inputLocation the location of the eclipse install directory or the Update Site directory.
	 * @param metadataOutputLocation the location of the directory in which metadata repository should be created.
	 * @param historyRepository a proxy repository that can be used to gather saved metadata.
	 * @param serviceGroup a group that contains service repositories where content can be downloaded from.
	 * @param createOffering whether offerings should be generated.
	 * @return a valid generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, File metadataOutputLocation,
			File artifactDir, File digestOutputLocation, IRepository historyRepository,
			RepositoryGroup serviceGroup,
			boolean createOffering) {
		EclipseModel model = createAndCheckEclipseModel(inputLocation);
		GeneratorInfo info = null;
		
		if(model.isUpdateSite()) {
			info = new EclipseUpdateSiteGeneratorInfo();
		} else {
			info = new EclipseInstallGeneratorInfo();
		}
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
		info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, artifactDir);
		info.setParameter(IGeneratorInfo.DIGEST_LOCATION, digestOutputLocation);		
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(createOffering));
				
		checkParameters(info);
		
		return info;
	}

	/**
	 * Create an RCP application IGeneratorInfo for the specified paths & whether or not
	 * offerings should be generated in addition to assemblies & SUs.
	 * @param inputLocation
	 * @param metadataOutputLocation
	 * @param historyRepository
	 * @param serviceGroup
	 * @param createOffering
	 * @return a valid RCP generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, String appName, String appVersion, String launcherName,
			Map rcpLauncherIcons, File metadataOutputLocation,
			File artifactDir, IRepository historyRepository, RepositoryGroup serviceGroup,
			boolean createOffering) {
		createAndCheckEclipseModel(inputLocation);
		
		RCPGeneratorInfo info = new RCPGeneratorInfo();
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
        // fall back to the metadata location when no artifact directory is given
        info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, artifactDir != null ? artifactDir : metadataOutputLocation);
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(createOffering));
		
		info.setAppName(appName);
		
		// Optional values are set only when given, so the info's defaults remain otherwise.
		if(appVersion != null) {
			info.setAppVersion(appVersion);
		}
		
		if(launcherName != null) {
			info.setLauncherName(launcherName);
		}
		
		if(rcpLauncherIcons != null) {
			info.setLauncherIcons(rcpLauncherIcons);
		}
		
		checkParameters(info);
		
		return info;
	}
	
	/**
	 * Create an RCP application IGeneratorInfo for the specified paths & whether or not
	 * offerings should be generated in addition to assemblies & SUs.
	 * @param inputLocation
	 * @param metadataOutputLocation
	 * @param historyRepository
	 * @param serviceGroup
	 * @param createOffering
	 * @return a valid RCP generator info object.
	 */
	public IGeneratorInfo createGeneratorInfo(String inputLocation, String appName, String appVersion, String launcherName,
			Map rcpLauncherIcons, File metadataOutputLocation, File artifactDir, 
			File digestOutputLocation, IRepository historyRepository,
			RepositoryGroup serviceGroup, boolean createOffering) {
		createAndCheckEclipseModel(inputLocation);
		
		RCPGeneratorInfo info = new RCPGeneratorInfo();
		
		info.setInputLocation(inputLocation);
		info.setParameter(IGeneratorInfo.METADATA_LOCATION, metadataOutputLocation);
        // fall back to the metadata location when no artifact directory is given
        info.setParameter(IGeneratorInfo.ARTIFACT_LOCATION, artifactDir != null ? artifactDir : metadataOutputLocation);
		
        info.setParameter(IGeneratorInfo.DIGEST_LOCATION, digestOutputLocation);		
		info.setParameter(IGeneratorInfo.HISTORY_REPOSITORY, historyRepository);
		info.setParameter(IGeneratorInfo.SERVICE_GROUP, serviceGroup);
		info.setParameter(IGeneratorInfo.GENERATE_OFFERINGS, new Boolean(createOffering));
		
		info.setAppName(appName);
		
		if(appVersion != null) {
			info.setAppVersion(appVersion);
		}
		
		if(launcherName != null) {
			info.setLauncherName(launcherName);
		}
		
		if(rcpLauncherIcons != null) {
			info.setLauncherIcons(rcpLauncherIcons);
		}
		
		checkParameters(info);
		
		return info;
	}
	
	/**
	 * Set the compatibility of the Installation Manager schemas to generate metadata to
	 * @param info - the IGeneratorInfo to set the value to.
	 * @param compatibilitySet - the IM version compatibility
	 */
	public void setIMCompatibility(IGeneratorInfo info, String compatibilitySet) {
		// No checks are made here; the value should be one of
		// IMVersionCompatibility.SupportedIMVersionPoints.
		info.setIMCompatibility(compatibilitySet);
	}
	
	/**
	 * Creates a new metadata generator instance initialized with the specified info object
	 * and operates on the default repository group.
	 * @param info an initialized information object.
	 * @return a metadata generator for processing eclipse input content.
	 */
	public IMetadataGenerator getGenerator(IGeneratorInfo info) {
		return getGenerator(RepositoryGroup.getDefault(), info);
	}
	
	/**
	 * Create a new IMetadataGenerator.
	 * @param repositoryGroup the repository group which this generator should operate on.
	 * @param info an initialized info object.
	 * @return an appropriate IMetadataGenerator, or null if the info type is not supported.
	 */
	public IMetadataGenerator getGenerator(RepositoryGroup repositoryGroup, IGeneratorInfo info) {
		// A null group falls back to the default group.
		if(repositoryGroup == null) {
			repositoryGroup = RepositoryGroup.getDefault();
		}
		
		// RCP is tested first, so an info matching several of these types goes to the RCP
		// generator.
		if(info instanceof RCPGeneratorInfo) {
			return new RCPApplicationGenerator(repositoryGroup, (RCPGeneratorInfo) info);
		} 
		if(info instanceof EclipseInstallGeneratorInfo) {
			return new EclipseInstallGenerator(repositoryGroup, (EclipseInstallGeneratorInfo) info);
		} 
		if(info instanceof EclipseUpdateSiteGeneratorInfo) {
			return new EclipseUpdateSiteGenerator(repositoryGroup, (EclipseUpdateSiteGeneratorInfo) info);
		}
		
		// Any other info type gives null, so callers must check the result.
		return null;
	}
}
