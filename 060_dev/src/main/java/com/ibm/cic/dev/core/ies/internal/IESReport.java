/*
 * Loads a build report XML document from a URI and keeps its summary. This covers the overall
 * severity, the raw metadata and artifact composite repository strings, and one ComponentT per
 * componentBuild element with its features and bundles. All parsing happens in the constructor, so
 * a constructed report is already filled in and the getters only return stored values.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.net.DownloadQueue;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IESReport {
	/**
	 * Prefix marking a URI to be opened as a local file instead of being fetched as a URL.
	 */
	private final static String FILE = "file:"; //$NON-NLS-1$
	
	private final static String VERSION = "version"; //$NON-NLS-1$
	private final static String BUNDLE = "bundle"; //$NON-NLS-1$
	private final static String FEATURE = "feature"; //$NON-NLS-1$
	private final static String METADATA  = "metadata"; //$NON-NLS-1$
	private final static String LABEL = "label"; //$NON-NLS-1$
	private final static String ID = "id"; //$NON-NLS-1$
	private final static String COMPONENT_BUILD = "componentBuild"; //$NON-NLS-1$
	private final static String ARTIFACT_COMPOSITE = "artifactComposite"; //$NON-NLS-1$
	private final static String METADATA_COMPOSITE = "metadataComposite"; //$NON-NLS-1$
	private final static String STATUS = "status"; //$NON-NLS-1$
	private final static String BUILD_REPORT = "BuildReport"; //$NON-NLS-1$
	private URI fFile;
	private int fStatus;
	private String fMetaComp;
	private String fArtComp;
	private ArrayList fComps;

	
	
	public IESReport(URI f) throws CoreException {
		fFile = f;
		fComps = new ArrayList();
		read();
	}
	
	/**
	 * Returns a File for a URI whose text starts with "file:" and the URI's URL otherwise; read
	 * picks the stream source by the returned type. Either conversion can throw for unusual URIs,
	 * and read wraps that as a CoreException.
	 */
	private Object decodeURI(URI uri) throws MalformedURLException {
		if(uri.toString().startsWith(FILE)) {
			return new File(uri);
		}
		return uri.toURL();
	}
	
	private void read() throws CoreException {
		InputStream in = null;
		try {
			Object input = decodeURI(fFile);
			if(input instanceof File) {
				in = new FileInputStream((File) input);
			}else {
				in = DownloadQueue.getInstance().synchronousGetStream(((URL) input).toString());
			}
			Document doc = XMLUtility.readDocument(in);
			NodeList l = doc.getElementsByTagName(BUILD_REPORT);
			// Only the first BuildReport element is used; when there is none, root is null and the
			// resulting failure in buildReportElement is caught below as a read error.
			Element root = (Element) l.item(0);
			buildReportElement(root);
		}catch(Exception e) {
			e.printStackTrace();
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind("Unable to read report file {0}", fFile.toString()), e);
			throw new CoreException(err);
		}finally {
			// Runs on success and on failure; a failure while closing is ignored so it cannot
			// replace the original error.
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
	}

	private void buildReportElement(Element build) {
		String status = build.getAttribute(STATUS);
		// OpUtils maps the status attribute text to an IStatus severity.
		fStatus = OpUtils.getSeverity(status);
		fMetaComp = build.getAttribute(METADATA_COMPOSITE);
		fArtComp = build.getAttribute(ARTIFACT_COMPOSITE);
		// getElementsByTagName matches descendants at any depth, so componentBuild elements nested
		// further down are read too, in document order.
		NodeList comps =build.getElementsByTagName(COMPONENT_BUILD);
		for(int i = 0; i < comps.getLength(); i++) {
			componentBuildElement((Element) comps.item(i));
		}
		
	}

	private void componentBuildElement(Element comp) {
		String id = comp.getAttribute(ID);
		String label  = comp.getAttribute(LABEL);
		String meta = comp.getAttribute(METADATA);
		ComponentT c_t = new ComponentT(id);
		c_t.setLabel(label);
		c_t.setOutput(meta);
		// Features and bundles are likewise taken at any depth under the component; the component
		// is appended to the list only after all of them are added.
		NodeList features = comp.getElementsByTagName(FEATURE);
		for(int i = 0; i < features.getLength(); i++) {
			featureElement(c_t, (Element)features.item(i));
		}
		NodeList bundles = comp.getElementsByTagName(BUNDLE);
		for(int i = 0; i < bundles.getLength(); i++) {
			bundleElement(c_t, (Element)bundles.item(i));
		}
		fComps.add(c_t);
	}

	private void featureElement(ComponentT comp, Element feature) {
		String id = feature.getAttribute(ID);
		String ver = feature.getAttribute(VERSION);
		comp.addFeature(id, ver);
	}

	private void bundleElement(ComponentT comp, Element bundle) {
		String id = bundle.getAttribute(ID);
		String ver = bundle.getAttribute(VERSION);
		comp.addBundle(id, ver);
	}

	public int getStatus() {
		return fStatus;
	}

	public String getRawArtifactRepoStr() {
		return fArtComp;
	}

	public String getRawMetadataRepoStr() {
		return fMetaComp;
	}

	/**
	 * Builds a new array on each call, in the order the components appear in the file.
	 */
	public ComponentT[] getComponents() {
		return (ComponentT[]) fComps.toArray(new ComponentT[fComps.size()]);
	}
	
	
}
