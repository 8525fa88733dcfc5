/*
 * Holds per-session state for artifact repository work: settings, cached tables of contents keyed
 * by repository, a pool of reusable content-info computers, log listeners and a progress
 * formatter. Computers are borrowed with getContentInfoComputer and returned with
 * releaseContentInfoComputer, and close empties both the pool and the table-of-contents cache. log
 * sends each status to every listener and, on request, to the plugin log. The use-TOC,
 * validation-policy and download-directory accessors all go to the current settings object, which
 * restoreSettings can swap for an earlier one.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionSettings;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactSessionAtoc;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.utils.IndentWriter;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadSession;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class ArtifactSession implements IArtifactSession, IArtifactSessionAtoc {

	// invocation settings
	private ArtifactSessionSettings settings = new ArtifactSessionSettings();


	// The pooled content info objects
	private ArrayList cics = new ArrayList();
	
	private HashMap artifactTocs = new HashMap();
	
	private Set logListeners = new HashSet(5);

	private IDownloadSession.IDownloadProgressMonitorFormatter progressFormatter;
	
	
	public void addLogListener(ILogListener listener) {
		logListeners.add(listener);
	}
	
	protected ArtifactSession() {
	}
	
	public void removeLogListener(ILogListener listener) {
		logListeners.remove(listener);
	}

	public Bundle getBundle() {
		return ComIbmCicCommonCorePlugin.getDefault().getBundle();
	}
	
	public void log(IStatus status) {
		log(status, false);
	}

	public void log(IStatus status, boolean logWithPlugin) {
		if (logWithPlugin) {
			ComIbmCicCommonCorePlugin.log(status);
		}
		
		for (Iterator iter = logListeners.iterator(); iter.hasNext(); ) {
			ILogListener listener = (ILogListener) iter.next();
			try {
				// Each listener gets the status under StatusUtil.pluginId; a listener that throws
				// is ignored, so the rest still receive it.
				listener.logging(status, StatusUtil.pluginId);
			} catch (Throwable e) {
				/* keep going if listener fails */
			}
		}
	}
	
	
	/**
	 * Only references are dropped: computers handed out earlier stay usable, and if they are
	 * released after close they go back into the pool.
	 */
	public synchronized void close() {
		cics.clear();
		artifactTocs.clear();
	}

	public synchronized ContentInfoComputation getContentInfoComputer() {
		// An empty pool yields a new computer with a fresh 4096-byte buffer; otherwise the last
		// pooled one is removed, so the most recently released computer is reused first.
		if (cics.isEmpty()) {
			// allocate a small 4k buffer
			return new ContentInfoComputation(new byte[4096]);
		}
		ContentInfoComputation cic = (ContentInfoComputation)cics.remove(cics.size() - 1);
		return cic;
	}

	public synchronized void releaseContentInfoComputer(ContentInfoComputation cic) {
		if (cic == null) {
			throw new NullPointerException();
		}
		
		// Each release adds one pool entry, with no size limit or duplicate check.
		cics.add(cic);
	}
	



	
	public static ArtifactSession as(IArtifactSession session) {
		// The cast throws ClassCastException for a session of any other class; a null session is
		// returned as null.
		return (ArtifactSession)session;
	}
	
	

	/**
	 * A placeholder table of contents in which every method returns null.
	 */
	public static final IReadArtifactRepo.IArtifactToc ATOC_UNAVAILABLE = new IReadArtifactRepo.IArtifactToc() {

		
		public IReadArtifactRepo.ISummary getSummary() {
			return null;
		}

		
		public List getContainedCategories() {
			return null;
		}

		
		public List getContents(IArtifactSession session, IReadArtifactRepo.ICategory category, IProgressMonitor monitor) throws CoreException {
			return null;
		}

		
		public IArtifact getTocArtifact(IArtifactSession session, IArtifactKey key, IProgressMonitor monitor) throws CoreException {
			return null;
		}

		
		public IContentInfo getArtifactInfo(IArtifactSession session, IArtifactKey key, IProgressMonitor monitor) throws CoreException {
			return null;
		}

		public Version getVersion() {
			return null;
		}
	};






	
	public IReadArtifactRepo.IArtifactToc getArtifactToc(IReadArtifactRepo repo) {
		// Returns null when nothing was set for repo, while a stored ATOC_UNAVAILABLE is returned
		// as is, so an unset entry can be told apart from one marked unavailable.
		IReadArtifactRepo.IArtifactToc atoc = (IReadArtifactRepo.IArtifactToc)artifactTocs.get(repo);
		return atoc;
	}


		
	public void setArtifactToc(IReadArtifactRepo repo, IReadArtifactRepo.IArtifactToc atoc) {
		artifactTocs.put(repo, atoc);
	}



	public IArtifactSessionSettings getSettings() {
		return settings;
	}

	public void restoreSettings(IArtifactSessionSettings previous) {
		if (previous == null) {
			throw new NullPointerException();
		}
		
		// The cast means only settings from an ArtifactSession's getSettings can be restored; the
		// object is taken as is, so later setters change it directly.
		settings = (ArtifactSessionSettings)previous;
	}



	
	public boolean getUseToc() {
		return settings.getUseToc();
	}
	
	public ValidationPolicy getValidationPolicy() {
		return settings.getValidationPolicy();
	}
	
	public void setUseToc(boolean b) {
		settings.setUseToc(b);
	}

	
	public void setValidationPolicy(ValidationPolicy vp) {
		settings.setValidationPolicy(vp);
	}


	

	public void dump() {
		IndentWriter iw = new IndentWriter(new PrintWriter(System.out, true));
		iw.enter();
		try {
			for (Iterator iter = artifactTocs.entrySet().iterator(); iter.hasNext(); ) {
				PrintWriter pw = iw.getPrintWriter();
				Map.Entry entry = (Map.Entry)iter.next();
				IReadArtifactRepo repo = (IReadArtifactRepo)entry.getKey();
				pw.print("repo="); //$NON-NLS-1$
				pw.print(repo.toString());
				Object val = entry.getValue();
				// Only TocHolder values print their contents; other entries, such as
				// ATOC_UNAVAILABLE, print just the repository.
				if (val instanceof ArtifactTableOfContents.TocHolder) {
					ArtifactTableOfContents.TocHolder tocHolder = (ArtifactTableOfContents.TocHolder)val;
					tocHolder.dump(iw, false);
				}
			}
		} finally {
			iw.leave();
		}
	}

	public TempUtil.UniqueTempDir getDownloadInProgressDir() {
		return settings.getDownloadInProgressDir();
	}
	
	public void setDownloadInProgressDir(TempUtil.UniqueTempDir dir) {
		settings.setDownloadInProgressDir(dir);
	}

	public IDownloadSession.IDownloadProgressMonitorFormatter getProgressFormatter() {
		return progressFormatter;
	}

	public void setProgressFormatter(IDownloadSession.IDownloadProgressMonitorFormatter formatter) {
		progressFormatter = formatter;
	}

	
	
	
}
