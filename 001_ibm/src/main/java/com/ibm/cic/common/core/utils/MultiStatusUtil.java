package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Walks and rewrites status trees.
 */
public class MultiStatusUtil {

	/**
	 * Chooses the statuses a filtered copy keeps.
	 */
	public interface IStatusFilter {
		/** Whether the children of a status are looked at too. */
		boolean considerChildren();

		boolean include(IStatus status);
	}

	/**
	 * The statuses of the tree that have no children, depth first.
	 */
	public static List getStatusLeaves(IStatus status) {
		List leaves = new ArrayList();
		addLeaves(status, leaves);
		return leaves;
	}

	private static void addLeaves(IStatus status, List leaves) {
		IStatus[] children = status.getChildren();
		if (children.length == 0)
			leaves.add(status);
		for (int i = 0; i < children.length; i++)
			addLeaves(children[i], leaves);
	}

	/**
	 * All statuses of the tree, the root first, depth first.
	 */
	public static List getStatusNodes(IStatus status) {
		List nodes = new ArrayList();
		addNodes(status, nodes);
		return nodes;
	}

	private static void addNodes(IStatus status, List nodes) {
		nodes.add(status);
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++)
			addNodes(children[i], nodes);
	}

	/**
	 * The first exception found in the tree, depth first, or null.
	 */
	public static Throwable getAnyException(IStatus status) {
		List nodes = getStatusNodes(status);
		for (int i = 0; i < nodes.size(); i++) {
			Throwable e = ((IStatus) nodes.get(i)).getException();
			if (e != null)
				return e;
		}
		return null;
	}

	/**
	 * The non-empty messages of the statuses of the tree that are not OK, one per line.
	 */
	public static String getFailureMessage(IStatus status) {
		return getFailureMessage(status, "\n"); //$NON-NLS-1$
	}

	/**
	 * The non-empty messages of the statuses of the tree that are not OK, joined by separator.
	 */
	public static String getFailureMessage(IStatus status, String separator) {
		StringBuffer sb = new StringBuffer();
		List nodes = getStatusNodes(status);
		for (int i = 0; i < nodes.size(); i++) {
			IStatus node = (IStatus) nodes.get(i);
			String msg = node.getMessage();
			if (node.isOK() || msg == null || msg.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(msg);
		}
		return sb.toString();
	}

	/**
	 * A copy of the tree in which every status more severe than severity gets severity.
	 */
	public static IStatus recodeLevel(IStatus status, int severity) {
		return recode(status, -1, severity);
	}

	/**
	 * A copy of the tree in which every status of severity from gets severity to.
	 */
	public static IStatus recodeLevel(IStatus status, int from, int to) {
		return recode(status, from, to);
	}

	private static IStatus recode(IStatus status, int from, int to) {
		int severity = status.getSeverity();
		if (from < 0 ? severity > to : severity == from)
			severity = to;
		IStatus[] children = status.getChildren();
		if (!status.isMultiStatus())
			return new Status(severity, status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
		CicMultiStatus copy = new CicMultiStatus(status.getPlugin(), status.getCode(), null, null, null, status.getMessage(), status.getException());
		for (int i = 0; i < children.length; i++)
			copy.add(recode(children[i], from, to));
		// a multi-status is as severe as its worst child; keep the recoded own severity when higher
		if (severity > copy.getSeverity())
			copy.setSeverity(severity);
		return copy;
	}

	/**
	 * A multi-status with message holding the statuses of the tree below status that filter
	 * includes; children are searched only when the filter considers them.
	 */
	/**
	 * A multi-status of pluginId with message holding the leaves of the tree below status, one
	 * level deep.
	 */
	public static IStatus newFlattenedStatus(String pluginId, IStatus status, String message) {
		MultiStatus result = new MultiStatus(pluginId, status.getCode(), message, null);
		for (java.util.Iterator it = getStatusLeaves(status).iterator(); it.hasNext();)
			result.add((IStatus) it.next());
		return result;
	}

	public static IStatus newFilteredStatus(String message, IStatus status, IStatusFilter filter) {
		MultiStatus result = new MultiStatus(status.getPlugin(), status.getCode(), message, null);
		addFiltered(result, status.getChildren(), filter);
		return result;
	}

	private static void addFiltered(MultiStatus result, IStatus[] statuses, IStatusFilter filter) {
		for (int i = 0; i < statuses.length; i++) {
			if (filter.include(statuses[i]))
				result.add(statuses[i].isMultiStatus()
						? new Status(statuses[i].getSeverity(), statuses[i].getPlugin(), statuses[i].getCode(), statuses[i].getMessage(), statuses[i].getException())
						: statuses[i]);
			if (filter.considerChildren())
				addFiltered(result, statuses[i].getChildren(), filter);
		}
	}

	/**
	 * OK when status holds no children, else status itself.
	 */
	public static IStatus convertToOKifNoChildren(CicMultiStatus status) {
		return status.getChildren().length == 0 ? Status.OK_STATUS : (IStatus) status;
	}

	/**
	 * Whether the tree holds a status of the plug-in id and code.
	 */
	public static boolean hasStatus(IStatus status, String pluginId, int code) {
		List nodes = getStatusNodes(status);
		for (int i = 0; i < nodes.size(); i++) {
			IStatus node = (IStatus) nodes.get(i);
			if (node.getCode() == code && pluginId.equals(node.getPlugin()))
				return true;
		}
		return false;
	}
}
