/*
 * Presents the install registry to the response diff as a config target. Its single child is a
 * packageGroups container that holds one proxy per visible profile.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.response.IConfigElement;
import com.ibm.cic.agent.core.internal.response.IPackageGroupsElement;
import com.ibm.cic.agent.internal.core.InstallRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The installed state as the target of a response's config: its package groups are the
 * profiles users see.
 */
public class InstallRegistryProxy extends ElementProxy {

	private final InstallRegistry registry;
	private List children;

	public InstallRegistryProxy(InstallRegistry registry) {
		this.registry = registry;
	}

	public boolean hasChild() {
		// Reports children even when no profile is visible; the container is then empty.
		return true;
	}

	public List getChildElements() {
		// The child list is built on the first call and cached, so profiles added to the registry
		// afterwards are not seen by this proxy.
		if (children == null) {
			List groups = new ArrayList();
			Profile[] profiles = registry.getProfiles();
			for (int i = 0; i < profiles.length; i++) {
				if (profiles[i].shouldBeVisible())
					groups.add(new ProfileProxy(profiles[i]));
			}
			children = Collections.singletonList(new DiffHelper.ContainerProxy(IPackageGroupsElement.NAME, groups));
		}
		return children;
	}

	public String getConfigName() {
		return IConfigElement.NAME;
	}
}
