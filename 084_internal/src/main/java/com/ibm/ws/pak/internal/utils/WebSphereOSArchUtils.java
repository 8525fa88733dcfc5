/*
 * Reports the OS and architecture either of the running JVM or of an installation, as a Platform
 * value that callers then test with matchOS and matchArch. The running system's values come from
 * the os.name and os.arch properties, reduced to short lower-case names. An installation's values
 * come from the attributes of its platform file's root element, read through URIUtils and
 * XMLUtils; when that file is absent, the running system's values are used instead. Both paths
 * pass the architecture through normalizeArch, so a stored "amd64" and a queried "x86_64" compare
 * equal.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The OS and architecture of the running system, or of an installation. An installation
 * records its own in properties/platform.xml as &lt;platform os="linux" arch="x86_64"/&gt;;
 * without that file it is taken to be the running system's.
 */
public class WebSphereOSArchUtils
{
  public static Platform getPlatform()
  {
    return new Platform(currentOS(), normalizeArch(System.getProperty("os.arch")));
  }

  public static Platform getPlatform(String sInstallLocation, InstallToolkitBridge itb)
    throws IOException, URISyntaxException, ParserConfigurationException, SAXException
  {
    FileSystemEntry fse = URIUtils.convertPathToDefaultTargetMachineFSE(sInstallLocation + "/" + S_PLATFORM_FILE, itb);
    if (!fse.exists())
      return getPlatform();
    // Only the document element is read. DOM getAttribute returns "" for a missing attribute, so a
    // file without os gives an OS of "", which matchOS accepts only for "" or "unix".
    Element e = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fse).getDocument().getDocumentElement();
    return new Platform(e.getAttribute("os"), normalizeArch(e.getAttribute("arch")));
  }

  public static class Platform
  {
    Platform(String sOS, String sArch)
    {
      m_sOS = sOS;
      m_sArch = sArch;
    }

    /**
     * "unix" matches every OS but windows and os400.
     */
    public boolean matchOS(String sOS)
    {
      if ("unix".equals(sOS))
        return !m_sOS.equals("windows") && !m_sOS.equals("os400");
      return m_sOS.equals(sOS);
    }

    public boolean matchArch(String sArch)
    {
      return m_sArch.equals(normalizeArch(sArch));
    }

    private final String m_sOS;
    private final String m_sArch;
  }

  private static String currentOS()
  {
    // Lower-casing and stripping all but letters and digits turns "HP-UX" into "hpux", "z/OS" into
    // "zos" and "OS/400" into "os400". The prefix tests below and the os400 check in matchOS
    // therefore each see one spelling.
    String s = System.getProperty("os.name").toLowerCase().replaceAll("[^a-z0-9]", "");
    if (s.startsWith("windows"))
      return "windows";
    if (s.startsWith("hp"))
      return "hpux";
    if (s.startsWith("sunos") || s.startsWith("solaris"))
      return "solaris";
    if (s.startsWith("os390") || s.startsWith("zos"))
      return "zos";
    // Any other OS is returned as stripped, e.g. "Linux" gives "linux" and "AIX" gives "aix".
    return s;
  }

  private static String normalizeArch(String sArch)
  {
    String s = sArch.toLowerCase();
    // Other values are only lower-cased, e.g. "PPC64" gives "ppc64"; a null sArch throws
    // NullPointerException.
    return s.equals("amd64") ? "x86_64" : s;
  }

  private static final String S_PLATFORM_FILE = "properties/platform.xml";
}
