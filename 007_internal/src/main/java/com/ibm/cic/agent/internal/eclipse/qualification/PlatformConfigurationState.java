package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.installAdaptors.Messages;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.GenericSpecification;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateObjectFactory;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;

public class PlatformConfigurationState {
	
	/**
	 * String key for the org.osgi.framework.executionenvironment platform properties entry
	 */
	private static final String ORG_OSGI_FRAMEWORK_EXECUTIONENVIRONMENT = "org.osgi.framework.executionenvironment"; //$NON-NLS-1$
	
	/**
	 * Symbolic name id for the OSGi system bundle.
	 */
	private static final String OSGI_ID = "org.eclipse.osgi"; //$NON-NLS-1$
	
	/**
	 * OSGi versions 3.7.0 and later already implement arbitrary 
	 * attribute filtering.
	 */
	private static final Version OSGI_VERSION_WITH_ARBITRARY_ATTR_MATCHING = new Version(3, 7, 0);
	
	/**
	 * Set of predefined Require-Bundle attributes and directive names.
	 */
	private static final Set<String> PREDEFINED_REQUIRE_BUNDLE_ATTRS;
	
	/**
	 * Set of predefined Fragment-Host attributes and directive names.
	 */
	private static final Set<String> PREDEFINED_FRAGMENT_HOST_ATTRS;
	
	/**
	 * Map with OSGi header names as keys and set of predefined attributes and directives as values
	 */
	private static final Map<String, Set<String>> HEADERS_WITH_ARBITRARY_ATTRS;
	
	static {
		HashSet<String> attrs = new HashSet<String>(); 
		attrs.add("bundle-version"); //$NON-NLS-1$
		attrs.add("optional"); //$NON-NLS-1$
		attrs.add("reprovide"); //$NON-NLS-1$
		PREDEFINED_REQUIRE_BUNDLE_ATTRS = Collections.unmodifiableSet(attrs);
		
		HashSet<String> attrs1 = new HashSet<String>();
		attrs1.add("bundle-version"); //$NON-NLS-1$
		PREDEFINED_FRAGMENT_HOST_ATTRS = Collections.unmodifiableSet(attrs1);
		 
		HashMap<String,Set<String>> headers = new HashMap<String,Set<String>>();
		headers.put("Require-Bundle", PREDEFINED_REQUIRE_BUNDLE_ATTRS); //$NON-NLS-1$
		headers.put("Fragment-Host", PREDEFINED_FRAGMENT_HOST_ATTRS); //$NON-NLS-1$
		HEADERS_WITH_ARBITRARY_ATTRS = Collections.unmodifiableMap(headers);
	}
	
	private final PlatformAdmin platformAdmin;
	private final StateObjectFactory factory;
	private final State state;
	
	private final Set requiredExecutionEnvironment;
	
	/** Initial number of required execution environments */
	private int initialRequiredExecutionEnvironmentSize;
	private final Map idToDescription;
	private boolean doFilterArbitraryAttributes;
	
	public PlatformConfigurationState() {
		platformAdmin = Platform.getPlatformAdmin();
		factory = platformAdmin.getFactory();
		state = factory.createState(false);
		state.setResolver(platformAdmin.createResolver());
		requiredExecutionEnvironment = new HashSet();
		idToDescription = new HashMap();	// <symbolicName, BundleDescription>
		
		doFilterArbitraryAttributes = false;
		
		initRequiredExecutionEnvironments();
	}
	
	public IStatus init(File configDir, BundleInfo[] bundleInfos, IProgressMonitor monitor) throws IOException, BundleException {
		// One tick per bundle, one for the platform properties and one for the resolve
		// sub-monitor.
		monitor.beginTask("", bundleInfos.length + 2);
		try {
			BundleInfo sysBundle = getSystemBundle(bundleInfos);
			if (sysBundle != null) {
				Version osgiVersion = new Version(sysBundle.getVersion());
				
				// OSGi versions before 3.7 do not implement arbitrary attribute filtering
				if (osgiVersion.compareTo(OSGI_VERSION_WITH_ARBITRARY_ATTR_MATCHING) < 0) {
					doFilterArbitraryAttributes = true;
				}
			} 
			
			for (BundleInfo bundleInfo: bundleInfos) {
				BundleDescription bundleDesc = addBundleDescription(bundleInfo, configDir);
				
				// A manifest whose Bundle-SymbolicName differs from the configured name stops
				// initialization with an error. Bundles processed before this one stay in the
				// state.
				if (bundleDesc != null && !bundleInfo.getSymbolicName().equals(bundleDesc.getSymbolicName())) {					
					return (new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 0, NLS.bind(Messages.PlatformConfigurationState_nonMatchingBundleId, bundleInfo.getSymbolicName(), bundleDesc.getSymbolicName()), null)); //$NON-NLS-1$
				}

				monitor.worked(1);
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
			}			

			IStatus status = setPlatformProperties();
			if (!status.isOK())
				return status;
			monitor.worked(1);

			// Constraints are not flushed on the initial resolve; only the public resolve flushes
			// them.
			internalResolve(false, new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
		
		return Status.OK_STATUS;
	}
	
	public void resolve(IProgressMonitor monitor) {
		internalResolve(true, monitor);
	}
	
	private void internalResolve(boolean flush, IProgressMonitor monitor) {
		monitor.beginTask("", 1);

		try {
			// Force resolution
			state.resolve(true);

			if (flush)
				flushConstraints();	

			dumpState();
		} finally {
			monitor.done();
		}
	}
	
	public State getState() {
		return state;
	}
	
	/**
	 * Clears host and Require-Bundle resolutions recorded on unresolved bundles, so they do not
	 * keep pointing at suppliers after a failed resolve.
	 */
	private void flushConstraints() {
		// Clean up constraint resolutions
		BundleDescription[] bundleDescs = state.getBundles();
		for (BundleDescription bundleDesc : bundleDescs) {
			HostSpecification hostSpec = bundleDesc.getHost();
			if (!bundleDesc.isResolved()) {
				if (hostSpec != null)
					state.resolveConstraint(hostSpec, null);
				
				// Flush constraints for unresolved bundles
				BundleSpecification[] reqSpecs = bundleDesc.getRequiredBundles();
				if (reqSpecs != null && reqSpecs.length != 0) {
					for (BundleSpecification reqSpec : reqSpecs) {
						state.resolveConstraint(reqSpec, null);
					}
				}
			}
		}
	}
	
	private IStatus setPlatformProperties() {
		Dictionary[] props = platformAdmin.getState(false).getPlatformProperties();
		Dictionary platformProperties = null;
		if (props.length == 1) {
			platformProperties = props[0];
		}
		
		// The size comparison works because the set only grows: equal size means no bundle
		// declared an environment outside the initial set, so the running platform's properties
		// are reused unchanged.
		if (requiredExecutionEnvironment.size() == initialRequiredExecutionEnvironmentSize) {
			state.setPlatformProperties(props);
			return Status.OK_STATUS;
		}
				
		// Reached only when bundles added execution environments beyond the initial set. Assumes
		// the running state had exactly one platform properties dictionary; with zero or several,
		// platformProperties stays null and this line throws.
		Dictionary  newPlatformProperties = new Hashtable(platformProperties.size());
		
		Enumeration keys = platformProperties.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			
			newPlatformProperties.put(key, platformProperties.get(key));
		}
		
		StringBuffer sb = new StringBuffer();
		Iterator iter = requiredExecutionEnvironment.iterator();			
		
		while (iter.hasNext()) {
			String executionEnvironment = (String)iter.next();
			
			if (sb.length() != 0)
				sb.append(',');
			
			sb.append(executionEnvironment);
		}

		// The value is the comma-joined union of the initial and bundle-declared environments,
		// e.g. {"J2SE-1.5","JavaSE-1.6"} becomes "J2SE-1.5,JavaSE-1.6" in set iteration order.
		// This lets bundles whose required environment is absent from the running platform still
		// resolve in this state.
		newPlatformProperties.put(ORG_OSGI_FRAMEWORK_EXECUTIONENVIRONMENT, sb.toString());
		state.setPlatformProperties(new Dictionary[] {newPlatformProperties});
		
		return Status.OK_STATUS;
	}
	
	private BundleDescription addBundleDescription(BundleInfo bundleInfo, File configDir) throws IOException, BundleException {
		BundleDescription bundleDesc = null;
		URL contentURL = new URL(bundleInfo.getLocation());
		Manifest mf;
		String url = contentURL.toString();
		
		// Content ending in the jar extension is read as a zip archive; anything else is treated
		// as a bundle directory.
		if (url.endsWith(CicConstants.getJarFileDotExt())) {			
			mf = getJarManifest(contentURL);
		} else {
			File manifestFile = new File(contentURL.getFile());
			
			// Assumes a directory-based bundle
			manifestFile = new File(manifestFile.getCanonicalFile(), "META-INF/MANIFEST.MF");
			mf = getFileManifest(manifestFile);
		}
		
		// A missing jar or directory manifest, or one without Bundle-SymbolicName, falls back to
		// the manifest that the framework generated under the configuration area.
		if (mf == null) {
			// Attempt to load the generated manfest
			mf = getGeneratedManifest(bundleInfo, configDir);
		} else {
			// If the jar manifest did not have a symbolic name attribute, try the generated manifest file
			Attributes mainAttrs = mf.getMainAttributes();
			String symName = mainAttrs.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			
			if (symName == null)
				mf = getGeneratedManifest(bundleInfo, configDir);
		}
		
		final String symbolicName = bundleInfo.getSymbolicName();
		boolean exists = false;
		
		if (mf != null)  { 
			Attributes mainAttrs = mf.getMainAttributes();		
			String bundleSymbolicName = mainAttrs.getValue("Bundle-SymbolicName"); //$NON-NLS-1$

			if (bundleSymbolicName != null) {
				long id;

				// This bundle is a singleton.
				if (isSingleton(bundleSymbolicName)) {
					// A singleton whose symbolic name was already seen reuses that description's
					// bundle id, so the state update below replaces the earlier bundle rather than
					// adding a second singleton. The lookup uses the BundleInfo's name, not the
					// manifest's name.
					BundleDescription bd = (BundleDescription)idToDescription.get(symbolicName);
					if (bd != null) {
						id = bd.getBundleId();
						exists = true;
					} else {
						id = getNextBundleId();
					}
				} else {
					id = getNextBundleId();
				}
				Dictionary attrs = getAttributeDictionary(mainAttrs);
				bundleDesc = factory.createBundleDescription(state, attrs, url, id);
				addRequiredExecutionEnvironments(bundleDesc);
			}
		}		
		
		// No usable manifest: create the bundle description from the bundle info
		if (bundleDesc == null) {
			bundleDesc = factory.createBundleDescription(
					getNextBundleId(), 
					symbolicName, 
					new Version(bundleInfo.getVersion()), 
					url,
					null,
					null, 
					null, 
					null, 
					true, 
					true,
					false,
					null, 
					null, 
					null, 
					null);
		}
		
		boolean skip = false;
		// The map keeps the highest version per symbolic name. An older incoming bundle is put
		// back out of the map, but it is still added to the state unless it is a singleton that
		// reuses an existing id.
		BundleDescription old = (BundleDescription)idToDescription.put(symbolicName, bundleDesc);
		if (old != null && old.getVersion().compareTo(bundleDesc.getVersion()) > 0) {
			// the old one wins
			idToDescription.put(symbolicName, old);
			
			// The current bundle is a singleton that we'd skip adding to the state
			if (exists) 
				skip = true;
		}
		
		if (!skip) {
			if (exists) {
				// updateBundle replaces the description with the same id; addBundle is used for
				// every freshly numbered description.
				state.updateBundle(bundleDesc);
			} else {
				state.addBundle(bundleDesc);
			}
		}

		return bundleDesc;
	}
	
	private boolean isSingleton(String symbolicName) throws BundleException {
		ManifestElement[] elements = ManifestElement.parseHeader("Bundle-SymbolicName", symbolicName); //$NON-NLS-1$
		
		// The singleton flag is accepted both as a directive (singleton:=true) and as an attribute
		// (singleton=true). Only the first element of the header is inspected.
		String sn = elements[0].getDirective("singleton"); //$NON-NLS-1$
		if (sn == null) {
			sn = elements[0].getAttribute("singleton"); //$NON-NLS-1$
		}
		
		return "true".equals(sn); //$NON-NLS-1$
	}
	
	private Manifest getJarManifest(URL bundleContent) {
		InputStream in;
			
		try {
			in = bundleContent.openStream();
		} catch (IOException e) {
			return null;
		}
			
		ZipInputStream zin = new ZipInputStream(in);
	
		Manifest mf;
		
		try {
			ZipEntry entry;
			
			while ((entry = zin.getNextEntry()) != null) {
				// The comparison ignores case and returns the first matching entry. The Manifest
				// reads from the zip stream positioned at that entry.
				if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) { //$NON-NLS-1$
					mf = new Manifest(zin);
					
					return mf;
				}
			}
			
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				zin.close();
			} catch (IOException e) {	
				ExceptionUtil.debugLogToReview(e);
			}
		}
	}
	
	private Manifest getFileManifest(File file) {
		InputStream in;
		
		try {
			if (!file.isFile())
				return null;
			in = new FileInputStream(file);
		} catch (Exception e) {
			return null;
		}
		
		try {
			return new Manifest(in);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ExceptionUtil.debugLogToReview(e);
			}		
		}
	}
	
	/**
	 * Path form is <configDir>/org.eclipse.osgi/manifests/<symbolicName>_<version>.MF, e.g.
	 * "a.b_1.0.0.MF". A null name becomes "null".
	 */
	private Manifest getGeneratedManifest(BundleInfo bundleInfo, File configDir) {
		StringBuilder str = new StringBuilder(String.valueOf(bundleInfo.getSymbolicName()));
		
		str.append('_').append(bundleInfo.getVersion());
		str.append(".MF"); //$NON-NLS-1$
		
		File generatedManifestFile = new File(configDir, "org.eclipse.osgi/manifests/" + str.toString()); //$NON-NLS-1$
		return getFileManifest(generatedManifestFile);
	}
	
	private void initRequiredExecutionEnvironments() {
		Dictionary[] props = platformAdmin.getState(false).getPlatformProperties();
		String executionEnvironmentVal = null;
		Dictionary platformProperties = null;
		
		if (props.length == 1) {
			platformProperties = props[0];
			executionEnvironmentVal = (String)platformProperties.get(ORG_OSGI_FRAMEWORK_EXECUTIONENVIRONMENT);
		}
		
		if (executionEnvironmentVal == null)
			return;
		
		// Entries are split on commas exactly as stored; surrounding whitespace is not trimmed.
		String[] executionEnvironments = executionEnvironmentVal.split(",");
		
		for (String executionEnvironment:executionEnvironments) {
			requiredExecutionEnvironment.add(executionEnvironment);
		}
		
		// Left at 0 when the running state has no execution environment property, so any
		// bundle-declared environment later makes setPlatformProperties build new properties.
		initialRequiredExecutionEnvironmentSize = requiredExecutionEnvironment.size();
	}
	
	private void addRequiredExecutionEnvironments(BundleDescription bundleDesc) {
		String[] execEnvs = bundleDesc.getExecutionEnvironments();
		
		for (String executionEnvironment:execEnvs) {
			requiredExecutionEnvironment.add(executionEnvironment);
		}
	}	
	
	private Dictionary getAttributeDictionary(Attributes attr) {
		Dictionary dictionary = new Hashtable();
		Set set = attr.entrySet();
		Iterator it = set.iterator();
		
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String name = ((Attributes.Name)entry.getKey()).toString();
			String value = (String)entry.getValue();
			
			// Only Require-Bundle and Fragment-Host values are rewritten; all other headers pass
			// through unchanged.
			if (doFilterArbitraryAttributes) {
				// Check if this needs to be filtered
				Set<String> predefinedAttrs = HEADERS_WITH_ARBITRARY_ATTRS.get(name);
				if (predefinedAttrs != null) {
					value = filterArbitraryAttributes(name, value, predefinedAttrs);
				}
			}
			dictionary.put(name, value);
		}
		
		return dictionary;
	}
	
	private BundleInfo getSystemBundle(BundleInfo[] bundleInfos) {
		for (BundleInfo bi : bundleInfos) {
			String symbolicName = bi.getSymbolicName();
			if (OSGI_ID.equals(symbolicName))
				return bi;
		}
			
		return null;
	}
	
	/**
	 * Filters out arbitrary attributes from the provided, unfiltered Require-Bundle value
	 * of a manifest. Arbitrary attributes will not be filtered out if:
	 * <ul>
	 * <li>We can't parse the value (i.e. it is a malformed value)</li>
	 * </ul>
	 * If we fail to parse the value for some reason, we will not be able to 
	 * properly parse the bundle so we will return the original value as-is, as
	 * it will get marked as invalid eventually.  
	 * @param reqBundleVal Unfiltered Require-Bundle value of a header of a manifest
	 * @return Filtered value. If we fail to parse the value, we will return the original
	 * value.
	 */
	public static String filterArbitraryAttributes(String reqBundleVal) {
		return filterArbitraryAttributes("Require-Bundle", reqBundleVal, PREDEFINED_REQUIRE_BUNDLE_ATTRS); //$NON-NLS-1$
	}
	
	/**
	 * Filters out arbitrary attributes from the provided, unfiltered header value
	 * of a manifest. Arbitrary attributes will not be filtered out if:
	 * <ul>
	 * <li>We can't parse the value (i.e. it is a malformed value)</li>
	 * </ul>
	 * If we fail to parse the value for some reason, we will not be able to 
	 * properly parse the bundle so we will return the original value as-is, as
	 * it will get marked as invalid eventually.  
	 * @param headerName Header name
	 * @param value Unfiltered value of a header of a manifest
	 * @param predefinedAttributes A set of predefined, non-arbitrary attributes and directive names
	 * for the provided header name. 
	 * 
	 * @return Filtered value. If we fail to parse the value, we will return the original
	 * value.
	 */
	private static String filterArbitraryAttributes(String headerName, String value, Set<String> predefinedAttributes) {
		if (value == null)
			return null;
		
		ManifestElement[] manifestElements = null;
		
		try {
			manifestElements = ManifestElement.parseHeader(headerName, value);
		} catch (BundleException e) {
			// We could not parse the header, this is okay but we should notify this 
			// in the log file.
			ExceptionUtil.debugLogToReview(e);
		}
		
		// An unparseable or empty value is returned unchanged, so that the description factory
		// reports it as malformed.
		if (manifestElements == null || manifestElements.length == 0) {
			// We failed to parse the manifest header value. During manifest 
			// parsing, we will handle malformed manifest. So return the original string in this case.
			return value;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (ManifestElement manifestElement : manifestElements) {
			if (sb.length() != 0) { 
				sb.append(',');
			}
			filterArbitraryAttributes(sb, manifestElement, predefinedAttributes);
		}
		
		return sb.toString();
	}
	
	/**
	 * Appends one element: keeps only attributes named in predefinedAttrs, but keeps every
	 * directive. Example: "a;bundle-version=1.0;x=y;resolution:=optional" becomes
	 * a;bundle-version="1.0";resolution:=optional.
	 */
	private static void filterArbitraryAttributes(StringBuilder sb, ManifestElement element,
			Set<String> predefinedAttrs) {
		sb.append(element.getValue());
		
		//Attributes
		Enumeration<String> attrKeys = element.getKeys();
		Enumeration<String> directiveKeys = element.getDirectiveKeys();
		
		if (attrKeys == null && directiveKeys == null) {
			return;
		}
		
		if (attrKeys != null) {
			while (attrKeys.hasMoreElements()) {
				// Only keep attributes with a predefined name
				String key = attrKeys.nextElement();
				
				if (predefinedAttrs.contains(key)) {
					addValues(sb,false, key, element.getAttributes(key));
				}
			}
		}
		
		if (directiveKeys != null) {
			// Directives
			while (directiveKeys.hasMoreElements()) {
				String key = directiveKeys.nextElement();
				
				addValues(sb, true, key, element.getDirectives(key));
			}		
		}
	}
	
	/**
	 * Attributes are written as ;key="value" and directives as ;key:=value. A key with several
	 * values is repeated once per value.
	 */
	private static void addValues(StringBuilder sb, 
			boolean directive, 
			String key, 
			String[] values) {
		if (values == null) {
			return;
		}
		
		for (String value : values) {
			sb.append(';').append(key);
			if (directive) {
				sb.append(':');
			}
			sb.append('=');
			
			if (!directive) {
				sb.append('"');
			}
			sb.append(value);
			if (!directive) {
				sb.append('"');
			}
		}
	}
	
	private int nextId = 1;
	/**
	 * Ids start at 1 and increase once per call, including calls for singletons that end up being
	 * skipped.
	 */
	protected int getNextBundleId() {
		return nextId++;
	}
	
	
	// Debug output of the resolver state
			
	private static final boolean trace = false;
	private String currentIndent = ""; //$NON-NLS-1$
	private void indent() {
		currentIndent = currentIndent + "  "; //$NON-NLS-1$
	}
	private void outdent() {
		// Must be paired with a prior indent(), or substring throws on a string shorter than two
		// characters.
		currentIndent = currentIndent.substring(2);
	}
	private void dump(String s) {
		System.out.println(currentIndent + s);
	}

	private void dumpState() {

		// The trace constant is false, so none of the dump output is produced.
		if (trace) {
			dump("====== STATE ======"); //$NON-NLS-1$

			indent();
			dumpBundles();
			dumpUnsatisfiedConstraints();
			outdent();
		}

	}

	private void dumpBundles() {
		BundleDescription[] bundleDescs = state.getBundles();

		int unresolved = 0;
		for (int i = 0; i < bundleDescs.length; i++) {
			if (!bundleDescs[i].isResolved())
				++unresolved;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("Bundles (count="); //$NON-NLS-1$
		sb.append(String.valueOf(bundleDescs.length));
		if (unresolved != 0) {
			sb.append(", unresolvedCount="); //$NON-NLS-1$
			sb.append(String.valueOf(unresolved));
		}
		sb.append("):"); //$NON-NLS-1$

		dump(sb.toString());

		indent();
		for (BundleDescription desc : bundleDescs) {
			dumpBundle(desc);
		}
		outdent();
	}

	private void dumpUnsatisfiedConstraints() {
		VersionConstraint[] constraints = state.getStateHelper().getUnsatisfiedLeaves(state.getBundles());
		dump("Unsatisfied Constraints (count=" + String.valueOf(constraints.length) + "):"); //$NON-NLS-1$ //$NON-NLS-2$
		indent();
		for (VersionConstraint constraint : constraints) {
			dumpVersionConstraint(constraint);
		}
		outdent();
	}

	private void dumpVersionConstraint(VersionConstraint constraint) {
		StringBuffer sb = new StringBuffer();

		sb.append(constraint.getBundle().getName());
		sb.append(' ');

		if (constraint instanceof BundleSpecification) {
			sb.append("Require-Bundle: "); //$NON-NLS-1$
			sb.append(constraint.getName());
			sb.append(';');
			sb.append(constraint.getVersionRange());
		} else if (constraint instanceof GenericSpecification) {
			GenericSpecification gs = (GenericSpecification) constraint;
			sb.append(gs.getType());
			sb.append(": "); //$NON-NLS-1$
			sb.append(gs.getMatchingFilter());
			int resolution = gs.getResolution();
			// bit 2: multiple, bit 1: optional
			if ((resolution & 2) != 0) {
				sb.append(";multiple"); //$NON-NLS-1$
			}
			if ((resolution & 1) != 0) {
				sb.append(";optional"); //$NON-NLS-1$
			}
		} else if (constraint instanceof HostSpecification) {
			sb.append("Fragment-Host: "); //$NON-NLS-1$
			sb.append(constraint.getName());
			sb.append(';');
			sb.append(constraint.getVersionRange());
		} else if (constraint instanceof ImportPackageSpecification) {
			sb.append("Import-Package: "); //$NON-NLS-1$
			sb.append(constraint.getName());
		}

		dump(sb.toString());
	}

	private void dumpBundle(BundleDescription desc) {
		StringBuffer sb = new StringBuffer();
		sb.append(desc.getSymbolicName());
		sb.append(';');
		sb.append(desc.getVersion().toString());
		
		if (!desc.isResolved()) {
			sb.append(";unresolved"); //$NON-NLS-1$
			
			for (String executionEnvironment : desc.getExecutionEnvironments()) {
				sb.append(';');
				sb.append(executionEnvironment);
			}
		}
		dump(sb.toString());

		indent();
		dumpRequiredBundles(desc);
		outdent();
	}

	private void dumpRequiredBundles(BundleDescription desc) {
		BundleSpecification[] reqs = desc.getRequiredBundles();
		if (reqs == null || reqs.length == 0)
			return;
		dump("Required bundles (count=" + String.valueOf(reqs.length) + "):"); //$NON-NLS-1$ //$NON-NLS-2$

		indent();
		for (BundleSpecification requiredBundle : reqs) {
			dumpBundleSpecification(requiredBundle);
		}
		outdent();
	}

	private void dumpBundleSpecification(BundleSpecification desc) {
		StringBuffer sb = new StringBuffer();
		String name = desc.getName();

		sb.append(name);
		sb.append(';');
		sb.append(desc.getVersionRange().toString());
		if (desc.isExported()) {
			sb.append(";exported"); //$NON-NLS-1$
		}
		if (desc.isOptional()) {
			sb.append(";optional"); //$NON-NLS-1$
		}
		if (!desc.isResolved()) {
			sb.append(";unresolved"); //$NON-NLS-1$
		}

		dump(sb.toString());
	}
	
}
