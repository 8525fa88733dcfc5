/*
 * Ant task that gathers nested metadata, artifacts, repositories, repository projects, suppliers
 * files and one output element, then configures and runs a CicBuild with them. execute first calls
 * validateInput, which checks the inputs, creates the temp folders and settles the qualifier and
 * IM target that the later steps read from fields. It then sets network and thread-pool settings,
 * passes the inputs to the build, registers exportables from the output and runs it. The finally
 * block undoes the credential, network and pool changes, deletes the temporary artifacts folder
 * and writes the report when one was asked for.
 */
package com.ibm.cic.ant.build;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.RepositoryProjectDataType;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.CicBuild;
import com.ibm.cic.dev.core.build.internal.BuildReport;
import com.ibm.cic.dev.core.build.internal.Exclusion;
import com.ibm.cic.dev.core.concurrent.CICDevCoreWork;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.internal.VariableModel;
import com.ibm.cic.dev.core.simplified.api.internal.GeneratedArtifact;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class Build extends NetworkTask {
   

	/**
	 * Used both as the placeholder qualifier in generated artifact versions and as the variable
	 * name given to each metadata input.
	 */
	private static final String QUALIFIER = "qualifier"; //$NON-NLS-1$
	private static final String ARTIFACTS = "artifacts"; //$NON-NLS-1$
	private static final String DEF_INPUT_DIR = "input"; //$NON-NLS-1$ 
	/**
	 * Project property read when no qualifier attribute is given, and written with a generated
	 * qualifier so later tasks in the same project see the same value.
	 */
	private static final String VERSION_QUALIFIER = "version.qualifier"; //$NON-NLS-1$ 
	
	private ArrayList fMetadata;
	private ArrayList fArtifacts;
	private ArrayList fRepositories;
	private ArrayList fRepoProjects;
	private RepositoryGroup fGroup;
	private Output fOutput;
	private String fQualifier;
	/**
	 * Holds the inverse of the ignoreAgentTolerance attribute.
	 */
	private boolean fDoTolerance = true;
	private boolean fDisable130PreReq = false;
	private boolean fDisable133PreReq;
	private boolean fUpdateAllQualifiers = false;
	private File fTempRoot;
	/**
	 * The input and artifacts subfolders of the temp root; only the artifacts folder is deleted by
	 * cleanup.
	 */
	private File fTempRepo;
	private File fTempArtifacts;
	private File fOutSuppliers;
	/**
	 * When false, a CoreException from the build is logged but not rethrown, so the Ant target
	 * carries on.
	 */
	private boolean fFail = true;
	private File fReportPath;
	private BuildReport fReport;
	private boolean fPseudo;
	private boolean fSuppressApiCheckErrors;
	private String fTarget;
	private Version fIMVersion;
	private ArrayList fSuppliers;
	/**
	 * Only values above zero change the shared pool size; zero or negative leaves the current
	 * pool.
	 */
	private int fThreads = 1;
	private CicBuild fBuild;
	private ANTOpLogger fLog;
	private boolean fOldHash;
	private boolean fAutoFragments = true;
	private boolean fNonProduct;
	private boolean fPublishPrebuiltContent = true;
	

	 
	/**
	 * Every list starts empty, so a task with no nested elements still runs.
	 */
	public Build() {
		fMetadata = new ArrayList(0);
		fArtifacts = new ArrayList(0);
		fRepositories = new ArrayList(0);
		fRepoProjects = new ArrayList(0);
		fSuppliers = new ArrayList(0);
	}
	
	public boolean publishPrebuiltContent() {
		return fPublishPrebuiltContent;
	}
	
	public void setPublishPrebuiltContent(boolean publishPrebuiltContent) {
		this.fPublishPrebuiltContent = publishPrebuiltContent;
	}
	
	public void addMetadata(Metadata md) {
		fMetadata.add(md);
	}
	
	/**
	 * Only one output is kept; a second output element replaces the first.
	 */
	public void addOutput(Output output) {
		fOutput = output;
	}
	
	public void addArtifact(Artifact artifact) {
		fArtifacts.add(artifact);
	}
	
	public void setQualifier(String qualifier) {
		this.fQualifier = qualifier;
	}
	
	public void setIMTarget(String target) {
		this.fTarget = target;
	}
	
	public void setOutputSuppliersFile(File file) {
		this.fOutSuppliers = file;
	}
	
	public void setUpdateAllQualifiers(boolean updateAllQualifiers) {
		this.fUpdateAllQualifiers = updateAllQualifiers;
	}
	
	public void setDisable130PreReqCheck(boolean val) {
		fDisable130PreReq = val;
	}
	
	public void setDisable133PreReqCheck(boolean val) {
		fDisable133PreReq = val;
	}
	
	public void setUseOldHash(boolean value) {
		fOldHash = value;
	}
	
	
	public String getQualifier() {
		return fQualifier;
	}
	
	public Output getOutput() {
		return fOutput;
	}
	
	public void setTempDir(File temp) {
		this.fTempRoot = temp;
	}

	public void setPseudoTranslation(boolean value) {
		this.fPseudo = value;
	}
	 
	public void addRepository(URLOrDirType repo) {
		fRepositories.add(repo);
	}
	
	public void addSuppliersFile(SuppliersFile file){
		fSuppliers.add(file);
	}
	
	public void setReportFile(File f) {
		this.fReportPath = f;
	}
	
	public void setThreads(int count) {
		this.fThreads = count;
	}
	
	/**
	 * Fails fast with a BuildException and fills fTempRoot, fTempRepo, fTempArtifacts, fQualifier
	 * and fIMVersion, which execute and the input methods rely on, so it must run before the build
	 * is configured.
	 */
	private void validateInput() throws BuildException{

		Iterator iter = fArtifacts.iterator();
		while(iter.hasNext()) {
			Artifact a = (Artifact)iter.next();
			// A null path is allowed here, as for generated artifacts built from includes.
			if(a.getPath() != null && !a.getPath().exists()) { 
				throw new BuildException(Messages.bind("The input artifact path {0} does not exist.",a.getPath().getAbsolutePath())); //$NON-NLS-1$
			}
			Include[] inc = a.getIncludes();
			// Includes may be null, but excludes are read without a null check here and in
			// createExclusion.
			if(inc != null) {
				for(int i = 0; i < inc.length; i++) {
					IStatus s = inc[i].validate();
					if(s.getSeverity() == IStatus.ERROR) {
						throw new BuildException(s.getMessage());
					}
				}	
			}
			Exclude[] exs = a.getExcludes();
			for(int i = 0; i < exs.length; i++) {
				IStatus s = exs[i].validate();
				if(s.getSeverity() == IStatus.ERROR) {
					throw new BuildException(s.getMessage());	
				}
			}
			
		}
		
		log("Build Parameters:"); //$NON-NLS-1$
		if(fOutput == null) {
			log("You must specify an output element",Project.MSG_ERR); //$NON-NLS-1$
			throw new BuildException("Invalid Paramters"); //$NON-NLS-1$
		}
		if(fTempRoot == null) {
			// The default temp root is a subfolder of the core temp location named by the current
			// time in milliseconds, so separate runs get separate folders.
			fTempRoot = CICDevCore.getDefault().getTempLocation().toFile();
			fTempRoot = new File(fTempRoot,String.valueOf(System.currentTimeMillis()));
			log("     Temp location: " + fTempRoot.getAbsolutePath()); //$NON-NLS-1$
		}
		// The result of mkdirs is ignored; the existence and write check below decides whether the
		// run can go on.
		fTempRoot.mkdirs();
		if(!fTempRoot.exists() || !fTempRoot.canWrite()) {
			log("The tempDir " + fTempRoot.toString() + " cannot be written to."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new BuildException("Invalid Parameters"); //$NON-NLS-1$
			
		}
		fTempRepo = new File(fTempRoot,DEF_INPUT_DIR);
		fTempRepo.mkdir();
		
		fTempArtifacts = new File(fTempRoot,ARTIFACTS);
		fTempArtifacts.mkdir();
		
		// Precedence is the qualifier attribute, then a non-empty version.qualifier property, then
		// a newly generated qualifier.
		if(fQualifier == null) {
			String propQual = getProject().getProperty(VERSION_QUALIFIER);
			if(propQual != null && propQual.length() > 0)
				fQualifier = propQual;
			else {
				fQualifier = CoreNomenclature.generateQualifier();
				getProject().setProperty(VERSION_QUALIFIER, fQualifier);
			}
			log("     Qualifer: " + fQualifier); //$NON-NLS-1$
		}
		
		if(fOutput.getMetadataDir() != null)
			log("     Output metadata location: " + fOutput.getMetadataDir().getAbsolutePath()); //$NON-NLS-1$
		if(fOutput.getArtifactDir() != null)
			log("     Output artifact location: " + fOutput.getArtifactDir().getAbsolutePath()); //$NON-NLS-1$
		// A target that is not a valid OSGi version, such as 1.x, throws a runtime exception that
		// is turned into a BuildException.
		if(fTarget != null){
			try {
				fIMVersion = new Version(fTarget);
			}catch(RuntimeException e){
				throw new BuildException("Invalid IM Target",e); //$NON-NLS-1$
			}
			
			log("     IM compatibility: " + fTarget); //$NON-NLS-1$
		}
		
		dumpNetPrefs();

		// Repositories are only validated and recorded here when a report file is set.
		if(fReportPath != null) {
			fReport = new BuildReport();
			fReport.setQualifer(fQualifier);
			log("     Report File: " + fReportPath.getAbsolutePath()); //$NON-NLS-1$
			if(fOutput.getMetadataDir() != null)
				fReport.setMetadataOutputLocation(fOutput.getMetadataDir().toString());
			if(fOutput.getArtifactDir() != null)
				fReport.setArtifactOutputLocation(fOutput.getArtifactDir().toString());
			fReport.setIMTarget(fTarget);
			iter = fRepositories.iterator();
			log("Repositories:"); //$NON-NLS-1$
			while(iter.hasNext()) {
				URLOrDirType r = (URLOrDirType)iter.next();
				r.validate();
				fReport.addServiceRepository(r.getName(), r.getLocationStr());
			}
		
		}
		
		log("To Build:"); //$NON-NLS-1$
		Deployable[] offs = fOutput.getOfferings();
		// Stays true only when offerings, fixes and shareable entities are all empty; fragments
		// are not counted.
		boolean all = true;
		log("     Offerings:");				 //$NON-NLS-1$
		for(int i = 0; i < offs.length; i++) {
			all = false;
			log("          Id: " + offs[i].getId() + " tolerance: " + offs[i].getTolerance());			 //$NON-NLS-1$ //$NON-NLS-2$
		}
		Deployable[] fixes = fOutput.getFixes();
		log("     Fixes:");				 //$NON-NLS-1$
		for(int i = 0; i < fixes.length; i++) {
			all = false;
			log("          Id: " + fixes[i].getId() + " tolerance: " + fixes[i].getTolerance());			 //$NON-NLS-1$ //$NON-NLS-2$
		}
		Deployable[] ses = fOutput.getShareableEntities();
		log("     Shareable Entities:"); //$NON-NLS-1$
		for(int i = 0; i < ses.length; i++) {
			all = false;
			log("          Id: " + ses[i].getId() + " tolerance: " + ses[i].getTolerance());	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(all) 
			log("     No explicit content specified, all content will be built."); //$NON-NLS-1$
	}
	
	/**
	 * Empties the repository group and deletes only the artifacts temp folder; the temp root and
	 * its input folder remain on disk.
	 */
	private void cleanup() {
		if(fGroup != null) {
			fGroup.removeAllRepositories();
			fGroup = null;
		}
		
		if(fTempArtifacts != null) {
			FileUtility.deleteDir(fTempArtifacts);
		}
			
	}
	
	/**
	 * Order matters: the logger exists before validateInput so failures can be logged, and the
	 * finally block runs after any outcome to restore shared settings.
	 */
	public void execute() throws BuildException {
		try {
			// Credential store writes are turned off for the build; the finally block turns them
			// back on unless the cic.cstore.off system property is present.
			CredentialStore.INSTANCE.setNoWrite(true);
			fLog = new ANTOpLogger(this);
			setupLogFormatter();
			validateInput();
			setNetworkPreferences();
			if(fThreads > 0) {
				CICDevCoreWork.getInstance().setThreadPoolSize(fThreads);
			}
			fGroup = new RepositoryGroup(getTaskName());
			fBuild = new CicBuild(fLog, fOutput.getMetadataDir(), fOutput.getArtifactDir(), fGroup,fIMVersion, fPublishPrebuiltContent);
			fBuild.setQualifier(fQualifier);
			fBuild.setUpdateAllQualifiers(fUpdateAllQualifiers);
			fBuild.setTempDir(fTempRoot);
			fBuild.setPseudoTranslation(fPseudo);
			fBuild.setSupressAPIChecks(fSuppressApiCheckErrors);
			fBuild.setCopyInputArtifacts(fOutput.getCopyArtifacts());
			fBuild.setOldHashOrder(fOldHash);
			fBuild.setDisable130CompCheck(fDisable130PreReq);
			fBuild.setDisable133CompCheck(fDisable133PreReq);
			fBuild.setAllowNonProduct(fNonProduct);
			fBuild.setAutoIncludeFragments(fAutoFragments);

			// Each suppliers file is passed together with its override file.
			Iterator iter = fSuppliers.iterator();
			while(iter.hasNext()) {
				SuppliersFile next = (SuppliersFile)iter.next();
				fBuild.addSuppliersFile(next.getFile(),next.getOverrideFile());
			}
			
			iter = fRepoProjects.iterator();
			while(iter.hasNext()) {
				RepositoryProjectDataType rp = (RepositoryProjectDataType)iter.next();
				fBuild.addRepoProjectByDir(rp.getPath());
			}
			iter = fRepositories.iterator();
			while(iter.hasNext()){
				URLOrDirType next = (URLOrDirType)iter.next();
				fBuild.addRepository(next.getLocationStr(), next.getName());
			}
			if(fQualifier != null)
				fBuild.setQualifier(fQualifier);
			
			fBuild.setDoAgentTolerance(fDoTolerance);
			fBuild.setOutputSuppliersFile(fOutSuppliers);
			
			// Both input methods read fQualifier and the temp folders set by validateInput, and
			// need fBuild to exist already.
			addInputMetadata();
			addInputArtifacts();
			
			// Without exports no exportables are registered, which validateInput reports as
			// building all content.
			if(fOutput.hasExports()) {
				//Offerings
				Deployable[] offerings = fOutput.getOfferings();
				for(int i = 0; i < offerings.length; i++) {
					CicBuild.Exportable e = new CicBuild.Exportable();
					e.fId = offerings[i].getId();
					// Each tolerance string is converted by safeToRange into the range the build
					// expects; the same happens for the other three kinds below.
					e.fTolerance = CoreNomenclature.safeToRange(offerings[i].getTolerance());
					e.fType = CicBuild.Exportable.OFFERING;
					fBuild.addExportable(e);
				}
				//SE
				Deployable[] shareable = fOutput.getShareableEntities();
				for(int i = 0; i < shareable.length; i++) {
					CicBuild.Exportable e = new CicBuild.Exportable();
					e.fId = shareable[i].getId();
					e.fTolerance = CoreNomenclature.safeToRange(shareable[i].getTolerance());
					e.fType = CicBuild.Exportable.SE;
					fBuild.addExportable(e);
				}
				// Main fragments
				Deployable[] fragments = fOutput.getFragments();
				for(int i = 0; i < fragments.length; i++) {
					CicBuild.Exportable e = new CicBuild.Exportable();
					e.fId = fragments[i].getId();
					e.fTolerance = CoreNomenclature.safeToRange(fragments[i].getTolerance());
					e.fType = CicBuild.Exportable.SU_FRAGMENT;
					fBuild.addExportable(e);
				}
				// Fixes
				Deployable[] fixes = fOutput.getFixes();
				for(int i = 0; i < fixes.length; i++) {
					CicBuild.Exportable e = new CicBuild.Exportable();
					e.fId = fixes[i].getId();
					e.fTolerance = CoreNomenclature.safeToRange(fixes[i].getTolerance());
					e.fType = CicBuild.Exportable.FIX;
					fBuild.addExportable(e);
				}
			}
			
			
			// The report is marked successful only when the build returns without throwing.
			fBuild.execute(new ANTLoggingProgressMonitor(this));
			if(fBuild.getReport() != null)
				fBuild.getReport().setSuccess(true);
			
		}catch(CoreException t) {
			fLog.logStatus(Statuses.ERROR.get(t, t.getLocalizedMessage(), new Object[0]));
			if(fFail) 
				throw new BuildException(t);
		}finally{
			CredentialStore.INSTANCE.setNoWrite(System.getProperties().containsKey("cic.cstore.off")); //$NON-NLS-1$
			unsetNetworkPreferences();
			CICDevCoreWork.getInstance().setDefaultPoolsSize();
			cleanup();
			System.gc();
			System.runFinalization();
			System.gc();
			// fBuild is null when the failure comes before it is constructed, so no report is
			// written in that case.
			if(fReportPath != null && fBuild != null) {
				addPropertiesToReport();
				fBuild.getReport().write(fReportPath);
			}
		}
	}
	
	
	/**
	 * Copies every Ant project property into the build report; needs fBuild and its report to
	 * exist.
	 */
	public void addPropertiesToReport() {
		if(getProject() != null) {
			Hashtable props = getProject().getProperties();
			Enumeration e = props.keys();
			while(e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String value = (String)props.get(key);
				// Entries with a null key are skipped.
				if(key != null) { 
	    			fBuild.getReport().addProperty(key, value);
				}
			}
		}
	}
	
	
	public void setFailOnError(boolean value) {
		this.fFail = value;
	}
	
	public void setSuppressApiCheckErrors(boolean suppressApiCheckErrors) {
		this.fSuppressApiCheckErrors = suppressApiCheckErrors;
	}
	
	/**
	 * Generated artifacts are assembled in the artifacts temp folder from their includes and then
	 * added by location; other artifacts are added directly as a file or as a folder.
	 */
	private void addInputArtifacts() {
		Iterator iter = fArtifacts.iterator();
		while(iter.hasNext()) {
			Artifact next = (Artifact)iter.next();
			Exclude[] excl = next.getExcludes();
			
			if(next.isGenerated()) {
				GeneratedArtifact genArt = new GeneratedArtifact(fTempArtifacts);
				String ver = next.getVersion();
				Version v = new Version(ver);
				// For example, version 1.0.0.qualifier with qualifier v20 becomes 1.0.0.v20, while
				// 1.0.0 or 1.0.0.beta is left as is.
				if(fQualifier != null && QUALIFIER.equals(v.getQualifier())) {
					v = new Version(v.getMajor(),v.getMinor(),v.getMicro(),fQualifier);
				}
				genArt.setId(next.getId());
				genArt.setVersion(v.toString());
				
				Include[] ins = next.getIncludes();
				// Includes are read here without the null check used in validateInput.
				for(int i = 0; i < ins.length; i++) {
					File path = ins[i].getPath();
					if(path.isDirectory()) {
						// Each include gets its own Exclusion built from the same excludes of the
						// artifact.
						genArt.addDirectory(path, ins[i].getRelative(), ins[i].isRecursive(), createExclusion(excl),ins[i].getIncludeEmptyDirs());
					}else{
						genArt.addFile(path,ins[i].getRelative(),createExclusion(excl));
					}
					
				}
				fBuild.getArtifacts().addArtifact(new File(genArt.getLocationStr()));
				log("adding generated artifact: " + genArt.getLocationStr(), Project.MSG_INFO); //$NON-NLS-1$
				continue;
			}
		
			// The path of a non-generated artifact is dereferenced without a check; validateInput
			// only verified existence when it was set.
			File f = next.getPath();
			if(f.isDirectory()) {
				log("Adding input artifact folder: " + f.getName(), Project.MSG_INFO); //$NON-NLS-1$
				fBuild.getArtifacts().addArtifactFolder(f, next.isRecursive(),createExclusion(excl));
			}else{
				log("Adding input artifact: " + f.getName(), Project.MSG_INFO); //$NON-NLS-1$
				fBuild.getArtifacts().addArtifact(f);
			}
		}
	}
	
	/**
	 * Registers each metadata input with the build and gathers its variables into one
	 * VariableModel, keyed by the absolute path of the metadata.
	 */
	private void addInputMetadata() {
		VariableModel model = new VariableModel();
		Iterator iter = fMetadata.iterator();
		while(iter.hasNext()){
			Metadata md = (Metadata)iter.next();
			Exclude[] excl = md.getExcludes();
		
			if(md.isDirectory()) {
				fBuild.getMetadata().addMetadataDirectory(md.getPath(), md.isRecursive(), createExclusion(excl));
			}else{
				fBuild.getMetadata().addMetadataFile(md.getPath());
				// Variables are only applied to single files; directories get the qualifier
				// variable alone.
				if(md.hasVariables()) {
					CicVariable[] vars = md.getVariables();
					for(int i = 0; i < vars.length; i++) {
						 model.addVariable(md.getPath().getAbsolutePath(), vars[i].getName(), vars[i].getValue());
					}
				}
			}
			// Every metadata entry, file or directory, gets the qualifier variable, so
			// placeholders resolve to the same value as artifact versions.
			model.addVariable(md.getPath().getAbsolutePath(),QUALIFIER,fQualifier);
		}
		
		fBuild.setVariableModel(model);
	}

	
	/**
	 * Each exclude can add a path, a regex pattern or both; an empty array gives an Exclusion with
	 * neither.
	 */
	private Exclusion createExclusion(Exclude[] excl) {
		Exclusion ret = new Exclusion();
		for(int i = 0; i < excl.length; i++) {
			if(excl[i].getPath() != null) {
				ret.addPath(excl[i].getPath());
			}
			if(excl[i].getPattern() != null) {
				ret.addRegex(excl[i].getPattern());
			}
		}
		return ret;
	}
	
	
	public void addRepositoryProject(RepositoryProjectDataType _project) {
		fRepoProjects.add(_project);
	}

	/**
	 * Stored inverted, so true turns agent tolerance off in the build.
	 */
	public void setIgnoreAgentTolerance(boolean val) {
		fDoTolerance = !val;
	}
	
	public void setAutoIncludeSUFragments(boolean value) {
		fAutoFragments = value;
	}
	
}
