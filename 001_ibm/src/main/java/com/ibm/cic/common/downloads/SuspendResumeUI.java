/*
 * Holds the single current suspend/resume UI; setUI(null) installs NullUI, whose methods do
 * nothing, so getUI never returns null once INSTANCE exists.
 */
package com.ibm.cic.common.downloads;

public class SuspendResumeUI {
	private SuspendResumeUI() {
		setUI(null);
	}
	
	public static final ISuspendResumeUI NullUI = new ISuspendResumeUI() {

		public void disableAction() {
		}

		public boolean requestInterruptedState() {
			return false;
		}

		public void setAction(final int actionId, final Runnable actionCallback) {
		}

		public void setState(final int stateId, final String text) {
		}

	};

	/**
	 * Must stay after NullUI: the constructor's setUI(null) reads NullUI, which would still be
	 * null if INSTANCE were initialized first.
	 */
	public static final SuspendResumeUI INSTANCE = new SuspendResumeUI();

	private ISuspendResumeUI ui;

	public ISuspendResumeUI getUI() {
		return ui;
	}

	public void setUI(final ISuspendResumeUI ui) {
		final ISuspendResumeUI prevUI = this.ui;

		if (ui == null)
			this.ui = NullUI;
		else
			this.ui = ui;

		/*
		 * A new real UI runs one wait check so it reflects the current state
		 */
		if (prevUI != this.ui) {
			// Tests the argument, so passing null or NullUI itself skips the SuspendResume cycle.
			if (ui != null && ui != NullUI) {
				SuspendResume.INSTANCE.begin(new IHasIsCanceled() {
					public boolean isCanceled() {
						return false;
					}
				});
				SuspendResume.INSTANCE.checkWait(); // initialize
				SuspendResume.INSTANCE.end();
			}
		}
	}
}
