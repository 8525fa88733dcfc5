package com.ibm.cic.author.ros.extension.internal.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a FeatureEntry objects, organized around one ICategory
 */
public class FeatureSet {
	private String fName; 
	private String fLabel;
	private ArrayList fFeatures; 
	private String fDesc; 
	
	/**
	 * @param name the name of the category
	 * @param label the label of the category
	 */
	public FeatureSet(String name, String label){
		fName = name; 
		fLabel = label; 
		fFeatures = new ArrayList(); 
	}
	
	/**
	 * @return the name of the category
	 */
	public String getName(){
		return fName; 
	}
	
	/**
	 * @return the label of the category
	 */
	public String getLabel(){
		return fLabel; 
	}
	
	/**
	 * @param entry the FeatureEntry to be added to this set
	 */
	public void addFeature(FeatureEntry entry){
		// Duplicates are not checked; the same entry added twice appears twice.
		fFeatures.add(entry); 
	}
	
	/**
	 * A description of the object 
	 * @param desc
	 */
	public void setDescription(String desc){
		fDesc = desc; 
	}
	
	/**
	 * @return the description of the category
	 */
	public String getDescription(){
		return fDesc; 
	}
	
	/**
	 * @return true if the FeatureSet has no elements
	 */
	public boolean isEmpty(){
		return fFeatures.isEmpty(); 
	}
	
	/**
	 * @return all the FeatureEntries in this set
	 */
	public List getFeatures(){
		// Returns the live backing list, so changes made through it change this set.
		return fFeatures; 
	}
}
