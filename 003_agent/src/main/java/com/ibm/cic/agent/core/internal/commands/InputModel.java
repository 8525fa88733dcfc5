/*
 * Builds, on the first call to getRootRule, a tree of XMLRule objects that describes an XML input
 * document: which element names may appear, which attribute names each may carry, and which
 * elements may sit inside which. The string constants give the element and attribute names, and
 * the int constants act as keys that tie each rule to its entry in the containment table.
 * getRootRule first creates every rule in a map keyed by id, then walks the containment table to
 * attach children, and caches the root in a static field so later calls return the same tree.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.internal.core.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Input Model
 */
public class InputModel {

	//	DOCUMENT ROOT
	public static final String DOCUMENT_ROOT = "input"; //$NON-NLS-1$

	//	ELEMENTS
	public static final String ELEMENT_INPUT = "agent-input"; //$NON-NLS-1$
	/**
	 * Element names used by the rules below; several rule ids can share one name, as the validate
	 * offering rule reuses "offering".
	 */
	public static final String ELEMENT_INSTALL = "install"; //$NON-NLS-1$
	public static final String ELEMENT_UPDATE = "update"; //$NON-NLS-1$
	public static final String ELEMENT_MODIFY = "modify"; //$NON-NLS-1$
	public static final String ELEMENT_UNINSTALL = "uninstall"; //$NON-NLS-1$
	public static final String ELEMENT_ROLLBACK = "rollback"; //$NON-NLS-1$
	public static final String ELEMENT_OFFERING = "offering"; //$NON-NLS-1$
	public static final String ELEMENT_UPDATE_ALL = "updateAll"; //$NON-NLS-1$
	public static final String ELEMENT_INSTALL_ALL = "installAll"; //$NON-NLS-1$
	public static final String ELEMENT_LICENSE = "license"; //$NON-NLS-1$
	public static final String ELEMENT_VIEW_LOG = "viewLog"; //$NON-NLS-1$
	public static final String ELEMENT_PROFILE = "profile"; //$NON-NLS-1$
	public static final String ELEMENT_CONFIGURATION = "configuration"; //$NON-NLS-1$
	public static final String ELEMENT_INSTALLCONTEXT = "installcontext"; //$NON-NLS-1$
	public static final String ELEMENT_DATA = "data"; //$NON-NLS-1$
	public static final String ELEMENT_PREFERENCE = "preference"; //$NON-NLS-1$
	public static final String ELEMENT_SERVER = "server"; //$NON-NLS-1$
	public static final String ELEMENT_METADATA = "metadata"; //$NON-NLS-1$
	public static final String ELEMENT_ARTIFACT = "artifact"; //$NON-NLS-1$
	public static final String ELEMENT_REPOSITORY = "repository"; //$NON-NLS-1$
	public static final String ELEMENT_VALIDATE = "validate"; //$NON-NLS-1$
	public static final String ELEMENT_VALIDATE_ALL = "validateAll"; //$NON-NLS-1$
	public static final String ELEMENT_LIST_INSTALLED_PACKAGES = "listInstalledPackages"; //$NON-NLS-1$
	public static final String ELEMENT_LIST_AVAILABLE_PACKAGES = "listAvailablePackages"; //$NON-NLS-1$
	public static final String ELEMENT_REPOSITORY_OP = "repositoryOp"; //$NON-NLS-1$
	public static final String ELEMENT_LIST_INSTALLED_FEATURES = "listInstalledFeatures"; //$NON-NLS-1$
	public static final String ELEMENT_LIST_INSTALLATION_DIRECTORIES = "listInstallationDirectories"; //$NON-NLS-1$
	public static final String ELEMENT_IMPORT = "import"; //$NON-NLS-1$
	public static final String ELEMENT_UNINSTALL_ALL = "uninstallAll"; //$NON-NLS-1$
	public static final String ELEMENT_VARIABLES = "variables"; //$NON-NLS-1$
	public static final String ELEMENT_VARIABLE = "variable"; //$NON-NLS-1$

	//	ATTRIBUTES
	public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	/**
	 * Attribute names; some text is shared with element names ("profile", "modify"), so a name
	 * alone does not say whether it is an element or an attribute.
	 */
	public static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$
	public static final String ATTRIBUTE_PROFILE = "profile"; //$NON-NLS-1$
	public static final String ATTRIBUTE_FEATURES = "features"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	public static final String ATTRIBUTE_KEY = "key"; //$NON-NLS-1$
	public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	public static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ADAPTORS = "adaptors"; //$NON-NLS-1$
	public static final String ATTRIBUTE_PROFILEID = "profileId"; //$NON-NLS-1$
	public static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
	public static final String ATTRIBUTE_LOCATION = "location"; //$NON-NLS-1$
	public static final String ATTRIBUTE_LOG = "log"; //$NON-NLS-1$
	public static final String ATTRIBUTE_FILTER = "filter"; //$NON-NLS-1$
	public static final String ATTRIBUTE_INSTALLLOCATION = "installLocation"; //$NON-NLS-1$
	public static final String ATTRIBUTE_KIND = "kind"; //$NON-NLS-1$
	public static final String ATTRIBUTE_CLEAN = "clean"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TEMPORARY = "temporary"; //$NON-NLS-1$
	/**
	 * The field name differs from its text "acceptLicense"; the agent-input rule flags this
	 * attribute as deprecated.
	 */
	public static final String ATTRIBUTE_LICENSE = "acceptLicense"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_REBOOTLATER = "rebootLater"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_LICENSE_POLICYFILE = "policyFile"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_MODIFY = "modify"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_SELECTED = "selected"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_MERGE = "merge"; //$NON-NLS-1$	
	public static final String ATTRIBUTE_INSTALLFIXES = "installFixes"; //$NON-NLS-1$	

	public static final String ADAPTOR_SEPARATOR = ","; //$NON-NLS-1$

	//	COMMAND ELEMENT IDS
	public static final int DOCUMENT_ROOT_ID = 0;
	/**
	 * Ids are map keys and containment table entries, not positions, so gaps in the numbering do
	 * no harm; each id used in the containment table must have a rule put into the map first.
	 */
	public static final int ELEMENT_INPUT_ID = 1;
	public static final int ELEMENT_INSTALL_ID = 2;
	public static final int ELEMENT_UNINSTALL_ID = 3;
	public static final int ELEMENT_OFFERING_ID = 4;
	public static final int ELEMENT_PROFILE_ID = 8;
	public static final int ELEMENT_CONFIGURATION_ID = 9;
	public static final int ELEMENT_DATA_ID = 10;
	public static final int ELEMENT_PREFERENCE_ID = 11;
	public static final int ELEMENT_SERVER_ID = 12;
	public static final int ELEMENT_METADATA_ID = 13;
	public static final int ELEMENT_ARTIFACT_ID = 14;
	public static final int ELEMENT_REPOSITORY_ID = 15;
	public static final int ELEMENT_VALIDATE_ID = 16;
	/**
	 * Gets a rule of its own so that "offering" under validate can carry a different attribute
	 * list than the "offering" used by install and similar commands.
	 */
	public static final int ELEMENT_VALIDATE_OFFERING_ID = 17;
	public static final int ELEMENT_VALIDATEALL_ID = 18;
	public static final int ELEMENT_ROLLBACK_ID = 19;
	public static final int ELEMENT_INSTALLCONTEXT_ID = 20;
	public static final int ELEMENT_UPDATEALL_ID = 21;
	public static final int ELEMENT_INSTALLALL_ID = 22;
	public static final int ELEMENT_LICENSE_ID = 23;
	public static final int ELEMENT_UPDATE_ID = 24;
	public static final int ELEMENT_MODIFY_ID = 25;
	/**
	 * No rule is registered under this id in getRootRule.
	 */
	public static final int ELEMENT_UNDEFINED = 26;
	public static final int ELEMENT_IMPORT_ID = 27;
	public static final int ELEMENT_UNINSTALLALL_ID = 28;
	public static final int ELEMENT_VARIABLES_ID = 29;
	public static final int ELEMENT_VARIABLE_ID = 30;

	/**
	 * Stays null until the first getRootRule call; after that, every call returns this one
	 * instance.
	 */
	private static XMLRule rootRule = null;

	/**
	 * Returns the root of the cached rule tree. Each rule is created exactly once and then linked
	 * as a child of every parent that lists it, so a single object such as the offering or data
	 * rule is shared by several parents.
	 */
	public static XMLRule getRootRule() {
		if (rootRule == null) {
			// Raw map from Integer id to XMLRule; it is only needed while the tree is built and is
			// dropped afterwards, since children are reached through their parent rules.
			Map rules = new HashMap();

			// The root has no attribute lists; it is cached before any children are attached, and
			// the containment loop below fills in its one child, agent-input.
			rootRule = new XMLRule(DOCUMENT_ROOT_ID, DOCUMENT_ROOT, null, null);
			rules.put(new Integer(DOCUMENT_ROOT_ID), rootRule);

			// The only rule here built with a fifth argument, which pairs the acceptLicense
			// attribute with a deprecation message while acceptLicense stays in the attribute
			// list.
			rules.put(new Integer(ELEMENT_INPUT_ID), new XMLRule(
					ELEMENT_INPUT_ID,
					ELEMENT_INPUT,
					null,
					new String[] { ATTRIBUTE_CLEAN, ATTRIBUTE_LICENSE, ATTRIBUTE_TEMPORARY, ATTRIBUTE_REBOOTLATER },
					new XMLRule.DeprecatedAttribute[] { new XMLRule.DeprecatedAttribute(ATTRIBUTE_LICENSE, Messages.InputModel_acceptLicenseDeprecated) }));

			// Install and uninstall allow the modify attribute, but the update, modify and
			// rollback commands pass null for both attribute lists.
			rules.put(new Integer(ELEMENT_INSTALL_ID), new XMLRule(
					ELEMENT_INSTALL_ID,
					ELEMENT_INSTALL,
					null,
					new String[] { ATTRIBUTE_MODIFY }));

			rules.put(new Integer(ELEMENT_UPDATE_ID), new XMLRule(
					ELEMENT_UPDATE_ID,
					ELEMENT_UPDATE,
					null,
					null));

			rules.put(new Integer(ELEMENT_MODIFY_ID), new XMLRule(
					ELEMENT_MODIFY_ID,
					ELEMENT_MODIFY,
					null,
					null));

			rules.put(new Integer(ELEMENT_UNINSTALL_ID), new XMLRule(
					ELEMENT_UNINSTALL_ID,
					ELEMENT_UNINSTALL,
					null,
					new String[] { ATTRIBUTE_MODIFY }));

			rules.put(new Integer(ELEMENT_ROLLBACK_ID), new XMLRule(
					ELEMENT_ROLLBACK_ID,
					ELEMENT_ROLLBACK,
					null,
					null));

			// Passes an empty array rather than null as the first attribute list, while other
			// rules use null when that list has no names.
			rules.put(new Integer(ELEMENT_OFFERING_ID), new XMLRule(
					ELEMENT_OFFERING_ID,
					ELEMENT_OFFERING,
					new String[0],
					new String[] { ATTRIBUTE_ID, ATTRIBUTE_VERSION, ATTRIBUTE_FEATURES, ATTRIBUTE_PROFILE, ATTRIBUTE_SELECTED, ATTRIBUTE_INSTALLLOCATION, ATTRIBUTE_INSTALLFIXES }));

			// The third argument holds names such as id here and location on the repository rules,
			// and the fourth holds further names; what each list means is decided by XMLRule.
			rules.put(new Integer(ELEMENT_PROFILE_ID), new XMLRule(
					ELEMENT_PROFILE_ID,
					ELEMENT_PROFILE,
					new String[] { ATTRIBUTE_ID },
					new String[] { ATTRIBUTE_INSTALLLOCATION, ATTRIBUTE_KIND }));

			rules.put(new Integer(ELEMENT_CONFIGURATION_ID), new XMLRule(
					ELEMENT_CONFIGURATION_ID,
					ELEMENT_CONFIGURATION,
					new String[] { ATTRIBUTE_TYPE, ATTRIBUTE_ID },
					null));

			// Needs both id and adaptors in its first list; the containment table also lets an
			// installcontext nest inside another installcontext.
			rules.put(new Integer(ELEMENT_INSTALLCONTEXT_ID), new XMLRule(
					ELEMENT_INSTALLCONTEXT_ID,
					ELEMENT_INSTALLCONTEXT,
					new String[] { ATTRIBUTE_ID, ATTRIBUTE_ADAPTORS },
					new String[] { ATTRIBUTE_PROFILEID, ATTRIBUTE_NAME, ATTRIBUTE_VERSION, ATTRIBUTE_DESCRIPTION }));

			rules.put(new Integer(ELEMENT_DATA_ID), new XMLRule(
					ELEMENT_DATA_ID,
					ELEMENT_DATA,
					new String[] { ATTRIBUTE_KEY, ATTRIBUTE_VALUE },
					null));

			rules.put(new Integer(ELEMENT_PREFERENCE_ID), new XMLRule(
					ELEMENT_PREFERENCE_ID,
					ELEMENT_PREFERENCE,
					new String[] { ATTRIBUTE_NAME, ATTRIBUTE_VALUE },
					new String[] { ATTRIBUTE_TEMPORARY }));

			rules.put(new Integer(ELEMENT_SERVER_ID), new XMLRule(
					ELEMENT_SERVER_ID,
					ELEMENT_SERVER,
					null,
					null));

			rules.put(new Integer(ELEMENT_METADATA_ID), new XMLRule(
					ELEMENT_METADATA_ID,
					ELEMENT_METADATA,
					new String[] { ATTRIBUTE_LOCATION },
					null));

			rules.put(new Integer(ELEMENT_ARTIFACT_ID), new XMLRule(
					ELEMENT_ARTIFACT_ID,
					ELEMENT_ARTIFACT,
					new String[] { ATTRIBUTE_LOCATION },
					null));

			rules.put(new Integer(ELEMENT_REPOSITORY_ID), new XMLRule(
					ELEMENT_REPOSITORY_ID,
					ELEMENT_REPOSITORY,
					new String[] { ATTRIBUTE_LOCATION },
					new String[] { ATTRIBUTE_TEMPORARY }));

			// Reuses the element name "offering" under its own id, with only id and version named.
			rules.put(new Integer(ELEMENT_VALIDATE_OFFERING_ID), new XMLRule(
					ELEMENT_VALIDATE_OFFERING_ID,
					ELEMENT_OFFERING,
					new String[] { ATTRIBUTE_ID, ATTRIBUTE_VERSION },
					null));

			rules.put(new Integer(ELEMENT_VALIDATE_ID), new XMLRule(
					ELEMENT_VALIDATE_ID,
					ELEMENT_VALIDATE,
					null,
					new String[] { ATTRIBUTE_FILTER }));

			rules.put(new Integer(ELEMENT_VALIDATEALL_ID), new XMLRule(
					ELEMENT_VALIDATEALL_ID,
					ELEMENT_VALIDATE_ALL,
					null,
					new String[] { ATTRIBUTE_FILTER }));

			rules.put(new Integer(ELEMENT_UPDATEALL_ID), new XMLRule(
					ELEMENT_UPDATEALL_ID,
					ELEMENT_UPDATE_ALL,
					null,
					new String[] { ATTRIBUTE_INSTALLFIXES }));

			rules.put(new Integer(ELEMENT_INSTALLALL_ID), new XMLRule(
					ELEMENT_INSTALLALL_ID,
					ELEMENT_INSTALL_ALL,
					null,
					new String[] { ATTRIBUTE_INSTALLFIXES }));

			// License carries only attribute names, policyFile and merge, and the containment
			// table gives it no children.
			rules.put(new Integer(ELEMENT_LICENSE_ID), new XMLRule(
					ELEMENT_LICENSE_ID,
					ELEMENT_LICENSE,
					null,
					new String[] { ATTRIBUTE_LICENSE_POLICYFILE, ATTRIBUTE_MERGE }));

			rules.put(new Integer(ELEMENT_IMPORT_ID), new XMLRule(
					ELEMENT_IMPORT_ID,
					ELEMENT_IMPORT,
					new String[] { ATTRIBUTE_TYPE, ATTRIBUTE_PROFILE },
					null));

			rules.put(new Integer(ELEMENT_UNINSTALLALL_ID), new XMLRule(
					ELEMENT_UNINSTALLALL_ID,
					ELEMENT_UNINSTALL_ALL,
					null,
					null));

			rules.put(new Integer(ELEMENT_VARIABLES_ID), new XMLRule(
					ELEMENT_VARIABLES_ID,
					ELEMENT_VARIABLES,
					null,
					null));

			// Variable rule, reached only through the variables element in the containment table.
			rules.put(new Integer(ELEMENT_VARIABLE_ID), new XMLRule(
					ELEMENT_VARIABLE_ID,
					ELEMENT_VARIABLE,
					new String[] { ATTRIBUTE_NAME, ATTRIBUTE_VALUE },
					null));

			// Each row starts with a parent id, and the rest of the row lists the ids it may
			// contain. For example, the row {ELEMENT_VARIABLES_ID, ELEMENT_VARIABLE_ID} = {29, 30}
			// makes the variable rule a child of the variables rule.
			int[][] containments = {
					//	RULE ID, ELEMENTS IT CAN CONTAIN
					{ DOCUMENT_ROOT_ID, ELEMENT_INPUT_ID },
					{ ELEMENT_INPUT_ID, ELEMENT_PROFILE_ID, ELEMENT_PREFERENCE_ID, ELEMENT_SERVER_ID, ELEMENT_VALIDATE_ID, ELEMENT_VALIDATEALL_ID, ELEMENT_UPDATEALL_ID, ELEMENT_INSTALL_ID, ELEMENT_UPDATE_ID, ELEMENT_MODIFY_ID, ELEMENT_UNINSTALL_ID, ELEMENT_ROLLBACK_ID, ELEMENT_INSTALLCONTEXT_ID, ELEMENT_INSTALLALL_ID, ELEMENT_LICENSE_ID, ELEMENT_IMPORT_ID, ELEMENT_UNINSTALLALL_ID, ELEMENT_VARIABLES_ID },
					{ ELEMENT_INSTALL_ID, ELEMENT_OFFERING_ID },
					{ ELEMENT_UNINSTALL_ID, ELEMENT_OFFERING_ID },
					{ ELEMENT_UPDATE_ID, ELEMENT_OFFERING_ID },
					{ ELEMENT_MODIFY_ID, ELEMENT_OFFERING_ID },
					{ ELEMENT_ROLLBACK_ID, ELEMENT_OFFERING_ID },
					{ ELEMENT_PROFILE_ID, ELEMENT_CONFIGURATION_ID, ELEMENT_INSTALLCONTEXT_ID, ELEMENT_DATA_ID },
					{ ELEMENT_INSTALLCONTEXT_ID, ELEMENT_DATA_ID, ELEMENT_INSTALLCONTEXT_ID },
					{ ELEMENT_SERVER_ID, ELEMENT_METADATA_ID, ELEMENT_ARTIFACT_ID, ELEMENT_REPOSITORY_ID },
					{ ELEMENT_VALIDATE_ID, ELEMENT_VALIDATE_OFFERING_ID },
					{ ELEMENT_IMPORT_ID, ELEMENT_DATA_ID },
					{ ELEMENT_VARIABLES_ID, ELEMENT_VARIABLE_ID } };
			// Runs after all rules are in the map, so each row can look up both parent and child
			// rules no matter where they were created.
			for (int i = 0; i < containments.length; i++) {
				int elementId = containments[i][0];

				// Lookup works with a fresh Integer because HashMap compares keys with equals, not
				// identity.
				XMLRule elementRule = (XMLRule) rules.get(new Integer(elementId));
				// A parent id with no registered rule stops the build with an AssertionError
				// instead of silently skipping the row.
				if (elementRule == null) {
					throw new AssertionError();
				}
				// Starts at index 1 because index 0 holds the parent id; for the agent-input row
				// this attaches 17 children in table order.
				for (int j = 1; j < containments[i].length; j++) {
					int childId = containments[i][j];
					// The child lookup is not checked, so a child id in the table must already
					// have a rule in the map.
					XMLRule childRule = (XMLRule) rules.get(new Integer(childId));
					elementRule.addChildRule(childRule);
				}
			}
		}
		// Later calls skip the build and return the cached tree.
		return rootRule;
	}
}
