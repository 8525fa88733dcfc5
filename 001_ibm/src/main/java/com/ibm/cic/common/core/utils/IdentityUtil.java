package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;

/**
 * Texts naming model elements: <code>id_version</code>, and the qualified id
 * <code>parentId:id</code> of an installable unit.
 */
public class IdentityUtil {

	public static final char QUALIFIER_SEPARATOR = ':';

	public static String getVersionedId(IContent content) {
		return content.getIdentity().getId() + '_' + content.getVersion();
	}

	public static String getQualifiedVersionedId(IInstallableUnit iu) {
		return iu.getQualifiedId().getId() + '_' + iu.getVersion();
	}

	/**
	 * Splits a qualified id at its first ':' into the parent id and the id; without ':' the
	 * parent id is "".
	 */
	public static String[] splitQualifiedId(IIdentity qualifiedId) {
		String id = qualifiedId.getId();
		int at = id.indexOf(QUALIFIER_SEPARATOR);
		if (at < 0)
			return new String[] { "", id }; //$NON-NLS-1$
		return new String[] { id.substring(0, at), id.substring(at + 1) };
	}
}
