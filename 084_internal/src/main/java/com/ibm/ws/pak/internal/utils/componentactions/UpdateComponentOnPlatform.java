package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.WebSphereOSArchUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;

public class UpdateComponentOnPlatform extends UpdateComponent {

    /**
     * "." is a regex metacharacter, so it is put in a character class to split on a literal
     * period.
     */
    protected final String S_PERIOD = "[.]";
    protected final String[] PLATFORMCONSTANTS = { "windows", "aix", "hpux", "linux", "solaris", "unix", "zos", "os400" };
    
    /* (non-Javadoc)
     * @see com.ibm.ws.pak.internal.utils.componentactions.UpdateComponent#isRequiredFeaturePresent()
     */
    @Override
    public boolean isRequiredFeaturePresent() throws IOException {
        // A null "component" value would cause a NullPointerException in isThisComponentNative
        // when it calls split.
        String component = this.getParamValue("component");
        if (isPlatformPresent(component)) {
            // The feature check from the superclass only runs for components that apply to this
            // platform. Non-applicable ones return false without logging the skip message.
            boolean isFeaturePresent = super.isRequiredFeaturePresent();
            if (!isFeaturePresent) {
                String sWarningMessage = PakCoreMessages.bind(
                                PakCoreMessages.PAK_CORE_S_SKIPPINGCOMPONENTACTION_MESSAGE_KEY, 
                                new String[] { getID(), getParamValue("component"), getParamValue("featureids") });
                Logr.debug(sWarningMessage);
            }
            return isFeaturePresent;
        } else {
            Logr.debug(component + " is not applicable to the current platform.");
            return false;
        }
    }
   

   /**
    * This checks whether or not the 'component' is applicable for the platform that
    * the WebSphere Installation is running on. This method uses the 'component'
    * passed in as a filter to see what platform it has been re-distributed for or if it
    * isn't a native component then it returns true as that fits all OS/Arch.
    * 
    * In the case of the component being a native code specific component it will check the platform's
    * OS and Arch values to determine if it is a match. If not then it returns false.
    * 
    * @param component the name of the component that should be a featureid
    * @return true if this 'component' is applicable on this platform
    * @throws IOException
    */
   protected boolean isPlatformPresent(String component) throws IOException {
      boolean result = false;
      // If this is not a 'native' component, then it returns true
      if (!isThisComponentNative(component)) {
         return true;
      }
      
      // Unlike the multi-platform subclass, this checks the platform of the running system.
      result = WebSphereOSArchUtils.getPlatform().matchOS(getComponentOS(component))
               && WebSphereOSArchUtils.getPlatform().matchArch(getComponentArch(component));
      
      return result;
   }
   
   /**
    * This checks whether or not the 'component' is a native code component or not.
    * The component is assumed to be native IF the second-to-last part of the filter is a
    * native thing like windows, hpux, zos. 
    * 
    * @param component the component name
    * @return true if the component is native
    */
   protected boolean isThisComponentNative(String component) {
      // For example, "x.y.aix.ppc64" splits into four parts: "aix" is the OS and "ppc64" is the
      // architecture. A name with fewer than three parts is never treated as native.
      String[] array = component.split(S_PERIOD);
      if (array.length >= 3) {
         String sStringToCompare = array[array.length - 2];
         for (int i=0; i < PLATFORMCONSTANTS.length; i++) {
            // The comparison is exact and case-sensitive, so "AIX" is not recognized.
            if (PLATFORMCONSTANTS[i].equals(sStringToCompare)) {
               return true;
            }  
         }
         return false;
      } else {
         return false;   
      }
   }
   
   /**
    * Returns the OS part of the component name.
    * @param component the component name
    * @return the OS part, or an empty string if there is none
    */
   protected String getComponentOS(String component) {
      // This does not check the OS against PLATFORMCONSTANTS. Callers only reach it after
      // isThisComponentNative has returned true.
      String[] array = component.split(S_PERIOD);
      if (array.length >= 3) {
         return array[array.length - 2];   
      } else {
         return "";   
      }
   }
   
   /**
    * Returns the last dot-separated part of the name. If the name has fewer than three parts, it
    * returns an empty string.
    */
   protected String getComponentArch(String component) {
      String[] array = component.split(S_PERIOD);
      if (array.length >= 3) {
         return array[array.length - 1];   
      } else {
         return "";   
      }
   }
}
