package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.CopyOfferingOperation.OpUpdateId;
import com.ibm.cic.author.core.internal.operations.OpFixId;
import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.Parser;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.logging.ConsoleLog;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogEntry;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;

public abstract class BaseTask extends Task {

	protected static final Logger log = Logger.getLogger(BaseTask.class, CicAuthorCorePlugin.getDefault());
	protected static final int LOGGER_MINLEVEL = Level.INFO;
	protected static final int LOGGER_PROGRESS_LEVEL = Level.INFO;

	private Integer readTimeout;
	private Integer connectTimeout;
	private Integer downloadAutoRetryCount;

	protected Vector srcRepositories;
	protected Vector metadataFiles;
	protected Vector ids;
	protected Vector offerings;
	protected Vector updateOfferings;
	protected Vector fixes;
	protected Vector shareableEntities;
	protected Vector downloadHandlerOrder;
	private ArrayList contentList;

	protected RepositoryGroup repositoryGroup;
	protected UnspecifiedUtils unspecifiedUtils;

	/**
	 * Used by checkRequiredAttribute to signal that there
	 * is missing required attribute and processing can not
	 * proceed. Reset to true at the start of each execute.
	 */
	protected boolean canProceed;

	/**
	 * Applies the INFO minimum level to the shared static logger, so it also affects every other
	 * task using that logger.
	 */
	public BaseTask() {
		log.setMinLevel(LOGGER_MINLEVEL);
	}
	
	public void init() throws BuildException {
		super.init();
	}
	
	public void execute() throws BuildException {
		// The flag is reset on every execute, so a failed attribute check from an earlier run of
		// the same task instance does not carry over.
		canProceed = true;
		ConsoleLog clog = null;
		ConsoleLog.IFormatter previous = null;

		List list = LogManager.getListeners(ConsoleLog.class);
		// The console formatter is swapped only when exactly one ConsoleLog listener is
		// registered; with none or several, output keeps whatever formatters are already
		// installed.
		if( list.size() == 1) {
			clog = (ConsoleLog) list.get(0);
			previous = clog.getFormatter();
			// While this task runs, DEBUG entries get a full heading, ERROR, WARNING and NOTE get
			// a level heading, and every other level is printed with no heading at all.
			clog.setFormatter( new ConsoleLog.IFormatter() {
				public void format( StringBuffer sb, long startTime, LogEntry entry) {
					int level = entry.getLevel();
					if( level == Level.DEBUG) {
						ConsoleLog.formatFullHeading( sb, entry, startTime);					
						return;
					}	
					if(	level == Level.ERROR
						|| level == Level.WARNING
						|| level == Level.NOTE) {
						ConsoleLog.formatLevelHeading( sb, entry);					
						return;
					}
					ConsoleLog.formatNoHeading( sb, entry);
					return;
				}
			});			
		}
		// The finally block puts the previous formatter back even when doExecute throws a
		// BuildException, so later tasks in the same build see the console as it was.
		try {
			doExecute();
		}
		finally {
			if (clog != null) {
				clog.setFormatter(previous);
			}
		}
	} 
	
	/**
	 * Subclass must implement.
	 */
	protected abstract void doExecute() throws BuildException;
	
	/**
	 * Return the content list used to hold content to be processed.
	 * @return ArrayList
	 */
	protected ArrayList getContentList() {
		if( this.contentList == null) {
			this.contentList = new ArrayList();
		}
		return this.contentList;
	}
	
	/**
	 * Create a RepositoryGroup to hold the sourceRepositories.
	 */
	protected void createRepositoryGroup( String groupName) {
		// The UnspecifiedUtils is bound to this group, so both are replaced together;
		// getUnspecifiedUtils returns null until this method has run.
		this.repositoryGroup = new RepositoryGroup(groupName);
		this.unspecifiedUtils = new UnspecifiedUtils(this.repositoryGroup);
	}
	
	/**
	 * @return RepositoryGroup
	 */
	protected RepositoryGroup getRepositoryGroup() {
		return this.repositoryGroup;
	}
	
	/**
	 * @return UnspecifiedUtils
	 */
	protected UnspecifiedUtils getUnspecifiedUtils() {
		return this.unspecifiedUtils;
	}
	
	/**
	 * Reset the repository group to empty state.
	 */
	protected void resetRepositoryGroup() {
		// Both references are cleared after emptying the group, so createRepositoryGroup must be
		// called again before any lookup.
		if( this.repositoryGroup != null) {
			this.repositoryGroup.removeAllRepositories();
		}
		this.repositoryGroup = null;
		this.unspecifiedUtils = null;
	}

	/**
	 * @param readTimeout The readTimeout to set.
	 */
	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * @param connectTimeout The connectTimeout to set.
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @param sslNonsecureMode true to accept connections to sites whose certificates are not trusted
	 */
	public void setSSLNonsecureMode(Boolean sslNonsecureMode) {
		this.sslNonsecureMode = sslNonsecureMode;
	}

	private Boolean sslNonsecureMode;

	/** whether the task logs its parameters */
	protected boolean verbose;

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * @param count The downloadAutoRetryCount to set.
	 */
	public void setDownloadAutoRetryCount(Integer count) {
		this.downloadAutoRetryCount = count;
	}

	/**
	 * Add a fileset, containing all of the metadata files to be used.
	 * @param metadataFile FileSet instance.
	 */
	public void addMetadataFiles(FileSet metadataFile) {
		if (this.metadataFiles == null) {
			this.metadataFiles = new Vector();
		}
		this.metadataFiles.add(metadataFile);
	}

	/**
	 * Add an offering to the list.
	 * @param offeringId OfferingId instance.
	 */
	public void addOffering(OfferingId offeringId) {
		if (this.offerings == null) {
			this.offerings = new Vector();
		}
		this.offerings.add(offeringId);
	}

	/**
	 * Add an update offering to the list.
	 * @param updateOfferingId UpdateOfferingId instance.
	 */
	public void addUpdateOffering(UpdateOfferingId updateOfferingId) {
		if (this.updateOfferings == null) {
			this.updateOfferings = new Vector();
		}
		this.updateOfferings.add(updateOfferingId);
	}

	/**
	 * Add a fix to the list.
	 * @param fixId FixId instance.
	 */
	protected void addFix(FixId fixId) {
		if (this.fixes == null) {
			this.fixes = new Vector();
		}
		this.fixes.add(fixId);
	}

	/**
	 * Add a shareableEntity to the list.
	 * @param shareableEntityId shareableEntity instance.
	 */
	public void addShareableEntity(ShareableEntityId shareableEntityId) {
		if (this.shareableEntities == null) {
			this.shareableEntities = new Vector();
		}
		this.shareableEntities.add(shareableEntityId);
	}

	/**
	 * Add a downloadHandler Name to the list.
	 * @param downloadHandler
	 */
	public void addDownloadHandlerOrder(Name downloadHandler) {
		if (this.downloadHandlerOrder == null) {
			this.downloadHandlerOrder = new Vector();
		}
		this.downloadHandlerOrder.add(downloadHandler);
	}

	/**
	 * Called back from subclass - one for each source repository.
	 * @param repository Class containing an attribute. Class has meaning to subclass.
	 */
	protected void addSrcRepository(Object repository) {
		if (this.srcRepositories == null) {
			this.srcRepositories = new Vector();
		}
		this.srcRepositories.add(repository);
	}

	/**
	 * Log the settings of the timeout values.
	 */
	protected void logTimeouts() {
		if (this.readTimeout != null) {
			log("readTimeout=" + this.readTimeout.toString());
		}
		if (this.connectTimeout != null) {
			log("connectTimeout=" + this.connectTimeout.toString());
		}
		if (this.downloadAutoRetryCount != null) {
			log("downloadAutoRetryCount=" + this.downloadAutoRetryCount.toString());
		}
	}
	/**
	 * Set the timeouts in the eclipse preference store.
	 */
	protected void setTimeouts() {
		// Defaults are written into the DefaultScope node of this plugin's bundle, and that node
		// is then registered with PreferencesHolder.
		String bundleId = CicAuthorCorePlugin.getDefault().getBundle().getSymbolicName();
		IEclipsePreferences prefs = new DefaultScope().getNode(bundleId);
		// set defaults if needed
		if (this.connectTimeout == null) {
			this.connectTimeout = new Integer( 60);
		}
		if (this.readTimeout == null) {
			this.readTimeout = new Integer( 60);
		}
		if (this.downloadAutoRetryCount == null) {
			this.downloadAutoRetryCount = new Integer( 5);
		}
		// Set values as strings.
		prefs.put(ICicPreferenceConstants.CONNECT_TIMEOUT.key(), this.connectTimeout.toString());
		prefs.put(ICicPreferenceConstants.READ_TIMEOUT.key(), this.readTimeout.toString());
		prefs.put(ICicPreferenceConstants.DOWNLOAD_AUTO_RETRY_COUNT.key(), this.downloadAutoRetryCount.toString());
	
		PreferencesHolder.INSTANCE.add(prefs);
	}
	/**
	 * Sets the timeouts and, when given, the SSL nonsecure mode in the eclipse preference store.
	 */
	protected void setDownloadPreferences() {
		setTimeouts();
		if (this.sslNonsecureMode != null) {
			String bundleId = CicAuthorCorePlugin.getDefault().getBundle().getSymbolicName();
			new DefaultScope().getNode(bundleId).put(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), this.sslNonsecureMode.toString());
		}
	}

	/**
	 * Dump the arguments to the logging object.
	 */
	protected void dumpArguments() {
		dumpSrcRepositories();
		dumpFileSetVector(this.metadataFiles);
		dumpIds("Offerings", this.offerings);
		dumpIds("Fixes", this.fixes);
		dumpIds("ShareableEntities", this.shareableEntities);
		dumpIds("Ids", this.ids);
		dumpDownloadHandlerOrder();
	}

	/**
	 * Open all source repositories that were specified by the caller.
	 */
	protected void openSourceRepositories() {
		if ( this.srcRepositories == null) {
			return;
		}
		Iterator iter = this.srcRepositories.iterator();
		while ( iter.hasNext()) {
			Object o = iter.next();
			String srcRepository = null;
			// Source repository entries are either a UrlRepository, opened by its path, or a
			// DirSet, where each included directory is opened as a separate repository. Entries of
			// any other type are skipped.
			if ( o instanceof UrlRepository) {
				UrlRepository urlRepository = (UrlRepository) o;
				srcRepository = urlRepository.getPath(); 
				if ( BaseOperation.openRepository( getRepositoryGroup(), srcRepository) == null)
					throw new BuildException("Cannot open repository: " + srcRepository);
				continue;
			}
	
			if ( o instanceof DirSet) {
				// When the caller specified a nested dir repository dirset, repositories will be in subdirectories.
				DirSet dirRepositorySet = (DirSet) o;
				DirectoryScanner ds = dirRepositorySet.getDirectoryScanner( getProject());
				File baseDir = ds.getBasedir();
				String[] includedDirectories = ds.getIncludedDirectories();
				for( int i = 0; i < includedDirectories.length; i++) {
					String repositoryPath = includedDirectories[i];
					// Included directories are relative to the scanner's base directory, so they
					// are joined to it and made absolute before opening.
					File repositoryDir = new File( baseDir, repositoryPath);
					srcRepository = repositoryDir.getAbsolutePath();
					if ( BaseOperation.openRepository( getRepositoryGroup(), srcRepository) == null)
						throw new BuildException("Cannot open repository: " + srcRepository);
				}
				continue;
			}
		}
	}

	
	/**
	 * Collect content from the metadata files (offerings, assemblies, shareable units and fixes).
	 */
	protected void collectMetadataContent() {
		if( this.metadataFiles == null) {
			return;
		}
		Iterator iter = this.metadataFiles.iterator();
		while( iter.hasNext()) {
			FileSet fileSet = (FileSet) iter.next();
			DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
			File baseDirectory = ds.getBasedir();
			
			String[] includedFiles = ds.getIncludedFiles();
			for (int i = 0; i < includedFiles.length; i++) {
				String metadataFilePath = includedFiles[i];
				File metadataFile = new File( baseDirectory, metadataFilePath);
				// The file kind is chosen by suffix alone. Files with any suffix other than
				// .offering, .assembly, .su or .fix are skipped without a message.
				if( metadataFilePath.endsWith(".offering")) {
					IOffering offering = parseOfferingOrUpdateFileAndFind( metadataFile);
					if( offering != null) {
						getContentList().add(offering);
					}
					continue;
				}
				if( metadataFilePath.endsWith(".assembly")) {
					IAssembly assembly = parseAssemblyFileFindAndFind(metadataFile);
					if( assembly != null) {
						getContentList().add(assembly);
					}
					continue;
				}
				if( metadataFilePath.endsWith(".su")) {
					IShareableUnit su = parseShareableUnitFileAndFind(metadataFile);
					if( su != null) {
						getContentList().add( su);
					}
					continue;
				}
				if( metadataFilePath.endsWith(".fix")) {
					IFix fix = parseFixFileAndFind(metadataFile);
					if( fix != null) {
						getContentList().add( fix);
					}
					continue;
				}
			}
		}
	}

	/**
	 * Collect shareable entities.
	 */
	protected void collectShareableEntityContent() {
		if( this.shareableEntities == null) {
			return;
		}
		Iterator iter = this.shareableEntities.iterator();
		while ( iter.hasNext()) {
			ShareableEntityId shareableEntityId = (ShareableEntityId) iter.next();
			IIdentity id = new SimpleIdentity(shareableEntityId.getId());
			Version version = shareableEntityId.getVersion();
			// A missing version is replaced by UnspecifiedUtils.versionUnspecified, so the lookup
			// resolves the version together with the tolerance instead of receiving null.
			if( version == null) {
				version = UnspecifiedUtils.versionUnspecified;
			}
			// Entities that cannot be found are dropped without any log message, unlike offerings
			// and fixes, which log what was skipped.
			IShareableEntity shareableEntity = getUnspecifiedUtils().findShareableEntity( id, version, shareableEntityId.getTolerance(), new NullProgressMonitor());
			if( shareableEntity != null) {
				getContentList().add( shareableEntity);
			}
		}
	}
	
	/**
	 * Collect content for offerings.
	 * The default is to add the collected items to the content list.
	 * @see #collectOfferingContent( Vector, IFoundContent)
	 */
	protected void collectOfferingContent() {
		// This default callback adds each found offering to the shared content list. Subclasses
		// can call the two-argument form with their own callback to handle offerings differently.
		collectOfferingContent(this.offerings, new IFoundContent() {
			public void found( Id id, IContent content) {
				getContentList().add(content);
			}
		});
	}
	
	/**
	 * Callback invoked once for each requested offering that was found in the source repositories.
	 */
	protected interface IFoundContent {
		/**
		 * Allow the processing of each individual content.
		 */
		void found( Id id, IContent content);
	}
	
	
	/**
	 * Collect content for offerings - used by caller or collectOfferingContent().
	 * For each offering found in a repository, call foundContentCB with the passed id and found content.
	 * @param vector offering ids.
	 * @param foundContentCB callback for each found offering.
	 */
	protected void collectOfferingContent( Vector vector, IFoundContent foundContentCB) {
		collectOfferingContent(vector, foundContentCB, false);
	}

	/**
	 * As {@link #collectOfferingContent(Vector, IFoundContent)}; when required, an offering that is
	 * not found fails the build.
	 */
	protected void collectOfferingContent( Vector vector, IFoundContent foundContentCB, boolean required) {
		if (vector == null) {
			return;
		}
		Iterator iter = vector.iterator();
		while (iter.hasNext()) {
			OfferingId offeringId = (OfferingId) iter.next();
			IIdentity id = new SimpleIdentity(offeringId.getId());
			Version version = offeringId.getVersion();
			if( version == null) {
				version = UnspecifiedUtils.versionUnspecified;
			}
			IOffering offering = getUnspecifiedUtils().findOffering( id, version, offeringId.getTolerance(), new NullProgressMonitor());
			// A missing offering is logged at progress level rather than as an error, because the
			// id may name an update that this lookup does not find.
			if( offering == null) {
				if (required)
					throw new BuildException("offering not found: " + id.toString() + ',' + version.toString());
				log("offering not found(this may be an update): " + id.toString() + ',' + version.toString());
				continue;
			}
			// Check if offering version is localized.
			Information info = offering.getInformation();
			// Any display version in the offering's Information only produces a warning; the
			// offering is still passed to the callback.
			if( info != null && info.getVersion() != null) {
				log.warning("Offering display version '" + info.getVersion() + "' is not localizable.");
			}
			// The callback receives the caller's OfferingId together with the offering found, so a
			// caller can match each result to the id that asked for it.
			foundContentCB.found(offeringId, offering);
		}
	}
	
	/**
	 * Uses the same version defaulting as collectOfferingContent but logs nothing and may return
	 * null when no offering matches.
	 */
	protected IOffering findOfferingContent( OfferingId offeringId) {
		IIdentity id = new SimpleIdentity(offeringId.getId());
		Version version = offeringId.getVersion();
		if( version == null) {
			version = UnspecifiedUtils.versionUnspecified;
		}
		IOffering offering = getUnspecifiedUtils().findOffering( id, version, offeringId.getTolerance(), new NullProgressMonitor());
		return offering;
	}

	/**
	 * Collect content for fixes.
	 */
	protected void collectFixContent() {
		if (this.fixes == null) {
			return;
		}
		Iterator iter = this.fixes.iterator();
		while (iter.hasNext()) {
			FixId fixId = (FixId) iter.next();
			IIdentity id = new SimpleIdentity(fixId.getId());
			Version version = fixId.getVersion();
			if( version == null) {
				version = UnspecifiedUtils.versionUnspecified;
			}
			IFix fix = getUnspecifiedUtils().findFix( id, version, fixId.getTolerance(), new NullProgressMonitor());
			if( fix == null) {
				log("fix ignored not found: " + fixId.getId().toString());
				continue;
			}
			getContentList().add(fix);
		}
	}
	
	/**
	 * Shareable unit metadata files are not supported.
	 * @param metadataFile File Instance containing the shareable unit.
	 * @return always null.
	 */
	private IShareableUnit parseShareableUnitFileAndFind( File metadataFile) {
		return null;
	}
		
	/**
	 * Assembly metadata files are not supported.
	 * @param metadataFile File Instance containing the assembly.
	 * @return always null.
	 */
	private IAssembly parseAssemblyFileFindAndFind( File metadataFile) {
		return null;
	}
		
	
	/**
	 * Parse the offering/update. Find the offering or update in the source repositories.
	 * @param metadataFile File Instance containing offering/update.
	 * @return IOffering for offering in repository or null if not found in repository.
	 */
	private IOffering parseOfferingOrUpdateFileAndFind( File metadataFile) {
		FileInputStream offeringStream;
		try {
			offeringStream = new FileInputStream( metadataFile);
		} catch( Exception e) {
			log("Can not create FileInputStream to (update)offering: " + e.toString() + ": " + metadataFile.getAbsolutePath(), Project.MSG_ERR);
			return null;
		}
		IOffering offering = null;
		Parser parser = new Parser();
		try {
			offering = parser.parseOffering( offeringStream, metadataFile.getAbsolutePath());
		} catch( Exception e) {
			log("Can not parse (update)offering: " + e.toString() + ": " + metadataFile.getAbsolutePath(), Project.MSG_ERR);			
		}
		// Offering is still null here both when parsing threw and when the parser returned null,
		// so a parse exception is followed by a second error line.
		if( offering == null) {
			log("Offering parser did not return (update)offering: " + metadataFile.getAbsolutePath(), Project.MSG_ERR);
			return null;
		}
		
		// The parsed file supplies only the identity and version. What is returned is the matching
		// offering or update found in the source repositories, so the repositories must be opened
		// before metadata content is collected.
		IOffering offeringInRepository = UpdateOfferingUtils.findOfferingOrUpdate(getRepositoryGroup(), offering.getIdentity(), offering.getVersion(), null);
		if( offeringInRepository == null) {
			log("(update)offering not in source repositories: " + offering.getIdentity().toString() + " " + offering.getVersion().toString(), Project.MSG_ERR);
			return null;
		}
		return offeringInRepository;
	}
		
	/**
	 * Parse the fix.
	 * Look in source repositories for matching fix.
	 * @param metadataFile File Instance containing fix.
	 * @return IFix for fix in repository or null if not found in repository.
	 */
	private IFix parseFixFileAndFind( File metadataFile) {
		FileInputStream offeringStream;
		try {
			offeringStream = new FileInputStream( metadataFile);
		} catch( Exception e) {
			log("Can not create FileInputStream to fix: " + e.toString() + ": " + metadataFile.getAbsolutePath(), Project.MSG_ERR);
			return null;
		}
		IFix fix = null;
		Parser parser = new Parser();
		try {
			fix = parser.parseFix( offeringStream, metadataFile.getAbsolutePath());
		} catch( Exception e) {
			log("Can not parse fix: " + e.toString() + ": " + metadataFile.getAbsolutePath(), Project.MSG_ERR);			
		}
		if( fix == null) {
			log("Offering parser did not return offering: " + metadataFile.getAbsolutePath(), Project.MSG_ERR);
			return null;
		}
		
		// The fix read from the file is used only for its identity and version, and the object
		// returned is the one held by the repository group.
		IFix fixInRepository = getRepositoryGroup().findFix( fix.getIdentity(), fix.getVersion(), null);
		if( fixInRepository == null) {
			log("Fix not in source repositories: " + fix.getIdentity().toString() + " " + fix.getVersion().toString(), Project.MSG_ERR);
			return null;
		}
		return fixInRepository;
	}
		

	/**
	 * Log the message at the progress log level.
	 * Convenience member that uses predefined log level.
	 * @param msg String
	 */
	public void log( String msg) {
		log.log(LOGGER_PROGRESS_LEVEL, msg);
	}

	/**
	 * Log the message at the msgLevel.
	 */
	public void log( String msg, int msgLevel) {
		super.log(msg, msgLevel);
	}

		
	/**
	 * Check that the attribute has a value and it is not empty.
	 * If failed then log message and set a flag that prevents execution (finish logging the issues).
	 * @param name The name of the attribute being checked.
	 * @param value Any object. The string value of the object is checked.
	 */
	protected void checkRequiredAttribute(String name, Object value) {
		// A missing or blank value never stops processing here; it only clears canProceed and
		// logs, so every missing attribute is reported before the subclass decides to stop.
		if (value == null) {
			canProceed = false;
			log(name + " missing: this is a required attribute");
			return;
		}
		String str = value.toString();
		// The value's toString is trimmed before the length check, so a value made only of
		// whitespace counts as empty. An accepted value is logged untrimmed.
		if (str.trim().length() == 0) {
			canProceed = false;
			log(name + " empty: this is a required attribute and must not be empty");
		}
		else {
			log(name + "=" + str);
		}
	}

	protected void dumpSrcRepositories() {
		log("SrcRepositories:");
		if ( this.srcRepositories == null) {
			log(" <None>");
			return;
		}
		Iterator iter = this.srcRepositories.iterator();
		while ( iter.hasNext()) {
			Object o = iter.next();
			if ( o instanceof UrlRepository) {
				UrlRepository urlRepository = (UrlRepository) o;
				log(" " + urlRepository.getPath());
				continue;
			}

			if ( o instanceof DirSet) {
				// When the caller specified a nested dir repository dirset, repositories will be in subdirectories.
				DirSet dirRepositorySet = (DirSet) o;
				DirectoryScanner ds = dirRepositorySet.getDirectoryScanner( getProject());
				File baseDirectory = ds.getBasedir();
				String[] includedDirectories = ds.getIncludedDirectories();
				for( int i = 0; i < includedDirectories.length; i++) {
					String includedDir = includedDirectories[i];
					File f = new File( baseDirectory, includedDir);
					log(" " + f.getAbsolutePath());
				}
				continue;
			}
		}
	}
	
	protected void dumpIds( String type, Vector idsVector) {
		log(type + ":");
		if ( idsVector == null) {
			return;
		}
		Iterator iter = idsVector.iterator();
		while ( iter.hasNext()) {
			Id id = (Id) iter.next();
			String result = " id:" + ( (id.getId() == null) ? "null" : id.getId());
			result += " version:" + ( (id.getVersion() == null) ? "null" : id.getVersion().toString());
			result += " tolerance:" + ( (id.getTolerance() == null) ? "null" : id.getTolerance().toString());
			log( result);
		}
	}

	/**
	 * Dump the caller list of ids. If more than one, ignore all but the first.
	 * Log a message if the list was not specified.
	 * @param type String caller id type, i.e. offering(s), fix(es).
	 * @param idsVector Vector
	 * @return Id entry from vector or null if vector is null or empty.
	 */
	protected Id requireOne( String type, Vector idsVector) {
		// Null means no element of this type was given at all. That is reported as a missing
		// requirement before the first-entry rule is applied.
		if ( idsVector == null) {
			log(type + ": is required but was not specified");
			return null;
		}
		return ignoreMoreThanOne( type, idsVector);
	}

	/**
	 * Dump the caller list of ids. If more than one, ignore all but the first.
	 * Each id after the first is logged as ignored.
	 * @param type String caller id type, i.e. offering(s), fix(es).
	 * @param idsVector Vector
	 * @return the first Id entry or null if vector is null or empty.
	 */
	protected Id ignoreMoreThanOne( String type, Vector idsVector) {
		if ( idsVector == null) {
			log(type + ":null");
			return null;
		}
		// The first entry is kept and logged with a single-space indent. Every later entry is
		// logged with an " Ignoring " prefix and otherwise unused.
		Id idUsed = null;
		Iterator iter = idsVector.iterator();
		while ( iter.hasNext()) {
			Id id = (Id) iter.next();
			if( idUsed == null) {
				idUsed = id;
				String result = getIdMessage( " ",  id);
				log( result);
				continue;
			}
			String result = getIdMessage( " Ignoring ",  id);
			log( result);
		}
		return idUsed;
	}

	protected void dumpId( String type, Id id) {
		log(type + ":");
		String result = getIdMessage( " ", id);
		log( result);
	}

	/**
	 * Each null part is written out as the word "null", so a partly specified id still produces a
	 * complete line.
	 */
	protected String getIdMessage( String indent, Id id) {
		String result = indent + "id:" + ( (id.getId() == null) ? "null" : id.getId());
		result += " version:" + ( (id.getVersion() == null) ? "null" : id.getVersion().toString());
		result += " tolerance:" + ( (id.getTolerance() == null) ? "null" : id.getTolerance().toString());
		return result;
	}
	
	protected void dumpPath( String name, Path path) {
		if( path == null) {
			return;
		}
		log(name + ":" + path.toString());
		String[] parts = path.list();
		for( int i = 0; i < parts.length; i++) {
			String part = parts[i];
			log(" " + part);
		}
	}
	
	protected void dumpFileSetVector( Vector fileSets) {
		log("Files");
		if ( fileSets == null) {
			return;
		}
	
		Iterator iter = fileSets.iterator();
		while( iter.hasNext()) {
			FileSet fileSet = (FileSet) iter.next();
			DirectoryScanner ds = fileSet.getDirectoryScanner( getProject());
			File baseDirectory = ds.getBasedir();
			String[] includedFiles = ds.getIncludedFiles();
			for (int i = 0; i < includedFiles.length; i++) {
				String includedFile = includedFiles[i];
				File f = new File( baseDirectory, includedFile);
				log(" " + f.getAbsolutePath());
			}
		}
	}

	protected void dumpUpdateOfferings( String type, Vector idsVector) {
		log(type + ":");
		if ( idsVector == null) {
			return;
		}
		Iterator iter = idsVector.iterator();
		while ( iter.hasNext()) {
			UpdateOfferingId id = (UpdateOfferingId) iter.next();
			String result = getIdMessage( " ", id);
			result += " baseVersion:" + ( (id.getBaseVersion() == null) ? "null" : id.getBaseVersion().toString());
			result += " method:" + ( (id.getMethod() == null) ? "null" : id.getMethod());
			log( result);
		}
	}

	/**
	 * @return the offering ids as the author core's OpIds (empty when none was given).
	 */
	protected ArrayList collectOfferingsOpIds() {
		ArrayList result = new ArrayList();
		if ( this.offerings == null) {
			return result;
		}
		Iterator iter = this.offerings.iterator();
		while ( iter.hasNext()) {
			OfferingId id = (OfferingId) iter.next();
			OpId opId = new OpId();
			opId.setId( id.getId());
			opId.setVersion( id.getVersion());
			opId.setTolerance( id.getTolerance());
			result.add( opId);
		}
		return result;
	}

	/**
	 * @return the update offering ids as the author core's OpUpdateIds (empty when none was given).
	 */
	protected ArrayList collectOpUpdatesIds() {
		ArrayList result = new ArrayList();
		if ( this.updateOfferings == null) {
			return result;
		}
		Iterator iter = this.updateOfferings.iterator();
		while ( iter.hasNext()) {
			UpdateOfferingId id = (UpdateOfferingId) iter.next();
			OpUpdateId opId = new OpUpdateId();
			opId.setId( id.getId());
			opId.setVersion( id.getVersion());
			opId.setTolerance( id.getTolerance());
			opId.setBaseVersion( id.getBaseVersion());
			opId.setMethod( id.getMethod());
			result.add( opId);
		}
		return result;
	}

	/**
	 * @return the fix ids as the author core's OpFixIds (empty when none was given).
	 */
	protected ArrayList collectOpFixIds() {
		ArrayList result = new ArrayList();
		if ( this.fixes == null) {
			return result;
		}
		Iterator iter = this.fixes.iterator();
		while ( iter.hasNext()) {
			FixId id = (FixId) iter.next();
			OpFixId opId = new OpFixId();
			opId.setId( id.getId());
			opId.setVersion( id.getVersion());
			opId.setTolerance( id.getTolerance());
			opId.setMethod( id.getMethod());
			result.add( opId);
		}
		return result;
	}

	/**
	 * @return the shareable entity ids as the author core's OpIds (empty when none was given).
	 */
	protected ArrayList collectOpShareableEntityIds() {
		ArrayList result = new ArrayList();
		if ( this.shareableEntities == null) {
			return result;
		}
		Iterator iter = this.shareableEntities.iterator();
		while ( iter.hasNext()) {
			ShareableEntityId id = (ShareableEntityId) iter.next();
			OpId opId = new OpId();
			opId.setId( id.getId());
			opId.setVersion( id.getVersion());
			opId.setTolerance( id.getTolerance());
			result.add( opId);
		}
		return result;
	}

	protected void dumpFixes( Vector fixesVector) {
		dumpIds( "Fixes", fixesVector);
	}

	/**
	 * Logs the failure of an operation: the status of a CoreException cause in full, else the
	 * exception's text.
	 * @throws BuildException when failOnError is set
	 */
	protected void handleInvocationTargetException( InvocationTargetException e, boolean failOnError, Logger logger) {
		Throwable cause = e.getCause();
		if (cause instanceof CoreException) {
			logger.status(((CoreException) cause).getStatus());
		} else {
			log(String.valueOf(cause != null ? cause : e), Project.MSG_ERR);
		}
		if (failOnError) {
			throw new BuildException(cause instanceof CoreException ? cause.getMessage() : String.valueOf(cause != null ? cause : e), e);
		}
	}

	/**
	 * An interrupted operation is logged and ends the build.
	 */
	protected void handleInterruptedException( InterruptedException e, Logger logger) {
		logger.error(e);
		throw new BuildException(e);
	}

	/**
	 * Collect the update offerings found in the source repositories for their base versions: the
	 * update at index i of updates goes with the base version at index i of baseVersions. Updates
	 * that name no base version are logged and left out of both.
	 */
	protected void collectUpdateOfferingContent( ArrayList updates, ArrayList baseVersions) {
		if ( this.updateOfferings == null) {
			return;
		}
		Iterator iter = this.updateOfferings.iterator();
		while ( iter.hasNext()) {
			UpdateOfferingId updateId = (UpdateOfferingId) iter.next();
			Version baseVersion = updateId.getBaseVersion();
			if ( baseVersion == null) {
				log("Ignoring update offering with no baseOffering specified: " + getIdMessage( "", updateId));
				continue;
			}
			Version version = updateId.getVersion();
			if( version == null) {
				version = UnspecifiedUtils.versionUnspecified;
			}
			IOffering update = getUnspecifiedUtils().findUpdateOffering( new SimpleIdentity(updateId.getId()), version, updateId.getTolerance(), baseVersion, new NullProgressMonitor());
			if ( update == null) {
				log("update offering not found: " + getIdMessage( "", updateId));
				continue;
			}
			updates.add( update);
			baseVersions.add( baseVersion);
		}
	}

	/**
	 * The progress monitor the task's operations report to.
	 */
	protected IProgressMonitor getAntMonitor() {
		if (antMonitor == null)
			antMonitor = new NullProgressMonitor();
		return antMonitor;
	}

	/**
	 * @throws BuildException when the task's progress monitor was canceled
	 */
	protected void checkForProgressIsCanceled() {
		if (getAntMonitor().isCanceled())
			throw new BuildException("Canceled"); //$NON-NLS-1$
	}

	private IProgressMonitor antMonitor;

	protected void dumpDownloadHandlerOrder() {
		// Nothing is logged, not even the heading, when no download handler order was given or the
		// list is empty.
		if ( this.downloadHandlerOrder == null || this.downloadHandlerOrder.size() <= 0) {
			return;
		}
		// The first handler name follows the "downloadHandlerOrder:" label. Each later name is
		// prefixed with spaces the width of that label, so the names line up in one column.
		String msg = "downloadHandlerOrder:";
		Iterator iter = this.downloadHandlerOrder.iterator();
		while ( iter.hasNext()) {
			Name downloadHandler = (Name) iter.next();
			msg += downloadHandler.getName();
			log(msg);
			msg = "                    ";
		}	
	}

}
