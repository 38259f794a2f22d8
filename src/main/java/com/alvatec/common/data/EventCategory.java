package com.alvatec.common.data;

/**
 * An event category: the code searches use and its name.
 */
public class EventCategory {

	private final String mCode;
	private final String mName;

	public EventCategory(String code, String name) {
		mCode = code;
		mName = name;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}
}
