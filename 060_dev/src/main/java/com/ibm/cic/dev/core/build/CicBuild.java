/*
 * Builds output repositories by first collecting input repositories from supplier files,
 * repository project directories, explicitly added locations and any existing output directories.
 * It then preprocesses the authored metadata, expands the chosen exports and publishes the
 * resulting closures into a metadata repository and an artifact repository. A caller constructs
 * CicBuild, configures it through the setters and adders, and puts input files into the collectors
 * returned by getMetadata and getArtifacts before calling execute. execute runs every step in a
 * fixed order, shares the fRepositories list, the RepositoryGroup and the BuildReport across its
 * helpers, and in its finally block empties the group, releases repositories and deletes the
 * temporary directories. Failures surface as CoreException.
 */
package com.ibm.cic.dev.core.build;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactWrite;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.IRepositoryReference;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.build.internal.BuildReport;
import com.ibm.cic.dev.core.build.internal.ExpansionOperation;
import com.ibm.cic.dev.core.build.internal.PublishClosureOperation;
import com.ibm.cic.dev.core.internal.InputRepository;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.SuppliersHandler;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.core.model.internal.RepositoryProjectModel;
import com.ibm.cic.dev.core.model.internal.VariableModel;
import com.ibm.cic.dev.core.selector.internal.exp.StandardErrors;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.IAuthorMetadataSource;
import com.ibm.cic.dev.core.simplified.api.IFileCollector;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.SimplifiedAPI;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class CicBuild {

	/**
	 * MessageFormat pattern for each output suppliers line; for example key "base" with location
	 * "/r/base" is written as "base=repository./r/base".
	 */
	private static final String SUPPLIER_LINE = "{0}=repository.{1}"; //$NON-NLS-1$

	/**
	 * A metadata or artifact output directory containing this file is reused by execute as an
	 * input repository.
	 */
	private final static String REPOSITORY_CONFIG = "repository.config"; //$NON-NLS-1$

	/**
	 * Selects one piece of content to build by id, version tolerance and type; fType must be one
	 * of the four constants, because findAuthorExportContent throws IllegalStateException for any
	 * other value.
	 */
	public static class Exportable {
		public static final byte OFFERING = 1;
		public static final byte FIX = 2;
		public static final byte SE = 3;
		public static final byte SU_FRAGMENT = 4;

		public String fId;
		public VersionRange fTolerance;
		public byte fType;
	}
	private File fMetaOutput;
	private File fArtOutput;
	private RepositoryGroup fService;
	private String fQualifier;
	private boolean fUpdateAllQualifiers = false;
	/**
	 * Exportable entries; when this list is empty, execute builds every piece of input metadata
	 * content instead.
	 */
	private ArrayList fExports;
	private IOpLogger fLog;
	/**
	 * Set and created at the start of execute, outside its try block, so the finally block can
	 * always delete it.
	 */
	private File fTempArtifacts;
	/**
	 * Both collectors are created from the raw imTarget argument, before the constructor applies
	 * the default for a null target.
	 */
	private IFileCollector fMetadata, fArtifacts;
	private IVariableModel fVariable;
	private BuildReport fReport;
	private boolean fCopyArtifacts;
	private boolean fSuppressAPI;
	private boolean fDisable130Check;
	private boolean fDisable133Check;
	/**
	 * InputRepository entries to open as services; addInputRepo skips an entry already present
	 * according to InputRepository equality.
	 */
	private ArrayList fRepositories;
	/**
	 * Maps each supplier file to its override file, or to null when there is none; adding the same
	 * supplier file again replaces its override.
	 */
	private HashMap fSuppliers;
	/**
	 * fProjectDirs holds project directories or project files that handleRepoProjects turns into
	 * input repositories.
	 */
	private ArrayList fProjects, fProjectDirs;
	private SimplifiedAPI fAPI;
	private Version fIMCompatibility;
	/**
	 * After setupTempArea this points at the "input" subdirectory, and only that subdirectory is
	 * deleted when execute finishes.
	 */
	private File fTemp;
	private boolean fPseudo;

	/**
	 * When null, handleSuppliers skips writing the resolved suppliers file.
	 */
	private File fOutSuppliers;

	boolean fDoAgentTol = true;

	boolean fUseOldHashOrder = false;

	boolean fAllowNonProduct;

	boolean fAutoIncludeFrags = true;

	boolean fPublishPrebuiltContent = true;

	/**
	 * A null metadata or artifact directory leaves that location out of the report and makes
	 * execute skip that output repository; a null imTarget falls back to the core's default
	 * compatibility version.
	 */
	public CicBuild(IOpLogger logger, File metadata, File artifacts, RepositoryGroup service,
			Version imTarget) {
		fService = service;
		fMetaOutput = metadata;
		fArtOutput = artifacts;
		fReport = new BuildReport();
		if (fArtOutput != null)
			fReport.setArtifactOutputLocation(fArtOutput.getAbsolutePath());
		if (fMetaOutput != null)
			fReport.setMetadataOutputLocation(fMetaOutput.getAbsolutePath());
		fExports = new ArrayList(1);
		fRepositories = new ArrayList();
		fMetadata = SimplifiedAPI.createFileCollector(imTarget);
		fArtifacts = SimplifiedAPI.createFileCollector(imTarget);
		fSuppliers = new HashMap(1);
		fProjects = new ArrayList(1);
		fProjectDirs = new ArrayList(1);
		fAPI = new SimplifiedAPI();
		fVariable = new VariableModel();
		fLog = logger;
		fIMCompatibility = imTarget;
		if (fIMCompatibility == null) {
			fIMCompatibility = CICDevCore.getDefault().getDefaultIMCompatibilityVersion();
		}
	}

	/**
	 * publishPrebuiltContent is handed to PublishClosureOperation during execute.
	 */
	public CicBuild(IOpLogger logger, File metadata, File artifacts, RepositoryGroup service,
			Version imTarget, boolean publishPrebuiltContent) {
		this(logger, metadata, artifacts, service, imTarget);

		this.fPublishPrebuiltContent = publishPrebuiltContent;
	}

	/**
	 * Sets whether or not to execute agent tolerance algorithm
	 * over built projects
	 */
	public void setDoAgentTolerance(boolean val) {
		fDoAgentTol = val;
	}

	public void setOutputSuppliersFile(File f) {
		fOutSuppliers = f;
	}

	/**
	 * execute turns this collector into the input artifact source, so files must be added to it
	 * before execute runs.
	 */
	public IFileCollector getArtifacts() {//TODO: this is returning a collector not the collection - the user doesn't know how/when to add artifacts
		return fArtifacts;
	}

	/**
	 * execute preprocesses the metadata in this collector, so files must be added to it before
	 * execute runs.
	 */
	public IFileCollector getMetadata() {
		return fMetadata;
	}

	public void addExportable(Exportable export) {
		fExports.add(export);
	}

	public void setQualifier(String qualifier) {
		this.fQualifier = qualifier;
	}

	public void setUpdateAllQualifiers(boolean updateAllQualifiers) {
		this.fUpdateAllQualifiers = updateAllQualifiers;
	}

	public void setVariableModel(IVariableModel model) {
		this.fVariable = model;
	}

	/**
	 * Registers the supplier file with no override.
	 */
	public void addSuppliersFile(File suppliers) {
		fSuppliers.put(suppliers, null);
	}

	public void addSuppliersFile(File suppliers, File suppliersOverride) {
		this.fSuppliers.put(suppliers, suppliersOverride);
	}

	public void addProject(ICICProject project) {
		this.fProjects.add(project);
	}

	public void setSupressAPIChecks(boolean value) {
		this.fSuppressAPI = value;
	}

	/**
	 * The name is recorded in the report by execute; a repository already in the list is not added
	 * twice.
	 */
	public void addRepository(String location, String name) {
		InputRepository in = new InputRepository();
		in.fName = name;
		in.fLocation = location;
		addInputRepo(in);
	}

	/**
	 * Accepts a project directory or the project file itself; handleRepoProjects resolves which
	 * one it is.
	 */
	public void addRepoProjectByDir(File projectDir) {
		this.fProjectDirs.add(projectDir);
	}

	/**
	 * When true, execute copies every input artifact into the artifact output repository.
	 */
	public void setCopyInputArtifacts(boolean value) {
		this.fCopyArtifacts = value;
	}

	public void setTempDir(File dir) {
		this.fTemp = dir;
	}

	public void setPseudoTranslation(boolean value) {
		this.fPseudo = value;
	}

	public void setOldHashOrder(boolean value) {
		this.fUseOldHashOrder = value;
	}

	public void setDisable130CompCheck(boolean val) {
		this.fDisable130Check = val;
	}

	public void setDisable133CompCheck(boolean val) {
		this.fDisable133Check = val;
	}

	public void setAutoIncludeFragments(boolean val) {
		this.fAutoIncludeFrags = val;
	}

	public void setAllowNonProduct(boolean val) {
		this.fAllowNonProduct = val;
	}

	/**
	 * Runs the whole build: resolve suppliers and projects, gather input artifacts, open service
	 * repositories, preprocess and validate metadata, open outputs, index, choose exports, expand,
	 * publish, and finally write the metadata digest and offering names.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		IRepository tempRepo = null;
		IRepository artifactRepo = null;
		IRepository metadataRepo = null;
		IP2Session p2Session = null;
		fTempArtifacts = CICDevCore.getDefault().getTempArtifactsLocation().toFile();
		fTempArtifacts.mkdir();
		try {
			monitor = ProgressUtils.checkMonitor(monitor);
			monitor.beginTask(Messages.CicBuild_mainTask, 100);
			setupTempArea();
			// Only repositories added before this point are reported here; supplier and project
			// repositories are reported by their own handlers.
			addRepositoriesToReport();
			checkCancel(monitor);
			monitor.worked(1);
			SubProgressMonitor supplierSub = new SubProgressMonitor(monitor, 10);
			// Suppliers must be read before openSupplierRepositories, because they append to
			// fRepositories.
			handleSuppliers(supplierSub);
			supplierSub.done();
			checkCancel(monitor);
			handleRepoProjects();
			checkCancel(monitor);
			monitor.worked(1);
			// A single qualifier is chosen here and passed to preprocessing, expansion and
			// publishing, so all generated content shares it.
			if (fQualifier == null) {
				fQualifier = CoreNomenclature.generateQualifier();
			}
			fReport.setQualifer(fQualifier);
			// An existing output repository joins the inputs, so content it already holds is
			// opened as a service along with the others.
			if (fMetaOutput != null && fMetaOutput.exists()) {
				File rc = new File(fMetaOutput, REPOSITORY_CONFIG);
				if (rc.exists()) {
					InputRepository mdIn = new InputRepository();
					mdIn.fLocation = fMetaOutput.getAbsolutePath();
					addInputRepo(mdIn);
				}
			}
			if (fArtOutput != null && fArtOutput.exists()) {
				File rc = new File(fArtOutput, REPOSITORY_CONFIG);
				if (rc.exists()) {
					InputRepository aIn = new InputRepository();
					aIn.fLocation = fArtOutput.getAbsolutePath();
					addInputRepo(aIn);
				}
			}
			SubProgressMonitor artMon = new SubProgressMonitor(monitor, 5);
			IArtifactSource inputArtifacts = fAPI.getArtifactSource(getArtifacts(), artMon);
			artMon.done();

			// Every status is logged in order until the first ERROR, which aborts the build;
			// statuses after it are not logged.
			IStatus[] lastErrors = fAPI.getLastErrorStatus();
			for (int i = 0; i < lastErrors.length; i++) {
				fLog.logStatus(lastErrors[i]);
				if (lastErrors[i].getSeverity() == IStatus.ERROR) {
					throw new CoreException(lastErrors[i]);
				}
			}
			checkCancel(artMon);
			SubProgressMonitor openRepos = new SubProgressMonitor(monitor, 10);
			checkCancel(monitor);
			// Opens all collected input repositories into fService; getResolvableArtifactSources
			// relies on them already being open.
			openSupplierRepositories(openRepos);
			checkCancel(monitor);
			openRepos.done();

			IArtifactSource[] resolutionArts = getResolvableArtifactSources(inputArtifacts);

			SubProgressMonitor mdSub = new SubProgressMonitor(monitor, 5);
			IAuthorMetadataSource inputMetadata = preprocessAuthorMetadata(resolutionArts, mdSub);
			mdSub.done();
			checkCancel(monitor);

			// Duplicate ids that have the same version and type yield an ERROR and abort; other
			// duplicate ids are only logged as warnings.
			IAuthorContent[] content = inputMetadata.getAllContent(new NullProgressMonitor());
			IStatus checkS = validateInputContent(content);
			if (!checkS.isOK()) {
				fLog.logStatus(checkS);
				if (checkS.matches(IStatus.ERROR)) {
					throw new CoreException(checkS);
				}
			}

			// Output directories are created when missing, and each is opened or created as a
			// local repository in fService.
			if (fArtOutput != null) {
				if (!fArtOutput.exists()) {
					fArtOutput.mkdirs();
				}
				artifactRepo = CICDevCore.getDefault().openOrCreateLocalRepository(fArtOutput,
						fService);
				checkCancel(monitor);
			}
			if (fMetaOutput != null) {
				if (!fMetaOutput.exists()) {
					fMetaOutput.mkdirs();
				}
				metadataRepo = CICDevCore.getDefault().openOrCreateLocalRepository(fMetaOutput,
						fService);
			}
			checkCancel(monitor);
			SubProgressMonitor copyArtMon = new SubProgressMonitor(monitor, 5);
			if (fCopyArtifacts) {
				copyArtifactSource(inputArtifacts, artifactRepo, copyArtMon);
			}
			copyArtMon.done();
			checkCancel(monitor);
			SubProgressMonitor indexMon = new SubProgressMonitor(monitor, 20);

			p2Session = CicP2Model.getDefault().getP2Session();
			// The search first indexes the service repositories and then adds the preprocessed
			// input metadata, so exports can be found in either.
			AuthorRepositorySearch search = new AuthorRepositorySearch(fService, p2Session);

			search.openAndIndex(indexMon);
			search.addAuthorMetadataSource(inputMetadata);
			indexMon.done();
			checkCancel(monitor);
			SubProgressMonitor expMon = new SubProgressMonitor(monitor, 1);

			IAuthorContent[] exports = null;
			// Explicit exportables are looked up through the search; otherwise every input content
			// item is exported.
			if (fExports.size() > 0) {
				exports = findAuthorExportContent(tempRepo, search, expMon);
			} else {
				exports = inputMetadata.getAllContent(new NullProgressMonitor());
			}

			fReport.setExports(exports);
			expMon.done();
			if (exports != null && exports.length > 0) {
				SubProgressMonitor exp = new SubProgressMonitor(monitor, 10);
				// Expansion computes closures for the exports; its ERROR status stops the build
				// before anything is published.
				ExpansionOperation op = new ExpansionOperation(exports, search, fIMCompatibility,
						fQualifier, fUpdateAllQualifiers, fAutoIncludeFrags, fLog);
				op.setPseudoTranslation(fPseudo);
				op.setNonProductAllowed(fAllowNonProduct);
				IStatus stat = op.execute(exp);
				fLog.logStatus(stat);
				if (stat.matches(IStatus.ERROR)) {
					throwCore(stat.getMessage());
				}
				exp.done();
				checkCancel(monitor);
				// Publishing receives the closures and the same artifact sources that were used
				// for preprocessing.
				PublishClosureOperation pub = new PublishClosureOperation(
						op.getResultingClosures(), resolutionArts, metadataRepo, artifactRepo,
						fService, fSuppressAPI, fUpdateAllQualifiers, fQualifier, fLog,
						fPublishPrebuiltContent, fIMCompatibility);
				pub.setOldIUHash(fUseOldHashOrder);
				SubProgressMonitor pubMon = new SubProgressMonitor(monitor, 42);
				IStatus s = pub.execute(p2Session, pubMon);
				fLog.logStatus(s);
				if (s.matches(IStatus.ERROR)) {
					throw new CoreException(s);
				}
				pubMon.done();
			}

			// After the digest is written, the NLS update runs on each exported offering found in
			// the metadata repository, and the offering's name is recorded in the report only when
			// that update succeeds.
			if (metadataRepo != null) {
				IStatus s = RepositoryUtils.createNewRepositoryDigest(metadataRepo, null);
				fLog.logStatus(s);
				if (s.matches(IStatus.ERROR)) {
					throwCore(s.getMessage());
				}
				try {
					for (int exportIndex = 0; exportIndex < exports.length; exportIndex++) {
						if (exports[exportIndex] instanceof IAuthorOffering) {
							IAuthorOffering o = (IAuthorOffering) exports[exportIndex];
							IOffering off = metadataRepo.findOffering(new SimpleIdentity(
									o.getId()), o.getVersion(), new NullProgressMonitor());
							if (off != null) {
								IContentRepository cr = metadataRepo.getContentRepository(off);
								if (cr != null) {
									if (cr.performNLSupdate(off).isOK())
										fReport.setOfferingName(off.getIdentity().getId(), off
												.getVersion(), off.getName());
								}
							}
						}
					}
				} catch (Exception e) {
					fLog.logStatus(new Status(Status.WARNING, "com.ibm.cic.dev.core", //$NON-NLS-1$
							"Problems resolving offering names.", e)); //$NON-NLS-1$
				}
				CICDevCore.getDefault().releaseRepository(metadataRepo);
			}
		} catch (Exception e) {
			if (e instanceof CoreException) {
				throw (CoreException) e;
			}
			e.printStackTrace();
			fLog.logError(e);
			if (e instanceof InvocationTargetException) {
				Throwable cause = e.getCause();
				throwCore(Messages.CicBuild_errBuildException, cause);
			} else {
				throwCore(Messages.CicBuild_errBuildException, e);
			}
		} finally {
			monitor.done();
			// Cleanup failures are logged and swallowed so they cannot hide the build's own
			// outcome.
			try {
				// Removing all repositories empties the caller's RepositoryGroup, including any it
				// held before execute.
				fService.removeAllRepositories();
				if (metadataRepo != null) {
					CICDevCore.getDefault().releaseRepository(metadataRepo);
				}
				if (tempRepo != null) {
					CICDevCore.getDefault().releaseRepository(tempRepo);
				}
				if (artifactRepo != null) {
					CICDevCore.getDefault().releaseRepository(artifactRepo);
				}
				if (p2Session != null) {
					p2Session.dispose();
				}
				FileUtil.rm_r(fTemp, true);
				FileUtil.rm_r(fTempArtifacts, true);
			} catch (RuntimeException e) {
				ExceptionUtil.debugLogToReview(e);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies each artifact from its file location into the target; when the target cannot be
	 * viewed as IArtifactWrite, nothing is copied and no error is raised.
	 */
	private void copyArtifactSource(IArtifactSource src, IRepository target,
			IProgressMonitor monitor) throws CoreException {
		SubProgressMonitor subMon = new SubProgressMonitor(monitor, 1);
		IArtifactWrite write = RepoAs.IArtifactWrite(target);
		if (write != null) {
			ISimpleArtifact[] artifacts = src.getArtifacts(subMon);

			// One session serves every artifact and is closed in the finally block even when a
			// copy fails.
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			try {
				IArtifactLocator[] locators = new IArtifactLocator[1];
				for (int i = 0; i < artifacts.length; i++) {
					try {
						IStatus s = write.addArtifact(session, AddOption.newDefaultAddMode(),
								artifacts[i].toArtifact(), new FileContentLocator(new File(
										artifacts[i].getLocationStr())), subMon, locators);
						if (s.matches(IStatus.ERROR)) {
							throw new CoreException(s);
						}
					} catch (Exception e) {
						IStatus err = CICDevCore.getDefault().createErrorStatus(
								Messages.bind(Messages.CicBuild_errArtifactCopy,
										artifacts[i].getLocationStr(), e.getMessage()), e);
						throw new CoreException(err);
					}
				}
			} finally {
				session.close();
			}
		}
	}

	/**
	 * The disable flags are negated because the API takes enable flags; both the collector's
	 * statuses and the API's last errors go through logAndValidate, which throws on any error or
	 * cancel.
	 */
	private IAuthorMetadataSource preprocessAuthorMetadata(IArtifactSource[] resolveGroup,
			IProgressMonitor monitor) throws CoreException {
		fLog.logInfo(Messages.CicBuild_preprocessingMsg);
		SimpleStatusCollector statusCollector = new SimpleStatusCollector();
		IAuthorMetadataSource ret = fAPI.getAuthorPreProcessedMetadataSource(getMetadata(),
				fVariable, resolveGroup, fQualifier, fUpdateAllQualifiers, fDoAgentTol,
				!fDisable130Check, !fDisable133Check, fIMCompatibility, statusCollector, monitor);
		logAndValidate(statusCollector.getStatus());
		logAndValidate(fAPI.getLastErrorStatus());
		return ret;
	}

	/**
	 * Index 0 holds the input source, followed by one source per service repository in collection
	 * order; for example two open repositories give [input, repo1, repo2].
	 */
	private IArtifactSource[] getResolvableArtifactSources(IArtifactSource inputSource) {
		Collection repos = fService.getRepositories();
		IArtifactSource[] ret = new IArtifactSource[repos.size() + 1];
		Iterator iter = repos.iterator();
		int idx = 1;
		ret[0] = inputSource;
		while (iter.hasNext()) {
			IRepository r = (IRepository) iter.next();
			ret[idx] = fAPI.getArtifactSource(r);
			idx++;
		}
		return ret;
	}

	/**
	 * Cancellation is reported as a CoreException carrying the standard cancel status.
	 */
	private void checkCancel(IProgressMonitor monitor) throws CoreException {
		if (monitor.isCanceled()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	private void addRepositoriesToReport() {
		Iterator iter = fRepositories.iterator();
		while (iter.hasNext()) {
			InputRepository ir = (InputRepository) iter.next();
			fReport.addServiceRepository(ir.fName, ir.fLocation);
		}
	}

	/**
	 * Each repository gets one progress tick; any status that is not OK, including a warning, is
	 * logged and then aborts the build.
	 */
	private void openSupplierRepositories(IProgressMonitor monitor) throws CoreException {
		monitor = ProgressUtils.checkMonitor(monitor);
		fLog.logInfo(Messages.CicBuild_msgReadingRepos);
		monitor.beginTask(Messages.CicBuild_msgReadingRepos, fRepositories.size());
		try {
			Iterator iter = fRepositories.iterator();
			while (iter.hasNext()) {
				InputRepository repo = (InputRepository) iter.next();
				SubProgressMonitor openSub = new SubProgressMonitor(monitor, 1);
				fLog.logInfo(Messages.bind(Messages.CicBuild_msgOpeningRepo, repo.fLocation));
				IStatus stat = RepositoryManager.getInstance().openAsService(fService,
						repo.fLocation, openSub);
				openSub.done();
				fLog.logStatus(stat);
				if (stat.isOK() == false) {
					throw new CoreException(stat);
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Each supplier file is read with its override; resolved repositories join the inputs, and
	 * resolved supplier entries from later files replace equal keys from earlier ones.
	 */
	private void handleSuppliers(IProgressMonitor monitor) throws CoreException {
		Map<String, String> supplierMap = new HashMap<>();
		Iterator iter = fSuppliers.keySet().iterator();
		while (iter.hasNext()) {
			File supplier = (File) iter.next();
			File supplierOverride = (File) fSuppliers.get(supplier);
			SuppliersHandler handler = new SuppliersHandler();
			InputRepository[] resolved = handler.readSupplier(supplier, supplierOverride, fLog,
					fReport, monitor);
			for (int i = 0; i < resolved.length; i++) {
				addInputRepo(resolved[i]);
			}
			supplierMap.putAll(handler.getResolvedSuppliers());
		}

		writeSuppliersFile(supplierMap);
	}

	/**
	 * Writes one Latin-1 line per resolved supplier in HashMap iteration order; any failure is
	 * rethrown with the file path, and the writer is closed in every case.
	 */
	private void writeSuppliersFile(Map<String, String> suppliersMap) throws CoreException {
		if (fOutSuppliers != null) {
			PrintWriter writer = null;
			try {
				writer = new PrintWriter(Encodings.LATIN1.writer(fOutSuppliers));

				for (String key : suppliersMap.keySet()) {
					String repositoryLocation = suppliersMap.get(key);
					String entry = MessageFormat.format(SUPPLIER_LINE, key, repositoryLocation);
					writer.println(entry);
				}

				writer.flush();

			} catch (Exception e) {
				throwCore(Messages.bind(Messages.CicBuild_errWritingOutputSuppliers, fOutSuppliers
						.getAbsoluteFile()), e);
			} finally {
				FileUtil.close(writer);
			}

		}
	}

	private static final String DEF_INPUT_DIR = "input"; //$NON-NLS-1$

	/**
	 * Without a configured directory, a directory named after the current time in milliseconds is
	 * created under the core temp location; the directory must exist and be writable, and then its
	 * "input" subdirectory becomes fTemp.
	 */
	private void setupTempArea() throws CoreException {
		if (fTemp == null) {
			fTemp = CICDevCore.getDefault().getTempLocation().toFile();
			fTemp = new File(fTemp, String.valueOf(System.currentTimeMillis()));
			fLog.logInfo(Messages.CicBuild_msgTempLoc + fTemp.getAbsolutePath());
		}
		fTemp.mkdirs();
		if (!fTemp.exists() || !fTemp.canWrite()) {
			throwCore(Messages.bind(Messages.CicBuild_errTempDirNoWrite, fTemp.toString()));
		}
		fTemp = new File(fTemp, DEF_INPUT_DIR);
		fTemp.mkdir();
	}

	/**
	 * The repository name comes from the path as given, before a directory is replaced by the
	 * project file inside it; a missing or unreadable project file aborts.
	 */
	private void handleRepoProjects() throws CoreException {
		Iterator iter = fProjectDirs.iterator();
		while (iter.hasNext()) {
			RepositoryProjectModel model = null;
			File f = (File) iter.next();
			String name = f.getName();
			if (f.isDirectory()) {
				f = new File(f, ".capilanoRepo"); //$NON-NLS-1$
			}
			if (!f.exists() || !f.canRead()) {
				throwCore(Messages.bind(Messages.CicBuild_errInvalidProject, f.getAbsolutePath()));
			}
			model = new RepositoryProjectModel(f);
			InputRepository input = new InputRepository();
			input.fName = name;

			// Only projects without a generator are accepted; a project with a generator aborts
			// the build.
			if (model.getGenerator() == null) {
				IRepositoryReference ref = model.getRepositoryReference();

				// An HTTP reference keeps its location as is; a relative local location is
				// resolved against the project file's parent, so /w/p/.capilanoRepo with "../repo"
				// becomes /w/p/../repo in absolute form.
				if (ref.getType() == IRepositoryReference.TYPE_HTTP) {
					input.fLocation = ref.getLocation();
					fRepositories.add(input);
				} else {
					if (model.isLocationRelative()) {
						File rel = f.getParentFile();
						input.fLocation = new File(rel, ref.getLocation()).getAbsolutePath();
					} else {
						input.fLocation = ref.getLocation();
					}
				}
				fReport.addServiceRepository(input.fName, input.fLocation);
				addInputRepo(input);
			} else {
				throwCore(Messages
						.bind(Messages.CicBuild_errNoGeneratedProjects, f.getAbsolutePath()));
			}
		}

	}

	public BuildReport getReport() {
		return this.fReport;
	}

	private void addInputRepo(InputRepository input) {
		if (!fRepositories.contains(input)) {
			fRepositories.add(input);
		}
	}

	/**
	 * Resolves each exportable by id and tolerance with the wildcard version, keeping fExports
	 * order; the first one that cannot be found aborts the build.
	 */
	private IAuthorContent[] findAuthorExportContent(IRepository tempInput,
			IAuthorRepositorySearch search, IProgressMonitor monitor) throws CoreException {

		Iterator iter = fExports.iterator();
		ArrayList ret = new ArrayList();
		monitor.beginTask(Messages.CicBuild_msgFindingExports, fExports.size());
		while (iter.hasNext()) {
			SubProgressMonitor exSub = new SubProgressMonitor(monitor, 1);
			Exportable ex = (Exportable) iter.next();
			switch (ex.fType) {
			case Exportable.OFFERING: {
				IAuthorOffering o = search.findOffering(ex.fId, ex.fTolerance,
						CoreNomenclature.WILDCARD_VERSION, exSub);
				if (o != null) {
					ret.add(o);
				} else {
					throwCore(Messages.bind(Messages.CicBuild_errCantFindExportsOffering,
							new Object[] { ex.fId, ex.fTolerance }));
				}
			}
				break;
			case Exportable.FIX: {
				IAuthorFix fix = search.findFix(ex.fId, ex.fTolerance,
						CoreNomenclature.WILDCARD_VERSION, exSub);
				if (fix != null) {
					ret.add(fix);
				} else {
					throwCore(Messages.bind(Messages.CicBuild_errCantFindExportsFix, new Object[] {
							ex.fId, ex.fTolerance }));
				}
			}
				break;
			case Exportable.SE: {
				IAuthorShareableEntity se = search.findShareableEntity(ex.fId, ex.fTolerance,
						CoreNomenclature.WILDCARD_VERSION, exSub);
				if (se != null) {
					ret.add(se);
				} else {
					throwCore(Messages.bind(Messages.CicBuild_errCantFindExportSE, new Object[] {
							ex.fId, ex.fTolerance }));
				}
			}
				break;
			case Exportable.SU_FRAGMENT: {
				IAuthorSUFragment suFragment = search.findSuFragment(ex.fId, ex.fTolerance,
						CoreNomenclature.WILDCARD_VERSION, exSub);
				if (suFragment != null) {
					ret.add(suFragment);
				} else {
					throwCore(Messages.bind(Messages.CicBuild_errCantFindExportSuFragment,
							new Object[] { ex.fId, ex.fTolerance }));
				}
			}
				break;
			default: {
				String message = Messages.bind(Messages.CicBuild_unsupportedExportType,
						Byte.valueOf(ex.fType));
				throw new IllegalStateException(message);
			}

			}
			exSub.done();
		}
		IAuthorContent[] retArr = new IAuthorContent[ret.size()];
		retArr = (IAuthorContent[]) ret.toArray(retArr);
		monitor.done();
		ret.clear();
		return retArr;
	}

	/**
	 * Non-error statuses are logged directly; errors and cancels, including those nested in a
	 * MultiStatus, are gathered without duplicates and thrown together. For example, an ERROR
	 * MultiStatus with children WARNING and ERROR is not logged, the ERROR child is thrown, and
	 * the WARNING child is dropped.
	 */
	private void logAndValidate(IStatus[] status) throws CoreException {
		List<IStatus> errorStatuses = new ArrayList<IStatus>();
		for (int i = 0; i < status.length; i++) {
			// we don't log errors or cancel since we pass them into the error
			// status management
			if (status[i].getSeverity() != IStatus.ERROR && status[i].getSeverity() != IStatus.CANCEL) {
				fLog.logStatus(status[i]);
			}
			populateErrorStatuses(errorStatuses, status[i]);
		}
		if (errorStatuses.size() > 0) {
			IStatus[] statuses = errorStatuses.toArray(new IStatus[errorStatuses.size()]);
			// The second argument is the status code, not the severity; MultiStatus takes its
			// severity from the children, so the thrown status is CANCEL when any child is a
			// cancel and ERROR otherwise.
			throw new CoreException(new MultiStatus("com.ibm.cic.dev.core", IStatus.OK, statuses, //$NON-NLS-1$
					null, null));
		}
	}

	/**
	 * Recurses into MultiStatus children and collects only leaf statuses, so a MultiStatus
	 * container itself is never added even when its own severity is ERROR.
	 */
	private void populateErrorStatuses(List<IStatus> currentList, IStatus status) {
		if (status instanceof MultiStatus) {
			IStatus[] children = status.getChildren();
			for (IStatus child : children) {
				populateErrorStatuses(currentList, child);
			}
		} else if ((status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL)
				&& !currentList.contains(status)) {
			currentList.add(status);
		}
	}

	/**
	 * Compares every pair of items and returns at the first pair that shares an id: same version
	 * and type give two errors, otherwise two warnings. For example, A 1.0 against A 2.0 returns
	 * warnings at once, and later items are not checked.
	 */
	private IStatus validateInputContent(IAuthorContent[] content) {
		MultiStatus ms = OpUtils.newMultiStatus();
		for (int i = 0; i < content.length; i++) {
			IAuthorContent check = content[i];
			for (int j = 0; j < content.length; j++) {
				if (j != i) {
					IAuthorContent other = content[j];
					if (other.getId().equals(check.getId())) {
						if (other.getVersion().equals(check.getVersion())
								&& other.getType() == check.getType()) {
							StandardErrors.addError(check, Messages.bind(
									Messages.CicBuild_dupIdVer1, check.getId(), check.getVersion()
											.toString()), ms);
							StandardErrors.addError(other, Messages.bind(
									Messages.CicBuild_dupIdVer2, other.getId(), other.getVersion()
											.toString()), ms);
							return ms;
						} else {
							StandardErrors.addWarning(check, Messages.bind(
									Messages.CicBuild_dupId1, check.getId(), check.getVersion()
											.toString()), ms);
							StandardErrors.addWarning(other, Messages.bind(
									Messages.CicBuild_dupId2, other.getId(), other.getVersion()
											.toString()), ms);
							return ms;
						}
					}
				}
			}
		}
		return ms;
	}

	/**
	 * Wraps the message and cause in the core plugin's error status.
	 */
	private void throwCore(String msg, Throwable e) throws CoreException {
		IStatus stat = CICDevCore.getDefault().createErrorStatus(msg, e);
		throw new CoreException(stat);
	}

	private void throwCore(String msg) throws CoreException {
		throwCore(msg, null);
	}

}
