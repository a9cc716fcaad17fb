package com.wellato.logger.LoggerException;

/**
 * 
 * LoggerException represents a easily defined error mechanism
 * for logging purposes. It represents an Exception which can 
 * contain specific error codes that are used for tracking down corresponding error
 * strings to be returned when asked to include more details.
 *
 */
public class LoggerException extends Exception {
	private static final long serialVersionUID = 2944849129185900906L;
	/**
	 * -1 marks an exception built without a code, which is what the no-arg constructor leaves.
	 */
	private int code = -1;
	private String extraContext = null;
	
	public LoggerException(){
		code = -1;
		extraContext = null;
	}
	
	public LoggerException(int code,String extraContext){
		// The message text is fixed here from the code. A later setCode changes getCode and the
		// bracketed number, but not this text.
		super(LoggerExceptionCodes.getString(code));
		this.code = code;
		this.extraContext = extraContext;
	}
	
	public LoggerException(int code,Throwable cause){
        super(LoggerExceptionCodes.getString(code),cause);
		this.code = code;
        this.extraContext = null;
    }
	
	public LoggerException(int code,String extraContext,Throwable cause){
        super(LoggerExceptionCodes.getString(code),cause);
        this.extraContext = extraContext;
        this.code = code;
    }
	
	/**
	 * 
	 * Default implementation. LoggerException identifies its type
	 * through the code attribute of this object. 
	 * 
	 * @return String
	 */
	@Override
	public String getMessage() {
		// For EMPTY_LOG_STATEMENT (7) this gives "[Error Code:7][EMPTY_LOG_STATEMENT]". After the
		// no-arg constructor the second bracket reads "[null]".
		return "["+"Error Code:"+code + "]" + "["+super.getMessage()+"]";
	}
	
	/**
	 * 
	 * Default implementation uses code attribute for displaying the details
	 * if the parameter is set to true, would return extra context along with the message.
	 * 
	 * @param extraContext
	 * @return String
	 */
	public String getMessage(boolean extraContext){
		// Extra context is added as a third bracket only when it is requested and present;
		// otherwise the two-part message is returned.
		if(extraContext && this.extraContext != null){
			return "["+"Error Code:"+code + "]" + "["+super.getMessage()+"]"+ "["+this.extraContext+"]" ;
		}else{
			return getMessage();
		}
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

    public String getExtraContext() {
        return extraContext;
    }
}
