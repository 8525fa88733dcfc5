/*
 * Collects the data for an Eclipse plugin and writes it out in three forms: a plugin element tree
 * built from its extension points, a META-INF/MANIFEST.MF file built from id, name, version,
 * vendor and dependencies, and a plugin.properties file built from name-value pairs. Setters and
 * add methods only fill fields, and nothing is written until toElement, writeManifest or
 * writePluginProperties is called, so all values should be set first. Each write method opens its
 * file fresh and replaces any earlier content.
 */
package com.ibm.cic.author.core.model.plugin;

import com.ibm.cic.author.core.model.IDOMSerializable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthorPlugin implements IAuthorPlugin {

	/**
	 * Extension points made through createExtensionPoint, kept in creation order for toElement.
	 */
	private ArrayList fDOMChildren;
	private String fId;
	private String fVer;
	private String fName;
	private String fVendor;
	/**
	 * Maps each property name to its value; adding a name again replaces the earlier value.
	 */
	private HashMap fProperties;
	/**
	 * Plugin ids for the Require-Bundle header, in the order added; duplicates are kept.
	 */
	private ArrayList fDependencies;
	
	private static char LF = '\n';
	
	// Static strings
	private static final String MF_VER = "Manifest-Version: 1.0"; //$NON-NLS-1$
	private static final String BUNDLE_MF_VER = "Bundle-ManifestVersion: 2"; //$NON-NLS-1$
	private static final String BUNDLE_VERSION = "Bundle-Version: "; //$NON-NLS-1$
	private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName: "; //$NON-NLS-1$
	private static final String SINGLETON_TRUE = ";singleton:=true"; //$NON-NLS-1$
	private static final String BUNDLE_NAME = "Bundle-Name: "; //$NON-NLS-1$
	private static final String BUNDLE_LOCALIZATION_PLUGIN = "Bundle-Localization: plugin"; //$NON-NLS-1$
	private static final String BUNDLE_VENDOR = "Bundle-Vendor: "; //$NON-NLS-1$
	private static final String REQUIRE_BUNDLE = "Require-Bundle: "; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 */
	public AuthorPlugin() {
		super();
		
		fDOMChildren = new ArrayList();
		fProperties = new HashMap();
		fDependencies = new ArrayList();
		
		// Version and vendor start with defaults, so a manifest can be written even if their
		// setters are never called; id and name have no default.
		initDefaults();
	}

	private void initDefaults() {
		this.fVer = "1.0.0.qualifier"; //$NON-NLS-1$
		this.fVendor = "IBM"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#createExtensionPoint(java.lang.String)
	 */
	public IAuthorExtensionPoint createExtensionPoint(String point) {
		AuthorExtensionPoint ext = new AuthorExtensionPoint(point);
		// The point is kept by reference, so children the caller adds to the returned object after
		// this call still appear in the plugin element.
		fDOMChildren.add(ext);
		return ext;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {

		// Create the plugin element.
		Element el = document.createElement(ELEMENT_PLUGIN);

		// Add in the child elements
		Iterator iter = fDOMChildren.iterator();
		// Each extension point renders its own subtree. After the loop the plugin element becomes
		// the document root, so this should run once per document, because appending a second root
		// element makes appendChild throw a DOMException.
		while(iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element child = ser.toElement(document);
			el.appendChild(child);
		}
		
		// Finally, add the plugin element to the document. 
		document.appendChild(el);
		
		return el;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#setId(java.lang.String)
	 */
	public void setId(String id) {
		this.fId = id;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#setName(java.lang.String)
	 */
	public void setName(String pluginName) {
		this.fName = pluginName;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#setVendor(java.lang.String)
	 */
	public void setVendor(String vendor) {
		this.fVendor = vendor;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#setVersion(java.lang.String)
	 */
	public void setVersion(String version) {
		this.fVer = version;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#writeManifest(java.io.File)
	 */
	public void writeManifest(File pluginRoot) throws CoreException {
		// create the META-INF directory if it doesn't already exist.
		File mfDir = new File(pluginRoot, "META-INF"); //$NON-NLS-1$
		// Only the META-INF directory itself is created, so pluginRoot must already exist.
		if(!mfDir.exists()) {
			mfDir.mkdir();
		}
		File mf = new File(mfDir, "MANIFEST.MF"); //$NON-NLS-1$
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(mf);
			PrintWriter writer = new PrintWriter(fout, true);
			// Write out the manifest.
			writer.print(AuthorPlugin.MF_VER);
			writer.print(AuthorPlugin.LF);
			writer.print(AuthorPlugin.BUNDLE_MF_VER);
			writer.print(AuthorPlugin.LF);
			
			// Bundle-version
			writer.print(AuthorPlugin.BUNDLE_VERSION);
			// A null field prints as the text null, which is how PrintWriter.print renders a null
			// string. With the defaults this line reads Bundle-Version: 1.0.0.qualifier.
			writer.print(this.fVer);
			writer.print(AuthorPlugin.LF);

			// Bundle-SymbolicName
			writer.print(AuthorPlugin.BUNDLE_SYMBOLIC_NAME);
			writer.print(this.fId);
			// The singleton directive is always appended, so an id of a.b gives
			// Bundle-SymbolicName: a.b;singleton:=true.
			writer.print(AuthorPlugin.SINGLETON_TRUE);
			writer.print(AuthorPlugin.LF);
			
			// Bundle-Name
			writer.print(AuthorPlugin.BUNDLE_NAME);
			writer.print(this.fName);
			writer.print(AuthorPlugin.LF);
			
			// Bundle-Localization
			writer.print(AuthorPlugin.BUNDLE_LOCALIZATION_PLUGIN);
			writer.print(AuthorPlugin.LF);
			
			// Bundle-vendor
			writer.print(AuthorPlugin.BUNDLE_VENDOR);
			writer.print(this.fVendor);
			writer.print(AuthorPlugin.LF);
			
			// Add Require-Bundles if any entries in the list
			if(this.fDependencies.size() > 0) {
				writer.print(AuthorPlugin.REQUIRE_BUNDLE);
				Iterator iter = fDependencies.iterator();
				while(iter.hasNext()) {
					String id = (String) iter.next();
					writer.print(id);
					// Entries are joined by a comma, a line break and a leading space, the
					// manifest continuation form. Dependencies a and b give the line
					// Require-Bundle: a, followed by a line holding a space and b.
					if(iter.hasNext()) {
						writer.print(","); //$NON-NLS-1$
						writer.print(LF);
						writer.print(" "); //$NON-NLS-1$
					}
				}
			}
			
			// we're done!
			writer.close();
			writer = null;
		} catch (FileNotFoundException e) {
			// Only a failure to open the file is reported here, wrapped in a CoreException with
			// ERROR severity and the original exception as its cause.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.core", 0, "Error writing MANIFEST.MF file", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally {
			// The stream is closed again here so it is released even when writing throws; an
			// IOException from close is swallowed.
			if(fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					// ignore... nothing to do.
				}
				fout = null;
			}
			
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#addPluginPropertyValue(java.lang.String, java.lang.String)
	 */
	public void addPluginPropertyValue(String name, String value) {
		this.fProperties.put(name, value);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#writePluginProperties(java.io.File)
	 */
	public void writePluginProperties(File pluginRoot) throws CoreException {
		// create the plugin properties file. 
		File props = new File(pluginRoot, "plugin.properties"); //$NON-NLS-1$
		FileOutputStream fout = null;
		try {
			// Opening the stream replaces any existing plugin.properties in pluginRoot; unlike
			// writeManifest, this creates no directory.
			fout = new FileOutputStream(props);
			PrintWriter writer = new PrintWriter(fout);
			// grab all the keys
			Collection keys = this.fProperties.keySet();
			Iterator iter = keys.iterator();
			// HashMap iteration order is unspecified, so the lines come out in no fixed order.
			// Each line is key=value, or just key= when the value is null.
			while(iter.hasNext()) {
				String key = (String) iter.next();
				writer.print(key);
				writer.print("="); //$NON-NLS-1$
				String val = (String) this.fProperties.get(key);
				if (val != null) {
					writer.println(val);
				}
				else {
					writer.println();
				}
			}
			writer.close();
			writer = null;
		} 
		catch (FileNotFoundException e) {
			// Here, as in writeManifest, a file that cannot be opened is reported to the caller
			// as a CoreException.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.core", 0, "Error writing plugin.properties file", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally {
			if(fout != null) {
				try {
					fout.close();
					fout = null;
				}
				catch (IOException e) {
					// ignore. nothing to do.
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.plugin.IAuthorPlugin#addDependency(java.lang.String)
	 */
	public void addDependency(String pluginId) {
		this.fDependencies.add(pluginId);

	}
	

}
