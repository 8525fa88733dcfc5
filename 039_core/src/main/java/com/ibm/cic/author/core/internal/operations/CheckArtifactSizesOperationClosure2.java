/*
 * Supplies a new empty ArrayList on each createCollection call, for MapListUtil code that builds
 * keyed collections; the artifact index given at construction is stored in a field.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.utils.MapListUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
* Concrete version of the ICollectionFactory
*/
class CheckArtifactSizesOperationClosure2 implements MapListUtil.ICollectionFactory {
    final CheckArtifactSizesOperation.ArtifactIndex index;
    
    CheckArtifactSizesOperationClosure2(CheckArtifactSizesOperation.ArtifactIndex index) {
        this.index = index;
    }

    public Collection createCollection() {
        return new ArrayList();
    }
}
