/*
 * Carries an outcome as a string code, a message and an optional data object; code "0" is success
 * and any other code an error, so the no-argument constructor starts successful with an empty
 * message.
 */
package com.brarefen.media;

public final class StatusResult 
{
    private String code;
    private String message;
    private Object data;

    public StatusResult() {
        this("0", "");
    }
    public StatusResult(String code) {
        this(code, "");
    }
    public StatusResult(String code, String message) {
        this.code = code;
        this.message = message;
        
    }

    /**
     * Writes the default into the field, so it persists until setMessage is called.
     */
    public final String getMessage()
    {
        // Return a default message
        if (message == null || message.length() == 0)
            message = "Message not set";

        return message;
    }


    public final void setData(Object data) {
        this.data = data;
    }
    public final Object getData() {

        return this.data;
    }

    public final void setCode( String code ) {
        this.code = code;
    }

    public final String describe() {
        return "Code " + code + ".  " + getMessage();
    }


    public final void setMessage(String message)
    {
        this.message = message ;
    }

    public final boolean isError()
    {
        // A null code, possible through the constructors or setCode, throws NullPointerException
        // here.
        return !code.equals( "0" );
    }

    public final boolean isOk()
    {
        return !isError();
    }


    
}
