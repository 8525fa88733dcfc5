/*
 * Lets the user edit a selected tree node's name (column 0) or feature kind (column 1) in place.
 * The constructor installs a text editor and a read-only combo on the tree, one shared cell
 * modifier, and an F3 key listener. run and runColumn set the isEditing flag and start an edit,
 * the modifier refuses edits unless that flag is set, and the apply and cancel listeners of both
 * editors clear it again. Feature kinds pass through the combo as indexes into fkList, so getValue
 * and modify convert in opposite directions.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Item;

public class EditFeatureKindAction extends ViewerAction implements Runnable {
	/**
	 * Set only by runColumn and cleared when either editor applies or cancels, so canModify
	 * rejects edits that were not started through this action.
	 */
	private boolean isEditing = false;
	/**
	 * Fixes the order of the combo's entries: a kind's position in this list is the value the
	 * combo works with, so the combo items and the conversions in getValue and modify all depend
	 * on this same order.
	 */
	private List fkList = new ArrayList();
	
	public EditFeatureKindAction(StructuredViewer viewer) {
		super(viewer, null);
		fkList.add(FeatureKind.REQUIRED_NOT_VISIBLE); 
		fkList.add(FeatureKind.REQUIRED_VISIBLE); 
		fkList.add(FeatureKind.OPTIONAL_NOT_SELECTED); 
		fkList.add(FeatureKind.OPTIONAL_SELECTED); 
		fkList.add(FeatureKind.NOT_A_FEATURE_KIND); 
		setEnabled(false);
		setupCellEditing();
		viewer.getControl().addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {
		        // F3 starts editing the kind column of the selected node, but only while the
		        // action is enabled.
		        if (e.keyCode == SWT.F3) {
		            if(EditFeatureKindAction.this.isEnabled()) {
		                runColumn(1);
		            }
		        }
		    }
		});
	}

	@Override
	public void setEnabled(SelectionProperties sp) {
		setEnabled(sp.isSingle());
	}

	public void run() {
		if (!isEnabled()) {
			return;
		}
		
		runColumn(1);
	}

	public void runColumn(int col) {
		// Recomputes enablement from the current selection, whichever path called this, so only a
		// single selected node can be edited.
		setEnabled(new SelectionProperties( getSelection()));
		if(!isEnabled()) {
			return;
		}
		
		isEditing = true;
		
		ITreeNode selectedNode = (ITreeNode) getSelection().getFirstElement();
		
		((TreeViewer)getViewer()).editElement(selectedNode, col);

	}

	private String [] getFeatureKindStringArray() {
		
		String [] kinds = new String[fkList.size()];
		int ix = 0;
		FeatureKind fk = null;
		
		for (Iterator it = fkList.iterator(); it.hasNext();) {
			fk = (FeatureKind) it.next();
			kinds[ix++] = fk.getDisplayName();
		}
		
		return kinds;
	}

	private void setupCellEditing() {
		final TreeViewer viewer = (TreeViewer) getViewer();

		TextCellEditor nameEditor = new TextCellEditor(viewer.getTree());
		ComboBoxCellEditor kindEditor = new ComboBoxCellEditor(viewer.getTree(), getFeatureKindStringArray(), SWT.DROP_DOWN | SWT.READ_ONLY);

		// The array index is the column index: column 0 gets the name editor and column 1 gets the
		// kind combo.
		CellEditor[] editors = new CellEditor[4];
		editors[0] = nameEditor;
		editors[1] = kindEditor;
		
		viewer.setCellEditors(editors);
		
		viewer.setCellModifier(new ICellModifier() {

			public boolean canModify(Object element, String property) {
				if (!EditFeatureKindAction.this.isEditing) {
					return false;
				}
				
				ITreeNode node = (ITreeNode)element;

				// A node is read-only when both it and its parent are hidden.
				if (node.getBoolProperty(ROEProperty.IS_HIDDEN) && node.getParent().getBoolProperty(ROEProperty.IS_HIDDEN)) {
					return false;
				}

				if (getROEProperty(property) == null) {
					return false;
				}

				return true;
			}

			public Object getValue(Object element, String property) {
				ITreeNode node = (ITreeNode) element;
				
				Object value = null;
				
				value = ROEModelAdapters.getInstance().read(node, getROEProperty(property));
				
				if (value == null) {
					return "";
				}
				else if (value instanceof FeatureKind) {
					// The combo expects an Integer index, so a kind is replaced by its position in
					// fkList; for example, OPTIONAL_SELECTED becomes 3.
					return new Integer(fkList.indexOf(value));
				}
				else {
					return value.toString();
				}
			}

			public void modify(Object element, String property, Object value) {
				
				// The viewer may pass the tree item rather than the model element, so the item's
				// data is unwrapped first.
				if (element instanceof Item) {	
					element = ((Item) element).getData();	
				}			
				
				ITreeNode node = (ITreeNode) element;

				Property roeProperty = getROEProperty(property);
				if (roeProperty == ROEProperty.KIND) {
					// Turns the combo's Integer index back into the FeatureKind at that position;
					// for example, 0 gives REQUIRED_NOT_VISIBLE.
					value = fkList.get(((Integer)value).intValue());
				}

				ROEModelAdapters.getInstance().write(node, roeProperty, value);

				viewer.refresh();
			}
			
			private Property getROEProperty(String p) {
				if (ROEProperty.NAME.equals(p)) {
					return ROEProperty.NAME;
				}
				else if (ROEProperty.KIND.equals(p)) {
					return ROEProperty.KIND;
				}
				else {
					return null;
				}
			}
		});
		
		
		nameEditor.setValidator(new ICellEditorValidator() {

			public String isValid(Object value) {
				String txt = (String)value;
				// A name that is empty or only whitespace is rejected with an error message, and a
				// null return means the name is valid.
				if(txt.trim().length() == 0) {
					return Messages.EditFeatureKindAction_badFeatureNameText;
				}
				return null;
			}
		});
		
		nameEditor.addListener(new ICellEditorListener() {

			public void applyEditorValue() {
				EditFeatureKindAction.this.isEditing = false;
				
			}

			public void cancelEditor() {
				EditFeatureKindAction.this.isEditing = false;
				
			}

			public void editorValueChanged(boolean oldValidState,
					boolean newValidState) {
			}
		});
		
		
		kindEditor.setValidator(new ICellEditorValidator() {

			public String isValid(Object value) {
				return null;
			}
		});
		
		kindEditor.addListener(new ICellEditorListener() {

			public void applyEditorValue() {
				EditFeatureKindAction.this.isEditing = false;
				
			}

			public void cancelEditor() {
				EditFeatureKindAction.this.isEditing = false;
				
			}

			public void editorValueChanged(boolean oldValidState,
					boolean newValidState) {
			}
		});
		
	}

	/**
	 * Cancels an active edit on the tree and does nothing when no edit was started through
	 * runColumn.
	 */
	public void cancel() {
		
		if (isEditing) {
			TreeViewer viewer = (TreeViewer)getViewer();
			viewer.cancelEditing();
		}
		
	}
	
}
