/*
 * Keeps a private list of strings and a count, and exposes only the count.
 */
package com.xy.superbooster.util;

import java.util.ArrayList;

/**
 * 自定义的可计数的字符列表
 */
public class CountedStringList {

	private ArrayList<String> items = new ArrayList<String>();
	private int count;

	public int getCount() {
		return count;
	}

	
}
