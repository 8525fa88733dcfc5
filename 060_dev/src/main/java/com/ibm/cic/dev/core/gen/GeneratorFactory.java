/*
 * Static factory methods that create each kind of generator. The offering, assembly, ISE and RSE
 * generators take a Version, and the build file generator is chosen by a type code.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.dev.core.gen.internal.AssemblyGenerator;
import com.ibm.cic.dev.core.gen.internal.ISEGenerator;
import com.ibm.cic.dev.core.gen.internal.OfferingGenerator;
import com.ibm.cic.dev.core.gen.internal.RSEGenerator;
import com.ibm.cic.dev.core.model.IAuthorProject;

import org.osgi.framework.Version;

public class GeneratorFactory {
	
	/**
	 * Type codes for newBuildFileGenerator: 1 gives CICBuildANTBuildGenerator and 2 gives
	 * ANTBuildGenerator.
	 */
	public static final byte TYPE_CIC_BUILD = 1;
	public static final byte TYPE_CIC_EXPORT = 2;
	
	public static IOfferingGenerator newOfferingGenerator(Version imTarget) {
		return new OfferingGenerator(imTarget);
	}
	
	public static IAssemblyGenerator newAssemblyGenerator(Version imVersion){
		return new AssemblyGenerator(imVersion);
	}
	
	public static IBuildFileGenerator newBuildFileGenerator(IAuthorProject project, byte type){
		if (type == TYPE_CIC_EXPORT){
			
			return new ANTBuildGenerator(project);
		} else if (type == TYPE_CIC_BUILD){
			return new CICBuildANTBuildGenerator(project);
		}
		// Any other type code returns null, so callers need to check the result.
		return null;
	}
	
	public static IISEGenerator newISEGenerator(Version imTarget) {
		return new ISEGenerator(imTarget);
	}

	public static IRSEGenerator getRSEGenerator(Version imTarget) {
		return new RSEGenerator(imTarget);
	}
	
}
