/*
 * Supplies a new empty LinkedHashSet on each createCollection call, so collections keep insertion
 * order and hold no equal elements twice; the callback stored at construction plays no part in
 * creating them.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.utils.MapListUtil;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Concrete version of the ICollectionFactory
 */
class LinkedHashSetCollectionFactory implements MapListUtil.ICollectionFactory {
    final CheckArtifactSizesOperationClosure6 callback;
    
    LinkedHashSetCollectionFactory(CheckArtifactSizesOperationClosure6 callback) {
        this.callback = callback;
    }

    public Collection createCollection() {
        return new LinkedHashSet();
    }
}
