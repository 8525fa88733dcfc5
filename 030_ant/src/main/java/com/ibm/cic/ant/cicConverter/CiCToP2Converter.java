/*
 * Reads CIC repositories, converts their authored content to p2 form and publishes the result into
 * a local metadata repository and, when a destination is set, a local artifact repository. execute
 * checks inputs, applies network preferences and opens every CIC repository into one
 * RepositoryGroup, which an AuthorRepositorySearch indexes. It then adds the p2 metadata sources
 * to that search, expands the converted content and publishes the resulting closures. The group,
 * the p2 artifact session and any opened output repositories are shared across these steps and
 * released in the finally block.
 */
package com.ibm.cic.ant.cicConverter;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.ExpansionOperation;
import com.ibm.cic.dev.core.build.internal.PublishClosureOperation;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.SimplifiedAPI;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.RawConverter;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Convert CiC Metadata into P2 metadata
 */
public class CiCToP2Converter extends NetworkTask {
	/**
	 * URLOrDirType entries for p2 metadata repositories, added by addP2MetadataRepository and
	 * checked by validate before use.
	 */
	private ArrayList p2Meta = new ArrayList();
	/**
	 * URLOrDirType entries for CIC repositories, opened into the task's group during execute.
	 */
	private ArrayList cicRepo = new ArrayList();
	/**
	 * Required output location; validate fails when it was never set.
	 */
	private File metaOut;
	/**
	 * Optional output location; when null, no artifact repository is opened and null is handed to
	 * the publish step.
	 */
	private File artOut;
	public void execute() throws BuildException {
		IOpLogger logger = new ANTOpLogger(this);
		IRepository metaRepo = null, artRepo = null;
		IP2ArtifactSession session = null;
		// Runs before the try block, so a bad input throws before network preferences change or
		// anything is opened.
		validate();
		setNetworkPreferences();
		dumpNetPrefs();
		RepositoryGroup group = new RepositoryGroup(getTaskName());
		try {
			
			logger.logInfo("Opening CIC Repositories.");
			session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			openCicRepos(cicRepo,group,logger);
			AuthorRepositorySearch search = new AuthorRepositorySearch(group, session);
			// The index must exist before RawConverter reads from the search.
			search.openAndIndex(new NullProgressMonitor());
			AggregateP2Locator p2 = openP2Metadata(session, p2Meta, logger);
			RawConverter convert = new RawConverter(search, logger);
			IAuthorContent[] content = convert.execute();
			// The p2 sources join the search only after conversion, so RawConverter sees only CIC
			// content while expansion sees both.
			IP2MetadataSource [] srcs = p2.getSources();
			for (int i = 0; i < srcs.length; i++) {
				search.addP2Metadata(srcs[i]);
			}
			// One qualifier is shared by expansion and publishing so the versions both steps
			// generate agree.
			String qual = CoreNomenclature.generateQualifier();
			ExpansionOperation exp = new ExpansionOperation(content, search, CICDevCore.getDefault().getDefaultIMTarget(), qual, false, false, logger);
			IStatus status = exp.execute(new NullProgressMonitor());
			if(!status.isOK()){
				logger.logStatus(status);
			}
			// Warnings are only logged; an ERROR status aborts through the catch block below.
			if(status.matches(IStatus.ERROR)){
				throw new CoreException(status);
			}
			if(artOut != null){
				if(!artOut.exists()){
					artOut.mkdirs();
				}
				 artRepo = CICDevCore.getDefault().openOrCreateLocalRepository(artOut,group);
			}
			if(metaOut != null){
				if(!metaOut.exists()){
					metaOut.mkdirs();
				}
				metaRepo = CICDevCore.getDefault().openOrCreateLocalRepository(metaOut,group);
			}
			IClosure [] closures = exp.getResultingClosures();
			// Artifact sources are taken from whatever the group holds at this point.
			PublishClosureOperation pub = new PublishClosureOperation(closures, getArtifactSources(group), metaRepo, artRepo, group, true, false, qual, logger);
			status = pub.execute(session, new NullProgressMonitor());
			if(!status.isOK()){
				logger.logStatus(status);
			}
			if(status.matches(IStatus.ERROR)){
				throw new CoreException(status);
			}
		} catch (Exception e) {
			// Every failure, including the CoreException thrown for an ERROR status, reaches Ant
			// as a BuildException.
			throw new BuildException(e);
		} finally {
			unsetNetworkPreferences();
			// Cleanup runs on success and failure alike; each repository and the session are
			// released only if they were opened.
			group.removeAllRepositories();
			if (metaRepo != null) {
				CICDevCore.getDefault().releaseRepository(metaRepo);
			}
			if(artRepo != null){
				CICDevCore.getDefault().releaseRepository(artRepo);
			}
			if (session != null) {
				session.dispose();
			}
		}
	}
	
	/**
	 * Wraps each repository in the group, in iteration order, as an IArtifactSource; an empty
	 * group yields an empty array.
	 */
	private IArtifactSource[] getArtifactSources(RepositoryGroup group){
		Collection cols = group.getRepositories();
		IArtifactSource [] ret = new IArtifactSource[cols.size()];
		Iterator iter = cols.iterator();
        int i = 0;
        SimplifiedAPI api = new SimplifiedAPI();
        while(iter.hasNext()){
        	IRepository r = (IRepository)iter.next();
        	api = new SimplifiedAPI();
        	ret[i] = api.getArtifactSource(r);
        	i = i + 1;
        }
		return ret;
	}
	
	public void addP2MetadataRepository(URLOrDirType repo){
		p2Meta.add(repo);
	}
	public void addRepository(URLOrDirType repo){
		cicRepo.add(repo);
	}
	
	/**
	 * Each CIC entry and then each p2 entry is validated; the first ERROR status aborts with its
	 * message, while warnings pass.
	 */
	private void validate() throws BuildException{
		Iterator iter = cicRepo.iterator();
		while(iter.hasNext()){
			URLOrDirType t = (URLOrDirType)iter.next();
			IStatus status = t.validate();
			if(status.matches(IStatus.ERROR)){
				throw new BuildException(status.getMessage());
			}
		}
		iter = p2Meta.iterator();
		while(iter.hasNext()){
			URLOrDirType t = (URLOrDirType)iter.next();
			IStatus status = t.validate();
			if(status.matches(IStatus.ERROR)){
				throw new BuildException(status.getMessage());
			}
		}
		if(metaOut == null){
			throw new BuildException("You must provide a destmetadatadir");
		}
	}
	public void setDestMetadataDir(File dest){
		metaOut = dest;
	}
	public void setDestArtifactDir(File dest){
		artOut = dest;
	}
}
