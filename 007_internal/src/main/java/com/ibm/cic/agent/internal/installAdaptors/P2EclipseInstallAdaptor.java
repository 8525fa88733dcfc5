package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractInstallAdaptor;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IP2Generator;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.KeyBasedArtifact;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.repository.AbstractFileBasedRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryRef;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.p2EclipseAdapterData.IP2EclipseAdapterData;
import com.ibm.cic.common.p2EclipseAdapterData.IP2ReferenceData;
import com.ibm.cic.p2.model.internal.P2ArtifactKeyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.garbagecollector.GarbageCollector;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * The p2 install adaptor (type "p2Eclipse"). Its units carry p2 unit references (the p2Eclipse adapter
 * data); their install adds the referenced p2 units, from the p2 repository that the offering's
 * repository holds (their artifacts also from the agent's own artifacts in its repositories), to
 * the Eclipse at the context's installation directory through the p2 engine,
 * and their uninstall (also the undo of a failed install, and an update or rollback for the
 * version it replaces) removes them. It also gives the agent's expander its provisioning-plan
 * generator.
 */
public class P2EclipseInstallAdaptor extends AbstractInstallAdaptor implements IAdaptable, IP2Generator.Factory {

	public String getId() {
		return "p2Eclipse"; //$NON-NLS-1$
	}

	public Object getAdapter(Class adapter) {
		return adapter == IP2Generator.Factory.class ? this : null;
	}

	/**
	 * The plan of a context takes every shareable entity and fragment the expansion found, and
	 * the parent's entities the parent selected for it, at the highest version found for each
	 * identity.
	 */
	public IP2Generator create(IP2Generator parent, Profile profile, final IContextState contextState) {
		return new IP2Generator() {
			public void addOffering(IOffering offering, IProgressMonitor monitor) {
			}

			public void addFix(IFix fix, IProgressMonitor monitor) {
			}

			public Map<IIdentity, Version> getProvisioningPlanMap(Collection<IShareableEntity> parentSEs, IProgressMonitor monitor) {
				Map<IIdentity, Version> plan = new HashMap<IIdentity, Version>();
				select(plan, contextState.getShareableEntities());
				select(plan, parentSEs);
				for (Iterator<? extends Collection<? extends IContent>> it = contextState.getSuFragments().values().iterator(); it.hasNext();)
					select(plan, it.next());
				return plan;
			}

			public void cleanup() {
			}
		};
	}

	private static void select(Map<IIdentity, Version> plan, Collection<? extends IContent> contents) {
		for (IContent content : contents) {
			Version version = plan.get(content.getIdentity());
			if (version == null || content.getVersion().compareTo(version) > 0)
				plan.put(content.getIdentity(), content.getVersion());
		}
	}

	/**
	 * Removes the p2 units of the unit the pair replaces and adds those of the unit it installs,
	 * in one plan of the p2 profile of the installation directory.
	 */
	public IStatus install(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		IP2ReferenceData[] toRemove = references(pair.getFrom());
		IP2ReferenceData[] toAdd = references(pair.getTo());
		if (toRemove.length == 0 && toAdd.length == 0)
			return Status.OK_STATUS;
		File installFolder = new File(context.getInstallLocation());
		IProvisioningAgent agent = null;
		File artifacts = null;
		try {
			agent = createAgent(new File(installFolder, "p2")); //$NON-NLS-1$
			IProfile profile = getProfile(agent, context, installFolder);
			IEngine engine = (IEngine) agent.getService(IEngine.SERVICE_NAME);
			ProvisioningContext provisioningContext = new ProvisioningContext(agent);
			IProvisioningPlan plan = engine.createPlan(profile, provisioningContext);
			for (IP2ReferenceData ref : toRemove) {
				for (org.eclipse.equinox.p2.metadata.IInstallableUnit unit : profile.query(query(ref), null))
					plan.removeInstallableUnit(unit);
			}
			if (toAdd.length > 0) {
				List<URI> repositories = p2Repositories(pair.getTo());
				URI[] locations = repositories.toArray(new URI[repositories.size()]);
				provisioningContext.setMetadataRepositories(locations);
				provisioningContext.setArtifactRepositories(locations);
				IMetadataRepositoryManager manager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
				List<IMetadataRepository> metadata = new ArrayList<IMetadataRepository>();
				for (URI location : locations)
					metadata.add(manager.loadRepository(location, monitor));
				for (IP2ReferenceData ref : toAdd) {
					org.eclipse.equinox.p2.metadata.IInstallableUnit unit = null;
					for (Iterator<IMetadataRepository> it = metadata.iterator(); unit == null && it.hasNext();) {
						IQueryResult<org.eclipse.equinox.p2.metadata.IInstallableUnit> found = it.next().query(query(ref), monitor);
						if (!found.isEmpty())
							unit = found.iterator().next();
					}
					if (unit == null)
						return error(NLS.bind(Messages.P2EclipseInstallAdaptor_unitNotFound, new Object[] { ref.getId(), ref.getVersionStr(), repositories.get(0) }));
					plan.addInstallableUnit(unit);
					plan.setInstallableUnitProfileProperty(unit, IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
				}
				artifacts = agentArtifacts(agent, plan.getAdditions().query(QueryUtil.ALL_UNITS, null), monitor);
				if (artifacts != null) {
					repositories.add(artifacts.toURI());
					provisioningContext.setArtifactRepositories(repositories.toArray(new URI[repositories.size()]));
				}
			}
			IStatus status = engine.perform(plan, PhaseSetFactory.createDefaultPhaseSet(), monitor);
			String configLocation = context.getLocation("configLocation"); //$NON-NLS-1$
			if (configLocation != null && !new File(configLocation, "config.ini").exists()) //$NON-NLS-1$
				// p2 deletes the config.ini that lists no bundle: the Eclipse's own one comes back
				copy(new File(installFolder, "p2/config.ini"), new File(configLocation, "config.ini")); //$NON-NLS-1$ //$NON-NLS-2$
			if (status.getSeverity() != IStatus.ERROR && toRemove.length > 0) {
				// the removed units' files leave the bundle pool
				GarbageCollector gc = (GarbageCollector) agent.getService(GarbageCollector.SERVICE_NAME);
				if (gc != null)
					gc.runGC(((IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME)).getProfile(profile.getProfileId()));
			}
			return status;
		} catch (CoreException e) {
			return e.getStatus();
		} finally {
			if (artifacts != null) {
				((IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME)).removeRepository(artifacts.toURI());
				FileUtil.rm_r(artifacts, true);
			}
			if (agent != null)
				agent.stop();
		}
	}

	/**
	 * A p2 artifact repository, in a temporary folder, of the units' artifacts that the agent's
	 * repositories hold as the agent's own artifacts (eclipse plug-ins and features, as
	 * P2MetadataGenerator writes them, with no p2 artifacts.xml): the agent gets each into the
	 * folder at the place p2's mapping rules give; null when the agent has none of them.
	 */
	private static File agentArtifacts(IProvisioningAgent agent, IQueryResult<org.eclipse.equinox.p2.metadata.IInstallableUnit> units,
			IProgressMonitor monitor) throws CoreException {
		File folder = null;
		IArtifactRepository repository = null;
		try {
			for (org.eclipse.equinox.p2.metadata.IInstallableUnit unit : units) {
				for (IArtifactKey key : unit.getArtifacts()) {
					com.ibm.cic.common.core.model.adapterdata.IArtifactKey agentKey = P2ArtifactKeyUtil.toCicKey(key);
					if (agentKey == null)
						continue;
					if (folder == null)
						folder = Files.createTempDirectory("p2artifacts").toFile(); //$NON-NLS-1$
					IArtifact artifact = new KeyBasedArtifact(agentKey, false);
					IPath file = new Path(folder.getPath()).append(artifact.toNamespaceUniquePath());
					if (!RepoAs.IArtifactGet(Agent.getInstance().getRepositoryGroup()).getArtifactFile(null, artifact, file, monitor).isOK())
						continue;
					if (repository == null)
						repository = ((IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME)).createRepository(
								folder.toURI(), folder.getName(), IArtifactRepositoryManager.TYPE_SIMPLE_REPOSITORY, null);
					repository.addDescriptor(repository.createArtifactDescriptor(key), monitor);
				}
			}
		} catch (IOException e) {
			throw new CoreException(error(e.getMessage()));
		}
		if (repository == null && folder != null)
			FileUtil.rm_r(folder, true);
		return repository == null ? null : folder;
	}

	private static IP2ReferenceData[] references(IInstallableUnit iu) {
		if (iu == null || !(iu.getAdapterData() instanceof IP2EclipseAdapterData))
			return new IP2ReferenceData[0];
		return ((IP2EclipseAdapterData) iu.getAdapterData()).getP2References();
	}

	private static org.eclipse.equinox.p2.query.IQuery<org.eclipse.equinox.p2.metadata.IInstallableUnit> query(IP2ReferenceData ref) {
		return QueryUtil.createIUQuery(ref.getId(), org.eclipse.equinox.p2.metadata.Version.create(ref.getVersionStr()));
	}

	/**
	 * The p2 repositories that the repository of the unit's offering holds (its content.xml or
	 * content.jar), else those of the agent's repositories, as for a unit that the install
	 * registry's metadata gives back on rollback.
	 */
	private static List<URI> p2Repositories(IInstallableUnit iu) throws CoreException {
		List<URI> result = new ArrayList<URI>();
		addP2Repository(result, iu.getRepository());
		if (result.isEmpty()) {
			for (IRepository repository : Agent.getInstance().getRepositoryGroup())
				addP2Repository(result, repository);
		}
		if (result.isEmpty())
			throw new CoreException(error(NLS.bind(Messages.P2EclipseInstallAdaptor_noP2Repository,
					iu.getRepository() == null ? null : iu.getRepository().getLocationStr(), iu.getIdentity())));
		return result;
	}

	private static void addP2Repository(List<URI> result, IRepository repository) {
		if (repository instanceof IRepositoryRef)
			repository = ((IRepositoryRef) repository).getRepository();
		if (repository instanceof AbstractFileBasedRepository && ((AbstractFileBasedRepository) repository).containsP2Repository(null)) {
			String location = repository.getLocationStr();
			File file = new File(location);
			result.add(file.isDirectory() ? file.toURI() : URI.create(location));
		}
	}

	private static IProvisioningAgent createAgent(File dataArea) throws CoreException {
		BundleContext bundleContext = FrameworkUtil.getBundle(P2EclipseInstallAdaptor.class).getBundleContext();
		ServiceReference<IProvisioningAgentProvider> ref = bundleContext.getServiceReference(IProvisioningAgentProvider.class);
		if (ref == null)
			throw new CoreException(error(Messages.P2EclipseInstallAdaptor_noAgent));
		try {
			return bundleContext.getService(ref).createAgent(dataArea.toURI());
		} finally {
			bundleContext.ungetService(ref);
		}
	}

	/**
	 * The p2 profile of the Eclipse, kept in the installation directory's p2 folder: the one its
	 * config.ini names, else one named as the agent's profile.
	 */
	private static IProfile getProfile(IProvisioningAgent agent, InstallContext context, File installFolder) throws CoreException {
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		String configLocation = context.getLocation("configLocation"); //$NON-NLS-1$
		String id = null;
		if (configLocation != null) {
			Properties config = new Properties();
			try (InputStream in = new FileInputStream(new File(configLocation, "config.ini"))) { //$NON-NLS-1$
				config.load(in);
				id = config.getProperty("eclipse.p2.profile"); //$NON-NLS-1$
			} catch (IOException e) {
				// no config.ini yet
			}
		}
		if (id == null)
			id = context.getEnclosingProfile().getProfileId();
		IProfile profile = registry.getProfile(id);
		if (configLocation != null && (profile == null || profile.query(QueryUtil.ALL_UNITS, null).isEmpty()))
			// the Eclipse's config.ini before its first p2 unit, for when its last one is removed
			copy(new File(configLocation, "config.ini"), new File(installFolder, "p2/config.ini")); //$NON-NLS-1$ //$NON-NLS-2$
		if (profile != null)
			return profile;
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(IProfile.PROP_INSTALL_FOLDER, installFolder.getAbsolutePath());
		properties.put(IProfile.PROP_CACHE, installFolder.getAbsolutePath());
		if (configLocation != null)
			properties.put(IProfile.PROP_CONFIGURATION_FOLDER, configLocation);
		properties.put(IProfile.PROP_ENVIRONMENTS, "osgi.os=" + Platform.getOS() + ",osgi.ws=" + Platform.getWS() + ",osgi.arch=" + Platform.getOSArch()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return registry.addProfile(id, properties);
	}

	/** Copies the file, if there is one, making the folder of the copy. */
	private static void copy(File from, File to) throws CoreException {
		if (!from.isFile())
			return;
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CoreException(error(e.getMessage()));
		}
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, message);
	}
}
