/*
 * Wizard page that lists the model's available offerings in a three-column table of name, display
 * version and internal version, sorted by the current sort column. Selecting one row runs
 * validateOffering, which on success stores the offering and its install-context version in the
 * model and otherwise clears both. The page is complete only after a row passes. The model reports
 * base repository changes, which only set a flag; setFocus rebuilds the table on the next visit.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.extension.internal.utils.Sorter;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BaseOfferingPage extends AbstractCicWizardPage implements ExtensionWizardModel.IListenToBaseRepo {

	private ExtensionWizardModel fModel;
	public static final String ID = "bOff";//$NON-NLS-1$
	private Table fTable;
	private TableColumn fIdCol;
	private TableColumn fVerCol;
	private TableColumn fIntVerCol;
	/**
	 * Last row handled by the selection listener, so picking the same row again does not
	 * revalidate it; cleared whenever the table is rebuilt or nothing is selected.
	 */
	private IOffering fCurrentSel;
	private CommonUILabelProvider commonLabelProvider;
	/**
	 * Set by baseRepositoryChanged and consumed by setFocus, which rebuilds the table and then
	 * resets it.
	 */
	private boolean baseRepChanged = false;

	public BaseOfferingPage(FormToolkit toolkit, ExtensionWizardModel model) {
		super(Messages.BaseOfferingPage_title, toolkit, Messages.BaseOfferingPage_title, Messages.BaseOfferingPage_desc);
		fModel = model;
		commonLabelProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
		// Each connect here is matched by the disconnect in dispose.
		commonLabelProvider.connect(this);
	}

	public void dispose() {
		commonLabelProvider.disconnect(this);
		super.dispose();
	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 20;
		main.setLayout(layout);
		createTable(main);
		setControl(main);
		// Starts incomplete so the wizard cannot advance until a selected row passes validation.
		setPageComplete(false);
		// From here on, base repository changes mark the offerings stale for the next setFocus.
		fModel.setBaseRepositoryListener(this);
	}

	private void createTable(Composite parent) {
		fTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);

		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(120, 120, true));
		layout.addColumnData(new ColumnWeightData(50, 50, true));
		layout.addColumnData(new ColumnWeightData(80, 80, true));
		fTable.setLayout(layout);
		GridData dat = new GridData(SWT.FILL, SWT.FILL, true, true);
		dat.heightHint = 300;
		fTable.setLayoutData(dat);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(true);

		String[] names = new String[] { Messages.BaseOfferingPage_colName, Messages.BaseOfferingPage_colVer, Messages.BaseOfferingPage_colIntVer };

		fIdCol = new TableColumn(fTable, 8390656);
		fIdCol.setText(names[0]);
		fIdCol.setAlignment(SWT.LEFT);
		fIdCol.setResizable(true);
		fIdCol.addSelectionListener(new ColumnSelectionListener());

		fVerCol = new TableColumn(fTable, 8390656);
		fVerCol.setText(names[1]);
		fVerCol.setResizable(true);
		fVerCol.setAlignment(SWT.LEFT);
		fVerCol.addSelectionListener(new ColumnSelectionListener());

		fIntVerCol = new TableColumn(fTable, 8390656);
		fIntVerCol.setText(names[2]);
		fIntVerCol.setResizable(true);
		fIntVerCol.setAlignment(SWT.LEFT);
		fIntVerCol.addSelectionListener(new ColumnSelectionListener());
		
		fTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				TableItem[] sel = fTable.getSelection();
				if(sel.length == 1) {
					IOffering off = (IOffering)sel[0].getData();
					// Re-selecting the current row returns early, so validation, which queries the
					// repository, is not run again.
					if(fCurrentSel != null && fCurrentSel.equals(off)) return;
					fCurrentSel = off;
					// Validation runs unless the offering is already the model's selected base.
					if (fModel.getSelectedBase() == null || !off.equals(fModel.getSelectedBase())) {
						// Validation writes the offering and install-context version into the
						// model itself, so only the page's message and completion are updated
						// here.
						IStatus status = validateOffering(fModel.getBaseRepository(), off);
						if(status.isOK()) {
							setErrorMessage(null);
							setPageComplete(true);
						}
						else {
							setErrorMessage(status.getMessage());
							setPageComplete(false);
						}
						
					}
				}
				else {
					// With no row selected the model loses its offering and the page can no longer
					// finish.
					fCurrentSel = null;
					fModel.setOffering(null);
					setPageComplete(false);					
				}
			}			
		});

		// The initial sort is by name with SWT.DOWN, which Sorter treats as ascending.
		fTable.setSortColumn(fIdCol);
		fTable.setSortDirection(SWT.DOWN);

		getToolkit().adapt(fTable);
	}

	private void addOfferingToTable(IOffering offering) {
		if(offering == null) return;
		String name = Messages.BaseOfferingPage_undefined;
		String version = Messages.BaseOfferingPage_undefined;
		String intVersion = Messages.BaseOfferingPage_unknown;

		// Name and internal version are always read from the offering, replacing their defaults;
		// only the display version can keep its placeholder, when there is no Information or no
		// version.
		name = offering.getName();
		Information info = offering.getInformation();
		if(info != null && info.getVersion() != null) {
			version = info.getVersion();
		}
		intVersion = offering.getVersion().toString();

		
		TableItem item = new TableItem(fTable, SWT.NONE);
		item.setText(new String[] { name, version, intVersion });
		// The offering is kept as item data so the selection listener can read it back.
		item.setData(offering);
		item.setImage(commonLabelProvider.get(CommonImages.DESC_OFFERING_OBJ));
	}

	private void refreshTable() {
		fTable.removeAll();
		// Rebuilding drops any selection, so the model offering is cleared and a row must be
		// validated again.
		fCurrentSel = null;
		fModel.setOffering(null);
		setPageComplete(false);
		IOffering[] offs = fModel.getAvailabeOfferings();
		if(offs != null) {
			//we have to sort the values
			TableColumn sort = fTable.getSortColumn();
			if(fIdCol.equals(sort)) {
				// The cast holds because Sorter fills and returns the same IOffering array it is
				// given.
				offs = (IOffering[])Sorter.sortContentByName(offs, fTable.getSortDirection());
			}
			else if(fVerCol.equals(sort)) {
				offs = (IOffering[])Sorter.sortContentByDisplayVersion(offs, fTable.getSortDirection());
			}
			else if(fIntVerCol.equals(sort)) {
				offs = (IOffering[])Sorter.sortContentByInternalVersion(offs, fTable.getSortDirection());
			}
			for (int i = 0; i < offs.length; i++) {
				addOfferingToTable(offs[i]);
			}
		}
		if (offs == null || offs.length == 0) setErrorMessage(Messages.BaseOfferingPage_errNoOfferings);

	}

	public void baseRepositoryChanged(IRepository baseRepo) {
		baseRepChanged = true;		
	}
	
	private IStatus validateOffering(final IRepository repo, final IOffering offering) {
		// A one-element array lets the anonymous runnable hand its status back to this method,
		// since it may only capture final variables.
		final IStatus[] returnResult = {Status.OK_STATUS};
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			 
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.BaseOfferingPage_ValidateOffering, 20);
					//check for non empty profile shares
					String share = offering.getProperties().getProperty("profileShare");//$NON-NLS-1$
					if(share != null && share.length() != 0) {
						//now check if we can get the Install Context
						IContentRepository contentRepo = repo.getContentRepository(offering);
						if(contentRepo != null) {
							// Finding this entity is the only path that stores the offering and
							// install-context version in the model; every failure path clears
							// both.
							IShareableEntity se = contentRepo.findShareableEntity(new SimpleIdentity("com.ibm.sdp.eclipse.ide"), null, monitor);//$NON-NLS-1$
							if(se == null) {
								returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.BaseOfferingPage_errNoIC);//$NON-NLS-1$
								fModel.setOffering(null);	
								fModel.setInstallContextVersion(null);
							}
							else {
								fModel.setOffering(offering);
								fModel.setInstallContextVersion(se.getVersion());
							}
						}
						else {
							returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.BaseOfferingPage_errInvalidOff);//$NON-NLS-1$
							fModel.setOffering(null);
							fModel.setInstallContextVersion(null);
						}
					}
					else {
						returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.BaseOfferingPage_errNoProfileShare);//$NON-NLS-1$
						fModel.setOffering(null);
						fModel.setInstallContextVersion(null);
					}
					monitor.done();
				}
					 
			}); 
		} catch (InvocationTargetException e) {
			// An exception from the runnable or an interruption yields the same validation error
			// and clears the model, as the failed checks do.
			returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.BaseOfferingPage_exInValidate);//$NON-NLS-1$
			fModel.setOffering(null);
			fModel.setInstallContextVersion(null);
			e.printStackTrace();
		} catch (InterruptedException e) {
			returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.BaseOfferingPage_exInValidate);//$NON-NLS-1$
			fModel.setOffering(null);
			fModel.setInstallContextVersion(null);
			e.printStackTrace();
		}
		return returnResult[0];
	}

	private class ColumnSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			// Clicking a column that is not the sort column only makes it the sort column, keeps
			// the current direction and leaves the rows as they are. A second click flips the
			// direction and refreshes.
			TableColumn col = (TableColumn) e.getSource();
			if (!col.equals(fTable.getSortColumn())) {
				fTable.setSortColumn((TableColumn) e.getSource());
				return;
			}
			//We're sorting this column
			int dir = fTable.getSortDirection();
			// An SWT.NONE direction is left unchanged, but the table is still refreshed.
			if (dir != SWT.NONE) {
				if (dir == SWT.UP) {
					fTable.setSortDirection(SWT.DOWN);
				} else if (dir == SWT.DOWN) {
					fTable.setSortDirection(SWT.UP);
				}
			}
			refreshTable();
		}

	}
	protected void setFocus() {
		//IF we hit into this page we must make sure we have the right collection of offerings
		if(baseRepChanged) {
			fTable.removeAll();
			setErrorMessage(null);
			setPageComplete(false);
			fCurrentSel = null;
			IOffering[] offs = fModel.getAvailabeOfferings();
			// The model offering is cleared here too, because an empty list skips refreshTable,
			// which would otherwise clear it.
			fModel.setOffering(null);
			if(offs == null || offs.length == 0) {
				setErrorMessage(Messages.BaseOfferingPage_errNoOfferings);
			}
			else {
				refreshTable();
			}
		}
		// The flag is reset on every focus, so the next visit keeps the current table.
		baseRepChanged = false;
	}

	
	
}
