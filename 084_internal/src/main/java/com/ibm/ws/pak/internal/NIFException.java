package com.ibm.ws.pak.internal;

/**
 * Checked exception of the install engine and its plug-ins.
 */
public class NIFException extends Exception
{
  private static final long serialVersionUID = 1L;

  public NIFException(String sMessage)
  {
    super(sMessage);
  }

  public NIFException(Throwable throwableCause)
  {
    super(throwableCause.getMessage(), throwableCause);
  }

  /**
   * The message is taken from throwableMessage and the cause is throwableCause.
   */
  public NIFException(Throwable throwableMessage, Throwable throwableCause)
  {
    super(throwableMessage.getMessage(), throwableCause);
  }
}
