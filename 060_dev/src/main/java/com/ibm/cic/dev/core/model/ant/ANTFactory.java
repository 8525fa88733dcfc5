package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.XMLUtility;

import java.io.File;

import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;

/**
 * Factory class for creating and managing build.xml documents.
 *
 */
public class ANTFactory {

    /**
     * Creates a project element.
     *
     * @param name
     * @return
     */
    public IANTProject createProject(String name){
        ANTProject project = new ANTProject();
        project.setName(name);
        return project;
    }

    /**
     * Creates a target element
     *
     * @param name
     * @return
     */
    public IANTTarget createTarget(String name){
        return new ANTTarget(name);
    }

    /**
     * Creates a generic task element
     *
     * @param name
     * @return
     */
    public IANTTask createAntTask(String name){
        return new ANTTask(name);
    }

    /**
     * Creates an ant property element
     *
     * @param name
     * @param value
     * @return
     */
    public IANTProperty createAntProperty(String name, String value){
        ANTProperty prop = new ANTProperty();
        prop.setName(name);
        prop.setValue(value);
        return prop;
    }

    /**
     * Creates a cic.createPEK task object
     *
     * @return
     */
    public CreatePEKTask createCreatePEKTask(){
        return new CreatePEKTask();
    }

    /**
     * Creates a cic.CreateLicenseTextPluginTask object
     *
     * @return
     */
    public CreateLicenseTextPluginTask createCreateLicenseTextPluginTask(){
        return new CreateLicenseTextPluginTask();
    }

    /**
     * Creates a tstamp ant object.
     *
     * @return
     */
    public TStamp createTimeStamp(){
        return new TStamp();
    }

    /**
     * Creates a cic.export task object
     *
     * @return
     */
    public CICExportTask createCICExportTask(){
    	return new CICExportTask();
    }
    
    /**
     * Ant's tstamp task sets DSTAMP and TSTAMP. This value joins the date stamp and time stamp
     * with an underscore.
     */
    private static final String TIMESTAMP_VALUE = "${DSTAMP}_${TSTAMP}"; //$NON-NLS-1$
    /**
     * Adds the default time stamp ant elements to the project.
     *
     * @param project The project element
     * @param propertyName The name of the property which represents the time stamp
     * @return the new property
     */
    public IANTProperty addDefaultTimeStamp(IANTProject project, String propertyName){
        // The tstamp child goes in before the property so that, in document order, DSTAMP and
        // TSTAMP are set before the property refers to them.
        project.addChild(createTimeStamp());
        IANTProperty prop = createAntProperty(propertyName, TIMESTAMP_VALUE);
        project.addProperty(prop);
        return prop;
    }

    /**
     * Creates a new build.xml document.
     *
     * @return
     * @throws CoreException
     */
    public Document createBuildDocument() throws CoreException{
        return XMLUtility.createDocument();
    }

    private static final String BUILD_XML = "build.xml"; //$NON-NLS-1$

    /**
     * Writes the build document to build.xml in the specified directory
     *
     * @param doc The document to write
     * @param directory The folder to write build.xml to
     * @throws CoreException
     */
    public void writeBuildXML(Document doc, File directory) throws CoreException{
        // The file name is always build.xml inside the given directory.
        File f = new File(directory, BUILD_XML);
        XMLUtility.writeXML(doc, f);
    }

    /**
     * Gets the XML representation of the document.
     *
     * @param doc the document
     * @return
     */
    public String getXML(Document doc) throws TransformerException{
        return XMLUtility.getXMLString(doc);
    }

    /* property variable sequences used in ant */
    private static final String  PROP_REF_START = "${"; //$NON-NLS-1$

    private static final String PROP_REF_END = "}"; //$NON-NLS-1$

    /**
     * Gets the string for the specified property which is used in an ant file
     *
     * @param prop
     * @return
     */
    public String getPropertyRefString(IANTProperty prop){
        StringBuffer buf = new StringBuffer();
        buf.append(PROP_REF_START);
        buf.append(prop.getName());
        buf.append(PROP_REF_END);
        return buf.toString();
    }

    /**
     * Swaps spaces and = for _ and - respectively
     *
     * @param value
     * @return
     */
    public String makeSafePropertyName(String value){
        value = value.replace(' ', '_');
        value = value.replace('=', '-');
        
        return value;
    }
    
    
    public IANTType createType(String name){
    	return new ANTType(name);
    }

}
