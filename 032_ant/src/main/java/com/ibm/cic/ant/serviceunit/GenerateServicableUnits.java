/*
 * Ant task that writes a serviceable unit configuration XML file. It builds the configuration from
 * an IES report when one is given. Otherwise it builds it from p2 metadata and artifact
 * repositories under a required unit id, with the added repositories opened into a group as a
 * guide. execute runs validate first, then sets network preferences, opens a p2 artifact session,
 * builds and checks the configuration, expands the serviceUnitConfig.xml template and writes the
 * serialized XML to the output file. It turns a CoreException into a BuildException and always
 * disposes the session and unsets the network preferences.
 */
package com.ibm.cic.ant.serviceunit;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTLoggingProgressMonitor;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.IESReport;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.IESConfigGenerator;
import com.ibm.cic.dev.p2.generator.internal.servu.RawP2ConfigGenerator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServUConfigValidator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnitConfig;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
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

public class GenerateServicableUnits extends NetworkTask
{

	public GenerateServicableUnits()
	{
	}

	/**
	 * When set, it selects the IES report path; when null, the p2 path is used and a unit id is
	 * required.
	 */
	private URI fIESFile;
	private File fOutput;
	/**
	 * Parsed into fContentVer by validate, but the p2 generator receives this raw string, which
	 * may be null.
	 */
	private String fDefVer;
	/**
	 * Plugins default to restricted and features to unrestricted; both values are passed to
	 * whichever generator runs.
	 */
	private boolean fDefPlugRestrict = true;
	private boolean fDefFeatureRestrict = false;
	private ArrayList fMetaRepos = new ArrayList();
	private ArrayList fArtRepos = new ArrayList();
	/**
	 * Repositories added through addRepository, opened into the RepositoryGroup that is passed to
	 * the p2 generator as a guide.
	 */
	private ArrayList fCIC = new ArrayList();
	private Version fContentVer;
	private File fExisting;
	/**
	 * Both locators are built only on the p2 path, by initFromP2.
	 */
	private IP2MetadataLocator fMetaLocator;
	private IP2ArtifactLocator fArtLocator;
	private IOpLogger fLogger;
	private boolean fGroupFeatures;
	private String fUnitId;
	private boolean fAddVersions;

	/**
	 * The version is parsed first, so a bad version is reported before a missing output. For
	 * example, "1.2" becomes Version 1.2.0 and "abc" throws IllegalArgumentException, which
	 * becomes a BuildException. Without a default version, 1.0.0.qualifier is used.
	 */
	private void validate() throws BuildException
	{
		if (this.fDefVer != null)
		{
			try
			{
				this.fContentVer = new Version(this.fDefVer);
			} catch (IllegalArgumentException e) {
				throw new BuildException(Messages.bind("The version {0} is not valid.", this.fDefVer));
			}
		} else {
			this.fContentVer = new Version(1, 0, 0, "qualifier");
		}
		if (this.fOutput == null)
			throw new BuildException("You must specify the output parameter.");
		// Each group stops at the first location whose status matches ERROR; warnings do not block
		// the task.
		Iterator iter = this.fArtRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType ref = (URLOrDirType)iter.next();
			IStatus s = ref.validate();
			if (s.matches(IStatus.ERROR))
				throw new BuildException(s.getMessage());
		}
		iter = this.fMetaRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType ref = (URLOrDirType)iter.next();
			IStatus s = ref.validate();
			if (s.matches(IStatus.ERROR))
				throw new BuildException(s.getMessage());
		}
		iter = this.fCIC.iterator();
		while (iter.hasNext())
		{
			URLOrDirType ref = (URLOrDirType)iter.next();
			IStatus s = ref.validate();
			if (s.matches(IStatus.ERROR))
				throw new BuildException(s.getMessage());
		}
		// A unit id is needed only when no IES report is given.
		if ((this.fIESFile == null) && (this.fUnitId == null))
			throw new BuildException("You must specify the servicableunitid attribute when generating from P2 reposities.");
		if ((this.fExisting != null) && (!this.fExisting.exists()))
			throw new BuildException("The supplied existingConfig file does not exist.");
	}

	private ServiceableUnitConfig initconfig(IP2ArtifactSession session, ServiceableUnitConfig existingConfig, RepositoryGroup cicGuide) throws CoreException
	{
		if (this.fIESFile != null)
			return initFromIESReport(session, new IESReport(this.fIESFile), existingConfig);
		return initFromP2(session, existingConfig, cicGuide);
	}

	private ServiceableUnitConfig initFromP2(IP2ArtifactSession session, ServiceableUnitConfig existing, RepositoryGroup cicGuide) throws CoreException
	{
		// Empty arrays, so only the configured repositories are opened.
		initMetadataLocator(session, new URI[0]);
		initArtifactLocator(session, new URI[0]);

		RawP2ConfigGenerator p2Gen = new RawP2ConfigGenerator(this.fMetaLocator, this.fArtLocator, cicGuide, this.fLogger, this.fDefFeatureRestrict, this.fDefPlugRestrict, this.fAddVersions, this.fGroupFeatures);
		return p2Gen.generate(this.fUnitId, this.fDefVer, existing, session, null);
	}

	private void initArtifactLocator(IP2ArtifactSession session, URI[] additional) throws CoreException
	{
		// Sized for additional plus configured locations. Additional URIs are opened first, and
		// contains() keeps a source out when an equal one is already listed, so the aggregate sees
		// each source once, in first-seen order.
		ArrayList opened = new ArrayList(this.fArtRepos.size() + (additional == null ? 0 : additional.length));
		if (additional != null)
		{
			for (int i = 0; i < additional.length; i++)
			{
				this.fLogger.logInfo("Opening P2 artifact repository:");
				this.fLogger.logInfo("     " + additional[i].toString());
				IP2ArtifactSource src = session.openExistingArtifactSource(additional[i], new ANTLoggingProgressMonitor(this));
				if (!opened.contains(src))
					opened.add(src);
			}
		}
		Iterator iter = this.fArtRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType loc = (URLOrDirType)iter.next();
			URI uri = loc.getURI();
			this.fLogger.logInfo("Opening P2 artifact repository:");
			this.fLogger.logInfo("     " + uri.toString());
			IP2ArtifactSource src = session.openExistingArtifactSource(uri, new ANTLoggingProgressMonitor(this));
			if (!opened.contains(src))
				opened.add(src);
		}

		IP2ArtifactSource[] srcs = (IP2ArtifactSource[])opened.toArray(new IP2ArtifactSource[opened.size()]);
		this.fArtLocator = new AggregateArtifactLocator(srcs, false);
	}

	private void initMetadataLocator(IP2Session session, URI[] additional) throws CoreException
	{
		ArrayList opened = new ArrayList(this.fMetaRepos.size() + (additional == null ? 0 : additional.length));
		if (additional != null)
		{
			for (int i = 0; i < additional.length; i++)
			{
				this.fLogger.logInfo("Opening P2 metadata repository:");
				this.fLogger.logInfo("     " + additional[i].toString());
				IP2MetadataSource src = session.openExistingMetadataSource(additional[i], new ANTLoggingProgressMonitor(this));
				if (!opened.contains(src))
					opened.add(src);
			}
		}
		Iterator iter = this.fMetaRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType loc = (URLOrDirType)iter.next();
			URI uri = loc.getURI();
			this.fLogger.logInfo("Opening P2 metadata repository:");
			this.fLogger.logInfo("     " + uri.toString());
			IP2MetadataSource src = session.openExistingMetadataSource(uri, new ANTLoggingProgressMonitor(this));
			if (!opened.contains(src))
				opened.add(src);
		}
		IP2MetadataSource[] srcs = (IP2MetadataSource[])opened.toArray(new IP2MetadataSource[opened.size()]);
		this.fMetaLocator = new AggregateP2Locator(srcs);
	}

	/**
	 * This path opens no p2 repositories and uses fContentVer, the parsed version, rather than the
	 * raw string.
	 */
	private ServiceableUnitConfig initFromIESReport(IP2ArtifactSession session, IESReport report, ServiceableUnitConfig existing)
	{
		IESConfigGenerator confGen = new IESConfigGenerator(this.fContentVer, this.fDefFeatureRestrict, this.fDefPlugRestrict, this.fAddVersions);
		ServiceableUnitConfig genConfig = confGen.generate(report, existing);
		return genConfig;
	}

	public void execute() throws BuildException
	{
		// Created before validate because dumpSettings, the locator builders and the error handler
		// all log through it.
		this.fLogger = new ANTOpLogger(this);
		setupLogFormatter();
		IP2ArtifactSession session = null;
		RepositoryGroup group = null;
		try {
			validate();
			setNetworkPreferences();

			dumpNetPrefs();
			dumpSettings();

			session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			// The group is named after the task name as used in the build file.
			group = new RepositoryGroup(getTaskName());
			openCicRepos(this.fCIC, group, this.fLogger);

			ServiceableUnitConfig genConfig = initconfig(session, null, group);
			ServiceableUnitConfig toPersist = genConfig;

			ServUConfigValidator validate = new ServUConfigValidator();
			// Problems found by the validator are logged only; the file is written even when the
			// status is an error.
			IStatus s = validate.validate(toPersist);
			if (!s.isOK())
			{
				this.fLogger.logStatus(s);
			}

			if (this.fExisting != null)
			{
				this.fExisting.exists();
			}
			ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
			ITemplate template = CICDevCore.getDefault().loadTemplate("serviceUnitConfig.xml");
			ITemplateBinding binding = engine.createBinding(template, toPersist);
			IXMLModel model = engine.expand(binding);
			IXMLSerializer serial = CicXMLCore.getDefault().getSerializer(true, false);
			String xml = serial.serialize(model);
			ByteArrayInputStream bin = null;
			FileOutputStream fin = null;
			try {
				// An existing output is first copied to config.old in the same directory,
				// replacing any earlier backup. Otherwise the missing parent directories are
				// created so that FileOutputStream can open the file.
				if (this.fOutput.exists())
				{
					FileUtility.copyFile(this.fOutput, new File(this.fOutput.getParentFile(), "config.old"));
				} else {
					File parent = this.fOutput.getParentFile();
					if (!parent.exists())
						parent.mkdirs();
				}
				// The XML string is encoded as UTF-8 bytes and streamed into the output file.
				bin = new ByteArrayInputStream(xml.getBytes("UTF8"));
				fin = new FileOutputStream(this.fOutput);
				FileUtility.copyStream(bin, fin);
			} catch (IOException ex) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(
						Messages.bind("Error persisting configuration to {0}", this.fOutput.toString()), ex));
			} finally {
				FileUtility.safeStreamClose(bin);
				FileUtility.safeStreamClose(fin);
			}
		} catch (CoreException ce) {
			this.fLogger.logStatus(ce.getStatus());
			throw new BuildException("Task Failed.");
		} finally {
			// Runs whether or not generation succeeded; the session is null when the failure came
			// before it was obtained.
			if (session != null)
			{
				session.dispose();
				session = null;
			}
			unsetNetworkPreferences();
		}
	}

	public void setExistingConfig(File existing)
	{
		this.fExisting = existing;
	}

	public void setIESReportFile(URI uri)
	{
		this.fIESFile = uri;
	}

	public void setDefaultVersion(String version)
	{
		this.fDefVer = version;
	}

	public void setOutput(File f)
	{
		this.fOutput = f;
	}

	public void setDefaultFeatureRestriction(boolean val)
	{
		this.fDefFeatureRestrict = val;
	}

	public void setDefaultPluginRestriction(boolean val)
	{
		this.fDefPlugRestrict = val;
	}

	public void setServiceableUnitId(String id)
	{
		this.fUnitId = id;
	}

	public void addP2MetadataRepository(URLOrDirType urlOrDir)
	{
		this.fMetaRepos.add(urlOrDir);
	}

	public void addP2ArtifactRepository(URLOrDirType urlOrDir)
	{
		this.fArtRepos.add(urlOrDir);
	}

	public void setAddVersions(boolean value)
	{
		fAddVersions = value;
	}

	/**
	 * Logs the version string as given, so an unset version shows as null even though the IES path
	 * uses 1.0.0.qualifier. Each URI is taken from getURI() again for the log.
	 */
	private void dumpSettings()
	{
		this.fLogger.logInfo("Task Settings:");
		this.fLogger.logInfo("Output Location: " + this.fOutput.getAbsolutePath());
		if (this.fIESFile != null)
			this.fLogger.logInfo("IES Report File: " + this.fIESFile.toString());
		this.fLogger.logInfo("Default Servicable Unit Version: " + this.fDefVer);
		this.fLogger.logInfo("Default feature restriction: " + (this.fDefFeatureRestrict ? "restricted" : "unrestricted"));
		this.fLogger.logInfo("Default plugin restriction: " + (this.fDefPlugRestrict ? "restricted" : "unrestricted"));
		if (this.fMetaRepos.size() > 0)
		{
			this.fLogger.logInfo("P2 Metadata Repositories:");
			Iterator iter = this.fMetaRepos.iterator();
			while (iter.hasNext())
			{
				URLOrDirType t = (URLOrDirType)iter.next();
				this.fLogger.logInfo("     " + t.getURI().toString());
			}
		}
		if (this.fArtRepos.size() > 0)
		{
			this.fLogger.logInfo("P2 Artifact Repositories:");
			Iterator iter = this.fArtRepos.iterator();
			while (iter.hasNext())
			{
				URLOrDirType t = (URLOrDirType)iter.next();
				this.fLogger.logInfo("     " + t.getURI().toString());
			}
		}
		// The existing configuration path is logged only when that file is present on disk.
		if ((this.fExisting != null) && (this.fExisting.exists()))
		{
			this.fLogger.logInfo("Existing serviceable unit configuration:");
			this.fLogger.logInfo(this.fExisting.getAbsolutePath());
		}
	}

	public void setDoFeatureGrouping(boolean value)
	{
		fGroupFeatures = value;
	}

	public void addRepository(URLOrDirType repo)
	{
		this.fCIC.add(repo);
	}

}
