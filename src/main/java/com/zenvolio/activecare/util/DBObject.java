/*
 * Holds an object as a Java-serialized byte array together with a numeric id. initDBObject
 * serializes it once, and each getObject call deserializes a new copy from those bytes. Failures
 * are logged and rethrown as ApplicationException with code 205 for storing or 206 for reading.
 */
package com.zenvolio.activecare.util;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DBObject implements Serializable
{
	/**
	 * String.hashCode is defined by the platform, so this value is the same on every build.
	 */
	public static final long serialVersionUID = "*$0com.zenvolio.activecare.util.DBObject0$*".hashCode();
	/**
	 * Stays −1 until initDBObject sets it.
	 */
	private long oBjectUID = -1; 
	byte[] objectByteStream = null;
	
	private static final String LOG_TAG = "DBObject";
	
	public synchronized void initDBObject( long UID, Object aObject ) throws ApplicationException
	{
		oBjectUID = UID;
		
		try
		{
			setBytes( aObject );
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.toString());
			
			throw new ApplicationException( "Failed to create DBObject.", 205 );
		}
		
	}
	
	private void setBytes( Object obj ) throws IOException
	{
	    ByteArrayOutputStream baos = null;
	    ObjectOutputStream oos = null;

	    try
	    {
	    	baos = new ByteArrayOutputStream();
	      	oos = new ObjectOutputStream(baos);
	      	oos.writeObject(obj);
	      	oos.flush();
	    }
	    finally
	    {
	    	oos.close();
	    	baos.close();
	    }
	    
	    // The bytes are read after close, which works because closing a ByteArrayOutputStream has
	    // no effect on its contents.
	    this.objectByteStream = baos.toByteArray();
	  }

	public long getObjectUID()
	{
		return oBjectUID;
	}

	/**
	 * Called before initDBObject, the null buffer makes this fail with code 206.
	 */
	public Object getObject() throws ApplicationException
	{
	    ByteArrayInputStream bais = null;
	    ObjectInputStream ois = null;
	    
	    try
		{
	    	Object rtnObject;
	    	try
	    	{
	    		bais = new ByteArrayInputStream( objectByteStream );
	    		ois = new ObjectInputStream( bais );

	    		rtnObject = ois.readObject();
	    	}
	    	finally
	    	{
	    		bais.close();
	    		ois.close();
	    	}
	    	return rtnObject;
	  	}
	    catch (Exception e)
	    {
	    	Log.e(LOG_TAG, e.toString());
	    	
			throw new ApplicationException( "Failed to get DBObject.", 206 );
		}
	}

}
