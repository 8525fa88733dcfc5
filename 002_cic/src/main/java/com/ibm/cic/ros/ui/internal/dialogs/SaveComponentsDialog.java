/*
 * Presents a set of component nodes as a check list, all checked at first, with buttons to check
 * or uncheck every row. When OK is pressed, okPressed copies the checked elements into a new set
 * before the dialog closes, and getCheckedComponentNodes returns that set afterwards. The set
 * stays null if OK was never pressed.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.ros.ui.internal.providers.ROELabelProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user check which of the given component nodes to save.
 */
public class SaveComponentsDialog extends TitleAreaDialog {

	/**
	 * Table input; its elements become the rows through MyContentProvider.
	 */
	private Set componentNodes;
	private CheckboxTableViewer viewer;
	/**
	 * Filled only in okPressed, so it is still null after a cancel.
	 */
	private Set checkedElements = null;

	public SaveComponentsDialog(Shell parentShell, Set componentNodes) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.componentNodes = componentNodes;
	}

	protected void configureShell(Shell shell) {
		shell.setText(Messages.SaveComponentsDialog_shellText);
		super.configureShell(shell);
	}


	protected Control createDialogArea(final Composite parent) {

		setTitle(Messages.SaveComponentsDialog_dialogTitle);
		setMessage(Messages.SaveComponentsDialog_dialogMessage);

		Composite top = (Composite) super.createDialogArea(parent);

		final Composite containingComposite = new Composite(top, SWT.NONE);
		containingComposite.setLayout(new GridLayout(1, false));
		containingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbl = new Label(containingComposite, SWT.NONE);
		lbl.setText(Messages.SaveComponentsDialog_viewLabeltext);

		Composite comp= new Composite(containingComposite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns hold the table on the left and the button column on the right; zero margins
		// line the pair up with the label above.
		GridLayout layout= new GridLayout(2, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		comp.setLayout(layout);
		
		viewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER);
		viewer.setContentProvider(new MyContentProvider());
		viewer.setLabelProvider(new ROELabelProvider(
				ROSAuthorUI.getDefault().getLabelProvider()));
		
		// The set is the viewer input, and MyContentProvider turns it into an array, so row order
		// follows the set's iteration order.
		viewer.setInput(componentNodes);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         
		Composite buttons= new Composite(comp, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		buttons.setLayout(new GridLayout());
		
		Button selectAll= new Button(buttons, SWT.PUSH);
		selectAll.setText(Messages.SaveComponentsDialog_selectAllButtontext);
		selectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectAll.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setChecked(true);
			}
			
		});
		Button deselectAll= new Button(buttons, SWT.PUSH);
		deselectAll.setText(Messages.SaveComponentsDialog_deselectAllButtontext);
		deselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		deselectAll.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				setChecked(false);
			}

		});
		// Rows start checked, so pressing OK at once saves every component.
		setChecked(true);
		return containingComposite;
	}
	
	/**
	 * Sets the check state on each table item directly; getCheckedElements in okPressed reads
	 * these states back.
	 */
	private void setChecked(boolean checked) {
		TableItem[] items= viewer.getTable().getItems();
		for (int ix= 0; ix < items.length; ix++) {
			TableItem item= items[ix];
			item.setChecked(checked);
		}
	}
	protected void okPressed(){
		
		// Collected here because the table is disposed once super.okPressed closes the dialog.
		checkedElements = new HashSet();
		Object[] elements = viewer.getCheckedElements();
		for (int ix = 0; ix < elements.length; ix++) {
			checkedElements.add(elements[ix]);
		}
		super.okPressed();
	}
	
	public Set getCheckedComponentNodes(){
		return checkedElements;
	}
	
	private class MyContentProvider implements IStructuredContentProvider{

		/**
		 * The input must be a Set, as set by createDialogArea.
		 */
		public Object[] getElements(Object inputElement) {
			Set elements = (Set) inputElement;
			return elements.toArray();
		}

		public void dispose() {

		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
		} 
	
	}
}
