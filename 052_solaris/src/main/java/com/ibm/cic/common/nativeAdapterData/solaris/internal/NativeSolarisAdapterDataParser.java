/*
 * Parses Solaris native adapter data from SAX callbacks, turning each valid desktopIcon_solaris
 * element into a DesktopIconSolarisNativeData entry that is collected in one NativeAdapterData.
 * initialize must run before any other call: it creates the data holder and element stack, keeps
 * the error reporter, and shares all three with the superclass. startElement pushes a stack entry
 * and endElement pops it, so the stack follows element nesting. Elements the superclass does not
 * handle are treated as desktop icons or reported as unexpected. getSchema locates the XSD inside
 * the Solaris bundle.
 */
package com.ibm.cic.common.nativeAdapterData.solaris.internal;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeAdapterDataParser;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.nativeAdapterData.solaris.DesktopIconSolarisNativeData;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;

public class NativeSolarisAdapterDataParser extends ICommonNativeAdapterDataParser implements IXMLConstants {
    
    
    // =======================================================
    // variables
    
    private  NativeAdapterData nativeData;
    private  IErrorReporter reporter;
    /**
     * Shared with the superclass through initialize; every push in startElement is matched by a
     * pop in endElement.
     */
    private ElemStack elemStack;
    
    // =======================================================
    // methods 
    
    
    public void initialize(IInstallableUnit iu, IErrorReporter errorReporter){
        nativeData = new NativeAdapterData();
        reporter = errorReporter;
        elemStack = new ElemStack();
        super.initialize(iu,nativeData, elemStack, reporter);
    }
    

    public IArtifact startArtifact(String uri, String localName, String rawName, Attributes attributes, String artifactKey) {
        return super.startArtifact(elemStack,reporter, uri, localName, rawName, attributes, artifactKey);
    }

    
    public void endArtifact() {
        // Pops one entry from the shared stack, so each call must be balanced by an earlier push
        // for that artifact.
        elemStack.pop();
        
    }

    public IArtifact startArtifactNoKey(String uri, String localName,
    		String rawName,  Attributes attributes, ArtifactCommonAttributes artifactCommonAttributes) {        
        return super.startArtifactNoKey(elemStack,reporter, uri, localName, rawName, attributes, artifactCommonAttributes);
    }


    public void startElement(String uri, String localName, String rawName,
            Attributes attributes) {

        // Pushed before any checks so that the element itself is on the stack while it is
        // validated, including the top-level test in the icon handler.
        elemStack.push(new ElemStackEntry(localName));
        // A true result means the superclass already handled the element, and this class does
        // nothing more with it.
        boolean processed = processCommonElement(localName, attributes );
        if (!processed){
            if (localName.equals("desktopIcon_solaris")){
                handleDesktopIconLinuxAttributes(attributes);
            }
            else{
                reporter.unexpectedElement(localName, attributes);
            }
        }

    }


    public void endElement(String uri, String localName, String rawName) {
        elemStack.pop();
    }


    public IAdapterData getAdapterData() {
        return nativeData;
    }
    

    
    
    
    
    

    public URL getSchema() {
        Bundle bundle = Platform.getBundle("com.ibm.cic.common.nativeAdapterData.solaris");
        Path schemaPath = new Path("schema/nativeAdapterData.xsd");
        // FileLocator.find gives null when the bundle has no file at this path.
        return FileLocator.find(bundle, schemaPath, null);
    }
    
    
    // ====================================================
    // private methods 

    
  
    
    
    private void handleDesktopIconLinuxAttributes(Attributes attributes) {
        // Accumulates failures instead of returning early, so one pass reports every problem with
        // the element.
        boolean errors = false;
        
        if (!isTopLevelElement()){
            reporter.unexpectedElement("desktopIcon_solaris", attributes);
            errors = true;
        }
        
        String [] possibleAttributes = new String []{
                "folder",
                "name",
                "workingDirectory",
                "command",
                "arguments",
                "iconPath",
                "context",
                "categories",
                "description",
                "desktopFile"
        };
        
     
        // Any attribute outside this list is reported and blocks the icon from being added.
        if (hasUnexpectedAttributes(attributes, "desktopIcon_solaris", possibleAttributes)) {
            errors = true;
        }

        
        // folder, arguments, iconPath, description and desktopFile are optional and are passed on
        // as null when absent.
        String folder = attributes.getValue("folder");
        String name = attributes.getValue("name");
        if (name ==  null){
            reporter.checkRequiredAttribute("desktopIcon_solaris", "name", null);
            errors=true;
        }
        String workingDirectory = attributes.getValue("workingDirectory");
        if (workingDirectory ==  null){
            reporter.checkRequiredAttribute("desktopIcon_solaris", "workingDirectory", null);
            errors=true;
        }
        String command = attributes.getValue("command");
        if (command ==  null){
            reporter.checkRequiredAttribute("desktopIcon_solaris", "command", null);
            errors=true;
        }
        String arguments = attributes.getValue("arguments");
        String iconPath = attributes.getValue("iconPath");
        
        String categories = attributes.getValue("categories");
        if (categories ==  null){
            reporter.checkRequiredAttribute("desktopIcon_solaris", "categories", null);
            errors=true;
        }
        String description = attributes.getValue("description");
        String desktopFile = attributes.getValue("desktopFile");
        
        
        // The icon is recorded only if every check passed; for example, a top-level element that
        // lacks command is reported and produces no data.
        if (!errors){

            
            // The admin flag comes from the access rights mode in effect when parsing runs, not
            // from the XML.
            DesktopIconSolarisNativeData dataElement =new DesktopIconSolarisNativeData(
                    folder, 
                    name, 
                    workingDirectory, 
                    command, 
                    arguments, 
                    iconPath, 
                    CicCommonSettings.getAccessRightsMode().isAdminMode(), 
                    categories, 
                    description, 
                    desktopFile);
            
            nativeData.addData(dataElement);
        }

    }
    
    
    
}
