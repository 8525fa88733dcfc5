package com.ibm.cic.common.downloads;

/**
 * The user interface of a suspendable download: shows its state and offers one action.
 */
public interface ISuspendResumeUI {

	/** Shows the state (one of the suspend/resume states) with its text. */
	public void setState(int stateId, String text);

	/** Offers the action; the callback runs when the user chooses it. */
	public void setAction(int actionId, Runnable actionCallback);

	/** Withdraws the action offered. */
	public void disableAction();

	/** @return true when the user asked to interrupt (suspend) the download */
	public boolean requestInterruptedState();
}
