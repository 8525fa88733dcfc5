package com.ibm.cic.ant.p2.createmetadata;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.nl.NLConfiguration;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.generator.internal.FeatureListValidator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnitConfig;
import com.ibm.cic.dev.p2.nl.NLConfigHandler;
import com.ibm.cic.dev.p2.ops.GeneratorParameters;
import com.ibm.cic.dev.p2.ops.MetadataForP2Op;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.model.IXMLModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ANT task for CreateMetadata op.
 */
public class P2MetadataGenerator extends NetworkTask  {
	private File fMetadataOut;
	private File fArtifactOut;
	private boolean fFail;
	private ArrayList fP2ArtifactRepos;
	private ArrayList fP2MetaRepos;
	private File fUnitConfig;
	private String fQualifier;
	private URLOrDirType fHistory;
	private boolean fSameVers;
	private boolean fFullVer;
	private boolean fGenAssem=true;
	private boolean fValidate=true;
	private File fFeatureList;
	private NLConfiguration fNL;
	
	/**
	 * Create P2 Metadata Task
	 */
	public P2MetadataGenerator() {
		super();
		fFail = true;
		fP2ArtifactRepos = new ArrayList();
		fP2MetaRepos = new ArrayList();
	}
	
	/**
	 * Set the fail on error flag
	 * @param fail
	 */
	public void setFailOnError(boolean fail) {
		fFail = fail;
	}
		
	/**
	 * Add a metadata input repository
	 * @param loc
	 */
	public void addP2MetadataRepository(URLOrDirType loc) {
		fP2MetaRepos.add(loc);
	}
	
	/**
	 * Add a artifact input repository
	 * @param loc
	 */
	public void addP2ArtifactRepository(URLOrDirType loc) {
		fP2ArtifactRepos.add(loc);
	}
	
	/**
	 * Set the metadata output location
	 * @param f
	 */
	public void setDestMetadataDir(File f){
		fMetadataOut = f;
	}
	
	/**
	 * Set the artifact output location
	 * @param f
	 */
	public void setDestArtifactDir(File f){
		fArtifactOut = f;
	}
	
	/**
	 * Set the Service Unit Configuration file
	 * @param f
	 */
	public void setUnitConfiguration(File f) {
		fUnitConfig = f;
	}
	
	private void validateInput() throws BuildException {
		
		for(Iterator iter=fP2ArtifactRepos.iterator();iter.hasNext();) {
			URLOrDirType type = (URLOrDirType) iter.next();
			IStatus s = type.validate();
			// Only ERROR stops the build; warning and info results from validate are dropped
			// without being logged.
			if (s.matches(IStatus.ERROR)) {
				throw new BuildException(s.getMessage());
			}
		}
		
		for(Iterator iter=fP2MetaRepos.iterator();iter.hasNext();) {
			URLOrDirType type = (URLOrDirType) iter.next();
			IStatus s = type.validate();
			if (s.matches(IStatus.ERROR)) {
				throw new BuildException(s.getMessage());
			}
		}
		
		if (fHistory != null) {
			// The status returned here is not inspected, so an invalid history location does not
			// stop the build at this point.
			fHistory.validate();
		}
		
		// With no nested NL configuration a default one is created here, so execute can always
		// call fNL.getModel() without a null check.
		if (fNL == null) {
			fNL = new NLConfiguration();
		}
		fNL.validate();
	}
	
	/**
	 * Execute the CreateMetadata Task
	 */
	public void execute() throws BuildException {
		ANTOpLogger logger = new ANTOpLogger(this);
		setupLogFormatter();
		
		// Runs before the try block, so an invalid repository, history location or NL
		// configuration fails the build even when failOnError is false, and the finally cleanup
		// never runs for it.
		validateInput();
		
		GeneratorParameters params = new GeneratorParameters();
		RepositoryGroup group = new RepositoryGroup("P2Metadata");
		try {
			
			setNetworkPreferences();
			dumpNetPrefs();
			
			//Read the configuration file
			params.UnitConfig = readUnitConfig();
			
			params.Session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			params.Artifacts = openP2Artifacts(params.Session, fP2ArtifactRepos, logger);
			params.Metadata = openP2Metadata(params.Session, fP2MetaRepos, logger);
			// The artifact output is optional; the metadata output below is always opened, so a
			// missing destMetadataDir surfaces later as a failure.
			if (null != fArtifactOut) {
				params.ArtifactOut = openOutput(fArtifactOut, group);
			}
			
			params.MetadataOut = openOutput(fMetadataOut, group);
			params.Log = logger;
			params.SameVersions = fSameVers;
			params.FullVersionManagement = fFullVer;
			params.GenerateAssemblies = fGenAssem;
			
			if (fHistory != null) {
				params.HistoryURI = fHistory.getURI();
			}
			params.Validate = fValidate;
			
			// The generated qualifier is stored back into the field, so running the task again
			// reuses the same qualifier.
			if (fQualifier == null) {
				fQualifier = CoreNomenclature.generateQualifier();
			}
			
			NLConfigHandler nlHandler = new NLConfigHandler(fNL.getModel());
			IStatus nlStat = nlHandler.initialize();
			// Non-OK NL results are logged first so that warnings appear even when the build
			// continues; only ERROR aborts.
			if (!nlStat.isOK()) {
				logger.logStatus(nlStat);
			}
			if (nlStat.matches(IStatus.ERROR)) {
				throw new BuildException(nlStat.getMessage());
			}
			nlHandler.dump(logger);
			params.NLConfig = nlHandler;
			
			
			params.Qualifier = fQualifier;
			
			dumpParameters(params);
			
			MetadataForP2Op op = new MetadataForP2Op(params);
			IStatus s = op.execute(new NullProgressMonitor());
			// An ERROR from the op is logged but, with failOnError false, execution goes on to
			// feature list validation.
			if (s.matches(IStatus.ERROR)) {
    			log("Task failed.", Project.MSG_ERR);//$NON-NLS-1$
    			logger.logStatus(s);
    			if (fFail) {
    				throw new BuildException(s.getMessage());
    			}
			} 
			if (!s.isOK()) {
				logger.logStatus(s);
			}
			
			// A feature list that is missing or unreadable is skipped without a message, and
			// validation problems are only logged, never thrown.
			if (fFeatureList != null && fFeatureList.canRead()) {
				List features = FeatureListValidator.listFromFile(fFeatureList);
				FeatureListValidator fvl = new FeatureListValidator(features);
				IStatus vs = fvl.validate(group);
				if (!vs.isOK()) {
					logger.logStatus(vs);
				}
			} 			
		} catch (Throwable t) {
			t.printStackTrace();
			if (t instanceof CoreException) {
				CoreException ce = (CoreException) t;
				log("Task failed.", Project.MSG_ERR);//$NON-NLS-1$
				logger.logStatus(ce.getStatus());
    			if (fFail) {
    				throw new BuildException(ce.getMessage());
    			}
    			// Returns so a CoreException is not logged a second time as a generic error status
    			// below.
    			return;
			} 
			IStatus s = CICDevCore.getDefault().createErrorStatus(t.getMessage(), t);
			log("Task failed.", Project.MSG_ERR);//$NON-NLS-1$
			logger.logStatus(s);
			if (fFail){
				throw new BuildException(t);
			}
		} finally {
			unsetNetworkPreferences();
			
			if (null != params.Session) {
				params.Session.dispose();
			}
			
			if (null != params.ArtifactOut) {
				CICDevCore.getDefault().releaseRepository(params.ArtifactOut);
			}
			if (null != params.MetadataOut) {
				CICDevCore.getDefault().releaseRepository(params.MetadataOut);
			}
			group.removeAllRepositories();
			group = null;
		}
	}
	
	/**
	 * Returns null when no unit configuration file is set; every parse or I/O failure is reported
	 * as the same CoreException.
	 */
	private ServiceableUnitConfig readUnitConfig() throws CoreException {
		if (fUnitConfig != null) {
			IXMLProcessor processor = CicXMLCore.getDefault().getXMLProcessor();
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(fUnitConfig);
				processor.process(new InputSource(fin));
				IXMLModel model = processor.getRoot();
				if (model == null || !model.isWellFormed()) {
					throw new CoreException(CICDevCore.getDefault().createErrorStatus("The service unit configuration could not be parsed.", null));
				}
				ServiceableUnitConfig conf = new ServiceableUnitConfig();
				conf.read(model);
				
				return conf;
			} catch (IOException ex) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus("The service unit configuration could not be parsed.", ex));
			} catch (SAXException sax) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus("The service unit configuration could not be parsed.", sax));
			} finally {
				// Runs on success and on every failure path, so the input stream is closed even
				// when parsing throws.
				FileUtility.safeStreamClose(fin);
			}
		}
		return null;
	}

	private IRepository openOutput(File output, RepositoryGroup group) {
		return CICDevCore.getDefault().openOrCreateLocalRepository(output, group);
	}
	/**
	 * Set the qualifier, if none is set one will be generated
	 * during the op
	 * @param qualifier
	 */
	public void setQualifer(String qualifier) {
		fQualifier = qualifier;
	}
	
	/**
	 * The attribute is phrased negatively, so true here turns validation off.
	 */
	public void setDisableValidation(boolean val) {
		fValidate = !val;
	}
	
	public void setFeatureValidationList(File f) {
		fFeatureList = f;
	}
	
	/**
	 * Expects params.MetadataOut to be non-null; it is opened before this method is called.
	 */
	private void dumpParameters(GeneratorParameters params) {
		
		params.Log.logInfo("Metadata Output:");
		params.Log.logInfo("     "+params.MetadataOut.getLocationStr());
		if (params.ArtifactOut != null) {
			params.Log.logInfo("Artifact Output:");
			params.Log.logInfo("     "+params.ArtifactOut.getLocationStr());
		}
		if (!fValidate) {
			params.Log.logStatus(CICDevCore.getDefault().createWarningStatus("Validation is disabled.", null));
		}
	}
	
	public void setNLConfiguration(NLConfiguration config) {
		fNL = config;
	}
}
