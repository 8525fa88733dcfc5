package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.ICICModelManager;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds the source file models of workspace files through the CIC project that holds them.
 */
public class CICModelManager implements ICICModelManager {

	private static final CICModelManager INSTANCE = new CICModelManager();

	public static CICModelManager getInstance() {
		return INSTANCE;
	}

	private CICModelManager() {
	}

	/**
	 * Re-reads the source file of the resource; null when the resource is no source file of a CIC
	 * project.
	 */
	public ISourceFile update(IResource resource) throws CoreException {
		if (!(resource instanceof IFile)) {
			return null;
		}
		ISourceFile sf = getSourceFile((IFile) resource);
		if (sf != null) {
			sf.read(false);
		}
		return sf;
	}

	/**
	 * Null when the file is not in a CIC project or is no source file of it.
	 */
	public ISourceFile getSourceFile(IFile file) {
		ICICProject project = CICDevCore.getDefault().getWorkspace().getCICProject(file.getProject());
		return project == null ? null : project.getSourceFile(file);
	}
}
