/*
 * Wizard page for choosing the output folder, either typed into a text field or picked with a
 * directory dialog. Every text change runs validate, which first copies the text into the model's
 * output directory and then sets the error message and page completion.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class OutputPage extends AbstractCicWizardPage {

	private ExtensionWizardModel fModel;
	private Text fPath;
	private Button fBrowse;


	public OutputPage(FormToolkit toolkit,  ExtensionWizardModel model) {
		super(Messages.OutputPage_title, toolkit, Messages.OutputPage_title,
				Messages.OutputPage_desc);
		this.fModel = model;
	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 20;
		main.setLayout(layout);

		Group gDir = new Group(main, SWT.NONE);
		gDir.setText(Messages.OutputPage_lblFolder);
		gDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gDir.setLayout(new GridLayout(2, false));
		getToolkit().adapt(gDir);

		fPath = getToolkit().createText(gDir, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		fPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		fBrowse = getToolkit().createButton(gDir, Messages.browseButtonLabel, SWT.PUSH);
		fBrowse.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});
		
		// When the model's directory is non-empty, setting it fires the modify listener, so
		// validate sets the initial page state.
		initValues();
		setControl(main);
	}

	private void initValues() {
		fPath.setText(fModel.getOutputDir());
	}
	
	private void doBrowse() {
		DirectoryDialog dlg = new DirectoryDialog(getShell());
		// open returns null on cancel, leaving the field as it was.
		String dir = dlg.open();
		if (dir != null) {
			fPath.setText(dir);
		}
	}
	

	private void validate() {
		// The model is updated before any check, so it holds even an empty or rejected path.
		fModel.setOutputDir(fPath.getText());
		
		if (fPath.getText().length() == 0) {
			setErrorMessage(Messages.OutputPage_errNoPath);
			setPageComplete(false);
			return;
		}
		
		File f = new File(fPath.getText());
		// A path that does not exist yet passes. An existing one must be writable and must be a
		// directory, checked in that order, so an unwritable file reports the write error.
		if (f.exists()) {
			if (!f.canWrite()) {
				setErrorMessage(Messages.OutputPage_errNoWrite);
				setPageComplete(false);
				return;
			}
			if (!f.isDirectory()) {
				setErrorMessage(Messages.OutputPage_errNotADir);
				setPageComplete(false);
				return;
			}
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}


	protected void setFocus() {
	}

}
