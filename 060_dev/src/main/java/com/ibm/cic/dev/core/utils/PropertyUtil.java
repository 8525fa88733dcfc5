package com.ibm.cic.dev.core.utils;

import com.ibm.cic.dev.core.model.IPropertyContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs the check methods that the property map names (validators, requiredIf, requiredUnless):
 * public static methods of ValidationUtil that take the property context or the proposed value.
 */
public class PropertyUtil {

	/**
	 * @return the method's result; null when ValidationUtil has no such method or it fails
	 */
	public static Object invoke(String methodName, IPropertyContext context) {
		if (methodName == null)
			return null;
		Method[] methods = ValidationUtil.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1)
				continue;
			try {
				if (m.getParameterTypes()[0] == IPropertyContext.class)
					return m.invoke(null, new Object[] {context});
				if (m.getParameterTypes()[0] == String.class)
					return m.invoke(null, new Object[] {context.getProposedValue()});
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
