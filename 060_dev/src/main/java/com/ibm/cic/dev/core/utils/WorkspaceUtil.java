/*
 * Gathers author assemblies from the CIC workspace, looks up an assembly by id and version, edits
 * project references, and collects matching source files from a project and its referenced
 * repository projects. The scan methods turn each source file's content into an IAuthorAssembly
 * and keep only those the filter accepts. The id and version lookups build on those scans.
 * getProjectAssembly takes the first match in one project. getAssembly takes the highest version
 * among matches across the workspace. getWorkingAssembly tries the project first and then the
 * workspace.
 */
package com.ibm.cic.dev.core.utils;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.AuthorProjectOptions;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.util.ModelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utilities related to the CIC Model in the workspace
 * 
 */
public class WorkspaceUtil {
    /**
     * Predicate for the assembly scans; callers pass null instead of a filter to accept every
     * assembly.
     */
    public interface IAssemblyFilter {
        boolean accept(IAuthorAssembly assembly);
    }

    public interface IAuthorContentFilter {
        boolean accept(final IAuthorContent content);
    }

    public static IAuthorAssembly[] getAssemblies() {
        return getAssemblies(null);
    }

    public static IAuthorAssembly[] getAssemblies(IAssemblyFilter filter) {
        List<IAuthorAssembly> assemblies = new ArrayList<IAuthorAssembly>();
        // Only each project's declared assemblies are scanned here; unlike getProjectAssemblies,
        // output assemblies of authoring projects are not included.
        ICICProject[] projects = CICDevCore.getDefault().getWorkspace().getProjects();
        for (ICICProject project : projects) {
            ISourceFile[] projectAssemblies = project.getAssemblies();
            for (ISourceFile assembly : projectAssemblies) {
                IAuthorItem content = assembly.getContent();
                // Source files whose content is null or not an assembly fail this instanceof test
                // and are skipped.
                if (content instanceof IAuthorAssembly) {
                    IAuthorAssembly authorAssembly = (IAuthorAssembly) content;

                    if (filter == null || filter.accept(authorAssembly)) {
                        assemblies.add((IAuthorAssembly) content);
                    }
                }
            }
        }
        // An empty match list gives a zero-length array, so callers get an empty array rather than
        // null.
        IAuthorAssembly[] retVal = new IAuthorAssembly[assemblies.size()];
        return assemblies.toArray(retVal);
    }

    protected static IAuthorAssembly[] getProjectAssemblies(ICICProject project, IAssemblyFilter filter) {
        List<IAuthorAssembly> assemblies = new ArrayList<IAuthorAssembly>();
        List<ISourceFile> workingSetOfAssemblies = new ArrayList<ISourceFile>();
        // Declared assemblies go first and output assemblies after them. This order matters
        // because getProjectAssembly returns the first match, so a declared assembly wins over an
        // output assembly with the same id and version.
        workingSetOfAssemblies.addAll(Arrays.asList(project.getAssemblies()));
        if (project instanceof IAuthorProject) {
            workingSetOfAssemblies.addAll(Arrays.asList(((IAuthorProject) project).getOutputAssemblies()));
        }
        for (ISourceFile assembly : workingSetOfAssemblies) {
            IAuthorItem content = assembly.getContent();
            if (content instanceof IAuthorAssembly) {
                IAuthorAssembly authorAssembly = (IAuthorAssembly) content;
                if (filter == null || filter.accept(authorAssembly))
                    assemblies.add(authorAssembly);
            }
        }
        IAuthorAssembly[] retVal = new IAuthorAssembly[assemblies.size()];
        return assemblies.toArray(retVal);
    }

    public static IAuthorAssembly[] getProjectAssemblies(IAuthorProject project) {
        return getProjectAssemblies(project, null);
    }

    /**
     * Returns null for a null project or when nothing matches. ModelUtils decides whether an
     * assembly's id and source version match the requested pair.
     */
    public static IAuthorAssembly getProjectAssembly(ICICProject project, final String id, final String version) {
        if (project == null) {
            return null;
        }
        IAuthorAssembly[] assemblies = getProjectAssemblies(project, new IAssemblyFilter() {
            @Override
            public boolean accept(IAuthorAssembly assembly) {
                return ModelUtils.matchesInIdAndVersion(assembly.getId(), assembly.getSourceVersion(), id, version);
            }
        });

        return (assemblies == null || assemblies.length <= 0) ? null : assemblies[0];
    }

    public static IAuthorAssembly getAssembly(final String id, final String version) {
        IAuthorAssembly[] assemblies = getAssemblies(new IAssemblyFilter() {
            @Override
            public boolean accept(IAuthorAssembly assembly) {
                return ModelUtils.matchesInIdAndVersion(assembly.getId(), assembly.getSourceVersion(), id, version);
            }
        });

        // VersionHolder gathers every workspace-wide match, and the highest version among them is
        // returned. The cast holds because only assemblies are added.
        VersionHolder versionHolder = new VersionHolder();
        if (assemblies != null) {
            for (IAuthorAssembly assembly : assemblies) {
                versionHolder.addVersion(assembly);
            }
        }
        return (IAuthorAssembly) versionHolder.getHighest();
    }

    /**
     * Looks only in the offering's own project, using the assembly id and source version recorded
     * on the offering. The result is null when the project is null or holds no match.
     */
    public static IAuthorAssembly getMainAssembly(IAuthorOffering offering) {
        ICICProject cicProject = offering.getCICProject();
        String assemblyId = offering.getAssemblyId();
        String assemblyVersion = offering.getAssemblySourceVersion();
        IAuthorAssembly mainAssembly = getProjectAssembly(cicProject, assemblyId, assemblyVersion);
        return mainAssembly;
    }

    /**
     * A project counts as referencing itself. Other references are read from the project
     * description's referenced projects, and a CoreException from reading the description
     * propagates to the caller.
     */
    public static boolean isInProjectReferences(IAuthorProject authoringProject, ICICProject referenceProject) throws CoreException {
        if (authoringProject.equals(referenceProject)) {
            return true;
        }
        IProject project = authoringProject.getProject();
        IProject[] references = project.getDescription().getReferencedProjects();
        for (IProject reference : references) {
            if (reference.equals(referenceProject.getProject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an array one slot longer than the current references, copies them over, and puts the
     * new project in the last slot. For example, with 2 existing references the new one lands at
     * index 2. The updated description is then written back. A project is never added as a
     * reference to itself.
     */
    public static void addProjectReference(IAuthorProject authoringProject, ICICProject referenceProject) throws CoreException {
        if (authoringProject.equals(referenceProject)) {
            return;
        }
        IProject project = authoringProject.getProject();
        IProject[] references = project.getReferencedProjects();
        IProject[] newReferences = new IProject[references.length + 1];
        IProjectDescription description = project.getDescription();
        for (int i = 0; i < references.length; i++)
            newReferences[i] = references[i];
        newReferences[references.length] = referenceProject.getProject();
        description.setReferencedProjects(newReferences);
        project.setDescription(description, new NullProgressMonitor());
    }

    /**
     * Finds the source files accepted by the filter in the specified project
     * and in all of its referenced repository projects
     * 
     * 
     */
    public static ISourceFile[] findSourceInProjectAndReferences(IAuthorProject authoringProject, IAuthorContentFilter filter) throws CoreException {
        // The filter is called directly, so it must not be null here. Sources with null content
        // are skipped before the filter runs.
        List<ISourceFile> files = new ArrayList<ISourceFile>();
        ISourceFile[] sources = authoringProject.getSourceFiles();
        for (ISourceFile source : sources) {
            IAuthorContent content = source.getContent();
            if (content != null && filter.accept(content)) {
                files.add(source);
            }
        }
        // Each referenced Eclipse project is looked up by name in the CIC workspace. Only
        // repository projects are searched, and their matches follow the authoring project's own
        // matches in the result.
        IProject project = authoringProject.getCICProject().getProject();
        IProject[] references = project.getReferencedProjects();
        for (IProject reference : references) {
            ICICProject cicProject = CICDevCore.getDefault().getWorkspace().getProject(reference.getName());
            if (cicProject instanceof IRepositoryProject) {
                IRepositoryProject repoProject = (IRepositoryProject) cicProject;
                ISourceFile[] sourceFiles = repoProject.getSourceFiles();
                for (ISourceFile file : sourceFiles) {
                    IAuthorContent content = file.getContent();
                    if (content != null && filter.accept(content)) {
                        files.add(file);
                    }
                }
            }
        }
        ISourceFile[] fileArray = new ISourceFile[files.size()];
        fileArray = files.toArray(fileArray);
        return fileArray;
    }
    
    /**
     * Changes the option on the project's options object and then reconfigures the project with
     * it. A CoreException from reconfiguring is caught and not reported to the caller.
     */
    public static void saveShowAssemblyFromRepositoryProjectsOption(IAuthorProject project, boolean value) {
        AuthorProjectOptions options = project.getOptions();
        options.AllowMainAssemblyFromRepoProjects = value;
        try {
            CICDevCore.getDefault().configureAuthorProject(project.getProject(), options);
        } catch (CoreException e) {         
        }
    }

    /**
     * Prefers the assembly in the given project. When there is none, including when the project is
     * null, falls back to the highest matching version anywhere in the workspace.
     */
    public static IAuthorAssembly getWorkingAssembly(ICICProject project, final String id, final String version) {
        IAuthorAssembly projectAssembly = getProjectAssembly(project, id, version);
        return (projectAssembly == null) ? getAssembly(id, version) : projectAssembly;
    }
}
