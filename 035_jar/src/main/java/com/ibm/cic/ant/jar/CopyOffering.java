package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation.OpUpdateId;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

/**
 * This ant task is used to copy components and update for installation. It produces repositories using
 * the file locations specified on the task (base offerings and updates)
 */
public class CopyOffering extends BaseTask {

	private File destArtifactDir;
	private File destMetadataDir;
	private boolean failonerror = true;
	private Vector updateOfferings;
	private ArrayList collectedUpdateOfferings;
	private ArrayList collectedBaseVersions;

	public void init() throws BuildException {
		super.init();
	}

	/**
	 * Set the destArtifactDir. That is the directory where the artifacts will be stored when repositories are produced.
	 * 
	 * @param dir
	 *            The directory to put the artifacts
	 */
	public void setDestArtifactDir(File dir) {
		destArtifactDir = dir;
	}

	/**
	 * Set the destMetadataDir. That is the directory where the metadata will be stored.
	 * 
	 * @param dir
	 *            The directory to put metadata
	 */
	public void setDestMetadataDir(File dir) {
		destMetadataDir = dir;
	}

	/**
	 * Sets the timeout for reading data.
	 */
	public void setReadTimeout(Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}

	/**
	 * Sets the timeout for initiating a connection.
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}

	/**
	 * Controls if the task fails on an error.
	 * 
	 * @param failonerror
	 *            The fail on error setting
	 */
	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}

	/**
	 * Add a directory repository that contains offerings, fixes, etc.
	 * 
	 * @param dirRepositorySet
	 *            The dir set that specifies a repository
	 */
	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}

	/**
	 * Add a URL repository
	 * 
	 * @param urlRepository
	 *            The url repository that specifies a URL
	 */
	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}

	/**
	 * Add an offering to the list of copies.
	 * 
	 * @param offeringId
	 *            The offering to copy
	 */
	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}

	/**
	 * Add an update offering to the list of copies.
	 * 
	 * @param updateOfferingId
	 *            The update offering to copy
	 */
	public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		// Created lazily, so updateOfferings stays null when no nested update offering is
		// declared. Readers must check for null.
		if (updateOfferings == null) {
			updateOfferings = new Vector();
		}
		updateOfferings.add(updateOfferingId);
	}

	/**
	 * Add a fix to the list of copies.
	 * 
	 * @param fixId
	 *            The fix to copy
	 */
	public void addFix(FixId fixId) {
		super.addFix(fixId);
	}

	public void addDownloadHandlerOrder(Name downloadHandler) {
		super.addDownloadHandlerOrder(downloadHandler);
	}

	/**
	 * Logs the header even when the list is null, so the output always shows each section.
	 */
	protected void dumpUpdateOfferings(String type, Vector idsVector) {

		log(type + ":");
		if (idsVector == null) {
			return;
		}
		Iterator iter = idsVector.iterator();
		while (iter.hasNext()) {
			UpdateOfferingId id = (UpdateOfferingId) iter.next();
			String result = " id:" + (id.getId() == null ? "null" : id.getId());
			result += " version:" + (id.getVersion() == null ? "null" : id.getVersion().toString());
			result += " tolerance:" + (id.getTolerance() == null ? "null" : id.getTolerance().toString());
			result += " baseVersion:" + (id.getBaseVersion() == null ? "null" : id.getBaseVersion().toString());
			result += " method:" + (id.getMethod() == null ? "null" : id.getMethod());
			log(result);

		}
	}

	protected void dumpFixes(Vector idsVector) {
		
		log("Fixes:");
		if (idsVector == null) {
			return;
		}
		Iterator iter = idsVector.iterator();
		while (iter.hasNext()) {
			FixId id = (FixId) iter.next();
			String result = " id:" + (id.getId() == null ? "null" : id.getId());
			result += " version:" + (id.getVersion() == null ? "null" : id.getVersion().toString());
			result += " tolerance:" + (id.getTolerance() == null ? "null" : id.getTolerance().toString());
			result += " method:" + (id.getMethod() == null ? "null" : id.getMethod());
			log(result);

		}
	}

	/**
	 * Requires updateOfferings to be non-null. It is only created by addUpdateOffering or by
	 * doExecute, so calling this before either throws a NullPointerException.
	 */
	protected void collectUpdateOfferingContent() {
		// match up the updateOffering metadata with the baseOffering metadata.
		collectedUpdateOfferings = new ArrayList(updateOfferings.size());
		// Both lists are filled together, so the content at index i pairs with the base version at
		// index i. Updates without a base version are skipped in both lists to keep that pairing.
		collectedBaseVersions = new ArrayList(updateOfferings.size());

		collectOfferingContent(updateOfferings, new IFoundContent() {

			public void found(Id id, IContent content) {
				UpdateOfferingId update = (UpdateOfferingId) id;
				Version baseVersion = update.getBaseVersion();
				if (baseVersion == null) {
					String idMessage = getIdMessage("", id);
					log("Ignoring update offering with no baseOffering specified: " + idMessage);
				} else {
					collectedUpdateOfferings.add(content);
					collectedBaseVersions.add(baseVersion);
				}
			}

		});
	}

	/**
	 * The settings are logged before any repository is opened, which leaves a record even if
	 * opening fails.
	 */
	protected void doExecute() throws BuildException {
		if (destArtifactDir == null) {
			log("destArtifactDir:null");
		} else {
			log("destArtifactDir:" + destArtifactDir.toString());
		}

		if (destMetadataDir == null) {
			log("destMetadataDir:null");
		} else {
			log("destMetadataDir:" + destMetadataDir.toString());
		}
		dumpIds("Offerings", offerings);
		dumpUpdateOfferings("Update Offerings", updateOfferings);
		dumpFixes(fixes);
		logTimeouts();
		dumpSrcRepositories();

		dumpDownloadHandlerOrder();
		setTimeouts();

		createRepositoryGroup("CopyOffering");
		try {
			openSourceRepositories();

			// canProceed is read after openSourceRepositories, which runs first so the flag
			// reflects the opened sources.
			if (canProceed == false) {
				// there was a problem
				throw new BuildException("Cant proceed without both a baseOffering");
			}

			// Null lists become empty, so an offering-only, update-only or fix-only copy still
			// passes empty lists, not null, to the operation.
			if (updateOfferings == null) {
				updateOfferings = new Vector();
			}
			ArrayList updateOfferingIds = new ArrayList(updateOfferings.size());
			Iterator updateIter = updateOfferings.iterator();

			while (updateIter.hasNext()) {
				UpdateOfferingId antUpdateId = (UpdateOfferingId) updateIter.next();
				// Each Ant-side id is copied field by field into the operation's own id type,
				// including baseVersion and method, which plain offerings do not carry.
				OpUpdateId updateOpId = new OpUpdateId();
				updateOpId.setId(antUpdateId.getId());
				updateOpId.setTolerance(antUpdateId.getTolerance());
				updateOpId.setVersion(antUpdateId.getVersion());
				updateOpId.setBaseVersion(antUpdateId.getBaseVersion());
				updateOpId.setMethod(antUpdateId.getMethod());
				updateOfferingIds.add(updateOpId);
			}

			if (offerings == null) {
				offerings = new Vector();
			}

			ArrayList offeringIds = new ArrayList(offerings.size());
			Iterator offeringIter = offerings.iterator();
			while (offeringIter.hasNext()) {
				OfferingId antOfferingId = (OfferingId) offeringIter.next();
				OpId offeringOpId = new OpId();
				offeringOpId.setId(antOfferingId.getId());
				offeringOpId.setTolerance(antOfferingId.getTolerance());
				offeringOpId.setVersion(antOfferingId.getVersion());
				offeringIds.add(offeringOpId);
			}

			if (fixes == null) {
				fixes = new Vector();
			}

			ArrayList fixIds = new ArrayList(fixes.size());
			Iterator fixIter = fixes.iterator();
			while (fixIter.hasNext()) {
				FixId antFixId = (FixId) fixIter.next();
				OpFixId fixOpId = new OpFixId();
				fixOpId.setId(antFixId.getId());
				fixOpId.setTolerance(antFixId.getTolerance());
				fixOpId.setVersion(antFixId.getVersion());
				fixOpId.setMethod(antFixId.getMethod());
				fixIds.add(fixOpId);
			}
			// A missing destination directory is passed as null rather than as the string "null".
			CopyOfferingOperation.Parameters parameters = new CopyOfferingOperation.Parameters(getRepositoryGroup(), offeringIds, updateOfferingIds, fixIds, destMetadataDir != null ? destMetadataDir.toString() : null, destArtifactDir != null ? destArtifactDir.toString() : null);

			// Create the op and execute.

			boolean logProgress = true;
			CopyOfferingOperation op = new CopyOfferingOperation(logProgress, parameters);

			// Sets the order on the shared TransferManager.INSTANCE, so it stays in force for
			// later downloads in the same JVM. It is only set when an order was given.
			if (downloadHandlerOrder != null) {
				TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(new ArrayList(downloadHandlerOrder));
			}

			// Run the copy.
			try {
				op.execute(new NullProgressMonitor());
			} catch (InvocationTargetException e) {
				// A CoreException cause has its IStatus logged in full. Other causes log only the
				// wrapper's message.
				Throwable cause = e.getCause();
				if (cause instanceof CoreException) {
					CoreException ce = (CoreException) cause;
					log.status(ce.getStatus());
				} else {
					log(e.getMessage(), Project.MSG_ERR);
				}
				// With failonerror false, a failed or interrupted copy is logged and the build
				// goes on.
				if (failonerror) {
					throw new BuildException(e);
				}
			} catch (InterruptedException e) {
				log(e.getMessage(), Project.MSG_ERR);
				if (failonerror) {
					throw new BuildException(e);
				}
			}
		} finally {
			// Runs on every exit path, including the BuildException above, so the repository group
			// never outlives the task.
			resetRepositoryGroup();
		}
	}
}
