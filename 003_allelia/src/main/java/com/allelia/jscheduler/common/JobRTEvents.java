/*
 * Keeps a set of job runtime events as one int, where each constant is a distinct bit, so events
 * combine with OR and are tested, added and removed as masks.
 */
package com.allelia.jscheduler.common;

public class JobRTEvents
{
  public static final int EVENT_JOB_START = 0x1;

  public static final int EVENT_JOB_FINISH = 0x2;

  public static final int EVENT_JOB_FAILS = 0x4;

  public static final int EVENT_FILE_NOT_FOUND = 0x8;

  public static final int EVENT_LATER_JOB_START = 0x10;

  private int eventMask = 0;

  public JobRTEvents()
  {
  }

  public boolean isEventRegistered(int eventMask)
  {
    // True when any one of the given bits is registered, not only when all of them are.
    return (this.eventMask & eventMask) != 0;
  }

  public void registerEvent(int eventMask)
  {
    this.eventMask |= eventMask;
  }

  public void unregisterEvent(int eventMask)
  {
    int registeredMask = this.eventMask & eventMask;

    // Subtracting only the bits already set clears exactly those bits, e.g. 0x5 - (0x5 & 0x6) =
    // 0x1, so unregistering an absent event changes nothing.
    this.eventMask -= registeredMask;
  }

}
