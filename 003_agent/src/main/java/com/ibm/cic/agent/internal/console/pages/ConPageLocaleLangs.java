/*
 * Console page where the user toggles which translation languages to install. init reads the
 * common and non-common language code sets and the code-to-label map from the
 * ConDataCtxtLocaleLangs context. It then builds up to two numbered lists, whose entries are
 * regenerated on each present so their marks follow the current selection, and a status view. Each
 * entry carries the full set of codes that share its label, and picking it flips the selection for
 * all of those codes together. Showing the page revalidates the selection, and the page is
 * complete unless that validation status is error or cancel.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtLocaleLangs;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConPageLocaleLangs extends AConPage {

	private ConDataCtxtLocaleLangs m_context;

	class ConActFlipLanguageSelection extends AConActionEntry<ConViewListEntry> {
		public void run(IConManager a_conManager) {
			Set<String> codes = (Set<String>) getEntry().getContext();
			// The new state is the opposite of isSelected for the whole code set, so every code
			// behind one label ends up in the same state.
			m_context.flipSelection(codes, !m_context.isSelected(codes));
			super.run(a_conManager);
		}
	}

	public ConPageLocaleLangs(final IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.EnvironmentPage_language);
		addView(new ConViewText(Messages.EnvironmentPage_des));
		addView(new ConViewText("")); //$NON-NLS-1$
		m_context = conManager().getDataContext(ConDataCtxtLocaleLangs.class);
		final Set<String> commonLangs = m_context.getCommonLangs();
		final Set<String> nonCommonLangs = m_context.getNonCommonLangs();
		final Map<String, String> codeLabelMap = m_context.getCodeLabelMap();

		final String currentPlatformLocale = m_context.getCurrentPlatformLocaleLang();

		if (commonLangs.size() > 0) {
			// The anonymous list overrides present to clear and refill its entries, so selection
			// marks reflect flips made since the last display.
			ConViewListNumbered mainList = new ConViewListNumbered(Messages.EnvironmentPage_commonLanguage, true, 1) {
				@Override
				public void present(OutputFormatter a_output) {
					clearList();
					Set<String> labelSet = new HashSet<String>();
					//the locale of this platform should be listed first
					Map<String, Set<String>> labelCodeMap = ProfileLanguageUtils.getLabelLocaleCodeMap();
					// The platform's own locale goes first when it belongs to this group, and its
					// label is recorded so the loop below does not list it again.
					if (currentPlatformLocale != null && commonLangs.contains(currentPlatformLocale)) {
						String label = codeLabelMap.get(currentPlatformLocale);
						labelSet.add(label);
						addEntry(label, new ConActFlipLanguageSelection(), m_context.isSelected(currentPlatformLocale)).setContext(labelCodeMap.get(label));
					}
					String[] orderedCode = ProfileLanguageUtils.getLocaleLanguageCodes();
					for (int i = 0; i < orderedCode.length; i++) {
						// Remaining codes follow the order from getLocaleLanguageCodes.
						// labelSet.add returns false for a label already listed, so two codes
						// mapping to the same label yield one entry, whose context is the label's
						// complete code set from getLabelLocaleCodeMap.
						if (orderedCode[i] != currentPlatformLocale && commonLangs.contains(orderedCode[i])) {
							String label = codeLabelMap.get(orderedCode[i]);
							if (labelSet.add(label))
								addEntry(label, new ConActFlipLanguageSelection(), m_context.isSelected(orderedCode[i])).setContext(labelCodeMap.get(label));
						}
					}
					super.present(a_output);
				}
			};
			addView(mainList);
		}

		// Numbering of the second list continues after the first list. For example, three common
		// codes with two distinct labels make the non-common list start at 3, and with no common
		// codes it starts at 1.
		int commonLabelNum = getCommonLangLabelNum(commonLangs, codeLabelMap);
		if (nonCommonLangs.size() > 0) {
			ConViewListNumbered mainList = new ConViewListNumbered(Messages.EnvironmentPage_nonCommonLanguage, true, commonLabelNum + 1) {
				@Override
				public void present(OutputFormatter a_output) {
					clearList();
					Set<String> labelSet = new HashSet<String>();
					//the locale of this platform should be listed first
					Map<String, Set<String>> labelCodeMap = ProfileLanguageUtils.getLabelLocaleCodeMap();
					// The same ordering and de-duplication as the common list, applied to the
					// non-common codes.
					if (currentPlatformLocale != null && nonCommonLangs.contains(currentPlatformLocale)) {
						String label = codeLabelMap.get(currentPlatformLocale);
						labelSet.add(label);
						addEntry(label, new ConActFlipLanguageSelection(), m_context.isSelected(currentPlatformLocale)).setContext(labelCodeMap.get(label));
					}
					String[] orderedCode = ProfileLanguageUtils.getLocaleLanguageCodes();
					for (int i = 0; i < orderedCode.length; i++) {
						if (orderedCode[i] != currentPlatformLocale && nonCommonLangs.contains(orderedCode[i])) {
							String label = codeLabelMap.get(orderedCode[i]);
							if (labelSet.add(label))
								addEntry(label, new ConActFlipLanguageSelection(), m_context.isSelected(orderedCode[i])).setContext(labelCodeMap.get(label));
						}
					}
					super.present(a_output);
				}
			};
			addView(mainList);
		}

		addView(new ConViewStatus() {
			@Override
			public void present(OutputFormatter a_output) {
				// The validation status is read again on every display, so it tracks the latest
				// flips.
				setStatus(m_context.getLanguageValidationStatus());
				super.present(a_output);
			}
		});

		super.init();
	}

	private int getCommonLangLabelNum(Set<String> commonLangCode, Map<String, String> map) {
		// Counts distinct labels, matching the de-duplicated entries in the common list. Codes
		// with no label in the map add one shared null entry to the HashSet.
		Set<String> labels = new HashSet<String>();
		for (String code : commonLangCode) {
			labels.add(map.get(code));
		}
		return labels.size();
	}

	public boolean isPageComplete() {
		return !StatusUtil.isErrorOrCancel(m_context.getLanguageValidationStatus());
	}

	public boolean skipPage() {
		m_context = conManager().getDataContext(ConDataCtxtLocaleLangs.class);
		// Like ConPageInstSummary, this assigns m_context as a side effect and then defers the
		// decision to the context.
		return m_context.shouldSkip();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The selected languages are validated each time the page is shown, before the parent
			// makes it visible, so the status view and isPageComplete see a fresh result.
			m_context.validateSelectedLanguages(true);
		}

		super.setVisible(visible);
	}
}
