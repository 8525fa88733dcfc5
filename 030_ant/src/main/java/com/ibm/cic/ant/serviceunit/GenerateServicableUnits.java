/*
 * Ant task that builds a serviceable unit configuration, either from an IES report or from P2
 * metadata and artifact repositories, and writes it as XML to the output file. Attributes arrive
 * through the setters and adders. Then execute validates them, applies network preferences, opens
 * the extra repositories into a RepositoryGroup, and lets initconfig pick the generator. The
 * result is checked by ServUConfigValidator, expanded through the serviceUnitConfig.xml template,
 * and serialized. The logger, the parsed content version and the two locators are fields that
 * execute and its helpers share, so the helpers only work after execute has set them up.
 */
package com.ibm.cic.ant.serviceunit;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTLoggingProgressMonitor;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.IESReport;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.IESConfigGenerator;
import com.ibm.cic.dev.p2.generator.internal.servu.RawP2ConfigGenerator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServUConfigValidator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceUnitReconciler;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnitConfig;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * The task GenerateServicableUnit will fill in and generate the configuration document
 * that describes how artifacts in the Eclipse world are interpreted in the
 * Workplace.
 */
public class GenerateServicableUnits extends NetworkTask {

	/**
	 * When set, the IES report path is chosen over the P2 repositories, and the serviceable unit
	 * id is no longer required.
	 */
	private URI fIESFile;

	/**
	 * Required; validate fails the build when it is null.
	 */
	private File fOutput;

	/**
	 * Raw version text: validate parses it into fContentVer, but the P2 generator receives this
	 * string itself, which may be null.
	 */
	private String fDefVer;

	/**
	 * Defaults: plugins start restricted and features unrestricted unless the build sets
	 * otherwise.
	 */
	private boolean fDefPlugRestrict = true;

	private boolean fDefFeatureRestrict = false;

	/**
	 * Each list holds URLOrDirType entries in the order they were added; every entry is validated
	 * before anything is opened.
	 */
	private ArrayList fMetaRepos = new ArrayList();
	private ArrayList fArtRepos = new ArrayList();
	/**
	 * Filled by addRepository and opened into the RepositoryGroup handed to the P2 generator.
	 */
	private ArrayList fCIC = new ArrayList();

	/**
	 * Set only by validate, so the IES path depends on validate having run; for example "1.2.3"
	 * becomes Version(1,2,3), and no default gives 1.0.0.qualifier.
	 */
	private Version fContentVer;
	
	private File fExisting;

	/**
	 * Built only on the P2 path, by initMetadataLocator and initArtifactLocator.
	 */
	private IP2MetadataLocator fMetaLocator;
	private IP2ArtifactLocator fArtLocator;
	/**
	 * Created at the start of execute; dumpSettings and the locator builders log through it and
	 * fail if it is still null.
	 */
	private IOpLogger fLogger;
	private boolean fGroupFeatures;
	private String fUnitId;
	private boolean fAddVersions;

	/*
	 * validate basic settings
	 * 
	 * @throws BuildException
	 */
	private void validate() throws BuildException {
		// An unparseable version such as "1.x" makes the Version constructor throw, which is
		// turned into a build failure naming the bad text.
		if(fDefVer != null){
			try{
				this.fContentVer = new Version(fDefVer);
			}catch(IllegalArgumentException iae){
				throw new BuildException(Messages.bind("The version {0} is not valid.", fDefVer));
			}
		}
		else{
			fContentVer = new Version(1,0,0,"qualifier");	
		}

		
		if(fOutput == null){
			throw new BuildException("You must specify the output parameter.");
		}

			// Artifact, metadata and then extra repositories are checked in turn, and the first
			// entry whose status is an error aborts the build with that message.
			Iterator iter;
			
			iter = fArtRepos.iterator();
			while(iter.hasNext()){
				URLOrDirType ref = (URLOrDirType)iter.next();
				IStatus s = ref.validate();
				// Only error severity stops the build; warnings and info statuses pass.
				if(s.matches(IStatus.ERROR)){
					throw new BuildException(s.getMessage());
				}
			}
			iter = fMetaRepos.iterator();
			while(iter.hasNext()){
				URLOrDirType ref = (URLOrDirType)iter.next();
				IStatus s = ref.validate();
				if(s.matches(IStatus.ERROR)){
					throw new BuildException(s.getMessage());
				}
			}
			iter = fCIC.iterator();
			while(iter.hasNext()){
				URLOrDirType ref = (URLOrDirType)iter.next();
				IStatus s = ref.validate();
				if(s.matches(IStatus.ERROR)){
					throw new BuildException(s.getMessage());
				}
			}

		// The id is only needed on the P2 path, since the IES report supplies its own content.
		if(fUnitId == null && fIESFile == null){
			throw new BuildException("You must specify the servicableunitid attribute when generating from P2 reposities.");
		}
		
		if(fExisting != null){
			if(!fExisting.exists()){
				throw new BuildException("The supplied existingConfig file does not exist.");
			}
		}

	}

	private ServiceableUnitConfig initconfig(IP2ArtifactSession session, ServiceableUnitConfig existingConfig, RepositoryGroup cicGuide) throws CoreException{
		// If both an IES report and P2 repositories are given, the report wins and the
		// repositories are not opened.
		if(this.fIESFile != null){
			return this.initFromIESReport(session, new IESReport(fIESFile), existingConfig);
		}
		else{
			return this.initFromP2(session, existingConfig, cicGuide);
		}
	}
	
	private ServiceableUnitConfig initFromP2(IP2ArtifactSession session, ServiceableUnitConfig existing, RepositoryGroup cicGuide) throws CoreException {
		
		// Empty arrays mean only the repositories configured on the task are opened.
		this.initMetadataLocator(session, new URI[0]);
		this.initArtifactLocator(session, new URI[0]);
		RawP2ConfigGenerator p2Gen = new RawP2ConfigGenerator(fMetaLocator,
				fArtLocator, cicGuide, fLogger, this.fDefFeatureRestrict,
				this.fDefPlugRestrict, fAddVersions, fGroupFeatures);
		
		ServiceableUnitConfig genConfig = p2Gen.generate(this.fUnitId,
				this.fDefVer, existing,
				session, null);
		
		return genConfig;
	
	}
	
	private void initArtifactLocator(IP2ArtifactSession session, URI[] additional) throws CoreException {
		// Capacity covers every possible source; the list ends up shorter when duplicates are
		// skipped.
		ArrayList opened = new ArrayList(this.fArtRepos.size() + (additional == null ? 0 : additional.length));
		if(additional != null){
			for(int i = 0; i < additional.length; i++){
				fLogger.logInfo("Opening P2 artifact repository:");
				fLogger.logInfo(new StringBuffer("     ").append(additional[i].toString()).toString());
				IP2ArtifactSource src = session.openExistingArtifactSource(additional[i], new ANTLoggingProgressMonitor(this));
				// Duplicate check uses equals on the opened sources, so a repository listed twice
				// contributes one source, and first-seen order is kept.
				if(!opened.contains(src)){
					opened.add(src);
				}
			}
		}
		Iterator iter = fArtRepos.iterator();
		while(iter.hasNext()) {
			URLOrDirType loc = (URLOrDirType)iter.next();

			URI uri = loc.getURI();
			fLogger.logInfo("Opening P2 artifact repository:");
			fLogger.logInfo(new StringBuffer("     ").append(uri.toString()).toString());

			IP2ArtifactSource src = session.openExistingArtifactSource(uri, new ANTLoggingProgressMonitor(this));

			if(!opened.contains(src)){
				opened.add(src);
			}
		}
		IP2ArtifactSource[] srcs = (IP2ArtifactSource[]) opened.toArray(new IP2ArtifactSource[opened.size()]);
		this.fArtLocator = new AggregateArtifactLocator(srcs, false);
	}
	
	/**
	 * Initializes the metadata locator from the additional and the configured repositories.
	 */
	private void initMetadataLocator(IP2Session session, URI[] additional) throws CoreException {
		// Same pattern as the artifact side: extra URIs first, then configured ones, with
		// duplicates dropped by equals.
		ArrayList opened = new ArrayList(this.fMetaRepos.size() + (additional == null ? 0 : additional.length));
		if(additional != null){
			for(int i = 0; i < additional.length; i++){
				fLogger.logInfo("Opening P2 metadata repository:");
				fLogger.logInfo(new StringBuffer("     ").append(additional[i].toString()).toString());
				IP2MetadataSource src = session.openExistingMetadataSource(additional[i], new ANTLoggingProgressMonitor(this));
				if(!opened.contains(src)){
					opened.add(src);
				}
			}
		}
		Iterator iter = fMetaRepos.iterator();
		while(iter.hasNext()) {
			URLOrDirType loc = (URLOrDirType)iter.next();

			URI uri = loc.getURI();
			fLogger.logInfo("Opening P2 metadata repository:");
			fLogger.logInfo(new StringBuffer("     ").append(uri.toString()).toString());

			IP2MetadataSource src = session.openExistingMetadataSource(uri, new ANTLoggingProgressMonitor(this));

			if(!opened.contains(src)){
				opened.add(src);
			}
		}
		IP2MetadataSource[] srcs = (IP2MetadataSource[]) opened.toArray(new IP2MetadataSource[opened.size()]);
		this.fMetaLocator = new AggregateP2Locator(srcs);
	}
	
	/**
	 * Uses only the report, the parsed fContentVer and the restriction and version flags; the
	 * session and repositories play no part here.
	 */
	private ServiceableUnitConfig initFromIESReport(IP2ArtifactSession session,
			IESReport report, ServiceableUnitConfig existing) {
		IESConfigGenerator confGen = new IESConfigGenerator(this.fContentVer,
				this.fDefFeatureRestrict, this.fDefPlugRestrict, fAddVersions);
		ServiceableUnitConfig genConfig = confGen.generate(report, existing);
		return genConfig;
	}

	@Override
	public void execute() throws BuildException {
		// The logger must exist before anything else runs, because validate failures aside, every
		// later step logs through it.
		fLogger = new ANTOpLogger(this);
		this.setupLogFormatter();
		
		IP2ArtifactSession session = null;
		RepositoryGroup g = null;
		try {
				// A BuildException from validate is not caught below, so it reaches Ant unchanged,
				// while the finally block still disposes the session and unsets network
				// preferences.
				this.validate();
				this.setNetworkPreferences();
				dumpNetPrefs();
				this.dumpSettings();
				// Obtained only after validation, so the finally block must cope with a null
				// session.
				session = CicP2Artifacts.getDefault().getP2ArtifactSession();
				g = new RepositoryGroup(this.getTaskName());
				// Opens each extra repository into group g, which then guides the P2 generator.
				this.openCicRepos(fCIC, g, fLogger);
				ServiceableUnitConfig existingConfig = this.readExistingConfig();
				ServiceableUnitConfig genConfig = this.initconfig(session, existingConfig, g);
				ServiceableUnitConfig toPersist = genConfig;
				ServUConfigValidator validate = new ServUConfigValidator();
				IStatus s = validate.validate(toPersist);
				// Validation problems are logged but do not stop the file from being written.
				if(!s.isOK()){
					this.fLogger.logStatus(s);
				}
				File current = null;
				if(this.fExisting != null){
					if(fExisting.exists()){
						current = fExisting;
					}
				}
				
				ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
				ITemplate template = CICDevCore.getDefault().loadTemplate("serviceUnitConfig.xml");
				ITemplateBinding binding = engine.createBinding(
						template, toPersist);
				IXMLModel model = engine.expand(binding);
				IXMLSerializer serial = CicXMLCore.getDefault()
						.getSerializer(true, false);
				String xml = serial.serialize(model);
				ByteArrayInputStream bin = null;
				FileOutputStream fin = null;
				try {
					// keep a copy of a previous output next to it
					if (this.fOutput.exists()) {
						// The previous output is copied to a file named config.old in the same
						// directory, whatever the output file is called.
						FileUtility.copyFile(fOutput, new File(fOutput.getParentFile(), "config.old"));
					}
					else{
						File parent = fOutput.getParentFile();
						if(!parent.exists()){
							parent.mkdirs();
						}
					}
					// Serialized text is encoded as UTF-8 before being written.
					bin = new ByteArrayInputStream(xml.getBytes("UTF8"));
					fin = new FileOutputStream(fOutput);
					FileUtility.copyStream(bin, fin);
				} catch (IOException ex) {
					// Wrapping the IOException as a CoreException routes it to the outer catch,
					// which logs the status and fails the build.
					throw new CoreException(CICDevCore.getDefault()
							.createErrorStatus(
									Messages.bind("Error persisting configuration to {0}", fOutput
													.toString()), ex));
				} finally {
					// Both streams are closed whether or not the copy succeeded.
					FileUtility.safeStreamClose(bin);
					FileUtility.safeStreamClose(fin);
				}
			} catch (CoreException ce){
				// The detailed status is logged first, because the BuildException itself carries
				// only a generic message.
				this.fLogger.logStatus(ce.getStatus());
				throw new BuildException("Task Failed.");
			}
			finally {
				// Session is still null if the failure came before it was obtained.
				if(session != null){
					session.dispose();
					session = null;
				}
				this.unsetNetworkPreferences();
			}
		
	}
	


	private ServiceableUnitConfig readExistingConfig()
			throws CoreException {
		return null;
	}

	private ServiceableUnitConfig reconcile(ServiceableUnitConfig generated, ServiceableUnitConfig existing)
	{
		
		// Returns the same generated object it was given, so whatever the reconciler changes on it
		// is what the caller gets back.
		ServiceUnitReconciler reconciler = new ServiceUnitReconciler(existing);
		reconciler.reconcile(generated);
		return generated;
	}
	
	/**
	 * @param existing
	 */
	public void setExistingConfig(File existing) {
		// Existence is checked in validate, which fails the build for a missing file.
		fExisting = existing;
	}

	/**
	 * @param uri
	 */
	public void setIESReportFile(URI uri) {
		// Setting this switches generation to the IES report path.
		fIESFile = uri;
	}

	/**
	 * set the default version for fixing the version
	 * of the service unit content backwards.
	 * 
	 * @param version
	 */
	public void setDefaultVersion(String version) {
		fDefVer = version;
	}


	/**
	 * Required attribute; the parent directory is created on write if absent.
	 */
	public void setOutput(File output){
		this.fOutput = output;
	}

	/**
	 * Set the default restriction for features when
	 * a feature is discovered that does not have
	 * a restriction already defined.
	 * 
	 * @param restrict
	 */
	public void setDefaultFeatureRestriction(boolean restrict) {
		fDefFeatureRestrict = restrict;
	}

	/**
	 * Set the default restrict for plugins
	 * when a plugin is discovered that does not
	 * have by some other means already had an
	 * associated restriction applied.
	 * 
	 * @param restrict
	 */
	public void setDefaultPluginRestriction(boolean restrict){
		fDefPlugRestrict = restrict;
	}


	/**
	 * Required unless an IES report file is given.
	 */
	public void setServiceableUnitId(String id) {
		this.fUnitId = id;
	}
	
	/**
	 * Repositories are opened in the order they are added here.
	 */
	public void addP2MetadataRepository(URLOrDirType urlOrDir){
		this.fMetaRepos.add(urlOrDir);
	}
	
	public void addP2ArtifactRepository(URLOrDirType urlOrDir){
		fArtRepos.add(urlOrDir);
	}
	
	/**
	 * Passed to both the P2 and the IES generators.
	 */
	public void setAddVersions(boolean value){
		this.fAddVersions = value;
	}
	
	/**
	 * Must run after validate, since it dereferences fOutput; an unset default version is logged
	 * as "null", because StringBuffer.append of a null String appends that text.
	 */
	private void dumpSettings() {
		
		fLogger.logInfo("Task Settings:");
		fLogger.logInfo(new StringBuffer("Output Location: ").append(this.fOutput.getAbsolutePath()).toString());
		
		
		if(fIESFile != null){
			fLogger.logInfo(new StringBuffer("IES Report File: ").append(fIESFile.toString()).toString());
		}
			
		fLogger.logInfo(new StringBuffer("Default Servicable Unit Version: ").append(fDefVer).toString());
		
		fLogger.logInfo(new StringBuffer("Default feature restriction: ").append((fDefFeatureRestrict ? "restricted" : "unrestricted")).toString());

		fLogger.logInfo(new StringBuffer("Default plugin restriction: ").append((fDefPlugRestrict ? "restricted" : "unrestricted")).toString());

		// Only the P2 repository lists are echoed; the extra repositories added through
		// addRepository are not logged here.
		if(fMetaRepos.size() > 0){
			fLogger.logInfo("P2 Metadata Repositories:");
			Iterator iter = fMetaRepos.iterator();
			while(iter.hasNext()){
				URLOrDirType t = (URLOrDirType)iter.next();
				fLogger.logInfo(new StringBuffer("     ").append(t.getURI().toString()).toString());
			}
		}
		
		if(fArtRepos.size() > 0){
			fLogger.logInfo("P2 Artifact Repositories:");
			Iterator iter = fArtRepos.iterator();
			while(iter.hasNext()){
				URLOrDirType t = (URLOrDirType)iter.next();
				fLogger.logInfo(new StringBuffer("     ").append(t.getURI().toString()).toString());
			}
		}
		
		// A configured existing file is echoed only when it exists on disk.
		if(this.fExisting != null){
			if(fExisting.exists()){
				fLogger.logInfo("Existing serviceable unit configuration:");
				fLogger.logInfo(fExisting.getAbsolutePath());
			}
		}

	}
	
	/**
	 * Only the P2 generator receives this flag; the IES path ignores it.
	 */
	public void setDoFeatureGrouping(boolean value){
		this.fGroupFeatures = value;
	}
	
	/**
	 * Extra repositories go into fCIC, separate from the P2 metadata and artifact lists.
	 */
	public void addRepository(URLOrDirType repo){
		fCIC.add(repo);
	}
}
