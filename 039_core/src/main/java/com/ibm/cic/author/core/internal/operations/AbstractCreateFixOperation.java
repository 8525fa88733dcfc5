package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * The base of the operations that create a fix from a base and a target offering into a metadata
 * and an artifact repository.
 */
public abstract class AbstractCreateFixOperation extends BaseOperation {

	protected static final String pluginId = CicAuthorCorePlugin.getPluginId();

	private final Logger logger;
	protected boolean logProgress;
	protected IRepository metadataRepository;
	protected IRepository artifactsRepository;
	protected IOffering baseOffering;
	protected IOffering targetOffering;

	protected AbstractCreateFixOperation(Logger logger, String name) {
		super(name);
		this.logger = logger;
	}

	protected Logger getLogger() {
		return logger;
	}

	/** The repositories the offerings are found in. */
	protected abstract IRepositoryGroup getService();

	/** The temporary folder of the repository (for diagnostic dumps), or null if it has none. */
	protected static File getRepoTempDir(IRepository repository) {
		return repository != null ? FixDiff.getDumpDir(repository) : null;
	}

	/**
	 * Logs the begin and the end of an execution, with the time it took, when progress is logged.
	 */
	protected class ExecuteBeginEnd {
		private long start;

		public void begin() {
			start = System.currentTimeMillis();
			if (logProgress)
				getLogger().log(LOGGER_PROGRESS_LEVEL, "Begin {0}", new Object[] { getName() }); //$NON-NLS-1$
		}

		public void end(IProgressMonitor monitor) {
			if (logProgress)
				getLogger().log(LOGGER_PROGRESS_LEVEL, "End {0} ({1} ms){2}", new Object[] { getName(), //$NON-NLS-1$
						Long.toString(System.currentTimeMillis() - start), monitor.isCanceled() ? " canceled" : "" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Writes a new digest of the repository.
	 */
	protected static IStatus updateRepositoryDigest(IRepository repository, IProgressMonitor monitor) {
		return RepositoryUtils.createNewRepositoryDigest(repository, monitor);
	}

	/**
	 * Writes the fix to the metadata repository and the artifacts the collector chose to the
	 * artifact repository.
	 */
	protected IStatus copyFix(IFix fix, IFixOrUpdateCollector collector, IProgressMonitor monitor) {
		DeployablesExportOperation op = createExport(fix);
		op.setIuArtifacts(collector.getIuArtifacts());
		return export(op, monitor);
	}

	/**
	 * Writes the fix to the metadata repository and every artifact of its content to the artifact
	 * repository.
	 */
	protected IStatus copyFixWithMultipleApplicability(IFix fix, IProgressMonitor monitor) {
		return export(createExport(fix), monitor);
	}

	private DeployablesExportOperation createExport(IFix fix) {
		return new DeployablesExportOperation(false, new IContent[] { fix }, metadataRepository, artifactsRepository,
				(RepositoryGroup) getService());
	}

	private static IStatus export(DeployablesExportOperation op, IProgressMonitor monitor) {
		try {
			op.execute(monitor, true);
			return Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException)
				return ((CoreException) e.getCause()).getStatus();
			return new Status(IStatus.ERROR, pluginId, 0, String.valueOf(e.getCause()), e.getCause());
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Content indexed by identity.
	 */
	public static class ContentById {
		private final HashMap byId = new HashMap();

		public ContentById() {
		}

		public ContentById(Collection/*<IContent>*/ contents) {
			for (Iterator i = contents.iterator(); i.hasNext();)
				addContent((IContent) i.next());
		}

		public void addContent(IContent content) {
			MapListUtil.addMapList(byId, new MapListUtil.ICollectionFactory() {
				public Collection createCollection() {
					return new ArrayList(1);
				}
			}, content.getIdentity(), content);
		}

		/** @return the content of that identity, empty if none */
		public Collection getById(IIdentity id) {
			return MapListUtil.getMapListEmptyIfNone(byId, id);
		}

		/** @return the highest version of that identity within the tolerance (any if null), or null */
		public IContent findCompatibleContent(IIdentity id, VersionRange tolerance) {
			IContent found = null;
			for (Iterator i = getById(id).iterator(); i.hasNext();) {
				IContent c = (IContent) i.next();
				if ((tolerance == null || tolerance.isIncluded(c.getVersion()))
						&& (found == null || c.getVersion().compareTo(found.getVersion()) > 0))
					found = c;
			}
			return found;
		}
	}
}
