/*
 * Holds the list of content sources shown to the user, saves the non-service ones to an XML file
 * and loads them back, and opens them all. read parses one Source element per saved source and may
 * append one extra source when a preference is set; openSources then opens each source and drops
 * those left without a repository. addContentSource skips a source already in the list, using
 * ContentSource equality, which compares repositories.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.ros.ui.model.IContentModel;
import com.ibm.cic.ros.ui.model.IContentSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentModel implements IContentModel {

	private static final String ELEMENT_ROOT = "ContentModel"; //$NON-NLS-1$
	private static final String ELEMENT_SOURCE = "Source";     //$NON-NLS-1$

	private final ArrayList fSources;
	public ContentModel() {
		fSources = new ArrayList();
	}

	public IContentSource[] getSources() {
		IContentSource[] ret = new IContentSource[fSources.size()];
		ret = (IContentSource[]) fSources.toArray(ret);
		return ret;
	}

	public void read(File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DTDs, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(f);
			Element root = doc.getDocumentElement();
			if (root != null) {
				// getElementsByTagName matches Source elements at any depth below the root, in
				// document order; the list is appended to, not cleared, so reading twice adds the
				// sources again.
				NodeList list = root.getElementsByTagName(ELEMENT_SOURCE);
				for (int i = 0; i < list.getLength(); i++) {
					Node n = list.item(i);
					ContentSource source = new ContentSource();
					source.fromElement((Element) n);
					fSources.add(source);
				}
			}
			// The extra source is added only when the boolean preference stored under this key is
			// true, and it always goes after the file's sources.
			if (CicPreferenceManager.getInstance().getBoolean(
					ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key())) {
				PPAContentSource ppa = new PPAContentSource();
				fSources.add(ppa);
			}
		} catch (Exception e) {
			// Any parse or I/O failure is logged and swallowed; sources added before the failure
			// stay in the list.
			ROSAuthorUI.logException(e, true);
		}
	}

	public void write(File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement(ELEMENT_ROOT);
			doc.appendChild(root);

			// service sources are not saved
			for (Iterator iter = fSources.iterator(); iter.hasNext();) {
				IContentSource src = (IContentSource) iter.next();
				if (!src.isService()) {
					Element el = doc.createElement(ELEMENT_SOURCE);
					// store may return null, in which case that source is left out of the file.
					el = src.store(el);
					if (el != null) {
						root.appendChild(el);
					}
				}
			}

			TransformerFactory xfactory = TransformerFactory.newInstance();
			Transformer xform = xfactory.newTransformer();
			xform.transform(new DOMSource(doc), new StreamResult(f));
		} catch (Exception e) {
			ROSAuthorUI.logException(e, true);
		}
	}

	public IStatus openSources(IProgressMonitor monitor) {
		
		monitor.beginTask(Messages.ContentModel_taskNameOpen, fSources.size() + 1);
		
		try {
			// Each source gets one unit of the fSources.size() + 1 total, and cancellation stops
			// opening the sources not yet reached.
			for (Iterator iter = fSources.iterator(); iter.hasNext() && !monitor.isCanceled();) {
				IContentSource src = (IContentSource) iter.next();
				SubProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				src.open(sub);
			}
			// Any source still without a repository after the loop, such as one whose open failed
			// or that was not reached before cancellation, is removed here.
			for (Iterator iter = fSources.iterator(); iter.hasNext();) {
				IContentSource src = (IContentSource) iter.next();
				if (src.getRepository() == null) {
					iter.remove();
				}
			}
		} finally {
			monitor.done();
		}
		// OK is returned even when sources failed to open; such failures show up only as removed
		// sources.
		return Status.OK_STATUS;
	}
	public IContentSource addContentSource(IRepository repo) {
		ContentSource src = new ContentSource(repo);
		return addContentSource(src);
	}

	public IContentSource addContentSource(IContentSource src) {
		// Because ContentSource equality compares repositories, two sources that both lack a
		// repository count as equal here.
		if (!fSources.contains(src)) {
			fSources.add(src);
		}
		return src;
	}

	public void removeContentSource(IContentSource src) {
		fSources.remove(src);
	}
}
