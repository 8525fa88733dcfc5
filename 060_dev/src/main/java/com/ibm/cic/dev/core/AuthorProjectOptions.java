/*
 * Holds an author project's settings as public mutable fields, layered over the referenced
 * projects and compatibility version kept by CICProjectOptions. Each field starts from its
 * matching DEFAULT_ constant, and callers set the fields directly after construction with no
 * validation. equals combines the superclass comparison with a field-by-field check of the six own
 * fields, and hashCode hashes those six fields through Util.hashCode.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.utils.Util;

public class AuthorProjectOptions extends CICProjectOptions {
	public static final boolean DEFAULT_USE_FIXED_QUALIFIER = false;
	public static final String DEFAULT_QUALIFIER = null;
	/**
	 * Non-null counterpart of DEFAULT_QUALIFIER, which is null; no field here is initialised from
	 * it.
	 */
	public static final String DISPLAYABLE_DEFAULT_QUALIFIER = ""; //$NON-NLS-1$
	public static final boolean DEFAULT_USE_SUPPLIERS = false;
	public static final boolean DEFAULT_IGNORE_PROJECT_REFS = false;
	public static final boolean DEFAULT_COPY_ARTIFACTS = false;
	public static final boolean DEFAULT_DISABLE_130_PREREQ_CHECK = false;
	public static final boolean DEFAULT_ALLOW_MAIN_ASSEMBLY_FROM_REPO_PROJS = false;
	
	public String Qualifier = DEFAULT_QUALIFIER; 
	public boolean UseSuppliers = DEFAULT_USE_SUPPLIERS;
	public boolean IgnoreProjectRefs = DEFAULT_IGNORE_PROJECT_REFS;
	public boolean CopyAllArtifacts = DEFAULT_COPY_ARTIFACTS;
	public boolean Disable130PrereqCheck = DEFAULT_DISABLE_130_PREREQ_CHECK; 
	public boolean AllowMainAssemblyFromRepoProjects = DEFAULT_ALLOW_MAIN_ASSEMBLY_FROM_REPO_PROJS;
	
	public AuthorProjectOptions(){
		super();
	}

	@Override
	public int hashCode() {
		// Hashes only this class's six fields, listed in alphabetical order, with the booleans
		// autoboxed so they fit the Object array.
		return Util.hashCode(new Object[]{
				AllowMainAssemblyFromRepoProjects,
				CopyAllArtifacts, 
				Disable130PrereqCheck, 
				IgnoreProjectRefs, 
				Qualifier, 
				UseSuppliers
		});
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = true;
		if(obj != null && obj instanceof AuthorProjectOptions){
			AuthorProjectOptions o = (AuthorProjectOptions)obj;
			// The superclass result seeds isEqual, so differing compatibility versions make the
			// objects unequal even when every own field matches; the checks below can only turn
			// the result false.
			isEqual = super.equals(o);
			
			
			// Qualifiers match when both are null, or both are non-null and String.equals holds;
			// for example, null against "1.0" sets isEqual to false, and so does "a" against "b".
			if((Qualifier != null || o.Qualifier != null) &&
					(Qualifier == null || 
					 o.Qualifier == null || 
					 ! Qualifier.equals(o.Qualifier))){
						isEqual = false;
					}
			
			if(UseSuppliers != o.UseSuppliers){
				isEqual = false;
			}
			
			if(IgnoreProjectRefs != o.IgnoreProjectRefs){
				isEqual = false;
			}
			
			if(CopyAllArtifacts != o.CopyAllArtifacts){
				isEqual = false;
			}
			if(Disable130PrereqCheck != o.Disable130PrereqCheck){
				isEqual = false;
			}
			if(AllowMainAssemblyFromRepoProjects != o.AllowMainAssemblyFromRepoProjects){
				isEqual = false;
			}	
			
		} else {
			isEqual = false;
		}
		return isEqual;
	}
	
}
