/*
 * Builds a wizard page whose bordered, full-selection table lists the merge contributors of a
 * MergeOfferingsJob, one row per offering. createControl lays out the page and builds the three
 * columns from the columns array. It then wires the content and label providers and sets the job
 * as input, so the table must exist before configureViewer runs. The content provider keeps the
 * job handed to it by inputChanged and reads the job's contributor list on each getElements call.
 * setFocus refreshes the viewer, so that list is read again each time the page gains focus.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.ROSAuthorUILabelProvider;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page that shows content & their licenses
 */
public class Page3Licensing extends AbstractCicWizardPage implements IROSAuthorUIConstants {

	/**
	 * Job whose merge contributors fill the table; it is also the viewer's input.
	 */
	private MergeOfferingsJob moj;
	private TableViewer viewer;
	/**
	 * Column order here fixes the column indexes the label provider switches on and the order of
	 * the viewer's column properties.
	 */
	private ColumnDefinition[] columns = new ColumnDefinition[] {
			new ColumnDefinition(Messages.Page3Licensing_Package, 200,
					ROEProperty.NAME), // 0
			new ColumnDefinition(Messages.Page3Licensing_LicType, 100, ROEProperty.KIND), // 1
			new ColumnDefinition(Messages.Page3Licensing_LicFile, 200, ROEProperty.SIZE) // 2
	};

	public Page3Licensing(FormToolkit toolkit, MergeOfferingsJob moj) {
		this(Messages.Page3Licensing_progressHint, toolkit, Messages.Page3Licensing_SelectLicense, moj);
	}

	protected Page3Licensing(String id, FormToolkit toolkit,
			String description, MergeOfferingsJob moj) {
		super(id, toolkit, description);
		this.moj = moj;
	}

	public void createControl(Composite parent) {
		Composite top = createTop(parent, createGridLayout(1, 0, 0, 0, 0, 0, 0));
		setControl(top);
		createLicenseTable(top);
		configureViewer();
	}

	private void createLicenseTable(Composite parent) {
		ScrolledComposite client = createCushionedSection(parent,
				Messages.Page3Licensing_PackageLicenses);
		viewer = new TableViewer(client, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		// The scrolled section scrolls the table itself, so the table is set as the section's
		// content.
		client.setContent(table);
		table.setLayoutData(createFillData());
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Columns are added in array order, so column ix matches case ix in getColumnText and
		// getColumnImage.
		for (int ix = 0; ix < columns.length; ix++)
			addTableColumn(table, SWT.LEFT, columns[ix]);
		viewer.setColumnProperties(ColumnDefinition.getColumnProperties(columns));
	}

	private void configureViewer() {
		viewer.setContentProvider(new Page3ContentProvider());
		viewer.setLabelProvider(new Page3LabelProvider());
		viewer.setInput(moj);
	}

	@Override
	protected void setFocus() {
		// Reads the contributor list again before taking focus, since the job's contributors can
		// differ between visits to the page.
		viewer.refresh();
		viewer.getControl().setFocus();
	}

	private static class Page3ContentProvider implements
			IStructuredContentProvider {

		private MergeOfferingsJob moj;

		public void dispose() {
			// nothing to do
		}

		/**
		 * Caches the new input; a non-null input must be a MergeOfferingsJob or the cast fails.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(newInput != null)
				moj = (MergeOfferingsJob) newInput;
			else
				moj = null;
		}

		/**
		 * Ignores inputElement and uses the cached job; returns an empty array when there is no
		 * job or the job has no contributor list.
		 */
		public Object[] getElements(Object inputElement) {
			if(moj != null && moj.getMergeContributors() != null)
				return moj.getMergeContributors().toArray();
			return new Object[0];
		}
	}

	private static class Page3LabelProvider extends LabelProvider implements
			ITableLabelProvider {

		/**
		 * Looked up once per provider instance and reused for every row's icon.
		 */
		private ROSAuthorUILabelProvider iconCache = ROSAuthorUI.getDefault()
				.getLabelProvider();

		Page3LabelProvider() {
			// package usage
		}

		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ);
			default:
				return null;
			}
		}

		public String getColumnText(Object element, int columnIndex) {
			// Every element must be an IOffering, since the cast runs before the column switch for
			// every column index.
			IOffering offering = (IOffering) element;
			switch (columnIndex) {
			case 0:
				return offering.getName();
			case 1:
				return "nyi"; //$NON-NLS-1$
			case 2:
				return "nyi"; //$NON-NLS-1$
			default:
				return null;
			}
		}
	}
}
