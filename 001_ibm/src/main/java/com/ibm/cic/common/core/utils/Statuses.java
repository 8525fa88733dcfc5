package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * The statuses of the common core plugin: one factory per severity, and {@link #ST} for
 * multi-statuses and message loading.
 */
public class Statuses extends AbstractStatuses {

	public static final Statuses ST = new Statuses();

	public static final StatusFactory OK = ST.new StatusFactory(IStatus.OK);

	public static final StatusFactory INFO = ST.new StatusFactory(IStatus.INFO);

	public static final StatusFactory WARNING = ST.new StatusFactory(IStatus.WARNING);

	public static final StatusFactory ERROR = ST.new StatusFactory(IStatus.ERROR);

	public static final StatusFactory CANCEL = ST.new StatusFactory(IStatus.CANCEL);

	public static final ICicStatus DEFAULT_OK_STATUS = ICicStatus.OK_STATUS;

	public static final ICicStatus DEFAULT_CANCEL_STATUS = ICicStatus.CANCEL_STATUS;

	/** The error factory, reached through an instance. */
	public final StatusFactory ERROR_STATUS = new StatusFactory(IStatus.ERROR);

	protected String getPluginId() {
		return COMMON_PLUGIN_ID;
	}
}
