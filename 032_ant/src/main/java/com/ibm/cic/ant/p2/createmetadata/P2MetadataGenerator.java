/*
 * Ant task that generates p2 metadata, and optionally p2 artifacts, by running MetadataForP2Op
 * over the configured input repositories. The setters and add methods only store attributes.
 * execute validates the repository locations and NL settings, fills one GeneratorParameters object
 * from the fields and from the repositories it opens, runs the operation, and can then check a
 * feature list against the output repository group. The finally block undoes the network
 * preferences, disposes the session and releases the output repositories whether the run succeeded
 * or not. The fail-on-error flag decides whether a failed run throws a BuildException or only
 * logs.
 */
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class P2MetadataGenerator extends NetworkTask
{

	private File fMetadataOut;
	private File fArtifactOut;
	/**
	 * Defaults to true in the constructor; when false, errors from the operation or from any
	 * throwable caught in execute are logged and the task returns normally.
	 */
	private boolean fFail;
	private ArrayList fP2MetaRepos;
	private ArrayList fP2ArtifactRepos;
	private File fUnitConfig;
	/**
	 * When still null at execute time, a generated qualifier is stored here, so a second execute
	 * on the same instance reuses it.
	 */
	private String fQualifier;
	private URLOrDirType fHistory;
	private boolean fSameVers;
	private boolean fFullVer;
	private boolean fGenAssem = true;
	/**
	 * Cleared by setDisableValidation, which stores the inverse of its argument.
	 */
	private boolean fValidate = true;
	private File fFeatureList;
	private NLConfiguration fNL;

	public P2MetadataGenerator()
	{
		this.fFail = true;
		this.fP2ArtifactRepos = new ArrayList();
		this.fP2MetaRepos = new ArrayList();
	}

	public void setFailOnError(boolean fail)
	{
		this.fFail = fail;
	}

	public void addP2MetadataRepository(URLOrDirType loc)
	{
		this.fP2MetaRepos.add(loc);
	}

	public void addP2ArtifactRepository(URLOrDirType loc)
	{
		this.fP2ArtifactRepos.add(loc);
	}

	public void setDestMetadataDir(File f)
	{
		this.fMetadataOut = f;
	}

	public void setDestArtifactDir(File f)
	{
		this.fArtifactOut = f;
	}

	public void setUnitConfiguration(File f)
	{
		this.fUnitConfig = f;
	}

	/**
	 * Stops at the first location whose status matches ERROR, so warning statuses pass through.
	 * When no NL configuration was given it creates a default one, which guarantees that execute
	 * can call fNL.getModel().
	 */
	private void validateInput() throws BuildException
	{
		Iterator iter = this.fP2ArtifactRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType type = (URLOrDirType)iter.next();
			IStatus status = type.validate();
			if (status.matches(IStatus.ERROR))
				throw new BuildException(status.getMessage());
		}
		iter = this.fP2MetaRepos.iterator();
		while (iter.hasNext())
		{
			URLOrDirType type = (URLOrDirType)iter.next();
			IStatus status = type.validate();
			if (status.matches(IStatus.ERROR))
				throw new BuildException(status.getMessage());
		}
		if (this.fHistory != null)
		{
			this.fHistory.validate();
		}
		if (this.fNL == null)
			this.fNL = new NLConfiguration();
		this.fNL.validate();
	}

	public void execute() throws BuildException
	{
		ANTOpLogger logger = new ANTOpLogger(this);
		setupLogFormatter();
		// Runs before the try block, so its BuildExceptions ignore failOnError, and no network
		// preferences have been set yet that would need undoing.
		validateInput();
		GeneratorParameters params = new GeneratorParameters();
		// Collects the output repositories opened by openOutput. The feature list check reads it,
		// and finally empties it.
		RepositoryGroup group = new RepositoryGroup("P2Metadata");
		try
		{
			setNetworkPreferences();
			dumpNetPrefs();
			params.UnitConfig = readUnitConfig();
			params.Session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			params.Artifacts = openP2Artifacts(params.Session,this.fP2ArtifactRepos, logger);
			params.Metadata = openP2Metadata(params.Session,this.fP2MetaRepos, logger);
			// Artifact output is optional, while the metadata output is always opened and is later
			// printed by dumpParameters.
			if (this.fArtifactOut != null)
				params.ArtifactOut = openOutput(this.fArtifactOut, group);
			params.MetadataOut = openOutput(this.fMetadataOut, group);
			params.Log = logger;
			params.SameVersions = this.fSameVers;
			params.FullVersionManagement = this.fFullVer;
			params.GenerateAssemblies = this.fGenAssem;
			if (this.fHistory != null)
				params.HistoryURI = this.fHistory.getURI();
			params.Validate = this.fValidate;
			if (this.fQualifier == null)
				this.fQualifier = CoreNomenclature.generateQualifier();
			NLConfigHandler nlHandler = new NLConfigHandler(this.fNL.getModel());
			IStatus nlStat = nlHandler.initialize();
			if (!nlStat.isOK())
				logger.logStatus(nlStat);
			// A BuildException thrown here is caught by the catch of Throwable below, so it
			// reaches the caller only when failOnError is true.
			if (nlStat.matches(IStatus.ERROR))
				throw new BuildException(nlStat.getMessage());
			nlHandler.dump(logger);
			params.NLConfig = nlHandler;

			params.Qualifier = this.fQualifier;
			dumpParameters(params);
			MetadataForP2Op op = new MetadataForP2Op(params);
			IStatus s = op.execute(new NullProgressMonitor());
			// When failOnError is false the run continues past an ERROR status to the feature list
			// check.
			if (s.matches(IStatus.ERROR))
			{
				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(s);
				if (this.fFail)
					throw new BuildException(s.getMessage());
			}
			if (!s.isOK())
				logger.logStatus(s);
			// An unset or unreadable feature list skips the check without a message; problems it
			// finds are only logged and never fail the task.
			if ((this.fFeatureList != null) && (this.fFeatureList.canRead()))
			{
				List features = FeatureListValidator.listFromFile(this.fFeatureList);
				FeatureListValidator fvl = new FeatureListValidator(features);
				IStatus vs = fvl.validate(group);
				if (!vs.isOK())
					logger.logStatus(vs);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (t instanceof CoreException)
			{
				CoreException ce = (CoreException)t;
				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(ce.getStatus());
				if (this.fFail)
					throw new BuildException(ce.getMessage());
			} else {
				IStatus s = CICDevCore.getDefault().createErrorStatus(t.getMessage(), t);
				log("Task failed.", Project.MSG_ERR);
				logger.logStatus(s);
				if (this.fFail)
					throw new BuildException(t);
			}
		}
		finally
		{
			// Each resource is checked for null because the try may have failed before the session
			// or the outputs were assigned.
			unsetNetworkPreferences();
			if (params.Session != null)
				params.Session.dispose();
			if (params.ArtifactOut != null)
				CICDevCore.getDefault().releaseRepository(params.ArtifactOut);
			if (params.MetadataOut != null)
				CICDevCore.getDefault().releaseRepository(params.MetadataOut);
			group.removeAllRepositories();
			group = null;
		}
	}

	private ServiceableUnitConfig readUnitConfig() throws CoreException
	{
		if (this.fUnitConfig != null)
			return ServiceableUnitConfig.read(this.fUnitConfig);
		return null;
	}

	private IRepository openOutput(File output, RepositoryGroup group)
	{
		return CICDevCore.getDefault().openOrCreateLocalRepository(output, group);
	}

	public void setQualifer(String qualifier)
	{
		this.fQualifier = qualifier;
	}

	public void setDisableValidation(boolean val)
	{
		// Inverted, so disableValidation="true" sets fValidate to false, and dumpParameters then
		// logs a warning.
		this.fValidate = !val;
	}

	public void setFeatureValidationList(File f)
	{
		this.fFeatureList = f;
	}

	private void dumpParameters(GeneratorParameters params)
	{
		params.Log.logInfo("Metadata Output:");
		params.Log.logInfo("     " + params.MetadataOut.getLocationStr());
		if (params.ArtifactOut != null)
		{
			params.Log.logInfo("Artifact Output:");
			params.Log.logInfo("     " + params.ArtifactOut.getLocationStr());
		}
		if (!this.fValidate)
			params.Log.logStatus(CICDevCore.getDefault().createWarningStatus(
					"Validation is disabled.", null));
	}

	public void setNLConfiguration(NLConfiguration config)
	{
		this.fNL = config;
	}
}
