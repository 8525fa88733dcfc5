package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.utils.DependsOnUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The stack of installed maintenance packages, kept as NIFStack.xml in the backup repository:
 * &lt;nifstack&gt;&lt;package name="..." .../&gt;...&lt;/nifstack&gt;, oldest first. One stack
 * is open per JVM.
 */
public class NIFStack
{
  public static boolean isOpen()
  {
    return m_fseStack != null;
  }

  /**
   * Opens NIFStack.xml in the backup repository directory; a missing file gives an empty stack.
   */
  public static void open(FileSystemEntry fseBackupRepository, InstallToolkitBridge itb)
    throws IOException, ParserConfigurationException, SAXException
  {
    FileSystemEntry fse = new FileSystemEntry(fseBackupRepository.getURI(), S_STACK_FILE, itb);
    if (fse.exists())
    {
      m_document = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fse).getDocument();
    }
    else
    {
      m_document = SimpleXMLParser.createNewDocument();
      SimpleXMLParser.addNestedElement(S_ROOT, null, null, m_document);
    }
    m_fseStack = fse;
  }

  /**
   * Removes the named package from the stack and saves the stack.
   */
  public static void remove(String sNIFPackageName) throws IOException
  {
    NIFPackageEntry npe = getElementWithThisNIFPackageName(sNIFPackageName);
    if (npe != null)
    {
      npe.getElement().getParentNode().removeChild(npe.getElement());
      XMLUtils.saveDocument(m_document, m_fseStack);
    }
  }

  /**
   * The package of this name, or null if the stack is not open or has none.
   */
  public static NIFPackageEntry getElementWithThisNIFPackageName(String sNIFPackageName)
  {
    Vector v = getAllElements();
    for (int i = 0; i < v.size(); i++)
    {
      NIFPackageEntry npe = (NIFPackageEntry)v.get(i);
      if (sNIFPackageName.equals(npe.getNIFPackageName()))
        return npe;
    }
    return null;
  }

  /**
   * The packages whose "dependson" param (";"-separated depends-on pairs) has a pair for this
   * payload id that accepts this pak version.
   */
  public static Vector findFeaturePackDependenciesOnThisPayloadidAndPakversion(String sPayloadid, String sPakversion)
  {
    Vector vReturn = new Vector();
    Vector v = getAllElements();
    for (int i = 0; i < v.size(); i++)
    {
      NIFPackageEntry npe = (NIFPackageEntry)v.get(i);
      String[] asDependsOn = StringUtils.convertStringToTokenArray(npe.getParamValue("dependson"), ";");
      for (int j = 0; j < asDependsOn.length; j++)
      {
        if (DependsOnUtils.getPayloadid(asDependsOn[j]).equals(sPayloadid) &&
            VersionUtils.isVersionAcceptableToTheseVersionParams(sPakversion, DependsOnUtils.getComparingString(asDependsOn[j])))
        {
          vReturn.add(npe);
          break;
        }
      }
    }
    return vReturn;
  }

  /**
   * All packages of the open stack, oldest first; empty if no stack is open.
   */
  public static Vector getAllElements()
  {
    Vector vReturn = new Vector();
    if (!isOpen())
      return vReturn;
    Vector vElements = SimpleXMLParser.getAllNamedChildNodes(m_document.getDocumentElement(), S_PACKAGE);
    for (int i = 0; i < vElements.size(); i++)
      vReturn.add(new NIFPackageEntry((Element)vElements.get(i)));
    return vReturn;
  }

  private static FileSystemEntry m_fseStack = null;
  private static Document m_document = null;

  private static final String S_STACK_FILE = "NIFStack.xml";
  private static final String S_ROOT = "nifstack";
  private static final String S_PACKAGE = "package";
}
