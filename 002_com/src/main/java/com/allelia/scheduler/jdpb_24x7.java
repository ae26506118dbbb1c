/*
 * Forwards calls to a remote object through a JDPB_Connection, one request per call, and hands
 * back the Integer result. Every method call writes the same layout in a fixed order: headers,
 * thread token, instance id, then the remote method name with a signature string and argument
 * count, then each argument in parameter order. Holder parameters travel as by-reference
 * arguments, so the caller's current value goes out and is replaced from the reply after the
 * return value, in the order the holders were written. Each method locks the proxy instance for
 * the whole exchange. getLasterror reads a property instead of calling a method, and gettoken only
 * splits a local string.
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

/*
 * Client proxy for the remote jdpb_24x7 object. Each method sends one request
 * and waits for its reply: type 132 carries the result, type 129 a runtime error.
 */
public class jdpb_24x7
		extends JDPB_Instance
		implements SessionConstants
{

	/**
	 * Public constants for callers, in two groups: SECURITY_OFF plus four ROLE_ values numbered 0
	 * to 4, and three RC_ values below.
	 */
	public static final  int	SECURITY_OFF = 0;
	public static final  int	ROLE_ADMIN = 1;
	public static final  int	ROLE_STANDARD = 2;
	public static final  int	ROLE_RESTRICTED = 3;
	public static final  int	ROLE_GUEST = 4;
	/**
	 * Second constant group, three values from 0 to 2, with RC_ERROR at 2 as the highest.
	 */
	public static final  int	RC_ERROR = 2;
	public static final  int	RC_WARNING = 1;
	public static final  int	RC_INFO = 0;

	/**
	 * Binds the proxy to a connection under the remote class name jdpb_24x7; the con and id fields
	 * that every method below reads are inherited, not declared in this class.
	 */
	public jdpb_24x7(JDPB_Connection _dpcon)
	{
		super(_dpcon,"jdpb_24x7");
	}

	/**
	 * Lets a subclass pass a different remote class name while reusing every request-building
	 * method here; because it is protected, outside code goes through the public constructor.
	 */
	protected jdpb_24x7(JDPB_Connection _dpcon, String _classname)
	{
		super(_dpcon,_classname);
	}

	/**
	 * Reads the remote property lasterror instead of invoking a method: the session header value
	 * is 8 rather than 6, and the body is a single writeGetProperty call carrying the id, name and
	 * type, with no thread token or separate instance-id write. On a reply that is neither a value
	 * nor an error it returns null.
	 */
	public String getLasterror()
			throws RemoteException
	{
		// Locking this proxy means two threads sharing one instance take turns through the build,
		// send and wait steps; calls through a different jdpb_24x7 instance on the same connection
		// are not held back by this lock.
		synchronized(this)
		{
			final String	propertyName = "lasterror";
			final String	propertyType = "string";

			String	retVal=null;

			// A fresh request is built on every call and tagged with the connection's current
			// session id, so the proxy itself carries no request state from one call to the next.
			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			// The blob and message header values are the same zeros in every method; only the
			// session header value varies, and all three setters run before writeHeaders in every
			// method here.
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(8);
			req.writeHeaders();
			req.writeGetProperty(id, propertyName, propertyType);

			// getReply takes this sequence number to pick out the reply for this request; here it
			// is read before sendMessage, while the method calls read it after.
			int	seqNum = req.getSeqNumber();
			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(seqNum);
			// A 132 reply is read as a single String value; a value of another type would make the
			// cast throw ClassCastException.
			if (reply.getMsgType() == 132)
				retVal =  (String) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			// Any reply type other than 132 or 129 leaves retVal null with no exception, so
			// callers must handle a null result.
			return retVal;
		}
	}

	/**
	 * Smallest method-call round trip: one Integer argument out and an Integer result back. It
	 * shows the layout every remote call below repeats, differing only in name, signature, count
	 * and the argument writes.
	 */
	public Integer test(Integer _i)
			throws RemoteException
	{
		synchronized(this)
		{
			// methodName is the text sent to the remote side; the Java method name itself is never
			// written, so the two must be kept in step by hand.
			final String	methodName = "test";
			// Signature letters as used throughout: L for Integer, S for String, B for Boolean,
			// with R in front of a by-reference argument. The first letter is the return type, so
			// LL reads as an Integer result and one Integer argument.
			final String	methodSig = "LL";
			// argCount counts arguments, not signature letters, is sent as a short, and must equal
			// the number of value and reference writes after writeMethodInfo.
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			// Session header value 6 is used by every method call in this class; only the property
			// read in getLasterror uses 8.
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			// After writeHeaders the order is the same in every method call: thread token,
			// instance id, method info, then the arguments.
			req.writeThreadToken();
			// id is the inherited value belonging to this proxy and is written into every method
			// call.
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			// The type constant passed with each value must agree with the signature letter in the
			// same position; here TYPE_INTEGER matches the second L.
			req.writeSimpleValue(_i,TYPE_INTEGER);

			con.sendMessage(req);
			// Reading the sequence number after sendMessage still names this request, since the
			// same req object is asked.
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			// On a 132 reply the first value is the Integer return; a value of another type makes
			// the cast throw ClassCastException.
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Sends five Strings as remote addagentprofile, in the order name, host, port, user, password,
	 * with signature LSSSSS. The port travels as a String, not an Integer, and only the Integer
	 * result is read back.
	 */
	public Integer addagentprofile(String _AgentName, String _Host, String _Port, String _User, String _Password)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "addagentprofile";
			final String	methodSig = "LSSSSS";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			// These writes must follow the remote parameter order; swapping two of them would
			// still match the signature, so nothing here would detect it.
			req.writeSimpleValue(_AgentName,TYPE_STRING);
			req.writeSimpleValue(_Host,TYPE_STRING);
			req.writeSimpleValue(_Port,TYPE_STRING);
			req.writeSimpleValue(_User,TYPE_STRING);
			req.writeSimpleValue(_Password,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Seven arguments with a Boolean fifth, between user name and password, giving LSSSSBSS. If
	 * the parameter list changes, the B in the signature and the TYPE_BOOLEAN write must move
	 * together.
	 */
	public Integer adddatabaseprofile(String _DatabaseName, String _Server, String _Database, String _UserName, Boolean _MSSQL, String _Password, String _DbParams)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "adddatabaseprofile";
			final String	methodSig = "LSSSSBSS";
			final int		argCount = 7;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_DatabaseName,TYPE_STRING);
			req.writeSimpleValue(_Server,TYPE_STRING);
			req.writeSimpleValue(_Database,TYPE_STRING);
			req.writeSimpleValue(_UserName,TYPE_STRING);
			// TYPE_BOOLEAN here lines up with the B at the sixth signature letter, counting the
			// leading return-type L.
			req.writeSimpleValue(_MSSQL,TYPE_BOOLEAN);
			req.writeSimpleValue(_Password,TYPE_STRING);
			req.writeSimpleValue(_DbParams,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Day, month and year go as three separate Integers, followed by the description, with
	 * signature LLLLS. Nothing checks the date locally, so a value such as month 13 reaches the
	 * server as given; any rejection comes back as the result or as a 129 error.
	 */
	public Integer addholiday(Integer _day, Integer _month, Integer _year, String _descr)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "addholiday";
			final String	methodSig = "LLLLS";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_day,TYPE_INTEGER);
			req.writeSimpleValue(_month,TYPE_INTEGER);
			req.writeSimpleValue(_year,TYPE_INTEGER);
			req.writeSimpleValue(_descr,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Zero-argument call: the signature L holds only the return type and argCount is 0, so nothing
	 * is written after writeMethodInfo. This class keeps no open or closed flag, so the proxy
	 * accepts further calls afterwards and any refusal must come from the remote side.
	 */
	public Integer closesession()
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "closesession";
			final String	methodSig = "L";
			final int		argCount = 0;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * One String argument under deleteagentprofile, signature LS; many calls in this class share
	 * this exact shape and differ only in methodName.
	 */
	public Integer deleteagentprofile(String _AgentName)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deleteagentprofile";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_AgentName,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same LS shape as deleteagentprofile with only the remote name changed; a new single-String
	 * call can copy this body and change methodName alone.
	 */
	public Integer deletedatabaseprofile(String _DatabaseName)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deletedatabaseprofile";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_DatabaseName,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Three Integers in day, month, year order, signature LLLL, argCount 3, mirroring addholiday
	 * without the description. addcalendarday and deletecalendarday send month before day instead.
	 */
	public Integer deleteholiday(Integer _day, Integer _month, Integer _year)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deleteholiday";
			final String	methodSig = "LLLL";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_day,TYPE_INTEGER);
			req.writeSimpleValue(_month,TYPE_INTEGER);
			req.writeSimpleValue(_year,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Sends the job name alone as remote deletejob and returns the Integer result as received,
	 * with no local check of its value.
	 */
	public Integer deletejob(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deletejob";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single job name under disablejob, LS; on a 129 reply the runtime error from the reply is
	 * thrown instead of a result being returned.
	 */
	public Integer disablejob(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "disablejob";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same shape as disablejob under the name enablejob; the two differ only in methodName.
	 */
	public Integer enablejob(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "enablejob";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * First by-reference method: the holder goes out as argument one and is replaced from the
	 * reply, and the Boolean _xml follows as an ordinary value, giving LRSB.
	 */
	public Integer getagentlist(StringHolder _buffer, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getagentlist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			// setDataFlags runs before writeRefArg because writeRefArg takes its flag argument
			// from getDataFlags. Every StringHolder in this class gets the same value, while
			// IntegerHolder and BooleanHolder arguments get their own. A null _buffer throws
			// NullPointerException here, before anything is sent.
			_buffer.setDataFlags((short)3134);
			// The holder's existing value goes out with the request; the trailing argument to
			// writeRefArg is null in every call in this class.
			req.writeRefArg(_buffer.getValue(),TYPE_STRING,_buffer.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				// On success the reply holds the return value first, then a count of by-reference
				// values, then those values in the order they were written, so these reads must
				// stay in this sequence.
				retVal = (Integer) reply.readSimpleValue();
				// A count other than 1 is rethrown through readRuntimeErrorReply, and _buffer
				// keeps the caller's value because the assignment below is never reached.
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				// Reached only on a 132 reply with one reference value; after a 129 reply or an
				// unrecognised type the holder still has what the caller put in.
				_buffer.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same layout as getagentlist under the name getdatabaselist; the returned text replaces the
	 * holder's previous value rather than being appended to it.
	 */
	public Integer getdatabaselist(StringHolder _buffer, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getdatabaselist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_buffer.setDataFlags((short)3134);
			req.writeRefArg(_buffer.getValue(),TYPE_STRING,_buffer.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_buffer.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name first, then the definition holder by reference, then the _xml flag: LSRSB. The
	 * holder's incoming value is sent too, so any text left in it from an earlier call goes out
	 * with the request.
	 */
	public Integer getjobdefinition(String _jobname, StringHolder _definition, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjobdefinition";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			_definition.setDataFlags((short)3134);
			req.writeRefArg(_definition.getValue(),TYPE_STRING,_definition.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_definition.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Returns the remote answer as the Integer result itself rather than through a holder,
	 * signature LS; the meaning of the number is set by the remote side.
	 */
	public Integer getjobstatus(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjobstatus";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single job name under createjob, LS; only the Integer result comes back, and no holder is
	 * involved.
	 */
	public Integer createjob(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "createjob";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Two Strings, current folder name then new name, signature LSS. Exchanging the two arguments
	 * would still satisfy the signature, so the order is kept only by these two writes.
	 */
	public Integer changefolder(String _foldername, String _new_foldername)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "changefolder";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_foldername,TYPE_STRING);
			req.writeSimpleValue(_new_foldername,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * The folder name and parent name go as values, and _folderID is a by-reference Integer (the
	 * RL ending LSSRL) that receives the remote value on success.
	 */
	public Integer createfolder(String _foldername, String _parent_foldername, IntegerHolder _folderID)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "createfolder";
			final String	methodSig = "LSSRL";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_foldername,TYPE_STRING);
			req.writeSimpleValue(_parent_foldername,TYPE_STRING);
			// IntegerHolder arguments use a different flag value from StringHolder ones; when
			// adding a reference argument, copy the value used for a holder of the same type.
			_folderID.setDataFlags((short)7230);
			req.writeRefArg(_folderID.getValue(),TYPE_INTEGER,_folderID.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				// The cast to Integer must agree with the TYPE_INTEGER used when writing; a String
				// in this position would throw ClassCastException after the count check had
				// passed.
				_folderID.setValue((Integer)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single folder name under deletefolder, LS; only the Integer result comes back.
	 */
	public Integer deletefolder(String _foldername)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deletefolder";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_foldername,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Variable name then value, both Strings, signature LSS; the value is always sent as text,
	 * whatever it represents.
	 */
	public Integer setglobalvariable(String _variable_name, String _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "setglobalvariable";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_variable_name,TYPE_STRING);
			req.writeSimpleValue(_value,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Three Strings in the order job name, property, value: LSSS. setjobpropertyex sends the same
	 * three arguments under another remote name.
	 */
	public Integer setjobproperty(String _jobname, String _property, String _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "setjobproperty";
			final String	methodSig = "LSSS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			req.writeSimpleValue(_value,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same three-String shape as setjobproperty, with a folder name first; only methodName tells
	 * the two apart on the wire.
	 */
	public Integer setfolderproperty(String _foldername, String _property, String _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "setfolderproperty";
			final String	methodSig = "LSSS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_foldername,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			req.writeSimpleValue(_value,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Folder name and property as values, then the result holder: LSSRS. On a 132 reply with one
	 * reference value the holder is overwritten with the property text.
	 */
	public Integer getfolderproperty(String _foldername, String _property, StringHolder _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getfolderproperty";
			final String	methodSig = "LSSRS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_foldername,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			_value.setDataFlags((short)3134);
			req.writeRefArg(_value.getValue(),TYPE_STRING,_value.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_value.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name and password as values, passcode as a by-reference String: LSSRS. The passcode
	 * holder goes out in its current state and is overwritten on success, so a caller that needs
	 * the old passcode must copy it before the call.
	 */
	public Integer protectjob(String _JobName, String _Password, StringHolder _passcode)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "protectjob";
			final String	methodSig = "LSSRS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_JobName,TYPE_STRING);
			req.writeSimpleValue(_Password,TYPE_STRING);
			_passcode.setDataFlags((short)3134);
			req.writeRefArg(_passcode.getValue(),TYPE_STRING,_passcode.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_passcode.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Takes only the job name and the passcode holder, LSRS; the holder's value is sent and then
	 * replaced from the reply when exactly one reference value comes back.
	 */
	public Integer unprotectjob(String _JobName, StringHolder _passcode)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "unprotectjob";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_JobName,TYPE_STRING);
			_passcode.setDataFlags((short)3134);
			req.writeRefArg(_passcode.getValue(),TYPE_STRING,_passcode.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_passcode.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Variable name as a value, then the holder that receives its text: LSRS. On a 129 reply the
	 * holder keeps its previous content.
	 */
	public Integer getglobalvariable(String _variable_name, StringHolder _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getglobalvariable";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_variable_name,TYPE_STRING);
			_value.setDataFlags((short)3134);
			req.writeRefArg(_value.getValue(),TYPE_STRING,_value.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_value.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Integer year first, then the list holder, then _xml: LLRSB. No range check is made on the
	 * year locally.
	 */
	public Integer getholidays(Integer _year, StringHolder _list, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getholidays";
			final String	methodSig = "LLRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_year,TYPE_INTEGER);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name, property name, then the value holder: LSSRS, the reading counterpart of
	 * setjobproperty with the same first two arguments.
	 */
	public Integer getjobproperty(String _jobname, String _property, StringHolder _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjobproperty";
			final String	methodSig = "LSSRS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			_value.setDataFlags((short)3134);
			req.writeRefArg(_value.getValue(),TYPE_STRING,_value.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_value.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Five mixed arguments, Integer, String, Integer, String, Boolean, giving LLSLSB. The two
	 * Integers sit at first and third place, so the writes and signature letters must stay
	 * interleaved in exactly this order.
	 */
	public Integer logmessage(Integer _return_code, String _jobname, Integer _step_number, String _message, Boolean _save_to_file)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "logmessage";
			final String	methodSig = "LLSLSB";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_return_code,TYPE_INTEGER);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_step_number,TYPE_INTEGER);
			req.writeSimpleValue(_message,TYPE_STRING);
			req.writeSimpleValue(_save_to_file,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Like getjoblist but with a trailing _filter String after the Boolean: LRSBS. The holder is
	 * the first argument, before both value arguments.
	 */
	public Integer getjoblistex(StringHolder _list, Boolean _xml, String _filter)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjoblistex";
			final String	methodSig = "LRSBS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);
			req.writeSimpleValue(_filter,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder first, then _xml: LRSB, the same shape as getagentlist under the name getfolderlist.
	 */
	public Integer getfolderlist(StringHolder _list, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getfolderlist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name, then the log holder, then _xml: LSRSB. The holder receives the returned text only
	 * when exactly one reference value comes back.
	 */
	public Integer getjoblog(String _jobname, StringHolder _log, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjoblog";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			_log.setDataFlags((short)3134);
			req.writeRefArg(_log.getValue(),TYPE_STRING,_log.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_log.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single job name under runscript, LS; any output would have to come from the remote side
	 * through other calls, since only the Integer is read here.
	 */
	public Integer runscript(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "runscript";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * String command, String folder, Boolean wait flag, Integer timeout: LSSBL. _timeout is not
	 * checked or adjusted here, and the Integer result is the only value read back.
	 */
	public Integer runshellcommand(String _shell_command, String _folder_name, Boolean _wait_flag, Integer _timeout)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "runshellcommand";
			final String	methodSig = "LSSBL";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_shell_command,TYPE_STRING);
			req.writeSimpleValue(_folder_name,TYPE_STRING);
			req.writeSimpleValue(_wait_flag,TYPE_BOOLEAN);
			req.writeSimpleValue(_timeout,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name followed by a Boolean, giving LSB; the Boolean is written with TYPE_BOOLEAN after
	 * the String.
	 */
	public Integer runjob(String _jobname, Boolean _force_execution)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "runjob";
			final String	methodSig = "LSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_force_execution,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single job name under queuejob, LS; same shape as runscript, differing only in methodName.
	 */
	public Integer queuejob(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "queuejob";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Sends user, password, address and security string as four Strings, LSSSS. Before building
	 * the request it prints a fixed notice banner to standard output when the security string is
	 * empty.
	 */
	public Integer opensession(String _user, String _password, String _address, String _security_string)
			throws RemoteException
	{
		synchronized(this)
		{
			// equals is called on _security_string itself, so a null value throws
			// NullPointerException before any request is built; a non-empty value skips the banner
			// but is still sent as the fourth argument.
			if(_security_string.equals(""))
			{
				// Printing goes straight to System.out while the proxy lock is held, so each
				// qualifying opensession call prints the banner again.
				System.out.println("\n******************************************************");
				System.out.println("* Copyright (C) 2000-2012 Sample Software Company Ltd*");
				System.out.println("******************************************************");
				System.out.println("* 24x7 Scheduler Java API v5.1.                      *");
				System.out.println("******************************************************");
				System.out.println("* Unauthorized use or distribution of this program   *");
				System.out.println("* may result in severe civil and criminal penalties, *");
				System.out.println("* and will be prosecuted to the maximum extent       *");
				System.out.println("* possible under the law.                            *");
				System.out.println("******************************************************\n");
			}

			final String	methodName = "opensession";
			final String	methodSig = "LSSSS";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_user,TYPE_STRING);
			req.writeSimpleValue(_password,TYPE_STRING);
			req.writeSimpleValue(_address,TYPE_STRING);
			req.writeSimpleValue(_security_string,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Template name as a value, then the content holder: LSRS. The holder's old value is sent and
	 * then replaced on a 132 reply with one reference value.
	 */
	public Integer gettemplate(String _name, StringHolder _buffer)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "gettemplate";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			_buffer.setDataFlags((short)3134);
			req.writeRefArg(_buffer.getValue(),TYPE_STRING,_buffer.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_buffer.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * The holder is the only argument, LRS with argCount 1, so nothing but the holder follows
	 * writeMethodInfo.
	 */
	public Integer gettemplatecatalog(StringHolder _content)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "gettemplatecatalog";
			final String	methodSig = "LRS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_content.setDataFlags((short)3134);
			req.writeRefArg(_content.getValue(),TYPE_STRING,_content.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_content.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Takes a user name and returns the Integer result directly; nothing in this method relates
	 * that number to the ROLE_ constants declared above.
	 */
	public Integer getuserrole(String _username)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getuserrole";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_username,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _xml, LRSB; getjoblistex is the same call with an added filter String at the
	 * end.
	 */
	public Integer getjoblist(StringHolder _list, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjoblist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single job name under getstatusreport, LS; unlike most methods whose names start with get,
	 * this one has no holder, so only the Integer result comes back.
	 */
	public Integer getstatusreport(String _jobname)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getstatusreport";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Template name and content, both Strings: LSS. The content is sent whole in one value, with
	 * no local size limit.
	 */
	public Integer settemplate(String _name, String _content)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "settemplate";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			req.writeSimpleValue(_content,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same arguments and signature as getjobproperty, LSSRS, under a different remote name; the
	 * holder is filled the same way.
	 */
	public Integer getjobpropertyex(String _jobname, String _property, StringHolder _value)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobpropertyex";
			final String	methodSig = "LSSRS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			_value.setDataFlags((short)3134);
			req.writeRefArg(_value.getValue(),TYPE_STRING,_value.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_value.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same three-String shape as setjobproperty, LSSS, with only methodName changed.
	 */
	public Integer setjobpropertyex(String _jobname, String _property, String _value)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "setjobpropertyex";
			final String	methodSig = "LSSS";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_property,TYPE_STRING);
			req.writeSimpleValue(_value,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name and definition text, LSS; the definition is a plain String argument here, while
	 * getjobdefinition returns it through a holder.
	 */
	public Integer updatejob(String _jobname, String _definition)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "updatejob";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_definition,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Four Strings in the order name, description, type, content: LSSSS. All four share the S
	 * letter, so a wrong order would not be caught by the signature.
	 */
	public Integer addtemplate(String _name, String _description, String _type, String _content)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "addtemplate";
			final String	methodSig = "LSSSS";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			req.writeSimpleValue(_description,TYPE_STRING);
			req.writeSimpleValue(_type,TYPE_STRING);
			req.writeSimpleValue(_content,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Name, then type, then the cleanup Boolean: LSSB. Unlike addtemplate, no description sits
	 * between name and type.
	 */
	public Integer deletetemplate(String _name, String _type, Boolean _cleanup)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "deletetemplate";
			final String	methodSig = "LSSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			req.writeSimpleValue(_type,TYPE_STRING);
			req.writeSimpleValue(_cleanup,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Four Strings in the order name, data, job name, properties XML: LSSSS. getjobtemplatedata
	 * returns the last three through holders in the same order.
	 */
	public Integer setjobtemplatedata(String _name, String _data, String _job_name, String _properties_xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "setjobtemplatedata";
			final String	methodSig = "LSSSS";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			req.writeSimpleValue(_data,TYPE_STRING);
			req.writeSimpleValue(_job_name,TYPE_STRING);
			req.writeSimpleValue(_properties_xml,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Three by-reference Strings after the template name, LSRSRSRS with argCount 4; each holder
	 * gets its flag set just before its own writeRefArg.
	 */
	public Integer getjobtemplatedata(String _name, StringHolder _data, StringHolder _job_name, StringHolder _properties_xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobtemplatedata";
			final String	methodSig = "LSRSRSRS";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_name,TYPE_STRING);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			_job_name.setDataFlags((short)3134);
			req.writeRefArg(_job_name.getValue(),TYPE_STRING,_job_name.getDataFlags(),null);
			_properties_xml.setDataFlags((short)3134);
			req.writeRefArg(_properties_xml.getValue(),TYPE_STRING,_properties_xml.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				// Exactly three reference values must come back, one per writeRefArg; a count of 1
				// or 2 raises an error before any holder changes.
				if (reply.readNumberOfRefArgs() != 3)
					throw reply.readRuntimeErrorReply();
				// These reads must follow the write order: data, job name, properties XML.
				// Reordering the three lines would put each value into the wrong holder with no
				// error, since all three are Strings.
				_data.setValue((String)reply.readSimpleValue());
				_job_name.setValue((String)reply.readSimpleValue());
				_properties_xml.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same five Strings and signature as addagentprofile, LSSSSS, under the name
	 * updateagentprofile; each argument is sent whole, so unchanged fields must be passed again.
	 */
	public Integer updateagentprofile(String _AgentName, String _Host, String _Port, String _User, String _Password)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "updateagentprofile";
			final String	methodSig = "LSSSSS";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_AgentName,TYPE_STRING);
			req.writeSimpleValue(_Host,TYPE_STRING);
			req.writeSimpleValue(_Port,TYPE_STRING);
			req.writeSimpleValue(_User,TYPE_STRING);
			req.writeSimpleValue(_Password,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same seven arguments as adddatabaseprofile, LSSSSBSS, with the Boolean fifth; only
	 * methodName differs.
	 */
	public Integer updatedatabaseprofile(String _DatabaseName, String _Server, String _Database, String _UserName, Boolean _MSSQL, String _Password, String _DbParams)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "updatedatabaseprofile";
			final String	methodSig = "LSSSSBSS";
			final int		argCount = 7;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_DatabaseName,TYPE_STRING);
			req.writeSimpleValue(_Server,TYPE_STRING);
			req.writeSimpleValue(_Database,TYPE_STRING);
			req.writeSimpleValue(_UserName,TYPE_STRING);
			req.writeSimpleValue(_MSSQL,TYPE_BOOLEAN);
			req.writeSimpleValue(_Password,TYPE_STRING);
			req.writeSimpleValue(_DbParams,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Queue name then an Integer maximum: LSL. No local check stops a zero or negative _MaxJobs
	 * from being sent.
	 */
	public Integer updatejobqueue(String _QueueName, Integer _MaxJobs)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "updatejobqueue";
			final String	methodSig = "LSL";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			req.writeSimpleValue(_MaxJobs,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same LSL shape as updatejobqueue under addjobqueue; addjobqueueex sends five more arguments
	 * after these two.
	 */
	public Integer addjobqueue(String _QueueName, Integer _MaxJobs)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "addjobqueue";
			final String	methodSig = "LSL";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			req.writeSimpleValue(_MaxJobs,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single queue name, LS; only the Integer result comes back.
	 */
	public Integer deletejobqueue(String _QueueName)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "deletejobqueue";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Integer _form first, then the data holder, then _xml: LLRSB. The holder is replaced on a 132
	 * reply with one reference value.
	 */
	public Integer getmonitor(Integer _form, StringHolder _data, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getmonitor";
			final String	methodSig = "LLRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_form,TYPE_INTEGER);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_data.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _xml, LRSB; the holder's earlier content is sent as well as replaced.
	 */
	public Integer getforecast(StringHolder _data, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getforecast";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_data.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Queue name, data holder, _xml: LSRSB, the same layout as getjoblog with a different remote
	 * name.
	 */
	public Integer getjobqueuemonitor(String _QueueName, StringHolder _data, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobqueuemonitor";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_data.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _xml, LRSB, like getagentlist, under the name getjobqueuelist.
	 */
	public Integer getjobqueuelist(StringHolder _data, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobqueuelist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_data.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Script text as a value and an output holder by reference: LSRS. The Integer result and the
	 * holder both come from a single 132 reply.
	 */
	public Integer utilrunscript(String _script, StringHolder _output)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "utilrunscript";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_script,TYPE_STRING);
			_output.setDataFlags((short)3134);
			req.writeRefArg(_output.getValue(),TYPE_STRING,_output.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_output.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Splits one token off the front of a holder's text locally, with no remote call and no
	 * RemoteException. Repeated calls consume the text: with buffer a,b and separator comma, the
	 * first call returns a and leaves b, the second returns b and leaves an empty buffer, and
	 * later calls keep returning an empty string.
	 */
	public String gettoken(StringHolder _buffer, String _separator)
	{
		synchronized(this)
		{
			String 	retVal = "";
			// A null holder value makes indexOf throw NullPointerException, and a value that is
			// not a String fails the cast.
			String	buf = (String)_buffer.getValue();
			int 	pos = buf.indexOf(_separator);

			// With no separator left, the remaining text is returned as the final token and the
			// buffer is emptied.
			if (pos == -1)
			{
				retVal = buf;
				_buffer.setValue("");
			}
			else
			{
				// A separator at position 0 gives an empty token: buffer ,x returns an empty
				// string and leaves x.
				if (pos > 0)
					retVal = buf.substring(0,pos);
				// The text after the separator becomes the new buffer; for buffer a,b,c and a
				// comma separator, that is b,c.
				_buffer.setValue(buf.substring(pos+1));
			}

			return retVal;
		}
	}

	/**
	 * Queue name as a value and _size as a by-reference Integer: LSRL. _size is filled only after
	 * exactly one reference value is confirmed.
	 */
	public Integer getjobqueuesize(String _QueueName, IntegerHolder _size)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobqueuesize";
			final String	methodSig = "LSRL";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			_size.setDataFlags((short)7230);
			req.writeRefArg(_size.getValue(),TYPE_INTEGER,_size.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_size.setValue((Integer)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Agent name, XML holder, then the _IncludePassword Boolean: LSRSB. Which fields the returned
	 * text contains is decided remotely.
	 */
	public Integer getagentprofileex(String _AgentName, StringHolder _XmlData, Boolean _IncludePassword)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getagentprofileex";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_AgentName,TYPE_STRING);
			_XmlData.setDataFlags((short)3134);
			req.writeRefArg(_XmlData.getValue(),TYPE_STRING,_XmlData.getDataFlags(),null);
			req.writeSimpleValue(_IncludePassword,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_XmlData.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Four String holders after the agent name, LSRSRSRSRS: the reading form of addagentprofile,
	 * with the same field order host, port, user, password.
	 */
	public Integer getagentprofile(String _AgentName, StringHolder _Host, StringHolder _Port, StringHolder _User, StringHolder _Password)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getagentprofile";
			final String	methodSig = "LSRSRSRSRS";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_AgentName,TYPE_STRING);
			_Host.setDataFlags((short)3134);
			req.writeRefArg(_Host.getValue(),TYPE_STRING,_Host.getDataFlags(),null);
			_Port.setDataFlags((short)3134);
			req.writeRefArg(_Port.getValue(),TYPE_STRING,_Port.getDataFlags(),null);
			_User.setDataFlags((short)3134);
			req.writeRefArg(_User.getValue(),TYPE_STRING,_User.getDataFlags(),null);
			_Password.setDataFlags((short)3134);
			req.writeRefArg(_Password.getValue(),TYPE_STRING,_Password.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				// Four reference values are expected, one per holder; any other count raises an
				// error and all four holders keep their inputs.
				if (reply.readNumberOfRefArgs() != 4)
					throw reply.readRuntimeErrorReply();
				// Assignment order host, port, user, password mirrors the writeRefArg order;
				// changing one without the other would put values into the wrong holders.
				_Host.setValue((String)reply.readSimpleValue());
				_Port.setValue((String)reply.readSimpleValue());
				_User.setValue((String)reply.readSimpleValue());
				_Password.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Database name, XML holder, _IncludePassword flag: LSRSB, the same shape as
	 * getagentprofileex.
	 */
	public Integer getdatabaseprofileex(String _DatabaseName, StringHolder _XmlData, Boolean _IncludePassword)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getdatabaseprofileex";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_DatabaseName,TYPE_STRING);
			_XmlData.setDataFlags((short)3134);
			req.writeRefArg(_XmlData.getValue(),TYPE_STRING,_XmlData.getDataFlags(),null);
			req.writeSimpleValue(_IncludePassword,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_XmlData.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Reading form of adddatabaseprofile: six holders after the database name, with the Boolean
	 * holder fifth in parameter order, giving LSRSRSRSRBRSRS.
	 */
	public Integer getdatabaseprofile(String _DatabaseName, StringHolder _Server, StringHolder _Database, StringHolder _UserName, BooleanHolder _MSSQL, StringHolder _Password, StringHolder _DbParams)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getdatabaseprofile";
			final String	methodSig = "LSRSRSRSRBRSRS";
			final int		argCount = 7;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_DatabaseName,TYPE_STRING);
			_Server.setDataFlags((short)3134);
			req.writeRefArg(_Server.getValue(),TYPE_STRING,_Server.getDataFlags(),null);
			_Database.setDataFlags((short)3134);
			req.writeRefArg(_Database.getValue(),TYPE_STRING,_Database.getDataFlags(),null);
			_UserName.setDataFlags((short)3134);
			req.writeRefArg(_UserName.getValue(),TYPE_STRING,_UserName.getDataFlags(),null);
			// BooleanHolder takes its own flag value, different from the StringHolder value used
			// on either side of it.
			_MSSQL.setDataFlags((short)1086);
			req.writeRefArg(_MSSQL.getValue(),TYPE_BOOLEAN,_MSSQL.getDataFlags(),null);
			_Password.setDataFlags((short)3134);
			req.writeRefArg(_Password.getValue(),TYPE_STRING,_Password.getDataFlags(),null);
			_DbParams.setDataFlags((short)3134);
			req.writeRefArg(_DbParams.getValue(),TYPE_STRING,_DbParams.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				// Six reference values must come back, one for each holder written above.
				if (reply.readNumberOfRefArgs() != 6)
					throw reply.readRuntimeErrorReply();
				_Server.setValue((String)reply.readSimpleValue());
				_Database.setValue((String)reply.readSimpleValue());
				_UserName.setValue((String)reply.readSimpleValue());
				// Cast to Boolean; if the fourth reference value is not a Boolean this throws
				// ClassCastException after the first three holders have already been updated.
				_MSSQL.setValue((Boolean)reply.readSimpleValue());
				_Password.setValue((String)reply.readSimpleValue());
				_DbParams.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _Xml, LRSB; the process list arrives as a single String in the holder.
	 */
	public Integer getprocesslist(StringHolder _List, Boolean _Xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getprocesslist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_List.setDataFlags((short)3134);
			req.writeRefArg(_List.getValue(),TYPE_STRING,_List.getDataFlags(),null);
			req.writeSimpleValue(_Xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_List.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Query String, Integer type, log holder, Xml flag: LSLRSB. The holder is third of four
	 * arguments, so its write sits between the Integer and the Boolean.
	 */
	public Integer geteventlog(String _EventQuery, Integer _Type, StringHolder _Log, Boolean _Xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "geteventlog";
			final String	methodSig = "LSLRSB";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_EventQuery,TYPE_STRING);
			req.writeSimpleValue(_Type,TYPE_INTEGER);
			_Log.setDataFlags((short)3134);
			req.writeRefArg(_Log.getValue(),TYPE_STRING,_Log.getDataFlags(),null);
			req.writeSimpleValue(_Xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_Log.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * No arguments, signature L; only an Integer result or a 129 error is read back.
	 */
	public Integer restartserver()
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "restartserver";
			final String	methodSig = "L";
			final int		argCount = 0;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same zero-argument shape as restartserver under shutdownserver.
	 */
	public Integer shutdownserver()
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "shutdownserver";
			final String	methodSig = "L";
			final int		argCount = 0;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * List name, options holder, then _IncludePasswords: LSRSB. The holder's content is replaced
	 * on success.
	 */
	public Integer getoptions(String _List, StringHolder _Options, Boolean _IncludePasswords)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getoptions";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_List,TYPE_STRING);
			_Options.setDataFlags((short)3134);
			req.writeRefArg(_Options.getValue(),TYPE_STRING,_Options.getDataFlags(),null);
			req.writeSimpleValue(_IncludePasswords,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_Options.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Name and value Strings, LSS; the value is sent as text whatever type the option holds.
	 */
	public Integer setoptions(String _Name, String _Value)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "setoptions";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Name,TYPE_STRING);
			req.writeSimpleValue(_Value,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Five output holders and no value arguments: two Strings then three Integers, giving
	 * LRSRSRLRLRL. The String holders take the StringHolder flag value and the Integer holders the
	 * IntegerHolder one.
	 */
	public Integer getversion(StringHolder _Version, StringHolder _Type, IntegerHolder _Build, IntegerHolder _Major, IntegerHolder _Minor)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getversion";
			final String	methodSig = "LRSRSRLRLRL";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_Version.setDataFlags((short)3134);
			req.writeRefArg(_Version.getValue(),TYPE_STRING,_Version.getDataFlags(),null);
			_Type.setDataFlags((short)3134);
			req.writeRefArg(_Type.getValue(),TYPE_STRING,_Type.getDataFlags(),null);
			_Build.setDataFlags((short)7230);
			req.writeRefArg(_Build.getValue(),TYPE_INTEGER,_Build.getDataFlags(),null);
			_Major.setDataFlags((short)7230);
			req.writeRefArg(_Major.getValue(),TYPE_INTEGER,_Major.getDataFlags(),null);
			_Minor.setDataFlags((short)7230);
			req.writeRefArg(_Minor.getValue(),TYPE_INTEGER,_Minor.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				// Five reference values are expected; the three Integer holders are filled last.
				if (reply.readNumberOfRefArgs() != 5)
					throw reply.readRuntimeErrorReply();
				_Version.setValue((String)reply.readSimpleValue());
				_Type.setValue((String)reply.readSimpleValue());
				// Integer casts for the last three holders; a failure here leaves the two String
				// holders already overwritten.
				_Build.setValue((Integer)reply.readSimpleValue());
				_Major.setValue((Integer)reply.readSimpleValue());
				_Minor.setValue((Integer)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Month before year, both Integers, then the list holder and _Xml: LLLRSB.
	 */
	public Integer getcalendardays(Integer _Month, Integer _Year, StringHolder _List, Boolean _Xml)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getcalendardays";
			final String	methodSig = "LLLRSB";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Month,TYPE_INTEGER);
			req.writeSimpleValue(_Year,TYPE_INTEGER);
			_List.setDataFlags((short)3134);
			req.writeRefArg(_List.getValue(),TYPE_STRING,_List.getDataFlags(),null);
			req.writeSimpleValue(_Xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_List.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single Integer calendar id, signature LL; a null _CalendarID is passed to writeSimpleValue
	 * unchecked.
	 */
	public Integer deletecalendar(Integer _CalendarID)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "deletecalendar";
			final String	methodSig = "LL";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_CalendarID,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Name and Default flag as values, then the by-reference Integer that receives the calendar
	 * id: LSBRL. The holder is written with the IntegerHolder flag value.
	 */
	public Integer addcalendar(String _Name, Boolean _Default, IntegerHolder _CalendarID)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "addcalendar";
			final String	methodSig = "LSBRL";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Name,TYPE_STRING);
			req.writeSimpleValue(_Default,TYPE_BOOLEAN);
			_CalendarID.setDataFlags((short)7230);
			req.writeRefArg(_CalendarID.getValue(),TYPE_INTEGER,_CalendarID.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_CalendarID.setValue((Integer)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Calendar id, month, day, year, then description: LLLLLS. Month comes before day here, the
	 * reverse of addholiday.
	 */
	public Integer addcalendarday(Integer _CalendarID, Integer _Month, Integer _Day, Integer _Year, String _Description)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "addcalendarday";
			final String	methodSig = "LLLLLS";
			final int		argCount = 5;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_CalendarID,TYPE_INTEGER);
			req.writeSimpleValue(_Month,TYPE_INTEGER);
			req.writeSimpleValue(_Day,TYPE_INTEGER);
			req.writeSimpleValue(_Year,TYPE_INTEGER);
			req.writeSimpleValue(_Description,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * The same four Integers as addcalendarday without the description: LLLLL, argCount 4, in the
	 * order id, month, day, year.
	 */
	public Integer deletecalendarday(Integer _CalendarID, Integer _Month, Integer _Day, Integer _Year)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "deletecalendarday";
			final String	methodSig = "LLLLL";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_CalendarID,TYPE_INTEGER);
			req.writeSimpleValue(_Month,TYPE_INTEGER);
			req.writeSimpleValue(_Day,TYPE_INTEGER);
			req.writeSimpleValue(_Year,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Calendar id, name, Default flag: LLSB; all three are plain values, and nothing is returned
	 * through a holder.
	 */
	public Integer updatecalendar(Integer _CalendarID, String _Name, Boolean _Default)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "updatecalendar";
			final String	methodSig = "LLSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_CalendarID,TYPE_INTEGER);
			req.writeSimpleValue(_Name,TYPE_STRING);
			req.writeSimpleValue(_Default,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Calendar id as a value, then a String holder and a Boolean holder, LLRSRB; these are the
	 * fields updatecalendar sends, read back by reference.
	 */
	public Integer getcalendar(Integer _CalendarID, StringHolder _Name, BooleanHolder _Default)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getcalendar";
			final String	methodSig = "LLRSRB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_CalendarID,TYPE_INTEGER);
			_Name.setDataFlags((short)3134);
			req.writeRefArg(_Name.getValue(),TYPE_STRING,_Name.getDataFlags(),null);
			_Default.setDataFlags((short)1086);
			req.writeRefArg(_Default.getValue(),TYPE_BOOLEAN,_Default.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				// Two reference values expected, name then default, matching the two writeRefArg
				// calls.
				if (reply.readNumberOfRefArgs() != 2)
					throw reply.readRuntimeErrorReply();
				_Name.setValue((String)reply.readSimpleValue());
				// Boolean cast; a non-Boolean value here throws after _Name has already been set.
				_Default.setValue((Boolean)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _Xml, LRSB, the same layout as getagentlist under the name getcalendarlist.
	 */
	public Integer getcalendarlist(StringHolder _List, Boolean _Xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getcalendarlist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_List.setDataFlags((short)3134);
			req.writeRefArg(_List.getValue(),TYPE_STRING,_List.getDataFlags(),null);
			req.writeSimpleValue(_Xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_List.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single Integer job handle, LL; the handle is an Integer, not a job name like most job calls
	 * in this class.
	 */
	public Integer killjob(Integer _JobHandle)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "killjob";
			final String	methodSig = "LL";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_JobHandle,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same LL shape as killjob under holdjob, taking the same kind of Integer handle.
	 */
	public Integer holdjob(Integer _JobHandle)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "holdjob";
			final String	methodSig = "LL";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_JobHandle,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same LL shape as holdjob under releasejob; the three handle calls differ only in methodName.
	 */
	public Integer releasejob(Integer _JobHandle)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "releasejob";
			final String	methodSig = "LL";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_JobHandle,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Integer process handle, LL, the same wire shape as killjob with a different remote name.
	 */
	public Integer killshellcommand(Integer _ProcessHandle)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "killshellcommand";
			final String	methodSig = "LL";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_ProcessHandle,TYPE_INTEGER);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Holder then _Xml, LRSB; the driver list comes back as one String.
	 */
	public Integer getdriverlist(StringHolder _List, Boolean _Xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getdriverlist";
			final String	methodSig = "LRSB";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_List.setDataFlags((short)3134);
			req.writeRefArg(_List.getValue(),TYPE_STRING,_List.getDataFlags(),null);
			req.writeSimpleValue(_Xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_List.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * File name as a value, content holder by reference: LSRS. The content is returned as one
	 * String in the holder.
	 */
	public Integer readfile(String _FileName, StringHolder _Content)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "readfile";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_FileName,TYPE_STRING);
			_Content.setDataFlags((short)3134);
			req.writeRefArg(_Content.getValue(),TYPE_STRING,_Content.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_Content.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * File name and content as two Strings, LSS; the whole content goes in one value.
	 */
	public Integer writefile(String _FileName, String _Content)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "writefile";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_FileName,TYPE_STRING);
			req.writeSimpleValue(_Content,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Seven arguments: queue name, two Integers, a Boolean, then three Strings, giving LSLLBSSS.
	 * The port is sent as a String here, as in the agent profile calls.
	 */
	public Integer addjobqueueex(String _QueueName, Integer _MaxJobs, Integer _MaxJobDurationMins, Boolean _QueueJobs, String _Host, String _Port, String _AgentProfiles)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "addjobqueueex";
			final String	methodSig = "LSLLBSSS";
			final int		argCount = 7;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			req.writeSimpleValue(_MaxJobs,TYPE_INTEGER);
			req.writeSimpleValue(_MaxJobDurationMins,TYPE_INTEGER);
			req.writeSimpleValue(_QueueJobs,TYPE_BOOLEAN);
			req.writeSimpleValue(_Host,TYPE_STRING);
			req.writeSimpleValue(_Port,TYPE_STRING);
			req.writeSimpleValue(_AgentProfiles,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same seven arguments and signature as addjobqueueex under updatejobqueueex; only methodName
	 * differs.
	 */
	public Integer updatejobqueueex(String _QueueName, Integer _MaxJobs, Integer _MaxJobDurationMins, Boolean _QueueJobs, String _Host, String _Port, String _AgentProfiles)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "updatejobqueueex";
			final String	methodSig = "LSLLBSSS";
			final int		argCount = 7;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			req.writeSimpleValue(_MaxJobs,TYPE_INTEGER);
			req.writeSimpleValue(_MaxJobDurationMins,TYPE_INTEGER);
			req.writeSimpleValue(_QueueJobs,TYPE_BOOLEAN);
			req.writeSimpleValue(_Host,TYPE_STRING);
			req.writeSimpleValue(_Port,TYPE_STRING);
			req.writeSimpleValue(_AgentProfiles,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Queue name, data holder, _xml: LSRSB, the reading counterpart for the queue settings sent by
	 * addjobqueueex.
	 */
	public Integer getjobqueueex(String _QueueName, StringHolder _data, Boolean _xml)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "getjobqueueex";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_QueueName,TYPE_STRING);
			_data.setDataFlags((short)3134);
			req.writeRefArg(_data.getValue(),TYPE_STRING,_data.getDataFlags(),null);
			req.writeSimpleValue(_xml,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_data.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Content holder as the only argument, LRS, argCount 1; it is filled from the reply on
	 * success.
	 */
	public Integer scriptlibraryexport(StringHolder _Content)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "scriptlibraryexport";
			final String	methodSig = "LRS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_Content.setDataFlags((short)3134);
			req.writeRefArg(_Content.getValue(),TYPE_STRING,_Content.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_Content.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Same LRS shape as scriptlibraryexport under scriptlibrarydir; the holder receives the list
	 * text.
	 */
	public Integer scriptlibrarydir(StringHolder _List)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "scriptlibrarydir";
			final String	methodSig = "LRS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			_List.setDataFlags((short)3134);
			req.writeRefArg(_List.getValue(),TYPE_STRING,_List.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_List.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Statement name as a value, then the content holder: LSRS; the holder is updated only when
	 * one reference value comes back.
	 */
	public Integer scriptlibrarystatementexport(String _Name, StringHolder _Content)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "scriptlibrarystatementexport";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Name,TYPE_STRING);
			_Content.setDataFlags((short)3134);
			req.writeRefArg(_Content.getValue(),TYPE_STRING,_Content.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_Content.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Single statement name, LS; only the Integer result comes back.
	 */
	public Integer scriptlibrarystatementdelete(String _Name)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "scriptlibrarystatementdelete";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Name,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Name and content Strings, LSS, the writing counterpart of scriptlibrarystatementexport.
	 */
	public Integer scriptlibrarystatementmodify(String _Name, String _Content)
			throws RemoteException
	{
		synchronized(this)
		{
			final String	methodName = "scriptlibrarystatementmodify";
			final String	methodSig = "LSS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_Name,TYPE_STRING);
			req.writeSimpleValue(_Content,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name, list holder, then _asArray: LSRSB. Whatever _asArray selects, the result still
	 * arrives as a single String in the holder.
	 */
	public Integer getjoboutputfiles(String _jobname, StringHolder _list, Boolean _asArray)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjoboutputfiles";
			final String	methodSig = "LSRSB";
			final int		argCount = 3;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);
			req.writeSimpleValue(_asArray,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name and file name as values, content holder, then _ansi: LSSRSB. The holder is the
	 * third of four arguments, so its write sits between the file name and the Boolean.
	 */
	public Integer getjoboutputfilecontent(String _jobname, String _filename, StringHolder _content, Boolean _ansi)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjoboutputfilecontent";
			final String	methodSig = "LSSRSB";
			final int		argCount = 4;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			req.writeSimpleValue(_filename,TYPE_STRING);
			_content.setDataFlags((short)3134);
			req.writeRefArg(_content.getValue(),TYPE_STRING,_content.getDataFlags(),null);
			req.writeSimpleValue(_ansi,TYPE_BOOLEAN);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_content.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * Job name as a value, list holder by reference: LSRS; the holder's earlier value is sent and
	 * then replaced.
	 */
	public Integer getjobdependencies(String _jobname, StringHolder _list)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "getjobdependencies";
			final String	methodSig = "LSRS";
			final int		argCount = 2;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_jobname,TYPE_STRING);
			_list.setDataFlags((short)3134);
			req.writeRefArg(_list.getValue(),TYPE_STRING,_list.getDataFlags(),null);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
			{
				retVal = (Integer) reply.readSimpleValue();
				if (reply.readNumberOfRefArgs() != 1)
					throw reply.readRuntimeErrorReply();
				_list.setValue((String)reply.readSimpleValue());
			}
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

	/**
	 * A single String carrying the dependencies, LS; unlike getjobdependencies, no job name is
	 * sent separately.
	 */
	public Integer setjobdependencies(String _dependencies)
			throws RemoteException
	{
		synchronized(this)
		{

			final String	methodName = "setjobdependencies";
			final String	methodSig = "LS";
			final int		argCount = 1;

			Integer	retVal=null;

			JDPB_Request	req = new JDPB_Request(con.getSessionID());
			req.setBlobHeader((byte)0, (byte)0);
			req.setSmiMsgHeader((byte)0, (byte)0, 0);
			req.setDpbSessionHeader(6);
			req.writeHeaders();
			req.writeThreadToken();
			req.writeInstanceID(id);
			req.writeMethodInfo(methodName, methodSig, (short)argCount);
			req.writeSimpleValue(_dependencies,TYPE_STRING);

			con.sendMessage(req);
			JDPB_Reply		reply = con.getReply(req.getSeqNumber());
			if (reply.getMsgType() == 132)
				retVal = (Integer) reply.readSimpleValue();
			else if (reply.getMsgType() == 129)
				throw reply.readRuntimeErrorReply();
			return retVal;
		}
	}

}
