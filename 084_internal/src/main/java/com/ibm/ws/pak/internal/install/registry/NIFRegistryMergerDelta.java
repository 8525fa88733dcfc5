package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Merges a second registry map (offering entry to its Vector of PAK entries) into the correct
 * one. An offering of the second map wins over the correct registry's offering with the same ID
 * and location: that one and its PAKs are removed, and the second map's offering and PAKs added.
 */
public class NIFRegistryMergerDelta
{
  public NIFRegistryMergerDelta(LinkedHashMap lhmCorrect, LinkedHashMap lhmOther, InstallToolkitBridge itb)
  {
    m_lhmMerged.putAll(lhmCorrect);
    Iterator it = lhmOther.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry)it.next();
      NIFRegistryOfferingEntry nifroeSame = findSameOffering((NIFRegistryOfferingEntry)me.getKey(), lhmCorrect);
      if (nifroeSame != null)
      {
        m_vRemove.add(nifroeSame);
        m_vRemove.addAll((Vector)lhmCorrect.get(nifroeSame));
        m_lhmMerged.remove(nifroeSame);
      }
      m_vAdd.add(me.getKey());
      m_vAdd.addAll((Vector)me.getValue());
      m_lhmMerged.put(me.getKey(), me.getValue());
    }
  }

  public Vector getRegistryObjectVectorAddToCorrectRegistry()
  {
    return m_vAdd;
  }

  public Vector getRegistryObjectVectorRemoveFromCorrectRegistry()
  {
    return m_vRemove;
  }

  public LinkedHashMap getMergedRegistry()
  {
    return m_lhmMerged;
  }

  static NIFRegistryOfferingEntry findSameOffering(NIFRegistryOfferingEntry nifroe, LinkedHashMap lhm)
  {
    NIFRegistryOfferingEntry nifroeTemplate = new NIFRegistryOfferingEntry(nifroe.getOffering(), nifroe.getOfferingLocationURI(), null, null);
    Iterator it = lhm.keySet().iterator();
    while (it.hasNext())
    {
      NIFRegistryOfferingEntry nifroeThis = (NIFRegistryOfferingEntry)it.next();
      if (nifroeThis.doesThisOfferingEntryHasTheseAttributes(nifroeTemplate))
        return nifroeThis;
    }
    return null;
  }

  private final LinkedHashMap m_lhmMerged = new LinkedHashMap();
  private final Vector m_vAdd = new Vector();
  private final Vector m_vRemove = new Vector();
}
