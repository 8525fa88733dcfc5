package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.WebSphereOSArchUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This variant resolves the platform from the installation's own location, given by the
 * "installroot" parameter, instead of the running system.
 */
public class UpdateComponentMultiPlatform extends UpdateComponentOnPlatform {

		private final String className = "UpdateComponentMultiPlatform";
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
	    @Override
	    protected boolean isPlatformPresent(String component) throws IOException {
	        // If this is not a 'native' component, then it returns true
	        if (!isThisComponentNative(component)) {
	            return true;
	        }
	        boolean result = false;
	        String installLocation = null;
	        try {
	        	// A URISyntaxException is rewrapped as an IOException so that callers only deal
	        	// with the IOException that the overridden signature declares.
	        	installLocation = this.getInstallLocation();
	        } catch (URISyntaxException e1) {
	        	Logr.warn(className, "isPlatformPresent", e1.getMessage(), e1);
	            throw new IOException(e1.getMessage());
	        } 

	        try {
	            // getPlatform is called twice with the same arguments. Both the OS and the
	            // architecture must match.
	            result = WebSphereOSArchUtils.getPlatform(installLocation, getInstallToolkitBridge()).matchOS(getComponentOS(component))
	                  && WebSphereOSArchUtils.getPlatform(installLocation, getInstallToolkitBridge()).matchArch(getComponentArch(component));
	          } catch (IOException e) {
	              Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
	              // Each checked exception is logged, then rethrown as an IOException that carries
	              // only its message. The original cause and stack trace are not attached to the
	              // new exception.
	              throw new IOException(e.getMessage());
	          } catch (URISyntaxException e) {
	        	  Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
	              throw new IOException(e.getMessage());
	          } catch (ParserConfigurationException e) {
	        	  Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
	              throw new IOException(e.getMessage());
	          } catch (SAXException e) {
	        	  Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
	              throw new IOException(e.getMessage());
	          }
	        
	        return result;
	    }
	    
	    /**
	     * This helper method will determine the install location from the param
	     * 'installroot'. 
	     * 
	     * @return the install location 
	     * @throws URISyntaxException 
	     */
	    private String getInstallLocation() throws URISyntaxException {
	        // The declared URISyntaxException is never thrown by this line itself.
	        return getParamValue("installroot");
	    }

}
