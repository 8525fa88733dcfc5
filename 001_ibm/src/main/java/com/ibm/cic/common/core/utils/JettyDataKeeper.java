package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Keeps the agent server's data (the passcode of the secure mode) across a restart of the
 * server: saveBeforeRestart writes it to the configuration area, and load in the next process
 * reads it back once and marks that process as restarting.
 */
public enum JettyDataKeeper {

	INSTANCE;

	private static final String FILE_NAME = "jettyData.properties"; //$NON-NLS-1$
	private static final String PASSCODE = "passcode"; //$NON-NLS-1$

	private String passcode;
	private boolean restarting = false;
	private boolean loaded = false;

	public synchronized void load() {
		if (loaded)
			return;
		loaded = true;
		File file = getFile();
		if (file == null || !file.isFile())
			return;
		try {
			Properties props = FileUtil.readProperties(file);
			if (passcode == null)
				passcode = props.getProperty(PASSCODE);
			restarting = true;
		} catch (IOException e) {
			// no data kept: start as a new server
		}
		file.delete();
	}

	public synchronized void saveBeforeRestart() {
		File file = getFile();
		if (file == null)
			return;
		Properties props = new Properties();
		if (passcode != null)
			props.setProperty(PASSCODE, passcode);
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// only the owner reads the passcode
			FileUtil.chmod("600", false, new String[] { file.getAbsolutePath() }); //$NON-NLS-1$
			props.store(out, null);
		} catch (IOException e) {
			// the next server asks for the passcode again
		} finally {
			FileUtil.close(out);
		}
	}

	public synchronized String getPasscode() {
		return passcode;
	}

	public synchronized void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public synchronized boolean isRestarting() {
		return restarting;
	}

	private static File getFile() {
		Location location = Platform.getConfigurationLocation();
		if (location == null || location.getURL() == null)
			return null;
		return new File(location.getURL().getFile(), FILE_NAME);
	}
}
