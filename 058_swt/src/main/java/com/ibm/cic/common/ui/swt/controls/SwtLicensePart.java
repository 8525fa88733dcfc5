package com.ibm.cic.common.ui.swt.controls;

import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;

import java.io.IOException;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT implementation of the license widgets for the Eclipse style license
 * agreement page, adding printing of the license text.
 */
public class SwtLicensePart extends LicensePart {

	public SwtLicensePart(BaseEclipseStyleLicensePage baseEclipseStyleLicensePage) {
		super(baseEclipseStyleLicensePage);
	}

	/**
	 * this method sets up all the widgets for this page on the parent
	 * Composite.
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}
	
	
	/**
	 * this method creates the print controls on the bottom of the page. If
	 * there is not a configured printer for this OS then the print button is disabled.
	 * This method is responsible for the printing itself and manages the actual printing.
	 */
	@Override
	protected void createPrintControls(Composite buttonContainer) {
		super.createPrintControls(buttonContainer);
		//check to see if there is a printer installed, if not disable the button
		PrinterData[] printerList = Printer.getPrinterList();
		// The listener below is still added when no printer exists; only the disabled button keeps
		// it from firing.
		if(printerList==null||printerList.length<=0) {
			printButton.setEnabled(false);
		}
		printButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// PRIMARY_MODAL blocks input to the parent shell while the dialog is open.
				PrintDialog dialog = new PrintDialog(printButton.getShell(), SWT.PRIMARY_MODAL);
				dialog.setScope(PrinterData.ALL_PAGES);
				PrinterData printerData = dialog.open();
				// A null result means the user cancelled, so nothing is printed.
				if (printerData != null) {
					final Printer printer = new Printer(printerData);
					String originalContent = text.getText();
					StringBuffer printText = new StringBuffer();
					// A combined text is only built for more than one license; with one, the
					// widget's current text is printed unchanged.
					if (licenseArray!=null && licenseArray.length>1){
						for (int i=0; i<licenseArray.length; i++){							
							//print every license in the chosen language
							String licenseTextToPrint = null;
							Locale currentLocale = null;
							// The same locale applies to every license: English when chosen,
							// otherwise the default locale.
							if (currentLanguageChoice.isEnglish()) {
								currentLocale = Locale.ENGLISH;
							} else {
								currentLocale = Locale.getDefault();
							}
							try {
								licenseTextToPrint = licenseArray[i].getLicenseText(currentLocale);
							} catch (IOException e1) {
								// just don't print any agreement text if can't locate proper language.
								licenseTextToPrint = "";
							}
							// The grouping and file path header is written even when the license
							// text could not be read.
							printText.append(licenseArray[i].getGrouping());
							printText.append(":"); //$NON-NLS-1$
							printText.append(licenseArray[i].getFileFullPathName(currentLocale));
							printText.append(text.getLineDelimiter());
							printText.append(text.getLineDelimiter());
							printText.append(licenseTextToPrint);
							printText.append(text.getLineDelimiter());
							printText.append(text.getLineDelimiter());
						}						
					}
					
					// show the combined license text while the print job is created
					if (printText.length() > 0) {
						 text.setText(printText.toString());
					} 
					// print() is called while the combined text is shown; the original is only put
					// back after this call returns.
					final Runnable styledTextPrinter = text.print(printer);
					Thread printingThread = new Thread("Printing License Files") { //$NON-NLS-1$
						@Override
						public void run() {
							// The printer is disposed on the printing thread, only after the job
							// has finished using it.
							styledTextPrinter.run();
							printer.dispose();
						}
					};
					printingThread.start();
					
					if (printText.length() > 0) {
						text.setText(originalContent);
					}
				}
	        }
		});
	}

	/*
	 * Sets the orientation of the text widget based on the language of the license
	 */
	protected void resetLicenseTextOrientation(boolean englishLicense) {
		// Orientation only changes in a BiDi locale: English stays left-to-right, any other
		// language becomes right-to-left.
		if (CommonUIUtils.runningBiDiLocale()) {
			// if running a "bidi" locale then change the orientation of the license text
			int orientation = (englishLicense) ? SWT.LEFT_TO_RIGHT : SWT.RIGHT_TO_LEFT;
			text.setOrientation(orientation);
			// The parent is laid out again so the new orientation takes effect.
			text.getParent().layout();
		}
	}
	
	
}
