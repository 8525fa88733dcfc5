package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.api.IProfile;

/**
 *   Design the content of Template panel which can add widget in sequence on a panel.
 *   When data is permitted to be shared across all profiles (packages), we can use this
 *   class as a super class.
 *   
 */

public abstract class TemplateCommonCustomPanel extends TemplateCustomPanel {

  /**
   * Constructor: Create a custom panel with title
   * @param a_title
   */
  public TemplateCommonCustomPanel(String a_title) {
    super(a_title);
  }

  /**
   * Reads the property from the user data of the profile.
   */
  @Override
  final protected String getPropertyValueFromProfile(String a_propertyKey){
    // With no profile, nothing is stored, and reads return null.
    IProfile profile = getCustomPanelData().getProfile();
    
    if(profile == null)
      return null;

    return profile.getUserData(a_propertyKey);
  }

  /**
   * Stores the property in the user data of the profile.
   */
  @Override
  final protected void setPropertyValueToProfile(String a_propertyKey, String a_propertyValue) {
    IProfile profile = getCustomPanelData().getProfile();

    if(profile == null)
      return;

    // A null value is stored as an empty string, so a later read returns "" rather than null.
    profile.setUserData(a_propertyKey, a_propertyValue == null ? "" : a_propertyValue);
  }
}
