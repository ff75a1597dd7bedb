/*
 * Adapts a native decoder to the SAX XMLReader interface so callers can drive it like an ordinary
 * XML parser. parse(InputSource) drains the source's byte stream into one array, then runs
 * createNative, parseNative and releaseNative in that order on a single handle. The protected
 * startElement, characters and endElement methods turn element names, parallel attribute arrays
 * and UTF-8 text bytes into ContentHandler events with empty namespace URIs. Only the content
 * handler is kept; DTD, entity and error handlers, features and properties are ignored or refused.
 */
package com.zenvolio.innodme.wbxml;

import com.zenvolio.innodme.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class WbxmlParser implements XMLReader
{
	private static final String TAG = "WbxmlParser"; 
    /**
     * Runs once when the class loads, so the native side is initialized before any instance can
     * call createNative.
     */
    static 
    {
        initializeNative();
    }
    
    static native void initializeNative();

    /**
     * Read-only Attributes view over two parallel arrays, where values[i] belongs to names[i];
     * without namespaces the local and qualified name are the same string.
     */
    static class AttributesImpl implements Attributes
    {
        private String[] names;
        private String[] values;

        AttributesImpl(String[] names, String[] values)
        {
            this.names = names;
            this.values = values;
        }

        @Override
        public int getIndex(String name)
        {
            // A null names array stands for an element without attributes; the linear scan returns
            // the first match, e.g. names {"a","b"} and name "b" give 1.
            if( names == null )
                return -1;
            
            for( int i = 0; i < names.length; i++ )
                if( names[i].equals(name) )
                    return i;
            
            return -1;
        }

        @Override
        public int getIndex(String uri, String localName)
        {
            // Only the empty namespace URI can match, since no attribute here carries one.
            if( !"".equals(uri) )
                return -1;
            return getIndex(localName);
        }

        @Override
        public int getLength()
        {
            return names == null ? 0 : names.length;
        }

        @Override
        public String getLocalName(int index)
        {
            // Out-of-range indexes, including any index when names is null, give null instead of
            // throwing.
            if( index < 0 || index >= getLength() )
                return null;
            return names[index];
        }

        @Override
        public String getQName(int index)
        {
            if( index < 0 || index >= getLength() )
                return null;
            return names[index];
        }

        @Override
        public String getType(int index)
        {
            if( index < 0 || index >= getLength() )
                return null;
            return "CDATA";
        }

        @Override
        public String getType(String name)
        {
            return getIndex(name) == -1 ? null : "CDATA";
        }

        @Override
        public String getType(String uri, String localName)
        {
            return getIndex(uri, localName) == -1 ? null : "CDATA";
        }

        @Override
        public String getURI(int index)
        {
            if( index < 0 || index >= getLength() )
                return null;
            return "";
        }

        @Override
        public String getValue(int index)
        {
            if( index < 0 || index >= getLength() )
                return null;
            return values[index];
        }

        @Override
        public String getValue(String name)
        {
            int index = getIndex(name);
            return index == -1 ? null : values[index];
        }

        @Override
        public String getValue(String uri, String localName)
        {
            int index = getIndex(uri, localName);
            return index == -1 ? null : values[index];
        }
    }

    /**
     * Receives the SAX events; while it is null, startElement, characters and endElement drop
     * their events.
     */
    private ContentHandler hContent;

    native int createNative();

    native void releaseNative(int handle);

    native void parseNative(int handle, byte[] data, int length);
    
    /**
     * Builds a lowercase hex dump for log messages, two digits per byte for at most the first 256
     * bytes, with ... appended when the input is longer; e.g. bytes {0x0A, (byte)0xFF} give
     * "0aff".
     */
    private static StringBuffer toHexString(byte[] buffer)
    {
    	int size = (buffer.length > 256) ? 256 : buffer.length;
    	StringBuffer sb = new StringBuffer(size * 2 + 4);
    	
    	for( int i = 0; i < size; i++ )
    	{
    		// Masking with 0xFF maps negative bytes to 0..255, and values below 16 get a leading
    		// zero to stay two digits wide.
    		if( (buffer[i] & 0x000000FF) < 0x10 )
    			sb.append('0');
    		sb.append(Integer.toHexString((buffer[i] & 0x000000FF)));
    	}
    	
    	if( size < buffer.length )
    		sb.append("...");
    	
    	return sb;
    }

    protected void characters(byte[] buffer) throws SAXException
    {
        // The encoded string is always of UTF-8 
        if (hContent != null && buffer != null)
        {
        	// UTF-8 is preferred; the platform default is kept only if looking up UTF-8 throws,
        	// and that fallback is logged.
        	Charset charSet = Charset.defaultCharset();
        	
        	if( !charSet.name().equalsIgnoreCase("UTF-8") )
        	{
        		try
        		{
        			charSet = Charset.forName("UTF-8");
        		}
        		catch(Exception e)
        		{
        			Log.i(TAG, "Using default charset for decoding: " + charSet.name());
        		}
        	}
        				
			try
			{
				// A decoder from newDecoder reports malformed or unmappable input by throwing, so
				// bad bytes reach the catch below; the returned buffer starts at position 0, so
				// its array up to limit holds exactly the decoded text.
				CharBuffer decodedChars = charSet.newDecoder().decode(ByteBuffer.wrap(buffer));  
				hContent.characters(decodedChars.array(), 0, decodedChars.limit());
			} 
			catch (SAXException e)
			{
				// Handler exceptions are passed on so a ContentHandler can stop the parse; only
				// decoding failures are swallowed.
				throw e;
			}
			catch (Exception e) 
			{
				// On a decoding failure no characters event is sent for this text, and the raw
				// bytes are logged in hex.
				Log.e(TAG, "Exception: " + e);
				Log.e(TAG, "Failed decoding: " + toHexString(buffer));
			}
			
        }
    }

    protected void endElement(String name) throws SAXException
    {
        if (hContent != null)
            hContent.endElement("", name, name);
    }

    @Override
    public ContentHandler getContentHandler()
    {
        return hContent;
    }

    @Override
    public DTDHandler getDTDHandler()
    {
        return null;
    }

    @Override
    public EntityResolver getEntityResolver()
    {
        return null;
    }

    @Override
    public ErrorHandler getErrorHandler()
    {
        return null;
    }

    @Override
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return false;
    }

    @Override
    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return null;
    }

    @Override
    public void parse(String name) throws IOException, SAXException
    {
        throw new SAXNotSupportedException();
    }

    @Override
    public void parse(InputSource source) throws IOException, SAXException
    {
        // Only the byte stream of the source is used. The native parse gets all bytes read up to
        // the end of the stream.
        InputStream is = source.getByteStream();
        // The whole document is buffered in memory in 4096-byte reads because the native parse
        // takes one array and its length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = is.read(chunk)) != -1)
            bytes.write(chunk, 0, n);
        byte[] buffer = bytes.toByteArray();
        
        int handle = createNative();
        parseNative(handle, buffer, buffer.length);
        releaseNative(handle);
    }

    @Override
    public void setContentHandler(ContentHandler handler)
    {
        hContent = handler;
    }

    @Override
    public void setDTDHandler(DTDHandler handler)
    {
        // Do nothing
    }

    @Override
    public void setEntityResolver(EntityResolver resolver)
    {
        // Do nothing
    }

    @Override
    public void setErrorHandler(ErrorHandler handler)
    {
        // Do nothing
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        throw new SAXNotSupportedException();
    }

    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        throw new SAXNotSupportedException();
    }

    protected void startElement(String name, String[] names, String[] values) throws SAXException
    {
        // The wrapper holds the given arrays as they are, so values needs an entry for each name;
        // a null names array yields an empty attribute list.
        Attributes attrs = new AttributesImpl(names, values);
        if (hContent != null)
            hContent.startElement("", name, name, attrs);
    }
}
