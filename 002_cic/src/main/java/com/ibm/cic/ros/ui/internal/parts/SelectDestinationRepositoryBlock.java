/*
 * Lays out a destination-repository chooser as one row: label, combo viewer, Browse and New
 * buttons. setInput then gives the combo its repositories, sorting and labels, and binds the
 * buttons to actions on the viewer, so it must run before the buttons do anything or the combo has
 * entries. The two history methods read and write a repository location under the "lastTarget"
 * key, letting a later dialog preselect the previous choice.
 */
package com.ibm.cic.ros.ui.internal.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.actions.ActionButton;
import com.ibm.cic.ros.ui.internal.actions.BrowseDirectoryAction;
import com.ibm.cic.ros.ui.internal.actions.NewRepositoryAction;
import com.ibm.cic.ros.ui.internal.providers.DestinationContentProvider;
import com.ibm.cic.ros.ui.internal.providers.DestinationLabelProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * UI construct for editing a repository location
 */
public class SelectDestinationRepositoryBlock extends Composite {

	private ComboViewer viewer;
	private Button browseButton;
	private Button newButton;

	/**
	 * @param toolkit
	 */
	public SelectDestinationRepositoryBlock(FormToolkit toolkit, Composite parent, boolean readonly) {
		super(parent, SWT.NONE);
		// Four columns, one per child created below, keep all controls on a single row.
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.horizontalSpacing = 10;
		this.setLayout(layout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		toolkit.createLabel(this, Messages.SelectDestinationRepositoryBlock_Directory);
		int type = SWT.DROP_DOWN | SWT.BORDER;
		// Read-only mode limits the combo to listed entries; otherwise text can be typed in.
		if (readonly) {
			type |= SWT.READ_ONLY;
		}
		viewer = new ComboViewer(this, type);
		toolkit.adapt(viewer.getControl(), true, true);
		viewer.getCombo().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		browseButton = toolkit.createButton(this, Messages.Page1DefineOffering_browseButton, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));

		newButton = toolkit.createButton(this, Messages.NewRepositoryAction_actionName, SWT.PUSH);
		newButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
	}

	/**
	 * @param destinations
	 */
	public void setInput(RepositoryGroup destinations) {
		// Binding happens here rather than in the constructor, so the buttons act only after input
		// is set; both actions work on the same viewer.
		new ActionButton(browseButton, new BrowseDirectoryAction(viewer));
		new ActionButton(newButton, new NewRepositoryAction(viewer));

		viewer.setContentProvider(new DestinationContentProvider(viewer));
		viewer.setLabelProvider(new DestinationLabelProvider());
		// Entries are sorted by label, so the combo's index order may differ from the group's
		// order.
		viewer.setSorter(new ViewerSorter());
		viewer.setInput(destinations);
	}

	public ComboViewer getViewer() {
		return viewer;
	}

	public IRepository selectHistoricRepository(DialogValuesHistoryStorage history) {
		final Combo combo = viewer.getCombo();

		// Any text already in the combo, typed or selected, wins over history.
		if (combo.getText() != null && combo.getText().length() > 0) {
			// user already provided input
			return null;
		}

		String prevLocation = history.getMRU("lastTarget", null); //$NON-NLS-1$
		if (prevLocation == null || prevLocation.trim().length() == 0) {
			return null;
		}

		// Items are scanned in displayed order, and the first whose location equals the remembered
		// one, ignoring case, is selected and returned; for example, a remembered "/repos/a"
		// matches an entry "/Repos/A".
		for (int ix = 0; ix < combo.getItemCount(); ix++) {
			IRepository repo = (IRepository) viewer.getElementAt(ix);
			if (repo.getLocationStr().equalsIgnoreCase(prevLocation)) {
				viewer.setSelection(new StructuredSelection(repo));
				return repo;
			}
		}
		return null;
	}

	public void rememberHistoricRepository(DialogValuesHistoryStorage history) {
		IStructuredSelection ssel = (IStructuredSelection) viewer.getSelection();
		// Nothing is remembered without a selection, so the previous entry stays; with several
		// selected, only the first is stored.
		if (ssel.isEmpty()) {
			return;
		}
		IRepository repository = (IRepository) ssel.getFirstElement();
		history.remember("lastTarget", repository.getLocationStr()); //$NON-NLS-1$
	}

}
