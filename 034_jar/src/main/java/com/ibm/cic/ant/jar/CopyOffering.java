/*
 * An Ant task that copies offerings and update offerings from source repositories into destination
 * metadata and artifact directories, using CopyOfferingOperation. Most configuration is stored in
 * inherited BaseTask state (offerings, source repositories, download handler order, timeouts)
 * through delegating setters and add methods. doExecute logs the settings and applies the
 * timeouts. It then creates a "CopyOffering" repository group, opens the source repositories,
 * turns the Ant id elements into operation ids, and runs the operation. The group is reset in a
 * finally block. collectUpdateOfferingContent is a separate helper that gathers the content of
 * update offerings that name a base version.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation.OpUpdateId;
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

public class CopyOffering extends BaseTask {

	private File destArtifactDir;
	private File destMetadataDir;

	@Override
	public void init() throws BuildException {
		super.init();
	}

	private boolean failonerror = true;
	/**
	 * Created on the first addUpdateOffering and null if none were added; doExecute replaces null
	 * with an empty vector.
	 */
	private Vector updateOfferings;
	/**
	 * Used in parallel with collectedBaseVersions: entry i of collectedBaseVersions is the base
	 * version of the content at entry i here.
	 */
	private ArrayList collectedUpdateOfferings;
	private ArrayList collectedBaseVersions;

	public void setDestArtifactDir(File destArtifactDir) {
		this.destArtifactDir = destArtifactDir;
	}

	public void setDestMetadataDir(File destMetadataDir) {
		this.destMetadataDir = destMetadataDir;
	}

	public void setReadTimeout(Integer readTimeout) {
		super.setReadTimeout(readTimeout);
	}

	public void setConnectTimeout(Integer connectTimeout) {
		super.setConnectTimeout(connectTimeout);
	}

	public void setFailOnError(boolean failonerror) {
		this.failonerror = failonerror;
	}

	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);
	}

	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);
	}

	public void addOffering(OfferingId offeringId) {
		super.addOffering(offeringId);
	}

	public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		if (updateOfferings == null) {
			updateOfferings = new Vector();
		}
		updateOfferings.add(updateOfferingId);
	}
	
	public void addDownloadHandlerOrder(Name downloadHandler) {
		super.addDownloadHandlerOrder(downloadHandler);
	}  

	/**
	 * Logs a header line, then one line per update id in which any missing attribute is printed as
	 * "null", for example " id:x version:null tolerance:null baseVersion:1.0.0 method:null".
	 */
	protected void dumpUpdateOfferings(String type, Vector idsVector)
	{
		String result;
		log(new StringBuffer(type).append(":").toString());
		if (idsVector == null) {
			return;
		}
		for (Iterator iter = idsVector.iterator(); iter.hasNext();) {
			UpdateOfferingId id = (UpdateOfferingId) iter.next();
			result = new StringBuffer(" id:").append(id.getId() == null ? "null" : id.getId()).toString();
			result = new StringBuffer(result).append(" version:").append(id.getVersion() == null ? "null" : id.getVersion().toString()).toString();
			result = new StringBuffer(result).append(" tolerance:").append(id.getTolerance() == null ? "null" : id.getTolerance().toString()).toString();
			result = new StringBuffer(result).append(" baseVersion:").append(id.getBaseVersion() == null ? "null" : id.getBaseVersion().toString()).toString();
			result = new StringBuffer(result).append(" method:").append(id.getMethod() == null ? "null" : id.getMethod()).toString();
			log(result);
		}

	}

	/**
	 * Calls updateOfferings.size() directly, so updateOfferings must not be null. Ids without a
	 * baseVersion are logged and skipped, which keeps the two lists the same length.
	 */
	protected void collectUpdateOfferingContent() {
		collectedUpdateOfferings = new ArrayList(updateOfferings.size());
		collectedBaseVersions = new ArrayList(updateOfferings.size());
		collectOfferingContent(updateOfferings, new BaseTask.IFoundContent() {
			public void found(Id id, IContent content) {
				UpdateOfferingId update = (UpdateOfferingId) id;
				Version baseVersion = update.getBaseVersion();
				if (baseVersion == null ) {
					String idMessage = getIdMessage("", id);
					log(new StringBuffer("Ignoring update offering with no baseOffering specified: ").append(idMessage).toString());
				} else {
					collectedUpdateOfferings.add(content);
					collectedBaseVersions.add(baseVersion);
				}
			};
		});
	}

	@Override
	protected void doExecute() throws BuildException {
		if (destArtifactDir == null) {
			log("destArtifactDir:null");
		} else {
			log(new StringBuffer("destArtifactDir:").append(destArtifactDir.toString()).toString());
		}
		if (destMetadataDir == null) {
			log("destMetadataDir:null");
		} else {
			log(new StringBuffer("destMetadataDir:").append(destMetadataDir.toString()).toString());
		}

		dumpIds("Offerings", offerings);
		dumpUpdateOfferings("Update Offerings", updateOfferings);
		logTimeouts();
		dumpSrcRepositories();

		dumpDownloadHandlerOrder();
		
		setTimeouts();

		createRepositoryGroup("CopyOffering");
		try {
			openSourceRepositories();

			// canProceed is inherited BaseTask state; when it is false here the task throws
			// whatever failonerror is set to.
			if (canProceed == false) {
				throw new BuildException("Cant proceed without both a baseOffering");
			}
			// Null is replaced with an empty vector, so the loop and the operation get an empty
			// list rather than null.
			if ( updateOfferings == null) {
				updateOfferings = new Vector();
			}
			ArrayList updateOfferingIds = new ArrayList(updateOfferings.size());
			// Each Ant update id is copied field by field into an OpUpdateId, including
			// baseVersion and method; plain offerings below carry only id, tolerance and version.
			for (Iterator iter = updateOfferings.iterator(); iter.hasNext();) {
				UpdateOfferingId antId = (UpdateOfferingId) iter.next();
				OpUpdateId opId = new OpUpdateId();
				opId.setId(antId.getId());
				opId.setTolerance(antId.getTolerance());
				opId.setVersion(antId.getVersion());
				opId.setBaseVersion(antId.getBaseVersion());
				opId.setMethod(antId.getMethod());
				updateOfferingIds.add(opId);
			}
			if ( offerings == null) {
				offerings = new Vector();
			}
			ArrayList offeringIds = new ArrayList(offerings.size());
			for (Iterator iter = offerings.iterator(); iter.hasNext();) {
				OfferingId antId = (OfferingId) iter.next();
				OpId opId = new OpId();
				opId.setId(antId.getId());
				opId.setTolerance(antId.getTolerance());
				opId.setVersion(antId.getVersion());
				offeringIds.add(opId);
			}
			// An unset destination directory is passed as null.
			CopyOfferingOperation.Parameters parameters = new CopyOfferingOperation.Parameters(getRepositoryGroup(),
						offeringIds, 
						updateOfferingIds, 
						destMetadataDir != null ? destMetadataDir.toString() : null,
						destArtifactDir != null ? destArtifactDir.toString() : null);
			final boolean logProgress = true;
			CopyOfferingOperation op = new CopyOfferingOperation(logProgress, parameters);
			// The shared TransferManager handler order is changed only when an order was
			// configured, and the vector is copied into a new ArrayList first.
			if (downloadHandlerOrder != null) {
				TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(new ArrayList(downloadHandlerOrder));
			}

			try {
				op.execute(new NullProgressMonitor());
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof CoreException) {
					CoreException ce = (CoreException) cause;
					log.status(ce.getStatus());
				} else {
					log(e.getMessage(), Project.MSG_ERR);
				}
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
			resetRepositoryGroup();
		}
	}
}
