package com.ibm.cic.common.core.model.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of validators; the categories are the ones the registered validators name.
 */
public final class ValidationCategory {

	private static final List ALL = new ArrayList();

	private final String name;

	private ValidationCategory(String name) {
		this.name = name;
	}

	/**
	 * @return the category of the name, created on first use
	 */
	public static synchronized ValidationCategory get(String name) {
		for (int i = 0; i < ALL.size(); i++) {
			ValidationCategory category = (ValidationCategory) ALL.get(i);
			if (category.name.equals(name))
				return category;
		}
		ValidationCategory category = new ValidationCategory(name);
		ALL.add(category);
		return category;
	}

	/**
	 * @return all known categories, in the order they became known
	 */
	public static synchronized ValidationCategory[] getAll() {
		// reading the registry makes the categories of the registered validators known
		com.ibm.cic.common.core.model.internal.validation.ValidatorRegistry.INSTANCE.isEmpty();
		return (ValidationCategory[]) ALL.toArray(new ValidationCategory[ALL.size()]);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
