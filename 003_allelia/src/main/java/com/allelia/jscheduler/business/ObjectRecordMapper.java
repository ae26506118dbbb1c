/*
 * Copies a BusinessObject's properties into a Record and back, using commons-beanutils reflection
 * on the names from getPropertyNames. The position of a name in that array is the field index in
 * the Record, so both directions rely on the same order. The id travels separately through
 * setId/getId rather than as a field. getFieldTypeByClass turns a property's declared class into a
 * BusinessObject type code, and both createRecordFromObject and getObjectPropertyTypes use it.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.PrimitiveList;
import com.allelia.jscheduler.db.Field;
import com.allelia.jscheduler.db.Record;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * <code>ObjectRecordMapper</code> maps from an object of class <code>BusinessObject</code> to
 * a <code>Record</code>.
 */
public class ObjectRecordMapper {
	private static Logger log = Logger.getLogger(ObjectRecordMapper.class);

	/**
	 * Field i of the record is written to property names[i], so the record must have at least as
	 * many fields as there are names, in the order createRecordFromObject produced. Each
	 * reflection failure is rethrown as IllegalArgumentException naming the property.
	 */
	public void setObjectFromRecord(Record record, BusinessObject object) {
		String[] names = object.getPropertyNames();
		for (int index=0; index<names.length; index++) {
			String name = names[index];
			try {
				PropertyUtils.setProperty(object, name, record.getField(index).getValue());
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("setObjectFromRecord: IllegalArgumentException: Convert by reflection error! Name: " + name);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("setObjectFromRecord: InvocationTargetException: Convert by reflection error! Name: " + name);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("setObjectFromRecord: NoSuchMethodException: Convert by reflection error! Name: " + name);
			}
		}
		// The id is set only after every property has been copied, so a failure part way through
		// leaves the object's id unchanged.
		object.setId(record.getId());
	}

	/**
	 * Each property becomes a Field whose index is its position in getPropertyNames and whose type
	 * code comes from the property's declared class. For example, an int property at position 0
	 * gives Field(0, INTEGER_TYPE, value).
	 */
	public Record createRecordFromObject(BusinessObject object) {
		Record record = new Record(object.getObjectType());
		String[] names = object.getPropertyNames();
		for (int index=0; index<names.length; index++) {
			String name = names[index];
			try {
				Object value = PropertyUtils.getProperty(object, name);
				PropertyDescriptor desc = PropertyUtils.getPropertyDescriptor(object, name);
				int type = getFieldTypeByClass(desc.getPropertyType());
				record.setField(new Field(index, type, value));
			} catch (Exception e) {
				throw new IllegalArgumentException("createRecordFromObject: " + e.getClass().getName() + ": Convert by reflection error! Name: " + name);
			}
		}
		record.setId(object.getId());
		return record;
	}

	/**
	 * Get list of Integers that define possibly type of object property at the same order from
	 * <code>getPropertyNames</code> method.
	 *
	 * @param object the <code>BusinessObject</code>
	 * @return list of Integers that define possibly type of object property
	 */
	public List getObjectPropertyTypes(BusinessObject object) {
		List types = new LinkedList();
		String[] names = object.getPropertyNames();
		for (int index=0; index<names.length; index++) {
			String name = names[index];
			try {
				PropertyDescriptor pDesc = PropertyUtils.getPropertyDescriptor(object, name);
				Integer type = new Integer(getFieldTypeByClass(pDesc.getPropertyType()));
				types.add(type);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("getObjectPropertyTypes: IllegalAccessException: Convert by reflection error! Name: " + name);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("getObjectPropertyTypes: InvocationTargetException: Convert by reflection error! Name: " + name);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("getObjectPropertyTypes: NoSuchMethodException: Convert by reflection error! Name: " + name);
			}
		}
		return types;
	}

	/**
	 * Matching uses exact class equality, so int, long, boolean and char properties match only
	 * their primitive classes. A property declared as Integer rather than int therefore throws. A
	 * null class throws NullPointerException.
	 */
	public static int getFieldTypeByClass(Class clazz) {
		int type = -1;
		if(clazz.equals(Integer.TYPE))	type = BusinessObject.INTEGER_TYPE;
		else if(clazz.equals(Long.TYPE))	type = BusinessObject.LONG_TYPE;
		else if(clazz.equals(String.class))	type = BusinessObject.STRING_TYPE;
		else if(clazz.equals(Boolean.TYPE))	type = BusinessObject.BOOLEAN_TYPE;
		else if(clazz.equals(JID.class))	type = BusinessObject.ID_TYPE;
		else if(clazz.equals((Date.class))) type = BusinessObject.DATE_TYPE;
		else if(clazz.equals(Character.TYPE)) type = BusinessObject.CHAR_TYPE;
		else if(clazz.equals((PrimitiveList.class))) type = BusinessObject.PRIMITIVE_LIST_TYPE;
		else {
			throw new IllegalArgumentException("getFieldTypeByClass: UnknownTypException: Convert by reflection error!");
		}
		return type;
	}
}
