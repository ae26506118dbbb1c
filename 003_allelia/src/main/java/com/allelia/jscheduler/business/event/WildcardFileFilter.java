package com.allelia.jscheduler.business.event;

import java.io.File;
import java.io.FileFilter;

/**
 * Implements a file filter with wildcards. The pattern may contain both
 * '*' and '?' wildcards
 * @see FileFilter
 */
public class WildcardFileFilter implements FileFilter {
	private String pattern;

	/**
	 * Default constructor.
	 * @param pattern The wildcard pattern to use.
	 */
	public WildcardFileFilter(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Accepts files whose names match the wildcard pattern, ignoring case.
	 *
	 * @param pathname The path name to check.
	 * @return <code>True</code> if the pathname confirms to the given pattern
	 *			 <code>False</code> otherwise.
	 */
	@Override
	public boolean accept(File pathname) {
		if (pathname == null) {
			throw new IllegalArgumentException(
				"Cannot pass in a null path name.");
		}
		return match(pathname.getName(), pattern);
	}

	/**
	 * Performs the filtering job. This function contains the logic.
	 * @param file The Filename to match.
	 * @param pattern The wildcared pattern.
	 * @return True if the pattern and the filename matches, false otherwise.
	 */
	private boolean match(String file, String pattern) {
		if (file == null || pattern == null) {
			throw new IllegalArgumentException(
				"Cannot pass in null arguments.");
		}

		int fileLength = file.length();
		int patternLength = pattern.length();

		int fp = 0;
		// Compares the prefix up to the first mismatch, ignoring case; '?' matches any one
		// character.
		for (fp = 0;
			fp < fileLength && fp < patternLength;
			    fp++) {
			if (pattern.charAt(fp) == '?'
				|| Character.toUpperCase(pattern.charAt(fp))
					== Character.toUpperCase(file.charAt(fp))) {
			} else {
				break;
			}

		}

		if (fp == patternLength) {
			// At the end of the pattern, it matches only if the name is also used up.
			return (fp == fileLength);
		}
		if (pattern.charAt(fp) != '*') {
			return false;
		}
		// A '*' either matches nothing and is dropped, or consumes one name character and stays.
		// E.g. "*.txt" consumes "a" of "a.txt". Recursion depth grows with name length.
		return (
			match(file.substring(fp), pattern.substring(fp + 1))
				|| (fp < fileLength
					&& match(file.substring(fp + 1), pattern.substring(fp))));
	}
}
