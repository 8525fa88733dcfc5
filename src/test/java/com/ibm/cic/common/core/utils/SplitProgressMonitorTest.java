/*
 * A Recorder parent keeps the total passed to beginTask and adds up the work it receives, so each
 * test can compare the work done with fractions of that total.
 */
package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.jupiter.api.Test;

class SplitProgressMonitorTest {

	static class Recorder extends NullProgressMonitor {
		int total;
		double worked;

		public void beginTask(String name, int totalWork) {
			total = totalWork;
		}

		public void internalWorked(double work) {
			worked += work;
		}

		public void worked(int work) {
			internalWorked(work);
		}
	}

	@Test
	void partsGetTheirWeightsAndDoneCompletesTheRest() {
		Recorder parent = new Recorder();
		// Weights 1 and 3 give the first part a quarter of the total, so 5 of its 10 units come to
		// an eighth.
		SplitProgressMonitor pm = new SplitProgressMonitor(parent, new int[] { 1, 3 });
		IProgressMonitor first = pm.next();
		first.beginTask("", 10);
		first.worked(5);
		assertEquals(parent.total / 8.0, parent.worked, 1e-6);
		pm.next(); // completes the first part
		assertEquals(parent.total / 4.0, parent.worked, 1e-6);
		// done reports whatever share of the total has not yet been reported.
		pm.done();
		assertEquals(parent.total, parent.worked, 1e-6);
	}

	@Test
	void splitNextSharesOnePartAndKeepsTheTotal() {
		Recorder parent = new Recorder();
		SplitProgressMonitor pm = new SplitProgressMonitor(parent, 2);
		// The next part of the two is split into three parts that share its half.
		pm.splitNext(3);
		for (int i = 0; i < 3; i++)
			pm.next().done();
		assertEquals(parent.total / 2.0, parent.worked, 1e-6);
		// checkDone completes the untouched second half.
		pm.checkDone();
		assertEquals(parent.total, parent.worked, 1e-6);
	}

	@Test
	void canceledMonitorThrows() {
		NullProgressMonitor parent = new NullProgressMonitor();
		parent.setCanceled(true);
		// A canceled parent makes checkCanceled on a split part throw.
		assertThrows(OperationCanceledException.class, () -> new SplitProgressMonitor(parent).split(1, 1).checkCanceled());
	}
}
