/*
 * Classifies a tree selection as one bit-flag kind, and performs the two drop or paste operations.
 * The first moves feature nodes within one offering. The second copies, clones or aggregates
 * offerings and fixes into writable repositories. getSelectionKind drives action enablement and
 * drop validation elsewhere. moveFeatures and copyComponents both return false to reject, fill a
 * caller-supplied list with what was moved or produced, and invalidate the tree nodes they touch
 * so their wrappers recompute content.
 */
package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Workarounds;
import com.ibm.cic.ros.ui.internal.dialogs.AggregateOfferingsDialog;
import com.ibm.cic.ros.ui.internal.dialogs.CloneOfferingDialog;
import com.ibm.cic.ros.ui.internal.dialogs.CopyComponentsDialog;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ViewerDropAdapter;

class CutPasteUtils
{
    private CutPasteUtils() {
    }

    /**
     * Kinds are distinct bits so callers can test them with masks; UNKNOWN is 0 and matches no
     * mask.
     */
    public static final int UNKNOWN = 0;
    public static final int REPOSITORIES = 1;
    public static final int OFFERINGS = 2;
    public static final int GROUPS = 4;
    public static final int FEATURES = 8;
    public static final int FIXES = 16;
    /**
     * FEATURE_BASES is 12 (8|4) for a mixed selection of features and groups; COMPONENTS is 18
     * (2|16) for mixed offerings and fixes.
     */
    public static final int FEATURE_BASES = FEATURES | GROUPS;  
    public static final int COMPONENTS = OFFERINGS|FIXES;

    
	/**
	 * @param sp
	 * @return one of UNKNOWN, REPOSITORIES, OFFERINGS, GROUPS, FEATURES, FIXES, FEATURE_BASES, COMPONENTS
	 */
	public static int getSelectionKind(SelectionProperties sp) {
		int selectionKind;
        // A mixed selection gets a combined kind only when it is all feature bases or all
        // components; any other mix is UNKNOWN.
        if (!sp.isHomogenous()) {
   		    if (ROEModelUtils.isHomogenousFeatureBase(sp)) {
                selectionKind = FEATURE_BASES;
            } else if (ROEModelUtils.isHomogenousComponentSelection(sp)) {
                selectionKind = COMPONENTS;
	    	} else {
	    	    selectionKind = UNKNOWN;
	    	}
        } else if (sp.getHomogenousObject() instanceof IRepository) {
            selectionKind = REPOSITORIES;
		} else if (sp.getHomogenousObject() instanceof IOffering) {
		    selectionKind = OFFERINGS;
        } else if (sp.getHomogenousObject() instanceof IFix) {
            selectionKind = FIXES;
		} else if (sp.getHomogenousObject() instanceof IFeature) {
		    selectionKind = FEATURES;
		} else if (sp.getHomogenousObject() instanceof IFeatureGroup) {
		    selectionKind = GROUPS;
        } else {
            selectionKind = UNKNOWN;
        }
		return selectionKind;
	}

	/**
	 * Tries to move the features in <code>sourceNodes</code> into <code>targetNode</code>.
	 * @param sourceNodes the nodes holding the features to move
	 * @param targetNode the node to move the features to
	 * @param location where to insert the features relative to the targetNode
	 * @param movedFeatures outparam, the actual features
	 * @return <code>true</code>, if move succeeded
	 */
	public static boolean moveFeatures(List sourceNodes, ITreeNode targetNode, int location, List movedFeatures) {
		// An empty list is rejected before the first element is read for the source offering.
		if (sourceNodes.size() == 0) {
			return false;
		}
	    if (targetNode == null) {
			return false;
		}
	    
	    //source and target must be in the same offering:
	    ITreeNode targetOfferingNode = ROEModelUtils.getOfferingNode(targetNode);
		IOffering targetOffering = (IOffering)targetOfferingNode.getObject();
	    // Only the first source node's offering is compared with the target's.
	    IOffering sourceOffering = ROEModelUtils.getOffering((ITreeNode) sourceNodes.get(0));
		if (!sourceOffering.equals(targetOffering)) {
			return false;
		}

		Object target = targetNode.getObject();
		IFeatureGroup targetGroup = null;
		IFeatureBase targetReference = null;
		// Dropping on the offering node itself appends after the last child of the offering's root
		// group.
		if (target instanceof IOffering) {
			targetGroup = targetOffering.getFeatureGroup();
			targetReference = ROEModelUtils.getLastChild(targetGroup);
			location = ViewerDropAdapter.LOCATION_AFTER; //paste to the end!
		} else if (target instanceof IFeatureGroup) {
			// On a group, BEFORE or AFTER places the features next to the group inside its parent
			// group, while ON appends them to the end of the group.
			switch (location) {
				case ViewerDropAdapter.LOCATION_BEFORE:
				case ViewerDropAdapter.LOCATION_AFTER:
					targetGroup = ROEModelUtils.getParentGroup(targetNode);
					targetNode = targetNode.getParent();
					targetReference = (IFeatureBase) target;
					break;	//ok
				case ViewerDropAdapter.LOCATION_ON:
					targetGroup = (IFeatureGroup) target;
					targetReference = ROEModelUtils.getLastChild(targetGroup);
					location = ViewerDropAdapter.LOCATION_AFTER; //paste to the end!
					break;	//ok
				default:
					break;
			}
		} else if (location == ViewerDropAdapter.LOCATION_BEFORE || location == ViewerDropAdapter.LOCATION_AFTER) {
			targetNode = targetNode.getParent();
			targetGroup = (IFeatureGroup) targetNode.getObject();
			targetReference = (IFeatureBase) target;
		} else {
			return false;
		}
		

		// All sources are validated before anything is detached, so a rejected move leaves the
		// model unchanged.
		for (Iterator it = sourceNodes.iterator(); it.hasNext();){
			ITreeNode sourceNode = (ITreeNode) it.next();
			if (Workarounds.objectsEqual(sourceNode.getObject(), target)) {
				//failed: cannot insert on same spot!
				return false;
			} else if (targetNode.isAncestor(sourceNode)) {
				//failed: cannot insert on same spot (moved node is ancestor of target)!
				return false;
			}
		}

		// Features are detached first, so the insertion index below is taken from the list without
		// them.
		for (Iterator it = sourceNodes.iterator(); it.hasNext();){
			ITreeNode sourceNode = (ITreeNode) it.next();
			IFeatureBase sourceFeature = (IFeatureBase) sourceNode.getObject();
			IFeatureGroup parentGroup = ROEModelUtils.getParentGroup(sourceNode);

			movedFeatures.add(sourceFeature);
			parentGroup.getChildren().remove(sourceFeature);
			ContentWrapper.invalidate(sourceNode.getParent());
		}

		boolean targetIsHidden = ROEModelUtils.isInHiddenGroup(targetNode);
		// Example: children [A,B,C,D], moving A AFTER C; after removal the list is [B,C,D], C is
		// at index 1, and A goes in at 2, giving [B,C,A,D].
		int insertionIx = targetGroup.getChildren().indexOf(targetReference);
		for (Iterator it = movedFeatures.iterator(); it.hasNext();){
			IFeatureBase feature = (IFeatureBase) it.next();
			if (location == ViewerDropAdapter.LOCATION_BEFORE) {
				targetGroup.getChildren().add(insertionIx, feature);
			} else {
				targetGroup.getChildren().add(insertionIx+1, feature);
			}
			// Features dropped into a hidden group are forced to optional-not-selected, together
			// with their descendants.
			if (targetIsHidden) {
				makeUnavailable(feature);
			}
			ContentWrapper.invalidate(targetNode);
		}

		// Marks the owning offering as modified once all features are placed.
		ContentWrapper.setDirty(targetOfferingNode);

		return true;
	}

    /**
     * Sets OPTIONAL_NOT_SELECTED on the feature and, recursing through groups, on every
     * descendant; the kind is written only when it differs.
     */
    private static void makeUnavailable(IFeatureBase feature) {
        if (feature.getKind() != FeatureKind.OPTIONAL_NOT_SELECTED) {
            feature.setKind(FeatureKind.OPTIONAL_NOT_SELECTED);
        }
        if (feature instanceof IFeatureGroup) {
            IFeatureGroup group = (IFeatureGroup) feature;
            for (Iterator it = group.getChildren().iterator(); it.hasNext();) {
                IFeatureBase child = (IFeatureBase) it.next();
                makeUnavailable(child);
            }
        }
    }

    /**
	 * Tries to copy offerings and fixes to repositories.
	 * 
	 * @param sourceNodes
	 * @param targetNodes
	 * @return <code>true</code> if copy operation succeeded
	 */
	public static boolean copyComponents(List sourceNodes, List targetNodes, int location, boolean isCopy, List outComponents) {
		if (sourceNodes == null || sourceNodes.size() == 0) {
			return false;
		}
		if (targetNodes == null || targetNodes.size() == 0) {
			return false;
		}
		// Components are only dropped onto a node, never before or after it.
		if (location != ViewerDropAdapter.LOCATION_ON) {
			return false;
		}

		//copy must go to repositories!
		for (Iterator it = targetNodes.iterator(); it.hasNext();){
			ITreeNode targetNode = (ITreeNode) it.next();
			if (!(targetNode.getObject() instanceof IRepository)) {
				return false;
			}
			IRepository rep = ((IRepository)targetNode.getObject());
			if (!rep.isWritable()) {
				return false;
			}
		}

		boolean refresh = false;

		// One source onto its own repository is cloned; an offering is cloned, a fix yields false.
		// Several sources onto one target are copied when isCopy is set, and otherwise aggregated
		// if all are offerings. Multiple targets are copied only when isCopy is set or there is a
		// single source.
		if (targetNodes.size() == 1) {
			if (sourceNodes.size() == 1) {
				ITreeNode srcNode = (ITreeNode) sourceNodes.get(0);
				IRepository srcRep = ((IContent)srcNode.getObject()).getRepository();
				ITreeNode trgRepNode = (ITreeNode) targetNodes.get(0);
				if (srcRep.equals(trgRepNode.getObject())) {
					//same repository --> clone
					if(srcNode.getObject() instanceof IOffering) {
						refresh = CloneOfferingDialog.cloneOffering(srcNode, outComponents);
					} //else: fix don't support cloning
				} else {
					// The copy counts as done when the dialog returns a non-null result.
					refresh = CopyComponentsDialog.copyComponents(sourceNodes, targetNodes, outComponents) != null;
				}
			} else {
				if (isCopy) {
					refresh = CopyComponentsDialog.copyComponents(sourceNodes, targetNodes, outComponents) != null;
				} else {
					if (onlyOfferings(sourceNodes)) {
						refresh = AggregateOfferingsDialog.aggregateOfferings(sourceNodes, targetNodes, outComponents);
					} // else -> ignore, fixes can't aggregate !
				}
			}
		} else {
			if (isCopy || sourceNodes.size()==1) {
				refresh = CopyComponentsDialog.copyComponents(sourceNodes, targetNodes, outComponents) != null;
			} 
		} 
		// Target nodes are invalidated only when something changed, so their children are rebuilt.
		if (refresh) {
			for (Iterator it = targetNodes.iterator(); it.hasNext();){
				ITreeNode node = (ITreeNode) it.next();
				ContentWrapper.invalidate(node);
			}
		}

		return refresh;
	}

    /**
     * Returns true for an empty list; it scans every node rather than stopping at the first
     * non-offering.
     */
    private static boolean onlyOfferings(List sourceNodes) {
        boolean only = true;
        for (Iterator it = sourceNodes.iterator(); it.hasNext();) {
            ITreeNode node = (ITreeNode) it.next();
            only &= node.getObject() instanceof IOffering;
        }
        return only;
    }
}
