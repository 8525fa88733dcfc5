/*
 * Builds the data behind the console's language-selection page. The constructor keeps the product
 * jobs, orders the code-to-label map, derives the common, non-common and required language sets
 * from the offerings, and picks default selections. Every change to the selection is mirrored into
 * the Agent's profile language map under the first job's profile. Validation stores its result in
 * a field that getLanguageValidationStatus reads later, and the last applicability result is
 * cached so that later checks can skip that costly step.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ConDataCtxtLocaleLangs extends AConDataCtxt {
	
	private List<? extends AbstractJob> m_selectedProductJobs;
	private List<AbstractJob> m_changeLangProductJobs;
	/**
	 * Insertion-ordered by ProfileLanguageUtils.getLocaleLanguageCodes, so label lists come out in
	 * canonical order rather than hash order.
	 */
	private Map<String, String> m_codeLabelMap;
	private Set m_commonLanguages; //set of common language codes for the selected offerings
	private Set m_nonCommonLanguages; //set of non-common language codes for the selected offerings
	private Set<String> m_requiredLanguages; //set of required language codes for selected offerings
	/**
	 * Null until generateDefaultSelectedLangs runs; after that it is the set whose string form is
	 * written into the Agent's profile language map.
	 */
	private Set<String> m_selectedLanguages;
	private String m_currentPlatformLocaleLang;
	private IStatus m_validationStatus = Status.OK_STATUS;
	/**
	 * Reused by validateSelectedLanguages when it is called without an applicability check, so
	 * toggling a language does not re-run that check.
	 */
	private IStatus m_previousApplicabilityStatus = Status.OK_STATUS;
	/**
	 * Decided from the first product job only; the other jobs are assumed to match it.
	 */
	private boolean isInstall = true;
	private Profile m_selectedProfile;
	
	/**
	 * The profile language map is cleared first so that entries left by an earlier context do not
	 * survive. With no product jobs, m_changeLangProductJobs and the language sets stay null, and
	 * shouldSkip returns true.
	 */
	public ConDataCtxtLocaleLangs(List<? extends AbstractJob> selectedJobs) {
		Agent.getInstance().clearProfileLanguageMap();
		m_selectedProductJobs = ConDataCtxtUtils.getSelectedProductJobs(selectedJobs);
		if (m_selectedProductJobs.size() > 0) {
			Map<String, String> map = ProfileLanguageUtils.getLocaleCodeLabelMap();
			
			/* sort language codes map by languages ordering defined in ProfileLanguageUtils */
			m_codeLabelMap = new LinkedHashMap<String, String>();
			
			String[] orderedCodes = ProfileLanguageUtils.getLocaleLanguageCodes();
			for(int i=0; i<orderedCodes.length; i++){
				// A code with no label in the map is still added, with a null label.
				m_codeLabelMap.put(orderedCodes[i], map.get(orderedCodes[i]));
			}
			
			if(!m_selectedProductJobs.get(0).isInstall())
				isInstall = false;
			
			m_changeLangProductJobs = new ArrayList<AbstractJob>(m_selectedProductJobs); 	
			if (m_changeLangProductJobs.size() > 0) {
				// generateLanguageSet must run first, because the defaults read the common,
				// non-common and required sets it fills.
				generateLanguageSet();				
				generateDefaultSelectedLangs();
			}
		}
	}
	
	/**
	 * Besides answering, this sets m_selectedProfile from the first job and either clears the
	 * profile language map or writes the current selection into it.
	 */
	public boolean shouldSkip() {
		/*there are no product jobs then skip it */
		if (m_changeLangProductJobs == null || m_changeLangProductJobs.isEmpty()) {
			return true;
		}
		m_selectedProfile = m_changeLangProductJobs.get(0).getProfile();
		/*if there is no profile, or an install into a non-shadow profile, then skip */
		if (m_selectedProfile == null || (isInstall && !m_selectedProfile.isShadow())) {
			Agent.getInstance().clearProfileLanguageMap();
			return true;
		}
		else {
			/*if the union of common/non-common language set is empty or only English, skip page */
			Set<String> allLangs = new HashSet<String>(m_commonLanguages);
			allLangs.addAll(m_nonCommonLanguages);
			// For example, if every offering supports only en, allLangs is {en}; en is recorded as
			// selected and the page is skipped.
			if (allLangs.isEmpty() || (allLangs.size() == 1 && allLangs.contains("en"))) { //$NON-NLS-1$
				Set tempSet = new HashSet();
				tempSet.add("en"); //$NON-NLS-1$
				setSelectedLanguages(tempSet, true);
				return true;
			}
			else {
				Agent.getInstance().getProfileLanguageMap().put(m_selectedProfile, ProfileLanguageCode.convertCodeSetToString(m_selectedLanguages));
			}
		}
		return false;
	}
	
	/**
	 * Requires m_selectedLanguages to be non-null. After each change, the whole set is re-encoded
	 * as a string and stored for m_selectedProfile.
	 */
	private void setSelectedLanguages(Set langCodeSet, boolean add) {
		if (add)
			m_selectedLanguages.addAll(langCodeSet);
		else 
			m_selectedLanguages.removeAll(langCodeSet);
		
		Agent.getInstance().getProfileLanguageMap().put(m_selectedProfile, ProfileLanguageCode.convertCodeSetToString(m_selectedLanguages));
	}
	
	/**
	 * For an update, the defaults are the union of each job profile's cic.selector.nl codes, kept
	 * only if they appear in the common or non-common sets. For an install, they are en, every
	 * required code and the platform language if it is common.
	 */
	private void generateDefaultSelectedLangs() {
		if (m_selectedLanguages == null) {
			m_selectedLanguages = new HashSet<String>();
			if (!m_changeLangProductJobs.isEmpty()) {
				//get the profiles of the selected offerings and calculate
				if (!isInstall) {
					for (AbstractJob job : m_changeLangProductJobs) {
						Profile profile = job.getProfile();
						String value = profile.getData("cic.selector.nl"); //$NON-NLS-1$
						Set<String> installedLangs = ProfileLanguageCode.convertCodeStringToSet(value);
						for (String code : installedLangs) {
							if (m_selectedLanguages.contains(code)) {
								continue;
							}
							if (m_commonLanguages.contains(code) || m_nonCommonLanguages.contains(code)) {
								m_selectedLanguages.add(code);
							}
						}
					}
				}
				else {
					m_selectedLanguages.add("en"); //$NON-NLS-1$
					m_selectedLanguages.addAll(m_requiredLanguages);
					if (m_currentPlatformLocaleLang != null && m_commonLanguages.contains(m_currentPlatformLocaleLang))
						m_selectedLanguages.add(m_currentPlatformLocaleLang);
				}
				if (m_selectedProfile == null)
					m_selectedProfile = m_changeLangProductJobs.get(0).getProfile();
				if (m_selectedProfile != null)
					Agent.getInstance().getProfileLanguageMap().put(m_selectedProfile, ProfileLanguageCode.convertCodeSetToString(m_selectedLanguages));
			}
		}
	}

	/**
	 * The platform language is the first code that starts with Platform.getNL(). Failing that, it
	 * is the first code that is a prefix of it. For example, an NL of de_CH matches de in the
	 * second loop if the list holds de.
	 */
	private void generateLanguageSet () {
		if (m_commonLanguages == null && m_nonCommonLanguages == null) {
			String currentNL = Platform.getNL();
			//get the raw list
			String[] languageCodes = ProfileLanguageUtils.getLocaleLanguageCodes();
			for (int i = 0; i < languageCodes.length; i++) {
				if (languageCodes[i].startsWith(currentNL)) {
					m_currentPlatformLocaleLang = languageCodes[i];
					break;
				}
			}
			if (m_currentPlatformLocaleLang == null) {
				for (int i = 0; i < languageCodes.length; i++) {
					if (currentNL.startsWith(languageCodes[i])) {
						m_currentPlatformLocaleLang = languageCodes[i];
						break;
					}
				}
			}
				
			m_commonLanguages = new HashSet<String>();
			m_nonCommonLanguages = new HashSet<String>();
			m_requiredLanguages = new HashSet<String>();
			
			Set<String> superSetLanguages = new HashSet<String>();
			for (AbstractJob job : m_changeLangProductJobs) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					Set<String> pkgLanguages= OfferingProperty.getSupportedLocales(offering);
					// The offering's supported locales are limited to codes that
					// ProfileLanguageUtils knows.
					Set<String> supportedLangs = ProfileLanguageUtils.getLocaleLanguageCodeSet();
					supportedLangs.retainAll(pkgLanguages);
					superSetLanguages.addAll(supportedLangs);

					// While the common set is empty, it is filled with this offering's codes;
					// otherwise it is narrowed to the intersection.
					if (m_commonLanguages.isEmpty()) {
						m_commonLanguages.addAll(supportedLangs);
					}
					else {
						m_commonLanguages.retainAll(supportedLangs);
					}
					m_requiredLanguages.addAll(OfferingProperty.getRequiredLocales(offering));
				}
			}
			//English is always common and required
			m_commonLanguages.add("en"); //$NON-NLS-1$
			m_requiredLanguages.add("en"); //$NON-NLS-1$
			// Non-common means supported by some offering but not common. For example, A
			// {en,de,fr} and B {en,de} give common {en,de} and non-common {fr}.
			superSetLanguages.removeAll(m_commonLanguages);
			m_nonCommonLanguages = superSetLanguages;
		}
	}
	
	/**
	 * A deselect is refused as a whole if any code in the set is required; nothing is removed in
	 * that case. The status is then recomputed from the cached applicability result.
	 */
	public void flipSelection(Set<String> langCode, boolean select) {
		if (select) {
			setSelectedLanguages(langCode, true);
		}
		else {
			if (m_requiredLanguages != null) {
				Set<String> requiredLangCopy = new HashSet<String>(m_requiredLanguages);
				requiredLangCopy.retainAll(langCode);
				if (!requiredLangCopy.isEmpty())
					return;
			}
			setSelectedLanguages(langCode, false);
		}
		validateSelectedLanguages(false);
	}
	
	/**
	 * An applicability error or cancel wins over the language check. Otherwise the stored result
	 * is a multi-status holding both the consistency and applicability statuses.
	 */
	public void validateSelectedLanguages(boolean checkApplicability) {
		IStatus applicabilityCheckStatus = m_previousApplicabilityStatus;
		/* Only if there are offerings to check */
		if (checkApplicability && m_selectedProductJobs.size() > 0) {
			AbstractJob job = m_selectedProductJobs.get(0);
			if (job.isInstall()) {
				applicabilityCheckStatus = AgentUtil.getOfferingsApplicability(m_selectedProductJobs);
			}
			else {
				applicabilityCheckStatus = AgentUtil.getOfferingsApplicability(m_selectedProductJobs, AgentJob.toArray(m_selectedProductJobs));
			}
			m_previousApplicabilityStatus = applicabilityCheckStatus;
		}
		if (StatusUtil.isErrorOrCancel(applicabilityCheckStatus)) {
			m_validationStatus = applicabilityCheckStatus;
			return;
		}
		IStatus langConsistencyStatus = checkLangConsistency();
		if (StatusUtil.isErrorOrCancel(langConsistencyStatus)) {
			m_validationStatus =  langConsistencyStatus;
			return;
		} 
		CicMultiStatus resultStatus = Statuses.ST.createMultiStatus();
		resultStatus.add(langConsistencyStatus);
		resultStatus.add(applicabilityCheckStatus);
		m_validationStatus =  resultStatus;
	}
	
	/**
	 * Warns when any selected code is non-common, meaning some offering does not support it. The
	 * singular or plural message is chosen by how many such codes there are.
	 */
	private IStatus checkLangConsistency() {
		Set<String> selectedLangs = new HashSet<String>(m_selectedLanguages);
		selectedLangs.retainAll(m_nonCommonLanguages);
		if (!selectedLangs.isEmpty()) {
			boolean singleLang = (selectedLangs.size() == 1);
			String labels = ProfileLanguageUtils.getLabelString(selectedLangs, m_codeLabelMap);
			return Statuses.WARNING.get( 
					singleLang ? Messages.EnvironmentPage_nonSupportedLangMsg
							: Messages.EnvironmentPage_nonSupportedLangsMsg, new Object[]{labels});
		}
		return Status.OK_STATUS;
	}
	
	public IStatus getLanguageValidationStatus() {
		return m_validationStatus;
	}
	
	public String getCurrentPlatformLocaleLang() {
		return m_currentPlatformLocaleLang;
	}
	
	/**
	 * Returns the live selection set, so changes made by a caller alter the selection without
	 * updating the profile language map. The fresh empty set is returned only before defaults
	 * exist.
	 */
	public Set<String> getSelectedLangs() {
		if (m_selectedLanguages != null) {
			return m_selectedLanguages;
		}
		return new HashSet<String>();
	}
	
	/**
	 * Labels follow the canonical code order, not the order of the selection set.
	 */
	public String  getSelectedLangLabels() {
		if (m_selectedLanguages == null || m_selectedLanguages.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		
		Set<String> orderedList = new LinkedHashSet<String>();
		
		//order the codes
		String[] orderedCode = ProfileLanguageUtils.getLocaleLanguageCodes();
		for (String code : orderedCode) {
			if (m_selectedLanguages.contains(code)) {
				orderedList.add(code);
			}
		}
		
		return ProfileLanguageUtils.getLabelString(orderedList, m_codeLabelMap);
	}
	
	
	public Set<String> getCommonLangs() {
		return m_commonLanguages;
	}
	
	public Set<String> getNonCommonLangs() {
		return m_nonCommonLanguages;
	}
	
	public Map<String, String> getCodeLabelMap() {
		return m_codeLabelMap;
	}

	public boolean isSelected(String code) {
		if (m_selectedLanguages == null || m_selectedLanguages.isEmpty()) {
			return false;
		}
		return m_selectedLanguages.contains(code);
	}

	/**
	 * True if at least one of the given codes is selected; an empty codes set gives false.
	 */
	public boolean isSelected(Set<String> codes) {
		if (m_selectedLanguages == null || m_selectedLanguages.isEmpty()) {
			return false;
		}
		for (String code : codes) {
			if (isSelected(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return m_selectedProductJobs
	 */
	public List<? extends AbstractJob> getSelectedProductJobs() {
		return m_selectedProductJobs;
	}
	
}
