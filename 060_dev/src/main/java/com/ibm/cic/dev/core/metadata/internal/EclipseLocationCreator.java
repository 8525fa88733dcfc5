/*
 * Metadata creator for an Eclipse installation. Its whole configuration (location, artifact flag,
 * launcher name, icon map) lives in one EclipseLocationPersistence, which also serves as the
 * persistence node and the reader, so saving and loading carry the same state the setters change.
 * Generation runs through the inherited create, which asks getGeneratorInfo for a description
 * built from the resolved location and absolute icon paths. toTask extends the inherited ANT task
 * with launcher and icon settings.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.metadata.MetadataCreatorFactory;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.IANTTask;
import com.ibm.cic.dev.core.model.ant.LauncherIconType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Default creator that generates metadata on an eclipse installation
 */
public class EclipseLocationCreator extends CreateMetadataCreator  {
	/**
	 * Joined with the project name and ANT_SEP in toTask, giving icon paths such as
	 * ../proj/icons/a.ico relative to the parent folder.
	 */
	private static final String UPTWO_PATH = "../"; //$NON-NLS-1$
	private static final String ANT_SEP = "/"; //$NON-NLS-1$
	private static final String GROUP_NAME = "eclipse.location.group"; //$NON-NLS-1$
	/**
	 * Holds all configuration of this creator and is returned by both getPersistanceNode and
	 * getReader.
	 */
	protected EclipseLocationPersistence fPersist; 
	
	public EclipseLocationCreator() {
		// Passed up as the service group name; the superclass derives the import group from it.
		super(GROUP_NAME);
		fPersist = new EclipseLocationPersistence();
	}
	
	public String getId() {
		return MetadataCreatorFactory.ECLIPSE_INSTALL;
	}
	
	public IDOMSerializable getPersistanceNode() {
		return fPersist;
	}
	
	public IDOMReader getReader() {
		return fPersist;
	}
	
	public void setLocation(String loc) {
		fPersist.setLocation(loc);
	}
	
	public String getLocation() {
		return fPersist.getLocation();
	}
	
	public boolean doArtifacts() {
		return fPersist.getDoArtifacts();
	}
	
	public void setDoArtifacts(boolean b) {
		fPersist.setDoArtifacts(b);
	}
	
	public void addIcon(String os, String relativePath) {
		fPersist.addIcon(os, relativePath);
	}
	
	public void setLauncherName(String val) {
		fPersist.setLauncherName(val);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.internal.CreateMetadataCreator#getGeneratorInfo(org.eclipse.core.resources.IProject, com.ibm.cic.common.core.repository.RepositoryGroup, java.io.File, java.io.File, java.lang.String)
	 */
	protected IGeneratorInfo getGeneratorInfo(IProject proj, RepositoryGroup service, File artifactDir,
			File metadataDir, String compatibility) {
		// Icons are stored relative to the project, so each is appended to the project's file
		// system location; os win32 with icons/a.ico under /ws/proj becomes /ws/proj/icons/a.ico
		// in portable, slash-separated form.
		HashMap fullPath = new HashMap();
		Map icos = fPersist.getIcons();
		//this is relative paths that must be fully qualified - we map each os to a fully qualified path
		for(Iterator iter = icos.keySet().iterator(); iter.hasNext();) {
			String os = (String)iter.next();
			String loc = (String)icos.get(os);
			IPath pLoc = proj.getLocation();
			pLoc = pLoc.append(loc);
			fullPath.put(os, pLoc.toPortableString() );
		}
		MetadataGeneratorFactory factory = new MetadataGeneratorFactory();
		IPath loc = new Path(fPersist.getLocation());
		// Workspace path variables in the stored location are resolved before the OS-specific
		// string goes to the generator.
		loc = proj.getWorkspace().getPathVariableManager().resolvePath(loc);
		IGeneratorInfo info = factory.createGeneratorInfo(loc.toOSString(), metadataDir, artifactDir, null, service, fullPath, fPersist.getLauncherName(), false);
		
		// create passes null when the repository project declares no compatibility, and then the
		// info is left unchanged.
		if(compatibility != null) {
			info.setIMCompatibility(compatibility);
		}
		
		return info;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#toTask(org.eclipse.core.resources.IProject, java.lang.String, java.lang.String)
	 */
	public IANTTask toTask(IProject parent, String outputLocation,
			String compatibility) {
		// The base task already carries the destination, the resolved site path and the
		// compatibility; only launcher and icon entries are added here.
		IANTTask ret = super.toTask(parent, outputLocation, compatibility);
		
		if(ret instanceof CreateMetadataTask) {
			CreateMetadataTask cmdTask = (CreateMetadataTask)ret;
			// A null or empty launcher name is left off the task.
			if(fPersist.getLauncherName() != null && fPersist.getLauncherName().length() > 0) {
			    cmdTask.setLauncherName(fPersist.getLauncherName());
			}
			if(fPersist.getIcons() != null) {
				Map icos = fPersist.getIcons();
				for(Iterator iter = icos.keySet().iterator(); iter.hasNext();) {
					String os = (String)iter.next();
					String val = (String)icos.get(os);
					// Entries with a null OS or an empty path are skipped, matching what toElement
					// persists.
					if(os != null && val != null && val.length() > 0) {
						LauncherIconType li = new LauncherIconType();
						li.setOS(os);
						li.setPath(UPTWO_PATH + parent.getName() + ANT_SEP + val);
						cmdTask.addLauncherIcon(li);
					 }
				}
			}
		}
		
		return ret;
	}
	
	public Map getIconMap() {
		return fPersist.getIcons();
	}
	
	/**
	 * Replaces the persisted map outright, so later addIcon calls write into the map passed here.
	 */
	public void setIconMap(Map iconsMap) {
		fPersist.setIconMap(iconsMap);
	}
}
