/*
 * Builds a jar repository that delivers a license key as its own installable offering, driven by
 * Ant attributes. execute validates the attributes and then runs a fixed chain in which each step
 * fills a field the next one reads: the zipped license and its sizes, then the shareable unit,
 * then the assembly, then the offering. When a plugin id is given, an eclipse plugin unit carrying
 * enablement properties read from the license file is added to the offering. Finally the offering,
 * unit and assembly are stored in the repository, its digest is updated, and the repository is
 * removed from the default group.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.common.commonNativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.commonNativeAdapterData.ZipCommonNativeData;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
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
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.downloads.IMutableContentInfo;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.nativeAdapterData.LumkitNativeData;
import com.ibm.cic.dev.core.atoms.LICFile;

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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

public class CreatePEK extends CicTask {
	private static final String OFFERING_EXT = ".offering"; //$NON-NLS-1$
	private static final String SU_EXT = ".su"; //$NON-NLS-1$
	private static final String IU_EXT = ".iu"; //$NON-NLS-1$
	private static final String ASSEMBLY_EXT = ".assembly"; //$NON-NLS-1$
	private static final String MAIN_SELECTOR = "main"; //$NON-NLS-1$

	/**
	 * Set by createRepository from the default group; teardownRepo removes fRepo from this group
	 * again.
	 */
	private RepositoryGroup fRepoGroup;
	private IRepository fRepo;

	private File fOutputDir;
	private File fLicense;
	private String fMDId;
	private String fLicensedOffering;
	private String fLicensedOfferingTolerance;

	private String fMDVer;
	private String fVendor;

	private String fPluginId;
	private String fPluginVersion;
	private File fPluginDir;

	/**
	 * Replaces a literal "qualifier" in both versions, and names the license artifact key and the
	 * zip file.
	 */
	private String fQualifier;
	private IAssembly fAssembly;
	private IOffering fOffering;
	private IShareableUnit fSU;
	private IInstallableUnit fZipIU;
	private File fLicZipFile;
	private String fLabel;
	/**
	 * Install size is the license file length and download size is the finished zip length, both
	 * set in zipLicenseFile.
	 */
	private SizeInfo fZipSizeInfo;

	/**
	 * The order matters: createSU needs the zip and its sizes, createAssembly needs fSU,
	 * createOffering needs fAssembly, and addPlugin needs fOffering.
	 */
	public void execute() throws BuildException {
		checkParameters();
		createRepository();
		zipLicenseFile();
		createSU();
		createAssembly();
		createOffering();
		addZipArtifact();
		// checkParameters has already required a plugin version and the licensed-offering
		// attributes whenever a plugin id is set.
		if (fPluginId != null) {
			addPlugin();
		}

		try {
			// The instance returned by addContent replaces fOffering, and its content repository
			// then receives the unit and assembly.
			fOffering = (IOffering) fRepo.addContent(fOffering);
			IContentRepository crepo = fRepo.getContentRepository(fOffering);
			crepo.addContent(fSU);
			crepo.addContent(fAssembly);
			fRepo.updateRepositoryDigest(1, null);
		} catch (IOException e) {
			// The repository is removed from the group whether or not adding content succeeds.
			teardownRepo();
			throw createException(e);
		}
		teardownRepo();
	}

	/**
	 * The jar must already exist in the plugin directory, which defaults to the output directory.
	 * For example, id "a.b" and version "1.0.0.v5" give "a.b_1.0.0.v5.jar".
	 */
	public void addPlugin() throws BuildException {
		//plugin jar
		File plugin = new File(fPluginDir, fPluginId + "_" + fPluginVersion + ".jar");  //$NON-NLS-1$//$NON-NLS-2$
		if (!plugin.exists())
			throw createException("Unable to locate plugin jar file"); //$NON-NLS-1$

		IInstallableUnit iu = CicFactory.getInstance().createInstallableUnit(new SimpleIdentity(fPluginId + IU_EXT), new Version(fPluginVersion));
		iu.setAdapterId("eclipse"); //$NON-NLS-1$
		// The unit is chosen by the "OfferingLicense" selection instead of "main".
		iu.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy("OfferingLicense")); //$NON-NLS-1$

		EclipseArtifact artifact = new EclipseArtifact(iu, new SimpleIdentity(fPluginId), new Version(fPluginVersion), 2, false);
		// Both size values are the jar length.
		artifact.getMutableContentInfo().setSizeInfo(new SizeInfo(plugin.length(), plugin.length()));
		// addArtifact can place the target locator in this array, but nothing here reads it.
		IArtifactLocator[] outTargetLocator = new IArtifactLocator[1];
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();

		IStatus status = RepoAs.IArtifactWrite(fRepo).addArtifact(session, AddOption.newDefaultAddMode(), artifact, new FileContentLocator(plugin),
				new NullProgressMonitor(), outTargetLocator);
		// Only ERROR severity aborts, so warnings from the add are ignored.
		if (status.getSeverity() == IStatus.ERROR) {
			throw createException(status.getMessage());
		}

		// The license file supplies the product id, version and permanent/term flag recorded
		// below.
		LICFile lic = LICFile.read(fLicense);

		EclipseAdapterData data = new EclipseAdapterData();
		data.addArtifact(artifact);
		EclipseAgentBundleData bundle = new EclipseAgentBundleData(fPluginId, new Version(fPluginVersion));
		data.addData(bundle);

		fOffering.addInstallableUnit(iu);
		// These properties link the plugin to the offering it enables, along with that offering's
		// tolerance.
		iu.getProperties().setProperty("enablement.offering.id", fLicensedOffering); //$NON-NLS-1$
		iu.getProperties().setProperty("enablement.offering.tolerance", fLicensedOfferingTolerance); //$NON-NLS-1$
		iu.getProperties().setProperty("enablement.lum.id", lic.getProductId()); //$NON-NLS-1$
		iu.getProperties().setProperty("enablement.lum.version", lic.getLUMVersion()); //$NON-NLS-1$
		if (lic.isPerm()) {
			iu.getProperties().setProperty("enablement.kind", "perm"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			iu.getProperties().setProperty("enablement.kind", "term"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		iu.setAdapterData(data);

	}

	private void addZipArtifact() throws BuildException {
	}

	/**
	 * Wraps fSU in an assembly named base id plus ".assembly", using the version from
	 * checkParameters. The "main" selector is created on the assembly (the true argument) so
	 * createOffering can fetch it later without creating it.
	 */
	private IAssembly createAssembly() {
		fAssembly = CicFactory.getInstance().createAssembly(new SimpleIdentity(fMDId + ASSEMBLY_EXT), new Version(fMDVer));
		IIncludedShareableEntity ise = CicFactory.getInstance().createIncludedShareableEntity(fSU);
		fAssembly.addChild(ise);

		IContentSelector selector = fAssembly.getSelector(new SimpleIdentity(MAIN_SELECTOR), true);
		IncludedShareableEntitySelector seMain = new IncludedShareableEntitySelector(new SimpleIdentity(MAIN_SELECTOR));
		seMain.setExpression(selector.getExpression());
		ise.addIncludedSelector(seMain);
		// This replaces the expression copied from the assembly selector just above, so the
		// included entity is selected by "main".
		seMain.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy(MAIN_SELECTOR));

		return fAssembly;
	}

	/**
	 * Requires zipLicenseFile to have run first, since it reads fLicZipFile and fZipSizeInfo.
	 * Creates the unit that carries the zip, stores the zip as a native artifact under getZipKey,
	 * then builds the shareable unit around that unit.
	 */
	private IShareableUnit createSU() {

		IArtifactLocator[] outTargetLocator = new IArtifactLocator[1];

		fZipIU = CicFactory.getInstance().createInstallableUnit(new SimpleIdentity(fMDId + IU_EXT), new Version(fMDVer));
		fZipIU.setExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy(MAIN_SELECTOR));

		// add the zipped license file as an artifact
		ZipArtifact zaf = new ZipArtifact(fZipIU, getZipKey());
		IMutableContentInfo mci = zaf.getMutableContentInfo();
		mci.setSizeInfo(fZipSizeInfo);
		zaf.setContentInfo(mci);
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		IStatus status = RepoAs.IArtifactWrite(fRepo).addArtifact(session, AddOption.newDefaultAddMode(), zaf, new FileContentLocator(fLicZipFile),
				new NullProgressMonitor(), outTargetLocator);
		// A failed add aborts the build before any model objects beyond fZipIU are built.
		if (status.getSeverity() == IStatus.ERROR) {
			throw createException(status.getMessage());
		}
		// add native adapter data
		fSU = CicFactory.getInstance().createShareableUnit(new SimpleIdentity(fMDId + SU_EXT), new Version(fMDVer));
		fSU.addSelector(CicFactory.getInstance().createInstallableUnitSelector(new SimpleIdentity(MAIN_SELECTOR)));
		fSU.addInstallableUnit(fZipIU);
		NativeAdapterData adapter = new NativeAdapterData();
		// Uses the same key as the artifact above, so the native data points at the zip just
		// stored. Its target is the LUM folder under the install location placeholder.
		ZipCommonNativeData zipData = new ZipCommonNativeData(fZipIU, "${context:installLocation}/LUM", getZipKey()); //$NON-NLS-1$
		adapter.addData(zipData);
		adapter.addData(new LumkitNativeData("${context:installLocation}/LUM/")); //$NON-NLS-1$

		fZipIU.setAdapterId("native"); //$NON-NLS-1$
		fZipIU.setAdapterData(adapter);

		// The temporary zip in the output directory is not read again after addArtifact.
		fLicZipFile.delete();//done with it for now
		return fSU;
	}

	/**
	 * The id is base id plus ".offering", for example "com.x" gives "com.x.offering". The feature
	 * group is required and visible, while its single feature is required and hidden. Both carry
	 * the label, and the feature reuses the assembly's existing "main" selector.
	 */
	private IOffering createOffering() {
		fOffering = CicFactory.getInstance().createOffering(fMDId + OFFERING_EXT, fMDVer);
		fOffering.setAssembly(fAssembly);

		IFeatureGroup group = CicFactory.getInstance().createFeatureGroup();
		group.setInformation(new Information(fLabel));
		group.setKind(FeatureKind.REQUIRED_VISIBLE);
		IFeature feature = CicFactory.getInstance().createFeature(new SimpleIdentity(MAIN_SELECTOR + ".feature")); //$NON-NLS-1$
		feature.setKind(FeatureKind.REQUIRED_NOT_VISIBLE);
		feature.setInformation(new Information(fLabel));
		// false means look up without creating, relying on createAssembly having made the
		// selector.
		feature.setSelector(fAssembly.getSelector(new SimpleIdentity(MAIN_SELECTOR), false));
		group.addFeature(feature);

		fOffering.setFeatureGroup(group);

		fOffering.getProperties().put("offering.type", "pek"); //$NON-NLS-1$ //$NON-NLS-2$
		fOffering.getProperties().put("vendor.name", fVendor); //$NON-NLS-1$
		fOffering.getProperties().put("profileShare", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		Date now = new Date(System.currentTimeMillis());
		DateFormat fmt = DateFormat.getDateInstance();
		StringBuffer buf = new StringBuffer();
		// The date is formatted in the default locale's date style. The FieldPosition only records
		// where the month sits and does not limit the output to the month.
		fmt.format(now, buf, new FieldPosition(DateFormat.MONTH_FIELD));
		fOffering.getProperties().put("release.date", buf.toString()); //$NON-NLS-1$

		return fOffering;
	}

	/**
	 * For example, base id "com.x" and qualifier "v5" give "artifact:/native/com.x.lic/1.0.0.v5".
	 * The license artifact version is always 1.0.0 plus the qualifier.
	 */
	private String getZipKey() {
		StringBuffer buf = new StringBuffer("artifact:/native/"); //$NON-NLS-1$
		buf.append(fMDId);
		buf.append(".lic/1.0.0."); //$NON-NLS-1$
		buf.append(fQualifier);
		return buf.toString();
	}

	private void zipLicenseFile() {
		// With the same example, the zip is "com.x.lic_1.0.0.v5.zip" in the output directory.
		fLicZipFile = new File(fOutputDir, fMDId + ".lic_1.0.0." + fQualifier + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The single entry takes the lower-cased license file name and keeps the file's
		// modification time.
		ZipEntry entry = new ZipEntry(fLicense.getName().toLowerCase());
		fZipSizeInfo = new SizeInfo();
		fZipSizeInfo.setInstallSize(fLicense.length());
		entry.setTime(fLicense.lastModified());

		ZipOutputStream zOut = null;
		FileInputStream fin = null;
		try {
			zOut = new ZipOutputStream(new FileOutputStream(fLicZipFile));
			zOut.putNextEntry(entry);
			fin = new FileInputStream(fLicense);
			// Copies in 128-byte chunks until read returns -1 at end of file.
			byte[] buffer = new byte[128];
			int read = fin.read(buffer);
			while (read > 0) {
				zOut.write(buffer, 0, read);
				read = fin.read(buffer);
			}
			zOut.closeEntry();
		} catch (Throwable e) {
			throw createException(e);
		} finally {
			try {
				if (zOut != null) {
					zOut.close();
					zOut = null;
				}
				// The size is read only after close, so it includes everything the zip stream
				// writes when closed.
				fZipSizeInfo.setDownloadSize(fLicZipFile.length());
			} catch (IOException e) {
			}
			try {
				if (fin != null) {
					fin.close();
					fin = null;
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each missingParameter call throws, so the first missing attribute stops the build. Defaults
	 * fill in the label, vendor and plugin directory.
	 */
	private void checkParameters() throws BuildException {
		if (fOutputDir == null) {
			missingParameter("outputdir"); //$NON-NLS-1$
		}
		if (fLicense == null) {
			missingParameter("licensefile"); //$NON-NLS-1$
		} else if (!fLicense.isFile() || !fLicense.canRead()) {
			throw createException("Unable to read License File"); //$NON-NLS-1$
		}

		if (fMDId == null || fMDId.length() < 1) {
			missingParameter("metadatabaseid"); //$NON-NLS-1$
		}
		if (fMDVer == null) {
			missingParameter("metadatacontentversion"); //$NON-NLS-1$
		} else {
			try {
				Version v = new Version(fMDVer);
				// For example, "1.0.0.qualifier" with qualifier "v5" becomes "1.0.0.v5". A
				// malformed version throws from the Version constructor and is reported as an
				// invalid format.
				if (fQualifier != null && "qualifier".equals(v.getQualifier())) { //$NON-NLS-1$
					v = new Version(v.getMajor(), v.getMinor(), v.getMicro(), fQualifier);
					fMDVer = v.toString();
				}
			} catch (RuntimeException e) {
				ExceptionUtil.debugLogToReview(e);
				throw createException("Invalid Version format.");
			}
		}
		// A missing qualifier only warns, and the build continues.
		if (fQualifier == null) {
			log("Missing Qualifier", Project.MSG_WARN); //$NON-NLS-1$
		}
		if (fLabel == null) {
			log("Missing featurelabel, using default", Project.MSG_WARN); //$NON-NLS-1$
			fLabel = "License Key and Agreement"; //$NON-NLS-1$
		}
		if (fVendor == null) {
			fVendor = "IBM"; //$NON-NLS-1$
		}
		// Plugin id and plugin version must be given together or not at all.
		if (fPluginId != null) {
			if (fPluginVersion == null) {
				missingParameter("pluginversion"); //$NON-NLS-1$
			}
		}
		if (fPluginId == null) {
			if (fPluginVersion != null) {
				missingParameter("pluginid"); //$NON-NLS-1$
			}
		}
		if (fPluginDir == null) {
			fPluginDir = fOutputDir;
		}
		if (fPluginId != null && fPluginVersion != null) {
			if (fLicensedOffering == null) {
				missingParameter("licensedofferingid"); //$NON-NLS-1$
			}
			if (fLicensedOfferingTolerance == null) {
				missingParameter("licensedofferingtolerance"); //$NON-NLS-1$
			}
		}
		// The same qualifier substitution is applied to the plugin version.
		if (fPluginVersion != null && fQualifier != null) {
			Version v = new Version(fPluginVersion);
			if ("qualifier".equals(v.getQualifier())) { //$NON-NLS-1$
				v = new Version(v.getMajor(), v.getMinor(), v.getMicro(), fQualifier);
				fPluginVersion = v.toString();
			}
		}
	}

	private void teardownRepo() {
		if (fRepo != null) {
			fRepoGroup.removeRepository(fRepo);
		}
	}

	/**
	 * Any existing "<base id>.jar" in the output directory is deleted first, so each run starts a
	 * fresh jar repository.
	 */
	private void createRepository() throws BuildException {
		File repoTarget = new File(fOutputDir, fMDId + ".jar"); //$NON-NLS-1$
		if (repoTarget.exists()) {
			repoTarget.delete();
		}

		fRepoGroup = RepositoryGroup.getDefault();
		IRepositoryInfo repoInfo = fRepoGroup.createRepositoryInfo(fMDId, JarRepository.REPOSITORY_TYPE, JarRepository.REPOSITORY_VERSION, new CicFileLocation(
				repoTarget.getAbsolutePath()), null);
		try {
			fRepo = fRepoGroup.addOrCreateRepository(repoInfo);
		} catch (Throwable e) {
			log("Failed to create Repository", Project.MSG_ERR); //$NON-NLS-1$
			throw createException(e);
		}
	}

	private void missingParameter(String param) throws BuildException {
		throw createException("Missing Required Parameter: " + param); //$NON-NLS-1$
	}

	/**
	 * Attaching the task location lets Ant report where in the build file the failure happened.
	 */
	private BuildException createException(String msg) {
		BuildException ex = new BuildException(msg);
		ex.setLocation(getLocation());
		return ex;
	}

	private BuildException createException(Throwable cause) {
		BuildException ex = new BuildException(cause);
		ex.setLocation(getLocation());
		return ex;
	}

	public void setOutputDir(File dir) {
		fOutputDir = dir;
	}

	public void setLicenseFile(File license) {
		fLicense = license;
	}

	public void setMetadataBaseId(String id) {
		fMDId = id;
	}

	/**
	 * The value may end in "qualifier", which checkParameters replaces with the qualifier
	 * attribute.
	 */
	public void setMetaDataContentVersion(String version) {
		fMDVer = version;
	}

	public void setQualifier(String qualifier) {
		fQualifier = qualifier;
	}

	public void setFeatureLabel(String label) {
		fLabel = label;
	}

	public void setPluginId(String id) {
		fPluginId = id;
	}

	public void setPluginVersion(String version) {
		fPluginVersion = version;
	}

	/**
	 * When not set, checkParameters uses the output directory.
	 */
	public void setPluginDirectory(File dir) {
		fPluginDir = dir;
	}

	public void setLicensedOfferindId(String id) {
		fLicensedOffering = id;
	}

	public void setLicensedOfferingTolerance(String tolerance) {
		fLicensedOfferingTolerance = tolerance;
	}
}
