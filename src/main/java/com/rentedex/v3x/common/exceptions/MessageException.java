/*
 * A BusinessException subtype with no added state; each of its four constructors hands its
 * arguments unchanged to the matching BusinessException constructor, including the message key and
 * its arguments.
 */
package com.rentedex.v3x.common.exceptions;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class MessageException extends BusinessException {
    /** 
	 * serialVersionUID: 序列化ID
	 */
	private static final long serialVersionUID = 1L;

	public MessageException() {
        super();
    }
	
    public MessageException(Throwable throwable){
        super(throwable);
    }
    
    public MessageException(String key, Object... args) {
        super(key, args);
    }
        
    public MessageException(Throwable cause, String key, Object... args){
        super(cause,key,args);
    }
}
