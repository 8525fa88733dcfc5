/*
 * Runs an install or uninstall as an ordered series of phases inside a nested transaction tree,
 * and rolls the tree back when a phase fails or is cancelled. First it resolves the distinct
 * adapters the IU pairs need; then seven phases run in a fixed order, each under its own child
 * transaction. Adapter-level phases call each resolved adapter once, while IU-level phases call
 * the pair's adapter for every IU pair. Each sub-operation records its work in its own
 * transaction, so undo can either replay that record or call the inverse adapter method. Restart
 * and stop pass adapter results up as multi-statuses.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.debug.InstallOperationDebug;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.utils.InstallableUnitSizeUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.LogEntry;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class Engine implements IAgentEngine {
	/**
	 * Main engine log; phases and sub-operations use it for progress, errors and undo tracing.
	 */
	private static final Logger log = Logger.getLogger(Engine.class);
	/**
	 * Logs actual against expected disk use per IU; free-space probes run only when this logger is
	 * debug-enabled.
	 */
	private static final Logger slog = Logger.getLogger("InstallSize"); //$NON-NLS-1$
	/**
	 * Timing child of the main logger; logStartDebug and logStopDebug wrap each adapter call with
	 * start and stop on it.
	 */
	private static final Logger plog = Logger.getLogger(log, "timing"); //$NON-NLS-1$

	/**
	 * Returns the status of adapter lookup if that is not OK; otherwise returns the combined phase
	 * status, after a rollback if any phase failed.
	 */
	public IStatus install(InstallTransaction directorTransaction, InstallableUnitPair[] ius, InstallContext context, IProgressMonitor monitor) {
		//Create a transaction frame for the overall operation
		String description = new StringBuilder("Engine install performing phase operations for ").append(Integer.toString(ius.length)).append(" IU pairs in ").append(context.getId()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		// All adapter lookup and phase work is recorded under this frame, so Phase.perform can
		// undo it as one unit.
		InstallTransaction engineTransaction = new InstallTransaction(description, directorTransaction);

		// One part of the parent monitor goes to adapter lookup and 99 parts to the phases.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {1,99});
		
		GetAdaptersOperation getOp = new GetAdaptersOperation (context, ius); 
		IStatus status = engineTransaction.performOperation(getOp, pm.next());
		// Lookup reports a missing adapter as an ERROR child, so one unknown adapter id stops the
		// run before any phase starts.
		if (!status.isOK()) {
			pm.done();
			return status;
		}

		IInstallAdaptor[] adapters = getOp.getAdapters();
		// Weights are shares of the phase budget: 1+1+1+10+1+1+1 = 16, so Install gets 10/16 of
		// the 99 parts, about 62.
		Phase[] phases = new Phase[] {
				new Phase.Initialize(1, ius, adapters, context),
				new Phase.PreInstallConfigure(1, ius, context),
				new Phase.PreInstall(1, ius, adapters, context),
				new Phase.Install(10, ius, context),
				new Phase.PostInstall(1, ius, adapters, context),
				new Phase.PostInstallConfigure(1, ius, context),
				new Phase.Complete(1, ius, adapters, context)
		};
		
		status = Phase.perform(phases, engineTransaction, pm.next());
		pm.done();
		
		return status;
	}
	
	/**
	 * Uses the same lookup, transaction layout and phase order as install; the adapters receive
	 * the pairs and decide what each call does.
	 */
	public IStatus uninstall(InstallTransaction directorTransaction, InstallableUnitPair[] ius, InstallContext context, IProgressMonitor monitor) {
		//Create a transaction frame for the overall operation
		String description = new StringBuilder("Engine uninstall performing phase operations for ").append(Integer.toString(ius.length)).append(" IU pairs in ").append(context.getId()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		InstallTransaction engineTransaction = new InstallTransaction(description, directorTransaction);

		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {1,99});
		
		GetAdaptersOperation getOp = new GetAdaptersOperation (context, ius); 
		IStatus status = engineTransaction.performOperation(getOp, pm.next());
		if (!status.isOK()) {
			pm.done();
			return status;
		}

		IInstallAdaptor[] adapters = getOp.getAdapters();
		Phase[] phases = new Phase[] {
				new Phase.Initialize(1, ius, adapters, context),
				new Phase.PreInstallConfigure(1, ius, context),
				new Phase.PreInstall(1, ius, adapters, context),
				new Phase.Install(10, ius, context),
				new Phase.PostInstall(1, ius, adapters, context),
				new Phase.PostInstallConfigure(10, ius, context),
				new Phase.Complete(1, ius, adapters, context)
		};
		
		status = Phase.perform(phases, engineTransaction, pm.next());
		pm.done();
		
		return status;
	}
	
	/**
	 * Checks the profile's root context and, recursively, every subcontext.
	 */
	public IStatus restart(Profile profile) {
		return restart(profile.getRootContext());
	}
	
	/**
	 * Depth-first: a context's own restart result is added before those of its subcontexts, and
	 * every subcontext is visited even when the parent needs no restart.
	 */
	private IStatus restart(InstallContext context) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		if (context.needsRestart(true))
			status.add(doRestart(context));
		InstallContext[] subContexts = context.getSubcontexts();
		for (InstallContext subContext : subContexts)
			status.add(restart(subContext));
		
		return status;
	}
	
	/**
	 * Calls restart on each adaptor type the context lists; types the AdaptorManager cannot
	 * resolve are skipped without a status.
	 */
	private IStatus doRestart(InstallContext context) {
		if (context.needsRestart(false)) {
			String[] adaptors = context.getAdaptorTypes();
			CicMultiStatus status = Statuses.ST.createMultiStatus();
			for (String adaptorType : adaptors) {
				IInstallAdaptor adaptor = AdaptorManager.getInstance().getAdaptor(adaptorType);
				if (adaptor != null)
					status.add(adaptor.restart(context)); 
			}
			return status;
		}
		
		return Status.OK_STATUS;
	}
	
	public IStatus start() {
		return Status.OK_STATUS;
	}

	/**
	 * Stops only the adaptors the AdaptorManager has already created, passing a null monitor, and
	 * gathers their results into one multi-status.
	 */
	public IStatus stop() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		IInstallAdaptor[] adaptors = AdaptorManager.getInstance().getCreatedAdaptors();
		for (IInstallAdaptor adaptor : adaptors)
			status.add(adaptor.stop(null));
		return status;
	}

	public String getName() {
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Base for one engine step: it owns a child transaction of the engine transaction and reverses
	 * itself by swapping its do and undo names and undoing that child. The weight sets its share
	 * of progress in Phase.perform.
	 */
	abstract static class Phase implements IInstallOperation {
		protected final int weight;
		protected String phaseName;
		protected String undoPhaseName;
		/**
		 * Shared by every phase; the static perform clears it at the start of each run, so the
		 * first undo in a run fetches a fresh monitor from UndoProgress.
		 */
		private static IProgressMonitor undoProgressMonitor;
		protected InstallableUnitPair[] ius;
		protected InstallContext context;
		/**
		 * Set in perform; undoPerform needs perform to have run first.
		 */
		protected InstallTransaction phaseTransaction;
		
		/**
		 * Phase that calls, for every IU pair in order, the adapter named by the pair's adapter
		 * id, each in its own sub-operation of the phase transaction.
		 */
		abstract static class IUPhase extends Phase {
			/**
			 * Keeps the IU transaction only when the call fails or is cancelled; undo uses that to
			 * decide between replaying partial work and calling the inverse method.
			 */
			private class IUPhaseSubOperation implements IInstallOperation {
				private final IInstallAdaptor adapter;
				private InstallableUnitPair pair;
				private InstallTransaction iuTransaction;
				
				public IUPhaseSubOperation(IInstallAdaptor adapter, InstallableUnitPair pair) {
					this.adapter = adapter;
					this.pair = pair;
				}

				/**
				 * During the adapter call the context and the debug hook expose this IU's
				 * transaction and pair; the finally block clears both even if the adapter throws.
				 */
				public IStatus perform(InstallTransaction phazeTransaction, IProgressMonitor monitor) {
					iuTransaction = new InstallTransaction(toString(), phazeTransaction);
					context.setInstallableUnitTransaction(iuTransaction);
					InstallOperationDebug.INSTANCE.setPair(pair); 
					try {
						IStatus status = performIU(adapter, pair, monitor); 
						if (status == null) {
							status = Status.OK_STATUS;
						}
						// Errors are logged with the parent container's identity and version and
						// the first non-empty message in the status tree; a cancel is returned
						// without logging.
						if (StatusUtil.isErrorOrCancel(status)) {
							if (status.matches(IStatus.ERROR)) {
								IInstallableUnitContainer parent = pair.getParent();
								log.info(Messages.Engine_Error_Occurred, 
									phaseName, 
									parent.getIdentity(), 
									parent.getVersion(), 
									pair,
									Phase.getMessage(status));
							}
						} else {
							// On success the record is dropped, so a later undo calls the inverse
							// adapter method rather than replaying this transaction.
							iuTransaction = null;
						}
						return status; 
					} finally {
						context.setInstallableUnitTransaction(null);
						InstallOperationDebug.INSTANCE.setPair(null); 
					}
				}
				
				/**
				 * Two paths: if perform left a transaction (failed or cancelled), only its
				 * recorded operations are undone; otherwise the inverse adapter call runs on the
				 * reversed pair.
				 */
				public IStatus undoPerform(InstallTransaction phazeTransaction, IProgressMonitor monitor) {
					log.debug("Undo {0} phase for {1}", undoPhaseName, pair); //$NON-NLS-1$
					InstallOperationDebug.INSTANCE.reverseInstallOrderPairs();
					InstallableUnitPair reversedPair = pair.reverse();
					if (iuTransaction != null) {
						try {
							InstallOperationDebug.INSTANCE.setPair(reversedPair); 
							context.setInstallableUnitTransaction(iuTransaction);
							iuTransaction.undoTransaction(monitor);
						} finally {
							context.setInstallableUnitTransaction(null);
							InstallOperationDebug.INSTANCE.setPair(null); 
						}
						return Status.OK_STATUS;
					}

					// The field is replaced, so toString and any later call see the reversed pair.
					pair = reversedPair;

					// The inverse call gets a fresh transaction, which is kept on failure in the
					// same way as in perform.
					iuTransaction = new InstallTransaction(toString(), phazeTransaction);
					context.setInstallableUnitTransaction(iuTransaction);
					InstallOperationDebug.INSTANCE.setPair(pair); 
					try {
						IStatus status = undoPerformIU(adapter, pair, monitor);
						if (status == null) {
							status = Status.OK_STATUS;
						}
						if (StatusUtil.isErrorOrCancel(status)) {
							if (status.matches(IStatus.ERROR)) {
								IInstallableUnitContainer parent = pair.getParent();
								log.info(Messages.Engine_Error_Occurred, 
									phaseName, 
									parent.getIdentity(), 
									parent.getVersion(), 
									pair,
									Phase.getMessage(status));
							}
						} else {
							iuTransaction = null;
						}
						return status;
					} finally {
						context.setInstallableUnitTransaction(null);
						InstallOperationDebug.INSTANCE.setPair(null); 
					}
				}
				
				public boolean shouldUndoOnError() {
					return true;
				}
				
				@Override
				public String toString() {
					return new StringBuilder(String.valueOf(phaseName)).append(' ').append(pair.toString()).toString(); 
				}
			}

			protected IUPhase(int weight, String phaseName, String undoPhaseName, InstallableUnitPair[] ius, InstallContext context) {
				super(weight, phaseName, undoPhaseName, ius, context);
			}

			/**
			 * Stops at the first error or cancel and returns that status without adding it to the
			 * aggregate; otherwise returns the multi-status of all sub-operations.
			 */
			@Override
			protected IStatus doPerform(IProgressMonitor monitor) {
				// One-element arrays give the wrapper monitor and this loop shared mutable flags:
				// the loop sets cancellable before each IU and reads wasCanceled after it.
				final boolean[] wasCanceled = new boolean[1];
				final boolean[] cancellable = new boolean[1];
				
				ProgressMonitorWrapper wrapperMonitor = new EnginePhaseIUPhaseClosure(this, monitor, wasCanceled, cancellable);
				// The monitor is split evenly, one share per IU pair.
				SplitProgressMonitor pm = new SplitProgressMonitor(wrapperMonitor, ius.length);
				CicMultiStatus opStatus = Statuses.OK.getMultiStatus();
				for (InstallableUnitPair pair : ius) {
					IInstallAdaptor adapter = AdaptorManager.getInstance().getAdaptor(pair.getAdapterId());
					IProgressMonitor sub = pm.next();
					// Returns 0 unless size debug logging is on; the difference after the IU is
					// logged by showSpaceUsed.
					long beginSpace = getFreeSpaceForDebugLog(); 
					cancellable[0] = isCancellable(pair.getTo());
					IUPhaseSubOperation subOp = new IUPhaseSubOperation(adapter, pair);
					IStatus subOpStatus = phaseTransaction.performOperation(subOp, sub);
					showSpaceUsed(beginSpace, pair);
					if (StatusUtil.isErrorOrCancel(subOpStatus)) {
						pm.done();
						return subOpStatus;
					}
					// Even when the sub-operation reports success, a cancel seen by the wrapper
					// turns the result into CANCEL_STATUS.
					if (wasCanceled[0])  {
						subOpStatus = ICicStatus.CANCEL_STATUS;
						pm.done();
						return subOpStatus;
					}
					
					opStatus.add(subOpStatus);
				}
				pm.done();
				return opStatus;
			}

			protected abstract IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor);
			protected abstract IStatus undoPerformIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor);
			
			/**
			 * If the main log does not return an entry, the timing log creates its own so that
			 * start has an entry to time.
			 */
			protected void logStartDebug(InstallableUnitPair pair) {
				LogEntry le = log.debug("Perform {0} on {1}", phaseName, pair); //$NON-NLS-1$
				if (plog.isDebugLoggable()) {
					if (le == null) {
						le = plog.debug("Perform {0} on {1}", phaseName, pair); //$NON-NLS-1$
					}
					plog.start(le);
				}
			}
			
			protected void logStopDebug() {
				if (plog.isDebugLoggable()) {
					plog.stop();
				}
			}
			
			
			/**
			 * Gives 0 when size logging is off or the profile has no install location; these cases
			 * make the later difference 0.
			 */
			private long getFreeSpaceForDebugLog() {
				if (!slog.isDebugLoggable()) {
					return 0;
				}
				Profile profile = context.getEnclosingProfile();
				if (profile.getInstallLocation() == null) {
					return 0;
				}
				return DeviceSystem.getFreeSpace(new File(profile.getInstallLocation()));				
			}
			
			/**
			 * Example: if free space drops from 1000 to 700, actualUse is 300; if logging is off
			 * both readings are 0, so the method returns at once.
			 */
			private void showSpaceUsed(long beginSpace, InstallableUnitPair pair) {
				long actualUse = beginSpace - getFreeSpaceForDebugLog();
				if (actualUse == 0) {
					return;
				}
				SizeInfo toSizeInfo = getSizeInfo(pair.getTo());
				
				// For the eclipse adapter, expected use is the target's install size minus its
				// download size; for other adapters, the target's install size minus the source
				// IU's install size, e.g. 500 - 300 = 200.
				long expectedUse = toSizeInfo.getInstallSize();
				if (pair.getAdapterId().equals("eclipse")) { //$NON-NLS-1$
					expectedUse -= toSizeInfo.getDownloadSize();
				} else {
					expectedUse -= getSizeInfo(pair.getFrom()).getInstallSize();
				}
				slog.debug("Used {0} for {1} {2} (expected: {3})" //$NON-NLS-1$
						, Long.valueOf(actualUse)
						, phaseName
						, pair.getQualifiedId().getId(), Long.valueOf(expectedUse));
			}
			
			private static SizeInfo getSizeInfo(IInstallableUnit iu) {
				return InstallableUnitSizeUtil.getSizeInfo(iu);
			}
			
			/**
			 * A property on the IU itself wins over its parent's; a missing value parses as false,
			 * so cancelling is off unless some level sets it to true. A null IU is not
			 * cancellable.
			 */
			private boolean isCancellable(IInstallableUnit iu) {
				if (iu != null) {
					boolean definedWithinIU = iu.getProperty("allow.cancel.during.iu.phase") != null; //$NON-NLS-1$
					if (definedWithinIU) {
						return Boolean.valueOf(iu.getProperty("allow.cancel.during.iu.phase")); //$NON-NLS-1$
					} 
					return Boolean.valueOf(iu.getParent().getProperty("allow.cancel.during.iu.phase")); //$NON-NLS-1$
				}
				return false;
			}
		}
		
		/**
		 * Calls initialize on each adapter; its undo calls complete, the inverse of the Complete
		 * phase.
		 */
		public static class Initialize extends AdapterPhase {
			protected Initialize(int weight, InstallableUnitPair[] ius, IInstallAdaptor[] adapters, InstallContext context) {
				super(weight, Messages.Engine_Initialize_Phase, Messages.Engine_Complete_Phase, ius, adapters, context);
			}
			@Override
			protected IStatus performAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Initialize_For_Adapter, adapter.getId()));
				return adapter.initialize(context);
			}
			@Override
			protected IStatus undoPerformAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Complete_For_Adapter, adapter.getId()));
				return adapter.complete(context, monitor);
			}
		}

		/**
		 * Its undo runs postInstallConfigure, so PreInstallConfigure and PostInstallConfigure are
		 * inverses of each other.
		 */
		public static class PreInstallConfigure extends IUPhase {
			protected PreInstallConfigure(int weight, InstallableUnitPair[] ius, InstallContext context) {
				super(weight, Messages.Engine_Pre_Install_Configure_Phase, Messages.Engine_Post_Install_Configure_Phase, ius, context);
			}

			@Override
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Configuring_IU, pair.getIdentity()));
				logStartDebug(pair);
				IStatus s = adapter.preInstallConfigure(pair, context, monitor);
				logStopDebug();
				return s;
			}
			@Override
			protected IStatus undoPerformIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Configuring_IU, pair.getIdentity()));
				logStartDebug(pair);
				IStatus s = adapter.postInstallConfigure(pair, context, monitor);
				logStopDebug();
				return s;
			}
		}

		public static class PreInstall extends AdapterPhase {
			protected PreInstall(int weight, InstallableUnitPair[] ius, IInstallAdaptor[] adapters, InstallContext context) {
				super(weight, Messages.Engine_Pre_Install_Phase, Messages.Engine_Post_Install_Phase, ius, adapters, context);
			}

			@Override
			protected IStatus performAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Install_For_Adapter, adapter.getId()));
				return adapter.preInstall(context, monitor);
			}

			@Override
			protected IStatus undoPerformAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Post_Install_For_Adapter, adapter.getId()));
				return adapter.postInstall(context, monitor);
			}
		}

		/**
		 * Uses the same name for do and undo, because undo repeats the install call on the pair
		 * the sub-operation has already reversed.
		 */
		public static class Install extends IUPhase {
			protected Install(int weight, InstallableUnitPair[] ius, InstallContext context) {
				super(weight, Messages.Engine_Install_Phase, Messages.Engine_Install_Phase, ius, context);
			}

			@Override
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Installing_IU, pair.getIdentity()));
				logStartDebug(pair);
				IStatus s = adapter.install(pair, context, monitor);
				logStopDebug();
				return s;			}
			@Override
			protected IStatus undoPerformIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				return performIU(adapter, pair, monitor);
			}
		}

		public static class PostInstall extends AdapterPhase {
			protected PostInstall(int weight, InstallableUnitPair[] ius, IInstallAdaptor[] adapters, InstallContext context) {
				super(weight, Messages.Engine_Post_Install_Phase, Messages.Engine_Pre_Install_Phase, ius, adapters, context);
			}
			@Override
			protected IStatus performAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Post_Install_For_Adapter, adapter.getId()));
				return adapter.postInstall(context, monitor);
			}
			@Override
			protected IStatus undoPerformAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Install_For_Adapter, adapter.getId()));
				return adapter.preInstall(context, monitor);
			}
		}

		public static class PostInstallConfigure extends IUPhase {
			protected PostInstallConfigure(int weight, InstallableUnitPair[] ius, InstallContext context) {
				super(weight, Messages.Engine_Post_Install_Configure_Phase, Messages.Engine_Pre_Install_Configure_Phase, ius, context);
			}
			@Override
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Configuring_IU, pair.getIdentity()));
				logStartDebug(pair);
				IStatus s = adapter.postInstallConfigure(pair, context, monitor);
				logStopDebug();
				return s;
			}
			@Override
			protected IStatus undoPerformIU(IInstallAdaptor adapter, InstallableUnitPair pair, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Configuring_IU, pair.getIdentity()));

				logStartDebug(pair);
				IStatus s = adapter.preInstallConfigure(pair, context, monitor);
				logStopDebug();
				return s;
			}
		}

		public static class Complete extends AdapterPhase {
			protected Complete(int weight, InstallableUnitPair[] ius, IInstallAdaptor[] adapters, InstallContext context) {
				super(weight, Messages.Engine_Complete_Phase, Messages.Engine_Initialize_Phase, ius, adapters, context);
			}
			@Override
			protected IStatus performAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Complete_For_Adapter, adapter.getId()));
				return adapter.complete(context, monitor);
			}
			@Override
			protected IStatus undoPerformAdapter(IInstallAdaptor adapter, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Initialize_For_Adapter, adapter.getId()));
				return adapter.initialize(context);
			}
		}
		
		/**
		 * Phase that calls each adapter resolved by GetAdaptersOperation once, in array order,
		 * each in its own sub-operation.
		 */
		private abstract static class AdapterPhase extends Phase {
			protected IInstallAdaptor[] adapters;

			private class AdapterPhaseSubOperation implements IInstallOperation {
				private final IInstallAdaptor adapter;

				public AdapterPhaseSubOperation(IInstallAdaptor adapter) {
					this.adapter = adapter;
				}
				
				/**
				 * The phase transaction itself serves as the adaptor transaction during the call,
				 * and is cleared in the finally block.
				 */
				public IStatus perform(InstallTransaction phazeTransaction, IProgressMonitor monitor) {
					context.setAdaptorTransaction(phazeTransaction);
					try {
						IStatus status = performAdapter(adapter, monitor);
						if (status == null) {
							status = Status.OK_STATUS;
						}
						// Error or cancel is reported to the debug hook but is not logged here;
						// the calling loop stops on it.
						if (StatusUtil.isErrorOrCancel(status)) {
							InstallOperationDebug.INSTANCE.suspendByErrorOrCancelInAdapterPhase(status);
						}
						return status; 
					} finally {
						context.setAdaptorTransaction(null);
					}
				}
				
				public IStatus undoPerform(InstallTransaction phazeTransaction, IProgressMonitor monitor) {
					context.setAdaptorTransaction(phazeTransaction);
					try {
						log.debug("Undo {0} phase for {1}", undoPhaseName, adapter.getId()); //$NON-NLS-1$
						IStatus status = undoPerformAdapter(adapter, monitor);
						if (status == null) {
							status = Status.OK_STATUS;
						}
						if (StatusUtil.isErrorOrCancel(status)) {
							InstallOperationDebug.INSTANCE.suspendByErrorOrCancelInAdapterPhase(status);
						}
						return status;
					} finally {
						context.setAdaptorTransaction(null);
					}
				}
				
				public boolean shouldUndoOnError() {
					return true;
				}
				
				@Override
				public String toString() {
					return new StringBuilder(String.valueOf(phaseName)).append(' ').append(adapter.getId()).toString(); 
				}
				
			}

			protected AdapterPhase(int weight, String phaseName, String undoPhaseName, InstallableUnitPair[] ius, IInstallAdaptor[] adapters, InstallContext context) {
				super(weight, phaseName, undoPhaseName, ius, context);
				this.adapters = adapters;
			}

			@Override
			protected IStatus doPerform(IProgressMonitor monitor) {
				// The monitor is split evenly across adapters; an empty adapter array goes
				// straight to OK.
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, adapters.length);
				for (IInstallAdaptor adapter : adapters) {
					IProgressMonitor sub = pm.next();
					
					AdapterPhaseSubOperation subOp = new AdapterPhaseSubOperation(adapter);
					IStatus subOpStatus = phaseTransaction.performOperation(subOp, sub);
					if (StatusUtil.isErrorOrCancel(subOpStatus)) {
						pm.done();
						return subOpStatus;
					}
				}
				pm.done();
				return Status.OK_STATUS;
			}
			
			protected abstract IStatus performAdapter(IInstallAdaptor adapter, IProgressMonitor monitor);
			protected abstract IStatus undoPerformAdapter(IInstallAdaptor adapter, IProgressMonitor monitor);
		}
		
		/**
		 * On error or cancel the status is logged and the whole engine transaction is undone,
		 * including the adapter lookup frame; the original failing status is returned, not the
		 * undo result.
		 */
		public static IStatus perform(Phase[] phases, InstallTransaction engineTransaction, IProgressMonitor monitor) {
			setUndoProgressMonitor(null);
			// Weights come from each phase in array order, so the weight array matches the phase
			// array index for index.
			IStatus status = engineTransaction.performOperations(phases, Phase.getWeights(phases), monitor);
			if (StatusUtil.isErrorOrCancel(status)) {
				Engine.log.status(status);
				engineTransaction.undoTransaction(getUndoProgressMonitor());
			}

			return status;
		}
		
		protected static IProgressMonitor getUndoProgressMonitor() {
			if (undoProgressMonitor == null) {
				undoProgressMonitor = UndoProgress.getUndoProgressMonitor();
			}
			return undoProgressMonitor;
		}
				
		protected static void setUndoProgressMonitor(IProgressMonitor monitor) {
			undoProgressMonitor = monitor;
		}
			
		private static int[] getWeights(Phase[] phases) {
			int[] weights = new int[phases.length];
			for (int i = 0; i < phases.length; i++) {
				weights[i] = phases[i].weight;
			}
			return weights;
		}
		
		protected Phase(int weight, String phaseName, String undoPhaseName, InstallableUnitPair[] ius, InstallContext context) {
			this.weight = weight;
			this.phaseName = phaseName;
			this.undoPhaseName = undoPhaseName;
			this.ius = ius;
			this.context = context;
		}

		@Override
		public String toString() {
 			return new StringBuilder("Phase: ").append(phaseName).append(" - ").append(weight).toString(); //$NON-NLS-1$ //$NON-NLS-2$
 		}		

		public IStatus perform(InstallTransaction engineTransaction, IProgressMonitor monitor) {
			LogEntry entry = log.info(Messages.Engine_Performing_Phase, phaseName);
			log.start(entry);

			phaseTransaction = new InstallTransaction(NLS.bind(Messages.Engine_Performing_Phase, phaseName), engineTransaction);
			phaseTransaction.setTopLevelErrorMessage(NLS.bind(Messages.Engine_Error_During_Phase, phaseName));
			
			InstallOperationDebug.INSTANCE.setEnginePhase(phaseName); 
			IStatus status = doPerform(monitor);
			InstallOperationDebug.INSTANCE.setEnginePhase(null); 

			log.stop();

			return status;
		}
		
		protected abstract IStatus doPerform(IProgressMonitor monitor);
		
		/**
		 * Swaps the names so that logs and the debug hook show the inverse phase during undo; a
		 * second undo would swap them back. It always returns OK whatever the nested undo does.
		 */
		public IStatus undoPerform(InstallTransaction transaction, IProgressMonitor monitor) {
			String name = phaseName;
			phaseName = undoPhaseName;
			undoPhaseName = name;
			
			log.debug("Undo {0} phase", undoPhaseName); //$NON-NLS-1$
			InstallOperationDebug.INSTANCE.setEnginePhase(phaseName); 
			phaseTransaction.undoTransaction(monitor); 
			InstallOperationDebug.INSTANCE.setEnginePhase(null); 
			
			return Status.OK_STATUS;
		}

		public boolean shouldUndoOnError() {
			return true;
		}
	
		/**
		 * Depth-first search for the first non-empty message; returns the empty string if the
		 * whole tree has none.
		 */
		private static String getMessage(IStatus status) {
			String msg = status.getMessage();
			if (msg.length() > 0) {
				return msg;
			}
			IStatus[] children = status.getChildren();
			for (IStatus element : children) {
				msg = getMessage(element);
				if (msg.length() > 0) {
					return msg;
				}
			}
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Collects the distinct adapter ids of the pairs and resolves each through the AdaptorManager;
	 * the result lists adapters in hash-set order, not in pair order.
	 */
	private static class GetAdaptersOperation implements IInstallOperation {
		private final InstallContext context;
		private final InstallableUnitPair[] ius;
		private final Set adapterIds = new HashSet();
		private final List adapters = new ArrayList();
		public GetAdaptersOperation(InstallContext context, InstallableUnitPair[] ius) {
			this.context = context;
			this.ius = ius;
		}
	
		/**
		 * Unresolved ids are removed from the id set and each adds its own ERROR, so the result
		 * holds one error for every missing adapter.
		 */
		public IStatus perform(InstallTransaction directorTransaction, IProgressMonitor monitor) {
			for (InstallableUnitPair iu : ius) {
				adapterIds.add(iu.getAdapterId());
			}
			
			CicMultiStatus status = Statuses.ST.createMultiStatus();
			for (Iterator iterator = adapterIds.iterator(); iterator.hasNext();) {
				String adapterId = (String) iterator.next();
				IInstallAdaptor adapter = AdaptorManager.getInstance().getAdaptor(adapterId);
				if (adapter == null) {
					String msg = NLS.bind(Messages.Engine_No_Install_Adapter_Registered_For_Type, adapterId); 
					status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null));
					iterator.remove();
				} else {
					adapters.add(adapter);
				}
			}
			return status;
		}
		
		public IStatus undoPerform(InstallTransaction directorTransaction, IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}
	
		/**
		 * Lookup changes nothing, so it has nothing to roll back on error.
		 */
		public boolean shouldUndoOnError() {
			return false;
		}
	
		/**
		 * Holds only adapters that resolved; callers should use it only after perform returned OK.
		 */
		public IInstallAdaptor[] getAdapters() {
			return (IInstallAdaptor[]) adapters.toArray(new IInstallAdaptor[adapters.size()]);
		}
	
		@Override
		public String toString() {
			return new StringBuilder("Get adapters for ").append(Integer.toString(ius.length)).append(" IU pairs in ").append(context.getId()).append(": ").append(adapterIds.toString()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
