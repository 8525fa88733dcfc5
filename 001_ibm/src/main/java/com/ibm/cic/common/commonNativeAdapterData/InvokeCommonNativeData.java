/*
 * Describes an "invoke" element that names a class and a classpath, adding them as "class" and
 * "classpath" attribute pairs beside the timing and description kept by the superclass. The
 * constructor goes through the setters, which turn null into an empty string, so neither getter
 * ever returns null.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import java.util.List;

public class InvokeCommonNativeData extends AbstractExecCommonNativeData
{
   
   private String classname;
   private String classpath;
   
   public InvokeCommonNativeData(String classname, String classpath, int approximateTime, String description) {
      super(approximateTime, description);
      setClassname(classname);
      setClasspath(classpath);      
   }
   
   public String getClassname() {
      return classname;
   }
   
   public void setClassname(String classname) {
      this.classname = classname==null ? "" : classname; //$NON-NLS-1$
   }
   
   public String getClasspath() {
      return classpath;
   }
   
   public void setClasspath(String classpath) {
      this.classpath = classpath==null ? "" : classpath; //$NON-NLS-1$
   }

   protected String getElementName() {
      return "invoke"; //$NON-NLS-1$
   }
   
   protected void addAttrNameValuePairs(List pairs) {
      addPair(pairs, "class", classname); //$NON-NLS-1$
      addPair(pairs, "classpath", classpath); //$NON-NLS-1$
   }
   
}
