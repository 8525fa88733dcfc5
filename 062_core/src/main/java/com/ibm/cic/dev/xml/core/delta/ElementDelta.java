/*
 * Compares one source element with its paired target element. It sets ADDED or REMOVED when one
 * side is missing; otherwise it flags a name change and a change in trimmed text content. It then
 * creates an attribute delta for each non-ignored attribute name on either side. The constructor
 * does all this before attaching itself to the parent, so the parent sees final flags; child
 * element deltas are added later by XMLDeltaProcessor.descend.
 */
package com.ibm.cic.dev.xml.core.delta;

import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;

public class ElementDelta extends AbstractXMLDelta implements IXMLDelta
{
    private boolean     fHasAttrDeltas;
    /**
     * Attribute names skipped by checkAttributes, shared with the processor and the other element
     * deltas; must not be null.
     */
    private ArrayList   fIgnoredAttrs;
    
    /**
     * Public constructor
     * 
     * @param source The 'source' i.e. 'local' element
     * @param target The 'target' i.e. 'upstream' element
     */
    public ElementDelta( IXMLTextModelItem source, 
                         IXMLTextModelItem target, 
                         IXMLDelta         parent,
                         ArrayList         ignoredAttrs )
    {
        super( source, target );
        fIgnoredAttrs = ignoredAttrs;
        
        // With both items null nothing is compared and the delta stays EQUAL.
        if( (source != null) || (target != null) ) {
            compute();
            checkAttributes();
        }
        
        if( parent != null ) {
            parent.addChild( this );
        }
    }
    
    protected void compute()
    {
        if( (fSource == null) && (fTarget != null) ) {
            // Plain assignment, since fDelta is still 0; name and value tests only apply when both
            // sides exist.
            fDelta = ADDED;
        } else if( (fSource != null) && (fTarget == null) ) {
            fDelta = REMOVED;
        } else if( (fSource != null) && (fTarget != null) ) {
            if( !fSource.getName().equals( fTarget.getName() ) )
                fDelta |= ELEMENT_NAME_CHANGED;
            
            String sDat = normalizeCData( fSource.getElementCDATA() );
            String tDat = normalizeCData( fTarget.getElementCDATA() );            
            // Normalized text is compared, so null, empty and whitespace-only content all count as
            // equal and ' a ' equals 'a'; text on one side only gives VALUE_CHANGED.
            if( (sDat == null) && (tDat != null) ) {
                fDelta |= VALUE_CHANGED;
            } else if( (sDat != null) && (tDat == null) ) {
                fDelta |= VALUE_CHANGED;
            } else if( (sDat != null) && (tDat != null) ) {
                if( !sDat.equals( tDat ) )
                    fDelta |= VALUE_CHANGED;
            }
        }
    }

    /**
     * Trims the CDATA and treats whitespace-only content as absent.
     * 
     * @param in
     * @return the trimmed CDATA, or null if there is none
     */
    private String normalizeCData( String in ) 
    {
        if( in == null )
            return null;
        
        if( in.trim().length() == 0 )
            return null;
        
        return in.trim();
    }
    
    private void checkAttributes() 
    {
        String[]        sAttrs;
        String[]        tAttrs;
        AttributeDelta  delta;
        int             i;
        // Names already handled from the source, so an attribute on both sides yields one delta.
        ArrayList       processed = new ArrayList();
        
        if( fSource != null ) {
            sAttrs = fSource.getAttributeNames();
            for( i = 0; i < sAttrs.length; i++ ) {
                if( !fIgnoredAttrs.contains( sAttrs[i] ) ) {
                    if( !processed.contains( sAttrs[i] ) ) {
                        // The AttributeDelta constructor already adds itself as a child;
                        // addAttributeDelta adds it again only to set fHasAttrDeltas, and addChild
                        // ignores the duplicate. This delta has no parent yet, so CHILD_CHANGE
                        // stays here until it is attached.
                        delta = new AttributeDelta( fSource, fTarget, sAttrs[i], this);
                        addAttributeDelta( delta );
                        processed.add( sAttrs[i] );
                    }
                }
            }
        }
        
        // Second pass picks up attributes only the target has; these become ADDED when both
        // elements exist.
        if( fTarget != null ) {
            tAttrs = fTarget.getAttributeNames();
            for( i = 0; i < tAttrs.length; i++ ) {
                if( !fIgnoredAttrs.contains( tAttrs[i] ) ) {
                    if( !processed.contains( tAttrs[i] ) ) {
                        delta = new AttributeDelta( fSource, fTarget, tAttrs[i], this );
                        addAttributeDelta( delta );
                    }
                }
            }
        }
        
        processed.clear();
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getDelta()
     */
    public byte getDelta()
    { return fDelta; }

    /**
     * Same test as hasDelta: true only when all bits of delta are set.
     */
    public boolean containsDelta( byte delta )
    {
        if( (fDelta & delta) == delta )
            return true;
            
        return false;
    }

    private void addAttributeDelta( AttributeDelta delta )
    { 
        if( delta.getDelta() != IXMLDelta.EQUAL ) {
            // Set only by differing attributes; child element changes do not set it.
            fHasAttrDeltas = true;
        }
        addChild( delta ); 
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getName()
     */
    public String getName()
    {
        if( fSource != null ) {
            return fSource.getName();
        } else if( fTarget != null ) {
            return fTarget.getName();
        }
        
        return null;
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getSourceName()
     */
    public String getSourceName()
    {
        if( fSource != null )
            return fSource.getName();
        return null;
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getSourceValue()
     */
    public String getSourceValue()
    { 
        // Returns the raw CDATA, not the trimmed form that compute compares.
        if( fSource != null ) 
            return fSource.getElementCDATA();
        return null;
    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getTargetName()
     */
    public String getTargetName()
    { 
        if( fTarget != null ) 
            return fTarget.getName();
        return null;

    }

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getTargetValue()
     */
    public String getTargetValue()
    { 
        if( fTarget != null ) 
            return fTarget.getElementCDATA();
        return null;

    }

    public boolean hasAttributeNonEqualDeltas()
    { return fHasAttrDeltas; } 

    /**
     * @see com.ibm.cic.dev.xml.core.delta.IXMLDelta#getType()
     */
    public byte getType()
    { return IXMLDelta.TYPE_ELEMENT; }
}
