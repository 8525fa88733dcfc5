/*
 * Reads feature.xml from a feature jar (a zip) and keeps four collections: plugin entries as
 * BundleUnits, includes entries as IncludedFeatures, and requires/import entries split into
 * required plugins and required features. All parsing happens in the constructor; after that the
 * object is only read through array getters and id lookups.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.FeatureDescription;
import com.ibm.cic.dev.p2.generator.internal.servu.IncludedFeature;
import com.ibm.cic.dev.p2.generator.internal.servu.PluginDescription;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeatureJar {
	private static final String MATCH = "match"; //$NON-NLS-1$
	private static final String PATCH = "patch"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String OPTIONAL = "optional"; //$NON-NLS-1$
	private static final String REQUIRES = "requires"; //$NON-NLS-1$
	private static final String INCLUDES = "includes"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String FEATURE = "feature"; //$NON-NLS-1$
	private static final String PLUGIN = "plugin"; //$NON-NLS-1$
	private static final String IMPORT = "import"; //$NON-NLS-1$
	private static final String FEATURE_XML = "feature.xml"; //$NON-NLS-1$

	/**
	 * BundleUnits in document order.
	 */
	private ArrayList fBundles = new ArrayList();
	private ArrayList fIncFeatures = new ArrayList();
	private ArrayList fReqBundles = new ArrayList();
	/**
	 * Keyed by feature id, so a later import of the same feature replaces an earlier one.
	 */
	private HashMap fReqFeature = new HashMap();

	public FeatureJar(File f) throws CoreException {
		Document doc = readFeatureXML(f);
		// getElementsByTagName searches the whole document, so plugin elements at any depth are
		// taken, not only direct children of the root.
		readBundles(doc.getElementsByTagName(PLUGIN));
		readIncludes(doc.getElementsByTagName(INCLUDES));
		readRequires(doc.getElementsByTagName(REQUIRES));
	}

	private void readBundles(NodeList bundles) {
		for (int i = 0; i < bundles.getLength(); i++) {
			Element e = (Element) bundles.item(i);
			String id = e.getAttribute(ID);
			String ver = e.getAttribute(VERSION);
			BundleUnit unit = new BundleUnit(id, ver);
			unit.setOptional(checkOptional(e));
			fBundles.add(unit);
		}
	}

	private void readIncludes(NodeList incFeatures) {
		for (int i = 0; i < incFeatures.getLength(); i++) {
			Element el = (Element) incFeatures.item(i);
			String id = el.getAttribute(ID);
			String version = el.getAttribute(VERSION);
			IncludedFeature inc = new IncludedFeature(id, version, checkOptional(el));
			fIncFeatures.add(inc);
		}
	}

	/**
	 * Only the exact value "true" makes an entry optional; a missing attribute reads as an empty
	 * string under DOM and gives false, as does "TRUE".
	 */
	private boolean checkOptional(Element el) {
		String optional = el.getAttribute(OPTIONAL);
		boolean bOptional = false;
		if (optional != null && TRUE.equals(optional)) {
			bOptional = true;
		}
		return bOptional;
	}

	private void readRequires(NodeList reqs) {
		for (int i = 0; i < reqs.getLength(); i++) {
			Element r = (Element) reqs.item(i);
			NodeList imports = r.getElementsByTagName(IMPORT);
			for (int j = 0; j < imports.getLength(); j++) {
				Element imp = (Element) imports.item(j);
				// An import with both a plugin and a feature attribute is recorded only as a
				// plugin requirement.
				String plug = imp.getAttribute(PLUGIN);
				String match = imp.getAttribute(MATCH);
				String feature = imp.getAttribute(FEATURE);
				String ver = imp.getAttribute(VERSION);
				// An import with neither attribute set is dropped.
				if (plug != null && plug.length() > 0) {
					PluginDescription desc = new PluginDescription();
					desc.setId(plug);
					desc.setVersion(ver);
					desc.setMatch(match);
					fReqBundles.add(desc);
				} else if (feature != null && feature.length() > 0) {
					FeatureDescription desc = new FeatureDescription();
					desc.setId(feature);
					desc.setVersion(ver);
					// Patch is true only for an exact "true" value.
					desc.setPatch(TRUE.equals(imp.getAttribute(PATCH)));
					fReqFeature.put(feature, desc);
				}
			}

		}
	}

	public IncludedFeature[] getIncludedFeatures() {
		return (IncludedFeature[]) fIncFeatures.toArray(new IncludedFeature[fIncFeatures.size()]);
	}

	/**
	 * @param f
	 * @return
	 * @throws CoreException
	 */
	private Document readFeatureXML(File f) throws CoreException {
		InputStream in = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(f);

			// The entry name must equal "feature.xml" exactly, so only a copy at the jar root is
			// read, and the first match is used.
			for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry e = (ZipEntry) entries.nextElement();
				if (e.getName().equals(FEATURE_XML)) {
					in = zf.getInputStream(e);
					Document d = XMLUtility.readDocument(in);
					return d;
				}
			}
		} catch (Exception e) {
			// A CoreException from parsing is rethrown as it is; any other failure is wrapped with
			// an error naming the jar.
			if (e instanceof CoreException) {
				e.fillInStackTrace();
				throw (CoreException) e;
			}
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.FeatureJar_errReadingJar, f.toString()), e));
		} finally {
			// Closing failures are ignored so they cannot hide the result or the exception already
			// on its way out.
			try {
				if (in != null) {
					FileUtility.safeStreamClose(in);
				}
				if (zf != null) {
					zf.close();
					zf = null;
				}
			} catch (Exception e) {
			}
		}
		// Reached when the jar has no feature.xml at its root.
		return null;
	}

	public BundleUnit[] getBundles() {
		return (BundleUnit[]) fBundles.toArray(new BundleUnit[fBundles.size()]);
	}

	public PluginDescription[] getRequiredBundles() {
		return (PluginDescription[]) fReqBundles.toArray(new PluginDescription[fReqBundles.size()]);
	}

	public FeatureDescription[] getRequiredFeatures() {
		// Order follows the map, not the document.
		return (FeatureDescription[]) fReqFeature.values().toArray(new FeatureDescription[fReqFeature.values().size()]);
	}

	@SuppressWarnings("boxing")
	public boolean isRequiredFeature(String id) {
		if (fReqFeature.get(id) != null) {
			return true;
		}
		return false;
	}

	public boolean isIncludedFeature(String id) {
		for (Iterator iter = fIncFeatures.iterator(); iter.hasNext();) {
			IncludedFeature inc = (IncludedFeature) iter.next();
			if (inc.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public IncludedFeature getIncludedFeature(String id) {
		for (Iterator iter = fIncFeatures.iterator(); iter.hasNext();) {
			IncludedFeature inc = (IncludedFeature) iter.next();
			if (inc.getId().equals(id)) {
				return inc;
			}
		}
		return null;
	}

	public boolean isRequiredBundle(String id) {
		for (Iterator iter = fReqBundles.iterator(); iter.hasNext();) {
			PluginDescription pd = (PluginDescription) iter.next();
			// Called on id, so id must not be null; entries with a null id just fail to match.
			if (id.equals(pd.getId())) {
				return true;
			}
		}
		return false;
	}

}
