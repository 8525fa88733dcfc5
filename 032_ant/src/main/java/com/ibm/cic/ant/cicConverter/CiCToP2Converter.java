/*
 * An Ant task that turns CIC repositories into published metadata and artifact repositories. It
 * opens the nested repository elements into one RepositoryGroup and indexes them. A RawConverter
 * then produces author content, which an ExpansionOperation expands into closures, and
 * PublishClosureOperation writes those closures to the destination directories. The p2 metadata
 * elements are added to the search only after the raw conversion. The finally block undoes the
 * network preferences, empties the group, releases the output repositories and disposes the
 * artifact session.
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

public class CiCToP2Converter extends NetworkTask {

	private ArrayList p2Meta = new ArrayList();
	private ArrayList cicRepo = new ArrayList();
	private File metaOut, artOut;
	
	public void execute() throws BuildException {
		IOpLogger logger = new ANTOpLogger(this);
		IRepository metaRepo = null;
		IRepository artRepo = null;
		IP2ArtifactSession session = null;
		// Validation runs before any repository or session is opened, so a rejected configuration
		// has nothing to release.
		validate();
		this.setNetworkPreferences();
		this.dumpNetPrefs();
		RepositoryGroup group = new RepositoryGroup(this.getTaskName());
		try{
			logger.logInfo("Opening CIC Repositories."); //$NON-NLS-1$
			session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			openCicRepos(cicRepo, group, logger);
			AuthorRepositorySearch search = new AuthorRepositorySearch(group, session);

			search.openAndIndex(new NullProgressMonitor());

			AggregateP2Locator p2 = openP2Metadata(session, p2Meta, logger);
			RawConverter convert = new RawConverter(search, logger);			
			IAuthorContent[] content = convert.execute();
			
			// The p2 sources are added after RawConverter has run, so the conversion sees only the
			// CIC repositories, while expansion and publishing also see the p2 metadata.
			IP2MetadataSource[] srcs = p2.getSources();
			for(int i = 0; i< srcs.length; i++){
				search.addP2Metadata(srcs[i]);
			}

			// A single qualifier is generated and given to both expansion and publishing, so both
			// steps stamp the same qualifier.
			String qual = CoreNomenclature.generateQualifier();
			ExpansionOperation exp = new ExpansionOperation(content, search, CICDevCore.getDefault().getDefaultIMCompatibilityVersion(), qual, false, false, logger);
			IStatus s = exp.execute(new NullProgressMonitor());
			// A status that is not OK, such as a warning, is only logged; the build stops only
			// when the status matches ERROR.
			if(!s.isOK())
				logger.logStatus(s);
			if(s.matches(IStatus.ERROR))
				throw new CoreException(s);
			// The artifact directory is optional; when it is unset, artRepo stays null and
			// publishing receives a null artifact repository.
			if(artOut != null){
				if(!artOut.exists())
					artOut.mkdirs();
				artRepo = CICDevCore.getDefault().openOrCreateLocalRepository(artOut, group);
			}
			if(metaOut != null){
				if(!metaOut.exists())
					metaOut.mkdirs();
				metaRepo = CICDevCore.getDefault().openOrCreateLocalRepository(metaOut, group);
			}
			IClosure[] closures = exp.getResultingClosures();
			// The artifact sources are built from whatever repositories the group holds at this
			// point, one source per repository.
			PublishClosureOperation pub = new PublishClosureOperation(closures, getArtifactSources(group), metaRepo, artRepo, group, true, false, qual, logger);
			s = pub.execute(session, new NullProgressMonitor());
			if(!s.isOK())
				logger.logStatus(s);
			if(s.matches(IStatus.ERROR))
				throw new CoreException(s);
			
			
		}catch (Exception ex){
			// Every exception is wrapped, including the CoreException built from an ERROR status,
			// so Ant reports one BuildException carrying the cause.
			throw new BuildException(ex);
		}finally{
			// The cleanup runs on success and on failure; the null checks skip output repositories
			// that were never opened.
			this.unsetNetworkPreferences();
			group.removeAllRepositories();
			if(metaRepo != null)
				CICDevCore.getDefault().releaseRepository(metaRepo);
			if(artRepo != null)
				CICDevCore.getDefault().releaseRepository(artRepo);
			if(session != null)
				session.dispose();
		}			
	}
	
	 /**
	  * The array is sized to the group's collection and filled in iteration order, so an empty
	  * group yields an empty array.
	  */
	 private IArtifactSource[] getArtifactSources(RepositoryGroup group){
		 Collection cols = group.getRepositories();
		 IArtifactSource[] ret = new IArtifactSource[cols.size()];
		 Iterator iter = cols.iterator();
		 int i = 0;
		 SimplifiedAPI api = new SimplifiedAPI();
		 while(iter.hasNext()){
			 IRepository r = (IRepository)iter.next();
			  api = new SimplifiedAPI();
			 ret[i] = api.getArtifactSource(r);
			 i++;
		 }
		 return ret;
	 }
	
	/**
	 * Ant calls this once for each nested p2 metadata element, and the elements are kept in
	 * declaration order.
	 */
	public void addP2MetadataRepository(URLOrDirType repo){
		this.p2Meta.add(repo);
	}
	
	public void addRepository(URLOrDirType repo){
		this.cicRepo.add(repo);
	}

	/**
	 * Each entry is validated in turn, and the first ERROR status aborts the check with its
	 * message; warnings pass. Only the metadata destination is required here.
	 */
	private void validate() throws BuildException {
		Iterator iter = cicRepo.iterator();
		while(iter.hasNext()){
			URLOrDirType t = (URLOrDirType)iter.next();
			IStatus s = t.validate();
			if(s.matches(IStatus.ERROR))
				throw new BuildException(s.getMessage());
		}
		iter = p2Meta.iterator();
		while(iter.hasNext()){
			URLOrDirType t = (URLOrDirType)iter.next();
			IStatus s = t.validate();
			if(s.matches(IStatus.ERROR))
				throw new BuildException(s.getMessage());
		}
		if(metaOut == null)
			throw new BuildException("You must provide a destmetadatadir");
	}

	public void setDestMetadataDir(File dest){
		this.metaOut = dest;
	}
	
	public void setDestArtifactDir(File dest){
		this.artOut = dest;
	}

}
