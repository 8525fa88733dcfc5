package com.ibm.cic.p2.model;

import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.p2.model.internal.P2ArtifactKey;
import com.ibm.cic.p2.model.internal.P2ArtifactKeyUtil;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Tools for getting information out of P2 Install Units.
 */
public class P2Tools {
	
	/**
	 * Suffixes appended to a base id, e.g. "x" becomes "x.feature.group" and "x.feature.jar".
	 */
	private static final String FEATURE_GROUP = ".feature.group"; //$NON-NLS-1$
	private static final String FEATURE_JAR = ".feature.jar"; //$NON-NLS-1$

	public static final String A_JRE = "a.jre";
	public static final String A_JRE_SE = "a.jre.javase"; //$NON-NLS-1$
	public static final String IDE_IU = "org.eclipse.sdk.ide"; //$NON-NLS-1$
	public static final String TOOLINGIDE_IU = "toolingorg.eclipse.sdk.ide"; //$NON-NLS-1$
	
	public static boolean isBundleIU(IP2InstallUnit p2IU) {
		final IP2Provide[] bundleProvides = p2IU.getProvides("osgi.bundle"); //$NON-NLS-1$
		if (bundleProvides != null && bundleProvides.length > 0) {
			return true;
		}
		return false;
	}

	public static boolean isFeatureJar(IP2InstallUnit p2IU) {
		final IP2Provide[] featureJarProvides = p2IU.getProvides("org.eclipse.update.feature"); //$NON-NLS-1$
		if (featureJarProvides != null && featureJarProvides.length > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean hasNamespace(IP2Require req, String testNS) {
		String ns = req.getNamespace();
		if (ns != null && ns.equals(testNS)) {
			return true;
		}
		return false;
	}

	public static boolean isFeatureGroup(IP2InstallUnit p2IU) {
		return isFeatureGroup(p2IU.getId());
	}

	public static boolean isFeatureGroup(IP2Require req) {
		return isFeatureGroup(req.getName());
	}

	/**
	 * True only for a non-null id ending in ".feature.group"; null gives false.
	 */
	public static boolean isFeatureGroup(String id) {
		if (id != null && id.endsWith(FEATURE_GROUP)) {
			return true;
		}
		return false;
	}

	/**
	 * A feature group counts as an Eclipse feature only if it requires the matching jar, e.g.
	 * "x.feature.group" must require "x.feature.jar".
	 */
	public static boolean isEclipseFeature(IP2InstallUnit p2IU) {
		if (!isFeatureGroup(p2IU)) {
			return false;
		}
		
		String id = stripFeatureGroupSegments(p2IU.getId());
		String jarId = id + FEATURE_JAR;
		IP2Require[] reqs = p2IU.getRequires();
		for (IP2Require req : reqs) {
			if (req.getName().equals(jarId)) {
				return true;
			}
		}
		return false;
	}

	public static String toFeatureGroupId(String id) {
		return new StringBuffer(id).append(FEATURE_GROUP).toString();
	}

	public static String toFeatureJarId(String id) {
		return new StringBuffer(id).append(FEATURE_JAR).toString();
	}

	/**
	 * Returns null for an empty array. On equal versions the earlier element is kept.
	 */
	public static IP2InstallUnit highest(IP2InstallUnit[] vals) {
		if (vals.length == 0) {
			return null;
		}
		IP2InstallUnit highest = vals[0];
		for (int i = 1; i < vals.length; i++) {
			if (highest.getVersion().compareTo(vals[i].getVersion()) < 0) {
				highest = vals[i];
			}
		}
		return highest;
	}

	/**
	 * On equal versions the second argument wins.
	 */
	public static IP2InstallUnit higher(IP2InstallUnit one, IP2InstallUnit two) {
		if (one.getVersion().compareTo(two.getVersion()) <= 0) {
			return two;
		}
		return one;
	}
	
	/**
	 * Strip ".feature.group" segment from the end of not null id
	 */
	public static String stripFeatureGroupSegments(String id) {
		return stripSegments(id, FEATURE_GROUP);
	}
	
	/**
	 * Strip ".feature.jar" segment from the end of @param id. Param should be not null
	 */
	public static String stripFeatureJarSegments(String id) {
		return stripSegments(id, FEATURE_JAR);
	}
	
	/**
	 * Strip @param segment from the end of @param id. Params should not be null
	 */
	private static String stripSegments(String id, String segment) {
		if (id.endsWith(segment)) {
			// E.g. "x.feature.group" with ".feature.group" gives "x"; ids without the suffix come
			// back unchanged.
			return id.substring(0, id.length() - segment.length());
		}
		return id;
	}
	
	/**
	 * @return an array of default IU ids
	 */
	public static String[] getDefaultIUs() {
		return new String[] { A_JRE, A_JRE_SE, IDE_IU, TOOLINGIDE_IU};
	}

	public static boolean isDefaultIU(String id) {
		if (A_JRE.equals(id) || A_JRE_SE.equals(id) || 
				IDE_IU.equals(id) || TOOLINGIDE_IU.equals(id)) {
			return true;
		}
		return false;
	}
	
	public static IP2ArtifactKey toP2ArtifactKey(IArtifactKey cicKey) {
		org.eclipse.equinox.p2.metadata.IArtifactKey p2Key = P2ArtifactKeyUtil.toP2Key(cicKey);
		if (p2Key == null) {
			return null;
		}
		return new P2ArtifactKey(p2Key);
	}
	
	/**
	 * Create default regex for not a products, using the set of selectors. 
	 * @param nonProductSelectors set of main non product selectors
	 */
	public static String defaultIsProductRegex(Set<String> nonProductSelectors) {
		
		boolean isFirstSelector = true;
		StringBuilder sb = new StringBuilder();
		sb.append("^(.*?)\\."); //$NON-NLS-1$
		sb.append("("); //$NON-NLS-1$
		for (String selector : nonProductSelectors) {
			if (!isFirstSelector) {
				sb.append("|"); //$NON-NLS-1$
			} else {
				isFirstSelector = false;
			}
			sb.append(selector);
		}
		sb.append(")"); //$NON-NLS-1$
		sb.append("(\\.feature)?$"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Determine what the IU product is, using matching of IU's id with product map
	 * @param fdID IU id
	 * @param nonProductMap map of regex with boolean as a value: 
	 * this boolean argument indicate is matched IU a product 
	 * @return true if IU have been matched as a product, false otherwise
	 */
	public static boolean isProduct(String fdID, Map<Pattern, Boolean> nonProductMap) {
		boolean isProduct = true;
		// A null id or map also counts as a product.
		if (fdID == null || nonProductMap == null) {
			return isProduct;
		}
		for (Map.Entry<Pattern, Boolean> entry : nonProductMap.entrySet()) {
			Pattern pattern = entry.getKey();
			if (pattern.matcher(fdID).matches()) {
				// if we have matched feature, we can't break iteration,
				// because we can have several matches and we need to take 
				// the last occurrence
				isProduct = entry.getValue().booleanValue();
			}
		}
		return isProduct;
	}
}
