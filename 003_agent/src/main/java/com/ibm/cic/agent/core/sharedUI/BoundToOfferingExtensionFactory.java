/*
 * Ties wizard extensions to the agent jobs they should see, based on offering bindings read from
 * extension configuration elements. addWizardOfferingBinding groups bindings by wizard extension
 * id in a caller-supplied map, dropping exact duplicates. setupJobsForWizardExtensions later reads
 * that map to fill an extension's job list. So all bindings must be added before setup, or an
 * extension with missing bindings is treated as unbound and receives every job.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.internal.BoundToOfferingOrFixFactory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class BoundToOfferingExtensionFactory extends BoundToOfferingOrFixFactory {

	protected static final String TAG_WIZARD_EXTENSION = "wizardExtension"; //$NON-NLS-1$

	protected static final String WIZARD_PAGES_ATT_WIZARD_TYPE = "wizardType"; //$NON-NLS-1$
	protected static final String WIZARD_PAGES_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$

	protected static final String PAGE_ATT_CLASS = "class"; //$NON-NLS-1$

	protected static final String TAG_WIZARD_OFFERING_BINDINGS = "wizardOfferingBinding"; //$NON-NLS-1$
	protected static final String OFFERING_BINDINGS_ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$
	protected static final String OFFERING_BINDINGS_ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$
	protected static final String OFFERING_BINDINGS_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$

	public BoundToOfferingExtensionFactory() {
		super();
	}

	/**
	 * Returns true whenever the extension has bindings, even if no job matched; jobs are appended
	 * to the extension's own list, so calling this twice adds them twice.
	 */
	protected boolean setupJobsForWizardExtensions(WizardExtension wizardExtension, Map offeringBindings, AgentJob[] jobs) {
		boolean boundToOfferings = false;

		List/* <AgentJob> */list = wizardExtension.getJobs();
		List bindings = (List)offeringBindings.get(wizardExtension.getId());
		if (bindings == null) {
			// this wizard extension is not bound to any offering - add all jobs
			for (AgentJob job : jobs) {
				list.add(job);
			}
		} else {
			boundToOfferings = true;
			// add every job whose offering matches one of the bindings
			for (int i = 0; i < bindings.size(); i++) {
				WizardOfferingBinding binding = (WizardOfferingBinding)bindings.get(i);
				for (AgentJob job : jobs) {
					IOffering offering = job.getOffering();
					if (CommonSharedUIUtils.offeringOrFixMatches(offering, binding.getOfferingId(), binding.getVersion())) {
						list.add(job);
					}
				}
			}
		}
		return boundToOfferings;
	}

	protected void addWizardOfferingBinding(IConfigurationElement element, Map offeringBindings) {
		// All three fields come straight from the element's attributes: offering id, offering
		// version and wizard extension id.
		WizardOfferingBinding binding = new WizardOfferingBinding(element.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_ID), element
				.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_VERSION), element.getAttribute(OFFERING_BINDINGS_ATT_WIZARD_ID));
		List wizardExtensionList = (List)offeringBindings.get(binding.getWizardId());
		if (wizardExtensionList == null) {
			wizardExtensionList = new LinkedList();
			offeringBindings.put(binding.getWizardId(), wizardExtensionList);
		}

		// ensure an exact duplicate is not present
		if (!wizardExtensionList.contains(binding)) {
			wizardExtensionList.add(binding);
		}
	}

	protected Comparable createBindingEntry(IConfigurationElement element) {
		return null;
	}

	/**
	 * Value object for one binding; equals and hashCode both cover wizard id, offering id and
	 * version, which keeps duplicate checks in lists and hashed collections consistent.
	 */
	protected static class WizardOfferingBinding {

		private final String offeringId;
		private final String version;
		private final String wizardId;

		public WizardOfferingBinding(String offeringId, String version, String wizardId) {
			this.offeringId = offeringId;
			this.version = version;
			this.wizardId = wizardId;
		}

		public String getOfferingId() {
			return offeringId;
		}

		public String getVersion() {
			return version;
		}

		public String getWizardId() {
			return wizardId;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof WizardOfferingBinding)) {
				return false;
			}
			WizardOfferingBinding binding = (WizardOfferingBinding)obj;
			if (!wizardId.equals(binding.getWizardId())) {
				return false;
			}
			if (!offeringId.equals(binding.getOfferingId())) {
				return false;
			}
			if (!version.equals(binding.getVersion())) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			return wizardId.hashCode() + offeringId.hashCode() + version.hashCode();
		}

	}

	protected static class WizardExtension {
		private final String type;
		private final String id;
		/**
		 * This list is returned directly by getJobs, and setupJobsForWizardExtensions appends to
		 * it in place.
		 */
		private final List/* <AgentJob> */jobs = new LinkedList();

		public WizardExtension(String id, String type) {
			this.id = id;
			this.type = type;
		}

		public List getJobs() {
			return jobs;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}
	}

}
