/*
 * Builds XML text from schema element definitions and value providers. The skeleton entry point
 * first writes the DocSkeleton's processing instructions, then recurses from the root provider
 * through writeElement. writeElement uses GenUtils for tags, attributes and indentation. The other
 * public overloads all reach the eight-argument generate. That method writes just one element with
 * its required attributes, may prepend a fixed XML header, and uses '\r' line breaks.
 */
package com.ibm.cic.common.xml.core.internal.gen;

import com.ibm.cic.common.xml.core.XMLString;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.gen.IElementGenerator;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.ISkeleton;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;

/**
 * Default implementation of {@link IElementGenerator}
 * 
 * @see IElementGenerator
 * @see IGeneratorValueProvider
 */
public class XMLGenerator
        implements
        IElementGenerator {
    
    public String generate(IElementDefinition element, int depth, String delim) {
        // Passes no provider, so only schema defaults fill required attributes. Indentation is 0
        // and no processing instructions are written.
        return generate(element, null, false, 0, 0, false, depth, delim);
    }
    
    public String generate(IElementDefinition element, int startIndex, int indent, boolean tabs, int depth, String delim) {
        return generate(element, null, false, startIndex, indent, tabs, depth, delim);
    }

    /* (non-Javadoc)
     * @see com.ibm.cic.common.xml.core.model.gen.IElementGenerator#generate(com.ibm.cic.common.xml.core.model.gen.ISkeleton, boolean, int, java.lang.String)
     */
    public String generate(ISkeleton skeleton, boolean tabs, int initialIndent, String delim) {
        // Only DocSkeleton is accepted, because its root provider and instruction list are read
        // directly. Any other ISkeleton fails this assertion.
        Assert.isTrue(skeleton instanceof DocSkeleton,"XMLGenerator::generate: param skeleton must be an instanceof DocSkeleton."); 
        
        DocSkeleton doc = (DocSkeleton) skeleton;
        
        StringBuffer buffer = new StringBuffer();
        
        IProcessingInstruction[] processingInstructions = doc.getProcessingInstructions();
        for (IProcessingInstruction instruction : processingInstructions) {
            GenUtils.addProcessingInstruction(instruction, buffer, delim);            
        }
        
        // The tree to write comes from the root provider's children, not from the schema, and
        // initialIndent becomes the root's depth.
        IGeneratorValueProvider rootProvider = doc.getRootProvider();
        writeElement(doc, rootProvider, buffer, initialIndent, tabs, delim);
        return buffer.toString();
    }
    
    
    private void writeElement(DocSkeleton skeleton, IGeneratorValueProvider provider, StringBuffer buffer, int depth, boolean tabs, String delim) {

        // Every element starts on its own padded line; the padding width comes from
        // GenUtils.padToDepth.
        GenUtils.padToDepth(depth, tabs, buffer);

        IElementDefinition element = provider.getDefinition();
        
        GenUtils.startElement(element, provider, buffer, delim);
        
        // The provider decides which child elements appear. Each child is indented one level
        // deeper than its parent.
        IGeneratorValueProvider[] children = provider.getChildren();
        if (children.length > 0) {
            for (IGeneratorValueProvider childProvider : children) {
                writeElement(skeleton, childProvider, buffer, depth + 1, tabs, delim);
            }
            GenUtils.padToDepth(depth, tabs, buffer);
            GenUtils.endElement(element, buffer, delim);
        } else {
            // A leaf without a simple value whose schema allows no children was left open by
            // startElement, so it is closed as " />".
            if (!provider.hasSimpleValue() && element.getChildElementCount()  == 0) {
                GenUtils.endSingleLineElement(buffer, delim);
            } else {
                // Other leaves get a padded end tag. At depth 1 without tabs and with delim "\n",
                // a simple value v gives "     <a>\nv     </a>\n".
                GenUtils.padToDepth(depth, tabs, buffer);
                GenUtils.endElement(element, buffer, delim);
            }
        }
    }

    public String generate(IElementDefinition element, 
    		IGeneratorValueProvider valueProvider, boolean doProcessingInstructions,
    		int startIndex, int indent, boolean tabs, int depth, String delim) {
		// -1 means unlimited depth; any other negative depth is reported on stderr and produces an
		// empty string.
		if (depth != -1 && depth < 0) {
			System.err.println("Invalid depth provided to XMLGenerator::generate"); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		StringBuffer buffer = new StringBuffer();
		char sp = ' ';
		if (tabs) {
			sp = '\t';
		}
        // The root counts as depth 1, so child elements are requested only when depth is -1 or at
        // least 1.
        int curDepth = 1;
        if(doProcessingInstructions) {
			// The header uses '\r' as its separator, whatever delim is passed.
			buffer.append("<?xml version='1.0' encoding='UTF-8'?>\r<?metadata version='0.0.4'?>\r"); //$NON-NLS-1$
        }
			
        boolean fullDepth = (depth == -1);
		buffer.append('<');
		buffer.append(element.getName());
        Iterator iter = element.attributeIterator();
        while(iter.hasNext()) {
            IAttributeDefinition def = (IAttributeDefinition) iter.next();
            // Only required attributes are emitted here; optional attributes are left out even
            // when the provider has values for them.
            if (def.isRequired()) {            
                appendAttribute(def, valueProvider, buffer);
            }
        }
        if(element.getChildElementCount() > 0) {
            buffer.append('>');
            buffer.append('\r');
            // For example, depth 0 writes "<a>\r</a>" with no children, while depth -1 or 1 asks
            // for children at indent startIndex + indent.
            if(fullDepth || depth >= curDepth) {
                insertChildren(element, buffer, startIndex+indent, sp, curDepth, depth);
            }
            buffer.append('<');
            buffer.append('/');
            buffer.append(element.getName());
            buffer.append('>');
        } else {
            // An element whose schema has no children is written as a self-closing tag with no
            // trailing line break.
            buffer.append(' ');
            buffer.append('/');
            buffer.append('>');
        }
        return buffer.toString();
    }
    
    private void insertChildren(IElementDefinition element, StringBuffer buffer, int indent, char indentChar, int currentDepth, int depthBoundary) {
        
    }


    
    /**
     * Like GenUtils.appendAttribute, provider values here are encoded with XMLString.encode.
     */
    private void appendAttribute(IAttributeDefinition attr, IGeneratorValueProvider provider, StringBuffer buffer) {
        buffer.append(' ');
        buffer.append(attr.getName());
        buffer.append('=');
        buffer.append('\'');
        if(provider != null) {
            String val = provider.getAttributeValue(attr.getName());
            if(val != null) { 
                buffer.append(XMLString.encode(val));
            } else {
                if(attr.getDefault() != null) {
                    buffer.append(attr.getDefault());
                } 
            }
        } else {
            // With no provider, as both short overloads pass, only schema defaults appear, and an
            // attribute without a default is written as name=''.
            if(attr.getDefault() != null) {
                buffer.append(attr.getDefault());
            }
        }
        buffer.append('\'');
    }
}
