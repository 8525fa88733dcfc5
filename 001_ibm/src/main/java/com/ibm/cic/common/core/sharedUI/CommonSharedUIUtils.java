package com.ibm.cic.common.core.sharedUI;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helpers shared by the user interfaces (wizard and console).
 */
public class CommonSharedUIUtils {

	/**
	 * Code of the statuses built by constructRepositoryStatus: they report what repositories said,
	 * not a failure of the operation.
	 */
	public static final int REPOSITORY_STATUS_MESSAGE = 6900;

	/**
	 * The label without its mnemonic marks: "&amp;" is dropped, "&amp;&amp;" stays as one "&amp;".
	 */
	public static String removeAmpersand(String label) {
		if (label == null)
			return null;
		StringBuffer sb = new StringBuffer(label.length());
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			if (c == '&') {
				if (i + 1 < label.length() && label.charAt(i + 1) == '&') {
					sb.append('&');
					i++;
				}
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The mnemonic of a label: the character after a single "&amp;", in upper case; "" when there
	 * is none.
	 */
	public static String extractCommandKey(String label) {
		if (label == null)
			return ""; //$NON-NLS-1$
		for (int i = 0; i < label.length() - 1; i++) {
			if (label.charAt(i) == '&') {
				char next = label.charAt(i + 1);
				if (next == '&') {
					i++;
					continue;
				}
				if (Character.isLetterOrDigit(next))
					return String.valueOf(Character.toUpperCase(next));
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Details are worth a view when the status holds more than its own message: children or an
	 * exception.
	 */
	public static boolean shouldShowViewDetails(IStatus status) {
		if (status == null)
			return false;
		return (status.isMultiStatus() && status.getChildren().length > 0) || status.getException() != null;
	}

	/**
	 * True when oof has id and, if version is given, that version.
	 */
	public static boolean offeringOrFixMatches(IOfferingOrFix oof, String id, String version) {
		if (oof == null || id == null || !id.equals(oof.getIdentity().getId()))
			return false;
		return version == null || version.length() == 0 || oof.getVersion().toString().equals(version);
	}

	/**
	 * Adds the last failing status of the repository, if any, to the list of its location.
	 */
	public static void generateRepositoryStatusList(IRepositoryInfo repInfo, Map map) {
		if (repInfo == null)
			return;
		IStatus status = repInfo.getLastOperationStatus();
		if (status == null || status.isOK())
			return;
		String location = repInfo.getLocationStr();
		List list = (List) map.get(location);
		if (list == null) {
			list = new ArrayList();
			map.put(location, list);
		}
		if (!list.contains(status))
			list.add(status);
	}

	public static boolean repositoryMessageContainWarning(Map map) {
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			for (Iterator s = ((List) it.next()).iterator(); s.hasNext();) {
				if (((IStatus) s.next()).matches(IStatus.WARNING))
					return true;
			}
		}
		return false;
	}

	/**
	 * One line per message; with showLocation each location comes first on a line of its own.
	 */
	public static String constructRepositoryMessages(Map map, boolean showLocation) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (showLocation) {
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(e.getKey()).append(':').append('\n');
			}
			for (Iterator s = ((List) e.getValue()).iterator(); s.hasNext();) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
					sb.append('\n');
				sb.append(((IStatus) s.next()).getMessage());
			}
		}
		return sb.toString();
	}

	/**
	 * OK when no repository said anything, else a status (warning or info) holding the
	 * messages, marked with REPOSITORY_STATUS_MESSAGE.
	 */
	public static IStatus constructRepositoryStatus(Map map) {
		if (map.isEmpty())
			return Status.OK_STATUS;
		int severity = repositoryMessageContainWarning(map) ? IStatus.WARNING : IStatus.INFO;
		MultiStatus result = new MultiStatus(AbstractStatuses.COMMON_PLUGIN_ID, REPOSITORY_STATUS_MESSAGE, constructRepositoryMessages(map, true), null);
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			for (Iterator s = ((List) it.next()).iterator(); s.hasNext();) {
				IStatus child = (IStatus) s.next();
				result.add(new Status(Math.min(child.getSeverity(), severity), child.getPlugin(), child.getCode(), child.getMessage(), child.getException()));
			}
		}
		return result;
	}

	public static boolean isRepositoryStatusMessage(IStatus status) {
		return status != null && status.getCode() == REPOSITORY_STATUS_MESSAGE && AbstractStatuses.COMMON_PLUGIN_ID.equals(status.getPlugin());
	}
}
