package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.services.IStyledText;

import java.io.IOException;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The widgets of the Eclipse style license page: the license text in the
 * chosen language (English or the user's), the accept and decline choice, and
 * the print controls, which a platform that can print fills in.
 */
public class LicensePart {

	/**
	 * A language the license text can be shown in.
	 */
	public static class LanguageChoice {
		private final boolean english;

		public LanguageChoice(boolean english) {
			this.english = english;
		}

		public boolean isEnglish() {
			return english;
		}

		public Locale getLocale() {
			return english ? Locale.ENGLISH : Locale.getDefault();
		}
	}

	protected BaseEclipseStyleLicensePage page;
	protected LicenseFactory.License[] licenseArray;
	protected LanguageChoice currentLanguageChoice;
	protected IStyledText text;
	protected Button printButton;
	protected Button acceptButton;
	protected Button declineButton;
	private Composite container;

	public LicensePart(BaseEclipseStyleLicensePage baseEclipseStyleLicensePage) {
		this.page = baseEclipseStyleLicensePage;
		this.licenseArray = baseEclipseStyleLicensePage.getLicenses();
		this.currentLanguageChoice = new LanguageChoice(isEnglishLocale());
	}

	/** A part showing the licenses given, on the page drawn with the toolkit. */
	public LicensePart(BaseEclipseStyleLicensePage page, LicenseFactory.License[] licenses, FormToolkit toolkit) {
		this(page);
		this.licenseArray = licenses;
	}

	/** @return whether each license is shown under its label */
	protected boolean hasMultipleLicenses() {
		return licenseArray.length > 1;
	}

	private static boolean isEnglishLocale() {
		return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/**
	 * this method sets up all the widgets for this page on the parent
	 * Composite.
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		// the language choice is only offered when the user's language is not English
		if (!isEnglishLocale()) {
			Composite languages = new Composite(container, SWT.NONE);
			languages.setLayout(new GridLayout(2, false));
			createLanguageButton(languages, true, Messages.LicensePart_English);
			createLanguageButton(languages, false, Locale.getDefault().getDisplayLanguage());
		}

		text = page.getUiServices().createStyledText(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = page.getUiServices().calculateCompositeHeight(container);
		text.getControl().setLayoutData(gd);

		Composite buttonContainer = new Composite(container, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(1, false));
		buttonContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		acceptButton = new Button(buttonContainer, SWT.RADIO);
		acceptButton.setText(Messages.LicensePart_Accept);
		declineButton = new Button(buttonContainer, SWT.RADIO);
		declineButton.setText(Messages.LicensePart_Decline);
		SelectionAdapter acceptListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				page.setPageComplete(acceptButton.getSelection());
			}
		};
		acceptButton.addSelectionListener(acceptListener);
		declineButton.addSelectionListener(acceptListener);
		createPrintControls(buttonContainer);

		showLicenseText();
	}

	private void createLanguageButton(Composite languages, final boolean english, String label) {
		final Button button = new Button(languages, SWT.RADIO);
		button.setText(label);
		button.setSelection(currentLanguageChoice.isEnglish() == english);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					currentLanguageChoice = new LanguageChoice(english);
					showLicenseText();
				}
			}
		});
	}

	/**
	 * Creates the print button; it is the platform's part that prints.
	 */
	protected void createPrintControls(Composite buttonContainer) {
		printButton = new Button(buttonContainer, SWT.PUSH);
		printButton.setText(Messages.LicensePart_Print);
	}

	/*
	 * Shows every license in the chosen language.
	 */
	protected void showLicenseText() {
		StringBuffer buffer = new StringBuffer();
		Locale locale = currentLanguageChoice.getLocale();
		for (int i = 0; licenseArray != null && i < licenseArray.length; i++) {
			if (hasMultipleLicenses()) {
				buffer.append(licenseArray[i].getLicenseLabel());
				buffer.append(text.getLineDelimiter());
				buffer.append(text.getLineDelimiter());
			}
			try {
				buffer.append(licenseArray[i].getLicenseText(locale));
			} catch (IOException e) {
				// no text in this language: the license is shown without it
			}
			buffer.append(text.getLineDelimiter());
			buffer.append(text.getLineDelimiter());
		}
		text.setText(buffer.toString());
		resetLicenseTextOrientation(currentLanguageChoice.isEnglish());
	}

	/*
	 * Sets the orientation of the text widget based on the language of the license
	 */
	protected void resetLicenseTextOrientation(boolean englishLicense) {
	}

	/** Clears the accept and decline choice. */
	public void resetButtons() {
		acceptButton.setSelection(false);
		declineButton.setSelection(false);
	}

	public Control getControl() {
		return container;
	}
}
