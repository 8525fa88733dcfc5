/*
 * Turns an authoring project and the repository projects it references into an Ant build file,
 * returned as XML text. generate creates a root build target, which holds one export task, and a
 * root clean target. It then walks the referenced projects through handleRepoProjectRef, which
 * records each one in a map from project to TargetInfo and adds an Ant property for its location;
 * generated repositories also get a build target from createTarget and a clean target. addTargets
 * then puts the collected targets into the Ant project, dependencies first. The Ant project, the
 * root targets and the qualifier and output properties are instance fields that generate sets, so
 * the private helpers work only after generate has set them up.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.internal.BaseBuildFileGenerator;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.metadata.internal.EclipseLocationCreator;
import com.ibm.cic.dev.core.metadata.internal.OfferingImportCreator;
import com.ibm.cic.dev.core.metadata.internal.UpdateSiteCreator;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.ant.ANTFactory;
import com.ibm.cic.dev.core.model.ant.CICExportTask;
import com.ibm.cic.dev.core.model.ant.CreateMetadataTask;
import com.ibm.cic.dev.core.model.ant.DirRepositoryType;
import com.ibm.cic.dev.core.model.ant.FileSetType;
import com.ibm.cic.dev.core.model.ant.IANTProject;
import com.ibm.cic.dev.core.model.ant.IANTProperty;
import com.ibm.cic.dev.core.model.ant.IANTTarget;
import com.ibm.cic.dev.core.model.ant.IANTTask;
import com.ibm.cic.dev.core.model.ant.ImportOfferingTask;
import com.ibm.cic.dev.core.model.ant.OfferingType;
import com.ibm.cic.dev.core.model.ant.OldRepositoryType;
import com.ibm.cic.dev.core.model.ant.ShareableEntityType;
import com.ibm.cic.dev.core.model.ant.URLRepositoryType;
import com.ibm.cic.dev.core.model.internal.RepositoryProject;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;

public class ANTBuildGenerator extends BaseBuildFileGenerator {

	/**
	 * Prefix for per-repository location property names: a repository named core gives src.core
	 * before makeSafePropertyName is applied.
	 */
	private static final String REPO_PREFIX = "src."; //$NON-NLS-1$
	/**
	 * makeRelative puts this in front of workspace-relative segments, so the path climbs one
	 * directory from the build's base directory before descending into the workspace.
	 */
	private static final String UP_TWO_SLASH = "../"; //$NON-NLS-1$
	private static final String BUILD = "build"; //$NON-NLS-1$
	private static final String DEL_INCLUDES = "**/*"; //$NON-NLS-1$
	/**
	 * Comma-separated patterns left out of every clean target's delete fileset, so cleaning a
	 * repository directory keeps these project and metadata files and the build file.
	 */
	private static final String EXCLUDE_FILES=".project,.capilanoRepo,.capilano,build.xml"; //$NON-NLS-1$
	private static final String INCLUDEEMPTYDIRS="includeemptydirs"; //$NON-NLS-1$
	private static final String FALSE="false"; //$NON-NLS-1$
	private static final String TRUE="true"; //$NON-NLS-1$
	private static final String CLEAN =  "clean"; //$NON-NLS-1$
	/**
	 * Name of the root build target; generate makes it the project's default target through
	 * addTargets.
	 */
	private static final String DEF_BUILD_TARGET = "BuildAll"; //$NON-NLS-1$
	/**
	 * Name of the root clean target; each per-repository clean target becomes one of its
	 * dependencies.
	 */
	private static final String DEF_CLEAN_TARGET = "CleanAll"; //$NON-NLS-1$
	private static final String PERIOD = "."; //$NON-NLS-1$
	private static final String ANT_FILE_SEP = "/"; //$NON-NLS-1$
	private static final String DELETE_TASK = "delete"; //$NON-NLS-1$
	private static final String FAILONERROR = "failonerror"; //$NON-NLS-1$
	
	/**
	 * Created by generate; all targets and properties built by the helpers are added to it.
	 */
	private IANTProject fANTProject;
	private IANTTarget fRootBuild;
	private IANTTarget fRootClean;
	/**
	 * Timestamp property referenced by the export task's qualifier.
	 */
	private IANTProperty fQualifier;
	/**
	 * Output repository property; createMainExport sets it and generate reuses it for the
	 * authoring project's clean target, so createMainExport must run first.
	 */
	private IANTProperty fOutput;
	/**
	 * Infos whose targets addTargets has already visited; stops a shared dependency from being
	 * added twice and stops recursion on cycles.
	 */
	private HashSet fAddedInfos = new HashSet();
	
	public ANTBuildGenerator(IAuthorProject project){
		super(project);
	}
	
	/**
	 * Maps each project that the workspace knows as a repository project to its TargetInfo,
	 * reusing entries in processedProjects and creating the rest through handleRepoProjectRef.
	 * Other projects are skipped, so the result can be shorter than the input, and an empty array
	 * gives an empty result.
	 */
	private TargetInfo[] getDependencyInfo(IProject[] projects, ArrayList unprocessed, HashMap processedProjects) throws CoreException {
		ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
		ArrayList ret = new ArrayList();
		for (int i = 0; i < projects.length; i++){

			IRepositoryProject depRepo = ws.getRepositoryProject(projects[i]);
			if (depRepo != null) {
				TargetInfo info = (TargetInfo) processedProjects.get(projects[i]);
				if (info!= null){
					//Already processed, reuse its info
					ret.add(info);
				}else {

					info = handleRepoProjectRef(depRepo, unprocessed, processedProjects);

					ret.add(info);
				}
			}
		}
		TargetInfo[] infos = new TargetInfo[ret.size()];
		infos = (TargetInfo[]) ret.toArray(infos);
		return infos;
	}
	
	/**
	 * Builds the TargetInfo for one repository project by its kind: remote gives only a location
	 * property; generated gives a property, a build target, a clean target and dependencies; local
	 * gives a directory property, made relative when it lies under the workspace. A project of
	 * none of these kinds gets an info with no property. A project already in processed returns
	 * its stored info.
	 */
	private TargetInfo handleRepoProjectRef(IRepositoryProject repo, ArrayList unprocessed, HashMap processed) throws CoreException {
		
		TargetInfo info = (TargetInfo) processed.get(repo.getProject());
		if (info != null) {
			return info;
		}

		info = new TargetInfo();
		info.Project = repo.getProject();
		// Stored before recursing into referenced projects, so a cycle that leads back here finds
		// this info and stops instead of recursing without end.
		processed.put(repo.getProject(), info);
		if (repo.isRemote()){
			//We have a update site
			//Create a property for it
			info.LocationProperty = fFactory.createAntProperty(fFactory.makeSafePropertyName(REPO_PREFIX + repo.getName()), repo.getRepositoryLocation());
			fANTProject.addProperty( info.LocationProperty );
		}else if (repo.isGenerated()) {
			//We will need to make a target
			//First we need to create a property from this project
			String output = getWSAbsolutePath(repo.getProject());
			
			info.LocationProperty = fFactory.createAntProperty(fFactory.makeSafePropertyName(REPO_PREFIX + repo.getName()), output);
			fANTProject.addProperty(info.LocationProperty);
			//We now need our depends
			IProject[] depends = repo.getProject().getReferencedProjects();
			// This project is already in processed, so a reference back to it reuses its info.
			TargetInfo[] depInfo = getDependencyInfo(depends, unprocessed, processed);
			for (int i = 0; i < depInfo.length; i++) {
				info.Depends.add( depInfo[i] );
			}
			
			// createTarget needs the implementation type to reach the metadata generator; an
			// IRepositoryProject of any other class fails here with ClassCastException.
			RepositoryProject internal = (RepositoryProject) repo;
			
			IANTTarget target = createTarget(
					internal,
					fANTProject, fFactory.getPropertyRefString(info.LocationProperty),
					unprocessed, processed);
			
			
			//Also need to create the clean for dir
			info.Clean = createRepoDirClean(CLEAN + repo.getName(), fFactory.getPropertyRefString(info.LocationProperty));
			fRootClean.addDependency(info.Clean);
			fANTProject.addTarget(info.Clean);
			//We have our target for our repo
			info.Build = target;
			info.IsGenerated = true;
		} else if (repo.isLocal()){
			//We have a local directory
			String loc = repo.getRepositoryLocation();
			IPath p = new Path(loc);
			
			//Make this path relative to the workspace.
			IPath wsPath = repo.getProject().getWorkspace().getRoot().getLocation();


			// A location inside the workspace is rewritten relative to the build: with workspace
			// /ws and location /ws/repos/a, the segments repos/a give ../repos/a/. A location
			// outside keeps its original string.
			if (wsPath.isPrefixOf( p )){
				p = p.removeFirstSegments(wsPath.segmentCount());
				loc = makeRelative(p);
			}

			info.IsDir = true;
			info.LocationProperty = fFactory.createAntProperty(fFactory.makeSafePropertyName(REPO_PREFIX + repo.getName()), loc);
			fANTProject.addProperty( info.LocationProperty );
		}
		processed.put(repo.getProject(), info);
		// Second pass over a generated repository's references: a repository reference not yet in
		// processed is queued in unprocessed and handled, and is added as a dependency only when
		// it has a build target. References that getDependencyInfo already handled above are found
		// in the map and skipped.
		if (repo.isGenerated()) {	
			IProject[] refs = repo.getProject().getReferencedProjects();
			ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
			for (int i = 0; i < refs.length; i++){

				IRepositoryProject repoRef = ws.getRepositoryProject(refs[i]);
				if (repoRef != null){
					//We have a repository reference
					TargetInfo refInfo = (TargetInfo) processed.get(refs[i]);
					if (refInfo == null){
						unprocessed.add(refs[i]);
						refInfo = handleRepoProjectRef(repoRef, unprocessed, processed);
						if (refInfo.Build != null){
							//This project generates
							info.Depends.add(refInfo);
						}
					}
				}
			}
		}
		return info;
	}
	

	/**
	 * Builds the export task for the root build target. It sets the qualifier and the output
	 * property for both artifacts and metadata, adds the current directory as the first input and
	 * then one input per dependency, and finally adds the offerings and shareable entities from
	 * the base class lists. Generated dependencies also become dependencies of target, so they
	 * build first.
	 */
	private CICExportTask createMainExport(IANTTarget target, TargetInfo info){
		
		CICExportTask export = fFactory.createCICExportTask();
		export.setQualifier(fFactory.getPropertyRefString(fQualifier));

		IANTProperty artOut = null;
		IPath out = fProject.getOutputLocation();
		// A relative output path gets a leading dot when it starts with a slash, so /out becomes
		// ./out/; both branches add a trailing slash so the value names a directory.
		if (fProject.isOutputRelative()){
			String path = out.toPortableString();
			if (path.startsWith(ANT_FILE_SEP)){
				path = PERIOD+path;
			}
			if (!path.endsWith(ANT_FILE_SEP)){
				path += ANT_FILE_SEP;
			}
			fOutput = fFactory.createAntProperty("cic.output.repository", path); //$NON-NLS-1$
			artOut = fFactory.createAntProperty("cic.output.repository", path);  //$NON-NLS-1$
		}else {
			String path = out.toOSString();
			if (!path.endsWith(ANT_FILE_SEP)){
				path += ANT_FILE_SEP;
			}
			fOutput = fFactory.createAntProperty("cic.output.repository", path); //$NON-NLS-1$
			artOut = fFactory.createAntProperty("cic.output.repository", path); //$NON-NLS-1$
		}
		// Both properties carry the same name and value; fOutput is kept in a field for generate.
		fANTProject.addProperty(fOutput);
		fANTProject.addProperty(artOut);
		export.setDestinationArtifactDir(fFactory.getPropertyRefString(fOutput));
		export.setDestinationMetadataDir( fFactory.getPropertyRefString(artOut) );
		DirRepositoryType input = new DirRepositoryType();
		//We are just pulling from the local directory
		input.setFile(PERIOD);
		export.addDirRepository(input);
		// Dependency kinds map to input types: generated and local-directory repositories become
		// directory inputs through their location property, and all others (remote) become URL
		// inputs.
		Iterator iter = info.Depends.iterator();
		while (iter.hasNext()) {
			TargetInfo depInfo = (TargetInfo) iter.next();
			if (depInfo.IsGenerated) {
				target.addDependency( depInfo.Build );
				DirRepositoryType repoRef = new DirRepositoryType();
				repoRef.setFile( fFactory.getPropertyRefString(depInfo.LocationProperty) );
				export.addDirRepository(repoRef);
			}else if (depInfo.IsDir) {
				DirRepositoryType dirRepo = new DirRepositoryType();
				dirRepo.setFile(fFactory.getPropertyRefString(depInfo.LocationProperty) );
				export.addDirRepository(dirRepo);
			}else{
				URLRepositoryType urlRepo = new URLRepositoryType();
				urlRepo.setPath(fFactory.getPropertyRefString(depInfo.LocationProperty));
				export.addURLRepositry(urlRepo);
			}
		}
		
		Iterator offs = fOfferings.iterator();
		while (offs.hasNext()) {
			OpId oid = (OpId) offs.next();
			OfferingType type = new OfferingType();
			type.setVersion( oid.getVersion() );
			type.setTolerance( oid.getTolerance());
			type.setId( oid.getId() );
			export.addOffering(type);
		}
		
		Iterator ses = fSEs.iterator();
		while (ses.hasNext()) {
			OpId seId = (OpId) ses.next();
			ShareableEntityType type = new ShareableEntityType();
			type.setTolerance( seId.getTolerance() );
			type.setVersion( seId.getVersion() );
			type.setId( seId.getId() );
			export.addShareableEntity(type);
		}
		
		return export;
		
	}
	
	
	/**
	 * Returns the build file as XML text; a TransformerException while writing the document is
	 * rethrown as a CoreException with ERROR status.
	 */
	public String generate() throws CoreException {
		TargetInfo authInfo = new TargetInfo();
		
		fANTProject = fFactory.createProject( fName );
		
		// Adds the qualifier property with a default timestamp value to the Ant project.
		fQualifier = fFactory.addDefaultTimeStamp( fANTProject, "cic.qualifier"); //$NON-NLS-1$
		
		fRootBuild = fFactory.createTarget(DEF_BUILD_TARGET);
		fRootClean = fFactory.createTarget( DEF_CLEAN_TARGET );
		// With the linkCleanTarget preference set, BuildAll depends on CleanAll, so every full
		// build starts from empty output.
		if (fPrefs.linkCleanTarget()) {
			fRootBuild.addDependency( fRootClean );
		}
		
		IProject[] refs = fProject.getProject().getReferencedProjects();
		ArrayList unprocessed = new ArrayList();
		HashMap processed = new HashMap();
		
		// Seeds the work list with the authoring project's direct references.
		for (int i = 0; i < refs.length; i++)
			unprocessed.add(refs[i]);
		
		Iterator iter = unprocessed.iterator();
		ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
		while (iter.hasNext()){
			IProject refP = (IProject) iter.next();
			ICICProject cicProject = ws.getCICProject(refP);
			// Only references the workspace knows as repository projects contribute; each becomes
			// a direct dependency of the export.
			if (cicProject instanceof IRepositoryProject){
				TargetInfo info = handleRepoProjectRef((IRepositoryProject) cicProject, unprocessed, processed);
				authInfo.Depends.add( info );
			}
		}
		
		
		// Must run before the clean target below, because it sets fOutput.
		CICExportTask export = createMainExport(fRootBuild, authInfo);
		fRootBuild.addTask(export);
		// With BuildAll as its build target, authInfo passes the Build check in addTargets and
		// becomes the default target.
		authInfo.Build = fRootBuild;
		
		// The authoring project's clean target empties the output repository directory.
		authInfo.Clean = createRepoDirClean(CLEAN + fProject.getName(), fFactory.getPropertyRefString(fOutput));
		
		
		addTargets( authInfo, true);
		
		// CleanAll is added last, after addTargets has attached the clean targets it depends on.
		fANTProject.addTarget( fRootClean );
		Document doc = fFactory.createBuildDocument();
		fANTProject.toElement(doc);
		try {
			String ret = fFactory.getXML(doc);
			return ret;
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR,"com.ibm.cic.dev.core", e.getLocalizedMessage(), e)); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Returns the project location relative to the build when it lies under the workspace root, so
	 * /ws/repo gives ../repo/, and otherwise its absolute path in portable form.
	 */
	private String getWSAbsolutePath(IProject proj){
		IPath wsPath = proj.getWorkspace().getRoot().getLocation();
		IPath p = proj.getLocation();
		//Projects outside the workspace keep their absolute path
		boolean rel = false;
		if (wsPath.isPrefixOf( p )){
			p = p.removeFirstSegments(wsPath.segmentCount());
			rel = true;
		}
		if (!rel){
			return p.toPortableString();
		}else{
			//we have a project which is in the workspace, so construct it relative to the current project
			return makeRelative(p);
		}
	}
	
	/**
	 * Joins the segments after ../ with a slash after each one: segments a and b give ../a/b/, and
	 * an empty path gives ../. The first segment is skipped when it equals the device.
	 */
	private String makeRelative(IPath p) {
		String[] segs = p.segments();
		StringBuffer buf = new StringBuffer(UP_TWO_SLASH);
		int i = 0;
		if (segs.length > 0 && segs[0].equals( p.getDevice() ))
			i++;
		for (; i < segs.length; i++) {
			buf.append( segs[i] );
			buf.append('/');
		}
		return buf.toString();
	}

	/**
	 * Adds info's build target and its dependencies' targets depth first, so a dependency's target
	 * is added before the targets that use it. Infos without a build target (remote and
	 * local-directory repositories) are ignored, and a false return from fAddedInfos.add stops
	 * repeats and cycles. Clean targets not yet present are added and placed under CleanAll. For
	 * the top-level call, isDefault sets the build target as the project's default instead of
	 * adding it plainly.
	 */
	private void addTargets( TargetInfo info, boolean isDefault) {
		//Add in the depends first
		if (info.Build != null && fAddedInfos.add(info)){
			TargetInfo[] deps = new TargetInfo[info.Depends.size()];
			deps = (TargetInfo[]) info.Depends.toArray(deps);
			for (int i = 0; i < deps.length; i++){
				addTargets(deps[i], false);
			}
			if (info.Clean != null){
				if (!fANTProject.containsTarget(info.Clean)){
					fANTProject.addTarget(info.Clean);
					fRootClean.addDependency( info.Clean );
				}
			}
			
			if (!fANTProject.containsTarget(info.Build)){
				if (isDefault){
					fANTProject.setDefaultTarget( info.Build );
				}else {
					fANTProject.addTarget(info.Build);
				}
			}
			
		}
	}

	//This creates a target which will clean the projects directories
	private IANTTarget createRepoDirClean(String name, String dir) {
		// The single delete task removes every file and empty directory under dir except
		// EXCLUDE_FILES, and failonerror false keeps delete errors from stopping the build.
		IANTTarget clean = fFactory.createTarget(name);
		IANTTask del = fFactory.createAntTask(DELETE_TASK);
		del.addParamater(FAILONERROR, FALSE);
		del.addParamater(INCLUDEEMPTYDIRS, TRUE);
		FileSetType fileset = new FileSetType();
		fileset.setExcludes(EXCLUDE_FILES);
		fileset.setIncludes(DEL_INCLUDES);
		fileset.setDir(dir);
		del.addType( fileset );	
		
		clean.addTask( del );
		return clean;
	}
	
	/**
	 * Creates the build target for a generated repository, with its task chosen by the metadata
	 * generator's kind. An offering import gives an ImportOfferingTask that writes to
	 * outputLocation and reads from the importer's location, as a URL or a directory. An update
	 * site or Eclipse location gives a CreateMetadataTask. Referenced repository projects become
	 * input repositories, and generated ones also become target dependencies. Any other generator
	 * kind yields a target with no tasks.
	 */
	public IANTTarget createTarget(RepositoryProject repo, IANTProject project, String outputLocation, ArrayList unprocessed, HashMap processed) throws CoreException {
		
		String targetName = fFactory.makeSafePropertyName(BUILD + repo.getName());
		ICreateMetadata creator = repo.getMetadataGenerator();
		ANTFactory factory = new ANTFactory();
		IANTTarget target = factory.createTarget(targetName);
		
		
		ICICWorkspace ws = CICDevCore.getDefault().getWorkspace();
		
		if (creator instanceof OfferingImportCreator) {
			OfferingImportCreator importer = (OfferingImportCreator) creator;
			ImportOfferingTask task = new ImportOfferingTask();
			task.setDestMetadataDir( outputLocation );
			target.addTask( task );
			String url = importer.getRepositoryLocation();
			// DevCoreTools.isURL decides whether the import source is added as a URL input or as a
			// directory input.
			if (DevCoreTools.isURL(url)) {
				URLRepositoryType mainURL = new URLRepositoryType();
				mainURL.setPath(url);
				task.addURLRepositry( mainURL );
			}else {
				DirRepositoryType dirType = new DirRepositoryType();
				dirType.setFile(url);
				task.addDirRepository( dirType );
			}
			OpId[] offs = importer.getOfferings();
			for (int i = 0; i < offs.length; i++) {
				OfferingType type = new OfferingType();
				type.setId( offs[i].getId() );
				type.setVersion( offs[i].getVersion() );
				type.setTolerance( offs[i].getTolerance() );
				task.addOffering( type );
				// This loop sits inside the offering loop, so each referenced repository is added
				// once per offering: two offerings and one reference add that input twice.
				IProject[] refs = repo.getProject().getReferencedProjects();
				for (int r = 0; r < refs.length; r++) {
					IRepositoryProject refRepo = ws.getRepositoryProject(refs[r]);
					if (refRepo != null){
						TargetInfo info = (TargetInfo) processed.get(refs[r]);
						if (info == null){
							info = handleRepoProjectRef(repo, unprocessed, processed);
						}
						// Inputs use the same mapping as createMainExport: generated and directory
						// references become directory inputs, and the rest become URL inputs.
						if (info != null){
							if (info.IsGenerated){
								target.addDependency( info.Build );
								DirRepositoryType dirtype = new DirRepositoryType();
								dirtype.setFile( fFactory.getPropertyRefString(info.LocationProperty) );
								task.addDirRepository( dirtype );
							}else if (info.IsDir) {
								DirRepositoryType dirtype = new DirRepositoryType();
								dirtype.setFile( fFactory.getPropertyRefString(info.LocationProperty) );
								task.addDirRepository( dirtype );
							}else {
								URLRepositoryType urlType = new URLRepositoryType();
								urlType.setPath( fFactory.getPropertyRefString(info.LocationProperty) );
								task.addURLRepositry(urlType);
							}
						}
					}
				}
			}
			
		} else if (creator instanceof UpdateSiteCreator) {
			UpdateSiteCreator updateSite = (UpdateSiteCreator) creator;
			CreateMetadataTask task = new CreateMetadataTask();
			task.setEclipseSite( updateSite.getLocation());
			task.setDest(outputLocation);
			target.addTask( task );
			
			// Here every reference, generated or not, is added with the older repository type;
			// generated ones also become dependencies.
			IProject[] refs = repo.getProject().getReferencedProjects();
			for (int r = 0; r < refs.length; r++) {
				IRepositoryProject refRepo = ws.getRepositoryProject(refs[r]);
				
				if (refRepo != null){
					TargetInfo info = (TargetInfo) processed.get(refs[r]);
					if (info == null){
						info = handleRepoProjectRef(repo, unprocessed, processed);
					}
					if (info != null){
						if (info.IsGenerated){
							target.addDependency( info.Build );
							OldRepositoryType repotype = new OldRepositoryType();
							repotype.setPath(fFactory.getPropertyRefString(info.LocationProperty));
							task.addRepository(repotype);
						}else{
							OldRepositoryType repotype = new OldRepositoryType();
							repotype.setPath(fFactory.getPropertyRefString(info.LocationProperty));
							task.addRepository(repotype);
						}
					}
				}
			}
		}else if (creator instanceof EclipseLocationCreator) {
			EclipseLocationCreator updateSite = (EclipseLocationCreator) creator;
			CreateMetadataTask task = new CreateMetadataTask();
			task.setEclipseSite(updateSite.getLocation());
			task.setDest(outputLocation);
			target.addTask( task );
			
			// Reference handling here matches the update site branch above.
			IProject[] refs = repo.getProject().getReferencedProjects();
			for (int r = 0; r < refs.length; r++) {
				IRepositoryProject refRepo = ws.getRepositoryProject(refs[r]);
				if (refRepo != null){
					TargetInfo info = (TargetInfo) processed.get(refs[r]);
					if (info == null){
						info = handleRepoProjectRef(repo, unprocessed, processed);
					}
					if (info != null){
						if (info.IsGenerated){
							target.addDependency( info.Build );
							OldRepositoryType repotype = new OldRepositoryType();
							repotype.setPath(fFactory.getPropertyRefString(info.LocationProperty));
							task.addRepository(repotype);
						}else{
							OldRepositoryType repotype = new OldRepositoryType();
							repotype.setPath(fFactory.getPropertyRefString(info.LocationProperty));
							task.addRepository(repotype);
						}
					}
				}
			}
		}

		return target;
	}
	
}
