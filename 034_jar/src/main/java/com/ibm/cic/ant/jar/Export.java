package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactListParser;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.SAXException;

/**
 * Ant task to export DLRs and/or fixes
 */
public class Export extends BaseTask {
    protected File destArtifactDir;
    protected File destMetadataDir;

    public void init() throws BuildException {
		super.init();
	}

	/**
	 * Starts at 1, so with no selection at all only the first source repository in the group is
	 * exported whole; 0 or less exports nothing.
	 */
	private int exported = 1;
	private boolean failonerror = true;
	private File addDigests;
	
    /**
     * Where to store deployables
     * 
     * @param destArtifactDir
     */
    public void setDestArtifactDir(File destArtifactDir) {
        this.destArtifactDir = destArtifactDir;
    }
    
    /**
     * Where to store metadata
     * 
     * @param destMetadataDir
     */
    public void setDestMetadataDir(File destMetadataDir) {
    	this.destMetadataDir = destMetadataDir;
    }

    /**
     * Which qualifier being exported
     *  
     * @param qualifier
     */
    private String qualifier;
	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}
	
	/**
	 * Number of source repositories whose whole content is exported when
	 * no metadata files, offerings, fixes or shareable entities were given.
	 * 
	 * @param export
	 */
	public void setExported(int export) {
		this.exported = export;
	}
	
	public void setAddDigests(File file) {
		addDigests = file;
	}
	
	/**
	 * Timeout
	 * @param readTimeout
	 */
	public void setReadTimeout(Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}
	
	/**
	 * Timeout
	 * @param connectTimeout
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}
	
	/**
	 * Whether failing on encounted an exception during export, the default is true
	 * @param failonerror
	 */
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	/**
	 * Source repository
	 * @param dirRepositorySet
	 */
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}
	
	/**
	 * Source repository
	 * @param urlRepository
	 */
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}
    
    /**
     * Additional metadata files to include
     *  
     * @param metadataFile
     */
    public void addMetadataFiles(FileSet metadataFile) {
        super.addMetadataFiles(metadataFile);
    }
	
    /**
	 * Offerings to search from the source repository
	 * @param offeringId
	 */    
    public void addOffering(OfferingId offeringId) {
    	super.addOffering(offeringId);
    }
    
    /**
	 * Fixes to search from the source repository
	 * @param fixId
	 */    
    public void addFix(FixId fixId) {
    	super.addFix(fixId);
    }
    
	/**
	 * Shared entities to search from the source repository
	 * @param shareableEntityId
	 */    
    public void addShareableEntity(ShareableEntityId shareableEntityId) {
		if (shareableEntities == null) {
			shareableEntities = new Vector<ShareableEntityId>();
		}
		shareableEntities.add(shareableEntityId);
    }
    
	/**
	 * Override the list of "download handlers" to search and the order of search
	 * @param downloadHandler
	 */  
	public void addDownloadHandlerOrder(Name downloadHandler) {
		if (downloadHandlerOrder == null) {
			downloadHandlerOrder = new Vector<Name>();
		}
		downloadHandlerOrder.add(downloadHandler);
	}
	
	public void addId(Id id) {
		if (ids == null) {
			ids = new Vector<Id>();
		}
		ids.add(id);
	}
    
    protected void doExecute() throws BuildException {
        doExecute("Export"); //$NON-NLS-1$
    }

    /**
     * Runs the export in a repository group of the given name.
     */
    protected void doExecute(String groupName) throws BuildException {
        // log configuration
    	if (destArtifactDir == null)
    		log("destArtifactDir:null");
    	else
    		log(new StringBuffer("destArtifactDir:").append(destArtifactDir.toString()).toString());

    	if (destMetadataDir == null)
    		log("destMetadataDir:null");
    	else
    		log(new StringBuffer("destMetadataDir:").append(destMetadataDir.toString()).toString());

    	logTimeouts();
    	
		if (addDigests != null)
			log(new StringBuffer("addDigests=").append(addDigests.toString()).toString());

		// Dump uninteresting files, urls, offerings
		dumpSrcRepositories();
		dumpFileSetVector(metadataFiles);
		dumpIds("Offerings",  offerings);
		dumpIds("Fixes", fixes);
		dumpIds("ShareableEntities", shareableEntities);
		dumpIds("Ids", ids);
		dumpDownloadHandlerOrder();
		
		// Do the export
		setTimeouts();
		createRepositoryGroup(groupName);
		try {
			openSourceRepositories();
			collectMetadataContent();
			collectOfferingContent();
			collectFixContent();
			collectShareableEntityContent();
			collectContent();
			// Only export failures honour failonerror; errors while opening repositories or
			// collecting content always fail the build.
			try {
				export();
		    } catch (Exception e) {
		        if (failonerror) {
		            throw new BuildException(e);
		        }
		        log(e.getMessage(), Project.MSG_ERR);
		    }
        } finally {
			// Always resets the group, even on failure, so a later task does not see this task's
			// repositories.
			resetRepositoryGroup();
        }
    }
    

	/**
	 * Look in the source repositories and add their items to the content list
	 */
	private void collectContent() {
        // The whole-repository fallback applies only when nothing at all was selected; any one of
        // the selection lists being set, even to an empty list, suppresses it.
        if (getContentList().isEmpty() && metadataFiles == null && shareableEntities == null && offerings == null && fixes == null) {
        	// Nothing selected, so take the whole content of the first 'exported' repositories
        	int index = exported;
        	Iterator iterA = getRepositoryGroup().iterator(); 
	        // Stops at whichever runs out first, the repositories or the count, so a count larger
	        // than the number of repositories is harmless.
	        for (; iterA.hasNext() && index > 0; --index) {
	            IRepository next = (IRepository) iterA.next();
	            List allContentElements = next.getAllContentElements(new NullProgressMonitor());
	            getContentList().addAll(allContentElements);
	        }        	
        }
	}

	/**
	 * The operation that exports the content to the destination directories.
	 */
	protected DeployablesExportOperation createOperation(IContent[] content) {
		return new DeployablesExportOperation(true, content, destMetadataDir != null ? destMetadataDir.getAbsolutePath() : null,
				destArtifactDir != null ? destArtifactDir.getAbsolutePath() : null, getRepositoryGroup());
	}

	private void export() throws BuildException {

        IContent[] content = (IContent[]) getContentList().toArray(new IContent[getContentList().size()]);

        // Directories are created before the operation runs; a null directory is passed on as a
        // null path.
        if (destMetadataDir != null)
            destMetadataDir.mkdirs();
        if (destArtifactDir != null)
            destArtifactDir.mkdirs();

        DeployablesExportOperation exportOp = createOperation(content);
        exportOp.setQualifier(qualifier);
        
        // An empty set is passed when no digest list was given, so the operation always receives a
        // non-null set.
        Set artifactKeys = Collections.EMPTY_SET;
    	if (addDigests != null) {
    		// Keeps the keys in parse order while dropping duplicates.
    		artifactKeys = new LinkedHashSet();
    		try {
				IStatus status = ArtifactListParser.parseArtifacts(artifactKeys, addDigests);
				// Only an ERROR status aborts; warnings and infos from parsing are ignored.
				if (status.matches(IStatus.ERROR)) {
			        throw new BuildException(new CoreException(status));
				}
			} catch (ParserConfigurationException e) {
		        throw new BuildException(e);
			} catch (SAXException e) {
		        throw new BuildException(e);
			} catch (IOException e) {
		        throw new BuildException(e);
			}
    	}
    	exportOp.setAddDigests(artifactKeys);
    	
		if ( downloadHandlerOrder != null ) {
			// Replaces the order on a shared singleton, so the override stays in effect for later
			// tasks in the same JVM.
			TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(new ArrayList<Name>(downloadHandlerOrder));
		}               

        try {
            exportOp.execute(new NullProgressMonitor());
        } catch (InvocationTargetException e) {
            // Unwraps so the build failure reports the operation's own exception rather than the
            // reflective wrapper.
            Throwable cause = e.getCause();
            throw new BuildException(cause);
        } catch (Exception e) {
            throw new BuildException(e);
        }
	}
}
