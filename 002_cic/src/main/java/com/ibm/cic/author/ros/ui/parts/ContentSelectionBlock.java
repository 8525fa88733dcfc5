/*
 * A composite with a three-column tree of the content model and a column of buttons beside it. The
 * multi flag fixes the mode: a check-box tree where each check change sends all checked items, or
 * a single-select tree where each selection change is the chosen content. Listeners added with
 * addContentSelectionListener get the chosen content through fireContentSelection. Open Repository
 * and Close Repository change the model, save it through the plugin, and refresh the tree.
 * setModel must be called first; until then both buttons do nothing.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentModel;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IUIItem;
import com.ibm.cic.ros.ui.model.ModelContentProvider;
import com.ibm.cic.ros.ui.model.ModelLabelProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The repositories of the content model with their packages and versions, to choose content from: checked (multi)
 * or selected (single) items are the chosen content. Beside the tree, Open Repository adds a repository to the model
 * and Close Repository removes the selected one.
 */
public class ContentSelectionBlock extends Composite {

	private final boolean multi;
	private final TreeViewer viewer;
	/**
	 * Raw list of IContentSelectionListener objects; entries are added but never removed.
	 */
	private final List contentListeners = new ArrayList();
	private final Button closeButton;
	/**
	 * Null until setModel; openRepository and closeRepository return early while it is null.
	 */
	private IContentModel model;

	public ContentSelectionBlock(Composite parent, int style, boolean multi) {
		super(parent, style);
		this.multi = multi;
		setLayout(new GridLayout(2, false));

		// Multi mode adds SWT.CHECK, and the matching viewer class is chosen on the next line, so
		// later casts to CheckboxTreeViewer are valid only when multi is true.
		int treeStyle = SWT.BORDER | SWT.FULL_SELECTION | (multi ? SWT.CHECK | SWT.MULTI : SWT.SINGLE);
		viewer = multi ? new CheckboxTreeViewer(this, treeStyle) : new TreeViewer(this, treeStyle);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		column(tree, Messages.ContentSelectionBlock_HeadingContent, 350);
		column(tree, Messages.ContentSelectionBlock_HeadingRecommend, 100);
		column(tree, Messages.ContentSelectionBlock_Status, 150);
		viewer.setContentProvider(new ModelContentProvider());
		viewer.setLabelProvider(new ModelLabelProvider(getDisplay()));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		Button open = new Button(buttons, SWT.PUSH);
		open.setText(Messages.ContentSelectionBlock_OpenRepoButtonLabel);
		open.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		open.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openRepository();
			}
		});
		closeButton = new Button(buttons, SWT.PUSH);
		closeButton.setText(Messages.ContentSelectionBlock_CloseRepoButtonLabel);
		closeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Starts disabled; the selection listener enables it only while the first selected element
		// is a repository.
		closeButton.setEnabled(false);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeRepository();
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				closeButton.setEnabled(selectedSource() != null);
				// In single mode the tree selection is the chosen content; in multi mode only
				// check changes count, through the check-state listener.
				if (!ContentSelectionBlock.this.multi) {
					fireContentSelection((IStructuredSelection) event.getSelection());
				}
			}
		});
		if (multi) {
			((CheckboxTreeViewer) viewer).addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					checked(event.getElement(), event.getChecked());
				}
			});
		}
	}

	private static void column(Tree tree, String text, int width) {
		TreeColumn c = new TreeColumn(tree, SWT.LEFT);
		c.setText(text);
		c.setWidth(width);
	}

	/** Checks or unchecks the element with all it holds; items that cannot be chosen stay unchecked. */
	private void checked(Object element, boolean state) {
		CheckboxTreeViewer cv = (CheckboxTreeViewer) viewer;
		// Expanding first makes the viewer create the child items, so setSubtreeChecked can reach
		// them.
		cv.setExpandedState(element, true);
		cv.setSubtreeChecked(element, state);
		List chosen = new ArrayList();
		// Checked elements that are IUIItems but not checkable are unchecked again, and all other
		// checked elements are kept; checking a repository with one uncheckable package and one
		// checkable package leaves the repository and the checkable package in chosen.
		for (Object o : cv.getCheckedElements()) {
			if (o instanceof IUIItem && !((IUIItem) o).isCheckable()) {
				cv.setChecked(o, false);
			} else {
				chosen.add(o);
			}
		}
		// Listeners get the whole checked set, not only the element that changed.
		fireContentSelection(new StructuredSelection(chosen));
	}

	private void fireContentSelection(IStructuredSelection selection) {
		// Iterating over a copy lets a listener add listeners during the call without a concurrent
		// modification error.
		for (Object l : contentListeners.toArray()) {
			((IContentSelectionListener) l).contentSelectionChanged(selection);
		}
	}

	private IContentSource selectedSource() {
		// Only the first selected element counts, so in multi mode a repository chosen along with
		// other elements still enables Close.
		Object first = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return first instanceof IContentSource ? (IContentSource) first : null;
	}

	/** Asks for a repository location, opens the repository and adds it to the model. */
	private void openRepository() {
		if (model == null) {
			return;
		}
		InputDialog dlg = new InputDialog(getShell(), Messages.AddRepositoryDialog_dlgTitle,
				Messages.ContentSelectionBlock_OpenRepoPrompt, "", null); //$NON-NLS-1$
		// A cancel or a blank location ends the operation before any work is done.
		if (dlg.open() != Window.OK || dlg.getValue().trim().length() == 0) {
			return;
		}
		final String location = dlg.getValue().trim();
		// A one-element array carries the status out of the anonymous runnable, which can assign
		// only to final variables.
		final IStatus[] result = new IStatus[1];
		try {
			// fork is true and cancelable is false: the open runs on a worker thread with a
			// progress dialog, and the user cannot cancel it.
			new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					com.ibm.cic.common.core.repository.IRepository repo = AppController.getInstance()
							.synchronousOpenRepository(location, location);
					// A null repository becomes an error status naming the location, and the model
					// is left unchanged.
					if (repo == null) {
						result[0] = new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(),
								NLS.bind(Messages.ContentSource_errOpenFail, location));
						return;
					}
					// The source is added to the model before it is opened, so it stays in the
					// model even when open returns an error status.
					result[0] = model.addContentSource(repo).open(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			// An exception thrown inside the runnable becomes an error status, so it is shown in
			// the error dialog below.
			result[0] = new Status(IStatus.ERROR, ROSAuthorUI.getBundleSymbolicName(), String.valueOf(e.getTargetException()),
					e.getTargetException());
		} catch (InterruptedException e) {
			// An interrupted run returns without saving or refreshing.
			return;
		}
		// A null status counts as success, so the model is saved only when no error status was
		// set.
		if (result[0] != null && !result[0].isOK()) {
			ErrorDialog.openError(getShell(), Messages.ContentSelectionBlock_error, null, result[0]);
		} else {
			ROSAuthorUI.getDefault().saveContentModel();
		}
		// The tree is refreshed even after an error, since a source may have been added before its
		// open failed.
		viewer.refresh();
	}

	/** Removes the selected repository from the model. */
	private void closeRepository() {
		IContentSource src = selectedSource();
		if (src == null || model == null) {
			return;
		}
		model.removeContentSource(src);
		ROSAuthorUI.getDefault().saveContentModel();
		viewer.refresh();
		if (multi) {
			// In multi mode the content selection is sent again, built from what is still checked,
			// so listeners see content without the closed repository.
			checked(src, false);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public void addContentSelectionListener(IContentSelectionListener listener) {
		contentListeners.add(listener);
	}

	/** Shows the model's sources. */
	public void setModel(IContentModel model) {
		this.model = model;
		viewer.setInput(model);
		// Level 2 shows each repository together with its direct children.
		viewer.expandToLevel(2);
	}

	/**
	 * Sets whether the clear-credentials control shows. No source keeps credentials of its own, so the block has no
	 * such control and there is nothing to show.
	 */
	public void setClearCredentialsVisibility() {
	}

	public boolean setFocus() {
		// Focus goes to the tree rather than the composite, so keyboard input reaches the content
		// list.
		return viewer.getTree().setFocus();
	}
}
