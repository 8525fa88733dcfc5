/*
 * Mutable description of a document to generate: a root element definition with its value
 * provider, plus processing instructions kept in the order they are added.
 * XMLGenerator.generate(ISkeleton, ...) accepts only this class. It writes the instructions first
 * and then the element tree reached from the root provider.
 */
package com.ibm.cic.dev.xml.core.internal.gen;

import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.dev.xml.core.model.gen.ISkeleton;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;

public class DocSkeleton implements ISkeleton {

    private IElementDefinition fRoot;

    private IGeneratorValueProvider fRootProvider;

    private ArrayList fProcess = new ArrayList();

    public IElementDefinition getRoot() {
        return fRoot;
    }

    public void setRoot(IElementDefinition root, IGeneratorValueProvider provider) {
        fRoot = root;
        fRootProvider = provider;
    }

    public IGeneratorValueProvider getRootProvider() {
        return fRootProvider;
    }

    public void addProcessinginstruction(IProcessingInstruction instruction) {
        fProcess.add(instruction);
    }

    /**
     * Returns a new array in insertion order; the array is empty when no instruction was added.
     */
    public IProcessingInstruction[] getProcessingInstructions() {
        IProcessingInstruction[] ret = new IProcessingInstruction[fProcess.size()];
        return (IProcessingInstruction[]) fProcess.toArray(ret);
    }
}
