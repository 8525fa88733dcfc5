package com.ibm.cic.dev.core.utils;

import com.ibm.cic.common.core.utils.EclipseUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class EclipseUtils {

	private static final String PDEV_VERSION_KEY = "pdev.version"; //$NON-NLS-1$
	
	/**
	 * The name of the configuration file used to store config data.
	 */	 
	public static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$
	
	/**
	 * The empty range
	 */
	public static final VersionRange EMPTY_TOLERANCE = new VersionRange(Version.emptyVersion, true, Version.emptyVersion, true);

	/**
	 * Loads the properties stored in the config.ini file in the currently launching instance
	 * of the package developer.
	 * @return the properties stored in the config.ini file (can be null)
	 * @throws IOException
	 */
	public static Properties loadConfigIni() throws IOException{
		return FileUtil.readProperties(new File(EclipseUtil.getCurrentEclipseConfiguration(), CONFIG_INI));	
	}
	
	/**
	 * Returns the currently launching version of the package developer.
	 * @return the version
	 */
	public static Version getPackageDeveloperVersion(){
		// Any failure ends here, including a missing config.ini or a malformed pdev.version. The
		// failure is printed, and the caller gets Version.emptyVersion (0.0.0), the same result as
		// when the key is absent.
		try{
			Properties configIniProperties = loadConfigIni();
			if (configIniProperties != null){
				Object pdevVersionValue = configIniProperties.get(PDEV_VERSION_KEY);
				if (pdevVersionValue != null){
					// A string that is not a valid OSGi version throws IllegalArgumentException,
					// which the catch below handles.
					return new Version(pdevVersionValue.toString());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return Version.emptyVersion;
	}
	
	/**
	 * Import an existing project from the file system into the workspace, if it is not already existing
	 * @param project the project location
	 * @throws CoreException
	 */
	public static IProject importProject(File project) throws CoreException{
		if (project == null){
			throw new CoreException(Statuses.ERROR.get(Messages.EclipseUtils_null_project));
		}else if(project.isDirectory() == false){
			throw new CoreException(Statuses.ERROR.get(Messages.EclipseUtils_project_does_not_exist, new Object[]{project.getAbsolutePath()}));
		}
		
		InputStream in = null;
		try{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProjectDescription description = null;
			IProject destinationProject = null;
			
			File descriptionFile = new File(project, ".project"); //$NON-NLS-1$
			String projectName = project.getName();
			
			// If .project is readable, the workspace project takes the name declared inside it,
			// which may differ from the folder name. Otherwise the folder name is used and the
			// description stays null.
			if (descriptionFile.canRead()){
				in = new FileInputStream(descriptionFile);
				description = workspace.loadProjectDescription(in);
				destinationProject = workspace.getRoot().getProject(description.getName());
			}else{
				destinationProject = workspace.getRoot().getProject(projectName);
			}
			
			if (destinationProject.exists() == false){
				// The project is created in the workspace and the folder's files are copied into
				// its location, so the source folder is never linked. Those files include .project
				// when it exists.
				destinationProject.create(description, new NullProgressMonitor());

				for (File f : project.listFiles()){
					if (f.isDirectory()){
						FileUtil.copyDir(f, destinationProject.getLocation().toFile(), new NullProgressMonitor());	
					}else{
						FileUtil.copyFile(f, new File(destinationProject.getLocation().toFile(), f.getName()));
					}
				}
				// The files were written directly to disk, so the workspace must be refreshed
				// before it sees them.
				destinationProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
			// An existing project with the same name is opened as it is; nothing is copied over
			// it.
			destinationProject.open(new NullProgressMonitor());
			

            return destinationProject;
            
		}catch(FileNotFoundException e){
			// Failing to open .project is reported as a missing project.
			throw new CoreException(Statuses.ERROR.get(Messages.EclipseUtils_project_does_not_exist, new Object[]{project.getAbsolutePath()}));
		}catch(IOException e){
			throw new CoreException(Statuses.ERROR.get(e,Messages.EclipseUtils_failed_to_import_project));
		}finally{
			FileUtil.close(in);
		}
	}
}
