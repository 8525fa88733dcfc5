/*
 * Singleton that, on its first query, reads every validator element of the extension point,
 * creates its class and groups the resulting validators by category in a map that later calls
 * reuse. Both public methods are synchronized and go through getMap, so the load runs at most once
 * and no caller sees a half-filled map.
 */
package com.ibm.cic.common.core.model.internal.validation;

import com.ibm.cic.common.core.model.validation.IValidator;
import com.ibm.cic.common.core.model.validation.ValidationCategory;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The validators contributed to the common core's validators extension point, by category. Each
 * contribution is a validator element with a class (an IValidator) and a category name.
 */
public class ValidatorRegistry {

	public static final ValidatorRegistry INSTANCE = new ValidatorRegistry();

	private static final Logger log = Logger.getLogger(ValidatorRegistry.class);

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$
	private static final String PT_VALIDATORS = "validators"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_CATEGORY = "category"; //$NON-NLS-1$

	private Map/*<ValidationCategory, List<IValidator>>*/ validators;

	private ValidatorRegistry() {
	}

	public synchronized boolean isEmpty() {
		return getMap().isEmpty();
	}

	/**
	 * @return the validators of the category; empty when it has none
	 */
	public synchronized List getValidators(ValidationCategory category) {
		List result = (List) getMap().get(category);
		// Categories with no validators share the immutable empty list; for the others the
		// internal list itself is returned.
		return result == null ? Collections.EMPTY_LIST : result;
	}

	private Map getMap() {
		// The map is assigned before loading, so when there is no extension registry it stays
		// empty for good and is not reloaded.
		if (validators == null) {
			// A LinkedHashMap keeps categories in the order their first validator was read, and
			// each list keeps contribution order.
			validators = new LinkedHashMap();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				IConfigurationElement[] elements = registry.getConfigurationElementsFor(PLUGIN_ID, PT_VALIDATORS);
				for (int i = 0; i < elements.length; i++) {
					try {
						// An element whose class is not an IValidator is dropped without a
						// message; a CoreException is logged and only that element is skipped, so
						// one bad contribution does not stop the rest.
						Object validator = elements[i].createExecutableExtension(ATTR_CLASS);
						if (validator instanceof IValidator) {
							ValidationCategory category = ValidationCategory.get(elements[i].getAttribute(ATTR_CATEGORY));
							List list = (List) validators.get(category);
							if (list == null) {
								list = new ArrayList();
								validators.put(category, list);
							}
							list.add(validator);
						}
					} catch (CoreException e) {
						log.error(e);
					}
				}
			}
		}
		return validators;
	}
}
