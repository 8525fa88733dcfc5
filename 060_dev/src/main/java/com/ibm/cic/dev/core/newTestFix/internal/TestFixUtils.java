package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.dev.core.AuthorProjectOptions;
import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Helpers of the test fix operations.
 */
public class TestFixUtils {

	private TestFixUtils() {
	}

	/**
	 * Makes the project (created and opened where needed) an authoring project that references the
	 * project the offering was imported into.
	 */
	public static void createFixAuthorProject(IProject project, IProject importedOfferingProject, IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, 3);
		if (!project.exists())
			project.create(sm.newChild(1));
		if (!project.isOpen())
			project.open(sm.newChild(1));
		AuthorProjectOptions options = new AuthorProjectOptions();
		options.fReferenced = new IProject[] { importedOfferingProject };
		CICDevCore.getDefault().configureAuthorProject(project, options);
		sm.done();
	}
}
