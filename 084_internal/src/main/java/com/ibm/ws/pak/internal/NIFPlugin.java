package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base of all engine plug-ins. A plug-in is defined by an element of a metadata document:
 * <pre>
 *   &lt;macroresolver id="..." class="fully.qualified.Class"&gt;
 *     &lt;param name="..." value="..."/&gt;
 *   &lt;/macroresolver&gt;
 * </pre>
 * A param may appear more than once; its values are kept in document order. Before a plug-in
 * gets its params, NIFPluginParamOverridePlugin may alter them.
 */
public abstract class NIFPlugin
{
  /**
   * Creates one plug-in for each element at sPath ("root/child/...", the first name being the
   * document element) of documentThis.
   */
  public static NIFPlugin[] createPlugins(Document documentThis, String sPath, InstallToolkitBridge itb)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    String[] asPath = StringUtils.convertStringToTokenArray(sPath, "/");
    Element elementRoot = documentThis.getDocumentElement();
    if (asPath.length == 0 || !elementRoot.getNodeName().equals(asPath[0]))
      return new NIFPlugin[0];
    Vector vElements = new Vector();
    vElements.add(elementRoot);
    for (int i = 1; i < asPath.length; i++)
      vElements = getNamedChildren(vElements, asPath[i]);
    return createPluginsFromElements(vElements, documentThis, itb);
  }

  /**
   * Creates the child plug-ins of nifpParent: one for each child element of the document element
   * of the file at sRelativePath under the metadata directory. A null path gives no plug-ins.
   */
  public static NIFPlugin[] createChildPlugins(NIFPlugin nifpParent, String sRelativePath, InstallToolkitBridge itb)
    throws IOException, ParserConfigurationException, SAXException,
           InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    if (sRelativePath == null)
      return new NIFPlugin[0];
    FileSystemEntry fse = new FileSystemEntry(NIFConstants.getMetadataDirectoryURI(itb), sRelativePath, itb);
    Document documentChildren = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fse).getDocument();
    return createPluginsFromElements(SimpleXMLParser.getChildElements(documentChildren.getDocumentElement()), documentChildren, itb);
  }

  public String getID()
  {
    return m_sID;
  }

  /**
   * First value of the param, or null if it has none.
   */
  public String getParamValue(String sName)
  {
    String[] asValues = getParamValues(sName);
    return asValues.length == 0 ? null : asValues[0];
  }

  /**
   * All values of the param in document order; an empty array if it has none.
   */
  public String[] getParamValues(String sName)
  {
    Vector vValues = (Vector)m_hashtableParams.get(sName);
    if (vValues == null)
      return new String[0];
    return (String[])vValues.toArray(new String[vValues.size()]);
  }

  /**
   * The values of the param, each split at ";", or null if the param is not given.
   */
  public String[] getListOfParamValues(String sName)
  {
    if (!m_hashtableParams.containsKey(sName))
      return null;
    Vector vList = new Vector();
    String[] asValues = getParamValues(sName);
    for (int i = 0; i < asValues.length; i++)
      vList.addAll(StringUtils.convertStringToTokenVector(asValues[i], ";"));
    return (String[])vList.toArray(new String[vList.size()]);
  }

  public InstallToolkitBridge getInstallToolkitBridge()
  {
    return m_itb;
  }

  /**
   * The metadata document this plug-in was defined in.
   */
  public Document getPluginDefinitionDocument()
  {
    return m_documentDefinition;
  }

  protected abstract String[] getRequiredParams();

  protected abstract String[] getOptionalParams();

  private static Vector getNamedChildren(Vector vParents, String sName)
  {
    Vector vReturn = new Vector();
    for (int i = 0; i < vParents.size(); i++)
      vReturn.addAll(SimpleXMLParser.getAllNamedChildNodes((Node)vParents.get(i), sName));
    return vReturn;
  }

  private static NIFPlugin[] createPluginsFromElements(Vector vElements, Document documentThis, InstallToolkitBridge itb)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    NIFPlugin[] anifp = new NIFPlugin[vElements.size()];
    for (int i = 0; i < anifp.length; i++)
      anifp[i] = createPlugin((Element)vElements.get(i), documentThis, itb);
    return anifp;
  }

  private static NIFPlugin createPlugin(Element elementThis, Document documentThis, InstallToolkitBridge itb)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    String sClass = elementThis.getAttribute(S_CLASS_ATTRIBUTE);
    Object objectThis = Class.forName(sClass).newInstance();
    if (!(objectThis instanceof NIFPlugin))
      throw new InstantiationException(sClass + " is not a NIFPlugin");
    NIFPlugin nifp = (NIFPlugin)objectThis;
    nifp.m_sID = elementThis.getAttribute(S_ID_ATTRIBUTE).length() > 0 ? elementThis.getAttribute(S_ID_ATTRIBUTE) : sClass;

    Hashtable hashtableParams = new Hashtable();
    Vector vParams = SimpleXMLParser.getAllNamedChildNodes(elementThis, S_PARAM_ELEMENT);
    for (int i = 0; i < vParams.size(); i++)
    {
      Element elementParam = (Element)vParams.get(i);
      String sName = elementParam.getAttribute(S_NAME_ATTRIBUTE);
      String sValue = elementParam.hasAttribute(S_VALUE_ATTRIBUTE) ? elementParam.getAttribute(S_VALUE_ATTRIBUTE) : elementParam.getTextContent();
      Vector vValues = (Vector)hashtableParams.get(sName);
      if (vValues == null)
      {
        vValues = new Vector();
        hashtableParams.put(sName, vValues);
      }
      vValues.add(sValue);
    }
    hashtableParams = NIFPluginParamOverridePlugin.overrideParamsIfInstructed(nifp.m_sID, hashtableParams, null);

    String[] asRequired = nifp.getRequiredParams();
    for (int i = 0; i < asRequired.length; i++)
    {
      if (!hashtableParams.containsKey(asRequired[i]))
        throw new InstantiationException(nifp.m_sID + ": required param missing: " + asRequired[i]);
    }
    nifp.m_hashtableParams = hashtableParams;
    nifp.m_itb = itb;
    nifp.m_documentDefinition = documentThis;
    return nifp;
  }

  private String m_sID = null;
  private Hashtable m_hashtableParams = new Hashtable();
  private InstallToolkitBridge m_itb = null;
  private Document m_documentDefinition = null;

  private static final String S_CLASS_ATTRIBUTE = "class";
  private static final String S_ID_ATTRIBUTE = "id";
  private static final String S_PARAM_ELEMENT = "param";
  private static final String S_NAME_ATTRIBUTE = "name";
  private static final String S_VALUE_ATTRIBUTE = "value";
}
