/*
 * Holds an ordered list of child operations that run together under a phase restriction, with the
 * phases kept as a 64-bit mask in which bit n stands for phase number n. parsePhases turns phase
 * names into the mask, and getPhases renders it back as names in the order Phases.getAllPhases
 * gives. Children added through addChild come back from getOperations and getChildren, and
 * getCommonData keeps only the ones that also implement ICommonData.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.ICommonData;
import com.ibm.cic.common.core.model.adapterdata.IPerformCommonData;
import com.ibm.icu.util.StringTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds nested operations and a phase restriction.
 */
public class PerformCommonNativeData extends ICommonNativeData implements IPerformCommonData
{
   
   private long phases; //bit field of phases during which this operation should be performed
   private java.util.List operations;
   //the index of this Perform in the adapter data
   private transient int performIndex;
   
   public PerformCommonNativeData(String phasesStr, int performIndex) {
      operations = new java.util.ArrayList();
      // An unknown phase name makes setPhases throw IllegalArgumentException, so construction
      // fails rather than storing a partial mask.
      setPhases(phasesStr);
      this.performIndex = performIndex;
   }
   
   public PerformCommonNativeData(long phases, int performIndex) {
      operations = new java.util.ArrayList();
      this.phases = phases;
      this.performIndex = performIndex;
   }
   
   public boolean isPhaseSet(int phase) {
	  if (phase < 0 || phase > 63)
		  return false;
	  
	  if ((this.phases & (1L << phase)) != 0)
		  return true;
	  
      return false;
   }
   
   public boolean isFirstPhase(int phase) {
	   if (phase < 0 || phase > 63)
		   return false;
	   
	   // Shifting left by 63-phase moves the tested bit to the sign bit and drops every higher
	   // bit, so the result is exactly the sign bit only when this phase is set and no lower phase
	   // is. With bits 1 and 3 set, phase 1 gives 0x8000000000000000 and phase 3 does not.
	   if ((this.phases << (63-phase)) == 0x8000000000000000L)
		   return true;
	   
	   return false;
   }
   
   public boolean isLastPhase(int phase) {
	   if (phase < 0 || phase > 63)
		   return false;
	   
	   // After the unsigned shift the value is 1 only when this bit is set and no higher bit is,
	   // so this is the highest set phase. With bits 1 and 3 set, phase 3 yields 1 and phase 1
	   // yields 5.
	   if ((this.phases >>> phase) == 1)
		   return true;
	   
	   return false;
   }
   
   public void setPhase(int phase) {
      phases |= (1L << phase);
   }
   
   public String getPhases() {
      int[] allPhases = Phases.getAllPhases();
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < allPhases.length; i++) {
         int phase = allPhases[i];
         if (isPhaseSet(phase) ) {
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
    
    public void addChild(ICommonNativeData child)
    {
       addOperation(child);
    }
    
    private void addOperation(ICommonNativeData operation)
    {
       operations.add(operation);
    }

	public CommonAdapterData[] getChildren() {
		return getOperations();
	}

    public ICommonNativeData[] getOperations() {
       // Returns a fresh array each call, so callers that change it leave the stored list
       // untouched.
       return (ICommonNativeData[])operations.toArray(new ICommonNativeData[operations.size()]);
    }
    
    public ICommonData[] getCommonData() 
    {
       List commonOperations = new ArrayList();

       Iterator iter = operations.iterator();
       while (iter.hasNext()) {          
          ICommonNativeData nextData = (ICommonNativeData) iter.next();
          if (nextData instanceof ICommonData) {
             commonOperations.add(nextData);
          }
       }
       
       return (ICommonData[]) commonOperations.toArray(new ICommonData[commonOperations.size()]);
    }
    
    public int getIndex() {
       return performIndex;
    }
    
    public static long parsePhases(String phasesStr)
    {
      long phases = 0;
      StringTokenizer st = new StringTokenizer(phasesStr, " \t,"); //$NON-NLS-1$
      // Splits on spaces, tabs and commas, so an empty string yields no tokens and a mask of 0.
      // The name configuration, in any letter case, is accepted as post_install_configure, and a
      // single unknown name makes the whole result -1.
      while (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token.equalsIgnoreCase("configuration")) //$NON-NLS-1$
              token = "post_install_configure"; //$NON-NLS-1$
          int phase = Phases.nameToPhase(token);
          if (phase == -1)
              return -1;
          phases |= (((long) 1) << phase);
      }
      return phases;
    }
    
    protected String getElementName() {
       return "perform"; //$NON-NLS-1$
    }
    
    protected String[] getAttrNameValuePairs() {
       return new String[] {"duringPhases", getPhases()}; //$NON-NLS-1$
    }
}
