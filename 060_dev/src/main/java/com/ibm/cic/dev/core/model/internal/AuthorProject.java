/*
 * Models one Eclipse authoring project, split into three kinds of content: built output, authored
 * sources and candidate artifacts. The constructor reads the project settings file, or writes one
 * with defaults first if it is missing. It then prepares the output folder, either as a project
 * folder or as a link to an absolute path, and builds a tree of the metadata files and artifacts
 * found there. Last, it walks the project to record metadata sources, properties files and
 * candidate artifacts. addResource, removeResource and resourceChanged keep that state current as
 * files change. processOutput must run before readOutput and before getLocalFilters, because both
 * use the output folder it sets.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.dev.core.AuthorProjectOptions;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ICICWorkspaceListener;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifact;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet;
import com.ibm.cic.dev.core.model.IAuthorOutput;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.IFileCollector;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.SimplifiedAPI;
import com.ibm.cic.dev.core.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * Adds output, properties and artifact tracking on top of the source-file list and artifact
 * helpers inherited from CICProject. It is registered as a workspace listener from the end of
 * construction until dispose.
 */
public class AuthorProject extends CICProject implements IAuthorProject, ICICWorkspaceListener {

	/**
	 * Each supplier file name exists in a capitalised and a lowercase spelling. getSupplierFile
	 * and getSupplierOverrideFile try the lowercase singular name, then the capitalised singular,
	 * then the lowercase plural, then the capitalised plural.
	 */
	private static final String SUPPLIERS_PROPERTIES = "Suppliers.properties"; //$NON-NLS-1$
	private static final String SUPPLIERS_PROPERTIES_L = "suppliers.properties"; //$NON-NLS-1$
	private static final String SUPPLIER_PROPERTIES = "Supplier.properties"; //$NON-NLS-1$
	private static final String SUPPLIER_PROPERTIES_L = "supplier.properties"; //$NON-NLS-1$
	private static final String SUPPLIERS_OVERRIDE_PROPERTIES = "Suppliers-override.properties"; //$NON-NLS-1$
	private static final String SUPPLIERS_OVERRIDE_PROPERTIES_L = "suppliers-override.properties"; //$NON-NLS-1$
	private static final String SUPPLIER_OVERRIDE_PROPERTIES = "Supplier-override.properties"; //$NON-NLS-1$
	private static final String SUPPLIER_OVERRIDE_PROPERTIES_L = "supplier-override.properties"; //$NON-NLS-1$
	/**
	 * Name of the project folder that setUpLinkedOuput links to when the output path is absolute.
	 */
	private static final String OUTPUT_FOLDER_NAME = "output"; //$NON-NLS-1$
	/**
	 * Lives at the project root; checkRepositoryConfig creates it from the plugin default when it
	 * is absent.
	 */
	private static final String REPOSITORY_CONFIG = "repository.config"; //$NON-NLS-1$
	/**
	 * Held per AuthorProject instance. addPotentialArtifact, getArtifact and the folder sweep in
	 * removeResource see only artifacts registered by this project.
	 */
	private final List<IAuthorArtifact> potentialArtifacts = new ArrayList<IAuthorArtifact>();

	/**
	 * Set only when the project is accessible at construction. The accessors that delegate to it
	 * need it to be set.
	 */
	private CapilanoAuthorProjectFile fProjectFile;
	/**
	 * Absolute workspace paths: each configured filter prefixed with the project path, plus the
	 * output folder. Rebuilt only by readProjectContent.
	 */
	private IPath[] fFilters;
	/**
	 * Backs getChildren; created empty in the constructor.
	 */
	private ArrayList children;
	/**
	 * The output folder, either project-relative or linked. processOutput replaces it each time it
	 * runs.
	 */
	private IFolder fOutput;
	/**
	 * Built metadata files found by the last readOutput. getSourceFile falls back to this list
	 * after the authored sources.
	 */
	private ArrayList fOutputSources = new ArrayList();
	/**
	 * Artifacts of type 1 to 4 from the last readOutput, in the order the artifact source returned
	 * them.
	 */
	private ArrayList fOutputArtifacts = new ArrayList();
	/**
	 * Every properties file recorded by addResource, whether or not it sits in an nl folder.
	 */
	private ArrayList fPropFiles = new ArrayList();
	/**
	 * Root of the output tree. processOutput recreates it empty and readOutput fills it.
	 */
	private com.ibm.cic.dev.core.simplified.api.internal.AuthorOutput fAuthorOut;
	/**
	 * Keyed by the IFolder named nl, with one AuthorNLPropertySet per such folder.
	 */
	private HashMap fNLSets;

	/**
	 * Same as the four-argument constructor with markers updated.
	 */
	public AuthorProject(CICWorkspace root, IProject project, IProgressMonitor monitor) throws CoreException {
		this(root, project, true, monitor);
	}
	
	/**
	 * Splits the monitor into three units: refresh, output, then content. If the project is not
	 * accessible, only the collections are created and the object is not registered as a listener.
	 */
	public AuthorProject(CICWorkspace root, IProject project, boolean updateMarkers, IProgressMonitor monitor) throws CoreException {
		super(root, project);
		children = new ArrayList();
		fNLSets = new HashMap();
		monitor.beginTask(Messages.bind(Messages.AuthorProject_readTask, fCoreProject.getName()), 3);
		if (fCoreProject.isAccessible()) {
			SubProgressMonitor rMon = new SubProgressMonitor(monitor, 1);
			// The refresh runs only when the workspace is out of sync, so the settings file and
			// members read below match the disk.
			if (!project.isSynchronized(IResource.DEPTH_INFINITE)) {
				project.refreshLocal(IResource.DEPTH_INFINITE, rMon);
			}
			rMon.done();
			fProjectFile = new CapilanoAuthorProjectFile(fCoreProject);
			if (fProjectFile.exists()) {
				fProjectFile.read();
			} else {
				// A missing settings file is written with force. The project is refreshed one
				// level deep so the workspace sees the new file, then the file is read back.
				fProjectFile.write(true);
				fCoreProject.refreshLocal(IResource.DEPTH_ONE, null);
				fProjectFile.read();
			}

			// The output has to be set before content is read, because getLocalFilters adds
			// fOutput to the filters and readContainer then skips it.
			SubProgressMonitor outMon = new SubProgressMonitor(monitor, 1);
			processOutput();
			readOutput(outMon);
			outMon.done();

			SubProgressMonitor readMon = new SubProgressMonitor(monitor, 1);
			readProjectContent(updateMarkers, readMon);
			// Registered only after the first read has finished; dispose removes the listener.
			root.addListener(this);
			readMon.done();
		}
		monitor.done();
	}

	/**
	 * With a relative path such as build, the output is the project folder build, created if
	 * missing. With an absolute path, the output is the linked folder named output pointing at
	 * that location. In both cases a fresh, empty output root is made.
	 */
	private void processOutput() throws CoreException {
		String path = fProjectFile.getOutputPath();
		boolean relative = fProjectFile.isOutputRelative();
		if (!relative) {
			fOutput = setUpLinkedOuput(path);
		} else {
			fOutput = fCoreProject.getFolder(path);
			// The folder is created with force and local set, then the whole project is refreshed
			// so the new folder is visible.
			if (!fOutput.exists()) {
				fOutput.create(true, true, new NullProgressMonitor());
				fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
		}
		// Any earlier output tree is discarded here, so readOutput has to run next to fill the new
		// root.
		fAuthorOut = new com.ibm.cic.dev.core.simplified.api.internal.AuthorOutput(this, this, fOutput, null);
	}

	/**
	 * Returns a fresh array over the artifacts from the last readOutput.
	 */
	public IAuthorArtifact[] getOutputArtifacts() {
		IAuthorArtifact[] ret = new IAuthorArtifact[fOutputArtifacts.size()];
		ret = (IAuthorArtifact[])fOutputArtifacts.toArray(ret);
		return ret;
	}
	/**
	 * Rebuilds the output tree from nothing, so it can be called again after any change under the
	 * output folder. It uses two monitor units: one for metadata and one for artifacts.
	 */
	private void readOutput(IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(Messages.bind(Messages.AuthorProject_readOutputTask, fCoreProject.getName()), 2);
		fOutputSources.clear();
		fAuthorOut.clearChildren();
		fOutputArtifacts.clear();
				
		// The metadata scan uses the compatibility version from getIMCompatibility and searches
		// the output folder.
		IFileCollector collector = SimplifiedAPI.createFileCollector(getIMCompatibility());
		collector.addMetadataDirectory(fOutput, true);
		AsynchFileReader reader = new AsynchFileReader(this, collector);
		SubProgressMonitor mdMon = new SubProgressMonitor(monitor, 1);
		ISourceFile[] outputMetadata = reader.read(mdMon);
		// Each file is switched to built-content mode before it is grouped or recorded.
		for (ISourceFile element : outputMetadata) {
			((SourceFile) element).setBuiltContentMode(true);
		}
		mdMon.done();
		// The three containers are created on every call, in the order Offerings, Shareable
		// Entities, Fixes.
		NamedContainer offs = new NamedContainer(this, fAuthorOut, "Offerings", null); //$NON-NLS-1$
		fAuthorOut.addChild(offs);
		NamedContainer ses = new NamedContainer(this, fAuthorOut, "Shareable Entities", null); //$NON-NLS-1$
		fAuthorOut.addChild(ses);
		NamedContainer fixes = new NamedContainer(this, fAuthorOut, "Fixes", null); //$NON-NLS-1$
		fAuthorOut.addChild(fixes);
		for (ISourceFile element : outputMetadata) {
			fOutputSources.add(element);
			// Assemblies, SU files and SU fragments go under Shareable Entities. Every file is
			// kept in fOutputSources, including types that go into no container.
			switch (element.getType()) {
			case TYPE_ASSEMBLY_FILE:
			case TYPE_SU_FILE:
			case TYPE_SUFRAGMENTFILE:
				ses.addChild(element.getContent());
				break;
			case TYPE_OFFERING_FILE:
				offs.addChild(element.getContent());
				break;
			case TYPE_FIX_FILE:
				fixes.addChild(element.getContent());
				break;
			}
		}
		SimplifiedAPI api = new SimplifiedAPI();
		// The second pass treats the output's file-system location as a directory repository to
		// list its artifacts.
		IFileCollector artCollector = api.createDirRepositoryCollector(fOutput.getLocation().toFile(),getIMCompatibility());
		SubProgressMonitor artMon = new SubProgressMonitor(monitor, 1);
		IArtifactSource source = api.getArtifactSource(artCollector, artMon);
		// The same sub-monitor is passed to both the source lookup and the artifact listing.
		ISimpleArtifact[] simple = source.getArtifacts(artMon);
		artMon.done();
		// The Artifacts container always has the four subcontainers plugin, feature, native and
		// files, even when they stay empty.
		NamedContainer artifacts = new NamedContainer(this, fAuthorOut, "Artifacts", null); //$NON-NLS-1$
		fAuthorOut.addChild(artifacts);
		NamedContainer plug = new NamedContainer(this, artifacts, "plugin", null); //$NON-NLS-1$
		artifacts.addChild(plug);
		NamedContainer feat = new NamedContainer(this, artifacts, "feature", null); //$NON-NLS-1$
		artifacts.addChild(feat);
		NamedContainer nati = new NamedContainer(this, artifacts, "native", null); //$NON-NLS-1$
		artifacts.addChild(nati);
		NamedContainer filesContainer = new NamedContainer(this, artifacts, "files", null); //$NON-NLS-1$
		artifacts.addChild(filesContainer);
		for (ISimpleArtifact element : simple) {
			// Types 1, 2, 3 and 4 go to plugin, feature, native and files in that order. Any other
			// type value is neither shown nor added to fOutputArtifacts.
			switch (element.getType()) {
			case 1:
				AuthorArtifact af = new AuthorArtifact(this, plug);
				plug.addChild(af);
				af.setArtifact(element);
				fOutputArtifacts.add(af);
				break;
			case 2:
				af = new AuthorArtifact(this, feat);
				feat.addChild(af);
				af.setArtifact(element);
				fOutputArtifacts.add(af);
				break;
			case 3:
				af = new AuthorArtifact(this, nati);
				nati.addChild(af);
				af.setArtifact(element);
				fOutputArtifacts.add(af);
				break;
			case 4:
				af = new AuthorArtifact(this, filesContainer);
				af.setArtifact(element);
				filesContainer.addChild(af);
				fOutputArtifacts.add(af);
				break;
			}
		}
		monitor.done();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#isOutputFolder(org.eclipse.core.resources.IFolder)
	 */
	public boolean isOutputFolder(IFolder f) {
		// fOutput is null until processOutput runs.
		if (fOutput != null) {
			return fOutput.equals(f);
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOutputSourceFile(org.eclipse.core.resources.IFile)
	 */
	public ISourceFile getOutputSourceFile(IFile f) {
		// A linear scan that skips entries with no core file and returns the first file equal to
		// f.
		Iterator iter = fOutputSources.iterator();
		ISourceFile sf;
		while (iter.hasNext()) {
			sf = (ISourceFile) iter.next();
			if (sf.getCoreFile() != null) {
				if (sf.getCoreFile().equals(f)) {
					return sf;
				}
			}
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOutputSourceFiles()
	 */
	public ISourceFile[] getOutputSourceFiles() {
		ISourceFile[] ret = new ISourceFile[fOutputSources.size()];
		ret = (ISourceFile[]) fOutputSources.toArray(ret);
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOutputAssemblies()
	 */
	public ISourceFile[] getOutputAssemblies() {
		// Keeps only the built metadata of assembly type.
		return ModelUtility.getSourceFilesbyType(getOutputSourceFiles(), TYPE_ASSEMBLY_FILE);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOutput()
	 */
	public IAuthorOutput getOutput() {
		return fAuthorOut;
	}
	
	/**
	 * If the output folder already links to the same location, it is reused unchanged. If it
	 * exists with a different location, it is deleted with force and linked again. For example, a
	 * link to A with a new path B ends up linked to B.
	 */
	private IFolder setUpLinkedOuput(String path) throws CoreException {
		IFolder f = fCoreProject.getFolder(OUTPUT_FOLDER_NAME);
		File target = new File(path);
		URI loc = target.toURI();
		if (f.exists()) {
			URI currentLoc = f.getLocationURI();			
			if (currentLoc != null) {
				if (currentLoc.equals(loc)) {
					return f;	
				} 
			}
			f.delete(true, new NullProgressMonitor());
		}
		f.createLink(loc, 16, new NullProgressMonitor());
		// The whole project is refreshed so the linked folder's contents appear in the workspace.
		fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		return f;
	}

	/**
	 * Filters are computed again first because readContainer and addResource both check fFilters.
	 * A CoreException is logged, not thrown, so a failed scan leaves whatever was recorded before
	 * it.
	 */
	public void readProjectContent(boolean updateMarkers, IProgressMonitor monitor) {
		try {
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			fFilters = getLocalFilters();
			readContainer(fCoreProject, updateMarkers, monitor);
			checkRepositoryConfig();
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}

	}
	/**
	 * Clears the inherited artifacts, children and sources, then repeats the constructor's output
	 * and content steps, one parent unit each. The settings file is not read again.
	 */
	public void refresh(IProgressMonitor monitor, boolean updateMarkers) throws CoreException {
		clearArtifacts();
		clearChildren();
		clearSources();
		
		SubProgressMonitor outMon = new SubProgressMonitor(monitor, 1);
		processOutput();
		readOutput(outMon);
		outMon.done();
		
		SubProgressMonitor readMon = new SubProgressMonitor(monitor, 1);
		readProjectContent(updateMarkers, readMon);
		readMon.done();
	}
	
	/**
	 * Refreshes the file at depth zero first so an existing file on disk is not recreated. On
	 * success the stream is closed and set to null; if creation fails, the finally block closes
	 * it.
	 */
	private void checkRepositoryConfig() {
		IFile repoConf = getRepositoryConfig();
		InputStream stream = null;
		try {
			repoConf.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			if (!repoConf.exists()) {
				stream = CICDevCore.getDefault().getDefaultRepositoryConfig();
				repoConf.create(stream, true, new NullProgressMonitor());
				stream.close();
				stream = null;
			}
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		} catch (IOException e) {
			CICDevCore.getDefault().logException(e);
		} finally {
			FileUtil.close(stream);
		}
	}
	/**
	 * Recurses through folders, giving one monitor unit to each member. Members that are neither
	 * files nor folders are ignored.
	 */
	private void readContainer(IContainer container, boolean updateMarkers, IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		IPath cPath = container.getFullPath();
		// A container is skipped only when its path equals a filter exactly. Everything below a
		// filtered folder is skipped too, because recursion stops at that folder.
		for (IPath filter : fFilters) {
			if (filter.equals(cPath)) {
				return;
			}
		}
		IResource[] members = container.members();
		monitor.beginTask(Messages.bind(Messages.AuthorProject_readContentTask, fCoreProject.getName(), container.getName()), members.length);
		for (int i = 0; i < members.length; i++) {
			if (members[i].getType() == IResource.FILE) {
				if(!members[i].exists())
					removeResource(members[i]);
				else
					addResource(members[i], updateMarkers);
				monitor.worked(1);
			} else if (members[i].getType() == IResource.FOLDER) {
				readContainer((IContainer) members[i], updateMarkers, new SubProgressMonitor(monitor, 1));
			}

		}
		monitor.done();
	}

	/**
	 * For a project /proj with filter bin, the result is /proj/bin, followed by the output
	 * folder's full path once fOutput is set.
	 */
	private IPath[] getLocalFilters() {
		ArrayList ret = new ArrayList();
		IPath[] filter = fProjectFile.getFilters();
		IPath pRoot = fCoreProject.getFullPath();
		for (IPath element : filter) {
			ret.add(pRoot.append(element));
		}
		if (fOutput != null) {
			ret.add(fOutput.getFullPath());
		}
		IPath[] result = new IPath[ret.size()];
		result = (IPath[]) ret.toArray(result);
		ret.clear();
		ret = null;
		return result;
	}

	/**
	 * Only IProject is supported; every other adapter class gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IProject.class) {
			return fCoreProject;
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getProject()
	 */
	public IProject getProject() {
		return fCoreProject;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getType()
	 */
	public byte getType() {
		return TYPE_AUTH_PROJECT;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#equals(org.eclipse.core.resources.IProject)
	 */
	public boolean equals(IProject other) {
		// An overload taking IProject, not Object, so equals(Object) is unchanged.
		return fCoreProject.equals(other);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getPropertiesFile(org.eclipse.core.resources.IFile)
	 */
	public IAuthorPropertiesFile getPropertiesFile(IFile f) {
		// Matches by equality of the underlying IFile.
		Iterator iter = fPropFiles.iterator();
		IAuthorPropertiesFile apf;
		while (iter.hasNext()) {
			apf = (IAuthorPropertiesFile) iter.next();
			if (apf.getFile().equals(f)) {
				return apf;
			}
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOfferingPropertiesFile(java.lang.String)
	 */
	public IAuthorPropertiesFile getOfferingPropertiesFile(String name) {
		// Matches by file name alone, across all folders. If two folders hold files with the same
		// name, the one added first is returned.
		Iterator<IAuthorPropertiesFile> iter = fPropFiles.iterator();
		IAuthorPropertiesFile propertiesFile;
		while (iter.hasNext()) {
			 propertiesFile = iter.next();
			if (propertiesFile.getFile().getName().equals(name)) {
				return propertiesFile;
			}
		}
		return null;
	}
	/**
	 * Returns true when the model changed. A path under the output folder makes the whole output
	 * be read again. For a file, the checks run in order: source, then artifact, then properties
	 * file. For a folder, every element whose file no longer exists is swept out.
	 */
	public boolean removeResource(IResource res) {
		if (fOutput != null) {
			IPath resp = res.getFullPath();
			IPath outp = fOutput.getFullPath();
			// Matches the output folder itself and anything below it.
			if (outp.isPrefixOf(resp)) {
				readOutput(new NullProgressMonitor());
				return true;
			}
		}
		
		if (res instanceof IFile) {
			ISourceFile sf = getSourceFile((IFile) res);
			if (sf != null) {
				removeSource(sf);
				return true;
			}
			IAuthorArtifact af = getArtifact((IFile) res);
			if (af != null) {
				removeArtifact(af);
				return true;
			}
			IAuthorPropertiesFile apf = getPropertiesFile((IFile) res);
			if (apf != null) {
				fPropFiles.remove(apf);
				Iterator iter = fNLSets.values().iterator();
				IAuthorNLPropertyFileSet set;
				while (iter.hasNext()) {
					set = (IAuthorNLPropertyFileSet) iter.next();
					// A properties file is in at most one set, since sets are keyed by the file's
					// parent folder, so the loop stops at the first match.
					if (set.contains(apf)) {
						set.removePropertiesFile(apf);
						break;
					}
				}
				return true;
			}
		} else if (res instanceof IFolder) {
			// drop every model element whose underlying file no longer exists
			boolean hasDelta = false;
			ISourceFile[] sources = getSourceFiles();
			for (int i = 0; i < sources.length; i++) {
				if ((sources[i].getCoreFile() != null) && (!sources[i].getCoreFile().exists())) {
					removeSource(sources[i]);
					hasDelta = true;
				}
			}
			IAuthorArtifact paf = null;
			// getPotentialArtifacts returns a new array, so removeArtifact can change the list
			// while this loop runs.
			for (IAuthorArtifact artifacts : getPotentialArtifacts()) {
				paf = artifacts;
				ISimpleArtifact sa = paf.getArtifact();
				if ((sa != null) && (sa instanceof ProjectArtifact)) {
					ProjectArtifact pa = (ProjectArtifact) sa;
					if (pa.getProjectFile() != null && !pa.getProjectFile().exists()) {
							removeArtifact(paf);
							hasDelta = true;
					}
				}
			}
			
			IAuthorPropertiesFile apf;
			Iterator iter = fPropFiles.iterator();
			while (iter.hasNext()) {
				apf = (IAuthorPropertiesFile) iter.next();
				if (!apf.getFile().exists()) {
					// Removes through the iterator, since the loop is walking fPropFiles.
					iter.remove();
					hasDelta = true;
				}
			}
			IAuthorNLPropertyFileSet set;
			iter = fNLSets.values().iterator();
			while (iter.hasNext()) {
				set = (IAuthorNLPropertyFileSet) iter.next();
				// An nl set is dropped once its folder is gone. Its missing files were already
				// removed from fPropFiles by the loop above.
				if (!set.getNLFolder().exists()) {
					iter.remove();
					hasDelta = true;
				}
			}
			return hasDelta;
		}
		return false;
	}

	/**
	 * Uses prefix matching, unlike the exact match in readContainer, so anything under the output
	 * folder or a filter counts as filtered.
	 */
	public boolean isFiltered(IResource res) {
		if (fOutput != null) {
			IPath resp = res.getFullPath();
			IPath outp = fOutput.getFullPath();
			if (outp.isPrefixOf(resp)) {
				return true;
			}
		}

		for (IPath filter : fFilters) {
			IPath p = res.getFullPath();
			if (filter.isPrefixOf(p)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when the resource belongs to the model. Output paths re-read the whole output,
	 * and filtered paths return false before the type check. The type comes from the file
	 * extension only. A source or properties file already recorded is not recorded again.
	 */
	public synchronized boolean addResource(IResource res, boolean updateMarkers) {

		if (fOutput != null) {
			IPath resp = res.getFullPath();
			IPath outp = fOutput.getFullPath();
			// A change anywhere under the output folder causes a full readOutput rather than
			// adding one element.
			if (outp.isPrefixOf(resp)) {
				readOutput(new NullProgressMonitor());
				return true;
			}
		}

		for (IPath filter : fFilters) {
			IPath p = res.getFullPath();
			if (filter.isPrefixOf(p)) {
				return false;
			}
		}
		if (res.getType() == IResource.FILE) {
			IFile file = (IFile) res;
			String fileExt = file.getFileExtension();
			// The model type comes only from the extension, so file contents are not looked at
			// here.
			byte type = ModelUtility.getTypeFromSourceExtension(fileExt);
			switch (type) {
			case TYPE_ASSEMBLY_FILE:
			case TYPE_OFFERING_FILE:
			case TYPE_SU_FILE:
			case TYPE_FIX_FILE:
			case TYPE_SUFRAGMENTFILE: {
				// A source file already recorded is not created or read again.
				if (getSourceFile(file) != null) {
					return true;
				}
				SourceFile f = new SourceFile(this, file);
				fSourceFiles.add(f);
				updateFileMarkers(f);
				try {
					// A read failure is logged, and the file stays in the model.
					f.read(false);
				} catch (CoreException e) {
					CICDevCore.getDefault().logException(e);
				}
				return true;
			}
			case TYPE_PROPERTYFILE: {
				if (getPropertiesFile(file) != null) {
					return true;
				}
				AuthorPropertiesFile pf = new AuthorPropertiesFile(this, this, file);
				fPropFiles.add(pf);
				IContainer parent = file.getParent();
				if (parent instanceof IFolder) {
					IFolder ff = (IFolder) parent;
					// Only files whose direct parent folder is named nl are grouped. The set for
					// that folder is created when its first file is added.
					if ("nl".equals(ff.getName())) { //$NON-NLS-1$
						IAuthorNLPropertyFileSet set = (IAuthorNLPropertyFileSet) fNLSets.get(ff);
						if (set == null) {
							set = new AuthorNLPropertySet(this, this, ff);
							fNLSets.put(ff, set);
						} 
						set.addPropertiesFile(pf);
					}
				}
				return true;
				}
			default:
				// Other files count only if CoreNomenclature sees them as possible artifacts. The
				// method then returns true even when the file lies outside the artifact directory.
				if (CoreNomenclature.isPotentialArtifact(file.getFullPath().toFile())) {
					IPath artifacts = getArtifactPath();
					IPath fp = file.getProjectRelativePath();
					// Old problem markers are cleared before the file is checked again.
					if (updateMarkers) {
						try {
							file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
						} catch (CoreException e1) {
							e1.printStackTrace();
						}
					}
					// With artifact directory artifacts, a file at artifacts/sub/f qualifies but
					// one at lib/f does not. The comparison uses project-relative paths.
					if (artifacts.isPrefixOf(fp)) {
						ProjectArtifact af = new ProjectArtifact(file);
						AuthorArtifact aaf = new AuthorArtifact(this, this);
						aaf.setArtifact(af);
						checkProjectArtifact(aaf,updateMarkers);
						// Every candidate under the artifact directory is added to the potential
						// list. Only those whose name CoreNomenclature.isArtifact accepts are also
						// added as artifacts.
						addPotentialArtifact(aaf);
						if (CoreNomenclature.isArtifact(file.getName())) {
							addArtifact(aaf);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds an error problem when the artifact has an empty id or no version, and removes it
	 * otherwise. Markers are written only when writeMarkers is true.
	 */
	private void checkProjectArtifact(AuthorArtifact artifact, boolean writeMarkers) {
		TextProblem problem = new TextProblem(IProblem.SEVERITY_ERROR, Messages.AuthorProject_UnableToParseArtifact, 0, 0, 0);
		if(StringUtil.isEmpty(artifact.getId()) || artifact.getVersion() == null){
			artifact.addProblem(problem);
		} else {
			artifact.removeProblem(problem);
		}
		if(writeMarkers)
			artifact.updateProblems();	
	}

	/**
	 * Looks for a folder named after the content id, next to the source file, and then for its nl
	 * folder. For a source in /p/src with id abc, it looks at /p/src/abc/nl. Returns null if there
	 * is no core file, the folder is missing, or no set was registered for it.
	 */
	public IAuthorNLPropertyFileSet getNLSet(ISourceFile sf) {
		IFile f = sf.getCoreFile();
		if (f != null) {
			IContainer parent = f.getParent();
			IFolder off = null;
			if (parent instanceof IFolder) {
				off = ((IFolder) parent).getFolder(sf.getContent().getId());
			} else if (parent instanceof IProject) {
				off = ((IProject) parent).getFolder(sf.getContent().getId());
			}
			if (off != null) {
				IFolder nl = off.getFolder("nl"); //$NON-NLS-1$
				if (nl.exists()) {
					return (IAuthorNLPropertyFileSet) fNLSets.get(nl);
				}
			}
		}
		return null;
	}
	/**
	 * With full set, the whole repository is deleted and its status is returned. Otherwise each
	 * content element is deleted, and an embedded P2 repository is removed if one exists. Ten
	 * monitor units are used: four to list, four to delete, one to check P2 and one to delete it.
	 * The finally block ends the monitor and refreshes the project on every path.
	 */
	public IStatus cleanOutput(IProgressMonitor monitor, boolean full) {
		try {
			
			IPath repoPath = fOutput.getLocation();
			IRepository repo = CICDevCore.getDefault().openLocalRepository(repoPath.toFile());
			monitor.beginTask(Messages.AuthorProject_cleanTaskName, 10);
			CicMultiStatus stat = Statuses.ST.createMultiStatus();
			if (repo != null) {
				if (full) {
					IStatus s = repo.delete(true);
					CICDevCore.getDefault().releaseRepository(repo);
					return s;
				}
				SubProgressMonitor sub1 = new SubProgressMonitor(monitor, 4);
				List content = repo.getAllContentElements(sub1);
				sub1.done();
				SubProgressMonitor delSub = new SubProgressMonitor(monitor, 4);
				delSub.beginTask("Deleting content.", content.size()); //$NON-NLS-1$
				Iterator iter = content.iterator();
				IContent c;
				IStatus s;
				while (iter.hasNext()) {
					c = (IContent) iter.next();
					try {
						// An IOException on one element becomes an error status and the loop goes
						// on. The failed element does not advance the delete monitor.
						s = repo.deleteContent(c);
						stat.add(s);
						delSub.worked(1);
					} catch (IOException e) {
						IStatus ioErr = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
						stat.add(ioErr);
					}
				}
				delSub.done();
				SubProgressMonitor readP2 = new SubProgressMonitor(monitor, 1);
				// Because of short-circuit evaluation, containsP2Repository is called only on
				// repositories that are IContentRepository.
				if (repo instanceof IContentRepository && ((IContentRepository) repo).containsP2Repository(readP2)) {
					readP2.done();
					SubProgressMonitor deleteP2 = new SubProgressMonitor(monitor, 1);
					((IContentRepository) repo).deleteP2Repository(deleteP2);
					deleteP2.done();
				}
			} 
			CICDevCore.getDefault().releaseRepository(repo);
			return (IStatus) stat;
		} finally {
			monitor.done();
			try {
                fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (CoreException e) {
                CICDevCore.getDefault().logException(e);
            }
		}
		
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#isOpen()
	 */
	@Override
    public boolean isOpen() {
		return fCoreProject.isOpen();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#isOutputResource(org.eclipse.core.resources.IResource)
	 */
	public boolean isOutputResource(IResource res) {
		// True for the output folder itself and anything below it; false while there is no output
		// folder.
		if(fOutput != null)
		{
			IPath resp = res.getFullPath();
			IPath outp = fOutput.getFullPath();
			return outp.isPrefixOf(resp);
		}
		return false;
	}
	/**
	 * Returns true when the output was read again, a source was read again successfully, or a
	 * changed properties file belongs to an nl set. A properties file outside any nl folder is
	 * refreshed, but the method returns false.
	 */
	public boolean resourceChanged(IResource res) {
		if (fOutput != null && isOutputResource(res)) {
			readOutput(new NullProgressMonitor());
			return true;
		}
		if (res instanceof IFile) {
			ISourceFile f = getSourceFile((IFile) res);
			if (f != null) {
				try {
					// Markers are rewritten only after a successful read. A failed read returns
					// false and leaves the old markers in place.
					f.read(false);
					updateFileMarkers(f);
					return true;
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
			} 
			IAuthorPropertiesFile pf = getPropertiesFile((IFile) res);
			if (pf != null) {
				pf.refresh();
				IAuthorNLPropertyFileSet set;
				Iterator iter = fNLSets.values().iterator();
				while (iter.hasNext()) {
					set = (IAuthorNLPropertyFileSet) iter.next();
					if (set.contains(pf)) {
						set.propertiesFileChanged(pf);
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Refreshes the project, then scans it again using the fFilters already stored. Sources and
	 * properties files already recorded are skipped, so mostly new files are added.
	 */
	public void checkConsistency(boolean updateMarkers,IProgressMonitor monitor)
	{
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			readContainer(fCoreProject, updateMarkers, monitor);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getChildren()
	 */
	public IAuthorItem[] getChildren() {
		IAuthorItem[] ret = new IAuthorItem[children.size()];
		return (IAuthorItem[])children.toArray(ret);
	}
	
	public boolean hasChildren() {
		return super.hasChildren();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getCICProject()
	 */
	public ICICProject getCICProject() {
		return this;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getParent()
	 */
	public IAuthorItem getParent() {
		return null;
	}
	public String getDisplayString() {
		return fCoreProject.getName();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getOutputLocation()
	 */
	public IPath getOutputLocation() {
		// For a relative setting, the project prefix is stripped from the folder path. For
		// example, project /proj with path build/out gives /proj/build/out, minus one matching
		// segment, which is build/out. An absolute setting is returned as written.
		String path = fProjectFile.getOutputPath();
		boolean rel = fProjectFile.isOutputRelative();
		if(rel)
		{
			IFolder out = fCoreProject.getFolder(path);
			IPath pPath = fCoreProject.getFullPath();
			IPath ret = out.getFullPath();
			int m = ret.matchingFirstSegments(pPath);
			ret = ret.removeFirstSegments(m);
			return ret;
		}
		else {
			return new Path(path);
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#setOutputPath(org.eclipse.core.runtime.IPath, boolean)
	 */
	public void setOutputPath(IPath path, boolean isRelative) throws CoreException {
		// The old link is removed only when the current setting is absolute and the folder is
		// linked, and a failure there is only logged. fFilters still holds the old output path
		// until readProjectContent runs.
		if (!isOutputRelative() && fOutput != null) {
			if (fOutput.isLinked()) {
				try {
					fOutput.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					CICDevCore.getDefault().logException(e);
				}
			}
		}
		fProjectFile.setOutputPath(path, isRelative);
		processOutput();
		readOutput(new NullProgressMonitor());
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#isOutputRelative()
	 */
	public boolean isOutputRelative() {
		return fProjectFile.isOutputRelative();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getFilters()
	 */
	public IPath[] getFilters() {
		return fProjectFile.getFilters();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#addFilter(org.eclipse.core.resources.IContainer)
	 */
	public void addFilter(IContainer filteredFolder) {
		// Stored project-relative, so /proj/bin becomes bin. fFilters only sees it after the next
		// readProjectContent.
		IPath p = filteredFolder.getFullPath();
		IPath root = fCoreProject.getFullPath();
		int m = p.matchingFirstSegments(root);
		p = p.removeFirstSegments(m);
		fProjectFile.addFilter(p);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#containsFilter(org.eclipse.core.runtime.IPath)
	 */
	public boolean containsFilter(IPath path) {
		return fProjectFile.containsFilter(path);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#removeFilter(org.eclipse.core.runtime.IPath)
	 */
	public void removeFilter(IPath path) {
		fProjectFile.removeFilter(path);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#save(boolean)
	 */
	public void save(boolean force) throws CoreException {
			// Writes the settings file, then refreshes the project so the workspace sees it. A
			// refresh failure is logged.
			fProjectFile.write(force);
			try {
                fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (CoreException e) {
                CICDevCore.getDefault().logException(e);
            }
		
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getFixedQualifier()
	 */
	public String getFixedQualifier() {
		return fProjectFile.getFixedQualifer();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#setFixedQualifier(java.lang.String)
	 */
	public void setFixedQualifier(String value) {
		fProjectFile.setFixedQualifier(value);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getArtifactPath()
	 */
	public IPath getArtifactPath() {
		return fProjectFile.getArtifactDir();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#setArtifactPath(org.eclipse.core.runtime.IPath)
	 */
	public void setArtifactPath(IPath path) {
		// A null path or one equal to the current artifact directory leaves the settings
		// unchanged.
		if (path != null && !path.equals(getArtifactPath())) {
			fProjectFile.setArtifactDir(path);
		}
	}	
	@Override
	public ISourceFile getSourceFile(IFile coreFile) {
		// Authored sources are searched first; built output files are searched only when nothing
		// matches there.
		ISourceFile ret = super.getSourceFile(coreFile);
		if (ret == null) {
			ret = getOutputSourceFile(coreFile);
			return ret;
		} else {
			return ret;
		}
	}
	/**
	 * Also drops the artifact from the potential list, so getArtifact no longer finds it.
	 */
	@Override
	protected void removeArtifact(IAuthorArtifact art) {
		super.removeArtifact(art);
		removePotentialArtifact(art);
	}
	
	/**
	 * Duplicates, as judged by equals, are not added.
	 */
	public void addPotentialArtifact(IAuthorArtifact authorArtifact) {
		if (!potentialArtifacts.contains(authorArtifact)) {
			potentialArtifacts.add(authorArtifact);
		}
	}
	
	public void removePotentialArtifact(IAuthorArtifact authorArtifact) {
		potentialArtifacts.remove(authorArtifact);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProject#getPotentialArtifacts()
	 */
	public IAuthorArtifact[] getPotentialArtifacts() {
		IAuthorArtifact[] artifactArray = new IAuthorArtifact[potentialArtifacts.size()];
		return potentialArtifacts.toArray(artifactArray);
	}
	
	/**
	 * Only potential artifacts backed by a ProjectArtifact can match, so output artifacts are
	 * never returned here.
	 */
	public IAuthorArtifact getArtifact(IFile file) {
		for (IAuthorArtifact authorArtifact : potentialArtifacts) {
			ISimpleArtifact artifact = authorArtifact.getArtifact();
			if (artifact instanceof ProjectArtifact) {
				ProjectArtifact projectArtifact = (ProjectArtifact) artifact;
				if (projectArtifact.getProjectFile().equals(file)) {
					return authorArtifact;
				}
			}
		}
		return null;
	}
	/**
	 * Deletes every problem marker on the file, subtypes included, then creates one marker for
	 * each current problem. Source files without a core file are ignored.
	 */
	public void updateFileMarkers(ISourceFile sf) {
		if (sf.getCoreFile() == null) {
			return;
		}
        IFile f = sf.getCoreFile();
        try {
        	IMarker[] markers = f.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
            for (IMarker marker : markers) {
                marker.delete();
            }
            for (IProblem problem : sf.getProblems()) {
				IMarker marker = f.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.SEVERITY, problem.getSeverity());
				marker.setAttribute(IMarker.CHAR_START, problem.getOffset());
				marker.setAttribute(IMarker.CHAR_END, problem.getOffset() + problem.getLength());
				marker.setAttribute(IMarker.MESSAGE, problem.getMessage());
				marker.setAttribute(IMarker.LINE_NUMBER, problem.getLineNumber());
			}
        } catch (CoreException e) {
        	CICDevCore.getDefault().logException(e);
		}
	}

	/**
	 * Checks only markers placed on the project resource itself (depth zero), then asks each
	 * authored source. A marker with no severity counts as 0, not an error. A CoreException is
	 * logged, and the result is false.
	 */
	public boolean hasErrors() {
		try {
			if (!fCoreProject.isSynchronized(IResource.DEPTH_INFINITE)) {
				fCoreProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
			IMarker[] markers = fCoreProject.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			for (IMarker marker : markers) {
				int sev = marker.getAttribute(IMarker.SEVERITY, 0);
				if (sev == IMarker.SEVERITY_ERROR) {
					return true;
				}
			}
			ISourceFile[] sources = getSourceFiles();
			for (ISourceFile element : sources) {
				if (element.hasErrors()) {
					return true;
				}
			}
			return false;
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
			return false;
		}
	}

	public void workspaceModified(ICICWorkspace workspace,Object[] delta) {
		
	}

	/**
	 * Undoes the listener registration made in the constructor.
	 */
	public void dispose() {
		fRoot.removeListener(this);
	}

	public IVariableModel getVariableModel() {
		return fProjectFile.getVariableModel();
	}

	/**
	 * Returns null when no compatibility value is stored or when it fails to parse as a Version; a
	 * parse failure is logged.
	 */
	public Version getProjectIMCompatibility() {
		Version ret = null;
		String comp = fProjectFile.getComaptibility();
		if(!StringUtil.isEmpty(comp)){
			try {
				ret = new Version(comp);
			} catch (RuntimeException e) {
				CICDevCore.getDefault().logException(e);
			}
		}
		return ret;
	}

	/**
	 * Stores the version, then fires prop.comp with its string form, or null when ver is null.
	 */
	public void setProjectStoredIMTarget(Version ver) {
		fProjectFile.setCompatbility(ver);
		String val = null;
		if (ver != null) {
			val = ver.toString();
		}
		firePropertyChanged("prop.comp", val); //$NON-NLS-1$
	}

	public boolean getCopyAllArtifacts() {
		return fProjectFile.getCopyAllArtifacts();
	}

	public void setCopyAllArtifacts(boolean value) {
		fProjectFile.setCopyAllArtifacts(value);
	}

	/**
	 * Maps a built output file to the authored source with the same content type and id. For
	 * example, a built offering with id abc maps to the first authored offering whose id is abc.
	 * Returns null for files that are not output, for files with no content, or when nothing
	 * matches.
	 */
	public ISourceFile getAuthoredSource(ISourceFile builtFile) {
		if (builtFile != null && isOutputSourceFile(builtFile)) {
			IAuthorContent content = builtFile.getContent();
			if (content != null) {
				String id = content.getId();
				Iterator iter = fSourceFiles.iterator();
				ISourceFile src;
				IAuthorContent srcContent;
				while (iter.hasNext()) {
					src = (ISourceFile) iter.next();
					srcContent = src.getContent();
					if (srcContent != null && srcContent.getType() == content.getType()) {
						if (id.equals(srcContent.getId())) {
							return src;
						}
					}
				}
			}
		}
		return null;
	}
	
	public boolean isOutputSourceFile(ISourceFile file) {
		return fOutputSources.contains(file);
	}

	public boolean useSupplier() {
		return fProjectFile.useSupplier();
	}

	public void setUseSupplier(boolean value) {
		fProjectFile.setUseSupplier(value);
	}

	/**
	 * Returns the first existing file in the lookup order set out at the name constants, or null
	 * when none exists or the project is not accessible.
	 */
	public IFile getSupplierFile() {
		IFile ret;
		if (fCoreProject != null && fCoreProject.isAccessible()) {
			ret = fCoreProject.getFile(SUPPLIER_PROPERTIES_L);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIER_PROPERTIES);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIERS_PROPERTIES_L);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIERS_PROPERTIES);
			if (ret != null && ret.exists()) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * Uses the same lookup order as getSupplierFile, applied to the override names.
	 */
	public IFile getSupplierOverrideFile() {
		if (fCoreProject != null && fCoreProject.isAccessible()) {
			IFile ret = fCoreProject.getFile(SUPPLIER_OVERRIDE_PROPERTIES_L);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIER_OVERRIDE_PROPERTIES);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIERS_OVERRIDE_PROPERTIES_L);
			if (ret != null && ret.exists()) {
				return ret;
			}
			ret = fCoreProject.getFile(SUPPLIERS_OVERRIDE_PROPERTIES);
			if (ret != null && ret.exists()) {
				return ret;
			}
		}
		return null;
	}
	
	/**
	 * The returned handle may point to a file that does not exist; null is returned only when the
	 * project is not accessible.
	 */
	public IFile getRepositoryConfig() {
		if (fCoreProject != null && fCoreProject.isAccessible()) {
			return fCoreProject.getFile(REPOSITORY_CONFIG);
		}
		return null;
	}

	public boolean ignoreProjectsWithSupplier() {
		return fProjectFile.ignoreProjectWithSupplier();
	}

	public void setIgnoreProjectWithSupplier(boolean value) {
		fProjectFile.setIgnoreProjectsWithSuppliers(value);
	}

	public boolean disable130PreReqCheck() {
		return fProjectFile.getDisable130PreReqCheck();
	}

	public void setDisable130PreReqCheck(boolean value) {
		fProjectFile.setDisable130PreReqCheck(value);
	}

	public void setAllowMainAssemblyFromRepoProjects(boolean value) {
		fProjectFile.setAllowMainAssemblyFromRepoProjects(value);
	}

	public boolean allowMainAssemblyFromRepoProjects() {
		return fProjectFile.getAllowMainAssemblyFromRepoProjects();
	}

	public AuthorProjectOptions getOptions() {
		return fProjectFile.getOptions();
	}
}
