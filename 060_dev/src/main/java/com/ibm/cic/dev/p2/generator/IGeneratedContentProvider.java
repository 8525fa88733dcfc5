package com.ibm.cic.dev.p2.generator;

import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for calculating and generating extra content into a CIC Offering from a source P2 definition
 * 
 * 
 * 
 */
public interface IGeneratedContentProvider {

	/**
	 * returns the generated content
	 * 
	 * @param trigger the generator trigger
	 * @param p2
	 *            locator for metadata
	 * @param artifacts
	 *            locator for artifacts
	 * @return zero-length array if there are no generated content
	 * @throws CoreException 
	 */
	IAuthorContent[] generate(IGeneratorTrigger trigger, IP2MetadataLocator p2, IP2ArtifactLocator artifacts) throws CoreException;

	/**
	 * return a list of the IUs that need to be added to calculations of this
	 * offering
	 * 
	 * @return zero-length array if there is no input needed. Never
	 *         <code>null</code>
	 */
	IP2InstallUnit[] getRequiredUnits();
}
