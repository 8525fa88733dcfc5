package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CreateOfferingDisksOperation;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Ant task that resolves offerings and update offerings from the collected source repositories and
 * writes them as a disk set into destDir.
 */
public class CreateOfferingDisksTask extends BaseTask {
    public void init() throws BuildException {
		super.init();
    }

	/**
	 * Defaults to true, so any operation failure stops the build unless failOnError is false.
	 */
	private boolean failonerror = true;
    
    private File destDir;
	
	private String diskType;
	private String diskCapacity;
	private String diskSetId;
	private String maxDiskCount;
    
    private ArrayList collectedUpdateOfferings;
    private ArrayList collectedBaseVersions;

	/**
	 * Flag to set whether ant will fail on error encountered during
	 * disk creation.  If set to false processing will continue when
	 * an error is encountered.
	 */
    public void setFailOnError(final boolean failonerror) {
		this.failonerror = failonerror;
    }
	
	/**
	 * Destination directory for the created disks
	 * @param destDir
	 */
    public void setDestDir(final File destDir) {
		this.destDir = destDir;
    }

	/**
	 * Method to add a nested dir repository to the list
	 * of source repositories that this task will copy from.
	 * @param dirRepositorySet DirSet describing this repository
	 */
    public void addDirRepository(DirSet dirRepositorySet) {
		addSrcRepository(dirRepositorySet);
    }

	/**
	 * Method to add a nested url repository to the list
	 * of source repositories that this task will copy from.
	 * @param urlRepository UrlRepository describing this repository
	 */
    public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
    }

	/**
	 * Method to add a metadata available offerings file to
	 * the list of metadata files.
	 * @param metadataFile FileSet describing the metadata file(s)
	 */
    public void addMetadataFiles(FileSet metadataFile) {
		super.addMetadataFiles(metadataFile);
    }

	/**
	 * Method to add an offeringId element to the list
	 * of offeringIds menit for selection of desired offerings.
	 * @param offeringId OfferingId element describing an offering id
	 * to be resolved from the source repositories.
	 */
    public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
    }

	/**
	 * Method to add an updateOfferingId element to the list
	 * of updateOfferingIds menit for selection of desired update Offerings.
	 * @param updateOfferingId UpdateOfferingId element describing an updateOffering id
	 * to be resolved from the source repositories.
	 */
    public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		super.addUpdateOffering(updateOfferingId);
    }

	////////////////////////////////////////////////////////////////
	// 
	// Attribute Setters for CreateOfferingDisks
	// 
	////////////////////////////////////////////////////////////////
		
	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}
	public void setDiskCapacity(final String diskCapacity) {
		this.diskCapacity = diskCapacity;
	}

	public void setMaxDiskCount(String maxDiskCount) {
		this.maxDiskCount = maxDiskCount;
	}
	public void setDiskSetId(String diskSetId) {
		this.diskSetId = diskSetId;
	}

	////////////////////////////////////////////////////////////////
	// 
	// End of Attribute Setters for CreateOfferingDisks
	// 
	////////////////////////////////////////////////////////////////

    protected void doExecute() throws BuildException { 
		
        if (destDir==null) log("destDir:null"); else log("destDir:"+destDir.toString());
		
		dumpSrcRepositories();
		
		dumpFileSetVector(metadataFiles);

		dumpIds("Offerings",offerings);
		dumpUpdateOfferings("Update Offerings",updateOfferings);
		dumpIds("Ids",ids);
                                      
		// The repository group is always reset in finally, even when opening repositories or the
		// operation throws.
		try {
			
			// Create a repository group from all of the collected repositories
			createRepositoryGroup("CreateOfferingDisksTask");
			
			// open/initialize all the collected source repositories
			openSourceRepositories();
			
			performOperation();

		} finally {
			// teardown the collected source repositories
			resetRepositoryGroup();
		}
    }
    
    /**
     * Builds the offering and update id lists, merges offerings found in metadata, then runs the
     * disk creation operation.
     */
    private void performOperation() throws BuildException {
		ArrayList updateOfferingIds = collectOpUpdatesIds();
		ArrayList offeringIds = collectOfferingsOpIds();
		
		//whatever content was collected from... metadata, maybe
		collectMetadataContent();
 		// Contents are taken after collectMetadataContent runs, so content added by that call is
 		// part of this array.
 		IContent[] contents = (IContent[]) getContentList().toArray(new IContent[getContentList().size()]);
		//at the moment, metadata is a way to specify extra offerings to include in total offering set
		ArrayList offeringList = new ArrayList();
		for (int i = 0; i < contents.length; i++) {
			IContent content = contents[i];
			if (content instanceof IOffering) {
				IOffering offering = (IOffering)content;
				offeringList.add(offering);
			} else {
				log("ignoring " + content.getClass().getName() + " " + content.getIdentity().getId() + "version="+content.getVersion().toString());
			}
		}
		
		IOffering[] offeringsArray = (IOffering[]) offeringList.toArray(new IOffering[offeringList.size()]);
		//dont' resolve for offerings already counted
		for (int i = 0; i < offeringsArray.length; ++i) {
			IOffering offering = offeringsArray[i];
			log("Using metadata Offering " + offering.getIdentity().getId() + "version="+offering.getVersion().toString());
			OpId opId = new OpId();
			opId.setId(offering.getIdentity().getId());
			opId.setVersion(offering.getVersion());
			offeringIds.add(opId);
		}
		
		// A null destDir is handed to the operation unchanged.
		if (destDir!=null) destDir.mkdirs();
		
		boolean logProgress = true;
		CreateOfferingDisksOperation op = CreateOfferingDisksOperation.create(
				logProgress, repositoryGroup, offeringIds, updateOfferingIds, diskSetId, destDir, diskType, diskCapacity, maxDiskCount);
		try {
			op.execute(new NullProgressMonitor());
		} 
		catch (InvocationTargetException e) {
			// A CoreException cause is reported through its status; any other cause logs only the
			// wrapper message.
			Throwable cause = e.getCause();
			if (cause instanceof CoreException) {
				CoreException ce = (CoreException) cause;
				log.status(ce.getStatus());
			} else {
				log(e.getMessage(), Project.MSG_ERR);
			}
			if (failonerror)
				throw new BuildException(e);
		}
    }
    
    /**
     * Sizes both lists from updateOfferings; the base class fills them in parallel.
     */
    protected void collectUpdateOfferingContent() {
    	collectedUpdateOfferings = new ArrayList(updateOfferings.size());
    	collectedBaseVersions = new ArrayList(updateOfferings.size());
    	super.collectUpdateOfferingContent(collectedUpdateOfferings, collectedBaseVersions);
    }
}
