package com.ibm.cic.common.xml.core.internal.model.schema;

/**
 * The multiplicity class is responsible for holding minOccurence and
 * maxOccurence attribute values on container types and facare for checking if
 * these values are exceeded in the source document
 * 
 * 
 */
public class Multiplicity {
	/**
	 * Defaults of 1 and 1 match the XML Schema defaults for minOccurs and maxOccurs when the
	 * attributes are absent.
	 */
	private int fMin = 1, fMax = 1;

	private boolean fUnbounded = false;

	/**
	 * Constructor
	 */
	public Multiplicity() {
	}

	/**
	 * @param min
	 * @param max
	 * @param unbounded
	 */
	public Multiplicity(int min, int max, boolean unbounded) {
		fMin = min;
		fMax = max;
		fUnbounded = unbounded;
	}

	/**
	 * @param copy
	 */
	public Multiplicity(Multiplicity copy) {
		fMin = copy.fMin;
		fMax = copy.fMax;
		fUnbounded = copy.fUnbounded;
	}

	/**
	 * Check the number of occurences found in the source file to see if they
	 * are below the minimum or above the max allowable. This class is
	 * responsible for that check
	 * 
	 * @param count
	 *            the number found in the source file
	 * @return 0 if the number is within bounds,. -1 if number occurences are
	 *         below minimum. 1 if number occurences are above maximum allowed
	 */
	public int check(int count) {
		// Being below the minimum is reported even when unbounded, so min still applies; for min 2
		// and max 3, counts 1, 2 and 4 give -1, 0 and 1.
		if (count < fMin) {
			return -1;
		} else if (!fUnbounded) {
			if (count > fMax) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * @param minStr
	 *            the min attribute string as specified in the schema doc
	 */
	public void setMin(String minStr) {
		if (XMLUtility.isEmpty(minStr)) {
			return; // default
		}
		// Non-numeric input throws NumberFormatException to the caller; only empty input keeps the
		// current value.
		fMin = Integer.parseInt(minStr);
	}

	/**
	 * @param min
	 */
	public void setMin(int min) {
		fMin = min;
	}

	/**
	 * @param value
	 *            databound value of maxOccurences string from the schema file
	 */
	public void setMax(String value) {
		if (XMLUtility.isEmpty(value)) {
			return; // default bounds
		}
		// "unbounded" sets the flag but leaves fMax unchanged, so getMax() still returns the old
		// bound.
		if (ISchemaConsts.UNBOUNDED.equals(value)) {
			fUnbounded = true;
		} else {
			fMax = Integer.parseInt(value);
		}
	}

	/**
	 * @return the max allowed number of element occurrences
	 */
	public int getMax() {
		return fMax;
	}

	/**
	 * @return the min allowed number of element occurrences
	 */
	public int getMin() {
		return fMin;
	}

	/**
	 * @param max the fMax to set
	 */
	public void setMax(int max) {
		this.fMax = max;
	}

	/**
	 * @param unbounded the fUnbounded to set
	 */
	public void setUnbounded(boolean unbounded) {
		this.fUnbounded = unbounded;
	}

	/**
	 * @return the fUnbounded
	 */
	public boolean isUnbounded() {
		return fUnbounded;
	}
	
	/**
	 * This method is used in calculating tree creation rules, it applies the given multiplicity
	 * as a parent to this multiplicity and multiplies the values accordingly
	 * 
	 * @param multi
	 */
	public void applyParent(Multiplicity multi){
		// Products can overflow int for large bounds. For example, a child with 1..2 under a
		// parent with 0..3 becomes 0..6, and an unbounded parent makes the child unbounded too.
		fMax *= multi.fMax;
		fMin *= multi.fMin;
		if(multi.fUnbounded){
			fUnbounded = true;
		}
	}
}
