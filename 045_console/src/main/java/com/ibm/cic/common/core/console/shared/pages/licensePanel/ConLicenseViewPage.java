/*
 * Displays one license's text in the console, either one 20-line page at a time or all pages at
 * once. Commands let the user page through, return, cancel and, where offered, switch between
 * English and localized text. init loads the text for the current language choice and paginates it
 * with a ConPager. present clears and rebuilds the views from pageMode, currentPage and the pager
 * on every call. The inner actions only change that state, or reload it through init for a
 * language switch, and the next present shows the result.
 */
package com.ibm.cic.common.core.console.shared.pages.licensePanel;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.manager.licensePanel.LicensePageData;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ConLicenseViewPage extends AConPage {
	private final LicensePageData.ILicenseNode licenseNode;
	/**
	 * Created once and kept across init calls, so the language action can flip it and then reload
	 * the text.
	 */
	private final LicensePageData.LanguageChoice currentLanguageChoice = new LicensePageData.LanguageChoice();

	private static final String CMD_ALTERNATIVE_LANGUAGE = "L"; //$NON-NLS-1$

	/**
	 * Locale used for line breaking: English when English text was loaded, otherwise the JVM
	 * default.
	 */
	private Locale textLocale = null;

	private String text;
	private String alternativeLanguage;
	private ConPager pager;
	/**
	 * 1-based page index into pager. It stays within 1..getPageCount() because Page Down and Page
	 * Up are offered only when a next or previous page exists.
	 */
	private int currentPage;
	private boolean pageMode;
	private LicensePageData.LanguageChoicesForLicense langChoices;
	private final AConActionEntry cancelAction;

	public ConLicenseViewPage(IConManager manager, AConActionEntry cancelAction, LicensePageData.ILicenseNode licenseNode) {
		super(manager);
		this.cancelAction = cancelAction;
		this.licenseNode = licenseNode;
	}

	@Override
	public void init() {
		initTextAndAlternativeLanguage();

		setHeaderView(Messages.ConLicenseViewPage_readLicenseBanner);

		this.pager = new ConPager();
		pager.setText(textLocale, this.text);
		// Every init starts again at page 1 in paged mode, including after a language switch.
		this.currentPage = 1;
		this.pageMode = true;

	}

	@Override
	public void present(OutputFormatter a_output) {
		clear();
		createContents(this);
		super.present(a_output);
	}

	protected void createContents(ConViewGroup contents) {
		if (this.pageMode) {
			createContentsPageMode(contents);
		} else {
			createContentsNoPageMode(contents);
		}
	}

	protected void createContentsPageMode(ConViewGroup contents) {
		List<String> lines = this.pager.getLinesOfPage(this.currentPage);
		for (String line : lines) {
			contents.addView(new ConViewText(line));
		}

		ConViewList list = new ConViewList(null, false);
		list.addEntry(
				NLS.bind(Messages.ConLicenseViewPage_pageXofN, Integer.valueOf(this.currentPage),
						Integer.valueOf(this.pager.getPageCount())), new String[0], null);
		if (this.currentPage < this.pager.getPageCount()) {
			list.addEntry(Messages.ConLicenseViewPage_pageDown, ConCommonCommandKeys.keys_Page_Down,
					new ConActionNextPage());
		}
		if (this.currentPage > 1) {
			list.addEntry(Messages.ConLicenseViewPage_pageUp, ConCommonCommandKeys.keys_Page_Up, new ConActionPrevPage());
		}

		// Showing all pages is offered only when there is more than one page.
		if (this.pager.getPageCount() > 1) {
			list.addEntry(Messages.ConLicenseViewPage_allPages, ConCommonCommandKeys.keys_All,
					new ConActionTogglePageMode());
		}
		contents.addView(list);

		list = new ConViewList(null, false);
		list.addEntry(Messages.ConLicenseViewPage_return, "R", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
		list.addEntry(Messages.ConLicenseViewPage_Cancel, "C", this.cancelAction); //$NON-NLS-1$
		// Labelled with the name of the other language, and present only when init found one.
		if (this.alternativeLanguage != null) {
			list.addEntry(this.alternativeLanguage, CMD_ALTERNATIVE_LANGUAGE, new ConActionLanguage());
		}
		contents.addView(list);
	}

	protected void createContentsNoPageMode(ConViewGroup contents) {
		for (int i = 1; i <= this.pager.getPageCount(); ++i) {
			List<String> lines = this.pager.getLinesOfPage(i);
			for (String line : lines) {
				contents.addView(new ConViewText(line));
			}
		}

		ConViewList list = new ConViewList(null, false);
		list.addEntry(Messages.ConLicenseViewPage_showPages, "P", new ConActionTogglePageMode());
		contents.addView(list);

		list = new ConViewList(null, false);
		list.addEntry(Messages.ConLicenseViewPage_return, "R", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$
		list.addEntry(Messages.ConLicenseViewPage_Cancel, "C", this.cancelAction); //$NON-NLS-1$
		if (this.alternativeLanguage != null) {
			list.addEntry(this.alternativeLanguage, CMD_ALTERNATIVE_LANGUAGE, new ConActionLanguage());
		}

		contents.addView(list);

	}

	private void initTextAndAlternativeLanguage() {
		this.text = null;
		this.textLocale = null;
		this.alternativeLanguage = null;

		try {
			// Picks the text for the current choice and falls back to English if that text is
			// unavailable. An IOException instead leaves the problems text from LicensePageData,
			// with no locale and no alternative language.
			this.langChoices = LicensePageData.LanguageChoicesForLicense.create(licenseNode.getLicense());
			String chosenText = this.langChoices.getLicenseText(this.currentLanguageChoice);
			if (chosenText != null) {
				this.text = chosenText;
				// The locale follows the text actually loaded, so the English fallback below uses
				// English line breaking.
				this.textLocale = this.currentLanguageChoice.isEnglish() ? Locale.ENGLISH : Locale.getDefault();
			} else {
				//couldn't get requested text
				this.text = this.langChoices.getEnglishLicenseText();
				this.textLocale = Locale.ENGLISH;
			}
			// A toggle is offered only when the default locale is not English and the license has
			// more than one language; its label names the language that is not currently shown.
			if (canHaveLanguageChoice()) {
				String[] choices = this.langChoices.getLanguageChoices();
				if (choices.length > 1) {
					if (this.currentLanguageChoice.isEnglish()) {
						this.alternativeLanguage = this.langChoices.getNonEnglishLanguageName();
					} else {
						this.alternativeLanguage = this.langChoices.getEnglishLanguageName();
					}
				}
			}

		} catch (IOException e) {
			this.text = LicensePageData.getLicensePageProblems();
			Logger.getGlobalLogger().error(e);
		}
	}

	private static boolean canHaveLanguageChoice() {
		return !LicensePageData.defaultLocaleIsEnglish();
	}

	private class ConActionTogglePageMode extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager manager) {
			// Switching back to paged mode always restarts at page 1.
			pageMode = !pageMode;
			if (pageMode) {
				currentPage = 1;
			}
		}

	}

	private class ConActionNextPage extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager manager) {
			currentPage++;
		}

	}

	private class ConActionPrevPage extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager manager) {
			currentPage--;
		}

	}

	private class ConActionLanguage extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager manager) {
			// Flips the language and reruns init, which reloads the text, paginates it again and
			// returns to page 1 in paged mode.
			currentLanguageChoice.setEnglish(!currentLanguageChoice.isEnglish());
			init();
		}

	}
}
