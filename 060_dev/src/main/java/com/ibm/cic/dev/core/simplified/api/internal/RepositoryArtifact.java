/*
 * Adapts a repository artifact to ISimpleArtifact by pairing it with its repository and a byte
 * type code: 1 plugin, 2 feature, 3 native. It is built either from an existing IArtifact or from
 * a colon-form artifact key. The id, version and extension are read from the artifact's key, and
 * each returns null when no artifact exists.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.ArtifactTypesUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.SimplifiedAPI;

import org.osgi.framework.Version;

public class RepositoryArtifact implements ISimpleArtifact {

	private IArtifact fArtifact;
	private byte fType;
	private IRepository fRepo;
	
	private static final String FEATURE = "feature"; //$NON-NLS-1$
	private static final String PLUGIN = "plugin"; //$NON-NLS-1$

	public RepositoryArtifact( IArtifact artifact, IRepository repo, byte type ) {
		fType = type;
		fArtifact = artifact;
		fRepo = repo;
	}
	
	/**
	 * If the key does not parse, or its qualifier namespace is not plugin, feature or native,
	 * fType stays 0 and fArtifact stays null. In that case getId, getVersion and getExt all return
	 * null, while the repository is still kept.
	 */
	public RepositoryArtifact( IRepository repo, String key, boolean exploded ) {
		fRepo = repo;
		MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey( key );
		if( info != null ) {
			String id = info.getIdentity();
			String ver = info.getVersion();
			// The version comes from IndexUtils.safeToVersion rather than direct construction.
			Version v = IndexUtils.safeToVersion( ver );
		
			// 1 = plugin, 2 = feature, 3 = native
			if( PLUGIN.equals(info.getQualns()))
				fType = 1;
			else if( FEATURE.equals( info.getQualns() ) )
				fType = 2;
			else if( "native".equals(info.getQualns() ) ) //$NON-NLS-1$
				fType = 3;
			
			switch( fType ) {
			case 2:
				fArtifact = new EclipseArtifact( null, null, new SimpleIdentity(id), v, 3, exploded );
				break;
			case 1:
				fArtifact = new EclipseArtifact( null, null, new SimpleIdentity(id), v, 2, exploded );
				break;
			case 3: 
				// Native artifacts keep the whole original key instead of a separate id and
				// version.
				fArtifact = new ZipArtifact( null, key );
				break;
			}
		}
	}

	public String getLocationStr() {
		return fRepo.getLocationStr();
	}

	public IRepository getRepo() {
		return fRepo;
	}
	
	public byte getType() {
		return fType;
	}

	public IArtifact toArtifact() {
		return fArtifact;
	}

	public String getId() {
		if( fArtifact != null )
			return fArtifact.getKey().getId().getId();
		return null;
	}

	public Version getVersion() {
		if( fArtifact != null )
			return fArtifact.getKey().getVersion();
		return null;
	}

	/**
	 * The key is computed by SimplifiedAPI from this object's accessors and is not stored.
	 */
	public String getKey() {
		return SimplifiedAPI.getKey( this );
	}

	public String getExt() {
		if( fArtifact != null ) {
			IArtifactKey k = fArtifact.getKey();
			if( k != null )
				return ArtifactTypesUtil.getArtifactExt( k );
		}
		return null;
	}

}
