/*
 * Holds what a whole generated document needs: the root element definition with its value
 * provider, and the processing instructions to emit before the root.
 * XMLGenerator.generate(ISkeleton, ...) reads the processing instructions in the order they were
 * added, then writes the tree starting from getRootProvider.
 */
package com.ibm.cic.common.xml.core.internal.gen;

import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.ISkeleton;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;

public class DocSkeleton
        implements
        ISkeleton {
    
    private IElementDefinition fRoot;
    private IGeneratorValueProvider fRootProvider;
    /**
     * Processing instructions in insertion order; duplicates are kept.
     */
    private final ArrayList fProcess;
    
    public DocSkeleton() {
        fProcess = new ArrayList();
    }
    /**
     * @return the root
     */
    public IElementDefinition getRoot() {
        return fRoot;
    }

    /**
     * @param root the root to set
     */
    public void setRoot(IElementDefinition root, IGeneratorValueProvider provider) {
        // Root and provider are always set together. Before the first call, both getters return
        // null.
        fRoot = root;
        fRootProvider = provider;
    }
    
    public IGeneratorValueProvider getRootProvider() {
        return fRootProvider;
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.model.gen.ISkeleton#addProcessinginstruction(com.ibm.cic.common.xml.core.model.IProcessingInstruction)
     */
    public void addProcessinginstruction(IProcessingInstruction instruction) {
        fProcess.add(instruction);
    }

    public IProcessingInstruction[] getProcessingInstructions() {
        // Fills a new array sized to the list, so callers receive a copy and changing it does not
        // alter the skeleton.
        IProcessingInstruction[] ret = new IProcessingInstruction[fProcess.size()];
        return (IProcessingInstruction[]) fProcess.toArray(ret);
    }
    
}
