package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.NIFPlugin;

public class NIFPluginUtils
{
  /**
   * Throws if any plug-in cannot be cast to classThis. A null or empty array passes.
   */
  public static void enforceAllThesePluginsAssignableFromThisClass(Class classThis, NIFPlugin[] anifp)
    throws InstantiationException
  {
    for (int i = 0; anifp != null && i < anifp.length; i++)
    {
      if (!classThis.isInstance(anifp[i]))
        throw new InstantiationException(anifp[i].getID() + " is not a " + classThis.getName());
    }
  }
}
