package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.utils.SplitIdVersionUtil;

/**
 * The package parameter of install, uninstall, modify and rollback:
 * <code>id[_version][,feature,...]</code>.
 */
public class CmdParamPackage {

	public static class IdVersionFeatures {
		public final String id;
		/** null when none is given */
		public final String version;
		/** the features separated by commas, null when none are given */
		public final String features;

		public IdVersionFeatures(String id, String version, String features) {
			this.id = id;
			this.version = version;
			this.features = features;
		}

		public String toString() {
			return id + (version == null ? "" : "_" + version) + (features == null ? "" : "," + features); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	public static IdVersionFeatures parse(String arg) {
		String idVersion = arg;
		String features = null;
		int comma = arg.indexOf(',');
		if (comma >= 0) {
			idVersion = arg.substring(0, comma);
			features = arg.substring(comma + 1);
			if (features.length() == 0)
				features = null;
		}
		Object[] split = SplitIdVersionUtil.splitIdUnderscoreVersion(idVersion);
		String version = split.length > 1 && split[1] != null ? split[1].toString() : null;
		return new IdVersionFeatures((String) split[0], version, features);
	}
}
