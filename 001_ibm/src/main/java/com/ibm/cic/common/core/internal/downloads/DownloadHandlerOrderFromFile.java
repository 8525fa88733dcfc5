/*
 * Caches the download handler order read from a text file and rereads it only when the file's
 * modification time changes. A lastModified of -1 means no file has been read; while the file is
 * absent the default order from TransferManager's handler chooser is returned.
 */
package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadHandlerOrderFromFile {
	private File file;
	private long lastModified = -1;
	private ArrayList listOrder;

	public DownloadHandlerOrderFromFile(File file) {
		this.file = file;
	}

	/**
	 * Changes no state: before any read it reports whether the file exists, afterwards whether the
	 * file vanished or its time differs.
	 */
	public boolean hasChanged() {
		boolean ret;
		if (lastModified == -1) {
			ret = file.exists();
		} else {
			if (file.exists()) {
				long modified = file.lastModified();
				ret = modified != lastModified;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	public ArrayList getDownloadHandlerOrder() {
		if (!file.exists()) {
			listOrder = TransferManager.INSTANCE.getChooseDownloadHandler()
					.getDefaultOrderList();
			lastModified = -1;
		} else {
			if (file.lastModified() != lastModified) {
				try {
					listOrder = readFile(file);
				} catch (IOException e) {
					e.printStackTrace();
					ComIbmCicCommonCorePlugin.log(e.getMessage());
				}
				// The time is recorded even after a read error, so a bad file is not reread until
				// it changes.
				lastModified = file.lastModified();
			} else {
				if (listOrder == null) {
					listOrder = TransferManager.INSTANCE
							.getChooseDownloadHandler().getDefaultOrderList();
				}
			}
		}
		return listOrder;
	}

	private static ArrayList readFile(final File f) throws IOException {
		final BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			final ArrayList list = new ArrayList(20);
			// Every line, empty ones too, becomes one entry in file order.
			for (String line; null != (line = br.readLine());) {
				list.add(line);
			}
			return list;

		} finally {
			try {
				br.close();
			} catch (Throwable t) {
			}
		}
	}

}
