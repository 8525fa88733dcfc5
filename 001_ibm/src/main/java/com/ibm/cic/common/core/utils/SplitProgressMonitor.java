package com.ibm.cic.common.core.utils;

import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Splits the work of a monitor into parts, by count or by weights: each {@link #next()} gives the
 * monitor of the next part and completes the part before it. Calls past the last part get a null
 * monitor.
 */
public class SplitProgressMonitor extends ProgressMonitorWrapper {

	/** Ticks per unit of weight, so that a part can be split again. */
	private static final int SCALE = 1000;

	private final LinkedList parts = new LinkedList();
	private final String taskName;
	private boolean split;
	private IProgressMonitor current;
	private boolean done;

	/**
	 * A monitor not split yet: {@link #split(int[])} splits it, else it is one part.
	 */
	public SplitProgressMonitor(IProgressMonitor monitor) {
		this(monitor, (String) null);
	}

	public SplitProgressMonitor(IProgressMonitor monitor, String taskName) {
		super(monitor == null ? new NullProgressMonitor() : monitor);
		this.taskName = taskName;
	}

	public SplitProgressMonitor(IProgressMonitor monitor, int count) {
		this(monitor, null, count);
	}

	public SplitProgressMonitor(IProgressMonitor monitor, int[] weights) {
		this(monitor, null, weights);
	}

	public SplitProgressMonitor(IProgressMonitor monitor, String taskName, int count) {
		this(monitor, taskName, equalWeights(count));
	}

	public SplitProgressMonitor(IProgressMonitor monitor, String taskName, int[] weights) {
		this(monitor, taskName);
		split(weights);
	}

	/**
	 * Splits the monitor into parts of the given weights; a monitor is split once only.
	 */
	public SplitProgressMonitor split(int... weights) {
		if (split)
			throw new IllegalStateException("already split"); //$NON-NLS-1$
		split = true;
		int total = 0;
		for (int i = 0; i < weights.length; i++) {
			parts.add(new Integer(weights[i] * SCALE));
			total += weights[i] * SCALE;
		}
		getWrappedProgressMonitor().beginTask(taskName == null ? "" : taskName, total); //$NON-NLS-1$
		return this;
	}

	private static int[] equalWeights(int count) {
		int[] weights = new int[Math.max(count, 0)];
		for (int i = 0; i < weights.length; i++)
			weights[i] = 1;
		return weights;
	}

	/**
	 * Completes the current part and returns the monitor of the next one.
	 */
	public IProgressMonitor next() {
		if (!split)
			split(new int[] { 1 });
		finishCurrent();
		if (parts.isEmpty() || done)
			return new NullProgressMonitor();
		int ticks = ((Integer) parts.removeFirst()).intValue();
		current = new Part(getWrappedProgressMonitor(), ticks);
		return current;
	}

	/**
	 * Splits the next part into count equal parts, handed out by the following calls of
	 * {@link #next()}. With a count of 0 the part is completed at once.
	 */
	public void splitNext(int count) {
		if (!split)
			split(new int[] { 1 });
		finishCurrent();
		if (parts.isEmpty())
			return;
		int ticks = ((Integer) parts.removeFirst()).intValue();
		if (count <= 0) {
			getWrappedProgressMonitor().worked(ticks);
			return;
		}
		for (int i = count - 1; i >= 0; i--) {
			// the first parts take the remainder, so the sum stays the same
			int share = ticks / count + (i < ticks % count ? 1 : 0);
			parts.addFirst(new Integer(share));
		}
	}

	/**
	 * Throws OperationCanceledException when the monitor is canceled; returns this monitor.
	 */
	public SplitProgressMonitor checkCanceled() {
		if (isCanceled())
			throw new OperationCanceledException();
		return this;
	}

	/**
	 * Completes all parts not yet handed out.
	 */
	public void checkDone() {
		finishCurrent();
		while (!parts.isEmpty())
			getWrappedProgressMonitor().worked(((Integer) parts.removeFirst()).intValue());
	}

	private void finishCurrent() {
		if (current != null) {
			current.done();
			current = null;
		}
	}

	public void done() {
		finishCurrent();
		parts.clear();
		if (!done) {
			done = true;
			getWrappedProgressMonitor().done();
		}
	}

	/**
	 * The monitor of one part: its work is scaled to the ticks of the part, and done reports
	 * whatever of the part was not reported yet, begun or not.
	 */
	private static class Part extends ProgressMonitorWrapper {
		private final int ticks;
		private double scale;
		private double used;
		private boolean finished;

		Part(IProgressMonitor parent, int ticks) {
			super(parent);
			this.ticks = ticks;
		}

		public void beginTask(String name, int totalWork) {
			scale = totalWork > 0 ? (double) ticks / totalWork : 0;
			if (name != null && name.length() > 0)
				subTask(name);
		}

		public void setTaskName(String name) {
			subTask(name);
		}

		public void worked(int work) {
			internalWorked(work);
		}

		public void internalWorked(double work) {
			double delta = Math.min(work * scale, ticks - used);
			if (finished || delta <= 0)
				return;
			used += delta;
			getWrappedProgressMonitor().internalWorked(delta);
		}

		public void done() {
			if (finished)
				return;
			finished = true;
			if (ticks - used > 0)
				getWrappedProgressMonitor().internalWorked(ticks - used);
			used = ticks;
		}
	}
}
