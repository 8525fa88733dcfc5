/*
 * Wraps an artifact key for a zip archive whose id is "native" and whose qualifier is "zip",
 * together with the string written to XML for it. Built from an installable unit and a path, the
 * key takes the unit's identity and version, and the XML string is derived from the key. Built
 * from a raw key string, that string is kept as the XML form while the key is parsed out of it.
 * toUserString and toNamespaceUniquePath present the same key for messages and for path mapping.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.internal.Messages;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactPathMapperUtil;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Represents a zip aka installable archive.
 * A wrapper around IArtifactKey. 
 */
public class ZipArtifact extends AbstractArtifact 
{
    public static final String ZIP_QUALIFIER = "zip"; //$NON-NLS-1$
    public static final String ARTIFACT_ID = "native"; //$NON-NLS-1$

    private IArtifactKey key;
    private String xmlKey;
    
    public ZipArtifact(IInstallableUnit iu, IPath path) {
       key = new ArtifactKey(path, ARTIFACT_ID, ZIP_QUALIFIER, iu.getIdentity(), iu.getVersion());
       // A non-empty path is used as the XML string as it is.
       xmlKey = getXMLKey(key);
    }
    
    public ZipArtifact(IInstallableUnit iu, String rawKey) {
       key = createKey(iu, rawKey);
       // The raw string is stored unchanged, so writing the key back out reproduces exactly what
       // was read.
       this.xmlKey = rawKey;
    }

    public String getLegacyXMLKeyString() {
		return xmlKey;
	}
    
    private static String getXMLKey(IArtifactKey key) {
       IPath path = key.getPath();
       if (!path.isEmpty()) {
          return path.toString();
       }
       //empty path: build a colon key from identity, version and qualns
       MapToLegacyKeyUtil.ColonArtifactKeyInfo colonKey = new MapToLegacyKeyUtil.ColonArtifactKeyInfo();
       colonKey.setIdentity(key.getId().getId());
       colonKey.setVersion(key.getVersion().toString());
       colonKey.setQualns(key.getNamespace());
       
       return MapToLegacyKeyUtil.createKeyString(colonKey);
       
    }
    
    private static IArtifactKey createKey(IInstallableUnit iu, String rawKey) {
        MapToLegacyKeyUtil.ColonArtifactKeyInfo artifactColonKey = MapToLegacyKeyUtil.parseForColonArtifactKey(rawKey);

        // A colon key supplies its own identity and version, so the unit's are not used and the
        // path stays empty. new Version throws IllegalArgumentException if the version text is
        // malformed.
        if (artifactColonKey != null){ 
        	return new ArtifactKey(Path.EMPTY, ARTIFACT_ID,  ZIP_QUALIFIER, new SimpleIdentity(artifactColonKey.getIdentity()), new Version(artifactColonKey.getVersion()));
        }
        
        	/* Old format */
        	IPath path = MapToLegacyKeyUtil.parseForNonColonArtifactKey(rawKey);
        // In the older format only a path comes from the raw key, and the identity and version are
        // taken from the unit.
        return new ArtifactKey(path, ARTIFACT_ID, ZIP_QUALIFIER, iu.getIdentity(),iu.getVersion());
    }
    
    public IArtifactKey getKey() {
        return key;
    }

    public static String toUserString(IArtifactKey key) {
        if (key == null) return null;
        String result = NLS.bind(Messages.ICommonNativeData_zip_artifact, key.getId(), key.getVersion());
        // The path is appended after a slash only when it is not empty, so a key without a path
        // reads as just the bound message.
        if (!key.getPath().isEmpty())
            result += "/" + key.getPath(); //$NON-NLS-1$
        return result;
    }
    
    public String toUserString() {
        return toUserString(key);
    }


	public IPath toNamespaceUniquePath() {
		return ArtifactPathMapperUtil.toNamespaceUniquePath(getKey());
	}
}
