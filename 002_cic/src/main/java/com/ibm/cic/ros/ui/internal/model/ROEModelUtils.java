/*
 * Static helpers over a tree of ITreeNode whose payloads are repositories, offerings, fixes and
 * features. Most lookups climb parent links from the given node until a payload has the wanted
 * type, and return null once they pass the root. Child searches compare payloads with equals.
 * hideFeature moves a feature into a new required-but-not-visible cover group, and isHiddenGroup
 * recognizes such a group. The selection checks test whether the selected objects are all
 * components (offerings or fixes) or whether the selected nodes all hold features.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.author.core.internal.cicmodel.IContributedFeatureBase;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

/*
 * Utilities for dealing with ROE model.
 */
@SuppressWarnings({"unchecked"})
public class ROEModelUtils {

	public static ITreeNode findImmediateChild(ITreeNode parent, Object o) {
		// Callers may pass either a node or its payload, since matching is always done on
		// payloads. Only the first level of children is searched, and the first match in list
		// order wins.
		if (o instanceof ITreeNode) o = ((ITreeNode) o).getObject();
		Iterator it = parent.getChildList().iterator();
		// check first level
		while (it.hasNext()) {
			ITreeNode child = (ITreeNode) it.next();
			if (child.getObject().equals(o)) {
				return child;
			}
		}
		return null;
	}

	// Depth-first preorder search. For root R with children A (which has child X) and B, the nodes
	// are checked in the order R, A, X, B, and the first match is returned.
	public static ITreeNode findNestedChild(ITreeNode root, Object o) {
		if (o instanceof ITreeNode) o = ((ITreeNode) o).getObject();
		if (root.getObject().equals(o)) {
			return root;
		}
		Iterator it = root.getChildList().iterator();
		while (it.hasNext()) {
			ITreeNode child = (ITreeNode) it.next();
			ITreeNode result = findNestedChild(child, o);
			if (result != null)
				return result;
		}
		return null;
	}

	// Stops at the first read-only node and returns true. An empty iterator returns false.
	public static boolean isAnyInReadonlyRepository(Iterator iterator) {
		while (iterator.hasNext()) {
			if (ROEModelUtils
					.isInReadonlyRepository((ITreeNode) iterator.next())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isInReadonlyRepository(ITreeNode node) {
		ITreeNode repNode = getRepositoryNode(node);
		// A node with no repository ancestor counts as read-only.
		if (repNode == null) {
			return true;
		}
		IRepository rep = (IRepository) repNode.getObject();
		return !(rep.isWritable());
	}

	// The node itself counts, so a repository node returns itself.
	public static ITreeNode getRepositoryNode(ITreeNode node) {
		if (node == null) {
			return null;
		} else if (node.getObject() instanceof IRepository) {
			return node;
		} else {
			return getRepositoryNode(node.getParent());
		}
	}
	
	
	// Any offering ancestor beats a fix ancestor, however near the fix is. For the chain offering
	// > fix > feature, starting at the feature returns the offering node.
	public static ITreeNode getComponentNode(ITreeNode node) {
		ITreeNode componentNode = getOfferingNode(node);
		if (componentNode != null) {
			return componentNode;
		} else {
			return getFixNode(node);
		}
	}
	
	public static IContent getComponent(ITreeNode node) {
		ITreeNode componentNode = getComponentNode(node);
		if (componentNode != null) {
			return (IContent)componentNode.getObject();
		} else {
			return null;
		}
	}
	
	
	public static ITreeNode getFixNode(ITreeNode node) {
		if (node == null) {
			return null;
		} else if (node.getObject() instanceof IFix) {
			return node;
		} else {
			return getFixNode(node.getParent());
		}
	}
	
	public static IFix getFix(ITreeNode node) {
		ITreeNode fixNode = getFixNode(node);
		if (fixNode != null) {
			return (IFix) fixNode.getObject();
		} else {
			return null;
		}
	}

	
	
	public static ITreeNode getOfferingNode(ITreeNode node) {
		if (node == null) {
			return null;
		} else if (node.getObject() instanceof IOffering) {
			return node;
		} else {
			return getOfferingNode(node.getParent());
		}
	}
	
	public static IOffering getOffering(ITreeNode node) {
		ITreeNode offeringNode = getOfferingNode(node);
		if (offeringNode != null) {
			return (IOffering) offeringNode.getObject();
		} else {
			return null;
		}
	}
	
	
	
	// A dirty component named "Foo" with version 1.0.0 gives "* Foo - 1.0.0". With no name but id
	// "a.b", the label is "[a.b] - 1.0.0". With neither, the placeholder text is used. With no
	// version, the " - version" suffix is left off.
	public static String createComponentLabel(IContent component, boolean isDirty) {
		IIdentity id = component.getIdentity();
		Version version = component.getVersion();
		Information info = component.getInformation();
		StringBuffer sb = new StringBuffer();
		// write friendly name
		if (isDirty) sb.append("* ");
		if (info != null && info.getName() != null && info.getName().length() > 0) {
			sb.append(info.getName());
		} else if (id != null && id.getId() != null && id.getId().length() > 0) {
			sb.append('[').append(id.getId()).append(']');
		} else {
			sb.append("(unnamed feature)"); //$NON-NLS-1$
		}
		// write version string
		if (version != null) {
			sb.append(" - ").append(version.toString());  //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	// The node itself is checked first. The climb continues only while payloads are features, so
	// it returns false at the first non-feature ancestor, such as an offering, without looking
	// further up.
	public static boolean isInHiddenGroup(ITreeNode node) {
		if (node == null) {
			return false;
		} 
		if (! (node.getObject() instanceof IFeatureBase)) {
			return false;
		} else if (isHiddenGroup(node)) {
			return true;
		} else {
			return isInHiddenGroup(node.getParent());
		}
	}
	
	// A group counts as hidden only if its kind is REQUIRED_NOT_VISIBLE and its information name
	// equals the localized hidden-group name. A group with that kind but any other name, or with
	// no information, is not hidden.
	public static boolean isHiddenGroup(Object obj) {
		if (obj instanceof ITreeNode) {
			obj = ((ITreeNode)obj).getObject();
		}
		if (!(obj instanceof IFeatureGroup)) {
			return false;
		} else {
			IFeatureGroup group = (IFeatureGroup) obj;
			FeatureKind kind = group.getKind();
			if (!kind.equals(FeatureKind.REQUIRED_NOT_VISIBLE)) {
				return false;
			}
			Information info = group.getInformation();
			if (info == null) {
				return false;
			}
			if (info.getName() == null) {
				return false;
			}
			return info.getName().equals(
					Messages.HideFeatureAction_hiddenGroupName);
		}
	}
	
	// Non-feature nodes, and nodes whose IS_HIDDEN property is set, are left unchanged and return
	// false.
	public static boolean hideFeature(ITreeNode node) {
		if (!(node.getObject() instanceof IFeatureBase)) {
			return false;
		} else if (node.getBoolProperty(ROEProperty.IS_HIDDEN)) {
			return false;
		}
		
		IFeatureBase feature = (IFeatureBase) node.getObject();
		IFeatureGroup parentGroup = getParentGroup(node);
		IFeatureGroup cover;
		// A contributed feature gets a cover group tied to the same contributing offering. Any
		// other feature gets a plain group from the factory.
		if (feature instanceof IContributedFeatureBase) {
			IContributedFeatureBase cf = (IContributedFeatureBase) feature;
			cover = new ContributedFeatureGroup(cf.getContributingOffering());
		} else {
			cover = CicFactory.getInstance().createFeatureGroup();
		}
		cover.setKind(FeatureKind.REQUIRED_NOT_VISIBLE);
		cover.setInformation(new Information(Messages.HideFeatureAction_hiddenGroupName, 
				Messages.HideFeatureAction_hiddenGroupDescription));
		feature.setKind(FeatureKind.OPTIONAL_NOT_SELECTED);
		cover.addChild(feature);
		// The cover is appended at the end of the parent's children before the feature is removed.
		// Afterwards the feature sits under the cover, and the cover is the parent's last child.
		parentGroup.addChild(cover);
		parentGroup.getChildren().remove(feature);
		setKindRecursively(feature, FeatureKind.OPTIONAL_NOT_SELECTED); 
		return true;
	}
	
	// Hidden groups keep their own kind, but the recursion still descends into them. Nested hidden
	// groups therefore stay REQUIRED_NOT_VISIBLE while everything inside them becomes the given
	// kind.
	private static void setKindRecursively(IFeatureBase feature, FeatureKind kind) {
		if (!isHiddenGroup(feature)) {
			feature.setKind(kind);
		}
		if (feature instanceof IFeatureGroup) {
			IFeatureGroup group = (IFeatureGroup) feature;
			Iterator it = group.getChildren().iterator();
			while (it.hasNext()) {
				setKindRecursively((IFeatureBase) it.next(), kind); 
			}
		} else {
			return;
		}
	}

	public static IFeatureGroup getParentGroup(ITreeNode featureNode) {
		return getGroup(featureNode.getParent());
	}

	// An offering maps to its root feature group, and a group maps to itself. Any other payload
	// yields null.
	public static IFeatureGroup getGroup(ITreeNode node) {
		Object object = node.getObject();
		if (object instanceof IOffering) {
			return ((IOffering) object).getFeatureGroup();
		} else if (object instanceof IFeatureGroup) {
			return (IFeatureGroup) object;
		} else {
			return null;
		}
	}
	
	// Returns null for a group with no children.
	public static IFeatureBase getLastChild(IFeatureGroup group) {
		List kids = group.getChildren();
		if (kids.size() == 0) {
			return null;
		} else {
			return (IFeatureBase) kids.get(kids.size()-1);
		}
	}
	
	// Starts as false for an empty selection. Each object is then ANDed in, so one non-component
	// makes the result false. For example, an offering and a fix give true, while an offering and
	// a feature give false.
	public static boolean isHomogenousComponentSelection(SelectionProperties sp) {

		boolean retval = !sp.isEmpty();
		Iterator it = sp.getObjects().iterator();
		while (it.hasNext()) {
			Object object = it.next();
			retval &= (object instanceof IOffering || object instanceof IFix);
		}
		return retval;
	}
	
	// The two Class objects are loaded by name on first use and cached in the static fields. A
	// missing class surfaces as NoClassDefFoundError.
	public static Class[] getComponentClassArray() {
		return new Class[] { getOfferingClass(), getFixClass() };
	}
	
	static Class offeringClass;

	private static Class getOfferingClass() {
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return offeringClass;
	}
	
	
	static Class fixClass;

	private static Class getFixClass() {
		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return fixClass;
	}
	
	public static boolean isComponent(Object object) {
		if( object instanceof IOffering || object instanceof IFix) {
			return true;
		}
		return false;
	}
	
	// This check reads the selected nodes and tests their payloads. Unlike
	// isHomogenousComponentSelection, an empty selection returns true here.
	public static boolean isHomogenousFeatureBase(SelectionProperties sp) {
		Iterator it = sp.getSelection().iterator();
		while (it.hasNext()) {
			ITreeNode node = (ITreeNode) it.next();
			if (!(node.getObject() instanceof IFeatureBase))
				return false;
		}
		return true;
	}
}
