/*
 * Statuses built through the Statuses factories are checked for their severity, message binding,
 * exception and plug-in id. Multi-statuses are checked as they take on their children's
 * severities. MultiStatusUtil is checked both for recoding severities and for building failure
 * messages.
 */
package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class StatusesTest {

	@Test
	void errorStatusBindsArgumentsAndCarriesException() {
		Exception e = new Exception("boom");
		// The placeholders {0} and {1} take the arguments in order, "a.xml" then 3.
		ICicStatus s = Statuses.ERROR.get(e, "Cannot read {0} at {1}", "a.xml", 3);
		assertEquals(IStatus.ERROR, s.getSeverity());
		assertEquals("Cannot read a.xml at 3", s.getMessage());
		assertSame(e, s.getException());
		assertEquals(AbstractStatuses.COMMON_PLUGIN_ID, s.getPlugin());
		assertTrue(s.isErrorOrCancel());
	}

	@Test
	void multiStatusTakesWorstChildSeverity() {
		CicMultiStatus ms = Statuses.ST.createMultiStatus();
		assertTrue(ms.isOK());
		ms.add(Statuses.WARNING.get("w"));
		assertTrue(ms.isWarning());
		ms.add(Statuses.ERROR.get("e"));
		// The multi-status takes the worst severity of its children, moving from OK to WARNING to
		// ERROR.
		assertTrue(ms.isErrorOrCancel());
		assertEquals(2, ms.getLeaves().length);
	}

	@Test
	void multiStatusFromStatusKeepsSeverityAndChildren() {
		CicMultiStatus source = Statuses.WARNING.getMultiStatus(new IStatus[] { Statuses.INFO.get("i") }, "top");
		CicMultiStatus copy = Statuses.ST.createMultiStatusFromStatus(source);
		assertEquals(IStatus.WARNING, copy.getSeverity());
		assertEquals("top", copy.getMessage());
		assertEquals(1, copy.getChildren().length);
		// A single cancel child gives the multi-status a CANCEL severity.
		CicMultiStatus cancel = Statuses.ST.createMultiStatusWithChild(Statuses.DEFAULT_CANCEL_STATUS, null);
		assertEquals(IStatus.CANCEL, cancel.getSeverity());
	}

	@Test
	void recodeLevelLowersOnlyWhatIsMoreSevere() {
		CicMultiStatus ms = Statuses.ST.createMultiStatus("top");
		ms.add(Statuses.ERROR.get("e"));
		ms.add(Statuses.INFO.get("i"));
		// Every severity above WARNING is lowered to WARNING, so ERROR becomes WARNING while INFO
		// stays.
		IStatus recoded = MultiStatusUtil.recodeLevel(ms, IStatus.WARNING);
		assertEquals(IStatus.WARNING, recoded.getSeverity());
		assertEquals(IStatus.WARNING, recoded.getChildren()[0].getSeverity());
		assertEquals(IStatus.INFO, recoded.getChildren()[1].getSeverity());
		// With a source and a target level, only INFO children become OK and ERROR is left as it
		// was.
		IStatus only = MultiStatusUtil.recodeLevel(ms, IStatus.INFO, IStatus.OK);
		assertEquals(IStatus.ERROR, only.getChildren()[0].getSeverity());
		assertEquals(IStatus.OK, only.getChildren()[1].getSeverity());
	}

	@Test
	void failureMessageSkipsOkAndEmptyMessages() {
		CicMultiStatus ms = Statuses.ST.createMultiStatus();
		ms.add(Statuses.OK.get("fine"));
		ms.add(Statuses.ERROR.get("first"));
		ms.add(Statuses.WARNING.get("second"));
		// The OK child is skipped, and the other messages are joined in order with the separator.
		assertEquals("first|second", MultiStatusUtil.getFailureMessage(ms, "|"));
	}
}
