/*
 * Loads compare rule contributions once, at construction. Each Rule element with a new id is
 * instantiated and stored by id, and if it has Filter children it is paired with a FilterSet.
 * getRules then decides for each configuration which rules apply, using the per-rule "disable."
 * and "enable." properties and the filter conditions. An element with no id, a duplicate id, the
 * wrong type or a failed instantiation is logged and skipped.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.delta.BaseCompatibilityRule;
import com.ibm.cic.dev.core.delta.ICompareConfiguration;
import com.ibm.cic.dev.core.delta.ICompatibilityRule;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Parses the compare rule contributions and their property filters.
 */
public class ComparisonRuleExtension {

	/**
	 * Holds the property states one rule requires, built from its Filter children: each property
	 * name maps to whether it must be set or must be unset.
	 */
	private class FilterSet {
		private static final String TRUE = "true"; //$NON-NLS-1$
		private static final String ATTR_IS_SET = "isSet"; //$NON-NLS-1$
		private static final String ATTR_PROPERTY = "property"; //$NON-NLS-1$
		private HashMap fPropMap;

		public FilterSet(IConfigurationElement element) {
			IConfigurationElement[] children = element.getChildren(ELEMENT_FILTER);
			fPropMap = new HashMap(children.length);
			for (int i = 0; i < children.length; i++) {
				String prop = children[i].getAttribute(ATTR_PROPERTY);
				String propState = children[i].getAttribute(ATTR_IS_SET);
				// A missing isSet attribute counts as true, so a Filter that gives only a property
				// name requires that property to be set. Any value other than exactly "true"
				// requires it to be unset.
				fPropMap.put(prop, new Boolean(propState == null || TRUE.equals(propState)));
			}
		}

		/**
		 * Every condition must hold. For example, {a=true, b=false} applies only when a is set and
		 * b is not.
		 */
		public boolean isApplicable(ICompareConfiguration config) {
			Iterator iter = fPropMap.keySet().iterator();
			while (iter.hasNext()) {
				String prop = (String) iter.next();
				Boolean on = (Boolean) fPropMap.get(prop);
				if (on.booleanValue()) {
					if (!config.isPropertySet(prop))
						return false;
				} else {
					// this is unset
					if (config.isPropertySet(prop))
						return false;
				}
			}
			return true;
		}

	}

	private static final String ENABLE = "enable."; //$NON-NLS-1$
	private static final String DISABLE = "disable."; //$NON-NLS-1$
	private static final String ELEMENT_FILTER = "Filter"; //$NON-NLS-1$
	private static final String EXT_ID = "com.ibm.cic.dev.core.CompareRule"; //$NON-NLS-1$
	private static final String ELEMENT_RULE = "Rule"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private HashMap fRules;
	private HashMap fFilters;

	public ComparisonRuleExtension() {
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXT_ID);
		fRules = new HashMap(configs.length);
		fFilters = new HashMap(configs.length);
		for (int i = 0; i < configs.length; i++) {
			if (ELEMENT_RULE.equals(configs[i].getName())) {
				String id = configs[i].getAttribute(ATTR_ID);
				// An element without an id cannot be stored or targeted by enable/disable
				// properties, so it is only logged.
				if (id == null)
					CICDevCore.getDefault().getLog().log(
							CICDevCore.getDefault().createErrorStatus(
									Messages.ComparisonRuleExtension_noId, null));
				else if (fRules.get(id) != null) {
					// The first definition of an id wins; later elements with that id are logged
					// and never instantiated.
					CICDevCore.getDefault().getLog().log(
							CICDevCore.getDefault().createErrorStatus(
									Messages.bind(
											Messages.ComparisonRuleExtension_multipleDefinitions, id,
											EXT_ID), null));
				} else {
					try {
						Object rule = configs[i].createExecutableExtension(ATTR_CLASS);
						if (rule instanceof ICompatibilityRule) {
							ICompatibilityRule cr = (ICompatibilityRule) rule;
							// Only BaseCompatibilityRule subclasses get the declared id injected;
							// other implementations are stored without it.
							if (cr instanceof BaseCompatibilityRule) {
								BaseCompatibilityRule base = (BaseCompatibilityRule) cr;
								base.setId(id);
							}
							fRules.put(id, cr);
							IConfigurationElement[] children = configs[i]
									.getChildren(ELEMENT_FILTER);
							// A rule without Filter children gets no entry in fFilters, and
							// getRules treats that as always applicable.
							if (children.length > 0) {
								FilterSet set = new FilterSet(configs[i]);
								fFilters.put(id, set);
							}
						} else {
							CICDevCore
									.getDefault()
									.getLog()
									.log(
											CICDevCore
													.getDefault()
													.createErrorStatus(
															Messages
																	.bind(
																			Messages.ComparisonRuleExtension_invalidType,
																			configs[i]
																					.getAttribute(ATTR_CLASS),
																			id), null));
						}
					}

					catch (CoreException e) {
						CICDevCore.getDefault().getLog().log(
								CICDevCore.getDefault().createErrorStatus(
										Messages.bind(Messages.ComparisonRuleExtension_instantiationError,
												configs[i].getAttribute(ATTR_CLASS), id), e));
					}
				}

			}
		}
	}

	/**
	 * Returns the rules that apply to the given configuration, honouring the
	 * disable/enable properties and the rule filters.
	 * 
	 * @param config
	 * @return the applicable rules
	 */
	public ICompatibilityRule[] getRules(ICompareConfiguration config) {
		Iterator iter = fRules.keySet().iterator();
		ArrayList ret = new ArrayList(fRules.size());
		while (iter.hasNext()) {
			String id = (String) iter.next();
			// For a rule with id "x", the property "disable.x" removes it from the normal path,
			// and "enable.x" forces it in. The rules come back in HashMap iteration order, not
			// declaration order.
			String disableProp = DISABLE + id;
			String enableProp = ENABLE + id;
			if (!config.isPropertySet(disableProp)) {
				ICompatibilityRule rule = (ICompatibilityRule) fRules.get(id);
				FilterSet filter = (FilterSet) fFilters.get(id);
				if (filter != null) {
					if (filter.isApplicable(config))
						ret.add(rule);
				} else
					ret.add(rule);
			}
			// The enable check runs after the disable and filter step, so an enabled rule is
			// included even if it is disabled or filtered out. contains prevents adding a rule
			// that was already added.
			if (config.isPropertySet(enableProp)) {
				ICompatibilityRule rule = (ICompatibilityRule) fRules.get(id);
				if (!ret.contains(rule))
					ret.add(rule);
			}
		}
		ICompatibilityRule[] arr = new ICompatibilityRule[ret.size()];
		arr = (ICompatibilityRule[]) ret.toArray(arr);
		ret.clear();
		return arr;
	}
}
