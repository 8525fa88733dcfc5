/*
 * Moves DOM documents between FileSystemEntry files and memory: one method reads and parses an
 * entry, the other serializes a document back into one. Each opens its stream from the entry and
 * closes it in a finally block, so the file is released even when parsing or transforming throws.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtils
{
  public static SimpleXMLParser getSimpleXMLParserFromFileSystemEntry(FileSystemEntry fse)
    throws IOException, ParserConfigurationException, SAXException
  {
    InputStream is = fse.getInputStream();
    try
    {
      return new SimpleXMLParser(is);
    }
    finally
    {
      // Closing here is safe for the caller because the returned parser keeps only the document
      // already built and never reads the stream again.
      is.close();
    }
  }

  /**
   * Writes the document to the entry as UTF-8, creating its parent directory if needed.
   */
  public static void saveDocument(Document document, FileSystemEntry fse) throws IOException
  {
    FileSystemEntry fseParent = fse.getParent();
    if (fseParent != null && !fseParent.exists())
      fseParent.mkdirs();
    OutputStream os = fse.getOutputStream();
    try
    {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(document), new StreamResult(os));
    }
    catch (TransformerException e)
    {
      // Transformer failures are rethrown as IOException with the cause kept, so callers handle a
      // single checked exception type.
      throw new IOException(e.getMessage(), e);
    }
    finally
    {
      os.close();
    }
  }
}
