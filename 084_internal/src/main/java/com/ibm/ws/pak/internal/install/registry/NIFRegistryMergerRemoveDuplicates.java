package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drops from a registry map (offering entry to its Vector of PAK entries) the offerings that the
 * other map already has under the same offering ID and location.
 */
public class NIFRegistryMergerRemoveDuplicates
{
  public NIFRegistryMergerRemoveDuplicates(LinkedHashMap lhmRegistry, LinkedHashMap lhmOther, InstallToolkitBridge itb)
  {
    Iterator it = lhmRegistry.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry)it.next();
      if (NIFRegistryMergerDelta.findSameOffering((NIFRegistryOfferingEntry)me.getKey(), lhmOther) == null)
        m_lhmMerged.put(me.getKey(), me.getValue());
    }
  }

  public LinkedHashMap getMergedRegistry()
  {
    return m_lhmMerged;
  }

  private final LinkedHashMap m_lhmMerged = new LinkedHashMap();
}
