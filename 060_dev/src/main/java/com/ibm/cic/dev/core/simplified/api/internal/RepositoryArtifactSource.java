/*
 * Indexes a repository's artifact table of contents on first use. It keeps four maps from artifact
 * id to a list of ISimpleArtifact entries: plugins, features, natives, and all other types. The
 * first query of any kind calls read, which walks the TOC categories recursively and files each
 * artifact by its type. refresh clears everything and reads again. Public methods are synchronized
 * on the instance, so loading and querying do not interleave.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.model.adapterdata.ArtifactTypesUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.model.util.ModelUtils;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class RepositoryArtifactSource implements IArtifactSource {

	private IRepository fRepo;
	/**
	 * A non-null value marks the index as loaded; a null value makes the next query call read.
	 */
	private IReadArtifactRepo.IArtifactToc fTOC;
	/**
	 * Holds types other than 1, 2 and 3, which are the fallback bucket of getMapForType. Each map
	 * value is an ArrayList of artifacts sharing one id.
	 */
	private HashMap fArtifacts = new HashMap();
	private HashMap fPlugins = new HashMap();
	private HashMap fFeatures = new HashMap();
	private HashMap fNatives = new HashMap();
	
	/**
	 * These are compared with a category's user string to type a category.
	 */
	private static final String ZIP = "q=zip";
	private static final String PLUGIN = "q=plugin";
	private static final String FEATURE = "q=feature";

	public RepositoryArtifactSource( IRepository repo ) {
		fRepo = repo;
	}

	/**
	 * The result concatenates other types, then features, plugins and natives. Order within each
	 * map follows HashMap iteration.
	 */
	public synchronized ISimpleArtifact[] getArtifacts( IProgressMonitor monitor ) {
		if( fTOC == null ) {
			read( monitor );
		}
		ArrayList all = new ArrayList();
		Iterator iter = fArtifacts.values().iterator();
		while( iter.hasNext() ) {
			ArrayList list = (ArrayList)iter.next();
			all.addAll( list );
		}
		iter = fFeatures.values().iterator();
		while( iter.hasNext() ) {
			ArrayList list = (ArrayList)iter.next();
			all.addAll( list );
		}
		iter = fPlugins.values().iterator();
		while( iter.hasNext() ) {
			ArrayList list = (ArrayList)iter.next();
			all.addAll( list );
		}
		iter = fNatives.values().iterator();
		while( iter.hasNext() ) {
			ArrayList list = (ArrayList)iter.next();
			all.addAll( list );
		}
		ISimpleArtifact [] ret = new ISimpleArtifact[all.size()];
		return (ISimpleArtifact[])all.toArray(ret);
	}
	
	/**
	 * A type outside 1 to 3 returns the contents of the catch-all map.
	 */
	public synchronized ISimpleArtifact[] getArtifacts( byte type, IProgressMonitor monitor ) {
		if( fTOC == null ) {
			read( monitor );
		}
		HashMap map = getMapForType( type );
		ArrayList ret = new ArrayList();
		Iterator iter = map.values().iterator();
		while( iter.hasNext() ) {
			ArrayList list = (ArrayList)iter.next();
			ret.addAll( list );
		}
		ISimpleArtifact arts[] = new ISimpleArtifact[ret.size()];
		arts = (ISimpleArtifact[])ret.toArray( arts );
		return arts;
	}
	
	/**
	 * Returns the first artifact of the id whose version is exactly ver, in insertion order. ver
	 * must be non-null whenever the id has entries.
	 */
	public synchronized ISimpleArtifact find(byte type, String id, Version ver) {
		if( fTOC == null )
			read( new NullProgressMonitor() );
		HashMap typeList = getMapForType( type );
		ArrayList vals = (ArrayList)typeList.get( id );
		if( vals != null ) {
			for( Iterator iter = vals.iterator(); iter.hasNext(); ) {
				ISimpleArtifact next = (ISimpleArtifact)iter.next();
				if( ver.equals( next.getVersion() ) )
					return next;
			}
		}
		return null;
	}
	
	public synchronized ISimpleArtifact[] findAll(byte type, String id, VersionRange tol ) {
		if( fTOC == null )
			read( new NullProgressMonitor() );
		HashMap typeList = getMapForType( type );		
		// The wildcard range is treated like null, so every version of the id matches without a
		// range test.
		if( tol != null && CoreNomenclature.WILDCARD_VERSION_RANGE.equals( tol ) ) tol = null;		
		ArrayList ret = new ArrayList(1);
		ArrayList vals = (ArrayList)typeList.get( id );
		if( vals != null ) {
			for( Iterator iter = vals.iterator(); iter.hasNext(); ) {
				ISimpleArtifact next = (ISimpleArtifact)iter.next();
				if( tol == null || tol.isIncluded( next.getVersion() ))
					ret.add( next );
			}
		}
		ISimpleArtifact [] arr = new ISimpleArtifact[ret.size()];
		arr = (ISimpleArtifact[])ret.toArray(arr);
		return arr;
	}
	
	/**
	 * Searches all four maps, so one id can return artifacts of several types.
	 */
	public synchronized ISimpleArtifact [] findAll( String id ) {
		if( fTOC == null )
			read( new NullProgressMonitor() );
		ArrayList ret = new ArrayList();
		ArrayList found = (ArrayList)fArtifacts.get( id );
		if( found != null )
			ret.addAll( found );
		found = (ArrayList)fFeatures.get( id );
		if( found != null )
			ret.addAll( found );
		found = (ArrayList)fPlugins.get( id );
		if( found != null )
			ret.addAll( found );
		found = (ArrayList)fNatives.get( id );
		if( found != null )
			ret.addAll( found );
		ISimpleArtifact [] arr = new ISimpleArtifact [ret.size()];
		arr = (ISimpleArtifact[])ret.toArray(arr);
		ret.clear();
		return arr;
	}

	/**
	 * Returns without reading when there is no repository or the index is already loaded. A
	 * composite repository returns before fTOC is set, so each later query calls read again and
	 * finds empty maps. The monitor gets two units: one for fetching the TOC, and one shared
	 * across the top-level categories.
	 */
	private synchronized void read( IProgressMonitor monitor ) {
		if( fRepo != null && fTOC == null ) {
			IReadArtifactRepo.ICategory cat;
			try {
				SubProgressMonitor subMon;
				monitor.beginTask( Messages.RepositoryArtifactSource_readingArtifacts, 2 );
				String type = fRepo.getType();
				// composite repositories are not read
				if( "CompositeRepository".equals( type ) ) //$NON-NLS-1$
					return;
				IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
				subMon = new SubProgressMonitor( monitor, 1 );
				fTOC = fRepo.readArtifactToc( session, subMon );
				subMon.done();
	
				if( fTOC != null ) {
					List cats = fTOC.getContainedCategories();
					SubProgressMonitor catMon = new SubProgressMonitor( monitor, 1 );
					catMon.beginTask( Messages.RepositoryArtifactSource_readingCats, cats.size() );
					for( Iterator iter = cats.iterator(); iter.hasNext(); ) {
						subMon = new SubProgressMonitor( catMon, 1 );
						cat = (IReadArtifactRepo.ICategory)iter.next();
						// Top-level categories start with fallback type 6, so a category with an
						// unrecognized name inherits "unknown" unless its own name matches.
						readCategory( fRepo, fTOC, cat, session, (byte) 6, subMon );
					}
				}
				session.close();
			} catch (CoreException e) {
				e.printStackTrace();
			} finally {
				monitor.done();
			}
		}
	}
	
	// 1 = plugin, 2 = feature, 3 = native, 6 = unknown
	private byte getCategoryType( IReadArtifactRepo.ICategory cat ) {
		// The match is exact on the user string; for example, "q=plugin" gives 1 and any other
		// name gives 6.
		String name = cat.toUserString();
		if( FEATURE.equals( name ) )
			return 2;
		if( PLUGIN.equals( name ) )
			return 1;
		if( ZIP.equals( name ) )
			return 3;
		return 6;
	}
	
	/**
	 * Recurses into sub-categories, giving each one tick of this monitor and passing down this
	 * category's resolved type as the fallback. Artifacts are filed by the type taken from their
	 * own key. A CoreException here is printed and ends only this category.
	 */
	private void readCategory( IRepository repo, IReadArtifactRepo.IArtifactToc toc, IReadArtifactRepo.ICategory cat, IArtifactSession session, byte catType, IProgressMonitor monitor ) {
		try {
			byte type = getCategoryType( cat );
			if( type == 6 )
				type = catType;
			List content = toc.getContents( session, cat, new NullProgressMonitor() );
			monitor.beginTask( Messages.RepositoryArtifactSource_processingCats, content.size() );
			Iterator iter = content.iterator();
			while( iter.hasNext() ) {
				Object item = iter.next();
				if( item instanceof IReadArtifactRepo.ICategory ) {
					readCategory( repo, toc, (IReadArtifactRepo.ICategory)item, session, type, new SubProgressMonitor( monitor, 1 ) );
				} else if( item instanceof IArtifact ) {
					IArtifact artifact = (IArtifact)item;
					ISimpleArtifact simple = new RepositoryArtifact( artifact, fRepo, getTypeFromArtifact( artifact ));
					addArtifact( simple );
					monitor.worked( 1 );
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * The key's type string is mapped to the byte codes used by getMapForType.
	 */
	private byte getTypeFromArtifact( IArtifact af ) {
		String typeStr = ArtifactTypesUtil.getArtifactType( af.getKey() );
		return ModelUtils.getSimpleArtifactTypeFromTypeStr( typeStr );
	}
	
	/**
	 * The maps and fTOC are cleared before rereading; a null fTOC is what allows read to run
	 * again. The repository is refreshed first so the new TOC reflects its current state.
	 */
	public synchronized void refresh( IProgressMonitor monitor ) {
		fArtifacts.clear();
		fPlugins.clear();
		fFeatures.clear();
		fNatives.clear();
		fTOC = null;
		fRepo.refresh();
		read( monitor );
	}

	/**
	 * Asks the repository directly and does not read or use the cached index.
	 */
	public synchronized boolean isEmpty() {
		return !fRepo.containsArtifacts();
	}
	
	/**
	 * Type codes 1, 2 and 3 select their own maps, and every other value, for example 0 or 6,
	 * falls back to fArtifacts.
	 */
	private HashMap getMapForType( byte type ) {
		switch( type ) {
		case 1:
			return fPlugins;
		case 2:
			return fFeatures;
		case 3:
			return fNatives;
		}
		return fArtifacts;
	}
	
	/**
	 * Appends to the list for the artifact's id, creating the list on first use. Duplicates are
	 * not removed, so the same id and version added twice appear twice.
	 */
	private void addArtifact( ISimpleArtifact sa ) {
		HashMap map = getMapForType( sa.getType() );
		ArrayList existing = (ArrayList)map.get( sa.getId() );
		if( existing == null ) {
			existing = new ArrayList(1);
			map.put( sa.getId(), existing );
		}
		existing.add( sa );
	}
}
