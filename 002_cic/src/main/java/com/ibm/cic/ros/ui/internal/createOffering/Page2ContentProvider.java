/*
 * Supplies a JFace tree with nodes for the feature tree of an offering being built. The tree is
 * based on a private root feature group held in a TreeNode. inputChanged treats the new input as a
 * MergeOfferingsJob: on the first input with a modifying offering it copies that offering's
 * features, and on later inputs it removes and adds features by contributing offering. getChildren
 * rebuilds a parent's child nodes on every call. It reuses old nodes whose object is equal to the
 * new child, and it lifts the contents of groups that ROEModelUtils.isHiddenGroup accepts up into
 * the parent, marked IS_HIDDEN. getNode searches through getChildren, so a lookup also refreshes
 * every level it visits.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.core.internal.cicmodel.ContributedFeature;
import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.author.core.internal.cicmodel.IContributedFeatureBase;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.TreeNode;
import com.ibm.cic.common.ui.internal.viewers.INodeProvider;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class Page2ContentProvider implements ITreeContentProvider, INodeProvider {


	/**
	 * Wraps the feature group that inputChanged edits in place; getChildren replaces this node's
	 * child nodes each time it is asked for them.
	 */
	private ITreeNode root;

	
    /**
     * The root starts as an empty group of kind REQUIRED_VISIBLE with no parent node, so a new
     * provider shows no rows until it gets an input.
     */
    Page2ContentProvider() {
        IFeatureGroup group = CicFactory.getInstance().createFeatureGroup();
        group.setKind(FeatureKind.REQUIRED_VISIBLE);
        root = new TreeNode( group, null);
    }

	public void dispose() {

	}

    /**
     * Returns the same group instance that inputChanged later mutates, so a caller holding it sees
     * every later change.
     */
    public IFeatureGroup getRootGroup() {
        return (IFeatureGroup)root.getObject();
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // A null input leaves the current tree as it is; any other input must be a
        // MergeOfferingsJob, or the cast fails.
        if( newInput != null  ) {

            MergeOfferingsJob moj = (MergeOfferingsJob)newInput;
            IFeatureGroup rootGroup = (IFeatureGroup)root.getObject();

            // Only the first input (oldInput null) with a modifying offering replaces the tree. A
            // first input without one goes to the incremental branch like every later input.
            if( oldInput == null && moj.getModifyingOffering() != null ) {
                //we're starting on a current offering, initialize with its features
                initFromModified( rootGroup, moj.getModifyingOffering() );
            }
            else {

                //remove features that have been removed from the RO list
                removeRemoved(rootGroup, moj.getRemovedSinceLastMerge());

                //add features that have been added since they were first displayed
                IOffering mergedOffering = moj.getMergedOffering();
                // With no merged offering the group passed is null, so addAdded then needs an
                // empty added list.
                addAdded( rootGroup, mergedOffering != null ? mergedOffering.getFeatureGroup() : null, moj.getAddedSinceLastMerge());
            }
        }
    }

    /**
     * Clearing first keeps a repeated initialisation from doubling the children.
     */
    private void initFromModified( IFeatureGroup uiGroup, IOffering modifyingOffering ) {

        uiGroup.getChildren().clear();
        //shallow copy of the feature tree
        copyFeatures( uiGroup, modifyingOffering.getFeatureGroup(), modifyingOffering );
    }

    /**
     * Recursively copies structure: each leaf is wrapped in a ContributedFeature bound to
     * contributor rather than cloned. Each subgroup is rebuilt as a ContributedFeatureGroup
     * carrying the source kind and information, then filled by recursion.
     */
    private void copyFeatures( IFeatureGroup trgGrp, IFeatureGroup srcGrp, IOffering contributor ) 
    {
        for( Iterator it = srcGrp.getChildren().iterator(); it.hasNext(); ) {
            IFeatureBase fb = (IFeatureBase)it.next();
            if( fb instanceof IFeature ) {
                trgGrp.addChild( new ContributedFeature((IFeature)fb, contributor) );
            }
            else {
                IFeatureGroup fg = (IFeatureGroup)fb;
                ContributedFeatureGroup cfg = new ContributedFeatureGroup( contributor );
                cfg.setKind( fg.getKind() );
                cfg.setInformation( fg.getInformation() );
                trgGrp.addChild(cfg);
                copyFeatures( cfg, fg, contributor );
            }
        }
    }

    /**
     * For each added offering, takes the first group of the merged tree whose contributing
     * offering equals it and attaches that same group object to the UI root. An offering with no
     * such group adds nothing. Every entry of getGroups must be a ContributedFeatureGroup.
     */
    private void addAdded( IFeatureGroup uiGroup, IFeatureGroup mergedGroup, List addedSinceLastMerge ) {

        for( Iterator it = addedSinceLastMerge.iterator(); it.hasNext(); ) {
            IOffering offering = (IOffering)it.next();
            for( Iterator jt = mergedGroup.getGroups().iterator(); jt.hasNext(); ) {
                ContributedFeatureGroup cfg = (ContributedFeatureGroup)jt.next();
                if( offering.equals( cfg.getContributingOffering() ) ) {
                    uiGroup.addChild( cfg );
                    break;
                }
            }
        }
    }

    /**
     * Each removed offering is pruned from the whole tree in a separate pass.
     */
    private void removeRemoved( IFeatureGroup rootGroup, List removedSinceLastMerge ) {

        for( Iterator it = removedSinceLastMerge.iterator(); it.hasNext(); ) {
            IOffering offering = (IOffering)it.next();
            removeRemoved( rootGroup, offering );
        }
    }

    /**
     * Walks children from last to first, so removing index ix never shifts an unvisited entry.
     * Groups are pruned recursively before their own contributor is checked.
     */
    private void removeRemoved( IFeatureGroup rootGroup, IOffering removed ) {

        int originalNum = rootGroup.getChildren().size();

        // Children promoted from a removed group are appended past ix and so are not visited
        // again. Example: the children are [A (a group from X holding f from Y), B] and X is
        // removed. At ix=1, B stays. At ix=0, A keeps f, f is appended to give [A, B, f], and A is
        // removed to leave [B, f].
        for( int ix = originalNum - 1; ix >= 0; ix-- ) {

            IFeatureBase fb = (IFeatureBase)rootGroup.getChildren().get(ix);

            IOffering contributingOffering = null;
            boolean hasChildren = false;
            ContributedFeatureGroup cfg = null;
            if( fb instanceof IFeatureGroup ) {
                cfg = (ContributedFeatureGroup)fb;
                removeRemoved( cfg, removed );
                hasChildren = cfg.getChildren().size() > 0;
                contributingOffering = cfg.getContributingOffering();
            }
            else {
                IContributedFeatureBase cf = (IContributedFeatureBase)fb;
                contributingOffering = cf.getContributingOffering();
            }

            // Matching uses the removed offering's equals. Items contributed by it go, and a group
            // of it that is still non-empty passes its children up first.
            if( removed.equals( contributingOffering ) ) {
                if( hasChildren ) {
                    rootGroup.getChildren().addAll( cfg.getChildren() );
                }
                rootGroup.getChildren().remove(ix);
            }
        }
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
        // The input is ignored here because inputChanged has already applied it to root.
        return getChildren(root);
	}


	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
        ITreeNode node = (ITreeNode)element;
        
        // Anything that is not a leaf IFeature reports children, so an empty group still shows an
        // expand control.
        return !(node.getObject() instanceof IFeature);
	}



	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Any failure while building nodes is printed and yields no children, so the viewer shows
		// an empty level instead of stopping.
		try {
	        ITreeNode node = (ITreeNode)parentElement;
            if( !(node.getObject() instanceof IFeatureGroup) ) {
                return new Object[0];
            }

            IFeatureGroup group = (IFeatureGroup)node.getObject();
            return createNodes( group.getChildren(), node);

		} catch (Throwable t) {
            t.printStackTrace();
			return new Object[0];
		}
	}

	/**
	 * Detaches all old child nodes, then re-adds a node for each child object, reusing an old node
	 * with an equal object so that its children and properties carry over. Example: a visible
	 * parent with children [g (hidden, holding f1 and hidden h holding f2), f3] gets nodes f1 and
	 * f2 marked hidden, then f3 marked not hidden.
	 */
	private Object[] createNodes( List childObjects, ITreeNode parentNode ) {

        //remove old children so we can reuse them
        List oldChildNodeList = parentNode.removeChildren();
        if( childObjects != null ) {
            for( Iterator it = childObjects.iterator(); it.hasNext(); ) {
                Object childObject = it.next();
                // The flag is reset from the parent for each child, so one hidden sibling does not
                // mark the siblings after it.
                boolean isHidden = parentNode.getBoolProperty(ROEProperty.IS_HIDDEN);
                List expandedChildObjects;
                // A hidden group gets no node of its own; its flattened contents take its place,
                // all marked hidden.
                if( ROEModelUtils.isHiddenGroup(childObject) ) {
                    isHidden = true;
                    expandedChildObjects = expandChild(childObject);
                }
                else {
                    expandedChildObjects = new Vector();
                    expandedChildObjects.add( childObject );
                }
                for( Iterator jt = expandedChildObjects.iterator(); jt.hasNext(); ) {
                    childObject = jt.next();
                    ITreeNode childNode = findOldChildNode( oldChildNodeList, childObject );
                    if( childNode == null ) {
            		    childNode = createChildNode( parentNode, childObject );
                    }
                    childNode.setProperty( ROEProperty.IS_HIDDEN, isHidden );
                    parentNode.addChild( childNode );
                }
            }
        }

        return parentNode.getChildren();
    }

    /**
     * Recursive flattening: hidden groups are replaced by their expanded children, and everything
     * else, including visible groups, is kept whole.
     */
    private List expandChild( Object obj ) {

        List list = new Vector();
        if( ROEModelUtils.isHiddenGroup( obj ) ) {
            IFeatureGroup group = (IFeatureGroup)obj;
            for( Iterator it = group.getChildren().iterator(); it.hasNext(); ) {
                list.addAll( expandChild( it.next() ) );
            }
        }
        else {
            list.add(obj);
        }

        return list;
    }

    /**
     * Linear search by equals on the wrapped object; the first equal node wins.
     */
    private ITreeNode findOldChildNode( List oldChildNodeList, Object childObject ) {
        for( Iterator jt = oldChildNodeList.iterator(); jt.hasNext(); ) {
            ITreeNode oldChildNode = (ITreeNode)jt.next();
            if( childObject.equals( oldChildNode.getObject() ) ) {
                return oldChildNode;
            }
        }

        return null;
    }

    /**
     * The node records its parent here, but the caller adds it to the parent's child list.
     */
    private TreeNode createChildNode( ITreeNode parentNode, Object childObject ) {

        TreeNode newNode = new TreeNode(childObject, parentNode);

        return newNode;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
        ITreeNode node = (ITreeNode)element;

        return node.getParent();
	}

    /**
     * Searches the whole displayed tree starting below the root.
     */
    public ITreeNode getNode(Object object) {
        return getNode(root, object);
    }

    /**
     * Depth-first, pre-order search that returns the first node whose object equals the target.
     * Each visited level is rebuilt through getChildren along the way.
     */
    public ITreeNode getNode( ITreeNode parentNode, Object object ) {

        if( !hasChildren(parentNode) ) {
            return null;
        }
        Object[] childNodes = getChildren(parentNode);
        for( int ix = 0; ix < childNodes.length; ix++ ) {
            ITreeNode childNode = (ITreeNode)childNodes[ix];
            if (childNode.getObject().equals(object) ) {

                return childNode;
            }

            childNode = getNode( childNode, object );
            if( childNode != null ) {
                return childNode;
            }
        }

        return null;
    }


    /**
     * Keeps the order of objects and skips objects that have no node under parentNode.
     */
    public List getNodes( ITreeNode parentNode, List objects ) {

        List childNodes = new ArrayList();

        for( Iterator it = objects.iterator(); it.hasNext(); ) {
            Object object = it.next();
            ITreeNode childNode = getNode(parentNode, object);
            if( childNode != null ) {
                childNodes.add(childNode);
            }
        }

        return childNodes;
    }

    public List getNodes(Class[] objectTypes) {
        return null;
    }

}
