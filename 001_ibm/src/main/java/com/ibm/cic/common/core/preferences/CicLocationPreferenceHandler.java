package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Read-only preference handler over a preference file at a URL (java properties format).
 */
public class CicLocationPreferenceHandler extends CicDirPreferenceHandler {

	private final URL url;

	public CicLocationPreferenceHandler(URL url) {
		super(url.toString(), new EclipsePreferences());
		this.url = url;
		refresh();
	}

	public boolean refresh() {
		if (url == null)
			return false;
		try {
			InputStream in = url.openStream();
			try {
				load(in);
			} finally {
				in.close();
			}
			status = Status.OK_STATUS;
			return true;
		} catch (IOException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, url.toString(), e);
			return false;
		}
	}

	/**
	 * A location may be remote: nothing is written back.
	 */
	public void save() {
	}

	public boolean isEditable(String key) {
		return false;
	}
}
