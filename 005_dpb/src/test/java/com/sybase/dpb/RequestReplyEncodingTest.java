package com.sybase.dpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The byte layout the scheduler's remote-control server reads from a request
 * and writes into a reply.
 */
public class RequestReplyEncodingTest {

    /** A method call as the proxies build it: headers, then token, instance, method info and arguments. */
    @Test
    public void methodCallRequestHasTheServerLayout() throws IOException {
        JDPB_Request req = new JDPB_Request(7);
        req.setBlobHeader((byte) 0, (byte) 0);
        req.setSmiMsgHeader((byte) 0, (byte) 0, 0);
        req.setDpbSessionHeader(6);
        req.writeHeaders();
        req.writeThreadToken();
        req.writeInstanceID(0x0F46);
        req.writeMethodInfo("getjobproperty", "LSSRS", (short) 3);
        req.writeSimpleValue("Jöb", SessionConstants.TYPE_STRING);
        req.writeSimpleValue(null, SessionConstants.TYPE_STRING);
        req.writeRefArg(null, SessionConstants.TYPE_INTEGER, (short) 7230, null);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(req.toByteArray()));
        // the three headers the server skips by their lengths 10 + 18 + 12
        assertEquals(10, in.readShort());
        assertEquals("MIBLOB", ascii(in, 6));
        in.skipBytes(2);
        assertEquals(18, in.readShort());
        assertEquals("SMIMSG", ascii(in, 6));
        in.skipBytes(2);
        assertEquals(req.getSeqNumber(), in.readInt());
        in.readInt();
        assertEquals(12, in.readShort());
        assertEquals("SESNSRVC", ascii(in, 8));
        in.readByte();
        assertEquals(6, in.readUnsignedByte());

        assertEquals(Thread.currentThread().getName(), requestString(in));
        assertEquals(0x0F46, in.readInt());
        assertEquals("getjobproperty", requestString(in));
        assertEquals("LSSRS", requestString(in));
        assertEquals(3, in.readShort());
        assertEquals(6, in.readByte());
        assertEquals("Jöb", requestString(in));
        assertEquals(-122, in.readByte());          // null string: type | 0x80, no value
        in.readByte();                              // by-ref marker
        requestString(in);                          // type name
        assertEquals(7230, in.readShort());         // data flags
        assertEquals(-126, in.readByte());          // null integer
        assertEquals(0, in.available());
    }

    /** Requests are told apart by their sequence numbers, even when built with the same session. */
    @Test
    public void everyRequestGetsItsOwnSequenceNumber() {
        assertNotEquals(new JDPB_Request(1).getSeqNumber(), new JDPB_Request(1).getSeqNumber());
    }

    /** Create session: six strings and an int; the server takes the fourth as the user. */
    @Test
    public void createSessionPutsTheUserFourth() throws IOException {
        JDPB_Request req = new JDPB_Request();
        req.writeCreateSession("host", "os", "admin", "pw", "cs", 0);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(req.toByteArray()));
        requestString(in);
        requestString(in);
        requestString(in);
        assertEquals("admin", requestString(in));
        assertEquals("pw", requestString(in));
        assertEquals("cs", requestString(in));
        assertEquals(0, in.readInt());
        assertEquals(0, in.available());
    }

    /** Close session: id 2 in the headers and one string after them. */
    @Test
    public void disconnectIsAWholeCloseSessionRequest() throws IOException {
        JDPB_Request req = new JDPB_Request();
        req.writeDisconnect();
        byte[] b = req.toByteArray();
        assertEquals(2, b[39]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 40, b.length - 40));
        requestString(in);
        assertEquals(0, in.available());
    }

    /** A reply string is its UTF-8 byte count and bytes; holders follow their count; null values carry no value. */
    @Test
    public void replyValuesAreReadInOrder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = replyHeaders(bytes, 42, 132);
        out.writeByte(2);
        out.writeInt(1);
        out.writeInt(3);
        byte[] text = "äöü".getBytes(StandardCharsets.UTF_8);
        out.writeByte(6);
        out.writeInt(text.length);
        out.write(text);
        out.writeByte(-122);
        out.writeByte(7);
        out.writeBoolean(true);

        JDPB_Reply reply = read(bytes.toByteArray());
        assertEquals(132, reply.getMsgType());
        assertEquals(42, reply.getSeqNumber());
        assertEquals(Integer.valueOf(1), reply.readSimpleValue());
        assertEquals(3, reply.readNumberOfRefArgs());
        assertEquals("äöü", reply.readSimpleValue());
        assertNull(reply.readSimpleValue());
        assertEquals(Boolean.TRUE, reply.readSimpleValue());
        assertNull(reply.readSimpleValue());        // a null result is sent as no value at all
        assertEquals(true, new CompareSeqNumber(42).test(reply));
        assertEquals(false, new CompareSeqNumber(43).test(reply));
    }

    /** A reply shorter than a value it announces fails with RemoteException and reads no further. */
    @Test
    public void truncatedReplyFailsInsteadOfReadingOn() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = replyHeaders(bytes, 5, 132);
        out.writeByte(6);
        out.writeInt(100);
        out.writeBytes("abc");
        byte[] body = bytes.toByteArray();
        byte[] stream = new byte[body.length + 4];
        System.arraycopy(body, 0, stream, 0, body.length);
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(stream));
        JDPB_Reply reply = new JDPB_Reply();
        reply.read(is, body.length);
        try {
            reply.readSimpleValue();
            fail("a string longer than the reply was read");
        } catch (RemoteException expected) {
        }
        assertEquals(4, is.available());    // the next message stays untouched
    }

    /** A server that closes the connection while a call waits for its reply ends the wait with an error. */
    @Test(timeout = 10000)
    public void serverClosingEndsTheWaitForAReply() throws Throwable {
        dropWhileACallWaits(false);
    }

    /** So does a server that resets the connection. */
    @Test(timeout = 10000)
    public void serverResettingEndsTheWaitForAReply() throws Throwable {
        dropWhileACallWaits(true);
    }

    private static void dropWhileACallWaits(boolean reset) throws Throwable {
        String[] sent = new String[1];
        try (ServerSocket server = new ServerSocket(0)) {
            Thread serverSide = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    byte[] login = message(in);
                    sent[0] = new String(login, StandardCharsets.UTF_8);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream body = replyHeaders(bytes, new DataInputStream(
                            new ByteArrayInputStream(login, 20, 4)).readInt(), 0x82);
                    body.writeInt(7);
                    body.writeByte(3);
                    out.writeInt(0x6000);
                    out.writeInt(bytes.size());
                    out.writeLong(0);
                    out.write(bytes.toByteArray());
                    out.flush();
                    message(in);    // the call, left without a reply
                    s.setSoLinger(reset, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            serverSide.start();
            JDPB_Connection con = new JDPB_Connection("127.0.0.1", server.getLocalPort(), "u", "p", "");
            assertEquals(7, con.getSessionID());
            JDPB_Request req = new JDPB_Request(con.getSessionID());
            req.setBlobHeader((byte) 0, (byte) 0);
            req.setSmiMsgHeader((byte) 0, (byte) 0, 0);
            req.setDpbSessionHeader(6);
            req.writeHeaders();
            req.writeThreadToken();
            req.writeInstanceID(0x0F46);
            req.writeMethodInfo("getlasterror", "S", (short) 0);
            con.sendMessage(req);
            try {
                con.getReply(req.getSeqNumber());
                fail("a reply came from a closed connection");
            } catch (JDPB_ConnectionException expected) {
            }
            serverSide.join();
        }
        // the login names this machine and its user, as no other names were given
        assertTrue(sent[0].contains(java.net.InetAddress.getLocalHost().getHostName() + "\0"));
        assertTrue(sent[0].contains(System.getProperty("user.name") + "\0"));
    }

    private static byte[] message(DataInputStream in) throws IOException {
        in.readInt();
        byte[] b = new byte[in.readInt()];
        in.readLong();
        in.readFully(b);
        return b;
    }

    private static DataOutputStream replyHeaders(ByteArrayOutputStream bytes, int seq, int type) throws IOException {
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(10);
        out.writeBytes("MIBLOB");
        out.writeShort(0);
        out.writeShort(18);
        out.writeBytes("SMIMSG");
        out.writeShort(0x0300);
        out.writeInt(seq);
        out.writeInt(276111296);
        out.writeShort(12);
        out.writeBytes("SESNSRVC");
        out.writeByte(0);
        out.write(type);
        return out;
    }

    private static JDPB_Reply read(byte[] body) throws IOException {
        JDPB_Reply reply = new JDPB_Reply();
        reply.read(new DataInputStream(new ByteArrayInputStream(body)), body.length);
        return reply;
    }

    private static String ascii(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    /** A request string: UTF-8 byte count plus one, the bytes, a 0 terminator. */
    private static String requestString(DataInputStream in) throws IOException {
        int n = in.readInt();
        byte[] b = new byte[n - 1];
        in.readFully(b);
        assertEquals(0, in.readByte());
        return new String(b, StandardCharsets.UTF_8);
    }
}
