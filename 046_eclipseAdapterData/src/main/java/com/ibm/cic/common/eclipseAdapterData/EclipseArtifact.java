package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.IArtifactTypeKeyMapper;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;
import com.ibm.cic.common.eclipseAdapterData.internal.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * An artifact of the eclipse adapter data: root files (type 1), a plug-in (type 2) or a feature
 * (type 3). In the "eclipse" namespace a plug-in is stored as plugins/id_version.jar, a feature as
 * features/id_version.jar and root files as root/id_version.zip.
 */
public class EclipseArtifact extends AbstractArtifact {

	public static final String NAMESPACE = "eclipse"; //$NON-NLS-1$

	/** Qualifier and top level directory per type, indexed by the type code. */
	private static final String[] QUALIFIERS = { null, IXMLConstants.ARTIFACT_TYPE_ROOT,
			IXMLConstants.ARTIFACT_TYPE_PLUGIN, IXMLConstants.ARTIFACT_TYPE_FEATURE };
	private static final String[] DIRS = { null, "root", "plugins", "features" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] EXTENSIONS = { null, ".zip", ".jar", ".jar" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String rawKey;
	private IArtifactKey key;
	private int type;

	/**
	 * An artifact named by the key attribute of the adapter data; its key is made by initKey.
	 */
	public EclipseArtifact(String rawKey) {
		this.rawKey = rawKey;
	}

	/**
	 * An artifact named by type, id and version. Without an exploded attribute only a feature is
	 * exploded; a feature is always exploded.
	 */
	public EclipseArtifact(ArtifactCommonAttributes aca, Boolean explode, int type) {
		this.rawKey = null;
		this.type = type;
		setExploded(type == 3 || (explode != null && explode.booleanValue()));
		key = getReferenceParser(getQualifier(type)).toArtifactKey(aca.getId(), Version.parseVersion(aca.getVersion()));
	}

	/**
	 * An artifact of the given type named by its id and version; without them it takes the id and
	 * version of the unit it belongs to.
	 */
	public EclipseArtifact(IIdentity iuId, Version iuVersion, IIdentity id, Version version, int type, boolean exploded) {
		this.rawKey = null;
		this.type = type;
		setExploded(exploded);
		key = getReferenceParser(getQualifier(type)).toArtifactKey((id != null ? id : iuId).getId(), version != null ? version : iuVersion);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Makes the key from the raw key: an "artifact:/qualifier/id/version" key names its own id and
	 * version, a path of the form dir/id_version.ext names them by its file name, and any other key
	 * takes the unit's id and version with the raw key as path.
	 */
	public void initKey(IInstallableUnit iu) {
		MapToLegacyKeyUtil.ColonArtifactKeyInfo colonKey = MapToLegacyKeyUtil.parseForColonArtifactKey(rawKey);
		if (colonKey != null) {
			key = new ArtifactKey(Path.EMPTY, NAMESPACE, getQualifier(type), new SimpleIdentity(colonKey.getIdentity()),
					new Version(colonKey.getVersion()));
			return;
		}
		IPath path = MapToLegacyKeyUtil.parseForNonColonArtifactKey(rawKey);
		IArtifactKey pathKey = toNamespaceArtifactKey(path);
		if (pathKey != null && pathKey.getQualifier().equals(getQualifier(type)))
			key = pathKey;
		else
			key = new ArtifactKey(path, NAMESPACE, getQualifier(type), iu.getIdentity(), iu.getVersion());
	}

	public IArtifactKey getKey() {
		return key;
	}


	public String toUserString() {
		return toUserString(key);
	}

	public IPath toNamespaceUniquePath() {
		return toNamespaceUniquePath(key);
	}

	public static String[] getSupportedArtifactTypes() {
		return new String[] { QUALIFIERS[1], QUALIFIERS[2], QUALIFIERS[3] };
	}

	public static String toUserString(IArtifactKey key) {
		if (key == null)
			return null;
		return NLS.bind(Messages.EclipseArtifact_user_string, new Object[] { key.getQualifier(), key.getId(), key.getVersion() });
	}

	/**
	 * The eclipse artifacts have one user form for every style.
	 */
	public static String toUserString(IArtifactKey key, int style) {
		return toUserString(key);
	}

	/**
	 * The mapper that makes the key of an artifact of the given type (root, plugin or feature)
	 * from its id and version, or null for another type.
	 */
	public static IArtifactTypeKeyMapper getReferenceParser(String type) {
		final int t = getType(type);
		if (t == 0)
			return null;
		return new IArtifactTypeKeyMapper() {
			public IArtifactKey toArtifactKey(String id, Version version) {
				return new ArtifactKey(Path.EMPTY, NAMESPACE, QUALIFIERS[t], new SimpleIdentity(id), version);
			}
		};
	}

	/**
	 * dir/id_version.ext for a key of a known type; a key with a path of its own keeps that path.
	 */
	public static IPath toNamespaceUniquePath(IArtifactKey key) {
		int t = getType(key.getQualifier());
		if (t == 0 || (key.getPath() != null && !key.getPath().isEmpty()))
			return key.getPath();
		return new Path(DIRS[t]).append(key.getId().getId() + '_' + key.getVersion() + EXTENSIONS[t]);
	}

	/**
	 * The key named by a path dir/id_version.ext, or null when the path has another form.
	 */
	public static IArtifactKey toNamespaceArtifactKey(IPath relPath) {
		if (relPath == null || relPath.segmentCount() != 2)
			return null;
		int t = 0;
		for (int i = 1; i < DIRS.length; i++)
			if (DIRS[i].equals(relPath.segment(0)))
				t = i;
		if (t == 0)
			return null;
		String name = relPath.segment(1);
		if (!name.endsWith(EXTENSIONS[t]))
			return null;
		name = name.substring(0, name.length() - EXTENSIONS[t].length());
		int sep = name.lastIndexOf('_');
		if (sep <= 0)
			return null;
		try {
			Version version = new Version(name.substring(sep + 1));
			return new ArtifactKey(Path.EMPTY, NAMESPACE, QUALIFIERS[t], new SimpleIdentity(name.substring(0, sep)), version);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String getQualifier(int type) {
		return type > 0 && type < QUALIFIERS.length ? QUALIFIERS[type] : IXMLConstants.ARTIFACT_TYPE_ROOT;
	}

	private static int getType(String qualifier) {
		for (int i = 1; i < QUALIFIERS.length; i++)
			if (QUALIFIERS[i].equals(qualifier))
				return i;
		return 0;
	}
}
