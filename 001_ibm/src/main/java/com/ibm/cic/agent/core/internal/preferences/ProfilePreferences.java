/*
 * Preference scope named cicprofile whose child nodes are UserPreferences. Both internalCreate
 * overloads ignore their context argument and build a UserPreferences under the given parent with
 * the given name.
 */
package com.ibm.cic.agent.core.internal.preferences;

import com.ibm.cic.common.core.internal.preferences.CommonPreferences;
import com.ibm.cic.common.core.internal.preferences.UserPreferences;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.Plugin;

public class ProfilePreferences extends CommonPreferences {
  /**
   * Scope name, returned by getName.
   */
  public static final String SCOPE = "cicprofile";

  protected EclipsePreferences internalCreate(EclipsePreferences nodeParent, String nodeName,
      Object context) {
    return new UserPreferences(nodeParent, nodeName);
  }

  protected EclipsePreferences internalCreate(EclipsePreferences nodeParent, String nodeName,
      Plugin context) {
    return new UserPreferences(nodeParent, nodeName);
  }

  public ProfilePreferences(EclipsePreferences nodeParent, String nodeName) {
    super(nodeParent, nodeName);
  }

  /**
   * The no-argument form creates a node with neither a parent nor a name.
   */
  public ProfilePreferences() {
    super(null, null);
  }

  /*
   * @see org.eclipse.core.runtime.preferences.IScopeContext#getName()
   */
  public String getName() {
    return SCOPE;
  }

}
