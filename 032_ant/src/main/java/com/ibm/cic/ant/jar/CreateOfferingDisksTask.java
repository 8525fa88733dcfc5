/*
 * Ant task that writes offering disks: it logs the destination, disk capacity, disk type, disk set
 * id, disk limit and inputs, then creates a repository group, opens the source repositories and
 * runs CreateOfferingDisksOperation. Offerings come from two places, the ids given as nested
 * elements and every offering found in the loaded metadata content, and performOperation merges
 * both into one id list. The disk type and capacity parameters start with the operation's own
 * defaults. The repository group is reset when execution ends, even after a failure.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.author.core.internal.operations.CreateOfferingDisksOperation;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.downloads.FormatUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;

public class CreateOfferingDisksTask extends BaseTask {

	@Override
	public void init() throws BuildException 
	{
		super.init();
	}
	
	/**
	 * Defaults to true and is passed to handleInvocationTargetException to decide how an operation
	 * failure is treated.
	 */
	private boolean failonerror = true;
	private File destDir;
	private TypedParameters.StringParameter diskType = CreateOfferingDisksOperation.getDiskTypeParameter();
	private TypedParameters.LongParameter diskCapacity = CreateOfferingDisksOperation.getDiskCapacityParameter();
	private String diskSetId;
	/**
	 * Parameter named maxDiskCount with a default of 50; the whole parameter object, not just its
	 * value, is handed to the operation.
	 */
	private TypedParameters.IntegerParameter maxDiskCount = new TypedParameters.IntegerParameter("maxDiskCount", 50); //$NON-NLS-1$
	/**
	 * Filled by collectUpdateOfferingContent through the base class.
	 */
	private ArrayList collectedUpdateOfferings;
	private ArrayList collectedBaseVersions;
	
	public void setFailOnError(boolean failonerror)
	{
		this.failonerror = failonerror;
	}

	public void setDestDir(File destDir)
	{
		this.destDir = destDir;
	}
	
	public void setDiskType(String diskType)
	{
		this.diskType.set(diskType);
	}

	public void setDiskCapacity(Long diskCapacity)
	{
		this.diskCapacity.set(diskCapacity);;
	}
	
	public void setMaxDiskCount(Integer maxDiskCount)
	{
		this.maxDiskCount.set(maxDiskCount);;
	}
	
	public void setDiskSetId(String diskSetId)
	{
		this.diskSetId = diskSetId;
	}
	
	public void addDirRepository(DirSet dirRepositorySet)
	{
		addSrcRepository(dirRepositorySet);
	}
	
	public void addRepository(Repository repository)
	{
		super.addSrcRepository(repository);
	}
	
	public void addUrlRepository(UrlRepository urlRepository)
	{
		super.addSrcRepository(urlRepository);
	}	

	/**
	 * each metadata path that points to directory containing [offering.zip/package definition files
	 */
	
	@Override
	public void addMetadataFiles(FileSet metadataFiles)
	{
		super.addMetadataFiles(metadataFiles);
	}	

	/**
	 * each offering to be included in the package
	 */
	
	@Override
	public void addOffering(OfferingId offeringId)
	{
		super.addOffering(offeringId);
	}

	@Override
	public void addUpdateOffering(UpdateOfferingId updateOfferingId)
	{
		super.addUpdateOffering(updateOfferingId);
	}	
	
	@Override
	protected void doExecute() throws BuildException
	{
		if (destDir == null) 
		{
			log("destDir:null"); //$NON-NLS-1$
		}
		else
		{
			log("destDir:" + destDir.toString()); //$NON-NLS-1$
		}
		// The two messages differ only in the default marker; the capacity is shown both formatted
		// by FormatUtil and as the raw byte count.
		if (diskCapacity.isDefault())
		{
			log(NLS.bind("{0}:{1}, {2} bytes (default)", //$NON-NLS-1$
					new Object[] {diskCapacity.getName(), FormatUtil.formatBytes(diskCapacity.val()), diskCapacity.value()}));	
		}
		else
		{
			log(NLS.bind("{0}:{1}, {2} bytes", //$NON-NLS-1$
					new Object[] {diskCapacity.getName(), FormatUtil.formatBytes(diskCapacity.val()), diskCapacity.value()}));	
		}
		log(diskType.formatter(":").toString());//$NON-NLS-1$
		if (diskSetId != null)
		{		
			log("diskSetId:" + diskSetId);
		}
		log(maxDiskCount.formatter(":").toString());//$NON-NLS-1$
		dumpSrcRepositories();
		dumpFileSetVector(metadataFiles);
		dumpIds("Offerings", offerings); //$NON-NLS-1$
		dumpUpdateOfferings("Update Offerings", updateOfferings);
		dumpIds("Ids", ids); //$NON-NLS-1$
		
		try {
			createRepositoryGroup("CreateOfferingDisksTask"); //$NON-NLS-1$
			openSourceRepositories();
			performOperation();
		} finally {
			resetRepositoryGroup();
		}
	}
	private void performOperation() throws BuildException
	{
		// Requested ids are collected before the metadata is loaded, so the metadata offerings
		// appended below come after them in offeringIds.
		ArrayList updateOfferingIds = collectOpUpdatesIds();
		ArrayList offeringIds = collectOfferingsOpIds();

		// load all metadata if provided
		collectMetadataContent();
		// Content is copied after the metadata is loaded, so this array holds the metadata
		// offerings too.
		IContent[] contents = (IContent[])getContentList().toArray(new IContent[getContentList().size()]);
		
		/////////////////////////////////////////////
		// get list of Offerings to be included in the package delivery disks
		ArrayList offeringList = new ArrayList();
		// Only IOffering content is kept; any other content type is logged as ignored and skipped.
		// For example, three content items of which two are offerings yield two entries in
		// offeringList.
		for (int i = 0; i < contents.length; i++)
		{
			IContent content = contents[i];
			if (content instanceof IOffering)
			{
				IOffering offering = (IOffering)content;
				offeringList.add(offering);
			}
			else
			{
				//TODO what types do we not ignore from a file directory?
				log("ignoring " + content.getClass().getName() + " " + content.getIdentity().getId() + "version=" + content.getVersion().toString()); //$NON-NLS-1$//$NON-NLS-2$
			}
		}
		IOffering[] offeringsArray = (IOffering[])offeringList.toArray(new IOffering[offeringList.size()]);
		// add metadata offerings to the list
		for (int i = 0; i < offeringsArray.length; i++)
		{
			IOffering offering = offeringsArray[i];	
			log("Using metadata Offering " + offering.getIdentity().getId() + "version=" + offering.getVersion().toString()); //$NON-NLS-1$//$NON-NLS-2$
			// Each metadata offering becomes an OpId carrying its id and version, appended to the
			// ids requested through nested offering elements.
			OpId opId = new OpId();
			opId.setId(offering.getIdentity().getId());
			opId.setVersion(offering.getVersion());
			offeringIds.add(opId);
		}
		// Creates the destination and any missing parents only when a destDir was set; a null
		// destDir is still passed to the operation.
		if (destDir != null) {
			destDir.mkdirs();
		}
		boolean logProgress = true;
		CreateOfferingDisksOperation op = CreateOfferingDisksOperation.create(logProgress, getRepositoryGroup(), offeringIds, updateOfferingIds, 
				diskSetId, destDir, diskType.value(), diskCapacity.val(), maxDiskCount);
		
		try {
			op.execute(getAntMonitor());
		} catch (InvocationTargetException e) {
			// Failure reporting and the decision to throw are delegated to the base class, driven
			// by failonerror.
			handleInvocationTargetException(e, failonerror, log);
		}
	}

	protected void collectUpdateOfferingContent() 
	{ 
		// Both lists are sized from updateOfferings, so it must be non-null here; the base method
		// then fills them.
		collectedUpdateOfferings = new ArrayList(updateOfferings.size());
		collectedBaseVersions = new ArrayList(updateOfferings.size());
		super.collectUpdateOfferingContent(collectedUpdateOfferings, collectedBaseVersions);							
	}

}
