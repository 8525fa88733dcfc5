package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.osgi.service.resolver.VersionRange;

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
