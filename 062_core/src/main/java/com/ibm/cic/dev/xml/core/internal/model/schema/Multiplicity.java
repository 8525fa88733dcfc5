package com.ibm.cic.dev.xml.core.internal.model.schema;

/**
 * This class provides the projected Multiplicity of a certain element, based
 * on elements matching, within the xml structure. Multiplicity is the number
 * of occurances in a range for a given element.
 */
public class Multiplicity {

	/**
	 * Both bounds default to 1, matching XML Schema's default minOccurs and maxOccurs.
	 */
	private int fMin = 1;
	private int fMax = 1;
	private boolean fUnbounded = false;

	/**
	 * This method provides empty implementation of a Multiplicity constructor.
	 */
	
	public Multiplicity() { //so empty
		
	}
	
	/**
	 * This method sets the minimum value, maximum value and status of Multiplicity
	 * 
	 * @param min int
	 * @param max int
	 * @param unbounded boolean
	 */
	public Multiplicity(int min, int max, boolean unbounded) {
		fMin = min;
		fMax = max;
		fUnbounded = unbounded;
	}
	
	/**
	 * Copies the given Multiplicity.
	 * 
	 * @param multi com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity
	 */
	public Multiplicity(Multiplicity multi) {
		fMin = multi.fMin;
		fMax = multi.fMax;
		fUnbounded = multi.fUnbounded;
	}
	
	/**
	 * This method checks whether the number of elements satisfies the schema
	 * occurrence requirements.
	 * 
	 * @param occurrences int
	 * @return int -1 if the occurrences value is less than the minimum number
	 * of elements required. 1 if the occurrences value is greater than the
	 * maximum number of elements required. 0 if the occurrences value satisfies
	 * the occurrence requirements.
	 */
	public int check(int occurrences) {
		if (occurrences < fMin)
			return -1;
		// The minimum is checked first so an unbounded maximum still enforces it; fMax is ignored
		// once unbounded.
		if (fUnbounded)
			return 0;
		if (occurrences > fMax)
			return 1;
		return 0;
	}
	
	/**
	 * This method sets the minimum number of  elements required.
	 * 
	 * @param min String
	 */
	public void setMin(String min) {
		if (XMLUtility.isEmpty(min)) // no value specified keeps the current minimum
			return;
		// A non-numeric value throws NumberFormatException to the caller.
		fMin = Integer.valueOf(min);
	}
	
	/**
	 * This method sets the minimum number of elements required.
	 * 
	 * @param min int
	 */
	public void setMin(int min) {
		fMin = min;
	}
	
	/**
	 * This method sets the maximum number of elements required.
	 * 
	 * @param max String
	 */
	public void setMax(String max) {
		if (XMLUtility.isEmpty(max)) // no value specified keeps the current maximum
			return;
		// Only the exact lowercase "unbounded" is recognized; fMax keeps its old value when it is
		// set.
		if ("unbounded".equals(max)) //$NON-NLS-1$
			fUnbounded = true;
		else
			fMax = Integer.valueOf(max);
	}
	
	/**
	 * This method returns the maximum number of elements required.
	 * 
	 * @return int
	 */
	public int getMax() {
		return fMax;
	}
	
	/**
	 * This method returns the minimum number of elements required.
	 * 
	 * @return int
	 */
	public int getMin() {
		return fMin;
	}
	
	/**
	 * This method sets the maximum number of elements.
	 * 
	 * @param max int
	 */
	public void setMax(int max) {
		fMax = max;
	}
	
	/**
	 * This method sets the status of the maximum number of elements.
	 * 
	 * @param unbounded boolean
	 */
	public void setUnbounded(boolean unbounded) {
		this.fUnbounded = unbounded;
	}
	
	/**
	 * This method returns the status of the maximum number of elements.
	 * 
	 * @return boolean
	 */
	public boolean isUnbounded() {
		return fUnbounded;
	}
	
	/**
	 * This method sets the maximum and minimum number of elements and 
	 * status of Multiplicity.
	 * 
	 * @param multi com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity
	 */
	public void applyParent(Multiplicity multi) {
		// check min and max
		fMax *= multi.fMax;
		fMin *= multi.fMin;
		if (multi.fUnbounded)
			fUnbounded = true;
	}

}
