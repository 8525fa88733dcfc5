/*
 * Keeps a local cache of installation artifacts in a directory repository on disk, beside a second
 * "trackExploded" repository whose table of contents records the artifacts that have been
 * extracted from zip or jar archives. Calls follow an order: open() records the location,
 * checkOpen() creates both repositories on first use, beginCollection() opens an artifact session
 * and an ArtifactsToDownload, collect() assigns missing artifacts, and downloadArtifacts() runs
 * the add operation and drops the assignments. getArtifactLocation reveals artifact files and
 * extracts archives on first use, while cleanup and purge compare the artifact keys the install
 * registries need with those held and remove the rest. A static default instance built from
 * CacheLocationManager's path is shared, with a stack for temporary replacement. A manager named
 * DEFAULT_CACHE_NAME also follows the agent's install and uninstall events to learn the running
 * job, which decides the alternative repositories used while collecting.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.artifactrepo.AssignArtifacts;
import com.ibm.cic.common.core.artifactrepo.IAlternativeRepositories;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifactsByDisk;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.base.RemoveArtifacts;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IRevealFileLocations;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileName;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class CacheManager
{
	/**
	 * Only the presence of this system property counts, not its value: when set, keepArtifacts
	 * starts out true and cleanup and purge return OK without removing anything.
	 */
	public static final String PROP_KEEP_ARTIFACTS = "com.ibm.cic.cache.keepArtifacts"; //$NON-NLS-1$
	/**
	 * When this property is present, haveArtifact removes an artifact whose digest check failed
	 * and reports it missing, so it is fetched again instead of raising an exception.
	 */
	public static final String PROP_IGNORE_BAD_DIGEST = "com.ibm.cic.cache.ignoreBadDigest"; //$NON-NLS-1$

	/**
	 * Package-visible so the nested Cleanup, Exploder and listener classes log through the same
	 * logger.
	 */
	static final Logger log = Logger.getLogger(CacheManager.class, AgentActivator.getDefault());
	/**
	 * Timing logger for the debug option path; each plog.start is paired with plog.stop to bracket
	 * one measured step.
	 */
	private static final Logger plog = Logger.getLoggerUsingDebug("com.ibm.cic.agent.core/debug/CacheManager/performance"); //$NON-NLS-1$

	/**
	 * Name of the default cache.
	 */
	public static final String DEFAULT_CACHE_NAME = "cache"; //$NON-NLS-1$

	/**
	 * Used as the description of default managers; the description appears in the open, not-open
	 * and create-failure messages.
	 */
	private static final String DEFAULT_DESCRIPTION = "Common Components";

	/**
	 * CoreException carrying an IStatus; the String form wraps the text as an ERROR status under
	 * Agent.PI_AGENT with code 0, and the IOException form keeps only the exception's message.
	 */
	public static class CacheManagerException extends CoreException
	{
		public CacheManagerException(IStatus status)
		{
			super(status);
		}

		public CacheManagerException(String s)
		{
			this(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, s, null));
		}

		public CacheManagerException(IOException e)
		{
			this(e.getMessage());
		}
	}

	public static final int MaxCacheLocationLength_win32 = 160;

	/**
	 * Maximum inclusive length that a relative path can be inside of the cache on windows.
	 */
	public static final int MaxRelativePathLength_win32 = 96;

	/** made from the cache location when first needed; cleared by clearDefaultInstance */
	private static CacheManager defaultInstance = null;

	/**
	 * Holds the default managers displaced by setDefaultInstance(CacheManager), so
	 * removeDefaultInstance can restore them in reverse order; an entry is null when no default
	 * had been made before the push.
	 */
	private static ArrayList defaultStack = new ArrayList(2);

	private static String getDefaultCachePath()
	{
		return CacheLocationManager.getInstance().getCacheLocation();
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; because the name is
	 * DEFAULT_CACHE_NAME, the new manager also registers for the agent's job events.
	 */
	public static synchronized CacheManager getDefaultInstance()
	{
		if (defaultInstance == null)
			defaultInstance = new CacheManager(getDefaultCachePath(), DEFAULT_CACHE_NAME, DEFAULT_DESCRIPTION);
		return defaultInstance;
	}

	/**
	 * Pushes the current default, which may be null, and installs the given manager; pair each
	 * call with removeDefaultInstance to restore the previous one.
	 */
	public static IStatus setDefaultInstance(CacheManager defaultInstance)
	{
		assert defaultInstance != null : "New default cache manager is null"; //$NON-NLS-1$
		CacheManager.defaultStack.add(CacheManager.defaultInstance);
		CacheManager.defaultInstance = defaultInstance;
		return Status.OK_STATUS;
	}

	/**
	 * Makes the default cache manager from the cache location, which must be valid.
	 */
	public static synchronized IStatus setDefaultInstance()
	{
		String location = getDefaultCachePath();
		IStatus status = isValidCacheLocation(location);
		// Only ERROR or CANCEL severities block; a warning or info status still lets the manager
		// be created. Since location came from getDefaultCachePath, isValidCacheLocation returns
		// OK for any non-null value read the same both times, so in practice a null location is
		// what fails here.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			return status;
		defaultInstance = new CacheManager(location, DEFAULT_CACHE_NAME, DEFAULT_DESCRIPTION);
		return Status.OK_STATUS;
	}

	/**
	 * Drops the default cache manager; the next one is made from the cache location again.
	 */
	public static synchronized void clearDefaultInstance()
	{
		// Closing first deletes the repositories if the cache is empty and closes the artifact
		// session before the reference is dropped.
		if (defaultInstance != null)
			defaultInstance.close();
		defaultInstance = null;
	}

	/**
	 * @return true when the cache location is set and exists
	 */
	public static boolean hasDefaultCache()
	{
		String location = getDefaultCachePath();
		// A null location short-circuits, so new File is never called with null.
		return location != null && new File(location).isDirectory();
	}

	public static CacheManager removeDefaultInstance()
	{
		// A pop without an earlier push trips this only when assertions are enabled.
		assert defaultStack.size() > 0 : "Underflow of default cache manager stack"; //$NON-NLS-1$
		// Returns the manager being displaced; if the current default is null, getDefaultInstance
		// builds one from the cache location first.
		CacheManager rc = getDefaultInstance();
		// Restores the pushed manager; if it was null, the next getDefaultInstance rebuilds a
		// default from the cache location.
		defaultInstance = (CacheManager) defaultStack.remove(defaultStack.size() - 1);
		return rc;
	}

	/**
	 * Extracts an archive artifact into a directory beside it whose name is the archive path with
	 * its suffix removed.
	 */
	private static class Exploder
	{
		public static File getLocation(File file)
		{
			String path = file.getPath();
			String suffix = FileName.getSuffix(path);
			// The suffix includes its dot, since explodeFile compares it with ".zip"; for example
			// "c/plugins/x_1.0.jar" becomes the directory "c/plugins/x_1.0".
			return new File(path.substring(0, path.length() - suffix.length()));
		}

		public static File explodeFile(File file, IArtifact artifact, IProgressMonitor monitor) throws CacheManagerException
		{
			File dest = Exploder.getLocation(file);
			// An existing directory at the destination counts as already extracted and is reused
			// without extracting again; an existing plain file there is an error.
			if (!dest.exists())
			{
				String path = file.getPath();
				String suffix = FileName.getSuffix(path);
				// Suffixes are compared without regard to case, so ".JAR" and ".Zip" are accepted;
				// any other suffix raises an exception.
				if (".zip".equalsIgnoreCase(suffix)) { //$NON-NLS-1$
					explodeZip(file, dest, artifact, monitor);
				}
				else if (".jar".equalsIgnoreCase(suffix)) { //$NON-NLS-1$
					explodeJar(file, dest, artifact, monitor);
				}
				else
				{
					throw new CacheManagerException(NLS.bind(Messages.CacheManager_Dont_Know_How_To_Explode, file));
				}
			}
			else if (!dest.isDirectory())
			{
				throw new CacheManagerException(NLS.bind(Messages.CacheManager_File_Already_Exists_In_Exploded_Location, dest));
			}
			return dest;
		}

		/**
		 * Jar files use the zip format, so they go through the same extraction.
		 */
		private static void explodeJar(File file, File dest, IArtifact artifact, IProgressMonitor monitor) throws CacheManagerException
		{
			explodeZip(file, dest, artifact, monitor);
		}

		private static void explodeZip(File file, File dest, IArtifact artifact, IProgressMonitor monitor) throws CacheManagerException
		{
			try
			{
				log.debug("Exploding {0}", artifact); //$NON-NLS-1$
				String msg = NLS.bind(Messages.CacheManager_Extracting, artifact.toUserString());
				Util.unzipFile(file, dest, msg, monitor);
			}
			catch (IOException e)
			{
				// Removes a partly extracted directory, because explodeFile treats any existing
				// directory as complete and would otherwise reuse it on the next call.
				FileUtil.rm_r(dest, true); // cleanup
				throw new CacheManagerException(e);
			}
		}
	}

	/**
	 * Inner class so it writes activeAgentJob of the manager that registered it; before-events set
	 * the job and after-events clear it, so the field is non-null only while a job runs.
	 */
	class CacheAgentJobListener implements IAgentEventManager.AgentJobListener
	{
		public void afterInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event)
		{
			activeAgentJob = null;
			log.debug("Setting activeAgentJob to null"); //$NON-NLS-1$

		}

		public void afterUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event)
		{
			activeAgentJob = null;
			log.debug("Setting activeAgentJob to null"); //$NON-NLS-1$
		}

		public IStatus beforeInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event)
		{
			activeAgentJob = event.getAgentJob();
			log.debug("Setting activeAgentJob to {0}", activeAgentJob); //$NON-NLS-1$

			// Always returns OK, so this listener never stops an install or uninstall from going
			// ahead.
			return Status.OK_STATUS;
		}

		public IStatus beforeUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event)
		{
			activeAgentJob = event.getAgentJob();
			log.debug("Setting activeAgentJob to {0}", activeAgentJob); //$NON-NLS-1$

			return Status.OK_STATUS;
		}
	}

	/**
	 * Null means the cache location from CacheLocationManager is read when open() runs.
	 */
	private String repositoryPath;
	private String repositoryName;
	private String description;

	/**
	 * Non-null exactly while the manager is open; isOpen tests only this field.
	 */
	private File location;
	private IRepositoryGroup group;
	/**
	 * Created lazily by checkOpen and set back to null by close, so code that uses repo must call
	 * checkOpen first.
	 */
	private IRepository repo;
	/**
	 * Its table of contents lists the artifacts that have been extracted; the extracted
	 * directories themselves live under location.
	 */
	private IRepository repoTrackExploded;

	public CacheManager(String repositoryPath, String repositoryName, String description)
	{
		this.repositoryPath = repositoryPath;
		this.repositoryName = repositoryName;
		this.description = description;
		// One repository group per cache name; createRepo registers both repositories in it and
		// close removes them again.
		this.group = new RepositoryGroup(repositoryName);

		// Only managers with the default cache name follow job events, so activeAgentJob stays
		// null in any other manager.
		if (DEFAULT_CACHE_NAME.equals(repositoryName)) {
			agentEventListener = new CacheAgentJobListener();
			Agent.getInstance().getEventManager().addInstallOfferingOrFixListener(agentEventListener);
			Agent.getInstance().getEventManager().addUninstallOfferingOrFixListener(agentEventListener);
		}
	}

	/**
	 * Non-null from beginCollection until downloadArtifacts or close; collect and
	 * downloadArtifacts assert that it is set.
	 */
	private ArtifactsToDownload artifactsToDownload = null;
	/**
	 * Set and cleared by CacheAgentJobListener; read by setupAlternativeRepositoryProvider and
	 * downloadArtifacts.
	 */
	private AgentJob activeAgentJob = null;

	private CacheAgentJobListener agentEventListener;

	/**
	 * Setting this to true has the side-effect of disabling CacheManager.cleanup().
	 */
	private boolean keepArtifacts = System.getProperty(PROP_KEEP_ARTIFACTS) != null;

	/**
	 * The version of the cache layout this manager writes: that of the directory repository it
	 * keeps the artifacts in.
	 */
	public static final String CM_VERSION_LATEST = DirectoryRepository.REPOSITORY_VERSION;

	/**
	 * When set, an artifact asked for through {@link #getArtifactLocation(IInstallableUnit, IArtifact, IProgressMonitor)}
	 * that is not in the cache is downloaded first.
	 */
	private boolean downloadOnDemand = false;

	/**
	 * Set whether downloaded artifacts should be kept.
	 * Caller should restore previous value when done. 
	 * 
	 * @param keepArtifacts
	 * @return previous setting
	 */
	public boolean setKeepArtifacts(boolean keepArtifacts)
	{
		// Returns the previous value so a caller can restore it afterwards, which also lets such
		// changes nest.
		boolean result = this.keepArtifacts;
		this.keepArtifacts = keepArtifacts;
		return result;
	}

	/**
	 * Static and keyed by cache name, so a prompter can be registered before a manager exists and
	 * is shared by every manager with that name.
	 */
	private static HashMap reopenRepositoryPrompters = new HashMap();

	/**
	 * @return can be null
	 */
	public IReopenRepositoryPrompter getReopenRepositoryPrompter()
	{
		// Looked up by this manager's repositoryName; null when no prompter was registered under
		// that name.
		return (IReopenRepositoryPrompter) reopenRepositoryPrompters.get(repositoryName);
	}

	public static void setReopenRepositoryPrompter(String cacheName, IReopenRepositoryPrompter reopenRepositoryPrompter)
	{
		reopenRepositoryPrompters.put(cacheName, reopenRepositoryPrompter);
	}

	/**
	 * Built by beginCollection; null when no job is running or the job's type matches none of the
	 * handled cases.
	 */
	private ProvideAlternativeRepositories alternativeRepositories;

	public String toString()
	{
		// For example "cache (open) /opt/cache" or "cache (closed) null" when no explicit path was
		// given.
		return repositoryName + (isOpen() ? " (open) " : " (closed) ") + repositoryPath; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isOpen()
	{
		// Open means only that a location is recorded; the repositories may not exist yet.
		if (location != null) {
			return true;
		}
		return false;
	}

	public File getCacheLocation()
	{
		// we use location instead of repo.getLocation() since repo could be null
		// if it has not been opened
		return location;
	}

	/**
	 * Skips the agent's own profile, so Cleanup never counts the artifacts of agent-profile units
	 * as needed and may remove them.
	 */
	protected InstallRegistry.ProfileInstallRegistry[] getProfileInstallRegistries()
	{
		// get registries of non-agent profiles
		Collection registries = InstallRegistry.getInstance().getProfileInstallRegistries();
		ArrayList result = new ArrayList();
		for (Iterator i = registries.iterator(); i.hasNext();)
		{
			InstallRegistry.ProfileInstallRegistry registry = (InstallRegistry.ProfileInstallRegistry) i.next();
			if (!registry.isAgentProfile())
			{
				result.add(registry);
			}
		}
		return (InstallRegistry.ProfileInstallRegistry[]) result
				.toArray(new InstallRegistry.ProfileInstallRegistry[result.size()]);
	}

	/*
	 * Callers of this method need to reveal any file locations they need within the session.
	 */
	private IStatus getArtifactLocator(IRepository srcRepo, IArtifact artifact, IProgressMonitor monitor,
			IArtifactLocator[] locatorRef)
	{
		// locatorRef is a one-element array used as an out parameter; on success element 0 holds
		// the locator. Uses the manager's current session field.
		return RepoAs.IArtifactGet(srcRepo).getArtifactLocator(session, artifact, monitor, locatorRef);
	}

	public void open() throws CacheManagerException
	{
		// Opening twice is an error rather than being ignored.
		if (isOpen()) {
			throw new CacheManagerException(Messages.bind(Messages.CacheManager_Cache_Is_Already_Open, description));
		}
		// With no explicit path only the presence of a default path is checked; an explicit path
		// goes through isValidCacheLocation.
		if (repositoryPath == null)
		{
			if (getDefaultCachePath() == null) {
				throw new CacheManagerException(Messages.bind(Messages.CacheManager_Path_Is_Null, description));
			}
		}
		else
		{
			IStatus status = isValidCacheLocation(repositoryPath);
			// Only the message is kept; the status is rebuilt as an ERROR with the agent's plugin
			// id and code 0.
			if (!status.isOK()) throw new CacheManagerException(status.getMessage());
		}

		// Opening only records the location; the repositories and their directory are created on
		// the first checkOpen.
		location = new File(repositoryPath != null ? repositoryPath : getDefaultCachePath());
		log.debug("Open cache at {0}", location); //$NON-NLS-1$
	}

	/*
	 * Validate a location that might be used as a cache.
	 */

	public static IStatus isValidCacheLocation(String cacheLocation)
	{

		// default cache path is valid even if invalid overall
		if (cacheLocation != null && cacheLocation.equals(CacheManager.getDefaultCachePath())) {
			return Status.OK_STATUS;
		}

		if (cacheLocation == null) return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
				Messages.CacheManager_Path_Is_Null2, null);

		final int cacheLocLen = cacheLocation.length();

		if (cacheLocLen == 0) return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
				Messages.CacheManager_Cache_Location_Not_Specified, null);

		// On failure the validator's message is appended after a space to the generic
		// invalid-location message.
		IStatus pathIsValid = FileName.validatePath(cacheLocation);
		if (!pathIsValid.isOK()) return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1,
				Messages.CacheManager_Invalid_Cache_Location + " " + pathIsValid.getMessage(), //$NON-NLS-1$
				null);

		return Status.OK_STATUS;
	}

	public static IStatus isValidRelativePath(String path)
	{
		assert path != null;
		assert path.length() != 0;

		// The limit is inclusive: on win32 a path of 96 characters passes and one of 97 fails;
		// other systems skip this check.
		if ("win32".equals(Platform.getOS()) && path.length() > MaxRelativePathLength_win32) { //$NON-NLS-1$
			final String msg = Messages.bind(Messages.CacheManager_Relative_Path_Length, new Integer(
					MaxRelativePathLength_win32));
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, msg, null);
		}

		IStatus pathIsValid = FileName.validatePath(path);
		// Unlike isValidCacheLocation, the validator's status is returned unchanged rather than
		// wrapped.
		if (!pathIsValid.isOK()) return pathIsValid;

		return Status.OK_STATUS;
	}

	/**
	 * Creates the directory if needed, registers a directory-repository info for it in this
	 * manager's group and builds a fully initialised repository; checked exceptions and a null
	 * result all become CacheManagerException.
	 */
	private IRepository createRepo(File loc, String name) throws CacheManagerException
	{
		IRepository repository = null;
		if (!loc.exists())
		{
			loc.mkdirs();
		}
		IRepositoryInfo repoInfo = group.createRepositoryInfo(name, DirectoryRepository.REPOSITORY_TYPE,
				DirectoryRepository.REPOSITORY_VERSION, new CicFileLocation(loc.getPath()), null);
		RepositoryDescriptor repoDescr = repoInfo.getRepositoryDescriptor();

		try
		{
			repository = repoDescr.createCompletelyInitializedRepositoryObject(repoInfo, true);
		}
		catch (CoreException e)
		{
			throw new CacheManagerException(e.getStatus());
		}
		catch (IOException e)
		{
			throw new CacheManagerException(e);
		}

		if (repository == null) {
			throw new CacheManagerException(NLS.bind(Messages.CacheManager_Failed_To_Create_Cache, description, repoInfo
					.getLocation()));
		}

		return repository;
	}

	/**
	 * Reads the main repository's extra or temp directory, depending on the user option, so repo
	 * must already exist; checkOpen therefore creates repo before repoTrackExploded.
	 */
	private File getRepoTrackExplodedDir()
	{
		IRepository repo = this.repo;
		IRevealFileLocations reveal = repo.getAdapter(IRevealFileLocations.class);
		File dir = UserOptions.useExtraTrackEx() ? reveal.getExtraDir() : reveal.getTempDir();
		return new File(dir, "trackex"); //$NON-NLS-1$ 
	}

	public void close()
	{
		if (!isOpen()) return;
		if (repo != null)
		{
			// The emptiness check reads both tables of contents through the session, so it runs
			// before the repositories are dropped and before the session is closed.
			if (isEmpty()) {
				repoTrackExploded.delete(false);
				repo.delete(false);
			}

			// Both repositories are removed from the group so a later checkOpen can register fresh
			// ones at the same place.
			group.removeRepository(repo);
			group.removeRepository(repoTrackExploded);
			repo = null;
			repoTrackExploded = null;
		}
		artifactsToDownload = null;
		location = null;

		// Closed last because isEmpty above still needs the session.
		closeArtifactSession();
	}

	/**
	 * When open, the manager is closed, given the new path and reopened only if that path is
	 * non-null; a failed reopen is logged and leaves it closed. When closed, the path is just
	 * recorded for the next open.
	 */
	public void resetLocation(String newRepositoryPath)
	{
		if (isOpen()) {
			close();
			try
			{
				repositoryPath = newRepositoryPath;
				if (newRepositoryPath != null) {
					open();
				}
			}
			catch (CacheManagerException e)
			{
				log.error(e);
			}
		}
		else
		{
			repositoryPath = newRepositoryPath;
		}
	}

	/**
	 * Adds the given IOfferingOrFix to the cache repository as content; IO failures become
	 * CacheManagerException.
	 */
	public void save(IOfferingOrFix offeringOrFix) throws CacheManagerException
	{
		checkOpen();
		try
		{
			repo.addContent(offeringOrFix);
		}
		catch (IOException e)
		{
			throw new CacheManagerException(e);
		}
	}

	/**
	 * True only when the group has a repository for the info, its status is OK and it reports
	 * itself open.
	 */
	static boolean isAlreadyOpen(IRepositoryGroup group, IRepositoryInfo repoInfo)
	{
		IRepository repo = group.findRepository(repoInfo);
		if (repo == null) return false;
		if (!repo.getStatus(true).isOK()) return false;
		if (!repo.isOpen()) return false;
		return true;
	}

	/**
	 * The order matters: checkOpen makes sure repo exists, the session is replaced by a fresh one
	 * so no earlier state carries over, and the alternative repositories depend on the running
	 * job. Any earlier ArtifactsToDownload is discarded.
	 */
	public void beginCollection() throws CacheManagerException
	{
		checkOpen();
		closeArtifactSession();
		openArtifactSession();
		IRepositoryGroup agentGroup = Agent.getInstance().getRepositoryGroup();
		alternativeRepositories = setupAlternativeRepositoryProvider(agentGroup);
		artifactsToDownload = new ArtifactsToDownload(this, agentGroup, alternativeRepositories,
				new AssignArtifacts.IOperationFactory()
				{
					public IMultiArtifactOperationArguments createArguments()
					{
						return AddArtifactsByDisk.INSTANCE.createArguments();
					}

					// The request is built from the artifact alone; the source repository reaches
					// the operation through the context below.
					public IArtifactOperation.IArtifactOperationInput createInput(IArtifact artifact, IRepository sourceRepo,
							IArtifactLocator locator)
					{
						return AddArtifactsByDisk.createGetRequest(artifact);
					}

					public IArtifactOperation.IOperationContext createContext(IRepository sourceRepo)
					{
						// Pairs each source repository with this cache's repo as the destination
						// of the add.
						return new AddArtifactsByDisk.AddGroupedContext(sourceRepo, CacheManager.this.repo);
					}
				});
	}

	/**
	 * The three checks run one after another, so when a job type matches more than one case, the
	 * last matching case's provider replaces the earlier ones.
	 */
	private ProvideAlternativeRepositories setupAlternativeRepositoryProvider(IRepositoryGroup agentGroup)
	{
		// With no running job there are no alternative repositories, which is always so in
		// managers not named DEFAULT_CACHE_NAME.
		if (activeAgentJob == null) return null;

		ProvideAlternativeRepositories pars = null;

		if (activeAgentJob != null && activeAgentJob.getType().isUpdate()) {
			Profile profile = getAndLogProfileFromJob();
			IOffering offering = getAndLogOfferingFromJob();
			if (profile != null && offering != null && UpdateOfferingUtils.isUpdate(offering))
			{
				Version ov = UpdateOfferingUtils.getBaseOfferingVersionObject(offering);
				// The range runs inclusively from major.0.0 up to the base version; for a base
				// version 7.2.1 it is [7.0.0, 7.2.1].
				VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
				pars = new ProvideAlternativeRepositories(getProvideAlternativeRepoHelper(), agentGroup);
				pars.addInstalledOfferingRepositories(profile, offering, offeringTolerance);

			}
		}
		if (activeAgentJob != null && activeAgentJob.getType().isModify()) {
			Profile profile = getAndLogProfileFromJob();
			IOffering offering = getAndLogOfferingFromJob();
			if (profile != null && offering != null)
			{
				pars = new ProvideAlternativeRepositories(getProvideAlternativeRepoHelper(), agentGroup);
				// A null tolerance is passed for modify jobs, unlike the update and uninstall
				// cases, which restrict it to a version range.
				pars.addInstalledOfferingRepositories(profile, offering, null);

			}
		}
		if (activeAgentJob != null && (activeAgentJob.getType().isUninstall() || activeAgentJob.getType().isRollback()))
		{
			// For uninstall and rollback a provider is created before the profile and offering are
			// checked, so it is returned even when nothing could be added to it.
			pars = new ProvideAlternativeRepositories(getProvideAlternativeRepoHelper(), agentGroup);
			Profile profile = getAndLogProfileFromJob();
			IFix fix = activeAgentJob.getFix();

			if (fix != null) {
				// When activeAgentJob.getFix() is non-null only its primary installed repositories
				// are added; otherwise the offering's repositories within [major.0.0, version] are
				// used.
				pars.addPrimaryInstalledFixRepositories(profile, fix);
			}
			else
			{
				IOffering offering = getAndLogOfferingFromJob();
				if (offering != null)
				{
					Version ov = offering.getVersion();
					VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
					pars.addInstalledOfferingRepositories(profile, offering, offeringTolerance);
				}
			}
		}

		if (pars == null) {
			log.debug("Not using repositories based on install registry"); //$NON-NLS-1$
		}
		return pars;
	}

	/**
	 * Lets ProvideAlternativeRepositories reach this manager's reopen prompter and the static open
	 * check without depending on CacheManager itself.
	 */
	private ProvideAlternativeRepositories.IHelper getProvideAlternativeRepoHelper()
	{
		return new ProvideAlternativeRepositories.IHelper()
		{
			public IReopenRepositoryPrompter getReopenPrompter()
			{
				return CacheManager.this.getReopenRepositoryPrompter();
			}

			public boolean isAlreadyOpen(IRepositoryGroup aGroup, IRepositoryInfo repoInfo)
			{
				return CacheManager.isAlreadyOpen(aGroup, repoInfo);
			}
		};
	}

	/**
	 * May return null; the null is only logged, and callers check it before use.
	 */
	private IOffering getAndLogOfferingFromJob()
	{
		IOffering offering = activeAgentJob.getOffering();
		if (offering == null)
		{
			log.debug("Expected offering to be non null. ActiveAgentJob={0}", activeAgentJob); //$NON-NLS-1$
		}
		return offering;
	}

	private Profile getAndLogProfileFromJob()
	{
		Profile profile = activeAgentJob.getProfile();
		if (profile == null)
		{
			log.debug("Expected profile to be non null. ActiveAgentJob={0}", activeAgentJob); //$NON-NLS-1$
		}
		return profile;
	}

	/**
	 * Each artifact of the unit gets an equal share of the monitor; the loop stops at the first
	 * error or cancel status or when the monitor is cancelled, and the result holds the statuses
	 * of the artifacts handled so far.
	 */
	public IStatus collect(IInstallableUnit iu, IProgressMonitor monitor)
	{
		assert artifactsToDownload != null : "beginCollection has not been called"; //$NON-NLS-1$
		IRepository fromRepo = iu.getRepository();

		MultiStatus result = new MultiStatus();
		Collection artifacts = iu.getAdapterData().getArtifacts();
		final SplitProgressMonitor pm = new SplitProgressMonitor(monitor, artifacts.size());
		for (Iterator i = artifacts.iterator(); i.hasNext();)
		{
			IArtifact artifact = (IArtifact) i.next();
			IStatus status = collect(fromRepo, iu, artifact, pm.next());
			result.add(status);
			if (result.isErrorOrCancel() || pm.isCanceled()) break;
		}
		return result;
	}

	/**
	 * Three outcomes: an artifact already assigned in this collection and one already in the cache
	 * both yield OK, and any other is assigned for download. The monitor has two ticks, one for
	 * the cache check and one for the assignment.
	 */
	private IStatus collect(IRepository fromRepo, IInstallableUnit iu, IArtifact artifact, IProgressMonitor monitor)
	{
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		if (artifactsToDownload.contains(artifact))
		{
			log.debug("Artifact already requested: {0}", artifact); //$NON-NLS-1$
			pm.done();
			return Status.OK_STATUS;
		}
		try
		{
			if (haveArtifact(artifact, pm.next()))
			{
				log.debug("Artifact is already in cache: {0}", artifact); //$NON-NLS-1$
				return Status.OK_STATUS;
			}
		}
		catch (CacheManagerException e)
		{
			// A failure to check the cache becomes the returned status instead of propagating.
			return e.getStatus();
		}
		// artifacts of units from the install registry are assigned without a source repository
		if (fromRepo != null && (fromRepo.equals(InstallRegistry.getInstance().getRepository()))) {

			fromRepo = null;
		}

		return artifactsToDownload.assignArtifact(session, fromRepo, iu, artifact, pm.next());
	}

	/**
	 * Runs the add operation over every assigned artifact; when a job is running, the agent's
	 * listeners are told before the fetch and after it, with the collected status and the
	 * assignments.
	 */
	public IStatus downloadArtifacts(IProgressMonitor monitor)
	{
		assert artifactsToDownload != null : "beginCollection has not been called"; //$NON-NLS-1$
		logArtifacts("artifacts to download", artifactsToDownload.getArtifacts()); //$NON-NLS-1$
		// The agent's listeners hear when the artifacts of the running job's package are fetched.
		IOfferingOrFix fetched = activeAgentJob != null ? activeAgentJob.getOfferingOrFix() : null;
		// Kept in a local so the completion event gets the assignments that were executed.
		ArtifactsToDownload downloading = artifactsToDownload;
		CicMultiStatus fetchStatus = Statuses.ST.createMultiStatus();
		if (fetched != null)
			Agent.getInstance().getEventManager().fireBeginFetch(this, fetched, fetchStatus);

		try
		{
			// With continueOnError false, the operation stops at the first failed artifact, and a
			// mismatch in add mode counts as an error.
			boolean continueOnError = false;
			IStatus result = artifactsToDownload.execute(
					session,
					AddArtifactsByDisk.INSTANCE,
					new AddOptions(continueOnError, AddOption.ADD_MODE_MISMATCH_IS_ERROR),
					monitor);
			// The same result is added to fetchStatus so completion listeners see it.
			fetchStatus.add(result);
			return result;
		}
		finally
		{
			if (fetched != null)
				Agent.getInstance().getEventManager().fireFetchCompleted(this, fetched, fetchStatus, downloading);
			// Runs even on an exception: the default transfer session is closed and the
			// assignments dropped, so collect needs a new beginCollection afterwards.
			TransferSessionManager.INSTANCE.closeDefaultSession();
			artifactsToDownload = null;
		}
	}

	/**
	 * Null for an artifact that is not marked exploded and for one whose extraction directory is
	 * absent.
	 */
	private File getExistingExplodedLocation(IArtifact artifact) throws CacheManagerException
	{
		if (!artifact.isExploded()) return null;
		File result = getExplodedLocation(artifact);
		return result.exists() ? result : null;
	}

	/**
	 * @return exploded location, which may or may not exist.
	 */
	private File getExplodedLocation(IArtifact artifact) throws CacheManagerException
	{
		IPath relPath = ArtifactToPathUtil.getUpdateSiteCompatiblePath(artifact);
		if (relPath == null) {
			throw new CacheManagerException(Messages.CacheManager_Failed_To_Determine_Path);
		}

		IPath destPath = new Path(location.getPath());
		// The update-site path is joined to the cache location and its suffix removed; with
		// location "/c" and relative path "plugins/x_1.jar" the result is "/c/plugins/x_1". Needs
		// location, so the cache must be open.
		return Exploder.getLocation(destPath.append(relPath).toFile());
	}

	/**
	 * Checks the extraction directory first, then the repository that should hold the artifact:
	 * repoTrackExploded for exploded artifacts, repo for others. If it is not there, the other
	 * repository is checked; an exploded artifact found in repo counts as present, and an
	 * unexploded one found in repoTrackExploded is an error. If it is there, the locator's status
	 * decides.
	 */
	private boolean haveArtifact(IArtifact artifact, IProgressMonitor monitor) throws CacheManagerException
	{
		if (getExistingExplodedLocation(artifact) != null) {
			return true;
		}

		// Four ticks: the first repository check, the second check or locator lookup, and the
		// removal of an artifact with a bad digest.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 4);
		IRepository fromRepo = artifact.isExploded() ? repoTrackExploded : repo;
		if (!isArtifactInRepo(fromRepo, artifact, pm.next()))
		{
			IRepository otherRepo = !artifact.isExploded() ? repoTrackExploded : repo;
			if (!isArtifactInRepo(otherRepo, artifact, pm.next())) { return false; }
			if (artifact.isExploded())
			{
				// extremely unlikely
				return true;
			}
			throw new CacheManagerException(NLS.bind("Expect unexploded artifact but have exploded: {0}", artifact)); //$NON-NLS-1$
		}

		IArtifactLocator[] locatorRef = new IArtifactLocator[1];
		IStatus status = getArtifactLocator(fromRepo, artifact, pm.next(), locatorRef);
		// Compared by status code, not severity, so the digest case is caught whatever the status
		// severity is.
		if (status.getCode() == IStatusCodes.DIGEST_VALIDATION_FAILED
				&& System.getProperty(PROP_IGNORE_BAD_DIGEST) != null)
		{
			log.warning("Replacing artifact with bad digest: {0}", artifact); //$NON-NLS-1$
			IStatus removeStatus = removeArtifact(fromRepo, locatorRef[0], pm.next());
			if (removeStatus.matches(IStatus.ERROR | IStatus.CANCEL))
			{
				throw new CacheManagerException(removeStatus);
			}
			// After the removal the artifact counts as missing, so collect assigns it for download
			// again.
			return false;
		}

		// This code can come with OK severity and still mean the content is absent, so it is
		// checked before isOK.
		if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND)
		{
			return false;
		}
		if (status.isOK()) { return true; }

		// Any other not-OK status, such as a digest failure without the property, is raised.
		throw new CacheManagerException(status);
	}

	/**
	 * A repository with no table of contents holds no artifacts; otherwise presence is a lookup by
	 * artifact key. Read errors become CacheManagerException.
	 */
	private boolean isArtifactInRepo(IRepository fromRepo, IArtifact artifact, IProgressMonitor monitor)
			throws CacheManagerException
	{
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		try
		{
			IReadArtifactRepo.IArtifactToc atoc = fromRepo.readArtifactToc(session, pm.next());
			if (atoc == null) { return false; }
			return atoc.getArtifactInfo(session, artifact.getKey(), pm.next()) != null;
		}
		catch (CoreException e)
		{
			throw new CacheManagerException(e.getStatus());
		}
	}

	/**
	 * @param artifact
	 * @param monitor
	 * @return never returns null
	 * @throws CacheManagerException
	 */
	public File getArtifactLocation(IArtifact artifact, IProgressMonitor monitor) throws CacheManagerException
	{
		// Also creates the repositories on the first call after open.
		checkOpen();

		File exploded = getExistingExplodedLocation(artifact);
		if (exploded != null) return exploded;

		// Weights 2, 10 and 1 go to the locator lookup, the extraction and the tracking update.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {
				2, 10, 1 });
		IArtifactLocator[] locatorRef = new IArtifactLocator[1];
		// Turns a content-not-found code with OK severity into an error, so an artifact absent
		// from the cache throws here instead of giving a null locator.
		IStatus status = fixArtifactLocatorStatus(getArtifactLocator(repo, artifact, pm.next(), locatorRef));
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
		{
			throw new CacheManagerException(status);
		}

		IArtifactLocator locator = locatorRef[0];
		File file = locator.revealFile();
		if (file == null) { throw new CacheManagerException(Messages.CacheManager_Failed_To_Get_Location); }

		if (artifact.isExploded())
		{
			// Extraction comes before removing the archive, so a failed extraction leaves the
			// archive in repo for a later attempt.
			file = Exploder.explodeFile(file, artifact, pm.next());

			// remove the unexploded version
			IStatus removeStatus = removeArtifact(repo, locator, new NullProgressMonitor());
			// If removal fails, the extracted directory remains, and a later call finds it through
			// getExistingExplodedLocation.
			if (removeStatus.matches(IStatus.ERROR | IStatus.CANCEL))
			{
				throw new CacheManagerException(removeStatus);
			}

			// Records the artifact in the tracking repository after extraction, which is where
			// haveArtifact first looks for exploded artifacts.
			IArtifactTocUpdate tocUpdate = RepoAs.IArtifactTocUpdate(repoTrackExploded);
			IStatus updateTocStatus = tocUpdate.updateArtifactTocAddOrChange(
					session,
					new IArtifact[] { artifact },
					pm.next());
			if (updateTocStatus.matches(IStatus.ERROR | IStatus.CANCEL))
			{
				throw new CacheManagerException(updateTocStatus);
			}
		}

		pm.done();
		return file;
	}

	/**
	 * The artifacts assigned for download into the cache, with how much of them has arrived.
	 */
	public static class ArtifactsToDownload extends AssignArtifacts
	{
		/**
		 * Used to ask whether an assigned artifact has already arrived in the cache.
		 */
		private final CacheManager cache;

		ArtifactsToDownload(CacheManager cache, IRepositoryGroup group, IAlternativeRepositories alternative,
				IOperationFactory factory)
		{
			super(group, alternative, factory);
			this.cache = cache;
		}

		public long getAssignedArtifactsSize()
		{
			return getSize(false);
		}

		public long getDownloadedArtifactsSize()
		{
			return getSize(true);
		}

		/**
		 * Sums the download sizes of the assigned artifacts, optionally only those already in the
		 * cache; artifacts with no content info or a size of zero or less add nothing. With sizes
		 * 100, unknown and 50, where only the 50 has arrived, assigned is 150 and downloaded is
		 * 50.
		 */
		private long getSize(boolean inCacheOnly)
		{
			long size = 0;
			for (Iterator i = getArtifacts().iterator(); i.hasNext();)
			{
				IArtifact artifact = (IArtifact) i.next();
				if (inCacheOnly && !isInCache(artifact)) continue;
				SizeInfo sizeInfo = artifact.getContentInfo() != null ? artifact.getContentInfo().getSizeInfo() : null;
				if (sizeInfo != null && sizeInfo.getDownloadSize() > 0) size += sizeInfo.getDownloadSize();
			}
			return size;
		}

		private boolean isInCache(IArtifact artifact)
		{
			try
			{
				// Called with a null monitor; any exception is treated as "not in the cache".
				return cache.haveArtifact(artifact, null);
			}
			catch (CacheManagerException e)
			{
				return false;
			}
		}

		/**
		 * @return the artifacts not in the cache of which a part has been downloaded, each as an
		 *         object for {@link #getPartialArtifact(Object)} and {@link #getPartialDownloadSize(Object)}
		 */
		public List getPartialDownloads()
		{
			List result = new ArrayList();
			// Uses the download-in-progress directory of the cache's current session; with no
			// session or no such directory the list is empty.
			TempUtil.UniqueTempDir dipRoot = cache.session != null ? cache.session.getDownloadInProgressDir() : null;
			if (dipRoot == null) return result;
			for (Iterator i = getArtifacts().iterator(); i.hasNext();)
			{
				IArtifact artifact = (IArtifact) i.next();
				File part = DownloadInProgressManager.getNonValdidatedArtifactDir(dipRoot.getUniqueTempDir())
						.append(ArtifactToPathUtil.getUniquePath(artifact.getKey())).toFile();
				// A non-empty part file counts only while the artifact is not yet in the cache;
				// each entry is an Object[] of the artifact and the part length as a Long.
				if (part.isFile() && part.length() > 0 && !isInCache(artifact))
					result.add(new Object[] { artifact, Long.valueOf(part.length()) });
			}
			return result;
		}

		/**
		 * Expects an entry from getPartialDownloads; any other object fails the cast.
		 */
		public static Object getPartialArtifact(Object partialDownload)
		{
			return ((Object[]) partialDownload)[0];
		}

		public static long getPartialDownloadSize(Object partialDownload)
		{
			return ((Long) ((Object[]) partialDownload)[1]).longValue();
		}
	}

	/**
	 * @return the directory in which incomplete downloads into the cache at the given location are
	 *         kept
	 */
	public static File getIncompleteDownloadsDir(File cacheLocation)
	{
		// Computed from the location alone, so it needs no open manager.
		return DownloadInProgressManager.getUniqueDownloadInProgressRoot(cacheLocation, TempUtil.MASK_DONT_UNIQUIFY).getUniqueTempDir();
	}

	public void setDownloadOnDemand(boolean downloadOnDemand)
	{
		this.downloadOnDemand = downloadOnDemand;
	}

	/**
	 * Like {@link #getArtifactLocation(IArtifact, IProgressMonitor)}; when downloading on demand,
	 * an artifact of the unit that is not in the cache is downloaded from the unit's repository
	 * first.
	 */
	public File getArtifactLocation(IInstallableUnit unit, IArtifact artifact, IProgressMonitor monitor)
			throws CacheManagerException
	{
		// Weights 1, 1, 10 and 3 go to the cache check, the collection, the download and the final
		// lookup.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 1, 10, 3 });
		if (downloadOnDemand && !haveArtifact(artifact, pm.next()))
		{
			// Starts a new collection, which replaces any pending assignments and the current
			// session of this manager.
			beginCollection();
			IStatus status = collect(unit.getRepository(), unit, artifact, pm.next());
			IStatus downloadStatus = downloadArtifacts(pm.next());
			// An error from collect takes precedence; otherwise the download's status decides.
			if (!status.matches(IStatus.ERROR | IStatus.CANCEL)) status = downloadStatus;
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) throw new CacheManagerException(status);
		}
		// Raises an exception if the artifact is still absent, as getArtifactLocation(IArtifact,
		// IProgressMonitor) does.
		return getArtifactLocation(artifact, pm.next());
	}

	/**
	 * Finds the artifacts a purge would remove, without removing them.
	 */
	public Agent.IPurgeableFiles determinePurgeableFiles(IProgressMonitor monitor) throws CoreException
	{
		checkOpen();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 1, 1 });
		Cleanup cleanup = new Cleanup();
		// Uses purge's rules: only active artifacts of installed units count as needed, so
		// inactive ones are reported as removable.
		Set need = cleanup.getNeededArtifacts(true, pm.next());
		List have = getArtifacts(pm.next());
		final List remove = new ArrayList();
		List removeExploded = new ArrayList();
		cleanup.computeArtifactsToRemove(need, have, remove, removeExploded, pm.next());
		// Counts and sizes cover both the unexploded and the exploded artifacts.
		remove.addAll(removeExploded);
		long size = 0;
		for (Iterator i = remove.iterator(); i.hasNext();)
		{
			IArtifact artifact = (IArtifact) i.next();
			SizeInfo sizeInfo = artifact.getContentInfo() != null ? artifact.getContentInfo().getSizeInfo() : null;
			if (sizeInfo != null && sizeInfo.getDownloadSize() > 0) size += sizeInfo.getDownloadSize();
		}
		pm.done();
		final long totalSize = size;
		return new Agent.IPurgeableFiles()
		{
			public long getTotalSize()
			{
				return totalSize;
			}

			public int getFileCount()
			{
				return remove.size();
			}

			public IStatus purgeFiles(IProgressMonitor purgeMonitor)
			{
				// Recomputes what to remove through purge rather than using this list, so the
				// removal reflects the cache when purge runs and honours keepArtifacts.
				return purge(purgeMonitor);
			}
		};
	}

	/**
	 * Keeps every artifact of an installed unit; purge keeps only active ones.
	 */
	public IStatus cleanup(IProgressMonitor monitor)
	{
		return new Cleanup().cleanup(false, monitor);
	}

	public IStatus purge(IProgressMonitor monitor)
	{
		return new Cleanup().cleanup(true, monitor);
	}

	/**
	 * A repository whose table of contents cannot be read counts as holding artifacts, so close
	 * does not delete it.
	 */
	private boolean containsArtifacts(IRepository repository)
	{
		try
		{
			IReadArtifactRepo.IArtifactToc atoc = repository.readArtifactToc(session, null);
			if (atoc != null && atoc.getSummary().getCount() > 0) { return true; }
		}
		catch (CoreException e)
		{
			return true;
		}
		return false;
	}

	/**
	 * Get current set of artifacts in cache, both exploded and unexploded.
	 * @param monitor
	 * @return guaranteed non-null but may be empty
	 * @throws CoreException
	 */
	public List getArtifacts(IProgressMonitor monitor) throws CoreException
	{
		checkOpen();
		ArrayList result = new ArrayList();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		CacheManager.plog.start(CacheManager.plog.debug("computing current unexploded artifacts")); //$NON-NLS-1$
		getArtifacts(result, repo, pm.next());
		CacheManager.plog.stop();
		CacheManager.plog.start(CacheManager.plog.debug("computing current exploded artifacts")); //$NON-NLS-1$
		getArtifacts(result, repoTrackExploded, pm.next());
		CacheManager.plog.stop();
		return result;
	}

	/**
	 * Walks the top-level categories of the table of contents, each with an equal share of the
	 * monitor; a repository with no table of contents adds nothing.
	 */
	private void getArtifacts(ArrayList result, IRepository repository, IProgressMonitor monitor) throws CoreException
	{
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		IReadArtifactRepo.IArtifactToc atoc = repository.readArtifactToc(session, pm.next());
		if (atoc == null)
		{
			CacheManager.plog.debug("no artifacts found"); //$NON-NLS-1$
			return;
		}

		// Grows the list once by the table's artifact count instead of during the walk.
		result.ensureCapacity(result.size() + atoc.getSummary().getCount());
		Collection categories = atoc.getContainedCategories();
		SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), categories.size());
		for (Iterator i = categories.iterator(); i.hasNext();)
		{
			IReadArtifactRepo.ICategory category = (IReadArtifactRepo.ICategory) i.next();
			getArtifacts(result, atoc, category, pm2.next());
		}
		pm.done();

		CacheManager.plog.debug("{0} artifacts found", new Integer(result.size())); //$NON-NLS-1$
	}

	/**
	 * Recurses into nested categories and adds artifacts in the order the table returns them;
	 * weights 1 and 10 go to reading the contents and walking them.
	 */
	private void getArtifacts(List list, IReadArtifactRepo.IArtifactToc atoc, IReadArtifactRepo.ICategory category, IProgressMonitor monitor)
			throws CoreException
	{
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {
				1, 10 });
		List contents = atoc.getContents(session, category, pm.next());

		SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), contents.size());
		for (Iterator i = contents.iterator(); i.hasNext();)
		{
			Object content = i.next();
			if (content instanceof IReadArtifactRepo.ICategory)
			{
				getArtifacts(list, atoc, (IReadArtifactRepo.ICategory) content, pm2.next());
			}
			else if (content instanceof IArtifact)
			{
				list.add(content);
			}
			else
			{
				// With assertions disabled, unexpected entries are skipped.
				assert false : "Unexpected type: " + content; //$NON-NLS-1$
			}
		}
		pm.done();
	}

	/*
	 * True if the cache holds no metadata and no artifacts.
	 */
	private boolean isEmpty()
	{
		// Needs repo and repoTrackExploded to exist; close calls this only when repo is non-null.
		if (!repo.containsMetadata() &&
				!containsArtifacts(repo) &&
				!containsArtifacts(repoTrackExploded)) return true;
		return false;
	}

	private IStatus removeArtifact(IRepository fromRepo, IArtifactLocator locator, IProgressMonitor monitor)
	{
		return RepoAs.IArtifactWrite(fromRepo).removeArtifact(session, locator, monitor);
	}

	/**
	 * Package-visible and shared by every table-of-contents read and artifact operation; opened by
	 * beginCollection, Cleanup and populateAtoc, closed by close and beginCollection.
	 */
	IArtifactSession session = null;

	private void openArtifactSession()
	{
		// Does nothing when a session is already open, so callers can call it freely.
		if (session == null)
		{
			session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		}
	}

	private void closeArtifactSession()
	{
		if (session != null)
		{
			session.close();
			session = null;
		}
	}

	/*
	 * @param status status that may be a non-error status yet with a status code indicating a problem.
	 * @return an error status if the argument status code is a problem we care about, otherwise a non-error status.
	 */
	private static IStatus fixArtifactLocatorStatus(IStatus status)
	{
		// For example an OK status with code CONTENT_NOT_FOUND becomes an ERROR with the same code
		// and message, while an error status or any other OK status passes through unchanged.
		return (status.isOK() && status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) ?
				toErrorStatus(status) : status;
	}

	/*
	 * @param status that has a non-error severity.
	 * @return error status with the same code, plugin ID, message, and children as the status argument; never null.
	 */
	private static IStatus toErrorStatus(IStatus status)
	{
		// Error and cancel statuses are returned as they are; other statuses are copied with ERROR
		// severity, keeping children for multi-statuses.
		return status.matches(IStatus.ERROR | IStatus.CANCEL) ? status :
				(!status.isMultiStatus() ?
						new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), status.getMessage(), status
								.getException()) :
						new MultiStatus(IStatus.ERROR, status.getPlugin(), status.getCode(), status
								.getMessage(), status.getChildren(), status.getException()));
	}

	/*
	 * NB. Throws an exception if cache is not open.
	 */
	public void removeExplodedArtifacts(List artifacts, IProgressMonitor monitor) throws CacheManagerException
	{
		checkOpen();
		doRemoveExplodedArtifacts(artifacts, monitor);
	}

	/**
	 * Two ticks per artifact, one to delete the directory and one to update the tracking table. An
	 * artifact whose directory is already gone is skipped with its tracking entry left in place,
	 * and cancellation stops the loop.
	 */
	private void doRemoveExplodedArtifacts(List artifacts, IProgressMonitor monitor)
	{
		CacheManager.plog.start(CacheManager.plog.debug("deleting {0} exploded artifacts", new Integer(artifacts.size()))); //$NON-NLS-1$
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2 * artifacts.size());
		// One array reused for every tracking-table update.
		IArtifact[] artifactArray = new IArtifact[1];
		for (Iterator i = artifacts.iterator(); i.hasNext() && !pm.isCanceled();)
		{
			IArtifact artifact = (IArtifact) i.next();
			pm.subTask(NLS.bind(Messages.CacheManager_Deleting, artifact.toUserString()));
			IProgressMonitor rmPM = pm.next();
			IProgressMonitor updatePM = pm.next();
			try
			{
				File exploded = getExplodedLocation(artifact);
				if (!exploded.exists()) continue;
				FileUtil.rm_r(exploded, true, rmPM);
			}
			catch (CacheManagerException e)
			{
				// log but proceed and try to repair toc, if possible
				log.error(e);
			}
			// Reached also after a path error, so the tracking entry is still removed.
			artifactArray[0] = artifact;
			IStatus status = RepoAs.IArtifactTocUpdate(repoTrackExploded).updateArtifactTocRemove(
					session,
					artifactArray,
					updatePM);
			log.statusNotOK(status);
		}
		pm.done();
		CacheManager.plog.stop();
	}

	/*
	 * NB. Throws an exception if cache is not open.
	 */
	public void removeArtifacts(List artifacts, IProgressMonitor monitor) throws CacheManagerException
	{
		checkOpen();
		doRemoveArtifacts(artifacts, monitor);
	}

	/**
	 * Three phases: find each artifact's locator and queue a removal request, run all requests as
	 * one batch that continues past failures, then log the status of each record. Artifacts with
	 * no locator are logged and left out.
	 */
	private void doRemoveArtifacts(List artifacts, IProgressMonitor monitor)
	{
		CacheManager.plog.start(CacheManager.plog.debug("deleting {0} unexploded artifacts", new Integer(artifacts.size()))); //$NON-NLS-1$
		// Weights 1 and 10 go to the locator lookups and the batch removal.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {
				1, 10 });
		SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), artifacts.size());
		IMultiArtifactOperationArguments args = RemoveArtifacts.INSTANCE.createArguments();
		for (Iterator i = artifacts.iterator(); i.hasNext() && !pm.isCanceled();)
		{
			IArtifact artifact = (IArtifact) i.next();
			IArtifactLocator[] locatorRef = new IArtifactLocator[1];
			IStatus status = getArtifactLocator(repo, artifact, pm2.next(), locatorRef);
			log.statusNotOK(status);
			if (locatorRef[0] != null) {
				args.addInput(RemoveArtifacts.createRemoveRequest(locatorRef[0]));
			}
		}
		// After cancellation the batch is skipped, and the loop below then logs nothing.
		if (!pm.isCanceled())
		{
			RemoveArtifacts.INSTANCE.execute(
					session,
					RemoveArtifacts.createOperationTarget(repo),
					MultiArtifactOperationOptions.CONTINUE_ON_ERROR,
					args,
					pm.next());
		}
		for (Iterator i = args.getRecords().iterator(); i.hasNext() && !pm.isCanceled();)
		{
			IArtifactOperation.IArtifactOperationRecord record = (IArtifactOperation.IArtifactOperationRecord) i.next();
			IStatus status = record.getTotalStatus();
			log.statusNotOK(status);
		}
		pm.done();
		CacheManager.plog.stop();
	}

	/**
	 * Inner class using the manager's keepArtifacts, session and repositories; a new instance
	 * serves each cleanup, purge or purge estimate.
	 */
	private class Cleanup
	{
		public IStatus cleanup(boolean includeInactive, IProgressMonitor monitor)
		{
			// Checked before the cache is opened, so a kept cache is not touched at all.
			if (keepArtifacts)
			{
				CacheManager.log.debug("Skipping cache cleanup"); //$NON-NLS-1$
				return Status.OK_STATUS;
			}
			try
			{
				checkOpen();
			}
			catch (CacheManagerException e)
			{
				return e.getStatus();
			}
			// A session may not exist yet if no collection has run since the manager opened.
			openArtifactSession();
			CacheManager.plog.start(CacheManager.plog.debug("cleaning up artifacts")); //$NON-NLS-1$

			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] {
					1, 1, 1, 10, 10, 5 });
			pm.subTask(Messages.CacheManager_Cleaning_Up_Downloaded_Artifacts);
			if (pm.isCanceled()) return Status.CANCEL_STATUS;

			Set need = getNeededArtifacts(includeInactive, pm.next());
			List have;
			try
			{
				have = getArtifacts(pm.next());
			}
			catch (CoreException e)
			{
				CacheManager.log.debug("Error from getArtifacts: {0}", e); //$NON-NLS-1$
				return e.getStatus();
			}
			CacheManager.plog.start(CacheManager.plog.debug("computing artifacts to remove")); //$NON-NLS-1$
			List removeUnexploded = new ArrayList(50);
			List removeExploded = new ArrayList(20);
			computeArtifactsToRemove(need, have, removeUnexploded, removeExploded, pm.next());
			CacheManager.plog.stop();
			CacheManager.logArtifacts("exploded artifacts to remove", removeExploded); //$NON-NLS-1$
			// Extracted directories and their tracking entries go first; the last call then
			// removes any archive copies of those artifacts still in repo, and artifacts not found
			// there are only logged.
			doRemoveExplodedArtifacts(removeExploded, pm.next());
			CacheManager.logArtifacts("artifacts to remove", removeUnexploded); //$NON-NLS-1$
			doRemoveArtifacts(removeUnexploded, pm.next());
			doRemoveArtifacts(removeExploded, pm.next());

			CacheManager.plog.stop();
			pm.done();
			// Cancellation during removal still gives a cancel status after the steps that were
			// skipped.
			return pm.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
		}

		private Set getNeededArtifacts(boolean includeInactive, IProgressMonitor monitor)
		{
			// includeInactive true selects only active artifacts as needed, which lets purge
			// remove inactive ones.
			return includeInactive ? getActiveArtifacts(monitor) : getNeededArtifacts(monitor);
		}

		/**
		 * Collects the keys of every artifact of every installed unit in each non-agent profile
		 * registry.
		 */
		private Set getNeededArtifacts(IProgressMonitor monitor)
		{
			CacheManager.plog.start(CacheManager.plog.debug("computing needed artifacts")); //$NON-NLS-1$
			Set need = new HashSet();
			InstallRegistry.ProfileInstallRegistry[] registries = getProfileInstallRegistries();
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, registries.length);
			for (int i = 0; i < registries.length; i++)
			{
				InstallRegistry.ProfileInstallRegistry registry = registries[i];
				addInstalledArtifacts(need, registry, registry.getAllInstalledIUs(null), false, pm.next());
			}
			pm.done();
			CacheManager.plog.debug("{0} needed artifacts", new Integer(need.size())); //$NON-NLS-1$
			CacheManager.plog.stop();
			return need;
		}

		private Set getActiveArtifacts(IProgressMonitor monitor)
		{
			CacheManager.plog.start(CacheManager.plog.debug("computing active artifacts")); //$NON-NLS-1$
			Set need = new HashSet();
			InstallRegistry.ProfileInstallRegistry[] registries = getProfileInstallRegistries();
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, registries.length);
			for (int i = 0; i < registries.length; i++)
			{
				InstallRegistry.ProfileInstallRegistry registry = registries[i];
				try
				{
					addInstalledArtifacts(need, registry, registry.getAllInstalledIUs(null), true, pm.next());
				}
				catch (IllegalStateException e)
				{
					// A registry that throws is logged and skipped, and the remaining registries
					// are still read.
					CacheManager.log.error("Internal error in install registry: {0}", e.getMessage()); //$NON-NLS-1$
				}
			}
			pm.done();
			CacheManager.plog.debug("{0} active artifacts", new Integer(need.size())); //$NON-NLS-1$
			CacheManager.plog.stop();
			return need;
		}

		/**
		 * Units with no adapter add no artifacts; keys go into a set, so an artifact shared by
		 * several units counts once.
		 */
		private void addInstalledArtifacts(Set result, InstallRegistry.ProfileInstallRegistry registry,
				Collection installedIUs, boolean activeOnly, IProgressMonitor monitor)
		{
			monitor.beginTask(null, installedIUs.size());
			for (Iterator i = installedIUs.iterator(); i.hasNext();)
			{
				IInstallableUnit iu = (IInstallableUnit) i.next();
				if (AdaptorManager.getInstance().getAdaptor(iu.getAdapterId()) != null)
				{
					IAdapterData adapterData = iu.getAdapterData();
					Collection artifacts = adapterData.getArtifacts();
					for (Iterator k = artifacts.iterator(); k.hasNext();)
					{
						IArtifact artifact = (IArtifact) k.next();
						if (activeOnly && !adapterData.isActiveArtifact(artifact)) continue;
						result.add(artifact.getKey());
					}
				}
				else
					CacheManager.log.debug("No adapter found for {0}", iu); //$NON-NLS-1$
				monitor.worked(1);
			}
		}

		/**
		 * Returns the children of the shareable unit that have an adapter, logging those that do
		 * not.
		 */
		private IInstallableUnit[] getInstalledIUs(IShareableUnit su)
		{
			Collection ius = su.getChildren();
			List result = new ArrayList(ius.size());
			for (Iterator i = ius.iterator(); i.hasNext();)
			{
				IInstallableUnit iu = (IInstallableUnit) i.next();
				if (AdaptorManager.getInstance().getAdaptor(iu.getAdapterId()) != null)
					result.add(iu);
				else
					CacheManager.log.debug("No adapter found for {0}", iu); //$NON-NLS-1$
			}

			return (IInstallableUnit[]) result.toArray(new IInstallableUnit[result.size()]);
		}

		/**
		 * Compares by artifact key and sorts unneeded artifacts into exploded and unexploded
		 * lists; cancellation stops early with the lists partly filled.
		 */
		private void computeArtifactsToRemove(Set need, List have, List removeUnexploded, List removeExploded,
				IProgressMonitor monitor)
		{
			monitor.beginTask(null, have.size());
			for (Iterator i = have.iterator(); i.hasNext() && !monitor.isCanceled();)
			{
				IArtifact artifact = (IArtifact) i.next();
				if (!need.contains(artifact.getKey()))
				{
					List list = artifact.isExploded() ? removeExploded : removeUnexploded;
					list.add(artifact);
				}
				monitor.worked(1);
			}
			monitor.done();
		}
	}

	/**
	 * Besides throwing when closed, creates the repositories on first use; repo comes first
	 * because the tracking directory is derived from it.
	 */
	private void checkOpen() throws CacheManagerException
	{
		if (!isOpen()) { throw new CacheManagerException(Messages.bind(
				Messages.CacheManager_Cache_Is_Not_Open,
				description)); }
		if (repo == null)
		{
			repo = createRepo(location, repositoryName);
			File trackLocation = getRepoTrackExplodedDir();
			repoTrackExploded = createRepo(trackLocation, "trackExploded"); //$NON-NLS-1$
		}
	}

	private static void logArtifacts(String msg, Collection artifacts)
	{
		// Returns before building the text unless debug logging is on.
		if (!CacheManager.log.isDebugLoggable()) return;
		if (artifacts == null || artifacts.size() == 0)
		{
			CacheManager.log.debug("No {0}", msg); //$NON-NLS-1$
			return;
		}
		StringBuffer sb = new StringBuffer(30 * (artifacts.size() + 1)); // arbitrary length
		sb.append(artifacts.size()).append(' ').append(msg);
		for (Iterator i = artifacts.iterator(); i.hasNext();)
		{
			IArtifact artifact = (IArtifact) i.next();
			sb.append('\n').append(artifact);
		}
		CacheManager.log.debug(sb.toString());
	}

	/*
	 * Populate the artifact tocs of the cache and of the exploded-artifact tracking repository.
	 */
	public IStatus populateAtoc(IArtifact[] artifacts, IArtifact[] explodedArtifacts)
	{
		try
		{
			checkOpen();
		}
		catch (CacheManagerException e)
		{
			return e.getStatus();
		}
		openArtifactSession();
		IArtifactTocUpdate tocUpdate = RepoAs.IArtifactTocUpdate(repo);
		IStatus status = tocUpdate.updateArtifactTocAddOrChange(session, artifacts, null);
		if (!status.isOK()) return status;
		tocUpdate = RepoAs.IArtifactTocUpdate(repoTrackExploded);
		return tocUpdate.updateArtifactTocAddOrChange(session, explodedArtifacts, null);
	}
}
