package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.IXMLProcessor;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaRule;
import com.ibm.cic.dev.core.model.ICICModelManager;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.internal.rules.AdapterContainerRule;
import com.ibm.cic.dev.core.internal.rules.AdapterSpecificDataRule;
import com.ibm.cic.dev.core.internal.rules.ArtifactRule;
import com.ibm.cic.dev.core.internal.rules.DisplayableVersionRule;
import com.ibm.cic.dev.core.internal.rules.EnhancedFixOnlyMembersRule;
import com.ibm.cic.dev.core.internal.rules.FeatureGroupRule;
import com.ibm.cic.dev.core.internal.rules.InformationRule;
import com.ibm.cic.dev.core.internal.rules.PropertyRules;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.dev.core.im.IIMTarget;
import com.ibm.cic.dev.core.index.IScopeManager;
import com.ibm.cic.dev.core.internal.buffer.BufferManager;
import com.ibm.cic.dev.core.internal.index.ScopeManager;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.internal.UIRepoRef;
import com.ibm.cic.dev.core.model.internal.CICWorkspace;
import com.ibm.cic.dev.core.model.internal.CapilanoAuthorProjectFile;
import com.ibm.cic.dev.core.model.internal.RepositoryProjectModel;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;
import com.ibm.cic.dev.core.internal.ext.AdapterExtensions;
import com.ibm.cic.dev.core.internal.ext.AdapterMapping;
import com.ibm.cic.dev.core.internal.ext.BuilderDataProviderExtension;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;
import com.ibm.cic.dev.core.internal.ext.CoreDefinition;
import com.ibm.cic.dev.core.internal.ext.CoreTypeExtensions;
import com.ibm.cic.dev.core.preferences.IANTPreferences;
import com.ibm.cic.dev.core.preferences.ICompatibilityPreferences;
import com.ibm.cic.dev.core.preferences.IScopedPreference;
import com.ibm.cic.dev.core.preferences.internal.CompatibilityPreferences;
import com.ibm.cic.dev.core.preferences.internal.IMTargetPreference;
import com.ibm.cic.dev.core.preferences.internal.ProjectANTPreferences;
import com.ibm.cic.dev.core.preferences.internal.ScopedPreference;
import com.ibm.cic.dev.template.files.TemplateFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator of the dev core plug-in (com.ibm.cic.dev.core): statuses and logging, the
 * plug-in's preferences and temporary folders, the IM target, the registered type and adapter
 * schemas, templates and the repositories the build opens.
 */
public class CICDevCore extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.cic.dev.core"; //$NON-NLS-1$

	/** The nature of authoring projects (plugin.xml). */
	public static final String AUTHOR_NATURE = PLUGIN_ID + ".authorNature"; //$NON-NLS-1$

	/** The builder of authoring projects (plugin.xml). */
	public static final String AUTHOR_BUILDER = PLUGIN_ID + ".incrementalBuilder"; //$NON-NLS-1$

	/** The builder of repository projects (plugin.xml). */
	public static final String REPOSITORY_BUILDER = PLUGIN_ID + ".repositoryBuilder"; //$NON-NLS-1$

	/** The nature of repository projects (plugin.xml). */
	public static final String REPOSITORY_NATURE = PLUGIN_ID + ".repositoryNature"; //$NON-NLS-1$

	private static final String TEMP = "temp"; //$NON-NLS-1$
	private static final String TEMP_ARTIFACTS = "artifacts"; //$NON-NLS-1$
	private static final String REPOSITORY_CONFIG = "repository.config"; //$NON-NLS-1$

	private static CICDevCore sPlugin;

	private IIMTarget fIMTarget;
	private ICompatibilityPreferences fCompatibility;
	private CoreTypeExtensions fTypes;
	private AdapterExtensions fAdapters;
	private BuilderDataProviderExtension fBuilderData;
	private List fLastTestLog;
	private ICICWorkspace fWorkspace;
	private final Map fGroups = new IdentityHashMap();

	/** the repository group of the dev core's own use */
	private final RepositoryGroup fInternalGroup = new RepositoryGroup(getClass().getName());

	public CICDevCore() {
		sPlugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		sPlugin = null;
		super.stop(context);
	}

	public static CICDevCore getDefault() {
		return sPlugin;
	}

	public IStatus createErrorStatus(String message, Throwable t) {
		return new CICDevCoreStatus(IStatus.ERROR, message, t);
	}

	public IStatus createWarningStatus(String message, Throwable t) {
		return new CICDevCoreStatus(IStatus.WARNING, message, t);
	}

	public IStatus createInfoStatus(String message) {
		return new CICDevCoreStatus(IStatus.INFO, message);
	}

	public void logException(Throwable t) {
		if (t instanceof CoreException)
			getLog().log(((CoreException) t).getStatus());
		else
			getLog().log(createErrorStatus(String.valueOf(t.getMessage()), t));
	}

	/** The lines logged by the last Ant test run. */
	public void setLastTestLog(List log) {
		fLastTestLog = log;
	}

	public IEclipsePreferences getRawPreferences() {
		// the preference initializers the plug-in registers run when its default node is first read
		DefaultScope.INSTANCE.getNode(PLUGIN_ID);
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}

	/** The authoring model of the workspace. */
	public synchronized ICICWorkspace getWorkspace() {
		if (fWorkspace == null)
			fWorkspace = new CICWorkspace();
		return fWorkspace;
	}

	public IBufferManager getBufferManager() {
		return BufferManager.getInstance();
	}

	public IScopeManager getScopeManager() {
		return ScopeManager.getInstance();
	}

	public IScopedPreference getScopedPreferences(IProject project) {
		return new ScopedPreference(project);
	}

	public IANTPreferences getANTPreferences(IProject project) {
		return new ProjectANTPreferences(project);
	}

	public synchronized ICompatibilityPreferences getCompatibilityPreferences() {
		if (fCompatibility == null)
			fCompatibility = new CompatibilityPreferences(getRawPreferences());
		return fCompatibility;
	}

	public synchronized IIMTarget getIMTarget() {
		if (fIMTarget == null)
			fIMTarget = new IMTargetPreference();
		return fIMTarget;
	}

	/** A folder for temporary files, in the plug-in's state location. */
	public IPath getTempLocation() {
		IPath path = getStateLocation().append(TEMP);
		path.toFile().mkdirs();
		return path;
	}

	public IPath getTempArtifactsLocation() {
		IPath path = getTempLocation().append(TEMP_ARTIFACTS);
		path.toFile().mkdirs();
		return path;
	}

	public String getLineDelimeter() {
		return System.getProperty("line.separator"); //$NON-NLS-1$
	}

	private synchronized CoreTypeExtensions getTypes() {
		if (fTypes == null)
			fTypes = new CoreTypeExtensions();
		return fTypes;
	}

	private synchronized AdapterExtensions getAdapters() {
		if (fAdapters == null)
			fAdapters = new AdapterExtensions();
		return fAdapters;
	}

	/** The newest IM version that a type definition is registered for. */
	public Version getDefaultIMCompatibilityVersion() {
		Version[] vers = getTypes().getRegisteredVersions();
		return vers.length == 0 ? Version.emptyVersion : vers[vers.length - 1];
	}

	public Version getDefaultIMTarget() {
		return getDefaultIMCompatibilityVersion();
	}

	/** The oldest IM version that a type definition is registered for. */
	public Version getMinimumKnownVersion() {
		Version[] vers = getTypes().getRegisteredVersions();
		return vers.length == 0 ? Version.emptyVersion : vers[0];
	}

	/** The metadata schema that applies to the IM version; null when none is registered. */
	public ISchema getMetaDataDefinition(Version imVersion) {
		CoreDefinition def = getTypes().getDefinition(imVersion);
		return def == null ? null : def.getSchema();
	}

	/** The schema of the adapter's data for the IM version; null when none is registered. */
	public ISchema getAdapterSchema(String adapterId, Version imVersion) {
		AdapterMapping map = getAdapters().get(adapterId, imVersion);
		return map == null ? null : map.getSchema();
	}

	/** The provider of the builder data element (by its local name); null when none is registered. */
	public IPDBuilderDataProvider getBuilderDataProvider(IXMLTextModelItem root) {
		try {
			return getBuilderDataProviders().getProvider(root.getLocalName());
		} catch (CoreException e) {
			logException(e);
			return null;
		}
	}

	private synchronized BuilderDataProviderExtension getBuilderDataProviders() {
		if (fBuilderData == null)
			fBuilderData = new BuilderDataProviderExtension();
		return fBuilderData;
	}

	/** The selectors the agent defines: its extension categories, which select an offering's own units. */
	public String[] getAgentSelectors() {
		return com.ibm.cic.agent.core.ExtensionCategory.ALL.clone();
	}

	public ITemplate loadTemplate(String name) throws CoreException {
		InputStream in = TemplateFiles.loadTemplate(name);
		if (in == null)
			throw new CoreException(createErrorStatus(name, null));
		CicXMLCore xml = CicXMLCore.getDefault();
		return xml.loadTemplate(xml.getTemplateEngine(), name, in);
	}

	/** The repository.config written into new repositories. */
	public InputStream getDefaultRepositoryConfig() {
		return TemplateFiles.loadTemplate(REPOSITORY_CONFIG);
	}

	public IXMLProcessor getXMLProcessor() {
		return CicXMLCore.getDefault().getXMLProcessor();
	}

	public IProcessingInstruction[] getDefaultProcessingInstructions() {
		return new IProcessingInstruction[] {CicXMLCore.getDefault().createProcessionInstruction("xml", //$NON-NLS-1$
				"version=\"1.0\" encoding=\"UTF-8\"")}; //$NON-NLS-1$
	}

	public IXMLTextModelItem createBuilderNode(String name) {
		return CicXMLCore.getDefault().createItem(name);
	}

	public ICICModelManager getModelManager() {
		return ICICModelManager.INSTANCE;
	}

	public com.ibm.cic.common.xml.core.model.IXMLModel newMetadataDocument() {
		return CicXMLCore.getDefault().newDocument();
	}

	public boolean hasRepositoryNature(IProject project) {
		try {
			return project.isOpen() && project.hasNature(REPOSITORY_NATURE);
		} catch (CoreException e) {
			return false;
		}
	}

	public boolean hasAuthorNature(IProject project) {
		try {
			return project.isOpen() && project.hasNature(AUTHOR_NATURE);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Makes the project a repository project: writes its repository file from the options (the
	 * repository, its generator, whether artifacts are cached) and gives it the repository nature
	 * and builder.
	 */
	public void configureRepositoryProject(IProject project, RepositoryProjectOptions options) throws CoreException {
		RepositoryProjectModel model = new RepositoryProjectModel(project);
		try {
			if (options.Location != null)
				model.setRepositoryReference(new UIRepoRef(options.Location, options.Type));
			model.setMetadataGenerator(options.Generator);
			model.setLocationIsRelative(options.IsLocationRelative);
			model.setCacheArtifacts(options.CacheArtifacts);
			if (options.fCompatibility != null)
				model.setCompatibility(options.fCompatibility);
			model.writeRoot(true);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(createErrorStatus(e.getMessage(), e));
		}
		configureProject(project, REPOSITORY_NATURE, REPOSITORY_BUILDER, options.fReferenced);
	}

	/**
	 * Makes the project an authoring project: writes its project file from the options and gives
	 * it the authoring nature and builder.
	 */
	public void configureAuthorProject(IProject project, AuthorProjectOptions options) throws CoreException {
		CapilanoAuthorProjectFile file = new CapilanoAuthorProjectFile(project);
		if (file.exists())
			file.read();
		file.setFixedQualifier(options.Qualifier);
		file.setUseSupplier(options.UseSuppliers);
		file.setIgnoreProjectsWithSuppliers(options.IgnoreProjectRefs);
		file.setCopyAllArtifacts(options.CopyAllArtifacts);
		file.setDisable130PreReqCheck(options.Disable130PrereqCheck);
		file.setAllowMainAssemblyFromRepoProjects(options.AllowMainAssemblyFromRepoProjects);
		if (options.fCompatibility != null)
			file.setCompatbility(options.fCompatibility);
		file.write(true);
		configureProject(project, AUTHOR_NATURE, AUTHOR_BUILDER, options.fReferenced);
	}

	/** Adds the nature and the builder to the project's description, and the referenced projects. */
	private void configureProject(IProject project, String nature, String builder, IProject[] referenced) throws CoreException {
		IProjectDescription desc = project.getDescription();
		List natures = new ArrayList(Arrays.asList(desc.getNatureIds()));
		if (!natures.contains(nature))
			natures.add(nature);
		desc.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
		ICommand[] commands = desc.getBuildSpec();
		boolean hasBuilder = false;
		for (int i = 0; i < commands.length; i++)
			hasBuilder |= builder.equals(commands[i].getBuilderName());
		if (!hasBuilder) {
			ICommand command = desc.newCommand();
			command.setBuilderName(builder);
			ICommand[] newCommands = new ICommand[commands.length + 1];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			newCommands[commands.length] = command;
			desc.setBuildSpec(newCommands);
		}
		if (referenced != null)
			desc.setReferencedProjects(referenced);
		project.setDescription(desc, null);
	}

	/** The rules that check authored metadata for the IM version, beyond its schema. */
	public ISchemaRule[] getCICCustomRules(Version imVersion, ICICProject project) {
		return getRules(imVersion, false);
	}

	/** The rules that check metadata written by the build for the IM version. */
	public ISchemaRule[] getBuiltcontentRules(Version imVersion) {
		return getRules(imVersion, true);
	}

	private ISchemaRule[] getRules(Version imVersion, boolean builtContent) {
		return new ISchemaRule[] {new AdapterContainerRule(imVersion), new AdapterSpecificDataRule(imVersion),
				new ArtifactRule(imVersion, builtContent), new DisplayableVersionRule(imVersion), new PropertyRules(imVersion),
				new EnhancedFixOnlyMembersRule(), new FeatureGroupRule(), new InformationRule()};
	}

	/** Opens the repository in the folder, in a group of its own; null when it is none. */
	public IRepository openLocalRepository(File location) {
		return openExistingLocalRepository(location);
	}

	public IRepository openExistingLocalRepository(File location) {
		RepositoryGroup group = new RepositoryGroup(location.getAbsolutePath());
		return remember(group.addExistingRepository(location.getAbsolutePath(), false), group);
	}

	public IRepository openOrCreateLocalRepository(File location, RepositoryGroup group) {
		return remember(RepositoryUtils.addOrCreateRepository(group, location), group);
	}

	public IRepository openRemoteRepository(String location) {
		return openRemoteRepository(new RepositoryGroup(location), location);
	}

	public IRepository openRemoteRepository(RepositoryGroup group, String location) {
		return remember(group.addExistingRepository(location, false), group);
	}

	private synchronized IRepository remember(IRepository repository, RepositoryGroup group) {
		if (repository != null)
			fGroups.put(repository, group);
		return repository;
	}

	/**
	 * Copies the metadata of the repository into a local repository in the cache folder (created
	 * when there is none), replacing what the cache held. Artifacts are read from the repository
	 * itself, so the cache holds metadata only.
	 *
	 * @return the problems met; empty when the copy worked
	 */
	public IStatus[] cacheRepository(IRepository repository, IFolder cache, boolean cacheArtifacts, IProgressMonitor monitor) {
		List problems = new ArrayList();
		RepositoryGroup group = new RepositoryGroup(cache.getLocation().toOSString());
		IRepository cacheRepo = RepositoryUtils.addOrCreateRepository(group, cache.getLocation().toFile());
		if (cacheRepo == null) {
			problems.add(createErrorStatus(cache.getLocation().toOSString(), null));
		} else {
			try {
				cacheRepo.clear();
				List content = repository.getAllContentElements(monitor);
				IStatus s = cacheRepo.addContent(content);
				if (!s.isOK())
					problems.add(s);
			} catch (IOException e) {
				problems.add(createErrorStatus(e.getMessage(), e));
			} finally {
				group.removeRepository(cacheRepo);
			}
		}
		return (IStatus[]) problems.toArray(new IStatus[problems.size()]);
	}

	public RepositoryGroup getInternalRepositoryGroup() {
		return fInternalGroup;
	}

	/** Takes the repository out of the group that opened it. */
	public synchronized void releaseRepository(IRepository repository) {
		RepositoryGroup group = (RepositoryGroup) fGroups.remove(repository);
		if (group != null)
			group.removeRepository(repository);
	}
}
