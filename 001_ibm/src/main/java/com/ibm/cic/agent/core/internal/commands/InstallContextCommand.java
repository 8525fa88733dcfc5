/*
 * Models an installcontext input element and, when executed, creates or updates an install context
 * inside an existing profile. Constructors and setters store the profile id, context id, name,
 * description and adaptors as attributes, and add data and sub-context elements as children.
 * execute reads these values back and looks up the profile. It matches an existing context by id
 * and version. It either updates that context or creates a new one under the parent context, or
 * under the root context as a fallback. It then copies the data children into the context as local
 * properties.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.IInstallContextCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.InstallationContext;
import com.ibm.icu.util.StringTokenizer;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * InstallContext command
 *
 */
public class InstallContextCommand extends AbstractCommand implements IInstallContextCommand {
	
	/**
	 * Set by the constructors. getProfileId falls back to the profileId attribute when this is
	 * null or empty, and caches what it finds here.
	 */
	private String parentProfileId;
	/**
	 * Set only by the three-argument constructor. When it is null, getParentContextId yields "",
	 * and execute then falls back to the profile's root context if the lookup by that id finds
	 * nothing.
	 */
	private String parentContextId;


	public InstallContextCommand() {
		super(InputModel.ELEMENT_INSTALLCONTEXT);
	}

	public InstallContextCommand(String profileId, String contextId) {
		super(InputModel.ELEMENT_INSTALLCONTEXT);
		this.parentProfileId = profileId;
		// A null or empty profile id or context id adds no attribute.
		if (profileId != null && !"".equals(profileId))
			addAttribute(InputModel.ATTRIBUTE_PROFILEID, profileId);
		if (contextId != null && !"".equals(contextId))
			addAttribute(InputModel.ATTRIBUTE_ID, contextId);
	}

	public InstallContextCommand(String profileId, String parentContextId, String contextId) {
        this(profileId, contextId);
        this.parentContextId = parentContextId;
    }

	public void setName(String name) {
		addAttribute(InputModel.ATTRIBUTE_NAME, name);
	}

	public void setDescription(String description) {
		addAttribute(InputModel.ATTRIBUTE_DESCRIPTION, description);
	}

	public void setAdaptors(String adaptors) {
		addAttribute(InputModel.ATTRIBUTE_ADAPTORS, adaptors);
	}

	public void addData(String key, String value) {

		// Rejects only the case where both are null. A single null key or value is passed on to
		// addAttribute.
		if (key == null && value == null) {
			throw new IllegalArgumentException();
		}

		XMLElement data = new XMLElement(InputModel.ELEMENT_DATA);
		data.addAttribute(InputModel.ATTRIBUTE_KEY, key);
		data.addAttribute(InputModel.ATTRIBUTE_VALUE, value);
		addChild(data);

	}

	public void addSubcontext(String id, String name, String description, String adaptors) {

		// id and adaptors are required. name and description may be null and are passed to
		// addAttribute as given.
		if (id == null || adaptors == null) {
			throw new IllegalArgumentException();
		}

		// create install context element
		XMLElement installContext = new XMLElement(InputModel.ELEMENT_INSTALLCONTEXT);
		installContext.addAttribute(InputModel.ATTRIBUTE_ID, id);
		installContext.addAttribute(InputModel.ATTRIBUTE_NAME, name);
		installContext.addAttribute(InputModel.ATTRIBUTE_DESCRIPTION, description);
		installContext.addAttribute(InputModel.ATTRIBUTE_ADAPTORS, adaptors);

		// add as child to self
		addChild(installContext);
	}

	
	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#execute(com.ibm.cic.agent.core.Agent)
	 */
	public IStatus execute(Agent agent, IProgressMonitor monitor) {
				
		String profileId = getProfileId();
        // The profile must already be registered with the agent. ProfileCommand adds a new profile
        // before it runs its install context children for this reason.
        Profile parentProfile = agent.getProfile(profileId);
        if (parentProfile == null) {
            return new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(Messages.Profile_Invalid_Profile_Id, profileId), null);
        }
        
		String id = getAttribute(InputModel.ATTRIBUTE_ID);
		String name = getAttribute(InputModel.ATTRIBUTE_NAME);
		String version = getAttribute(InputModel.ATTRIBUTE_VERSION);
		String description = getAttribute(InputModel.ATTRIBUTE_DESCRIPTION);
		String[] adaptorTypes = parseAdaptorTypes(getAttribute(InputModel.ATTRIBUTE_ADAPTORS));
			
		// A missing or empty version becomes "0.0.0". A non-empty string that is not a valid OSGi
		// version makes the Version constructor throw IllegalArgumentException.
		InstallationContext contextData = new InstallationContext(new SimpleIdentity(id), new Version(version != null && version.length() > 0 ? version : "0.0.0")); //$NON-NLS-1$
		HashSet existingContexts = new HashSet();
		parentProfile.findMatchingContexts(contextData, existingContexts);

		// If more than one context matches, the one chosen depends on HashSet iteration order.
		InstallContext theContext = existingContexts.size() > 0 ? (InstallContext)existingContexts.iterator().next() : null;
		if (theContext == null) {
		    String parentId = getParentContextId();
		    // A parent id of "" or an unknown id leaves parentContext null, so the new context is
		    // placed under the root context.
		    InstallContext parentContext = parentProfile.findInstallContext(parentId);
		    if (parentContext == null) {
		        parentContext = parentProfile.getRootContext();
		    }
			theContext = new InstallContext(parentContext, id, name, description, adaptorTypes);
		} else {
			// For an existing context, name and description are overwritten, even with null. The
			// adaptor types are added to the ones already there.
			theContext.setName(name);
			theContext.setDescription(description);
			theContext.addAdaptorTypes(adaptorTypes);
		}
		
		// Only data children are read here, and each key/value pair becomes a local property of
		// the context. Children with other names are passed over.
		Iterator iterator = children().iterator();
		while (iterator.hasNext()) {
			XMLElement child = (XMLElement) iterator.next();
			String childName = child.getName();
			if (InputModel.ELEMENT_DATA.equals(childName)) {
				String key = child.getAttribute(InputModel.ATTRIBUTE_KEY);
				String value = child.getAttribute(InputModel.ATTRIBUTE_VALUE);
				theContext.setLocalProperty(key, value);
			}
		}
		
		return Status.OK_STATUS;
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.ICommand#getExecutionPoint()
	 */
	public int getExecutionPoint() {
		// Runs at point 2, the same point as ProfileCommand and ahead of the install commands at
		// 4.
		return 2;
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.agent.core.internal.headless.IInstallContextCommand#getContextId()
	 */
	public String getContextId() {
		return getAttribute(InputModel.ATTRIBUTE_ID);
		
	}
	
	public String getProfileId() {
		
		// The first call with no constructor value copies the attribute into the field, and later
		// calls reuse it.
		if (parentProfileId == null || "".equals(parentProfileId)) { //$NON-NLS-1$
			parentProfileId = getAttribute(InputModel.ATTRIBUTE_PROFILEID);
		}
		// Never returns null. A missing id becomes "", and agent.getProfile then looks up that
		// empty id.
		return parentProfileId != null ? parentProfileId : ""; //$NON-NLS-1$
	}

	public String getParentContextId() {
        return parentContextId != null ? parentContextId : ""; //$NON-NLS-1$
    }

	/**
	 * A null input gives an empty array. Otherwise each comma-separated piece is trimmed, so "a,
	 * b" yields {"a", "b"}.
	 */
	private String[] parseAdaptorTypes(String adaptors) {
		String[] adaptorTypes = null;
		if (adaptors != null) {
			StringTokenizer tokenizer = new StringTokenizer(adaptors, InputModel.ADAPTOR_SEPARATOR);
			adaptorTypes = new String[tokenizer.countTokens()];
			// The loop is bounded by both the precomputed count and hasMoreTokens, so it cannot
			// index past the array or read past the tokens.
			for (int index = 0; index < adaptorTypes.length && tokenizer.hasMoreTokens(); index++) {
				adaptorTypes[index] = tokenizer.nextToken().trim();
			}
		} else {
			adaptorTypes = new String[0];
		}
		return adaptorTypes;
	}
}
