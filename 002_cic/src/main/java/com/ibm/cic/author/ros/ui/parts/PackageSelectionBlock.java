/*
 * A composite that shows repositories and their packages in a checkbox tree, with a horizontally
 * scrolling bar below it holding optional view-filter radios, Select All and Deselect All buttons,
 * and repository action buttons. Constructor flags decide whether the filters, the
 * Package/Recommended column headers and a Find Updates button are created. Construction order
 * matters: the tree viewer is built first because the action buttons are created around it, and
 * configureViewers runs last to install the content provider and listeners. The listeners keep the
 * remove-repository action enabled only for repository selections and recompute Find Updates
 * enablement whenever checks change. Callers reach the tree through getProductStoreViewer.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ActionButton;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductFragment;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.ros.ui.internal.actions.AddRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.RemoveRepositoryAction;
import com.ibm.cic.ros.ui.internal.basepages.PackageLabelProvider;
import com.ibm.cic.ros.ui.internal.getpkgs.FindUpdatesAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackageSelectionBlock extends Composite {

	private FormToolkit toolkit;
	private Composite filterSelectRepositoryComposite;
	private CheckboxTreeViewer productStoreViewer;
	private ProductContentProvider productContentProvider;
	private IAction addRepositoryAction;
	private IAction removeRepositoryAction;
	private IAction findUpdatesAction;
	private Button deselectAllBtn;
	private Button selectAllBtn;
	/**
	 * showFilters also goes to the ProductContentProvider constructor, not only to the filter
	 * widgets.
	 */
	private boolean showFilters;
	private boolean useColumns;
	private boolean showUpdate;

	public PackageSelectionBlock(Composite parent, int style, FormToolkit toolkit, boolean showFilters, boolean useColumns, boolean showUpdate) {
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new GridLayout(1, true));
		this.toolkit = toolkit;
		this.showFilters = showFilters;
		this.useColumns = useColumns;
		this.showUpdate = showUpdate;
		createControls(this, style);
	}
	
	/**
	 * Leaves out the Find Updates button.
	 */
	public PackageSelectionBlock(Composite parent, int style, FormToolkit toolkit, boolean showFilters, boolean useColumns) {
		this(parent, style, toolkit, showFilters, useColumns, false);
	}

	/**
	 * Turns on filters and column headers, without Find Updates.
	 */
	public PackageSelectionBlock(Composite parent, int style, FormToolkit toolkit) {
		this(parent, style, toolkit, true, true);
	}

	/**
	 * The viewer must exist before the button bar, because createRepositories hands
	 * productStoreViewer to each action. configureViewers comes after both, because its listeners
	 * use removeRepositoryAction and findUpdatesAction.
	 */
	private void createControls(Composite parent, int style) {
		createProductStoreViewer(parent);
		filterSelectRepositoryComposite = createFilterSelectRepositoryComposite(parent);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		filterSelectRepositoryComposite.setLayoutData(data);
		configureViewers();
	}

	/**
	 * Lays out a label and two radio buttons in three columns. Each radio switches the provider
	 * between all versions and latest-only, then refreshes so the viewer asks the provider for its
	 * children again.
	 */
	private Composite createFilters(Composite main) {
		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		comp.setLayout(layout);
		
		Label showLbl = new Label(comp, SWT.NONE);
		showLbl.setText(Messages.PackageSelectionBlock_Show);
		Button allBtn = new Button(comp, SWT.RADIO | SWT.FLAT);
		allBtn.setText(Messages.PackageSelectionBlock_All);
		allBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				productContentProvider.setShowLatestOnlyView(false);
				productStoreViewer.refresh();
			}
		});
		
		Button recBtn = new Button(comp, SWT.RADIO | SWT.FLAT);
		recBtn.setText(Messages.PackageSelectionBlock_Recommended);
		recBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				productContentProvider.setShowLatestOnlyView(true);
				productStoreViewer.refresh();
			}
		});
		// A programmatic setSelection does not fire widgetSelected, so the initial view mode is
		// whatever the content provider starts with.
		recBtn.setSelection(true);
		return comp;
	}

	private Composite createFilterSelectRepositoryComposite(Composite parent) {
		// With only horizontal scrolling, the bar scrolls sideways when the window is narrower
		// than its buttons.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL);
		sc.setBackground(parent.getBackground());
		sc.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Composite main = new Composite(sc, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		main.setLayout(layout);

		// Without filters, only two of the three grid cells are filled, so the select group takes
		// the first cell.
		if (showFilters) {
			Composite filters = createFilters(main);
			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = SWT.LEFT;
			filters.setLayoutData(data);
		}
		
		Composite select = createSelect(main);
		GridData data = new GridData();
		data= new GridData();
		data.grabExcessHorizontalSpace = true;
		// The filters, the select group and the repository buttons each grab spare width and are
		// aligned left, center and right, so together they spread across the bar.
		data.horizontalAlignment = SWT.CENTER;
		select.setLayoutData(data);
		
		Composite repos = createRepositories(main);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.RIGHT;
		repos.setLayoutData(data);
				
		sc.setContent(main);
		// The content is sized to its preferred size and the same size becomes the minimum, so a
		// scrollbar appears below that width; setExpandHorizontal stretches the content when more
		// room is available.
		main.setSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		return sc;
	}

	private void configureViewers() {
		PackageLabelProvider productLabelProvider = new PackageLabelProvider(ROSAuthorUI.getDefault().getLabelProvider(), productStoreViewer.getControl());
		ProductSorter productSorter = new ProductSorter();
		productContentProvider = new ProductContentProvider(false, showFilters);
		productStoreViewer.setContentProvider(productContentProvider);
		productStoreViewer.setLabelProvider(productLabelProvider);
		productStoreViewer.setSorter(productSorter);
		// Remove is enabled only when the selection is homogenous and its common object is a
		// ProductRepository; every other selection disables it.
		productStoreViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				SelectionProperties sp = new SelectionProperties(event.getSelection());
				if (sp.isHomogenous()) {
					Object obj = sp.getHomogenousObject();
					if (obj instanceof ProductRepository) {
						removeRepositoryAction.setEnabled(true);						
						return;
					}
				}
				removeRepositoryAction.setEnabled(false);
			}
		});
        productStoreViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Checking or unchecking a repository or fragment node expands its whole subtree
                // first, so the descendant items exist when setSubtreeChecked copies the state
                // down to them.
                ITreeNode node = (ITreeNode) event.getElement();
                boolean state = event.getChecked();
                if (node.getObject() instanceof ProductRepository || node.getObject() instanceof ProductFragment) {
					productStoreViewer.expandToLevel(node, TreeViewer.ALL_LEVELS);
                    productStoreViewer.setSubtreeChecked(node, state);
                }
				// findUpdatesAction exists only when showUpdate is set; after each check change
				// its enablement is recomputed from every checked element in the tree.
				if (findUpdatesAction != null) {
					SelectionProperties sp = new SelectionProperties(getProductStoreViewer().getCheckedElements());
					((ViewerAction) findUpdatesAction).setEnabled(sp);
				}
            }
        });
	}

	private void createProductStoreViewer(Composite parent) {
		Tree tree = new Tree(parent, SWT.CHECK | SWT.BORDER);
		TableLayout layout = new TableLayout();
		tree.setLayout(layout);

		if (useColumns) {
			tree.setHeaderVisible(true);
			// The weights give the package column 85 parts and the recommended column 15 parts of
			// the tree's width.
			String[] HEADINGS = { Messages.PackageSelectionBlock_Package, Messages.PackageSelectionBlock_Recommended };
			
			layout.addColumnData(new ColumnWeightData(85, true));
			TreeColumn packageColumn = new TreeColumn(tree, SWT.NONE);
			packageColumn.setText(HEADINGS[0]);
			packageColumn.setAlignment(SWT.LEFT);
			packageColumn.setResizable(true);
			
			layout.addColumnData(new ColumnWeightData(15, true));
			TreeColumn recommendedColumn = new TreeColumn(tree, SWT.NONE);
			recommendedColumn.setText(HEADINGS[1]);
			recommendedColumn.setAlignment(SWT.LEFT);
			recommendedColumn.setResizable(true);
		}
		
		// The viewer wraps the tree built above, so the columns and TableLayout set up here stay
		// in effect.
		productStoreViewer = new CheckboxTreeViewer(tree);
		productStoreViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	private Composite createRepositories(Composite main) {
		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		comp.setLayout(layout);

		// Both repository actions are bound to the viewer. Remove's enablement is afterwards
		// driven by the selection listener, and Find Updates starts disabled until something is
		// checked.
		addRepositoryAction = new AddRepositoryAction(productStoreViewer);
		removeRepositoryAction = new RemoveRepositoryAction(productStoreViewer);
		addActionPushButton(comp, addRepositoryAction);
		addActionPushButton(comp, removeRepositoryAction);
		if (showUpdate) {
			findUpdatesAction = new FindUpdatesAction(productStoreViewer);
			findUpdatesAction.setEnabled(false);
			addActionPushButton(comp, findUpdatesAction);
		}
		return comp;
	}
	
	/**
	 * ActionButton builds a push button for the action using the form toolkit; the button fills
	 * its grid cell horizontally.
	 */
	private void addActionPushButton(Composite parent, IAction action) {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);		
		ActionButton ab = new ActionButton(parent, action, toolkit, SWT.PUSH, false);
		ab.getButton().setLayoutData(gd);
	}
	
	private Composite createSelect(Composite main) {
		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		comp.setLayout(layout);
		
		selectAllBtn = new Button(comp, SWT.PUSH | SWT.FLAT);
		selectAllBtn.setText(Messages.PackageSelectionBlock_SelecteAll);
		// Select All expands everything first so all items are created before they are checked.
		// Setting the selection to itself makes the viewer report the current selection to its
		// listeners again.
		selectAllBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				productStoreViewer.expandAll();
				productStoreViewer.setAllChecked(true);
				productStoreViewer.setSelection(productStoreViewer.getSelection());
			}
		});
		
		
		// Deselect All clears every check without expanding, then reports the current selection to
		// listeners in the same way.
		deselectAllBtn = new Button(comp, SWT.PUSH | SWT.FLAT);
		deselectAllBtn.setText(Messages.PackageSelectionBlock_DeselectAll);
		deselectAllBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				productStoreViewer.setAllChecked(false);
				productStoreViewer.setSelection(productStoreViewer.getSelection());
			}
		});
		
		return comp;
	}
	
	/**
	 * Returns the live viewer, so callers can read checked elements or attach their own listeners.
	 */
	public CheckboxTreeViewer getProductStoreViewer() {
		return productStoreViewer;
	}

}
