/*
 * Integer codes placed in IStatus results from the volume writer. MorphToShortNames reports a
 * failed rename pass with SC_VOLUMEWRITER_MAKE_SHORTNAMES_FAILED.
 */
package com.ibm.cic.author.core.volrepowriter;

public interface IVolumeWriterStatusCodes {
	int SC_DISK_CAPACITY_EXCEEDED                  =    1; 

	int SC_VOLUMEWRITER_COPYARTIFACTS_PROBLEMS = 5 ;
	int SC_VOLUMEWRITER_COPYARTIFACTS_NEEDS_ATOC = 6 ;
	int SC_VOLUMEWRITER_ARTIFACT_SIZE_UNAVAILABLE = 7 ;
	int SC_VOLUMEWRITER_COPYARTIFACTS_EXCEPTION = 8 ;
	int SC_VOLUMEWRITER_FINALIZE_FAILED = 20 ;
	int SC_VOLUMEWRITER_FINALIZE_NEEDS_ATOC = 21 ;
	
	int SC_VOLUMEWRITER_MAKE_SHORTNAMES_FAILED = 22 ;
	
}
