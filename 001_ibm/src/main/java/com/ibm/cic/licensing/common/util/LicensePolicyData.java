/*
 * Holds the license policy as a tree of AbstractData nodes: flex with server children, an offering
 * map with offering children, and a component map whose components hold offerings. Each node keeps
 * a parent link and, unless it is a leaf, a child list. Setters and add or remove calls raise
 * events that travel up the parent chain to listeners. toXML walks the tree recursively, writing
 * indented elements with escaped attribute values. merge folds another policy in, matching servers
 * by name and port and the others by their id_version key.
 */
package com.ibm.cic.licensing.common.util;

import java.util.ArrayList;
import java.util.Iterator;

import org.osgi.framework.Version;

/**
 * Tree of the license policy: a root holding the floating license settings (flex element with
 * its servers), the offering map and the component map, serialised to XML.
 */
public class LicensePolicyData {

	/** Root element name.
	 */
	public static final String ROOT_ELEMENT_NAME = "licensePolicy"; //$NON-NLS-1$

	/**
	 * Each section starts writable and empty; flex also starts disabled, since its enabled flag
	 * defaults to false.
	 */
	private FlexData flexData = new FlexData(false);

	private OfferingMapData offeringMapData = new OfferingMapData(false);

	private ComponentMapData componentMapData = new ComponentMapData(false);

	/**
	 * The live section is returned, so edits made through it change this policy and raise its
	 * events.
	 */
	public FlexData getFlexData() {
		return flexData;
	}

	public OfferingMapData getOfferingMapData() {
		return offeringMapData;
	}

	public ComponentMapData getComponentMapData() {
		return componentMapData;
	}

	/**
	 * Merges the given policy into this one: the flex enablement of the other policy wins, its
	 * servers, offerings and components are added where this policy does not hold them yet, and
	 * a read-only section stays read-only.
	 */
	public void merge(LicensePolicyData other) {
		FlexData otherFlex = other.getFlexData();
		flexData.setEnabled(otherFlex.isEnabled());
		flexData.setReadonly(flexData.isReadonly() || otherFlex.isReadonly());
		ServerData[] servers = otherFlex.getServers();
		for (int i = 0; i < servers.length; i++) {
			// A new ServerData is added instead of the other policy's node, because addChild would
			// detach that node from the other policy.
			if (flexData.getServer(servers[i].getName(), servers[i].getPort()) == null) {
				flexData.addServer(new ServerData(servers[i].getName(), servers[i].getPort()));
			}
		}

		OfferingMapData otherMap = other.getOfferingMapData();
		offeringMapData.setReadonly(offeringMapData.isReadonly() || otherMap.isReadonly());
		// Matching offerings keep their place here but take the other's name; missing ones are
		// added as copies, for the same detach reason.
		offeringMapData.mergeOfferings(otherMap.getOfferings());

		ComponentMapData otherComponents = other.getComponentMapData();
		componentMapData.setReadonly(componentMapData.isReadonly() || otherComponents.isReadonly());
		ComponentData[] components = otherComponents.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Components are matched on the id_version key. Example: ours holds a_1.0.0 with
			// x_1.0.0, and the other holds a_1.0.0 with x_1.0.0 and y_2.0.0; ours then gains a
			// copy of y_2.0.0.
			ComponentData mine = componentMapData.getComponent(components[i].toKeyString());
			if (mine == null) {
				// A missing component is created empty, so its offerings arrive through
				// mergeOfferings as copies.
				mine = new ComponentData(components[i].getId(), components[i].getVersion());
				componentMapData.addComponent(mine);
			}
			mine.mergeOfferings(components[i].getOfferings());
		}
	}

	public String toString() {
		return toXML();
	}

	/**
	 * Returns the XML representation of the license policy.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(ROOT_ELEMENT_NAME).append('>');
		// Sections are always written in this order. With defaults the flex line is <flex
		// enabled="false" readonly="false"/>: its width count reaches 42, under the wrap limit,
		// and the element has no children.
		AbstractData[] sections = new AbstractData[] { flexData, offeringMapData, componentMapData };
		for (int i = 0; i < sections.length; i++) {
			sb.append('\n');
			sections[i].toXML(sb, "  "); //$NON-NLS-1$
		}
		sb.append('\n').append("</").append(ROOT_ELEMENT_NAME).append('>'); //$NON-NLS-1$
		return sb.toString();
	}

	// Interface for data change notification

	public interface IDataChangeListener {
		public void dataChanged(DataEvent event);
	}

	/**
	 * changedData is the first node up the chain that owns a listener list, not always the node
	 * whose value changed.
	 */
	public static abstract class DataEvent {
		public static final int ADD_EVENT = 1;
		public static final int REMOVE_EVENT = 2;
		public static final int CHANGE_EVENT = 3;
		
		/** Event kind
		 */
		private int eventKind;
		/** The data changed
		 */
		private AbstractData changedData;
		
		protected DataEvent(int eventKind, AbstractData changedData) {
			this.eventKind = eventKind;
			this.changedData = changedData;
		}
		
		public AbstractData getChangedData() {return changedData;}
		public int getEventKind() {return eventKind;}
	}
	
	/**
	 * childIndex is -1 when the child was appended or when all children were removed; in the
	 * second case childData is null.
	 */
	public static abstract class ChildDataEvent extends DataEvent{
		/** the index of the child data in the parent data.
		 */
		private int childIndex;
		
		/** The child data changed. ADD/REMOVE
		 */
		private AbstractData childData;
		
		protected ChildDataEvent(int eventKind, AbstractData parentData, int childIndex, AbstractData childData) {
			super(eventKind, parentData);
			this.childIndex = childIndex;
			this.childData = childData;
		}
		
		public AbstractData getParentData() {return getChangedData();}
		public AbstractData getChildData() {return childData;}
		public int getChildIndex() {return childIndex;}
	}
	
	public static class DataAddEvent extends ChildDataEvent{
		public DataAddEvent(AbstractData parentData, int childIndex, AbstractData childData) {
			super(ADD_EVENT, parentData, childIndex, childData);
		}
	}
	
	public static class DataRemoveEvent extends ChildDataEvent{
		public DataRemoveEvent(AbstractData parentData, int childIndex, AbstractData childData) {
			super(REMOVE_EVENT, parentData, childIndex, childData);
		}
	}
	
	public static class DataChangeEvent extends DataEvent{
		public DataChangeEvent(AbstractData changedData) {
			super(CHANGE_EVENT, changedData);
		}
	}
	
	/** Data class for the license policy tree, contains child list and parent metadata
	 * and the metadata will be excluded in the license policy file.
	 *
	 */
	public static abstract class AbstractData {

		/**
		 * Set only by addChild and removeChild, so a node belongs to at most one child list.
		 */
		private AbstractData parent = null;

		/**
		 * Null for leaf nodes such as servers and offerings; addChild and removeChild then do
		 * nothing.
		 */
		private ArrayList childList;

		/**
		 * Created on first registration; once it exists, even empty, events are built at this node
		 * instead of being forwarded to the parent.
		 */
		private ArrayList listeners = null;

		protected AbstractData() {
			this(null);
		}

		protected AbstractData(ArrayList childList) {
			this.childList = childList;
		}

		public String toString() {
			return toXML();
		}

		public String toXML() {
			StringBuffer sb = new StringBuffer();
			toXML(sb, ""); //$NON-NLS-1$
			return sb.toString();
		}

		public void toXML(StringBuffer sb, String indent) {
			String elemName = getElementName();
			String[] nameValuePairs = getAttrNameValuePairs();

			sb.append(indent).append('<').append(elemName);

			// line width accounting to determine if attributes should be put
			// one per line.
			String attrPrefix = " "; //$NON-NLS-1$
			// The count starts from indent, name and the tag characters, then adds each name and
			// value plus 2. Example: an offering at indent 4 starts at 15; an id of 20 characters,
			// version 1.0.0 and a 16 character name bring it to 81, past 72, so it wraps.
			int totalLen = indent.length() + elemName.length() + 3;

			for (int i = 0; i < nameValuePairs.length; i++) {
				totalLen = totalLen + nameValuePairs[i].length() + 2;

				// The choice covers the whole element: once the limit is hit, every attribute goes
				// on its own line, four spaces deeper.
				if (totalLen >= 72) {
					// wrap up this line
					attrPrefix = '\n' + indent + "    "; //$NON-NLS-1$
					break;
				}
			}

			// The array is read as name and value pairs; only values are escaped, and each must be
			// non-null.
			for (int i = 0; i < nameValuePairs.length;) {
				String name = nameValuePairs[i++];
				String value = escape(nameValuePairs[i++]);
				sb.append(attrPrefix).append(name);
				sb.append("=\"").append(value).append('"'); //$NON-NLS-1$
			}

			AbstractData[] children = getChildren();
			String elemText = getElementText();

			// An element with children or text gets open and close tags; anything else is
			// self-closed.
			if (children.length != 0 || elemText.length() != 0) {
				sb.append('>');
				sb.append(escape(elemText));
				String newIndent = indent + "  "; //$NON-NLS-1$
				for (int i = 0; i < children.length; i++) {
					AbstractData child = children[i];
					sb.append('\n');
					child.toXML(sb, newIndent);
				}

				// Only elements with children close on a new line, so a text-only element stays on
				// one line.
				if (children.length != 0) {
					// closing tag starts a new line
					sb.append('\n').append(indent);
				}

				sb.append("</").append(elemName).append('>'); //$NON-NLS-1$
			} else {
				sb.append("/>"); //$NON-NLS-1$
			}
		}

		public AbstractData getParent() {
			return parent;
		}

		private void setParent(AbstractData parent) {
			this.parent = parent;
		}

		/**
		 * A new array is returned each time, so callers can iterate while the tree is being
		 * changed.
		 */
		public AbstractData[] getChildren() {
			if (childList == null) {
				return NO_CHILDREN;
			} else {
				return (AbstractData[]) childList
						.toArray(new AbstractData[childList.size()]);
			}
		}

		protected ArrayList getChildList() {
			return childList;
		}

		public void addChild(AbstractData child) {
			addChild(-1, child);
		}

		/**
		 * A negative index appends. The child is first detached from its current parent, which
		 * fires a remove event there. Re-adding a child of this node moves it, and the index
		 * counts positions after its removal.
		 */
		public void addChild(int index, AbstractData child) {
			if (childList == null) {
				return;
			}
			AbstractData currentParent = child.getParent();
			if (currentParent != null) {
				currentParent.removeChild(child);
			}

			child.setParent(this);
			if (index < 0) {
				childList.add(child);
			} else {
				childList.add(index, child);
			}
			notifyAdd(index, child);
		}

		public void removeChild(AbstractData child) {
			if (childList == null) {
				return;
			}

			// No class here overrides equals, so the match is by identity.
			int i = childList.indexOf(child);
			if (i >= 0) {
				child.setParent(null);
				childList.remove(i);
				notifyRemove(i, child);
			}
		}

		/**
		 * A single remove event with index -1 and a null child stands for all of the removed
		 * children.
		 */
		public void removeAllChildren() {
			if (childList == null) {
				return;
			}

			Iterator iter = childList.iterator();
			while (iter.hasNext()) {
				AbstractData child = (AbstractData) iter.next();
				child.setParent(null);
			}

			childList.clear();
			notifyRemove(-1, null);
		}

		/**
		 * Even a null listener creates the list, which makes this node the one that raises events.
		 */
		public void addDataChangeListener(IDataChangeListener listener) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			if (listener != null) {
				listeners.add(listener);
			}
		}

		public void removeDataChangeListener(IDataChangeListener listener) {
			if (listeners != null && listener != null) {
				listeners.remove(listener);
			}
		}

		/**
		 * Without a listener list the call is passed up, so the event's parent data is the nearest
		 * ancestor that has one.
		 */
		public void notifyAdd(int childIndex, AbstractData childData) {
			if (listeners != null) {
				DataAddEvent event = new DataAddEvent(this, childIndex, childData);
				notifyEvent(event);
			} else {
				if (parent != null) {
					parent.notifyAdd(childIndex, childData);
				}
			}
		}

		public void notifyRemove(int childIndex, AbstractData childData) {
			if (listeners != null) {
				DataRemoveEvent event = new DataRemoveEvent(this, childIndex, childData);
				notifyEvent(event);
			} else {
				if (parent != null) {
					parent.notifyRemove(childIndex, childData);
				}
			}
		}

		public void notifyChange() {
			if (listeners != null) {
				DataChangeEvent event = new DataChangeEvent(this);
				notifyEvent(event);
			} else {
				if (parent != null) {
					parent.notifyChange();
				}
			}
		}

		/**
		 * A listener's exception is printed and swallowed, so the other listeners and the
		 * ancestors still hear the event. A listener at the root therefore hears changes made
		 * anywhere in the tree.
		 */
		private void notifyEvent(DataEvent event) {
			if (listeners != null) {
				Iterator iter = listeners.iterator();
				while (iter.hasNext()) {
					IDataChangeListener listener = (IDataChangeListener) iter
							.next();
					try {
						listener.dataChanged(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (parent != null) {
				parent.notifyEvent(event);
			}
		}

		protected abstract String getElementName();

		protected String[] getAttrNameValuePairs() {
			return NO_ATTRIBUTES;
		}

		protected String getElementText() {
			return NO_ELEMENT_TEXT;
		}

		/**
		 * The walk goes from the end, so inserted entities lie behind the cursor and are never
		 * scanned again; a&b becomes a&amp;b, with no double escaping.
		 */
		protected String escape(String x) {
			for (int i = x.length() - 1; i >= 0; --i) {
				String replace;
				switch (x.charAt(i)) {
				case '"':
					replace = "&quot;"; //$NON-NLS-1$
					break;
				case '\'':
					replace = "&apos;"; //$NON-NLS-1$
					break;
				case '&':
					replace = "&amp;"; //$NON-NLS-1$
					break;
				case '<':
					replace = "&lt;"; //$NON-NLS-1$
					break;
				case '>':
					replace = "&gt;"; //$NON-NLS-1$
					break;
				default:
					continue;
				}

				x = x.substring(0, i) + replace + x.substring(i + 1);
			}

			return x;
		}

		/**
		 * Null-safe comparison: two nulls are equal, and null against a value is different.
		 */
		protected boolean isDifferent(Object o1, Object o2) {
			if (o1 == o2) {
				return false;
			} else if (o1 == null) {
				return true;
			} else {
				return !o1.equals(o2);
			}
		}

		protected static final AbstractData[] NO_CHILDREN = new AbstractData[0];

		protected static final String[] NO_ATTRIBUTES = new String[0];

		protected static final String NO_ELEMENT_TEXT = new String();
	}

	public static abstract class AbstractTopLevelData extends AbstractData {
		public static final String READONLY_ATTR = "readonly"; //$NON-NLS-1$

		private boolean readonly;

		protected AbstractTopLevelData(boolean readonly) {
			// Top-level sections always get a child list, so they can hold children.
			super(new ArrayList());
			this.readonly = readonly;
		}

		public boolean isReadonly() {
			return readonly;
		}

		/**
		 * An event fires only on a real change, so setting the same value again is silent; the
		 * other setters follow the same rule.
		 */
		public void setReadonly(boolean readonly) {
			if (this.readonly != readonly) {
				this.readonly = readonly;
				notifyChange();
			}
		}
	}
	
	public static class FlexData extends AbstractTopLevelData {
		public static final String ELEMENT_NAME = "flex"; //$NON-NLS-1$
		public static final String ENABLED_ATTR = "enabled"; //$NON-NLS-1$

		private boolean enabled;

		public FlexData(boolean readonly) {
			super(readonly);
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			if (this.enabled != enabled) {
				this.enabled = enabled;
				notifyChange();
			}
		}

		/**
		 * The cast assumes every child is a ServerData; any other kind added through addChild
		 * would make toArray fail.
		 */
		public ServerData[] getServers() {
			ArrayList childList = getChildList();
			return (ServerData[]) childList.toArray(new ServerData[childList.size()]);
		}

		public ServerData getServer(String name, String port) {
			ServerData[] servers = getServers();
			for (int i = 0; i < servers.length; i++) {
				// Both name and port must match, compared null-safely.
				if (!isDifferent(servers[i].getName(), name) && !isDifferent(servers[i].getPort(), port)) {
					return servers[i];
				}
			}
			return null;
		}

		public void addServer(ServerData server) {
			addChild(server);
		}

		public void removeServer(ServerData server) {
			removeChild(server);
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}

		protected String[] getAttrNameValuePairs() {
			return new String[] { ENABLED_ATTR, String.valueOf(enabled), READONLY_ATTR, String.valueOf(isReadonly()) };
		}
	}

	/**
	 * A floating license server: one host and port, or a redundant cluster of three hosts and
	 * three ports, each given comma separated.
	 */
	public static class ServerData extends AbstractData {
		public static final String ELEMENT_NAME = "server"; //$NON-NLS-1$
		public static final String NAME_ATTR = "name"; //$NON-NLS-1$
		public static final String PORT_ATTR = "port"; //$NON-NLS-1$

		private String name;

		private String port;

		public ServerData(String name, String port) {
			this.name = name;
			this.port = port;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			if (isDifferent(this.name, name)) {
				this.name = name;
				notifyChange();
			}
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			if (isDifferent(this.port, port)) {
				this.port = port;
				notifyChange();
			}
		}

		/** A comma in the name marks a redundant server cluster. */
		public boolean isCluster() {
			// Only the name is checked: "h1,h2,h3" counts as a cluster whatever the port holds.
			return name != null && name.indexOf(',') != -1;
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}

		protected String[] getAttrNameValuePairs() {
			// toXML escapes each value, so the name and port must be set before the server is
			// written.
			return new String[] { NAME_ATTR, name, PORT_ATTR, port };
		}
	}

	public static class OfferingMapData extends AbstractTopLevelData {
		public static final String ELEMENT_NAME = "offeringMap"; //$NON-NLS-1$

		public OfferingMapData(boolean readonly) {
			super(readonly);
		}

		public OfferingData[] getOfferings() {
			ArrayList childList = getChildList();
			return (OfferingData[]) childList.toArray(new OfferingData[childList.size()]);
		}

		/** Returns the offering with the key id_version, or null. */
		public OfferingData getOffering(String key) {
			return findOffering(getOfferings(), key);
		}

		public void addOffering(OfferingData offering) {
			addChild(offering);
		}

		public void removeOffering(OfferingData offering) {
			removeChild(offering);
		}

		/**
		 * A matching offering takes the other's name even when that name is null, which then drops
		 * the name attribute from the XML.
		 */
		void mergeOfferings(OfferingData[] offerings) {
			for (int i = 0; i < offerings.length; i++) {
				OfferingData mine = getOffering(offerings[i].toKeyString());
				if (mine == null) {
					addOffering(offerings[i].copy());
				} else {
					mine.setName(offerings[i].getName());
				}
			}
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}

		protected String[] getAttrNameValuePairs() {
			return new String[] { READONLY_ATTR, String.valueOf(isReadonly()) };
		}
	}

	public static class ComponentMapData extends AbstractTopLevelData {
		public static final String ELEMENT_NAME = "componentMap"; //$NON-NLS-1$

		public ComponentMapData(boolean readonly) {
			super(readonly);
		}

		public ComponentData[] getComponents() {
			ArrayList childList = getChildList();
			return (ComponentData[]) childList.toArray(new ComponentData[childList.size()]);
		}

		/** Returns the component with the key id_version, or null. */
		public ComponentData getComponent(String key) {
			ComponentData[] components = getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i].toKeyString().equals(key)) {
					return components[i];
				}
			}
			return null;
		}

		public void addComponent(ComponentData component) {
			addChild(component);
		}

		public void removeComponent(ComponentData component) {
			removeChild(component);
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}

		protected String[] getAttrNameValuePairs() {
			return new String[] { READONLY_ATTR, String.valueOf(isReadonly()) };
		}
	}

	/**
	 * An element known by id and version, keyed id_version.
	 */
	public static abstract class IdVersionData extends AbstractData {
		public static final String ID_ATTR = "id"; //$NON-NLS-1$
		public static final String VERSION_ATTR = "version"; //$NON-NLS-1$

		private String id;

		private Version version;

		/**
		 * Subclasses choose the child list: components pass a list, while offerings pass null and
		 * stay leaves.
		 */
		protected IdVersionData(ArrayList childList, String id, Version version) {
			super(childList);
			this.id = id;
			this.version = version;
		}

		/**
		 * Example: id a.b with version 1.2.0 gives the key a.b_1.2.0; an OSGi Version parsed from
		 * "1.2" also prints as 1.2.0.
		 */
		public static String toKeyString(String id, String version) {
			return id + '_' + version;
		}

		public String toKeyString() {
			return toKeyString(id, version.toString());
		}

		public String getId() {
			return id;
		}

		/**
		 * Changing the id changes the key, so later lookups by key use the new value.
		 */
		public void setId(String id) {
			if (isDifferent(this.id, id)) {
				this.id = id;
				notifyChange();
			}
		}

		public Version getVersion() {
			return version;
		}

		public void setVersion(Version version) {
			if (isDifferent(this.version, version)) {
				this.version = version;
				notifyChange();
			}
		}

		protected String[] getAttrNameValuePairs() {
			return new String[] { ID_ATTR, id, VERSION_ATTR, version.toString() };
		}
	}

	/**
	 * A component (id and version) and the offerings that license it.
	 */
	public static class ComponentData extends IdVersionData {
		public static final String ELEMENT_NAME = "component"; //$NON-NLS-1$

		public ComponentData(String id, Version version) {
			super(new ArrayList(), id, version);
		}

		public OfferingData[] getOfferings() {
			ArrayList childList = getChildList();
			return (OfferingData[]) childList.toArray(new OfferingData[childList.size()]);
		}

		public void addOffering(OfferingData offering) {
			addChild(offering);
		}

		public void removeOffering(OfferingData offering) {
			removeChild(offering);
		}

		/**
		 * Only missing offerings are added; unlike in the offering map, existing names are left
		 * alone.
		 */
		void mergeOfferings(OfferingData[] offerings) {
			for (int i = 0; i < offerings.length; i++) {
				if (findOffering(getOfferings(), offerings[i].toKeyString()) == null) {
					addOffering(offerings[i].copy());
				}
			}
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}
	}

	/**
	 * An offering (id, version and display name).
	 */
	public static class OfferingData extends IdVersionData {
		public static final String ELEMENT_NAME = "offering"; //$NON-NLS-1$
		public static final String NAME_ATTR = "name"; //$NON-NLS-1$

		private String name;

		public OfferingData(String id, Version version, String name) {
			super(null, id, version);
			this.name = name;
		}

		/**
		 * The copy has no parent, so it can join another tree without detaching this node; the
		 * immutable Version object is shared.
		 */
		OfferingData copy() {
			return new OfferingData(getId(), getVersion(), name);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			if (isDifferent(this.name, name)) {
				this.name = name;
				notifyChange();
			}
		}

		protected String getElementName() {
			return ELEMENT_NAME;
		}

		/**
		 * With a null name the attribute is left out entirely instead of reaching escape.
		 */
		protected String[] getAttrNameValuePairs() {
			if (name == null) {
				return super.getAttrNameValuePairs();
			}
			return new String[] { ID_ATTR, getId(), VERSION_ATTR, getVersion().toString(), NAME_ATTR, name };
		}
	}

	/**
	 * A linear scan that returns the first offering whose key matches, or null.
	 */
	static OfferingData findOffering(OfferingData[] offerings, String key) {
		for (int i = 0; i < offerings.length; i++) {
			if (offerings[i].toKeyString().equals(key)) {
				return offerings[i];
			}
		}
		return null;
	}
}
