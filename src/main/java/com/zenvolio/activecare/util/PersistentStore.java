/*
 * Keeps a list of DBObject records keyed by a long UID in memory, loaded from and saved to one
 * file in the app's files directory with Java object serialization. All state is static and shared
 * by every caller. add, replace, remove and get open the store on first use; each change then
 * rewrites the whole list through commit. closeDataBase also commits before it resets the stream
 * fields, and a failed load deletes the file.
 */
package com.zenvolio.activecare.util;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.innodme.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class PersistentStore{
	static private final String LOG_TAG = "PersistentStore";
	
	static private FileInputStream dbFileIS = null;
	static private FileOutputStream dbFileOS = null;
	static private String dbFileDirectory = null;
	static private String dbFile = "ApplicationDataBase.db";
	
	static private ObjectOutputStream objectOutputStream = null;
	static private ObjectInputStream objectInputStream = null;

	/**
	 * Records are kept in insertion order and found by a linear scan where the first matching UID
	 * wins; it stays null until openDataBase has run.
	 */
	static private Vector<DBObject> dbObjectVector = null;
	
	/**
	 * Set only after a load succeeds and cleared only after a close succeeds, so the other methods
	 * use it to decide whether a lazy open is needed.
	 */
	static private boolean isPersistentStoreOpen = false;

	/**
	 * Deletes only the file: the in-memory list and the open flag are left as they are, so a later
	 * commit while open writes the list back.
	 */
	static public void removeDataBase()
	{
		dbFileDirectory = ApplicationManager.getContext().getFilesDir().getAbsolutePath();
		File dbFileConnection = new File(dbFileDirectory + File.separatorChar + dbFile);
		//Delete this file to remove all objects
		dbFileConnection.delete();
	}
	
	static public void openDataBase() throws ApplicationException
	{
		// A repeat call returns here so the in-memory list, which may hold changes, is not
		// replaced by what is on disk.
		if (isPersistentStoreOpen)
			return;
	
		dbFileDirectory = ApplicationManager.getContext().getFilesDir().getAbsolutePath();
		File dbFileConnection = new File(dbFileDirectory + File.separatorChar + dbFile);
	    
		try 
		{	
			if(dbFileConnection.exists())
			{
	    		Log.v(LOG_TAG, "openDataBase : (dbFileConnection.exists()");
	    		
				dbFileIS = new FileInputStream(dbFileConnection);
			
				objectInputStream = new ObjectInputStream(dbFileIS);
	    		if (dbFileConnection.length() > 0)
	    			dbObjectVector = (Vector<DBObject>)objectInputStream.readObject();
	    		else
	    			dbObjectVector = new Vector<DBObject>();
	    				
				dbFileIS.close();
				dbFileIS = null;
				
				objectInputStream.close();
				objectInputStream = null;
	    	}
			else
			{
	    		Log.v(LOG_TAG, "openDataBase : (dbFileConnection.exists() is false");
	    		
	    		dbObjectVector = new Vector<DBObject>();
	    	}
	    } 
	    catch (Exception e) 
	    {
	    	Log.e(LOG_TAG, "openDataBase : " + e.toString());
	    	// The open flag is still false at this point, so closeDataBase returns at once and the
	    	// real effect is deleting the file, letting the next open start with an empty list.
	    	closeDataBase();
	    	removeDataBase();
	    	throw new ApplicationException("openDataBase", 208);
	    }
		
		isPersistentStoreOpen = true;
	}

	static public void closeDataBase() throws ApplicationException
	{
		if (!isPersistentStoreOpen)
			return;
		
		try 
		{	
			// The list is written before the streams are reset; if this throws, the file is
			// deleted and the flag stays true.
			commit();
			
			
			if(dbFileOS != null)
				dbFileOS.close();
			dbFileOS = null;
						
			if (dbFileIS != null)
				dbFileIS.close();
			dbFileIS = null;
			
			if (objectOutputStream != null)
				objectOutputStream.close();
			objectOutputStream = null;
			
			if (objectInputStream != null)
				objectInputStream.close();
			objectInputStream = null;
	    } 
	    catch (Exception e) 
	    {
	    	Log.e(LOG_TAG, e.toString());
	    	removeDataBase();
	    	throw new ApplicationException("openDataBase", 209);
	    }
		
		isPersistentStoreOpen = false;
	}
	
	/**
	 * The output stream truncates the file and the whole list is written again, so each write
	 * costs time in proportion to the number of records. It needs dbFileDirectory, which
	 * openDataBase sets.
	 */
	static private synchronized void commit() throws ApplicationException
	{
		try 
		{
			dbFileOS = new FileOutputStream(dbFileDirectory + File.separatorChar + dbFile);
			objectOutputStream = new ObjectOutputStream(dbFileOS);
			objectOutputStream.writeObject(dbObjectVector);
		    
			objectOutputStream.flush();
			
			objectOutputStream.close();
			objectOutputStream = null;
			
			dbFileOS.close();
			dbFileOS = null;
		
		} 
		catch (Exception e) 
		{
			Log.e(LOG_TAG, "commit exception.");
			throw new ApplicationException("commit exception.", 207);
		}
	}

	/**
	 * Works as an upsert: the first record with the same UID is dropped, a new one is appended at
	 * the end and the list is committed. For example, with UIDs [5, 7], add(5, x) leaves [7, 5].
	 */
	static public void add(long objectUid, Object serilizableObject) throws ApplicationException
	{
		// Null and non-Serializable values are rejected before the store is opened, which also
		// means get's null result can only mean "not found".
		if (serilizableObject == null || !(serilizableObject instanceof Serializable))
		{
			Log.e(LOG_TAG, "add : Invalid parameters.");
			throw new ApplicationException("Invalid parameters.", 201);
		}
		
		if (!isPersistentStoreOpen)
			openDataBase();
		
		int size = dbObjectVector.size();
		for(int i = 0; i < size; i++) {
			DBObject dbObject = dbObjectVector.get(i);
			if(dbObject.getObjectUID() == objectUid) {
				dbObjectVector.remove(i);
				// The break is needed because size is not updated after removal, so going on would
				// run past the end.
				break;		
			}
		}
			
		DBObject saveDBObject = new DBObject();
		if (saveDBObject != null) 
		{
			saveDBObject.initDBObject(objectUid, serilizableObject);
			dbObjectVector.add(saveDBObject);
			commit();
		}
		else
		{
			throw new ApplicationException("add : DBObject creation memory error.", 202);
		}

	}

	/**
	 * Unlike add, this changes only an existing record, in place and keeping its position; an
	 * unknown UID does nothing and nothing is committed.
	 */
	static public void replace(long objectUid, Object serilizableObject) throws ApplicationException
	{
		if (serilizableObject == null || !(serilizableObject instanceof Serializable))
		{
			Log.e(LOG_TAG, "add : Invalid parameters.");
			throw new ApplicationException("Invalid parameters.", 201);
		}
		
		if (!isPersistentStoreOpen)
			openDataBase();
		
		int size = dbObjectVector.size();
		for(int i = 0; i < size; i++) {
			DBObject dbObject = dbObjectVector.get(i);
			if(dbObject.getObjectUID() == objectUid) {
				DBObject saveDBObject = new DBObject();
				if (saveDBObject != null) 
				{
					saveDBObject.initDBObject(objectUid, serilizableObject);
					dbObjectVector.setElementAt(saveDBObject, i);
					commit();
				}
				else
				{
					throw new ApplicationException("add : DBObject creation memory error.", 202);
				}
				break;
			}
		}
			
	}
	
	/**
	 * Removes only the first record with this UID and commits only when one was found.
	 */
	static public void remove(long objectUid) throws ApplicationException
	{		
		if (!isPersistentStoreOpen)
			openDataBase();
		
		int size = dbObjectVector.size();
		for(int i = 0; i < size; i++) {
			DBObject dbObject = dbObjectVector.get(i);
			if(dbObject.getObjectUID() == objectUid) {
				dbObjectVector.remove(i);
				commit();	
				break;		
			}
			
		}
	}
	
	/**
	 * Returns the stored object, or null when no record has this UID.
	 */
	static public Object get(long objectUid) throws ApplicationException
	{
		
		if (!isPersistentStoreOpen)
			openDataBase();
		
		Object returnObj = null;
		int size = dbObjectVector.size();
		
		for(int i = 0; i < size; i++) {
			DBObject dbObject = dbObjectVector.get(i);
			if(dbObject.getObjectUID() == objectUid) {
				returnObj = dbObject.getObject();
				break;		
			}
			
		}
		
		return returnObj;
	}
	

}
