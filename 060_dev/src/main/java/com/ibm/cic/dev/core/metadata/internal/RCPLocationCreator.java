/*
 * Extends the Eclipse location creator for RCP applications. It records an application id and
 * version in the inherited persistence object and feeds them into both metadata generation and the
 * ANT task. getGeneratorInfo resolves icon paths against the project, and resolves the location
 * through workspace path variables, before asking the generator factory for its input. toTask adds
 * the same id and version to the task built by the parent.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.eclipse.reader.IGeneratorInfo;
import com.ibm.cic.author.eclipse.reader.MetadataGeneratorFactory;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.IANTTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RCPLocationCreator extends EclipseLocationCreator {

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.internal.EclipseLocationCreator#getGeneratorInfo(org.eclipse.core.resources.IProject, com.ibm.cic.common.core.repository.RepositoryGroup, java.io.File, java.io.File, java.lang.String)
	 */
	@Override
	protected IGeneratorInfo getGeneratorInfo(IProject proj,
			RepositoryGroup service, File artifactDir, File metadataDir,
			String compatibility) {
		// Maps each OS key of the icon map to that icon path appended to the project location, in
		// portable form. For example, a project at /ws/p with icon icons/app.ico becomes
		// /ws/p/icons/app.ico.
		HashMap fullPath=new HashMap();
		Map icos = fPersist.getIcons();
		Iterator iter = icos.keySet().iterator();
		while(iter.hasNext())
		{
			String os = (String)iter.next();
			String loc = (String)icos.get(os);
			IPath pLoc=proj.getLocation();
			pLoc = pLoc.append(loc);
			fullPath.put(os,pLoc.toPortableString());
		}
		
		MetadataGeneratorFactory factory = new MetadataGeneratorFactory();
		IPath loc = new Path(fPersist.getLocation());
		// Path variables in the stored location are resolved in the project's workspace before the
		// OS-specific string is handed to the factory.
		loc = proj.getWorkspace().getPathVariableManager().resolvePath(loc);
		IGeneratorInfo info=factory.createGeneratorInfo(loc.toOSString(),getAppId(),getAppVersion(),fPersist.getLauncherName(),fullPath,metadataDir,artifactDir,null,service,false);
		// A null compatibility leaves the returned info unchanged.
		if (compatibility != null)
			info.setIMCompatibility(compatibility);
		return info;
	}

	@Override
	public String getId() {
		return "com.ibm.cic.dev.rcp"; //$NON-NLS-1$
		
	}

	public void setAppId(String appId)
	{
		fPersist.setRCPAppId(appId);
	}
	
	public String getAppId()
	{
		return fPersist.getRCPAppId();
	}
	
	public void setAppVersion(String version)
	{
		fPersist.setRCPVer(version);
	}
	
	public String getAppVersion()
	{
		return fPersist.getRCPAppVer();
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.metadata.ICreateMetadata#toTask(org.eclipse.core.resources.IProject, java.lang.String, java.lang.String)
	 */
	@Override
	public IANTTask toTask(IProject parent,String outputLocation,String compatibility) {
		IANTTask task=super.toTask(parent, outputLocation, compatibility);
		// Only a CreateMetadataTask from the parent gets the RCP id and version; any other task is
		// returned as the parent built it.
		if (task instanceof CreateMetadataTask)
		{
			CreateMetadataTask t = (CreateMetadataTask)task;
			t.setRCPAppName(fPersist.getRCPAppId());
			t.setRCPAppVersion(fPersist.getRCPAppVer());
		}
		return task;
	}


}
