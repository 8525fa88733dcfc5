/*
 * Fills a repository group with the target repositories of the repository-nature projects that a
 * given project references, so later metadata steps can resolve content from them.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.IRepositoryProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class GenUtils {
	
	public static boolean createServiceGroup(RepositoryGroup service,IRepositoryProject project) throws CoreException
	{
		IProject[] refs = project.getProject().getReferencedProjects();
	
		ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
		for(int i=0;i<refs.length;i++)
		{
			if (CICDevCore.getDefault().hasRepositoryNature(refs[i]))
			{
				IRepositoryProject repo = ws.getRepositoryProject(refs[i]);
				// If a referenced repository project can't be resolved, or has no target
				// repository, the loop stops and the method returns false. Repositories already
				// added to the group stay there.
				if (repo == null)
					return false;
				IRepository r=repo.getTargetRepository(true);
				if (r==null)
					return false;
				service.addExistingRepository(r,false);
			}

		}
		return true;
		
	}

}
