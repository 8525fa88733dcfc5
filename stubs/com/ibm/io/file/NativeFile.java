/*
 * Stand-in for com.ibm.io.file.NativeFile, an outside class that reaches native file functions
 * (file systems, free space, POSIX permissions) through a JNI library. This replacement loads no
 * library and does the same work in plain Java (java.io / java.nio); it has only the members the
 * project calls.
 */
package com.ibm.io.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

public class NativeFile
{
  /**
   * Records the library the real class would load; the plain Java functions are available
   * whether or not it exists.
   */
  public static void initializeLibrary(File fileLibrary, String sLibraryName, boolean fRequired)
  {
    m_fileLibrary = fileLibrary;
    m_fInitialized = true;
  }

  public static boolean isNativeFileFunctionalityAvailable()
  {
    return m_fInitialized;
  }

  /**
   * The file system roots of this machine.
   */
  public static NativeFile[] getFileSystems()
  {
    File[] afileRoots = File.listRoots();
    NativeFile[] anf = new NativeFile[afileRoots.length];
    for (int i = 0; i < afileRoots.length; i++)
      anf[i] = new NativeFile(afileRoots[i]);
    return anf;
  }

  public NativeFile(File file)
  {
    m_file = file;
  }

  public String getPath()
  {
    return m_file.getPath();
  }

  /**
   * Bytes free for this user on the file system that holds this file.
   */
  public long getFreeSpace()
  {
    return m_file.getUsableSpace();
  }

  public int getUserPermissions() throws IOException
  {
    return getPermissions(0);
  }

  public int getGroupPermissions() throws IOException
  {
    return getPermissions(1);
  }

  public int getWorldPermissions() throws IOException
  {
    return getPermissions(2);
  }

  /**
   * nPermission is one octal digit: 4 read, 2 write, 1 execute.
   */
  public void setUserPermissions(int nPermission) throws IOException
  {
    setPermissions(0, nPermission);
  }

  public void setGroupPermissions(int nPermission) throws IOException
  {
    setPermissions(1, nPermission);
  }

  public void setWorldPermissions(int nPermission) throws IOException
  {
    setPermissions(2, nPermission);
  }

  private int getPermissions(int nClass) throws IOException
  {
    Set set = Files.getPosixFilePermissions(m_file.toPath());
    int n = 0;
    for (int i = 0; i < 3; i++)
    {
      if (set.contains(AA_PERMISSIONS[nClass][i]))
        n |= 4 >> i;
    }
    return n;
  }

  private void setPermissions(int nClass, int nPermission) throws IOException
  {
    Set set = new HashSet(Files.getPosixFilePermissions(m_file.toPath()));
    for (int i = 0; i < 3; i++)
    {
      if ((nPermission & (4 >> i)) != 0)
        set.add(AA_PERMISSIONS[nClass][i]);
      else
        set.remove(AA_PERMISSIONS[nClass][i]);
    }
    Files.setPosixFilePermissions(m_file.toPath(), set);
  }

  private final File m_file;

  private static File m_fileLibrary = null;
  private static boolean m_fInitialized = false;

  private static final PosixFilePermission[][] AA_PERMISSIONS = {
    { PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE },
    { PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE },
    { PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE } };
}
