/*
 * Represents a workspace project that stands for an installation repository of one of three kinds:
 * generated from project content by a metadata generator, remote and mirrored into a .cache
 * folder, or local on disk. The constructor loads the project model and calls openSources, which
 * reads metadata files into source objects and builds a tree of named containers for shareable
 * entities, offerings, fixes and artifacts. build brings the repository up to date by regenerating
 * it, refilling the cache or refreshing it, but only when shouldBuild says so. clean releases open
 * repositories, drops the tree and removes generated or cached output. Opened repositories are
 * held in fields and handed back to CICDevCore through releaseRepository when they are replaced or
 * cleaned.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.IRepositoryReference;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.IFileCollector;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.SimplifiedAPI;
import com.ibm.cic.dev.core.utils.FileUtil;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class RepositoryProject extends CICProject implements IRepositoryProject {
	
	/**
	 * Name of the folder inside the cache whose presence shouldBuild takes as a sign that
	 * artifacts were cached; getCacheRepository deletes it when artifact caching is off.
	 */
	private static final String ATOC = "atoc"; //$NON-NLS-1$
	/**
	 * File whose presence marks a finished repository: in the project root for generated projects,
	 * and inside the cache folder for remote ones.
	 */
	private static final String REPOSITORY_CONFIG = "repository.config"; //$NON-NLS-1$
	/**
	 * Project folder that holds the local copy of a remote repository; cacheLocal fills it and
	 * marks its files read-only.
	 */
	private static final String CACHE_FOLDER = ".cache"; //$NON-NLS-1$
	/**
	 * Parsed project settings; its generator and repository reference decide whether each method
	 * takes the generated, remote or local path.
	 */
	private RepositoryProjectModel fModel;
	/**
	 * Repository the project describes, opened lazily by getTargetRepository or set during build;
	 * it is released through CICDevCore before being replaced or dropped.
	 */
	private IRepository fTargetRepo;
	/**
	 * Local repository opened on the cache folder by getCacheRepository; clean releases and clears
	 * it.
	 */
	private IRepository fCacheRepo;
	/**
	 * Artifact reader chosen by openSources; null before that and after closeSources.
	 */
	private IArtifactSource fArtSource;
	
	/**
	 * Returns the folder handle whether or not the folder exists on disk.
	 */
	public IFolder getCacheFolder(){
		return fCoreProject.getFolder(CACHE_FOLDER);
	}
	
	/**
	 * fBuilding stays true while the model is parsed and the sources are read, and model errors
	 * are recorded through updateStatus before reading starts.
	 */
	public RepositoryProject(CICWorkspace workspace, IProject project, IProgressMonitor monitor) {
		super(workspace, project);
		
		// A null monitor is replaced so that openSources can call beginTask and done
		// unconditionally.
		if (monitor == null) monitor =  new NullProgressMonitor();
		fBuilding = true;
		fModel = new RepositoryProjectModel(fCoreProject);
		IStatus[] errs = fModel.getErrors();
		if (errs.length > 0) {
			updateStatus(errs);
		}
		openSources(monitor);
		fBuilding = false;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IProject.class.equals(adapter)) return fCoreProject;
		return null;
	}

	@Override
	public IProject getProject() {
		return fCoreProject;
	}
	
	@Override
	public byte getType() {
		return TYPE_REPO_PROJECT;
	}
	
	/**
	 * Equal to the wrapped IProject, to another repository project compared against that IProject,
	 * or to anything the IProject itself equals; hashCode is derived from the same IProject.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof IProject) {
			return ((IProject)other).equals(fCoreProject);
		}
		if (other instanceof IRepositoryProject) {
			return ((IRepositoryProject)other).equals(fCoreProject);
		}
		return fCoreProject.equals(other);
	}
	
	@Override
	public int hashCode() {
		return Util.hashCode(fCoreProject);
	}

	/**
	 * Location text from the repository reference, passed to openRemoteRepository for remote
	 * projects and turned into a File for local ones; it is also the key for RepositoryManager
	 * locations.
	 */
	@Override
	public String getRepositoryLocation() {
		return fModel.getRepositoryReference().getLocation();
	}
	
	/**
	 * True only when the reference type is TYPE_LOCAL; generated projects are recognised by their
	 * generator, so callers test isGenerated before this.
	 */
	@Override
	public boolean isLocal() {
		if (fModel.getRepositoryReference().getType() == IRepositoryReference.TYPE_LOCAL) return true;
		return false;
	}

	/**
	 * Uses three progress units: refresh the project one level deep, clear and force-delete the
	 * cache folder, then refresh again. A CoreException is printed rather than thrown, and the
	 * monitor is finished in every case.
	 */
	private void cleanUpCache(IProgressMonitor monitor){
		try {
			monitor.beginTask(Messages.RepositoryProject_taskCleanCache, 3);
			SubProgressMonitor refreshBefore = new SubProgressMonitor(monitor, 1);
			fCoreProject.refreshLocal(IResource.DEPTH_ONE, refreshBefore);
			refreshBefore.done();
			IFolder cacheRoot = fCoreProject.getFolder(CACHE_FOLDER);
			SubProgressMonitor deleteCache = new SubProgressMonitor(monitor, 1);
			if(cacheRoot != null && cacheRoot.exists()) {
				FileUtil.safeClearFolder(cacheRoot);
				cacheRoot.delete(true, deleteCache);
			}
			deleteCache.done();
			SubProgressMonitor refreshAfter = new SubProgressMonitor(monitor, 1);
			fCoreProject.refreshLocal(IResource.DEPTH_ONE, refreshAfter);
			refreshAfter.done();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		finally{
			monitor.done();
		}
	}
	
	/**
	 * Repositories are released before closeSources, so neither the cache nor the target stays
	 * open once cached or generated files are removed. Generated projects let the generator undo
	 * its output, remote projects delete the cache, and local projects only get the final deep
	 * refresh.
	 */
	@Override
	public void clean(IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(Messages.RepositoryProject_task_label_refresh, 100);
		
		if(fCacheRepo != null) {
			CICDevCore.getDefault().releaseRepository(fCacheRepo);
			fCacheRepo = null;
		}
		if (fTargetRepo != null){
			CICDevCore.getDefault().releaseRepository(fTargetRepo);
			fTargetRepo = null;
		}

		closeSources();
		if (isGenerated()) {
			SubProgressMonitor gen = new SubProgressMonitor(monitor, 3);
			getMetadataGenerator().clean(fCoreProject, gen);
			gen.done();
		} else if (isRemote()) {
			SubProgressMonitor delete = new SubProgressMonitor(monitor, 3);
			cleanUpCache(delete);
			delete.done();
		}
		
		SubProgressMonitor refresh = new SubProgressMonitor(monitor, 1);
		fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, refresh);
		refresh.done();
		
		
		monitor.done();
	}

	/**
	 * Does nothing unless shouldBuild reports missing output. Generated projects rerun the
	 * generator, remote ones copy the remote repository into the cache, and local ones refresh a
	 * target that is already open; a deep refresh then shows the changes, and its failures are
	 * only printed.
	 */
	public void build(IProgressMonitor monitor) {
		if (shouldBuild()) {
			if (isGenerated()) {
				runGenerator(monitor);
			} else if (isRemote()) {
				cacheLocal(getTargetRepository(true), monitor);
			} else if (isLocal() && fTargetRepo != null){
				fTargetRepo.refresh();
			}
			try {
				fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes repository.config before generating, so a generation that fails leaves shouldBuild
	 * true and the next build tries again. Generator status is recorded, problem markers on the
	 * project and its direct members are removed, and on success the project folder is opened as
	 * the target repository. A CoreException is logged and returned as an ERROR status, and no
	 * repository is opened.
	 */
	private IStatus runGenerator(IProgressMonitor monitor){
		if (fModel.getGenerator() != null){
			try {
				IFile conf = fCoreProject.getFile(REPOSITORY_CONFIG);
				if (conf.exists()) conf.delete(true, new NullProgressMonitor());
				fModel.getGenerator().create(fCoreProject, monitor);
				IStatus[] stat = fModel.getGenerator().getStatus();
				fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				//delete problem markers 
				fCoreProject.deleteMarkers("org.eclipse.core.resources.problemmarker", false, IResource.DEPTH_ONE); //$NON-NLS-1$
				if (stat != null) {
					updateStatus(stat);
				}
			} catch (CoreException e){
				CICDevCore.getDefault().logException(e);
				return new Status(IStatus.ERROR, "com.ibm.cic.dev.core", 0, e.getLocalizedMessage(), e); //$NON-NLS-1$
			} finally {
				monitor.done();
			}
			fTargetRepo = CICDevCore.getDefault().openLocalRepository(fCoreProject.getProject().getLocation().toFile());
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Splits ten progress units as one for opening the remote repository, eight for copying it
	 * into the cache folder and one for the refresh. If the repository cannot be opened, an error
	 * naming the location is recorded and nothing is copied.
	 */
	private void cacheLocal(IRepository repo, IProgressMonitor monitor){
		IFolder cache = fCoreProject.getFolder(CACHE_FOLDER);
		monitor.beginTask(Messages.RepositoryProject_taskBuildCache, 10);
		try{
			// A failed folder creation is only printed; caching then goes on and reports its own
			// errors.
			if (!cache.exists()) {
				try {
					cache.create(true, true, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			if (fTargetRepo == null) {
				fTargetRepo = CICDevCore.getDefault().openRemoteRepository(getRepositoryLocation());
			}
			monitor.worked(1);
			if (fTargetRepo == null) {
				IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryProject_errNoOpen, getRepositoryLocation()), null); //$NON-NLS-1$
				updateStatus(new IStatus[]{err});
				return;
			}
			SubProgressMonitor inner = new SubProgressMonitor(monitor, 8);
			// Whether artifacts are copied along with metadata follows the model's cache-artifacts
			// setting; the returned statuses are recorded through updateStatus.
			IStatus[] errs = CICDevCore.getDefault().cacheRepository(fTargetRepo, cache, fModel.getCacheArtifacts(), inner);
			updateStatus(errs);
			inner.done();
			try {
				SubProgressMonitor refreshSub = new SubProgressMonitor(monitor, 1);
				// The refresh must come before makeReadOnly, which walks workspace members that
				// include the newly copied files only after the refresh.
				fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, refreshSub);
				//make the repository files RO so that they can't be modified in the workspace
				makeReadOnly(cache);	
				refreshSub.done();
			} catch (CoreException e) {
				CICDevCore.getDefault().logException(e);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Walks the folder recursively and marks each file read-only; the folders themselves keep
	 * their attributes.
	 */
	private void makeReadOnly(IFolder folder) throws CoreException{
		IResource[] mems = folder.members();
		for (int i = 0; i < mems.length; i++) {
			if (mems[i] instanceof IFolder) {
				makeReadOnly((IFolder) mems[i]);
			} else {
				ResourceAttributes attr = mems[i].getResourceAttributes();
				attr.setReadOnly(true);
				mems[i].setResourceAttributes(attr);
			}
		}
	}
	
	@Override
	public ICICProject getCICProject() {
		return this;
	}
	
	@Override
	public String getDisplayString() {
		return fCoreProject.getName();
	}

	@Override
	public IAuthorItem getParent() {
		return null;
	}

	@Override
	public boolean hasErrors() {
		return false;
	}

	public ICreateMetadata getMetadataGenerator() {
		return fModel.getGenerator();
	}
	
	@Override
	public boolean isGenerated() {
		if (fModel.getGenerator() != null) return true;
		return false;
	}
	
	@Override
	public boolean isRemote() {
		if (fModel.getRepositoryReference().getType() == IRepositoryReference.TYPE_HTTP) return true;
		return false;
	}

	public RepositoryProjectModel getProjectModel(){
		return fModel;
	}
	
	@Override
	public IAuthorItem findContent(IContent content) {
		return null;
	}

	/**
	 * Returns the source built by the last openSources, or null after closeSources.
	 */
	@Override
	public synchronized IArtifactSource getArtifactSource(boolean refresh) {
		return fArtSource;
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * Opens the cache folder as a local repository only when asked to and when none is open yet.
	 * With artifact caching off, any atoc folder in the cache is removed first. A failed open
	 * records an error naming the cache path and leaves the field null, so a later call tries
	 * again.
	 */
	public IRepository getCacheRepository(boolean openIfNot) {
		if (openIfNot && fCacheRepo == null) {
			IFolder cache = fCoreProject.getFolder(CACHE_FOLDER);
			if (!cacheArtifacts()) {
				IFolder atoc = cache.getFolder(ATOC);
				if (atoc.exists()) {
					try {
						FileUtil.safeClearFolder(atoc);
						atoc.delete(true, new NullProgressMonitor());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
			fCacheRepo = CICDevCore.getDefault().openLocalRepository(cache.getLocation().toFile());
			if (fCacheRepo == null) {
				updateStatus(new IStatus[]{new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryProject_openFailed, cache.getProjectRelativePath().toOSString()))}); //$NON-NLS-1$
			}
		}
		return fCacheRepo;
	}

	/**
	 * For a local project with a relative location, the repository is reopened on every call, even
	 * when openIfNot is false, and the previous one is released first. Otherwise it is opened only
	 * when asked and nothing is open yet: by location for remote projects, for generated ones only
	 * once repository.config exists in the project, and from the file path for local ones.
	 */
	@Override
	public IRepository getTargetRepository(boolean openIfNot) {
		if (isLocal() && fModel.isLocationRelative()) {
			if (fTargetRepo != null) CICDevCore.getDefault().releaseRepository(fTargetRepo);
			fTargetRepo = CICDevCore.getDefault().openLocalRepository(new File(getRepositoryLocation()));
			return fTargetRepo;
		}
		if (openIfNot && fTargetRepo == null){
			if (isRemote()) {
				fTargetRepo = CICDevCore.getDefault().openRemoteRepository(getRepositoryLocation());
				if (fTargetRepo == null) {
					updateStatus(new IStatus[]{new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryProject_openFailed, getRepositoryLocation()))}); //$NON-NLS-1$
				}
			} else if (isGenerated()) {
				IFile f = fCoreProject.getFile(REPOSITORY_CONFIG);
				if (f.exists()) fTargetRepo = CICDevCore.getDefault().openLocalRepository(new File(getRepositoryLocation()));
			} else {
				fTargetRepo = CICDevCore.getDefault().openLocalRepository(new File(getRepositoryLocation()));
				if (fTargetRepo == null) {
					updateStatus(new IStatus[]{new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.RepositoryProject_openFailed,getRepositoryLocation()))}); //$NON-NLS-1$
				}
			}
		}
		return fTargetRepo;
	}

	@Override
	public boolean isRepositoryOverriden() {
		return fModel.isRepositoryOverriden();
	}
	
	@Override
	public void removeOverride() throws CoreException {
		fModel.removeOverride();
	}
	
	@Override
	public Version getProjectIMCompatibility(){
		Version ret = null;
		String comp = fModel.getCompatibility();
		if (comp != null && comp.length() > 0){
			try{
				ret = new Version(comp);
			} catch (RuntimeException x){
				CICDevCore.getDefault().logException(x);
			}
		}
		return ret;
	}
	
	@Override
	public void setProjectStoredIMTarget(Version ver){
		fModel.setCompatibility(ver);
		String val = null;
		if (ver != null) val = ver.toString();
		firePropertyChanged("prop.comp", val); //$NON-NLS-1$
	}
	
	/**
	 * Reads artifacts by scanning a repository directory on disk, filtered by the value of
	 * getIMCompatibility.
	 */
	private IArtifactSource localArtifactSource(File f, IProgressMonitor monitor){
		SimplifiedAPI api = new SimplifiedAPI();
		IFileCollector collector = api.createDirRepositoryCollector(f, getIMCompatibility());
		return api.getArtifactSource(collector, monitor);
	}
	
	/**
	 * Reads artifacts through an already opened repository instead of scanning a directory.
	 */
	private IArtifactSource repoArtifactSource(IRepository repo){
		SimplifiedAPI api = new SimplifiedAPI();
		return api.getArtifactSource(repo);
	}
	
	/**
	 * Generated: build when repository.config is missing from the project root. Remote: build when
	 * the cache folder is missing, or when it holds repository.config, artifact caching is on and
	 * the atoc folder is absent; a cache folder without repository.config does not trigger a
	 * build. Local: always build. A project of none of these kinds never builds.
	 */
	public boolean shouldBuild(){
		if (isGenerated()){
			// refresh so that the check for the config file sees the current file system state
			try {
				fCoreProject.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e) {
				ExceptionUtil.debugLogToReview(e);
			}
			IFile conf = fCoreProject.getFile(REPOSITORY_CONFIG);
			return !conf.exists();
		} else if (isRemote()){
			IFolder cache = fCoreProject.getFolder(CACHE_FOLDER);
			if (cache.exists()) {
				IFile conf = cache.getFile(REPOSITORY_CONFIG);
				if (conf.exists()) {
					if (cacheArtifacts()) {
						IFolder atoc = cache.getFolder(ATOC);
						//if we're supposed to cache artifacts, but there is
						//no atoc, then we should rebuild
						return !atoc.exists();
					}
					return false;
				}
				return false;
			}
			return true;
		} else if (isLocal()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unregisters the cache location that RepositoryManager keeps for this repository location and
	 * empties the children, artifacts and sources, so the next openSources starts from an empty
	 * tree; the cache repository is left for clean to release.
	 */
	public void closeSources(){
		fArtSource = null;
		RepositoryManager.getInstance().removeCacheLocation(getRepositoryLocation());
		clearChildren();
		clearArtifacts();
		clearSources();
		if (fTargetRepo != null){
			CICDevCore.getDefault().releaseRepository(fTargetRepo);
			fTargetRepo = null;
		}
	}
	
	/**
	 * Generated projects contribute the whole project and local ones the repository directory,
	 * both with the flag true. Remote projects contribute only those of the cache's Offerings,
	 * ShareableEntities and Fixes folders that exist, each with the flag false, after the cache is
	 * brought in sync. An inaccessible cache yields a collector with no directories.
	 */
	private IFileCollector getMetadataCollector(){
		IFileCollector collector = SimplifiedAPI.createFileCollector(getIMCompatibility());
		if (isGenerated()){
			collector.addMetadataDirectory(fCoreProject, true);
		} else if (isRemote()){
			IFolder cache = fCoreProject.getFolder(CACHE_FOLDER);
			if (cache.isAccessible()){
				if (!cache.isSynchronized(IResource.DEPTH_INFINITE)){
					try {
						cache.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					} catch (CoreException e) {
						CICDevCore.getDefault().logException(e);
					}
				}
				IFolder offerings = cache.getFolder("Offerings"); //$NON-NLS-1$
				IFolder ses = cache.getFolder("ShareableEntities"); //$NON-NLS-1$
				IFolder fixes = cache.getFolder("Fixes"); //$NON-NLS-1$
				if (offerings.exists()) collector.addMetadataDirectory(offerings, false);
				if (ses.exists()) collector.addMetadataDirectory(ses, false);
				if (fixes.exists()) collector.addMetadataDirectory(fixes, false);
			}
		} else if (isLocal()){
			File f = new File(getRepositoryLocation());
			collector.addMetadataDirectory(f, true);
		}
		return collector;
	}
	
	
	/**
	 * Spends half of the progress on reading metadata and a quarter each on choosing and reading
	 * the artifact source. Each source is switched into built-content mode before being stored,
	 * and sources without content get no tree node.
	 */
	public void openSources(IProgressMonitor monitor) {
		try{
			monitor.beginTask(Messages.RepositoryProject_taskReadContent, 100);
			clearChildren();
			AsynchFileReader reader = new AsynchFileReader(this, getMetadataCollector());
			SubProgressMonitor metaSub = new SubProgressMonitor(monitor, 50);
			ISourceFile[] sources = reader.read(metaSub);
			for (int i = 0; i < sources.length; i++) {
				((SourceFile)sources[i]).setBuiltContentMode(true);
			}
			setSources(sources);
			NamedContainer ses =  new NamedContainer(this, this, "Shareable Entities", null); //$NON-NLS-1$
			addChild(ses);
			NamedContainer offs =  new NamedContainer(this, this,"Offerings", null); //$NON-NLS-1$
			addChild(offs);
			NamedContainer fixes =  new NamedContainer(this, this,"Fixes", null); //$NON-NLS-1$
			addChild(fixes);
			// Types 7, 9 and 111 go under Shareable Entities, 8 under Offerings and 51 under
			// Fixes; any other type stays in the source list but gets no tree node.
			for (int i = 0; i < sources.length; i++) {
				if (sources[i].getContent() != null){
					switch (sources[i].getType()){
						case 7 :
						case 9 :
						case 111 : ses.addChild(sources[i].getContent()); break;
						case 8 : offs.addChild(sources[i].getContent()); break;
						case 51 : fixes.addChild(sources[i].getContent()); break;
					}
				}
			}
			metaSub.done();
			
			SubProgressMonitor artSub = new SubProgressMonitor(monitor, 25);
			// A remote project gets an artifact source only once the cache holds
			// repository.config. The cache is then registered as the metadata location for the
			// remote location, and also as the artifact location when artifacts are cached, in
			// which case artifacts are read from the cache folder; otherwise they come from the
			// remote repository itself.
			if (isRemote()){
				if (this.cacheExists()) {
					IRepository cache = getCacheRepository(true);
					if (cache != null) { 
						RepositoryManager.getInstance().setMetadataLocation(getRepositoryLocation(), cache);
						if (fModel.getCacheArtifacts()) {
							RepositoryManager.getInstance().setArtifactLocation(getRepositoryLocation(), cache);
							fArtSource = localArtifactSource(this.getCacheFolder().getLocation().toFile(), artSub);
						} else {
							fArtSource = repoArtifactSource(getTargetRepository(true)); 
						}
					}
				}
			} else if (isGenerated()){
				fArtSource = localArtifactSource(fCoreProject.getLocation().toFile(), artSub);
			} else if (isLocal()){
				// A relative location is read through the opened repository, and an absolute one
				// by scanning the directory.
				if (fModel.isLocationRelative()){
					fArtSource = repoArtifactSource(getTargetRepository(true));
				} else {
					File f = new File(getRepositoryLocation());
					fArtSource = localArtifactSource(f, artSub);
				}
			}
			// The Artifacts container and its four groups are added even when there is no artifact
			// source, so the tree always has the same shape.
			NamedContainer arts;
			arts = new NamedContainer(this, this, "Artifacts", null); //$NON-NLS-1$
			addChild(arts);
			NamedContainer features = new NamedContainer(this, arts, "feature", null); //$NON-NLS-1$
			arts.addChild(features);
			NamedContainer plugins = new NamedContainer(this, arts, "plugin", null); //$NON-NLS-1$
			arts.addChild(plugins);
			NamedContainer natives = new NamedContainer(this, arts, "native", null); //$NON-NLS-1$
			arts.addChild(natives);
			NamedContainer files = new NamedContainer(this, arts, "files", null); //$NON-NLS-1$
			arts.addChild(files);
			if (fArtSource != null){
				SubProgressMonitor artReadSub = new SubProgressMonitor(monitor, 25);
				ISimpleArtifact[] simple = fArtSource.getArtifacts(artReadSub);
				for (int i = 0; i < simple.length; i++) {
					// Type 2 goes to feature, 1 to plugin, 4 to files and 3 to native; other types
					// are neither shown nor added to the artifact list.
					switch (simple[i].getType()){
					case 2:
						AuthorArtifact af = new AuthorArtifact(this, features);
						af.setArtifact(simple[i]);
						features.addChild(af);
						addArtifact(af);
						break;
					case 1:
						AuthorArtifact af2 = new AuthorArtifact(this, plugins);
						af2.setArtifact(simple[i]);
						plugins.addChild(af2);
						addArtifact(af2);
						break;
					case 4:
						AuthorArtifact af3 = new AuthorArtifact(this, files);
						af3.setArtifact(simple[i]);
						files.addChild(af3);
						addArtifact(af3);
						break;
					case 3:
						AuthorArtifact af4 = new AuthorArtifact(this, natives);
						af4.setArtifact(simple[i]);
						natives.addChild(af4);
						addArtifact(af4);
						break;
					}
				}
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * The cache counts as present only when both the folder and its repository.config exist; a
	 * cache folder without that file counts as absent.
	 */
	private boolean cacheExists(){
		IFolder cache = fCoreProject.getFolder(CACHE_FOLDER);
		if (cache.exists()) {
			IFile repoConfig = cache.getFile(REPOSITORY_CONFIG);
			return repoConfig.exists();
		}
		return false;
	}


	@Override
	public IFile getArtifact(IAuthorArtifact af) {
		return null;
	}
	
	@Override
	public boolean cacheArtifacts(){
		return fModel.getCacheArtifacts();
	}

}
