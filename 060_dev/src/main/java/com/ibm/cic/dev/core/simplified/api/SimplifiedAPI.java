package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.concurrent.WorkGroup;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.simplified.api.internal.AuthorPreprocessorWork;
import com.ibm.cic.dev.core.simplified.api.internal.MutableArtifactSource;
import com.ibm.cic.dev.core.simplified.api.internal.MutableAuthorMetadataSource;
import com.ibm.cic.dev.core.simplified.api.internal.MutableMetadataSource;
import com.ibm.cic.dev.core.simplified.api.internal.ParseWorkItem;
import com.ibm.cic.dev.core.simplified.api.internal.PreProcessedParseWorkItem;
import com.ibm.cic.dev.core.simplified.api.internal.RepositoryArtifactSource;
import com.ibm.cic.dev.core.simplified.api.internal.RepositoryMetadataSource;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * Reads metadata and artifacts of a repository.
 * <p>
 * Call {@link SimplifiedAPI#createDirRepositoryCollector(File, Version)} to get a
 * {@link IFileCollector} for the artifacts and metadata of a repository folder.
 */
public class SimplifiedAPI {

	/**
	 * Artifact sub folder of a repository.
	 */
	private static final String FILES_FOLDER = "files"; //$NON-NLS-1$

	/**
	 * Artifact sub folder of a repository.
	 */
	private static final String FEATURES = "features"; //$NON-NLS-1$

	/**
	 * Artifact sub folder of a repository.
	 */
	private static final String NATIVE_FOLDER = "native"; //$NON-NLS-1$

	/**
	 * Artifact sub folder of a repository.
	 */
	private static final String PLUGINS = "plugins"; //$NON-NLS-1$

	/**
	 * Metadata sub folder of a repository.
	 */
	private static final String FIXES = "Fixes"; //$NON-NLS-1$

	/**
	 * Metadata sub folder of a repository.
	 */
	private static final String OFFERINGS = "Offerings"; //$NON-NLS-1$

	/**
	 * Values used when creating keys.
	 */
	private static final String NATIVE = "native/"; //$NON-NLS-1$

	/**
	 * Values used when creating keys.
	 */
	private static final String PLUGIN = "plugin/"; //$NON-NLS-1$

	/**
	 * Values used when creating keys.
	 */
	private static final String FEATURE = "feature/"; //$NON-NLS-1$

	/**
	 * Metadata sub folder of a repository.
	 */
	private static final String SHAREABLE_ENTITIES = "ShareableEntities"; //$NON-NLS-1$

	/**
	 * Prefix of every key built by getKey, followed by the type segment, the id and the version.
	 */
	private static final String ARTIFACT = "artifact:/"; //$NON-NLS-1$

	/**
	 * All status is stored here. Use {@link #getLastErrorStatus()} to access.
	 */
	public ArrayList fStatus = new ArrayList();

	/**
	 * Thresholds used by createFileCollector to pick the collector variant for an IM target.
	 */
	private static final Version VER_1_3_1 = new Version(1, 3, 1);
	private static final Version VER_1_4_0 = new Version(1, 4, 0);

	/**
	 * <p>
	 * The returned metadata source will be modifiable and the context
	 * information will be preserved.
	 * 
	 * @param rootDir
	 *            the top level of an unzipped repository. Often refered to as
	 *            the rootdir.
	 * @param monitor
	 * @return metadata read from the repository
	 */
	public IMetadataSource createMetadataSource(File rootDir, IProgressMonitor monitor) {
		// The directory is added with its flag set to true, unlike the false used for every folder
		// in createDirRepositoryCollector. This overload always uses the plain FileCollector,
		// whatever the IM target.
		BaseFileCollector collector = new FileCollector();
		collector.addMetadataDirectory(rootDir, true);
		return createMetadataSource(collector, monitor);
	}

	/**
	 * Opens the remote repository and wraps it in a metadata source.
	 * 
	 * @param repositoryURL
	 *            URL of the repository to read from.
	 * @return the metadata from the repository, or <code>null</code> if it
	 *         could not be opened
	 */
	public IMetadataSource createMetadataSource(String repositoryURL) {
		// Returns null when the repository cannot be opened. No status is added to fStatus in that
		// case.
		IRepository repo = CICDevCore.getDefault().openRemoteRepository(repositoryURL);
		if (repo != null) {
			return new RepositoryMetadataSource(repo);
		}
		return null;
	}

	/**
	 * <p>
	 * The returned metadata source will be modifiable and the context
	 * information will be preserved.
	 * 
	 * @param collector
	 * @param monitor
	 * @return metadata source
	 */
	public IMetadataSource createMetadataSource(IFileCollector collector, IProgressMonitor monitor) {
		fStatus.clear();
		// Two units: one for collecting files and one for parsing. Parsing advances by one tick
		// for each file.
		monitor.beginTask(Messages.SimplifiedAPI_readingMetadata, 2);
		SubProgressMonitor collect = new SubProgressMonitor(monitor, 1);
		MutableMetadataSource source = new MutableMetadataSource();
		File[] files = collector.getMetadataFiles(collect);
		/* parse */
		SubProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
		subMon.beginTask(Messages.SimplifiedAPI_task_label_read_content, files.length);
		WorkGroup group = new WorkGroup();
		ParseListener listener = new ParseListener(source, subMon);
		for (int i = 0; i < files.length; i++) {
			group.addWork(new ParseWorkItem(files[i], listener));
		}
		group.start();
		try {
			group.waitFor();
		} catch (InterruptedException ex) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex));
		}
		// This runs even after an interrupted wait, so the returned source may be partial. Parse
		// failures go to fStatus through ParseListener, not to the caller.
		monitor.done();
		return source;
	}

	/**
	 * A metadata reader that has the additional capability of resolving some
	 * authoring directives. Does not resolve variables.
	 * 
	 * @param collector
	 *            collects the metadata files
	 * @param varModel
	 *            the basis for resolution
	 * @param source
	 *            array of available artifacts - may be needed to resolve some
	 *            directives.
	 * @param qualifier
	 *            the qualifier to use when applying metadata
	 * @param updateAllQuals
	 *            determines the semantics of the qualifier. Typically
	 *            <code>true</code>
	 * @param doAgentTol
	 * @param doPreReq130check
	 * @param do133PreReqCheck
	 * @param target
	 *            the IM level to read metadata for.
	 * @param status
	 *            collects status from the preprocessing steps.
	 * @param monitor
	 * @return the metadata source
	 */
	public IAuthorMetadataSource getAuthorPreProcessedMetadataSource(IFileCollector collector, IVariableModel varModel, IArtifactSource[] source, String qualifier, boolean updateAllQuals, boolean doAgentTol, boolean doPreReq130check, boolean do133PreReqCheck, Version target, IStatusCollector status, IProgressMonitor monitor) {
		// fStatus is reset at the start of every public call, so getLastErrorStatus only reflects
		// the most recent call. Callers must read it before making another call.
		fStatus.clear();
		if (source == null) {
			source = new IArtifactSource[0];
		}
		if (target == null) {
			target = CICDevCore.getDefault().getDefaultIMTarget();
		}
		// Five units in total: one for collecting files and four for parsing. subMon then gets one
		// unit for each unique file.
		monitor.beginTask(Messages.SimplifiedAPI_preprocessing, 5);
		SubProgressMonitor collect = new SubProgressMonitor(monitor, 1);
		MutableAuthorMetadataSource md = new MutableAuthorMetadataSource();
		File[] files = collector.getMetadataFiles(collect);
		collect.done();

		/* remove duplicates */
		ArrayList unique = new ArrayList(files.length);
		// List.contains makes this dedupe quadratic in the number of files. It uses File.equals,
		// so two different paths to the same file both survive. First-seen order is kept.
		for (int i = 0; i < files.length; i++) {
			if (!unique.contains(files[i])) {
				unique.add(files[i]);
			}
		}
		files = new File[unique.size()];
		files = (File[]) unique.toArray(files);

		/* create work and parse */
		SubProgressMonitor subMon = new SubProgressMonitor(monitor, 4);
		subMon.beginTask(Messages.SimplifiedAPI_parsing, files.length);
		AuthorParseListener listener = new AuthorParseListener(md, status, subMon);
		WorkGroup group = new WorkGroup();
		for (int i = 0; i < files.length; i++) {
			// The work items run concurrently once the group is started. The listener and md are
			// shared across them, and they must tolerate being called from several threads.
			group.addWork(new AuthorPreprocessorWork(files[i], varModel, qualifier, target, source, listener, status, updateAllQuals, doAgentTol, doPreReq130check, do133PreReqCheck));
		}
		group.start();
		try {
			// If the wait is interrupted, the source is returned anyway, and it may hold only some
			// of the files. The interruption is recorded in fStatus, not rethrown.
			group.waitFor();
		} catch (InterruptedException ex) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex));
		}
		monitor.done();
		return md;
	}

	/**
	 * A metadata reader that has the additional capability of resolving some
	 * authoring directives. Does not resolve variables.
	 * 
	 * @param collector
	 *            collects the metadata files
	 * @param varModel
	 *            the basis for resolution
	 * @param source
	 *            array of available artifacts - may be needed to resolve some
	 *            directives.
	 * @param qualifier
	 *            the qualifier to use when applying metadata
	 * @param target
	 *            the IM level to read metadata for.
	 * @param status
	 *            collects status from the preprocessing steps.
	 * @param doAgentTolerance
	 *            determines how BusinessKind constraints are applied. Typically
	 *            pass <code>false</code>.
	 * @param monitor
	 * @return the metadata source
	 */
	public IMetadataSource getPreProcessedMetadataSource(IFileCollector collector, IVariableModel varModel, IArtifactSource[] source, String qualifier, Version target, IStatusCollector status, boolean doAgentTolerance, IProgressMonitor monitor) {
		fStatus.clear();
		if (source == null) {
			source = new IArtifactSource[0];
		}
		if (target == null) {
			target = CICDevCore.getDefault().getDefaultIMTarget();
		}
		// Unlike the author variant, duplicate files are not removed here, so a repeated file is
		// parsed again.
		monitor.beginTask(Messages.SimplifiedAPI_preprocessing, 2);
		SubProgressMonitor collect = new SubProgressMonitor(monitor, 1);
		MutableMetadataSource md = new MutableMetadataSource();
		File[] files = collector.getMetadataFiles(collect);
		collect.done();

		/* create work and parse */
		SubProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
		subMon.beginTask(Messages.SimplifiedAPI_parsing, files.length);
		WorkGroup group = new WorkGroup();
		ParseListener listener = new ParseListener(md, subMon);
		for (int i = 0; i < files.length; i++) {
			group.addWork(new PreProcessedParseWorkItem(files[i], varModel, qualifier, target, source, listener, status, doAgentTolerance));
		}
		group.start();
		try {
			group.waitFor();
		} catch (InterruptedException ex) {
			fStatus.add(CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex));
		}
		monitor.done();
		return md;
	}

	/**
	 * Collect artifacts from the IFileCollector.
	 * 
	 * @param collector
	 * @param monitor
	 * @return created artifact source
	 */
	public IArtifactSource getArtifactSource(IFileCollector collector, IProgressMonitor monitor) {
		fStatus.clear();
		MutableArtifactSource source = new MutableArtifactSource();
		File[] files = collector.getArtifactFiles(monitor);

		/* record errors about types */
		for (int i = 0; i < files.length; i++) {
			ISimpleArtifact simple = source.addArtifact(files[i]);
			// Type 6 is reported as an invalid type for the file. The artifact stays in the
			// returned source all the same, and only a status entry is recorded.
			if (simple.getType() == 6) {
				addStatus(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
						Messages.bind(Messages.SimplifiedAPI_errInvalidType, files[i].getAbsolutePath())));
			}
		}
		return source;
	}

	/**
	 * Creates an IArtifactSource from the given Repository object.
	 * 
	 * @param repo
	 * @return artifact source
	 */
	public IArtifactSource getArtifactSource(IRepository repo) {
		return new RepositoryArtifactSource(repo);
	}

	/**
	 * Split a multistatus into individual error states to prevent nesting.
	 * 
	 * @param s
	 */
	private void addStatus(IStatus s) {
		// Each child of a multistatus is flattened into a new ERROR status that keeps only the
		// child's message. The child's severity, exception and any deeper children are dropped.
		if (s.isMultiStatus()) {
			IStatus[] children = s.getChildren();
			for (int i = 0; i < children.length; i++) {
				IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
						children[i].getMessage());
				fStatus.add(err);
			}
		} else {
			fStatus.add(s);
		}
	}

	/**
	 * Returns the status from the last invoked methed.
	 * 
	 * @return array of status that indicates the errors
	 */
	public IStatus[] getLastErrorStatus() {
		IStatus[] stats = new IStatus[fStatus.size()];
		return (IStatus[]) fStatus.toArray(stats);
	}

	/**
	 * Builds a key of the form artifact:/<type>/<id>/<version>. For example, a type 1 artifact
	 * with id a.b and version 1.0.0 gives "artifact:/plugin/a.b/1.0.0". Returns null when the id
	 * or version is null, or when the type is not 1, 2 or 3.
	 */
	public static String getKey(ISimpleArtifact artifact) {
		String id = artifact.getId();
		Version ver = artifact.getVersion();
		if (id == null || ver == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(ARTIFACT);
		switch (artifact.getType()) {
		case 1:
			buffer.append(PLUGIN);
			break;
		case 2:
			buffer.append(FEATURE);
			break;
		case 3:
			buffer.append(NATIVE);
			break;
		default:
			/* unsupported type */
			return null;
		}
		buffer.append(id);
		buffer.append('/');
		buffer.append(ver.toString());
		return buffer.toString();
	}

	/**
	 * Create a metadata source for a repository.
	 * 
	 * @param repo
	 * @return a metadata source
	 */
	public static IMetadataSource getMetadataSource(IRepository repo) {
		return new RepositoryMetadataSource(repo);
	}

	/**
	 * Creates a FileCollector for the given target.
	 * 
	 * @param imTarget
	 * @return file collector for the specified target
	 */
	public static IFileCollector createFileCollector(Version imTarget) {
		// A null target, or any target at or above 1.4.0, gets FileCollector140. For example,
		// 1.5.0 compares as not below 1.4.0, so it takes this branch.
		if (imTarget == null || !(imTarget.compareTo(VER_1_4_0) < 0)) {
			return new FileCollector140();
		}
		/* support VER_1_3_1 and VER_1_3_0 */
		if (imTarget.compareTo(VER_1_3_1) >= 0) {
			return new FileCollector131();
		} else {
			return new FileCollector();
		}
	}

	/**
	 * Creates a file collector for the standard repository location, with the
	 * specified target.
	 * 
	 * @param root
	 * @param imTarget
	 */
	public IFileCollector createDirRepositoryCollector(File root, Version imTarget) {
		// The collector variant depends on imTarget, but the same four artifact folders and three
		// metadata folders are registered for every target.
		IFileCollector ret = createFileCollector(imTarget);
		ret.addMetadataDirectory(new File(root, SHAREABLE_ENTITIES), false);
		ret.addMetadataDirectory(new File(root, OFFERINGS), false);
		ret.addMetadataDirectory(new File(root, FIXES), false);
		ret.addArtifactFolder(new File(root, PLUGINS), false);
		ret.addArtifactFolder(new File(root, FEATURES), false);
		ret.addArtifactFolder(new File(root, NATIVE_FOLDER), false);
		ret.addArtifactFolder(new File(root, FILES_FOLDER), false);
		return ret;
	}

	/**
	 * Listens for author preprocessing. Errors go to the caller's IStatusCollector rather than
	 * fStatus, and each file gets one progress tick.
	 */
	public class AuthorParseListener implements AuthorPreprocessorWork.IAuthorParseListener {

		private MutableAuthorMetadataSource fSource;
		private IProgressMonitor fParseSub;
		private IProgressMonitor fMonitor;
		private IStatusCollector fCollector;

		public void parseStarted(File f) {
			// fParseSub is a single field shared by every file. If work items run in parallel, one
			// file's start can replace another's monitor before it completes.
			fParseSub = new SubProgressMonitor(fMonitor, 1);
			fParseSub.beginTask(Messages.bind(Messages.SimplifiedAPI_parseLabel, f.getAbsolutePath()), 1);
		}

		public void parseComplete(IAuthorContent content, File file, IStatus s) {
			fParseSub.done();
			fSource.addContent(content);
		}

		public void parseError(File file, IStatus ex) {
			fParseSub.done();
			// Only statuses that are not OK are forwarded to the collector. An OK status passed
			// here is ignored, apart from the progress tick.
			if (!ex.isOK()) {
				fCollector.addStatus(ex);
			}
		}

		public AuthorParseListener(MutableAuthorMetadataSource source, IStatusCollector collector, IProgressMonitor monitor) {
			fCollector = collector;
			fSource = source;
			fMonitor = monitor;
		}
	}

	private class ParseListener implements ParseWorkItem.IParseListener {

		private MutableMetadataSource fSource;
		private IProgressMonitor fMonitor;

		public ParseListener(MutableMetadataSource source, IProgressMonitor monitor) {
			fSource = source;
			fMonitor = monitor;
		}

		public void parseComplete(IContent content, File file) {
			// Only the subtask label is set here. This listener never calls worked, so the
			// per-file units begun on subMon do not advance.
			fMonitor.subTask(Messages.SimplifiedAPI_task_label_add_content + file.toString());
			fSource.addContent(content, file);
		}

		/**
		 * A CoreException contributes its own status, which addStatus flattens if it is a
		 * multistatus. Any other exception is wrapped with the file name.
		 */
		public void parseError(File file, Exception ex) {
			if (ex instanceof CoreException) {
				addStatus(((CoreException) ex).getStatus());
			} else {
				addStatus(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
						Messages.bind(Messages.SimplifiedAPI_err_parse_failed, file.getName()), ex));
			}
		}

	}

}
