/*
 * Turns a template into generated author content. Subclasses supply a root object and a template
 * name. generate loads the template by that name, binds it to the root, expands it into an XML
 * model and converts that model into author content. Subclasses record the install units they need
 * through addIu, and getRequiredUnits returns them.
 */
package com.ibm.cic.dev.p2.generator.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.internal.XMLToAuthorFactory;
import com.ibm.cic.dev.p2.generator.IGeneratedContentProvider;
import com.ibm.cic.dev.p2.generator.IGeneratorTrigger;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public abstract class TemplateBasedGenerator implements IGeneratedContentProvider {


  /**
   * Install units collected through addIu, with no duplicates and in the order they were first
   * added.
   */
  private ArrayList fIUs = new ArrayList();

  /**
   * The root object is built before the template loads, so a CoreException from the subclass stops
   * the run early. The result always holds exactly one element.
   */
  public IAuthorContent[] generate(IGeneratorTrigger trigger,IP2MetadataLocator metadata,IP2ArtifactLocator artifacts) throws CoreException{
    Object root = getTemplateRootObject(trigger, metadata, artifacts);
    ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
    ITemplate template = CICDevCore.getDefault().loadTemplate(getTemplateName());
    ITemplateBinding binding = engine.createBinding(template, root);
    IXMLModel model = engine.expand(binding);
    IAuthorContent ac =XMLToAuthorFactory.toContent(model);
    return new IAuthorContent[]{ac};
  }

  public IP2InstallUnit[] getRequiredUnits() {
    // Returns an empty array if addIu was never called.
    return (IP2InstallUnit[])fIUs.toArray(new IP2InstallUnit[fIUs.size()]);
  }
  
  protected void addIu(IP2InstallUnit unit){
    // contains compares with equals, so a unit equal to one already stored is skipped.
    if (!fIUs.contains(unit))
      fIUs.add(unit);
  }
  
 
  
  public abstract Object getTemplateRootObject(IGeneratorTrigger trigger,IP2MetadataLocator metadata,IP2ArtifactLocator artifacts) throws CoreException;
  
  public abstract String getTemplateName();

  /**
   * generate does not read this name.
   */
  public abstract String getOutputContentName();
}
