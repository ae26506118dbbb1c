package com.allelia.jscheduler.business.importers.cron;

/**
 * Represents parsing exceptions due to incorrect crontab entries.
 */
final class CrontabParsingException extends Exception
{

  CrontabParsingException(String message)
  {
    super(message);
  }

  CrontabParsingException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Used for number overflow; the message becomes the cause's toString.
   */
  CrontabParsingException(Throwable cause)
  {
    super(cause);
  }
}
