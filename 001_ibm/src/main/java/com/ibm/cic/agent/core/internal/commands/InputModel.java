/*
 * Defines the element names, attribute names and integer ids of the agent input XML, and builds
 * from them a tree of XMLRule objects that says which elements may nest inside which. getRootRule
 * builds the tree on its first call and caches it in rootRule. It first creates one rule per
 * element id in a temporary map, then walks a containment table to attach child rules to parent
 * rules. The rollback element is left out entirely unless UserOptions.isRollbackEnabled() is true.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.common.core.utils.UserOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The definition of "agent" CLI input.
 * 
 */
public class InputModel {

	// Element names.
	public static final String DOCUMENT_ROOT		= "input";
	public static final String ELEMENT_INPUT		= "agent-input";
	public static final String ELEMENT_INSTALL		= "install";
	public static final String ELEMENT_UNINSTALL	= "uninstall";
	public static final String ELEMENT_ROLLBACK		= "rollback";
	/**
	 * The name "offering" is used by two rules: ELEMENT_OFFERING_ID under install, uninstall and
	 * rollback, and ELEMENT_VALIDATE_OFFERING_ID under validate. The element name alone does not
	 * pick the rule; the parent rule decides which one applies.
	 */
	public static final String ELEMENT_OFFERING		= "offering";
	public static final String ELEMENT_UPDATE_ALL	= "updateAll";
	public static final String ELEMENT_INSTALL_ALL	= "installAll";
	public static final String ELEMENT_LICENSE      = "license";
	public static final String ELEMENT_PROFILE		= "profile";
	public static final String ELEMENT_CONFIGURATION= "configuration";
	public static final String ELEMENT_INSTALLCONTEXT	= "installcontext";
	public static final String ELEMENT_DATA = "data";
	public static final String ELEMENT_PREFERENCE = "preference";
	public static final String ELEMENT_SERVER		= "server";
	public static final String ELEMENT_METADATA		= "metadata";
	public static final String ELEMENT_ARTIFACT		= "artifact";
	public static final String ELEMENT_REPOSITORY	= "repository";
	public static final String ELEMENT_VALIDATE	= "validate";
	public static final String ELEMENT_VALIDATE_ALL	= "validateAll";

	// Attribute names.
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_VERSION = "version";
	public static final String ATTRIBUTE_PROFILE = "profile";
	public static final String ATTRIBUTE_FEATURES = "features";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_KEY = "key";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_DESCRIPTION = "description";
	public static final String ATTRIBUTE_ADAPTORS = "adaptors";
	public static final String ATTRIBUTE_PROFILEID = "profileId";
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_LOCATION = "location";
	public static final String ATTRIBUTE_LOG = "log";
	public static final String ATTRIBUTE_FILTER = "filter";
	public static final String ATTRIBUTE_INSTALLLOCATION = "installLocation";
	public static final String ATTRIBUTE_CLEAN = "clean";
	public static final String ATTRIBUTE_LICENSE = "acceptLicense"; //$NON-NLS-1$
	public static final String ATTRIBUTE_LICENSE_POLICYFILE = "policyFile"; //$NON-NLS-1$
	public static final String ATTRIBUTE_MODIFY = "modify";
	
	/**
	 * InstallContextCommand.parseAdaptorTypes splits the adaptors attribute on this separator and
	 * trims each piece, so "a, b" yields "a" and "b".
	 */
	public static final String ADAPTOR_SEPARATOR					= ",";
	
	/**
	 * Each id is a key in the rule map inside getRootRule. Two elements given the same id would
	 * make the later rule replace the earlier one in the map.
	 */
	public static final int DOCUMENT_ROOT_ID				= 0;
	public static final int ELEMENT_INPUT_ID				= 1;
	public static final int ELEMENT_INSTALL_ID				= 2;
	public static final int ELEMENT_UNINSTALL_ID			= 3;
	public static final int ELEMENT_OFFERING_ID				= 4;
	public static final int ELEMENT_PROFILE_ID				= 8;
	public static final int ELEMENT_CONFIGURATION_ID				= 9;
	public static final int ELEMENT_DATA_ID				= 10;
	public static final int ELEMENT_PREFERENCE_ID				= 11;
	public static final int ELEMENT_SERVER_ID				= 12;
	public static final int ELEMENT_METADATA_ID				= 13;
	public static final int ELEMENT_ARTIFACT_ID				= 14;
	public static final int ELEMENT_REPOSITORY_ID			= 15;
	public static final int ELEMENT_VALIDATE_ID				= 16;
	public static final int ELEMENT_VALIDATE_OFFERING_ID	= 17;
	public static final int ELEMENT_VALIDATEALL_ID	= 18;
	public static final int ELEMENT_ROLLBACK_ID				= 19;
	public static final int ELEMENT_INSTALLCONTEXT_ID				= 20;
	public static final int ELEMENT_UPDATEALL_ID				= 21;
	public static final int ELEMENT_INSTALLALL_ID				= 22;
	public static final int ELEMENT_LICENSE_ID              = 23;

	
	
	/**
	 * Stays null until the first getRootRule call, then holds the finished tree for every later
	 * call.
	 */
	private static XMLRule rootRule = null;
	
	// Static function to allow for the constants and the rules
	public static XMLRule getRootRule() {
		// The tree is built only once. The rollback option is therefore read on the first call
		// only, and a later change to UserOptions does not alter the cached tree.
		if (rootRule == null) {
			// Create a temporary map of element id to XMLRule.
			Map rules = new HashMap();
			
			// The root rule is both stored in the map, so the containment loop can find it as a
			// parent, and returned as the result.
			rootRule = new XMLRule(DOCUMENT_ROOT_ID, DOCUMENT_ROOT, null, null);
			rules.put(new Integer(DOCUMENT_ROOT_ID), rootRule);
			
			// The top-level agent-input element carries the clean and acceptLicense attributes.
			rules.put(new Integer(ELEMENT_INPUT_ID), new XMLRule(ELEMENT_INPUT_ID, ELEMENT_INPUT, null, new String[] {ATTRIBUTE_CLEAN, ATTRIBUTE_LICENSE }));

			rules.put(new Integer(ELEMENT_INSTALL_ID), new XMLRule(ELEMENT_INSTALL_ID, ELEMENT_INSTALL, null, new String[] {ATTRIBUTE_MODIFY}));
			rules.put(new Integer(ELEMENT_UNINSTALL_ID), new XMLRule(ELEMENT_UNINSTALL_ID, ELEMENT_UNINSTALL, null, new String[] {ATTRIBUTE_MODIFY}));
			// When rollback is disabled, the map has no rollback entry. The containment loop below
			// must skip rollback ids for that reason.
			if (UserOptions.isRollbackEnabled()) {
				rules.put(new Integer(ELEMENT_ROLLBACK_ID), new XMLRule(ELEMENT_ROLLBACK_ID, ELEMENT_ROLLBACK, null, null));
			}
			rules.put(new Integer(ELEMENT_OFFERING_ID), new XMLRule(ELEMENT_OFFERING_ID, ELEMENT_OFFERING, new String []{},
										new String[] {ATTRIBUTE_ID, ATTRIBUTE_VERSION, ATTRIBUTE_FEATURES, ATTRIBUTE_PROFILE}));

			rules.put(new Integer(ELEMENT_PROFILE_ID), new XMLRule(ELEMENT_PROFILE_ID, ELEMENT_PROFILE, 
										new String[] {ATTRIBUTE_ID}, new String[] {ATTRIBUTE_INSTALLLOCATION}));
			rules.put(new Integer(ELEMENT_CONFIGURATION_ID), new XMLRule(ELEMENT_CONFIGURATION_ID, ELEMENT_CONFIGURATION, 
					new String[] {ATTRIBUTE_TYPE, ATTRIBUTE_ID}, null));
			rules.put(new Integer(ELEMENT_INSTALLCONTEXT_ID), new XMLRule(ELEMENT_INSTALLCONTEXT_ID, ELEMENT_INSTALLCONTEXT, 
					new String[] {ATTRIBUTE_ID, ATTRIBUTE_ADAPTORS},
					new String[] {ATTRIBUTE_PROFILEID, ATTRIBUTE_NAME, ATTRIBUTE_VERSION, ATTRIBUTE_DESCRIPTION}));
			rules.put(new Integer(ELEMENT_DATA_ID), new XMLRule(ELEMENT_DATA_ID, ELEMENT_DATA,
										new String[] {ATTRIBUTE_KEY, ATTRIBUTE_VALUE}, null));
			rules.put(new Integer(ELEMENT_PREFERENCE_ID), new XMLRule(ELEMENT_PREFERENCE_ID,  ELEMENT_PREFERENCE,
										new String[] {ATTRIBUTE_NAME, ATTRIBUTE_VALUE}, null));
			rules.put(new Integer(ELEMENT_SERVER_ID), new XMLRule(ELEMENT_SERVER_ID, ELEMENT_SERVER, null, null));
			rules.put(new Integer(ELEMENT_METADATA_ID), new XMLRule(ELEMENT_METADATA_ID, ELEMENT_METADATA,
										new String[] {ATTRIBUTE_LOCATION}, null));
			rules.put(new Integer(ELEMENT_ARTIFACT_ID), new XMLRule(ELEMENT_ARTIFACT_ID,  ELEMENT_ARTIFACT,
										new String[] {ATTRIBUTE_LOCATION}, null));
			rules.put(new Integer(ELEMENT_REPOSITORY_ID), new XMLRule(ELEMENT_REPOSITORY_ID, ELEMENT_REPOSITORY,
										new String[] {ATTRIBUTE_LOCATION}, null));
			
			// Uses the same "offering" name as ELEMENT_OFFERING_ID but takes only id and version.
			// It is attached under validate only.
			rules.put(new Integer(ELEMENT_VALIDATE_OFFERING_ID), new XMLRule(ELEMENT_VALIDATE_OFFERING_ID, ELEMENT_OFFERING, 
					new String[]{ATTRIBUTE_ID, ATTRIBUTE_VERSION}, null));
			rules.put(new Integer(ELEMENT_VALIDATE_ID), new XMLRule(ELEMENT_VALIDATE_ID, ELEMENT_VALIDATE, 
					null, new String[] {ATTRIBUTE_FILTER}));
			rules.put(new Integer(ELEMENT_VALIDATEALL_ID), new XMLRule(ELEMENT_VALIDATEALL_ID, ELEMENT_VALIDATE_ALL,
					null, new String[] {ATTRIBUTE_FILTER}));
			
			// updateAll and installAll pass an empty array rather than null as their last
			// argument.
			rules.put(new Integer(ELEMENT_UPDATEALL_ID), new XMLRule(ELEMENT_UPDATEALL_ID, ELEMENT_UPDATE_ALL, null, new String[] {}));
			rules.put(new Integer(ELEMENT_INSTALLALL_ID), new XMLRule(ELEMENT_INSTALLALL_ID, ELEMENT_INSTALL_ALL, null, new String[] {}));
			
			rules.put(new Integer(ELEMENT_LICENSE_ID), new XMLRule(ELEMENT_LICENSE_ID, ELEMENT_LICENSE, 
					new String[]{ATTRIBUTE_LICENSE_POLICYFILE}, new String[] {}));

			// Set up the containment of the XML elements.
			int[][] containments = {
					{DOCUMENT_ROOT_ID, ELEMENT_INPUT_ID},
					{ELEMENT_INPUT_ID, ELEMENT_PROFILE_ID, ELEMENT_PREFERENCE_ID, ELEMENT_SERVER_ID, ELEMENT_VALIDATE_ID, ELEMENT_VALIDATEALL_ID,
					    ELEMENT_UPDATEALL_ID,  
					    ELEMENT_INSTALL_ID, ELEMENT_UNINSTALL_ID, ELEMENT_ROLLBACK_ID, ELEMENT_INSTALLCONTEXT_ID, ELEMENT_INSTALLALL_ID, ELEMENT_LICENSE_ID },
					{ELEMENT_INSTALL_ID, ELEMENT_OFFERING_ID}, 
					{ELEMENT_UNINSTALL_ID, ELEMENT_OFFERING_ID}, 
					{ELEMENT_INSTALL_ID, ELEMENT_OFFERING_ID}, 
					{ELEMENT_UNINSTALL_ID, ELEMENT_OFFERING_ID}, 
					{ELEMENT_ROLLBACK_ID, ELEMENT_OFFERING_ID}, 
					{ELEMENT_PROFILE_ID, ELEMENT_CONFIGURATION_ID, ELEMENT_INSTALLCONTEXT_ID, ELEMENT_DATA_ID}, 
					{ELEMENT_INSTALLCONTEXT_ID, ELEMENT_DATA_ID, ELEMENT_INSTALLCONTEXT_ID}, 
					{ELEMENT_SERVER_ID, ELEMENT_METADATA_ID, ELEMENT_ARTIFACT_ID, ELEMENT_REPOSITORY_ID},
					{ELEMENT_VALIDATE_ID, ELEMENT_VALIDATE_OFFERING_ID},
			};

			// Containment graph.
			XMLRule parent;
			// Each row of the table lists the parent id at index 0 and its child ids after it. The
			// installcontext row lists installcontext as its own child, which lets install
			// contexts nest inside each other.
			for (int i = 0; i < containments.length; i++) {
				// This skips a row whose parent is rollback when rollback is disabled. Without the
				// skip, the lookup below would return null and the AssertionError would be thrown.
				if ( (containments[i][0] == ELEMENT_ROLLBACK_ID) && !UserOptions.isRollbackEnabled()) {
					continue;  // skip it
				}
				parent = (XMLRule) rules.get(new Integer(containments[i][0]));
				if (null == parent) {
					// Any other missing parent means the table names an id that has no rule
					// created above.
					throw new AssertionError();  // somehow someone forgot to add the parent rule above
				}
				for (int j = 1; j < containments[i].length; j++) {
					// This skips the rollback child in the agent-input row. Without the skip, a
					// null rule would be passed to addChildRule.
					if ( (containments[i][j] == ELEMENT_ROLLBACK_ID) && !UserOptions.isRollbackEnabled()) {
						continue;  // skip it
					}
					// The child lookup is not null-checked, so every child id in the table other
					// than rollback needs a rule created above.
					XMLRule child = (XMLRule) rules.get(new Integer(containments[i][j]));
					parent.addChildRule(child);
				}
			}			
		}
		return rootRule;
	}
}
