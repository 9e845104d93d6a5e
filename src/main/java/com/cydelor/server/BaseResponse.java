package com.cydelor.server;

/**
 * Base for a server reply that is parsed lazily; code and message hold their defaults (-1 and
 * empty) until parse() has run.
 */
public abstract class BaseResponse
{
	/**
	 * Returned code for response. 0 for success, other is error code. 
	 * only makes sense if parsed at first.
	 */
	protected int code = -1;
	
	/**
	 * Message returned from response. 
	 * only makes sense if parsed at first.
	 */
	protected String message = "";
	
	/**
	 * if has been parsed.
	 */
	protected boolean parsed = false;
	
	protected String payload = null;
	
	protected BaseResponse(String payload)
	{
		this.payload = payload;
	}
	
	/**
	 * do real parse.
	 */
	protected abstract void parse();
	
	/**
	 * if the returned value is success.
	 */
	public boolean isSuccess()
	{
		// Subclasses must make parse() idempotent, since every isSuccess() call runs it again.
		parse();
		return code == 0;
	}
}
