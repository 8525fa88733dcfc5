/*
 * Hosts a wizard inside a workbench view and acts as its container. createPartControl lays out the
 * title, message, page stack, hidden progress bar and four buttons, then has the wizard add and
 * build its pages and shows the starting page. Each button press goes through pressed. Next
 * validates the page before moving on, and Finish records the outcome and shows the completion
 * page. The fields current, completed and running hold the shared state, and update() turns that
 * state into the title, message and button enablement after every change.
 */
package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that hosts a wizard: the page title and message, the page, a progress bar for the wizard's runs, and
 * Back, Next, Finish and Cancel. After the finish the wizard's completion page is shown and Cancel becomes Close;
 * leaving shows the view the wizard returns to.
 */
public abstract class AbstractCicWizardView extends ViewPart implements IWizardContainer {

	/**
	 * Set from getWizard in createPartControl; the wizard is given this view as its container
	 * before any page is added.
	 */
	private AbstractCicWizard wizard;
	private Label title;
	private Label message;
	private Composite pageArea;
	/**
	 * Only the top control of pageArea is visible; showPage makes the shown page's control the top
	 * one.
	 */
	private final StackLayout pageStack = new StackLayout();
	private ProgressMonitorPart progress;
	private Button back, next, finish, cancel;
	private IWizardPage current;
	/**
	 * Set once finish has run, whatever its status. From then on Back, Next and Finish stay
	 * disabled, Cancel reads Close, and leave calls performDone instead of performCancel.
	 */
	private boolean completed;
	/**
	 * True only inside run; it disables the navigation buttons and makes a Cancel press skip
	 * leaving the view.
	 */
	private boolean running;
	private String jobName;
	private ImageDescriptor titleBarBackground, progressLabelImage;
	private boolean hideDisabledButtons;

	/** @return the wizard the view shows; the same one at each call */
	protected abstract AbstractCicWizard getWizard();

	/**
	 * Every widget is created before showPage, because showPage calls update, which writes to the
	 * labels and buttons.
	 */
	public void createPartControl(Composite parent) {
		wizard = getWizard();
		wizard.setContainer(this);
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		title = new Label(main, SWT.NONE);
		title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		title.setFont(parent.getDisplay().getSystemFont());
		message = new Label(main, SWT.WRAP);
		message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pageArea = new Composite(main, SWT.NONE);
		pageArea.setLayout(pageStack);
		pageArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Hidden until run needs it, and hidden again when run ends.
		progress = new ProgressMonitorPart(main, null, true);
		progress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progress.setVisible(false);
		Composite buttons = new Composite(main, SWT.NONE);
		buttons.setLayout(new GridLayout(4, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		back = button(buttons, IDialogConstants.BACK_LABEL);
		next = button(buttons, IDialogConstants.NEXT_LABEL);
		finish = button(buttons, wizard.getFinishLabel());
		cancel = button(buttons, IDialogConstants.CANCEL_LABEL);

		// Pages are added and their controls built in pageArea; showPage still builds the control
		// of any page that has none.
		wizard.addPages();
		wizard.createPageControls(pageArea);
		showPage(wizard.getStartingPage());
	}

	/**
	 * All four buttons share this listener, and pressed tells them apart by identity.
	 */
	private Button button(Composite parent, String label) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(label);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pressed((Button) e.widget);
			}
		});
		return b;
	}

	private void pressed(Button b) {
		if (b == back) {
			// The previous page is the one Next recorded with setPreviousPage.
			IWizardPage p = current.getPreviousPage();
			if (p != null) {
				showPage(p);
			}
		} else if (b == next) {
			// Either failure keeps the current page and refreshes it, so that an error the
			// validation set is shown.
			if (current instanceof AbstractCicWizardPage) {
				try {
					((AbstractCicWizardPage) current).validatePage();
				} catch (AbstractCicWizardPage.ValidationFailed e) {
					update();
					return;
				} catch (InterruptedException e) {
					update();
					return;
				}
			}
			// For a WizardPage this asks the wizard, whose getNextPage passes over pages whose
			// shouldSkip is true.
			IWizardPage p = current.getNextPage();
			if (p != null) {
				// Records the page actually left, so Back returns here even when skipped pages lie
				// between the two.
				p.setPreviousPage(current);
				showPage(p);
			}
		} else if (b == finish) {
			finishPressed();
		} else if (b == cancel) {
			// While a cancelable run is going, run has attached this button to the progress
			// monitor, so a press there only cancels the work.
			if (running) {
				return;
			}
			// After the finish this button is Close, and there is nothing left to cancel.
			if (!completed) {
				wizard.performCancel();
			}
			leave();
		}
	}

	/** Runs the wizard's finish, then shows its completion page. */
	private void finishPressed() {
		// The status stays OK unless performFinish throws a RuntimeException, which becomes an
		// error status carrying the exception text.
		IStatus status = Status.OK_STATUS;
		try {
			wizard.performFinish();
		} catch (RuntimeException e) {
			status = new Status(IStatus.ERROR, getSite().getPluginId(), e.toString(), e);
		}
		IWizardPage page = wizard.getCompletionPage(status);
		// completed is set before showPage so that update already shows Close. With no completion
		// page, the view is left at once, and leave then calls performDone.
		completed = true;
		if (page != null) {
			// The completion page is not among the wizard's pages, so it is tied to the wizard and
			// built here.
			page.setWizard(wizard);
			page.createControl(pageArea);
			showPage(page);
		} else {
			leave();
		}
	}

	/**
	 * Closes this view and goes back to the perspective the wizard was opened from, showing the view it returns to.
	 */
	private void leave() {
		// The subclass may keep the view open; it is offered saving only when the finish has not
		// run.
		if (!okToClose(!completed)) {
			return;
		}
		if (completed) {
			wizard.performDone();
		}
		// Both values are read before close hides this view.
		String returnId = wizard.getReturnViewId();
		IWorkbenchPage page = getSite().getPage();
		close();
		// getSortedPerspectives orders perspectives by activation, the active one last. For [A, B,
		// W] with W active, B is reopened; with a single perspective the active one is kept.
		IPerspectiveDescriptor[] perspectives = page.getSortedPerspectives();
		if (perspectives.length > 1) {
			page.setPerspective(perspectives[perspectives.length - 2]);
		}
		// The return view is shown only if the page has a reference to it; a PartInitException
		// leaves the page as it is.
		if (returnId != null && page.findViewReference(returnId) != null) {
			try {
				page.showView(returnId);
			} catch (PartInitException e) {
				// the perspective stays as it is
			}
		}
	}

	/**
	 * A null page is ignored, and a page without a control gets one built in pageArea.
	 */
	public void showPage(IWizardPage page) {
		if (page == null) {
			return;
		}
		if (page.getControl() == null) {
			page.createControl(pageArea);
		}
		IWizardPage old = current;
		current = page;
		pageStack.topControl = page.getControl();
		// Re-showing the current page must not hide it. For an AbstractCicWizardPage, the
		// setVisible(true) below also calls its setFocus.
		if (old != null && old != page) {
			old.setVisible(false);
		}
		page.setVisible(true);
		pageArea.layout(true, true);
		update();
	}

	public void setJobName(String name) {
		jobName = name;
	}

	public void setTitleBarBackgroundImageDescriptor(ImageDescriptor d) {
		titleBarBackground = d;
	}

	public void setWizardProgressLabelImageDescriptor(ImageDescriptor d) {
		progressLabelImage = d;
	}

	public void setHideDisabledButtons(boolean hide) {
		hideDisabledButtons = hide;
	}

	/**
	 * Blocks navigation and shows the progress bar, then runs the work through ModalContext, in
	 * another thread when fork is true. The finally block restores the bar, the Cancel button and
	 * running even when the work throws.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException,
			InterruptedException {
		running = true;
		progress.setVisible(true);
		progress.attachToCancelComponent(cancelable ? cancel : null);
		update();
		try {
			// Uses an empty task name when no job name was set.
			progress.setTaskName(jobName != null ? jobName : ""); //$NON-NLS-1$
			ModalContext.run(runnable, fork, progress, getSite().getShell().getDisplay());
		} finally {
			progress.done();
			if (cancelable) {
				progress.removeFromCancelComponent(cancel);
			}
			progress.setVisible(false);
			running = false;
			update();
		}
	}

	/** Runs runnable in the workbench window's progress (the window's status line). */
	public void runInWorkbenchWindow(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		getSite().getWorkbenchWindow().run(fork, cancelable, runnable);
	}

	public IWizardPage getCurrentPage() {
		return current;
	}

	public Shell getShell() {
		return getSite().getShell();
	}

	/**
	 * Example: during a run Back, Next and Finish are all disabled, while Cancel stays enabled;
	 * after the finish only Cancel, labelled Close, is enabled.
	 */
	public void updateButtons() {
		boolean canFlip = !completed && current != null && current.canFlipToNextPage();
		boolean canFinish = !completed && wizard.canFinish();
		setButton(back, !completed && !running && current != null && current.getPreviousPage() != null);
		setButton(next, !running && canFlip);
		setButton(finish, !running && canFinish);
		cancel.setText(completed ? IDialogConstants.CLOSE_LABEL : IDialogConstants.CANCEL_LABEL);
	}

	private void setButton(Button b, boolean enabled) {
		b.setEnabled(enabled);
		if (hideDisabledButtons) {
			b.setVisible(enabled);
		}
	}

	/**
	 * An error message takes precedence over the page's message, which takes precedence over its
	 * description; when all three are null the label is emptied.
	 */
	public void updateMessage() {
		if (current == null) {
			return;
		}
		String text = current.getErrorMessage();
		if (text == null) {
			text = current.getMessage();
		}
		if (text == null) {
			text = current.getDescription();
		}
		message.setText(text != null ? text : ""); //$NON-NLS-1$
	}

	public void updateTitleBar() {
		if (current != null) {
			String t = current.getTitle();
			title.setText(t != null ? t : ""); //$NON-NLS-1$
		}
		updateMessage();
		// Lays the parent out again because the new texts can change the sizes of the labels.
		title.getParent().layout(true);
	}

	public void updateWindowTitle() {
		setPartName(wizard.getWindowTitle());
	}

	/**
	 * Refreshes the part name, the title and message, and the buttons from current, completed and
	 * running.
	 */
	private void update() {
		updateWindowTitle();
		updateTitleBar();
		updateButtons();
	}

	public void setFocus() {
		if (pageArea != null) {
			pageArea.setFocus();
		}
	}

	public void dispose() {
		if (wizard != null) {
			// Also disposes the wizard's own form toolkit.
			wizard.dispose();
		}
		super.dispose();
	}

	/**
	 * Asked before the view is left.
	 * 
	 * @param promptToSave whether unsaved work may be offered for saving
	 * @return false to stay
	 */
	protected boolean okToClose(boolean promptToSave) {
		// By default the view may always be left.
		return true;
	}

	/**
	 * Closes the view.
	 * @return true when the view closed
	 */
	public boolean close() {
		// Reports success only when the page no longer has a reference with this view's id after
		// hideView.
		IWorkbenchPage page = getSite().getPage();
		page.hideView(this);
		return page.findViewReference(getSite().getId()) == null;
	}
}
