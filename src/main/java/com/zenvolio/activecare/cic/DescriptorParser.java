/*
 * Parses newline-separated name=value lines into an ordered list of pairs at construction time,
 * then answers case-insensitive lookups by name. Construction is all-or-nothing. Any blank line,
 * line without '=', empty name or empty value aborts it with an ApplicationException: code 201, or
 * 212 for a missing '='.
 */
package com.zenvolio.activecare.cic;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DescriptorParser {
	
	private static final String LOG_TAG = "DescriptorParser";
	private static final String LINE_FEED = "\n";
	
	private String descriptor =null;
	private ArrayList<BasicNameValuePair> arrayListForNameValuePair = null;
	
	public final static String STR_CHECK_IN_VERSION = "CheckInVer";
	public final static String STR_CHECK_IN_FREQUENCY = "CheckinFreq";
	

	/**
	 * @param decriptorContents
	 * @throws ApplicationException 
	 */
	public DescriptorParser(String decriptorContents) throws ApplicationException {
		
		if (decriptorContents == null || decriptorContents.length() == 0) {
			Log.e(LOG_TAG,"DescriptorParser, decriptorContents is null or empty.");
			throw new ApplicationException("decriptorContents is empty or NULL.", 201);		}		
        
		this.descriptor = decriptorContents;
		arrayListForNameValuePair = new ArrayList<BasicNameValuePair>();
		
		//separating into each parameter.
		String buf = descriptor.toString();
		// The whole text is trimmed first, so leading and trailing blank lines are dropped. A
		// blank line in the middle still yields an empty entry, and getNameFromLine throws code
		// 201 for it. The per-line trim removes carriage returns left from CRLF text. Text that is
		// only whitespace splits to one empty entry and also throws.
		String [] splitStrings = buf.trim().split(LINE_FEED);
		
		for (String splittedString : splitStrings) {			
			BasicNameValuePair sElement;
			splittedString = splittedString.trim();
			// Only the whole line and the value are trimmed, not the name. "CheckinFreq = 2592000"
			// gives the name "CheckinFreq " with its trailing space and the value "2592000", so a
			// lookup for "CheckinFreq" does not match it. Names must sit directly against the '='.
			sElement = getElement( getNameFromLine(splittedString), getValueFromLine(splittedString));			
			arrayListForNameValuePair.add(sElement);
		}		
	}
	
	/**
	 * 
	 * @param name to identify the element
	 * @return value
	 * @throws ApplicationException
	 */
	public String getValue(String name)  throws ApplicationException{
		String value = null; 
		// Duplicate names are allowed, and the first one added wins. A name that is not present
		// throws code 201 instead of returning null.
		if (name == null || name.length() == 0 || arrayListForNameValuePair == null || arrayListForNameValuePair.isEmpty()){
			Log.e(LOG_TAG,"getValue, name is null or empty OR arrayListForNameValuePair is not valid for object.");
			throw new ApplicationException("name is empty or NULL.", 201);
		} 
	    
		for ( BasicNameValuePair element : arrayListForNameValuePair) {
			if (name.equalsIgnoreCase(element.getName())){
				value = element.getValue();
				return value;
			}
		}	    
		Log.e(LOG_TAG,"getValue, value not found for Name :" + name);
		throw new ApplicationException("value not found for Name :" + name, 201);
	}
	

	private BasicNameValuePair getElement(String name, String value)
	throws ApplicationException {

		// An OutOfMemoryError while allocating the pair is turned into code 202.
		try {
			BasicNameValuePair element;

			if (name == null || name.length() == 0 || value == null
					|| value.length() == 0) {
				Log.e(LOG_TAG,
						"addElement, parameter is null or empty.");
				throw new ApplicationException(
						"parameter is empty or NULL.",
						201);
			}
			element = new BasicNameValuePair(name, value);

			return element;

		} catch (OutOfMemoryError outOfMemoryError) {

			Log.e(LOG_TAG,
					"getForUpgradeDesriptor,Memory Allocation failure : " + outOfMemoryError.toString());

			throw new ApplicationException(
					"Memory Allocation failure.",
					202);

		}
	}
	
	private String getNameFromLine(String line) throws ApplicationException
	{
		int equalCharIdx = 0;
		String rtString=null;
		
		if (line == null || line.length() == 0) {
			Log.e(LOG_TAG,"getName, line is null or empty.");
			throw new ApplicationException("line is empty or NULL.", 201);		}
		
		// Only the first '=' splits the line, so "a=b=c" gives name "a" and value "b=c". A line
		// starting with '=' yields an empty name, which getElement rejects.
		equalCharIdx = line.indexOf('=');
		if (equalCharIdx < 0) {
			Log.e(LOG_TAG,"Invalid Descriptor.");
			throw new ApplicationException("Invalid Descriptor.", 212);
			
		}
		
		rtString = line.substring(0, equalCharIdx);
		return rtString;
	}
	
	
	private String getValueFromLine(String line) throws ApplicationException
	{
		int equalCharIdx = 0;
		String rtString=null;
		
		if (line == null || line.length() == 0) {
			Log.e(LOG_TAG,"getName, line is null or empty.");
			throw new ApplicationException("line is empty or NULL.", 201);		}
		
		equalCharIdx = line.indexOf('=');
		if (equalCharIdx < 0) {
			Log.e(LOG_TAG,"Invalid Descriptor.");
			throw new ApplicationException("Invalid Descriptor.", 212);
			
		}
		
		// The value after the first '=' is trimmed, so "x=" or "x=   " gives an empty value, which
		// getElement rejects.
		rtString = line.substring(equalCharIdx + 1);
		rtString = rtString.trim();
		return rtString;
	}
	
	/* For debugging purpose.
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
	
		sb.append(String.format("Descriptor to parse : \n%s\n",descriptor));
		if (arrayListForNameValuePair == null || arrayListForNameValuePair.isEmpty()) {
			return sb.toString();
		}
		Log.i(LOG_TAG, "Parsed descriptor name values\n");
		sb.append("Parsed descriptor name values\n");
		for ( BasicNameValuePair element : arrayListForNameValuePair) {
			sb.append(String.format("NAME : %s\n VALUE = %s\n",element.getName(),element.getValue()));
		}
		return sb.toString();
	}
	
	
}
