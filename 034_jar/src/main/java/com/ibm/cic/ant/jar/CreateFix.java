/*
 * An Ant task that creates a fix from a base offering and a target offering found in source
 * repositories, writing to destination directories through CreateFixOperation. doExecute logs the
 * settings, checks that fixId and fixName are set, and gives fixVersion a default. It then creates
 * a "CreateFix" repository group, opens the sources, and resolves the base offering. The target
 * offering is looked up with the base offering's id and the targetVersion attribute. createFix
 * validates these ids, creates the directories and runs the operation, and the group is reset in a
 * finally block.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CreateFixOperation;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DirSet;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CreateFix extends BaseTask {

	private File destArtifactDir;
	private File destMetadataDir;

	@Override
	public void init() throws BuildException {
		super.init();
	}

	private boolean failonerror = true;
	/**
	 * Only the first addBaseOffering call is kept; later calls are logged and ignored.
	 */
	private OfferingId baseOfferingId;
	private IOffering baseOffering;
	private IOffering targetOffering;

	private String fixId;
	private String fixName;
	private String fixVersion;
	private String targetVersion;
	private String method;

	public void setDestArtifactDir(File destArtifactDir) {
		this.destArtifactDir = destArtifactDir;
	}

	public void setDestMetadataDir(File destMetadataDir) {
		this.destMetadataDir = destMetadataDir;
	}

	public void setFixId(String fixId) {
		this.fixId = fixId;

	}

	public void setFixVersion(String fixVersion) {
		this.fixVersion = fixVersion;
	}

	public void setFixName(String fixName) {
		this.fixName = fixName;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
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

	public void addBaseOffering(OfferingId offeringId) {
		if (baseOfferingId != null) {
			log(new StringBuffer("Only on baseOffering supported. Skipping ").append(offeringId.toString()).toString());
			return;
		}
		baseOfferingId = offeringId;
	}
	
	/**
	 * Unlike CopyOffering, this stores handlers directly in the inherited downloadHandlerOrder
	 * vector and creates it on first use.
	 */
	public void addDownloadHandlerOrder(Name downloadHandler) {
		if (downloadHandlerOrder == null) {
			downloadHandlerOrder = new Vector();
		}
		downloadHandlerOrder.add(downloadHandler);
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

		logTimeouts();
		dumpSrcRepositories();
		dumpId("baseOffering", baseOfferingId);
		// Both attributes are checked before any repository group is created.
		checkRequiredAttribute("fixId", fixId);
		checkRequiredAttribute("fixName", fixName);
		// The default "1.0.0" is stored in the field, so it is the version later passed to
		// CreateFixOperation.
		if (fixVersion == null) {
			fixVersion = "1.0.0"; //$NON-NLS-1$
			log(new StringBuffer("fixVersion defaults to ").append(fixVersion.toString()).toString());
		} else {
			log(new StringBuffer("fixVersion=").append(fixVersion.toString()).toString());
		}

		// A null method is passed to the operation unchanged; only the log line describes it as
		// "all".
		if (method == null) {
			log("method defaults to all");
		} else {
			log(new StringBuffer("method:").append(method).toString());
		}
		
		dumpDownloadHandlerOrder();
		setTimeouts();

		createRepositoryGroup("CreateFix");
		try {
			openSourceRepositories();

			// A missing or unresolved base offering sets canProceed to false, which leads to a
			// BuildException below whatever failonerror is set to.
			if (baseOfferingId == null) {
				log("baseOffering not specified", Project.MSG_ERR);
				canProceed = false;
			} else {
				baseOffering = findOfferingContent(baseOfferingId);
				if (baseOffering == null) {
					log(new StringBuffer("baseOffering not found: ").append(baseOfferingId.getId().toString()).toString(), Project.MSG_ERR);
					canProceed = false;
				}
			}

			if (canProceed == false) {
				throw new BuildException("Cant proceed without both a baseOffering");
			}

			// The target id reuses the base offering's identity id with the requested
			// targetVersion; for example, base id "a.b" with targetVersion "2.0" looks up offering
			// "a.b" at version "2.0".
			OfferingId targetOfferingId = new OfferingId();
			targetOfferingId.setId(baseOffering.getIdentity().getId());
			targetOfferingId.setVersion(targetVersion);
			if (targetOfferingId == null) {
				log(new StringBuffer("targetOffering not found: ").append(targetOfferingId.getId().toString()).toString(), Project.MSG_ERR);
				canProceed = false;
			} else {
				targetOffering = findOfferingContent(targetOfferingId);
				if (targetOffering == null) {
					log(new StringBuffer("targetOffering not found: ").append(targetOfferingId.getId().toString()).toString(), Project.MSG_ERR);
					canProceed = false;
				}
			}
			
			if (canProceed == false) {
				throw new BuildException("Cant proceed without a targetOffering determined by baseOfferingId and targetVersion");
			}

			// A CoreException, such as a failed validation, is logged through its status; any
			// other exception, including a BuildException from createFix, is logged by message. In
			// both cases failonerror decides whether to rethrow.
			try {
				createFix();
			} catch (CoreException e) {
				log.status(e.getStatus());
				if (failonerror) {
					throw new BuildException(e);
				}
			} catch (Exception e) {
				log(e.getMessage(), Project.MSG_ERR);
				if (failonerror) {
					throw new BuildException(e);
				}
			}
		} finally {
			resetRepositoryGroup();
		}
	}

	/**
	 * Each destination directory that was given is created if needed and passed as an absolute
	 * path; one that was not given is passed as null.
	 */
	private void createFix() throws BuildException, CoreException {
		String destMetadataDirPath = null;
		if (destMetadataDir != null) {
			destMetadataDir.mkdirs();
			destMetadataDirPath = destMetadataDir.getAbsolutePath();
		}

		String destArtifactDirPath = null;
		if (destArtifactDir != null) {
			destArtifactDir.mkdirs();
			destArtifactDirPath = destArtifactDir.getAbsolutePath();
		}
		// The base id, target id and fixId are validated before the operation is built, and an
		// ERROR status is thrown as a CoreException for doExecute to log.
		IStatus status = CreateFixOperation.validateParameters(baseOffering.getIdentity().getId(), targetOffering.getIdentity().getId(), fixId);
		if (status.matches(IStatus.ERROR)) {
			throw new CoreException(status);
		}
		
		CreateFixOperation op = new CreateFixOperation(true, fixId, fixName, fixVersion, method,
				baseOffering, targetOffering, destMetadataDirPath,
				destArtifactDirPath, getRepositoryGroup());

		if (downloadHandlerOrder != null) {
			TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(new ArrayList(downloadHandlerOrder));
		}

		try {
			op.execute(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			// The InvocationTargetException is unwrapped so that the BuildException carries the
			// operation's own failure.
			Throwable cause = e.getCause();
			throw new BuildException(cause);
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

}
