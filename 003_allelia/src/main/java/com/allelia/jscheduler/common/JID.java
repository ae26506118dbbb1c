package com.allelia.jscheduler.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Represents unique job ID
 */

public class JID implements Comparable, Serializable
{
	private long id;
	
	public JID(long id)
	{
		this.id = id;
	}

	public JID(DataInput in) throws IOException
	{
		this.id = in.readLong();
	}

	public JID(String s)
	{
		// Leading and trailing blanks are allowed. A non-numeric string throws
		// NumberFormatException.
		id = Long.parseLong(s.trim());
	}

	public JID(JID s)
	{
		id = s.id;
	}

	public boolean equals(Object obj)
	{
		// A null or non-JID argument makes compareTo return 1, so equals gives false.
		return compareTo(obj) == 0;
	}

	public int hashCode()
	{
		// Same mix as Long.hashCode: the high 32 bits are XORed into the low 32.
		return ((int)(id ^ (id >>> 32)));
	}

	public byte[] toByteArray() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Always 8 bytes, big-endian, readable again by JID(DataInput).
		dos.writeLong(id);
		return baos.toByteArray();
	}

	public String toString()
	{
		return Long.toString(id);
	}
	
	public static JID nextId(JID curID)
	{
		// Wraps to 1 at Integer.MAX_VALUE, for example 2147483647 becomes 1, so IDs generated from
		// small values stay within the range toInt can hold.
		if(curID.id == Integer.MAX_VALUE)
			return new JID(1);
		else
			return new JID(curID.id + 1);
	}

	public void buildDOM(Element el) 
	{
		el.setAttribute("id", "" + id);
	}

	public long toLong() {
		return this.id;
	}

	public int toInt() {
		return ((int) this.id);
	}

	/**
	 * This method returns the value 0 if the argument JID is equal
	 * to this JID;
	 * a value less than 0 if this JID is numerically less than the
	 * argument JID;
	 * and a value greater than 0 if this JID is numerically greater
	 * than the argument JID.
	 */
	public int compareTo(Object o) {
		// Null and non-JID values always sort as smaller than this JID.
		if (o != null && o instanceof JID)
			return new Long(id).compareTo(
				new Long(((JID)o).id));
		else
			return 1;
	}

}
