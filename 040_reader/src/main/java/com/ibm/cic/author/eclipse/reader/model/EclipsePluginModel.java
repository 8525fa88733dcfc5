package com.ibm.cic.author.eclipse.reader.model;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.proxy.content.Reference;
import com.ibm.cic.author.eclipse.reader.util.StringUtil;
import com.ibm.cic.common.core.definitions.ProfileArch;
import com.ibm.cic.common.core.definitions.ProfileOS;
import com.ibm.cic.common.core.definitions.ProfileWS;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class to represent an Eclipse plugin/fragment. Reads in plugin/fragment manifest and stores the result. If there
 * are any problems, the <code>status</code> will represent this.
 */
public class EclipsePluginModel extends BaseModel {

	private static final String PLUGIN = "plugin";

	private static final String FRAGMENT = "fragment";

	private static final String PLUGIN_MANIFEST = "plugin.xml";
	
	private static final String FRAGMENT_MANIFEST = "fragment.xml";

	private static final String BUNDLE_MANIFEST = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
	
	private static final String ID = "id";

	private static final String VERSION = "version";

	private static final String IMPORT = "import";

	private static final String OPTIONAL = "optional";

	private static final String FRAGMENT_HOST_ID = "plugin-id";

	private static final String EXTENSION = "extension";

	private static final String EXTENSION_POINT = "extension-point";
	
	private String pluginId = null;

	private String pluginVersion = null;
	
	/**
	 * Holds Reference objects for non-optional dependencies only.
	 */
	private Set requiredPlugins = new HashSet();
	
	protected String os = null;
	
	protected String arch = null;
	
	protected String ws = null;
	
	protected String fragmentHost = null;
	
	// used to tell if a plugin is a singleton or not.
	protected boolean isSingleton = false;
	
	// flag to indicate if id and version has been found.  
	private boolean idVersionFound = false;
	
	/**
	 * Constructor that processes and validates a plugin definition (directory or JAR).  
	 * 
	 * @param file Directory or JAR file to use to construct this model.
	 */
	public EclipsePluginModel(File file) {
		// Only a .jar file or a directory is read. Anything else leaves id and version null, so
		// the status becomes ERROR.
		super(file);

        if ((file.isFile()) && (file.getName().endsWith(".jar"))) //$NON-NLS-1$
        	processPluginJAR(file);
        else if (file.isDirectory())
        	processPluginDir(file);
		
        if ((pluginId == null) || (pluginVersion == null))
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
								 Messages.bind(Messages.PluginModel_CannotProcessAsPlugin,file.getAbsolutePath()), null));
		else {
			// This only checks the version syntax. The parsed Version is discarded, and
			// pluginVersion keeps the original string.
			try {
				new Version(pluginVersion);
			} catch (Throwable e) {
				setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
						Messages.bind(Messages.PluginModel_IllegalVersion,file.getAbsolutePath(),pluginVersion), e));
			}
		}
	}

	private void processPluginJAR(File jarFile) {
	   	ZipFile zipFile = null;
    	try {
			zipFile = new ZipFile(jarFile);
			ZipEntry zipEntry = null;
	        if ((zipEntry = zipFile.getEntry(BUNDLE_MANIFEST)) != null) {
	        	// processBundleManifest closes this entry stream itself. Entry streams left open
	        	// are released when zipFile is closed below.
	        	processBundleManifest(zipFile.getInputStream(zipEntry));
	        	// The bundle manifest is used only if it yields both id and version. Otherwise
	        	// plugin.xml, then fragment.xml, is parsed on top of whatever fields it already
	        	// set.
	        	if (pluginId != null && pluginVersion != null)
	        		return;
	        }
	        // plugin.xml is preferred when both plugin.xml and fragment.xml exist.
	        if ((zipEntry = zipFile.getEntry(PLUGIN_MANIFEST)) != null || (zipEntry = zipFile.getEntry(FRAGMENT_MANIFEST)) != null)
	        	processPluginManifest(zipFile.getInputStream(zipEntry));
	        else
		        setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
		        		Messages.bind(Messages.PluginModel_CannotProcessAsPlugin, jarFile.getAbsolutePath()), null));
		} catch (ZipException e) {
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					Messages.bind(Messages.PluginModel_CannotUnzipJar, jarFile.getAbsolutePath()), e));
		} catch (IOException e) {
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					Messages.bind(Messages.PluginModel_CannotOpenFile, jarFile.getAbsolutePath()), e));
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
    private void processBundleManifest(File manifest) throws IOException {
    	InputStream in = null;
    	try {
    		in = new FileInputStream(manifest);
    		processBundleManifest(in);
    	} finally {
    		FileUtil.close(in);
    	}
    }
    
    private void processPluginManifest(File manifest) throws IOException {
    	InputStream in = null;
    	try {
    		in = new FileInputStream(manifest);
    		processPluginManifest(in);
    	} finally {
    		FileUtil.close(in);
    	}
    }

	/**
	 * Same lookup order as for a JAR: the bundle manifest, then plugin.xml, then fragment.xml.
	 */
	private void processPluginDir(File pluginDir) {
		File manifest = new File(pluginDir, BUNDLE_MANIFEST);
    	try { 
    		if (manifest.exists()) {
    			processBundleManifest(manifest);
    			if (pluginId != null && pluginVersion != null)
    				return;
    		}
    		manifest = new File(pluginDir,PLUGIN_MANIFEST);
    		if (manifest.exists())
    			processPluginManifest(manifest);
    		else {
    			manifest = new File(pluginDir,FRAGMENT_MANIFEST);
    			if (manifest.exists())
    				processPluginManifest(manifest);
    			else
    				setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
    						Messages.bind(Messages.PluginModel_CannotProcessAsPlugin, pluginDir.getAbsolutePath()), null));
    		}
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException. manifest names whichever
			// file was being read when the failure occurred.
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					Messages.bind(Messages.PluginModel_FileDoesNotExist,manifest.getAbsolutePath()), e));
		} catch (IOException e) {
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					Messages.bind(Messages.PluginModel_CannotOpenFile, manifest.getAbsolutePath()), e));
		}
	}

	/**
	 * Reads the OSGi headers. If Bundle-SymbolicName or Bundle-Version is missing, it returns
	 * early and leaves the other headers unread, so the caller can fall back to the XML manifests.
	 * The stream is always closed here.
	 */
	private void processBundleManifest(InputStream manifestStream) throws IOException {
    	try {
			Manifest manifest = new Manifest(manifestStream);

			String value = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			// parseHeader returns null for an absent header, hence the null checks on elements.
			ManifestElement[] elements = ManifestElement.parseHeader("Bundle-SymbolicName",value);
			if (elements != null && elements.length > 0) {
				pluginId = elements[0].getValue();
				// singleton may be given as a directive (singleton:=true) or as an attribute; the
				// directive is checked first. Only the exact value "true" counts.
				String singletonDirective = elements[0].getDirective("singleton");
				if (singletonDirective == null)
					singletonDirective = elements[0].getAttribute("singleton");
				if (singletonDirective != null && singletonDirective.equals("true"))
					isSingleton = true;
				else
					isSingleton = false;
			}
			
			pluginVersion = manifest.getMainAttributes().getValue("Bundle-Version");
			if (pluginId == null || pluginVersion == null)
				return;
			
			// Values are trimmed only once both are known to be non-null.
			pluginId = pluginId.trim();
			pluginVersion = pluginVersion.trim();
			
        	value = manifest.getMainAttributes().getValue("Fragment-Host");
        	elements = ManifestElement.parseHeader("Fragment-Host", value);
			if ( (elements != null) && (elements.length > 0) ) { // this bundle is a fragment
				fragmentHost = elements[0].getValue();
			}

			value = manifest.getMainAttributes().getValue("Require-Bundle");
			elements = ManifestElement.parseHeader("Require-Bundle", value);
			if (elements != null && elements.length > 0) {
				for (int i=0; i<elements.length; i++) {
					// The first value component is the bundle name. A missing bundle-version is
					// stored as "" rather than null.
					String name = elements[i].getValueComponents()[0];
					String version = elements[i].getAttribute("bundle-version");
					String optional = elements[i].getDirective("resolution");
					//only process the plugin if it is not optional
					if ( (optional == null) || (!optional.equals("optional" ) ) ) {
						if (version == null) version = "";
						requiredPlugins.add(new Reference(name, version));
					}	
				}
			}

			// An unparseable filter is ignored, leaving os, arch and ws null, which means all
			// platforms.
			String platformFilter = manifest.getMainAttributes().getValue("Eclipse-PlatformFilter");
			if (platformFilter != null) {
				try {
					setEnv(FrameworkUtil.createFilter(platformFilter));
				} catch (InvalidSyntaxException e) {
					//ignore
				}
			}

    	} catch (BundleException e) {
    		setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, 
					Messages.PluginModel_InvalidBundleManifest, e));
    	} finally {
    		manifestStream.close();
    	}
	}

	/**
	 * Probes the filter with every known os, arch and ws value from both sources. Values that
	 * match on their own are recorded and blanked to "" for the later passes. Pairs that match go
	 * into ignore, so the triple pass skips combinations a pair already covers. Example: for
	 * (&(osgi.os=win32)(osgi.arch=x86)), neither value matches alone, but the os/arch pass matches
	 * win32 with x86 and records both.
	 */
	protected void setEnv(Filter filter) {
		String[] osList = StringUtil.createSuperset(Platform.knownOSValues(), ProfileOS.getOperatingSystems().toArray(new String[0]));
		String[] archList = StringUtil.createSuperset(Platform.knownOSArchValues(), ProfileArch.getArchitectures().toArray(new String[0]));
		String[] wsList = StringUtil.createSuperset(Platform.knownWSValues(), ProfileWS.getWindowSystems().toArray(new String[0]));
		
		//match os
		for (int i=0; i<osList.length; i++) {
			Dictionary d = new Hashtable(1);
			d.put("osgi.os", osList[i]);
			if (filter.match(d)) {
				addOS(osList[i]); 
				osList[i]="";
			}
		}
		
		//match arch
		for (int i=0; i<archList.length; i++) {
			Dictionary d = new Hashtable(1);
			d.put("osgi.arch", archList[i]);
			if (filter.match(d)) {
				addArch(archList[i]);
				archList[i]="";
			}
		}

		//match ws
		for (int i=0; i<wsList.length; i++) {
			Dictionary d = new Hashtable(1);
			d.put("osgi.ws", wsList[i]);
			if (filter.match(d)) {
				addWS(wsList[i]);
				wsList[i]="";
			}
		}
		// Each entry is {os, arch, ws}, with "" in the slot that pair does not use.
		List ignore = new ArrayList();

		//match os and arch
		for (int i=0; i<osList.length; i++) {
			for (int j=0; j<archList.length; j++) {
				Dictionary d = new Hashtable(2);
				d.put("osgi.os", osList[i]);
				d.put("osgi.arch", archList[j]);
				if (filter.match(d)) {
					addOS(osList[i]);
					addArch(archList[j]);
					ignore.add(new String[]{osList[i],archList[j],""});
				}
			}
		}
		
		//match os and ws
		for (int i=0; i<osList.length; i++) {
			for (int j=0; j<wsList.length; j++) {
				Dictionary d = new Hashtable(2);
				d.put("osgi.os", osList[i]);
				d.put("osgi.ws", wsList[j]);
				if (filter.match(d)) {
					addOS(osList[i]);
					addWS(wsList[j]);
					ignore.add(new String[]{osList[i],"",wsList[j]});
				}
			}
		}
		//match ws and arch
		if (wsList.length > 0 && archList.length > 0) {
			for (int i=0; i<wsList.length; i++) {
				for (int j=0; j<archList.length; j++) {
					Dictionary d = new Hashtable(2);
					d.put("osgi.ws", wsList[i]);
					d.put("osgi.arch", archList[j]);
					if (filter.match(d)) {
						addWS(wsList[i]);
						addArch(archList[j]);
						ignore.add(new String[]{"",archList[j],wsList[i]});
					}
				}
			}
		}

		//match os and arch and ws
		for (int i=0; i<osList.length; i++) {
			for (int j=0; j<archList.length; j++) {
				for (int k=0; k<wsList.length; k++) {
					boolean find=false;
					for (Iterator iter = ignore.iterator(); iter.hasNext();) {
						String[] ignoreEnv = (String[])iter.next();
						if ((ignoreEnv[0].equals(osList[i]) && ignoreEnv[1].equals(archList[j])) ||
							(ignoreEnv[1].equals(archList[j]) && ignoreEnv[2].equals(wsList[k])) ||
							(ignoreEnv[0].equals(osList[i]) && ignoreEnv[2].equals(wsList[k]))) {
							find=true;
							break;
						}
					}
					if (!find) {
						Dictionary d = new Hashtable(3);
						d.put("osgi.os", osList[i]);
						d.put("osgi.arch", archList[j]);
						d.put("osgi.ws", wsList[k]);
						if (filter.match(d)) {
							addOS(osList[i]);
							addArch(archList[j]);
							addWS(wsList[k]);
						}
					}
				}
			}
		}
		// If no known value satisfied the filter, the bundle targets no known platform and is
		// marked ERROR.
		if (filter.toString() != null && getOS() == null && getArch() == null && getWS() == null) {		
			setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", Messages
					.bind(Messages.PluginModel_UnsupportedPlatformsInPlatformFilter, new String[] {
							filter.toString(), pluginId + "_" + pluginVersion })));
		}
	}

	/**
	 * Builds a comma-separated list without repeats. For example, adding win32, linux and win32
	 * gives "win32,linux".
	 */
	private void addOS(String addOS) {
		if (os == null)
			os = addOS;
		else if ((","+os+",").indexOf(","+addOS+",") >= 0)
			return;
		else
			os = os + "," + addOS;
	}

	private void addArch(String addArch) {
		if (arch == null)
			arch = addArch;
		else if ((","+arch+",").indexOf(","+addArch+",") >= 0)
			return;
		else
			arch = arch + "," + addArch;
	}

	private void addWS(String addWS) {
		if (ws == null)
			ws = addWS;
		else if ((","+ws+",").indexOf(","+addWS+",") >= 0)
			return;
		else
			ws = ws + "," + addWS;
	}
	
	/**
	 * Process the plugin XML and save any information found.
	 * 
	 * @throws IOException Problem reading the file.
	 */
	private void processPluginManifest(InputStream manifestStream) throws IOException {
		try {
	        parse(manifestStream);
		} catch (SAXException e) {
		    setStatus(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", IStatus.OK, Messages.PluginModel_ParserException, e));
		}
	}
	
	/**
	 * Processes the XML and stores results. 
	 * 
	 * @param in					XML stream to process
	 * @throws SAXException			Problem while parsing
	 * @throws IOException			Problem reading the stream
	 */
	public synchronized void parse(InputStream in) throws SAXException, IOException {
		// This model itself is the SAX handler, so parsing fills its fields through startElement.
		getParser().parse( new InputSource(in), this);
	}
 
    /**
	 * Called at the beginning of each element.  Handles header and dependency information.
	 * 
     * @param uri				Namespace URI
     * @param localName			Local tag name
     * @param qName				Qualified tag name
     * @param attributes		Attributes associated with this tag
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String tag = localName.trim();
		// Only the first plugin or fragment element supplies the id, version and host. Tag names
		// are matched case-insensitively.
		if (!idVersionFound && (tag.equalsIgnoreCase(PLUGIN) || tag.equalsIgnoreCase(FRAGMENT))) {
			pluginId = attributes.getValue(ID);
			pluginVersion = attributes.getValue(VERSION);
			if(tag.equalsIgnoreCase(FRAGMENT))
				fragmentHost = attributes.getValue(FRAGMENT_HOST_ID);
			idVersionFound = true;
		}
		else {
			// An import element with any optional attribute, even optional="false", is skipped.
			// Version ranges are not read here, so the version is always "".
			if (tag.equalsIgnoreCase(IMPORT)) {
				//only process the plugin if it is not optional
				if ( (attributes.getValue(PLUGIN) != null) &&
					 (attributes.getValue(OPTIONAL) == null) )
					requiredPlugins.add(new Reference(attributes.getValue(PLUGIN),""));
			} else {
				// In a plugin.xml manifest, any extension or extension-point marks the plugin as a
				// singleton.
				if ( (tag.equalsIgnoreCase(EXTENSION)) || (tag.equalsIgnoreCase(EXTENSION_POINT)) ) {
					isSingleton = true;
				}			
			}
		}
	}

	/**
	 * Returns the id of this plugin/fragment. 
	 * 
	 * @return	Plugin id if found, null otherwise.
	 */
	public String getId() {
		return pluginId;
	}
	
	/**
	 * Returns the version of this plugin/fragment.
	 * 
	 * @return	Plugin version if found, null otherwise.
	 */
	public String getVersion() {
		return pluginVersion;
	}

	/**
	 * Returns all dependencies for this plugin/fragment.
	 *  
	 * @return	Ids and versions this plugin/fragment depends on, or an empty array if none were found. 
	 */
	public Reference[] getDependencies() {
		// Element order follows HashSet iteration, not declaration order.
		Reference[] deps = new Reference[requiredPlugins.size()];
		requiredPlugins.toArray(deps);
		return deps;
	}
	
	/**
	 * Return the list of operating systems or <code>null</code> if it is applicable to all operating systems. 
	 */
	public String getOS() {
		return os;
	}

	/**
	 * Return the list of architectures or <code>null</code> if it is applicable to all architectures. 
	 */
	public String getArch() {
		return arch;
	}

	/**
	 * Return the list of window systems or <code>null</code> if it is applicable to all window systems. 
	 */
	public String getWS() {
		return ws;
	}

	/**
	 * Returns <code>true</code> if this model is a fragment. 
	 */
	public boolean isFragment() {
		// An empty host string does not count as a fragment.
		if(fragmentHost != null && fragmentHost.length() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Return the host plugin id if this model is a fragment. Return <code>null</code> if this is not a fragment.
	 */
	public String getFragmentHost() {
		return fragmentHost;
	}
	
	/*
	 * Equinox check: if org.eclipse.equinox.launcher then it is singleton
	 */
	public boolean isSingleton() {
		// The launcher reports as a singleton regardless of what its manifest says.
		if(pluginId != null && pluginId.equals("org.eclipse.equinox.launcher")){ //$NON-NLS-1$
			return true;
		}
		return isSingleton;
	}
}
