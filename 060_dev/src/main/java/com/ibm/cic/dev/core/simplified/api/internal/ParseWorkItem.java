/*
 * Parses one authoring metadata file as a unit of work and reports the outcome to a listener
 * instead of returning it or throwing. doWork chooses the jar or XML path by extension. A parsed
 * result goes to parseComplete, and any exception goes to parseError.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.core.model.ICicResolver;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.WorkItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ParseWorkItem extends WorkItem {

	/**
	 * Both callbacks are invoked from inside doWork.
	 */
	public interface IParseListener {
		public void parseComplete(IContent content, File f);
		public void parseError(File f, Exception e);
	}
	
	private File fFile;
	private IParseListener fListener;

	public ParseWorkItem(File file, IParseListener listener) {
		super();
		fFile = file;
		fListener = listener;
	}

	public void doWork() {
		readFile(fFile);
	}

	private void readFile(File f) {
		String ext = FileUtility.getExt(f);
		// Unlike MutableMetadataSource, any jar is parsed here, with no check for an offering
		// entry.
		if (".jar".equals(ext)) {
			CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
			try {
				ICicResolver resolver = parser.parseJar(f);
				IContent content = resolver.getContent();
				fListener.parseComplete(content, f);
			} catch (Exception e) {
				fListener.parseError(f, e);
			}
			
		} else if (".assembly".equals(ext) || ".offering".equals(ext) || ".su".equals(ext) || ".suFragment".equals(ext)) {
			FileInputStream fin = null;
			BufferedInputStream bin = null;
			
			try {
				fin = new FileInputStream(f);
				bin = new BufferedInputStream(fin);
				CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
				IContent content = parser.parse(bin, f.getAbsolutePath());
				if (content != null) {
					fListener.parseComplete(content, f);
				}
			} catch (Exception e) {
				fListener.parseError(f, e);
			} finally {
				FileUtil.close(bin);
				FileUtil.close(fin);
				bin = null;
				fin = null;
			}
			
		}
	}
}
