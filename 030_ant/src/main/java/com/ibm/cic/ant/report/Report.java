/*
 * Ant task that writes a build report holding the artifact and metadata output locations, the
 * qualifier, the named service repositories and every project property. The report goes to
 * report.xml in the project base directory unless setReportFile gives another file. Runtime errors
 * are logged at error level instead of failing the build.
 */
package com.ibm.cic.ant.report;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.dev.core.build.internal.BuildReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class Report extends CicTask {
	private static final String REPORT_XML = "report.xml"; //$NON-NLS-1$
	private String fMetadata;
	private String fArtifacts;
	private ArrayList fRepos;
	private String fQualifier;
	private File fReport;
	public void execute() throws BuildException {
		try {
			
			// Gives the default path when no report file is set; with base directory /work the
			// report goes to /work/report.xml.
			if (fReport == null) {
				File root = getProject().getBaseDir();
				fReport = new File(root,REPORT_XML);
			}
			BuildReport report = new BuildReport();
			report.setArtifactOutputLocation(fArtifacts);
			report.setMetadataOutputLocation(fMetadata);
			report.setQualifer(fQualifier);
			if (null != fRepos) {
				for(Iterator iter = fRepos.iterator();iter.hasNext();) {
					Repository repo = (Repository)iter.next();
					report.addServiceRepository(repo.getName(), repo.getLocationStr());
				}
			}
			
			addPropertiesToReport(report);
			report.write(fReport);
			
			log("Report written to " + fReport.getAbsolutePath());
		} catch (RuntimeException e) {
			// BuildException is a RuntimeException, so a failure while writing the report is also
			// only logged here, and the build goes on.
			log("An error occurred executing the cic.report task:", e, Project.MSG_ERR); //$NON-NLS-1$
		}
	}
	

	/**
	 * add the properties map to the build report
	 * @param report the report to add properties to
	 */
	public void addPropertiesToReport(BuildReport report) {
		// Without a project no properties are added; otherwise each property key and value is
		// copied into the report.
		if (this.getProject() != null) {
			Hashtable props = this.getProject().getProperties();
			Enumeration e = props.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String value = (String) props.get(key);
				if (null != key) {
					report.addProperty(key, value);
				}
			}
		} else {
			return;
		}
	}
	
	public void setReportFile(File f) {
		fReport = f;
	}
	
	/**
	 * Set the metadata output location
	 * @param location
	 */
	public void setMetadataOutputLocation(String location) {
		fMetadata = location;
	}
	
	public void setArtifactOutputLocation(String location){
		fArtifacts = location;
	}
	
	public void setQualifier(String qualifier){
		fQualifier = qualifier;
	}
	
	/**
	 * Add a repository element to the report
	 * @param repo
	 */
	public void addRepository(Repository repo) {
		// The list is created on the first added repository, so execute must check it for null.
		if (fRepos == null) {
			fRepos = new ArrayList();
		}
		fRepos.add(repo);
	}
}
