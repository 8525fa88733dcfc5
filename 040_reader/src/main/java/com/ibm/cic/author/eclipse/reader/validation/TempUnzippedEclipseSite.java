package com.ibm.cic.author.eclipse.reader.validation;

import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * A zipped Eclipse site unzipped into a temporary folder for reading; cleanup() removes it.
 */
public class TempUnzippedEclipseSite {
	private File siteDir;
	private boolean isError = false;

	public TempUnzippedEclipseSite(File zipFile) {
		try {
			siteDir = File.createTempFile("cicsite", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!siteDir.delete() || !siteDir.mkdirs()) {
				isError = true;
				return;
			}
			FileUtil.expand(zipFile, siteDir);
			String[] contents = siteDir.list();
			isError = contents == null || contents.length == 0;
		} catch (IOException e) {
			LogUtil.log(e.getMessage(), e);
			isError = true;
		}
	}

	public boolean getIsError() {
		return isError;
	}

	/**
	 * @return the folder the site was unzipped into
	 */
	public File getEclipseSite() {
		return siteDir;
	}

	public void cleanup() {
		if (siteDir != null) {
			FileUtil.rm_r(siteDir, true);
		}
	}
}
