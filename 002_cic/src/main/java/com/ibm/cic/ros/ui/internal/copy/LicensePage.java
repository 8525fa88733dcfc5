/*
 * Shows the licenses of the offerings selected in the copy model and decides when the page can be
 * skipped. It registers with the AppController in createControl and unregisters when its composite
 * is disposed. Event 800 only marks the licenses stale, and shouldSkip fetches them again from the
 * current selection when that flag is set. setFocus resets the license buttons, marks the page
 * incomplete and fires event 600 with this page, which onEvent answers by laying out the license
 * control.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IROSEventListener;

import java.util.ArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicensePage extends BaseEclipseStyleLicensePage implements IROSEventListener {
	
	private final ContentSelectionBasedModel fSelectionModel;
	GridData data;
	private Composite fParent;
	
	/**
	 * Starts false, so licenses are fetched only after event 800 arrives.
	 */
	private boolean reloadLicenses = false; 

	public LicensePage(FormToolkit toolkit, ContentSelectionBasedModel model) {
		super(toolkit, true);
		fSelectionModel = model;
	}
	
	public void createControl(Composite parent) {
		
		// The page's own composite wraps the base license controls so the license part can fill
		// it.
		fParent = toolkit.createComposite(parent);
		fParent.setLayout(new GridLayout(1, true));

		super.createControl(fParent);
		
		licensePart.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		AppController.getInstance().addEventListener(this);
		setPageComplete(false);
		setControl(fParent);
		fParent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AppController.getInstance().removeListener(LicensePage.this);
			}
		});
	}

	@Override
	public void onEvent(int id, Object dat) {
		if (id == 800) {
			reloadLicenses = true;
		}
		// re-layout the license control when this page requests it
		else if (id == 600 && dat ==this) {
			Control control = licensePart.getControl();
			if (control instanceof Composite) {
				((Composite)control).layout();
			}
		}
		
	}
	
	protected void setFocus() {
		licensePart.resetButtons();
		setPageComplete(false);
		AppController.getInstance().fireEvent(600, this);
		super.setFocus();
	}
	
	/**
	 * Skips when the selection is null or holds only fixes, for example two fixes and no offering,
	 * without fetching anything. Otherwise it reloads the licenses if they are marked stale,
	 * passing every selected item including fixes, and skips when the result is empty.
	 */
	public boolean shouldSkip() {
		
		IContentVersion[] vers = fSelectionModel.getSelection();
		boolean shouldHaveLicenses = false;
		
		if (vers != null) {
			for (int i = 0; i < vers.length; i++) {
				if (!vers[i].isFix()) {
					shouldHaveLicenses = true;
				}
			}
		}
		if (!shouldHaveLicenses) {
			return true;
		}
		
		if (reloadLicenses) {
			// (re)load licenses
			ArrayList content = new ArrayList();
			for (IContentVersion ver : vers) {
				content.add(ver.getOffering());
			}
			IOfferingOrFix[] contentArr = new IOfferingOrFix[content.size()];
			contentArr = (IOfferingOrFix[]) content.toArray(contentArr);
			licenses = fetchLicenses(contentArr);
			refreshLicenses();
			reloadLicenses = false;
		}

		if (licenses.length == 0	) {
			return true;
		}

		return false;
	}

	
}
