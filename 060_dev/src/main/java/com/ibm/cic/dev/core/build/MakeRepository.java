/*
 * Builds a local repository in a target directory by copying content from the registered metadata
 * sources and artifacts from the registered artifact sources. Callers add sources, may change the
 * destination, and then call execute. It opens the repository, copies every metadata source, then
 * every artifact source, and refreshes the repository. Offerings whose content comes from a file
 * also get language files copied from a sibling folder named after the offering id. Results are
 * gathered into MultiStatus objects: an error from a metadata source stops the whole run, while an
 * error from an artifact source is recorded and the next source is still copied.
 */
package com.ibm.cic.dev.core.build;

import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactWrite;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.IMetadataSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MakeRepository 
{

    /**
     * Name of the subfolder inside an offering's message folder whose files are also added as NL
     * files.
     */
    private static final String NL = "nl"; //$NON-NLS-1$

    /**
     * Sources are kept in the order they were added and are cast back to their interface in
     * execute.
     */
    private ArrayList fMetadata = new ArrayList();

	private ArrayList fArtifacts = new ArrayList();

	private File fTarget;
	
	private IRepository fResult;

	/**
	 * The target can still be replaced through setDestination before execute is called.
	 */
	public MakeRepository(File targetDir)
	{
		fTarget = targetDir;
	}

	public void addMetadataSource(IMetadataSource source)
	{
		fMetadata.add(source);
	}
	
	public void addArtifactSource(IArtifactSource source)
	{
		fArtifacts.add(source);
	}
	
	public void setDestination(File dir)
	{
		fTarget = dir;
	}
	
	public IStatus execute(IProgressMonitor monitor)
	{
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", //$NON-NLS-1$
                IStatus.OK, "", null); //$NON-NLS-1$
		if(monitor == null) monitor = new NullProgressMonitor();
		// One unit of work per source of either kind, e.g. 2 metadata and 3 artifact sources give
		// 5 units.
		monitor.beginTask(Messages.MakeRepository_start_staus, 
				fMetadata.size() + fArtifacts.size());
		try
		{

			fResult = CICDevCore.getDefault().openLocalRepository(fTarget);
			if(fResult == null)
			{
				// On this path fResult stays null, so getResult also returns null.
				ret.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MakeRepository_err_unable_to_create,fTarget.getAbsolutePath()),null));
				return ret;
			}
			Iterator iter = fMetadata.iterator();
			while(iter.hasNext())
			{
			    IMetadataSource src = (IMetadataSource)iter.next();
			    IStatus mStat = copyMetadataSource(src,fResult,monitor);
			    // An error aborts execute before any artifacts are copied and before the refresh.
			    // Warnings are kept and the loop continues.
			    if(mStat.matches(IStatus.ERROR)){
			        ret.addAll(mStat);
			        return ret;
			    }else if(mStat.matches(IStatus.WARNING)){
			        ret.addAll(mStat);
			    }
            	monitor.worked(1);
			}
			
			iter = fArtifacts.iterator();
			while(iter.hasNext())
			{
			    IArtifactSource src = (IArtifactSource)iter.next();
			    IProgressMonitor artSub = new SubProgressMonitor(monitor, 1);
			    IStatus stat = copyArtifactSource(src, fResult, artSub);
			    artSub.done();
			    // copyArtifactSource returns either OK or a failing status, so only errors are
			    // recorded here. The loop goes on with the next source.
			    if(stat.getSeverity() == IStatus.ERROR) 
			    {
			        ret.add(stat);
			    }
			}
			// Reached only when every metadata source finished without error.
			fResult.refresh();
		}
		finally
		{
			// Done in finally so the monitor is closed on the early returns as well.
			monitor.done();
		}
        return ret;
	}
	
	private IStatus copyMetadataSource(IMetadataSource source, IRepository target, IProgressMonitor monitor)
	{
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", //$NON-NLS-1$
                IStatus.OK, "", null); //$NON-NLS-1$
	    SubProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
		// Reading the content takes one unit of the caller's monitor.
		IContent[] content = source.getAllContent(subMon);
		for(int i = 0; i < content.length; i++)
        {
            try
            {
                // The content returned by the repository is the one checked, and only offerings
                // get NL files copied.
                IContent tContent = target.addContent(content[i]);
                if(tContent instanceof IOffering){
                	ICicLocation loc = content[i].getLocation();
                	// Offerings that are not located in a file are added without any NL copying.
                	if(loc instanceof CicFileLocation == false){
                		continue;
                	}
            		CicFileLocation fl = (CicFileLocation)loc;
                    File f = fl.toFile();
                 	IStatus s = copyNLFiles(tContent, f, target);
                 	// An NL error stops this source. Other non-OK results are merged, and the
                 	// children of a MultiStatus are flattened into ret.
                 	if(s.matches(IStatus.ERROR)){
                 		ret.add(s);
                 		return ret;
                 	}else if(!s.isOK()){
                 		if(s.isMultiStatus()){
                 			ret.addAll(s);
                 		}else{
                 			ret.add(s);
                 		}
                 	}
                }

            }
            catch (IOException e)
            {
            	// The first content that cannot be added ends this source with an error, and the
            	// remaining content is skipped.
            	ret.add(CICDevCore.getDefault().createErrorStatus(Messages.MakeRepository_errContentAdd, e));
            	return ret;
            }
        }
		return ret;
	}
	
	private IStatus copyNLFiles(IContent content, File f, IRepository target)
	{
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", //$NON-NLS-1$
                IStatus.OK, "", null); //$NON-NLS-1$
		// With a null file, the result is an empty OK status.
		if(f != null){
			File dirParent = f.getParentFile();
			// The message folder sits beside the offering file, e.g. for /x/offering.xml with id
			// a.b it is /x/a.b.
			File messageFolder = new File(dirParent, content.getIdentity().getId());
			// A missing folder is only a warning, so execute keeps going after it.
			if(!messageFolder.exists() || !messageFolder.isDirectory()){
				ret.add(new Status(IStatus.WARNING,
		                "com.ibm.cic.dev.core", //$NON-NLS-1$
                            Messages.bind(Messages.MakeRepository_warnNoNLFiles,
                                                             content.getIdentity().getId()), null));
				//There are no nl Files.
				return ret;
			}
			IContentRepository cRepo = target.getContentRepository(content);
			File[] files = messageFolder.listFiles();
			for(int z = 0; z < files.length; z++){
				// Files in the nl subfolder and plain files directly in the message folder are
				// both added under their bare file names. Any other subdirectory is ignored.
				if(files[z].isDirectory() && files[z].getName().equals(NL)){
					File[] nls = files[z].listFiles();
					for(int q = 0; q < nls.length; q++){
						if(nls[q].isFile()){
							FileInputStream fin = null;
							try{
								fin = new FileInputStream(nls[q]);
								IStatus s = cRepo.addNLSFile(nls[q].getName(), fin);
								if(s.getSeverity() == IStatus.ERROR){
									ret.add(s);
									return ret;
								}
							}catch(IOException e){
								ret.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MakeRepository_errCopyMsgFile,nls[q].getAbsoluteFile() ), e));
								return ret;
							}finally{
								// The stream is closed whether the add succeeded, failed, or
								// threw.
								FileUtility.safeStreamClose(fin);
							}
						}
					}
				}else if(files[z].isFile()){
					
					FileInputStream fin = null;
					try{
						fin = new FileInputStream(files[z]);
						cRepo.addNLSFile(files[z].getName(), fin);
					}catch(IOException e){
						ret.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MakeRepository_errFileCopy,files[z].getAbsoluteFile()), e));
						return ret;
					}finally{
						FileUtility.safeStreamClose(fin);
					}
				}
			}
		}
		return ret;
	}

	private IStatus copyArtifactSource(IArtifactSource src, IRepository target, IProgressMonitor monitor){
		
	    // Five units in total: one for reading the artifact list and four for copying.
	    monitor.beginTask(Messages.MakeRepository_copyArtifactSource, 5);
		// If the repository cannot be viewed as writable, nothing is copied, but it is still
		// refreshed and OK is returned.
		IArtifactWrite write = RepoAs.IArtifactWrite(target);
		if(write != null)
		{	
		    SubProgressMonitor readerMon = new SubProgressMonitor(monitor, 1);
			ISimpleArtifact[] artifacts = src.getArtifacts(readerMon);
			readerMon.done();
			// A single session is shared by every artifact of this source.
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			SubProgressMonitor copyMon = new SubProgressMonitor(monitor, 4);
			// A one-element array handed to addArtifact. Its contents are not read afterwards
			// here.
			IArtifactLocator[] loc = new IArtifactLocator[1];
			// The copy phase gives one unit to each artifact.
			copyMon.beginTask(Messages.MakeRepository_taskCopyArts, artifacts.length);
			for(int i = 0; i < artifacts.length; i++)
			{
			    try
                {
                    IArtifact af = artifacts[i].toArtifact();
                    SubProgressMonitor individualCopy = new SubProgressMonitor(copyMon, 1);
                    if(af != null)
                    {
                        // The artifact's bytes are read from the file named by its location
                        // string.
                        IStatus stat = write.addArtifact(session, AddOption.newDefaultAddMode(), af, new FileContentLocator(new File(artifacts[i].getLocationStr())), individualCopy, loc);
                        individualCopy.done();
                        if(stat.getSeverity() == IStatus.ERROR)
                        {
                            // The first failing artifact ends this source, and the remaining
                            // artifacts are not copied.
                            return stat;
                        }
                    }
                    else
                    {                   
                        // An artifact that cannot be converted counts as a failure of the whole
                        // source.
                        return new CICDevCoreStatus(IStatus.ERROR, Messages.bind(Messages.MakeRepository_errArtifactFailed,artifacts[i].getLocationStr()));
                    }
                }
                catch (RuntimeException e)
                {
                    // Runtime failures are turned into an error status that names the artifact's
                    // location.
                    return new CICDevCoreStatus(IStatus.ERROR, Messages.bind(Messages.MakeRepository_errArtifactFailed,artifacts[i].getLocationStr()), e);
                }
			} 
		}
		// Refreshed once, after every artifact of this source has been added.
		target.refresh();
		monitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * Null until execute has successfully opened the repository.
	 */
	public IRepository getResult(){
	    return fResult;
	}

}
