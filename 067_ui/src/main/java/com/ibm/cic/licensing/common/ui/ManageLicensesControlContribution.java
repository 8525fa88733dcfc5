/*
 * Adds a push button to a workbench window whose image reflects a license status and which opens
 * ManageLicensesDialog. createControl builds the button and registers this instance with
 * EarlyLicenseCheck, which can then push new status values through setLicenseStatus; dispose
 * unregisters it and frees the key image.
 */
package com.ibm.cic.licensing.common.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * A workbench window control contribution for managing licenses.
 * 
 *
 */
public class ManageLicensesControlContribution extends WorkbenchWindowControlContribution {

	/**
	 * Resolved once when the class loads, from the bundle of the started Activator.
	 */
	private static final ImageDescriptor KEY_DESC = create("key.gif"); //$NON-NLS-1$
	
	private Button button;
	private Image keyImage = null;
	/**
	 * Starts at 0, so the key image shows until a status is set.
	 */
	private int licenseStatus = 0;
	
	protected Control createControl(Composite parent) {
		button = new Button(parent, SWT.PUSH);
		button.setImage(getButtonImage());
		button.setText(Messages.Button_Label_ManageLicenses); 
		button.setToolTipText(Messages.Button_Tooltip_ManageLicenses); 
		button.setFont(JFaceResources.getDialogFont());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buttonPressed();
			}
		});
		
		EarlyLicenseCheck.setManageLicensesControl(this);
		
		return button;
	}
	
	protected void buttonPressed() {
		ManageLicensesDialog d = new ManageLicensesDialog(button.getShell()); 
		d.open();
	}
	
	public void dispose() {
		// Only the key image is owned here; the warning and error images belong to the JFace
		// registry and are not disposed.
		if(keyImage!=null){
		    keyImage.dispose();
		    keyImage = null;
		}
		EarlyLicenseCheck.setManageLicensesControl(null);
		super.dispose();
	}
	
	/**
	 * Sets the license status shown on the button: 2 shows a warning image,
	 * 4 an error image, any other value the key image.
	 * @param status
	 */
	public void setLicenseStatus(int status) {
		licenseStatus = status;
		// Needs createControl to have run first, since button is null until then.
		button.setImage(getButtonImage());
		button.setText(Messages.Button_Label_ManageLicenses); 
	}
	
	private static ImageDescriptor create(String name) {
    	return ImageDescriptor.createFromURL(makeImageURL(name));
    }
    
    private static URL makeImageURL(String name) {
        // The $nl$ segment lets FileLocator prefer a locale-specific icon; find returns null when
        // no file matches.
        String path = "$nl$/icons/elcl16/" + name; //$NON-NLS-1$
        return FileLocator.find(Activator.getDefault().getBundle(), new Path(path), null);
    }
	
    private Image getKeyImage() {
    	if(keyImage == null){
    		keyImage = KEY_DESC.createImage();
    	}
    	return keyImage;
    }
    
    private Image getButtonImage() {
    	// For example, status 2 yields the warning image, 4 the error image, and 0 or 3 the key
    	// image.
    	if (licenseStatus == 2) {
    		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
    	}
    	if (licenseStatus == 4) {
    		return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
    	}
    	return getKeyImage();
    }
}
