/*
 * Turns a target directory path into a repository inside a given repository group. It rejects a
 * missing path, prepares the directory, builds info for a new repository and adds or creates it in
 * the group, reporting each failure as a CoreException.
 */
package com.ibm.cic.author.internal.ros.core.headless;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class ROSCmdRepositoryUtils {
    public static IRepository openTargetRepository(IRepositoryGroup repGrp, String targetDir, IProgressMonitor monitor) throws CoreException {
        // Null and empty paths are both rejected here, before any file system work; the message
        // still receives targetDir, which may be null.
        if (targetDir == null || targetDir.length() == 0){
            IStatus status =  
            	Statuses.ERROR.get(Messages.ROSCopyCommand_failFindCreateTargetRepository, new Object[]{targetDir});
            	throw new CoreException(status);
        } 

        RepositoryUtils.prepareDirectory(targetDir);
        IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForNewRepository(targetDir);
        try {
            IRepository targetRepo;
            targetRepo = repGrp.addOrCreateRepository(repInfo);
            return targetRepo;
        }
        catch (IOException e) {
            // An IOException is reported with CANCEL severity rather than ERROR and keeps the
            // original exception as its cause.
            IStatus status = 
            Statuses.CANCEL.get(e, Messages.ROSCopyCommand_failFindCreateTargetRepository, new Object[]{targetDir}); 
            throw new CoreException(status);
        } 
    }
}
