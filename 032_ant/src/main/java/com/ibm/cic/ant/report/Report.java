package com.ibm.cic.ant.report;

import com.ibm.cic.ant.build.Repository;
import com.ibm.cic.dev.core.build.internal.BuildReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class Report extends Task {

    private static final String REPORT_XML = "report.xml"; //$NON-NLS-1$
    private String fMetadata;
    private String fArtifacts;
    private ArrayList fRepos;
    private String fQualifier;
    private File fReport;

    public Report() {
    }

    /*
     * (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        try {
            // When no report file is set, report.xml in the project base directory is used.
            if (fReport == null) {
                // Use the base directory with name "report.xml"
                File root = getProject().getBaseDir();
                fReport = new File(root, REPORT_XML);
            }

            BuildReport report = new BuildReport();
            report.setArtifactOutputLocation(fArtifacts);
            report.setMetadataOutputLocation(fMetadata);
            report.setQualifer(fQualifier);
            if (fRepos != null) {
                Iterator iter = fRepos.iterator();
                while (iter.hasNext()) {
                    Repository repo = (Repository) iter.next();
                    report.addServiceRepository(repo.getName(), repo.getLocationStr());
                }
            }
            // get properties from ant environment
            addPropertiesToReport(report);

            report.write(fReport);
            log("Report written to " + fReport.getAbsolutePath()); //$NON-NLS-1$
        } catch (RuntimeException e) {
            log("An error occurred executing the cic.report task:", e, Project.MSG_ERR);
        }
    }

    /**
     * Add the properties in the ant environment to the report.
     * @param report
     */
    public void addPropertiesToReport(BuildReport report) {
        // Every project property is copied into the report at the time this runs; a property with
        // a null value is passed through as null.
        if (getProject() != null) {
            Hashtable props = getProject().getProperties();
            Enumeration e = props.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) props.get(key);
                if (key != null) {
                    report.addProperty(key, value);
                }
            }
        }
    }

    /**
     * Set the name of the file to write the data to.  The default is the result of <code>new File(baseDir, "report.xml")</code>.
     * @param f
     */
    public void setReportFile(File f) {
        fReport = f;
    }

    /**
     * Set the metadata location of the report.
     * @param location
     */
    public void setMetadataOutputLocation(String location) {
        fMetadata = location;
    }

    /**
     * Set the artifact location of the report.
     * @param location
     */
    public void setArtifactOutputLocation(String location) {
        fArtifacts = location;
    }

    /**
     * Set the qualifier of the report.
     * @param qualifier
     */
    public void setQualifier(String qualifier) {
        fQualifier = qualifier;
    }

    /**
     * Add a respository object
     * @param repo
     */
    public void addRepository(Repository repo) {
        // The list is created on the first repository, so fRepos stays null when no repository is
        // added, and execute checks for that.
        if (fRepos == null) {
            fRepos = new ArrayList();
        }
        fRepos.add(repo);
    }
}
