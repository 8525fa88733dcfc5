/*
 * Reads updatestatus.xml once, in the constructor, and answers every failure question from that
 * in-memory DOM; a missing file leaves the document null, and getEntries treats null as no
 * entries. Each query calls getEntries, which wraps every <package> element in a new
 * UpdateStatusEntry, so the queries always see the current document. resetUpdateStatusFile
 * replaces the document with an empty root and writes it back through the same FileSystemEntry.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.net.URI;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The update status file, updatestatus.xml in the backup repository: an &lt;updatestatus&gt;
 * element holding one &lt;package&gt; entry per package update, oldest first. A missing file
 * holds no entries.
 */
public class UpdateStatusFile {
    public static UpdateStatusFile getInstance(URI uriBackupRepository, InstallToolkitBridge itb)
            throws SAXException, IOException, ParserConfigurationException {
        // Only the repository location varies, and the file is parsed at once, so a malformed file
        // fails here with SAXException.
        return new UpdateStatusFile(new FileSystemEntry(uriBackupRepository, S_FILE_NAME, itb));
    }

    /**
     * True if the latest entry has a failed stage.
     */
    public boolean hasFailure() {
        Vector v = getEntries();
        // Only the newest entry counts: with entries A (failed) then B (no failed stage) this is
        // false, although getTheLastestFailedOne returns A. The isEmpty check keeps lastElement
        // from throwing on an empty Vector.
        return !v.isEmpty() && ((UpdateStatusEntry) v.lastElement()).getFailedStage() != null;
    }

    /**
     * The latest entry that has a failed stage, or null.
     */
    public UpdateStatusEntry getTheLastestFailedOne() {
        Vector v = getEntries();
        // Walks newest to oldest, so the first hit is the latest failure.
        for (int i = v.size() - 1; i >= 0; i--) {
            if (((UpdateStatusEntry) v.get(i)).getFailedStage() != null) {
                return (UpdateStatusEntry) v.get(i);
            }
        }
        return null;
    }

    public String getPackageNameOfTheLastestFailedOne() {
        UpdateStatusEntry use = getTheLastestFailedOne();
        return use == null ? null : use.getPackageName();
    }

    /**
     * Empties the file, so no failure is recorded any more.
     */
    public void resetUpdateStatusFile(InstallToolkitBridge itb) throws IOException, ParserConfigurationException {
        // The fresh document replaces the parsed one, so later queries on this object see no
        // entries without rereading the file.
        m_document = SimpleXMLParser.createNewDocument();
        SimpleXMLParser.addNestedElement(S_ROOT, null, null, m_document);
        XMLUtils.saveDocument(m_document, m_fse);
    }

    private UpdateStatusFile(FileSystemEntry fse) throws SAXException, IOException, ParserConfigurationException {
        m_fse = fse;
        if (fse.exists()) {
            m_document = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fse).getDocument();
        }
    }

    private Vector getEntries() {
        Vector v = new Vector();
        if (m_document != null) {
            Vector vElements = SimpleXMLParser.getAllNamedChildNodes(m_document.getDocumentElement(), "package");
            for (int i = 0; i < vElements.size(); i++) {
                v.add(new UpdateStatusEntry((Element) vElements.get(i)));
            }
        }
        return v;
    }

    private final FileSystemEntry m_fse;
    /**
     * Stays null when the file did not exist at construction, until resetUpdateStatusFile sets it.
     */
    private Document m_document = null;

    private static final String S_FILE_NAME = "updatestatus.xml";
    private static final String S_ROOT = "updatestatus";
}
