/*
 * Prepares license data for a console license page. The constructor builds a tree: each license's
 * grouping names a root GroupingNode, and its sub-group names lead down through nested
 * GroupingNodes. The license itself becomes a LicenseNode leaf, which is also indexed by license.
 * The accepted Boolean stays null until setAccepted is called. Static helpers supply the page
 * texts, sort ranks and the English or default-locale language choices that
 * LanguageChoicesForLicense uses.
 */
package com.ibm.cic.common.core.console.shared.manager.licensePanel;

import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.internal.LicenseFactory.License;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LicensePageData {
	/**
	 * Maps each grouping name to its root GroupingNode; its values are the roots returned by
	 * getRootNodes.
	 */
	private final Map nameGroupMap;

	public static String getLicensePageProblems() {
		return Messages.LicensePage_problems;
	}
	
	public static String getReadCarefullyStatement() {
		return Messages.LicensePage_description;
	}

	public static String getAcceptanceStatement(boolean plural) {
		return plural ? Messages.LicensePage_multiaccept : Messages.LicensePage_accept;
	}
	
	public static String getDeclinedStatement(boolean plural) {
		return plural ? Messages.LicensePage_multidecline : Messages.LicensePage_decline;
	}
	
	public static boolean defaultLocaleIsEnglish() {
		return Locale.getDefault().getLanguage().equals("en"); //$NON-NLS-1$
	}

	/**
	 * Tree node for a grouping or sub-grouping. Equality and hash use the name alone, so two nodes
	 * with the same name are equal wherever they sit in the tree.
	 */
	private static class GroupingNode implements IGroupingNode {
		private final String name;
		private final Set licenseSet = new HashSet();
		private final List subGroups = new ArrayList();
		private GroupingNode parent;

		GroupingNode(String name) {
			this.name = name;
		}

		public void addSubGroup(GroupingNode subGroup){
			subGroups.add(subGroup);
			subGroup.setParentNode(this);
		}

		/**
		 * Returns the backing list itself, so generateNodes and getSubGroupNode see children as
		 * soon as they are added.
		 */
		public List<IGroupingNode> getSubGroups() {
			return subGroups;
		}

		public void addLicense(LicenseNode license) {
			this.licenseSet.add(license);
			license.setParentNode(this);
		}

		public ILicenseNode[] getLicenses() {
			return (ILicenseNode[]) licenseSet.toArray(new ILicenseNode[licenseSet.size()]);
		}

		public boolean equals(Object obj) {
			if(obj instanceof GroupingNode){
				return name.equals(((GroupingNode)obj).name);
			}
			return false;
		}

		public int hashCode() {
			return name.hashCode();
		}
		
		public String toString() {
			return name;
		}

		public void setParentNode(GroupingNode parent) {
			this.parent = parent;
		}
		
		public GroupingNode getParentNode() {
			return this.parent;
		}
	}

	public interface ILicenseNode {
		public IGroupingNode getParentNode();
		public License getLicense();
	}

	public interface IGroupingNode {
		public IGroupingNode getParentNode();
		public Collection<IGroupingNode> getSubGroups();
		public ILicenseNode[] getLicenses();
	}

	private static class LicenseNode implements ILicenseNode {
		private GroupingNode parent;
		private final License linkLicense;

		public LicenseNode(License lic){
			this.linkLicense = lic;
		}

		public void setParentNode(GroupingNode parent){
			this.parent = parent;
		}
		
		public GroupingNode getParentNode() {
			return this.parent;
		}
		
		public String toString() {
			return linkLicense.toString();
		}
		
		public License getLicense() {
			return linkLicense;
		}
	}

	private Map<License, ILicenseNode> licenseToNodeMap = new HashMap<License, ILicenseNode>();
	private final License[] licenses;
	private Boolean accepted;

	public static class LanguageChoice {
		private boolean english = false;

		public void setEnglish(boolean english){
			this.english = english;
		}
		
		public boolean isEnglish(){
			return this.english;
		}
	}

	/**
	 * Collects into one array, in input order, the licenses LicenseFactory finds for each offering
	 * or fix; an empty input gives an empty array.
	 */
	public static License[] fetchLicenses(IOfferingOrFix[] offeringsOrFixes) {
		List licenseList  = new ArrayList();
		for (IOfferingOrFix offeringOrFix : offeringsOrFixes) {
			License[] licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
			if(licensesForOfferingOrFix.length > 0){
				licenseList.addAll(Arrays.asList(licensesForOfferingOrFix));
			}
			
		}
	
		return (License[]) licenseList.toArray(new License[licenseList.size()]);
	}
	
	/**
	 * Keeps the given array for getLicenses and hasLicenses, then builds the tree from it. Later
	 * addLicenses calls grow the tree but leave that array unchanged.
	 */
	public LicensePageData(License[] lics) {
		assert lics != null;
		this.licenses = lics;
		this.nameGroupMap = new HashMap();
		this.licenseToNodeMap = new HashMap<License, ILicenseNode>();
		
		this.addLicenses(lics);
	}
	
	public Boolean isAccepted() {
		return accepted;
	}
	
	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	public License[] getLicenses() {
		return this.licenses;
	}
	
	public boolean hasLicenses(){
		if(this.licenses.length > 0){
			return true;
		}else{
			return false;
		}
	}

	public void addLicenses(License[] lics) {
		this.generateLicenseTreeNodes(lics);
	}
	
	public Collection<IGroupingNode> getRootNodes() {
		return this.nameGroupMap.values();
	}
	
	/**
	 * If the same license is added twice, the later leaf replaces the earlier one in this lookup.
	 */
	public ILicenseNode getLicenseNode(License license) {
		return this.licenseToNodeMap.get(license);
	}
	
	/**
	 * Ranks tree elements for ordering: grouping nodes 0, primary license leaves 1, other license
	 * leaves 2, anything else 3.
	 */
	public static int sortRanking(Object element) {
		if(element instanceof IGroupingNode){
			return 0;
		}else if(element instanceof ILicenseNode){
			ILicenseNode licenseNode = (ILicenseNode)element;
			if(licenseNode.getLicense().isPrimary()){
				return 1;
			}else{
				return 2;
			}
		}
		return 3;
	}

	
	/**
	 * Reuses one root per grouping name and creates it the first time the name appears; two
	 * licenses grouped "A" share one root.
	 */
	private void generateLicenseTreeNodes(License[] lics){
		for (License lic : lics) {
			String groupName = lic.getGrouping();
			GroupingNode groupNode = (GroupingNode)nameGroupMap.get(groupName);
			if(groupNode == null){
				groupNode = new GroupingNode(groupName);
				this.nameGroupMap.put(groupName, groupNode);
			}
			// The sub-group names are copied because generateNodes removes entries from the list
			// it is given.
			this.generateNodes(groupNode, new ArrayList<String>(lic.getSubGroups()), lic);
		}
	}

	/**
	 * Descends one level per sub-group name. For example, sub-groups [B, C] under root A find or
	 * create B under A, then C under B, and the emptied list hangs the leaf on C. A null or empty
	 * list puts the leaf on the given node.
	 */
	private void generateNodes(GroupingNode parentNode, List subGroups, License license){
		if(subGroups == null || subGroups.isEmpty()){
			LicenseNode licNode = new LicenseNode(license);
			parentNode.addLicense(licNode);
			this.licenseToNodeMap.put(license, licNode);
		}else{
			final String subGroupName = (String)subGroups.get(0);
			List existingSubGroups = parentNode.getSubGroups();
			GroupingNode subGroupNode = getSubGroupNode(existingSubGroups, subGroupName);
			if(subGroupNode == null){
				//	need to create a new GroupingNode
				subGroupNode = new GroupingNode(subGroupName);
				parentNode.addSubGroup(subGroupNode);
			}

			subGroups.remove(0);
			//	continue with the remaining sub groups
			this.generateNodes(subGroupNode, subGroups, license);
		}

	}

	/**
	 * Linear search by name that returns the first match; a null or empty list, or no match, gives
	 * null.
	 */
	private GroupingNode getSubGroupNode(List subGroups, String subGroupName){
		GroupingNode node = null;
		if(subGroups == null || subGroups.isEmpty()){
			return node;
		}
		for(int i = 0; i < subGroups.size(); i++){
			GroupingNode subGroupNode = (GroupingNode)subGroups.get(i);
			if(subGroupNode.toString().equals(subGroupName)){
				node = subGroupNode;
				break;
			}
		}
		return node; 
	}
	
	private static final String English = "English"; //$NON-NLS-1$

	/**
	 * Returns the default locale's language name, as displayed in that locale, followed by
	 * "English"; under an English locale both entries are "English".
	 */
	public static String [] getBiLangSelection() {
		return new String [] {
				Locale.getDefault().getDisplayLanguage(),
				English
		};
	}
	
	/**
	 * Returns the index of the first entry that is not "English", or -1. For ["English",
	 * "English"] that is -1; for ["Deutsch", "English"] it is 0.
	 */
	public static int getNonEnglishIndex(String[] choices) {
		// Return Non-English Language (first non-English) choice
		for(int i = 0 ; i < choices.length ; i++) {
			String choice = choices[i];
			
			if(!English.equals(choice)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first index of "English", or -1; for ["Deutsch", "English"] that is 1.
	 */
	public static int getEnglishIndex(String[] choices) {
		// Return English Language choice
		for(int i = 0 ; i < choices.length ; i++) {
			String choice = choices[i];
			
			if(English.equals(choice)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * True when index is the first "English" entry; when no entry is "English", an index of -1
	 * also gives true.
	 */
	public static boolean isEnglishIndex(String[] choices, int index) {
		int englishIndex = getEnglishIndex(choices);
		
		if(englishIndex == index) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static String getEnglishLanguageName() {
		return English;
	}
	
	public static String getDefaultLocaleLanguageName() {
		return Locale.getDefault().getDisplayLanguage();
	}

	private final static String[] EnglishOnlySelection = {English};
	
	/**
	 * Holds a license's English text and, when it differs, its default-locale text.
	 */
	public static class LanguageChoicesForLicense {
		private final String englishLicenseText;
		private /*non-final*/ String nonEnglishLicenseText;
		
		private LanguageChoicesForLicense(String englishLicenseText) {
			this.englishLicenseText = englishLicenseText;
		}
		
		private LanguageChoicesForLicense(String englishLicenseText, String localizedLicenseText) {
			this(englishLicenseText);
			this.nonEnglishLicenseText = localizedLicenseText;
		}
		
		/**
		 * Reads the license text for locale en and for the default locale. The localized text is
		 * kept only when it is non-empty and differs from the English, so under an English locale
		 * usually only the English text is kept.
		 */
		public static LanguageChoicesForLicense create(License license) throws IOException {
			String englishLicenseText = license.getLicenseText(new Locale("en")); //$NON-NLS-1$
			String localizedLicenseText = license.getLicenseText(Locale.getDefault());
			if (localizedLicenseText == null || localizedLicenseText.length() == 0 || localizedLicenseText.equals(englishLicenseText)) {
				return new LanguageChoicesForLicense(englishLicenseText);
			}
			return new LanguageChoicesForLicense(englishLicenseText, localizedLicenseText);		
		}

		public boolean hasEnglishLicenseText() {
			if(this.englishLicenseText != null && this.englishLicenseText.length() > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		
		public boolean hasNonEnglishLicenseText() {
			if(this.nonEnglishLicenseText != null && this.nonEnglishLicenseText.length() > 0) {
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Ignores the English text, so this is true even when that text is empty, as long as no
		 * localized text was kept.
		 */
		public boolean hasOnlyEnglishLicenseText() {
			return !hasNonEnglishLicenseText();
		}
		
		public String getEnglishLicenseText() {
			return this.englishLicenseText;
		}
		
		public String getNonEnglishLicenseText() {
			return this.nonEnglishLicenseText;
		}
		
		/**
		 * 
		 * @return the languages in which license text is available
		 */
		public String[] getLanguageChoices() {
			// Gives the single entry "English" when there is no localized text; otherwise gives
			// the default-locale and English pair.
			if(!this.hasNonEnglishLicenseText()) {
				return EnglishOnlySelection;
			}
			else {
				return LicensePageData.getBiLangSelection();
			}
		}
		
		/**
		 * 
		 * @return First English-like Language choice (or null)
		 */
		public String getEnglishLanguageName() {
			String[] choices = getLanguageChoices();
			int i = LicensePageData.getEnglishIndex(choices);
			if(i == -1) {
				return null;
			}
			else {
				return choices[i];				
			}
		}
		
		/**
		 * 
		 * @return First non-EnglishLike Language choice (or null)
		 */
		public String getNonEnglishLanguageName() {
			// Null when only English text exists, or when the default locale's display name is
			// itself "English".
			String[] choices = getLanguageChoices();
			int i = LicensePageData.getNonEnglishIndex(choices);
			if(i == -1) {
				return null;
			}
			else {
				return choices[i];				
			}
		}

		/**
		 * 
		 * @param languageChoice the selected language
		 * @return selected language text
		 */
		public String getLicenseText(LanguageChoice languageChoice) {
			// Gives the English text when the choice is English; otherwise gives the localized
			// text, which is null when only English was kept.
			return languageChoice.isEnglish() ? this.englishLicenseText : this.nonEnglishLicenseText; 
		}
	}
	
}
