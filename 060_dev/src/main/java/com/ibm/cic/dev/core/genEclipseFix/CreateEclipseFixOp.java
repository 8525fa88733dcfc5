/*
 * Builds installation-manager fix metadata from a fix file and the p2 feature patches found in one
 * or more p2 metadata repositories. A run binds and checks the parameters, opens the p2 patch
 * repositories and the offering repositories, and picks the first offering the fix names with an
 * exact version. It then indexes the p2 bundles and feature patches, and indexes the offering
 * bundles those patches supersede together with the features that share their selector. For each
 * such feature it expands a template into a suFragment, writes it, parses it back and copies its
 * artifacts. Last, it writes an assembly that includes every generated fragment and a copy of the
 * fix file. Problems are collected in one shared list, and any error turns the result into a
 * MultiStatus.
 */
package com.ibm.cic.dev.core.genEclipseFix;

import com.ibm.cic.author.core.internal.operations.ArtifactCollectUtils;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.internal.utils.CicParserUtils;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.ICicModelFactory;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.IVersionedIdentity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.SimpleVersionedIdentity;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.EclipseIdVersionData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2InstallUnitPatch;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Holds per-run state in its fields. bindParameters or bindParametersThrows must be called before
 * execute, because every step reads the bound parameters through fP.
 */
@SuppressWarnings("restriction")
public class CreateEclipseFixOp {

	/**
	 * Parameter name put into the label of the status that reports a bad fix-file argument.
	 */
	public static final String PARAM_NAME_FIX_FILE = "fixFile";
	/**
	 * Parameter name put into the label of the status that reports a bad destination-directory
	 * argument.
	 */
	public static final String PARAM_NAME_DEST_DIR = "destDir";

	/**
	 * Relative to DestDir, {0} is the content id and {1} the extension without its dot; for
	 * example id "myfix" with "fix" gives metadata/myfix.fix.
	 */
	public static final String FILE_PATTERN_GENERATED_METADATA = "metadata/{0}.{1}"; //$NON-NLS-1$
	/**
	 * Relative to DestDir, {0} is the fix id; the nl directory beside the fix file is copied here.
	 */
	public static final String FILE_PATTERN_COPIED_NL = "metadata/{0}/"; //$NON-NLS-1$
	/**
	 * Relative to DestDir, {0} is the identity, {1} the version and {2} the extension of a copied
	 * referenced shareable unit.
	 */
	public static final String FILE_PATTERN_REFERENCED_METADATA = "references/{0}_{1}.{2}"; //$NON-NLS-1$
	/**
	 * Relative to DestDir, {0} is the unique path that ArtifactToPathUtil derives from the
	 * artifact key.
	 */
	public static final String FILE_PATTERN_COPIED_ARTIFACTS = "artifacts/{0}"; //$NON-NLS-1$

	/**
	 * Plugin id used for every MultiStatus and plain Status built in this class.
	 */
	private static final String PLUGIN_ID = "com.ibm.cic.dev.core"; //$NON-NLS-1$

	/**
	 * Pairs a display location, which is used only in log messages, with the URI that is actually
	 * opened.
	 */
	public static class P2Repo {
		private final String location;
		private final URI uri;

		public P2Repo(String location, URI uri) {
			this.location = location;
			this.uri = uri;
		}
		public String getLocation() {
			return location;
		}
		public URI getUri() {
			return uri;
		}
	}
	/**
	 * Public fields filled in by the caller. Log must be non-null. RepositoryLocations and
	 * PatchMetadataRepos must be non-empty. PatchArtifactRepos is required only when CopyArtifacts
	 * is true. FixFile must be an existing file, and DestDir must be given.
	 */
	public static class Parameters {
		public IOpLogger Log;
		//what we'll generate for
		public File FixFile;
		//what we'll be used for patching
		public CreateEclipseFixOp.P2Repo[] PatchMetadataRepos;
		public CreateEclipseFixOp.P2Repo[] PatchArtifactRepos;
		/**
		 * Off by default, so referenced shareable units are written under references/ only on
		 * request.
		 */
		public TypedParameters.BooleanParameter CopyReferencedSUs = new TypedParameters.BooleanParameter("copyReferencedSUs", Boolean.FALSE); //$NON-NLS-1$
		/**
		 * On by default; when the fix file's directory has no nl subdirectory, nothing is copied
		 * and no problem is reported.
		 */
		public TypedParameters.BooleanParameter CopyNlDir = new TypedParameters.BooleanParameter("copyNlDir", Boolean.TRUE); //$NON-NLS-1$ 
		/**
		 * On by default; when on, artifact repositories must be supplied, or binding fails.
		 */
		public TypedParameters.BooleanParameter CopyArtifacts = new TypedParameters.BooleanParameter("copyArtifacts", Boolean.TRUE); //$NON-NLS-1$
		//where to find the offering which will receive the patches
		public String[] RepositoryLocations;
		//where to write the stuff to
		public File DestDir;

	}


	/**
	 * Error and warning statuses in the order they were reported. hasErrors scans this list, and
	 * collectErrorsAndWarnings turns it into the returned MultiStatus; info messages go to the
	 * logger only and are not added here.
	 */
	private List fErrorsOrWarnings = new LinkedList();
	/**
	 * Must be built before fCicIndex, because the OfferingEclipseIndex constructor sizes its maps
	 * from it and every offering bundle is checked against it.
	 */
	private P2FeatureBundleIndex fPatchIndex;
	/**
	 * Offering bundles that some p2 patch supersedes, plus the features that share their selector.
	 */
	private OfferingEclipseIndex fCicIndex;
	/**
	 * suFragments parsed back from the files just written, in write order; writeAssemblyFile
	 * includes each of them, so all features must be processed before the assembly is written.
	 */
	private List fGenSufs; //TIMEPASS: may be good to remember the target installable units
	//which ones we already copied
	private Set fWrittenReferencedSus;

	//keys being IArtifactKey
	private Set fCopiedArtifactFileKeys;
	/**
	 * Writes without processing instructions, so that toXML renders selection expressions as plain
	 * XML that can be compared as strings.
	 */
	private CICWriter fCicWriterNoPis;
	/**
	 * Writer used only for the copies of referenced shareable units.
	 */
	private CICWriter fCicWriter;

	//all the patches
	private IP2ArtifactSession fP2Session;
	/**
	 * Metadata of every patch repository, queried as one source.
	 */
	private AggregateP2Locator fPatchMetadata;
	/**
	 * Stays unset when no artifact repositories were given; copyArtifactFile reads it, which is
	 * why binding requires artifact repos whenever CopyArtifacts is on.
	 */
	private AggregateArtifactLocator fPatchArtifacts;

	//target IM repositories
	private RepositoryGroup fGroup;

	/**
	 * Set by bindParametersThrows and read by nearly every other method, including the logging
	 * helpers.
	 */
	private Parameters fP;

	/**
	 * Converts a CoreException from validation into its status. The IllegalArgumentException
	 * thrown for a null params or a null logger is not caught and reaches the caller.
	 */
	public IStatus bindParameters(Parameters params) {
		try {
			bindParametersThrows(params);
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Populates {@link #fP}
	 */
	public void bindParametersThrows(Parameters params) throws CoreException {
		// These two checks throw unchecked exceptions instead of going through throwError, so
		// bindParameters does not turn them into a status.
		if (params == null) {
			throw new IllegalArgumentException("parameter params must not be null"); //$NON-NLS-1$
		}
		if (params.Log == null) {
			throw new IllegalArgumentException("parameter logger must not be null"); //$NON-NLS-1$
		}
		// Assigned before the remaining checks because checkExistsFile reads fP.FixFile for its
		// message. fP stays bound even when a later check throws.
		fP = params;
		if (fP.RepositoryLocations == null || fP.RepositoryLocations.length == 0) {
			throwError(Messages.GenerateEclipseFixOp_noOfferingRepoSpecified);
		}
		if (fP.PatchMetadataRepos == null || fP.PatchMetadataRepos.length == 0) {
			throwError(Messages.GenerateEclipseFixOp_noP2MetadataPatchRepoSpecified);
		}
		// Artifact repos are required only when artifacts are copied; when copying is off they may
		// be null and are then not opened.
		if (params.CopyArtifacts.val() && (fP.PatchArtifactRepos == null || fP.PatchArtifactRepos.length == 0)) {
			throwError(Messages.GenerateEclipseFixOp_noP2ArtifactPatchRepoSpecified);
		}
		// The label names the parameter, so the MultiStatus from throwParamError shows which
		// argument was wrong.
		String parameter = NLS.bind(Messages.GenerateEclipseFixOp_parameterName, PARAM_NAME_FIX_FILE);
		checkExistsFile(fP.FixFile, parameter);
		// An existing directory passed as the fix file is rejected here, since checkExistsFile
		// tests only existence.
		if (!fP.FixFile.isFile()) {
			throwParamError(parameter, NLS.bind(Messages.GenerateEclipseFixOp_specifiedFileIsNotAFile, fP.FixFile.getAbsolutePath()));
		}
		parameter = NLS.bind(Messages.GenerateEclipseFixOp_parameterName, PARAM_NAME_DEST_DIR);
		File dir = fP.DestDir;
		// A missing directory is created and then tested for writability. A directory that already
		// exists is accepted without that test.
		checkFileSpecified(dir, parameter);
		if (!dir.exists()) {
			FileUtil.ensureDirectory(dir);
			IStatus status = FileUtil.checkDirectoryExistsAndWritable(dir);
			if (status.matches(IStatus.ERROR)) {
				throwParamError(parameter, status);
			}
		}
	}

	/**
	 * Creates fresh per-run collections, writers and repository group, then runs executeThrows.
	 * The result is OK, the collected problems as a MultiStatus, or the status of the first thrown
	 * CoreException. The finally block disposes the p2 session and empties the group on every
	 * path, including failures.
	 */
	public IStatus execute(IProgressMonitor monitor) {
		fGenSufs = new LinkedList();
		fCopiedArtifactFileKeys = new LinkedHashSet();
		fWrittenReferencedSus = new LinkedHashSet();
		fCicWriter = new CICWriter();
		fCicWriterNoPis = new CICWriter();
		// Only this writer is switched to no-processing-instruction mode; it is the one behind
		// toXML.
		fCicWriterNoPis.setMode(CICWriter.MODE_NO_PROCESSING_INSTRUCTIONS);
		fP2Session = null;
		// The group is named after this class and filled by openCicRepos; offerings are looked up
		// only in it.
		fGroup = new RepositoryGroup(this.getClass().getName());
		try {
			return executeThrows(monitor);
		} catch (CoreException e) {
			return e.getStatus();
		} finally {
			if (fP2Session != null) {
				fP2Session.dispose();
			}
			fGroup.removeAllRepositories();
			fGroup = null;
		}
	}

	private IStatus executeThrows(IProgressMonitor monitor) throws CoreException {
		// Progress is split among opening repositories, locating the offering, indexing and
		// copying the nl directory.
		SubMonitor sm = SubMonitor.convert(monitor, 10);
		String fixPath = fP.FixFile.getAbsolutePath();
		// A null result means the file could not be parsed, and that is reported as an error that
		// ends the run.
		final IFix fix = (IFix) CicParserUtils.getObjectFromFile(fixPath);
		if (fix == null) {
			throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToParseFix, fixPath));
		}
		info(NLS.bind(Messages.GenerateEclipseFixOp_noteUsingFixAt, fixPath));
		openPatchRepos(sm.newChild(1));
		openCicRepos(sm.newChild(1));
		IOffering offering = locateOffering(fixPath, fix, sm.newChild(5));
		// Offerings served from a repository that contains a p2 repository are rejected before any
		// indexing.
		if (offering.getRepository().containsP2Repository(sm.newChild(1))) {
			throwError(NLS.bind(Messages.GenerateEclipseFixOp_noP2OfferingSupportYet, offering));
		}
		// Every unit of every patch metadata repository is indexed at once, and this index must
		// exist before the offering index is built on the next lines.
		fPatchIndex = new P2FeatureBundleIndex(fPatchMetadata.getAllUnits());
		sm.worked(1);
		Collection patchBundleVids = fPatchIndex.getPatchBundleVids();
		if (patchBundleVids.isEmpty()) {
			info(Messages.GenerateEclipseFixOp_noBundlesFoundFixWillBeEmpty);
		}
		fCicIndex = new OfferingEclipseIndex(offering, sm.newChild(2));

		// Checks every p2 patch bundle against the offering. Failures are recorded as errors
		// rather than thrown, so all bundles get checked before the hasErrors test below.
		for (Iterator iterator = patchBundleVids.iterator(); iterator.hasNext();) {
			IVersionedIdentity patchBundle = (IVersionedIdentity) iterator.next();
			fCicIndex.ensureHasBundleAndFeatureInOfferingForPatch(patchBundle);
		}

		// Only non-patch features that share a selector with a superseded bundle come back from
		// getFeatures. suFragment files are already written inside this loop.
		for (Iterator i = fCicIndex.getFeatures().iterator(); i.hasNext();) {
			CicFeatureData cicFeature = (CicFeatureData) i.next();
			processCicFeature(cicFeature);
		}
		// Errors from checking or feature processing stop the run before the assembly and the fix
		// copy are written; suFragment files written in the loop are left in place.
		if (hasErrors()) {
			return collectErrorsAndWarnings();
		}

		// Runs after all features are processed, because the assembly lists the fragments that the
		// feature loop collected in fGenSufs.
		writeFixFiles(fix);
		copyNlFiles(nlDir(fix.getIdentity().getId()), sm.newChild(1));

		// Problems recorded during writing, such as failed artifact copies, still fail the run
		// even though the files were written.
		if (hasErrors()) {
			return collectErrorsAndWarnings();
		}
		return Status.OK_STATUS;
	}

	/**
	 * execute resets the session to null, so each run gets a new session, which execute disposes
	 * when it ends.
	 */
	private void openPatchRepos(IProgressMonitor monitor) throws CoreException {
		if (fP2Session == null) {
			fP2Session = CicP2Artifacts.getDefault().getP2ArtifactSession();
		}
		SubMonitor sm = SubMonitor.convert(monitor, 2);
		openPatchMetadataRepos(sm.newChild(1));
		// Artifact repositories are optional at this point; binding already guaranteed they exist
		// when CopyArtifacts is on.
		if (fP.PatchArtifactRepos != null) {
			openPatchArtifactRepos(sm.newChild(1));
		}
	}

	/**
	 * Opens every metadata repository by URI at one tick each. The first repository that fails to
	 * open throws and ends the run; the rest are then combined into one locator.
	 */
	private void openPatchMetadataRepos(IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, fP.PatchMetadataRepos.length);
		ArrayList list = new ArrayList(fP.PatchMetadataRepos.length);
		for (int i = 0; i < fP.PatchMetadataRepos.length; i++) {
			P2Repo repo = fP.PatchMetadataRepos[i];
			list.add(fP2Session.openExistingMetadataSource(repo.getUri(), sm.newChild(1)));
			info(NLS.bind(Messages.GenerateEclipseFixOp_openedPatchMetadataRepoAt, repo.getLocation()));
		}
		fPatchMetadata = new AggregateP2Locator((IP2MetadataSource[]) list.toArray(new IP2MetadataSource[list.size()]));
	}

	/**
	 * Same pattern as the metadata repositories: each URI is opened in order, and the sources are
	 * combined into one locator that copyArtifactFile queries.
	 */
	private void openPatchArtifactRepos(IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, fP.PatchArtifactRepos.length);
		ArrayList list = new ArrayList(fP.PatchArtifactRepos.length);
		for (int i = 0; i < fP.PatchArtifactRepos.length; i++) {
			P2Repo repo = fP.PatchArtifactRepos[i];
			list.add(fP2Session.openExistingArtifactSource(repo.getUri(), sm.newChild(1)));
			info(NLS.bind(Messages.GenerateEclipseFixOp_openedPatchArtifactRepoAt, repo.getLocation()));
		}
		fPatchArtifacts = new AggregateArtifactLocator((IP2ArtifactSource[]) list.toArray(new IP2ArtifactSource[list.size()]), false);
	}

	/**
	 * Each location is opened into fGroup. The first result with error severity is thrown as is,
	 * so later locations are not opened.
	 */
	private void openCicRepos(IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, fP.RepositoryLocations.length);
		for (int i = 0; i < fP.RepositoryLocations.length; i++) {
			String location = fP.RepositoryLocations[i];
			IStatus s = RepositoryManager.getInstance().openAsService(fGroup, location, sm.newChild(1));
			if (s.matches(IStatus.ERROR)) {
				throw new CoreException(s);
			}
			info(NLS.bind(Messages.GenerateEclipseFixOp_openedRepositoryForOfferingToBePatched, location));
		}
	}

	/**
	 * MultiStatus takes the highest severity among its children, so the result is an error
	 * whenever any collected status is one, despite the OK code passed in.
	 */
	private IStatus collectErrorsAndWarnings() {
		IStatus children[] = (IStatus[]) fErrorsOrWarnings.toArray(new IStatus[fErrorsOrWarnings.size()]);
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, children, Messages.GenerateEclipseFixOp_operationFailed, null);
		return ms;
	}

	/**
	 * Swaps the qualifier for the literal "qualifier": 1.0.0.v2020 gives 1.0.0.qualifier, and a
	 * version that already has that qualifier is returned as is.
	 */
	private Version makeQualifierVersion(Version version) {
		if ("qualifier".equals(version.getQualifier())) { //$NON-NLS-1$
			return version;
		} else {
			return new Version(version.getMajor(), version.getMinor(), version.getMicro(), "qualifier"); //$NON-NLS-1$
		}
	}

	/**
	 * The assembly is written first and the fix copy second; both replace any existing file of the
	 * same name.
	 */
	private void writeFixFiles(IFix fix) throws CoreException {
		writeAssemblyFile(fix);
		writeFixFile(fix);
	}

	/**
	 * FIXMEZZ: if file fixId.fix already exists, copy it to another file and
	 * change the from address of the copied fix to that copy. I.e. never
	 * overwrite existing files.
	 */
	private void writeFixFile(IFix fix) throws CoreException {
		// The fix is copied byte for byte from the input file, not re-serialized, and is named
		// after the fix id.
		File file = metadataFile(fix.getIdentity().getId(), ".fix"); //$NON-NLS-1$
		deleteToOverwrite(file);
		try {
			FileUtil.copyFile(fP.FixFile, file);
			result(NLS.bind(Messages.GenerateEclipseFixOp_wroteFixTo, file.getAbsolutePath()));
		} catch (IOException e) {
			throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToWriteFixTo, file.getAbsolutePath()), e);
		}
	}

	private void writeAssemblyFile(IFix fix) throws CoreException {
		// An assembly file named after the fix's assembly id and placed beside the fix file is
		// parsed and extended when it exists. Otherwise a new assembly is created with the fix's
		// assembly version turned into a qualifier version.
		File assemblyInputFile = new File(fP.FixFile.getParentFile(), fix.getAssemblyId().getId() + ".assembly"); //$NON-NLS-1$
		ICicModelFactory f = CicFactory.getInstance();

		//
		// prepare main assembly
		//
		IAssembly assembly = null;
		{
			if (assemblyInputFile.exists()) {
				assembly = (IAssembly) CicParserUtils.getObjectFromFile(assemblyInputFile.getAbsolutePath());
				if (assembly == null) {
					throwError(NLS.bind(Messages.CreateEclipseFixOp_failedToParseAssemblySeeLogForMoreInfo, assemblyInputFile.getAbsolutePath()));
				}
			} else {
				assembly = f.createAssembly(fix.getAssemblyId(), makeQualifierVersion(fix.getAssemblyVersion()));
			}
			assembly.getSelector(new SimpleIdentity("fixSelector"), true); //$NON-NLS-1$
			// Every fragment generated during feature processing is added as an included
			// suFragment; an empty fGenSufs yields an assembly with no such children.
			for (Iterator iterator = fGenSufs.iterator(); iterator.hasNext();) {
				ISuFragment suf = (ISuFragment) iterator.next();
				IIncludedSuFragment isuf = f.createIncludedSuFragment(suf);
				assembly.addChild(isuf);
			}
		}
		CICWriter w = new CICWriter();
		// The output file name comes from the assembly's own identity, so a parsed input assembly
		// keeps the id it was written with.
		File file = metadataFile(assembly.getIdentity().getId(), ".assembly"); //$NON-NLS-1$
		deleteToOverwrite(file);
		try {
			w.write(assembly, file);
			result(NLS.bind(Messages.GenerateEclipseFixOp_wroteMainAssemblyTo, file.getAbsolutePath()));
		} catch (IOException e) {
			throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToWriteMainAssemblyTo, file.getAbsolutePath()), e);
		}
	}

	/**
	 * Copies only when CopyNlDir is on and an nl directory sits beside the fix file. A missing
	 * directory is skipped quietly, while a copy failure throws and ends the run.
	 */
	private void copyNlFiles(File dest, IProgressMonitor monitor) throws CoreException {
		if (fP.CopyNlDir.val()) {
			File nl = new File(fP.FixFile.getParentFile(), "nl"); //$NON-NLS-1$
			if (nl.exists() && nl.isDirectory()) {
				try {
					FileUtil.copyDir(nl, dest, monitor);
					result(NLS.bind(Messages.GenerateEclipseFixOp_copiedNlDirectoryFromTo, nl.getAbsolutePath(), dest.getAbsolutePath()));
				} catch (IOException e) {
					throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToCopyNlDirectoryFromTo, nl.getAbsolutePath(), dest.getAbsolutePath()), e);
				}
			}
		}
	}

	/**
	 * Feature patches the offering already has for this feature produce a warning that lists them,
	 * and the feature is then processed the same way as one without them.
	 */
	private void processCicFeature(CicFeatureData cicFeature) {
		Collection cicFeaturePatches = fCicIndex.getFeaturePatchesFor(cicFeature.getFeatureData());
		if (cicFeaturePatches.isEmpty()) {
			processSimpleFeaturePatch(cicFeature);
		} else {
			String msgs[] = toFeaturePatchMessages(cicFeaturePatches);
			warning(
				NLS.bind(Messages.CreateEclipseFixOp_existingFeaturePatchesNotTakenIntoAccount, toVersionedIdentity(cicFeature.getFeatureData())), msgs);
			processSimpleFeaturePatch(cicFeature);
		}
	}

	/**
	 * Looks up the p2 feature patches that apply to this feature's id and version. With none, it
	 * reports an error only when the feature has superseded bundles. With some, every bundle of
	 * the feature must be replaced by a newer bundle from one of those patches, or the whole
	 * feature is skipped with errors.
	 */
	private void processSimpleFeaturePatch(CicFeatureData cicFeature) {
		IVersionedIdentity vidFeature = toVersionedIdentity(cicFeature.getFeatureData());
		Collection featureBundles = fCicIndex.getBundlesOfFeature(cicFeature);
		Collection featurePatchVids = fPatchIndex.getFeaturePatchVidsForFeature(vidFeature);
		if (featurePatchVids.isEmpty()) {
			if (featureBundles.isEmpty()) {
				return;
			}
			String msgs[] = toBundleMessages(featureBundles);
			error(NLS.bind(Messages.GenerateEclipseFixOp_noFeaturePatchProvidedFor, vidFeature), msgs);
			return;
		}
		//verify that patch bundles are included in the patched feature
		Map allPatchIncluded = new LinkedHashMap();
		for (Iterator iterator = featurePatchVids.iterator(); iterator.hasNext();) {
			IVersionedIdentity featurePatchVid = (IVersionedIdentity) iterator.next();
			Collection includedBundleVids = fPatchIndex.getIncludedBundles(featurePatchVid);
			for (Iterator j = includedBundleVids.iterator(); j.hasNext();) {
				IVersionedIdentity bundleVid = (IVersionedIdentity) j.next();
				MapListUtil.addMapList(allPatchIncluded, COLLECTION_FACTORY, bundleVid.getIdentity().getId(), bundleVid);
			}
		}
		// Copied so that removing matched bundles does not alter the index's collection. Example:
		// bundles a_1.0 and b_1.0, with patches changing only a to 1.1, leave b_1.0 here, and that
		// raises the error below.
		LinkedHashSet unpatchedBundles = new LinkedHashSet(featureBundles);
		for (Iterator iterator = unpatchedBundles.iterator(); iterator.hasNext();) {
			IVersionedIdentity bundle = (IVersionedIdentity) iterator.next();
			if (hasPatchBundle(bundle, MapListUtil.getMapListEmptyIfNone(allPatchIncluded, bundle.getIdentity().getId()))) {
				iterator.remove();
			}
		}
		if (!unpatchedBundles.isEmpty()) {
			String msgs[] = toBundleMessages(unpatchedBundles);
			error(NLS.bind(Messages.GenerateEclipseFixOp_bundlesAreNotIncludedByAnyFeaturePatchForFeature, vidFeature), msgs);
			String featureMsgs[] = toFeaturePatchMessages(featurePatchVids);
			error(NLS.bind(Messages.GenerateEclipseFixOp_skipGeneratingContentForFollowingFeaturePatchesOfFeature, vidFeature), featureMsgs);
			return;
		}
		// Each applicable feature patch gets its own suFragment.
		for (Iterator iterator = featurePatchVids.iterator(); iterator.hasNext();) {
			IVersionedIdentity featurePatchVid = (IVersionedIdentity) iterator.next();
			processSimpleFeaturePatch(cicFeature, featurePatchVid);
		}
	}

	/**
	 * True when some candidate has a strictly higher version; an equal version does not count. The
	 * assert relies on the candidates having been grouped by this bundle's id.
	 */
	private boolean hasPatchBundle(IVersionedIdentity bundleVid, Collection patchBundleVids) {
		for (Iterator iterator = patchBundleVids.iterator(); iterator.hasNext();) {
			IVersionedIdentity patchBundleVid = (IVersionedIdentity) iterator.next();
			assert bundleVid.getIdentity().equals(patchBundleVid.getIdentity());
			if (patchBundleVid.getVersion().compareTo(bundleVid.getVersion()) > 0) {
				return true;
			}
		}
		return false;
	}

	private void processSimpleFeaturePatch(CicFeatureData cicFeature, IVersionedIdentity providedFeaturePatchVid) {
		// The parent container of the feature IU decides what happens: a shareable unit gets a
		// fragment, a suFragment parent is reported as a logged error, and any other container is
		// passed over without a message.
		IInstallableUnitContainer iuContainer = cicFeature.getIU().getParent();
		if (iuContainer instanceof IShareableUnit) {
			IShareableUnit su = (IShareableUnit) iuContainer;
			processSimpleFeaturePatchForSU(su, cicFeature, providedFeaturePatchVid);
		} else if (iuContainer instanceof ISuFragment) {
			ISuFragment suFragment = (ISuFragment) iuContainer;
			error(NLS.bind(Messages.GenerateEclipseFixOp_unexpectedFeatureInSuFragmentWithApplicablePatch, new Object[] {
					toVersionedIdentity(cicFeature.getFeatureData()), formatIDAndVersion(suFragment), providedFeaturePatchVid}), true);
		}
	}

	/**
	 * A leading dot is dropped, so ".fix" and "fix" both give metadata/<id>.fix under DestDir.
	 */
	private File metadataFile(String id, String extension) {
		if (extension.startsWith(".")) { //$NON-NLS-1$
			extension = extension.substring(1);
		}
		File file = new File(fP.DestDir, NLS.bind(FILE_PATTERN_GENERATED_METADATA, id, extension));
		return file;
	}

	private File nlDir(String fixId) {
		File file = new File(fP.DestDir, NLS.bind(FILE_PATTERN_COPIED_NL, fixId));
		return file;
	}

	/**
	 * For example, identity com.x, version 1.0.0 and ".su" give references/com.x_1.0.0.su, using
	 * whatever text the identity and version produce when bound.
	 */
	private File referencedFile(IIdentity id, Version version, String extension) {
		if (extension.startsWith(".")) { //$NON-NLS-1$
			extension = extension.substring(1);
		}
		File file = new File(fP.DestDir, NLS.bind(FILE_PATTERN_REFERENCED_METADATA, new Object[] { id, version, extension}));
		return file;
	}

	/**
	 * The unique path keeps artifacts with different keys from overwriting one another under
	 * artifacts/.
	 */
	private File artifactFile(IArtifactKey key) {
		IPath path = ArtifactToPathUtil.getUniquePath(key);
		File file = new File(fP.DestDir, NLS.bind(FILE_PATTERN_COPIED_ARTIFACTS, path));
		return file;
	}

	/**
	 * Order matters: writing the fragment also parses it back, records it for the assembly and
	 * copies its artifacts, and the referenced SU is copied afterwards.
	 */
	private void processSimpleFeaturePatchForSU(IShareableUnit su, CicFeatureData cicFeature, IVersionedIdentity providedFeaturePatchVid) {
		SuFragmentForEclipsePatch suf = genSufForSimpleFeaturePatch(su, cicFeature, providedFeaturePatchVid);
		writeSuFragment(suf);
		writeReferencedSu(su);
	}

	private void writeSuFragment(SuFragmentForEclipsePatch suf) {
		// The "Id" property holds the composed fragment id set in
		// genSufForSimpleFeaturePatchCreate.
		File file = metadataFile((String) suf.get("Id"), ".suFragment"); //$NON-NLS-1$
		try {
			ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
			ITemplate template = SuFragmentForEclipsePatch.loadTemplate(engine);
			// The template is expanded against the fragment's properties and children maps.
			ITemplateBinding binding = engine.createBinding(template, suf);
			IXMLModel expanded = engine.expand(binding);
			deleteToOverwrite(file);
			writeContent(expanded, file);
		} catch (CoreException e) {
			error(e);
		}
	}

	/**
	 * Writes each shareable unit at most once per run, and only when CopyReferencedSUs is on. A
	 * failed write is logged and the unit is not marked, so a later feature in the same unit tries
	 * again.
	 */
	private void writeReferencedSu(IShareableUnit su) {
		if (!fP.CopyReferencedSUs.val()) {
			return;
		}
		if (fWrittenReferencedSus.contains(su)) {
			return;
		}
		File file = referencedFile(su.getIdentity(), su.getVersion(), ".su"); //$NON-NLS-1$
		deleteToOverwrite(file);
		try {
			fCicWriter.write(su, file);
			fWrittenReferencedSus.add(su);
			//TIMEPASS: may also write sufs for referenced sufs... we don't do this for now
		} catch (IOException e) {
			error(NLS.bind(Messages.GenerateEclipseFixOp_failedToWriteTo, file.getAbsolutePath()), e, true);
		}
	}

	/**
	 * deletes the file if it exists
	 * creates the parent directories if needed
	 */
	private void deleteToOverwrite(File file) {
		// The result of delete is not checked; the parent directories are created either way.
		if (file.exists()) {
			file.delete();
		}
		FileUtil.ensureDestinationDirectory(file);
	}

	/**
	 * Parses the serialized text as UTF-8 with build data included. Any exception, including the
	 * CoreException thrown for an error status inside the try, is wrapped into one error status
	 * that names the path.
	 */
	private IContent checkCanParseAsIContent(String path, String str) throws CoreException {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("UTF8")); //$NON-NLS-1$
			CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
			parser.setIncludeBuildData(true);
			IContent c = parser.parse(in, path);
			IStatus s = parser.getStatus();
			if (s.matches(IStatus.ERROR)) {
				throw new CoreException(s);
			}
			return c;
		} catch (Exception e) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(NLS.bind(Messages.GenerateEclipseFixOp_fileCouldNotBeParsedAsMetadata, path), e));
		}

	}

	/**
	 * Serializes the model, writes its UTF-8 bytes to the file, closes both streams and throws if
	 * any step failed. It then parses the same text back. A parsed suFragment, not the template
	 * model, is what is stored for the assembly and used to find artifacts.
	 */
	private void writeContent(IXMLModel model, File output) throws CoreException {
		assert model != null;
		IXMLSerializer serializer = CicXMLCore.getDefault().getSerializer(true, false);
		serializer.setLineDelimiter(Logger.NEWLINE);
		String ser = serializer.serialize(model);

		FileOutputStream fout = null;
		ByteArrayInputStream bin = null;
		// Only one exception is kept; it is thrown after both streams are closed so a failed write
		// never leaves a stream open.
		Exception exception = null;
		try {
			bin = new ByteArrayInputStream(ser.getBytes("UTF8")); //$NON-NLS-1$
			fout = new FileOutputStream(output);
			FileUtility.copyStream(bin, fout);
		} catch (UnsupportedEncodingException e) {
			exception = e;
		} catch (FileNotFoundException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		} finally {
			if (fout != null) {
				FileUtility.safeStreamClose(fout);
				fout = null;
			}
			if (bin != null) {
				FileUtility.safeStreamClose(bin);
				bin = null;
			}
		}
		if (exception != null) {
			throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToWriteMetadataTo, output.getAbsolutePath()), exception);
		}
		result(NLS.bind(Messages.GenerateEclipseFixOp_wroteMetadataTo, output.getAbsolutePath()));
		//parse the output as sanity test
		IContent c = checkCanParseAsIContent(output.getAbsolutePath(), ser);
		//preserve the suffragment for later combining others into an assembly
		if (c instanceof ISuFragment) {
			ISuFragment suf = (ISuFragment) c;
			fGenSufs.add(suf);
			// Artifacts are copied as soon as each fragment is written, with no progress
			// reporting.
			copyArtifactFiles(suf, new NullProgressMonitor());
		}
	}

	/**
	 * Gathers artifacts only when CopyArtifacts is on; the monitor is completed either way.
	 */
	private void copyArtifactFiles(IInstallableUnitContainer iuc, IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, 1);
		if (fP.CopyArtifacts.val()) {
			List artifacts = gatherArtifacts(iuc);
			copyArtifactFiles(artifacts, sm.newChild(1));
		}
		sm.done();
	}

	private void copyArtifactFiles(List artifacts, IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, artifacts.size());
		for (Iterator iterator = artifacts.iterator(); iterator.hasNext();) {
			IArtifact artifact = (IArtifact) iterator.next();
			copyArtifactFile(artifact, sm.newChild(1));
		}
	}

	/**
	 * Skips keys already copied this run and keys that cannot be turned into p2 keys, without any
	 * message. It takes the first p2 descriptor found and downloads it into DestDir. A missing
	 * descriptor or a failed download is recorded as a logged error, and the copy is not thrown.
	 */
	private void copyArtifactFile(IArtifact artifact, IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, 1);
		try {
			IArtifactKey key = artifact.getKey();
			if (fCopiedArtifactFileKeys.contains(key)) {
				return;
			}
			IP2ArtifactKey p2Key = P2Tools.toP2ArtifactKey(key);
			if (p2Key == null) {
				return;
			}
			IP2ArtifactDescriptor[] descriptors = fPatchArtifacts.getDescriptors(p2Key);
			// A null or empty descriptor array is treated as having no descriptor; with several,
			// only the first is used.
			IP2ArtifactDescriptor descriptor = descriptors == null || descriptors.length <= 0 ? null : descriptors[0];
			if (descriptor == null) {
				error(NLS.bind(Messages.GenerateEclipseFixOp_failedToCopyPatchArtifactNoP2DescriptorFound, artifact.toUserString()), true);
				return;
			}
			File file = artifactFile(key);
			deleteToOverwrite(file);
			IStatus status = fPatchArtifacts.getArtifact(descriptor, file, sm.newChild(1));
			if (status.matches(IStatus.ERROR)) {
				MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, new IStatus[] { status }, NLS.bind(
					Messages.GenerateEclipseFixOp_failedToCopyPatchArtifact, artifact.toUserString()), null);
				error(ms, true);
				return;
			}
			// The key is recorded only after a successful download, so a failed artifact is tried
			// again if another fragment lists it.
			fCopiedArtifactFileKeys.add(key);
		} finally {
			sm.done();
		}
	}

	/**
	 * Collects every artifact of every IU in the container, in callback order; the capacity
	 * assumes about two per IU.
	 */
	private static List gatherArtifacts(IInstallableUnitContainer iuc) {
		final List ius = iuc.getInstallableUnits();
		final ArrayList artifacts = new ArrayList(ius.size() * 2);
		ArtifactCollectUtils.doIuArtifacts(null, ius, new ArtifactCollectUtils.IuArtifactCallback() {
			public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
				artifacts.add(artifact);
			}
		});
		return artifacts;
	}

	private SuFragmentForEclipsePatch genSufForSimpleFeaturePatch(IShareableUnit su, CicFeatureData cicFeature, IVersionedIdentity providedFeaturePatchVid) {
		// The fragment id is the SU identity's string form joined by an underscore to the feature
		// patch id, and the version is the patch version. An SU identity printing as com.x and a
		// patch p.patch 1.0.1 give com.x_p.patch at 1.0.1.
		IVersionedIdentity sufIdv = new SimpleVersionedIdentity(new SimpleIdentity(su.getIdentity().toString() + "_" + providedFeaturePatchVid.getIdentity().getId()), //$NON-NLS-1$
				providedFeaturePatchVid.getVersion());
		SuFragmentForEclipsePatch suf = genSufForSimpleFeaturePatchCreate(sufIdv);
		//
		// target SU properties
		//
		suf.properties.put("TargetSuId", su.getIdentity().getId()); //$NON-NLS-1$
		// The target SU tolerance is pinned to the SU's own version.
		suf.properties.put("TargetSuTolerance", "[" + su.getVersion() + "," + su.getVersion() + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The feature IU's selector expression is reused, so the fragment is selected under the
		// same condition as the feature it patches.
		suf.properties.put("TargetSuSelectedBy", cicFeature.getIU().getExpression().toString()); //$NON-NLS-1$

		//
		// add children to this fragment
		//
		genSufForSimpleFeaturePatchAddChildren(suf, cicFeature, providedFeaturePatchVid);
		return suf;
	}

	/**
	 * Receives the composed fragment identity from genSufForSimpleFeaturePatch, and the Id and
	 * Version properties come from it.
	 */
	private SuFragmentForEclipsePatch genSufForSimpleFeaturePatchCreate(IVersionedIdentity providedFeaturePatchVid) {
		SuFragmentForEclipsePatch suf = new SuFragmentForEclipsePatch();
		suf.properties.put("Id", providedFeaturePatchVid.getIdentity().getId()); //$NON-NLS-1$
		suf.properties.put("Version", providedFeaturePatchVid.getVersion().toString()); //$NON-NLS-1$
		return suf;
	}

	/**
	 * FeaturePatchIUs always holds exactly one entry, which pairs the patch id and version with
	 * the patched feature's id and version. PatchedBundleIUs holds one entry per bundle the patch
	 * changes, with the zipped flag taken from the p2 bundle unit.
	 */
	private void genSufForSimpleFeaturePatchAddChildren(SuFragmentForEclipsePatch suf, CicFeatureData cicFeature, IVersionedIdentity providedFeaturePatchVid) {
		//####### PATCHED FEATURE PATCH IU ###########################################
		//reference to the feature patch IU this SUF is generated for
		suf.children.put(
					"FeaturePatchIUs", //$NON-NLS-1$
					Collections.singletonList(new SuFragmentForEclipsePatch.FeaturePatchIU(
							providedFeaturePatchVid.getIdentity().getId(),
							providedFeaturePatchVid.getVersion().toString(),
							cicFeature.getFeatureData().getId(),
							cicFeature.getFeatureData().getVersion().toString())));

		//####### PATCHED BUNDLE IUS ##################################################
		Collection includedBundleVids = fPatchIndex.getIncludedBundles(providedFeaturePatchVid);
		ArrayList bundleIUs = new ArrayList(includedBundleVids.size());
		for (Iterator iterator = includedBundleVids.iterator(); iterator.hasNext();) {
			IVersionedIdentity vid = (IVersionedIdentity) iterator.next();
			// Looked up by the exact version named in the patch's changed-to requirement, so that
			// bundle must be among the indexed patch metadata.
			IP2InstallUnit p2Bundle = fPatchIndex.getPatchBundle(vid);
			assert p2Bundle != null;

			bundleIUs.add(new SuFragmentForEclipsePatch.PatchBundleIU(p2Bundle.getId(), p2Bundle.getVersionStr(), p2Bundle.isZipped()));
		}
		suf.children.put("PatchedBundleIUs", bundleIUs); //$NON-NLS-1$

	}

	private String[] toBundleMessages(Collection bundles) {
		return toMessages(Messages.GenerateEclipseFixOp_bundle, bundles);
	}

	private String[] toFeaturePatchMessages(Collection featurePatches) {
		return toMessages(Messages.GenerateEclipseFixOp_featurePatch, featurePatches);
	}

	private String[] toFeatureMessages(Collection featurePatches) {
		return toMessages(Messages.CreateEclipseFixOp_feature, featurePatches);
	}

	/**
	 * Binds each item into the message pattern and keeps the collection's order; an empty
	 * collection gives an empty array.
	 */
	private String[] toMessages(String key, Collection list) {
		ArrayList msgs = new ArrayList(list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object item = iterator.next();
			msgs.add(NLS.bind(key, item));
		}
		return (String[]) msgs.toArray(new String[msgs.size()]);
	}

	/**
	 * Sorts p2 units into bundles, feature-group units and feature jars. Only feature groups that
	 * are install-unit patches are kept; other feature groups are skipped with a verbose message.
	 * It then maps each patched feature to its patches, with ids stripped of their feature-group
	 * segments so they match the feature ids in the offering.
	 */
	public class P2FeatureBundleIndex {
		/**
		 * Bundle id to the set of bundle units with that id, so several versions of one bundle can
		 * be indexed together.
		 */
		private final Map bundlesById;
		private final Map bundlesByVid;
		/**
		 * Feature patches keyed by their id without feature-group segments and by their version.
		 */
		private final Map fgPatchesByNormalizedVid;
		private final Map featureJarsByVid;
		private final Map bundleVidToFeaturesVid;
		private final Map featureVidToPatchVid;

		public P2FeatureBundleIndex(IP2InstallUnit[] units) {
			this.bundlesByVid = new LinkedHashMap(units.length);
			this.bundlesById = new LinkedHashMap(units.length);
			Map fgs = new LinkedHashMap(units.length);
			Map fjars = new LinkedHashMap(units.length);
			for (int i = 0; i < units.length; i++) {
				IP2InstallUnit unit = units[i];
				if (P2Tools.isBundleIU(unit)) {
					bundlesByVid.put(toVersionedIdentity(unit), unit);
					MapListUtil.addMapList(bundlesById, COLLECTION_FACTORY, unit.getId(), unit);
				} else if (P2Tools.isEclipseFeature(unit)) {
					if (unit instanceof IP2InstallUnitPatch) {
						// Keys use the stripped id so that lookups with feature-patch vids taken
						// from featureVidToPatchVid find the same entry.
						fgs.put(toVersionedIdentity(P2Tools.stripFeatureGroupSegments(unit.getId()), unit.getVersionStr()), unit);
					} else {
						verbose(NLS.bind(Messages.GenerateEclipseFixOp_skippingFeature, unit));
					}
				} else if (P2Tools.isFeatureJar(unit)) {
					fjars.put(toVersionedIdentity(unit), unit);
				}
			}
			// Copied into the field so that patches without a usable life-cycle requirement can be
			// removed while iterating.
			this.fgPatchesByNormalizedVid = new LinkedHashMap(fgs);
			this.featureJarsByVid = new LinkedHashMap(fjars);
			this.bundleVidToFeaturesVid = new HashMap(bundlesByVid.size());
			this.featureVidToPatchVid = new HashMap(fgPatchesByNormalizedVid.size());
			for (Iterator iterator = fgPatchesByNormalizedVid.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				IVersionedIdentity patchVid = (IVersionedIdentity) entry.getKey();
				IP2InstallUnitPatch patch = (IP2InstallUnitPatch) entry.getValue();
				IP2Require[] changedTos = patch.getChangedToRequirements();
				// The life-cycle requirement names the feature the patch applies to. It must be an
				// IU requirement with a strict version range; otherwise the patch is dropped with
				// a warning.
				IVersionedIdentity appliesToFeatureVid = getRequiredIUVid(patch.getLifeCycle());
				if (appliesToFeatureVid == null) {
					warning(NLS.bind(Messages.GenerateEclipseFixOp_skippingP2FeaturePatchMissingLifeCycle, patch));
					iterator.remove();
					continue;
				}
				// Stripped the same way as patch ids, so the key matches the feature vid that
				// processSimpleFeaturePatch looks up.
				appliesToFeatureVid = new SimpleVersionedIdentity(
					new SimpleIdentity(P2Tools.stripFeatureGroupSegments(appliesToFeatureVid.getIdentity().getId())),
					appliesToFeatureVid.getVersion());
				MapListUtil.addMapList(featureVidToPatchVid, COLLECTION_FACTORY, appliesToFeatureVid, patchVid);

				for (int j = 0; j < changedTos.length; j++) {
					IVersionedIdentity changedToBundleVid = getRequiredIUVid(changedTos[j]);
					if (changedToBundleVid != null) {
						MapListUtil.addMapList(bundleVidToFeaturesVid, COLLECTION_FACTORY, changedToBundleVid, patchVid);
					}
				}
			}
		}

		/**
		 * True when at least one feature jar unit was indexed.
		 */
		public boolean dummy() {
			if (featureJarsByVid.size() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Takes the normalized vid used as a key in fgPatchesByNormalizedVid; an unknown vid gives
		 * null.
		 */
		private IP2InstallUnitPatch getFeaturePatch(IVersionedIdentity featurePatchVid) {
			return (IP2InstallUnitPatch) fgPatchesByNormalizedVid.get(featurePatchVid);
		}

		/**
		 * @param featurePatchVid
		 * @return identities of the bundles changed by the feature patch
		 */
		public Collection getIncludedBundles(IVersionedIdentity featurePatchVid) {
			// An unknown patch vid yields an empty list instead of null.
			IP2InstallUnitPatch patch = getFeaturePatch(featurePatchVid);
			if (patch == null) {
				return Collections.EMPTY_LIST;
			}
			return getIncludedBundles(patch);
		}

		/**
		 * Keeps only changed-to requirements that resolve to a single exact IU version.
		 */
		private Collection getIncludedBundles(IP2InstallUnitPatch patch) {
			IP2Require[] changedTos = patch.getChangedToRequirements();
			ArrayList list = new ArrayList(changedTos.length);
			for (int j = 0; j < changedTos.length; j++) {
				IVersionedIdentity changedToBundleVid = getRequiredIUVid(changedTos[j]);
				if (changedToBundleVid != null) {
					list.add(changedToBundleVid);
				}
			}
			return Collections.unmodifiableList(list);
		}

		/**
		 * 
		 * @param changedTo
		 * @return null if not possible to interpret changedTo as an IU
		 */
		private IVersionedIdentity getRequiredIUVid(IP2Require changedTo) {
			if (changedTo == null) {
				return null;
			}
			if (!P2Tools.hasNamespace(changedTo, "org.eclipse.equinox.p2.iu")) { //$NON-NLS-1$
				return null;
			}
			Version version = getStrictVersion(changedTo.getRange());
			if (Version.emptyVersion.equals(version)) {
				return null;
			}
			return toVersionedIdentity(changedTo.getName(), version.toString());
		}

		/**
		 * @param feature
		 * @return all recorded feature/patches for the provided feature
		 */
		public Collection getFeaturePatchVidsForFeature(IVersionedIdentity feature) {
			// The argument must use the stripped feature id to match the keys built in the
			// constructor.
			return Collections.unmodifiableCollection(MapListUtil.getMapListEmptyIfNone(featureVidToPatchVid, feature));
		}

		/**
		 * Identities of every bundle unit in the patch metadata, in the order the units were read.
		 */
		public Collection getPatchBundleVids() {
			return Collections.unmodifiableCollection(bundlesByVid.keySet());
		}

		public Collection getPatchBundleWithId(String id) {
			return Collections.unmodifiableCollection(MapListUtil.getMapListEmptyIfNone(bundlesById, id));
		}

		public IP2InstallUnit getPatchBundle(IVersionedIdentity vid) {
			return (IP2InstallUnit) bundlesByVid.get(vid);
		}
	}

	/**
	 * The version string is parsed by the OSGi Version constructor, which rejects strings that are
	 * not valid versions.
	 */
	private static IVersionedIdentity toVersionedIdentity(IP2InstallUnit unit) {
		return toVersionedIdentity(unit.getId(), unit.getVersionStr());
	}

	private static IVersionedIdentity toVersionedIdentity(String id, String version) {
		return new SimpleVersionedIdentity(new SimpleIdentity(id), new Version(version));
	}

	/**
	 * Only error severity counts, so warnings alone never stop a run.
	 */
	private boolean hasErrors() {
		for (Iterator iterator = fErrorsOrWarnings.iterator(); iterator.hasNext();) {
			IStatus status = (IStatus) iterator.next();
			if (status.matches(IStatus.ERROR)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every applicable offering must exist in the opened repositories, or getApplicableOfferings
	 * throws. Only the first one shapes the content; the others are only mentioned in a log
	 * message.
	 */
	private IOffering locateOffering(String fixPath, IFix fix, IProgressMonitor monitor) throws CoreException {
		IVersionedIdentity[] applicables = getApplicableVersionedIdentity(fixPath, fix);
		IOffering[] offerings = getApplicableOfferings(applicables, monitor);
		if (offerings.length == 0) {
			throwError(Messages.GenerateEclipseFixOp_noApplicableOfferingsFound);
		}
		info(NLS.bind(Messages.GenerateEclipseFixOp_confirmFixContentBasedOnOffering, formatIDAndVersion(offerings[0])));
		// Runs after offerings proved non-empty, so the fix has at least one applicable entry for
		// appliesToMoreThanOneOffering to read.
		if (appliesToMoreThanOneOffering(fix)) {
			info(NLS.bind(Messages.GenerateEclipseFixOp_otherApplicableOfferingsMustBeAligned, formatIDAndVersion(offerings[0])));
		}
		return offerings[0];
	}

	/**
	 * Entries whose tolerance is not one exact version are left out; if that removes all of them,
	 * locateOffering reports that no applicable offering was found.
	 */
	private IVersionedIdentity[] getApplicableVersionedIdentity(String fixPath, IFix fix) {
		List list = new ArrayList();
		for (Iterator iterator = fix.getApplicableOfferings().iterator(); iterator.hasNext();) {
			IFixApplicableOffering applicableOffering = (IFixApplicableOffering) iterator.next();
			Version version = getTheApplicableVersion(applicableOffering);
			if (version == null) {
				continue;
			}
			list.add(new SimpleVersionedIdentity(applicableOffering.getIdentity(), version));
		}
		return (IVersionedIdentity[]) list.toArray(new IVersionedIdentity[list.size()]);
	}

	/**
	 * Only a range with equal ends that includes both of them counts: [1.0.0,1.0.0] gives 1.0.0,
	 * and (1.0.0,1.0.0] gives null.
	 */
	private static Version getTheApplicableVersion(IFixApplicableOffering applicable) {
		VersionRange r = applicable.getTolerance();
		Version theVersion = null;
		if (r.getMaximum().equals(r.getMinimum()) && r.getIncludeMaximum() && r.getIncludeMinimum()) {
			theVersion = r.getMaximum();
		}
		return theVersion;
	}

	/**
	 * True with more than one applicable entry, or with one entry whose tolerance is not strict.
	 * Assumes the list is non-empty.
	 */
	private boolean appliesToMoreThanOneOffering(IFix fix) {
		List applicables = fix.getApplicableOfferings();
		if (applicables.size() > 1) {
			return true;
		}
		IFixApplicableOffering applicableOffering = ((IFixApplicableOffering) applicables.get(0));
		return !isStrictRange(applicableOffering.getTolerance());
	}

	/**
	 * Values of every map list in this class are insertion-ordered sets, so duplicate entries
	 * collapse into one.
	 */
	private static final MapListUtil.ICollectionFactory COLLECTION_FACTORY = new MapListUtil.ICollectionFactory() {
		public Collection createCollection() {
			return new LinkedHashSet();
		}
	};

	/**
	 * Resolves an offering's assembly and undoes only a resolution it caused itself, so an
	 * offering that was already resolved stays resolved after release().
	 */
	private static class ResolveUnresolve {
		private boolean didResolve;
		private IOffering offering;

		/**
		 * @throws CoreException if resolution fails, temporary resolution is released
		 */
		public ResolveUnresolve(IOffering offering, IProgressMonitor monitor) throws CoreException {
			this.offering = offering;
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 1);
			boolean wasResolved = offering.getAssembly() != null;
			// The resolution is judged by whether the assembly is set before and after, not by the
			// returned status.
			IStatus status = RepositoryUtils.resolve(offering, spm.next());
			boolean isResolved = offering.getAssembly() != null;
			didResolve = !wasResolved && isResolved;
			// An error or a cancel releases any assembly set just now before throwing, so a failed
			// construction leaves nothing behind.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				release();
				throw new CoreException(status);
			}
		}

		public void release() {
			release(false);
		}

		/**
		 * @param alwaysUnresolve to ignore state prior to the resolution
		 */
		public void release(boolean alwaysUnresolve) {
			// Clearing the assembly is what makes the offering unresolved again.
			if (alwaysUnresolve || didResolve) {
				offering.setAssembly(null);
			}
		}
	}

	/**
	 * Formats content as id_version.
	 */
	private String formatIDAndVersion(IContent content) {
		return NLS.bind("{0}_{1}", content.getIdentity().getId(), content.getVersion()); //$NON-NLS-1$
	}

	/**
	 * Renders a selection expression without processing instructions, for string comparison in
	 * indexFeatureForBundle.
	 */
	private String toXML(ISelectionExpression expr) {
		return CICWriter.toXML(fCicWriterNoPis, expr);
	}

	/**
	 * Pairs an IU with its bundle data. Equality and hash code come from the two-element list, so
	 * two pairs are equal when both parts are equal, which lets them serve as set elements.
	 */
	public static class CicBundleData {
		private final ArrayList data;

		@SuppressWarnings("unchecked")
		public CicBundleData(IInstallableUnit iu, EclipseBundleData bundleData) {
			data = new ArrayList(2);
			data.add(iu);
			data.add(bundleData);
		}

		public IInstallableUnit getIU() {
			return (IInstallableUnit) data.get(0);
		}

		public EclipseBundleData getBundleData() {
			return (EclipseBundleData) data.get(1);
		}

		@Override
		public int hashCode() {
			return data.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CicBundleData other = (CicBundleData) obj;
			return data.equals(other.data);
		}

		@Override
		public String toString() {
			return data.toString();
		}
	}

	/**
	 * Same pairing for an IU and its feature data; getFeatures relies on this equality to collapse
	 * a feature reached through several bundles.
	 */
	public static class CicFeatureData {
		private final ArrayList data;

		@SuppressWarnings("unchecked")
		public CicFeatureData(IInstallableUnit iu, EclipseFeatureData featureData) {
			data = new ArrayList(2);
			data.add(iu);
			data.add(featureData);
		}

		public IInstallableUnit getIU() {
			return (IInstallableUnit) data.get(0);
		}

		public EclipseFeatureData getFeatureData() {
			return (EclipseFeatureData) data.get(1);
		}

		@Override
		public int hashCode() {
			return data.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CicFeatureData other = (CicFeatureData) obj;
			return data.equals(other.data);
		}

		@Override
		public String toString() {
			return data.toString();
		}
	}

	/**
	 * Walks the resolved offering twice: first for bundles that a p2 patch supersedes and the
	 * features sharing their selector, then for the feature patches the offering already contains.
	 * It reads fPatchIndex throughout, so that index must exist first.
	 */
	private class OfferingEclipseIndex {
		/**
		 * Bundle id to the offering bundles with that id, limited to those with a strictly newer
		 * p2 patch bundle.
		 */
		private final Map cicByBundleId;
		/**
		 * Bundle vid to the features and feature patches in the same container with the same
		 * selector expression.
		 */
		private final Map cicFeatureByBundleVid;
		/**
		 * Feature vid to the superseded bundle vids it shares a selector with.
		 */
		private final Map featureVidToBundleVids;
		/**
		 * Patched feature vid to the vids of the offering's feature patches for it; set only after
		 * the first walk.
		 */
		private Map featPatchVidsByFeatureVid;

		public OfferingEclipseIndex(IOffering offering, IProgressMonitor monitor) throws CoreException {
			SubMonitor sm = SubMonitor.convert(monitor, 2);
			// The offering is resolved before the walk so its includes can be visited; release in
			// the finally block runs even when indexing throws.
			ResolveUnresolve resolve = new ResolveUnresolve(offering, sm.newChild(1));
			try {
				this.cicByBundleId = new LinkedHashMap(fPatchIndex.getPatchBundleVids().size());
				this.cicFeatureByBundleVid = new LinkedHashMap(fPatchIndex.getPatchBundleVids().size());
				this.featureVidToBundleVids = new LinkedHashMap(fPatchIndex.getPatchBundleVids().size());
				indexOffering(offering, sm.newChild(1));
			} finally {
				resolve.release();//undo a temporary resolution
			}
		}

		public Collection getBundlesOfFeature(CicFeatureData cicFeature) {
			return Collections.unmodifiableCollection(MapListUtil.getMapListEmptyIfNone(featureVidToBundleVids, toVersionedIdentity(cicFeature.getFeatureData())));
		}

		/**
		 * Flattens all features found for all bundles and drops feature patches. The set keeps one
		 * entry for a feature reached through several bundles.
		 */
		public Collection getFeatures() {
			final Collection all = cicFeatureByBundleVid.values();
			LinkedHashSet featuresOnly = new LinkedHashSet(all.size());
			for (Iterator i = all.iterator(); i.hasNext();) {
				Collection cicFeatures = (Collection) i.next();
				for (Iterator j = cicFeatures.iterator(); j.hasNext();) {
					CicFeatureData cic = (CicFeatureData) j.next();
					if (isFeaturePatch(cic.getFeatureData())) {
						continue;
					}
					featuresOnly.add(cic);
				}
			}
			return Collections.unmodifiableCollection(featuresOnly);
		}

		/**
		 * Looks up by the feature's own id and version.
		 */
		public Collection getFeaturePatchesFor(EclipseFeatureData featureData) {
			Collection patchVids = MapListUtil.getMapListEmptyIfNone(featPatchVidsByFeatureVid, toVersionedIdentity(featureData));
			return patchVids;
		}

		/**
		 * Converts the indexed bundle data for an id into identities.
		 */
		public Collection getOfferingBundles(String bundleId) {
			Collection internal = MapListUtil.getMapListEmptyIfNone(cicByBundleId, bundleId);
			List result = new ArrayList(internal.size());
			for (Iterator iterator = internal.iterator(); iterator.hasNext();) {
				CicBundleData cicBundleData = (CicBundleData) iterator.next();
				EclipseIdVersionData bundleData = cicBundleData.getBundleData();
				result.add(toVersionedIdentity(bundleData));
			}
			return Collections.unmodifiableList(result);
		}

		/**
		 * The second walk runs after the first because its map is sized from what the first walk
		 * found.
		 */
		private void indexOffering(IOffering offering, IProgressMonitor monitor) {
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
			try {
				new IUWalker().walkIncludes(offering, spm.next());
			} catch (InvocationTargetException e) {
				// Walker declares InvocationTargetException, but the callbacks used here throw no
				// checked exceptions.
				throw new AssertionError(e); //should not happen, we don't throw an exception
			}
			this.featPatchVidsByFeatureVid = new LinkedHashMap(featureVidToBundleVids.size());
			try {
				new FeaturePatchesWalker().walkIncludes(offering, spm.next());
			} catch (InvocationTargetException e) {
				throw new AssertionError(e); //should not happen, we don't throw an exception
			}
		}

		private class IUWalker extends Walker {
			/**
			 * Allows walking an offering whose includes are not all resolved.
			 */
			public boolean canHaveUnresolvedIncludes() {
				return true;
			}

			public void doInstallableUnit(IInstallableUnit iu) {
				walkIU(iu);
			}
		}

		private class FeaturePatchesWalker extends Walker {
			public boolean canHaveUnresolvedIncludes() {
				return true;
			}

			public void doInstallableUnit(IInstallableUnit iu) {
				walkFindFeaturePatchIUs(iu);
			}
		}

		/**
		 * Only IUs with the "eclipse" adapter are looked at. Agent bundles that a patch supersedes
		 * only produce a warning. Regular bundles with a strictly newer patch are indexed along
		 * with their features, and bundles whose patches are all older or equal are reported as
		 * errors.
		 */
		private void walkIU(IInstallableUnit unit) {
			if (!"eclipse".equals(unit.getAdapterId())) { //$NON-NLS-1$
				return;
			}
			EclipseIdVersionData bundleData = getAgentBundleData(unit);
			if (bundleData != null) {
				if (hasPatchBundleFor(bundleData, false)) {
					warning(NLS.bind(Messages.GenerateEclipseFixOp_noSupportForOfferingBundles, toVersionedIdentity(bundleData)));
				}
				return;
			}
			bundleData = getBundleData(unit);
			if (bundleData != null) {
				if (hasPatchBundleFor(bundleData, true)) {
					MapListUtil.addMapList(cicByBundleId, COLLECTION_FACTORY, bundleData.getId(), new CicBundleData(unit, (EclipseBundleData) bundleData));
					indexFeatureForBundle(unit, bundleData);
				}
				return;
			}
		}

		/**
		 * Records each offering feature patch against the feature it patches; plain features are
		 * ignored.
		 */
		private void walkFindFeaturePatchIUs(IInstallableUnit unit) {
			if (!"eclipse".equals(unit.getAdapterId())) { //$NON-NLS-1$
				return;
			}
			boolean includeFeatures = false;
			boolean includeFeaturePatches = true;
			EclipseFeatureData featureData = getFeatureData(unit, includeFeatures, includeFeaturePatches);
			if (featureData == null) {
				return;
			}
			IVersionedIdentity patched = getPatchedFeature(featureData);
			if (patched == null) {
				return;
			}
			MapListUtil.addMapList(featPatchVidsByFeatureVid, COLLECTION_FACTORY, patched, toVersionedIdentity(featureData));
		}

		/**
		 * True when some patch bundle with the same id has a strictly higher version. Example:
		 * offering bundle 1.0.0 with patches 1.0.0 and 0.9.0 gives false and, when reportError is
		 * set, an error listing both patches. With no patch of that id it returns false without
		 * reporting anything.
		 */
		private boolean hasPatchBundleFor(EclipseIdVersionData bundleData, boolean reportError) {
			Collection patches = fPatchIndex.getPatchBundleWithId(bundleData.getId());
			if (patches.isEmpty()) {
				return false;
			}
			for (Iterator i = patches.iterator(); i.hasNext();) {
				IP2InstallUnit patch = (IP2InstallUnit) i.next();
				if (patch.getVersion().compareTo(bundleData.getVersion()) > 0) {
					return true;
				}
			}
			if (reportError) {
				String[] bundleMsgs = toBundleMessages(toVersionedIdentity(patches));
				error(NLS.bind(Messages.GenerateEclipseFixOp_bundleInOfferingNewerAsPatch, toVersionedIdentity(bundleData)), bundleMsgs);
			}
			return false;
		}

		/**
		 * @param patchBundleVid
		 * @return true if all offering bundles with the id of the patch bundle
		 *         are not newer than the patch bundle and each has a related
		 *         feature in the offering
		 */
		private boolean ensureHasBundleAndFeatureInOfferingForPatch(IVersionedIdentity patchBundleVid) {

			// Offering bundles here already have some strictly newer patch. A patch bundle older
			// than one of them is an error: with offering 1.2 and patches 1.1 and 1.3, the 1.1
			// patch fails. An equal version is accepted at this stage. Each accepted offering
			// bundle must also share a selector with some non-patch feature.
			Collection offeringBundles = getOfferingBundles(patchBundleVid.getIdentity().getId());
			ArrayList listPatchNotNewerThanOffering = new ArrayList();
			ArrayList listPatchNewerThanOffering = new ArrayList();
			for (Iterator iterator = offeringBundles.iterator(); iterator.hasNext();) {
				IVersionedIdentity offeringBundleVid = (IVersionedIdentity) iterator.next();
				if (patchBundleVid.getVersion().compareTo(offeringBundleVid.getVersion()) >= 0) {
					listPatchNewerThanOffering.add(offeringBundleVid);
				} else {
					listPatchNotNewerThanOffering.add(offeringBundleVid);
				}
			}
			if (!listPatchNotNewerThanOffering.isEmpty()) {
				String msgs[] = toBundleMessages(listPatchNotNewerThanOffering);
				error(NLS.bind(Messages.GenerateEclipseFixOp_patchBundleMustBeNewer, patchBundleVid), msgs);
				return false;
			}
			if (listPatchNewerThanOffering.isEmpty()) {
				error(NLS.bind(Messages.GenerateEclipseFixOp_patchBundleMustHaveOlderOfferingBundle, patchBundleVid), true);
				return false;
			}
			ArrayList missingFeaturesFor = new ArrayList();
			for (Iterator iterator = listPatchNewerThanOffering.iterator(); iterator.hasNext();) {
				IVersionedIdentity offeringBundleVid = (IVersionedIdentity) iterator.next();
				Collection featureVids = getFeatureVidsForBundle(offeringBundleVid);
				if (featureVids.isEmpty()) {
					error(NLS.bind(Messages.GenerateEclipseFixOp_patchBundleFoundNoRelatedFeatureInOffering, patchBundleVid, offeringBundleVid), true);
					missingFeaturesFor.add(offeringBundleVid);
				} else {
					String[] featureMsgs = toFeatureMessages(featureVids);
					info(NLS.bind(Messages.GenerateEclipseFixOp_patchBundleFoundBundleAndFeatureInOffering, new Object[] { patchBundleVid,
							offeringBundleVid}), featureMsgs);
				}
			}
			return missingFeaturesFor.isEmpty();

		}

		/**
		 * Feature patches are left out, so only plain features count as the related feature.
		 */
		private Collection getFeatureVidsForBundle(IVersionedIdentity bundleVid) {
			Collection features = MapListUtil.getMapListEmptyIfNone(cicFeatureByBundleVid, bundleVid);
			ArrayList list = new ArrayList(features.size());
			for (Iterator iterator = features.iterator(); iterator.hasNext();) {
				CicFeatureData cic = (CicFeatureData) iterator.next();
				EclipseFeatureData featureData = cic.getFeatureData();
				if (isFeaturePatch(featureData)) {
					continue;
				}
				list.add(toVersionedIdentity(featureData));
			}
			return Collections.unmodifiableList(list);
		}

		/**
		 * Looks for features among the other IUs in the bundle's container whose selector
		 * expression renders to the same XML; IUs whose expression differs are logged and skipped.
		 * Feature patches are indexed here too and filtered out later.
		 */
		private void indexFeatureForBundle(IInstallableUnit unit, EclipseIdVersionData bundleData) {
			IInstallableUnitContainer container = unit.getParent();
			String bundleExpression = toXML(unit.getExpression());
			List units = container.getInstallableUnits();
			for (Iterator iterator = units.iterator(); iterator.hasNext();) {
				IInstallableUnit iu = (IInstallableUnit) iterator.next();
				// An identity check skips the bundle's own IU.
				if (iu == unit) {
					continue;
				}
				boolean includeFeatures = true;
				boolean includeFeaturePatches = true;
				EclipseFeatureData featureData = getFeatureData(iu, includeFeatures, includeFeaturePatches);
				if (featureData == null) {
					continue;
				}
				String iuExpression = toXML(iu.getExpression());
				if (!bundleExpression.equals(iuExpression)) {
					verbose(NLS.bind(Messages.GenerateEclipseFixOp_skippingIUSelectorDoesNotMatch, new Object[] { iu,
							toVersionedIdentity(featureData), iuExpression, bundleExpression, unit}));
					continue;
				}
				verbose(NLS.bind(Messages.GenerateEclipseFixOp_foundIUWithFeatureForBundleBasedOnSelector, new Object[] { iu,
						toVersionedIdentity(featureData), toVersionedIdentity(bundleData)}));
				MapListUtil.addMapList(cicFeatureByBundleVid, COLLECTION_FACTORY, toVersionedIdentity(bundleData), new CicFeatureData(iu, featureData));
				MapListUtil.addMapList(
					featureVidToBundleVids,
					COLLECTION_FACTORY,
					toVersionedIdentity(featureData),
					toVersionedIdentity(bundleData));
			}
		}

		private EclipseBundleData getBundleData(IInstallableUnit unit) {
			EclipseBundleData bundleData = (EclipseBundleData) getEclipseData(unit, EclipseBundleData.getKind());
			return bundleData;
		}

		private EclipseAgentBundleData getAgentBundleData(IInstallableUnit unit) {
			EclipseAgentBundleData bundleData = (EclipseAgentBundleData) getEclipseData(unit, EclipseAgentBundleData.getKind());
			return bundleData;
		}

		/**
		 * Null unless the feature data names both a patched feature id and a patched feature
		 * version.
		 */
		private IVersionedIdentity getPatchedFeature(EclipseFeatureData featureData) {
			String patchedFeatureId = featureData.getPatchedFeatureId();
			Version patchedFeatureVersion = featureData.getPatchedFeatureVersion();
			if (patchedFeatureId == null || patchedFeatureVersion == null) {
				return null;
			}
			return new SimpleVersionedIdentity(new SimpleIdentity(patchedFeatureId), patchedFeatureVersion);
		}

		private boolean isFeaturePatch(EclipseFeatureData featureData) {
			if (null != getPatchedFeature(featureData)) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the feature data only if its kind, plain feature or feature patch, is enabled by
		 * the matching flag.
		 */
		private EclipseFeatureData getFeatureData(IInstallableUnit unit, boolean includeFeatures, boolean includeFeaturePatches) {
			EclipseFeatureData featureData = (EclipseFeatureData) getEclipseData(unit, EclipseFeatureData.getKind());
			if (featureData != null) {
				if (isFeaturePatch(featureData)) {
					return includeFeaturePatches ? featureData : null;
				} else {
					return includeFeatures ? featureData : null;
				}
			}
			return null;
		}

		/**
		 * Returns the first data element of the requested kind, and null when none matches or when
		 * the adapter data is not Eclipse adapter data.
		 */
		private EclipseIdVersionData getEclipseData(IInstallableUnit unit, String kind) {
			IAdapterData adapterData = unit.getAdapterData();
			if (adapterData instanceof EclipseAdapterData) {
				EclipseAdapterData data = (EclipseAdapterData) adapterData;
				Collection elements = data.getDataElements();
				IEclipseData[] eclipseData = (IEclipseData[]) elements.toArray(new IEclipseData[elements.size()]);
				for (int k = 0; k < eclipseData.length; k++) {
					if (kind.equals(eclipseData[k].getDataKind())) {
						return (EclipseIdVersionData) eclipseData[k];
					}
				}
				return null;
			}
			return null;
		}
	}

	private IVersionedIdentity toVersionedIdentity(EclipseIdVersionData bundleData) {
		return new SimpleVersionedIdentity(new SimpleIdentity(bundleData.getId()), bundleData.getVersion());
	}

	/**
	 * Keeps the collection's order; used to list patch bundles in error messages.
	 */
	public static Collection<IVersionedIdentity> toVersionedIdentity(Collection<IP2InstallUnit> units) {
		Collection<IVersionedIdentity> list = new ArrayList<IVersionedIdentity>(units.size());
		for (IP2InstallUnit unit : units) {
			list.add(toVersionedIdentity(unit));
		}
		return list;
	}

	// FIXMEZZ: move into either VersionRangeUtil or VersionRange
	//return whether minimum and maximum are equal with the same inclusion on both ends
	private static boolean isStrictRange(VersionRange range) {
		if (range.getIncludeMaximum() == range.getIncludeMinimum() && range.getMinimum().equals(range.getMaximum())) {
			return true;
		}
		return false;
	}

	// FIXMEZZ: move into either VersionRangeUtil or VersionRange
	private static Version getStrictVersion(VersionRange range) {
		if (isStrictRange(range)) {
			return range.getMinimum();
		}
		return Version.emptyVersion;
	}

	/**
	 * Each identity is looked up in fGroup by exact id and version. The first one not found
	 * throws, so a returned array always has as many offerings as identities.
	 */
	private IOffering[] getApplicableOfferings(IVersionedIdentity[] applicables, IProgressMonitor monitor) throws CoreException {
		ArrayList list = new ArrayList(applicables.length);
		SubMonitor sm = SubMonitor.convert(monitor, applicables.length);
		for (int i = 0; i < applicables.length; i++) {
			IVersionedIdentity applicable = applicables[i];
			IOffering offering = fGroup.findOffering(applicable.getIdentity(), applicable.getVersion(), sm.newChild(1));
			if (offering == null) {
				throwError(NLS.bind(Messages.GenerateEclipseFixOp_failedToFindOffering, applicable));
			}
			verbose(NLS.bind(Messages.GenerateEclipseFixOp_foundApplicableOffering, formatIDAndVersion(offering)));
			list.add(offering);
		}
		return (IOffering[]) list.toArray(new IOffering[list.size()]);
	}

	//support methods
	private void checkExistsFile(File f, String parameter) throws CoreException {
		checkFileSpecified(f, parameter);
		if (!f.exists()) {
			throwParamError(parameter, NLS.bind(Messages.GenerateEclipseFixOp_fileDoesNotExist, fP.FixFile.getAbsolutePath()));
		}
	}

	private void checkFileSpecified(File f, String parameter) throws CoreException {
		if (f == null) {
			throwParamError(parameter, Messages.GenerateEclipseFixOp_mustSpecifyFile);
		}
	}

	private void throwParamError(String parameter, String errorMsg) throws CoreException {
		throw new CoreException(paramError(parameter, errorMsg));
	}

	private void throwParamError(String parameter, IStatus errorStatus) throws CoreException {
		throw new CoreException(paramError(parameter, errorStatus));
	}

	/**
	 * The child status goes through error(), so it is also added to fErrorsOrWarnings without
	 * being logged.
	 */
	private IStatus paramError(String parameter, String errorMsg) {
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, parameter, null);
		ms.add(error(errorMsg, false));
		return ms;
	}

	private IStatus paramError(String parameter, IStatus errorStatus) {
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, parameter, null);
		ms.add(errorStatus);
		return ms;
	}

	/**
	 * The status is recorded without logging and then thrown; executeThrows and execute turn it
	 * into the result.
	 */
	private void throwError(String message) throws CoreException {
		throw new CoreException(error(message, false));
	}

	private void throwError(String message, Throwable t) throws CoreException {
		throw new CoreException(error(message, t, false));
	}

	private IStatus error(String message, boolean log) {
		return error(message, null, log);
	}

	/**
	 * The exception's status is recorded and also logged.
	 */
	private void error(CoreException e) {
		error(e.getStatus(), true);
	}

	/**
	 * Builds an error status that carries the throwable, if one is given, and records it.
	 */
	private IStatus error(String message, Throwable t, boolean log) {
		IStatus status = CICDevCore.getDefault().createErrorStatus(message, t);
		return error(status, log);
	}

	/**
	 * Each child message becomes an error status under one parent; the parent is both recorded and
	 * logged.
	 */
	private void error(String message, String[] childMessages) {
		ArrayList list = new ArrayList(childMessages.length);
		for (int i = 0; i < childMessages.length; i++) {
			String childMessage = childMessages[i];
			list.add(CICDevCore.getDefault().createErrorStatus(childMessage, null));
		}
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, (IStatus[]) list.toArray(new IStatus[list.size()]), message, null);
		fErrorsOrWarnings.add(ms);
		fP.Log.logStatus(ms);
	}

	/**
	 * Central recording point: every error reaches fErrorsOrWarnings and is logged only when
	 * asked.
	 */
	private IStatus error(IStatus status, boolean log) {
		fErrorsOrWarnings.add(status);
		if (log) {
			fP.Log.logStatus(status);
		}
		return status;
	}

	private IStatus warning(String message) {
		Throwable nullThrowable = null;
		return warning(message, nullThrowable);
	}

	/**
	 * Like the error variant, but the children are warnings; the parent is recorded and logged.
	 */
	private void warning(String message, String[] childMessages) {
		ArrayList list = new ArrayList(childMessages.length);
		for (int i = 0; i < childMessages.length; i++) {
			String childMessage = childMessages[i];
			list.add(CICDevCore.getDefault().createWarningStatus(childMessage, null));
		}
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, (IStatus[]) list.toArray(new IStatus[list.size()]), message, null);
		fErrorsOrWarnings.add(ms);
		fP.Log.logStatus(ms);
	}

	/**
	 * Info statuses are only logged and never recorded, so they cannot affect hasErrors or the
	 * result.
	 */
	private void info(String message, String[] childMessages) {
		ArrayList list = new ArrayList(childMessages.length);
		for (int i = 0; i < childMessages.length; i++) {
			String childMessage = childMessages[i];
			list.add(CICDevCore.getDefault().createInfoStatus(childMessage));
		}
		MultiStatus ms = new MultiStatus(PLUGIN_ID, IStatus.OK, (IStatus[]) list.toArray(new IStatus[list.size()]), message, null);
		fP.Log.logStatus(ms);
	}

	private void info(String message) {
		fP.Log.logInfo(message);
	}

	/**
	 * Reports a written or copied output; it goes to the logger the same way as info.
	 */
	private void result(String message) {
		fP.Log.logInfo(message);
	}

	/**
	 * Detailed messages are logged as OK-severity statuses and are not recorded.
	 */
	private void verbose(String message) {
		IStatus status = new Status(IStatus.OK, PLUGIN_ID, IStatus.OK, message, null);
		fP.Log.logStatus(status);
	}

	/**
	 * Warnings are recorded and logged. They do not fail the run, but they appear in the
	 * MultiStatus when errors do.
	 */
	private IStatus warning(String message, Throwable t) {
		IStatus status = CICDevCore.getDefault().createWarningStatus(message, t);
		fErrorsOrWarnings.add(status);
		fP.Log.logStatus(status);
		return status;
	}
}
