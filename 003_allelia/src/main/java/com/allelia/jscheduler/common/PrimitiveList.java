/*
 * An ArrayList tagged with an int primitive type; clone shallow-copies the elements into a new
 * PrimitiveList with the same tag, so adding to or removing from either list leaves the other
 * unchanged.
 */
package com.allelia.jscheduler.common;

import java.util.ArrayList;
import java.util.Collection;

public class PrimitiveList extends ArrayList {

	private int primitiveType;
	
	public PrimitiveList(int primitiveType) {
		this.primitiveType = primitiveType;
	}
	
	public PrimitiveList(int primitiveType, Collection c) {
		super(c);
		this.primitiveType = primitiveType;
	}

	public int getPrimitiveType() {
		return primitiveType;
	}
	
	public Object clone() {
		return new PrimitiveList(primitiveType, (ArrayList)super.clone());
	}
}
