package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IArtifactRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IndexUtils;

/**
 * Builds the references of the index from metadata elements.
 */
public class IndexInternal {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String TOLERANCE = "tolerance"; //$NON-NLS-1$

	/** A reference to the id in the attribute of the element, of the index type. */
	public static IDRefTo newRefTo(IXMLTextModelItem item, String idAttr, int type) {
		IDRefTo ref = new IDRefTo();
		init(ref, item, idAttr, type);
		return ref;
	}

	/** As newRefTo, with room for a version and tolerance. */
	public static IDVersionRefTo newVersionRefTo(IXMLTextModelItem item, String idAttr, int type) {
		IDVersionRefTo ref = new IDVersionRefTo();
		init(ref, item, idAttr, type);
		return ref;
	}

	private static void init(IDRefTo ref, IXMLTextModelItem item, String idAttr, int type) {
		ref.fId = item.getAttributeValue(idAttr);
		ref.fIdAttr = idAttr;
		ref.fType = type;
		ref.fItem = item;
	}

	/**
	 * The reference of an artifact or zip element: by id (with version and tolerance) or by key;
	 * the type attribute (plugin, feature, native, file) or a zip element gives the artifact type.
	 */
	public static IArtifactRefTo makeArtifactRef(IXMLTextModelItem item) {
		ArtifactRefTo ref = new ArtifactRefTo();
		String type = item.getAttributeValue("type"); //$NON-NLS-1$
		String key = item.getAttributeValue(KEY);
		if (item.getAttributeValue(ID) == null && key != null) {
			init(ref, item, KEY, 0);
			MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
			if (info != null) {
				ref.fId = info.getIdentity();
				ref.fVersion = IndexUtils.safeToVersion(info.getVersion());
				type = info.getQualns();
			}
		} else {
			init(ref, item, ID, 0);
			ref.fVersion = IndexUtils.safeToVersion(item.getAttributeValue(VERSION));
			ref.fTolerance = IndexUtils.safeToRange(item.getAttributeValue(TOLERANCE));
		}
		ref.fExt = item.getAttributeValue("ext"); //$NON-NLS-1$
		if ("zip".equals(item.getName()) || "native".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			ref.fType = IIndexTypes.TYPE_NATIVE_ARTIFACT;
		else if ("feature".equals(type)) //$NON-NLS-1$
			ref.fType = IIndexTypes.TYPE_FEATURE_ARTIFACT;
		else if ("file".equals(type)) //$NON-NLS-1$
			ref.fType = IIndexTypes.TYPE_FILE_ARTIFACT;
		else
			ref.fType = IIndexTypes.TYPE_PLUGIN_ARTIFACT;
		return ref;
	}

	/** The reference of an offering bundle element (a plugin by id and version); null without id. */
	public static IArtifactRefTo makeOfferingBundleRef(IXMLTextModelItem item) {
		if (item.getAttributeValue(ID) == null)
			return null;
		ArtifactRefTo ref = new ArtifactRefTo();
		init(ref, item, ID, IIndexTypes.TYPE_PLUGIN_ARTIFACT);
		ref.fVersion = IndexUtils.safeToVersion(item.getAttributeValue(VERSION));
		ref.fTolerance = IndexUtils.safeToRange(item.getAttributeValue(TOLERANCE));
		return ref;
	}
}
