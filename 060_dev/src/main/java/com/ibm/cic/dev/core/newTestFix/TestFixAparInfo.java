package com.ibm.cic.dev.core.newTestFix;

/**
 * Holds an APAR id and a short description, and both can be changed after construction.
 */
public class TestFixAparInfo {
	private String aparId;
	private String aparShortDescription;
	public TestFixAparInfo (String aparId, String aparShortDescription)
	{
		this.aparId = aparId;
		this.aparShortDescription = aparShortDescription;
	}
	/**
	 * @return the aparId
	 */
	public String getAparId () {
		return aparId;
	}
	/**
	 * @param aparId the aparId to set
	 */
	public void setAparId (String aparId) {
		this.aparId = aparId;
	}
	/**
	 * @return the aparShortDescription
	 */
	public String getAparShortDescription () {
		return aparShortDescription;
	}
	/**
	 * @param aparShortDescription the aparShortDescription to set
	 */
	public void setAparShortDescription (String aparShortDescription) {
		this.aparShortDescription = aparShortDescription;
	}
	
	public String toString()
	{
		// Joins the two fields with a colon, and a null field prints as "null".
		return aparId + ":" + aparShortDescription; //$NON-NLS-1$
	}
}
