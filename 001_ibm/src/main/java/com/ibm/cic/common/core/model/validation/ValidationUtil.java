package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IParseInfoStore;
import com.ibm.cic.common.core.model.internal.validation.Messages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Messages and statuses of the validation rules. Each rule has a number; the numbers listed in
 * the system property cic.validation.suppressedRules (comma separated) are not checked.
 */
public class ValidationUtil {

	public static final String PROP_SUPPRESSED_RULES = "cic.validation.suppressedRules"; //$NON-NLS-1$

	public static String formatMessage(String message, Object arg) {
		return NLS.bind(message, arg);
	}

	public static String formatMessage(String message, Object arg1, Object arg2) {
		return NLS.bind(message, arg1, arg2);
	}

	public static String formatMessage(String message, Object arg1, Object arg2, Object arg3) {
		return NLS.bind(message, new Object[] { arg1, arg2, arg3 });
	}

	public static String formatMessage(String message, Object[] args) {
		return NLS.bind(message, args);
	}

	/** The message marked as a warning of the rule. */
	public static String warning(String message, int rule) {
		return NLS.bind(Messages.ValidationUtil_WARNING, Integer.toString(rule), message);
	}

	/** The message marked as an error of the rule. */
	public static String error(String message, int rule) {
		return NLS.bind(Messages.ValidationUtil_ERROR, Integer.toString(rule), message);
	}

	public static IStatus newWarningStatus(String message, String pluginId, int rule) {
		return new Status(IStatus.WARNING, pluginId, rule, message, null);
	}

	public static IStatus newFailedStatus(String message, String pluginId, int rule) {
		return new Status(IStatus.ERROR, pluginId, rule, error(message, rule), null);
	}

	public static IStatus newFailedStatus(String message, String pluginId, Throwable exception) {
		return new Status(IStatus.ERROR, pluginId, 0, message, exception);
	}

	public static boolean isRuleSuppressed(int rule) {
		String rules = System.getProperty(PROP_SUPPRESSED_RULES);
		if (rules == null)
			return false;
		Set suppressed = new HashSet(Arrays.asList(rules.replace(" ", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return suppressed.contains(Integer.toString(rule));
	}

	/**
	 * @return the content's name and version
	 */
	public static String getContentName(IContent content) {
		return content.getName() + ' ' + content.getVersion();
	}

	/**
	 * Appends where the element was read: its file and line when known.
	 */
	public static String appendLineAndLocationToMessage(String message, Object element) {
		StringBuffer sb = new StringBuffer(message);
		if (element instanceof IContent && ((IContent) element).getLocation() != null)
			sb.append(" (").append(((IContent) element).getLocation()).append(')'); //$NON-NLS-1$
		if (element instanceof IParseInfoStore && ((IParseInfoStore) element).getLineNumber() > 0)
			sb.append(" line ").append(((IParseInfoStore) element).getLineNumber()); //$NON-NLS-1$
		return sb.toString();
	}

	private ValidationUtil() {
		// static access only
	}
}
