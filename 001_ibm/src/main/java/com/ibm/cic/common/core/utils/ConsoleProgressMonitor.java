/*
 * Prints progress to a stream: task names on their own lines, then percentages in steps of STEP as
 * work accumulates, or one dot per call when the total is unknown; done() ends any open line.
 */
package com.ibm.cic.common.core.utils;

import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Shows progress on the console: the task name, then the percentage done in steps of ten; the
 * verbose form also shows sub-task names. With unknown work it shows only that it is working.
 */
public class ConsoleProgressMonitor extends NullProgressMonitor {

	private static final int STEP = 10;

	private final PrintStream out;
	private final boolean verbose;
	private final boolean unknownWork;
	private int totalWork;
	private double worked;
	/**
	 * Last percentage printed, a multiple of STEP; beginTask resets it to 0.
	 */
	private int lastShown;
	/**
	 * True while dots or percentages sit on an unfinished line, so println and done end that line
	 * before writing more.
	 */
	private boolean lineOpen;

	protected ConsoleProgressMonitor(PrintStream out, boolean verbose, boolean unknownWork) {
		this.out = out;
		this.verbose = verbose;
		this.unknownWork = unknownWork;
	}

	public static IProgressMonitor createMonitor() {
		return new ConsoleProgressMonitor(System.out, false, false);
	}

	public static IProgressMonitor createVerboseMonitor() {
		return new ConsoleProgressMonitor(System.out, true, false);
	}

	public static IProgressMonitor createMonitorWithUnknownWork() {
		return new ConsoleProgressMonitor(System.out, false, true);
	}

	public void beginTask(String name, int total) {
		totalWork = total;
		worked = 0;
		lastShown = 0;
		if (name != null && name.length() > 0)
			println(name);
	}

	public void setTaskName(String name) {
		if (name != null && name.length() > 0)
			println(name);
	}

	public void subTask(String name) {
		if (verbose && name != null && name.length() > 0)
			println(name);
	}

	public void worked(int work) {
		internalWorked(work);
	}

	public void internalWorked(double work) {
		worked += work;
		// Also keeps a zero or negative total out of the division below.
		if (unknownWork || totalWork <= 0 || totalWork == IProgressMonitor.UNKNOWN) {
			out.print('.');
			lineOpen = true;
			return;
		}
		// Capped at 100 so excess work prints nothing past 100%. Example: total 200 and worked 70
		// give 35, so the loop prints 10% 20% 30% and leaves lastShown at 30; another 10 gives 40
		// and prints only 40%.
		int percent = (int) Math.min(100, worked * 100 / totalWork);
		while (lastShown + STEP <= percent) {
			lastShown += STEP;
			out.print(lastShown + "% "); //$NON-NLS-1$
			lineOpen = true;
		}
		out.flush();
	}

	public void done() {
		if (lineOpen) {
			out.println();
			lineOpen = false;
		}
		out.flush();
	}

	private void println(String s) {
		if (lineOpen) {
			out.println();
			lineOpen = false;
		}
		out.println(s);
	}
}
