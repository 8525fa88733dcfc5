package com.ibm.cic.author.core.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.AtocVisitor;
import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.AbstractAddCopyArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsByDisk;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsProgress;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class CopyRepositoryOperation {
	
	public static final String COPY_REPOSITORY_OPERATION_NAME = "CopyRepositoryOperation"; //$NON-NLS-1$

	/**
	 * Copy-repository logger
	 */
	public static final Logger log = Logger.getLogger(CopyRepositoryOperation.class, CicAuthorCorePlugin.getDefault());
	
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();
	

	/**
	 * Event reported during copy process
	 */
	public abstract class CopyProgressEvent {
	}
	
	/**
	 * Event related to meta-data
	 */
	public abstract class MetadataEvent extends CopyProgressEvent {
		private final IContent content;
		protected MetadataEvent(IContent content) {
			this.content = content;
		}
		
		public IContent getContent() {
			return this.content;
		}
	}
	
	public class CopiedMetadataEvent extends MetadataEvent {
		private final IStatus status;
		private final IContent copiedContent;
		public CopiedMetadataEvent(IContent content, IContent copiedContent, IStatus status) {
			super(content);
			this.copiedContent = copiedContent;
			this.status = status;
		}
		public IContent getCopiedContent() {
			return copiedContent;
		}
		/**
		 * 
		 * @return OK status, or warning status
		 */
		public IStatus getStatus() {
			return this.status;
		}
	}
	
	public class ErrorCopyingMetadataEvent extends MetadataEvent {

		private final IStatus status;
		
		public ErrorCopyingMetadataEvent(IContent content, IStatus status) {
			super(content);
			this.status = status;
		}

		/**
		 * 
		 * @return Status with error severity
		 */
		public IStatus getStatus() {
			return this.status;
		}
		
	}
	
	public class NotOverwrittenMetadataEvent extends MetadataEvent {
		
		private final IContent targetContent;
		
		public NotOverwrittenMetadataEvent(IContent content, IContent targetContent) {
			super(content);
			this.targetContent = targetContent;
		}

		/**
		 * 
		 * @return target content that was not over-written
		 */
		public IContent getTargetContent() {
			return this.targetContent;
		}
		
	}
	
	/**
	 * Event related to artifacts
	 */
	public abstract class ArtifactEvent extends CopyProgressEvent {
		private final IArtifact artifact;
		protected IArtifactOperation.IArtifactOperationRecord record;
		
		protected ArtifactEvent(IArtifact artifact, IArtifactOperation.IArtifactOperationRecord record) {
			this.artifact = artifact;
			this.record = record;
		}

		/**
		 * The artifact coming from source repository
		 * 
		 * @return source artifact
		 */
		public IArtifact getArtifact() {
			return this.artifact;
		}
		
		/**
		 * Returns null when the record has no add input or its locator is not an IArtifactLocator.
		 */
		public IArtifactLocator getSourceLocator() {
			AddArtifacts.AddInput addInput = AddArtifacts.getAddInput(record);
			if (addInput == null) return null;
			IContentLocator locator = addInput.getLocator();
			if (locator instanceof IArtifactLocator == false) return null;
			return (IArtifactLocator)locator;
		}
		
		public IStatus getStatus() {
			return record.getLastStatus();
		}
	
	}

	/**
	 * Returns null unless the record's result is an AddOrCopyResult.
	 */
	private static IArtifactLocator getTargetLocator(IArtifactOperation.IArtifactOperationRecord record) {
		IArtifactOperation.IArtifactOperationResult result = record.getResult();
		if (result instanceof AbstractAddCopyArtifacts.AddOrCopyResult) {
			AbstractAddCopyArtifacts.AddOrCopyResult aresult = (AbstractAddCopyArtifacts.AddOrCopyResult)result;
			return aresult.getTargetLocator();
		}
		return null;

	}

	public class CopiedArtifactEvent extends ArtifactEvent {
		protected CopiedArtifactEvent(IArtifact artifact, IArtifactOperation.IArtifactOperationRecord record) {
			super(artifact, record);
		}
		

		public IArtifactLocator getCopiedLocator() {
			return getTargetLocator(record);
		}
	}
	
	public class ErrorCopyingArtifactEvent extends ArtifactEvent {
		protected ErrorCopyingArtifactEvent(IArtifact artifact, IArtifactOperation.IArtifactOperationRecord record) {
			super(artifact, record);
		}
		
	}
	
	public class NotOverwrittenArtifactEvent extends ArtifactEvent {
		protected NotOverwrittenArtifactEvent(IArtifact artifact, IArtifactOperation.IArtifactOperationRecord record) {
			super(artifact, record);
			this.record = record;
		}
		
		/**
		 * Returns null unless the record's result is an AddOrCopyResult.
		 */
		public IArtifactLocator getTargetLocator() {
			IArtifactOperation.IArtifactOperationResult result = record.getResult();
			if (result instanceof AbstractAddCopyArtifacts.AddOrCopyResult) {
				AbstractAddCopyArtifacts.AddOrCopyResult aresult = (AbstractAddCopyArtifacts.AddOrCopyResult)result;
				return aresult.getTargetLocator();
			}
			return null;
		}
	}

	public interface ICopyProgressListener {
		void onEvent(CopyProgressEvent event);
	}
	
	public static class CopyProgressSpecificListener implements ICopyProgressListener {
		public void onEvent(CopyProgressEvent event) {
			// The event classes are siblings, so at most one handler runs for any event.
			if (event instanceof CopiedMetadataEvent) {
				onCopiedMetadata((CopiedMetadataEvent)event);
			} else if (event instanceof CopiedArtifactEvent) {
				onCopiedArtifact((CopiedArtifactEvent)event);
			} else if (event instanceof NotOverwrittenMetadataEvent) {
				onNotOverwrittenMetadata((NotOverwrittenMetadataEvent)event);
			} if (event instanceof NotOverwrittenArtifactEvent) {
				onNotOverwrittenArtifact((NotOverwrittenArtifactEvent)event);
			}  if (event instanceof ErrorCopyingMetadataEvent) {
				onErrorCopyingMetadata((ErrorCopyingMetadataEvent)event);
			} else if (event instanceof ErrorCopyingArtifactEvent) {
				onErrorCopyingArtifact((ErrorCopyingArtifactEvent)event);
			}
		}

		/**
		 * By default does nothing
		 */
		public void onCopiedMetadata(CopiedMetadataEvent event) {
		}

		/**
		 * By default does nothing
		 */
		public void onErrorCopyingMetadata(ErrorCopyingMetadataEvent event) {
		}

		/**
		 * By default does nothing
		 */
		public void onNotOverwrittenMetadata(NotOverwrittenMetadataEvent event) {
		}

		/**
		 * By default does nothing
		 */
		public void onCopiedArtifact(CopiedArtifactEvent event) {
		}

		/**
		 * By default does nothing
		 */
		public void onErrorCopyingArtifact(ErrorCopyingArtifactEvent event) {
		}

		/**
		 * By default does nothing
		 */
		public void onNotOverwrittenArtifact(NotOverwrittenArtifactEvent event) {
		}
	}

	/**
	 * Counts number of copies and not over-written content
	 */
	public static class SummaryProgressListener extends CopyProgressSpecificListener {
		
		/**
		 * Errors are not counted, only copies and items left in place.
		 */
		private long countCopiedMetadata;
		private long countNotOverwrittenMetadata;
		private long countCopiedArtifacts;
		private long countNotOverwrittenArtifacts;
		

		public SummaryProgressListener() {
			this.countCopiedMetadata = 0;
			this.countNotOverwrittenMetadata = 0;
			this.countCopiedArtifacts = 0;
			this.countNotOverwrittenArtifacts = 0;
		}
		
		public void onCopiedMetadata(CopiedMetadataEvent event) {
			countCopiedMetadata += 1;
		}
		
		public void onNotOverwrittenMetadata(NotOverwrittenMetadataEvent event) {
			countNotOverwrittenMetadata += 1;
		}
		
		public void onCopiedArtifact(CopiedArtifactEvent event) {
			countCopiedArtifacts += 1;
			// Logs the artifact's status when it is not OK, even though the copy counted as a
			// success.
			IStatus status = event.getStatus();
			log.statusNotOK(status);
		}
		
		public void onNotOverwrittenArtifact(NotOverwrittenArtifactEvent event) {
			countNotOverwrittenArtifacts += 1;
		}
		
		public long getCountCopiedMetadata() {
			return countCopiedMetadata;
		}

		public long getCountNotOverwrittenMetadata() {
			return countNotOverwrittenMetadata;
		}

		public long getCountCopiedArtifacts() {
			return countCopiedArtifacts;
		}

		public long getCountNotOverwrittenArtifacts() {
			return countNotOverwrittenArtifacts;
		}

		
		/**
		 * Logs a summary
		 */
		public void logSummary(Logger l) {
			
			
			ArrayList children = new ArrayList();
			
			// Either branch adds a status, so a summary is always logged. The first argument is
			// the total: 3 metadata items and 5 artifacts give 8.
			if (countCopiedMetadata > 0 || countCopiedArtifacts > 0) {
				String msg = NLS.bind(Messages.CopyRepositoryOperation_summary_copied, new Object[] {
						countCopiedMetadata + countCopiedArtifacts,
						countCopiedMetadata,
						countCopiedArtifacts,
					});
				children.add(new Status(IStatus.INFO, pluginId, msg));
			} else {
				String msg = Messages.CopyRepositoryOperation_summary_nothing_copied;
				children.add(new Status(IStatus.INFO, pluginId, msg));
				
			}
			if (countNotOverwrittenMetadata > 0 || countNotOverwrittenArtifacts > 0) {
				String msg = NLS.bind(Messages.CopyRepositoryOperation_summary_not_overwritten, new Object[] {
						countNotOverwrittenMetadata + countNotOverwrittenArtifacts,
						countNotOverwrittenMetadata,
						countNotOverwrittenArtifacts
					});
				children.add(new Status(IStatus.INFO, pluginId, msg));
			}
			if (!children.isEmpty()) {
	
				CicMultiStatus ms;
				ms = Statuses.INFO.getMultiStatus((IStatus[]) children.toArray(new IStatus[children.size()]), Messages.CopyRepositoryOperation_summary_colon, new Object[] {});
				
				log.status(ms);
			}
			
		}
		
	}

	/**
	 * Individual item log listener
	 */
	public static class ItemLogListener extends CopyProgressSpecificListener {

		private final Parameters p;
		private final Status INFO_STATUS = new Status(IStatus.INFO, pluginId, "INFO"); //$NON-NLS-1$

		public ItemLogListener(Parameters p) {
			this.p = p;
		}
		
		public void onCopiedMetadata(CopiedMetadataEvent event) {
			IStatus status = event.getStatus();
			// Any status other than OK or INFO is treated as a failed copy. It is logged under the
			// item message only if its severity passes itemLogLevel.
			if (!status.isOK() && !status.matches(IStatus.INFO)) {
				// copy failed
				if (!shouldLog(p.itemLogLevel.val(), status)) {
					return;
				}
				String msg = NLS.bind(Messages.CopyRepositoryOperation_copied_item, event.getContent());
				MultiStatus ms = new MultiStatus(pluginId, IStatus.OK, msg, null);
				ms.add(status);
				log.status(ms);
				
			} else {
				// copy succeeded
				if (shouldLog(p.itemLogLevel.val(), INFO_STATUS)) {
					// Successful copies are logged only when itemLogLevel is INFO or lower.
					log.info(Messages.CopyRepositoryOperation_copied_item, event.getContent());
				}
			}
		}
		
		public void onNotOverwrittenMetadata(NotOverwrittenMetadataEvent event) {
			// Not-overwritten items are governed by their own flag, independent of itemLogLevel.
			if (p.itemLogNotOverwritten.val()) {
				log.info(Messages.CopyRepositoryOperation_metadata_not_overwritten, event.getContent());
			}
		}

		public void onCopiedArtifact(CopiedArtifactEvent event) {
			IStatus status = event.getStatus();
			if (!status.isOK() && !status.matches(IStatus.INFO)) {
				// copy failed
				if (!shouldLog(p.itemLogLevel.val(), status)) {
					return;
				}
				String msg = NLS.bind(Messages.CopyRepositoryOperation_copied_artifact, event.getArtifact().toUserString());
				MultiStatus ms = new MultiStatus(pluginId, IStatus.OK, msg, null);
				ms.add(status);
				log.status(ms);
				
			} else {
				// copy succeeded
				if (shouldLog(p.itemLogLevel.val(), INFO_STATUS)) {
					log.info(Messages.CopyRepositoryOperation_copied_artifact, event.getArtifact().toUserString());
				}
			}
		}
		
		public void onNotOverwrittenArtifact(NotOverwrittenArtifactEvent event) {
			if (p.itemLogNotOverwritten.val()) {
				log.info(Messages.CopyRepositoryOperation_artifact_not_overwritten, event.getArtifact().toUserString());
			}
		}
	}
	
	public static class Parameters {
		private IRepository source;
		private IRepository target;
		public TypedParameters.BooleanParameter logOperation = new TypedParameters.BooleanParameter("logOperation", Boolean.TRUE);
		public TypedParameters.IntegerParameter resultLogLevel = new TypedParameters.IntegerParameter("resultLogLevel", Level.INFO); 
		public TypedParameters.IntegerParameter itemLogLevel = new TypedParameters.IntegerParameter("itemLogLevel", Level.WARNING);
		public TypedParameters.BooleanParameter itemLogNotOverwritten = new TypedParameters.BooleanParameter("itemLogNotOverwritten");
		public TypedParameters.BooleanParameter copyMetadata = new TypedParameters.BooleanParameter("copyMetadata", Boolean.TRUE);
		public TypedParameters.BooleanParameter copyArtifacts = new TypedParameters.BooleanParameter("copyArtifacts", Boolean.TRUE);
		
		public Parameters() {
			this(null, null);
		}
		
		public Parameters(IRepository source, IRepository target) {
			this.source = source;
			this.target = target;
		}
		
		public IRepository getSource() {
			return source;
		}
		
		public IRepository getTarget() {
			return target;
		}
		
		public void setSource(IRepository source) {
			this.source = source;
		}
		
		public void setTarget(IRepository target) {
			this.target = target;
		}
	}
	
	public static IStatus copy(Parameters params, IProgressMonitor monitor) {
		return copy(params, null, monitor);
	}
	
	public static IStatus copy(Parameters params, ICopyProgressListener [] listeners, IProgressMonitor monitor) {
		CopyRepositoryOperation op = new CopyRepositoryOperation(params);
		// A null array means no extra listeners.
		if (listeners != null) {
			for (ICopyProgressListener listener : listeners) {
				op.addListener(listener);
			}
		}
		op.execute(monitor);
		return op.getStatus();
	}
	
	/**
	 * Logs when the configured level is at or below the status severity. OK and CANCEL statuses
	 * match none of the branches and are never logged.
	 */
	private static boolean shouldLog(int level, IStatus status) {
		if (status.matches(IStatus.ERROR)) {
			return level <= Level.ERROR;
		} 
		if (status.matches(IStatus.WARNING)) {
			return level <= Level.WARNING;
		}
		if (status.matches(IStatus.INFO)) {
			return level <= Level.INFO;
		}
		return false;
	}

	private final Parameters params;
	private final ArrayList fListeners; // List of ICopyProgressListener
	private MultiStatus ms;
	private SummaryProgressListener summarizeListener;
	private ItemLogListener itemLogListener;
	
	public CopyRepositoryOperation(Parameters parameters) {
		// Checked only when assertions are enabled.
		assert(parameters != null);
		this.params = parameters; 
		fListeners = new ArrayList(2);
	}
	
	/**
	 * Add a listener for progress information events
	 */
	public synchronized void addListener(ICopyProgressListener listener) {
		// A listener equal to one already registered is ignored.
		if (fListeners.contains(listener)) {
			return;
		}
		fListeners.add(listener);
	}

	/**
	 * Remove a listener for progress information events
	 */
	public synchronized void removeListener(ICopyProgressListener listener) {
		fListeners.remove(listener);
	}
	
	
	public Parameters getParams() {
		return params;
	}
	
	
	/**
	 * Null until execute has run.
	 */
	public IStatus getStatus() {
		return ms;
	}
	
	

	public void execute(IProgressMonitor monitor) {
		// Source and target must be set before execute, because both are dereferenced here, ahead
		// of checkParams.
		String msg = NLS.bind(Messages.CopyRepositoryOperation_task, new Object[] {
			params. getSource().getLocation(),
			params.getTarget().getLocation(),
		});
		if (params.logOperation.val()) {
			log.start(log.info(msg));
		}
		this.ms = new MultiStatus(pluginId, IStatus.OK, msg, null);
		SubMonitor sm = SubMonitor.convert(monitor, msg, 10);
		try {
			checkParams();
			
			// An itemLogLevel of Level.MAX or above turns per-item logging off entirely.
			if (params.itemLogLevel.val() < Level.MAX) {
				itemLogListener = new ItemLogListener(params);
				addListener(itemLogListener);
			}
			
			// Must be registered before copyMetadata, which reads its copied-metadata count to
			// decide whether to rebuild the digest.
			summarizeListener = new SummaryProgressListener();
			addListener(summarizeListener);
			
			// Artifacts take 9 of the 10 units. setWorkRemaining below keeps the last unit for
			// metadata whether or not artifacts were copied.
			if (params.copyArtifacts.val()) {
				copyArtifacts(sm.newChild(9));
			}
			sm.setWorkRemaining(1);
			if (params.copyMetadata.val()) {
				copyMetadata(sm.newChild(1));
			}
			sm.setWorkRemaining(0);
			
			if (shouldLog(params.resultLogLevel.val(), ms)) {
				log.status(ms);
			} 
			
			// The summary is logged only when resultLogLevel is INFO or lower.
			if (params.resultLogLevel.val() <= Level.INFO) {
				summarizeListener.logSummary(log);
			}
			
			
			
		} catch (CoreException e) {
			
			ms.add(e.getStatus());
			if (shouldLog(params.resultLogLevel.val(), ms)) {
				log.status(ms);
			} 
			// checkParams can throw before the summary listener is created, hence the null check.
			if (summarizeListener != null && params.resultLogLevel.val() <= Level.INFO) {
				summarizeListener.logSummary(log);
			}
		} finally {
			// Listeners created for this run are removed, so a second execute does not leave
			// earlier instances registered beside the new ones.
			if (summarizeListener != null) {
				removeListener(summarizeListener);
			}
			if (itemLogListener != null) {
				removeListener(itemLogListener);
			}
			if (params.logOperation.val()) {
				log.stop();
			}
			// Closes the default transfer session on every exit, including failure.
			TransferSessionManager.INSTANCE.closeDefaultSession();
		}
	}
	
	
	private void checkParams() throws CoreException {
		assert(params.getSource() != null);
		assert(params.getTarget() != null);	
		BaseOperation.checkTargetWritable(params.getTarget());
		
		// artifact repositories must have TOC capability
		if (params.copyArtifacts.val()) {
			// TOC support is required only when artifacts are copied, so a metadata-only copy
			// skips this check.
			checkAtocSupported(params.getSource());
			checkAtocSupported(params.getTarget());
		}
	}
	
	private void checkAtocSupported(IRepository repo) throws CoreException {
		if (!repo.getArtifactTocCapabilities().isTocSupported()) {
			throw newCoreErrorException(Messages.CopyRepositoryOperation_repository_does_not_support_atoc, repo.getLocation(), repo.getType());
		}
	}

	private static CoreException newCoreErrorException(String msg, Object ... args) {
		return new CoreException(Statuses.ERROR.get(msg, args));
	}

	/**
	 * Synchronized with addListener and removeListener so the snapshot is consistent.
	 */
	private synchronized ICopyProgressListener [] getListeners() {
		return (ICopyProgressListener [])fListeners.toArray(new ICopyProgressListener[fListeners.size()]);
	}
	
	class FireEvents implements ICopyProgressListener {
		public void onEvent(CopyProgressEvent event) {
			// Iterates over a copy taken under the lock, so a listener may add or remove listeners
			// during dispatch. A throwable from one listener is logged and stops neither the other
			// listeners nor the copy.
			ICopyProgressListener [] listeners = getListeners();
			for (ICopyProgressListener listener : listeners) {
				try {
					listener.onEvent(event);
				} catch (Throwable t) {
					log.error(t);
				}
			}
		}
	}
	
	private final FireEvents fire = new FireEvents();

	private void copyMetadata(IProgressMonitor monitor) throws CoreException {
		// Sixteen units: five content kinds each take 1 to list and 2 to copy, making 15, plus 1
		// for the digest.
		SubMonitor sm = SubMonitor.convert(monitor, 16);
		
		try {
			List sourceList = this.params.getSource().getAllOfferings(sm.newChild(1));
			copyMetadata(sourceList, new IFindContent() {
				public IContent findContent(IIdentity id, Version version, IProgressMonitor monitor) {
					return params.getTarget().findOffering(id, version, monitor);
				}
			}, sm.newChild(2));
			sourceList = this.params.getSource().getAllUpdates(null, null, sm.newChild(1));
			copyMetadata(sourceList, new IFindContent() {
				public IContent findContent(IIdentity id, Version version, IProgressMonitor monitor) {
					return params.getTarget().findUpdate(id, version, monitor);
				}
			}, sm.newChild(2));
			sourceList = this.params.getSource().getAllFixes(sm.newChild(1));
			copyMetadata(sourceList, new IFindContent() {
				public IContent findContent(IIdentity id, Version version, IProgressMonitor monitor) {
					return params.getTarget().findFix(id, version, monitor);
				}
			}, sm.newChild(2));
			sourceList = this.params.getSource().getAllAssemblies(sm.newChild(1));
			copyMetadata(sourceList, new IFindContent() {
				public IContent findContent(IIdentity id, Version version, IProgressMonitor monitor) {
					return params.getTarget().findAssembly(id, version, monitor);
				}
			}, sm.newChild(2));
			sourceList = this.params.getSource().getAllSus(sm.newChild(1));
			copyMetadata(sourceList, new IFindContent() {
				public IContent findContent(IIdentity id, Version version, IProgressMonitor monitor) {
					return params.getTarget().findShareableUnit(id, version, monitor);
				}
			}, sm.newChild(2));
			
		} finally {
			// This runs even when copying stopped partway, so content already added still gets
			// into a new digest. The digest is rebuilt only when at least one metadata item was
			// copied. An error or cancel here throws and replaces any exception already in flight,
			// while a warning or info status is kept in the operation status.
			if (summarizeListener.getCountCopiedMetadata() > 0) {
				IStatus status = RepositoryUtils.createNewRepositoryDigest(params.getTarget(), sm.newChild(1));
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					throw new CoreException(status);
				}
				if (!status.isOK()) {
					ms.add(status);
				}
			} else {
				sm.worked(1);
			}
		}
	}

	private interface IFindContent {
		IContent findContent(IIdentity id, Version version, IProgressMonitor monitor);
	}

	private void copyMetadata(List sourceList, IFindContent targetFind, IProgressMonitor monitor) throws CoreException {
		// Two units per item, one for the target lookup and one when the item is done, so 3 items
		// give 6 units. An empty list does no work and only checks for cancel.
		SubMonitor sm = SubMonitor.convert(monitor, sourceList.size() * 2);
		for (Iterator iterator = sourceList.iterator(); iterator.hasNext();) {
			IContent sourceContent = (IContent)iterator.next();
			IContent targetContent = targetFind.findContent(
					sourceContent.getIdentity(),
					sourceContent.getVersion(),
					sm.newChild(1));
			if (sm.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			// Content already in the target with the same identity and version is never
			// overwritten.
			if (targetContent != null) {
				fire.onEvent(new NotOverwrittenMetadataEvent(sourceContent, targetContent));
			} else {
				try {
					IContent copied = params.getTarget().addContent(sourceContent);
					// A null result counts as a failure unless the monitor was canceled meanwhile.
					// The first failure fires its error event and then stops the whole metadata
					// copy.
					if (copied == null) {
						if (sm.isCanceled()) {
							throw new CoreException(Status.CANCEL_STATUS);
						}
						String msg = NLS.bind(Messages.CopyRepositoryOperation_failed_to_copy_metadata, new Object[] { sourceContent });
						IStatus status = new Status(IStatus.ERROR, pluginId, 0, msg, null);
						fire.onEvent(new ErrorCopyingMetadataEvent(sourceContent, status));
						throw new CoreException(status);
					}
					fire.onEvent(new CopiedMetadataEvent(sourceContent, copied, Status.OK_STATUS));
					if (sm.isCanceled()) {
						throw new CoreException(Status.CANCEL_STATUS);
					}
				} catch (IOException e) {
					String msg = NLS.bind(Messages.CopyContentHelper_failed_to_copy_metadata, new Object[] { sourceContent });
					IStatus status = new Status(IStatus.ERROR, pluginId, 0, msg, e);
					fire.onEvent(new ErrorCopyingMetadataEvent(sourceContent, status));
					throw new CoreException(status);
				}
			}
			sm.worked(1);
		}
		if (sm.isCanceled()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}
	
	private void ensureHasAtoc(IArtifactSession session, IRepository repo, IProgressMonitor monitor) throws CoreException {
		if (!repo.hasArtifactToc(session, monitor)) {
			throw newCoreErrorException(Messages.CopyRepositoryOperation_respository_does_not_have_atoc, repo.getLocation());
		}
	}

	private void copyArtifacts(IProgressMonitor monitor) throws CoreException {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		try {
			// The session is closed on every exit, including a throw.
			copyArtifacts(session, monitor);
		} finally {
			session.close();
		}
	}
	

	private void copyArtifacts(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, 10);
		final IMultiArtifactOperationArguments args = AddArtifactsByDisk.INSTANCE.createArguments();
		
		IRepository source = params.getSource();
		// Both repositories must actually have a TOC, not just support one.
		ensureHasAtoc(session, source, sm.newChild(1));
		ensureHasAtoc(session, params.getTarget(), sm.newChild(1));
		AtocVisitor.visitArtifacts(new AtocVisitor.IAtocVisitor() {
			public void artifacts(List artifacts) {
				for (Iterator iterator = artifacts.iterator(); iterator.hasNext();) {
					IArtifact artifact = (IArtifact)iterator.next();
					args.addInput(AddArtifactsByDisk.createGetRequest(artifact, null));
				}
			}
			public void summary(IReadArtifactRepo.ISummary summary) {
			}
			public void noAtocFound() {
			}
		}, session, source, sm.newChild(1));
		
		// When the source TOC lists no artifacts, nothing is copied and no events are fired.
		if (args.getRecordCount() == 0) {
			return;
		}
		
		boolean continueOnError = false;
		AddOptions options = new AddOptions(continueOnError, 
				MultiArtifactOperationOptions.ArgumentProcessingOrder.OPTIMIZE_TIME, 
				AddOptions.newDefaultAddMode().getOperationFlags(), 
				AddOption.newDefaultAddMode());
		
		AddArtifactsProgress.AddArtifactsProgressHelper progressHelper = new AddArtifactsProgress.AddArtifactsProgressHelper(session);
		
		AddArtifactsProgress addArtifactsProgress = new AddArtifactsProgress();
		addArtifactsProgress.addRepositoryToTotals(params.source, args);
		addArtifactsProgress.begin(options, sm.newChild(10));
		try {
			
			MultiArtifactOperationOptions.ProcessRecordListener fireListener = new MultiArtifactOperationOptions.ProcessRecordListener() {
					public void onProcessedRecord(MultiArtifactOperationOptions o, IMultiArtifactOperationArguments multiArgs, IArtifactOperation.IArtifactOperationRecord record, boolean processed) {
						// Only processed records produce events. Records without an add-input
						// artifact are skipped.
						if (!processed) {
							return;
						}
						IArtifact artifact = CopyRepositoryOperation.getArtifact(record);
						if (artifact  == null) {
							return;
						}
						if (AddArtifacts.INSTANCE.isSuccessRecord(record)) {
							fire.onEvent(new CopiedArtifactEvent(artifact, record));
						}
						else {
							IStatus status = record.getLastStatus();
							
							if (status.matches(IStatus.CANCEL)) {
								// canceled records are not reported
							} else if (status.getCode() == 14) {
								fire.onEvent(new NotOverwrittenArtifactEvent(artifact, record));
							} else {
								fire.onEvent(new ErrorCopyingArtifactEvent(artifact, record));
							}
						}
					}

				};
				
			options.addListener(fireListener);
			AddArtifactsByDisk.INSTANCE.execute(session, new AddArtifactsByDisk.AddGroupedContext(params.getSource(), params.getTarget()), options, args, monitor);
			options.removeListener(fireListener);
			
			// A canceled artifact copy returns without adding a status, and execute then goes on
			// to the metadata step.
			if (args.isCanceled()) {
				return;
			}
			
			Collection statusCollection = AddArtifactsByDisk.INSTANCE.getTotalStatusCollection(args);
			
			// recode not-found status to error
			statusCollection = AssignArtifacts.recodeNotFoundStatusToError(statusCollection);
			
			// After recoding, a not-found status counts as an error in this summary and so throws
			// below.
			IStatus status = AssignArtifacts.getSummaryStatus(statusCollection, false);
			
			// Only error or cancel summaries throw. Warnings are not added to the operation
			// status.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				throw new CoreException(status);
			} 
			
		} finally {
			// Always ends progress reporting and restores the previous progress helper, even when
			// the copy throws.
			addArtifactsProgress.done(options);
			progressHelper.restorePrevious();
		}
	}
	
	
	
	/**
	 * Returns null when the record carries no add input.
	 */
	private static IArtifact getArtifact(IArtifactOperation.IArtifactOperationRecord record) {
		AddArtifacts.AddInput addInput = AddArtifacts.getAddInput(record);
		if (addInput == null) return null;
		return addInput.getArtifact();
	}


	

}
