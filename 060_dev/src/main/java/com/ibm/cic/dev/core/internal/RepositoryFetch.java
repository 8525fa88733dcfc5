/*
 * Copies a remote repository's configuration and metadata into a local folder. fetch reads the
 * repository config from the URL root and writes repository.config into the target folder, as
 * properties for a simple repository or as a bundled default for a composite one. It rejects any
 * layout that is neither composite nor P1-policy, and otherwise hands off to the inner fetch. The
 * inner fetch reads the policy's shareable-entity, offering and fix listings, creates a subfolder
 * for each listing that exists, and downloads every listed file through a WorkGroup. Most failures
 * are collected in fStatus rather than thrown, so callers should read getErrors after fetch
 * returns.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.repo.IMetadataListing;
import com.ibm.cic.author.core.repo.IPolicyReader;
import com.ibm.cic.author.core.repo.RepositoryConfig;
import com.ibm.cic.author.core.repo.RepositoryTools;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.WorkGroup;
import com.ibm.cic.dev.core.net.DownloadQueue;
import com.ibm.cic.dev.core.net.DownloadWorkItem;
import com.ibm.cic.dev.core.net.IDownloadListener;
import com.ibm.cic.dev.core.preferences.internal.NetworkPreferenceModifier;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RepositoryFetch extends NetworkPreferenceModifier {

	/**
	 * Appended to the root URL so listing names can be joined to it directly.
	 */
	private static final String URL_SEP = "/"; //$NON-NLS-1$
	private File fTarget;
	private String fURLRoot;
	/**
	 * Errors gathered over the life of this object; nothing clears it, so getErrors returns every
	 * error since construction.
	 */
	private ArrayList fStatus;
	private FetchListener fListener;
	/**
	 * Monitor for the download batch now running; each batch sets it before its work starts so the
	 * listener can show which address it connected to.
	 */
	private IProgressMonitor fMonitor;
	/**
	 * When true, offerings are fetched along with the SE jar named after each offering file.
	 */
	private boolean fSEJars;
	private boolean fSetPrefs;

	public RepositoryFetch(String url, IContainer targetRoot, boolean getSEJars, boolean setPrefs) {
		// The root always ends with a separator; for example "repo" becomes "repo/", while "repo/"
		// is left as it is.
		fURLRoot = url;
		fStatus = new ArrayList();
		if (!fURLRoot.endsWith(URL_SEP))
			fURLRoot += URL_SEP;
		// Downloads go to the container's location in the file system.
		fTarget = targetRoot.getLocation().toFile();
		fSEJars = getSEJars;
		fSetPrefs = setPrefs;
	}

	/**
	 * Same as the container constructor, but it takes a file-system folder directly.
	 */
	public RepositoryFetch(String url, File targetRoot, boolean getSEJars, boolean setPrefs) {
		fURLRoot = url;
		fStatus = new ArrayList();
		if (!fURLRoot.endsWith(URL_SEP))
			fURLRoot += URL_SEP;
		fTarget = targetRoot;
		fSEJars = getSEJars;
		fSetPrefs = setPrefs;
	}

	public void fetch(IProgressMonitor monitor) throws CoreException {
		// One hundred ticks: one to read the config, one to write it, and ninety-eight for the P1
		// metadata fetch.
		monitor.beginTask(Messages.RepositoryFetch_taskRead, 100);
		if (fSetPrefs) {
			// The preferences are only changed when the caller asks, and they are restored in the
			// finally block.
			setPreferences();
		}
		
		try {
			fListener = new FetchListener();
			
			IDownloadSession session = DownloadQueue.getInstance().createSession();
			// read the config file
			RepositoryConfig repositoryConfig = new RepositoryConfig(fURLRoot);
			SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
			repositoryConfig.read(sub);
			sub.done();

			SubProgressMonitor writeSub = new SubProgressMonitor(monitor, 1);
			if (!fTarget.exists())
				fTarget.mkdirs();
			File repositoryConfigFile = new File(fTarget, "repository.config"); //$NON-NLS-1$
			// For a simple repository, a failed properties write is recorded but does not stop the
			// fetch; for a composite one, the bundled default config is copied and a copy failure
			// is thrown.
			if (!repositoryConfig.isComposite()) {
				IStatus writeStatus = DevCoreTools.writeProperties(repositoryConfigFile, repositoryConfig.asProperties());
				if (!writeStatus.isOK()) {
					fStatus.add(writeStatus);
				}
			} else {
				InputStream def = CICDevCore.getDefault().getDefaultRepositoryConfig();
				try {
					FileUtility.copyStream(def, new FileOutputStream(repositoryConfigFile));
				} catch (Exception e) {
					throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.RepositoryFetch_errPersistRepoConf, e));
				} finally {
					FileUtil.close(def);
				}
			}
			writeSub.done();

			// The config file is written before this layout check, so it exists even when the
			// fetch is rejected here.
			if (!repositoryConfig.isComposite() && !repositoryConfig.isP1Policy())
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryFetch_invalidLayout, fURLRoot), null)); //$NON-NLS-1$
			
			if (repositoryConfig.isP1Policy()) {
				SubProgressMonitor innerFetch = new SubProgressMonitor(monitor, 98);
				fetch(repositoryConfig, session, innerFetch);
				innerFetch.done();
			} else if (repositoryConfig.isComposite()) {
				// A composite repository passes the outer monitor itself to the inner fetch, which
				// begins its own task on it.
				fetch(repositoryConfig, session, monitor);
			}
			
		} finally {
			if (fSetPrefs)
				unsetPreferences();
			monitor.done();

		}
	}

	private void fetch(RepositoryConfig config, IDownloadSession session, IProgressMonitor monitor) {
		// The inner fetch splits its 100 ticks as three for reading the table of contents, one for
		// each listing check and ninety-two for the downloads.
		monitor = ProgressUtils.checkMonitor(monitor);
		IPolicyReader reader = config.getPolicyReader();
		monitor.beginTask(Messages.RepositoryFetch_taskFetch, 100);

		SubProgressMonitor tocSub = new SubProgressMonitor(monitor, 3);
		try {
			reader.read(tocSub);
		} catch (CoreException e) {
			fStatus.add(e.getStatus());
			// If the policy cannot be read, its status is recorded and nothing is downloaded.
			return;
		}
		tocSub.done();
		// determine if any lists exist
		File seFolder = null, offFolder = null, fixFolder = null;

		try {
			IMetadataListing seList = reader.getShareableEntityListing();
			SubProgressMonitor seListSub = new SubProgressMonitor(monitor, 1);
			if (seList.exists()) {
				seFolder = new File(fTarget, "ShareableEntities"); //$NON-NLS-1$
				if (!seFolder.exists())
					seFolder.mkdirs();
			}
			seListSub.done();
		} catch(Exception e) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(e.getLocalizedMessage(), e));
			return;
		}

		try {
			IMetadataListing oList = reader.getOfferingListing();
			SubProgressMonitor offeringSub = new SubProgressMonitor(monitor, 1);
			if (oList.exists()) {
				offFolder = new File(fTarget, "Offerings"); //$NON-NLS-1$
				if (!offFolder.exists())
					offFolder.mkdirs();
			}
			offeringSub.done();
		} catch(Exception e) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(e.getLocalizedMessage(), e));
			return;
		}

		try {
			IMetadataListing fixList = reader.getFixListing();
			SubProgressMonitor fixSub = new SubProgressMonitor(monitor, 1);
			if (fixList.exists()) {
				fixFolder = new File(fTarget, "Fixes"); //$NON-NLS-1$
				if (!fixFolder.exists())
					fixFolder.mkdirs();
			}
			fixSub.done();
		} catch(Exception e) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(e.getLocalizedMessage(), e));
			return;
		}

		// Metadata ticks are the sum of the three listing counts; for example, 3 entities, 5
		// offerings and 0 fixes give 8, and each batch gets a share equal to its count.
		int work = 0;
		work += reader.getShareableEntityListing().count();
		work += reader.getOfferingListing().count();
		work += reader.getFixListing().count();
		SubProgressMonitor mdMon = new SubProgressMonitor(monitor, 92);
		mdMon.beginTask(Messages.RepositoryFetch_taskGetMetadata, work);
		// pick up SEs
		SubProgressMonitor seMon = new SubProgressMonitor(mdMon, reader.getShareableEntityListing().count());
		getTocItems(session, seFolder, reader.getShareableEntityListing(), seMon);
		seMon.done();
		// pick up offerings
		SubProgressMonitor offMon = new SubProgressMonitor(mdMon, reader.getOfferingListing().count());
		if (fSEJars)
			getTocWithSEJars(session, offFolder, reader.getOfferingListing(), offMon); 
		else
			getTocItems(session, offFolder, reader.getOfferingListing(), offMon);
		offMon.done();
		// pick up fixes
		SubProgressMonitor fixMon = new SubProgressMonitor(mdMon, reader.getFixListing().count());
		getTocItems(session, fixFolder, reader.getFixListing(), fixMon);
		fixMon.done();
		
		// A digest is made only if the downloaded folder opens as a local repository.
		IRepository outRepo = CICDevCore.getDefault().openExistingLocalRepository(fTarget);
		if (outRepo != null)
			RepositoryUtils.createNewRepositoryDigest(outRepo, new NullProgressMonitor());
		
		mdMon.done();
		monitor.done();

	}

	/**
	 * Each listed file gets two ticks, one for the file and one for its SE jar, and all the
	 * downloads run as one work group. A name that resolves outside the target folder is recorded
	 * as a bad URL and skipped. A malformed URL records an error and the loop moves on to the next
	 * file.
	 */
	private void getTocWithSEJars(	IDownloadSession session, File targetFolder, IMetadataListing listing,
									IProgressMonitor monitor) {
		monitor.beginTask(Messages.RepositoryFetch_taskDownloadSEs, listing.count()*2);
		this.fMonitor = monitor;
		String[] files = listing.getNames();
		WorkGroup group = new WorkGroup();
		for (int i = 0; i < files.length; i++) {
			File toFile = new File(targetFolder, files[i]);
			String url = listing.toURL(files[i]);
			if (!isInFolder(targetFolder, toFile)) {
				fStatus.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.RepositoryFetch_errBadUrl, url), null));
				continue;
			}
			try {
				SubProgressMonitor itemMon = new SubProgressMonitor(monitor, 1);
				DownloadWorkItem dlWorkJar = new DownloadWorkItem(session, new URL(url), toFile, this.fListener, itemMon);
				group.addWork(dlWorkJar);
				SubProgressMonitor seJarMon = new SubProgressMonitor(monitor, 1);
				String seJar = RepositoryTools.makeSEJarName(files[i]);
				String seUrl = RepositoryTools.makeSEJarName(listing.toURL(files[i]));
				// When no SE jar name exists, or the name escapes the folder, the jar's tick is
				// finished at once so the batch can still reach its total.
				if (seJar!=null && !isInFolder(targetFolder, new File(targetFolder, seJar))) {
					fStatus.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.RepositoryFetch_errBadUrl, seUrl), null));
					seJarMon.done();
				} else if (seJar!=null) {
					DownloadWorkItem dlWorkSEJar = new DownloadWorkItem(session, new URL(seUrl),
						new File(targetFolder, seJar), this.fListener, seJarMon);
					// The SE jar item is flagged with setIfExists(true), which the file item is
					// not.
					dlWorkSEJar.setIfExists(true);
					group.addWork(dlWorkSEJar);
				} else {
					seJarMon.done();
				}
			} catch (MalformedURLException e) {
				IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryFetch_errBadUrl, url), e); //$NON-NLS-1$
				fStatus.add(stat);
			}
		}
		try {
			// start launches every queued item, and waitFor blocks until the group ends; an
			// interruption is recorded as an error.
			group.start();
			group.waitFor();
		} catch (InterruptedException e) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
			e.printStackTrace();
		}
		this.fMonitor.done();
	}

	/**
	 * Downloads each listed file into the target folder as one work group, using one tick per
	 * file. A name that resolves outside the folder is recorded and skipped. A malformed URL
	 * records an error and returns before the group is started.
	 */
	private void getTocItems(final IDownloadSession session, final File targetFolder, final IMetadataListing listing,
								IProgressMonitor monitor) {
		monitor.beginTask(Messages.RepositoryFetch_taskDownloadSEs, listing.count());
		this.fMonitor = monitor;
		String[] files = listing.getNames();
		WorkGroup group = new WorkGroup();
		for (int i = 0; i < files.length; i++) {
			File toFile = new File(targetFolder, files[i]);
			String url = listing.toURL(files[i]);
			if (!isInFolder(targetFolder, toFile)) {
				fStatus.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.RepositoryFetch_errBadUrl, url), null));
				continue;
			}
			try {
				SubProgressMonitor itemMon = new SubProgressMonitor(monitor, 1);
				DownloadWorkItem item = new DownloadWorkItem(session, new URL(url), toFile, this.fListener, itemMon);
				group.addWork(item);
			} catch (MalformedURLException e) {
				IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryFetch_errBadUrl, url), e); //$NON-NLS-1$
				fStatus.add(stat);
				return;
			}
		}
		try {
			group.start();
			group.waitFor();
		} catch (InterruptedException e) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
			e.printStackTrace();
		}
		this.fMonitor.done();
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links. The method then walks up the
	 * file's parents and returns true if any of them equals the folder. For example, with folder
	 * t, "a/b.xml" reaches t and passes, while "../x" never does. The folder itself does not count
	 * as being inside itself, and an I/O failure counts as outside.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			File base = (folder == null ? new File("") : folder).getCanonicalFile(); //$NON-NLS-1$
			for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
				if (p.equals(base))
					return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	/**
	 * Returns the collected statuses as an array; it is empty when nothing failed.
	 */
	public IStatus[] getErrors() {
		IStatus[] ret = new IStatus[fStatus.size()];
		return (IStatus[]) fStatus.toArray(ret);
	}

	/**
	 * One listener is shared by every download item of a fetch; it reports connections on the
	 * current batch monitor and turns failures into error statuses.
	 */
	private class FetchListener implements IDownloadListener {
		public void onConnected(String address) {
			fMonitor.setTaskName(Messages.bind(Messages.RepositoryFetch_stat_connected, address));
		}

		/**
		 * Successful downloads need no action here.
		 */
		public void onComplete(String address) {
		}

		public void onError(String address, Exception ex) {
			ex.printStackTrace();
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.RepositoryFetch_missing_file, address), ex);
			fStatus.add(err);
		}

		/**
		 * Records the address together with the numeric error code that the download reported.
		 */
		public void onError(String address, int errorCode) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.RepositoryFetch_missing_file_with_code, address, String.valueOf(errorCode)), null);
			fStatus.add(err);
		}
	}

}
