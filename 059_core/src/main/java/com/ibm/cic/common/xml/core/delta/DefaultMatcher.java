/*
 * Finds, among candidate items, the one that best corresponds to a source item in an XML delta:
 * only candidates with the same name as the source count, and of those the one whose offset from
 * its parent is nearest the source's own offset from its parent wins. If the list is empty or no
 * name matches, the result is null.
 */
package com.ibm.cic.common.xml.core.delta;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.Iterator;
import java.util.List;

public class DefaultMatcher implements XMLDeltaProcessor.IXMLDeltaMatcher
{
    public IXMLTextModelItem getMatch( IXMLTextModelItem      source,
                                      IXMLTextModelItem      targetParent,
                                      List                    possible )
    {
        Iterator            iter = possible.iterator();
        IXMLTextModelItem  test;
        IXMLTextModelItem  closest = null;
        int                 offsetFromParent;
        int                 distance = 0;
        int                 tOffsetFromParent;
        
        // Measuring from the parent makes the match independent of where the parent block sits in
        // each text. A root item has no parent, so its absolute offset is used.
        if( source.getParent() != null ) {
            offsetFromParent = source.getTextSpan().getOffset() - source.getParent().getTextSpan().getOffset();
        } else {
            offsetFromParent = source.getTextSpan().getOffset();
        }
        
        while( iter.hasNext() ) {
            test = (IXMLTextModelItem) iter.next();
            
            if( test.getParent() != null ) {
                tOffsetFromParent = test.getTextSpan().getOffset() - test.getParent().getTextSpan().getOffset();
            } else {
                tOffsetFromParent = test.getTextSpan().getOffset();
            }
            
            // Candidates with another name are skipped entirely, even if their position fits
            // exactly.
            if( test.getName().equals( source.getName() ) ) {
                if( closest != null ) {
                    int tDist = Math.abs( tOffsetFromParent - offsetFromParent );
                    
                    // Strict less-than keeps the earlier candidate on a tie. For example, with the
                    // source 40 from its parent and same-named candidates at 10, 45 and 35, the
                    // distances are 30, 5 and 5, so the one at 45 is returned.
                    if( tDist < distance ) {
                        distance = tDist;
                        closest = test;
                    }
                } else {
                    closest = test;
                    distance = Math.abs( tOffsetFromParent - offsetFromParent );
                }
            }
        }
        
        return closest;
    }
}
