/*
 * Confirms and deletes content components chosen in a tree. The static entry point keeps only the
 * nodes that hold content. It then either deletes them at once or first shows a dialog listing
 * them and deletes only on OK. Deletion runs as a cancellable operation in the workbench window.
 * It removes each component from its repository, then resets the node's dirty state and
 * invalidates its parent node.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeleteComponentsDialog extends TitleAreaDialog {
	/**
	 * Nodes whose objects are content; the dialog lists them, and the static method deletes the
	 * same list after OK.
	 */
	private List componentNodes;
	
	public DeleteComponentsDialog(Shell parentShell, List componentNodes) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.componentNodes = componentNodes;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.DeleteComponentsDialog_shellTitle);
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.DeleteComponentsDialog_dialogTitle);
		setMessage(Messages.DeleteComponentsDialog_dialogMessage);
		Composite top = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label lbl = new Label(top, SWT.NONE);
		lbl.setText(Messages.DeleteComponentsDialog_theseComponentsWillBeDeletedText); 
		// Read-only list of the components; the input is the node list, which the provider
		// unwraps.
		TableViewer viewer = new TableViewer(top, SWT.BORDER);
		viewer.setContentProvider(new MyContentProvider());
		viewer.setLabelProvider(new MyLabelProvider());
		viewer.setInput(componentNodes);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		lbl = new Label(top, SWT.NONE);
		lbl.setText(Messages.DeleteComponentsDialog_noteOnlyMetadataWillBeDeletedText); 
		
		return top;
	}
	
	private class MyContentProvider implements IStructuredContentProvider {
		/**
		 * Ignores the input and unwraps each node in componentNodes to its content object, keeping
		 * their order.
		 */
		public Object[] getElements(Object inputElement) {
			List list = new Vector();
			Iterator it = componentNodes.iterator();
			while (it.hasNext()) {
				ITreeNode node = (ITreeNode) it.next();
				IContent component = 
					(IContent) node.getObject();
				list.add(component);
			}
			return list.toArray(new Object[list.size()]);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	}
	
	private class MyLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) {
			if (element instanceof IOffering) {
				return 
					ROSAuthorUI.getDefault().getLabelProvider()
						.get(ROSAuthorUIImages.DESC_OFFERING_OBJ);
			}
			else if (element instanceof IFix) {
				return 
					ROSAuthorUI.getDefault().getLabelProvider()
						.get(ROSAuthorUIImages.DESC_FIX_OBJ);
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			return ROEModelUtils.createComponentLabel((IContent)element, false);
		}
	}
	
	/**
	 * Runs the deletion forked and cancellable with progress; exceptions from the operation are
	 * printed and a cancel is ignored, so the caller learns of neither.
	 */
	private static void busyWhileDeleting(final Shell shell, final List componentNodes) {

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InterruptedException {
				doDeleteComponents(shell, componentNodes, monitor);
			}
		};
		
		try {
			ROSAuthorUI.getActiveWorkbenchWindow().run(true, true, op);
		} 
		catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} 
		catch (InterruptedException e) {
			// handle cancel. Do nothing.
		}
	}
	
	private static void doDeleteComponents(Shell shell, List componentNodes, IProgressMonitor monitor)
			throws InterruptedException {
		// One unit per node; e.g. 4 nodes give 4 units.
		monitor.beginTask(Messages.DeleteComponentsDialog_deletingTaskName, componentNodes.size());
		try {
			Iterator it = componentNodes.iterator();
			while (it.hasNext()) {
				ITreeNode componentNode = (ITreeNode) it.next();
				doDeleteComponent(shell, componentNode);
				monitor.worked(1);
				// Cancel is checked only after each deletion, so the current component is
				// attempted before stopping and the rest are left.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		}
		finally {
			monitor.done();
		}
	}
	
	private static void doDeleteComponent(Shell shell, ITreeNode componentNode) {		
		// Node state changes only after deleteContent returns, so a failed delete leaves the node
		// as it was.
		IContent component = (IContent) componentNode.getObject();
		try {
			component.getRepository().deleteContent(component);
			ContentWrapper.resetDirty(componentNode);
			ContentWrapper.invalidate(componentNode.getParent());
		}
		catch (IOException e) {
			// A failure is printed and the loop goes on to the next component.
			System.out.println("Exception while deleting component " + component.getName()); //$NON-NLS-1$
		}
	}

	/**
	 * Displays the 'delete components' dialog, if needed, and deletes any
	 * selected components if the user clicks OK.
	 * 
	 * @param selection a collection of ITreeNode objects. Each one could be a component.
	 * @return <code>false</code> if the dialog was displayed and the user did not click OK.
	 *  Otherwise returns <code>true</code>.
	 * @param noDialog  if <code>true</code>, then the dialog is not displayed: all selected items
	 *  that are components will be deleted. 
	 */
	public static boolean deleteComponents(IStructuredSelection selection, boolean noDialog) {
		// Non-content nodes are dropped without notice; an empty result still goes through and
		// returns true.
		List componentNodes = new Vector();
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			ITreeNode node = (ITreeNode) it.next();
			Object content = node.getObject();
			if (content instanceof IContent) {
				componentNodes.add(node);
			}
		}
		
		// Display.getCurrent is non-null only on the UI thread, so this method must be called
		// there.
		Shell shell = Display.getCurrent().getActiveShell();
		
		if (noDialog) {
			busyWhileDeleting(shell, componentNodes);
		}
		else {
			DeleteComponentsDialog dlg = new DeleteComponentsDialog(shell, componentNodes);
			if (dlg.open() != Window.OK) {
				return false;
			}
			
			// The dialog holds the same list it showed, so exactly the listed components are
			// deleted.
			busyWhileDeleting(shell, dlg.componentNodes);
		}
		
		return true;
	}
}
