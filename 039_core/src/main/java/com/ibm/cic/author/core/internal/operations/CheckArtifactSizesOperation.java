/*
 * Finds artifacts whose recorded download sizes differ across a group of repositories and reports
 * the differences that meet the selected comparison method. doExecute first merges sizes from
 * known-size files and truncation exceptions from exception files. It then indexes the artifact
 * table of contents (atoc) of each repository that supports one, and walks the selected offerings,
 * fixes and shareable entities, optionally checking their artifact references against an atoc
 * index. Finally it compares the smallest and largest size recorded for each artifact key,
 * downloads the largest jar to measure how much its signature adds, and logs a grouped summary.
 * The fields set up in doExecute, the shared artifact session and the repository group in
 * Parameters are shared state, so the phases must run in the order doExecute calls them; when
 * evidenceDir is set, exceptions, sizes, an extra log and evidence copies are written below it.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.check.CompositeVisitor;
import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.ReferenceContexts;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.agentAndAuthor.TruncatedArtifactWarningExceptions;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.KeyBasedArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MapListUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DigestValue;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.FileLog;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

public class CheckArtifactSizesOperation extends BaseOperation {

	/**
	 * File name, inside evidenceDir, that saveTruncationExceptions writes the merged truncation
	 * exceptions to.
	 */
	public static final String FILE_NAME_EXCEPTIONS_PROPERTIES = "exceptions.properties"; //$NON-NLS-1$
	/**
	 * File name, inside evidenceDir, that saveArtifactSizesFile writes the total index to; it is
	 * written only when saveSizes is also set.
	 */
	public static final String FILE_NAME_SIZES = "sizes.xml"; //$NON-NLS-1$
	public static final String EXTENSION_DOT_XML = ".xml"; //$NON-NLS-1$
	public static final String EXTENSION_DOT_PROPERTIES = ".properties"; //$NON-NLS-1$

	/**
	 * Temp file prefixes used by calcSizeWhenRemoveSignature for the signature-stripped copy and
	 * the downloaded copy of a jar.
	 */
	private static final String TEMP_PREFIX_STRIP = "cickaszs"; //$NON-NLS-1$
	private static final String TEMP_PREFIX_DOWNLOAD = "cicckaszo"; //$NON-NLS-1$


	// Literal names
	private static final String LITERAL_UNKNOWN_METHOD_NAME = "unknown"; //$NON-NLS-1$

	// Summary causes
	private static final String CAUSE_CHANGE_COULD_NOT_BE_ATTRIBUTED_TO_AN_ADDED_CERTIFICATES_IN_MAX_VERSUS_MIN_SIZED_ARTIFACT = Messages.CheckArtifactSizesOperation_ChangesSummaryCauseUnknown;
	/**
	 * The cause strings serve both as keys of mapSummaryCauseToIssues and as NLS patterns, which
	 * logEvaluateArtifactSummary binds with the number of issues under that cause.
	 */
	private static final String CAUSE_ADJUSTING_FOR_CERTIFICATE_EXPLAINS_SIZE_DIFFERENCE = Messages.CheckArtifactSizesOperation_ChangesSummaryCauseCertificate;
	private static final String CAUSE_HAS_CERTIFICATE_BUT_ADJUSTING_FOR_ITS_SIZE_DOES_NOT_EXPLAIN_SIZE_CHANGE = Messages.CheckArtifactSizesOperation_ChangesSummaryCauseCertificateAndUnknown;

	/**
	 * Order in which logEvaluateArtifactSummary logs the cause groups; a cause missing from this
	 * array would be collected but not logged, and all three causes that evaluateArtifact assigns
	 * are listed.
	 */
	private static final String[] CAUSE_SUMMARY_ORDER = new String[] {
	        // ----
	        CAUSE_ADJUSTING_FOR_CERTIFICATE_EXPLAINS_SIZE_DIFFERENCE,
	        CAUSE_CHANGE_COULD_NOT_BE_ATTRIBUTED_TO_AN_ADDED_CERTIFICATES_IN_MAX_VERSUS_MIN_SIZED_ARTIFACT,
	        CAUSE_HAS_CERTIFICATE_BUT_ADJUSTING_FOR_ITS_SIZE_DOES_NOT_EXPLAIN_SIZE_CHANGE,
	        // ----
	};

	/**
	 * Static logger shared by every instance; getLogger raises its minimum level to INFO each time
	 * it is called, which also affects other users of this logger.
	 */
	public static final Logger log = Logger.getLogger(CheckArtifactSizesOperation.class, CicAuthorCorePlugin.getDefault());
	@Override
	protected Logger getLogger() {
	    log.setMinLevel(Level.INFO);
	    return log;
	}

	/**
	 * Plugin id put into every Status built by this operation.
	 */
	private static final String pluginId = "com.ibm.cic.author.core"; //$NON-NLS-1$
	/**
	 * Created anew in doExecute so its free-memory baseline starts at execution time; used only
	 * when activeGC is set.
	 */
	private ReleaseMemory releaseMemory;

	/**
	 * The comparison reports a size decrease of more than the percent threshold
	 */
	public static final int CHECK_SIZE_METHOD_OVER_PERCENT_TRESHOLD = 0;

	/**
	 * The comparison reports a size decrease of more than the absolute size threshold
	 */
	public static final int CHECK_SIZE_METHOD_OVER_ABSOLUTE_THRESHOLD = 1;

	/**
	 * The comparison should report any artifact in an artifact group whose size is different
	 */
	public static final int CHECK_SIZE_METHOD_ANY_CHANGE = 2;

	/**
	 * The comparison method is IM1101 truncation criteria 
	 */
	public static final int CHECK_SIZE_METHOD_TRUNCATION_IM_1101 = 3;


	/**
	 * Names of the comparison methods, indexed by the CHECK_SIZE_METHOD_* values
	 */
	public static final String[] checkSizeMethodName = new String[] {
	        "percent", //$NON-NLS-1$
	        "absolute", //$NON-NLS-1$
	        "any", //$NON-NLS-1$ 
	        "IM1101", //$NON-NLS-1$ 
	};

	/**
	 * Holds the inputs of one run. A repository group must be set before execute, because
	 * doExecute sizes its maps from it and iterates it. The known-size and known-exception lists
	 * hold a mix of File and URL objects; logParams removes entries of other types with a warning
	 * before they are read.
	 */
	public static class Parameters {
		private IRepositoryGroup repositoryGroup;
		/**
		 * When null, no extra log file, results directory, exceptions file or sizes file is
		 * produced.
		 */
		private File evidenceDir = null; // where to save evidence of size changes
		/**
		 * File or URL sources of previously saved sizes, read in insertion order by readKnownSizes
		 * and merged into the total index.
		 */
		private final ArrayList knownSizes = new ArrayList();
		private final ArrayList knownExceptions = new ArrayList();
		public TypedParameters.BooleanParameter saveSizes = new TypedParameters.BooleanParameter(
		        "saveSizes"); //$NON-NLS-1$
		/**
		 * Must hold an OpIdCollection, since getContentIds casts it; the default matches every
		 * offering and fix through the "*" identity and adds no shareable entity ids.
		 */
		public TypedParameters.ObjectParameter contentIds = initContentIds();
		/**
		 * Defaults to true, so the total index keeps only the smallest and largest sized sightings
		 * of each artifact key rather than every one.
		 */
		public TypedParameters.BooleanParameter minMaxOnly = new TypedParameters.BooleanParameter(
		        "minMaxOnly", Boolean.TRUE); //$NON-NLS-1$
		public TypedParameters.BooleanParameter verbose = new TypedParameters.BooleanParameter(
		        "verbose"); //$NON-NLS-1$
		/**
		 * When set, releaseMemory runs the GC loop of ReleaseMemory after each atoc repository,
		 * after each top-level repository of the metadata phase and after each reported artifact.
		 */
		public TypedParameters.BooleanParameter activeGC = new TypedParameters.BooleanParameter(
		        "activeGC"); //$NON-NLS-1$

		/**
		 * Index into checkSizeMethodName; the default selects the IM1101 truncation test.
		 */
		public TypedParameters.IntegerParameter checkSizeMethod = new TypedParameters.IntegerParameter("checkSizeMethod", CHECK_SIZE_METHOD_TRUNCATION_IM_1101); //$NON-NLS-1$

		/**
		 * Used only by the percent method: a difference is reported when the shortfall exceeds
		 * this percentage of the larger size, for example 10000 versus 9750 bytes is 2.5% and
		 * exceeds 2.0.
		 */
		public TypedParameters.DoubleParameter percentThreshold = new TypedParameters.DoubleParameter(
		        "percentThreshold", 2.0); //$NON-NLS-1$

		/**
		 * Used only by the absolute method: a difference strictly greater than this many bytes is
		 * reported, so 10000 versus 8000 (2000 bytes) is not, while 10000 versus 7999 is.
		 */
		public TypedParameters.LongParameter sizeThreshold = new TypedParameters.LongParameter(
		        "sizeThreshold", 2000L); //$NON-NLS-1$

		/**
		 * Only presizes the total index maps and the managed-string map; it does not limit how
		 * many artifacts are read.
		 */
		public TypedParameters.IntegerParameter estimatedArtifactCount = new TypedParameters.IntegerParameter(
		        "estimatedArtifactCount", 1000); //$NON-NLS-1$

		/**
		 * If both this flag and compareMetadataAgainstAllAtocs are set,
		 * compareMetadataArtifactsReferencesRepo uses the local atoc index and logParams warns
		 * that the other flag is ignored.
		 */
		public TypedParameters.BooleanParameter compareMetadataAgainstLocalAtoc = new TypedParameters.BooleanParameter(
		        "compareMetadataAgainstLocalAtoc"); //$NON-NLS-1$

		public TypedParameters.BooleanParameter compareMetadataAgainstAllAtocs = new TypedParameters.BooleanParameter(
		        "compareMetadataAgainstAllAtocs"); //$NON-NLS-1$

		/**
		 * Builds the default content selection; OpFixId is used for fixes while readFixes later
		 * reads them back as OpId.
		 */
		static TypedParameters.ObjectParameter initContentIds() {
			// By default, match all offerings and fixes
			OpIdCollection defaultContentIds = new OpIdCollection();
			defaultContentIds.addOffering(new OpId(new SimpleIdentity("*") /*everything*/, null /*any version*/)); //$NON-NLS-1$
			defaultContentIds.addFix(new OpFixId(new SimpleIdentity("*") /*everything*/, null /*any version*/)); //$NON-NLS-1$
			return new TypedParameters.ObjectParameter("contentIds", defaultContentIds); //$NON-NLS-1$
		}

		/**
		 * Must specify a repository group.
		 */
		public void setRepositoryGroup(IRepositoryGroup repositoryGroup) {
			this.repositoryGroup = repositoryGroup;
		}

		/**
		 * If the evidenceDir is set, information that helps you to diagnose each 
		 * change will be saved in a subdir of that directory
		 */
		public void setEvidenceDir(File dumpDir) {
			this.evidenceDir = dumpDir;
		}

		public void addKnownSizes(File file) {
			knownSizes.add(file);
		}

		public void addKnownSizes(URL url) {
			knownSizes.add(url);
		}

		public void addKnownExceptions(File file) {
			knownExceptions.add(file);
		}

		public void addKnownExceptions(URL url) {
			knownExceptions.add(url);
		}

		/**
		 * Matches the trimmed name against checkSizeMethodName ignoring case, so " Percent "
		 * selects method 0. An unknown name leaves checkSizeMethod unchanged and returns an ERROR
		 * status naming the valid methods; a null name throws NullPointerException at trim.
		 */
		public IStatus setMethod(String method) {
			int i;
			String tmethod = method.trim();
			for (i = 0; i < checkSizeMethodName.length; i++) {
				String name = checkSizeMethodName[i];
				if (name.equalsIgnoreCase(tmethod)) {
					checkSizeMethod.set(i);
					return Status.OK_STATUS;
				}
			}
			String msg = NLS.bind(Messages.CheckArtifactSizesOperation_UnknownMethodNameSuggestValidNames, method, Arrays.asList(checkSizeMethodName));
			return new Status(IStatus.ERROR, pluginId, msg);
		}
	}

	private Parameters params;
	/**
	 * Combined index of known sizes, every atoc read and every sized metadata reference;
	 * evaluateArtifactsData walks its keys.
	 */
	private ArtifactIndex totalArtifactIndex;
	/**
	 * Serialized repository info to that repository's full atoc index; it both prevents rereading
	 * an atoc and provides the local index for metadata comparison.
	 */
	private LinkedHashMap mapRepoToIndex;
	/**
	 * Serialized repository info of atoc repositories already read, so a repository reachable from
	 * several top-level repositories is read once.
	 */
	private LinkedHashSet processedReadAtocRepos;
	/**
	 * These four counters are reset for each repository that is compared against an atoc index and
	 * are reported in that repository's summary status.
	 */
	private int countNewReferences;
	private int countUndefinedSizeReferences;
	private int countDifferentSizeReferences;
	private int countCheckedReferences;
	private LinkedHashMap mapSummaryCauseToIssues; // summary status items for each type of size change cause
	/**
	 * Created at the start of doExecute and closed in its finally block; onResources, saveEvidence
	 * and calcSizeWhenRemoveSignature use it.
	 */
	private IArtifactSession _session; // transient
	private LinkedHashSet processedReadMetadataRepos;
	private FileLog extraFileLog;
	private Map truncationExceptions; // LinkedHashMap path string --> Long minArtifactSize
	private File resultsDir; //set during execute when authors wants to see the evidence of a size change
	/**
	 * Maps a string to the first equal instance seen, so equal repository locations and contexts
	 * share one String object across ArtifactInfos.
	 */
	private HashMap mapManagedStrings;


	public CheckArtifactSizesOperation() {
		super("CheckArtifactSizes"); //$NON-NLS-1$
		this.params = new Parameters();
	}

	public Parameters getParams() {
		return params;
	}

	public void setParams(Parameters params) {
		this.params = params;
	}

	/**
	 * The extra file log is registered before super.execute and removed in finally, so its
	 * listener is detached even when execution fails or is interrupted.
	 */
	@Override
    public void execute(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		initExtraFileLog();
		try {
			super.execute(monitor);
		} finally {
			finishExtraFileLog();
		}
	}

	/**
	 * Throws ClassCastException if the contentIds parameter was set to something other than an
	 * OpIdCollection.
	 */
	private OpIdCollection getContentIds() {
		OpIdCollection contentIds = (OpIdCollection) params.contentIds.value();
		return contentIds;
	}

	/**
	 * Runs the phases in a fixed order: later phases read the indexes, maps and exceptions the
	 * earlier ones fill, and logParams reads the results directory set by initResultsDir.
	 */
	@Override
    public void doExecute(IProgressMonitor monitor) throws InterruptedException {
		_session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		try {
			// Organization of work is roughly 1) reading
			// repositories for artifacts and 2) making comparisons between the
			// size findings
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor,
			        new int[] { 3, 1, 9, 20, 1 }); 
			// Takes the free-memory baseline that ReleaseMemory compares against on its first
			// release call.
			releaseMemory = new ReleaseMemory();
			// Must run before logParams, which announces the results directory, and before
			// evaluation, which saves evidence into it.
			initResultsDir();
			this.totalArtifactIndex = new ArtifactIndex(this.params.minMaxOnly
			        .val(), this.params.estimatedArtifactCount.val());
			// Capacity is four times the number of top-level repositories, as nested repositories
			// reached through composites are counted here too.
			this.mapRepoToIndex = new LinkedHashMap(
			        this.params.repositoryGroup.size() * 4);
			this.processedReadAtocRepos = new LinkedHashSet(this.params.repositoryGroup
			        .size() * 4);
			this.processedReadMetadataRepos = new LinkedHashSet(
			        this.params.repositoryGroup.size() * 4);
			this.mapManagedStrings = new HashMap(
			        this.params.estimatedArtifactCount.val());
			logParams();
			// The five spm.next() calls consume the weights 3, 1, 9, 20 and 1 in order, so the
			// metadata phase accounts for 20 of the 34 units of progress.
			readKnownSizes(spm.next());
			readKnownTruncationExceptions(spm.next());
			readArtifactsData(_session, spm.next());
			readMetadataArtifactsReferences(_session, spm.next());
			// Created just before evaluation, because only evaluateArtifact adds to it and
			// logEvaluateArtifactSummary reads it.
			this.mapSummaryCauseToIssues = new LinkedHashMap(100);
			evaluateArtifactsData(spm.next());
			// Saved after evaluation because evaluateArtifact adds new paths and lowers minimum
			// lengths in truncationExceptions.
			saveTruncationExceptions();
			saveArtifactSizesFile();
		} finally {
			// Closes the session and the default transfer session even after a failure, so
			// downloaded streams and connections do not outlive the operation.
			_session.close();
			TransferSessionManager.INSTANCE.closeDefaultSession();
			// A canceled monitor is turned into InterruptedException here, even if every phase
			// finished; thrown from finally, it replaces any exception already propagating from
			// the try block.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		// Reached only when doExecute completes without an exception.
		trace.exiting();
	}

	/**
	 * Receives the source location as a string, an already opened input stream and a one-tick
	 * sub-monitor for that resource.
	 */
	private interface IResourceCallback {
		void process(String location, InputStream in, IProgressMonitor monitor);
	}

	/**
	 * Opens each entry, a URL through TransferUtils with the shared session or a File through
	 * FileInputStream, and hands the stream to the callback. An entry that cannot be opened is
	 * logged and skipped without advancing the monitor, and an entry of another type is logged at
	 * debug level only.
	 */
	private void onResources(Collection urlsOrFiles, IResourceCallback cb, IProgressMonitor monitor) {
		monitor.beginTask("", urlsOrFiles.size()); //$NON-NLS-1$
		try {
			Iterator iterator = urlsOrFiles.iterator();
			while (iterator.hasNext()) {
				Object r = iterator.next();
				String location = null;
				InputStream in = null;
				if (r instanceof URL) {
					URL url = (URL) r;
					location = url.toString();
					// The validated download is given a zero-tick sub-monitor, so only the
					// callback's single tick counts toward the progress of this resource.
					try {
						in = TransferUtils.getValidatedStream(_session, url,
						        ContentInfo.EMPTY_CONTENT_INFO,
						        new SubProgressMonitor(monitor, 0));
					} catch (FileNotFoundException e) {
						log.error(e);
						continue;
					} catch (CoreException e) {
						log.error(e);
						continue;
					} catch (IOException e) {
						log.error(e);
						continue;
					}
				} else if (r instanceof File) {
					File file = (File) r;
					location = file.toString();
					try {
						in = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						log.error(e);
						continue;
					}
				} else {
					log.debug("Unexpected type {0} for {1}", new Object[] { r.getClass(), r }); //$NON-NLS-1$
					continue;
				}
				cb.process(location, in, new SubProgressMonitor(monitor, 1));
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Parses each known-sizes resource into an ArtifactIndex and merges it into the total index,
	 * which applies its own min/max filtering; a parse or read failure is logged and the next
	 * resource is still read.
	 */
	private void readKnownSizes(IProgressMonitor monitor) {
		onResources(params.knownSizes, new IResourceCallback() {
			public void process(String location, InputStream in,
			        IProgressMonitor pm) {
				try {
					ArtifactIndex index = ArtifactSizesReadWrite.parse(location, in);
					CheckArtifactSizesOperation.this.totalArtifactIndex.add(index);
				} catch (CoreException e) {
					log.status(e.getStatus());
				} catch (ParserConfigurationException e) {
					log.error(e);
				} catch (SAXException e) {
					log.error(e);
				} catch (IOException e) {
					log.error(e);
				}
			}
		}, monitor);
	}

	/**
	 * Creates the exceptions map here, so this must run before evaluateArtifact calls
	 * checkForTruncationException; for the same path a later resource overrides an earlier one
	 * through putAll.
	 */
	private void readKnownTruncationExceptions(IProgressMonitor monitor) {
		this.truncationExceptions = new LinkedHashMap();
		onResources(params.knownExceptions, new IResourceCallback() {
			public void process(String location, InputStream in,
			        IProgressMonitor pm) {
				try {
					Map exceptions = TruncatedArtifactWarningExceptions
					        .readLocationTruncationExceptions(location, in);
					if (exceptions != null) {
						CheckArtifactSizesOperation.this.truncationExceptions.putAll(exceptions);
					}
				} catch (IOException e) {
					log.error(e);
				}
			}
		}, monitor);
	}

	/**
	 * Keeps the smallest minimum length recorded for a path. With an existing entry of 5000, a new
	 * minimum of 4800 replaces it and is logged as an update, while 5200 leaves 5000 in place; a
	 * path without an entry gets the new value.
	 */
	private void checkForTruncationException(IPath path, Long minLength) {
		Long lengthException = (Long) this.truncationExceptions.get(path.toString());
		if (lengthException == null) {
			log.note(Messages.CheckArtifactSizesOperation_AddingNewTruncationException, new Object[] { path, minLength });
			this.truncationExceptions.put(path.toString(), minLength);
		} else {
			if (minLength < lengthException.longValue()) {
				log.note(Messages.CheckArtifactSizesOperation_UpdatingTruncationException, new Object[] { path,
				        minLength,
				        lengthException });
				this.truncationExceptions.put(path.toString(), minLength);
			}
		}
	}

	/**
	 * Null when evidenceDir is unset; logParams and saveTruncationExceptions both rely on that
	 * null to skip the exceptions file.
	 */
	private File getTruncationExceptionsFile() {
		File file = null;
		if (this.params.evidenceDir != null) {
			file = new File(this.params.evidenceDir, CheckArtifactSizesOperation.FILE_NAME_EXCEPTIONS_PROPERTIES);
		}
		return file;
	}

	/**
	 * Writes the whole map, including entries read from the known-exception resources, not just
	 * those added during this run; a write failure is only logged.
	 */
	private void saveTruncationExceptions() {
		File file = getTruncationExceptionsFile();
		if (file != null) {

			try {
				TruncatedArtifactWarningExceptions
				        .saveLocationTruncationExceptions(file,
				                null /* no header */,
				                this.truncationExceptions);
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	private File getSaveSizesFile() {
		File file = null;
		if ((this.params.evidenceDir != null) && this.params.saveSizes.val()) {
			file = new File(this.params.evidenceDir, CheckArtifactSizesOperation.FILE_NAME_SIZES);
		}
		return file;
	}

	/**
	 * ensureDestinationDirectory creates the evidence directory if needed before the index is
	 * written.
	 */
	private void saveArtifactSizesFile() {
		File file = getSaveSizesFile();
		if (file != null) {
			FileUtil.ensureDestinationDirectory(file);
			try {
				ArtifactSizesReadWrite.write(file, this.totalArtifactIndex);
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	// ----------------------------------------
	static class ReleaseMemory {
		/**
		 * Free memory measured at construction or at the last GC loop; release compares current
		 * free memory against it.
		 */
		private long previousFreeMemory;
		/**
		 * A release call skips GC when free memory has grown by at least this many bytes (100 MB)
		 * since the baseline.
		 */
		private static long callGCThreshold = 100 * 1024 * 1024; 
		/**
		 * The GC loop stops once one System.gc call frees no more than this many bytes (50 KB).
		 */
		private static long continueGCThreshold = 50 * 1024; 

		public ReleaseMemory() {
			this.previousFreeMemory = Runtime.getRuntime().freeMemory();
		}
		
		/**
		 * Runs GC repeatedly until it stops paying off. With a baseline of 200 MB and 250 MB free
		 * now, 250 is below 300, so the loop runs; if a gc call then raises free memory to 300 MB,
		 * the loop continues with 300 MB as the baseline, and stops when the next call gains 50 KB
		 * or less.
		 */
		public void release() {
			long currentFreeMemory = Runtime.getRuntime().freeMemory();
			if (currentFreeMemory < previousFreeMemory + callGCThreshold) {
				while(true) {
					// encourage GC
					previousFreeMemory = currentFreeMemory;
					System.gc();
					currentFreeMemory = Runtime.getRuntime().freeMemory();
					if ((currentFreeMemory - previousFreeMemory) <= continueGCThreshold) {
						break;
					}
				}
			}
		}		
	}
	
	/**
	 * Does nothing unless the activeGC parameter is set.
	 */
	private void releaseMemory() {
		if (this.params.activeGC.val()) {
			this.releaseMemory.release();
		}
	}

	// ----------------------------------------
	private static void addProcessed(Set set, IRepository repo) {
		// Repositories are identified by their serialized info, so two repository objects with
		// equal serialized info count as one processed repository.
		set.add(repo.serializeRepositoryInfo());
	}

	private static boolean hasBeenProcessed(Set set, IRepository repo) {
		return set.contains(repo.serializeRepositoryInfo());
	}

	// ----------------------------------------

	public static synchronized File createExtraLogFile(File dir, String fileExtension) {
		// Synchronized so concurrent callers do not race while LogUtil names a file from the
		// current time; returns null after logging a global error when no file could be created.
		File result = LogUtil.createLogFile(dir, System.currentTimeMillis(), fileExtension);
		if (result == null) {
			Logger.getGlobalLogger().error(Messages.CheckArtifactSizesOperation_FailedToCreateExtraLogFile, new Object[] {dir});
		}
		return result;
	}

	/**
	 * FileLog whose directory is fixed to the one given at construction: setDirectory calls made
	 * after the constructor are ignored, and inInit is cleared in finally even if the first call
	 * throws.
	 */
	static class ExtraFileLog extends FileLog {

		private boolean inInit = true;

		public ExtraFileLog(File dir) {
			try {
				super.setDirectory(dir);
			} finally {
				this.inInit = false;
			}
		}

		@Override
        public void setDirectory(File dir) {
			if (this.inInit) {
				super.setDirectory(dir);
			}
		}
	}

	/**
	 * The listener stays registered with LogManager until finishExtraFileLog, so log output of the
	 * whole execution is also written to evidenceDir.
	 */
	private void initExtraFileLog() {
		if (this.params.evidenceDir != null) {

			this.extraFileLog = new ExtraFileLog(this.params.evidenceDir);
			LogManager.addListener(this.extraFileLog, Level.MAX);
		}
	}

	private void finishExtraFileLog() {
		if (this.extraFileLog != null) {

			this.extraFileLog.close();
			LogManager.removeListener(this.extraFileLog);

		}
	}

	// ----------------------------------------

	private String getMethodName(boolean includeParam) {
		// For the percent and absolute methods, includeParam appends the threshold through
		// AuthorFormatUtil.format0_1; initResultsDir uses this name as a subdirectory, so runs
		// with different thresholds write evidence to different directories.
		int method = this.params.checkSizeMethod.val();
		if (method == CHECK_SIZE_METHOD_TRUNCATION_IM_1101) {
			return checkSizeMethodName[method];
		} else if (method == CHECK_SIZE_METHOD_ANY_CHANGE) {
			return checkSizeMethodName[method];
		} else if (method == CHECK_SIZE_METHOD_OVER_PERCENT_TRESHOLD) {
			String name = checkSizeMethodName[method];
			if (includeParam) {
				return AuthorFormatUtil.format0_1(name, this.params.percentThreshold.value()); 
			} else {
				return name;
			}
		} else if (method == CHECK_SIZE_METHOD_OVER_ABSOLUTE_THRESHOLD) {
			String name = checkSizeMethodName[method];
			if (includeParam) {
				return AuthorFormatUtil.format0_1(name, this.params.sizeThreshold.value()); 
			} else {
				return name;
			}
		}
		return LITERAL_UNKNOWN_METHOD_NAME;
	}

	/**
	 * Logs the effective settings and also validates them: entries of the known-size and
	 * known-exception lists that are neither URL nor File are removed here, so onResources later
	 * sees only those two types. An unknown method logs an error and returns early, skipping the
	 * list cleanup and the remaining announcements.
	 */
	private void logParams() {
		if (this.params.verbose.val()) {
			log.info(Messages.CheckArtifactSizesOperation_VerboseModeIsSet);
		}
		int method = this.params.checkSizeMethod.val();
		if (method == CHECK_SIZE_METHOD_TRUNCATION_IM_1101) {
			log.info(Messages.CheckArtifactSizesOperation_SizeChangesMayCauseIM1101TruncationWarning);
		} else if (method == CHECK_SIZE_METHOD_ANY_CHANGE) {
			log.info(Messages.CheckArtifactSizesOperation_ModeExplain_AnyChange);
		} else if (method == CHECK_SIZE_METHOD_OVER_PERCENT_TRESHOLD) {
			log.info(Messages.CheckArtifactSizesOperation_ModeExplain_MoreThanPercent, new Object[] { this.params.percentThreshold
			        .value() });
		} else if (method == CHECK_SIZE_METHOD_OVER_ABSOLUTE_THRESHOLD) {
			log.info(Messages.CheckArtifactSizesOperation_ModeExplain_MoreThanAbsolute, new Object[] { this.params
			        .sizeThreshold.value() });
		} else {
			log.error(Messages.CheckArtifactSizesOperation_ModeExplain_Unknown);
			return;
		}
		// Iterator.remove below alters the Parameters lists themselves, so the removal also
		// applies to later runs with the same Parameters object.
		Iterator iterator = this.params.knownSizes.iterator();
		while (iterator.hasNext()) {
			Object r = iterator.next();
			if (r instanceof URL) {
				URL url = (URL) r;
				log.info(Messages.CheckArtifactSizesOperation_WillReadKnownSizesFrom, new Object[] { url.toString() });
			} else if (r instanceof File) {
				File file = (File) r;
				log.info(Messages.CheckArtifactSizesOperation_WillReadKnownSizesFrom, new Object[] { file.toString() });
			} else {
				log.warning(Messages.CheckArtifactSizesOperation_IgnoreKnownSizeOfUnknownKind, new Object[] { r
				        .getClass(), r });
				iterator.remove();
			}
		}
		iterator = this.params.knownExceptions.iterator();
		while (iterator.hasNext()) {
			Object r = iterator.next();
			if (r instanceof URL) {
				URL url = (URL) r;
				log.info(Messages.CheckArtifactSizesOperation_WillReadKnownExceptionsFrom, new Object[] { url
				        .toString() });
			} else if (r instanceof File) {
				File file = (File) r;
				log.info(Messages.CheckArtifactSizesOperation_WillReadKnownExceptionsFrom, new Object[] { file
				        .toString() });
			} else {
				log.warning(Messages.CheckArtifactSizesOperation_IgnoreKnownExceptionsOfUnknownKind, new Object[] { r
				        .getClass(), r });
				iterator.remove();
			}
		}
		OpIdCollection contentIds = getContentIds();
		ArrayList list = new ArrayList(3);
		if (OpIdCollection.isAny(contentIds.getOfferings())) {
			list.add(Messages.CheckArtifactSizesOperation_Offerings);
		}
		if (OpIdCollection.isAny(contentIds.getFixes())) {
			list.add(Messages.CheckArtifactSizesOperation_Fixes);
		}
		if (OpIdCollection.isAny(contentIds.getShareableEntities())) {
			list.add(Messages.CheckArtifactSizesOperation_ShareableEntities);
		}
		if (!list.isEmpty()) {
			log.info(Messages.CheckArtifactSizesOperation_WillReadAll, new Object[] { list });
		}
		// The list holds the localized category names, so this checks whether offerings were
		// already announced as read in full; otherwise each selected offering id is logged.
		if (!list.contains(Messages.CheckArtifactSizesOperation_Offerings)) {
			Iterator iterator2 = contentIds.getOfferings().iterator();
			while (iterator2.hasNext()) {
				OpId offering = (OpId) iterator2.next();
				log.info(Messages.CheckArtifactSizesOperation_WillReadOffering, new Object[] { offering });
			}
		}
		if (!list.contains(Messages.CheckArtifactSizesOperation_Fixes)) {
			Iterator iterator2 = contentIds.getFixes().iterator();
			while (iterator2.hasNext()) {
				OpId opId = (OpId) iterator2.next();
				log.info(Messages.CheckArtifactSizesOperation_WillReadFix, new Object[] { opId });
			}
		}
		if (!list.contains(Messages.CheckArtifactSizesOperation_ShareableEntities)) {
			Iterator iterator2 = contentIds.getShareableEntities().iterator();
			while (iterator2.hasNext()) {
				OpId opId = (OpId) iterator2.next();
				log.info(Messages.CheckArtifactSizesOperation_WillReadSE, new Object[] { opId });
			}
		}

		// Mirrors the choice made in compareMetadataArtifactsReferencesRepo, where the local atoc
		// index wins when both flags are set.
		if (this.params.compareMetadataAgainstAllAtocs.val() && this.params.compareMetadataAgainstLocalAtoc.val()) {
			log.warning(Messages.CheckArtifactSizesOperation_Explain_CheckMetadataVersusLocalAtoc_And_IgnoreAllAtoc);
		} else if (this.params.compareMetadataAgainstAllAtocs.val()) {
			log.info(Messages.CheckArtifactSizesOperation_Explain_CheckMetadataVersusAllAtocs);
		} else if (this.params.compareMetadataAgainstLocalAtoc.val()) {
			log.info(Messages.CheckArtifactSizesOperation_Explain_CheckMetadataVersusLocalAtoc);
		} else {
			log.info(Messages.CheckArtifactSizesOperation_Explain_NoCheckMetadataVersusAtoc);
		}

		if (getResultsDir() != null) {
			log.info(Messages.CheckArtifactSizesOperation_Announce_ArtifactExceedingCriteraWillBeCopiedTo, new Object[] { getResultsDir() });
		}
		File file = getTruncationExceptionsFile();
		if (file != null) {
			log.info(Messages.CheckArtifactSizesOperation_WillSaveExceptionsTo, new Object[] { file });
		}
		if (this.params.saveSizes.val()) {
			// saveSizes without evidenceDir is only warned about; getSaveSizesFile then returns
			// null and no sizes file is written.
			if (this.params.evidenceDir == null) {
				log.warning(Messages.CheckArtifactSizesOperation_IgnoreSaveSizeParameterWhenEvidenceDirNotSet, new Object[]
				{ this.params.saveSizes.getName(), "evidenceDir" }); //$NON-NLS-1$
			} else {
				log.info(Messages.CheckArtifactSizesOperation_WillSaveSizesTo, new Object[] { getSaveSizesFile() });
			}
		}
	}

	/**
	 * Evidence goes to evidenceDir/<method name with threshold>; without evidenceDir, resultsDir
	 * is null and saveEvidence copies nothing.
	 */
	private void initResultsDir() {
		if (this.params.evidenceDir != null) {
			String name = getMethodName(true);
			this.resultsDir = new File(this.params.evidenceDir, name);
		} else {
			this.resultsDir = null;
		}
	}

	private File getResultsDir() {
		return this.resultsDir;
	}

	/**
	 * For each top-level repository, reads the atoc of every reachable atoc-capable repository
	 * once across the whole group. The session is closed after each atoc read and memory is
	 * optionally released before the repository is marked processed.
	 */
	private void readArtifactsData(IArtifactSession session,
	        IProgressMonitor monitor) {
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor,
		        this.params.repositoryGroup.size());

		Iterator iterator = this.params.repositoryGroup.iterator();
		while (iterator.hasNext()) {
			IRepository repo = (IRepository) iterator.next();
			ArrayList atocRepos = getAtocRepos(repo);
			SplitProgressMonitor spm2 = new SplitProgressMonitor(spm.next(),
			        atocRepos.size());
			Iterator iterator2 = atocRepos.iterator();
			while (iterator2.hasNext()) {
				IRepository atocRepo = (IRepository) iterator2.next();
				// Already read repositories still complete their share of the monitor so the
				// progress totals stay consistent.
				if (hasBeenProcessed(this.processedReadAtocRepos, atocRepo)) {
					spm2.next().done();
					continue;
				}
				processAtocRepo(session, atocRepo, spm2.next());
				// The shared session is closed after each atoc repository and then used again for
				// the next one and the later phases.
				session.close();
				releaseMemory();
				addProcessed(this.processedReadAtocRepos, atocRepo);
			}
		}
		log.info(Messages.CheckArtifactSizesOperation_ReadCountAtocEntries, new Object[] { this.totalArtifactIndex
		        .getArtifactSize() });
	}

	/**
	 * Collects, in visiting order, the repositories that CompositeVisitor reaches from the given
	 * one and whose atoc capabilities report toc support.
	 */
	private ArrayList getAtocRepos(IRepository repo) {
		final ArrayList atocRepos = new ArrayList();
		CompositeVisitor.visit(repo, new CompositeVisitor.IRepositoryVisitor() {
			public void visit(IRepository arepo) {
				final IReadArtifactRepo.IArtifactTocCapabilities atocCapabilities = arepo
				        .getArtifactTocCapabilities();
				// Repositories without atoc support are left out here, so they take part in
				// neither the atoc phase nor the metadata phase.
				if (atocCapabilities.isTocSupported()) {
					atocRepos.add(arepo);
				}
			}
		});
		return atocRepos;
	}

	/**
	 * Compares metadata references repository by repository. The repository list is copied first
	 * because the loop removes each top-level repository from params.repositoryGroup, which would
	 * disturb an iteration over the group itself.
	 */
	private void readMetadataArtifactsReferences(IArtifactSession session,
	        IProgressMonitor monitor) {
		// After this phase the processed repositories are no longer in params.repositoryGroup;
		// calcSizeWhenRemoveSignature adds repositories back by location when it downloads.
		ArrayList repos = new ArrayList(this.params.repositoryGroup.getRepositories());
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor,
		        this.params.repositoryGroup.size());
		Iterator iterator = repos.iterator();

		while (iterator.hasNext()) {
			IRepository repo = (IRepository) iterator.next();
			ArrayList atocRepos = getAtocRepos(repo);
			SplitProgressMonitor spm2 = new SplitProgressMonitor(spm.next(),
			        atocRepos.size());
			Iterator iterator2 = atocRepos.iterator();
			while (iterator2.hasNext()) {
				IRepository atocRepo = (IRepository) iterator2.next();
				if (hasBeenProcessed(this.processedReadMetadataRepos,
				        atocRepo)) {
					spm2.next().done();
					continue;
				}
				compareMetadataArtifactsReferencesRepo(session, atocRepo, spm2
				        .next());
				addProcessed(this.processedReadMetadataRepos, atocRepo);
			}

			// Removed once all of its atoc repositories have been compared, and memory is then
			// optionally released before the next top-level repository.
			this.params.repositoryGroup.removeRepository(repo);
			releaseMemory();
		}
	}

	// ----------------------------------------

	/**
	 * Avoid warning messages when the same artifact +iu is reported.
	 */
	private static class MetadataRefKey {
		/**
		 * Identifies one reference by installable unit, artifact key and size info, so the same
		 * artifact seen through the same IU with the same size is handled once per repository.
		 */
		private final IInstallableUnit iu;
		private final IArtifact artifact;

		public MetadataRefKey(IInstallableUnit iu, IArtifact artifact) {
			this.iu = iu;
			this.artifact = artifact;
		}

		/**
		 * Two keys are equal when artifact keys, IUs and size infos are all equal; the artifact's
		 * other content info is not compared.
		 */
		@Override
        public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o instanceof MetadataRefKey) {
				MetadataRefKey rhs = (MetadataRefKey) o;
				if (!rhs.artifact.getKey().equals(this.artifact.getKey())) {
					return false;
				}
				if (!rhs.iu.equals(this.iu)) {
					return false;
				}
				if (!rhs.artifact.getContentInfo().getSizeInfo().equals(this.artifact.getContentInfo()
				        .getSizeInfo())) {
					return false;
				}
				return true;
			}
			return false;
		}

		/**
		 * Mixes the IU hash, the hash of the key's unique string and the size info hash, folding
		 * each step as h + 7h + next.
		 */
		@Override
        public int hashCode() {
			int h = this.iu.hashCode();
			h += (h * 7) + this.artifact.getKey().toUniqueString().hashCode();
			h += (h * 7)
			        + this.artifact.getContentInfo().getSizeInfo().hashCode();
			return h;
		}

		/**
		 * Binds the artifact's user string, its download size, the IU id, the IU version and the
		 * IU parent into the localized context message.
		 */
		public String toLocalizedString() {
			String msg = NLS.bind(Messages.CheckArtifactSizesOperation_ArtifactInContext, new Object[] {
			        this.artifact.toUserString(),
			        this.artifact.getContentInfo().getSizeInfo().getDownloadSize(),
			        this.iu.getIdentity().getId(), this.iu.getVersion().toString(), this.iu.getParent() });
			return msg;
		}

		@Override
        public String toString() {
			return toLocalizedString();
		}
	}

	/**
	 * Reads the selected contents of one atoc repository, collects the IUs of each content and
	 * visits each IU artifact once. Each artifact reference is optionally checked against an atoc
	 * index, added to the total index when its size is defined, and counted for a summary status
	 * logged at the end.
	 */
	private void compareMetadataArtifactsReferencesRepo(
	        final IArtifactSession session, final IRepository repo,
	        IProgressMonitor monitor) {
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		SplitProgressMonitor spmFindContent = new SplitProgressMonitor(spm
		        .next(), 3);
		ArrayList contents = new ArrayList();
		RepositoryGroup currentRepoGroup = new RepositoryGroup(
		        CheckArtifactSizesOperation.class + "_currentRepo"); //$NON-NLS-1$
		// The content lookup works on a temporary group holding only this repository, so specific
		// ids resolve in this repository alone; the group is emptied in finally even if reading
		// fails.
		currentRepoGroup.addExistingRepository(repo, true /*rigid*/);
		UnspecifiedUtils uutils = new UnspecifiedUtils(currentRepoGroup);
		try {
			readOfferings(uutils, contents, repo, spmFindContent.next());
			readFixes(uutils, contents, repo, spmFindContent.next());
			readShareableEntities(uutils, contents, repo, spmFindContent
			        .next());
		} finally {
			currentRepoGroup.removeAllRepositories();
		}
		// No selected content in this repository: nothing to compare, and no summary is logged.
		if (contents.size() == 0) {
			log.note(Messages.CheckArtifactSizesOperation_NoMetadataFound, new Object[0]);
			return;
		}

		final ArtifactIndex localAtocIndex = (ArtifactIndex) this.mapRepoToIndex.get(repo
		        .serializeRepositoryInfo());
		// Local atoc index when compareMetadataAgainstLocalAtoc is set, otherwise the total index
		// when compareMetadataAgainstAllAtocs is set, otherwise none. If the local flag is set but
		// this repository's atoc was never indexed, the result is null and no comparison is made.
		final ArtifactIndex indexCompareAgainstAtoc = this.params.compareMetadataAgainstLocalAtoc
		        .val() ? localAtocIndex : this.params.compareMetadataAgainstAllAtocs
		        .val() ? this.totalArtifactIndex : null;
		if (indexCompareAgainstAtoc != null) {
			log.log(LOGGER_PROGRESS_LEVEL, Messages.CheckArtifactSizesOperation_CheckMetadataVersusAtocReferences);
			// Reset per repository so the summary at the end counts only this repository's
			// references.
			this.countNewReferences = 0;
			this.countUndefinedSizeReferences = 0;
			this.countDifferentSizeReferences = 0;
			this.countCheckedReferences = 0;
		}
		// Remembers, per artifact key, the set of MetadataRefKeys seen in this repository across
		// every content, so verbose output can list the other IUs that reference the same key;
		// alreadyProcessed below skips references already handled.
		final ReferenceContexts rememberReferences = new ReferenceContexts();
		// No index is recorded when the atoc of this repo could not be read
		final HashSet alreadyProcessed = localAtocIndex != null ? new HashSet(localAtocIndex
		        .getArtifactSize()) : new HashSet();
		SplitProgressMonitor spmCompare = new SplitProgressMonitor(spm.next(),
		        contents.size());
		Iterator iterator = contents.iterator();
		while (iterator.hasNext()) {
			IContent content = (IContent) iterator.next();
			if (this.params.verbose.val()) {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ComparingMetadataRefsOfIContent, new Object[] { content
				});
			}
			CicMultiStatus msCollectValidation = Statuses.ST
			        .createMultiStatus(IStatus.OK,
			                Messages.CheckArtifactSizesOperation_DeterminingIUsForContent, new Object[] { content });
			// Validation problems while collecting IUs are gathered in msCollectValidation and
			// logged, without stopping the walk of this content's artifacts.
			Collection ius = ContentIuCollector.collectIUs(
			        msCollectValidation, content,
			        ContentIuCollector.getOfferingNLProperties(content), spmCompare
			                .next());

			if (!msCollectValidation.isOK()) {
				log.status(msCollectValidation);
			}
			ArtifactCollectUtils.doIuArtifacts(null /* no iulist */, ius,
			        new ArtifactCollectUtils.IuArtifactCallback() {
				@Override
                public void doArtifact(IInstallableUnit iu, IArtifact artifact) {

					// Only process an artifact once, avoid spamming
					// duplicate messages.
					MetadataRefKey pkey = new MetadataRefKey(iu, artifact);
					IArtifactKey key = artifact.getKey();
					// Recorded before the duplicate check so the set of contexts is complete; the
					// LinkedHashSet collapses a repeated key and keeps first-seen order.
					rememberReferences.rememberReference(
					        new MapListUtil.ICollectionFactory() {
						public Collection createCollection() {
							return new LinkedHashSet();
						}
					}, pkey, key);
					// A reference with the same IU, key and size was already processed for this
					// repository, so nothing is logged or indexed again.
					if (alreadyProcessed.contains(pkey)) {
						return;
					}

					Collection refs = rememberReferences.getReferences(key);
					// Listed only in verbose mode and only when more than one distinct IU or size
					// references the key.
					if (refs.size() > 1 && params.verbose.val()) {
						StringBuffer sb = new StringBuffer();
						sb.append(Messages.CheckArtifactSizesOperation_OtherReferences);
						for (Iterator k = refs.iterator(); k.hasNext();) {
							MetadataRefKey refKey = (MetadataRefKey) k
							        .next();
							addIndented(sb, refKey);
						}
						log.info(sb.toString());
					}
					if (indexCompareAgainstAtoc != null) {
						compareMetadataArtifactReference(
						        indexCompareAgainstAtoc, repo, content,
						        iu, artifact);
					}
					// Long.MIN_VALUE marks an undefined download size; such references are kept
					// out of the index because ArtifactInfo asserts a defined size. When a
					// comparison ran it has already logged the reference as new or as having
					// undefined size, so the warning here is only for runs without comparison.
					if (artifact.getContentInfo().getSizeInfo()
					        .getDownloadSize() != Long.MIN_VALUE) {
						totalArtifactIndex
						        .add(newArtifactInfo(repo
						                .getLocationStr(), artifact,
						                content, iu));
					} else if (indexCompareAgainstAtoc == null) {
						logMetadataRefWithoutSize(repo, content, iu, artifact);
					}

					// Marked after the checks, so a failure while handling this reference leaves
					// it eligible for a later visit.
					alreadyProcessed.add(pkey);
				}
			});
			// Offerings and fixes are unresolved once their artifacts have been walked, before the
			// next content is processed.
			if (content instanceof IOfferingOrFix) {
				IOfferingOrFix oof = (IOfferingOrFix) content;
				RepositoryUtils.unresolve(oof);
			}
		}

		if (contents.size() > 0 && indexCompareAgainstAtoc != null) {
			// The summary binds the number of references checked, the number of contents read and
			// the reference count of the index compared against; warnings are added only for
			// nonzero counters.
			MultiStatus msCheckedReferences = new MultiStatus(pluginId, IStatus.OK,
			        NLS
			                .bind(
			                        Messages.CheckArtifactSizesOperation_CheckedMetadataReferencesVersusAtocRefs,
			                        new Object[] {
			                                new Integer(
			                                        this.countCheckedReferences),
			                                new Integer(
			                                        contents.size()),
			                                new Integer(
			                                        indexCompareAgainstAtoc
			                                                .getReferencesCount()) }),
			        null);
			if (this.countUndefinedSizeReferences > 0) {
				msCheckedReferences.add(new Status(IStatus.WARNING, pluginId,
				        NLS
				                .bind(
				                        Messages.CheckArtifactSizesOperation_SummaryMetadataReferencesWithUndefinedSize,
				                        new Object[] { new Integer(
				                                this.countUndefinedSizeReferences) })));
			}
			if (this.countNewReferences > 0) {
				msCheckedReferences.add(new Status(IStatus.WARNING, pluginId,
				        NLS.bind(
				                Messages.CheckArtifactSizesOperation_SummaryMetadataReferencesNewKey,
				                new Object[] { new Integer(
				                        this.countNewReferences) })));
			}
			if (this.countDifferentSizeReferences > 0) {
				msCheckedReferences.add(new Status(IStatus.WARNING, pluginId,
				        NLS
				                .bind(
				                        Messages.CheckArtifactSizesOperation_SummaryMetadataReferencesWithDifferentSize,
				                        new Object[] { new Integer(
				                                this.countDifferentSizeReferences) })));
			}
			log.status(msCheckedReferences);
		}
	}

	/**
	 * Adds offerings to contents: a wildcard id adds every offering of the repository, a specific
	 * id is looked up through uutils and, when missing, logged as a warning without stopping. Each
	 * id receives one share of the monitor.
	 */
	private void readOfferings(UnspecifiedUtils uutils, ArrayList contents,
	        IRepository repo, IProgressMonitor monitor) {
		List list = getContentIds().getOfferings();
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, list
		        .size());
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			OpId opId = (OpId) iterator.next();
			if (opId.isAnyId()) {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingAllOfferingsInRepo, new Object[] { repo
				        .getLocationStr() });
				contents.addAll(repo.getAllOfferings(spm.next()));
			} else {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingSpecificOfferingInRepo, new Object[] {
				        opId, repo.getLocationStr() });
				IOffering offering = findUnspecifiedOffering(uutils, opId, spm
				        .next());
				if (offering == null) {
					IStatus status = statusCannotFindUnspecifiedOffering(opId,
					        0, IStatus.WARNING);
					log.status(status);
				} else {
					contents.add(offering);
				}
			}
		}
	}

	/**
	 * Same as readOffering but for fixes; the ids are read back as OpId.
	 */
	private void readFixes(UnspecifiedUtils uutils, ArrayList contents,
	        IRepository repo, IProgressMonitor monitor) {
		List list = getContentIds().getFixes();
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, list
		        .size());
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			OpId opId = (OpId) iterator.next();
			if (opId.isAnyId()) {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingAllFixesInRepo, new Object[] { repo
				        .getLocationStr() });
				contents.addAll(repo.getAllFixes(spm.next()));
			} else {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingSpecificFixInRepo, new Object[] {
				        opId, repo.getLocationStr() });
				IFix fix = findUnspecifiedFix(uutils, opId, spm.next());
				if (fix == null) {
					IStatus status = statusCannotFindUnspecifiedFix(opId,
					        0, IStatus.WARNING);
					log.status(status);
				} else {
					contents.add(fix);
				}
			}
		}
	}

	/**
	 * Same as readOffering but for shareable entities; by default no ids are selected, so nothing
	 * is read.
	 */
	private void readShareableEntities(UnspecifiedUtils uutils,
	        ArrayList contents, IRepository repo, IProgressMonitor monitor) {
		List list = getContentIds().getShareableEntities();
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, list
		        .size());
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			OpId opId = (OpId) iterator.next();
			if (opId.isAnyId()) {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingAllSEsInRepo, new Object[] { repo
				        .getLocationStr() });
				contents.addAll(repo.getAllShareableEntities(spm.next()));
			} else {
				log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingSpecificSEInRepo, new Object[] {
				        opId, repo.getLocationStr() });
				IShareableEntity se = findUnspecifiedShareableEntity(uutils,
				        opId, spm.next());
				if (se == null) {
					IStatus status = statusCannotFindUnspecifiedShareableEntity(
					        opId, 0, IStatus.WARNING);
					log.status(status);
				} else {
					contents.add(se);
				}
			}
		}
	}

	/**
	 * Classifies one metadata reference against the index. With an index holding key K at sizes
	 * 1000 and 1200, a reference to K of size 1100 is warned as a different size, 1200 passes
	 * silently, an undefined size is warned as undefined, and a key absent from the index is
	 * warned as new.
	 */
	private void compareMetadataArtifactReference(ArtifactIndex index,
	        IRepository repo, IContent content, IInstallableUnit iu,
	        IArtifact artifact) {
		this.countCheckedReferences++;
		// The new-key check comes first, so a new key with an undefined size counts as new, not as
		// undefined.
		boolean hasArtifactWithKey = index.hasArtifactWithKey(artifact.getKey());
		if (!hasArtifactWithKey) {
			StringBuffer sb = new StringBuffer(
			        NLS
			                .bind(
			                        Messages.CheckArtifactSizesOperation_MetadataReferencesNewKey,
			                        new Object[] {
			                                ArtifactToPathUtil
			                                        .getArtifactPath(artifact),
			                                artifact.getContentInfo() }));
			addIndentedWhere(sb, repo, content, iu);

			log.warning(sb.toString());
			this.countNewReferences++;
		} else {
			long size = artifact.getContentInfo().getSizeInfo().getDownloadSize();
			if (size == Long.MIN_VALUE) {
				logMetadataRefWithoutSize(repo, content, iu, artifact);
				this.countUndefinedSizeReferences++;
			} else {
				// In minMax mode an index may hold just the extreme sizes of a key, so a size
				// between them is reported as different here.
				boolean ok = index.hasMatchingSize(artifact);
				if (!ok) {
					StringBuffer sb = new StringBuffer(
					        NLS
					                .bind(
					                        Messages.CheckArtifactSizesOperation_MetadataReferencesWithDifferentSize,
					                        new Object[] {
					                                ArtifactToPathUtil
					                                        .getArtifactPath(artifact),
					                                artifact.getContentInfo() }));
					addIndentedWhere(sb, repo, content, iu);
					log.warning(sb.toString());
					this.countDifferentSizeReferences++;
				}
			}
		}
	}

	// ----------------------------------------
	private final boolean debugMemoryConsumption = false;

	// ----------------------------------------
	private IRepositoryGroup repositoryGroupForDownload;

	/**
	 * The first string stored for a value is returned for every later equal string; for example
	 * two separately built "repoA" strings both come back as the first instance.
	 */
	private String managedString(String string) {
		String ms = (String) this.mapManagedStrings.get(string);
		if (ms == null) {
			this.mapManagedStrings.put(string, string);
			ms = string;
		}
		return ms;
	}

	/**
	 * Context of an ArtifactInfo read from an atoc; isFromAtoc compares against it with equals,
	 * and a MetadataContext never equals this string.
	 */
	public static final String ATOC_CONTEXT = "atoc"; //$NON-NLS-1$
	/**
	 * Compared against upper-cased entry names in stripCertificates, so the match ignores case.
	 */
	private static final String LITERAL_META_INFSLASH = "META-INF/"; //$NON-NLS-1$

	// ---------------------------------------------------------------------------
	private String whereArtifactContext(IRepository repo, IContent content, IInstallableUnit iu)
	{
		// Binds the content, repository location, IU and IU parent that locate a reference in
		// metadata.
		return NLS.bind(Messages.CheckArtifactSizesOperation_ArtifactContextDetail, new Object[] {
		        content,
		        repo.getLocationStr(),
		        iu,
		        iu.getParent() });
	}

	/**
	 * Appends the object on a new line indented by one tab.
	 */
	private void addIndented(StringBuffer sb, Object o) {
		sb.append(NLS.bind("\n\t{0}", o)); //$NON-NLS-1$
	}

	private void addIndentedWhere(StringBuffer sb, IRepository repo, IContent content, IInstallableUnit iu)
	{
		addIndented(sb, whereArtifactContext(repo, content, iu));
	}

	/**
	 * Shared by the comparison and the no-comparison paths for references whose download size is
	 * Long.MIN_VALUE.
	 */
	private void logMetadataRefWithoutSize(IRepository repo, IContent content,
	        IInstallableUnit iu, IArtifact artifact) {
		StringBuffer sb = new StringBuffer(
		        NLS
		                .bind(
		                        Messages.CheckArtifactSizesOperation_MetadataReferencesWithUndefinedSize,
		                        new Object[] { ArtifactToPathUtil
		                                .getArtifactPath(artifact),
		                                artifact.getContentInfo() }));
		addIndentedWhere(sb, repo, content, iu);
		log.warning(sb.toString());
	}

	/**
	 * Where a metadata reference was found: the container content, the IU's parent and the IU,
	 * each as a string. newArtifactInfo builds them from toString results, which equals and
	 * hashCode depend on being non-null.
	 */
	public static class MetadataContext {
		private final String container;
		private final String iuParent;
		private final String iu;

		public MetadataContext(String container, String iuParent, String iu) {
			this.container = container;
			this.iuParent = iuParent;
			this.iu = iu;
		}

		public String getContainer() {
			return this.container;
		}

		public String getIuParent() {
			return this.iuParent;
		}

		public String getIu() {
			return this.iu;
		}

		/**
		 * Equal when all three strings are equal; addMinMax uses this to drop a second same-sized
		 * sighting from the same metadata context.
		 */
		@Override
        public boolean equals(Object o) {
			if (o instanceof MetadataContext) {
				MetadataContext rhs = (MetadataContext) o;
				boolean eq = this.container.equals(rhs.container) && this.iuParent
				        .equals(rhs.iuParent) && this.iu.equals(rhs.iu)
				;
				return eq;
			}
			return false;
		}

		/**
		 * Combines the three string hashes with h = 7h + next, in container, parent, IU order.
		 */
		@Override
        public int hashCode() {
			int h = this.container.hashCode();
			h = (h * 7) + this.iuParent.hashCode();
			h = (h * 7) + this.iu.hashCode();
			return h;
		}

		/**
		 * Renders as a list, for example [container, parent, iu].
		 */
		@Override
		public String toString() {
			ArrayList list = new ArrayList(3);
			list.add(this.container);
			list.add(this.iuParent);
			list.add(this.iu);
			return list.toString();
		}
	}

	/**
	 * Atoc sighting: the repository location is shared through managedString and the context is
	 * the "atoc" marker.
	 */
	private ArtifactInfo newArtifactInfo(String repoLocation, IArtifact artifact) {
		return new ArtifactInfo(managedString(repoLocation), artifact, ATOC_CONTEXT);
	}

	/**
	 * Metadata sighting: container, IU parent and IU strings are shared through managedString, as
	 * is the repository location.
	 */
	private ArtifactInfo newArtifactInfo(String repoLocation, IArtifact artifact,
	        IContent container, IInstallableUnit iu) {
		MetadataContext mc = new MetadataContext(managedString(container
		        .toString()), managedString(iu.getParent()
		        .toString()), managedString(iu.toString()));
		return new ArtifactInfo(managedString(repoLocation), artifact, mc);
	}

	// ----------------------------------------
	public static class ArtifactInfo {
		private final IArtifact artifact;
		private final String repoLocation;
		/**
		 * The "atoc" marker string or a MetadataContext; no other type is passed by the
		 * constructors shown.
		 */
		private final Object context; // String or MetadataContext

		public IArtifactKey getKey() {
			return this.artifact.getKey();
		}

		/**
		 * @return context either MetadataContext or "atoc"
		 */
		public Object getContext() {
			return this.context;
		}

		/**
		 * Records an atoc sighting.
		 */
		public ArtifactInfo(String repoLocation, IArtifact artifact) {
			this(repoLocation, artifact, ATOC_CONTEXT);
		}

		public ArtifactInfo(String repoLocation, IArtifact artifact,
		        MetadataContext mc) {
			this(repoLocation, artifact, (Object) mc);
		}

		/**
		 * Compares with equals, so any context equal to the "atoc" string counts as from an atoc.
		 */
		public boolean isFromAtoc() {
			return ATOC_CONTEXT.equals(this.context);
		}

        /**
         * Both public constructors route here; with assertions enabled, an artifact of undefined
         * download size is rejected.
         */
        private ArtifactInfo(String repoLocation, IArtifact artifact,
                Object context) {
            this.repoLocation = repoLocation;
            this.artifact = artifact;
            this.context = context;
            assert (this.getSize() != Long.MIN_VALUE);
        }

        public IArtifact getArtifact() {
            return this.artifact;
        }

        /**
         * Download size of the artifact's size info; Long.MIN_VALUE would mean undefined, which
         * the constructor asserts against.
         */
        public long getSize() {
            return this.artifact.getContentInfo().getSizeInfo()
                    .getDownloadSize();
        }

        public String getRepoLocation() {
            return this.repoLocation;
        }

        /**
         * @return the context as a string
         */
        public String contextToString() {
            return this.context.toString();
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(this.artifact.toUserString());
            sb.append(" context="); //$NON-NLS-1$
            sb.append(this.context);
            sb.append(" contentInfo="); //$NON-NLS-1$
            sb.append(this.artifact.getContentInfo());
            return sb.toString();
        }
    }

    // ----------------------------------------
    private static DigestValue getMessageDigest(IArtifact artifact) {
        // Digest of the "MD5" kind from the content info; the index skips the digest map when this
        // is null.
        DigestValue md = artifact.getContentInfo().getDigestValue("MD5"); //$NON-NLS-1$
        return md;
    }

    private static DigestValue getMessageDigest(ArtifactInfo artifactInfo) {
        DigestValue md = getMessageDigest(artifactInfo.getArtifact());
        return md;
    }

    // ----------------------------------------
    public static class ArtifactIndex {
        /**
         * Artifact key to its ArtifactInfo list; in minMax mode the list is kept ordered with the
         * smallest size first and the largest last.
         */
        private final LinkedHashMap mapByKey; // IArtifactKey --> ArrayList
                                                // ArtifactInfo
        private final LinkedHashMap mapByDigest; // DigestValue --> list of
                                                    // ArtifactInfo
        // minMaxMode stores only the min and max instance of an artifact

        private final boolean minMaxMode;
        /**
         * Cached result of getReferencesCount; null means it must be recomputed, and each add
         * resets it.
         */
        private Integer uniqueReferencesCaptured;

        public ArtifactIndex(boolean minMaxMode) {
            this.minMaxMode = minMaxMode;
            this.mapByKey = new LinkedHashMap();
            this.mapByDigest = new LinkedHashMap();
        }

        public ArtifactIndex(boolean minMaxMode, int estimatedArtifactCount) {
            this.minMaxMode = minMaxMode;
            this.mapByKey = new LinkedHashMap(estimatedArtifactCount);
            this.mapByDigest = new LinkedHashMap(estimatedArtifactCount);
        }

        public int getArtifactSize() {
            return this.mapByKey.size();
        }

        /**
         * Sums the ArtifactInfo lists of every key and caches the total until the next add; keys A
         * with two sightings and B with one give 3.
         */
        public int getReferencesCount() {
            if (this.uniqueReferencesCaptured == null) {
                int n = 0;
                Iterator iterator = getArtifactKeySet().iterator();
                while (iterator.hasNext()) {
                    IArtifactKey key = (IArtifactKey) iterator.next();
                    n += getArtifactInfos(key).size();
                }
                this.uniqueReferencesCaptured = n;
            }
            return this.uniqueReferencesCaptured;
        }

        /**
         * Adds every artifact info of the other index to this index.
         */
        public void add(ArtifactIndex other) {
            // Each info passes through add, so merging a full index into a minMax index keeps only
            // the extremes of each key.
            Iterator iterator = other.getArtifactKeySet().iterator();
            while (iterator.hasNext()) {
                IArtifactKey key = (IArtifactKey) iterator.next();
                Collection infos = other.getArtifactInfos(key);
                Iterator k = infos.iterator();
                while (k.hasNext()) {
                    ArtifactInfo ai = (ArtifactInfo) k.next();
                    add(ai);
                }
            }
        }

        /**
         * Shared factory for the per-key lists of mapByKey.
         */
        private static final MapListUtil.ICollectionFactory ARRAY_LIST_FACTORY = new MapListUtil.ICollectionFactory() {
            public Collection createCollection() {
                return new ArrayList();
            }
        };

        /**
         * Invalidates the cached reference count before adding, in either mode.
         */
        public void add(ArtifactInfo artifactInfo) {
            this.uniqueReferencesCaptured = null;
            if (this.minMaxMode) {
                addMinMax(artifactInfo);
            } else {
                addAll(artifactInfo);
            }
        }

        /**
         * Add the info without any filtering.
         */
        private void addAll(ArtifactInfo artifactInfo) {
            // Appends to the key's list and, when the artifact has a digest, to the digest's list.
            IArtifactKey key = artifactInfo.getKey();
            MapListUtil.addMapList(this.mapByKey, ARRAY_LIST_FACTORY, key, artifactInfo);
            addByDigest(artifactInfo);
        }

        /**
         * Infos with the same digest share one list even when their keys differ; infos without an
         * MD5 digest are not entered in this map.
         */
        private void addByDigest(ArtifactInfo artifactInfo) {
            DigestValue md = getMessageDigest(artifactInfo);
            if (md != null) {
                MapListUtil.addMapList(this.mapByDigest, new MapListUtil.ICollectionFactory() {
                    public Collection createCollection() {
                        return new ArrayList();
                    }
                }, md, artifactInfo);
            }
        }

        /**
         * ArtifactInfo does not override equals, so this removes the same instance from the digest
         * list, not just an equal-looking one.
         */
        private void removeByDigest(ArtifactInfo ai) {
            DigestValue md = getMessageDigest(ai);
            if (md != null) {
                List list = (List) MapListUtil.getMapList(this.mapByDigest, md);
                if (list != null) {
                    list.remove(ai);
                }
            }
        }

        /**
         * Add the info, as long as it constitutes a smaller minimum size or
         * larger maximum size, and does not duplicate a previously recorded
         * key+length+context artifact info.
         */
        private void addMinMax(ArtifactInfo artifactInfo) {
            // Examples with a list of sizes [1000, 1200]: adding 1100 falls strictly inside and is
            // dropped; adding 900 goes to the front and leaves [900, 1200]. A second atoc sighting
            // of size 1000 is dropped even from another repository, because both contexts equal
            // the "atoc" marker.
            IArtifactKey key = artifactInfo.getKey();
            ArrayList list = (ArrayList) MapListUtil.getCollectionForAdd(
                    this.mapByKey, ARRAY_LIST_FACTORY, key);
            // The size checks below rely on the list being kept ordered from minimum at index 0 to
            // maximum at the end.
            if (!list.isEmpty()) {
                long minSize = ((ArtifactInfo) list.get(0)).getSize();
                long maxSize = ((ArtifactInfo) list.get(list.size() - 1))
                        .getSize();
                long aiSize = artifactInfo.getSize();
                // Strict comparisons: a size equal to the current min or max is not dropped here
                // and goes on to the duplicate check.
                if ((aiSize > minSize) && (aiSize < maxSize)) {
                    return;
                }

                // Skip duplicates of an already recorded same sized artifact
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ArtifactInfo ai = (ArtifactInfo) iterator.next();
                    if (ai.getSize() == artifactInfo.getSize()) {
                        if (ai.getKey().equals(artifactInfo.getKey())) {
                            // Contexts are equal for two atoc sightings, or for two metadata
                            // sightings from the same container, parent and IU.
                            if (ai.getContext().equals(artifactInfo.getContext())) {
                                return; // same size and same context
                            }
                            // Two metadata sightings of the same size count as duplicates even
                            // from different contexts; a metadata and an atoc sighting of the same
                            // size are both kept.
                            if (!artifactInfo.isFromAtoc() && !ai.isFromAtoc()) {
                                return; // both come from metadata
                            }
                        }
                    }
                }

                // This add will widen the min/max range, keep new value
                if (aiSize <= minSize) {
                    list.add(0, artifactInfo);
                } else {
                    list.add(artifactInfo);
                }

                // Remove all but the min and max instances of the artifact
                long newMinSize = ((ArtifactInfo) list.get(0)).getSize();
                long newMaxSize = ((ArtifactInfo) list.get(list.size() - 1))
                        .getSize();
                iterator = list.iterator();
                while (iterator.hasNext()) {
                    ArtifactInfo ai = (ArtifactInfo) iterator.next();
                    if ((ai.getSize() != newMinSize)
                            && (ai.getSize() != newMaxSize)) {
                        removeByDigest(ai);
                        iterator.remove();
                    }
                }

                // Added to the digest map after pruning, so it is indexed there only once it has
                // survived as a min or max.
                addByDigest(artifactInfo);

            } else {
                // First sighting of this key; the list returned by getCollectionForAdd is already
                // registered in mapByKey.
                list.add(artifactInfo);
                addByDigest(artifactInfo);
            }
        }

        /**
         * @return true if an artifact with the same digest and key has already
         *         been indexed
         */
        public boolean hasArtifactWithKeyAndMD5(IArtifact artifact) {
            // Looks in the digest list for a sighting with the same key, so equal content stored
            // under a different key does not match.
            DigestValue md = getMessageDigest(artifact);
            Collection values = MapListUtil.getMapListEmptyIfNone(this.mapByDigest, md);
            if (values.isEmpty()) {
                return false;
            }
            IArtifactKey key = artifact.getKey();
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                ArtifactInfo artifactInfo = (ArtifactInfo) iterator.next();
                if (key.equals(artifactInfo.getKey())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True once any sighting of the key has been added, in either mode.
         */
        public boolean hasArtifactWithKey(IArtifactKey key) {
            Collection values = MapListUtil.getMapListEmptyIfNone(this.mapByKey, key);
            return !values.isEmpty();
        }

        /**
         * Unmodifiable view of the live key set, so it reflects keys added after the call.
         */
        public Set getArtifactKeySet() {
            return Collections.unmodifiableSet(this.mapByKey.keySet());
        }

        /**
         * @return ArrayList ArtifactInfo
         */
        public Collection getArtifactInfos(IArtifactKey key) {
            return MapListUtil.getMapListEmptyIfNone(this.mapByKey, key);
        }

        /**
         * True when some recorded sighting of the key has exactly the artifact's download size; in
         * minMax mode only the extreme sizes can match.
         */
        public boolean hasMatchingSize(IArtifact artifact) {
            IArtifactKey key = artifact.getKey();
            long sz = artifact.getContentInfo().getSizeInfo().getDownloadSize();
            Collection list = MapListUtil.getMapListEmptyIfNone(this.mapByKey, key);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ArtifactInfo ai = (ArtifactInfo) iterator.next();
                if (ai.getSize() == sz) {
                    return true;
                }
            }
            return false;
        }
    }

    // ----------------------------------------
    /**
     * Copy of an artifact that keeps only its key, exploded flag and content
     * info.
     */
    private static class DisconnectedArtifact extends KeyBasedArtifact {
        /**
         * Copies the key and exploded flag and sets the original's content info on the copy.
         */
        public DisconnectedArtifact(IArtifact artifact) {
            super(artifact.getKey(), artifact.isExploded());
            setContentInfo(artifact.getContentInfo());
        }
    }

    // ----------------------------------------
    private void processAtocRepo(IArtifactSession session,
            IRepository atocRepo, IProgressMonitor monitor) {
        // An atoc already indexed under the same serialized info is not read again, even when
        // reached through another repository.
        if (this.mapRepoToIndex.containsKey(atocRepo.serializeRepositoryInfo())) {
            log.info(Messages.CheckArtifactSizesOperation_SkipAlreadyReadRepo, new Object[] { atocRepo.getLocationStr() });
            return;
        }
        log.log(LOGGER_PROGRESS_LEVEL, null, Messages.CheckArtifactSizesOperation_ReadingAtocOfRepo, new Object[] { atocRepo
                .getLocationStr() });
        ArtifactsFromAtocCollector ac = new ArtifactsFromAtocCollector(
                atocRepo);
        try {
            // A failure to read the atoc is logged and no index is recorded for this repository,
            // so a later local comparison for it is skipped.
            ac.init(session, monitor);
        } catch (CoreException e) {
            log.status(e.getStatus());
			return;
		}
        // A repository that reports toc support but provides no atoc is warned about and also left
        // without an index.
        if (ac.hasNoAtoc()) {
            log.warning(Messages.CheckArtifactSizesOperation_NoAtocFound, new Object[] { atocRepo.getLocationStr() });
            return;
        }
        Collection artifacts = ac.getArtifacts();
        // The per-repository index keeps every sighting (not minMax) so a local comparison sees
        // all atoc sizes; minMax filtering applies only when it is merged into the total index.
        ArtifactIndex index = new ArtifactIndex(false /* not minMaxMode */, artifacts
                .size());
        Iterator iterator = artifacts.iterator();
        while (iterator.hasNext()) {
            IArtifact artifact = (IArtifact) iterator.next();
            artifact = new DisconnectedArtifact(artifact);
            // Within one atoc, an entry whose key and MD5 are already indexed is skipped; an entry
            // with the same key but another digest is kept.
            if (!index.hasArtifactWithKeyAndMD5(artifact)) {
                index.add(newArtifactInfo(atocRepo.getLocationStr(), artifact));
            }
        }
        // Recorded before the merge so both the per-repository and the total index hold the same
        // ArtifactInfo objects.
        this.mapRepoToIndex.put(atocRepo.serializeRepositoryInfo(), index);
        this.totalArtifactIndex.add(index);
    }

    // ----------------------------------------
    private void evaluateArtifactsData(IProgressMonitor monitor) {
        // Evaluates every indexed key, then logs the total reference and key counts and the
        // grouped summary; the group of repositories added for evidence downloads is emptied in
        // finally.
        Set keys = this.totalArtifactIndex.getArtifactKeySet();
        // Repositories used by saveEvidence are added to this separate group, which is cleared
        // when evaluation ends.
        this.repositoryGroupForDownload = new RepositoryGroup(getClass()
                .getName()
                + "_download_evidence"); //$NON-NLS-1$
        SplitProgressMonitor spm = new SplitProgressMonitor(monitor, keys
                .size());
        try {
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                IArtifactKey key = (IArtifactKey) iterator.next();
                Collection infos = this.totalArtifactIndex.getArtifactInfos(key);
                evaluateArtifact(key, infos, spm.next());
            }
            log.info(Messages.CheckArtifactSizesOperation_CheckedCountRefsToCountArtifacts, new Object[] {
                    new Integer(this.totalArtifactIndex.getReferencesCount()),
                    new Integer(keys.size()) });
            logEvaluateArtifactSummary();
        } finally {
            this.repositoryGroupForDownload.removeAllRepositories();
            spm.done();
        }
    }

    /**
     * Appends the status to the LinkedList kept for the cause, creating the list on first use.
     */
    private void addSummary(String cause, IArtifactKey key, IStatus status) {
        MapListUtil.addMapList(this.mapSummaryCauseToIssues,
                new MapListUtil.ICollectionFactory() {
            public Collection createCollection() {
                return new LinkedList();
            }
        }, cause, status);
    }

    /**
     * Logs one MultiStatus per cause in CAUSE_SUMMARY_ORDER, with the issue count bound into the
     * cause pattern; causes without issues are skipped.
     */
    private void logEvaluateArtifactSummary() {
        for (String cause : CAUSE_SUMMARY_ORDER) {
            List issues = (List) MapListUtil.getMapListEmptyIfNone(this.mapSummaryCauseToIssues, cause);
            if (!issues.isEmpty()) {
                MultiStatus ms = new MultiStatus(
                        pluginId,
                        IStatus.OK,
                        NLS.bind(
                                cause,
                                new Integer(
                                        issues.size())),
                                        null /* no exception */);
                Iterator iterator = issues.iterator();
                while (iterator.hasNext()) {
                    IStatus status = (IStatus) iterator.next();
                    ms.add(status);
                }
                log.status(ms);
            }
        }
    }

    private void evaluateArtifact(IArtifactKey key, Collection infos,
            IProgressMonitor monitor) {
        // One tick of work; a key with a reported difference spends it on the signature check,
        // otherwise done() completes it in finally.
        monitor.beginTask("", 1); //$NON-NLS-1$
        try {
            // A single sighting has nothing to compare with.
            if (infos.size() <= 1) {
                return;
            }
            // Sort artifacts to find the min-max sizes;
            ArrayList sorted = new ArrayList(infos);
            // Sorts ascending by size; Collections.sort is stable, so sightings of equal size keep
            // their index order.
            Collections.sort(sorted, new Comparator() {
                public int compare(Object o1, Object o2) {
                    ArtifactInfo ai0 = (ArtifactInfo) o1;
                    ArtifactInfo ai1 = (ArtifactInfo) o2;
                    long size0 = ai0.getSize();
                    long size1 = ai1.getSize();
                    if (size0 < size1) {
                        return -1;
                    }
                    if (size0 > size1) {
                        return 1;
                    }
                    return 0;
                }
            });
            ArtifactInfo minAi = (ArtifactInfo) sorted.get(0);
            ArtifactInfo maxAi = (ArtifactInfo) sorted.get(sorted.size() - 1);

            // ---
            if (isSignificantSizeChance(minAi.getSize(), maxAi.getSize())) {
                // Example with the IM1101 method: min 9000 and max 10000 give a delta of 1000 and
                // a fraction of 0.1, i.e. 10%. Since 10000 is not below 10000, the 7% bucket
                // applies and 10% exceeds it, so the difference is reported.
                long minLength = minAi.getSize();
                long maxLength = maxAi.getSize();
                // Relative to the larger size, matching how isTruncatedIM1101 and the percent
                // method measure the shortfall.
                double fractionDelta = (maxLength - minLength)
                        / (double) maxLength;
                boolean mayCauseTruncationWarning;
                // With the IM1101 method the significance test already was the truncation test;
                // other methods run it separately, so a change can be reported without being
                // flagged as a truncation risk.
                if (this.params.checkSizeMethod.val() == CHECK_SIZE_METHOD_TRUNCATION_IM_1101) {
                    mayCauseTruncationWarning = true;
                } else {
                    mayCauseTruncationWarning = isTruncatedIM1101(minLength,
                            maxLength);
                    }
                // Truncation risks record the minimum length under the artifact's path, lowering
                // an existing exception if needed.
                if (mayCauseTruncationWarning) {
                    IPath path = ArtifactToPathUtil.getArtifactPath(key);
                    assert (minLength != Long.MIN_VALUE);
                    checkForTruncationException(path, Long
                            .valueOf(minLength));
                }
                // Detail arguments are the path, min and max lengths, their difference and the
                // percentage; each sighting is then added below as a warning.
                CicMultiStatus ms = Statuses.ST.createMultiStatus(IStatus.OK,
                        mayCauseTruncationWarning ? Messages.CheckArtifactSizesOperation_SizeChangeDetailMayCauseTruncation
                                : Messages.CheckArtifactSizesOperation_SizeChangeDetail, new Object[] {
                                ArtifactToPathUtil.getArtifactPath(minAi
                                        .getArtifact()),
                                        new Long(minLength),
                                        new Long(maxLength),
                                        new Long(maxLength - minLength),
                                        new Double(fractionDelta * 100.0),
                                        null
                });
                Iterator iterator = sorted.iterator();
                while (iterator.hasNext()) {
                    ArtifactInfo ai = (ArtifactInfo) iterator.next();
                    ms.add(Statuses.WARNING
                            .get(
                                    Messages.CheckArtifactSizesOperation_FoundSizeAtLocation,
                                    new Object[] {
                            new Long(ai.getSize()),
                            ai.getRepoLocation(),
                            ai.contextToString() }));
                }

                // Evaluate the contribution of a certificate (and other causes)
                // to the size difference.
                // Record the finding.
                try {
					// Measures the max-sized jar with and without its signature. Example: min
					// 9000, max 10000, removed 900 gives 9100 against 9000, a 1.1% shortfall under
					// the 10% bucket for sizes below 10000, so the certificate explains the
					// change.
					Long removed = calcSizeWhenRemoveSignature(maxAi, new SubProgressMonitor(monitor, 1));
					String evidenceReason = "unknown"; //$NON-NLS-1$
					String causeMsg;
                    // A null result (not a jar, not fetchable or unsigned) falls to the
                    // unattributed cause and adds an error.
                    if (removed != null) {
                        if (isSignificantSizeChance(minAi.getSize(),
                                (maxAi.getSize()) - removed.longValue())) {
                            evidenceReason = "certificate_and_other"; //$NON-NLS-1$
                            // Removing the certificate did not result in
                            // balanced sizes
                         causeMsg = CAUSE_HAS_CERTIFICATE_BUT_ADJUSTING_FOR_ITS_SIZE_DOES_NOT_EXPLAIN_SIZE_CHANGE;
                            ms.add(Statuses.ERROR.get(Messages.CheckArtifactSizesOperation_TruncationWarningRemains, new Object[]
                                    { removed }));
                        } else {
                            causeMsg = CAUSE_ADJUSTING_FOR_CERTIFICATE_EXPLAINS_SIZE_DIFFERENCE;
                            evidenceReason = "certificate"; //$NON-NLS-1$
                            ms.add(Statuses.INFO.get(Messages.CheckArtifactSizesOperation_TruncationWarningFixed, new Object[]
                                    { removed }));
                        }
                    } else {
                    	causeMsg = CAUSE_CHANGE_COULD_NOT_BE_ATTRIBUTED_TO_AN_ADDED_CERTIFICATES_IN_MAX_VERSUS_MIN_SIZED_ARTIFACT;
                            // No certificate could be stripped from the max sized artifact.
                    	ms.add(Statuses.ERROR.get(Messages.CheckArtifactSizesOperation_NoCertificateFoundInMaxArtifact, new Object[0]));
                        }
                    // The summary entry carries the severity and message of the full detail
                    // status; its severity is at least WARNING because of the per-sighting
                    // warnings.
                    IStatus summaryStatus = new Status(ms.getSeverity(),
                            pluginId, ms.getMessage());
                    addSummary(causeMsg, key, summaryStatus);
                    // Evidence is copied only when the detail status reached ERROR, i.e. the
                    // certificate did not explain the change or no certificate was found.
                    if (ms.matches(IStatus.ERROR)) {
						saveEvidence(ms, evidenceReason, minAi, maxAi,
								new SubProgressMonitor(monitor, 0));
                    }
                } catch (IOException e) {
                    // An I/O failure during the signature check is added to the detail status, and
                    // no summary entry is recorded for this key.
                    ms.add(Statuses.ERROR.get(e, Messages.CheckArtifactSizesOperation_IOErrorDuringCertificateRemoval, new Object[0]));
                }
                log.status(ms);
                releaseMemory();
				return;
			}
        } finally {
			monitor.done();
        }
    }

    // ---------------------------------------------------------------------------
    // Whether the smaller size differs from the larger one enough to be
    // reported by the selected comparison method.
    private boolean isSignificantSizeChance(long fileLength,
            long minKnownLength) {
        // Callers pass the smaller size first; a first value above the second is not a decrease
        // and is not reported.
        if (fileLength > minKnownLength) {
            return false;
        }
        // Any change: every unequal pair is reported, for example 1000 against 1001 bytes.
        int method = this.params.checkSizeMethod.val();
        if (method == CHECK_SIZE_METHOD_TRUNCATION_IM_1101) {
            return isTruncatedIM1101(fileLength, minKnownLength);
        } else if (method == CHECK_SIZE_METHOD_ANY_CHANGE) {
            if (fileLength != minKnownLength) {
                return true;
            }
            return false;
        }
        // Absolute method: the difference must strictly exceed sizeThreshold.
        if (method == CHECK_SIZE_METHOD_OVER_ABSOLUTE_THRESHOLD) {
            if (minKnownLength - fileLength > this.params.sizeThreshold.val()) {
                return true;
            }
            return false;
        }
        // Any other value reaches the percent test once assertions are disabled.
        assert (method == CHECK_SIZE_METHOD_OVER_PERCENT_TRESHOLD);
        return isSizeChangeOverThresholdPercent(fileLength, minKnownLength);
    }

    // ---------------------------------------------------------------------------
    /**
     * A shorter file counts as truncated when the known length is at least 100
     * bytes and the file is short by more than 25% (under 2,000 bytes), 10%
     * (under 10,000 bytes), 7% (under 100,000 bytes) or 5% (otherwise).
     */
    private static boolean isTruncatedIM1101(long fileLength, long minKnownLength) {
        // The larger value can be Long.MIN_VALUE when a size is undefined, which is never treated
        // as a truncation.
        if (minKnownLength == Long.MIN_VALUE) {
            return false;
        }
        long delta = minKnownLength - fileLength;
        double percentShort = (double) delta / minKnownLength * 100.0;
        // Equal or larger files are not truncated; percentShort is computed earlier but only used
        // from here on.
        if (delta <= 0) {
            return false;
        }
        // A known length of 99 bytes or less is not checked at all, whatever the difference.
        if (minKnownLength < 100) {
            return false;
        }
        // Example: known 1500, file 1100 gives a delta of 400, 26.7% short, above 25%, so
        // truncated; exactly 25% would not be, as the comparison is strict.
        if (minKnownLength < 2000) {
            if (percentShort > 25) {
                return true;
            }
            return false;
        }
        if (minKnownLength < 10000) {
            if (percentShort > 10) {
                return true;
            }
            return false;
        }
        if (minKnownLength < 100000) {
            if (percentShort > 7) {
                return true;
            }
            return false;
        }
        // From 100000 bytes up, more than 5% short counts; 100000 against 94000 is 6% and is
        // reported.
        if (percentShort > 5) {
            return true;
        }
        return false;
    }

    /**
     * Shortfall as a percentage of the larger size; 10000 against 9750 gives 2.5%, which exceeds
     * the default 2.0.
     */
    private boolean isSizeChangeOverThresholdPercent(long fileLength,
            long minKnownLength) {
        long delta = minKnownLength - fileLength;
        double percentShort = (delta) / (double) minKnownLength * 100.0;
        if (percentShort > this.params.percentThreshold.val()) {
            return true;
        }
        return false;
    }

    // ----------------------------------------

    /**
     * Copy the min and max artifacts into a dump directory.
     */
    private void saveEvidence(CicMultiStatus ms, String reason,
            ArtifactInfo minAi, ArtifactInfo maxAi, IProgressMonitor monitor) {
        // Two ticks, one per artifact copy; nothing is copied when no results directory is set.
        SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
        if (getResultsDir() != null) {
            saveEvidence(reason, Messages.CheckArtifactSizesOperation_EvidenceMin, minAi, spm.next());
            saveEvidence(reason, Messages.CheckArtifactSizesOperation_EvidenceMax, maxAi, spm.next());
        }
        spm.done();
    }

    private void saveEvidence(String reason, String name, ArtifactInfo ai,
            IProgressMonitor monitor) {
        // Copies one sighting into the results directory under the reason and min or max name,
        // keeping the artifact's path; an existing copy is not downloaded again, and failures are
        // logged without stopping evaluation.
        SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 1);
        try {
        	// Canonicalized so the directory path is normalized before files are created below it;
        	// getCanonicalFile can throw the IOException handled below.
        	File dir = new File(getResultsDir(), reason + Messages.CheckArtifactSizesOperation_ReasonSlashName + name).getCanonicalFile();
            IArtifact artifact = ai.getArtifact();
            IPath path = ArtifactToPathUtil.getArtifactPath(artifact);
            File file = new File(dir, path.toString());
            // A copy already present, from an earlier key or run, is left as it is.
            if (file.exists()) {
                return;
            }
            String location = getRepoLocation(ai);
            if (location == null) {
                return;
            }
            // The repository is added by location to the download group, which
            // evaluateArtifactsData empties when evaluation ends.
            IRepository repo = this.repositoryGroupForDownload
                    .addExistingRepository(location, true /* rigid */);
            IPath destination = new Path(dir.getAbsolutePath()).append(path);
            IStatus status = RepoAs.IArtifactGet(repo).getArtifactFile(_session,
                    ai.getArtifact(), destination, spm.next());
            // A status that does not report found content is logged; the copy is then simply
            // absent.
            if (!StatusCodes.isContentFound(status)) {
                log.status(status);
            }
        } catch (IOException e) {
            log.error(e);
            return;
        } finally {
            spm.done();
        }
    }

    /**
	 * @return The number of bytes removed by stripping the signature, or null
	 *         when the artifact is not a jar, cannot be fetched or has no
	 *         signature.
	 */
	private Long calcSizeWhenRemoveSignature(ArtifactInfo ai,
			IProgressMonitor monitor) throws IOException {
		// Two ticks: one for the download; the second is completed by done() in finally.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
        File tempDownloadedFile = null;
        File tempStrippedFile = null;
        try {
            IArtifact artifact = ai.getArtifact();
            IPath path = ArtifactToPathUtil.getArtifactPath(artifact);
            // Only jar artifacts are handled.
            if (!CicConstants.getJarFileExt().equalsIgnoreCase(path.getFileExtension())) {
                return null;
            }
            // A metadata sighting has no atoc location of its own, so an atoc sighting of the same
            // key and size supplies the repository to download from.
            String location = getRepoLocation(ai);
            if (location == null) {
                return null;
            }
            // Added back by location because the metadata phase removed the top-level repositories
            // from this group.
            IRepository repo = this.params.repositoryGroup.addExistingRepository(
                                                    location,
                                                    true /* rigid */);

            // Download jar file
            tempDownloadedFile = FileUtil.createTempFile(TEMP_PREFIX_DOWNLOAD, CicConstants.getJarFileDotExt());
            // The downloaded jar and its stripped copy are temp files deleted in finally, whether
            // or not the measurement succeeds.
            IPath destination = new Path(tempDownloadedFile.getAbsolutePath());
            IStatus status = RepoAs.IArtifactGet(repo).getArtifactFile(
                    _session,
                    ai.getArtifact(), destination, spm.next());
            if (!StatusCodes.isContentFound(status)) {
                log.status(status);
                return null;
            }

            // Strip off certificates
            tempStrippedFile = FileUtil.createTempFile(TEMP_PREFIX_STRIP, CicConstants.getJarFileDotExt());
            // stripCertificates finishes but does not close the jar stream, so this stream is
            // closed here after the lengths are read.
            FileOutputStream fos = new FileOutputStream(tempStrippedFile);
            try {
				// An unchanged jar carried no signature data, which the caller treats as no
				// certificate found.
				boolean changed = stripCertificates(tempDownloadedFile, fos);
				if (!changed) {
					return null;
				}
				// Bytes the signature adds: for example a 10000-byte download and a 9100-byte
				// stripped copy give 900.
				return Long.valueOf(tempDownloadedFile.length()
						- tempStrippedFile.length());
			} finally {
				FileUtil.close(fos);
			}
        } finally {
            if (tempDownloadedFile != null) {
                FileUtil.rm(tempDownloadedFile);
            }
            if (tempStrippedFile != null) {
                FileUtil.rm(tempStrippedFile);
            }
			spm.done();
        }
    }

    /**
     * Atoc sightings use their own location; metadata sightings are resolved through findLocation,
     * and a miss is warned about and returns null.
     */
    private String getRepoLocation(ArtifactInfo ai) {
        String location;
        if (ai.isFromAtoc()) {
            location = ai.getRepoLocation();
        } else {
            location = findLocation(ai);
            if (location == null) {
                log.warning(Messages.CheckArtifactSizesOperation_NoRepositoryWithArtifactOfSizeFound, new Object[] { ai });
                    return null;
                }
            }
        return location;
    }

    /**
     * @return Null or the repository location of an atoc artifact with the
     *         same key and size
     */
    private String findLocation(ArtifactInfo ai) {
        // Returns the first atoc sighting of the same key and size in index order; in minMax mode
        // only the extreme sizes remain to match.
        Collection infos = this.totalArtifactIndex.getArtifactInfos(ai.getKey());
        Iterator iterator = infos.iterator();
        while (iterator.hasNext()) {
            ArtifactInfo candidate = (ArtifactInfo) iterator.next();
            if (candidate.isFromAtoc()) {
                if (candidate.getSize() == ai.getSize()) {
                    return candidate.getRepoLocation();
                }
            }
        }
        return null;
    }

    /**
     * @pre jarInputFile points to a valid jar file.
     * @return True if signature data was removed from the META-INF entries or
     *         the manifest; all other entries are copied byte for byte.
     */
    private boolean stripCertificates(File jarInputFile,
            FileOutputStream fos) throws IOException {
        // Rewrites the jar without signature data: the manifest is written first with digest
        // attributes removed, then every other entry is copied except signature files under
        // META-INF.
        JarFile jarFile = new JarFile(jarInputFile,
                false /* no file validation */
        );
        // Wraps the caller's stream; finish in finally completes the jar without closing that
        // stream.
        JarOutputStream jout = new JarOutputStream(fos);
        boolean changed = false;
        try {
            // Transfer META-INF/MANIFEST.MF without the digest attributes
            Manifest manifest = jarFile.getManifest();
            // A jar without a manifest gets none in the copy; otherwise the manifest is written
            // even when nothing was removed from it.
            if (manifest != null) {
                boolean isChanged = removeDigestsInfo(manifest);
                changed |= isChanged;

                // Written explicitly here, which is why the loop below skips the original manifest
                // entry.
                jout.putNextEntry(new JarEntry("META-INF/MANIFEST.MF")); //$NON-NLS-1$
                manifest.write(jout);
                jout.closeEntry();
            }

            // Transfer all other files except the signature files
            {
                // A single 16 KB buffer is reused for copying every entry.
                Enumeration entries = jarFile.entries();
                byte[] buffer = new byte[16 * 1024];
                while (entries.hasMoreElements()) {
                    JarEntry je = (JarEntry) entries.nextElement();
                    // Skip signature files, the manifest entry is handled above.
                    {
                        // Upper-cased only for matching; the entry is written with its original
                        // name.
                        String name = je.getName().toUpperCase();
                        if (name.startsWith(LITERAL_META_INFSLASH)) {
                            if (name.equals("META-INF/MANIFEST.MF")) { //$NON-NLS-1$
                                continue;
                            }
                            if (name.endsWith(".SF")) //$NON-NLS-1$
                            {
                                changed = true;
                                continue;
                            }
                            if (name.endsWith(".DSA")) //$NON-NLS-1$
                            {
                                changed = true;
                                continue;
                            }
                            if (name.endsWith(".RSA")) //$NON-NLS-1$
                            {
                                changed = true;
                                continue;
                            }
                            // Entry names under META-INF whose remaining part starts with "SIG-"
                            // are dropped as signature files.
                            String rightPart = name.substring(LITERAL_META_INFSLASH
                                    .length());
                            if (rightPart.startsWith("SIG-")) //$NON-NLS-1$
                            {
                                changed = true;
                                continue;
                            }
                        }
                    }
                    // Clears the compressed size so the output stream recomputes it when it
                    // deflates the entry again; keeping the original value can make
                    // ZipOutputStream reject the entry with a size mismatch.
                    je.setCompressedSize(-1);
                    jout.putNextEntry(je);
                    InputStream in = jarFile.getInputStream(je);
                    {
                        int read = 0;
                        // Copies the entry bytes unchanged until the end of the entry's stream.
                        while ((read = in.read(buffer)) >= 0) {
                            jout.write(buffer, 0, read);
                        }
                    }
                    jout.closeEntry();
                }
            }
            return changed;
        } finally {
            // Closes the input jar and completes the output jar even if copying fails; the file
            // stream itself stays open for the caller.
            jarFile.close();
            jout.flush();
            jout.finish(); // not closed, the caller closes the output stream
        }
    }

    /**
     * Edits only the per-entry sections of the manifest in place, not its main attributes.
     */
    private boolean removeDigestsInfo(Manifest manifest) {
        Map map = manifest.getEntries();
        boolean changed = false;
        {
            Iterator i = map.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Attributes attribs = (Attributes) entry.getValue();
                Iterator k = attribs.entrySet().iterator();
                while (k.hasNext()) {
                    Map.Entry attrib = (Map.Entry) k.next();
                    Attributes.Name name = (Attributes.Name) attrib.getKey();
                    // Drops any attribute whose name contains "-DIGEST" in any case, for example
                    // SHA-256-Digest.
                    if (name.toString().toUpperCase().indexOf("-DIGEST") != -1) { //$NON-NLS-1$
                        changed = true;
                        k.remove();
                    }
                }
                // A section left with no attributes is removed entirely, and this also counts as a
                // change when the section was empty to begin with.
                if (attribs.isEmpty()) {
                    changed = true;
                    i.remove();
                }
            }
        }
        return changed;
    }

}
