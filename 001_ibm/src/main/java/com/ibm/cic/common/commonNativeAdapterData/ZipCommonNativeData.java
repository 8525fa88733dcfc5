/*
 * Describes a zip extraction step: which zip artifact to use, where it goes, whether it may
 * overwrite, and a 64-bit phase mask in which bit n stands for phase n. The artifact comes either
 * from an installable unit plus a path, built at once, or from a raw key string. A raw key is
 * turned into a ZipArtifact by initKey, called either inside the constructor that takes a unit or
 * later by the caller. getAttrNameValuePairs writes the key and destination, and adds phases and
 * overwrite only when they differ from their defaults, as a flat name/value array. Phase tests and
 * parsing work as in PerformCommonNativeData, except that parsePhases here has no configuration
 * alias.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.icu.util.StringTokenizer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ZipCommonNativeData extends ICommonNativeData
{
    private ZipArtifact artifact;
    /**
     * Set only by the raw-key constructors; initKey reads it to build the artifact, while the
     * path-based constructors leave it null.
     */
    private String rawKey;
    private String destination;

    private long phases; //bit field of phases during which this operation should be performed
    
    /**
     * Caches for getFirstPhase and getLastPhase, where -1 means not yet computed.
     */
    private int firstPhase = -1;
    private int lastPhase = -1;
    
    private boolean overwrite = false;
    
    //hardcoded default phases for zips
    private static final String DEFAULT_PHASES_STR = 
                   Phases.phaseToName(21) + "," + //$NON-NLS-1$
                   Phases.phaseToName(51);
    private static final long DEFAULT_PHASES = parsePhases(DEFAULT_PHASES_STR);
   
    /**
     * Creating zipaction from a cic4 artifact 
     * @param iu
     * @param destination
     * @param phases
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, long phases)
    {
    	this(iu, destination, Path.EMPTY, phases);
    }
    
    /**
     * Creating zipaction from a cic4 artifact 
     * @param iu
     * @param destination
     * @param path
     * @param phases
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, IPath path, long phases)
    {
       artifact = new ZipArtifact(iu, path);
       this.destination = destination;
       this.rawKey = null;
       this.phases = phases;
    }
    
    /**
     * Creates the artifact from the raw key.
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, String rawKey, long phases, boolean overwrite)
    {
       // Chains to the raw-key constructor and then builds the artifact straight away, so the
       // object is complete on return.
       this(destination, rawKey, phases, overwrite);
       initKey(iu);
    }
    
    /**
     * The artifact is left unset until initKey is called.
     */
    public ZipCommonNativeData(String destination, String rawKey, long phases, boolean overwrite)
    {
       // Leaves the artifact null. Until initKey runs, getKey returns null and the key attribute
       // is written as an empty string.
       this.rawKey = rawKey;
       this.destination = destination;
       this.artifact = null;
       this.phases = phases;
       this.overwrite = overwrite;
    }
    
    /**
     * Creating zipaction from a cic4 artifact 
     * the default phases are used
     * @param iu
     * @param destination
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination)
    {
    	this(iu, destination, Path.EMPTY, DEFAULT_PHASES);
    }
    
    /**
     * Creating zipaction from a cic4 artifact 
     * the default phases are used
     * @param iu
     * @param destination
     * @param path
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, IPath path)
    {
       this(iu, destination, path, DEFAULT_PHASES);
    }
    
    /**
     * Creates the artifact from the raw key, using the default phases.
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, String rawKey, boolean overwrite)
    {
       this(iu, destination, rawKey, DEFAULT_PHASES, overwrite);
    }
    
    /**
     * Creates the artifact from the raw key, using the default phases
     * and no overwrite.
     */
    public ZipCommonNativeData(IInstallableUnit iu, String destination, String rawKey)
    {
    	this(iu, destination, rawKey, DEFAULT_PHASES, false);
    }
    
    /**
     * The artifact is left unset until initKey is called;
     * the default phases are used.
     */
    public ZipCommonNativeData(String destination, String rawKey, boolean overwrite)
    {
    	this(destination, rawKey,DEFAULT_PHASES, overwrite);
    }
    
    /**
     * The artifact is left unset until initKey is called;
     * the default phases are used.
     */
    public ZipCommonNativeData(String destination, String rawKey)
    {
       this(destination, rawKey, DEFAULT_PHASES, false);
    }
    
    public void initKey(IInstallableUnit iu) {
       // The artifact may be set only once. Calling this after a constructor that already built
       // it, or calling it twice, throws AssertionError.
       if (artifact != null)
          throw new AssertionError("initKey call when artifact already set"); //$NON-NLS-1$
       artifact = new ZipArtifact(iu, rawKey);
    }
    
    public static long parsePhases(String phasesStr)
    {
      long phases = 0;
      StringTokenizer st = new StringTokenizer(phasesStr, " \t,"); //$NON-NLS-1$
      while (st.hasMoreTokens()) {
          String token = st.nextToken();
          int phase = Phases.nameToPhase(token);
          if (phase == -1)
              return -1;
          phases |= (1L << phase);
      }
      return phases;
    }
    
    public boolean isPhaseSet(int phase)
    {
	  if (phase < 0 || phase > 63)
		  return false;
	  
	  if ((this.phases & (1L << phase)) != 0)
		  return true;
	  
      return false;
    }
    
    public boolean isFirstPhase(int phase)
    {
	   if (phase < 0 || phase > 63)
		   return false;
   
	   // True only when this is the lowest set bit; for a mask with bits 21 and 51, phase 21
	   // passes and phase 51 does not.
	   if ((this.phases << (63-phase)) == 0x8000000000000000L)
		   return true;
	   
	   return false;
    }
    
    public boolean isLastPhase(int phase) {
	   if (phase < 0 || phase > 63)
		   return false;
   
	   // True only when this is the highest set bit; for bits 21 and 51, only phase 51 passes.
	   if ((this.phases >>> phase) == 1)
		   return true;
	   
	   return false;
    }
    
    public void setPhase(int phase)
    {
       phases |= (1L << phase);
    }
    
    public int getFirstPhase() {
    	
    	// Computed on first use by scanning Phases.getAllPhases. Only one phase can be the lowest
    	// set bit, so at most one assignment happens. If no listed phase is set, the value stays
    	// -1 and the scan repeats on every call.
    	if (firstPhase == -1) {
    		int[] allPhases = Phases.getAllPhases();
    		for (int i = 0; i < allPhases.length; i++)
    		{
    			int currPhase = allPhases[i];
    			if (isFirstPhase(currPhase)) {
    				firstPhase = currPhase;
    			}
    		}
    	}
    	return firstPhase;
    }
    
    public int getLastPhase() {
    	
    	// Scanned the same way; only the highest set bit can match, and a mask with no listed
    	// phase keeps -1.
    	if (lastPhase == -1) {
    		int[] allPhases = Phases.getAllPhases();
    		for (int i = 0; i < allPhases.length; i++)
    		{
    			int currPhase = allPhases[i];
    			if (isLastPhase(currPhase)) {
    				lastPhase = currPhase;
    			}
    		}
    	}
    	return lastPhase;
    }
    
    public String getPhases()
    {
       int[] allPhases = Phases.getAllPhases();
       StringBuffer result = new StringBuffer();
       for (int i = 0; i < allPhases.length; i++)
       {
           int phase = allPhases[i];
           if (isPhaseSet(phase))
           {
              if (result.length() > 0)
                 result.append(',');
              result.append(Phases.phaseToName(phase));
           }
       }
       return result.toString();
    }

    public void setPhases(String phasesStr)
    {
      long newPhases = parsePhases(phasesStr);
      if (newPhases == -1)
         throw new IllegalArgumentException(phasesStr);
      phases = newPhases;
    }
    
    public boolean equals(Object obj) {
       if (! (obj instanceof ZipCommonNativeData))
          return false;
       ZipCommonNativeData rhs = (ZipCommonNativeData) obj;
       // Two zips are equal when their artifact keys and destinations match, and phases and
       // overwrite are ignored. hashCode likewise uses only the artifact and the destination.
       if (rhs.getKey().equals(this.getKey())
          && rhs.destination.equals(destination))
          return true;
       return false;
    }
    
    public int hashCode() {
       return artifact.hashCode() *13 + destination.hashCode();
    }
    
    public IArtifact getArtifact() {
        return artifact;
        
    }
    
    public IArtifactKey getKey() {
        return artifact == null ? null : artifact.getKey();
    }
    
    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    protected String getElementName() {
       return "zip"; //$NON-NLS-1$
    }

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
    
    protected String[] getAttrNameValuePairs() {
    	// An artifact not yet built through initKey gives an empty key attribute rather than
    	// leaving the attribute out.
    	String xmlKey = artifact == null ? "" : artifact.getLegacyXMLKeyString(); //$NON-NLS-1$
       
    	java.util.List pairs = new ArrayList();
       addPair(pairs, "key", xmlKey); //$NON-NLS-1$
       addPair(pairs, "destination", destination); //$NON-NLS-1$
       
       // Phases equal to the default are omitted, and overwrite appears only when true. For
       // example, destination lib with default phases and no overwrite yields the four entries
       // key, the XML key, destination, lib.
       if (phases != DEFAULT_PHASES) 
          addPair(pairs, "duringPhases", getPhases()); //$NON-NLS-1$
       if (overwrite)
    	   addPair(pairs, "overwrite", String.valueOf(overwrite)); //$NON-NLS-1$
            
       return (String[]) pairs.toArray(new String[pairs.size()]);
    }
    
    private void addPair(List pairs, String name, String value) {
       // A null value drops both the name and the value, keeping the list in strict name/value
       // pairs, so a null destination is left out.
       if (value != null) {
          pairs.add(name);
          pairs.add(value);
       }
    }
    
}
