/*
 * Provides the desktop SWT versions of the shared UI services: it builds images, styled text,
 * license, breadcrumb and clipboard controls, and file, directory and about dialog services, and
 * it hands programs and URLs to the operating system or the Eclipse workbench. The server
 * attribute, server error and exit confirmation methods do nothing or return null, and
 * isWebPlatformActive reports false, so callers see a platform with no web server. The methods
 * keep no fields and share no state, so they can be called in any order.
 */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;
import com.ibm.cic.common.ui.services.IAboutDialogService;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.IDirectoryDialogService;
import com.ibm.cic.common.ui.services.IFileDialogService;
import com.ibm.cic.common.ui.services.IStyledText;
import com.ibm.cic.common.ui.services.IUiServices;
import com.ibm.cic.common.ui.swt.controls.SwtClipboard;
import com.ibm.cic.common.ui.swt.controls.SwtLicensePart;
import com.ibm.cic.common.ui.swt.controls.SwtStyledText;
import com.ibm.cic.common.ui.swt.controls.SwtWizardBreadcrumbs;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SwtUiServices implements IUiServices {


	@Override
	public Image createBackgroundImage(ImageDescriptor source) {
        // The result is sized from the descriptor's image data and is created on the same device
        // as the temporary image made from the descriptor.
        ImageData bg_data = source.getImageData();
        Image bg_image = source.createImage();
        Image result = new Image(bg_image.getDevice(), bg_data.width, bg_data.height);
        GC gc = new GC(result);
        try {
            // Filling the whole result with white first means transparent pixels of the source
            // appear white once it is drawn on top.
            Color white = result.getDevice().getSystemColor(SWT.COLOR_WHITE);
            gc.setBackground(white);
            gc.fillRectangle(result.getBounds());
            gc.drawImage(bg_image, 0, 0);
            return result;
        } finally {
            // Runs on both the normal and the exception path; only the GC and the temporary image
            // are disposed, so the returned image belongs to the caller, who must dispose it.
            gc.dispose();
            bg_image.dispose();
        }
	}


	@Override
	public boolean launchProgram(String file) {
		return Program.launch(file);
	}


	@Override
	public boolean findAndExecuteProgram(String extension, String fileName) {
		// findProgram gives null when no program is associated with the extension, and the method
		// then reports false without running anything.
		Program p = Program.findProgram(extension);
		if( p!= null) {
			return p.execute(fileName);
		}
		return false;
	}


	@Override
	public int calculateCompositeHeight(Composite comp) {
		final int numberOfLines = 10;
		int result = 0;
		GC gc = new GC(comp);
		gc.setFont(comp.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// One line is font height plus leading, times ten; for a height of 15 and leading of 2
		// this gives 17 * 10 = 170 pixels.
		result = (fontMetrics.getHeight() + fontMetrics.getLeading()) * numberOfLines;
		gc.dispose();
		return result;
	}

	@Override
	public LicensePart createLicensePart(BaseEclipseStyleLicensePage baseEclipseStyleLicensePage) {
		return new SwtLicensePart(baseEclipseStyleLicensePage);
	}

	@Override
	public IStyledText createStyledText(Composite parent, int style) {
		return new SwtStyledText(parent, style);
	}

	@Override
	public void paintBordersFor(FormToolkit toolkit, Composite container) {
		toolkit.paintBordersFor(container);
	}

	@Override
	public IWizardBreadCrumbs createWizardBreadcrumbs(Composite parent) {
		return new SwtWizardBreadcrumbs(parent);
	}

	@Override
	public void setStyleRange(IStyledText comp, int style, int length) {
		// The style is applied only when the IStyledText object is also an SWT StyledText; any
		// other implementation is left unchanged.
		if (comp instanceof StyledText) {
			StyledText text = (StyledText) comp;
			// A new StyleRange starts at offset 0, so the style covers the first length characters
			// of the text.
			StyleRange aStyle = new StyleRange();
			aStyle.fontStyle = style;
			aStyle.length = length;			
			text.setStyleRange(aStyle);
		}		
	}
	
	@Override
	public void restartWorkbench() {
		PlatformUI.getWorkbench().restart();		
	}

	@Override
	public IClipboard createClipboard(Display display) {
		return new SwtClipboard(display);
	}

	@Override
	public boolean isWebPlatformActive() {
		return false;
	}

	@Override
	public void openUrlInBrowser(URL url) throws PartInitException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The URL opens in the workbench's external browser, and a PartInitException from opening
		// it is passed on to the caller.
		workbench.getBrowserSupport().getExternalBrowser().openURL(url);		
	}

	@Override
	public void configureExitConfirmation(String message) {
	}

	@Override
	public Object getServerAttribute(String name) {
		return null;
	}

	@Override
	public void setServerAttribute(String name, String value) {
		
	}

	@Override
	public void sendServerError(int code, String message) {
	
	}

	@Override
	public IDirectoryDialogService getDirectoryDialog(Shell shell) {
		return new SwtDirectoryDialogService(shell);
	}

	@Override
	public IFileDialogService getFileDialog(Shell shell) {
		return new SwtFileDialogService(shell);
	}

	@Override
	public IAboutDialogService getAboutDialog(Shell shell) {
		return new SwtAboutDialogService(shell);
	}

}
