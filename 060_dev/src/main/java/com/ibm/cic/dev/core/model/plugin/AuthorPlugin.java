/*
 * Gathers what is needed to generate a plugin: manifest headers, required bundles, properties and
 * extension points. toElement builds the plugin element, writeManifest writes META-INF/MANIFEST.MF
 * and writePluginProperties writes plugin.properties. Each works from the current field values, so
 * setters and add calls must come before the writes. Extension points from createExtensionPoint
 * are kept and serialized in creation order.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthorPlugin implements IAuthorPlugin {

	private static final String EQ = "="; //$NON-NLS-1$

	private static final String PLUGIN_PROPERTIES = "plugin.properties"; //$NON-NLS-1$

	private static final String SP = " "; //$NON-NLS-1$

	private static final String COMMA = ","; //$NON-NLS-1$

	private static final String MANIFEST_MF = "MANIFEST.MF"; //$NON-NLS-1$

	private static final String META_INF = "META-INF"; //$NON-NLS-1$

	/**
	 * Key/value pairs for plugin.properties. Being a HashMap, it writes lines in no fixed order,
	 * and a repeated name keeps the last value.
	 */
	private HashMap fProperties;

	/**
	 * Bundle ids for Require-Bundle, kept in insertion order with duplicates.
	 */
	private ArrayList fDependencies;

	private static final String BUNDLE_LOCALIZATION_PLUGIN = "Bundle-Localization: plugin"; //$NON-NLS-1$

	private static final String SINGLETON_TRUE = ";singleton:=true"; //$NON-NLS-1$

	private static final String BUNDLE_VENDOR = "Bundle-Vendor: "; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "Bundle-Name: "; //$NON-NLS-1$

	private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName: "; //$NON-NLS-1$

	private static final String BUNDLE_VERSION = "Bundle-Version: "; //$NON-NLS-1$

	private static final String REQUIRE_BUNDLE = "Require-Bundle: "; //$NON-NLS-1$

	private ArrayList fDOMChildren = new ArrayList();

	private String fId;
	private String fVer;
	private String fName;
	private String fVendor;

	/**
	 * Manifest lines end with a bare line feed, whatever the platform separator.
	 */
	private static char LF = '\n';
	private static final String MF_VER = "Manifest-Version: 1.0"; //$NON-NLS-1$

	private static final String BUNDLE_MF_VER = "Bundle-ManifestVersion: 2"; //$NON-NLS-1$

	public AuthorPlugin() {
		this.fProperties = new HashMap();
		this.fDependencies = new ArrayList();
		initDefaults();
	}

	/**
	 * Only version and vendor get defaults here; id and name have none and must be set before
	 * writeManifest.
	 */
	private void initDefaults() {
		this.fVer = "1.0.0.qualifier"; //$NON-NLS-1$
		this.fVendor = "ExampleCorp"; //$NON-NLS-1$
	}

	public IAuthorExtensionPoint createExtensionPoint(String point) {
		AuthorExtensionPoint ext = new AuthorExtensionPoint(point);
		fDOMChildren.add(ext);
		return ext;
	}

	public Element toElement(Document document) {
		Element el = document.createElement(ELEMENT_PLUGIN);

		Iterator iter = fDOMChildren.iterator();
		while (iter.hasNext()) {
			IDOMSerializable ser = (IDOMSerializable) iter.next();
			Element child = ser.toElement(document);
			el.appendChild(child);
		}

		// Also makes the element the document root. DOM allows only one root, so the document must
		// not already have one.
		document.appendChild(el);
		return el;
	}

	public void setId(String id) {
		this.fId = id;
	}

	public void setName(String pluginName) {
		this.fName = pluginName;
	}

	public void setVendor(String vendor) {
		this.fVendor = vendor;
	}

	public void setVersion(String version) {
		this.fVer = version;
	}

	public void writeManifest(File pluginRoot) throws CoreException {
		File mfDir = new File(pluginRoot, META_INF);
		// Creates only the single META-INF level; pluginRoot itself must already exist.
		if (!mfDir.exists()) {
			mfDir.mkdir();
		}
		File mf = new File(mfDir, MANIFEST_MF);
		PrintWriter writer = null;
		try {
			// The writer is opened with auto-flush through the LATIN1 encoding writer.
			writer = new PrintWriter(Encodings.LATIN1.writer(mf), true);
			writer.print(MF_VER);
			writer.print(LF);
			writer.print(BUNDLE_MF_VER);
			writer.print(LF);

			writer.print(BUNDLE_VERSION);
			writer.print(fVer);
			writer.print(LF);

			writer.print(BUNDLE_SYMBOLIC_NAME);
			writer.print(fId);
			// The singleton directive is always added, so id a.b gives "Bundle-SymbolicName:
			// a.b;singleton:=true".
			writer.print(SINGLETON_TRUE);
			writer.print(LF);

			writer.print(BUNDLE_NAME);
			writer.print(fName);
			writer.print(LF);

			// Points localization at "plugin", the base name of the file that
			// writePluginProperties produces.
			writer.print(BUNDLE_LOCALIZATION_PLUGIN);
			writer.print(LF);

			writer.print(BUNDLE_VENDOR);
			writer.print(fVendor);
			writer.print(LF);

			// With no dependencies the header is left out. Otherwise ids are joined by a comma, a
			// line feed and a space, so each continuation line starts with a space; a and b give
			// "Require-Bundle: a,\n b". Nothing follows the last id.
			if (fDependencies.size() > 0) {
				writer.print(REQUIRE_BUNDLE);
				Iterator iter = fDependencies.iterator();
				while (iter.hasNext()) {
					String id = (String) iter.next();
					writer.print(id);
					if (iter.hasNext()) {
						writer.print(COMMA);
						writer.print(LF);
						writer.print(SP);
					}
				}
			}

			writer.flush();
		} catch (FileNotFoundException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", 0, Messages.AuthorPlugin_err_writing_manifest, e)); //$NON-NLS-1$
		} finally {
			// Runs whether writing succeeded or failed.
			FileUtil.close(writer);
		}
	}

	public void addPluginPropertyValue(String name, String value) {
		fProperties.put(name, value);
	}

	public void writePluginProperties(File pluginRoot) throws CoreException {
		File props = new File(pluginRoot, PLUGIN_PROPERTIES);
		PrintWriter writer = null;
		try {
			// Unlike the manifest writer, this one does not auto-flush, so the explicit flush
			// carries the output.
			writer = new PrintWriter(Encodings.LATIN1.writer(props));
			Iterator iter = fProperties.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				StringBuffer lineBuf = new StringBuffer();
				lineBuf.append(key).append(EQ);
				String val = (String) fProperties.get(key);
				// A null value gives a line "key=" with nothing after the sign.
				if (val != null) {
					lineBuf.append(val);
				}
				writer.println(lineBuf.toString());
			}
			writer.flush();
		} catch (FileNotFoundException e) {
			throw new CoreException(
				new Status(
					IStatus.ERROR,
					"com.ibm.cic.dev.core", //$NON-NLS-1$
					0,
					Messages.AuthorPlugin_err_writing_plugin_props,
					e));
		} finally {
			FileUtil.close(writer);
		}
	}

	public void addDependency(String pluginId) {
		fDependencies.add(pluginId);
	}

}
