package com.ibm.cic.common.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The image cache of the common UI plug-in, shared by the pages that show its images (CommonImages).
 */
public class CommonUILabelProvider extends AbstractCICLabelProvider {

	protected void logException(Throwable t) {
		CicCommonUiPlugin.getDefault().getLog().log(
				new Status(IStatus.ERROR, CicCommonUiPlugin.PLUGIN_ID, String.valueOf(t.getMessage()), t));
	}
}
