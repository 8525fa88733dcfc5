/*
 * Helpers for the plan verifier that read framework properties from VerifierActivator's bundle
 * context, find two p2 metadata repositories and return every installable unit in each. One
 * repository is the bootstrap repository under the dropins directory; the other is a shared
 * repository whose folder is read from installed.xml, or from installRegistry.xml as a fallback.
 * Repositories are loaded through one static IMetadataRepositoryManager, which is fetched lazily
 * from the provisioning agent and drops each repository right after loading it.
 * shouldRunPlanVerifier gates the check on two properties, and isUpdateSafe and isDowngrade
 * compare OSGi versions.
 */
package com.ibm.cic.planverifier;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.Collector;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class Utils {
	/**
	 * These flags copy Tracing's values once, when the class initializes, so later changes to
	 * Tracing are not seen here.
	 */
	private static boolean DEBUG = Tracing.DEBUG;
	private static boolean DEBUG_CORE_UNITS  = Tracing.DEBUG_CORE_UNITS;
	
	private static String NEWLINE = System.getProperty("line.separator");
	
	//Many system properties (shared install location, cic location, etc)
	private static final String DROPINS_DIRECTORY_PROPERTY = "org.eclipse.equinox.p2.reconciler.dropins.directory"; //$NON-NLS-1$
	private static final String CIC_APP_DATA_LOCATION_PROPERTY = "cic.appDataLocation"; //$NON-NLS-1$
	private static final String PROP_P2_PROFILE = "eclipse.p2.profile"; //$NON-NLS-1$;
	private static final String INSTALL_REGISTRY_FILE = "installRegistry.xml"; //$NON-NLS-1$
	private static final String INSTALLED_FILE = "installed.xml"; //$NON-NLS-1$
	private static final String PLAN_VERIFIER_ENABLED = "cic.eclipse.p2.verifyPlan"; //$NON-NLS-1$;
	
	// Document tags/Values
	private static final String VALUE_TAG = "value"; //$NON-NLS-1$
	private static final String CACHE_LOCATION_VALUE = "cacheLocation"; //$NON-NLS-1$
	private static final String NAME_TAG = "name"; //$NON-NLS-1$
	private static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
	
	// Formatting 
	private static final String FILE = "file:/"; //$NON-NLS-1$
	private static final String P2_DIRECTORY = "/p2/"; //$NON-NLS-1$
	private static final String ECLIPSE_EXTENSION = "/.eclipseextension"; //$NON-NLS-1$

	private static final String FALSE = "false"; //$NON-NLS-1$

	/**
	 * Shared by all callers; loadManager sets it, and getMetadataRepository calls loadManager when
	 * this is still null.
	 */
	private static IMetadataRepositoryManager manager;

	/**
	 * Throws PlanVerifierException if cic.appDataLocation is unset, or if neither registry file
	 * yields a path with segments. Parse errors propagate, so an unreadable installed.xml raises
	 * IOException or SAXException before installRegistry.xml is ever tried.
	 */
	private static Path getSharedDirectoryLocation() throws PlanVerifierException, ParserConfigurationException, SAXException, IOException {
		String installRegistryFilePath = VerifierActivator.getContext().getProperty(CIC_APP_DATA_LOCATION_PROPERTY);
		
		if (installRegistryFilePath == null) {
			if (DEBUG) {
				Tracing.debug("cic.appDataLocation property not found."); //$NON-NLS-1$
			}
			throw new PlanVerifierException("cic.appDataLocation property not found."); //$NON-NLS-1$
		}
		
		else if (DEBUG) {
			Tracing.debug("cic.appDataLocation: " + installRegistryFilePath); //$NON-NLS-1$
		}
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// For example, an appDataLocation of C:/appdata parses C:/appdata plus the platform
		// separator plus installed.xml.
		Document doc = docBuilder.parse(installRegistryFilePath + File.separator + INSTALLED_FILE);
		Path path = getSharedDirectoryLocation(doc);
		
		// Only a missing cacheLocation property triggers the fallback; a present but empty one is
		// caught by the check below.
		if (path == null) {
			if (DEBUG) {
				Tracing.debug("Shared directory location in installed.xml not found. Searching in installRegistry.xml."); //$NON-NLS-1$
			}
			doc = docBuilder.parse(installRegistryFilePath + File.separator + INSTALL_REGISTRY_FILE);
			path = getSharedDirectoryLocation(doc);
		}
		
		if (path == null || path.isEmpty()) {
			if (DEBUG) {
				Tracing.debug("Shared directory location not found."); //$NON-NLS-1$
			}
			throw new PlanVerifierException("Shared directory location not found."); //$NON-NLS-1$
		}
		
		else {
			if (DEBUG) {
				Tracing.debug("Shared directory location: " + path.toOSString()); //$NON-NLS-1$
			}
			return path;
		}
	}
	
	// Looks for an element of the form:
	// 	<property name="cacheLocation" value=<SHARED DIRECTORY LOCATION>	/>
	private static Path getSharedDirectoryLocation(Document doc) {
		// getElementsByTagName matches property elements at any depth in document order, so the
		// first one named cacheLocation wins. This relies on every property element checked having
		// a name attribute and the match having a value attribute, since getNamedItem returns null
		// for an absent attribute.
		Element node = doc.getDocumentElement();
		NodeList nodes = node.getElementsByTagName(PROPERTY_TAG);

		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			NamedNodeMap attr = n.getAttributes();
			if (CACHE_LOCATION_VALUE.equals(attr.getNamedItem(NAME_TAG).getNodeValue())) {
				Path path = new Path(attr.getNamedItem(VALUE_TAG).getNodeValue());
				if (DEBUG) {
					Tracing.debug("Shared directory location: " + path.toString()); //$NON-NLS-1$
				}
				return path;
			}
		}
		return null;
	}
	
	public static void loadManager() {
		// Throws IllegalStateException rather than leaving manager null, so getMetadataRepository
		// can dereference it after this returns.
		manager = (IMetadataRepositoryManager) getAgent().getService(IMetadataRepositoryManager.SERVICE_NAME);
		// Fail if the repository manager is not available
		if (manager == null) {
			throw new IllegalStateException("MetadataRepositoryManager not registered."); //$NON-NLS-1$
		}
	}

	private static IMetadataRepository getP2BootstrapRepository() throws URISyntaxException, PlanVerifierException, ProvisionException {
		//org.eclipse.equinox.p2.reconciler.dropins.directory
		String bootstrapRepositoryPath = VerifierActivator.getContext().getProperty(DROPINS_DIRECTORY_PROPERTY);
		if (bootstrapRepositoryPath == null) {
			if (DEBUG) {
				Tracing.debug("p2 Bootstrap Repository not found."); //$NON-NLS-1$
			}
			throw new PlanVerifierException("p2 Bootstrap Repository not found."); //$NON-NLS-1$
		}
		
		if (DEBUG) {
			Tracing.debug("p2 Bootstrap Repository location: " + bootstrapRepositoryPath); //$NON-NLS-1$
		}
		
		// FILE is prepended to the raw property text; a dropins directory of C:/app/dropins
		// becomes file:/C:/app/dropins/p2/.
		URI location = URIUtil.fromString(FILE + bootstrapRepositoryPath + P2_DIRECTORY);
		return getMetadataRepository(location, null);
	}

	private static IMetadataRepository getSharedRepository() throws URISyntaxException, PlanVerifierException, ParserConfigurationException, SAXException, IOException, ProvisionException {
		Path sharedDirectoryLocationPath = getSharedDirectoryLocation();
		// The Path's string form is spliced in, so C:/shared becomes
		// file:/C:/shared/.eclipseextension.
		URI location = URIUtil.fromString(FILE + sharedDirectoryLocationPath + ECLIPSE_EXTENSION);
		return getMetadataRepository(location, null);
	}

	/**
	 * Returns true only when the context exists, cic.eclipse.p2.verifyPlan is set to any value
	 * other than "false" (compared ignoring case, so "TRUE" or "yes" enable it) and the dropins
	 * directory property is set. Unlike the other helpers, it checks the context for null first.
	 */
	public static boolean shouldRunPlanVerifier() {
		BundleContext context = VerifierActivator.getContext();
		if (context == null) {
			return false;
		}
		String cicPlanVerifierProp = context.getProperty(PLAN_VERIFIER_ENABLED);
		if (cicPlanVerifierProp == null || FALSE.equalsIgnoreCase(cicPlanVerifierProp)) {
			Tracing.debug("Plan verifier turned off via property " + PLAN_VERIFIER_ENABLED + " not being set to true"); //$NON-NLS-1$
			return false;
		}
		if (context.getProperty(DROPINS_DIRECTORY_PROPERTY) == null) {
			Tracing.debug("Plan verifier turned off via property " + DROPINS_DIRECTORY_PROPERTY + " not being set."); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	private static IProvisioningAgent getAgent() {
		return (IProvisioningAgent) ServiceHelper.getService(VerifierActivator.getContext(), IProvisioningAgent.SERVICE_NAME);
	}

	/**
	 * If loadRepository throws, repository stays null, nothing is removed and the
	 * ProvisionException propagates. On success the repository is removed from the manager in the
	 * finally block, but the loaded object is still returned and queried by callers.
	 */
	public static IMetadataRepository getMetadataRepository(URI location, IProgressMonitor monitor) throws ProvisionException {
		if (manager == null) {
			loadManager();
		}
		IMetadataRepository repository = null;
		try {
			repository = manager.loadRepository(location, monitor);
		} finally {
			if (repository != null)
				manager.removeRepository(repository.getLocation());
		}
		return repository;
	}

	/**
	 * A version update is not safe if the major or minor version
	 * changes.
	 * 
	 * Micro/service changes are considered safe.
	 * @param oldVersion
	 * @param newVersion
	 * @return True if the update/downgrade is safe. False if it is not safe.
	 */
	public static boolean isUpdateSafe(Version oldVersion, Version newVersion) {
		// The micro and qualifier parts are ignored, and the direction does not matter: 3.4.1 to
		// 3.4.9 and 3.4.9 to 3.4.1 are both safe, while 3.4.1 to 3.5.0 is not.
		if (oldVersion.getMajor() == newVersion.getMajor() && oldVersion.getMinor() == newVersion.getMinor()) {
			return true;
		}
		return false;
	}

	/**
	 * An update is a downgrade if the new version is lower than
	 * the installed version.
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @return True if it is a downgrade, false otherwise.
	 */
	public static boolean isDowngrade(Version oldVersion, Version newVersion) {
		// OSGi compareTo orders by major, minor, micro and then qualifier; 2.0.0 against 1.9.9 is
		// positive, so it returns true. Equal versions return false.
		if (oldVersion.compareTo(newVersion) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Any failure finding or loading the shared repository propagates to the caller instead of
	 * producing an empty result.
	 */
	public static IQueryResult<IInstallableUnit> getPlatformXmlInstalledUnits() throws ProvisionException, URISyntaxException, PlanVerifierException, ParserConfigurationException, SAXException, IOException {
		return getInstalledUnits(getSharedRepository());
	}

	public static IQueryResult<IInstallableUnit> getP2BootstrapInstalledUnits() throws ProvisionException, URISyntaxException, PlanVerifierException {
		return getInstalledUnits(getP2BootstrapRepository());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IQueryResult<IInstallableUnit> getInstalledUnits(IMetadataRepository repo) {
		// A null repository yields the shared empty collector through a raw cast instead of a null
		// result.
		if (repo == null) {
			return (IQueryResult) Collector.EMPTY_COLLECTOR;
		}

		// The any-query returns every installable unit in the repository; the null monitor means
		// no progress reporting or cancellation.
		IQueryResult<IInstallableUnit> units = repo.query(QueryUtil.createIUAnyQuery(), null);

		if (DEBUG_CORE_UNITS) {
			StringBuilder sb = new StringBuilder("Bundles from repository: ").append(repo.getLocation()).append(NEWLINE); //$NON-NLS-1$
			// The TreeSet only sorts the units by their natural ordering for the trace output; the
			// query result returned to the caller is unchanged.
			TreeSet<IInstallableUnit> installedUnitsSet = new TreeSet<IInstallableUnit>(units.toSet());
			
			for (IInstallableUnit iu : installedUnitsSet) {
				sb.append(iu.getId()).append("_").append(iu.getVersion().toString()).append(NEWLINE); //$NON-NLS-1$
			}
			Tracing.debug(sb.toString());
			return units;
		}

		return units;
	}

	public static String getProfileId() {
		String profileId = VerifierActivator.getContext().getProperty(PROP_P2_PROFILE);
		// Falls back to _SELF_ when eclipse.p2.profile is unset.
		return (profileId == null ? "_SELF_" : profileId); //$NON-NLS-1$
	}

}
