package com.ibm.cic.common.core.internal.preferences;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Abstract root for a preference node.
 * 
 * Each subclass has a scope, such as {@link UserPreferences} for global user details.
 * The preferences of all scopes are located under the application data location.
 */
public abstract class CommonPreferences extends EclipsePreferences {

	//the depth of this node in the path
	private int depth;
	//the qualifier of this node's scope
	private String qualifier;
	//the cache of this node's scope default location
	private IPath location;
	//the preference node that should be loaded/unloaded along with this node
	private IEclipsePreferences loadLevel;

	/**
	 * Held by each node, so the backing store's child names are read only once
	 * per node.
	 */
	private boolean initialized = false;
	//the names of all nodes that have been loaded so far
	private static Set loadedNodes = new HashSet();
	//the cache of default base location for all scopes
	private static IPath baseLocation;

	public CommonPreferences(EclipsePreferences parentNode, String childName) {
		super(parentNode, childName);
		//save a reference to the depth of this node in path
		String key = absolutePath();
		// A scope root such as "/cicuser" has one segment and a qualifier node such as
		// "/cicuser/x" has two; the root and anything shallower stop here with no qualifier.
		depth = getSegmentCount(key);
		// Runs during construction, so it sees only fields set above; location and loadLevel are
		// still null here.
		if (depth == 1)
			initializeChildren();
		if (depth < 2)
			return;
		//save a pointer to the node's qualifier
		qualifier = getSegment(key, 1);
		//without a qualifier there is nothing more to do
		if (qualifier == null)
			return;
	}

	/**
	 * Get name of scope.
	 * @return an object representing the node's name
	 * should respond to equals and hashCode properly
	 */
	abstract public String getName();

	/**
	 * Create a node
	 * @param parent root node
	 * @param key name of scope
	 * @param context null
	 * @return new child
	 */
	abstract protected EclipsePreferences internalCreate(EclipsePreferences parent, String key, Object context);
	
	/**
	 * The {@link #save()} and {@link #load()} methods operate on a node by node basis, but IO really only makes
	 * sense when you act on the overall scope. Because of this, this method returns the
	 * node that should be loaded or unloaded when the current node is written/read.
	 * @see org.eclipse.core.internal.preferences.EclipsePreferences#getLoadLevel()
	 */
	protected IEclipsePreferences getLoadLevel() {
		if (loadLevel == null) {
			if (qualifier == null)
				return null;
			//walk up from this node to the scope's qualifier node
			Object current = this;
			// Depth 2 is the qualifier node itself; a node at depth 4 walks up twice to reach its
			// depth-2 ancestor.
			for (int i = 2; i < depth; i++)
				current = ((IEclipsePreferences) current).parent();
			//cache the reference
			loadLevel = (IEclipsePreferences) current;
		}
		return loadLevel;
	}

	/*
	 * @see org.eclipse.core.internal.preferences.EclipsePreferences#getLocation()
	 */
	protected IPath getLocation() {
		// Nodes without a qualifier (the scope root) never get a location and return null.
		if (location == null && qualifier != null) {
			location = computeLocation(getBaseLocation(), qualifier);
		}
		return location;
	}


	/**
	 * Get root for all configuration files
	 * @return default locaiton
	 */
	private static IPath getBaseLocation() {
		if (baseLocation == null) {
			// Read once and cached for all scopes; a later change to the application data location
			// is not picked up.
			baseLocation = new Path(CicCommonSettings.getApplicationDataLocation());
		}
		return baseLocation;
	}

	/**
	 * Is this node already loaded-in as a file?
	 * @param node the node to probe for
	 * @return true if already loaded
	 */
	protected boolean isAlreadyLoaded(IEclipsePreferences node) {
		// Keyed by the simple node name, not the path, so same-named nodes in different places
		// count as loaded together.
		return loadedNodes.contains(node.name());
	}

	protected void loaded() {
		loadedNodes.add(name());
	}
	
	/**
	 * Load the names of the children of this node from the backing store.
	 * This is done only once per node.
	 */
	protected void initializeChildren() {
		// A node without a parent is the root created by the no-argument constructor and does not
		// enumerate children.
		if (initialized || parent == null) {
			return;
		}
		try {
			synchronized (this) {
				String[] names = computeChildren(getBaseLocation());
				for (int i = 0; i < names.length; i++) {
					addChild(names[i], null);
				}
			}
		} finally {
			// Set even when reading the store throws, so a failed read is never retried.
			initialized = true;
		}
	}

}
