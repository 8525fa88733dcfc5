package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Preference handler over a preference file on disk (java properties format, a key holding "/"
 * in the "//" form of Eclipse preference files). The values of the file are put into the given
 * node; save writes the node back to the file.
 */
public class CicDirPreferenceHandler extends CicSimplePreferenceHandler {

	private final File file;

	public CicDirPreferenceHandler(String file) {
		this(file, new EclipsePreferences());
	}

	public CicDirPreferenceHandler(String file, IEclipsePreferences node) {
		this.file = new File(file);
		this.prefs = node;
		refresh();
	}

	public boolean refresh() {
		if (!file.isFile()) {
			status = new Status(IStatus.WARNING, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath());
			return false;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				load(in);
			} finally {
				in.close();
			}
			status = Status.OK_STATUS;
			return true;
		} catch (IOException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath(), e);
			return false;
		}
	}

	/**
	 * Puts the properties read from in into the preference node (a key with a node path, "/" not
	 * in the "//" form, into that child node, as Eclipse preferences read it).
	 */
	protected void load(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String[] path = EclipsePreferences.decodePath((String) e.getKey());
			(path[0] == null ? prefs : prefs.node(path[0])).put(path[1], (String) e.getValue());
		}
	}

	public void save() {
		Properties props = new Properties();
		for (Iterator it = copyValues(prefs).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			props.put(EclipsePreferences.encodePath(null, (String) e.getKey()), e.getValue());
		}
		try {
			putChildValues(prefs, null, props);
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath(), e);
			log.error(e);
		} catch (BackingStoreException e) {
			status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath(), e);
			log.error(e);
		}
	}

	private static void putChildValues(Preferences node, String path, Properties props) throws BackingStoreException {
		String[] children = node.childrenNames();
		for (int i = 0; i < children.length; i++) {
			Preferences child = node.node(children[i]);
			String childPath = path == null ? children[i] : path + '/' + children[i];
			String[] keys = child.keys();
			for (int j = 0; j < keys.length; j++) {
				String value = child.get(keys[j], null);
				if (value != null)
					props.put(EclipsePreferences.encodePath(childPath, keys[j]), value);
			}
			putChildValues(child, childPath, props);
		}
	}
}
