/*
 * Turns an XML artifact listing into relative artifact paths. read() parses the file and uses the
 * root's q attribute to choose one directory and one extension for the whole file. It then turns
 * every af element, found anywhere in document order, into a path such as plugins/a.b_1.0.jar.
 * getArtifacts() returns the collected paths, so read() must run first, and each further read()
 * appends the paths again.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.dev.core.XMLUtility;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ATOCFile {
	private static final String FEATURES = "features";
	private static final String PLUGINS = "plugins";
	private static final String NATIVE = "native";
	private static final String US= "_";
	private static final String SEP = "/";
	private static final String ZIP =  ".zip";
	private static final String JAR =  ".jar";

	private static final String FEATURE = "feature";
	private static final String PLUGIN = "plugin";
	private static final String ATTR_Q = "q";
	private static final String ATTR_V = "v";
	private static final String ATTR_ID = "id";
	private static final String AF = "af";
	
	private IFile fFile;
	private ArrayList fArtifacts;
	private String fType;
	private String fExt;

	public ATOCFile(IFile file) {
		fFile = file;
		fArtifacts = new ArrayList();
	}
	
	public void read() throws CoreException {
		Document doc = XMLUtility.readDocument(fFile);
		Element root = doc.getDocumentElement();
		// fType holds the raw q value only briefly; setExt replaces it with the directory name
		// before any path is built.
		fType = root.getAttribute(ATTR_Q);
		setExt(fType);
		NodeList list = doc.getElementsByTagName(AF);
		for (int i = 0; i < list.getLength(); i++) {
			Element af = (Element)list.item(i);
			af(af);
		}
	}

	private void setExt(String type) {
		if (FEATURE.equals(type)) {
			fType = FEATURES;
			fExt = JAR;
		}
		else if (PLUGIN.equals(type)) {
			fExt = JAR;
			fType = PLUGINS;
		}
		else {
			// Any other q value yields native/...zip paths, including the empty string that DOM
			// returns for a missing attribute.
			fExt = ZIP;
			fType = NATIVE;
		}
	}

	private void af(Element af) {
		String id = af.getAttribute(ATTR_ID);
		String ver = af.getAttribute(ATTR_V);
		StringBuffer path = new StringBuffer(fType);
		path.append(SEP).append(id).append(US).append(ver).append(fExt);
		fArtifacts.add(path.toString());
	}
	
	public String[] getArtifacts() {
		String[] ret = new String[fArtifacts.size()];
		ret = (String[]) fArtifacts.toArray(ret);
		return ret;
	}
}
