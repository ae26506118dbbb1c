/*
 * Adds explicit saving, closing and change detection to the settings operations.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.common.SchedException;

public interface SettingsCore extends Settings {
  public void save() throws SchedException;
  public void close();
  public boolean hasChanged();
}
