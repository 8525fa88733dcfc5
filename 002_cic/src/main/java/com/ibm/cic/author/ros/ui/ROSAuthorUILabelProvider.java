package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;

/**
 * The image cache and label provider shared by the authoring user interface.
 */
public class ROSAuthorUILabelProvider extends AbstractCICLabelProvider {

	protected void logException(Throwable t) {
		ROSAuthorUI.logException(t);
	}
}
