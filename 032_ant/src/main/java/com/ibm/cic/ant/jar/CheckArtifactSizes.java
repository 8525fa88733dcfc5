package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.author.core.internal.operations.CheckArtifactSizesOperation;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.author.core.internal.operations.OpIdCollection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.types.resources.Resources;
import org.apache.tools.ant.types.resources.URLResource;
import org.eclipse.core.runtime.IStatus;

/**
 * Ant task analyze artifacts sizes
 */
public class CheckArtifactSizes extends BaseTask {
	
	private static final String EXTENSION_DOT_XML = ".xml"; //$NON-NLS-1$
	private static final String EXTENSION_DOT_PROPERTIES = ".properties"; //$NON-NLS-1$

	private CheckArtifactSizesOperation.Parameters params = new CheckArtifactSizesOperation.Parameters();
	private boolean failonerror = true;
	private String method;
	private Resources resources;
	
	/**
	 * if true, then fail on any error.
	 */
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
	/**
	 * Each attribute setter stores its value straight into the operation's parameter object rather
	 * than into a field of this task.
	 */
	public void setCompareMetadataAgainstAllAtocs(boolean compare) {
		params.compareMetadataAgainstAllAtocs.set(compare);
	}
	
	public void setActiveGC(boolean activeGC) {
		params.activeGC.set(activeGC);
	}
	
	public void setMethod(String methodName) {
		this.method = methodName;
	}
	
	public void setPercentThreshold(double value) {
		params.percentThreshold.set(value);
	}
	
	public void setSizeThreshold(long value) {
		params.sizeThreshold.set(value);
	}
	
	public void setEstimatedArtifactCount(int count) {
		params.estimatedArtifactCount.set(count);
	}
	
	public void setCompareMetadataAgainstLocalAtoc(boolean compare) {
		params.compareMetadataAgainstLocalAtoc.set(compare);
	}
	
	public void setEvidenceDir(File dumpDir) {
		params.setEvidenceDir(dumpDir);
	}
	
	public void setSaveSizes(boolean save) {
		params.saveSizes.set(save);
	}

	/**
	 * Adds a resource collection holding known exceptions (.properties) or
	 * known sizes (.xml).
	 */
	public synchronized void add(ResourceCollection c) {
		// A null collection is ignored, and the Resources holder is created lazily, so resources
		// stays null when no collection is ever added.
		if (c == null) {
			return;
		}

		if (this.resources == null) {
			this.resources = new Resources();
		}
		
		// add the passed resource collection
		this.resources.add(c);
	}
	
	/**
	 * 
	 * @param minMaxOnly if true, then only the minimum and maximumm deltas will be reported
	 */
	public void setMinMaxOnly(boolean minMaxOnly) {
		params.minMaxOnly.set(minMaxOnly);
	}
	
	public void setVerbose(boolean verbose) {
		params.verbose.set(verbose);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#setReadTimeout(java.lang.Integer)
	 */
	@Override
	public void setReadTimeout(Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#setConnectTimeout(java.lang.Integer)
	 */
	@Override
	public void setConnectTimeout(Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#setSSLNonsecureMode(java.lang.Boolean)
	 */
	@Override
	public void setSSLNonsecureMode(Boolean sslNonsecureMode) {
		super.setSSLNonsecureMode(sslNonsecureMode);

	}
	
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}
	
	public void addRepository(Repository repository) {
		super.addSrcRepository(repository);
	}
	
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#addOffering(com.ibm.cic.ant.jar.OfferingId)
	 */
	@Override
	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#addUpdateOffering(com.ibm.cic.ant.jar.UpdateOfferingId)
	 */
	@Override
	public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		super.addUpdateOffering(updateOfferingId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#addFix(com.ibm.cic.ant.jar.FixId)
	 */
	@Override
	public void addFix(FixId fixId) {
		super.addFix(fixId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#addShareableEntity(com.ibm.cic.ant.jar.ShareableEntityId)
	 */
	@Override 
	public void addShareableEntity(ShareableEntityId shareableEntityId) {
		super.addShareableEntity(shareableEntityId);
	}
	
	/**
	 * Verbose mode and an invalid method are checked before any repository group is created, so
	 * returning early here leaves nothing to reset.
	 */
	@Override
	protected void doExecute() throws BuildException {
		boolean useDefaultMetadata;
		
		CheckArtifactSizesOperation op;
		
		// if the user has set verbose true
		if (params.verbose.value()) {
			dumpIds("Offerings", this.offerings); //$NON-NLS-1$
			dumpFixes(this.fixes);
			dumpIds("ShareableEntities", this.shareableEntities); //$NON-NLS-1$
		}
		
		// set method if provided
		if (this.method != null) {
			IStatus status = params.setMethod(this.method);
			// A method name the parameters reject is logged as a status and the task ends without
			// running the operation; failonerror does not apply to this case.
			if (!status.isOK()) {
				this.log.status(status);
				return;
			}
		}
		
		logTimeouts();
		dumpSrcRepositories();
		
		// set the timouts
		setDownloadPreferences();
		
		// now we can create a repository group instance
		createRepositoryGroup("CheckArtifactSizes"); //$NON-NLS-1$
		// Once the group is created, every exit path from here on, including exceptions from
		// opening repositories, goes through resetRepositoryGroup in the finally block.
		try {
			// set up the group
			openSourceRepositories();
			
			// will we use default ATOC operations
			useDefaultMetadata = (this.offerings == null 
					&& this.fixes == null
					&& this.shareableEntities == null);
			
			op = new CheckArtifactSizesOperation();
			
			// set the parameters for the operation
			params.setRepositoryGroup(getRepositoryGroup());
			
			// Content IDs are set only when at least one of offerings, fixes or shareable entities
			// was given; when all three are null, the operation keeps its default content.
			if (!useDefaultMetadata) {
				// initialize the content IDs to include
				OpIdCollection contentIds = new OpIdCollection(
						((this.offerings!=null) ? this.offerings.size():0),
						((this.fixes!=null) ? this.fixes.size():0),
						((this.shareableEntities!=null) ? this.shareableEntities.size():0));
				
				// add the offerings to the content ID collection 
				ArrayList offeringIds = collectOfferingsOpIds();
				Iterator offeringIterator = offeringIds.iterator();
				while (offeringIterator.hasNext()) {
					OpId opId = (OpId)offeringIterator.next();
					contentIds.addOffering(opId);
				}
				
				// add the fixes to the selected content ID collection
				ArrayList fixIds = collectOpFixIds();
				Iterator fixIterator = fixIds.iterator();
				while (fixIterator.hasNext()) {
					OpFixId opId = (OpFixId)fixIterator.next();
					contentIds.addFix(opId);
				}
				
				// add the shareable entities to the selected content ID collection
				ArrayList seIds = collectOpShareableEntityIds();
				Iterator seIterator = seIds.iterator();
				while (seIterator.hasNext()) {
					OpId opId = (OpId)seIterator.next();
					contentIds.addShareableEntity(opId);
				}
				
				// now assign the selected content IDs to the operation parameters
				params.contentIds.set(contentIds);
				
			}
			// if Resource Collections were passed in
			if (this.resources != null) {
				// iterate through them and set the properties into the params
				Iterator iter = this.resources.iterator();
				// Each resource is sorted by its name's suffix, so .properties feeds known
				// exceptions and .xml feeds known sizes. Any other suffix, or a resource that is
				// neither a file nor a URL, is skipped without a message.
				while (iter.hasNext()) {
					Resource r = (Resource) iter.next();
					if (r instanceof FileResource) {
						FileResource fr = (FileResource)r;
						File file = fr.getFile();
						
						// The suffix test is case-sensitive, so a name ending in ".XML" matches
						// neither branch.
						if (r.getName().endsWith(EXTENSION_DOT_PROPERTIES)) {
							params.addKnownExceptions(file);
						}
						else if (r.getName().endsWith(EXTENSION_DOT_XML)) {
							params.addKnownSizes(file);
						}
					}
					else if (r instanceof URLResource) {
						URLResource ur = (URLResource) r;
						URL url = ur.getURL();
						
						if (r.getName().endsWith(EXTENSION_DOT_PROPERTIES)) {
							params.addKnownExceptions(url);
						}
						else if (r.getName().endsWith(EXTENSION_DOT_XML)) {
							params.addKnownSizes(url);
						}
					}
				}
			}

			
			// The same params object is filled in by both the setters and doExecute, so it must be
			// complete before it is handed to the operation.
			op.setParams(params);
			try {
				op.execute(getAntMonitor());
			}
			catch (InvocationTargetException e) {
				// failonerror only decides how a failure wrapped by the operation is treated; an
				// interruption is handled the same way whatever its value.
				handleInvocationTargetException(e, this.failonerror, this.log);
			}
			catch (InterruptedException e) {
				handleInterruptedException(e, log);
			}
		}
		finally {
			// clean up the repository group
			resetRepositoryGroup();
		}
	}
}
