/*
 * Turns "templatePanel" configuration elements into panel definitions, each stamped with sequence
 * numbers for offering, bundle, extension, binding and panel position. It also orders product jobs
 * and keeps definitions without duplicates in a list sorted by those numbers. A subclass calls
 * parseTemplatePanelDefinitions for each matching binding and passes the results to a
 * BaseTemplatePanelExtList. It then reads getSortedPanelDefinition and calls
 * createCustomPanelTemplateInstance on each definition whose getWizardTypes includes the current
 * flow.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.common.core.utils.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TemplateCustomPanelFactory {

	protected static final String TAG_TEMPLATE_PANEL = "templatePanel";
	protected static final String TAG_ATTR_CLASS = "class";
	protected static final String TAG_FLOW_TYPE = "flowType";
	protected static final String TAG_ATTR_FLOW = "flow";

	/**
	 * Appends one definition to panelExt for each element named templatePanel, copying the four
	 * caller numbers into it. A null or empty array adds nothing.
	 */
	protected void parseTemplatePanelDefinitions(IConfigurationElement[] elements, List<TemplatePanelDefinition> panelExt, int offeringNum, int bundleNum, int extensionNum, int offeringBindingNum) {

		if (elements == null || elements.length <= 0)
			return;

		int panelNum = 0;
		for (IConfigurationElement element : elements) {
			if (element.getName().equals(TAG_TEMPLATE_PANEL)) {
				// Only matching elements are counted, so panelNum starts at 1 with no gaps; for
				// [templatePanel, other, templatePanel] the two definitions get 1 and 2.
				panelNum++;
				TemplatePanelDefinition panelDef = new TemplatePanelDefinition(element);
				panelDef.offeringNum = offeringNum;
				panelDef.bundleNum = bundleNum;
				panelDef.extensionNum = extensionNum;
				panelDef.offeringBindingNum = offeringBindingNum;
				panelDef.panelNum = panelNum;
				panelExt.add(panelDef);
			}
		}
	}

	/**
	 * If it is multiple or silent install, sort all product jobs based on selected profile; otherwise sort all
	 * product jobs by product name and version.
	 */
	protected Collection<AgentJob[]> getSortedJobs(AgentJob[] allJobs, boolean isSilentInstall, boolean isMultipleProfile, boolean isUninstall) {

		// For silent or multiple-profile runs, allJobs is sorted in place, which reorders the
		// caller's array, and then split into per-profile arrays. Otherwise a single array holds
		// every job sorted by name and version, and null or empty input gives an empty collection.
		Collection<AgentJob[]> sortedJobArrays = new ArrayList<AgentJob[]>();
		if (isSilentInstall || isMultipleProfile) {
			SortUtil.sortByProfileNameAndVersion(allJobs, isUninstall);
			sortedJobArrays = AgentUtil.groupByProfile(allJobs, false);
		} else {
			if (allJobs != null && allJobs.length > 0) {
				List<AgentJob> allProductJobList = Arrays.asList(allJobs);
				List<AgentJob> sortedJobList = SortUtil.sortByNameAndVersion(allProductJobList);
				AgentJob[] sortedJobsArray = sortedJobList.toArray(new AgentJob[sortedJobList.size()]);
				sortedJobArrays.add(sortedJobsArray);
			}
		}
		return sortedJobArrays;
	}

	/**
	 * Wraps one templatePanel element. parseTemplatePanelDefinitions in the enclosing class writes
	 * the sequence fields directly.
	 */
	protected static class TemplatePanelDefinition {

		private final IConfigurationElement element;
		/**
		 * Stays null until getWizardTypes first fills it.
		 */
		private Set<String> flowTypes;

		/**
		 * Each number stays 0 unless the parser sets it, and they are compared in this order when
		 * sorting.
		 */
		private int offeringNum = 0;
		private int bundleNum = 0;
		private int extensionNum = 0;
		private int offeringBindingNum = 0;
		private int panelNum = 0;

		public TemplatePanelDefinition(IConfigurationElement element) {
			this.element = element;
		}

		@Override
		public String toString() {
			// Builds the element name plus every attribute name and value, such as Panel for
			// <templatePanel class='…'>. equals and hashCode depend on this exact text.
			StringBuilder sb = new StringBuilder();
			sb.append("Panel for <").append(element.getName()); //$NON-NLS-1$
			for (String attr : element.getAttributeNames()) {
				sb.append(' ').append(attr).append("='") //$NON-NLS-1$
						.append(element.getAttribute(attr)).append('\'');
			}
			sb.append('>');
			return sb.toString();
		}

		public CustomPanelWrapper createCustomPanelTemplateInstance() throws CoreException {
			// Returns null when there is no class attribute. Otherwise the class named by that
			// attribute is instantiated through the extension registry.
			if (element.getAttribute(TAG_ATTR_CLASS) != null) {
				Object extn = element.createExecutableExtension(TAG_ATTR_CLASS);
				// The type is checked before the cast, so a wrong class raises a CoreException
				// naming the attribute, element, contributor, and expected and actual types
				// instead of a ClassCastException.
				if (!TemplateCustomPanel.class.isInstance(extn)) {
					throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind( //
							"Class specified by \"{0}\" attribute of \"{1}\" element in {2} must be a subtype of {3}; actual type is {4}", new Object[] { //$NON-NLS-1$
									TAG_ATTR_CLASS, element.getName(), element.getContributor().getName(), TemplateCustomPanel.class.getName(),
									extn.getClass().getName() })));
				}
				TemplateCustomPanel template = (TemplateCustomPanel) extn;
				return new CustomPanelWrapper(template);
			}
			return null;
		}

		public Set<String> getWizardTypes() {
			// Computed once and then reused. The LinkedHashSet keeps document order and drops
			// repeats, and missing or empty flow values are skipped.
			if (flowTypes == null) {
				flowTypes = new LinkedHashSet<String>();
				for (IConfigurationElement child : element.getChildren(TAG_FLOW_TYPE)) {
					String type = child.getAttribute(TAG_ATTR_FLOW);
					if (type != null && type.length() > 0)
						flowTypes.add(type);
				}
			}
			return flowTypes;
		}

		/**
		 * Offering sequence number.
		 */
		public int getOfferingNum() {
			return offeringNum;
		}

		/**
		 * Offering bundle sequence number.
		 */
		public int getBundleNum() {
			return bundleNum;
		}

		/**
		 * Offering bundle extension sequence starts from 1, and offering bundle extension is the additional piece
		 * customized for specified offering; every bundle can have multiple extensions.
		 */
		public int getExtensionNum() {
			return extensionNum;
		}

		/**
		 * Offering binding sequence starts from 1; offering binding is the additional piece bound to specified
		 * offerings; every offering bundle extension can have multiple offering binding.
		 */
		public int getOfferingBindingNum() {
			return offeringBindingNum;
		}

		/**
		 * Template panel sequence starts from 1; every offering binding can have multiple template panel definition.
		 */
		public int getPanelNum() {
			return panelNum;
		}

		@Override
		public boolean equals(Object object) {
			if (object == this) {
				return true;
			}
			if (object instanceof TemplatePanelDefinition) {
				TemplatePanelDefinition that = (TemplatePanelDefinition) object;
				// Two definitions with the same element name and attribute values are equal even
				// if their sequence numbers or bindings differ.
				if (this.toString().equals(that.toString())) {
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode() {
			return this.toString().hashCode();
		}

	}

	/**
	 * Holds definitions in insertion order, with equal ones kept only once.
	 */
	protected static class BaseTemplatePanelExtList {

		private final List<TemplatePanelDefinition> templatePanels = new LinkedList<TemplatePanelDefinition>();

		public void addTemplatePanels(List<TemplatePanelDefinition> panels) {
			for (TemplatePanelDefinition def : panels) {
				// contains uses the toString-based equals, so the first definition added wins and
				// keeps its sequence numbers.
				if (!templatePanels.contains(def)) {
					templatePanels.add(def);
				}
			}
		}

		/**
		 * Make sure panel will be added in unified orders. Compare first by offering number, then by offering
		 * bundle number, then by extension number, then by offering binding number, then by xml element order.
		 */
		public List<TemplatePanelDefinition> getSortedPanelDefinition() {

			// Returns an immutable empty list when nothing has been added.
			if (templatePanels.isEmpty())
				return Collections.emptyList();

			// Sorts a copy, so the stored insertion order is unchanged.
			List<TemplatePanelDefinition> result = new ArrayList<TemplatePanelDefinition>(templatePanels);
			Collections.sort(result, new Comparator<TemplatePanelDefinition>() {

				public int compare(TemplatePanelDefinition panel1, TemplatePanelDefinition panel2) {

					int offeringNum1 = panel1.getOfferingNum();
					int bundleNum1 = panel1.getBundleNum();
					int extensionNum1 = panel1.getExtensionNum();
					int offeringBindingNum1 = panel1.getOfferingBindingNum();
					int panelNum1 = panel1.getPanelNum();

					int offeringNum2 = panel2.getOfferingNum();
					int bundleNum2 = panel2.getBundleNum();
					int extensionNum2 = panel2.getExtensionNum();
					int offeringBindingNum2 = panel2.getOfferingBindingNum();
					int panelNum2 = panel2.getPanelNum();

					// Compares the numbers in turn until one differs. For example, (0,2,1,1,3)
					// against (0,2,1,2,1) is decided by binding 1 < 2, so the first sorts earlier
					// despite its higher panel number.
					if (offeringNum1 != offeringNum2)
						return offeringNum1 - offeringNum2;
					else if (bundleNum1 != bundleNum2)
						return bundleNum1 - bundleNum2;
					else if (extensionNum1 != extensionNum2)
						return extensionNum1 - extensionNum2;
					else if (offeringBindingNum1 != offeringBindingNum2)
						return offeringBindingNum1 - offeringBindingNum2;
					else
						return panelNum1 - panelNum2;
				}
			});

			return result;
		}

	}
}
