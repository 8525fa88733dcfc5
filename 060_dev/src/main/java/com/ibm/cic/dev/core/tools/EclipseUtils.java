/*
 * Reads the running Eclipse configuration's config.ini and imports a directory on disk as a
 * workspace project. getPackageDeveloperVersion calls loadConfigIni, which delegates to
 * FileUtils.loadProperties and so gets null when the file is missing or unreadable; on null, a
 * missing key or any exception it returns the empty version. importProject takes the project name
 * from a readable .project description, or else from the directory name, creates and fills the
 * project only when it is absent, then opens it.
 */
package com.ibm.cic.dev.core.tools;

import com.ibm.cic.common.core.utils.EclipseUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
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
	
	public final static String CONFIG_INI = "config.ini";  //$NON-NLS-1$
	
	/**
	 * The range runs from the empty version to the empty version with both ends inclusive, so it
	 * admits nothing but Version.emptyVersion.
	 */
	public final static VersionRange EMPTY_TOLERANCE = new VersionRange(Version.emptyVersion, true, Version.emptyVersion, true);

	/**
	 * @return the properties of the running "config.ini"
	 * @throws IOException
	 */
	public static Properties loadConfigIni() throws IOException {
		return FileUtils.loadProperties(new File(EclipseUtil.getCurrentEclipseConfiguration(), CONFIG_INI));
	}
	
	public static Version getPackageDeveloperVersion() {
		try {			
			Properties configIniProperties = loadConfigIni();
			if( configIniProperties != null ) {
				Object pdevVersionValue = configIniProperties.get(PDEV_VERSION_KEY);
				if( pdevVersionValue != null ) {
					// A value such as "1.2.3" becomes Version 1.2.3; a malformed value throws,
					// which the catch below turns into the empty-version result.
					return new Version( pdevVersionValue.toString() );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Version.emptyVersion;
	}
	
	/**
	 * This method imports an Eclipse project from a directory on the local file system.
	 * This will create an Eclipse project and copy in contents of the source directory into
	 * the Eclipse project.
	 * 
	 * @param project
	 * the absolute path to the project directory
	 * @return the newly imported project
	 * @throws CoreException
	 * in case of any IO or CoreExceptions that occur
	 */
	public static IProject importProject(File project) throws CoreException {
		if (project == null)
			throw new CoreException(StatusUtil.getError(Messages.EclipseUtils_null_project));
		
		if (!project.isDirectory())
			throw new CoreException(StatusUtil.getError(Messages.bind(Messages.EclipseUtils_project_does_not_exist, project.getAbsolutePath())));
		
		InputStream in = null;
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProjectDescription description = null;
			IProject destinationProject = null;
			
			File descriptionFile = new File(project, ".project"); //$NON-NLS-1$
			String projectName = project.getName();
			
			// When .project is readable, its declared name is used, which may differ from the
			// directory name; otherwise description stays null and create receives null.
			if (descriptionFile.canRead()) {
				in = new FileInputStream(descriptionFile);
				description = workspace.loadProjectDescription(in);
				destinationProject = workspace.getRoot().getProject(description.getName());
			} else {
				destinationProject = workspace.getRoot().getProject(projectName);
			}
			
			// An existing project of the same name is left as is: nothing is copied into it, and
			// it is only opened below.
			if (!destinationProject.exists()) {
				destinationProject.create(description, new NullProgressMonitor());
				
				File[] projectFiles = project.listFiles();
				for (File f : projectFiles) {
					if (f.isDirectory())
						FileUtil.copyDir(f, destinationProject.getLocation().toFile(), new NullProgressMonitor());
					else
						FileUtil.copyFile(f, new File(destinationProject.getLocation().toFile(), f.getName()));
				}
				
				// The files were written straight to disk, so the refresh lets the workspace see
				// them.
				destinationProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
			
			destinationProject.open(new NullProgressMonitor());
			
			return destinationProject;
		} catch (FileNotFoundException e) {
			// Opening an unreadable .project can raise this, and it is reported the same way as a
			// missing directory.
			throw new CoreException(StatusUtil.getError(Messages.bind(Messages.EclipseUtils_project_does_not_exist, project.getAbsolutePath())));
		} catch (IOException e) {
			throw new CoreException(StatusUtil.getError(0, Messages.EclipseUtils_failed_to_import_project, e));
		}
		finally {
			// in stays null when no .project was read; forceClose skips null.
			FileUtils.forceClose(in);
		}
	}
}
