package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.ISaveablePart2;

/**
 * Wizard-hosting view that takes part in the workbench save-on-close protocol through
 * ISaveablePart2.
 */
public class CreateWizView extends AbstractCicWizardView implements IROSAuthorUIConstants, ISaveablePart2 {
	protected CreateWizard wizard = null;



	@Override
	protected AbstractCicWizard getWizard() {
		// Built on first call only, so the title image and button setting are applied once.
		if (wizard == null) {
			wizard = new CreateWizard("com.ibm.cic.ros.ui.quickstart.view");
			setTitleBarBackgroundImageDescriptor(ROSAuthorUIImages.CREATE_OFF_WIZ_BG);
			setHideDisabledButtons(false);
		}
		return wizard;
	}



	@Override
	protected boolean okToClose(boolean promptToSave) {
		// The superclass can veto closing before any save prompt is shown.
		if (!super.okToClose(promptToSave)) {
			return false;
		}

		if (isDirty() && promptToSave) {
			int promptReply = promptToSaveOnClose();

			// NO falls through and closes without saving. YES keeps the view open when the save
			// fails or is cancelled.
			switch (promptReply) {
			case ISaveablePart2.YES:
				try {
					runInWorkbenchWindow(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InterruptedException {
							doSave(monitor);
							if (monitor.isCanceled()) {
								throw new InterruptedException();
							}
						}
					});
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				break;

			case ISaveablePart2.CANCEL:
				return false;
			}
			return true;

		} else {
			return true;
		}

	}



	/**
	 * Method to determine if we should prompt the user to save the editor upon
	 * closing.
	 * 
	 * @return ISaveablePart2 constant (YES, NO or CANCEL) that indicates the user's selection
	 */
	public int promptToSaveOnClose() {

		if (!isSaveable()) {
			// The wizard contents cannot be saved yet; ask the user whether to
			// close anyway without saving or to stay on the wizard.
			MessageDialog dialog = new MessageDialog(getShell(), Messages.CreateWizView_saveQuestionTitle, null,
					Messages.CreateWizView_saveQuestionMessageTooLittleInformation,
					MessageDialog.QUESTION,
					new String[] { IDialogConstants.YES_LABEL,	IDialogConstants.NO_LABEL}, 1);
			
			// Button 0 is Yes, meaning leave without saving. The default, No (index 1), keeps the
			// wizard open.
			boolean doExit = dialog.open() == 0;
			if (doExit) {
				return ISaveablePart2.NO;
			} else
				return ISaveablePart2.CANCEL;
		}

		// this is the case, when the current object is serializable
		MessageDialog dlg = new MessageDialog(getShell(), Messages.CreateWizView_saveQuestionTitle, null,
				Messages.CreateWizView_saveQuestionMessageDoYouWantToSave,
				MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL }, 2);

		int saveAnswer = dlg.open();
		// button index matches ISaveablePart2.YES / NO / CANCEL
		return saveAnswer < 0 ? ISaveablePart2.CANCEL : saveAnswer;
	}



	public void doSave(final IProgressMonitor monitor) {
		// All 10 units go to the sub-monitor. Because of the finally block, the monitor is done
		// even if the save is interrupted.
		monitor.beginTask(Messages.CreateWizView_taskNameSaving, 10);
		try {
			wizard.performSave(new SubProgressMonitor(monitor,10));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			monitor.setCanceled(true);
		} catch (InterruptedException e) {
			monitor.setCanceled(true);
		} finally {
			monitor.done();
		}

	}



	/**
	 * Reads the field directly, so getWizard() must have run first.
	 */
	public boolean isDirty() {
		return wizard.isDirty();
	}



	private boolean isSaveable() {
		// A one-element array lets the anonymous runnable hand back its result. It stays false if
		// the run fails or is interrupted, so failure counts as not saveable.
		final boolean[] result = new boolean[1];
		try {
			// Not forked and not cancelable.
			runInWorkbenchWindow(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(null, 10);
					try {
						result[0] = wizard.isSaveable(monitor);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {}
		return result[0];

	}



	public void doSaveAs() {
		// not allowed
	}



	public boolean isSaveAsAllowed() {
		return false;
	}



	/**
	 * The workbench asks to save on close exactly when the wizard is dirty.
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}
}
