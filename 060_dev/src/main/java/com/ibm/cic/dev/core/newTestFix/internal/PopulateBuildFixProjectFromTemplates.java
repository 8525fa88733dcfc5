/*
 * Sets up a build-fix project and fills it from two template sets. The constructor chooses the
 * readme unpacker from whether there are multiple offerings and from an IM version tier derived
 * from the offering's minimum agent tolerance. execute then creates the author project, configures
 * and saves it, and expands the build-zip templates into the project root and the readme templates
 * into its extraFiles folder. Each expansion unpacks into a temp subfolder that
 * unpackAndExpandTemplates deletes afterwards. The getters return those temp paths, which are set
 * only once execute has run.
 */
package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.newTestFix.CopyDirAndReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.ReplaceLines;
import com.ibm.cic.dev.core.newTestFix.ReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.TestFixTemplates;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Class that will populate a build fix project with the templates.
 */
@SuppressWarnings("restriction")
public class PopulateBuildFixProjectFromTemplates {
    private IProject project;
    private IOffering offering;
    private ITemplateUnpacker readmeUnpacker;
    private ITemplateUnpacker zipBuildUnpacker;
    private ReplaceVariables.IReplacementVariables variables;
    private ReplaceLines.ILineReplacementVariables lineVariables;
    private File unpackLocationZipBuild;
    private File unpackLocationReadme;
    private IProject importedOfferingProject;
    
    /**
     * Constructor
     * @param buildFixProject project to populate with templates
     * @param offering offering to fix
     * @param variables variables
     */
    public PopulateBuildFixProjectFromTemplates(IProject buildFixProject, IProject importedOfferingProject, IOffering offering, boolean hasMultipleOfferings, ReplaceLines.ILineReplacementVariables lineVariables, ReplaceVariables.IReplacementVariables variables) {
        this.project = buildFixProject;
        this.importedOfferingProject = importedOfferingProject;
        this.offering = offering;
        // Must run after this.offering is assigned, because getRequiredIMVersion reads it.
        Version requiredImVersion = getRequiredIMVersion();
        this.readmeUnpacker = TestFixTemplates.getReadmeUnpacker(hasMultipleOfferings, requiredImVersion);
        this.variables = variables;
        this.lineVariables = lineVariables;
        this.zipBuildUnpacker = TestFixTemplates.getBuildZipUnpacker();
    }

    /**
     * Populates the project from the templates.
     */
    public void execute(IProgressMonitor monitor) throws CoreException {
        // 13 units: 1 for project creation plus 5 for each of the two template expansions, leaving
        // 2 unused.
        SubMonitor sm = SubMonitor.convert(monitor, 13);
        
        TestFixUtils.createFixAuthorProject(this.project, importedOfferingProject, sm.newChild(1));
        // Relies on createFixAuthorProject having made the project an author project, so this
        // lookup finds it.
        IAuthorProject authProject = CICDevCore.getDefault().getWorkspace().getAuthorProject(this.project);
        authProject.setUseSupplier(true);
        authProject.setIgnoreProjectWithSupplier(false);
        // The supplier settings are saved before any template file is written.
        authProject.save(false);        

        IPath location = this.project.getLocation();
        File projLocation = location.toFile();
        try {
            // Assigned before the unpack call, so the getter reports this path even if unpacking
            // fails.
            this.unpackLocationZipBuild = new File(projLocation, "temp/zipBuild"); //$NON-NLS-1$
            TestFixTemplatesUtil.unpackAndExpandTemplates(projLocation, this.unpackLocationZipBuild, this.zipBuildUnpacker, 
                    new CopyDirAndReplaceVariables.IFileEncodingAndVariables() {
                        public String getEncoding(File sourceFile) {
                            return "UTF-8"; //$NON-NLS-1$
                        }

                        public String getValue(String key) {
                            // This filter answers only fix.id and returns null for every other
                            // key; the full variables object is passed separately as the content
                            // variables.
                            return key.equals("fix.id") ? variables.getValue(key) : null; //$NON-NLS-1$
                        }
                    }, 
                    null, variables, sm.newChild(5));
            
            this.unpackLocationReadme = new File(projLocation, "temp/extraFiles");//$NON-NLS-1$
            // Readme templates go into extraFiles rather than the project root. This is the only
            // expansion given line variables, which supply multi-line values such as the readme
            // offering list.
            TestFixTemplatesUtil.unpackAndExpandTemplates(new File(projLocation, "extraFiles"), //$NON-NLS-1$
                    this.unpackLocationReadme, this.readmeUnpacker,     
                    new CopyDirAndReplaceVariables.IFileEncodingAndVariables() {
                        public String getEncoding(File sourceFile) {
                            return "UTF-8"; //$NON-NLS-1$
                        }
                        public String getValue(String key) {
                            return key.equals("fix.id") ? variables.getValue(key) : null; //$NON-NLS-1$
                        }
                    },
                    this.lineVariables,
                    this.variables,
                    sm.newChild(5));
        } catch (IOException e) {
            // An IO failure in either expansion becomes a CoreException naming the project and its
            // temp folder. If the zip-build step fails, the readme step never runs.
            IStatus status = new Status(
                    IStatus.ERROR,
                    "com.ibm.cic.dev.core", //$NON-NLS-1$
                    NLS.bind(Messages.PopulateProjectFromTemplates_failedToPopulateProject, this.project.getFullPath(), this.project.getFile("temp").getFullPath()), //$NON-NLS-1$
                    e);
            throw new CoreException(status);
        }
    }

    /**
     * Maps the offering to one of three template tiers: a minimum agent tolerance below 1.3.2
     * gives 1.0.0, below 1.4.1 gives 1.3.1, and anything else gives 1.4.1. For example, a minimum
     * of 1.3.5 falls in the middle tier and yields 1.3.1.
     */
    private Version getRequiredIMVersion() {
        // determine min required IM version of the offering to fix
        if (OfferingUtil.isMinimumAgentToleranceLessThan(this.offering, new Version(1,3,2))) {
            // use IM 1.0 templates
            return new Version(1,0,0);
        } else if (OfferingUtil.isMinimumAgentToleranceLessThan(this.offering, new Version(1,4,1))) {
            // use IM 1.3.1 templates
            return new Version(1,3,1);
        } else {
            return new Version(1,4,1);
        }
    }

    /**
     * @return the unpacked location for the temp directory
     */
    public File getTempUnpackLocationReadme() {
        return this.unpackLocationReadme;
    }
    
    /**
     * @return the unpacked location for the temp directory
     */
    public File getTempUnpackLocationZipBuild() {
        return this.unpackLocationZipBuild;
    }
    
    /**
     * @return all temp unpack locations
     */
    public File[] getTempUnpackLocations() {
        // Either entry is null before execute sets it. The readme entry also stays null if the
        // zip-build expansion threw.
        return new File[] {this.unpackLocationZipBuild, this.unpackLocationReadme};
    }
}
