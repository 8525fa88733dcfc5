/*
 * Declares the operations the user interface gets from the platform: images, program launching,
 * license and text widgets, breadcrumbs, the clipboard, the browser, workbench restart, server
 * attributes and errors, and the three dialogs. Callers get a dialog from its getter, call its
 * setters, then call run.
 */
package com.ibm.cic.common.ui.services;

import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The user interface services that differ between the desktop (SWT) and the
 * web (RAP) platform; one implementation is used for the platform running.
 */
public interface IUiServices {

	public Image createBackgroundImage(ImageDescriptor source);

	public boolean launchProgram(String file);

	public boolean findAndExecuteProgram(String extension, String fileName);

	public int calculateCompositeHeight(Composite comp);

	public LicensePart createLicensePart(BaseEclipseStyleLicensePage baseEclipseStyleLicensePage);

	/**
	 * The IStyledText returned here is the kind that setStyleRange takes as its first argument.
	 */
	public IStyledText createStyledText(Composite parent, int style);

	public void paintBordersFor(FormToolkit toolkit, Composite container);

	public IWizardBreadCrumbs createWizardBreadcrumbs(Composite parent);

	public void setStyleRange(IStyledText comp, int style, int length);

	public void restartWorkbench();

	/**
	 * The caller must dispose the returned clipboard, as IClipboard requires.
	 */
	public IClipboard createClipboard(Display display);

	public boolean isWebPlatformActive();

	/**
	 * Callers must handle PartInitException when the browser cannot be opened.
	 */
	public void openUrlInBrowser(URL url) throws PartInitException;

	public void configureExitConfirmation(String message);

	public Object getServerAttribute(String name);

	public void setServerAttribute(String name, String value);

	public void sendServerError(int code, String message);

	/**
	 * Each dialog getter takes the parent shell; the About dialog's run returns nothing, while the
	 * directory and file dialogs return the chosen path.
	 */
	public IDirectoryDialogService getDirectoryDialog(Shell shell);

	public IFileDialogService getFileDialog(Shell shell);

	public IAboutDialogService getAboutDialog(Shell shell);
}
