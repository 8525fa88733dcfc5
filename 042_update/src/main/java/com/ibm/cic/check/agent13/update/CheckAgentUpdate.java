/*
 * Acts as a selection expression that hands its whole evaluation to a companion class, found by
 * appending "SelectionExpressionRunnable" to this class's name and loaded through this class's own
 * class loader. The companion is built and run by reflection. Any throwable along the way is
 * logged at debug level and turned into an OK status, so a failing check never blocks. The
 * EvaluationContext class object is looked up once and then kept in a static field.
 */
package com.ibm.cic.check.agent13.update;

import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This is an include check for .13 agent.  If the running is .13 it checks for update.
 */
public class CheckAgentUpdate implements ISelectionExpression {

	public CheckAgentUpdate() {
		super();
	}

	/**
	 * Catching Throwable here also covers the errors that evaluation can raise. These include a
	 * ClassCastException from a non-IStatus result and a NoClassDefFoundError from the class
	 * lookup.
	 */
	public IStatus evaluate(EvaluationContext ctx) {
		try {
			return runSelectionExpressionRunnable(ctx);
		} catch (Throwable t) {
			IMLogger.getGlobalLogger().debug(t);
		}
		// On any failure the check does not block
		return Status.OK_STATUS;
	}

	private IStatus runSelectionExpressionRunnable(EvaluationContext ctx) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
		Class clazz = getClass();
		ClassLoader classLoader = clazz.getClassLoader();
		// For this class the result is
		// "com.ibm.cic.check.agent13.update.CheckAgentUpdateSelectionExpressionRunnable". A
		// subclass would get its own name with the suffix.
		String classToLoad = new StringBuffer(String.valueOf(clazz.getName())).
			append("SelectionExpressionRunnable").toString();
		Class selectionExpressionRunnableClass = classLoader.loadClass(classToLoad);
		Class[] constructorParameterTypes = new Class[] { evaluationContextClass != null ? evaluationContextClass : (evaluationContextClass = getClass$EvaluationContext())};
		// The delegate needs a public constructor that takes exactly one EvaluationContext. It
		// also needs a public no-argument run method. Otherwise a NoSuchMethodException ends up in
		// evaluate's catch.
		Constructor ctor = selectionExpressionRunnableClass.getConstructor(constructorParameterTypes);
		Object selectionExpressionRunnable = ctor.newInstance(new Object[] {ctx});
		Method runMethod = selectionExpressionRunnableClass.getMethod("run", new Class[] {});
		Object res = runMethod.invoke(selectionExpressionRunnable, new Object[] {});
		// A null result is returned as null.
		return (IStatus)res;
	}
	static Class evaluationContextClass;

	static Class getClass$EvaluationContext() {
		try {
			return Class.forName("com.ibm.cic.common.core.model.ISelectionExpression$EvaluationContext");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
