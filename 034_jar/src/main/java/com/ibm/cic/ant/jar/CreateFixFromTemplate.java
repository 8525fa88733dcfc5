/*
 * An Ant task that creates a fix from a template fix by running CreateFixFromTemplateOperation.
 * The setters and adders collect the destination directories, the qualifier, the source
 * repositories, the fix and the target offering ids. doExecute logs the settings and picks the fix
 * and the target. It opens the source repositories in a repository group, copies the Ant ids into
 * the operation's own id types, binds the parameters and then executes the operation. The
 * repository group is reset in a finally block. failonerror decides whether a missing fix, a
 * binding failure or an execution failure throws a BuildException or only ends the task.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.CreateFixFromTemplateOperation;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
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

public class CreateFixFromTemplate extends BaseTask {

	private File destArtifactDir;
	private File destMetadataDir;
	/**
	 * Created lazily by addTarget, so it stays null when no target element was given; doExecute
	 * reads at most one entry from it.
	 */
	private Vector targetOfferings;

	public void init() throws BuildException {
		super.init();

	}

	/**
	 * Defaults to true. When it is false, a missing fix, a failed binding and a failed execution
	 * end the task without a BuildException; the canProceed check below throws whatever its value.
	 */
	private boolean failonerror = true;
	private String qualifier;

	public void setDestArtifactDir(File destDir) {
		destArtifactDir = destDir;
	}

	public void setDestMetadataDir(File destDir) {
		destMetadataDir = destDir;
	}

	public void setReadTimeout(Integer timeout) {
		super.setReadTimeout(timeout);
	}

	public void setConnectTimeout(Integer timeout) {
		super.setConnectTimeout(timeout);
	}

	public void setFailOnError(boolean fail) {
		failonerror = fail;
	}



	public void addDirRepository(DirSet dirRepositorySet) {
		super.addSrcRepository(dirRepositorySet);

	}

	public void addUrlRepository(UrlRepository urlRepository) {
		super.addSrcRepository(urlRepository);

	}

	public void addFix(FixId fixId) {
		super.addFix(fixId);
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	public void addTarget(OfferingId offeringId) {
		if (targetOfferings == null) {
			targetOfferings = new Vector();
		}
		// Each call appends another target, but doExecute passes the list through
		// ignoreMoreThanOne and uses one result.
		targetOfferings.add(offeringId);
	}

	public void addDownloadHandlerOrder(Name name) {
		super.addDownloadHandlerOrder(name);
	}

	/** Do the work */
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

		if (qualifier == null) {
			log("qualifier:null");
		} else {
			log("qualifier:" + qualifier);
		}
		FixId fixAntId = (FixId) requireOne("Fixes", fixes);

		OfferingId targetAntId = (OfferingId) ignoreMoreThanOne("target", targetOfferings);
		// This check comes before createRepositoryGroup, so returning here leaves no repository
		// group behind that would need resetting.
		if (fixAntId == null) {
			if (failonerror) {
				throw new BuildException("Fix was not specified.");
			}
			return;
		}

		logTimeouts();

		dumpSrcRepositories();
		dumpDownloadHandlerOrder();

		setTimeouts();

		// The group is created outside the try block, so the finally reset only runs once creation
		// has succeeded.
		createRepositoryGroup("CreateFix");
		try {
			openSourceRepositories();

			// This throws even when failonerror is false.
			if (!canProceed) {

				throw new BuildException("Cant proceed without both a baseOffering");
			}
			boolean logProgress = true;

			// The Ant element's id, version, tolerance and method are copied field by field into
			// the operation's own id type.
			OpFixId fixTemplateId = new OpFixId();
			fixTemplateId.setId(fixAntId.getId());
			fixTemplateId.setVersion(fixAntId.getVersion());
			fixTemplateId.setTolerance(fixAntId.getTolerance());
			fixTemplateId.setMethod(fixAntId.getMethod());
			
			// Without a target, an empty OpId with no fields set is passed on rather than null.
			OpId targetOfferingId = new OpId();
			if (targetAntId != null) {
				targetOfferingId.setId(targetAntId.getId());
				targetOfferingId.setVersion(targetAntId.getVersion());
				targetOfferingId.setTolerance(targetAntId.getTolerance());
			}
			
			// A missing destination directory is passed as a null string; otherwise the File's
			// string form is used.
			CreateFixFromTemplateOperation.Parameters parameters = new CreateFixFromTemplateOperation.Parameters(getRepositoryGroup(),
					fixTemplateId,
					targetOfferingId,
					destMetadataDir!=null ? destMetadataDir.toString() : null,
					destArtifactDir != null ? destArtifactDir.toString() : null,
					qualifier
			);

			CreateFixFromTemplateOperation op = new CreateFixFromTemplateOperation(logProgress, parameters);
			// Binding must succeed before execute. Any status that is not OK is logged, including
			// warnings, but only ERROR or CANCEL stop the task.
			IStatus status = op.bindParameters(new NullProgressMonitor());
			if (!status.isOK()) {
				log.status(status);
			}
			// matches is true when the severity is ERROR or CANCEL. For example, a WARNING status
			// is logged above and execution still continues.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				if (failonerror) {
					throw new BuildException("Parameters could not be bound properly, see logged errors", new CoreException(status));
				}
				return;
			}

			if (downloadHandlerOrder != null) {
				// The order is copied into a new list and set on the process-wide TransferManager
				// instance before the operation runs.
				TransferManager.INSTANCE.getChooseDownloadHandler().setOrderList(new ArrayList(downloadHandlerOrder));
			}
			try {
				op.execute(new NullProgressMonitor());
			} catch (InvocationTargetException e) {
				// A CoreException cause is logged through its full status; any other cause logs
				// only the wrapper's message.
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
			// This runs on every exit from the try block, including the BuildExceptions thrown
			// above.
			resetRepositoryGroup();
		}
	}

}
