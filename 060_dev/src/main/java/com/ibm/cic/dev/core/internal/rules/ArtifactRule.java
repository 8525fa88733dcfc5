/*
 * Validates artifact and zip elements using one of two rule sets, chosen by the target IM version.
 * Below 1.3.1, both elements get the same id, key and tolerance checks. From 1.3.1 on, or with no
 * target, artifacts also get type-dependent ext and perm checks, and generated zips get required
 * and ignored attribute checks. A key attribute draws a deprecation warning unless the content is
 * built. Other elements are ignored.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.util.ModelUtils;

import org.osgi.framework.Version;

public class ArtifactRule extends BaseRule {

	private Version fTarget;

	private boolean fBuiltMode;

	public ArtifactRule(Version imTarget, boolean isBuiltContent) {
		fTarget = imTarget;
		fBuiltMode = isBuiltContent;
	}
	
	private static Version VER_1_3_1 = new Version(1,3,1);
	
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		// A null target takes the current rules; a target of 1.3.0 compares below 1.3.1 and takes
		// the older rules.
		if (fTarget != null && fTarget.compareTo(VER_1_3_1) < 0) {
			pre1_3_1Rules(schema, converter, item);
		} else {
			current1_3_1Rules(schema, converter, item);
		}
	}
	
	private void pre1_3_1Rules(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		if ("artifact".equals(item.getName()) || "zip".equals(item.getName())) {
			checkKey(item, converter);
			
			String id = item.getAttributeValue("id");
			// An element needs exactly one of id and key, and a key cannot be combined with a
			// tolerance.
			if (id != null) {
				if (item.getAttributeValue("key") != null) {
					reportError(Messages.ArtifactRule_errIdAndKey, item, item);
				}
			} else {
				if (item.getAttributeValue("key") == null) {
					reportError(Messages.ArtifactRule_errNoKeyOrId, item, item);
					return;
				}
				if (item.getAttributeValue("tolerance") != null) {
					reportError(Messages.ArtifactRule_errToleranceAndKey, item, item);
				}
			}
		} 
		
	}
	
	private void current1_3_1Rules(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
	if ("artifact".equals(item.getName())) {
			checkKey(item, converter);
			
			String id = item.getAttributeValue("id");
			if (id != null) {
				if (item.getAttributeValue("key") != null) {
					reportError(Messages.ArtifactRule_errIdAndKey, item, item);
				}
			} else {
				// With neither id nor key there is no early return, so the type checks below still
				// run.
				if (item.getAttributeValue("key") == null) {
					reportError(Messages.ArtifactRule_noId, item, item);
				} else if (item.getAttributeValue("tolerance") != null) {
					reportError(Messages.ArtifactRule_errToleranceAndKey, item, item);
				}
			}
			
			String type = item.getAttributeValue("type");
			// Without a type, neither check runs; a non-file type with ext is an error, and a file
			// type with perm is a warning.
			if (type != null) {
				if (!"file".equals(type)) {
					if (item.getAttributeValue("ext") != null) {
						reportAttributeError(Messages.ArtifactRule_errExtWithNonFile, item, "ext", item.getAttributeValue("ext"), converter);
					}
				} else {
					if (item.getAttributeValue("perm") != null) {
						reportWarning(Messages.warnUnusedPerm, item, item);
					}
				}
			}
		} else if ("zip".equals(item.getName())) {
			checkKey(item, converter);
			
			String id = item.getAttributeValue("id");
			String key = item.getAttributeValue("key");
			String version = item.getAttributeValue("version");
			String tolerance = item.getAttributeValue("tolerance");
			if (id != null) {
				if (key != null) {
					reportError(Messages.ArtifactRule_errIdAndKey, item, item);
				}
			} else {
				// A zip with neither id nor key returns here and skips the generated-artifact
				// checks.
				if (key == null) {
					reportError(Messages.ArtifactRule_errNoKeyOrId, item, item);
					return;
				}
				if (tolerance != null) {
					reportError(Messages.ArtifactRule_errToleranceAndKey, item, item);
				}
			}
			
			// A generated zip must have an id, and any version or tolerance on it draws a warning
			// because it is not used.
			if (ModelUtils.isGeneratedArtifact(item)) {
				if (id == null) {
					String msg = Messages.bind(Messages.ArtifactRule_GeneratedArtifact_RequiredAttribute, "id");
					reportAttributeError(msg, item, "id", null, converter);
				}
				if (version != null) {
					String msg = Messages.bind(Messages.ArtifactRule_GeneratedArtifact_IgnoredAttribute, "version");
					reportAttributeWarning(msg, item, "version" , version, converter);
				}
				if (tolerance != null) {
					String msg = Messages.bind(Messages.ArtifactRule_GeneratedArtifact_IgnoredAttribute, "tolerance");
					reportAttributeWarning(msg, item, "tolerance" , tolerance, converter);
				}
			}
		}
	}

	private void checkKey(IXMLTextModelItem item, ISourceConverter converter) {
		// Built content skips the deprecation warning for key.
		if (fBuiltMode) {
			return;
		}
		if (item.getAttributeValue("key") != null) {
			reportAttributeWarning(Messages.ArtifactRule_deprecatedKeyMsg, item, "key", item.getAttributeValue("key"), converter);
		}
	}

	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

}
