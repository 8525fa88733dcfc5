/*
 * Creates a create-fix author project, expands the create-fix templates into its root, copies a p2
 * repository directory into its p2.repo folder, and then refreshes the workspace view of the
 * project. The constructor settles which template set and which source directory are used. execute
 * does the work in that fixed order, and getUnpackLocation reports the temp folder it used.
 */
package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.newTestFix.CopyDirAndReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.ReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.TestFixTemplates;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Class that will populate a create fix project with the templates.
 */
@SuppressWarnings("restriction")
public class PopulateCreateFixProjectFromTemplate {
    private IProject project;
    private File p2Dir;
    private ITemplateUnpacker createFixUnpacker;
    private ReplaceVariables.IReplacementVariables variables;
    private File unpackLocation;
    private IProject importedOfferingProject;
    
    /**
     * Constructor
     * @param createFixProject project to populate with templates
     * @param variables variables
     * @param p2Location p2 repository directory, or a file inside it
     */
    public PopulateCreateFixProjectFromTemplate(IProject buildFixProject, IProject createFixProject, IProject importedOfferingProject, ReplaceVariables.IReplacementVariables variables, boolean hasMultipleOfferings, File p2Location) {
        this.project = createFixProject;
        this.importedOfferingProject = importedOfferingProject;
        // A plain file is replaced by its parent directory, so for a file inside a repository
        // folder the whole folder is copied rather than the single file.
        this.p2Dir = p2Location.isDirectory() ? p2Location : p2Location.getParentFile(); 
        this.createFixUnpacker = TestFixTemplates.getCreateFixUnpacker(hasMultipleOfferings);
        this.variables = variables;
    }

    /**
     * Populates the project from the templates and copies the p2 repository into it.
     */
    public void execute(IProgressMonitor monitor) throws CoreException {
        // 13 units: 2 for project creation, 5 for the template expansion and 5 for the repository
        // copy, leaving 1 unused.
        SubMonitor sm = SubMonitor.convert(monitor, 13);
        
        TestFixUtils.createFixAuthorProject(this.project, importedOfferingProject, sm.newChild(2));

        IPath location = this.project.getLocation();
        File projLocation = location.toFile();
        try {
            this.unpackLocation = new File(projLocation, "temp/createFix"); //$NON-NLS-1$
            TestFixTemplatesUtil.unpackAndExpandTemplates(projLocation, this.unpackLocation, this.createFixUnpacker, 
                    new CopyDirAndReplaceVariables.IFileEncodingAndVariables() {
                        public String getEncoding(File sourceFile) {
                            return "UTF-8"; //$NON-NLS-1$
                        }

                        public String getValue(String key) {
                            // Only fix.id is answered here. The full variables go separately as
                            // content variables, and no line variables are passed for this
                            // template set.
                            return key.equals("fix.id") ? variables.getValue(key) : null; //$NON-NLS-1$
                        }
                    }, 
                    null, variables, sm.newChild(5));
            
            // Runs after the templates are expanded, and an IO failure here is wrapped into the
            // same CoreException below.
            FileUtil.copyDir(this.p2Dir, new File(projLocation, "p2.repo"), sm.newChild(5)); //$NON-NLS-1$
            
        } catch (IOException e) {
            IStatus status = new Status(
                    IStatus.ERROR,
                    "com.ibm.cic.dev.core", //$NON-NLS-1$
                    NLS.bind(Messages.PopulateProjectFromTemplates_failedToPopulateProject, this.project.getFullPath(), this.project.getFile("temp").getFullPath()), //$NON-NLS-1$
                    e);
            throw new CoreException(status);
        }
        // Uses the caller's monitor rather than the SubMonitor, and makes the files written
        // through java.io visible to the workspace. The refresh is skipped when an exception is
        // thrown.
        this.project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    }

    /**
     * @return the unpacked location for the temp directory
     */
    public File getUnpackLocation() {
        return this.unpackLocation;
    }
    
}
