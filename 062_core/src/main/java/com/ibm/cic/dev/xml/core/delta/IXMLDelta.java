/*
 * Defines a tree of change records between a source and a target XML model, with change kinds as
 * combinable bit flags and a visitor for walking the tree.
 */
package com.ibm.cic.dev.xml.core.delta;

import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

public interface IXMLDelta 
{
    /**
     * Flags are distinct powers of two, so they combine with OR; e.g. a renamed element whose
     * children changed has 16 | 32 = 48.
     */
    byte EQUAL                  = 0;
    byte ADDED                  = 1;
    byte REMOVED                = 4;
    byte VALUE_CHANGED          = 8;
    byte ELEMENT_NAME_CHANGED   = 16;
    byte CHILD_CHANGE           = 32;
    
    byte TYPE_ELEMENT       = 0;
    byte TYPE_ATTRIBUTE     = 1;
    
    public byte getDelta();
    
    public void addToDelta( byte flag );
    
    public String getName();
    
    public String getSourceName();
    
    public String getTargetName();
    
    public String getSourceValue();
    
    public String getTargetValue();
    
    public void addChild( IXMLDelta delta );
    
    public IXMLDelta[] getChildren();
    
    public IXMLTextModelItem getSource();
    
    public IXMLTextModelItem getTarget();
    
    public IXMLDelta getParent();
    
    public void setParent( IXMLDelta parent );
    
    public void acceptVisitor( IXMLDeltaVisitor v );

    public byte getType();

    public boolean hasDelta( byte flag );
    
    public interface IXMLDeltaVisitor
    {
        public boolean visit( IXMLDelta delta );
    }
}
