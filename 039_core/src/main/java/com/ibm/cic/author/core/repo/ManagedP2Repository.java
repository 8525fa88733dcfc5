package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The p2 metadata repository kept inside a repository (its content.jar or content.xml), read
 * through a p2 session. A new one is made in a temporary folder and saved into a repository's
 * folder.
 */
public class ManagedP2Repository {

	private static final String PLUGIN_ID = "com.ibm.cic.author.core"; //$NON-NLS-1$
	private static final String[] FILES = {"content.jar", "content.xml"}; //$NON-NLS-1$ //$NON-NLS-2$

	private final IP2Session fSession;
	private IP2MetadataSource fSource;
	private File fTemp;

	public ManagedP2Repository(IP2Session session) {
		fSession = session;
	}

	/** Opens the p2 repository of the repository, when it has one. */
	public void read(IRepository repository, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(Messages.ManagedP2Repository_taskLabel, 1);
		try {
			if (repository.containsP2Repository(monitor))
				fSource = fSession.openExistingMetadataSource(toURI(repository), true, monitor);
		} finally {
			monitor.done();
		}
	}

	private static URI toURI(IRepository repository) throws CoreException {
		File f = repository.getLocation().toFile();
		if (f != null && f.isDirectory())
			return f.toURI();
		try {
			return repository.getLocation().toURL().toURI();
		} catch (URISyntaxException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}

	/** Whether a p2 repository was read or created. */
	public boolean exists() {
		return fSource != null;
	}

	/** Makes a new, empty p2 repository of the name (in a temporary folder until saved). */
	public void create(String name) throws CoreException {
		try {
			fTemp = Files.createTempDirectory("p2repo").toFile(); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
		fSource = fSession.createP2Repository(fTemp, name);
	}

	public IP2MetadataSource getSource() {
		return fSource;
	}

	/**
	 * Writes a created p2 repository into the folder of the repository; one that was read in place
	 * has been written already by its changes.
	 */
	public void saveTo(IRepository repository, IProgressMonitor monitor) throws CoreException {
		if (fTemp == null)
			return;
		File target = repository.getLocation().toFile();
		try {
			for (int i = 0; i < FILES.length; i++) {
				File f = new File(fTemp, FILES[i]);
				if (f.exists())
					Files.copy(f.toPath(), new File(target, FILES[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}

	/** Removes the temporary folder of a created repository. */
	public void dispose() {
		if (fTemp != null) {
			File[] files = fTemp.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			fTemp.delete();
			fTemp = null;
		}
	}
}
