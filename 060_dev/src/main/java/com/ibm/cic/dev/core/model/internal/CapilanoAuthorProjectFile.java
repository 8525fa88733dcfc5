/*
 * Loads and saves a project's .capilano XML file, which holds repository references, build
 * filters, the output location, build and UI options and a variable model. read fills the fields
 * from the file and write rebuilds the whole document from those fields, so the in-memory state is
 * all a save contains. Setters change fields and set a dirty flag; write returns without saving
 * unless that flag is set or force is passed. The qualifier, compatibility and boolean options
 * live in one AuthorProjectOptions object that getOptions hands out as is.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.AuthorProjectOptions;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.IRepositoryReference;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.UIRepoRef;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;
import com.ibm.cic.dev.core.model.IVariableModel;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents a .capilano file which contains repository references
 * and filters for a CIC project.
 * 
 */
public class CapilanoAuthorProjectFile {

    /**
     * Resolved against the project root in exists, read and write.
     */
    public final static String FILE_NAME = ".capilano";

    /**
     * Element and attribute names of the file format; read and write must use the same names for a
     * value to survive a save and reload.
     */
    private final static String CAPO_TAG = "CapoAuthor";
    private final static String REPO_TAG = "RepoRef";
    private final static String DEP_REPOS_TAG = "RepoDependencies";
    private final static String ATTR_LOC = "location";
    private final static String ATTR_TYPE = "type";
    private final static String VAL_LOCAL = "local";
    private final static String VAL_HTTP = "http";
    private final static String OUTPUT_TAG = "Output";

    private final static String ATTR_ARTIFACT_DIR = "artifactDir";

    private final static String ATTR_RELATIVE = "relative";

    private final static String ATTR_PATH = "path";
    private final static String OUTPUT_DEFAULT = "/output";
    private final static String FILTER = "filter";
    private final static String ATTR_FIXED_QUALIFIER = "qualifier";
    private final static String TAG_BUILD_OPTS = "buildOptions";
    private final static String ATTR_COMP = "compatibility";
    private final static String ATTR_COPY_ARTS = "copyArtifacts";
    private final static String ATTR_SUPPLIER = "useSupplier";
    private final static String ATTR_IGNORE_PROJECT = "noProjectsWithSupplier";
    private final static String ATTR_DISABLE_130_CHECK = "disable130prereq";

    private final static String TAG_UI_OPTIONS = "uiOptions";
    private final static String ATTR_ALLOW_MAIN_ASSEMBLY_FROM_REPO_PROJS = "allowMainAssemblyFromRepoProjects";

    /**
     * Holds qualifier, compatibility and flags; read overwrites most of it and write saves it
     * under the buildOptions and uiOptions elements.
     */
    private AuthorProjectOptions projectOptions;

    private Vector fRepoRefs;
    private Vector fFilters;
    private IProject fProject;
    /**
     * Set only when a setter actually changes a value; neither read nor write clears it.
     */
    private boolean fDirty;
    private boolean fRelativeOuput;
    private String fOutputPath;
    /**
     * Empty string means no artifact directory; getArtifactDir turns it into a Path.
     */
    private String fArtifactsDir;

    /**
     * Null until read runs; while null, write leaves out the Variables element.
     */
    private IVariableModel fVarModel;

    public CapilanoAuthorProjectFile(IProject parent) {
        fProject = parent;
        fRepoRefs = new Vector();
        fFilters = new Vector();
        // Defaults for a new file: output under "/output", relative to the project, and no
        // artifact directory.
        fOutputPath = OUTPUT_DEFAULT;
        fRelativeOuput = true;
        fArtifactsDir = ""; //$NON-NLS-1$
        projectOptions = new AuthorProjectOptions();
    }

    public boolean exists() {
        IFile file = fProject.getFile(FILE_NAME);
        return file.exists();
    }

    public void read() throws CoreException {

        // Refreshes the whole project first so the file read matches what is on disk.
        if (!fProject.isSynchronized(IResource.DEPTH_INFINITE)) {
            fProject.refreshLocal(IResource.DEPTH_INFINITE, null);
        }

        IFile file = fProject.getFile(FILE_NAME);
        Document doc = XMLUtility.readDocument(file);

        // Tags are found anywhere in the document with getElementsByTagName, so reading does not
        // depend on the nesting write produces; references are appended to the current list.
        NodeList list = doc.getElementsByTagName(REPO_TAG);

        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String loc = e.getAttribute(ATTR_LOC);
            String type = e.getAttribute(ATTR_TYPE);
            // Any type other than "http", including a missing attribute, is read as a local
            // repository.
            byte bType = IRepositoryReference.TYPE_LOCAL;
            if (VAL_HTTP.equals(type)) {
                bType = IRepositoryReference.TYPE_HTTP;
            }
            // create the repository reference
            UIRepoRef _ref = new UIRepoRef(loc, bType);
            fRepoRefs.add(_ref);
        }

        NodeList out = doc.getElementsByTagName(OUTPUT_TAG);

        // Used only when exactly one Output element exists; zero or several fall back to "/output"
        // relative. Boolean.valueOf gives false for a missing or non-"true" relative attribute.
        if (out.getLength() == 1) {
            Element outElem = (Element) out.item(0);
            String rel = outElem.getAttribute(ATTR_RELATIVE);
            fOutputPath = outElem.getAttribute(ATTR_PATH);
            fRelativeOuput = Boolean.valueOf(rel).booleanValue();
        } else {
            fOutputPath = OUTPUT_DEFAULT;
            fRelativeOuput = true;
        }

        NodeList filter = doc.getElementsByTagName(FILTER);

        for (int i = 0; i < filter.getLength(); i++) {
            Element f = (Element) filter.item(i);
            String path = f.getAttribute(ATTR_PATH);

            // A project's own project-relative path is empty, so each filter stays
            // project-relative: "src/gen" is stored as "src/gen".
            IPath rel = fProject.getProjectRelativePath();
            IPath fil = rel.append(path);
            this.fFilters.add(fil);
        }

        NodeList options = doc.getElementsByTagName(TAG_BUILD_OPTS);

        if (options.getLength() == 1) {
            Element opts = (Element) options.item(0);
            this.fArtifactsDir = opts.getAttribute(ATTR_ARTIFACT_DIR);
            if (fArtifactsDir == null) {
                fArtifactsDir = File.separator;
            }
            String qual = opts.getAttribute(ATTR_FIXED_QUALIFIER);
            // A blank or whitespace-only qualifier counts as no fixed qualifier.
            if (qual != null && qual.trim().length() == 0) {
                qual = null;
            }
            this.projectOptions.Qualifier = qual;
            // A value the Version constructor rejects leaves compatibility null, which
            // getComaptibility reports as null.
            try {
                this.projectOptions.fCompatibility = new Version(opts.getAttribute(ATTR_COMP));
            } catch (RuntimeException e) {
                this.projectOptions.fCompatibility = null;
            }

            // Boolean.parseBoolean is true only for "true" in any case, so a missing attribute
            // sets the flag false.
            String sup = opts.getAttribute(ATTR_SUPPLIER);
            this.projectOptions.UseSuppliers = Boolean.parseBoolean(sup);

            String ignore = opts.getAttribute(ATTR_IGNORE_PROJECT);
            this.projectOptions.IgnoreProjectRefs = Boolean.parseBoolean(ignore);

            String cpyArts = opts.getAttribute(ATTR_COPY_ARTS);
            this.projectOptions.CopyAllArtifacts = Boolean.parseBoolean(cpyArts);

            String disable130 = opts.getAttribute(ATTR_DISABLE_130_CHECK);
            this.projectOptions.Disable130PrereqCheck = Boolean.parseBoolean(disable130);

        } else {
            // Without exactly one buildOptions element only the qualifier and artifact directory
            // are reset; compatibility and the flags keep their values.
            this.projectOptions.Qualifier = null;
            this.fArtifactsDir = ""; //$NON-NLS-1$
        }

        NodeList uiOptions = doc.getElementsByTagName(TAG_UI_OPTIONS);

        // Without exactly one uiOptions element this flag keeps its current value.
        if (uiOptions.getLength() == 1) {
            Element opts = (Element) uiOptions.item(0);
            String refAssemblies = opts.getAttribute(ATTR_ALLOW_MAIN_ASSEMBLY_FROM_REPO_PROJS);
            this.projectOptions.AllowMainAssemblyFromRepoProjects = Boolean.parseBoolean(refAssemblies);
        }

        /******** Variables ************/
        fVarModel = new VariableModel();
        // The variable model is replaced on every read, even when the file has no Variables
        // element; exactly one such element is read into it, otherwise it stays empty.
        NodeList var = doc.getElementsByTagName("Variables");
        if (var != null && var.getLength() == 1) {
            Element varRoot = (Element) var.item(0);
            IDOMReader reader = (IDOMReader) fVarModel;
            reader.read(varRoot);
        }

    }

    public void write(boolean force) throws CoreException {
        // Unchanged data is not rewritten unless forced.
        if (!fDirty && !force) {
            return;
        }
        IFile file = fProject.getFile(FILE_NAME);
        // Element order is RepoDependencies holding every RepoRef, then Output, the filter
        // elements, buildOptions, uiOptions and finally Variables.
        Document doc = XMLUtility.createDocument();

        Element root = doc.createElement(CAPO_TAG);
        doc.appendChild(root);

        Element deps = doc.createElement(DEP_REPOS_TAG);
        root.appendChild(deps);

        Element output = doc.createElement(OUTPUT_TAG);
        output.setAttribute(ATTR_RELATIVE, String.valueOf(fRelativeOuput));
        output.setAttribute(ATTR_PATH, this.fOutputPath);
        root.appendChild(output);

        Iterator iter = fRepoRefs.iterator();

        while (iter.hasNext()) {
            IRepositoryReference ref = (IRepositoryReference) iter.next();
            Element repoRef = doc.createElement(REPO_TAG);
            repoRef.setAttribute(ATTR_LOC, ref.getLocation());

            // A type other than local or http gets no type attribute and so reads back as local.
            switch (ref.getType()) {
            case IRepositoryReference.TYPE_LOCAL:
                repoRef.setAttribute(ATTR_TYPE, VAL_LOCAL);
                break;
            case IRepositoryReference.TYPE_HTTP:
                repoRef.setAttribute(ATTR_TYPE, VAL_HTTP);
                break;
            default:
                break;
            }
            deps.appendChild(repoRef);
        }

        iter = this.fFilters.iterator();

        while (iter.hasNext()) {
            IPath p = (IPath) iter.next();
            // Leading segments equal to the project's full path are dropped so filters are saved
            // project-relative: with project path "/P", "/P/src/gen" matches one segment and
            // becomes "src/gen", while "src/gen" matches none and stays as is.
            int matches = p.matchingFirstSegments(fProject.getFullPath());
            p = p.removeFirstSegments(matches);
            Element filter = doc.createElement(FILTER);
            filter.setAttribute(ATTR_PATH, p.toPortableString());
            root.appendChild(filter);
        }

        Element options = doc.createElement(TAG_BUILD_OPTS);
        if (this.projectOptions.Qualifier != null) {
            options.setAttribute(ATTR_FIXED_QUALIFIER, this.projectOptions.Qualifier);
        }
        // Written only when set and different from the core's default version, so a file holds no
        // entry for the default version.
        if (this.projectOptions.fCompatibility != null && !this.projectOptions.fCompatibility.equals(CICDevCore.getDefault().getDefaultIMCompatibilityVersion())) {
            options.setAttribute(ATTR_COMP, this.projectOptions.fCompatibility.toString());
        }

        options.setAttribute(ATTR_ARTIFACT_DIR, fArtifactsDir);

        options.setAttribute(ATTR_COPY_ARTS, String.valueOf(this.projectOptions.CopyAllArtifacts));

        options.setAttribute(ATTR_SUPPLIER, String.valueOf(this.projectOptions.UseSuppliers));

        options.setAttribute(ATTR_IGNORE_PROJECT, String.valueOf(this.projectOptions.IgnoreProjectRefs));

        options.setAttribute(ATTR_DISABLE_130_CHECK, String.valueOf(this.projectOptions.Disable130PrereqCheck));

        root.appendChild(options);

        Element uiOptions = doc.createElement(TAG_UI_OPTIONS);
        uiOptions.setAttribute(ATTR_ALLOW_MAIN_ASSEMBLY_FROM_REPO_PROJS, String.valueOf(this.projectOptions.AllowMainAssemblyFromRepoProjects));

        root.appendChild(uiOptions);

        if (fVarModel != null) {
            IDOMSerializable varSer = (IDOMSerializable) fVarModel;
            Element varEl = varSer.toElement(doc);
            root.appendChild(varEl);
        }

        // The XML goes straight to the file's local file-system location.
        File f = file.getLocation().toFile();

        XMLUtility.writeXML(doc, f);
    }

    /**
     * Adds a repository reference.
     * 
     * @param ref
     *            The reference to add
     * @see IRepositoryReference
     */
    public void addRepositoryReference(IRepositoryReference ref) {
        // Duplicates are found with equals; adding a reference already present neither changes the
        // list nor marks the file dirty.
        if (!this.fRepoRefs.contains(ref)) {
            this.fRepoRefs.add(ref);
            fDirty = true;
        }
    }

    public void addRepositoryReference(byte type, String location) {
        addRepositoryReference(new UIRepoRef(location, type));
    }

    /**
     * Returns all the repository references in this .capilano file.
     */
    public IRepositoryReference[] getRepositoryReferences() {
        IRepositoryReference[] ret = new IRepositoryReference[fRepoRefs.size()];
        return (IRepositoryReference[]) fRepoRefs.toArray(ret);
    }

    /**
     * Removes the given repository reference from the .capilano file.
     * 
     * @param ref
     *            The repository reference to remove
     */
    public void removeRepositoryReference(IRepositoryReference ref) {
        // Marks the file dirty only when something was removed.
        if (this.fRepoRefs.remove(ref)) {
            fDirty = true;
        }
    }

    /**
     * Removes the given filter from the .capilano file.
     * 
     * @param path
     *            The project relative filter
     */
    public void removeFilter(IPath path) {
        // Unlike the other changes, removing a filter saves at once with a forced write; a failed
        // write is logged, not thrown, and the filter stays removed in memory.
        this.fFilters.remove(path);
        try {
            this.write(true);
        } catch (CoreException e) {
            CICDevCore.getDefault().logException(e);
        }
    }

    /**
     * Gets the number of repositories references.
     */
    public int getRepositoryReferencesCount() {
        return fRepoRefs.size();
    }

    public String getOutputPath() {
        return fOutputPath;
    }

    public boolean isOutputRelative() {
        return this.fRelativeOuput;
    }

    public IPath[] getFilters() {
        IPath[] ret = new IPath[fFilters.size()];
        return (IPath[]) fFilters.toArray(ret);
    }

    public void addFilter(IPath filter) {
        // No duplicate check here, unlike repository references; the change is saved by the next
        // write.
        this.fFilters.add(filter);
        fDirty = true;
    }

    public boolean containsFilter(IPath path) {
        return this.fFilters.contains(path);
    }

    public void setOutputPath(IPath path, boolean isRelative) {
        // Stored in portable form with "/" separators, exactly as written to the Output element.
        this.fOutputPath = path.toPortableString();
        this.fRelativeOuput = isRelative;
        fDirty = true;
    }

    public void setFixedQualifier(String qualifier) {
        if (!equal(this.projectOptions.Qualifier, qualifier)) {
            this.projectOptions.Qualifier = qualifier;
            fDirty = true;
        }
    }

    /**
     * True only when both strings are non-null and equal; two nulls give false.
     */
    private boolean equal(String left, String right) {
        if ((left == null ^ right == null) == false) {
            if (left != null && right != null) {
                if (left.equals(right)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getFixedQualifer() {
        return this.projectOptions.Qualifier;
    }

    public IPath getArtifactDir() {
        // An empty directory string gives an empty Path.
        return new Path(fArtifactsDir);
    }

    public void setArtifactDir(IPath path) {
        String newPath = path.toPortableString();
        if (!equal(this.fArtifactsDir, newPath)) {
            this.fArtifactsDir = newPath;
            fDirty = true;
        }
    }

    public IVariableModel getVariableModel() {
        return fVarModel;
    }

    public String getComaptibility() {
        return this.projectOptions.fCompatibility == null ? null : this.projectOptions.fCompatibility.toString();
    }

    public void setCompatbility(Version ver) {
        // The XOR is true when exactly one of the old and new versions is null, and then the value
        // is replaced and marked dirty; when both are set only an unequal version marks dirty, and
        // two nulls change nothing.
        if ((this.projectOptions.fCompatibility == null ^ ver == null) != false) {
            this.projectOptions.fCompatibility = ver;
            fDirty = true;
        } else if (this.projectOptions.fCompatibility != null && ver != null) {
            if (this.projectOptions.fCompatibility.equals(ver) == false) {
                this.projectOptions.fCompatibility = ver;
                fDirty = true;
            }
        }
    }

    public void setCopyAllArtifacts(boolean value) {
        // This and the following setters mark the file dirty only when the value really changes.
        if (value != this.projectOptions.CopyAllArtifacts) {
            this.projectOptions.CopyAllArtifacts = value;
            this.fDirty = true;
        }
    }

    public boolean getCopyAllArtifacts() {
        return this.projectOptions.CopyAllArtifacts;
    }

    public boolean useSupplier() {
        return this.projectOptions.UseSuppliers;
    }

    public void setUseSupplier(boolean value) {
        if (value != this.projectOptions.UseSuppliers) {
            this.projectOptions.UseSuppliers = value;
            this.fDirty = true;
        }
    }

    public boolean ignoreProjectWithSupplier() {
        return this.projectOptions.IgnoreProjectRefs;
    }

    public void setIgnoreProjectsWithSuppliers(boolean value) {
        if (value != this.projectOptions.IgnoreProjectRefs) {
            this.projectOptions.IgnoreProjectRefs = value;
            this.fDirty = true;
        }
    }

    public void setDisable130PreReqCheck(boolean value) {
        if (value != this.projectOptions.Disable130PrereqCheck) {
            this.projectOptions.Disable130PrereqCheck = value;
            this.fDirty = true;
        }
    }

    public void setAllowMainAssemblyFromRepoProjects(boolean value) {
        if (value != this.projectOptions.AllowMainAssemblyFromRepoProjects) {
            this.projectOptions.AllowMainAssemblyFromRepoProjects = value;
            this.fDirty = true;
        }
    }

    public boolean getAllowMainAssemblyFromRepoProjects() {
        return this.projectOptions.AllowMainAssemblyFromRepoProjects;
    }

    public boolean getDisable130PreReqCheck() {
        return this.projectOptions.Disable130PrereqCheck;
    }

    /**
     * Returns the live options object, so changes made through it do not set the dirty flag and
     * are saved only by a forced write or alongside another change.
     */
    public AuthorProjectOptions getOptions() {
        return this.projectOptions;
    }

}
