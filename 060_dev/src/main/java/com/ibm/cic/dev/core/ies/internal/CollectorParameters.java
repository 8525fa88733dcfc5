package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDescription;

import java.io.File;

public class CollectorParameters {
	
	public EclipseBuildDescription BuildDoc;
	public String ReportFileName;
	public String BuildId;
	public boolean FailEarly;
	public String StyleSheet;
	public File BuildFolderRoot;
	public IOpLogger Logger;
	public File KnownBuildsFile;
	
	/**
	 * Find wildcards in the fixpack or ifix folder and resolve to the correct version of the file.
	 */
	public boolean WildcardResolve;
	
	/**
	 * Copy the soft links (or other requirements copies)
	 */
	public boolean CopyRequires;
}
