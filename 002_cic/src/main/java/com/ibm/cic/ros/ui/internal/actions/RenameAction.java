package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.viewers.CellEditor;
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

/**
 * An action to rename repositories, offerings, fixes, feature groups or features.
 *
 */
public class RenameAction extends ViewerAction implements Runnable {

    /** The name column is first and the only column */
    private static final String COL_NAME = "name"; //$NON-NLS-1$

    /** Set while a rename started by this action is in progress */
    private boolean isOkToEdit = false;


    /**
     * @param viewer
     * @param propertyName
     */
    public RenameAction(StructuredViewer viewer, String propertyName) {
        super(viewer, null);
        // Starts disabled until setEnabled(SelectionProperties) sees a single renamable selection.
        setEnabled(false);
        // Cell editing is installed once here, so the viewer must be a TreeViewer; any other
        // StructuredViewer fails with a ClassCastException.
        setupCellEditing();


        // F2 opens the editor only when no rename from this action is already open and the current
        // selection allows renaming.
        viewer.getControl().addKeyListener(new KeyAdapter() {
            /**
             * Starts editing when F2 is pressed, providing that the action is enabled
             *
             * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
             */
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    if (!isOkToEdit) {
                        if (isEnabled()) {
                            run();
                        }
                    }
                }
            }
        });
    }

    /**
     * @see com.ibm.cic.common.ui.internal.actions.ViewerAction#setEnabled(com.ibm.cic.common.ui.internal.SelectionProperties)
     */
    @Override
    public void setEnabled(SelectionProperties props) {

        // Stays false unless the single selected object is a renamable kind and passes its checks;
        // the label text changes only when enabling.
        boolean enabled = false;

        // Empty or multiple selections leave the action disabled, since only one element can be
        // edited at a time.
        if (props.isSingle()) {
            Object object = props.getHomogenousObject();
            if (object instanceof IRepository) {
                //can always rename repositories, read only or not
                setText(Messages.RenameAction_renameRepositoryText);
                enabled = true;
            } else if (object instanceof IOffering) {
                // Offerings, fixes, feature groups and features are renamable only outside
                // read-only repositories; repositories are the exception.
                if (!ROEModelUtils.isInReadonlyRepository(props.getSingleNode())) {
                    setText(Messages.RenameAction_renameOfferingText);
                    enabled = true;
                }
            } else if (object instanceof IFix) {
                if (!ROEModelUtils.isInReadonlyRepository(props.getSingleNode())) {
                    setText(Messages.RenameAction_renameFixText);
                    enabled = true;
                }
            } else if (object instanceof IFeatureGroup) {
                /* hidden groups cannot be renamed */
                if (!ROEModelUtils.isInReadonlyRepository(props.getSingleNode())
                        && !ROEModelUtils.isHiddenGroup(object)) {
                    setText(Messages.RenameAction_renameFeatureGroupText);
                    enabled = true;
                }

            } else if (object instanceof IFeature) {
                if (!ROEModelUtils.isInReadonlyRepository(props.getSingleNode())) {
                    setText(Messages.RenameAction_renameFeatureGroup);
                    enabled = true;
                }
            }
        }

        setEnabled(enabled);
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Re-checked here because run can be reached from F2 as well as from menus.
        if (!isEnabled()) {
            return;
        }

        // Must be set before editElement, because canModify refuses every edit while this flag is
        // false; the editor listener clears it on apply or cancel.
        isOkToEdit = true;
        // Only the first element is edited; enablement requires a single selection.
        ITreeNode selectedNode = (ITreeNode) getSelection().getFirstElement();
        /* always use the first column, since that is all there is */
        ((TreeViewer) getViewer()).editElement(selectedNode, 0);
    }

    /**
     * gets the editing declared and started
     */
    private void setupCellEditing() {
        final TreeViewer viewer = (TreeViewer) getViewer();
        /* identify which column info belongs to */
        viewer.setColumnProperties(new String[] { "name" }); //$NON-NLS-1$
        /* set up the widget that will be used to edit the text */
        final TextCellEditor nameEditor = new TextCellEditor(viewer.getTree());

        viewer.setCellEditors(new CellEditor[] { nameEditor });

        /* set up details on what information should populate the editor, and how to translate changes */ 
        viewer.setCellModifier(new ICellModifier() {


            // Gating on the flag means only run() can open the editor, not clicks or other viewer
            // triggers.
            public boolean canModify(Object element, String property) {
                if (isOkToEdit) {
                    return true;
                }
                return false;
            }


            public Object getValue(Object element, String property) {
                ITreeNode node = (ITreeNode) element;
                Object val = ROEModelAdapters.getInstance().read(node, ROEProperty.NAME);
                if (val == null) {
                    // A node without a name starts the editor empty rather than showing "null".
                    return ""; //$NON-NLS-1$
                }
                return val.toString();
            }


            public void modify(Object element, String property, Object value) {
                // The viewer may pass the tree Item instead of the element, so its data is
                // unwrapped first.
                if (element instanceof Item) {
                    element = ((Item) element).getData();
                }
                ITreeNode node = (ITreeNode) element;
                Object oldVal = ROEModelAdapters.getInstance().read(node, ROEProperty.NAME);
                // An unchanged name skips the write, so the component is not marked dirty.
                if (value.equals(oldVal)) {
                    /* if nothing has changed, do nothing */
                    return;
                }
                /* write the new name to the model */
                ROEModelAdapters.getInstance().write(node, ROEProperty.NAME, value);
                /* mark the node has changed in children */
                ContentWrapper.invalidate(node);

                viewer.update(node, null);

                // Renaming a child dirties its owning component so save actions can enable; with
                // no component node only the node itself is refreshed.
                ITreeNode componentNode = ROEModelUtils.getComponentNode(node);
                if (componentNode != null) {
                    ContentWrapper.setDirty(componentNode);
                    ContentWrapper.invalidate(componentNode);
                    viewer.update(componentNode, null);
                }
            }


        });

        /* each string must have some content - no blank names! */
        nameEditor.setValidator(new ICellEditorValidator() {


            public String isValid(Object value) {
                String name = (String) value;
                // Whitespace-only names are rejected too; a non-null message keeps the editor from
                // applying the value.
                if (name.trim().length() == 0) {
                    return Messages.RenameAction_emptyNameErrorText;
                }
                return null;
            }

        });

        nameEditor.addListener(new ICellEditorListener() {

            public void applyEditorValue() {
                // Clearing the flag on both apply and cancel lets the next F2 or run start another
                // rename.
                isOkToEdit = false;
            }


            public void cancelEditor() {
                isOkToEdit = false;
            }


            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            }
        });


    }
}
