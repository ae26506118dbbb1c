/*
 * Holds a record as a map from integer field code to Field, along with a record code and a JID,
 * and converts it to and from two forms: a compact binary stream built with DataOutputStream, and
 * a DOM element tree. Both forms write the record code, then each field's code, type tag and
 * value. A primitive list also writes its element type and item count before its items. Each
 * reader mirrors its writer through paired helpers (readPrimitive/writePrimitive and
 * getPrimitive/setPrimitive), so a type tag added to one side must be added to its partner. The
 * binary form carries no id.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.PrimitiveList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Record{
      /**
       * Keyed by Integer field code with one Field per code, so storing a code again replaces the
       * earlier Field. Iteration follows HashMap order, so the order in which fields are
       * serialized is not fixed.
       */
      private Map fields;
      private int code;
      private JID id;

      /**
       * Starts with no fields and a null id.
       */
      public Record(int code) {           
            this.code = code;
            fields = new HashMap();
      }

      /**
       * Construct from another Record.
       */
      public Record(Record a) {            
            fields = new HashMap();
            
            Set keys = a.fields.keySet();
            Iterator keyiter = keys.iterator();
            
            while (keyiter.hasNext()) {
                  Integer key = (Integer) keyiter.next();
                  Field f = (Field) a.fields.get(key);
                  
                  // Each Field is wrapped in new Field(f), so this map holds its own Field
                  // instances rather than a's.
                  fields.put(key, new Field(f));
            }
            
            code = a.code;
            // The id is the same JID reference that a holds.
            id = a.id;
      }
      
      /**
       * Reads the layout written by toByteArray: an int record code, then fields until the stream
       * ends. Each field is an int code and an int type followed by the value. Example: record
       * code 7 with one integer field 3 = 42 is four ints, 16 bytes. Nothing sets id here, so it
       * stays null until setId.
       */
      public Record(byte[] serializedRecord) throws IOException {
            DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(serializedRecord));
            
            // deserialize
            code = in.readInt();
            fields = new HashMap();
            
            try {
                  // The loop has no exit test; the EOFException thrown when reading the next
                  // field's code is the normal way out.
                  for (;;) {
                        int fieldCode = in.readInt();
                        int type = in.readInt();
                        Object value = null;
                        if (type == BusinessObject.PRIMITIVE_LIST_TYPE) {
                              // Element type and item count are plain ints, matching the two
                              // writeInt calls in toByteArray, and exactly size items follow.
                              int primitiveType = ((Integer)readPrimitive(BusinessObject.INTEGER_TYPE, in)).intValue();
                              int size = ((Integer)readPrimitive(BusinessObject.INTEGER_TYPE, in)).intValue();
                              
                              PrimitiveList pl = new PrimitiveList(primitiveType);
                              for (int i=0; i<size; i++) {
                                    Object v = readPrimitive(primitiveType, in);
                                    pl.add(v);
                              }
                              
                              value = pl;
                        } else {
                              value = readPrimitive(type, in);
                        }
                        // A repeated field code in the stream replaces the earlier field.
                        setField(new Field(fieldCode, type, value));
                  }
            } catch (EOFException e) {
                  // Input that holds the record code but no field is rejected. Input shorter than
                  // four bytes fails earlier, with EOFException from reading the code.
                  if (getFieldCount() == 0) {
                        throw new IllegalArgumentException("Record does not have any fields.");
                  }
                  return;
            }
      }
      
      /**
       * Parses the element made by buildDOM: a record element with id and code attributes and one
       * field child per field. Child elements named record are skipped, any other name except
       * field throws, and non-element nodes such as whitespace text are ignored.
       */
      public Record(Element xml) {
            String nodeName = xml.getNodeName();
            if (!"record".equals(nodeName)) {
                  throw new IllegalArgumentException("Record xml parsing error.");
            }
            id = new JID(xml.getAttribute("id"));
            code = getIntAttr(xml, "code");
            
            // deserialize
            fields = new HashMap();
            
            NodeList nodes = xml.getChildNodes();
            for (int i=0; i<nodes.getLength(); i++) {
                  Node no = nodes.item(i);
                  if (no.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element)no;
                        nodeName = e.getNodeName();
                        if ("record".equals(nodeName)) {
                              continue;
                        }
                        if (!"field".equals(nodeName)) {
                              throw new IllegalArgumentException("Record xml parsing error.");
                        }
                        
                        int fieldCode = getIntAttr(e, "code");
                        int type = getIntAttr(e, "type");
                        Object value = null;
                        if (type == BusinessObject.PRIMITIVE_LIST_TYPE) {
                              // A list field keeps its element type and count in the listType and
                              // listSize attributes, and its items as child elements that each
                              // carry a value attribute.
                              int primitiveType = ((Integer)getPrimitive(BusinessObject.INTEGER_TYPE, e, "listType")).intValue();
                              
                              PrimitiveList pl = new PrimitiveList(primitiveType);
                              NodeList list = e.getChildNodes();
                              for (int j=0; j<list.getLength(); j++) {
                                    Node node = list.item(j);
                                    // Every element child counts as an item, whatever its name.
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                          Object v = getPrimitive(primitiveType, (Element)node, "value");
                                          pl.add(v);
                                    }
                              }
                              int size = ((Integer)getPrimitive(BusinessObject.INTEGER_TYPE, e, "listSize")).intValue();
                              // The number of items found must equal listSize; for example,
                              // listSize 3 with two item elements throws.
                              if (pl.size() != size) {
                                    throw new IllegalArgumentException("Invalid size of primitive list");
                              }
                              
                              value = pl;
                        } else {
                              value = getPrimitive(type, e, "value");
                        }
                        setField(new Field(fieldCode, type, value));
                  }
            }
      }
      
      public JID getId() {            
            return id;
      }
      
      public void setId(JID id) {
            this.id = id;
      }
      
      public int getCode() {            
            return code;
      }

      /**
       * Get a particular field by its code.
       */
      public Field getField(int code) {            
            // A missing code throws RuntimeException instead of returning null, so callers cannot
            // test for absence by checking for null.
            Field f = (Field) fields.get(new Integer(code));
            if (f == null) {
                  throw new RuntimeException("Requested field not found! Index=" + code);
            } else {
                  return f;
            }
      }

      /**
       * Set the field
       */
      public void setField(Field field) {            
            // Keyed by the Field's own code, replacing any Field already stored under that code.
            fields.put(new Integer(field.getCode()), field);
      }
      
      public int getFieldCount() {
            return fields.size();
      }

      /**
       * Writes the layout the byte-array constructor reads, with fields in HashMap iteration
       * order. A record with no fields yields only the four bytes of its code.
       */
      public byte[] toByteArray() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            
            // serialize
            dout.writeInt(code);
            Iterator iter = fields.keySet().iterator();
            while(iter.hasNext()) {
                  Field f = (Field) fields.get(iter.next());
                  dout.writeInt(f.getCode());
                  Object v = f.getValue();
                  int type = f.getType();
                  dout.writeInt(type);
                  if (type == BusinessObject.PRIMITIVE_LIST_TYPE) {
                        // The value is cast to PrimitiveList, so a Field tagged as a list must
                        // hold one.
                        PrimitiveList l = (PrimitiveList) v;
                        dout.writeInt(l.getPrimitiveType());
                        dout.writeInt(l.size());
                        Iterator iterator = l.iterator();
                        while (iterator.hasNext()) {
                              Object o = iterator.next();
                              // Items carry no type tag of their own; all use the list's element
                              // type.
                              writePrimitive(l.getPrimitiveType(), o, dout);
                        }
                  } else {
                        // For NULL_TYPE nothing follows the type tag.
                        writePrimitive(type, v, dout);
                  }
            }
            return out.toByteArray();
      }
      
      /**
       * Merges r's fields into this record: codes present in r overwrite ours, and the other codes
       * stay. The Field instances are put here as they are, not copied as the copy constructor
       * does.
       */
      public void setFieldsFromRecord(Record r) {            
            Iterator iter = r.fields.keySet().iterator();
            while (iter.hasNext()) {
                  Field f = (Field) r.fields.get(iter.next());
                  setField(f);
            }
      }

      /**
       * Appends a record element to parent and returns it. The record code goes in a code
       * attribute, and the id is written onto the same element by JID.buildDOM. Each field becomes
       * a field child with code and type attributes; a list field also gets listType and listSize
       * attributes and one item child per element.
       */
      public Element buildDOM(Document doc, Node parent) {
            
            Element el = doc.createElement("record");
            parent.appendChild(el);
            
            el.setAttribute("code", "" + code);
            // id must be set at this point; records built from bytes or with the int constructor
            // need setId first.
            id.buildDOM(el);
            
            Iterator iter = fields.keySet().iterator();
            while(iter.hasNext()) {
                  Element e = doc.createElement("field");
                  el.appendChild(e);
                  
                  Field f = (Field) fields.get(iter.next());
                  e.setAttribute("code", "" + f.getCode());
                  e.setAttribute("type", "" + f.getType());
                  
                  if (f.getType() == BusinessObject.PRIMITIVE_LIST_TYPE) {
                        PrimitiveList l = f.primitiveListValue();
                        // The list's element type and size are written as integer attributes, so
                        // getPrimitive with INTEGER_TYPE can read them back.
                        setPrimitive(BusinessObject.INTEGER_TYPE, new Integer(l.getPrimitiveType()), e, "listType");
                        setPrimitive(BusinessObject.INTEGER_TYPE, new Integer(l.size()), e, "listSize");
                        Iterator iterator = l.iterator();
                        while (iterator.hasNext()) {
                              Object o = iterator.next();
                              Element me = doc.createElement("item");
                              setPrimitive(l.getPrimitiveType(), o, me, "value");
                              e.appendChild(me);
                        }
                  } else {
                        // A NULL_TYPE value adds no value attribute.
                        setPrimitive(f.getType(), f.getValue(), e, "value");
                  }
            }
            
            return el;
      }
      
      /**
       * Parses the named attribute as a decimal int; a non-numeric value throws
       * NumberFormatException.
       */
      private int getIntAttr(Element el, String name) {
            String s = el.getAttribute(name);
            if (s == null) {
                  throw new IllegalArgumentException("Record xml parsing error.");
            }
            return Integer.parseInt(s);
      }
      
      private String getStringAttr(Element el, String name) {
            String s = el.getAttribute(name);
            if (s == null) {
                  throw new IllegalArgumentException("Record xml parsing error.");
            }
            return s;
      }
      
      /**
       * Reads one value for a type tag as the inverse of writePrimitive. Ints take four bytes,
       * longs and dates eight, chars two and booleans one. Strings use modified UTF-8 with a
       * two-byte length, NULL_TYPE reads nothing, and an ID is read by the JID stream constructor.
       */
      private Object readPrimitive(int type, DataInputStream in) 
      throws IOException {
            Object v = null;
            switch (type) {
            case BusinessObject.INTEGER_TYPE:
                  v = new Integer(in.readInt());
                  break;
            case BusinessObject.LONG_TYPE:
                  v = new Long(in.readLong());
                  break;
            case BusinessObject.STRING_TYPE:
                  v = in.readUTF();
                  break;
            case BusinessObject.BOOLEAN_TYPE:
                  v = new Boolean(in.readBoolean());
                  break;
            case BusinessObject.NULL_TYPE:
                  v = null;
                  break;
            case BusinessObject.ID_TYPE:
                  v = new JID(in);
                  break;
            // Dates are stored as epoch milliseconds.
            case BusinessObject.DATE_TYPE:
                  v = new Date(in.readLong());
                  break;
            case BusinessObject.CHAR_TYPE:
                  v = new Character(in.readChar());
                  break;
            // An unknown tag throws IllegalArgumentException, which is not caught by the EOF
            // handler in the constructor and so aborts it.
            default:
                  throw new IllegalArgumentException("unknown type");
            }
            return v;
      }
      
      /**
       * Casts v to the class that matches the tag, so a value of another class throws
       * ClassCastException. writeUTF throws UTFDataFormatException for a string whose encoded form
       * exceeds 65535 bytes.
       */
      private void writePrimitive(int type, Object v, DataOutputStream out) 
      throws IOException{
            switch (type) {
            case BusinessObject.INTEGER_TYPE:
            out.writeInt(((Integer)v).intValue());
            break;
            case BusinessObject.LONG_TYPE:
            out.writeLong(((Long)v).longValue());
            break;
            case BusinessObject.STRING_TYPE:
            out.writeUTF((String)v);
            break;
            case BusinessObject.BOOLEAN_TYPE:
            out.writeBoolean(((Boolean)v).booleanValue());
            break;
            case BusinessObject.NULL_TYPE:
            break;
            case BusinessObject.ID_TYPE:
            // Writes the JID's byte form with no length prefix, so on reading, new JID(in) must
            // consume exactly those bytes.
            out.write(((JID)v).toByteArray());
            break;
            case BusinessObject.DATE_TYPE:
            out.writeLong(((Date)v).getTime());
            break;
            case BusinessObject.CHAR_TYPE:
            out.writeChar(((Character)v).charValue());
            break;
            default:
            throw new IllegalArgumentException("unknown type " + type);
            }
      }
      
      /**
       * Writes v as an attribute string. A date becomes its epoch milliseconds, for example new
       * Date(1500) becomes 1500; other values use toString. NULL_TYPE writes nothing, so v may be
       * null only for that tag.
       */
      private void setPrimitive (int type, Object v, Element el, String name) {
            if (type == BusinessObject.DATE_TYPE) {
                  el.setAttribute(name, new Long(((Date)v).getTime()).toString());
            } else if (type != BusinessObject.NULL_TYPE) {
                  el.setAttribute(name, v.toString());
            }
      }
      
      /**
       * Inverse of setPrimitive; the attribute text is parsed according to the tag, so malformed
       * numbers throw NumberFormatException.
       */
      private Object getPrimitive(int type, Element el, String name) {
            Object v = null;
            String s = getStringAttr(el, name);
            
            switch (type) {
            case BusinessObject.INTEGER_TYPE:
            v = new Integer(s);
            break;
            case BusinessObject.LONG_TYPE:
            v = new Long(s);
            break;
            case BusinessObject.STRING_TYPE:
            v = s;
            break;
            case BusinessObject.BOOLEAN_TYPE:
            // Boolean parsing yields true only for the text true in any letter case, and false for
            // anything else.
            v = new Boolean(s);
            break;
            case BusinessObject.NULL_TYPE:
            v = null;
            break;
            case BusinessObject.ID_TYPE:
            v = new JID(s);
            break;
            case BusinessObject.DATE_TYPE:
            v = new Date((new Long(s)).longValue());
            break;
            case BusinessObject.CHAR_TYPE:
            // Only the first character is kept; an empty attribute throws
            // StringIndexOutOfBoundsException.
            v = new Character(s.charAt(0));
            break;
            default:
            throw new IllegalArgumentException("unknown type " + type);
            }
            
            return v;
      }
      
      /**
       * Compares two Records by the field with the given code.
       */
      public int compareTo(Record o, int code) {
            // Throws through getField if either record lacks the field; the ordering itself comes
            // from Field.compareTo.
            Field f = getField(code);
            Field of = o.getField(code);
            return f.compareTo(of);
      }
}
