/*
 * Lists the artifact file names of a metadata location by reading the toc.xml below its root URL
 * and adding the name attribute of each file element to the inherited file list, except names
 * ending in _SE.jar. read must run before the names are used. toURL turns a listed name back into
 * a full URL under the same root, which is how fetching code locates each artifact.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.common.core.downloads.TransferUtils;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TOCFile extends BaseMetadataListing {

    /**
     * Creates a listing over the toc.xml found below the given root URL.
     * 
     * @param reader
     * @param urlRoot
     * @param local indicate if this metadata listing is local or remote
     */
    public TOCFile(IPolicyReader reader, String urlRoot, boolean local) {
        super(reader, local);
        fRootURL = urlRoot;
    }

    /**
     * Both the toc.xml location and every artifact URL are built by appending one segment to this
     * root.
     */
    private final String fRootURL;

    public void read(IProgressMonitor monitor) throws CoreException {
        try {
            monitor = ProgressUtils.checkMonitor(monitor);
            String fileURL = DevCoreTools.appendURLSegment(fRootURL, "toc.xml"); //$NON-NLS-1$
            monitor.beginTask(Messages.bind(Messages.TOCFile_msgReading, fileURL), 1);

            InputStream in = TransferUtils.getValidatedStreamForURLDirectForFiles(new URL(fileURL), monitor);
            // With no stream the method returns without adding names or raising an error.
            if (in == null) {
                return;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs of a possibly remote file
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);
            NodeList list = doc.getElementsByTagName("file"); //$NON-NLS-1$
            for (int i = 0; i < list.getLength(); i++) {
                Element el = (Element) list.item(i);
                String name = el.getAttribute("name"); //$NON-NLS-1$
                if (name != null && !name.endsWith("_SE.jar")) { //$NON-NLS-1$
                    fFiles.add(name);
                }
            }
        } catch (CoreException c) {
            throw c;
        } catch (Exception e) {
            throw ExceptionUtils.wrapException(Messages.bind(Messages.TOCFile_errUnableToRead, fRootURL), e);
        } finally {
            monitor.done();
        }
    }

    /*
     * (non Javadoc)
     * @see com.ibm.cic.author.core.repo.IMetadataListing#toURL(java.lang.String)
     */
    public String toURL(String fileName) {
        return DevCoreTools.appendURLSegment(fRootURL, fileName);
    }

    /**
     * StandardSearchProvider.findOffering compares this root with repository location strings to
     * pick the repository that loads an offering.
     */
    public String getRoot() {
        return fRootURL;
    }
}
