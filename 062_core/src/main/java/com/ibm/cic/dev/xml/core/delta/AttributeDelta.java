/*
 * Records how one named attribute differs between a source and a target element, reading it from
 * the same items as its enclosing element delta. The constructor compares only when both items
 * exist, then registers itself with the parent delta, so the flags are settled before the parent
 * reads them.
 */
package com.ibm.cic.dev.xml.core.delta;

import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

public class AttributeDelta extends AbstractXMLDelta implements IXMLDelta
{
    /**
     * Attribute name, the same on both sides, so all three name getters return it.
     */
    protected   String      fAttr;
    private     String      fSrcVal;
    private     String      fTargetVal;
    
    public AttributeDelta( IXMLTextModelItem   src, 
                           IXMLTextModelItem   target,
                           String               attr,
                           IXMLDelta            parent )
    {
        super( src, target );
        fAttr = attr;
        
        // With either side missing no comparison runs: the delta stays EQUAL and both values stay
        // null, as happens for the attributes of added or removed elements.
        if( (src != null) &&  (target != null) ) {
            check( src, target );
        }
        
        // Must follow check, because addChild reads getDelta to decide whether to propagate
        // CHILD_CHANGE.
        if( parent != null ) {
            parent.addChild( this );
        }
    }
    
    protected void check( IXMLTextModelItem    src,
                          IXMLTextModelItem    target )
    {
        if( (src == null) && (target != null) ) {
            fDelta |= ADDED;
            fTargetVal = target.getAttributeValue( fAttr );
        } if( (src != null) && (target == null) ) {
            fDelta |= REMOVED;
            fSrcVal = src.getAttributeValue( fAttr );
        } else {
            // Both items exist here; both values are read before the presence tests, so the
            // getters report them even when the attribute is on one side only.
            fSrcVal = src.getAttributeValue( fAttr );
            fTargetVal = target.getAttributeValue( fAttr );
            
            // Present only in source counts as REMOVED and present only in target as ADDED, as
            // for elements.
            if( src.hasAttribute( fAttr ) && !target.hasAttribute( fAttr ) )
                fDelta |= REMOVED;
            else if( !src.hasAttribute( fAttr ) && target.hasAttribute( fAttr ) )
                fDelta |= ADDED;
            else if( !fSrcVal.equals( fTargetVal ) )
                fDelta |= VALUE_CHANGED;
        }
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getDelta()
     */
    public byte getDelta()
    { return  fDelta; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getName()
     */
    public String getName()
    { return  fAttr; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getSourceName()
     */
    public String getSourceName()
    { return  fAttr; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getSourceValue()
     */
    public String getSourceValue()
    { return  fSrcVal; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getTargetName()
     */
    public String getTargetName()
    { return  fAttr; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getTargetValue()
     */
    public String getTargetValue()
    { return  fTargetVal; }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getType()
     */
    public byte getType()
    { return IXMLDelta.TYPE_ATTRIBUTE; }
}
