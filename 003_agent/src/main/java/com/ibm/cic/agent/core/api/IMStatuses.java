/*
 * One status factory per IStatus severity. Each factory builds statuses through AbstractStatuses
 * under a fixed plugin id. Every overload of get fills the omitted explanation, user action and
 * exception with null, and the omitted code with 0. All of them then delegate to the full form.
 */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.utils.AbstractStatuses;

import org.eclipse.core.runtime.IStatus;

public class IMStatuses {
	public static final IMStatusFactory OK = new IMStatusFactory(IStatus.OK);

	public static final IMStatusFactory INFO = new IMStatusFactory(IStatus.INFO);

	public static final IMStatusFactory WARNING = new IMStatusFactory(
			IStatus.WARNING);

	public static final IMStatusFactory ERROR = new IMStatusFactory(
			IStatus.ERROR);

	public static final IMStatusFactory CANCEL = new IMStatusFactory(
			IStatus.CANCEL);

	public static class IMStatusFactory {
		
		/**
		 * Plugin id stamped on every status built by these factories.
		 */
		private static String PACKAGE_PLUGIN_ID = "external.package.plugin.id";
		
		private final int severity;

		/**
		 * Package-private, so outside code uses only the five severity constants above.
		 */
		IMStatusFactory(int severity) {
			this.severity = severity;
		}

		/**
		 * args fill the placeholders in msg.
		 */
		public IStatus get(String uid,
				String explanation, String userAction, int code,
				Throwable exception, String msg, Object... args) {
			return AbstractStatuses.createStatus(PACKAGE_PLUGIN_ID, severity, code,
					uid, explanation, userAction, exception, msg, args);
		}

		public IStatus get(String uid, Throwable exception,
				String msg, Object... args) {
			return get(uid, null, null, 0,
					exception, msg, args);
		}
		public IStatus get(String uid, 
				String explanation, String userAction, int code,
				String msg, Object... args) {
			return get(uid, explanation, userAction, code, null, msg, args);
		}

		public IStatus get(String uid, int code,
				Throwable exception, String msg, Object... args) {
			return get(uid, null,
					null, code, exception, msg, args);
		}

		public IStatus get(String uid, int code, String msg,
				Object... args) {
			return get(uid, null,
					null, code, null, msg, args);
		}
	}
}
