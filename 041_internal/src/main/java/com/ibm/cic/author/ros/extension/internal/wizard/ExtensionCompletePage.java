/*
 * Builds the result page shown after the extension offering is created. A three-column layout puts
 * fixed-width empty labels on both sides of a centre column. That column holds a result line and a
 * bordered grid of the offering id, name and version, read from the shared wizard model. The
 * result line is chosen from the status given to the constructor, falling back to the success flag
 * when that status is null. It names the folder set through setOutputFolder or, when that is
 * blank, the model's output directory.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.ros.ui.internal.parts.BaseCompletionPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

/**
 * Shows relevant information (offering id, name and version) after creation
 * of the extension offering.
 */
public class ExtensionCompletePage extends BaseCompletionPage {

	/**
	 * Source of the id, name and version shown, and of the fallback output directory.
	 */
	private ExtensionWizardModel model;
	/**
	 * Folder reported by the creation job; null or blank text makes the page show the model's
	 * output directory instead.
	 */
	private String outputFolder;
	/**
	 * May be null, in which case the success flag decides between the location and the failure
	 * message.
	 */
	private IStatus status;

	public ExtensionCompletePage(IWizard wizard, FormToolkit toolkit,
			boolean success, String opName, ExtensionWizardModel model,
			IStatus status) {
		super(wizard, toolkit, status, opName, success);
		this.status = status;
		this.model = model;
		setWizard(wizard);
	}

	@Override
	protected void createTreeSection(Composite parent) {
		Composite main = getToolkit().createComposite(parent);

		// Three columns: left filler, content column, right filler; the two 120-pixel fillers keep
		// the content away from both edges.
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 20;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label leftFiller = getToolkit().createLabel(main, "", SWT.NONE); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.widthHint = 120;
		leftFiller.setLayoutData(gd);

		Composite container = getToolkit().createComposite(main);
		container.setLayout(new GridLayout());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 200;
		gd.heightHint = 200;
		container.setLayoutData(gd);
		
		Label location = getToolkit().createLabel(container, "", SWT.WRAP); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		location.setLayoutData(data);
		// With a non-null status the success flag is ignored: severity above WARNING shows the
		// failure message, while OK, INFO or WARNING show the location, so a WARNING status still
		// reports the folder.
		if(status != null){
			if(status.getSeverity() > IStatus.WARNING) {
				location.setText(Messages.ExtensionCompletePage_failedMessage);
			} else {
				// Trimming makes a folder of only spaces count as blank; the fallback may itself
				// be empty, since getOutputDir returns "" when nothing is stored.
				if(outputFolder != null && outputFolder.trim().length() > 0){
					location.setText(NLS.bind(Messages.ExtensionCompletePage_locationLabel, outputFolder));
				} else {
					location.setText(NLS.bind(Messages.ExtensionCompletePage_locationLabel, model
							.getOutputDir()));
				}
			}
		} else if (success){
			if(outputFolder != null && outputFolder.trim().length() > 0){
				location.setText(NLS.bind(Messages.ExtensionCompletePage_locationLabel, outputFolder));
			} else {
				location.setText(NLS.bind(Messages.ExtensionCompletePage_locationLabel, model
						.getOutputDir()));
			}
		} else {
			location.setText(Messages.ExtensionCompletePage_failedMessage);
		}

		// Two columns pair each caption label with its value label, one row per offering property.
		Composite offeringContainer = getToolkit().createComposite(container,
				SWT.BORDER);
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 2;
		offeringContainer.setLayout(gLayout);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		offeringContainer.setLayoutData(data);
		
		getToolkit().createLabel(offeringContainer,
				Messages.ExtensionCompletePage_OfferingId);
		Label offeringId = getToolkit().createLabel(offeringContainer,
				model.getOfferingId());
		GridData gData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		offeringId.setLayoutData(gData);

		getToolkit().createLabel(offeringContainer,
				Messages.ExtensionCompletePage_ExtensionName);
		Label offeringName = getToolkit().createLabel(offeringContainer,
				model.getOfferingName());
		gData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		offeringName.setLayoutData(gData);
		
		getToolkit().createLabel(offeringContainer,
				Messages.ExtensionCompletePage_extensionofferingversion);
		// The displayed version drops the qualifier, so a stored 1.2.3.qualifier is shown as
		// 1.2.3.
		Version modelOfferingVer = model.getOfferingVersion();
		// baseFormatVersion is major.minor.micro without the qualifier
		Version baseFormatVersion = new Version(modelOfferingVer.getMajor(),
				modelOfferingVer.getMinor(), modelOfferingVer.getMicro());
		Label offeringVersion = getToolkit().createLabel(offeringContainer,
				baseFormatVersion.toString());
		offeringVersion.setLayoutData(new GridData(SWT.FILL,
				SWT.BEGINNING, true, false));

		// Mirrors the left filler so the content column sits between equal margins.
		Label rightFiller = getToolkit().createLabel(main, "", SWT.NONE); //$NON-NLS-1$
		gd = new GridData();
		gd.widthHint = 120;
		rightFiller.setLayoutData(gd);
	}
	
	/**
	 * Read only when createTreeSection builds the location label, so it must be set before the
	 * page's controls are created.
	 */
	public void setOutputFolder(String outputDir){
		this.outputFolder = outputDir;
	}
}
