/*
 * Produces XML text along two paths. The skeleton path writes a DocSkeleton's processing
 * instructions, then walks the provider tree from the root provider. It indents each level with
 * GenUtils.padToDepth and closes each element as its content requires. The definition path writes
 * one element's start tag with its required attributes and, when the definition declares child
 * elements, a matching end tag. insertChildren appends nothing, so that body stays empty whatever
 * the depth.
 */
package com.ibm.cic.dev.xml.core.internal.gen;

import com.ibm.cic.dev.xml.core.XMLString;
import com.ibm.cic.dev.xml.core.model.IProcessingInstruction;
import com.ibm.cic.dev.xml.core.model.gen.IElementGenerator;
import com.ibm.cic.dev.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.dev.xml.core.model.gen.ISkeleton;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;

/**
 * Builds an XML string given a set of element definitions. These definitions
 * MUST obey the following:
 * 
 * <li>The root defintion must contain all of its children as attributes of the
 * parent definition object.
 * <li>No reference elements should be added
 * <li>Only attributes that are required will be added to the resulting document
 * <li>The default value for all attributes will subsequently be used to
 * populate the appropriate element definition
 * 
 */
public class XMLGenerator implements IElementGenerator {

    /**
     * Definition path with no provider, no header and zero indent; line breaks on this path are
     * always '\r'.
     */
    public String generate(IElementDefinition element, int depth, String delim) {
        return generate(element, null, false, 0, 0, false, depth, delim);
    }

    public String generate(IElementDefinition element, int startIndex, int indent,
                           boolean tabs, int depth, String delim) {
        return generate(element, null, false, startIndex, indent, tabs, depth, delim);
    }

    /**
     * A skeleton of any other type makes Assert.isTrue throw before anything is written.
     */
    public String generate(ISkeleton skeleton, boolean tabs, int initialIndent, String delim) {
        Assert.isTrue(skeleton instanceof DocSkeleton,
                "XMLGenerator::generate: param skeleton must be an" + " instanceof DocSkeleton."); //$NON-NLS-1$ //$NON-NLS-2$
        DocSkeleton doc = (DocSkeleton) skeleton;
        StringBuffer buffer = new StringBuffer();

        IProcessingInstruction[] instructions = doc.getProcessingInstructions();
        for (int i = 0; i < instructions.length; i++) {
            GenUtils.addProcessingInstruction(instructions[i], buffer, delim);
        }

        IGeneratorValueProvider rootProvider = doc.getRootProvider();
        // initialIndent becomes the root's depth, so every nesting level adds one pad unit to it.
        writeElement(doc, rootProvider, buffer, initialIndent, tabs, delim);

        return buffer.toString();
    }

    /**
     * Chooses how each element ends. If the provider has children, they are written at depth + 1
     * and an indented end tag follows. With no provider children, no simple value and no child
     * definitions, the tag ends as ' />'; otherwise an indented end tag is written. Example with
     * tabs, delim \n, depth 1 and simple value x: a tab, <a>, \n, x, a tab, </a>, \n.
     */
    private void writeElement(DocSkeleton skeleton, IGeneratorValueProvider provider,
                              StringBuffer buffer, int depth, boolean tabs, String delim) {
        GenUtils.padToDepth(depth, tabs, buffer);

        IElementDefinition element = provider.getDefinition();
        GenUtils.startElement(element, provider, buffer, delim);

        IGeneratorValueProvider[] children = provider.getChildren();
        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                writeElement(skeleton, children[i], buffer, depth + 1, tabs, delim);
            }
            GenUtils.padToDepth(depth, tabs, buffer);
            GenUtils.endElement(element, buffer, delim);
        } else if (!provider.hasSimpleValue() && element.getChildElementCount() == 0) {
            GenUtils.endSingleLineElement(buffer, delim);
        } else {
            GenUtils.padToDepth(depth, tabs, buffer);
            GenUtils.endElement(element, buffer, delim);
        }
    }

    public String generate(IElementDefinition element, IGeneratorValueProvider valueProvider,
                           boolean doProcessingInstructions, int startIndex, int indent,
                           boolean tabs, int depth, String delim) {
        // A depth of -1 means no depth limit; any other negative depth prints a message and
        // returns an empty string.
        if (depth != -1 && depth < 0) {
            System.err.println("Invalid depth provided to XMLGenerator::generate");
            return ""; //$NON-NLS-1$
        }
        StringBuffer buffer = new StringBuffer();
        char sp = ' ';
        if (tabs) {
            sp = '\t';
        }
        if (doProcessingInstructions) {
            buffer.append("<?xml version='1.0' encoding='UTF-8'?>\r<?metadata version='0.0.4'?>\r");
        }
        boolean fullDepth = depth == -1;
        buffer.append('<');
        buffer.append(element.getName());

        Iterator iter = element.attributeIterator();
        // Children would be inserted only when depth is -1 or at least 1, so depth 0 gives <a
        // ...>, then '\r', then </a>.
        int curDepth = 1;
        while (iter.hasNext()) {
            IAttributeDefinition def = (IAttributeDefinition) iter.next();
            // Only required attributes are written here, even when the provider holds values for
            // optional ones.
            if (def.isRequired()) {
                appendAttribute(def, valueProvider, buffer);
            }
        }
        if (element.getChildElementCount() > 0) {
            buffer.append('>');
            buffer.append('\r');
            if (fullDepth || depth >= curDepth) {
                // startIndex + indent is passed as the indent of the first child level.
                insertChildren(element, buffer, startIndex + indent, sp, curDepth, depth);
            }
            buffer.append('<');
            buffer.append('/');
            buffer.append(element.getName());
            buffer.append('>');
        } else {
            buffer.append(' ');
            buffer.append('/');
            buffer.append('>');
        }
        return buffer.toString();
    }

    /**
     * Called only when the depth allows children. It leaves the buffer untouched, so the '\r'
     * after the start tag is followed directly by the end tag.
     */
    private void insertChildren(IElementDefinition element, StringBuffer buffer, int indent,
                                char indentChar, int currentDepth, int depthBoundary) {
        // child elements are not generated
    }

    /**
     * Like GenUtils.appendAttribute, provider values are XML encoded here; default values are
     * appended as they are.
     */
    private void appendAttribute(IAttributeDefinition attr, IGeneratorValueProvider provider,
                                 StringBuffer buffer) {
        // With a null provider or no provider value, and no default, this writes an empty value
        // such as name=''.
        buffer.append(' ');
        buffer.append(attr.getName());
        buffer.append('=');
        buffer.append('\'');
        if (provider != null) {
            String val = provider.getAttributeValue(attr.getName());
            if (val != null) {
                buffer.append(XMLString.encode(val));
            } else if (attr.getDefault() != null) {
                buffer.append(attr.getDefault());
            }
        } else if (attr.getDefault() != null) {
            buffer.append(attr.getDefault());
        }
        buffer.append('\'');
    }
}
