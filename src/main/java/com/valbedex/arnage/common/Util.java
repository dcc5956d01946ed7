/*
 * Static helpers used by the ad library. They build query strings with JavaScript-style component
 * encoding, turn a Bundle into JSON, delete file trees, copy or read streams, and collect config
 * Bundles from layout attributes in the library's namespace.
 */
package com.valbedex.arnage.common;

import android.os.Bundle;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Util
{
	public final static int BUF_SIZE = 1024*64;
	public final static String NAMESPACE = "http://schemas.android.com/apk/lib/com.valbedex.arnage";
	
	public static String encodeURIComponent(String s)
	{
		String o = s;
		try 
		{
			// URLEncoder writes spaces as "+", so those become %20, and !'()~ are put back
			// unescaped; for example "a b!" becomes "a+b%21" and then "a%20b!". A literal "+" was
			// already encoded as %2B, so it is left alone.
			o = URLEncoder.encode(o, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
		} 
		catch (UnsupportedEncodingException e) {}

		return o;
	}
	
	public static String addParameters(String url, Bundle parameters)
	{
		String separator;
		if ( parameters != null )
			for(String key : parameters.keySet())
			{
				if ( (parameters.get(key)) != null )
				{
					// The first pair gets "?" and every later pair gets "&"; for example "/lib"
					// with {a:"1 2", b:null} gives "/lib?a=1%202", since keys with null values are
					// skipped.
					separator = (url.indexOf("?") == -1 ) ? "?" : "&";
					url = url + separator + Util.encodeURIComponent(key) + "=" + Util.encodeURIComponent(parameters.get(key).toString());
				}
			}
		return url;
	}
	
	public static JSONObject toJSON(Bundle extras) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (String key : extras.keySet())
			json.put(key, extras.get(key));
		
		return json;
	}

	/**
	 * Children are deleted before their directory, because a directory must be empty before it can
	 * be deleted.
	 */
	public static void  deleteTree(File file)
	{
		if (file.isDirectory())
			for (File child : file.listFiles())
				Util.deleteTree(child);
		file.delete();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		int len;
		byte[] buf = new byte[BUF_SIZE];
		try
		{
			while( (len = in.read(buf) ) > 0 )
				out.write(buf, 0, len);
		}
		finally
		{
			// Both streams are closed even when a read or write throws, so the caller hands
			// ownership of both to this method.
			out.close();
			in.close();
		}
	}

	public static String getStreamAsString(InputStream... instreams) throws Exception
	{
		char[] buffer = new char[1024*64];
		StringBuilder out = new StringBuilder();
		Reader in;
		int charsRead;

		// The streams are decoded as UTF-8 and joined in the order given, and each is closed after
		// it reaches -1.
		for(InputStream instream : instreams)
		{
			in = new InputStreamReader(instream, "UTF-8");
			try {
				do 
				{
					charsRead = in.read(buffer);
					if (charsRead > 0)
						out.append(buffer, 0, charsRead);
				} while (charsRead >= 0);
			} finally {
				in.close();
			}
		}
		return out.toString();
	}
	
	public static Bundle getConfig(XmlPullParser parser)
	{
		int count;
		String namespace;
		Bundle config = new Bundle();

		count = parser.getAttributeCount();
		for (int i=0; i<count; i++)
		{
			// Only attributes in NAMESPACE are kept, keyed by their local name; attributes with no
			// namespace are ignored.
			if ((namespace = parser.getAttributeNamespace(i)) != null && namespace.equals(NAMESPACE))
				config.putString(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return config;
	}

	public static Bundle getConfig(AttributeSet attrset)
	{
		Bundle config = new Bundle();

		if (attrset != null)
		{
			// Only these two keys are read, and each key is stored even when the attribute is
			// absent and its value is null.
			String[] paramsKey = { "zone", "debug" };
			for (String key : paramsKey)
			{
				String retour = attrset.getAttributeValue(NAMESPACE, key);
				config.putString(key, retour);
			}
		}
		return config;
	}
}
