/*
 * Builds the text of an ANT build file for an author project. generate walks the project's
 * referenced Eclipse projects and records each repository project once, as a TargetInfo in
 * fProcessed, linked into a tree through Depends; referenced author projects go into fDepAuthors.
 * createMainBuild then fills the root build target with a CICBuildTask and creates metadata or
 * import tasks and targets for generated repositories, and createCleanTask adds matching delete
 * tasks. The IANTProject model is written into a DOM document and serialized to XML. The helpers
 * depend on instance fields that generate sets first, so they only work once generate has started.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.internal.BaseBuildFileGenerator;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.DirRepositoryType;
import com.ibm.cic.dev.core.model.ant.IANTProject;
import com.ibm.cic.dev.core.model.ant.IANTProperty;
import com.ibm.cic.dev.core.model.ant.IANTTarget;
import com.ibm.cic.dev.core.model.ant.IANTTask;
import com.ibm.cic.dev.core.model.ant.IANTType;
import com.ibm.cic.dev.core.model.ant.ImportOfferingTask;
import com.ibm.cic.dev.core.model.ant.OldRepositoryType;
import com.ibm.cic.dev.core.model.ant.build.ArtifactType;
import com.ibm.cic.dev.core.model.ant.build.CICBuildTask;
import com.ibm.cic.dev.core.model.ant.build.DeployableType;
import com.ibm.cic.dev.core.model.ant.build.MetadataType;
import com.ibm.cic.dev.core.model.ant.build.OutputType;
import com.ibm.cic.dev.core.model.ant.build.RepositoryProjectType;
import com.ibm.cic.dev.core.model.ant.build.RepositoryType;
import com.ibm.cic.dev.core.model.ant.build.VariableType;
import com.ibm.cic.dev.core.model.internal.RepositoryProject;
import com.ibm.cic.dev.core.preferences.IANTPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

/**
 * Generates an ANT build file for an author project and its referenced projects.
 */
public class CICBuildANTBuildGenerator extends BaseBuildFileGenerator {

	/**
	 * Target names are a prefix plus the project name, so a project "MyRepo" gets "buildMyRepo"
	 * and "cleanMyRepo".
	 */
	private static final String CLEAN_TARGET_PREFIX = "clean"; //$NON-NLS-1$

	private static final String BUILD_TARGET_PREFIX = "build"; //$NON-NLS-1$

	private static final String ANT_SEP = "/"; //$NON-NLS-1$

	/**
	 * PROP_REF_START and PROP_REF_END wrap a property name into an ANT reference, for example
	 * "${outDir}".
	 */
	private static final String PROP_REF_END = "}"; //$NON-NLS-1$

	private static final String PROP_REF_START = "${"; //$NON-NLS-1$

	private static final String PROJECT_PROP_PREFIX = "project."; //$NON-NLS-1$

	private static final String ECLIPSE_SITE = "EclipseSite"; //$NON-NLS-1$

	private static final String DOT_DOT = ".."; //$NON-NLS-1$

	/**
	 * Prefix for repository location properties, so "MyRepo" gives the property "src.MyRepo".
	 */
	private static final String REPO_PROP_PREFIX = "src."; //$NON-NLS-1$

	private static final String BUILD_XML = "**/build.xml"; //$NON-NLS-1$

	private static final String NAME = "name"; //$NON-NLS-1$

	private static final String DIR = "dir"; //$NON-NLS-1$

	private static final String EXCLUDE_TYPE = "exclude"; //$NON-NLS-1$

	private static final String INCLUDE_TYPE = "include"; //$NON-NLS-1$

	private static final String DELETE_TASK = "delete"; //$NON-NLS-1$

	/**
	 * Marks a path as relative to the build file, so "out" becomes "./out".
	 */
	private static final String RELATIVE_PREFIX = "./"; //$NON-NLS-1$

	/**
	 * The model that generate builds. Every property and target ends up here, and the
	 * getProperty(...) == null checks keep each property name to one entry.
	 */
	private IANTProject fANTProject;

	/**
	 * Root targets named BuildAll and CleanAll. BuildAll is the default target and depends on the
	 * author project's own build target.
	 */
	private IANTTarget fRootBuild;

	private IANTTarget fRootClean;

	private static final String DEF_BUILD_TARGET = "BuildAll"; //$NON-NLS-1$

	private static final String DEF_CLEAN_TARGET = "CleanAll"; //$NON-NLS-1$

	/**
	 * Each entry is added to the main build task as a repository project.
	 */
	private ArrayList fDepRepoProjects = new ArrayList();

	/**
	 * Referenced author projects whose source files and artifact folders are added to the main
	 * build task.
	 */
	private ArrayList fDepAuthors = new ArrayList();
	
	/**
	 * Maps each repository project to its TargetInfo. A project reached through several references
	 * therefore shares one entry and one pair of targets. generate replaces the map on each call.
	 */
	private HashMap fProcessed;

	private static final String[] CLEAN_INCLUDES = {
			"**/*.assembly", //$NON-NLS-1$
			"**/*.offering", //$NON-NLS-1$
			"**/*.su", //$NON-NLS-1$
			"**/atoc.xml", //$NON-NLS-1$
			"**/*.xml", //$NON-NLS-1$
			"repository.config", //$NON-NLS-1$
			"repository.xml",//$NON-NLS-1$
			"**/*.jar" };//$NON-NLS-1$

	public CICBuildANTBuildGenerator(IAuthorProject project) {
		super(project);
	}

	/**
	 * Creates the target but does not add it to the ANT project. The caller decides when to add
	 * it.
	 */
	private IANTTarget createBuildTarget(ICICProject project) {
		IANTTarget ret = getAntFactory()
				.createTarget(
						new StringBuffer(BUILD_TARGET_PREFIX).append(
								project.getName()).toString());
		return ret;
	}

	private IANTTarget createCleanTarget(ICICProject project) {
		IANTTarget ret = getAntFactory()
				.createTarget(
						new StringBuffer(CLEAN_TARGET_PREFIX).append(
								project.getName()).toString());
		return ret;
	}

	/**
	 * A non-generated repository gets no targets, only a location. Its "src.<name>" property holds
	 * the location the project reports, and IsDir (from isLocal) later decides whether that
	 * location is written as a path or a URL. The entry is added to the parent's Depends on every
	 * call, including a repeat call from the same parent.
	 */
	private TargetInfo processNonGenerated(IRepositoryProject project, TargetInfo parent) {
		TargetInfo info = (TargetInfo) fProcessed.get(project);
		if (info == null) {
			info = new TargetInfo();
			info.Project = project.getProject();
			info.ProjectPath = new StringBuffer(DOT_DOT).append(
					project.getProject().getFullPath().toPortableString())
					.toString();
			info.LocationProperty = getAntFactory().createAntProperty(
					new StringBuffer(REPO_PROP_PREFIX).append(
							project.getName()).toString(),
					project.getRepositoryLocation());
			info.IsGenerated = false;
			info.IsDir = project.isLocal();
			fProcessed.put(project, info);
		}
		parent.Depends.add(info);
		return info;
	}
	/**
	 * Records a generated repository project with its own build and clean targets, then walks its
	 * referenced projects so their targets become dependencies of this one. Its location is ".."
	 * plus the workspace path, for example "/MyRepo" gives "../MyRepo". The referenced projects
	 * are walked only on the first call; later calls only add the entry to the parent again.
	 */
	private TargetInfo processGenerated(IRepositoryProject project, TargetInfo parent) {
		// The early return also stops a cycle of project references from recursing, because the
		// entry is stored in fProcessed before its references are walked.
		TargetInfo info = (TargetInfo) fProcessed.get(project);
		if (info != null) {
			parent.Depends.add(info);
			return info;
		}
		if (info == null) {
			info = new TargetInfo();
			info.Build = createBuildTarget(project);
			info.Clean = createCleanTarget(project);
			info.IsGenerated = true;
			info.IsDir = true;
			info.LocationProperty = getAntFactory().createAntProperty(
					new StringBuffer(REPO_PROP_PREFIX).append(
					project.getName()).toString(),
					new StringBuffer(DOT_DOT).append(project.getProject().getFullPath().toPortableString()).toString());
			// ProjectPath is the same string as the location value, for example "../MyRepo".
			info.ProjectPath = info.LocationProperty.getValue();
			info.Project = project.getProject();
			fProcessed.put(project, info);
		}
		parent.Depends.add(info);
		try {
			// If reading the references fails, the error is printed and the entry is returned with
			// only the dependencies found so far.
			IProject[] deps = project.getProject().getReferencedProjects();
			for (int i = 0; i < deps.length; i++) {
				// A referenced project that is not a repository project gives null and is skipped.
				IRepositoryProject repo = CICDevCore.getDefault().getWorkspace().
					getRepositoryProject(deps[i]);
				if (repo != null)
					processRepository(repo, info);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Generated repositories get targets and have their own references walked. Other repositories
	 * only contribute a location.
	 */
	private void processRepository(IRepositoryProject project, TargetInfo parent) {
		if (project.isGenerated())
			processGenerated(project, parent);
		else
			processNonGenerated(project, parent);
	}
	
	/**
	 * Handles an author project referenced by the main project. Its custom properties are read
	 * from its own ANT preferences. Its referenced repositories become dependencies of the root,
	 * so the main build sees them directly. Author projects it references join fDepAuthors, but
	 * their references are not walked further.
	 */
	private void handleAuthorProject(IAuthorProject project, IProject[] refs, TargetInfo rootInfo) {
		IANTPreferences prefs = CICDevCore.getDefault().getANTPreferences(project.getProject());
		String[] props = prefs.getCustomProperties();
		for (int i = 0; i < props.length; i++) {
			fANTProject.addProperty(fFactory.createAntProperty(props[i], prefs.getCustomPropertyValue(props[i])));
		}
		for (int i = 0; i < refs.length; i++) {
			ICICProject refCIC = CICDevCore.getDefault().getWorkspace().getCICProject(refs[i]);
			if (refCIC instanceof IRepositoryProject) {
				processRepository((IRepositoryProject) refCIC, rootInfo);
			} else if (refCIC instanceof IAuthorProject) {
				this.fDepAuthors.add(refCIC);
			}
		}
	}

	public String generate() throws CoreException {
		// A fresh map on each call keeps a second generate from reusing targets created by an
		// earlier run.
		fProcessed = new HashMap();
		TargetInfo rootInfo = new TargetInfo();
		fANTProject = fFactory.createProject(fName);
		fRootBuild = fFactory.createTarget(DEF_BUILD_TARGET);
		fRootClean = fFactory.createTarget(DEF_CLEAN_TARGET);
		// When the preference is set, BuildAll depends on CleanAll, so a default build cleans
		// first.
		if (fPrefs.linkCleanTarget())
			fRootBuild.addDependency(fRootClean);

		rootInfo.Build = createBuildTarget(fProject);
		rootInfo.Clean = createCleanTarget(fProject);
		fRootBuild.addDependency(rootInfo.Build);
		fRootClean.addDependency(rootInfo.Clean);

		String out = null;
		// A relative output location gets "./" in front: "out" becomes "./out". An absolute one is
		// used as it is.
		if (fProject.isOutputRelative()) {
			out = new StringBuffer(RELATIVE_PREFIX).append(
					fProject.getOutputLocation().toPortableString())
					.toString();
		} else {
			out = fProject.getOutputLocation().toPortableString();
		}
		// Both output variables get the same value. The artifact property is added now; the
		// metadata property is added in createMainBuild, and only if its name is still unused.
		IANTProperty outputArt = getAntFactory().createAntProperty(
				fPrefs.getOutputArtifactVariableName(), out);
		fANTProject.addProperty(outputArt);
		// This location is also the dir the root clean task deletes from.
		rootInfo.LocationProperty = getAntFactory().createAntProperty(
				fPrefs.getOutputMetadataVariableName(), out);

		ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
		IProject coreProject = fProject.getProject();
		// A CoreException from reading the references propagates out of generate.
		IProject[] refs = coreProject.getReferencedProjects();
		for (int i = 0; i < refs.length; i++) {
			ICICProject refCIC = ws.getCICProject(refs[i]);
			if (refCIC instanceof IRepositoryProject) {
				processRepository((IRepositoryProject) refCIC, rootInfo);
			} else if (refCIC instanceof IAuthorProject) {
				this.fDepAuthors.add(refCIC);
				handleAuthorProject((IAuthorProject)refCIC, refCIC.getProject().getReferencedProjects(), rootInfo);
			}
		}

		// The reference walk above must be finished first, because both createMainBuild and
		// createCleanTask read rootInfo.Depends.
		createMainBuild(rootInfo);
		fANTProject.addTarget(rootInfo.Build);
		createCleanTask(rootInfo);
		fANTProject.addTarget(rootInfo.Clean);
		fANTProject.setDefaultTarget(fRootBuild);
		fANTProject.addTarget(fRootClean);

		// The model is serialized through a DOM document. A TransformerException is rethrown as a
		// CoreException with ERROR status.
		Document doc = fFactory.createBuildDocument();
		fANTProject.toElement(doc);
		try {
			String ret = fFactory.getXML(doc);
			return ret;
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}

	}

	/**
	 * Asks the repository's metadata generator for a task, passing the project path and the IM
	 * compatibility text (null when none is set). The cast requires the internal RepositoryProject
	 * implementation. The task goes into the repository's own build target.
	 */
	private IANTTask createGeneratedTask(IRepositoryProject project, TargetInfo depInfo) {

		RepositoryProject internal = (RepositoryProject) project;
		ICreateMetadata metadataGen = internal.getMetadataGenerator();
		Version comp = internal.getIMCompatibility();
		String compStr = null;
		if (comp != null)
			compStr = comp.toString();
		IANTTask task = metadataGen.toTask(project.getProject(), depInfo.ProjectPath, compStr);
		depInfo.Build.addTask(task);
		// For a metadata task, the Eclipse site moves into a property named after the build
		// target, for example "buildMyRepoEclipseSite", and the task gets
		// "${buildMyRepoEclipseSite}" instead.
		if (task instanceof CreateMetadataTask) {
			CreateMetadataTask create = (CreateMetadataTask) task;
			
			String eclSite = create.getEclipseSite();
			IANTProperty siteProp = getAntFactory().createAntProperty(
					new StringBuffer(String.valueOf(depInfo.Build.getName())).append(ECLIPSE_SITE)
					.toString(), eclSite); 
			fANTProject.addProperty(siteProp);
			create.setEclipseSite(getAntFactory().getPropertyRefString(siteProp));
			
			// The destination moves into "src.<name>". If that name already exists, for example
			// the "../MyRepo" location added by createMainBuild, the existing value is kept and
			// the task still points at it.
			String dest = create.getDest();
			IANTProperty propDest = getAntFactory().createAntProperty(
					new StringBuffer(REPO_PROP_PREFIX).append(depInfo.Project.getName()).toString(),
					dest);
			if (fANTProject.getProperty(propDest.getName()) == null) {
				fANTProject.addProperty(propDest);
			}
			create.setDest(getAntFactory().getPropertyRefString(propDest));
		} else if (task instanceof ImportOfferingTask) {
			ImportOfferingTask io = (ImportOfferingTask) task;
			String dest = io.getDestinationDir();
			IANTProperty srcIO = getAntFactory().createAntProperty(
					new StringBuffer(REPO_PROP_PREFIX).append(depInfo.Project.getName()).toString(),
					dest);
			if (fANTProject.getProperty(srcIO.getName()) == null)
				fANTProject.addProperty(srcIO);
			io.setDestMetadataDir(getAntFactory().getPropertyRefString(srcIO));
		}

		// Every dependency of this repository is wired into its task: generated ones as targets
		// this build depends on, the others as repository references.
		Iterator iter = depInfo.Depends.iterator();
		while (iter.hasNext()) {
			TargetInfo dep = (TargetInfo) iter.next();
			if (dep.IsGenerated) {
				// An empty task list means the dependency's task has not been built yet. addTask
				// runs before this loop, so a project reached again through a cycle already has a
				// task and is not built again.
				if (dep.Build.getTasks().length == 0)
					createGeneratedTask(CICDevCore.getDefault().getWorkspace().getRepositoryProject(dep.Project), dep);
				fANTProject.addTarget(dep.Build);
				depInfo.Build.addDependency(dep.Build);
				addRepositoryLocation(task, dep);
			} else {
				// With project references on, a non-generated dependency is passed as
				// "project.<name>" pointing at its workspace path. Otherwise it is passed through
				// its location property.
				if (fPrefs.useProjectReferences()) {
					RepositoryProjectType type = new RepositoryProjectType();
					IANTProperty prop = createProjectProperty(dep);
					if (fANTProject.getProperty(prop.getName()) == null)
						fANTProject.addProperty(prop);
					type.setPath(getAntFactory().getPropertyRefString(prop));
					task.addType(type);
				} else {
					addRepositoryLocation(task, dep);
					if (fANTProject.getProperty(dep.LocationProperty.getName()) == null)
						fANTProject.addProperty(dep.LocationProperty);
				}
			}
		}

		return task;
	}

	/**
	 * Points a metadata or import task at the location property of a dependency.
	 */
	private void addRepositoryLocation(IANTTask task, TargetInfo dep) {
		// Any other task type gets no repository.
		if (task instanceof CreateMetadataTask) {
			OldRepositoryType repoType = new OldRepositoryType();
			repoType.setPath(getAntFactory().getPropertyRefString(dep.LocationProperty));
			((CreateMetadataTask) task).addRepository(repoType);
		} else if (task instanceof ImportOfferingTask) {
			DirRepositoryType dir = new DirRepositoryType();
			dir.setFile(getAntFactory().getPropertyRefString(dep.LocationProperty));
			((ImportOfferingTask) task).addDirRepository(dir);
		}
	}

	/**
	 * For example, the project "MyRepo" with ProjectPath "../MyRepo" gives the property
	 * project.MyRepo=../MyRepo.
	 */
	private IANTProperty createProjectProperty(TargetInfo info) {
		return getAntFactory().createAntProperty(
				new StringBuffer(PROJECT_PROP_PREFIX).append(
						info.Project.getName()).toString(), info.ProjectPath);
	}

	/**
	 * Builds the single CICBuildTask in the root build target. It gathers dependency repositories,
	 * metadata files, artifact folders, output targets and the deployables to produce. Generated
	 * dependencies get their own targets, created here if the project does not have them yet.
	 */
	private CICBuildTask createMainBuild(TargetInfo info) {
		CICBuildTask build = new CICBuildTask();

		info.Build.addTask(build);

		// A qualifier is set only when it is non-empty.
		if (fProject.getFixedQualifier() != null
				&& fProject.getFixedQualifier().length() > 0) {
			build.setQualifier(fProject.getFixedQualifier());
		}

		build.setIMTarget(String.valueOf(fProject.getIMCompatibility()));
		build.setDisable130PreReqCheck(String.valueOf(fProject.disable130PreReqCheck()));

		// add custom properties from preference page
		String[] props = fPrefs.getCustomProperties();
		// The main project's custom properties are added without a name check.
		for (int i = 0; i < props.length; i++)
			fANTProject.addProperty(fFactory.createAntProperty(props[i], fPrefs
					.getCustomPropertyValue(props[i])));

		Iterator iter = info.Depends.iterator();
		while (iter.hasNext()) {
			TargetInfo depInfo = (TargetInfo) iter.next();

			// A generated dependency is passed to the build as a repository path, and the root
			// build target depends on its target. The containsTarget check builds the dependency's
			// task only once, even when createGeneratedTask already reached it through another
			// project.
			if (depInfo.IsGenerated) {
				if (fANTProject.getProperty(depInfo.LocationProperty.getName()) == null)
					fANTProject.addProperty(depInfo.LocationProperty);
				RepositoryType repo = new RepositoryType();
				repo.setPath(getAntFactory().getPropertyRefString(
						depInfo.LocationProperty));
				build.addRepository(repo);
				info.Build.addDependency(depInfo.Build);
				if (!fANTProject.containsTarget(depInfo.Build)) {
					IRepositoryProject repoP = CICDevCore.getDefault().getWorkspace().
						getRepositoryProject(depInfo.Project);
					createGeneratedTask(repoP, depInfo);
					fANTProject.addTarget(depInfo.Build);
					if (fANTProject.getProperty(depInfo.LocationProperty.getName()) == null)
						fANTProject.addProperty(depInfo.LocationProperty);
				}
			} else {

				if (fPrefs.useProjectReferences()) {
					RepositoryProjectType repoDep = new RepositoryProjectType();
					IANTProperty prop = createProjectProperty(depInfo);
					if (fANTProject.getProperty(prop.getName()) == null)
						fANTProject.addProperty(prop);
					repoDep.setPath(getAntFactory().getPropertyRefString(prop));
					build.addRepositoryProject(repoDep);
				} else {
					// A local repository is written as a path and a remote one as a URL. Both
					// refer to the same "src.<name>" property.
					RepositoryType repoDep = new RepositoryType();
					if (depInfo.IsDir)
						repoDep.setPath(getAntFactory().getPropertyRefString(depInfo.LocationProperty));
					else
						repoDep.setURL(getAntFactory().getPropertyRefString(depInfo.LocationProperty));
					build.addRepository(repoDep);
					if (fANTProject.getProperty(depInfo.LocationProperty.getName()) == null)
						fANTProject.addProperty(depInfo.LocationProperty);
				}
			}
		}
		// The project's own files get "./" paths. Files of referenced author projects get
		// "../<workspace path>" paths, and their artifact folders are added as well.
		addFilesFromAuthorProject(fProject, false, build, false);
		Iterator aDepIter = fDepAuthors.iterator();
		while (aDepIter.hasNext()) {
			IAuthorProject next = (IAuthorProject) aDepIter.next();
			addFilesFromAuthorProject(next, true, build, true);
		}

		iter = fDepRepoProjects.iterator();
		while (iter.hasNext()) {
			RepositoryProjectType next = (RepositoryProjectType) iter.next();
			build.addRepositoryProject(next);
		}
		// Artifacts are searched recursively under "./" plus the artifact path, for example
		// "./artifacts".
		IPath arts = fProject.getArtifactPath();
		ArtifactType artType = new ArtifactType();
		artType.setPath(new StringBuffer(RELATIVE_PREFIX).append(
				arts.toPortableString())
				.toString());
		artType.setRecursive(true);
		
		build.addArtifact(artType);

		OutputType output = new OutputType();
		output.setCopyArtifacts(String.valueOf(fProject.getCopyAllArtifacts()));
		
		// Both output targets are written as property references, for example "${" + metadata
		// variable name + "}". That property resolves to the output location set in generate.
		if (fANTProject.getProperty(info.LocationProperty.getName()) == null)
			fANTProject.addProperty(info.LocationProperty);

		output.setMetdataTarget(new StringBuffer(PROP_REF_START).append(
				fPrefs.getOutputMetadataVariableName()).append(PROP_REF_END)
				.toString());
		output.setArtifactTarget(new StringBuffer(PROP_REF_START).append(
				fPrefs.getOutputArtifactVariableName()).append(PROP_REF_END)
				.toString());
		
		
		build.setOutput(output);

		// Each offering, shareable entity and fix becomes a deployable with its id and tolerance.
		OpId[] offs = getOfferings();
		for (int i = 0; i < offs.length; i++)
			output.addOffering(toDeployable(offs[i]));

		OpId[] ses = getSEs();
		for (int i = 0; i < ses.length; i++)
			output.addShareableEntity(toDeployable(ses[i]));

		OpId[] fixes = getFixes();
		for (int i = 0; i < fixes.length; i++)
			output.addFix(toDeployable(fixes[i]));

		return build;
	}

	private static DeployableType toDeployable(OpId id) {
		DeployableType deploy = new DeployableType();
		deploy.setId(id.getId());
		deploy.setTolerance(id.getTolerance().toString());
		return deploy;
	}
	
	/**
	 * Non-linked files use a project-relative path ("./src/a.offering") or, when wsRelative is
	 * true, ".." plus the workspace path ("../Proj/src/a.offering"). Variables for each file are
	 * looked up in the project's variable model by file id. Linked files use their absolute
	 * file-system location and carry no variables.
	 */
	private void addFilesFromAuthorProject(IAuthorProject ap, boolean wsRelative, CICBuildTask build, boolean isRef) {
		ISourceFile[] sourceFiles = ap.getSourceFiles();
		IVariableModel varModel = ap.getVariableModel();
		for (int i = 0; i < sourceFiles.length; i++) {
			IFile coreFile = sourceFiles[i].getCoreFile();
			if (!coreFile.isLinked()) {		
				IPath filePath = coreFile.getProjectRelativePath();
				MetadataType mdType = new MetadataType();
				if (!wsRelative)
					mdType.setPath(new StringBuffer(RELATIVE_PREFIX).append(
					filePath.toPortableString())
					.toString());
				else
					mdType.setPath(new StringBuffer(DOT_DOT).append(coreFile.getFullPath()).toString());
				build.addMetadata(mdType);
				
				String fId = sourceFiles[i].getWorkspaceVariableModelFileId();
				String[] vars = varModel.getVariables(fId);
				for (int v = 0; v < vars.length; v++) {
					String val = varModel.getVariableValue(fId, vars[v]);
					VariableType varType = new VariableType();
					varType.setName(vars[v]);
					varType.setValue(val);
					mdType.addVariable(varType);
				}
			}
			else {
				IPath loc = coreFile.getLocation();
				MetadataType mdType = new MetadataType();
				mdType.setPath(loc.toPortableString());
				build.addMetadata(mdType);
			}
		}
		// For a referenced project, its artifact folder is added as "../Proj" + "/" + artifact
		// path, searched recursively.
		if (isRef) {
			IPath artPath = ap.getArtifactPath();
			ArtifactType afType = new ArtifactType();
			IPath pPath = ap.getProject().getFullPath();
			afType.setPath(new StringBuffer(DOT_DOT).append(pPath.toPortableString()).append(ANT_SEP).append(artPath.toPortableString()).toString());
			afType.setRecursive(true);
			build.addArtifact(afType);
		}
	}

	/**
	 * Returns null, and adds nothing, when the clean target is already in the project. Otherwise
	 * it adds a delete task on "${location}" that uses the CLEAN_INCLUDES patterns and keeps
	 * build.xml.
	 */
	private IANTTask createCleanTask(TargetInfo info) {
		if (fANTProject.containsTarget(info.Clean))
			return null;
		IANTTask task = getAntFactory().createAntTask(DELETE_TASK);
		task.addParamater(DIR, getAntFactory().getPropertyRefString(info.LocationProperty));
		for (int i = 0; i < CLEAN_INCLUDES.length; i++) {
			IANTType incl = getAntFactory().createType(INCLUDE_TYPE);
			incl.setParameter(NAME, CLEAN_INCLUDES[i]);
			task.addType(incl);
		}
		IANTType excl = getAntFactory().createType(EXCLUDE_TYPE);
		excl.setParameter(NAME, BUILD_XML);
		task.addType(excl);

		info.Clean.addTask(task);
		
		// Only generated dependencies get clean targets, each made a dependency of CleanAll.
		// Non-generated repositories are never deleted.
		Iterator iter = info.Depends.iterator();
		while (iter.hasNext()) {
			TargetInfo depInfo = (TargetInfo) iter.next();
			if (depInfo.IsGenerated) {
				fRootClean.addDependency(depInfo.Clean);
				createCleanTask(depInfo);
			}
		}
		fANTProject.addTarget(info.Clean);
		return task;
	}

}
