/*
 * A checked exception that carries an integer error code alongside the usual message, readable
 * through code().
 */
package com.zenvolio.activecare.app;

public class ApplicationException extends Exception{
    public static final int ERROR = 0;
    
    public static final int INVALID_PARAMETERS = 201;
    public static final int MEMORY_ERROR = 202;
    public static final int INVALID_REQUEST = 203;
    public static final int NOT_SERIALIZABLE_OBJECT = 204;
    public static final int DB_OBJECT_INIT_FAILED = 205; 
    public static final int DB_OBJECT_GET_FAILED = 206;
    public static final int PERSISTENT_STORE_COMMIT_FAILED = 207; 
    public static final int PERSISTENT_STORE_OPEN_FAILED = 208;
    public static final int PERSISTENT_STORE_CLOSE_FAILED= 209;
    public static final int INVALID_URL = 210;
    public static final int IO_EXCEPTION = 211;
    public static final int INVALID_DECRIPTOR = 212;

    /**
     * Set to ERROR (0) by the constructors that take no code. Specific failures use the 201–212
     * constants above.
     */
    private int code ;
    
    public ApplicationException(){
        this.code = ERROR ;
    }

    /**
     * The string becomes the exception's detail message, not a chained cause, so getCause returns
     * null.
     */
    public ApplicationException(String cause){
        super(cause);
        this.code = ERROR ;
    }
    
    public ApplicationException(int code){
        this.code = code ;
    }

    public ApplicationException(String cause, int code){
        super(cause);
        this.code = code ;
    }
    
    public int code(){
        return code ;
    }
}
