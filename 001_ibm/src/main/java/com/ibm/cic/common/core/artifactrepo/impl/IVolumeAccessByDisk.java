package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationMultiple;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Access to an artifact repository spread over several disks (volumes): the artifacts are
 * worked on disk by disk, so that each disk is inserted only once.
 */
public interface IVolumeAccessByDisk {

	public IRepository getRepository();

	/** @return true when the locators can be had from the first disk, without the others */
	public boolean canGetLocatorsFromDisk1(IProgressMonitor monitor) throws CoreException;

	/**
	 * Groups the artifacts of the arguments by the disk holding them and runs the operation on
	 * each disk in turn.
	 */
	public void useArtifactLocatorsInOrder(IArtifactSession session, IDiskOperation diskOperation, IMultiArtifactOperationArguments artifactArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor);

	/**
	 * An operation run disk by disk.
	 */
	public static interface IDiskOperation {

		public IArtifactOperationMultiple getOperation();

		/** @return the status that collects the failures of the operation */
		public MultiStatus getMultiStatus();

		/** @return the context of the operation for one repository of a group */
		public IArtifactOperation.IOperationContext getSubContext(IRepository repo);

		/** @return the artifact that the record is about, or null */
		public IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord record);

		/** @return the repository the artifacts come from, for the context */
		public IRepository getSourceRepo(IArtifactOperation.IOperationContext ctxt);

		public void beginRepository(IRepository repo, int index, int count, IMultiArtifactOperationArguments args);

		/** Works the artifacts of one disk. */
		public IStatus useDisk(IArtifactSession session, IRepository repo, int totalGroupCount, IMultiArtifactOperationArguments diskArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor);

		public void endRepository(IRepository repo, int index, int count, IMultiArtifactOperationArguments args);
	}

	/**
	 * A set of disks that belong together.
	 */
	public static interface IDiskSet {

		public String getId();
	}

	/**
	 * One disk (volume) of a disk set.
	 */
	public static interface IDisk {
	}

	/**
	 * The disks of a disk set that an operation used.
	 */
	public static interface IDiskSetDisks {
	}
}
