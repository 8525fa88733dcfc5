/*
 * Loads the repository.config properties of a repository, given either as an existing local path
 * or as a URL, and answers questions about its layout policy. The constructor only decides between
 * local and remote. read must run before the policy queries; until then they see no properties and
 * return false or a fixed placeholder name. getPolicyReader then picks a P1 or composite reader
 * from the loaded policy and passes it the local absolute path or the URL.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RepositoryConfig {
	
	private static final String IWM = "Iwm";//$NON-NLS-1$
	private String fRootURL;
	private File fLocalRoot;
	private Properties fProps;

	public RepositoryConfig(String repoURL) {
		// Any string that names an existing file or folder is treated as local; anything else is
		// stored as the remote root, so exactly one of the two fields is set.
		File test = new File(repoURL);
		if (test.exists()) {
			fLocalRoot = test;
		} else {
			fRootURL = repoURL;		
		}
	}

	public boolean isLocal() {
		if (fLocalRoot != null) {
			return true;
		} 
		return false;
	}
	
	public boolean existsLocal() {
		if (isLocal()) {
			// Only checks whether the file is present; a remote repository always answers false.
			return new File(fLocalRoot, IRepositoryConsts.REPOSITORY_CONFIG).exists();
		}
		return false;
	}
	public void read(IProgressMonitor monitor) throws CoreException {
		if (fLocalRoot != null) {
			readLocal(monitor);
		} else {
			readRemote(monitor);
		}
	}

	public void readLocal(IProgressMonitor monitor) throws CoreException {
		monitor = ProgressUtils.checkMonitor(monitor);
		InputStream stream = null;
		try {
			File conf = new File(fLocalRoot, IRepositoryConsts.REPOSITORY_CONFIG);
			monitor.beginTask(Messages.bind(Messages.RepositoryConfig_msgReading, conf.toString()), 1);

			stream = new FileInputStream(conf);
			fProps = new Properties();
			fProps.load(stream);
		} catch (Exception e) {
			// If the file cannot be opened, fProps keeps its earlier value; after a parse error,
			// it holds whatever was loaded before the failure.
			throw ExceptionUtils.wrapException(Messages.bind(Messages.RepositoryConfig_errReading, fLocalRoot.toString()), e);
		} finally {
			FileUtil.close(stream);
			monitor.done();
		}
		
	}
	
	public void readRemote(IProgressMonitor monitor) throws CoreException {
		monitor = ProgressUtils.checkMonitor(monitor);

		InputStream stream = null;
		try {
			String fileURL = DevCoreTools.appendURLSegment(fRootURL, IRepositoryConsts.REPOSITORY_CONFIG);
			monitor.beginTask(Messages.bind(Messages.RepositoryConfig_msgReading, fileURL), 1);
			
			URL url = new URL(fileURL);
			// The task's single unit of work goes to the download, so the download's progress
			// fills the task.
			SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
			stream = TransferUtils.getValidatedStream(url, sub);
			fProps = new Properties();
			fProps.load(stream);
		} catch (Exception e) {
			throw ExceptionUtils.wrapException(Messages.bind(Messages.RepositoryConfig_errReading, fRootURL), e);
		} finally {
			FileUtil.close(stream);
			monitor.done();
		}	
	}

	public String getLayoutPolicyName() {
		if (fProps != null) {
			return fProps.getProperty(IRepositoryConsts.LAYOUT_POLICY);			
		}
		// Before a read, the placeholder is returned; after a read, a config without the key
		// yields null.
		return "Undefined";//$NON-NLS-1$
	}
	public boolean isP1Policy() {
		if (fProps != null) {
			String pol = fProps.getProperty(IRepositoryConsts.LAYOUT_POLICY);
			return IRepositoryConsts.P1.equals(pol);			
		}
		return false;
	}
	public boolean isIwm() {
		if (fProps != null) {
			String pol = fProps.getProperty(IRepositoryConsts.LAYOUT_POLICY);
			return IWM.equals(pol);			
		}
		return false;
	}
	public boolean isComposite() {
		if (fProps != null) {
			String pol = fProps.getProperty(IRepositoryConsts.LAYOUT_POLICY);
			return IRepositoryConsts.COMPOSITE.equals(pol);			
		}
		return false;
	}
	
	public ArrayList getCompositeURLS() {
		ArrayList ret = new ArrayList();
		// Keys come in hash-table order, so the URL list does not follow their order in the file.
		if ((fProps != null) && (isComposite())) {
			Enumeration en = fProps.keys();
			while (en.hasMoreElements()) {
				String key = (String)en.nextElement();
				if (key.startsWith(IRepositoryConsts.REPOSITORY_URL)) {
					ret.add(fProps.get(key));
				}				
			}			
		}
		return ret;
	}

	
	public IPolicyReader getPolicyReader() {
		if (isP1Policy()) {
			if (fLocalRoot != null) {
				return new P1PolicyReader(fLocalRoot.getAbsolutePath());
			} 
			return new P1PolicyReader(fRootURL);
		} 
		if (isComposite()) {
			if (fLocalRoot != null) {
				return new CompositeReader(fLocalRoot.getAbsolutePath(), this);
			}
			return new CompositeReader(fRootURL, this);
		}
		// Any other policy, including Iwm, or a config that has not been read, gives null.
		return null;
	}

	public Properties asProperties() {
		// Needs a prior successful read; with no properties loaded, fProps is null and this call
		// fails.
		return (Properties)fProps.clone();
	}
}
