/*
 * Wraps a COM mail object through Jawin so Java code can send messages by late-bound name
 * dispatch. Loading the class registers it as the proxy for its interface id. Each method forwards
 * its StringRef arguments in COM parameter order, with an argument count equal to the array
 * length.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.StringRef;

public class _Mail
  extends DispatchPtr
{
  public static final GUID proxyIID = new GUID("{E71CDCE7-5332-495C-8C74-380C4A7283EF}");
  
  public static final int iidToken;
  
  static
  {
    iidToken = IdentityManager.registerProxy(proxyIID, _Mail.class);
  }
  
  public int getTypeInfoToken()
  {
    return 0;
  }
  
  public int getGuidToken()
  {
    return iidToken;
  }
  
  public _Mail()
    throws COMException
  {}
  
  public _Mail(String webAddress)
    throws COMException
  {
    super(webAddress);
  }
  
  public _Mail(IUnknown fromMe)
    throws COMException
  {
    super(fromMe);
  }
  
  public _Mail(GUID iid)
    throws COMException
  {
    super(iid);
  }
  
  public void Send(StringRef recipientEmailAddr, StringRef mailSubject, StringRef mailBody, StringRef senderEmailAddr, StringRef senderName)
    throws COMException
  {
    // Neither send method returns a value, so a failure reaches the caller only as a COMException.
    invokeN("Send", new Object[] { recipientEmailAddr, mailSubject, mailBody, senderEmailAddr, senderName }, 5);
  }
  
  public void SendWithAttachment(StringRef recipientEmailAddr, StringRef mailSubject, StringRef mailBody, StringRef senderEmailAddr, StringRef senderName, StringRef attachFile)
    throws COMException
  {
    // Same argument order as Send, with the attachment path added as a sixth argument.
    invokeN("SendWithAttachment", new Object[] { recipientEmailAddr, mailSubject, mailBody, senderEmailAddr, senderName, attachFile }, 6);
  }
}
