/*
 * Wizard page for choosing the features of the merged offering. It shows a four-column feature
 * tree above a details pane and a size-estimate section. Every time the page gains focus, the job
 * runs merge, is set as the viewer input so that Page2ContentProvider.inputChanged updates its
 * tree, and is then reset. configureViewer gives the provider's root group to the job and wires
 * selection to a stored single node, the details pages and the kind-editing action. A left click
 * on the selected row edits the kind column, and expanding a branch cancels an edit. createControl
 * must run before setFocus, because the viewer is created there.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductReadonlyDetailsPages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.actions.EditFeatureKindAction;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings({"nls","restriction"})
public class Page2SelectFeatures extends AbstractCicWizardPage implements IROSAuthorUIConstants {

    // Null until createTablePart runs from createControl.
    protected TreeViewer viewer;
    // Holds the node only when exactly one row is selected, otherwise null; the mouse handler
    // compares clicks against it.
    private ITreeNode selectedNode;

    private Label sizeRangeLabel;

    private EditFeatureKindAction editFeatureKindAction;
    // Each entry must be a ViewerAction, because the selection listener casts them to update their
    // enabled state.
    private Action[] selectionDependentActions;
    private MergeOfferingsJob moj;
    private DetailsPart detailPages;
    
	// The order must match Page2LabelProvider's column indexes 0 to 3, and the mouse handler edits
	// index 1 as the kind column.
	private ColumnDefinition[] columns = {
        new ColumnDefinition(Messages.Page2SelectFeatures_featureColumnHeader,
                        200, ROEProperty.NAME),
        new ColumnDefinition(Messages.Page2SelectFeatures_stateColumnHeader,
                        150, ROEProperty.KIND),
        new ColumnDefinition(Messages.Page2SelectFeatures_sizeColumnHeader, 80,
                        ROEProperty.SIZE),
        new ColumnDefinition(Messages.Page2SelectFeatures_productColumnHeader,
                        190, ROEProperty.PRODUCT) };


	public Page2SelectFeatures( FormToolkit toolkit, MergeOfferingsJob moj ) {
		this( Messages.Page2SelectFeatures_progressHint, toolkit, Messages.Page2SelectFeatures_description, moj ); 
	}

    protected Page2SelectFeatures( String id, FormToolkit toolkit, String description, MergeOfferingsJob moj ) {
        super(id, toolkit, description);
        this.moj = moj;
    }


    // setInput receives the same job object each time. JFace then passes the previous input as
    // oldInput, so only the first focus starts from the modifying offering and later ones apply
    // the added and removed lists.
    protected void setFocus() {
        moj.merge();

        viewer.setInput(moj);

        moj.reset(); //don't save any merges done for display
    }


	// The vertical sash puts the tree (weight 55) above a horizontal sash (weight 45), which
	// splits 50/50 between details and sizes.
	public void createControl(Composite parent) {
		Color sashColor = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		SashForm top = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		setControl(top);
		toolkit.adapt(top);
		top.setBackground(sashColor);

		createTablePart(top);

        SashForm lower = new SashForm(top, SWT.HORIZONTAL | SWT.SMOOTH );
        toolkit.adapt(lower);
        lower.setBackground(sashColor);
        lower.setLayoutData(createHorizontalFillData(-1));

		createDetailsPart(lower);
		createSizeEstimates(lower);

		lower.setWeights(new int[]{50,50});
		top.setWeights(new int[]{55,45});

		// Runs after all parts exist, because its selection listener drives detailPages.
		configureViewer();
		
		// The listeners registered above read these fields only when an event fires, so both must
		// be set before the user can select or click.
		editFeatureKindAction = new EditFeatureKindAction(viewer);

		selectionDependentActions = new Action[]{editFeatureKindAction};
	}

	private void createTablePart(Composite parent) {
		ScrolledComposite client = createCushionedSection(parent,
						Messages.Page2SelectFeatures_tableSectionTitle);

		viewer = new TreeViewer(client, SWT.MULTI | SWT.FULL_SELECTION
						| SWT.BORDER);
		Tree tree = viewer.getTree();
		client.setContent(tree);
		tree.setLayoutData(createFillData());
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);		

		for (int ix = 0; ix < columns.length; ix++) {
			addTreeColumn(tree, SWT.LEFT, columns[ix]);
		}
		viewer.setColumnProperties(ColumnDefinition
						.getColumnProperties(columns));
	}

	private void createSizeEstimates(Composite parent) {
		ScrolledComposite client = createCushionedSection(parent,
						Messages.Page2SelectFeatures_sizeSectionTitle);

		// fill
		Composite content = toolkit.createComposite(client);
		client.setContent(content);

		content.setLayout(createGridLayout(1, 0, 0, 0, 0, 0, 0));

        content.setLayoutData(createHorizontalFillData(-1));

        sizeRangeLabel = createLabelAndLabel(content, Messages.Page2SelectFeatures_sizeSectionSizeRangeLabel);
        sizeRangeLabel.setText("example size");
	}

    // The details part gets its pages from the read-only product details provider and changes them
    // only through the selection listener below.
    private void createDetailsPart(Composite parent) {

        ManagedForm mf = new ManagedForm(toolkit, null);

        detailPages = new DetailsPart(mf, parent, 0);

        final ProductReadonlyDetailsPages pageProvider = new ProductReadonlyDetailsPages();

        detailPages.setPageProvider(pageProvider);
    }
    
    
	// The content provider is created here, so each call gives the viewer and the job a fresh root
	// group.
	private void configureViewer() {

        Page2ContentProvider cp = new Page2ContentProvider();
        viewer.setContentProvider( cp );
		viewer.setLabelProvider(new Page2LabelProvider(ROSAuthorUI.getDefault().getLabelProvider(), viewer));

        // The job and the viewer now share one root group, so edits made by either side appear in
        // the other.
        moj.setNewRootGroup( cp.getRootGroup() );
        
		// Keeps selectedNode, the details pane and each selection-dependent action in step with
		// the current selection.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
					    SelectionProperties sp = new SelectionProperties((IStructuredSelection)event.getSelection());
					    if( sp.isSingle() ) {
					        selectedNode = sp.getSingleNode();
					    }
					    else {
					        selectedNode = null;
					    }

					    detailPages.selectionChanged(null, event.getSelection());

						// Each action decides its enabled state from the selection properties.
						for (int ix=0; ix<selectionDependentActions.length; ix++) {
							ViewerAction action = (ViewerAction)selectionDependentActions[ix];
							action.setEnabled(sp);
						}
					}
		});

		// Starts a kind edit only for a left button press on a row whose object is the same
		// instance as the stored single selection, and only while the action is enabled. Any other
		// press returns without effect.
		viewer.getTree().addMouseListener( new MouseAdapter() {

            public void mouseDown(MouseEvent e) {

                if( selectedNode == null ) {
                    return;
                }
                if( e.button != 1 ) {
                    return;
                }

                // Hit-tests the press position; a press on empty tree space finds no item and is
                // ignored.
                TreeItem ti = viewer.getTree().getItem(new Point( e.x, e.y ) );
                if( ti == null ) {
                    return;
                }

                ITreeNode tiNode = (ITreeNode)ti.getData();
                // Identity comparison, not equals, so only the very same model object counts as
                // the selected row.
                if( tiNode.getObject() != selectedNode.getObject() ) {
                    return;
                }
                if( editFeatureKindAction.isEnabled() ) {
                    editFeatureKindAction.runColumn(1);
                }
            }
        } );

		// Expanding a branch cancels any kind edit in progress; collapsing does nothing.
		viewer.addTreeListener( new ITreeViewerListener() {

            public void treeCollapsed(TreeExpansionEvent event) { }

            public void treeExpanded(TreeExpansionEvent event) {
                editFeatureKindAction.cancel();
            }
        } );

	}
}
