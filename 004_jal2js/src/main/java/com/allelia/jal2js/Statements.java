/*
 * Extends ArrayList with an indent level, a wrap flag and lazily created variable collections;
 * getTabs turns the level and flag into an indent string.
 */
package com.allelia.jal2js;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Statements<E> extends ArrayList<E> {

	private boolean wrap;
	private int level;
	private List<Object> variables;
	private Set<String> variablesCheck;

	public boolean isWrap() {
		return wrap;
	}
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public String getTabsw() {
		return getTabs(wrap);
	}
	
	public String getTabs() {
		return getTabs(false);
	}

	/**
	 * Two spaces per level, with level 0 also given two, so levels 0 and 1 match; wrap adds six,
	 * e.g. level 2 wrapped gives ten spaces.
	 */
	public String getTabs(boolean wrap) {
		StringBuffer tabs = new StringBuffer();
		
		for (int i=0;i < level;i++)
			tabs.append("  ");
		if (level == 0)	tabs.append("  ");
		if (wrap)
			tabs
				.append("  ")
				.append("  ")
				.append("  ");
		
		return tabs.toString();
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Creates both collections only while variables is null, so existing ones are kept.
	 */
	public void checkVariables(){
		if(variables == null){
			variables = new ArrayList<Object>();
			variablesCheck = new HashSet<String>();
		}
	}

	public void setVariables(List<Object> variables) {
		this.variables = variables;
	}
	public List<Object> getVariables() {
		return variables;
	}

	public Set<String> getVariablesCheck() {
		return variablesCheck;
	}
	
}
