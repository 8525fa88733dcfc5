package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.core.internal.operations.ImportOfferingOp;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.ros.extension.internal.jobs.IStatusCollectingRunnable;
import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.core.CICDevCore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A step for importing an offering into a repository. If the import is successful,
 * this will also create a repository from the resulting import and remove
 * the old repository given in the constructor 
 */
public class ImportOfferingStep implements IStatusCollectingRunnable{
	private RepositoryGroup fSource;
	private File fDest; 
	private IOffering fOffering;
	private IRepository fOriginal;
	private StatusSet fStatus; 
	
	/**
	 * @param outputDir the directory to store the imported data in
	 * @param source the RepositoryGroup to import from. If the import is successful, the
	 * resulting repository is added to it. 
	 * @param originalRepo the original repo to remove if the import is successful
	 * @param offering the offering to import
	 */
	public ImportOfferingStep(File outputDir, RepositoryGroup source, IRepository originalRepo, IOffering offering){
		fDest = outputDir;
		fSource = source; 
		fOffering = offering; 
		fOriginal = originalRepo;
		fStatus = new StatusSet(2); 
	}
	
	/**
	 * Follow-up steps run only if the import was not cancelled and its worst severity is below
	 * ERROR, so warnings still proceed.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		OpId id = new OpId(fOffering.getIdentity(), fOffering.getVersion());
		ImportOfferingOp op = new ImportOfferingOp(fSource, new OpId[]{id}, fDest); 

		op.execute(monitor);
		IStatus stat = op.getStatus(); 
		// Only non-OK statuses are kept, which leaves the set empty on a clean import.
		if (stat.isOK() == false)
			fStatus.add(stat);
	
		if (monitor.isCanceled() == false && stat.getSeverity() < IStatus.ERROR){
			// The new repository's location is the import output directory itself.
			IRepositoryInfo info = fSource.createRepositoryInfo(fDest.getAbsolutePath(), 
					null, null, new CicFileLocation(fDest.getAbsolutePath()), null); 

			//add the resulting repository
			if (fSource.canAddExistingRepository(info, monitor).isOK()){
				try {
					fSource.addExistingRepository(info, false);
				} catch (CoreException e) {
					// Add failures are recorded, not thrown, so removing the original still goes
					// ahead.
					fStatus.add(e.getStatus());
				}catch (IOException e){
					IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.ImportOfferingStep_errOpen + fDest.getAbsolutePath(), e); 
					fStatus.add(err);
				}
			}
			
			//remove the old repo
			fSource.removeRepository(fOriginal);
		}
	
	}

	public IStatus[] getStatus() {
		return fStatus.toStatusArray(); 
	}
	
	public String getStepLabel(){
		return Messages.ImportOfferingStep_stepLabel; 
	}
}
