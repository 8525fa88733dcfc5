/*
 * Ordered list of pairs, each holding an element definition and a provider. The element given to
 * the constructor comes first, followed by children in the order addChild is called. Lookups with
 * an index at or past the count return null.
 */
package com.ibm.cic.dev.xml.core.internal.gen;

import com.ibm.cic.dev.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;
import java.util.List;

class ProviderMapping {

    /**
     * Same provider as the second slot of the first pair in items.
     */
    IGeneratorValueProvider provider;

    List items;

    /**
     * Positions of the definition and the provider inside each Object[] pair stored in items.
     */
    private static int INDEX_CHILD = 0;

    private static int INDEX_PROVIDER = 1;

    ProviderMapping(IElementDefinition xmlItem, IGeneratorValueProvider val) {
        this.provider = val;
        items = new ArrayList();
        items.add(new Object[] {xmlItem, val});
    }

    void addChild(IElementDefinition child, IGeneratorValueProvider val) {
        items.add(new Object[] {child, val});
    }

    public int getCount() {
        return items.size();
    }

    public IElementDefinition getChildElement(int index) {
        if (index < items.size()) {
            return (IElementDefinition) ((Object[]) items.get(index))[INDEX_CHILD];
        }
        return null;
    }

    public IGeneratorValueProvider getProvider(int index) {
        if (index < items.size()) {
            return (IGeneratorValueProvider) ((Object[]) items.get(index))[INDEX_PROVIDER];
        }
        return null;
    }
}
