package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The p2 metadata repository that a repository holds at its root (content.jar or content.xml),
 * worked on in a temporary folder: read copies it there, saveTo writes it back to a repository.
 */
public class ManagedP2Repository {

	private static final String[] FILES = { "content.jar", "content.xml" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final IP2Session session;
	private File work;
	private IP2MetadataSource source;

	public ManagedP2Repository(IP2Session session) {
		this.session = session;
	}

	/**
	 * Opens the p2 metadata of the repository, if it holds any (see {@link #exists()}).
	 */
	public void read(IRepository repository, IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask(Messages.ManagedP2Repository_taskLabel, 1);
		try {
			work = FileUtil.createTempDir("p2", null, null); //$NON-NLS-1$
			boolean found = false;
			for (int i = 0; i < FILES.length; i++) {
				InputStream in;
				try {
					in = repository.getInputStream(FILES[i]);
				} catch (IOException e) {
					continue; // not there
				}
				if (in != null) {
					FileUtil.copyStream(in, new File(work, FILES[i]), null);
					found = true;
				}
			}
			if (found)
				source = session.openExistingMetadataSource(work.toURI(), true, monitor);
		} catch (IOException e) {
			throw failed(repository, e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return whether the repository read holds p2 metadata, or one was created
	 */
	public boolean exists() {
		return source != null;
	}

	public void create(String name) throws CoreException {
		source = session.createP2Repository(work, name);
	}

	public IP2MetadataSource getSource() {
		return source;
	}

	/**
	 * Writes the p2 metadata into the root of the repository, which must be a folder.
	 */
	public void saveTo(IRepository repository, IProgressMonitor monitor) throws CoreException {
		File dir = repository.getLocation().toFile();
		try {
			for (int i = 0; i < FILES.length; i++) {
				File file = new File(work, FILES[i]);
				if (file.isFile())
					FileUtil.copyFile(file, new File(dir, FILES[i]), monitor);
			}
		} catch (IOException e) {
			throw failed(repository, e);
		}
	}

	/**
	 * Removes the temporary folder.
	 */
	public void dispose() {
		if (work == null)
			return;
		File[] files = work.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		work.delete();
		work = null;
		source = null;
	}

	private static CoreException failed(IRepository repository, IOException e) {
		return new CoreException(new Status(IStatus.ERROR, CicAuthorCorePlugin.getPluginId(), 0,
				NLS.bind("Cannot copy the p2 metadata of {0}", repository.getLocationStr()), e)); //$NON-NLS-1$
	}
}
