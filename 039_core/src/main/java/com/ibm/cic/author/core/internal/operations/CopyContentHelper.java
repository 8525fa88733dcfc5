package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class CopyContentHelper {
	private IRepository metadataRepository = null;
	/**
	 * Defaults to true, so assembly members are added with an assembly unless this is turned off.
	 */
	private boolean fEnableAssemblyContentCollection = true;
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();


	public CopyContentHelper(IRepository metadataRepository) {
		super();
		this.metadataRepository = metadataRepository;
	}

	/**
	 * Sets whether the members of an assembly are added together with the assembly.
	 * 
	 * @param value
	 */
	public void setEnableAssemblyContentCollection(boolean value) {
		fEnableAssemblyContentCollection = value;
	}

	public abstract static class ICopyContentCallback {

		/**
		 * @return 2 progress weights. First is for task of assigning artifacts. second is for task of copying
		 *         artifacts.
		 */
		public abstract int[] getCollectAndCopyProgressWeights();

		public abstract void assignArtifacts(ArtifactCopy copyArtifacts, IContent component,
				IProgressMonitor collectMonitor, ArtifactCopy.ICopyProgressCallBack copyProgressCallback);

		/**
		 * This performs the actual copying. It may be overridden to provide special handling in special
		 * situations.
		 * 
		 * @param metadataRepo
		 * @param component
		 * @param enableAssemblyContentCollection
		 *            copy the members when assemblies are added
		 * @param sliceInfo
		 * @return status
		 */
		public IStatus copyMetadata(IRepository metadataRepo, IContent component,
				boolean enableAssemblyContentCollection, LinkedProperties sliceInfo) {
			IStatus status;
			try {
				// A null from addComponent means the add did not take, so the copy is retried by
				// replacing existing content.
				IContent c = addComponent(metadataRepo, component, enableAssemblyContentCollection,
						sliceInfo, shouldCopyAllIUs());
				if (c == null) {
					c = replaceComponent(metadataRepo, component, enableAssemblyContentCollection,
							sliceInfo, shouldCopyAllIUs());
				}
				// The check compares against the added or replacing content, so a null result
				// becomes an error status.
				status = checkCopiedMetadata(component, c);
			} catch (IOException e) {
				String amsg = NLS.bind(Messages.CopyContentHelper_failed_to_copy_metadata, component);
				status = new Status(IStatus.ERROR, pluginId, 0, amsg, e);
			}
			return status;

		}

		public String getContentLabel(IContent component) {
			return getDefaultContentLabel(component);
		}
		
		public boolean shouldCopyAllIUs() {
			return true;
		}

		public IStatus checkAssignedArtifacts(ArtifactCopy copyArtifacts, IContent component) {
			IStatus[] children;
			List artifactErrors = copyArtifacts.getArtifactErrors();
			if (artifactErrors.size() == 0) {
				return Status.OK_STATUS;
			}
			children = (IStatus[]) artifactErrors.toArray(new IStatus[artifactErrors.size()]);
			String amsg = NLS.bind(Messages.CopyContentHelper_problemsLocatingArtifactsToCopyFor,
					getContentLabel(component));
			MultiStatus multiStatus = new MultiStatus(pluginId, IStatus.ERROR, children, amsg, null);
			// Assignment problems are logged here as well as returned. Copy problems from
			// checkCopiedArtifacts are only returned.
			CicAuthorCorePlugin.getDefault().getLog().log(multiStatus);
			return multiStatus;
		}

		public IStatus checkCopiedArtifacts(ArtifactCopy copyArtifacts, IContent component) {
			IStatus[] children;
			List artifactErrors = copyArtifacts.getArtifactErrors();
			if (artifactErrors.size() == 0) {
				return Status.OK_STATUS;
			}
			children = (IStatus[]) artifactErrors.toArray(new IStatus[artifactErrors.size()]);
			CicMultiStatus multiStatus = Statuses.ERROR.getMultiStatus(children,
					Messages.exportOperation_missingArtifacts, new Object[] { component.getIdentity().getId(),
							component.getVersion().toString() });
			return multiStatus;

		}

		public IStatus checkCopiedMetadata(IContent source, IContent copied) {
			final IStatus statusCopyContent;
			// check whether the component was added and added properly
			if (copied != null) {
				statusCopyContent = Status.OK_STATUS;
			} else {
				String amsg = NLS.bind(Messages.CopyContentHelper_failed_to_copy_metadata, source);
				statusCopyContent = new Status(IStatus.ERROR, pluginId, 0, amsg, null);
			}
			return statusCopyContent;
		}


		/**
		 * Add the component to the specified repository, possibly collecting all its objects, and possibly
		 * setting a slice.
		 * 
		 * @throws IOException
		 */
		protected static IContent addComponent(IRepository metadataRepository, IContent component,
				boolean enableAssemblyContentCollection, LinkedProperties sliceInfo, boolean copyAllSuArtifacts)
				throws IOException {
			IContent result = null;

			// For an assembly, every collected member is added and sliceInfo is not applied. The
			// result is the added object equal to the assembly, or null if none matches.
			if (enableAssemblyContentCollection && component instanceof IAssembly) {
				ContentCollection cc = new ContentCollection(component);
				cc.setIncludeAllSuArtifactsDuringExpansion( copyAllSuArtifacts);
				for (Iterator iter = cc.iterator(); iter.hasNext();) {
					IContent c = (IContent) iter.next();
					c = metadataRepository.addContent(c);
					if (component.equals(c)) {
						result = c;
					}
				}
			} else {
				SliceUtils.setPlatformSlice(component, sliceInfo);
				result = metadataRepository.addContent(component);
			}
			return result;
		}

		/**
		 * try to replace the component
		 * 
		 * @throws IOException
		 */
		protected static IContent replaceComponent(IRepository metadataRepository, IContent component,
				boolean enableAssemblyContentCollection, LinkedProperties sliceInfo, boolean copyAllSuArtifacts)
				throws IOException {
			IContent oldContent = null;
			IIdentity id = component.getIdentity();
			Version ver = component.getVersion();
			if (component instanceof IOffering) {
				IOffering offering = (IOffering) component;
				// An update is looked up among updates first and then among offerings; any other
				// offering uses the reverse order. Stored content of the same id and version is
				// found whichever kind it was saved as.
				if (UpdateOfferingUtils.isUpdate(offering)) {
					oldContent = metadataRepository.findUpdate(id, ver, null);
					if (oldContent == null) {
						oldContent = metadataRepository.findOffering(id, ver, null);
					}
				} else {
					oldContent = metadataRepository.findOffering(id, ver, null);
					if (oldContent == null) {
						oldContent = metadataRepository.findUpdate(id, ver, null);
					}
				}
			} else if (component instanceof IFix) {
				oldContent = metadataRepository.findFix(id, ver, null);
			} else if (component instanceof IShareableEntity) {
				oldContent = metadataRepository.findShareableEntity(id, ver, null);
			} else if (component instanceof IInstallableUnit) {
				oldContent = metadataRepository.findInstallableUnit(id, ver, null);
			}

			// A lookup that finds nothing leaves oldContent null, and a different instance with
			// the same identity also counts as old. Either way the old content's platform slices
			// are merged into the component, the old content is deleted, and the component is
			// re-added.
			if (oldContent != component) {
				// we've got it, now merge and replace w/ the new one

				SliceUtils.mergePlatformSlices(oldContent, component);

				metadataRepository.deleteContent(oldContent);
				// Slice info is passed as null here, so the slices kept are the ones merged in
				// above rather than the caller's sliceInfo.
				return addComponent(metadataRepository, component, enableAssemblyContentCollection, null,
						copyAllSuArtifacts);
			}
			return component;
		}
	}

	/**
	 * Copy the specified component to the repository using the callback. If the component is an assembly, the
	 * members are also collected.
	 * 
	 * @param copyContentCallback
	 * @param copyArtifacts
	 * @param component
	 * @param monitor
	 * @param copyProgressCallback
	 * @return status
	 */
	public IStatus copyContent(ICopyContentCallback copyContentCallback, ArtifactCopy copyArtifacts,
			IContent component, IProgressMonitor monitor, ArtifactCopy.ICopyProgressCallBack copyProgressCallback) {
		return copyContent(copyContentCallback, copyArtifacts, component,  null, monitor,
				copyProgressCallback);
	}

	/**
	 * Copy the specified component to the repository using the callback. If the component is an assembly, the
	 * members are also collected.
	 * 
	 * @param copyContentCallback
	 * @param copyArtifacts
	 * @param component
	 * @param sliceInfo
	 * @param monitor
	 * @param copyProgressCallback
	 * @return status
	 */
	public IStatus copyContent(ICopyContentCallback copyContentCallback, ArtifactCopy copyArtifacts,
			IContent component,
			LinkedProperties sliceInfo, IProgressMonitor monitor,
			ArtifactCopy.ICopyProgressCallBack copyProgressCallback) {
		boolean isCancelled = false;
		// set up the progress monitor for assignment and
		// then do the copy.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, copyContentCallback
				.getCollectAndCopyProgressWeights());
		IProgressMonitor collectMonitor = spm.next();
		IProgressMonitor copyMonitor = spm.next();

		try {
			copyContentCallback.assignArtifacts(copyArtifacts, component, collectMonitor, copyProgressCallback);
			IStatus status = copyContentCallback.checkAssignedArtifacts(copyArtifacts, component);
			// Cancellation is checked on the copy part of the split monitor. It is reported before
			// any assignment errors.
			if (copyMonitor.isCanceled()) {
				isCancelled = true;
				return Status.CANCEL_STATUS;
			}
			if (status.matches(IStatus.ERROR)) {
				return status;
			}
			copyArtifacts.copy(copyProgressCallback, copyMonitor);
			// A cancel during the copy is only recorded here. Errors from checkCopiedArtifacts are
			// still returned first, and metadata is then skipped.
			if (copyMonitor.isCanceled()) {
				isCancelled = true;
			}
			status = copyContentCallback.checkCopiedArtifacts(copyArtifacts, component);
			// Returns when the severity is either ERROR or CANCEL.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return status;
			}
		} finally {
			// Runs on every early return as well, so the metadata copy below happens after the
			// monitor is done.
			monitor.done();
		}
		// Without a metadata repository only the artifacts are copied and OK is returned.
		if (metadataRepository != null && !isCancelled) { // only handle the metadata if we have a repository
			return copyContentCallback.copyMetadata(metadataRepository, component,
					fEnableAssemblyContentCollection, sliceInfo);
		} else if (isCancelled) {
			return Status.CANCEL_STATUS;
		} else {
			return Status.OK_STATUS;
		}
	}




	public static String getDefaultContentLabel(IContent component) {
		// Offerings and fixes get a formatted label; any other content uses toString.
		if (component instanceof IOfferingOrFix) {
			IOfferingOrFix oof = (IOfferingOrFix) component;
			return OfferingUtil.getOfferingOrFixLabel(oof, true);
		}
		return component.toString();
	}



}
