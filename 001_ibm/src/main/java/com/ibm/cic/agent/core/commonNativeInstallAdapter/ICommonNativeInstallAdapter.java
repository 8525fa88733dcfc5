/*
 * Runs the native-adapter data attached to installable units during install phases. perform runs
 * the undo phase on the old unit and then the do phase on the new unit, and stops at the first
 * error or cancel. Each of those passes goes through performOtherPhase: it deploys zip artifacts,
 * hands every data element to the subclass's dispatcher, then cleans the zips up.
 * processCommonOperation and processCommonPerformOperation turn known data types into install
 * operations run by the context. The computeWork overloads weight the progress slices, and
 * SupplementaryLogWriter gathers operation output into a side log file.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.AbstractInstallAdaptor;
import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.MkdirInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.CopyInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.DeleteInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.MoveInstallOperation;
import com.ibm.cic.common.commonNativeAdapterData.AgentLocationCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ChmodCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ExecCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ICommonTopAdapterData;
import com.ibm.cic.common.commonNativeAdapterData.InvokeCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ZipCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.CopyCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MkdirCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MoveCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public abstract class ICommonNativeInstallAdapter extends AbstractInstallAdaptor {

	/**
	 * Called by performMain once per top-level data element, in list order for installation phases
	 * and in reverse order for uninstallation phases.
	 */
	protected abstract void dispatcher(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Called by handlePerformOperation for each operation inside a perform block, together with
	 * the enclosing perform data.
	 */
	protected abstract void customOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Supplies the logger that processCommonPerformOperation hands to each SupplementaryLogWriter
	 * it creates.
	 */
	protected abstract Logger getLog();
	
	protected IStatus perform(int doPhase, int undoPhase, InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();

		// An update pair, which is neither an install nor an uninstall, runs two passes, so the
		// monitor is split in two. A pure install or uninstall runs only one pass.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, (!pair.isInstall() && !pair.isUninstall()) ? 2 : 1);
		
		// Remove the old version.
		if (!pair.isInstall()) {
			// The old unit is undone before the new one is configured. If this fails or is
			// cancelled, the new unit is never touched.
			result.add(performOtherPhase(undoPhase, pair.getFrom(), context, pm.next()));
			if (result.isErrorOrCancel())
				return result;
		}

		// Configure the new version.
		if (!pair.isUninstall()) {
			result.add(performOtherPhase(doPhase, pair.getTo(), context, pm.next()));
			if (result.isErrorOrCancel())
				return result;
		}

		return result;
	}

	protected IStatus performOtherPhase(int phase, IInstallableUnit iu, InstallContext context, IProgressMonitor monitor) {
		// Three equal slices: artifact deployment, the main operations, and artifact cleanup.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 3);
		MultiStatus result = new MultiStatus();

		// Install any artifacts (zips) that may need to be present (at any phase)
		// for the rest of the install operations. Note that uninstallation
		// will not be done here, but later during the phases cleanup. 
		result.add(installArtifact(phase, iu, context, pm.next()));
		// A failed or cancelled deployment skips both the main operations and the cleanup step.
		if (result.isErrorOrCancel())
			return result;
		
		// If the main operations fail, the method returns before uninstallArtifact, so zips
		// deployed in this pass are not cleaned up here.
		result.add(performMain(phase, iu, context, pm.next()));
		if (result.isErrorOrCancel())
			return result;

		// Uninstall (phase cleanup) any artifacts that may have been pre-deployed
		// for the rest of the install operations. 
		result.add(uninstallArtifact(phase, iu, context, pm.next()));

		return result;
	}


	protected IStatus installArtifact(int phase, IInstallableUnit iu, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		// The cast assumes the unit's adapter data is an ICommonTopAdapterData; any other type
		// throws ClassCastException.
		ICommonTopAdapterData executeData = (ICommonTopAdapterData)iu.getAdapterData();
		List dataElements = executeData.getData();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, dataElements.size());
		for (Iterator i = dataElements.iterator(); i.hasNext();) {
			ICommonNativeData data = (ICommonNativeData)i.next();
			IProgressMonitor sub = pm.next();
			try {
				// Only zip elements, and zips listed directly inside a perform block, are deployed
				// here. Every other element type is left for performMain.
				if (data instanceof ZipCommonNativeData) {
					installZip(iu, phase, context, sub, (ZipCommonNativeData)data);
				} else if (data instanceof PerformCommonNativeData) {
					result.add(installArtifactInsidePerform(phase, iu, (PerformCommonNativeData)data, context, sub));
				}
			} catch (CoreException e) {
				// A failure is recorded and the loop moves on, so one bad zip does not stop the
				// others from being deployed.
				result.add(e.getStatus());
			} finally {
				// Marks the slice done even when the element threw or was skipped, so overall
				// progress still reaches its end.
				sub.done();
			}
		}
		return result;
	}
	

	/**
	 * Scans only the block's own operations array. A perform block nested inside another is not
	 * searched.
	 */
	protected IStatus installArtifactInsidePerform(int phase, IInstallableUnit iu, PerformCommonNativeData performData, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		ICommonNativeData[] operations = performData.getOperations();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, operations.length);
		for (int i = 0; i < operations.length; i++) {
			ICommonNativeData data = operations[i];	
			IProgressMonitor sub = pm.next();
			try {
				if (data instanceof ZipCommonNativeData) {
					installZip(iu, phase, context, sub, (ZipCommonNativeData)data);
				} 
			} catch (CoreException e) {
				result.add(e.getStatus());
			} finally {
				sub.done();
			}			
		}
		return result;
	}
	

	/**
	 * Mirrors installArtifact but calls the zip operation's cleanup. It walks the elements in list
	 * order whatever the phase.
	 */
	protected IStatus uninstallArtifact(int phase, IInstallableUnit iu, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		ICommonTopAdapterData executeData = (ICommonTopAdapterData)iu.getAdapterData();
		List dataElements = executeData.getData();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, dataElements.size());
		for (Iterator i = dataElements.iterator(); i.hasNext();) {
			ICommonNativeData data = (ICommonNativeData)i.next();
			IProgressMonitor sub = pm.next();
			try {
				if (data instanceof ZipCommonNativeData) {
					uninstallZip(iu, phase, context, sub, (ZipCommonNativeData)data);
				} else if (data instanceof PerformCommonNativeData) {
					uninstallArtifactInsidePerform(phase, iu, (PerformCommonNativeData)data, context, sub);
				}
			} catch (CoreException e) {
				result.add(e.getStatus());
			} finally {
				sub.done();
			}
		}
		return result;
	}
	

	protected IStatus uninstallArtifactInsidePerform(int phase, IInstallableUnit iu, PerformCommonNativeData performData, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		ICommonNativeData[] operations = performData.getOperations();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, operations.length);
		for (int i = 0; i < operations.length; i++) {
			ICommonNativeData data = operations[i];	
			IProgressMonitor sub = pm.next();
			try {
				if (data instanceof ZipCommonNativeData) {
					uninstallZip(iu, phase, context, sub, (ZipCommonNativeData)data);
				} 
			} catch (CoreException e) {
				result.add(e.getStatus());
			} finally {
				sub.done();
			}			
		}
		return result;
	}
	

	protected IStatus performMain(int phase, IInstallableUnit iu, InstallContext context, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus();
		ICommonTopAdapterData executeData = (ICommonTopAdapterData)iu.getAdapterData();
		List dataElements = executeData.getData();
		// Each element's slice is weighted by its estimated work. For example, an exec with an
		// approximate time of 5 beside a zip gets five times the zip's share in phase 21.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, computeWork(phase, dataElements));

		// Installation phases run elements first to last. Uninstallation phases run them last to
		// first, so later elements are undone before the ones they follow. A phase that is neither
		// dispatches nothing.
		if (Phases.isInstallationPhase(phase)) {
			for (Iterator i = dataElements.iterator(); i.hasNext();) {
				ICommonNativeData data = (ICommonNativeData)i.next();
				IProgressMonitor sub = pm.next();
				try {
					dispatcher(phase, iu, context, data, sub);
				} catch (CoreException e) {
					// The failure is kept and the next element still runs, so the result can hold
					// several error statuses.
					result.add(e.getStatus());
				} finally {
					sub.done();
				}
			}

		} else if (Phases.isUninstallationPhase(phase)) {
			// A list iterator that starts at size() begins past the last element and walks
			// backwards through previous().
			for (ListIterator i = dataElements.listIterator(dataElements.size()); i.hasPrevious();) {
				ICommonNativeData data = (ICommonNativeData)i.previous();
				IProgressMonitor sub = pm.next();
				try {
					dispatcher(phase, iu, context, data, sub);
				} catch (CoreException e) {
					result.add(e.getStatus());
				} finally {
					sub.done();
				}
			}
		}

		return result;
	}
	

	private void installZip(IInstallableUnit iu, int phase, InstallContext context, IProgressMonitor monitor, ZipCommonNativeData data) throws CoreException {
		// Both zip helpers build a fresh operation and call it directly, not through
		// context.performOperation. installZip uses doPerform and uninstallZip uses
		// performCleanup.
		ZipInstallOperation op = new ZipInstallOperation(phase, iu, context, data);
		op.doPerform(monitor);
	}
	

	private void uninstallZip(IInstallableUnit iu, int phase, InstallContext context, IProgressMonitor monitor, ZipCommonNativeData data) throws CoreException {
		ZipInstallOperation op = new ZipInstallOperation(phase, iu, context, data);
		op.performCleanup(monitor);
	}

	protected void handlePerformOperation(int phase, IInstallableUnit iu, InstallContext context, PerformCommonNativeData data, IProgressMonitor monitor) throws CoreException{
		// A block that has not registered this phase runs nothing, matching computeWorkHelper,
		// which gives it zero weight.
		if (!data.isPhaseSet(phase)) //skip not registered phases
			return;
		
		ICommonNativeData[] operations = data.getOperations();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, computeWork(phase, operations));

		for (int i=0; i<operations.length; i++){
			ICommonNativeData operation = operations[i];	
			IProgressMonitor sub = pm.next();
			try {
				// There is no catch, so the first exception stops the remaining operations in the
				// block and propagates to the caller. performMain then records it for that
				// element.
				customOperation(phase, iu, context, operation, data, sub);
			} finally {
				sub.done();
			}
		}	
	}

	
	/**
	 * Runs the agent-location operation in the context; a failure is thrown.
	 */
	private void handleAgentLocationOperation(int phase, IInstallableUnit iu, InstallContext context, AgentLocationCommonNativeData data, IProgressMonitor monitor) throws CoreException {
		AgentLocationInstallOperation op = new AgentLocationInstallOperation(phase, iu, context, data);
		context.performOperation(op, monitor);
	}
	
	/**
	 * Returns false for types it does not handle, so a caller can try its own handling next.
	 */
	protected boolean processCommonOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
    	boolean processed = true;
        if (data instanceof PerformCommonNativeData) {
        	handlePerformOperation(phase, iu, context, (PerformCommonNativeData)data, monitor);
        } else if (data instanceof AgentLocationCommonNativeData) {
        	handleAgentLocationOperation(phase, iu, context, (AgentLocationCommonNativeData)data, monitor);
        } else {
        	processed = false;
        }
        return processed;
	}

	protected boolean processCommonPerformOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException {
    	boolean processed = true;
		// Each call gets a new writer, and so its own supplementary log file from LogManager.
		SupplementaryLogWriter writer = new SupplementaryLogWriter(getLog());		
		try {
	        AbstractInstallOperation op = null;
	        // Exec, invoke and chmod operations receive the log writer, mkdir receives the
	        // enclosing perform data, and delete, copy and move receive neither.
	        if (data instanceof ExecCommonNativeData) {
				op = new ExecInstallOperation(phase, iu, context, (ExecCommonNativeData)data, writer);
	        } else if (data instanceof InvokeCommonNativeData) {
				op = new InvokeInstallOperation(phase, iu, context, (InvokeCommonNativeData)data, writer);
	        } else if (data instanceof ChmodCommonNativeData) {
				op = new ChmodInstallOperation(phase, iu, context, (ChmodCommonNativeData)data, writer);
			} else if (data instanceof MkdirCommonNativeData) {
				op = new MkdirInstallOperation(phase, iu, context, (MkdirCommonNativeData)data, performData);
	        } else if (data instanceof DeleteCommonNativeData) {
		        op = new DeleteInstallOperation(phase, iu, context, (DeleteCommonNativeData)data);
	        } else if (data instanceof CopyCommonNativeData) {
				op = new CopyInstallOperation(phase, iu, context, (CopyCommonNativeData)data);
			} else if (data instanceof MoveCommonNativeData) {
				op = new MoveInstallOperation(phase, iu, context, (MoveCommonNativeData)data);
		    }
			if (op != null) {
				context.performOperation(op, monitor);
			} else {
				// An unrecognised type runs nothing, yet the writer is still closed and its empty
				// log file deleted.
				processed = false;
			}
		} finally {
			if (writer != null) {
				try {
					// Closing announces the log file if anything was written and deletes it
					// otherwise. An IOException here is rethrown as a CoreException and replaces
					// any exception already leaving the try block.
					writer.close();
				} catch (IOException e) {
					throw Util.coreException(e,null);
				}
			}			
		}
		return processed;		
	}

	/**
	 * Yields one weight per operation, in array order, for a SplitProgressMonitor over the same
	 * array.
	 */
	protected int[] computeWork(int phase, ICommonNativeData[] operations) {
		int[] result = new int[operations.length];
		for (int i=0; i<operations.length; i++) {
			ICommonNativeData operation = operations[i];
			result[i] = computeWorkHelper(phase, operation);
		}
		return result;
	}
	
	/**
	 * Same as the array overload, for a list of top-level data elements.
	 */
	protected int[] computeWork(int phase, List dataElements) {
		int[] result = new int[dataElements.size()];
		int n = 0;
		for (Iterator i = dataElements.iterator(); i.hasNext();) {
			ICommonNativeData data = (ICommonNativeData)i.next();
			result[n++] = computeWorkHelper(phase, data);
		}
		return result;
	}

	protected int computeWorkHelper(int phase, ICommonNativeData data) {
		int result = 0;
		if (data instanceof ZipCommonNativeData) {
			// A top-level zip weighs 1 only in phases 21 and 51 and 0 in every other phase.
			if (phase == 21 || phase == 51)
				result = 1;
		} else if (data instanceof PerformCommonNativeData) {
			PerformCommonNativeData performData = (PerformCommonNativeData)data;
			// A perform block weighs the sum of its operations, but only in phases it has
			// registered.
			if (performData.isPhaseSet(phase)) {	
				result = computeWorkHelper(phase, performData, performData.getOperations());
			}
		} else if (data instanceof ExecCommonNativeData) {
			// An exec weighs its approximate time. Element types not matched here weigh 0.
			result = ((ExecCommonNativeData)data).getApproximateTime();
		}
		return result;
	}

	protected int computeWorkHelper(int phase, PerformCommonNativeData data, ICommonNativeData[] operations) {
		int total = 0;
		for (int i=0; i<operations.length; i++) {
			ICommonNativeData operation = operations[i];
			if (operation instanceof ZipCommonNativeData) {
				// A zip inside a perform block weighs 1 in the block's first or last phase. Other
				// operations recurse into the single-element helper. For example, a block holding
				// a zip and an exec of approximate time 5 weighs 6 in its first phase.
				if (data.isFirstPhase(phase) || data.isLastPhase(phase))
					total++;
			} else {
				total += computeWorkHelper(phase, operation);
			}
		}
		return total;
	}

	/**
	 * Public, static and non-final, so a change here affects every writer built later with the
	 * one-argument constructor.
	 */
	public static int DEFAULT_LOG_LEVEL = Level.INFO;
	public static String DEFAULT_LOG_EXTENSION = ".log";

	/**
	 * A Writer whose text goes to a supplementary log file. On close the file is either announced
	 * through a logger or deleted if it is empty.
	 */
	public static class SupplementaryLogWriter extends Writer {
		
		private Logger logger;
		private int level;
		private File supplementaryLog;
		/**
		 * Stays null until the first write, so a writer that is never written to never opens the
		 * file.
		 */
		private FileWriter fileWriter = null;
		
	
		/**
		 * Creates a SupplementaryLogWriter using default options:<br>
		 * Log level: INFO<br>
		 * Directory: "native"<br>
		 * Extension: ".log"
		 * @param log
		 */
		/**
		 * Creates a SupplementaryLogWriter with the default options, announced through the
		 * adapter framework's logger.
		 */
		public static SupplementaryLogWriter create() {
			return new SupplementaryLogWriter(Logger.getLogger(SupplementaryLogWriter.class));
		}

		public SupplementaryLogWriter(Logger log) {
			this(log, DEFAULT_LOG_LEVEL, "native", DEFAULT_LOG_EXTENSION); //$NON-NLS-1$
		}

		/**
		 * Creates a SupplementaryLogWriter using the specified values:
		 * @param log
		 * @param level
		 * @param directory
		 * @param extension
		 */
		public SupplementaryLogWriter(Logger log, int level, String directory, String extension) {
			logger = log;
			this.level = level;
			// The file is chosen at construction but not opened or written until write is called.
			this.supplementaryLog = LogManager.createSupplementaryLogFile(directory, extension);
		}
		
		public File getFile() {
			return supplementaryLog;
		}

		/* (non-Javadoc)
		 * @see java.io.Writer#write(char[], int, int)
		 */
		public void write(char[] cbuf, int off, int len) throws IOException {
			if (fileWriter == null) {
				// Append mode, so anything already in the file is kept.
				fileWriter = new FileWriter(supplementaryLog, true);
			}
			fileWriter.write(cbuf, off, len);
			// Each chunk is flushed at once, so the file length checked in close reflects
			// everything written.
			fileWriter.flush();
		}
		public void flush() throws IOException {
			if(fileWriter != null) {
				fileWriter.flush();
			}
		}
		public void close() throws IOException {
			if(fileWriter != null) {
				fileWriter.close();
			}
			// A file that is missing or has zero length is deleted rather than announced, so
			// unused writers leave no empty logs behind.
			if (logfileNotEmpty()) {
				logger.log(level, NLS.bind(Messages.supplementary_log_close, supplementaryLog), new Object[] {supplementaryLog});
			} else {
				if (supplementaryLog != null) {
					supplementaryLog.delete();
				}					
			}
		}
		/**
		 * True only when the file is set, exists and holds at least one byte.
		 */
		private boolean logfileNotEmpty() {
			if (supplementaryLog != null && supplementaryLog.exists() && supplementaryLog.length() > 0)
				return true;
			else
				return false;
		}
	}	
	
}
