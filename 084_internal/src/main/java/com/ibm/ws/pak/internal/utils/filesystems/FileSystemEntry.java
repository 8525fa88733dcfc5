/*
 * Wraps a java.io.File built from a file URI and carries the install toolkit bridge alongside it.
 * Queries, streams, move, rename and delete go straight to File and java.nio; only setPermissions
 * uses the bridge, through the toolkit's UnifiedFileIO singleton. Where File reports failure by
 * returning false, the methods turn that into IOException, so callers see one error path. Entries
 * created by getParent carry the same bridge.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridgeException;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.UnifiedFileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file or directory named by a URI. Only "file" URIs can be reached from this machine.
 */
public class FileSystemEntry
{
  public FileSystemEntry(URI uri, InstallToolkitBridge itb) throws IOException
  {
    // A URI with another scheme, or with none (getScheme returns null), is refused before new
    // File(uri), which would otherwise throw IllegalArgumentException for it.
    if (!S_FILE_SCHEME.equals(uri.getScheme()))
      throw new IOException("Unsupported file system: " + uri);
    m_file = new File(uri);
    m_itb = itb;
  }

  /**
   * The entry at sRelativePath under the directory uriParent.
   */
  public FileSystemEntry(URI uriParent, String sRelativePath, InstallToolkitBridge itb) throws IOException
  {
    // Building an entry for the parent first applies the same scheme check to it; File then
    // resolves the relative path, e.g. file:/opt/app/ plus "lib/a.jar" gives
    // file:/opt/app/lib/a.jar.
    this(new File(new FileSystemEntry(uriParent, itb).m_file, sRelativePath).toURI(), itb);
  }

  public URI getURI()
  {
    return m_file.toURI();
  }

  public String getAbsolutePath()
  {
    return m_file.getAbsolutePath();
  }

  public boolean exists()
  {
    return m_file.exists();
  }

  public boolean isDirectory()
  {
    return m_file.isDirectory();
  }

  public boolean readable()
  {
    return m_file.canRead();
  }

  public FileSystemEntry getParent() throws IOException
  {
    // The file is made absolute first so that a relative path still has a parent; the result is
    // null only at a root such as "/".
    File fileParent = m_file.getAbsoluteFile().getParentFile();
    return fileParent == null ? null : new FileSystemEntry(fileParent.toURI(), m_itb);
  }

  public void mkdirs() throws IOException
  {
    // mkdirs also returns false when the directory already exists, so that case counts as success;
    // only a missing directory afterwards is an error.
    if (!m_file.mkdirs() && !m_file.isDirectory())
      throw new IOException("Cannot create directory: " + m_file);
  }

  public void delete() throws IOException
  {
    // In the same way, deleting something that is already gone is not an error.
    if (!m_file.delete() && m_file.exists())
      throw new IOException("Cannot delete: " + m_file);
  }

  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(m_file);
  }

  public OutputStream getOutputStream() throws IOException
  {
    return new FileOutputStream(m_file);
  }

  /**
   * Moves this entry into fseTarget if that is an existing directory, else renames it to
   * fseTarget.
   */
  public void moveTo(FileSystemEntry fseTarget) throws IOException
  {
    // Example: moving /a/x.txt to the existing directory /b gives /b/x.txt, while a target of
    // /b/y.txt renames it. REPLACE_EXISTING overwrites an existing target file.
    File fileTarget = fseTarget.isDirectory() ? new File(fseTarget.m_file, m_file.getName()) : fseTarget.m_file;
    Files.move(m_file.toPath(), fileTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public void renameTo(FileSystemEntry fseTarget) throws IOException
  {
    if (!m_file.renameTo(fseTarget.m_file))
      throw new IOException("Cannot rename " + m_file + " to " + fseTarget.m_file);
  }

  /**
   * Sets the permissions through the install toolkit bridge; nPermissions is decimal, as in
   * UnifiedFileIO.setPermissions.
   */
  public void setPermissions(int nPermissions) throws IOException
  {
    // An entry built with a null bridge cannot set permissions.
    if (m_itb == null)
      throw new IOException("No install toolkit bridge to set permissions of " + m_file);
    try
    {
      UnifiedFileIO.getSingleton(m_itb.getInstallToolkitBridgeImpl()).setPermissions(getAbsolutePath(), nPermissions);
    }
    catch (InstallToolkitBridgeException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  private final File m_file;
  private final InstallToolkitBridge m_itb;

  private static final String S_FILE_SCHEME = "file";
}
