/*
 * Fulfils SettingsCore by forwarding save, close and hasChanged to the inherited prefDb. save and
 * close are synchronized on this object.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.SchedException;

public class SettingsCoreImpl extends SettingsImpl implements SettingsCore {

	public SettingsCoreImpl(BusinessInternal bi, int type) {
		super(bi, type);
	}

  public synchronized void save() throws SchedException {
    prefDb.save();
  }
  public synchronized void close() {
    prefDb.close();
  }
  public boolean hasChanged() {
    return prefDb.hasChanged();
  }
}
