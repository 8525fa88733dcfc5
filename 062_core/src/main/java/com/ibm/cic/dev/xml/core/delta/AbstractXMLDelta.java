/*
 * Holds the state shared by element and attribute deltas: the compared source and target items, a
 * bit set of change flags, and a tree of child deltas that link back to their parents. When a
 * changed child is added, this delta and each ancestor get CHILD_CHANGE, so the root's flags sum
 * up the whole tree. The visitor walks the tree depth first, parent before children.
 */
package com.ibm.cic.dev.xml.core.delta;

import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractXMLDelta implements IXMLDelta 
{
    /**
     * Child deltas in insertion order; addChild keeps it free of duplicates.
     */
    private ArrayList       /** IXMLDelta objects */ fChildren = new ArrayList();
    protected IXMLTextModelItem fSource;
    protected IXMLTextModelItem       fTarget;
    protected IXMLDelta           fParent;
    /**
     * OR of IXMLDelta flag bits; 0 means EQUAL.
     */
    protected byte                fDelta;
    
    /**
     * @param source The 'source' item
     * @param targ The 'target' item
     */
    public AbstractXMLDelta(IXMLTextModelItem source, IXMLTextModelItem targ) {
        fSource = source;
        fTarget = targ;
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getSource()
     */
    public IXMLTextModelItem getSource()
    { return fSource; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getTarget()
     */
    public IXMLTextModelItem getTarget()
    { return fTarget; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getChildren()
     */
    public IXMLDelta[] getChildren()
    { 
        IXMLDelta[] ret = new IXMLDelta[ fChildren.size() ];
        return (IXMLDelta[])fChildren.toArray( ret ); 
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#setParent(com.ibm.cic.dev.xml.core.delta.IXMLDelta)
     */
    public void setParent( IXMLDelta parent )
    { fParent = parent; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getParent()
     */
    public IXMLDelta getParent()
    { return fParent; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#addToDelta(byte)
     */
    public void addToDelta( byte flag )
    { fDelta |= flag; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#addChild(com.ibm.cic.dev.xml.core.delta.IXMLDelta)
     */
    public void addChild( IXMLDelta delta )
    { 
        // A delta's constructor attaches itself to its parent, and ElementDelta adds attribute
        // deltas a second time, so this check stops a child being stored twice. The child's flags
        // must be final before this call because they decide propagation; a child whose flags are
        // 32 (CHILD_CHANGE only) still counts as changed.
        if( !fChildren.contains( delta ) ) {
            fChildren.add( delta );
            if( delta.getDelta() != IXMLDelta.EQUAL ) {
                fDelta |= CHILD_CHANGE;
                IXMLDelta parent = getParent();
                // Walks up to the root so a deep change shows on every ancestor; ancestors
                // attached later get the flag when this delta is itself added.
                while( parent != null ) {
                    parent.addToDelta( IXMLDelta.CHILD_CHANGE );
                    parent = parent.getParent();
                }
            }
            delta.setParent( this );
        }
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#acceptVisitor(com.ibm.cic.dev.xml.core.delta.IXMLDelta.IXMLDeltaVisitor)
     */
    public void acceptVisitor( IXMLDeltaVisitor v )
    {
        // Returning false from visit skips this delta's whole subtree.
        if( v.visit( this ) ) {
            Iterator iter = fChildren.iterator();
            while( iter.hasNext() ) {
                IXMLDelta delta = (IXMLDelta) iter.next();
                delta.acceptVisitor( v );
            }
        } 
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#hasDelta(byte)
     */
    public boolean hasDelta( byte flag )
    { if( (fDelta & flag) == flag )
        return true;
    
      // Reached when any bit of flag is missing, e.g. flag 33 fails unless both ADDED and
      // CHILD_CHANGE are set.
      return false;
    }
}
