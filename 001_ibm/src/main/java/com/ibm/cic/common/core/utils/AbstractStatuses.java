package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Builds statuses for one plugin: a subclass names the plugin id, this class binds the message
 * arguments and makes the {@link CicStatus} and {@link CicMultiStatus} objects.
 */
public abstract class AbstractStatuses {

	/** Symbolic name of the common core bundle. */
	public static final String COMMON_PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * The plugin id that the statuses made by this instance carry.
	 */
	protected abstract String getPluginId();

	/**
	 * Binds args into msg (when there are any) and makes the status.
	 */
	public static ICicStatus createStatus(String pluginId, int severity, int code, String uid,
			String explanation, String userAction, Throwable exception, String msg, Object... args) {
		return new CicStatus(severity, pluginId, code, uid, explanation, userAction, bind(msg, args), exception);
	}

	static String bind(String msg, Object[] args) {
		if (msg == null)
			return ""; //$NON-NLS-1$
		if (args == null || args.length == 0)
			return msg;
		return NLS.bind(msg, args);
	}

	public ICicStatus createStatus(int severity, int code, Throwable exception, String msg, Object... args) {
		return createStatus(getPluginId(), severity, code, null, null, null, exception, msg, args);
	}

	/**
	 * An empty OK multi-status to collect children in.
	 */
	public CicMultiStatus createMultiStatus() {
		return new CicMultiStatus(getPluginId(), 0, null, null, null, ""); //$NON-NLS-1$
	}

	public CicMultiStatus createMultiStatus(String msg, Object... args) {
		return new CicMultiStatus(getPluginId(), 0, null, null, null, bind(msg, args));
	}

	public CicMultiStatus createMultiStatus(int code, String msg, Object... args) {
		return new CicMultiStatus(getPluginId(), code, null, null, null, bind(msg, args));
	}

	/**
	 * A multi-status holding children.
	 */
	public CicMultiStatus createMultiStatus(IStatus[] children, String msg, Object... args) {
		CicMultiStatus ms = createMultiStatus(msg, args);
		for (int i = 0; i < children.length; i++)
			ms.add(children[i]);
		return ms;
	}

	/**
	 * A multi-status with message msg holding child; a null msg takes the child's message.
	 */
	public CicMultiStatus createMultiStatusWithChild(IStatus child, String msg, Object... args) {
		CicMultiStatus ms = createMultiStatus(msg == null ? child.getMessage() : msg, args);
		ms.add(child);
		return ms;
	}

	/**
	 * A multi-status with the severity, code, message and exception of status; the children of
	 * status become its children.
	 */
	public CicMultiStatus createMultiStatusFromStatus(IStatus status) {
		String uid = null, explanation = null, userAction = null;
		if (status instanceof ICicStatus) {
			ICicStatus cs = (ICicStatus) status;
			uid = cs.getUid();
			explanation = cs.getExplanation();
			userAction = cs.getUserAction();
		}
		CicMultiStatus ms = new CicMultiStatus(status.getPlugin(), status.getCode(), uid, explanation, userAction,
				status.getMessage(), status.getException());
		ms.setSeverity(status.getSeverity());
		ms.addAll(status);
		return ms;
	}

	/**
	 * Fills the public static String fields of clazz from the bundle.
	 */
	public void initializeMessages(String bundleName, Class clazz) {
		NLS.initializeMessages(bundleName, clazz);
	}

	/**
	 * Makes statuses of one severity.
	 */
	public class StatusFactory {

		private final int severity;

		protected StatusFactory(int severity) {
			this.severity = severity;
		}

		public ICicStatus get(String msg, Object... args) {
			return createStatus(getPluginId(), severity, 0, null, null, null, null, msg, args);
		}

		public ICicStatus get(Throwable exception, String msg, Object... args) {
			return createStatus(getPluginId(), severity, 0, null, null, null, exception, msg, args);
		}

		public ICicStatus get(int code, String msg, Object... args) {
			return createStatus(getPluginId(), severity, code, null, null, null, null, msg, args);
		}

		public ICicStatus get(int code, Throwable exception, String msg, Object... args) {
			return createStatus(getPluginId(), severity, code, null, null, null, exception, msg, args);
		}

		/**
		 * A multi-status of this severity with no children.
		 */
		public CicMultiStatus getMultiStatus(String msg, Object... args) {
			return getMultiStatus(new IStatus[0], msg, args);
		}

		/**
		 * An empty multi-status of this severity.
		 */
		public CicMultiStatus getMultiStatus() {
			return getMultiStatus(new IStatus[0], ""); //$NON-NLS-1$
		}

		public CicMultiStatus getMultiStatus(IStatus[] children, String msg, Object... args) {
			CicMultiStatus ms = createMultiStatus(msg, args);
			ms.setSeverity(severity);
			for (int i = 0; i < children.length; i++)
				ms.add(children[i]);
			return ms;
		}
	}
}
