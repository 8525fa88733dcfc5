/*
 * An Ant task that builds a jar repository holding one offering that delivers a license file and,
 * optionally, an Eclipse plugin. execute first validates and defaults the attributes Ant set
 * through the setters. It then creates the repository and zips the license. Next it builds a
 * shareable unit whose native installable unit unpacks that zip, wraps the unit in an assembly and
 * an offering, and stores the zip as an artifact. Each step reads fields written by earlier ones,
 * so the call order in execute is required. The repository is always removed from the default
 * group at the end.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.atoms.LICFile;
import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.commonNativeAdapterData.ZipCommonNativeData;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.nativeAdapterData.LumkitNativeData;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

public class CreatePEK extends Task {

	/**
	 * Default repository group the jar repository is registered in; teardownRepo removes it again.
	 */
	private RepositoryGroup fRepoGroup;

	/**
	 * Stays null until createRepository succeeds, which is what teardownRepo checks.
	 */
	private IRepository fRepo;

	/**
	 * Receives the repository jar and the temporary license zip, and becomes the plugin directory
	 * when none is given.
	 */
	private File fOutputDir;

	private File fLicense;

	/**
	 * Base of every generated name: the .su, .iu, .assembly and .offering identities, the jar file
	 * name and the zip artifact key.
	 */
	private String fMDId;

	/**
	 * Required only when a plugin is configured; both values are copied onto the plugin unit's
	 * properties.
	 */
	private String fLicensedOffering;
	private String fLicensedOfferingTolerance;
	/**
	 * After checkParameters a literal "qualifier" qualifier in this version has been replaced by
	 * fQualifier.
	 */
	private String fMDVer;

	private String fVendor;

	private String fPluginId;

	private String fPluginVersion;

	private File fPluginDir;

	/**
	 * May stay null with only a warning; string concatenation then puts "null" into the zip name
	 * and key.
	 */
	private String fQualifier;

	private IAssembly fAssembly;

	private IOffering fOffering;

	private IShareableUnit fSU;

	/**
	 * Native unit created in createSU; addZipArtifact attaches the license zip to it.
	 */
	private IInstallableUnit fZipIU;

	/**
	 * Temporary zip in the output directory, deleted once handed to the repository.
	 */
	private File fLicZipFile;

	private String fLabel;

	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		// Must run first because it fills defaults and rewrites the version strings that every
		// later step uses.
		checkParameters();
		
		// createSU needs the zip key, createAssembly needs fSU, createOffering needs fAssembly,
		// and addZipArtifact needs fZipIU and the zip file.
		createRepository();
		zipLicenseFile();
		createSU();
		createAssembly();
		createOffering();
		addZipArtifact();
		
		// checkParameters guarantees that the plugin version and both licensed-offering values are
		// set whenever an id is.
		if (fPluginId != null)
			addPlugin();
		
		try {
			fRepo.addContent(fOffering);
			fRepo.saveContent(fOffering);
		} catch (IOException e) {
			// A failure to add or save the offering fails the build, after the repository is
			// removed from the group.
			teardownRepo();
			throw createException(e);
		}
		
		// On success the repository is also removed from the group; the written jar remains on
		// disk.
		teardownRepo();

	}

	public void addPlugin() throws BuildException{
		// Example: id "a.b" and version "1.0.0.v1" look for "a.b_1.0.0.v1.jar" in the plugin
		// directory.
		File plugin = new File(fPluginDir,fPluginId+'_'+fPluginVersion+".jar");
		if (!plugin.exists()){
			throw createException("Unable to locate plugin jar file");
		}
		
		//Create the iu
		IInstallableUnit iu = CicFactory.getInstance().createInstallableUnit(new SimpleIdentity(fPluginId+".iu"), new Version(fPluginVersion));
		iu.setAdapterId("eclipse");
		// This unit is chosen by the "OfferingLicense" selector rather than by "main".
		iu.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("OfferingLicense"));
		
		//add the plugin to the repository
		EclipseArtifact artifact = new EclipseArtifact(iu.getIdentity(), iu.getVersion(), new SimpleIdentity(fPluginId), new Version(fPluginVersion), 2, false);
		// Only ERROR severity fails the task; warnings are ignored.
		IStatus status = RepoAs.IArtifactWrite(fRepo).addArtifact(null, AddOption.DEFAULT_ADD_MODE, artifact, new FileContentLocator(plugin), new NullProgressMonitor(), new IArtifactLocator[1]);
		if (status.getSeverity() == IStatus.ERROR)
			throw createException(status.getMessage());
		
		//create the data
		LICFile lic = LICFile.read(fLicense);
		EclipseAdapterData data = new EclipseAdapterData();
		data.addArtifact(artifact);
		EclipseAgentBundleData bundle = new EclipseAgentBundleData(fPluginId, new Version(fPluginVersion));
		data.addData(bundle);
		
		//add data to iu
		fOffering.addInstallableUnit(iu);
		iu.getProperties().setProperty("enablement.offering.id", fLicensedOffering);
		iu.getProperties().setProperty("enablement.offering.tolerance", fLicensedOfferingTolerance);
		iu.getProperties().setProperty("enablement.lum.id", lic.getProductId());
		iu.getProperties().setProperty("enablement.lum.version", lic.getLUMVersion());
		// A permanent license yields "perm"; any other yields "term".
		if (lic.isPerm())
			iu.getProperties().setProperty("enablement.kind", "perm");
		else
			iu.getProperties().setProperty("enablement.kind", "term");
		
		iu.setAdapterData(data);
		
	}
	
	private void addZipArtifact() throws BuildException{
		//add the zip file to the repository
		IStatus status = RepoAs.IArtifactWrite(fRepo).addArtifact(null, AddOption.DEFAULT_ADD_MODE, new ZipArtifact(fZipIU, getZipKey()), new FileContentLocator(fLicZipFile), new NullProgressMonitor(), new IArtifactLocator[1]);
		// The zip is deleted before the status is checked, so it is removed even when adding
		// fails.
		fLicZipFile.delete();
		if (status.getSeverity() == IStatus.ERROR)
			throw createException(status.getMessage());
	}
	
	private IAssembly createAssembly(){
		// Requires fSU, so createSU must have run.
		fAssembly = CicFactory.getInstance().createAssembly(new SimpleIdentity(fMDId+".assembly"), new Version(fMDVer));
		IIncludedShareableEntity ise = CicFactory.getInstance().createIncludedShareableEntity(fSU);
		fAssembly.addChild(ise);
		IContentSelector selector = fAssembly.getSelector(new SimpleIdentity("main"), true);
		IncludedShareableEntitySelector seMain = new IncludedShareableEntitySelector(new SimpleIdentity("main"));
		// The included selector first copies the assembly selector's expression, then is rebuilt
		// as selected-by "main" once attached.
		seMain.setExpression(selector.getExpression());
		ise.addIncludedSelector(seMain);
		seMain.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("main"));
		return fAssembly;
	}
	
	private IShareableUnit createSU(){
		fSU = CicFactory.getInstance().createShareableUnit(new SimpleIdentity(fMDId+".su"), new Version(fMDVer));
		// Passing true creates the "main" selector that the unit's expression refers to.
		fSU.getSelector(new SimpleIdentity("main"), true);
		fZipIU = CicFactory.getInstance().createInstallableUnit(new SimpleIdentity(fMDId+".iu"), new Version(fMDVer));
		fSU.addInstallableUnit(fZipIU);
		fZipIU.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("main"));
		
		NativeAdapterData adapter = new NativeAdapterData();
		// Paths stay as literal placeholder text; the zip and the LUM kit data both target the LUM
		// folder under it.
		ZipCommonNativeData zipData = new ZipCommonNativeData(fZipIU, "${context:installLocation}/LUM", getZipKey());
		adapter.addData(zipData);
		adapter.addData(new LumkitNativeData("${context:installLocation}/LUM/"));
		
		fZipIU.setAdapterId("native");
		fZipIU.setAdapterData(adapter);
		return fSU;
	}
	
	private IOffering createOffering(){
		// Requires fAssembly, so createAssembly must have run.
		fOffering = CicFactory.getInstance().createOffering(fMDId+".offering", fMDVer);
		fOffering.setAssembly(fAssembly);
		IFeatureGroup group= CicFactory.getInstance().createFeatureGroup();
		
		group.setInformation(new Information(fLabel));
		group.setKind(FeatureKind.REQUIRED_VISIBLE);
		
		IFeature feature = CicFactory.getInstance().createFeature(new SimpleIdentity("main.feature"));
		feature.setKind(FeatureKind.REQUIRED_NOT_VISIBLE);
		feature.setInformation(new Information(fLabel));
		// Passing false looks up the "main" selector that createAssembly already created.
		feature.setSelector(fAssembly.getSelector(new SimpleIdentity("main"), false));
		group.addFeature(feature);
		
		fOffering.setFeatureGroup(group);
		fOffering.getProperties().put("offering.type", "pek");
		fOffering.getProperties().put("vendor.name", fVendor);
		fOffering.getProperties().put("profileShare", "true");
		
		Date now = new Date(System.currentTimeMillis()); 		
		DateFormat fmt = DateFormat.getDateInstance();
		StringBuffer buf = new StringBuffer();
		// Uses the default-locale date format; the FieldPosition only records where the month lies
		// and does not change the text.
		fmt.format(now, buf, new FieldPosition(DateFormat.MONTH_FIELD)); 
		fOffering.getProperties().put("release.date", buf.toString());
		
		return fOffering;
	}
	
	/**
	 * Example: id "com.x" and qualifier "v1" give "artifact:/native/com.x.lic/1.0.0.v1". The 1.0.0
	 * part is fixed and ignores fMDVer.
	 */
	private String getZipKey(){
		StringBuffer buf = new StringBuffer("artifact:/native/");
		buf.append(fMDId);
		buf.append(".lic/1.0.0.");
		buf.append(fQualifier);
		return buf.toString();
	}
	
	private void zipLicenseFile() {
		// Example: "com.x.lic_1.0.0.v1.zip", matching the key from getZipKey.
		fLicZipFile = new File(fOutputDir, fMDId+".lic_1.0.0."+fQualifier+".zip");
		// The zip holds one entry, the license file under its lowercased name with its
		// modification time.
		ZipEntry entry = new ZipEntry(fLicense.getName().toLowerCase());
		entry.setTime(fLicense.lastModified());
		ZipOutputStream zOut = null;
		FileInputStream fin = null;
		try {
			zOut = new ZipOutputStream(new FileOutputStream(fLicZipFile));
			zOut.putNextEntry(entry);
	        fin= new FileInputStream(fLicense);
	        byte[] buffer = new byte[128];
	        // Copies in 128-byte chunks until read returns -1 at end of file.
	        for(int read = fin.read(buffer); read > 0; read = fin.read(buffer)){
	        	zOut.write(buffer, 0, read);
	        }
            zOut.closeEntry();
			
		} catch (Throwable e) {
			// Any failure, including runtime errors, becomes a BuildException. The finally block
			// closes both streams and ignores errors from closing them.
			throw createException(e);
		}
		finally{
			try{
				if (zOut != null){
					zOut.close();
					zOut = null;
				}
			}catch(IOException xx){}
			try{
				if (fin != null){
					fin.close();
					fin = null;
				}
			}catch(IOException xx){}
		}
	}

	/**
	 * Stops at the first problem by throwing; optional values get defaults here.
	 */
	private void checkParameters() throws BuildException{
		if (fOutputDir == null){
			missingParameter("outputdir");
		}
		if (fLicense == null){
			missingParameter("licensefile");
		}else if (!fLicense.isFile() || !fLicense.canRead()){
			throw createException("Unable to read License File");
		}
		
		// An empty id is rejected as well as a missing one.
		if (fMDId == null || fMDId.length() < 1){
			missingParameter("metadatabaseid");
		}
		if (fMDVer == null){
			missingParameter("metadatacontentversion");
		}else{
			//validate version string, replace any "qualifier" string with qualifier 
			try{
				Version v = new Version(fMDVer);
				if (fQualifier != null && "qualifier".equals(v.getQualifier())){
					// Example: "1.2.3.qualifier" with qualifier "v20" becomes "1.2.3.v20". Other
					// qualifiers are left unchanged.
					v = new Version(v.getMajor(), v.getMinor(), v.getMicro(), fQualifier);
					fMDVer = v.toString();
				}
			}catch(RuntimeException re){
				throw createException("Invalid Version format.");
			}
		}
		
		if (fQualifier == null){
			log("Missing Qualifier", Project.MSG_WARN);
		}
		
		if (fLabel == null){
			log("Missing featurelabel, using default", Project.MSG_WARN);
			fLabel = "License Key and Agreement";
		}
		
		if (fVendor == null){
			// A fixed vendor name is used when none is given.
			fVendor = "IBM";
		}
		
		// Plugin id and version must be given together.
		if (fPluginId != null && fPluginVersion == null){
			missingParameter("pluginversion");
		}
		if (fPluginId == null && fPluginVersion != null){
			missingParameter("pluginid");
		}
		
		if (fPluginDir == null){
			fPluginDir = fOutputDir;
		}
		
		if (fPluginId != null && fPluginVersion != null){
			if (fLicensedOffering == null){
				missingParameter("licensedofferingid");
			}
			if (fLicensedOfferingTolerance == null){
				missingParameter("licensedofferingtolerance");
			}
		}
	
		// Same rewrite as for the content version, but a parse error here escapes as the runtime
		// exception itself.
		if (fPluginVersion != null && fQualifier != null){
			//validate version string, replace any "qualifier" string with qualifier 
			Version v = new Version(fPluginVersion);
			if ("qualifier".equals(v.getQualifier())){
				v = new Version(v.getMajor(), v.getMinor(), v.getMicro(), fQualifier);
				fPluginVersion = v.toString();
			}
		}
	}
	
	
	private void teardownRepo() {
		// fRepoGroup is always set when fRepo is non-null, because both are assigned in
		// createRepository.
		if (fRepo!= null){
			fRepoGroup.removeRepository(fRepo);
		}
	}

	private void createRepository() throws BuildException{
		//clean out old jars
		File repoTarget = new File(fOutputDir, fMDId+"_pek.jar");
		// An existing jar is deleted so the repository is created fresh; the delete result is not
		// checked.
		if (repoTarget.exists())
			repoTarget.delete();
		
		fRepoGroup = RepositoryGroup.getDefault();
		IRepositoryInfo repoInfo = fRepoGroup.createRepositoryInfo(fMDId, JarRepository.REPOSITORY_TYPE, JarRepository.REPOSITORY_VERSION, new CicFileLocation(repoTarget.getAbsolutePath()), null);
		try{
			fRepo = fRepoGroup.createRepository(repoInfo);
		} catch (Throwable e) {
			log("Failed to create Repository", Project.MSG_ERR);
			throw createException(e);
		} 
	}

	/**
	 * Always throws, so callers never continue past the missing parameter.
	 */
	private void missingParameter(String parameter) throws BuildException {
		throw createException("Missing Required Parameter: " + parameter);
	}

	/**
	 * Attaching the task's location lets Ant report where in the build file the failure arose.
	 */
	private BuildException createException(String message) {
		BuildException ex = new BuildException(message);
		ex.setLocation(getLocation());
		return ex;
	}

	private BuildException createException(Throwable cause) {
		BuildException ex = new BuildException(cause);
		ex.setLocation(getLocation());
		return ex;
	}
	
	public void setOutputDir(File outputDir){
		fOutputDir = outputDir;
	}
	
	public void setLicenseFile(File licensefile){
		fLicense = licensefile;
	}
	
	public void setMetadataBaseId(String metadatabaseid){
		fMDId = metadatabaseid;
	}
	
	public void setMetaDataContentVersion(String metadatacontentversion){
		fMDVer = metadatacontentversion;
	}
	
	public void setQualifier(String qualifier){
		fQualifier = qualifier;
	}
	
	public void setFeatureLabel(String label){
		fLabel = label;
	}
	
	public void setPluginId(String pluginId) {
		fPluginId = pluginId;
	}
	
	public void setPluginVersion(String pluginVersion) {
		fPluginVersion = pluginVersion;
	}
	
	public void setPluginDirectory(File pluginDir) {
		fPluginDir = pluginDir;
	}

	/**
	 * Ant derives the attribute name from this setter's name, "licensedofferindid".
	 */
	public void setLicensedOfferindId(String licensedOffering) {
		fLicensedOffering = licensedOffering;
	}
	
	public void setLicensedOfferingTolerance(String tolerance) {
		fLicensedOfferingTolerance = tolerance;
	}
}
