package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DirSet;

/**
 * Ant task driver to copy an offering from 1 or more repositories into a local
 * or alternate repositories
 * 
 */
public class CopyOffering extends BaseTask {

	// destination folders
	private File destArtifactDir;
	private File destMetadataDir;
	
	
	public void init() throws BuildException {
		super.init();
	}

	private boolean failonerror = true;
	private boolean updateRepositoryDigest = true;
	
	public void setUpdateRepositoryDigest(String update) {
		this.updateRepositoryDigest = Boolean.valueOf(update).booleanValue();
	}
	
	/**
	 * set destArtifactDir
	 */
	public void setDestArtifactDir(File destArtifactDir) {
		this.destArtifactDir = destArtifactDir;
	}

	/**
	 * set destMetadataDir
	 */
	public void setDestMetadataDir(File destMetadataDir) {
		this.destMetadataDir = destMetadataDir;
	}
	
	/**
	 * @param readTimeout The readTimeout to set.
	 */
	public void setReadTimeout (Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}
	
	/**
	 * @param connectTimeout The connectTimeout to set.
	 */
	public void setConnectTimeout (Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}
	
	/**
	 * @param sslNonsecureMode The sslNonsecureMode to set.
	 */
	public void setSSLNonsecureMode (Boolean sslNonsecureMode) {
		super.setSSLNonsecureMode(sslNonsecureMode);
	}

	/**
	 * @param failonerror if true, then fail on any error.
	 */
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}

	/**
	 * Add a directory repository to the list of source repositories.
	 * 
	 * @param dirRepositorySet the DirSet of directories to add.
	 */
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}
	
	/**
	 * Add a {@link Repository} to the list of source repositories.
	 * 
	 * @param repository the repository
	 */
	public void addRepository(Repository repository) {
		super.addSrcRepository(repository);
	}

	/**
	 * 
	 * @param urlRepository the URL repository to add.
	 */
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}

	/**
	 * Add a (baseline) offering to this operation.
	 * 
	 * @param offeringId parameters identifying the offering
	 */
	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}
	
	/**
	 * Add an (changed) updateOffering to this operation.
	 * 
	 * @param updateOfferingId parameters identifying the updateOffering
	 */
	public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		super.addUpdateOffering(updateOfferingId);
	}
	
	/**
	 * Add an fix ID to this operation.
	 * 
	 * @param fixId parameters identifying the fix
	 */
	public void addFix(FixId fixId) {
		super.addFix(fixId);
	}

	/**
	 * Add a {@link Name} that is used to set the download handler
	 * preferences.
	 * @param downloadHandler used to order the handlers. The handlers are
	 *  part of {@link TransferManager} framework
	 */
	public void addDownloadHandlerOrder(Name downloadHandler) {
		super.addDownloadHandlerOrder(downloadHandler);
	}
	
	/** (Non-javadoc)
	 * @see com.ibm.cic.ant.jar.BaseTask#doExecute()
	 */
	protected void doExecute() throws BuildException {
		
		CopyOfferingOperation op = null;
		
		// Both destination directories may be null; they are logged and then passed on as null
		// strings instead of being rejected.
		if (this.destArtifactDir == null) {
			log("destArtifactDir:null"); //$NON-NLS-1$
		}
		else {
			log("destArtifactDir:"+this.destArtifactDir.toString());  //$NON-NLS-1$
		}
		
		if (this.destMetadataDir == null) {
			log("destMetadataDir:null"); //$NON-NLS-1$
		}
		else {
			log("destMetadataDir:"+this.destMetadataDir.toString());  //$NON-NLS-1$
		}
		
		dumpIds("Offerings", this.offerings); //$NON-NLS-1$
		dumpUpdateOfferings("Update Offerings", this.updateOfferings); //$NON-NLS-1$
		dumpFixes(this.fixes);
		
		logTimeouts();
		dumpSrcRepositories();
		dumpDownloadHandlerOrder();
		
		// set the timouts
		setDownloadPreferences();
		
		// now we can create a repository group instance
		createRepositoryGroup("CopyOffering"); //$NON-NLS-1$

		try {
			// open a list of source repositories
			openSourceRepositories();
			
			// We must have a base offering to copy
			if (!this.canProceed) {
				throw new BuildException(
						"Cant proceed without both a baseOffering"); //$NON-NLS-1$
			}
			
			// collect the ids of the content to copy
			ArrayList updateOfferingIds = collectOpUpdatesIds();
			ArrayList offeringIds = collectOfferingsOpIds();
			ArrayList fixIds = collectOpFixIds();      
			
			// Each File is turned into its path string, and a null directory stays null, so the
			// operation receives null rather than the text "null".
			CopyOfferingOperation.Parameters parameters = new CopyOfferingOperation.Parameters(getRepositoryGroup(), offeringIds, updateOfferingIds, fixIds,
					((this.destMetadataDir == null) ? null : this.destMetadataDir.toString()), 
					((this.destArtifactDir == null) ? null: this.destArtifactDir.toString()));

			// execute the offering repository copy with copy parameters
			boolean logProgress = true;
			op = new CopyOfferingOperation(logProgress, parameters);

			// The handler order is set on the shared TransferManager singleton, so it stays in
			// effect for later users in the same JVM. A copy of the list is passed rather than the
			// task's own list.
			if (this.downloadHandlerOrder != null) {
				TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(
						new ArrayList<Name>(this.downloadHandlerOrder));
			}

			try {
				// The digest flag has to be set before execute so that the run uses it.
				// setUpdateRepositoryDigest parses its text with Boolean.valueOf, so any value
				// other than "true", ignoring case, turns the update off.
				op.setUpdateMetadataRepositoryDigest(this.updateRepositoryDigest);
				op.execute(getAntMonitor());
			}
			catch (InvocationTargetException e) {
				handleInvocationTargetException(e, this.failonerror, this.log);
			}
			catch (InterruptedException e) {
				handleInterruptedException(e, log);
			}
		}
		finally {
			// clean up the session
			if (op != null) {
				op.clearTargetRepositories();
			}
			resetRepositoryGroup();
		}
	}
}
