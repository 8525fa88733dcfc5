package com.ibm.cic.dev.core.metadata;

import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.dev.core.gen.TargetInfo;
import com.ibm.cic.dev.core.metadata.internal.EclipseLocationCreator;
import com.ibm.cic.dev.core.metadata.internal.OfferingImportCreator;
import com.ibm.cic.dev.core.metadata.internal.RCPLocationCreator;
import com.ibm.cic.dev.core.metadata.internal.UpdateSiteCreator;
import com.ibm.cic.dev.core.model.ant.ANTFactory;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.DirRepositoryType;
import com.ibm.cic.dev.core.model.ant.IANTProject;
import com.ibm.cic.dev.core.model.ant.IANTTarget;
import com.ibm.cic.dev.core.model.ant.ImportOfferingTask;
import com.ibm.cic.dev.core.model.ant.OfferingType;
import com.ibm.cic.dev.core.model.ant.OldRepositoryType;
import com.ibm.cic.dev.core.model.ant.URLRepositoryType;

import java.io.File;
import java.util.Map;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * This is a factory that manages the loading of available metadata creators and is also able to create
 * instances of the creators
 */
public class MetadataCreatorFactory {
	
	public static final String UPDATE_SITE = "com.ibm.cic.dev.updateSite"; //$NON-NLS-1$
	public static final String ECLIPSE_INSTALL = "com.ibm.cic.dev.eclipse.install"; //$NON-NLS-1$
	public static final String OFFERING_IMPORT = "com.ibm.cic.dev.offering.import"; //$NON-NLS-1$
	public static final String RCP = "com.ibm.cic.dev.rcp"; //$NON-NLS-1$
	
	/**
	 * Maps a creator id to a new, unconfigured creator instance; an unknown or null id gives null.
	 */
	public static ICreateMetadata getCreator(String id) {
		if(UPDATE_SITE.equals(id)) {
			return new UpdateSiteCreator();
		}
		if(ECLIPSE_INSTALL.equals(id)) {
			return new EclipseLocationCreator();
		}
		if(OFFERING_IMPORT.equals(id)) {
			return new OfferingImportCreator();
		}
		if(RCP.equals(id)) {
			return new RCPLocationCreator();
		}
		return null;
	}
	
	/**
	 * This is used to create an eclipse installation metadata creator
	 * @param path Path to the installation
	 * @param doArtifacts True if you wish to create a self-contained installation
	 * @return A @see ICreateMetadata to create the described installation
	 */
	public static ICreateMetadata newEclipseInstallCreator(File path, String launcher, Map icons, boolean doArtifacts) {
		EclipseLocationCreator ret = new EclipseLocationCreator();
		ret.setLocation(path.toString());
		ret.setDoArtifacts(doArtifacts);
		ret.setLauncherName(launcher);
		ret.setIconMap(icons);
		return ret;
	}
	
	/**
	 * This is used to create an update site metadata creator
	 * @param pathToSite Path to the update site
	 * @param doArtifacts true if you wish to create a self-contained repository
	 * @param fOfferings true if you wish to promote offerings defined in the site 
	 * @return A @see ICreateMetadata to create an update site
	 */
	public static ICreateMetadata newUpdateSiteCreator(String pathToSite, boolean doArtifacts, boolean fOfferings) {
		UpdateSiteCreator ret = new UpdateSiteCreator(pathToSite);
		ret.setDoArtifacts(doArtifacts);
		ret.setCreateOfferings(fOfferings);
		return ret;
	}
	
	
	/**
	 * For the given offering import the added offerings from the given repository into a cic project
	 * @param offeringId The id of the offering to import
	 * @param cicRepoPath The location of the cic repository or zip to import from. It is recommended 
	 * that you reference a path which is contained in a project either via build path variables, relative paths, etc.
	 * @return A @see ICreateMetadata to import an offering
	 */
	public static ICreateMetadata newOffingImportCreator(String offeringId, String version, String cicRepoPath) {
		OfferingImportCreator ret = new OfferingImportCreator();
		// The offering is added with the fixed tolerance range [0.0.0,0.0.0]; a version string
		// that Version cannot parse throws IllegalArgumentException.
		ret.addOffering(offeringId, new Version(version), new VersionRange("[0.0.0,0.0.0]")); //$NON-NLS-1$
		ret.setRepositoryLocation(cicRepoPath);
		return ret;
	}

	/**
	 * Builds one import creator for all given offerings, each with its own version and the same
	 * fixed [0.0.0,0.0.0] tolerance; an empty array gives a creator with no offerings.
	 */
	public static ICreateMetadata newOffingImportCreator(IOffering[] offerings, String location) {
		
		OfferingImportCreator ret = new OfferingImportCreator();
		for (int i = 0; i < offerings.length; i++) 
		{
			ret.addOffering(offerings[i].getIdentity().getId(), offerings[i].getVersion(),new VersionRange("[0.0.0,0.0.0]")); //$NON-NLS-1$
		}
		ret.setRepositoryLocation(location);
		return ret;

	}
	
	/**
	 * This is used to create an rcp application metadata creator
	 * @param location Path to the source location
	 * @param rcpId id of the application
	 * @param rcpVersion version of the application
	 * @param doArts true if this should be a self-contained installation
	 * @return A @see ICreateMetadata to create an rcp
	 */
	public static ICreateMetadata newRCPGenerator(File location, String rcpId, String rcpVersion, String launcher, Map icons, boolean doArts) {
		RCPLocationCreator rcp = new RCPLocationCreator();
		rcp.setLocation(location.toString());
		rcp.setAppId(rcpId);
		rcp.setAppVersion(rcpVersion);
		rcp.setDoArtifacts(doArts);
		rcp.setLauncherName(launcher);
		rcp.setIconMap(icons);
		return rcp;
	}
	
	/**
	 * Used to create an ant target from a given creator
	 * @param targetName The name for the target to use in the build file
	 * @param creator The creator to persist
	 * @param realProject The source project for the persistence.  This is used to map paths to properties and find dependencies
	 * @param dependencies A collection of dependencies
	 * @return Target that defines the creator or null if one could not be defined
	 */
	public static IANTTarget createTarget(String targetName, ICreateMetadata creator, IANTProject realProject, TargetInfo[] dependencies, String buildDir) {
		ANTFactory factory = new ANTFactory();
		
		IANTTarget target = factory.createTarget(targetName);
		// Checked before the other types, so the import branch wins if a creator matches more than
		// one instanceof test.
		if(creator instanceof OfferingImportCreator) {
			OfferingImportCreator importer = (OfferingImportCreator)creator;
			ImportOfferingTask newTask = new ImportOfferingTask();
			newTask.setDestMetadataDir(buildDir);
			target.addTask(newTask);
			OpId[] offs = importer.getOfferings();
			for (int i = 0; i < offs.length; i++) {
				OfferingType newOff = new OfferingType();
				newOff.setId(offs[i].getId());
				newOff.setVersion(offs[i].getVersion());
				newOff.setTolerance(offs[i].getTolerance());
			
				newTask.addOffering(newOff);
				
				// The dependency loop runs once per offering, so with 2 offerings and 3
				// dependencies each dependency is added twice to the target and the task.
				if(dependencies != null) {
					//TODO this creation assumes that the dependency is a build reference and isn't a literal path - need correction
					for (int d= 0; d < dependencies.length; d++) {
						// Generated dependencies become target dependencies on their build target;
						// the others are referenced through their location property as a directory
						// or URL repository.
						if(dependencies[d].IsGenerated){
							target.addDependency(dependencies[d].Build);
						} else if(dependencies[d].IsDir) {
							DirRepositoryType dr = new DirRepositoryType();
							dr.setFile(factory.getPropertyRefString(dependencies[d].LocationProperty));
							newTask.addDirRepository(dr);
						} else {
							URLRepositoryType ur = new URLRepositoryType();
							ur.setPath(factory.getPropertyRefString(dependencies[d].LocationProperty));
							newTask.addURLRepositry(ur);
						}
					}
				}
			}
			
		} else if(creator instanceof UpdateSiteCreator) {
			UpdateSiteCreator updateSite = (UpdateSiteCreator)creator;
			CreateMetadataTask newTask = new CreateMetadataTask();
			newTask.setEclipseSite(updateSite.getLocation());
			newTask.setDest(buildDir);
			target.addTask(newTask);
			if(dependencies != null) {
				//TODO this creation assumes that the dependency is a build reference and isn't a literal path - need correction
				for (int d= 0; d < dependencies.length; d++) {
					// Update-site and Eclipse-location targets treat every non-generated
					// dependency as a plain repository path, with no directory/URL distinction.
					if(dependencies[d].IsGenerated){
						target.addDependency(dependencies[d].Build);
					} else {
						OldRepositoryType or = new OldRepositoryType();
						or.setPath(factory.getPropertyRefString(dependencies[d].LocationProperty));
						newTask.addRepository(or);
					}
				}
			}
		} else if(creator instanceof EclipseLocationCreator) {
			EclipseLocationCreator updateSite = (EclipseLocationCreator)creator;
			CreateMetadataTask newTask = new CreateMetadataTask();
			newTask.setEclipseSite(updateSite.getLocation());
			newTask.setDest(buildDir);
			target.addTask(newTask);
			if(dependencies != null) {
				//TODO this creation assumes that the dependency is a build reference and isn't a literal path - need correction
				for (int d= 0; d < dependencies.length; d++) {
					if(dependencies[d].IsGenerated){
						target.addDependency(dependencies[d].Build);
					} else {
						OldRepositoryType or = new OldRepositoryType();
						or.setPath(factory.getPropertyRefString(dependencies[d].LocationProperty));
						newTask.addRepository(or);
					}
				}
			}
		} else {
			return null;
		}
		
		return target;
	}
}
