/*
 * Builds the master section of a form: a tree viewer over the default repository group, with a
 * toolbar, a right-click menu of enabled actions, a feature-kind popup, drag and drop, and
 * clipboard cut, copy and paste. The constructor lays out the widgets and menus, but configure()
 * must run next to create the actions, open the default repositories and install the content
 * provider, because the menu listeners read action fields that configure() fills. Viewer
 * selections are forwarded to the managed form and also drive the enablement of each
 * selection-sensitive action. Component nodes reported dirty by the content provider are tracked
 * in a set, and the view is told whenever the overall dirty flag flips. On close,
 * promptToSaveOnClose splits the dirty nodes into ones to save and ones to revert, and doSave then
 * carries out both.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.author.core.internal.operations.OpenDefaultRepositoriesOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.actions.ActionButton;
import com.ibm.cic.common.ui.internal.actions.ViewerAction;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.viewers.INodeProvider;
import com.ibm.cic.common.ui.internal.views.AbstractCicView;
import com.ibm.cic.ros.ui.internal.actions.AddFeatureGroupAction;
import com.ibm.cic.ros.ui.internal.actions.AddRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.AggregateOfferingsAction;
import com.ibm.cic.ros.ui.internal.actions.BaseSaveAction;
import com.ibm.cic.ros.ui.internal.actions.ChangeFeatureKindAction;
import com.ibm.cic.ros.ui.internal.actions.CloneOfferingsAction;
import com.ibm.cic.ros.ui.internal.actions.CopyComponentsAction;
import com.ibm.cic.ros.ui.internal.actions.DeleteComponentsAction;
import com.ibm.cic.ros.ui.internal.actions.FlattenFeatureGroupAction;
import com.ibm.cic.ros.ui.internal.actions.GarbageCollectRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.HideFeatureAction;
import com.ibm.cic.ros.ui.internal.actions.RecommendOfferingAction;
import com.ibm.cic.ros.ui.internal.actions.RefreshViewerAction;
import com.ibm.cic.ros.ui.internal.actions.RemoveRepositoryAction;
import com.ibm.cic.ros.ui.internal.actions.RenameAction;
import com.ibm.cic.ros.ui.internal.actions.SaveAction;
import com.ibm.cic.ros.ui.internal.actions.SaveAllAction;
import com.ibm.cic.ros.ui.internal.dialogs.SaveComponentsDialog;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROEDragSourceAdapter;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROEDropTargetAdapter;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROETransfer;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROETreeCopyAction;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROETreeCutAction;
import com.ibm.cic.ros.ui.internal.dragdropcopy.ROETreePasteAction;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.providers.ROEContentProvider;
import com.ibm.cic.ros.ui.internal.providers.ROELabelProvider;
import com.ibm.cic.ros.ui.internal.providers.ROESorter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Registers itself with the viewer for selection and open events and with the content provider for
 * dirty events; its ISaveablePart2 methods report on and act upon the dirty set kept here.
 */
public class MasterPart extends SectionPart 
implements ISelectionChangedListener, 
IOpenListener,
ROEContentProvider.IDirtiedListener,
ISaveablePart2
{
	private TreeViewer viewer;
	private FeatureKindPopup featureKindPopup;

	/**
	 * Actions whose enabled state is recomputed from every new selection; built in createActions,
	 * so it stays null until configure has run.
	 */
	private List selectionEnabledActions;
	
	/**
	 * After each update through setViewPartDirty, isDirty is true exactly when this set is
	 * non-empty.
	 */
	private Set dirtyComponentNodes; //member of the main component tree
	/**
	 * Cached flag so the view's dirty event fires only on a change, not on every node event.
	 */
	private boolean isDirty;
	private AbstractCicView viewPart;
	private Clipboard clipboard;
	
	/**
	 * Set by promptToSaveOnClose when the user confirms and consumed by doSave; both are null
	 * before that and after a cancel.
	 */
	private Collection toBeSaved = null;
	private Collection toBeReverted = null;
	
	public MasterPart(Composite parent, FormToolkit toolkit, int style, AbstractCicView viewPart) {
		super(parent, toolkit, style);
		this.viewPart = viewPart;
		// Here this only allocates the empty dirty set: isDirty starts false, so no dirty event is
		// fired and viewPart is not yet needed.
		resetDirtyness();
		// One clipboard shared by the cut, copy and paste actions; it is released in dispose().
		clipboard = new Clipboard(parent.getDisplay());
				
		Section section = getSection();
		section.setText(Messages.MasterPart_masterSectionText);
		// create the toolbar
		ToolBar toolBar = new ToolBar (section, SWT.FLAT);
		// The toolbar becomes the section's text client, which is how fillToolBar finds it again
		// later.
		toolkit.adapt (toolBar, true, true);
		section.setTextClient (toolBar);
		
		section.setDescription(Messages.MasterPart_mastersectionDescription);
		section.clientVerticalSpacing = 4;
		section.marginWidth = 5;
		section.marginHeight = 5;
		
		
		Composite masterArea = toolkit.createComposite(section);
		section.setClient(masterArea);
		masterArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		masterArea.setLayout(new GridLayout());
		// MULTI allows multi-node selections, which SelectionProperties and the actions then have
		// to handle.
		viewer = new TreeViewer(masterArea, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		Control control = viewer.getControl();		
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.adapt(control, true, true);
		viewer.addSelectionChangedListener(this);
		viewer.addOpenListener(this);
		MenuManager popupMenuManager = new MenuManager();
	    // The context menu is emptied and rebuilt on every show, so it only ever lists the actions
	    // enabled for the current selection.
	    popupMenuManager.setRemoveAllWhenShown(true);
	    popupMenuManager.addMenuListener(new IMenuListener() {
	      public void menuAboutToShow(IMenuManager manager) {
	    	  fillRightClickMenu(manager);
	      }
	    });
	    Control viewerControl = viewer.getControl();
	    Menu menu = popupMenuManager.createContextMenu(viewerControl);
	    viewerControl.setMenu(menu);
	    // Feature-kind popup on the same viewer, filled afresh through fillLeftClickMenu each time
	    // it is shown.
	    featureKindPopup = new FeatureKindPopup(viewer);
	    featureKindPopup.addMenuListener(new IMenuListener() {
	      public void menuAboutToShow(IMenuManager manager) {
	    	  fillLeftClickMenu(manager);
	      }
	    });
	}//MasterPart
	
	
	//========================================================================

	@Override
	public void dispose() {
		// The clipboard is created by this part, so it is disposed here before the section itself.
		clipboard.dispose();
		super.dispose();
	}
	
	//=========================================================================
	public void configure () {
		// Order matters: the actions must exist before the toolbar buttons are made and before
		// saveAction is registered as a dirtied listener below.
		createActions();
		fillToolBar();
		openDefaultRepositories();
		ROEContentProvider contentProvider = new ROEContentProvider(viewer, true, true, 7);
		// saveAction must implement IDirtiedListener or this cast throws; it hears dirty changes
		// alongside this part.
		contentProvider.addDirtiedListener((ROEContentProvider.IDirtiedListener )saveAction); 
		contentProvider.addDirtiedListener(this);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ROELabelProvider(ROSAuthorUI.getDefault().getLabelProvider()));
		viewer.setSorter(new ROESorter());
		// Input is set only after the content, label and sorter providers are installed so the
		// first fill uses them.
		viewer.setInput(RepositoryGroup.getDefault());
		// On each selection, one SelectionProperties is built and every action in
		// selectionEnabledActions recomputes its enabled state from it; for example, an empty
		// selection is passed on to each action the same way.
		viewer.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent event) {
				SelectionProperties sp = new SelectionProperties((IStructuredSelection )event.getSelection());
				for(Iterator it = selectionEnabledActions.iterator(); it.hasNext();) {
					IAction action = (IAction )it.next();
					((ViewerAction )action).setEnabled(sp);
				}
			}
		});
		
		setupCopyStuff(viewer);
		
		// Needs renameAction, so it must come after createActions.
		slowRenameHandler = new SlowDoubleClickHandler(viewer, renameAction);

	}//configure
	
	protected SlowDoubleClickHandler slowRenameHandler;

	//=========================================================
	private IAction addRepositoryAction;
	private IAction removeRepositoryAction;
	private IAction garbageCollectRepositoryAction;
	private IAction refreshViewAction;
	
	private IAction saveAllAction;
	private IAction saveAction;

	private IAction copyOfferingsAction;
	private IAction cloneOfferingsAction;
	private IAction aggregateOfferingsAction;
	private IAction deleteOfferingAction;
	private IAction recommendOfferingAction;
	
	private IAction addGroupAction;
	private IAction flattenGroupAction;
	private IAction hideFeatureAction;


	private IAction renameAction;
	private IAction roeTreeCutAction;
	private IAction roeTreeCopyAction;
	private IAction roeTreePasteAction;
	
	private IAction fkOptPreselAction;
	private IAction fkOptUnselAction;
	private IAction fkReqVisAction;
	private IAction fkReqInvisAction;
	/**
	 * Fifteen actions go into the selection-driven list; add repository, refresh, save all and the
	 * four feature-kind actions are kept out of it and are not re-enabled on selection changes.
	 */
	protected void createActions () {
		addRepositoryAction = new AddRepositoryAction(viewer);
		refreshViewAction = new RefreshViewerAction(viewer);
		saveAllAction = new SaveAllAction(viewer);

		
		List sea = new Vector();
		sea.add(roeTreeCutAction = new ROETreeCutAction(viewer, clipboard));
		sea.add(roeTreeCopyAction = new ROETreeCopyAction(viewer, clipboard));
		sea.add(roeTreePasteAction = new ROETreePasteAction(viewer, clipboard));
		sea.add(renameAction = new RenameAction(viewer, "name")); //$NON-NLS-1$
		sea.add(addGroupAction = new AddFeatureGroupAction(viewer));
		sea.add(flattenGroupAction = new FlattenFeatureGroupAction(viewer));
		sea.add(hideFeatureAction = new HideFeatureAction(viewer));
		sea.add(copyOfferingsAction = new CopyComponentsAction(viewer));
		sea.add(cloneOfferingsAction = new CloneOfferingsAction(viewer));
		sea.add(aggregateOfferingsAction = new AggregateOfferingsAction(viewer));
		sea.add(saveAction = new SaveAction(viewer));
		sea.add(recommendOfferingAction = new RecommendOfferingAction(viewer));
		sea.add(deleteOfferingAction = new DeleteComponentsAction(viewer));
		sea.add(removeRepositoryAction = new RemoveRepositoryAction(viewer));
		sea.add(garbageCollectRepositoryAction = new GarbageCollectRepositoryAction(viewer));
		selectionEnabledActions = sea;
		
		fkOptPreselAction = new ChangeFeatureKindAction.OptionalSelected(viewer);
		fkOptUnselAction = new ChangeFeatureKindAction.OptionalNotSelected(viewer);
		fkReqVisAction = new ChangeFeatureKindAction.RequiredVisible(viewer);
		fkReqInvisAction = new ChangeFeatureKindAction.RequiredNotVisible(viewer);
	}//createActions
	
	/**
	 * Relies on createActions having run and on the toolbar stored as the section's text client by
	 * the constructor.
	 */
	protected void fillToolBar () {
		ToolBar toolBar = (ToolBar)getSection().getTextClient();
		new ActionButton(toolBar, saveAllAction, SWT.PUSH);
		new ActionButton(toolBar, saveAction, SWT.PUSH);
		new ActionButton(toolBar, hideFeatureAction, SWT.PUSH);
		new ActionButton(toolBar, addGroupAction, SWT.PUSH);
		new ActionButton(toolBar, flattenGroupAction, SWT.PUSH);
		new ActionButton(toolBar, addRepositoryAction, SWT.PUSH);
		new ActionButton(toolBar, removeRepositoryAction, SWT.PUSH);
		new ActionButton(toolBar, garbageCollectRepositoryAction, SWT.PUSH);
		new ActionButton(toolBar, refreshViewAction, SWT.PUSH);
	}//fillToolBar
	
	private void openDefaultRepositories() {
		IRunnableWithProgress job = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				new OpenDefaultRepositoriesOperation().execute(monitor);
			}
		};
		try {
			// Runs the operation on the UI thread (fork false) with no cancel button; any failure
			// is printed and swallowed so configure carries on.
			viewPart.getSite().getWorkbenchWindow().run(false, false, job);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	//=========================================================================
	

	
	private void setupCopyStuff(TreeViewer viewer) {
		// Drag and drop allows both copy and move, using the single ROE transfer type for each
		// direction.
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		ROETransfer fTransfer = ROETransfer.getInstance();
		Transfer[] transfers= new Transfer[] {fTransfer};
        viewer.addDragSupport(operations, transfers, new ROEDragSourceAdapter(viewer));
        viewer.addDropSupport(operations, transfers, new ROEDropTargetAdapter(viewer));
        
        viewer.getTree().addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		// Escape cancels a pending cut in the cut action.
        		if (e.keyCode == SWT.ESC) {
       				((ROETreeCutAction )roeTreeCutAction).cancel();
       			}
        	}
        });
	}	
	public TreeViewer getViewer(){
		return viewer;
	}
	
	public void selectionChanged(SelectionChangedEvent e) {
		// Forwards the viewer selection to the managed form so the form's other parts see the same
		// selection.
		getManagedForm().fireSelectionChanged(this, e.getSelection());
	}
	
	//fills the feature kind popup menu
	public void fillLeftClickMenu(IMenuManager manager) {
		manager.add(fkOptPreselAction);
		manager.add(fkOptUnselAction);
		manager.add(fkReqVisAction);
		manager.add(fkReqInvisAction);
		manager.add(new Separator());

		// Adds a textless clone of the hide action after the separator.
		manager.add(((ViewerAction )hideFeatureAction).createTextlessClone());
		
		//check radio buttons based on selected feature
		FeatureKind fk = FeatureKind.NOT_A_FEATURE_KIND;
		ISelection selection = viewer.getSelection();
		if (!selection.isEmpty()) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			// Assumes every selected element is an ITreeNode.
			ITreeNode node = (ITreeNode )ssel.getFirstElement();
			Object object = node.getObject();
			if (object instanceof IFeatureBase) {
				fk = ((IFeatureBase )object).getKind();
			}
		}
		fkOptPreselAction.setChecked(fk == FeatureKind.OPTIONAL_SELECTED);
		fkOptUnselAction.setChecked(fk == FeatureKind.OPTIONAL_NOT_SELECTED);
		fkReqVisAction.setChecked(fk == FeatureKind.REQUIRED_VISIBLE);
		fkReqInvisAction.setChecked(fk == FeatureKind.REQUIRED_NOT_VISIBLE);
	}//fillLeftClickMenu
	
	//fills the tree's context menu with the enabled actions
	public void fillRightClickMenu (IMenuManager manager) {
		// Five groups, each preceded by a separator only when needed, with only enabled actions
		// added; the trailing "additions" separator is always appended.
		addActionGroup(manager, new IAction [] {
				roeTreeCopyAction,
				roeTreeCutAction,
				roeTreePasteAction,
				renameAction
		});
		addActionGroup(manager, new IAction [] {
				copyOfferingsAction,
				cloneOfferingsAction,
				aggregateOfferingsAction
		});			
		addActionGroup(manager, new IAction [] {
				addGroupAction,
				flattenGroupAction,
				hideFeatureAction
		});
		addActionGroup(manager, new IAction [] {
				saveAction,
				saveAllAction, 
				recommendOfferingAction,
				deleteOfferingAction,
		});
		addActionGroup(manager, new IAction [] {
				addRepositoryAction,
				removeRepositoryAction,
				garbageCollectRepositoryAction
		});
		manager.add(new Separator ("additions")); //$NON-NLS-1$
	}
	/**
	 * A separator is added only when the menu already has items and the last is not a separator.
	 * For example, if the first group adds nothing, the second adds no leading separator; if it
	 * then adds copy, the third group starts with one.
	 */
	private void addActionGroup(IMenuManager manager, IAction [] actions) {
		int num = manager.getItems().length;
		if (num > 0 &&
				! (manager.getItems()[num-1] instanceof Separator)) {
			manager.add(new Separator());
		}
		for(int ix = 0; ix < actions.length; ++ix) {
			IAction action = actions[ix];
			addIfEnabled(manager, action);
		}
	}
	private void addIfEnabled(IMenuManager manager, IAction action) {
		if (action.isEnabled()) {
			manager.add(action);
		}
	}
	
	//========================================================================
	public void open (OpenEvent openevent) {
		// Only a single-node selection is handled; a collapsed node is expanded by one level and
		// an already expanded one is left alone.
		SelectionProperties sp = new SelectionProperties (viewer.getSelection());
		if (!sp.isSingle()) return;
		ITreeNode node = sp.getSingleNode();
		if (!viewer.getExpandedState(node)) {
			viewer.expandToLevel(node, 1);
		}
	}//open
	
	//========================================================================
	
	private void refreshViewer() {
		//refresh synchronously on the UI thread
		viewer.getControl().getDisplay().syncExec(new Runnable () {
			public void run() {
				viewer.refresh();
			}//run		
		});
	}
	//========================================================================
	private void resetDirtyness() {
		// Always replaces the set, but fires a dirty change only if the part was dirty before.
		dirtyComponentNodes = new HashSet();
		if (isDirty) {
			isDirty = false;
			viewPart.fireDirtyChanged();
		}
	}

	/**
	 * Fires only on a transition; for example, a second dirty node keeps isDirty true and fires
	 * nothing, and the event is sent through the shell's display with syncExec.
	 */
	private void setViewPartDirty(boolean dirty) {
		boolean doFire = false;
		if (dirty && !isDirty) {
			isDirty = true;
			doFire = true;
		} else if (!dirty && isDirty) {
			isDirty = false;
			doFire = true;
		}
		if (doFire) {
			viewPart.getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					viewPart.fireDirtyChanged();
				}
			});
		}
	}//setViewPartDirty
	
	/**
	 * For example, node A turning dirty gives {A} and fires dirty true; A turning clean again
	 * empties the set and fires dirty false.
	 */
	public void componentDirtyChanged (ITreeNode componentNode) {
		if (ContentWrapper.isDirty(componentNode)) {
			dirtyComponentNodes.add(componentNode);
		} else {
			dirtyComponentNodes.remove(componentNode);
		}
		setViewPartDirty(dirtyComponentNodes.size()>0);
	}//componentDirtyChanged
	
	/**
	 * Rebuilds the dirty set from the nodes still in the tree, so deleted nodes drop out; if some
	 * remain dirty, the view sees dirty go false and then true again.
	 */
	public void componentsPotentiallyDeleted() {
		INodeProvider nodeProvider = (INodeProvider )viewer.getContentProvider();
		List componentNodes = nodeProvider.getNodes(
				ROEModelUtils.getComponentClassArray());
		
		resetDirtyness();
		
		for(Iterator it = componentNodes.iterator(); it.hasNext();){
			ITreeNode node = (ITreeNode )it.next();
			if (ContentWrapper.isDirty(node)) {
				dirtyComponentNodes.add(node);
			}
		}
		setViewPartDirty(dirtyComponentNodes.size()>0);
	}
	//=============================================================

	public int promptToSaveOnClose() {
		// Dialog result 0 means save the checked nodes and revert the rest, 1 means cancel, and
		// any other value is returned unchanged; with dirty {A, B} and A checked, toBeSaved is {A}
		// and toBeReverted is {B}.
		int val = ISaveablePart2.NO;
		if(isDirty()) {
			SaveComponentsDialog dlg = new SaveComponentsDialog(viewPart.getShell(), dirtyComponentNodes);
			val = dlg.open();
			switch (val) {
				case 0:
					toBeSaved = dlg.getCheckedComponentNodes();
					toBeReverted = cut(dirtyComponentNodes, toBeSaved);
					return ISaveablePart2.YES;
				case 1:
					toBeSaved = null;
					toBeReverted = null;
					return ISaveablePart2.CANCEL;
				default:
					break;
			}
		}
		return val;
	}//promptToSaveOnClose
	
	/**
	 * Returns the members of all not found in less, by contains; for all {A, B, C} and less {B}
	 * the result is {A, C}.
	 */
	private Collection cut(Set all, Collection less) {
		Set diff = new HashSet();
		for (Iterator it = all.iterator(); it.hasNext();) {
			ITreeNode node = (ITreeNode )it.next();
			if (!less.contains(node)) {
				diff.add(node);
			}
		}
		return diff;
	}

	public void doSave(IProgressMonitor monitor) {
		// One unit per node; for 2 to save and 1 to revert the task has 3 units, 2 given to the
		// save step.
		monitor.beginTask(null, toBeSaved.size() + toBeReverted.size());
		try {
			((BaseSaveAction )saveAction).doSaveMany(new SubProgressMonitor(monitor, toBeSaved.size()), toBeSaved);
			// A cancel during saving returns before any revert, leaving the dirty state as it was;
			// the finally block still ends the monitor.
			if (monitor.isCanceled()) {
				return;
			}
			for(Iterator it = toBeReverted.iterator(); it.hasNext();) {
				// Every node in toBeReverted must be a ContentWrapper holding an IContent.
				ContentWrapper componentNode = (ContentWrapper )it.next();
				IContent component = (IContent)componentNode.getObject(); 
				monitor.subTask(NLS.bind(
						Messages.MasterPart_revertingComponent0,
					ROEModelUtils.createComponentLabel(component, false)));

				// Reverting reloads the component from its repository and swaps the fresh content
				// into the same tree node.
				IContent refreshed = 
					component.getRepository().refreshContent(component);
				componentNode.replaceObject(refreshed);
				monitor.worked(1);
			}
			// After the viewer refresh the revert list is cleared and the dirty set and flag are
			// reset.
			refreshViewer();
			toBeReverted = null;
			resetDirtyness();
		} finally {
			monitor.done();
		}
	}//doSave
	
	public void doSaveAs() {
		//not implemented
	}

	public boolean isDirty() {
		return isDirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Saving on close is asked for exactly when the part is dirty.
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}//ISaveable methods
}//MasterPart
