/*
 * Base platform event: a java.util.EventObject that carries only its source.
 */
package com.rentedex.ctp.event;

import java.util.EventObject;

/**
 * 平台事件基类
 */
public class Event extends EventObject {
	private static final long serialVersionUID = 1L;

	public Event(Object source) {
		super(source);
	}
}
