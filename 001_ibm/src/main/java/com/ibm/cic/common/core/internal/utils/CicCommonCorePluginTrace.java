package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.logging.LogUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * All plugins have a debug variable representing whether a debug option is set.
 * Not having it on can be a pain. By inheriting from this class you get:
 * <ul>
 * <li>a debug variable per plugin that delegates printing to its bridge</li>
 * <li>entering trace</li>
 * <li>exiting trace</li>
 * <li>throwing trace</li>
 * <li>catching trace</li>
 * <li>throwing and catching traces output the stack trace</li>
 * <li>the locations of the throwing and catching traces are also in the output</li>
 * </ul>
 */
public class CicCommonCorePluginTrace extends CicCommonCoreTrace {
	protected static final String PARENTHESIS_OPEN = "("; //$NON-NLS-1$
	protected static final String PARENTHESIS_CLOSE = ")"; //$NON-NLS-1$
	protected static final String PREFIX_CATCHING = "CAUGHT "; //$NON-NLS-1$
	protected static final String PREFIX_THROWING = "THROWN "; //$NON-NLS-1$
	protected static final String PREFIX_ENTERING = "ENTERING "; //$NON-NLS-1$
	protected static final String PREFIX_EXITING = "EXITING "; //$NON-NLS-1$
	protected static final String SEPARATOR_METHOD = "#"; //$NON-NLS-1$
	protected static final String SEPARATOR_PARAMETER = ", "; //$NON-NLS-1$
	protected static final String SEPARATOR_RETURN = ":"; //$NON-NLS-1$
	protected static final String SEPARATOR_SPACE = " "; //$NON-NLS-1$
	private static final int CLASS_INDEX = 0;
	private static final int METHOD_INDEX = 1;

	/** Whether to trace entering or not */
	public boolean traceEntering;
	/** Whether to trace exiting or not */
	public boolean traceExiting;

	/** Whether to trace catching or not */
	public boolean traceCatching;
	/** Whether to trace throwing or not */
	public boolean traceThrowing;

	/**
	 * These suffixes are appended to the bundle's symbolic name, so they must start with a slash.
	 */
	public static final String METHODS_ENTERING = "/debug/methods/entering"; //$NON-NLS-1$
	public static final String METHODS_EXITING = "/debug/methods/exiting"; //$NON-NLS-1$
	public static final String EXCEPTIONS_CATCHING = "/debug/exceptions/catching"; //$NON-NLS-1$
	public static final String EXCEPTIONS_THROWING = "/debug/exceptions/throwing"; //$NON-NLS-1$

	/**
	 * Creates a new <code>CicCommonCorePluginTrace</code> that collects the
	 * following data:
	 * <ul>
	 * <li>entering</li>
	 * <li>exiting</li>
	 * <li>catching (and location)</li>
	 * <li>throwing (and location)</li>
	 * </ul>
	 * 
	 * @param plugin
	 *            Plugin object of the plugin requesting tracing
	 */
	public CicCommonCorePluginTrace(Plugin plugin) {
		super(plugin);

		String pluginId = plugin.getBundle().getSymbolicName();

		// Each flag is read only when the base trace is enabled; otherwise it stays false whatever
		// the option says. Only a case-insensitive "true" turns it on, and a missing option gives
		// false.
		traceEntering = enabled ? Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(pluginId + METHODS_ENTERING)) : false;
		traceExiting = enabled ? Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(pluginId + METHODS_EXITING)) : false;

		traceCatching = enabled ? Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(pluginId + EXCEPTIONS_CATCHING)) : false;
		traceThrowing = enabled ? Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(pluginId + EXCEPTIONS_THROWING)) : false;
	}

	/** Simple convenience function */
	protected static String getArgumentString(Object argument) {
		return String.valueOf(argument);
	}

	/** Simple convenience function */
	protected static String getArgumentsString(Object[] arguments) {
		StringBuffer buffer = new StringBuffer();
		if (arguments != null)
			for (int i = 0; i < arguments.length; i++) {
				buffer.append(getArgumentString(arguments[i]));
				// No separator after the last item, so {a, b} gives "a, b"; a null array gives an
				// empty string.
				if (i < arguments.length - 1)
					buffer.append(SEPARATOR_PARAMETER);
			}
		return buffer.toString();
	}

	/**
	 * Lazily filled and unsynchronised; a race only repeats the lookup, since Class.forName
	 * returns the same class each time.
	 */
	static Class traceClassCache;
	static Class throwableClassCache;

	/**
	 * Get stack trace information.
	 * 
	 * @return an length 2 array with class name [0] and method name [1]
	 */
	protected static String[] getStackTraceInfo() {
		String methodName = null;
		String className = null;

		// The frames are captured here, so the walk below must skip this class and Throwable to
		// reach the caller.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();

		Class traceClass = traceClassCache;
		if (traceClass == null) {
			try {
				traceClass = Class.forName("com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			traceClassCache = traceClass;
		}
		String traceName = traceClass.getName();

		Class throwableClass = throwableClassCache;
		if (throwableClass == null) {
			try {
				throwableClass = Class.forName("java.lang.Throwable"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			throwableClassCache = throwableClass;
		}
		String throwableName = throwableClass.getName();

		for (int i = 0; i < stackTrace.length; i++) {
			StackTraceElement stackTraceElement = stackTrace[i];
			className = stackTraceElement.getClassName();
			// Frames of subclasses are not skipped, because only the exact name of this class is
			// matched.
			if (className.equals(traceName) || className.equals(throwableName))
				continue;
			methodName = stackTraceElement.getMethodName();
			break;
		}
		// If every frame is skipped, the class name is the last frame's and the method name is
		// null.
		return new String[] { className, methodName };
	}

	/** Simple convenience function */
	protected void printStackTrace(Throwable throwable) {
		StringBuffer sb = new StringBuffer();
		LogUtil.appendStackTrace(LogUtil.STACK_TRACE_NO_LIMIT, sb, 0, throwable);
		println(sb.toString());
	}

	/**
	 * If successful prints:
	 * <p>
	 * 
	 * <pre>
	 * CAUGHT [throwable message] ([class]#[method name])
	 * FULL STACK TRACE COMES HERE
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * to the trace output (with writer if <code>writeToTraceWriter</code> is
	 * <code>true</code>).
	 * </p>
	 * 
	 * @param throwable
	 *            the throwable object that was caught.
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void catching(Throwable throwable) {
		if (traceCatching) {
			String[] traceInfo = getStackTraceInfo();
			// A null message prints as "null"; the stack trace follows as a separate println.
			println(new StringBuffer(PREFIX_CATCHING).append(throwable.getMessage()).append(SEPARATOR_SPACE).append(PARENTHESIS_OPEN).append(traceInfo[CLASS_INDEX]).append(SEPARATOR_METHOD).append(traceInfo[METHOD_INDEX]).append(PARENTHESIS_CLOSE).toString());
			printStackTrace(throwable);
		}
	}

	/**
	 * If successful prints:
	 * <p>
	 * 
	 * <pre>
	 * THROWN [throwable message] ([class]#[method name])
	 * FULL STACK TRACE COMES HERE
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * to the trace output (with writer if <code>writeToTraceWriter</code> is
	 * <code>true</code>).
	 * </p>
	 * 
	 * @param throwable
	 *            the throwable object that is thrown.
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void throwing(Throwable throwable) {
		if (traceThrowing) {
			String[] traceInfo = getStackTraceInfo();
			println(new StringBuffer(PREFIX_THROWING).append(throwable.getMessage()).append(SEPARATOR_SPACE).append(PARENTHESIS_OPEN).append(traceInfo[CLASS_INDEX]).append(SEPARATOR_METHOD).append(traceInfo[METHOD_INDEX]).append(PARENTHESIS_CLOSE).toString());
			printStackTrace(throwable);
		}
	}

	/**
	 * If successful call <code>CicCommonCorePluginTrace.entering(new Object[0])</code>.
	 * 
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void entering() {
		if (traceEntering) {
			// Each overload checks traceEntering itself; going through entering(Object[]) still
			// reports the right method, because frames of this class are skipped.
			entering(new Object[0]);
		}
	}

	/**
	 * <p>
	 * If successful call
	 * <code>CicCommonCorePluginTrace.entering(new Object[] { parameter })</code>.
	 * </p>
	 * 
	 * @param parameter
	 *            A parameter object that will be used with
	 *            <code>String.valueOf()</code>.
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void entering(Object parameter) {
		if (traceEntering) {
			entering(new Object[] { parameter });
		}
	}

	/**
	 * <p>
	 * If successful prints:
	 * </p>
	 * 
	 * <pre>
	 * ENTERING methodName(parameters[0].toString(), parameters[1].toString(), ...)
	 * </pre>
	 * 
	 * <p>
	 * to the trace output (with writer if <code>writeToTraceWriter</code> is
	 * <code>true</code>).
	 * </p>
	 * 
	 * @param parameters
	 *            An array of parameter objects that will be used with
	 *            <code>String.valueOf()</code>.
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void entering(Object[] parameters) {
		if (traceEntering) {
			String[] traceInfo = getStackTraceInfo();
			println(new StringBuffer(PREFIX_ENTERING).append(traceInfo[METHOD_INDEX]).append(PARENTHESIS_OPEN).append(getArgumentsString(parameters)).append(PARENTHESIS_CLOSE).toString());
		}
	}

	/**
	 * <p>
	 * If successful prints:
	 * </p>
	 * 
	 * <pre>
	 * EXITING calling method's name:return value string here
	 * </pre>
	 * 
	 * <p>
	 * to the trace output (with writer if <code>writeToTraceWriter</code> is
	 * <code>true</code>).
	 * 
	 * @param returnValue
	 *            The returned object which will be used with
	 *            <code>String.valueOf()</code>.
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void exiting(Object returnValue) {
		if (traceExiting) {
			String[] traceInfo = getStackTraceInfo();
			println(new StringBuffer(PREFIX_EXITING).append(traceInfo[METHOD_INDEX]).append(SEPARATOR_RETURN).append(getArgumentString(returnValue)).toString());
		}
	}

	/**
	 * <p>
	 * If successful prints:
	 * </p>
	 * 
	 * <pre>
	 * EXITING calling method's name
	 * </pre>
	 * 
	 * <p>
	 * to the trace output (with writer if <code>writeToTraceWriter</code> is
	 * <code>true</code>).
	 * </p>
	 * 
	 * @see com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace#isTracingEnabled()
	 */
	public void exiting() {
		if (traceExiting) {
			String[] traceInfo = getStackTraceInfo();
			println(new StringBuffer(PREFIX_EXITING).append(traceInfo[METHOD_INDEX]).toString());
		}
	}
}
