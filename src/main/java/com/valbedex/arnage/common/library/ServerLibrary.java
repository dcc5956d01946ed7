/*
 * Library source downloaded over HTTP or HTTPS. The constructor rejects any other scheme. One
 * connection is opened lazily and shared by getResponseCode, getLastModified and getInputStream,
 * so the headers are added only once. disconnect drops the connection so that the next call opens
 * a new one.
 */
package com.valbedex.arnage.common.library;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerLibrary extends Library
{
	private HttpURLConnection mConnection;
	private URL mUrl;
	private Bundle mHeaders;

	public ServerLibrary(Activity activity, String url, Bundle headers) throws MalformedURLException
	{
		super(activity);
		mHeaders = headers;
		mUrl = new URL(url);

		String protocol = mUrl.getProtocol();
		// For example, a file: URL is rejected here with MalformedURLException.
		if (protocol == null || (! protocol.equals("http") && ! protocol.equals("https")) )
			throw new MalformedURLException("Only http/https protocol authorized");
	}

	protected HttpURLConnection getConnection() throws IOException
	{
		if (mConnection == null)
		{
			mConnection = (HttpURLConnection) mUrl.openConnection();
			if (mHeaders != null)
				for (String key : mHeaders.keySet())
				{
					Object value = mHeaders.get(key);
					// Null header values are skipped, and other values are sent as their
					// toString().
					if (value != null) mConnection.addRequestProperty(key, value.toString());
				}
		}
		return mConnection;
	}

	public String getVersion() throws Exception
	{
		// "X.X" only marks a 200 response; any other status code gives null.
		return (getResponseCode() == HttpURLConnection.HTTP_OK) ? "X.X" : null;
	}

	public int getResponseCode() throws IOException
	{
		return getConnection().getResponseCode();
	}

	public String getLastModified() throws IOException
	{
		return getConnection().getHeaderField("Last-Modified");
	}

	public InputStream getInputStream() throws Exception
	{
		return getConnection().getInputStream();
	}

	public String toString()
	{
		return mUrl.toString();
	}

	public void disconnect()
	{
		if (mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
	}

}
