/*
 * Turns calls on a remote scheduler object into request and reply messages, one Java method per
 * remote operation, plus a local text splitter. Each method builds a JDPB_Request with the
 * inherited connection's session id, writes headers, thread token, instance id, method name,
 * signature string and argument count, then each argument in parameter order. It sends the request
 * and fetches the reply matching its sequence number. Reply type 132 yields the Integer result and
 * refills any holder arguments in the order they were written; type 129 makes the method throw the
 * error read from the reply. getLasterror reads a property rather than calling a method, and
 * gettoken splits holder text without contacting the server.
 */
package com.allelia.scheduler;

import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.JDPB_Connection;
import com.sybase.dpb.JDPB_Instance;
import com.sybase.dpb.JDPB_Reply;
import com.sybase.dpb.JDPB_Request;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.SessionConstants;
import com.sybase.dpb.StringHolder;

/**
* Client proxy for the remote jdpb_24x7 scheduler object.
*/
public class jdpb_24x7 extends JDPB_Instance implements SessionConstants {

public static final int SECURITY_OFF = 0;
public static final int ROLE_ADMIN = 1;
public static final int ROLE_STANDARD = 2;
public static final int ROLE_RESTRICTED = 3;
public static final int ROLE_GUEST = 4;

public static final int RC_ERROR = 2;
public static final int RC_WARNING = 1;
public static final int RC_INFO = 0;

/**
* Constructor for jdpb_24x7 
* @param connection a JDPB connection.
*/
public jdpb_24x7(JDPB_Connection connection) {
// Passes the connection and the fixed name jdpb_24x7 to JDPB_Instance. The methods below never
// declare their own connection or object id; they use the inherited con and id fields.
super(connection, "jdpb_24x7");
}

/**
* Property constructor for subclasses of jdpb_24x7
* @param connection a JDPB connection.
*/
protected jdpb_24x7(JDPB_Connection connection, String className) {
// Lets a subclass pass another class name to JDPB_Instance while keeping every wrapper below.
// Those wrappers write the inherited id into each request, not a class name, so the name matters
// only to the superclass.
super(connection, className);
}

/**
* This property contains last error message
*/
public String getLasterror() throws RemoteException
{
// A property read, not a method call: the request carries a property name and a type name instead
// of a signature string and argument count, and no arguments follow.
String propertyName = "lasterror";
String propertyType = "string";
String tmpResult=null;

JDPB_Request request = new JDPB_Request(con.getSessionID());

request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
// Session header value 8 appears only in this property read; every method call below passes 6 at
// this step.
request.setDpbSessionHeader(8);
request.writeHeaders();
// writeGetProperty receives the instance id itself, so unlike the method calls there is no
// separate writeThreadToken or writeInstanceID step.
request.writeGetProperty(id, propertyName, propertyType);
// The sequence number is taken before sending and handed to getReply, so the reply read back is
// the one paired with this request rather than any other reply on the connection.
int seqNo = request.getSeqNumber();
con.sendMessage(request);
JDPB_Reply reply = con.getReply(seqNo);
// A 132 reply carries the property value, which is cast to String; a value of another type in that
// position would end the call with a ClassCastException.
if (reply.getMsgType() == 132) {
tmpResult = (String)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
// A 129 reply is an error reply: its contents are read and thrown, so the caller gets an exception
// instead of a null value.
throw reply.readRuntimeErrorReply();
}
// For any reply type other than 132 or 129 the value stays null, so a null return does not tell
// the caller which case occurred.
return tmpResult;
}
/**
* Calls the remote test method.
*/
public Integer test(Integer inValue) throws RemoteException
{
// The smallest complete method call: one Integer goes out and one Integer comes back, using
// exactly the request layout every later method repeats with different arguments.
String methodName = "test";
// Every signature string in the class starts with L, followed by one letter per argument in
// parameter order that matches its written type code: L where an Integer is written with code 2, S
// for a String with code 6, B for a Boolean with code 7. Here the single L stands for inValue.
String methodParams = "LL";
// argCount equals the number of values written after writeMethodInfo: here one writeSimpleValue
// follows. A holder later in the class counts as one argument even though its signature letter
// pair is two characters.
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
// Method calls pass 6 here, where the property read in getLasterror passes 8.
request.setDpbSessionHeader(6);
request.writeHeaders();
// Within every method call the thread token is written after writeHeaders and before the instance
// id, and writeMethodInfo comes only after both.
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// The Integer is written with type code 2. Throughout the class, Strings use 6 and Booleans use 7.
request.writeSimpleValue(inValue, (byte)2);
con.sendMessage(request);
// Here getSeqNumber is read after sendMessage, whereas getLasterror reads it before. Both pass the
// request's own number to getReply.
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
// Stays null unless the reply type was 132. A 129 reply never gets here because it throws.
return tmpResult;
}
/**
* This command is used to add an agent profile.
*/
public Integer addagentprofile(String name, String agentaddress, String user, String password, String description) throws RemoteException
{
// Five String arguments give argCount 5 and the signature LSSSSS: the leading L, then one S for
// each of name, agentaddress, user, password and description.
String methodName = "addagentprofile";
String methodParams = "LSSSSS";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// The five Strings go out in parameter order. Reordering these writes would send each value in
// another position while the signature string stays the same.
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(agentaddress, (byte)6);
request.writeSimpleValue(user, (byte)6);
request.writeSimpleValue(password, (byte)6);
request.writeSimpleValue(description, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
// The Integer returned is whatever the server placed in the reply. This method passes it through
// without interpreting it, and no holder is involved.
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to add a database profile.
*/
public Integer adddatabaseprofile(String name, String servername, String user, String password, Boolean trusted, String database, String description) throws RemoteException
{
// Seven arguments give LSSSSBSS. After the leading L, the B sits in fifth argument position, where
// trusted is written. The three Strings that follow it fill the last three positions.
String methodName = "adddatabaseprofile";
String methodParams = "LSSSSBSS";
int argCount = 7;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(servername, (byte)6);
request.writeSimpleValue(user, (byte)6);
request.writeSimpleValue(password, (byte)6);
// trusted is the only value in this call written with type code 7, the code used for every Boolean
// in the class. Moving this line would put the Boolean out of step with the B in the signature.
request.writeSimpleValue(trusted, (byte)7);
request.writeSimpleValue(database, (byte)6);
request.writeSimpleValue(description, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
// As in every wrapper, the result is null only when the reply type was neither 132 nor 129.
return tmpResult;
}
/**
* This command is used to add a holiday to calendar.
*/
public Integer addholiday(Integer calendarid, Integer month, Integer day, String holiday) throws RemoteException
{
// Three Integers and one String give LLLLS: the leading L, then L for calendarid, month and day,
// and S for the holiday text.
String methodName = "addholiday";
String methodParams = "LLLLS";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// calendarid, month and day are sent exactly as given, with no range check on this side. For
// example, month 13 or day 0 reaches the server unchanged.
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(month, (byte)2);
request.writeSimpleValue(day, (byte)2);
// The holiday text is the only String here and is written last, matching the final S of the
// signature.
request.writeSimpleValue(holiday, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to close a session with 24x7 server.
*/
public Integer closesession() throws RemoteException
{
// With no arguments argCount is 0 and the signature is the bare L, so nothing is written after
// writeMethodInfo.
String methodName = "closesession";
String methodParams = "L";
int argCount = 0;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
// The reply is handled like any other call. The session state held by the connection is not
// touched on this side: con keeps its session id after the call.
request.writeMethodInfo(methodName, methodParams, (short)argCount);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete an agent profile.
*/
public Integer deleteagentprofile(String name) throws RemoteException
{
// One String gives argCount 1 and the signature LS. The same shape recurs in
// deletedatabaseprofile, deletejob, disablejob, enablejob, getjobstatus, createjob and several
// others below, which differ only in the method name written.
String methodName = "deleteagentprofile";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// A null name is handed to writeSimpleValue as is; this method adds no check of its own.
request.writeSimpleValue(name, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a database profile.
*/
public Integer deletedatabaseprofile(String name) throws RemoteException
{
// Same layout as deleteagentprofile. Only the method name written by writeMethodInfo differs, so
// the server tells the two calls apart by that name alone.
String methodName = "deletedatabaseprofile";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a holiday from calendar.
*/
public Integer deleteholiday(Integer calendarid, Integer month, Integer day) throws RemoteException
{
// Three Integers give LLLL with argCount 3. Unlike addholiday, no holiday text is sent: only
// calendarid, month and day go out.
String methodName = "deleteholiday";
String methodParams = "LLLL";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(month, (byte)2);
// day is the last value written, matching the final L. Dropping any of the three writes would
// leave fewer values than argCount 3 announces.
request.writeSimpleValue(day, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a job from 24x7 server.
*/
public Integer deletejob(String jobname) throws RemoteException
{
// One String, LS. The job is named by text here; killjob, holdjob and releasejob further down take
// an Integer id instead.
String methodName = "deletejob";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to disable a job.
*/
public Integer disablejob(String jobname) throws RemoteException
{
// Same one-String layout as deletejob. Only the method name sent differs.
String methodName = "disablejob";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to enable a job.
*/
public Integer enablejob(String jobname) throws RemoteException
{
// Mirror of disablejob with a different method name written into the request. The Integer result
// is passed through unchanged.
String methodName = "enablejob";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the list of agent profiles.
*/
public Integer getagentlist(StringHolder result, Boolean detail) throws RemoteException
{
// The first method with an output parameter. The R before S marks the StringHolder as a reference
// argument, so LRSB reads as the leading L, then RS for result, then B for detail. argCount is 2
// because the holder counts once.
String methodName = "getagentlist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// The String holder flag value 3134 is stored on the caller's own holder and then read back for
// writeRefArg. The holder keeps these flags after the call, whatever the reply turns out to be.
result.setDataFlags((short)3134);
// The holder's current value is sent along with its flags, so text the caller left in it also
// travels to the server. A null holder makes setDataFlags fail with a NullPointerException before
// anything is sent.
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
// detail is written after the holder because it comes after it in the parameter list. Writes
// follow parameter order strictly, reference arguments included.
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
// The reply is consumed in sequence: first the Integer return value, then the count of reference
// arguments, then one value per reference argument.
tmpResult = (Integer)reply.readSimpleValue();
// Exactly one reference argument is expected back. Any other count causes the error reply to be
// read and thrown, and the holder keeps the value it had before the call.
if (reply.readNumberOfRefArgs() == 1) {
// The returned value is cast to String and replaces the holder's contents. This is the only place
// the holder's value changes.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
// After a 132 reply both the return value and the holder are updated. For a reply type other than
// 132 or 129, neither changes and null is returned.
return tmpResult;
}
/**
* This command is used to obtain a list of database profiles.
*/
public Integer getdatabaselist(StringHolder result, Boolean detail) throws RemoteException
{
// Same holder-and-Boolean layout and checks as getagentlist, LRSB. Only the method name differs.
String methodName = "getdatabaselist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// Reuses 3134, the flag value given to every StringHolder reference argument in the class.
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Filled only when the reply carries exactly one reference argument. Otherwise the error reply is
// thrown first.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the definition of a job.
*/
public Integer getjobdefinition(String name, StringHolder result, Boolean detail) throws RemoteException
{
// The name precedes the holder, giving LSRSB: S for name, RS for result, B for detail. argCount 3
// counts the holder once.
String methodName = "getjobdefinition";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
// The holder's existing value is sent too, so a caller reusing one holder across calls sends its
// previous contents back to the server.
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Overwrites the holder with the returned text. A 132 reply with a reference-argument count other
// than 1 throws instead.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the status of a job.
*/
public Integer getjobstatus(String jobname) throws RemoteException
{
// The status comes back only as the Integer return value. No holder is involved, so a null return
// means the reply type was neither 132 nor 129.
String methodName = "getjobstatus";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to create a new job.
*/
public Integer createjob(String jobname) throws RemoteException
{
// One String, LS. The job name is the only value sent, and the server's Integer result is returned
// unchanged.
String methodName = "createjob";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to change the folder that a job belongs to.
*/
public Integer changefolder(String joboldname, String jobnewname) throws RemoteException
{
// Two Strings give LSS. joboldname is written before jobnewname, so swapping the arguments at a
// call site swaps their roles on the wire.
String methodName = "changefolder";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(joboldname, (byte)6);
request.writeSimpleValue(jobnewname, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to create a new folder.
*/
public Integer createfolder(String newparentfolder, String foldername, IntegerHolder newid) throws RemoteException
{
// Two Strings then an Integer holder give LSSRL. argCount is 3, and RL marks the Integer reference
// argument.
String methodName = "createfolder";
String methodParams = "LSSRL";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(newparentfolder, (byte)6);
request.writeSimpleValue(foldername, (byte)6);
// Integer holders get flag value 7230, where String holders get 3134. Both are stored on the
// caller's holder before being read back for writeRefArg.
newid.setDataFlags((short)7230);
// Written with type code 2, as for plain Integers, and the holder's current value goes out with
// it.
request.writeRefArg(newid.getValue(), (byte)2, newid.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The returned value is cast to Integer and stored in newid. A 132 reply with any other
// reference-argument count throws, and newid keeps its old value.
newid.setValue((Integer)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a folder.
*/
public Integer deletefolder(String foldername) throws RemoteException
{
// One String, LS. The folder name is sent as given, and the result is the server's Integer.
String methodName = "deletefolder";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(foldername, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to set the value of a global variable.
*/
public Integer setglobalvariable(String name, String value) throws RemoteException
{
// Name then value give LSS. Both are plain Strings, so a numeric value has to be turned into text
// by the caller.
String methodName = "setglobalvariable";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
// The value is written second. A null value is passed to writeSimpleValue unchanged; this method
// makes no check.
request.writeSimpleValue(value, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to change a job property.
*/
public Integer setjobproperty(String jobname, String property, String value) throws RemoteException
{
// Three Strings give LSSS: job name, property name and new value, written in that order.
String methodName = "setjobproperty";
String methodParams = "LSSS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
request.writeSimpleValue(property, (byte)6);
request.writeSimpleValue(value, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to change a folder property.
*/
public Integer setfolderproperty(String foldername, String property, String value) throws RemoteException
{
// Same three-String layout as setjobproperty. Only the method name written into the request
// differs.
String methodName = "setfolderproperty";
String methodParams = "LSSS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(foldername, (byte)6);
request.writeSimpleValue(property, (byte)6);
request.writeSimpleValue(value, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the value of a folder property.
*/
public Integer getfolderproperty(String name, String property, StringHolder overriding) throws RemoteException
{
// Two Strings then a String holder give LSSRS. The holder is last, so it is the only value in the
// reply after the return value.
String methodName = "getfolderproperty";
String methodParams = "LSSRS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(property, (byte)6);
// The holder named overriding is both sent, with its current value, and refilled from the reply.
overriding.setDataFlags((short)3134);
request.writeRefArg(overriding.getValue(), (byte)6, overriding.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Updated only on a 132 reply carrying exactly one reference argument.
overriding.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to protect the definition of a job.
*/
public Integer protectjob(String name, String password, StringHolder definition) throws RemoteException
{
// Name and password go out as plain Strings, then the definition holder as RS, giving LSSRS with
// argCount 3.
String methodName = "protectjob";
String methodParams = "LSSRS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(password, (byte)6);
definition.setDataFlags((short)3134);
// The definition holder's current text is sent with the request. It is then replaced by whatever
// single value the server returns.
request.writeRefArg(definition.getValue(), (byte)6, definition.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// When the reference-argument count is not 1, the error reply is thrown and definition keeps the
// text the caller supplied.
definition.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to unprotect the definition of a job.
*/
public Integer unprotectjob(String name, StringHolder definition) throws RemoteException
{
// One String then a holder give LSRS. Compared with protectjob, no password is written, so
// argCount drops to 2.
String methodName = "unprotectjob";
String methodParams = "LSRS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
definition.setDataFlags((short)3134);
// The holder is written last, matching the trailing RS of the signature.
request.writeRefArg(definition.getValue(), (byte)6, definition.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
definition.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the value of a global variable.
*/
public Integer getglobalvariable(String name, StringHolder value) throws RemoteException
{
// The variable name goes out as a String, and the value comes back through the holder, giving
// LSRS.
String methodName = "getglobalvariable";
String methodParams = "LSRS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
value.setDataFlags((short)3134);
request.writeRefArg(value.getValue(), (byte)6, value.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Replaces the holder's text with the variable's value from the reply. getglobalvariable never
// changes the value held on the server side by itself.
value.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain a list of holidays included in a calendar.
*/
public Integer getholidays(Integer calendarid, StringHolder result, Boolean detail) throws RemoteException
{
// An Integer, then a holder, then a Boolean give LLRSB: L for calendarid, RS for result, B for
// detail.
String methodName = "getholidays";
String methodParams = "LLRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// calendarid goes out with type code 2 before the holder, because parameter order fixes write
// order.
request.writeSimpleValue(calendarid, (byte)2);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the value of a job property.
*/
public Integer getjobproperty(String name, String property, StringHolder overriding) throws RemoteException
{
// Same layout as getfolderproperty, LSSRS, with the job name in first position.
String methodName = "getjobproperty";
String methodParams = "LSSRS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(property, (byte)6);
overriding.setDataFlags((short)3134);
request.writeRefArg(overriding.getValue(), (byte)6, overriding.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The overriding holder is updated only when exactly one reference argument comes back.
overriding.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command logs an event message.
*/
public Integer logmessage(Integer severity, String source, Integer messageid, String message, Boolean iserror) throws RemoteException
{
// Mixed types give LLSLSB: L severity, S source, L messageid, S message, B iserror. Each write
// below uses the type code matching its letter.
String methodName = "logmessage";
String methodParams = "LLSLSB";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// The writes alternate Integer and String codes exactly as the signature does. Changing one
// parameter's type would mean changing both its code here and its letter in the signature.
request.writeSimpleValue(severity, (byte)2);
request.writeSimpleValue(source, (byte)6);
request.writeSimpleValue(messageid, (byte)2);
request.writeSimpleValue(message, (byte)6);
request.writeSimpleValue(iserror, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command gets the list of jobs using a filter.
*/
public Integer getjoblistex(StringHolder result, Boolean detail, String filter) throws RemoteException
{
// Holder, Boolean, then String give LRSBS. filter comes after detail, so it is the last value
// written.
String methodName = "getjoblistex";
String methodParams = "LRSBS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
// filter is written after the holder and the Boolean, mirroring the parameter list rather than
// grouping input values first.
request.writeSimpleValue(filter, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command gets the list of folders.
*/
public Integer getfolderlist(StringHolder result, Boolean detailed) throws RemoteException
{
// Same LRSB layout as getagentlist. The Boolean parameter here is named detailed, but it is
// written the same way with code 7.
String methodName = "getfolderlist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detailed, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command gets the log of a job.
*/
public Integer getjoblog(String name, StringHolder result, Boolean detailed) throws RemoteException
{
// Name, holder and Boolean give LSRSB with argCount 3, the same layout as getjobdefinition.
String methodName = "getjoblog";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detailed, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The log text replaces the holder's contents only when one reference argument is returned.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command runs a script.
*/
public Integer runscript(String name) throws RemoteException
{
// One String, LS. The script is identified only by the name sent, and the Integer result is passed
// through.
String methodName = "runscript";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command runs a shell command.
*/
public Integer runshellcommand(String command, String arguments, Boolean wait, Integer waittime) throws RemoteException
{
// Two Strings, a Boolean and an Integer give LSSBL with argCount 4.
String methodName = "runshellcommand";
String methodParams = "LSSBL";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(command, (byte)6);
request.writeSimpleValue(arguments, (byte)6);
// wait is written with the Boolean code 7 and waittime with the Integer code 2, in parameter
// order. This method returns only after getReply hands back the reply.
request.writeSimpleValue(wait, (byte)7);
request.writeSimpleValue(waittime, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command runs a job.
*/
public Integer runjob(String name, Boolean runsuccessors) throws RemoteException
{
// Name then Boolean give LSB. runsuccessors is the only flag sent with the job name.
String methodName = "runjob";
String methodParams = "LSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(runsuccessors, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to open a user session in 24x7 server.
* A banner is printed when the last argument is empty.
*/
public Integer opensession(String username, String userpassword, String address,String domain) throws RemoteException
{
// domain is dereferenced before anything else, so a null domain ends the call with a
// NullPointerException and no request is sent. An empty string only triggers the printed banner,
// and the call carries on either way.
if(domain.equals(""))
{
// The banner goes to standard output on every call made with an empty domain, not just the first.
System.out.println("\n******************************************************");
System.out.println("* Copyright (C) 2000-2009 Acme Scheduling Works, Ltd.*");
System.out.println("******************************************************");
System.out.println("* 24x7 Scheduler Java API v4.3.                      *");
System.out.println("******************************************************");
System.out.println("* Unauthorized use or distribution of this program   *");
System.out.println("* may result in severe civil and criminal penalties, *");
System.out.println("* and will be prosecuted to the maximum extent       *");
System.out.println("* possible under the law.                            *");
System.out.println("******************************************************\n");
}
// Four Strings give LSSSS with argCount 4. The banner check above has no effect on what is sent.
String methodName = "opensession";
String methodParams = "LSSSS";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(username, (byte)6);
request.writeSimpleValue(userpassword, (byte)6);
request.writeSimpleValue(address, (byte)6);
// domain is sent even when it is the empty string that triggered the banner.
request.writeSimpleValue(domain, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
// The Integer from the reply is returned as is. The connection's session id, read at request
// construction, is not updated here.
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command obtains the definition of a template through the result parameter.
*/
public Integer gettemplate(String name, StringHolder result) throws RemoteException
{
// Name then a String holder give LSRS. The template definition arrives through the holder, not the
// return value.
String methodName = "gettemplate";
String methodParams = "LSRS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Set only on a 132 reply with one reference argument. Otherwise the error reply is thrown and
// result is left as it was.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command returns the catalog of templates.
*/
public Integer gettemplatecatalog(StringHolder result) throws RemoteException
{
// The holder is the only argument, so the signature is LRS and argCount is 1. Nothing precedes the
// holder in the writes.
String methodName = "gettemplatecatalog";
String methodParams = "LRS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
// The holder's current text goes out as the sole argument value.
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the role of a user.
*/
public Integer getuserrole(String user) throws RemoteException
{
// One String, LS. The role comes back as the Integer return value, not through a holder.
String methodName = "getuserrole";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(user, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command gets the list of jobs.
*/
public Integer getjoblist(StringHolder result, Boolean detail) throws RemoteException
{
// Same LRSB layout as getjoblistex without the trailing filter String, so argCount is 2 rather
// than 3.
String methodName = "getjoblist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The list text replaces the holder's contents only when exactly one reference argument is
// returned.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the status report of a job.
*/
public Integer getstatusreport(String name) throws RemoteException
{
// One String, LS. Despite the report wording, only an Integer comes back: there is no holder to
// receive text.
String methodName = "getstatusreport";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command sets the definition of a template.
*/
public Integer settemplate(String name, String definition) throws RemoteException
{
// Name then definition give LSS. The definition is sent as one String, whatever its length.
String methodName = "settemplate";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(definition, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get an extended property of a job definition.
*/
public Integer getjobpropertyex(String name, String property, StringHolder overriding) throws RemoteException
{
// Same LSSRS layout as getjobproperty. The only difference on the wire is the method name
// getjobpropertyex.
String methodName = "getjobpropertyex";
String methodParams = "LSSRS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(property, (byte)6);
overriding.setDataFlags((short)3134);
request.writeRefArg(overriding.getValue(), (byte)6, overriding.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The holder is filled from the single returned reference argument, as in getjobproperty.
overriding.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to change an extended property of a job.
*/
public Integer setjobpropertyex(String jobname, String property, String value) throws RemoteException
{
// Same three-String layout as setjobproperty, LSSS, with its own method name.
String methodName = "setjobpropertyex";
String methodParams = "LSSS";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobname, (byte)6);
request.writeSimpleValue(property, (byte)6);
request.writeSimpleValue(value, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to update an existing job definition.
*/
public Integer updatejob(String name, String newvalue) throws RemoteException
{
// Name then newvalue give LSS. The whole new definition travels as the second String.
String methodName = "updatejob";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(newvalue, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to add a template.
*/
public Integer addtemplate(String name, String description, String type, String definition) throws RemoteException
{
// Four Strings give LSSSS: name, description, type and definition, written in that order.
String methodName = "addtemplate";
String methodParams = "LSSSS";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(description, (byte)6);
request.writeSimpleValue(type, (byte)6);
request.writeSimpleValue(definition, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a template.
*/
public Integer deletetemplate(String name, String cross, Boolean forall) throws RemoteException
{
// Two Strings then a Boolean give LSSB. forall is the last value and the only one written with
// code 7.
String methodName = "deletetemplate";
String methodParams = "LSSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(cross, (byte)6);
request.writeSimpleValue(forall, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to set template data of a job.
*/
public Integer setjobtemplatedata(String name, String template, String item, String value) throws RemoteException
{
// Four Strings give LSSSS. The job name, template, item and value are written in parameter order.
String methodName = "setjobtemplatedata";
String methodParams = "LSSSS";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(template, (byte)6);
request.writeSimpleValue(item, (byte)6);
request.writeSimpleValue(value, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the template, definition and template data of a job.
*/
public Integer getjobtemplatedata(String name, StringHolder template, StringHolder definition, StringHolder result) throws RemoteException
{
// One String then three String holders give LSRSRSRS. argCount is 4, counting each holder once.
String methodName = "getjobtemplatedata";
String methodParams = "LSRSRSRS";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
// Each holder gets the String flag value 3134 and is written in parameter order: template,
// definition, result.
template.setDataFlags((short)3134);
request.writeRefArg(template.getValue(), (byte)6, template.getDataFlags(), null);
definition.setDataFlags((short)3134);
request.writeRefArg(definition.getValue(), (byte)6, definition.getDataFlags(), null);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
// Exactly three reference arguments are expected back. With any other count the error reply is
// thrown and none of the three holders change.
if (reply.readNumberOfRefArgs() == 3) {
// The three values are read back in the order the holders were written. Changing that write order
// would put each value into the wrong holder.
template.setValue((String)reply.readSimpleValue());
definition.setValue((String)reply.readSimpleValue());
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to modify an agent profile.
*/
public Integer updateagentprofile(String name, String agentaddress, String user, String password, String description) throws RemoteException
{
// Same five-String LSSSSS layout as addagentprofile. Only the method name differs, so the argument
// order must stay identical.
String methodName = "updateagentprofile";
String methodParams = "LSSSSS";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(agentaddress, (byte)6);
request.writeSimpleValue(user, (byte)6);
request.writeSimpleValue(password, (byte)6);
request.writeSimpleValue(description, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to update a database profile.
*/
public Integer updatedatabaseprofile(String name, String servername, String user, String password, Boolean trusted, String database, String description) throws RemoteException
{
// Same LSSSSBSS layout as adddatabaseprofile, with trusted again in the fifth position as the only
// Boolean.
String methodName = "updatedatabaseprofile";
String methodParams = "LSSSSBSS";
int argCount = 7;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(servername, (byte)6);
request.writeSimpleValue(user, (byte)6);
request.writeSimpleValue(password, (byte)6);
// trusted is written with code 7 between the password and the database name, matching the B in the
// signature.
request.writeSimpleValue(trusted, (byte)7);
request.writeSimpleValue(database, (byte)6);
request.writeSimpleValue(description, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command modifies a queue.
*/
public Integer updatejobqueue(String name, Integer slots) throws RemoteException
{
// Name then an Integer give LSL. slots is written with the Integer code 2.
String methodName = "updatejobqueue";
String methodParams = "LSL";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(slots, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command adds a queue.
*/
public Integer addjobqueue(String name, Integer slots) throws RemoteException
{
// Same LSL layout as updatejobqueue. The server distinguishes the two calls only by the method
// name.
String methodName = "addjobqueue";
String methodParams = "LSL";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(slots, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command deletes a queue.
*/
public Integer deletejobqueue(String name) throws RemoteException
{
// One String, LS. Only the queue name is sent.
String methodName = "deletejobqueue";
String methodParams = "LS";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain information of a monitor.
*/
public Integer getmonitor(Integer monitorid, StringHolder result, Boolean detail) throws RemoteException
{
// An Integer id, a holder and a Boolean give LLRSB, the same shape as getholidays.
String methodName = "getmonitor";
String methodParams = "LLRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(monitorid, (byte)2);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Replaced only when exactly one reference argument is returned.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the forecast.
*/
public Integer getforecast(StringHolder result, Boolean returnDetails) throws RemoteException
{
// Holder then Boolean give LRSB. returnDetails is written after the holder, following the
// parameter list.
String methodName = "getforecast";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(returnDetails, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The forecast text arrives through the holder; the return value is read before it.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain monitor information of a queue.
*/
public Integer getjobqueuemonitor(String name, StringHolder result, Boolean detail) throws RemoteException
{
// Name, holder and Boolean give LSRSB with argCount 3.
String methodName = "getjobqueuemonitor";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the list of queues.
*/
public Integer getjobqueuelist(StringHolder result, Boolean details) throws RemoteException
{
// Same LRSB layout as the other list calls. details is written with code 7 after the holder.
String methodName = "getjobqueuelist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(details, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command executes a script and returns its result through the result parameter.
*/
public Integer utilrunscript(String script, StringHolder result) throws RemoteException
{
// Script text then a holder give LSRS. The script's output comes back through result, while the
// Integer return value is read first.
String methodName = "utilrunscript";
String methodParams = "LSRS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(script, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Set only when exactly one reference argument is returned. Otherwise the error reply is thrown
// and result keeps the value it was sent with.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* Returns the text before the first occurrence of the delimiter and leaves
* the text after it in the holder. Without a delimiter the whole text is
* returned and the holder is emptied.
*/
public String gettoken(StringHolder str, String tokens) {
// Purely local: no request is built. The function reads and rewrites the holder's text, and
// tmpresult stays empty when the delimiter sits at the very start.
String tmpresult="";
// A holder whose value is null makes indexOf below throw a NullPointerException, and a non-String
// value fails this cast.
String prevstr=(String)str.getValue();
// Finds only the first occurrence. For text "a,b,c" with delimiter "," the position is 1.
int pos=prevstr.indexOf(tokens);
// Without the delimiter, the whole text is returned and the holder is emptied. So "abc" with ","
// returns "abc" and leaves "". Repeated calls on an empty holder keep returning "".
if(pos==-1) {
str.setValue("");
return prevstr;
}
// With "a,b,c" and ",", pos is 1: the holder becomes "b,c" and "a" is returned. A second call
// gives "b" and leaves "c"; a third finds no delimiter and returns "c".
if(pos>0)
{
// Skips exactly one character past pos, which removes a one-character delimiter such as ",".
str.setValue(prevstr.substring(pos+1));
tmpresult=prevstr.substring(0,pos);
}
else
{
// The delimiter is at position 0, for example ",x" with ",": the holder becomes "x" and the empty
// string is returned, so an empty token can come back while text remains.
str.setValue(prevstr.substring(pos+1));
}
return tmpresult;
}
/**
* This command is used to get the size of a queue.
*/
public Integer getjobqueuesize(String name, IntegerHolder result) throws RemoteException
{
// Name then an Integer holder give LSRL. The queue size comes back through result, with the
// Integer flag value 7230.
String methodName = "getjobqueuesize";
String methodParams = "LSRL";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)7230);
// The holder's current Integer is sent with type code 2, as for any Integer reference argument.
request.writeRefArg(result.getValue(), (byte)2, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Cast to Integer and stored only when exactly one reference argument is returned.
result.setValue((Integer)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain information for an agent profile as a single string.
*/
public Integer getagentprofileex(String name, StringHolder result, Boolean property) throws RemoteException
{
// Name, holder and Boolean give LSRSB. The Boolean parameter named property is written with code 7
// after the holder.
String methodName = "getagentprofileex";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(property, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The whole profile arrives as one String in the holder, updated only for a single returned
// reference argument.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the host, user, password and description of an agent profile.
*/
public Integer getagentprofile(String name, StringHolder host, StringHolder user, StringHolder password, StringHolder description) throws RemoteException
{
// One String then four String holders give LSRSRSRSRS with argCount 5.
String methodName = "getagentprofile";
String methodParams = "LSRSRSRSRS";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
// Each of the four holders is flagged with 3134 and written in parameter order: host, user,
// password, description.
host.setDataFlags((short)3134);
request.writeRefArg(host.getValue(), (byte)6, host.getDataFlags(), null);
user.setDataFlags((short)3134);
request.writeRefArg(user.getValue(), (byte)6, user.getDataFlags(), null);
password.setDataFlags((short)3134);
request.writeRefArg(password.getValue(), (byte)6, password.getDataFlags(), null);
description.setDataFlags((short)3134);
request.writeRefArg(description.getValue(), (byte)6, description.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
// Exactly four reference arguments are expected. Any other count throws the error reply before any
// holder is touched.
if (reply.readNumberOfRefArgs() == 4) {
// The values are read back in the same order the holders were written, so host receives the first
// and description the last.
host.setValue((String)reply.readSimpleValue());
user.setValue((String)reply.readSimpleValue());
password.setValue((String)reply.readSimpleValue());
description.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain information for a database profile as a single string.
*/
public Integer getdatabaseprofileex(String name, StringHolder result, Boolean property) throws RemoteException
{
// Same LSRSB layout as getagentprofileex. Only the method name differs.
String methodName = "getdatabaseprofileex";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(property, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the properties of a database profile.
*/
public Integer getdatabaseprofile(String name, StringHolder server, StringHolder user, StringHolder password, BooleanHolder ntauth, StringHolder database, StringHolder description) throws RemoteException
{
// One String, five String holders and one Boolean holder give LSRSRSRSRBRSRS. The RB pair sits in
// fourth holder position, where ntauth is written.
String methodName = "getdatabaseprofile";
String methodParams = "LSRSRSRSRBRSRS";
int argCount = 7;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
server.setDataFlags((short)3134);
request.writeRefArg(server.getValue(), (byte)6, server.getDataFlags(), null);
user.setDataFlags((short)3134);
request.writeRefArg(user.getValue(), (byte)6, user.getDataFlags(), null);
password.setDataFlags((short)3134);
request.writeRefArg(password.getValue(), (byte)6, password.getDataFlags(), null);
// The Boolean holder gets flag value 1086, distinct from 3134 for String holders and 7230 for
// Integer holders, and is written with code 7.
ntauth.setDataFlags((short)1086);
request.writeRefArg(ntauth.getValue(), (byte)7, ntauth.getDataFlags(), null);
database.setDataFlags((short)3134);
request.writeRefArg(database.getValue(), (byte)6, database.getDataFlags(), null);
description.setDataFlags((short)3134);
request.writeRefArg(description.getValue(), (byte)6, description.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
// Exactly six reference arguments are expected back, one per holder. Any other count throws before
// any holder is updated.
if (reply.readNumberOfRefArgs() == 6) {
server.setValue((String)reply.readSimpleValue());
user.setValue((String)reply.readSimpleValue());
password.setValue((String)reply.readSimpleValue());
// The fourth returned value is cast to Boolean. The reads must keep the same order as the writes
// above, or a String would be cast to Boolean and fail.
ntauth.setValue((Boolean)reply.readSimpleValue());
database.setValue((String)reply.readSimpleValue());
description.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the process list.
*/
public Integer getprocesslist(StringHolder result, Boolean detailed) throws RemoteException
{
// Holder then Boolean give LRSB, the same shape as the other list calls.
String methodName = "getprocesslist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detailed, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to receive the event log.
*/
public Integer geteventlog(String source, Integer count, StringHolder result, Boolean detail) throws RemoteException
{
// String, Integer, holder, Boolean give LSLRSB. count is written with code 2 before the holder.
String methodName = "geteventlog";
String methodParams = "LSLRSB";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(source, (byte)6);
request.writeSimpleValue(count, (byte)2);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The event log text arrives through the holder only when exactly one reference argument is
// returned.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command restarts the 24x7 Server.
*/
public Integer restartserver() throws RemoteException
{
// No arguments: the bare L signature with argCount 0, the same shape as closesession.
String methodName = "restartserver";
String methodParams = "L";
int argCount = 0;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command shuts down the 24x7 Server.
*/
public Integer shutdownserver() throws RemoteException
{
// Same empty-argument layout as restartserver. Only the method name written differs.
String methodName = "shutdownserver";
String methodParams = "L";
int argCount = 0;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain options from 24x7 server.
*/
public Integer getoptions(String name, StringHolder result, Boolean property) throws RemoteException
{
// Name, holder and Boolean give LSRSB with argCount 3.
String methodName = "getoptions";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(property, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// Set only when one reference argument is returned. Otherwise the error reply is thrown.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to set options for 24x7 server.
*/
public Integer setoptions(String name, String options) throws RemoteException
{
// Two Strings give LSS: name first, options second.
String methodName = "setoptions";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(options, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain version information.
*/
public Integer getversion(StringHolder date, StringHolder build, IntegerHolder major, IntegerHolder minor, IntegerHolder revision) throws RemoteException
{
// Two String holders then three Integer holders give LRSRSRLRLRL. argCount is 5, and nothing but
// holders is sent.
String methodName = "getversion";
String methodParams = "LRSRSRLRLRL";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// String holders get 3134 and Integer holders get 7230. Each is written in parameter order: date,
// build, major, minor, revision.
date.setDataFlags((short)3134);
request.writeRefArg(date.getValue(), (byte)6, date.getDataFlags(), null);
build.setDataFlags((short)3134);
request.writeRefArg(build.getValue(), (byte)6, build.getDataFlags(), null);
major.setDataFlags((short)7230);
request.writeRefArg(major.getValue(), (byte)2, major.getDataFlags(), null);
minor.setDataFlags((short)7230);
request.writeRefArg(minor.getValue(), (byte)2, minor.getDataFlags(), null);
revision.setDataFlags((short)7230);
request.writeRefArg(revision.getValue(), (byte)2, revision.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
// Exactly five reference arguments are expected. With any other count the error reply is thrown
// and none of the holders change.
if (reply.readNumberOfRefArgs() == 5) {
date.setValue((String)reply.readSimpleValue());
build.setValue((String)reply.readSimpleValue());
// The third to fifth values are cast to Integer in the order major, minor, revision, mirroring the
// writes.
major.setValue((Integer)reply.readSimpleValue());
minor.setValue((Integer)reply.readSimpleValue());
revision.setValue((Integer)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get a list of days included in a calendar.
*/
public Integer getcalendardays(Integer calendarid, Integer year, StringHolder daylist, Boolean dayorder) throws RemoteException
{
// Two Integers, a holder and a Boolean give LLLRSB: calendarid, year, daylist and dayorder.
String methodName = "getcalendardays";
String methodParams = "LLLRSB";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(year, (byte)2);
daylist.setDataFlags((short)3134);
request.writeRefArg(daylist.getValue(), (byte)6, daylist.getDataFlags(), null);
request.writeSimpleValue(dayorder, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The day list text replaces the holder's contents only when one reference argument is returned.
daylist.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a calendar.
*/
public Integer deletecalendar(Integer calendarid) throws RemoteException
{
// One Integer gives LL. The calendar is identified by its id alone.
String methodName = "deletecalendar";
String methodParams = "LL";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to add a calendar; its id is returned through the calendarid parameter.
*/
public Integer addcalendar(String calendarname, Boolean isdefault, IntegerHolder calendarid) throws RemoteException
{
// String, Boolean, then an Integer holder give LSBRL. The new calendar's id comes back through
// calendarid.
String methodName = "addcalendar";
String methodParams = "LSBRL";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarname, (byte)6);
request.writeSimpleValue(isdefault, (byte)7);
// The Integer holder gets 7230 before being written, and its current value travels with the
// request.
calendarid.setDataFlags((short)7230);
request.writeRefArg(calendarid.getValue(), (byte)2, calendarid.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// calendarid is overwritten with the Integer from the reply only when exactly one reference
// argument is returned. On any failure it keeps the value the caller supplied.
calendarid.setValue((Integer)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to add or update a day in a calendar.
*/
public Integer addcalendarday(Integer calendarid, Integer year, Integer month, Integer day, String description) throws RemoteException
{
// Four Integers then a String give LLLLLS: calendarid, year, month, day and description.
String methodName = "addcalendarday";
String methodParams = "LLLLLS";
int argCount = 5;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
// All four Integers are written with code 2 and no range check. For example, day 32 is sent
// unchanged.
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(year, (byte)2);
request.writeSimpleValue(month, (byte)2);
request.writeSimpleValue(day, (byte)2);
request.writeSimpleValue(description, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to delete a day from a calendar.
*/
public Integer deletecalendarday(Integer calendarid, Integer year, Integer month, Integer day) throws RemoteException
{
// Four Integers give LLLLL with argCount 4. Unlike addcalendarday, no description is sent.
String methodName = "deletecalendarday";
String methodParams = "LLLLL";
int argCount = 4;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(year, (byte)2);
request.writeSimpleValue(month, (byte)2);
request.writeSimpleValue(day, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to update a calendar.
*/
public Integer updatecalendar(Integer calendarid, String name, Boolean defaultcal) throws RemoteException
{
// Integer, String, Boolean give LLSB. defaultcal is the only value written with code 7.
String methodName = "updatecalendar";
String methodParams = "LLSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(defaultcal, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to get the name and default flag of a calendar.
*/
public Integer getcalendar(Integer calendarid, StringHolder name, BooleanHolder defaultcal) throws RemoteException
{
// An Integer then a String holder and a Boolean holder give LLRSRB with argCount 3.
String methodName = "getcalendar";
String methodParams = "LLRSRB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(calendarid, (byte)2);
name.setDataFlags((short)3134);
request.writeRefArg(name.getValue(), (byte)6, name.getDataFlags(), null);
// The Boolean holder gets 1086, the same flag value used for ntauth in getdatabaseprofile.
defaultcal.setDataFlags((short)1086);
request.writeRefArg(defaultcal.getValue(), (byte)7, defaultcal.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
// Exactly two reference arguments are expected: the name first, then the Boolean, in the order
// they were written.
if (reply.readNumberOfRefArgs() == 2) {
name.setValue((String)reply.readSimpleValue());
// Cast to Boolean. Any other count above throws before either holder changes.
defaultcal.setValue((Boolean)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command is used to obtain the list of calendars.
*/
public Integer getcalendarlist(StringHolder calendarlist, Boolean defcal) throws RemoteException
{
// Holder then Boolean give LRSB. defcal is written after the holder.
String methodName = "getcalendarlist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
calendarlist.setDataFlags((short)3134);
request.writeRefArg(calendarlist.getValue(), (byte)6, calendarlist.getDataFlags(), null);
request.writeSimpleValue(defcal, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
calendarlist.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command sends a signal to kill a job.
*/
public Integer killjob(Integer jobid) throws RemoteException
{
// One Integer gives LL. Jobs are addressed here by numeric id rather than by name as in runjob.
String methodName = "killjob";
String methodParams = "LL";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobid, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command holds a job.
*/
public Integer holdjob(Integer jobid) throws RemoteException
{
// Same LL layout as killjob. Only the method name sent differs.
String methodName = "holdjob";
String methodParams = "LL";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobid, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* Sends the releasejob method call for the given job id.
*/
public Integer releasejob(Integer jobid) throws RemoteException
{
// Same single-Integer layout as holdjob and killjob, with its own method name.
String methodName = "releasejob";
String methodParams = "LL";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(jobid, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command sends a signal to kill a shell command.
*/
public Integer killshellcommand(Integer commandid) throws RemoteException
{
// One Integer gives LL. The id refers to a shell command rather than a job, but it is written the
// same way with code 2.
String methodName = "killshellcommand";
String methodParams = "LL";
int argCount = 1;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(commandid, (byte)2);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This command obtains the list of drivers.
*/
public Integer getdriverlist(StringHolder result, Boolean detail) throws RemoteException
{
// Holder then Boolean give LRSB, the shape shared by the list calls.
String methodName = "getdriverlist";
String methodParams = "LRSB";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(detail, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This method obtains the content of a file on the server.
*/
public Integer readfile(String filename, StringHolder result) throws RemoteException
{
// File name then a holder give LSRS. The file's content comes back as one String in result.
String methodName = "readfile";
String methodParams = "LSRS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(filename, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The content replaces the holder's text only when exactly one reference argument is returned.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This method writes the content of a file on the server.
*/
public Integer writefile(String filename, String content) throws RemoteException
{
// File name then content give LSS. The whole content travels as a single String value.
String methodName = "writefile";
String methodParams = "LSS";
int argCount = 2;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(filename, (byte)6);
request.writeSimpleValue(content, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This method adds a queue with extended attributes.
*/
public Integer addjobqueueex(String queuename, Integer maxjobs, Integer priority, Boolean enabled, String description, String owner, String comment) throws RemoteException
{
// Seven arguments give LSLLBSSS: queuename, maxjobs, priority, enabled, description, owner,
// comment.
String methodName = "addjobqueueex";
String methodParams = "LSLLBSSS";
int argCount = 7;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(queuename, (byte)6);
// maxjobs and priority use code 2 and enabled uses code 7, matching the L, L and B positions in
// the signature.
request.writeSimpleValue(maxjobs, (byte)2);
request.writeSimpleValue(priority, (byte)2);
request.writeSimpleValue(enabled, (byte)7);
request.writeSimpleValue(description, (byte)6);
request.writeSimpleValue(owner, (byte)6);
request.writeSimpleValue(comment, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This method updates a queue with extended attributes.
*/
public Integer updatejobqueueex(String name, Integer maxjobs, Integer priority, Boolean enabled, String description, String owner, String comment) throws RemoteException
{
// Same LSLLBSSS layout as addjobqueueex. Only the method name sent differs.
String methodName = "updatejobqueueex";
String methodParams = "LSLLBSSS";
int argCount = 7;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(name, (byte)6);
request.writeSimpleValue(maxjobs, (byte)2);
request.writeSimpleValue(priority, (byte)2);
request.writeSimpleValue(enabled, (byte)7);
request.writeSimpleValue(description, (byte)6);
request.writeSimpleValue(owner, (byte)6);
request.writeSimpleValue(comment, (byte)6);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
/**
* This method returns queue information.
*/
public Integer getjobqueueex(String queuename, StringHolder result, Boolean information) throws RemoteException
{
// Name, holder and Boolean give LSRSB. The Boolean named information is written after the holder.
String methodName = "getjobqueueex";
String methodParams = "LSRSB";
int argCount = 3;
Integer tmpResult=null;
JDPB_Request request = new JDPB_Request(con.getSessionID());
request.setBlobHeader((byte)0x00, (byte)0x00);
request.setSmiMsgHeader((byte)0x00, (byte)0x00, 0);
request.setDpbSessionHeader(6);
request.writeHeaders();
request.writeThreadToken();
request.writeInstanceID(id);
request.writeMethodInfo(methodName, methodParams, (short)argCount);
request.writeSimpleValue(queuename, (byte)6);
result.setDataFlags((short)3134);
request.writeRefArg(result.getValue(), (byte)6, result.getDataFlags(), null);
request.writeSimpleValue(information, (byte)7);
con.sendMessage(request);
JDPB_Reply reply = con.getReply(request.getSeqNumber());
if (reply.getMsgType() == 132) {
tmpResult = (Integer)reply.readSimpleValue();
if (reply.readNumberOfRefArgs() == 1) {
// The queue information replaces the holder's text only when exactly one reference argument is
// returned. Otherwise the error reply is thrown.
result.setValue((String)reply.readSimpleValue());
} else {
throw reply.readRuntimeErrorReply();
}
} else if (reply.getMsgType() == 129) {
throw reply.readRuntimeErrorReply();
}
return tmpResult;
}
}
