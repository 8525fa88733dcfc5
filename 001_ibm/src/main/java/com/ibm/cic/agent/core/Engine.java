package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class is the core installation engine.
 */
public class Engine {
	private static final Logger log = Logger.getLogger(Engine.class);
	
	/**
	 * Gather the artifacts for the specified {@link IInstallableUnit}s
	 * @param ius collection of {@link IInstallableUnit}s to gather artifacts for
	 * @param monitor {@link IProgressMonitor} to report progress to. Can be <code>null</code>.
	 * @return status.  Guaranteed to not be <code>null</code>
	 */
	public MultiStatus gatherArtifacts(InstallableUnitPair.List ius, IProgressMonitor monitor){
		// Only two phases run here, and there is no install context. Collect and Fetch are both
		// non-undoable, so even though canUndo is true an error just stops the run without
		// reversing anything.
		Phase[] phases = new Phase[]{new Phase.Collect(1), new Phase.Fetch(10)};
		return Phase.perform(true, phases, ius.getPairs(), null, monitor); //null install context
	}

	/**
	 * Install the specified IUs
	 * @param installableUnits {@link InstallableUnitPair.List} of {@link InstallableUnitPair}s
	 * @param installContext the context in which to perform the install
	 * @param monitor {@link IProgressMonitor} to report progress to. Can be <code>null</code>.
	 * @return status.  Guaranteed to not be <code>null</code>
	 */
	public MultiStatus install(InstallableUnitPair.List installableUnits,
			InstallContext installContext,
			IProgressMonitor monitor){
		// The order matters because undo walks back through the earlier phases. The weights
		// 1,1,1,10,1,1,1 give Install 10 of the 16 progress units.
		Phase[] phases = new Phase[]{new Phase.Initialize(1), new Phase.PreInstallConfigure(1), new Phase.PreInstall(1), new Phase.Install(10),
				new Phase.PostInstall(1), new Phase.PostInstallConfigure(1), new Phase.Complete(1)};
		return Phase.perform(true, phases, installableUnits.getPairs(), installContext, monitor);
	}

	/**
	 * Uninstall the specified IUs
	 * @param installableUnits {@link InstallableUnitPair.List} of {@link InstallableUnitPair}s
	 * @param installContext the context in which to perform the uninstall
	 * @param monitor {@link IProgressMonitor} to report progress to.  Can be <code>null</code>
	 * @return status.  Guaranteed to not be <code>null</code>
	 */
	public MultiStatus uninstall(InstallableUnitPair.List installableUnits,
			InstallContext installContext,
			IProgressMonitor monitor){
		// This runs the same phase sequence as install, with the adaptors told uninstall apart
		// through each pair. PostInstallConfigure is weighted 10 here, so it and Install each get
		// 10 of the 25 units.
		Phase[] phases = new Phase[]{new Phase.Initialize(1), new Phase.PreInstallConfigure(1), new Phase.PreInstall(1), new Phase.Install(10),
				new Phase.PostInstall(1), new Phase.PostInstallConfigure(10), new Phase.Complete(1)};
		// canUndo is true, so a failing uninstall stops and rolls back the completed phases
		// instead of carrying on.
		return Phase.perform(true, phases, installableUnits.getPairs(), installContext, monitor);
	}
	
	/**
	 * Restart the agent/profile if required by <code>context</code>.
	 * @param context to determine if restart required.  Cannot be <code>null</code>.
	 * @return status.  Guaranteed to not be <code>null</code>.  Status will be {@link IStatus#OK} 
	 *  if no restart is required.
	 */
	public IStatus restart(Profile context){
		return restart(context.getRootContext());
	}
	
	/**
	 * This walks the whole context tree depth-first. A parent that needs a restart is restarted
	 * before its subcontexts are visited.
	 */
	private IStatus restart(InstallContext context){
		MultiStatus status = new MultiStatus();
		// The true flag asks whether this context or any context below it needs a restart.
		// doRestart then checks only this context itself with false.
		if(context.needsRestart(true)){
			status.add(doRestart(context));
		}
		InstallContext[] subArtifacts = context.getSubcontexts();
		for(int i = 0; i < subArtifacts.length; i++){
			status.add(restart(subArtifacts[i]));
		}
		return status;
	}
	
	/**
	 * Every adaptor type registered on the context gets a restart call. Types with no registered
	 * adaptor are skipped quietly and produce no error status.
	 */
	private IStatus doRestart(InstallContext context){
		if(context.needsRestart(false)){
			String[] adapters = context.getAdaptorTypes();
			MultiStatus status = new MultiStatus();
			for(int i = 0; i < adapters.length; i++){
				IInstallAdaptor adapter = AdaptorManager.getInstance().getAdaptor(adapters[i]);
				if(adapter != null){
					status.add(adapter.restart(context));
				}
			}
			return status;
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Stop the Agent.
	 * @param monitor {@link IProgressMonitor} to report progress to.  Can be <code>null</code>
	 * @return status. Guaranteed to not be <code>null</code>
	 */
	public MultiStatus stop(IProgressMonitor monitor){
		// Only adaptors that have already been created are stopped. Each one gets an equal share
		// of the monitor, and its own stop receives a null monitor.
		MultiStatus status = new MultiStatus();
		IInstallAdaptor[] adaptors = AdaptorManager.getInstance().getCreatedAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, adaptors.length);
		for (int i = 0; i < adaptors.length; i++) {
			pm.next();
			status.add(adaptors[i].stop(null));
		}
		return status;
	}
	
	/**
	 * A Phase is one weighted step of an operation. On error or cancel, the phases already
	 * finished are undone in reverse IU order, under a monitor that cannot be cancelled.
	 */
	private abstract static class Phase {
		public static MultiStatus perform(boolean canUndo, Phase[] phases, InstallableUnitPair[] ius, InstallContext installContext,
				IProgressMonitor monitor){
		
			MultiStatus result = new MultiStatus();
			// This clears the shared undo monitor so that every top-level run starts from a fresh
			// one. The field is static, so runs on concurrent threads would share it.
			setUndoProgressMonitor(null);
			
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, getWeights(phases));
			try {
				for(int i = 0; i < phases.length; i++){
					Phase phase = phases[i];
					IProgressMonitor sub = pm.next();
					
					result.add(phase.perform(canUndo, ius, installContext, sub));
					// if there are errors reported by the phase or cancellation, perform undo
					if (canUndo && (result.isErrorOrCancel() || sub.isCanceled())) {
						// Undo runs inside the loop. pm.done() in the finally block still runs
						// after the break, and the undo statuses go into the same result.
						performUndo(result, phases, i, ius, installContext);
						break; // exit on cancellation or error
					}
				}
			} finally {
				pm.done();
			}
			
			return result;
		}
		
		
		/**
		 * currentPhase is the index of the phase that failed. That phase has already undone its
		 * own IUs in IUPhase.undoPerform, so by default it is left out here. Only undoable phases
		 * are replayed, with canUndo false, so undo itself cannot recurse.
		 */
		private static IStatus performUndo(MultiStatus status, Phase[] phases, int currentPhase, InstallableUnitPair[] ius,
				InstallContext installContext) {
			
			if (status.isErrorOrCancel() == false) {
				// This is reached when the monitor was cancelled without any error status. The
				// result is marked cancelled, and the current phase, which finished normally, is
				// included in the undo.
				status.setCanceled();
				currentPhase++; // inc the current phase because it has not had undo called on it
			}
			List undoPhaseList = new LinkedList();
			for (int i = 0; i < currentPhase; i++) {
				Phase phase = phases[i];
				if (phase.isUndoable) {
					undoPhaseList.add(phase);
					log.debug("Undo {0} phase", phase.phaseName); //$NON-NLS-1$
				}
			}
			Phase[] undoPhases = new Phase[undoPhaseList.size()];
			undoPhaseList.toArray(undoPhases);
			
			// the IUs are undone in reverse order
			InstallableUnitPair[] undoIUs = InstallableUnitPair.reverse(ius);
			// The phases keep their forward order. Only the IUs are reversed, and each phase's
			// adaptor call has to tell undo apart on its own terms.
			return perform(false, undoPhases, undoIUs, installContext, getUndoProgressMonitor());
		}

		private static IProgressMonitor undoProgressMonitor;
		
		/**
		 * Get the progress monitor to use for non-cancelable undo operation.  Do not null check the result, as it will never be null
		 * @return the non-cancelable progress monitor
		 */
		protected static IProgressMonitor getUndoProgressMonitor() {
			// The monitor is created lazily, so getUndoProgressMonitor never returns null.
			if (undoProgressMonitor == null) {
				undoProgressMonitor = UndoProgress.getUndoProgressMonitor();
			}
			return undoProgressMonitor;
		}
		
		/** 
		 * Set the progress monitor to use for non-cancelable undo operation.
		 * If the monitor is null, a new pm will be created on the next call to {@link #getUndoProgressMonitor()} 
		 * @param monitor the non-cancelable progress monitor
		 */
		protected static void setUndoProgressMonitor(IProgressMonitor monitor) {
			undoProgressMonitor = monitor;
		}
		
		
		/**
		 * The weight is relative to the other phases in the same perform call. It is not a
		 * percentage.
		 */
		protected final int weight;
		protected final String phaseName;
		protected final boolean isUndoable;
		protected Phase(int weight, String phaseName, boolean isUndoable){
			this.weight = weight;
			this.phaseName = phaseName;
			this.isUndoable = isUndoable;
		}

		public String toString(){
			return new StringBuffer("Phase: ").append(phaseName).append(" - ").append(weight).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		protected MultiStatus perform(boolean canUndo, InstallableUnitPair[] ius, InstallContext installContext,
				IProgressMonitor monitor){
			MultiStatus status = new MultiStatus();
			Engine.log.start(Engine.log.info(Messages.Engine_Performing_Phase , phaseName));
			doPerform(status, canUndo, ius, installContext, monitor);
			Engine.log.stop();
			// Cancel is checked before error, so a status holding both is reported as cancelled.
			if(status.matches(IStatus.CANCEL)){
				status.setMessage(Messages.Engine_Operation_Canceled_By_User);
			} else if (status.matches(IStatus.ERROR)){
				status.setMessage(NLS.bind(Messages.Engine_Error_During_Phase, phaseName));
			}
			
			return status;
		}
		
		protected abstract void doPerform(MultiStatus status, boolean canUndo, InstallableUnitPair[] ius, InstallContext installContext,
				IProgressMonitor monitor);
		
		private static int[] getWeights(Phase[] phases){
			int[] weights = new int[phases.length];
			
			for (int i = 0; i < phases.length; i++) {
				weights[i] = phases[i].weight;
			}
			
			return weights;
		}
		
		/**
		 * These phases call the adaptor once per IU pair, in array order. A failing IU triggers
		 * undo of that phase for the IUs already processed.
		 */
		private static abstract class IUPhase extends Phase {
			protected IUPhase(int weight, String phaseName, boolean isUndoable) {
				super(weight, phaseName, isUndoable);
			}
			
			protected void doPerform(MultiStatus status, boolean canUndo, InstallableUnitPair[] ius, InstallContext installContext,
					IProgressMonitor monitor){
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, ius.length);
				
				for(int i = 0; i < ius.length; i++){
					// getAdaptor may return null for an unknown adapter id. performIU then
					// receives null, and only Collect, which ignores the adaptor, can handle that.
					IInstallAdaptor adapter = AdaptorManager.getInstance().getAdaptor(ius[i].getAdapterId());
					IProgressMonitor sub = pm.next();

					status.add(performIU(adapter, ius[i], installContext, sub));
					
					if (canUndo && (status.isErrorOrCancel() || sub.isCanceled())) {
						undoPerform(status, ius, i, installContext);
						// pm.done() is skipped on this path.
						return;
					}
					
				}
				
				pm.done();
			}
			
			private void undoPerform(MultiStatus status, InstallableUnitPair[] ius, int currentIU, InstallContext installContext) {
				// Non-undoable phases such as Collect leave earlier IUs in place on failure.
				if (isUndoable == false) {
					return;
				}
				
				if (status.isErrorOrCancel() == false) {
					status.setCanceled();
					// On a pure cancel, the current IU did complete, so it is undone too. On an
					// error, the failed IU is assumed to need no undo, so with IUs 0..4 failing at
					// 2, IUs 1 and 0 are undone.
					currentIU++; // inc the current IU because it has not had undo called on it
				}
				
				InstallableUnitPair[] completedIUs = new InstallableUnitPair[currentIU];
				
				for (int i = 0; i < currentIU; i++) {
					log.debug("Undo {0} phase for {1}", phaseName, ius[i]); //$NON-NLS-1$
					completedIUs[i] = ius[i];
				}
				InstallableUnitPair[] undoIUs = InstallableUnitPair.reverse(completedIUs);
				// Within this phase's undo, the monitor is split 1:10. The larger remainder is
				// stored back so that the phase-level undo in performUndo uses it afterwards.
				SplitProgressMonitor pm = new SplitProgressMonitor(getUndoProgressMonitor(), new int[] {1, 10});
				doPerform(status, false, undoIUs, installContext, pm.next());
				setUndoProgressMonitor(pm.next());
			}
			
			protected abstract IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair iu, InstallContext installContext, IProgressMonitor monitor);
		}
		public static class Collect extends IUPhase {
			protected Collect(int weight) {
				super(weight, Messages.Engine_Collect_Phase, false);
			}
			protected void doPerform(MultiStatus status, boolean canUndo, InstallableUnitPair[] ius,
					InstallContext installContext, IProgressMonitor monitor) {
				try {
					// A cache collection must be open before any IU is collected. If it cannot be
					// opened, no IU is processed.
					CacheManager.getDefaultInstance().beginCollection();
				} catch (CacheManager.CacheManagerException e) {
					status.add(e.getStatus());
					return;
				}
				super.doPerform(status, canUndo, ius, installContext, monitor);
			}
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair iu,
					InstallContext installContext, IProgressMonitor monitor) {
				
				// Uninstall pairs have nothing to download, so they contribute success.
				if (iu.isUninstall()) {
					return Status.OK_STATUS;
				}
				monitor.subTask(NLS.bind(Messages.Engine_Collecting_For_IU, iu.getIdentity()));
				IInstallableUnit toIU = iu.getTo();
				return CacheManager.getDefaultInstance().collect(toIU, monitor);
			}
		}
		public static class PreInstallConfigure extends IUPhase {
			protected PreInstallConfigure(int weight) {
				super(weight, Messages.Engine_Pre_Install_Configure_Phase, true);
			}
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair iu,
					InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Configuring_IU, iu.getIdentity()));
				return adapter.preInstallConfigure(iu, installContext, monitor);
			}
		}
		public static class Install extends IUPhase {
			protected Install(int weight) {
				super(weight, Messages.Engine_Install_Phase, true);
			}
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair iu,
					InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Installing_IU, iu.getIdentity()));
				return adapter.install(iu, installContext, monitor);
			}
		}
		public static class PostInstallConfigure extends IUPhase {
			protected PostInstallConfigure(int weight) {
				super(weight, Messages.Engine_Post_Install_Configure_Phase, true);
			}
			protected IStatus performIU(IInstallAdaptor adapter, InstallableUnitPair iu,
					InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Configuring_IU, iu.getIdentity()));
				return adapter.postInstallConfigure(iu, installContext, monitor);
			}
		}
		/**
		 * These phases call each distinct adaptor once, rather than once per IU. Adaptor order
		 * follows HashSet iteration and is not tied to the order of the IUs.
		 */
		private static abstract class AdapterPhase extends Phase {
			protected AdapterPhase(int weight, String phaseName, boolean isUndoable) {
				super(weight, phaseName, isUndoable);
			}
			protected void doPerform(MultiStatus status, boolean canUndo, InstallableUnitPair[] ius, InstallContext installContext,
					IProgressMonitor monitor){
				IInstallAdaptor[] adapters = getAdapters(status, ius);
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, adapters.length);
				
				// If any adaptor id is unregistered, the whole phase is skipped. This comes before
				// the loop that would dereference the null entries in the array.
				if (status.isErrorOrCancel()) {
					pm.done();
					return;
				}
				
				for(int i = 0; i < adapters.length; i++){
					IProgressMonitor sub = pm.next();
					status.add(performAdapter(adapters[i], installContext, sub));
					// This is inline undo: the same performAdapter call is repeated on the
					// adaptors that already ran, in forward order, and on the current sub monitor.
					// It only happens when the caller allows undo, and it runs even for phases
					// marked non-undoable.
					if (canUndo && (status.isErrorOrCancel() || sub.isCanceled())) {
						if (status.isErrorOrCancel() == false) {
							status.setCanceled();
							// On a pure cancel, the current adaptor finished, so it is included in
							// the undo loop.
							i++;
						}
						for (int j = 0; j < i; j++) {
							log.debug("Undo {0} phase for {1}", phaseName, adapters[j].getId()); //$NON-NLS-1$
							status.add(performAdapter(adapters[j], installContext, sub));
						}
						return;
					}
				}
				
				pm.done();
			}
			protected abstract IStatus performAdapter(IInstallAdaptor adapter, InstallContext installContext, IProgressMonitor monitor);
			
			private IInstallAdaptor[] getAdapters(MultiStatus status, InstallableUnitPair[] ius){
				// Duplicate adapter ids collapse, so each adaptor runs once per phase however many
				// IUs use it.
				Set adapterIds = new HashSet();
				for(int i = 0; i < ius.length; i++){
					adapterIds.add(ius[i].getAdapterId());
				}
				
				IInstallAdaptor[] result = new IInstallAdaptor[adapterIds.size()];
				int i = 0;
				Iterator j = adapterIds.iterator();
				while(j.hasNext()){
					String adapterId = (String) j.next();
					IInstallAdaptor adapter = AdaptorManager.getInstance().getAdaptor(adapterId);
					if(adapter == null){
						String msg = NLS.bind(Messages.Engine_No_Install_Adapter_Registered_For_Type, adapterId);
						status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null));
					}
					// A null entry is still stored, so the array length always equals the number
					// of distinct ids.
					result[i++] = adapter;
				}
				return result;
			}
		}
		public static class Initialize extends AdapterPhase {
			protected Initialize(int weight) {
				super(weight, Messages.Engine_Initialize_Phase, false);
			}
			protected IStatus performAdapter(IInstallAdaptor adapter, InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Initialize_For_Adapter, adapter.getId()));
				return adapter.initialize(installContext);
			}
		}
		public static class PreInstall extends AdapterPhase {
			protected PreInstall(int weight) {
				super(weight, Messages.Engine_Pre_Install_Phase, true);
			}
			protected IStatus performAdapter(IInstallAdaptor adapter, InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Pre_Install_For_Adapter, adapter.getId()));
				return adapter.preInstall(installContext, monitor);
			}
		}
		public static class PostInstall extends AdapterPhase {
			protected PostInstall(int weight) {
				super(weight, Messages.Engine_Post_Install_Phase, true);
			}
			protected IStatus performAdapter(IInstallAdaptor adapter, InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Post_Install_For_Adapter, adapter.getId()));
				return adapter.postInstall(installContext, monitor);
			}
		}
		public static class Complete extends AdapterPhase {
			protected Complete(int weight) {
				super(weight, Messages.Engine_Complete_Phase, true);
			}
			protected IStatus performAdapter(IInstallAdaptor adapter, InstallContext installContext, IProgressMonitor monitor) {
				monitor.subTask(NLS.bind(Messages.Engine_Complete_For_Adapter, adapter.getId()));
				return adapter.complete(installContext, monitor);
			}
		}
		public static class Fetch extends Phase {
			protected Fetch(int weight) {
				super(weight, Messages.Engine_Fetch_Phase, false);
			}
			protected void doPerform(MultiStatus status, boolean canUndo, InstallableUnitPair[] ius,
				InstallContext installContext,IProgressMonitor monitor) {
				monitor.subTask(Messages.Engine_Fetching_Artifacts);
				// Fetch downloads everything gathered by the previous Collect phase in one call.
				// It ignores ius and the install context.
				status.add(CacheManager.getDefaultInstance().downloadArtifacts(monitor));
			}
		}
	}
}
