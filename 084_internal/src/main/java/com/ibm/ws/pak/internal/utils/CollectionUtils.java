package com.ibm.ws.pak.internal.utils;

import java.util.Hashtable;

public class CollectionUtils
{
  /**
   * A new table holding the same keys and value objects.
   */
  public static Hashtable shallowCloneHashtable(Hashtable hashtable)
  {
    return new Hashtable(hashtable);
  }
}
