package com.ibm.cic.dev.xml.core.delta;

import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates delta for two XML models
 */
public class XMLDeltaProcessor 
{
    /**
     * Sentinel that is never decremented, so recursion continues to the deepest child.
     */
    public static final int DEPTH_INFINITE = Integer.MAX_VALUE;
    
    /**
     * Attribute names that are excluded from comparison.
     */
    private ArrayList fIgnores = new ArrayList( 2 );
    
    public XMLDeltaProcessor() {
        
    }
    
    /**
     * 
     * @param source The 'source' root element
     * @param target The 'target' root element
     * @return Root delta
     */
    public IXMLDelta compute( IXMLTextModelItem source, IXMLTextModelItem target )
    {
        // Only the root pair and its attributes are compared; child elements are added by descend.
        ElementDelta delta = new ElementDelta( source, target, null, fIgnores );
        return delta;
    }
    
    /**
     * Affects only deltas created after the call, as the list is shared by reference.
     */
    public void addGloballyIgnoredAttribute( String attribute )
    {
        fIgnores.add( attribute );
    }

    /**
     * Adds child element deltas under delta by pairing children through the matcher, recursing
     * while depth is positive.
     */
    public void descend( IXMLDelta              delta, 
                         IXMLDeltaMatcher       matcher,
                         int                    depth )
    {
        IXMLTextModelItem  src;
        IXMLTextModelItem  targ;

        src = delta.getSource();
        targ = delta.getTarget();
        IXMLTextModelItem[] sChild = new IXMLTextModelItem[ 0 ];
        IXMLTextModelItem[] tChild = new IXMLTextModelItem[ 0 ];
        
        if( src != null ) {
            sChild = src.getChildren();
        }
        
        if( targ != null ) {
            tChild = targ.getChildren();
        }
        
        // With no source children, every target child becomes an ADDED delta without consulting
        // the matcher.
        if( sChild.length == 0 ) {
            for( int i = 0; i < tChild.length; i++ ) {
                ElementDelta newDelta = new ElementDelta( null, tChild[ i ], delta, fIgnores );
                if( (depth > 0) || (depth == DEPTH_INFINITE) ) {
                    descend( newDelta, matcher, (depth == DEPTH_INFINITE) ? DEPTH_INFINITE : depth - 1 );
                }
            }
            // do not process further
            return;
        }
        
        IXMLTextModelItem   match;
        IXMLTextModelItem   targetChild;
        // Copy of the target children; each match is removed so no target child pairs with two
        // source children.
        ArrayList   possible = new ArrayList( tChild.length );
        for( int i = 0; i < tChild.length; i++ ) {
            possible.add( tChild[ i ] );
        }
        
        for( int i = 0; i < sChild.length; i++ ) {
            match = matcher.getMatch( sChild[ i ], targ, possible );
            if( match != null )
                possible.remove( match );
            
            // A null match makes this source child a REMOVED delta.
            ElementDelta newDelta = new ElementDelta( sChild[ i ], match, delta, fIgnores );
            // A depth of 0 still creates one level of children; the recursion itself stops there.
            if( (depth > 0) || (depth == DEPTH_INFINITE) ) {
                descend( newDelta, matcher, (depth == DEPTH_INFINITE) ? DEPTH_INFINITE : depth - 1 );
            }
        }
        
        // Target children left unmatched become ADDED deltas after all source children.
        Iterator iter = possible.iterator();
        while( iter.hasNext() ) {
            targetChild = (IXMLTextModelItem) iter.next();
            
            ElementDelta newDelta = new ElementDelta( null, targetChild, delta, fIgnores );
            if( (depth > 0) || (depth == DEPTH_INFINITE) ) {
                descend( newDelta, matcher, (depth == DEPTH_INFINITE) ? DEPTH_INFINITE : depth - 1 );
            }
        }
    }
    
    public interface IXMLDeltaMatcher
    {
        /**
         * This method is invoked before an IXMLDelta is created.  It is meant to
         * allow clients to affect the elements with which a particular element
         * is paired when computing deltas between two models.
         * 
         * @param source The 'source' element
         * @param targetParent The 'target' parent element
         * @param possible Possible matches from which this method should choose
         * 
         * @return The item to compare the 'source' element to, or null to omit comparison
         */
        public IXMLTextModelItem getMatch( IXMLTextModelItem     source,
                                   IXMLTextModelItem     targetParent,
                                   List                   possible );
    }
}
