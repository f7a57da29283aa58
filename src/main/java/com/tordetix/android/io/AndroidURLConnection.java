/*
 * Adapts a java.net HttpURLConnection to the Java ME HttpConnection interface, so code written
 * against the javax.microedition.io connection API runs over the platform HTTP stack. The
 * constructors open or wrap the connection and enable output. The header, date and response
 * getters connect on their first call, and the connected flag records this; opening a stream also
 * sets that flag. Because of that flag, setRequestProperty works only before any stream is opened
 * or any header is read. After close the connection is null: the stream, header and response
 * methods throw IOException, and the URL getters return null, or -1 for the port.
 */
package com.tordetix.android.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class AndroidURLConnection implements  HttpConnection, OutputConnection, InputConnection , Connection {

	/**
	 * The wrapped connection; it becomes null after close, and every method tests for that first.
	 */
	protected HttpURLConnection connection;
	/**
	 * Becomes true once a stream is opened or connect() has run, so later getters skip connect()
	 * and setRequestProperty rejects further headers.
	 */
	protected boolean connected = false;

	public AndroidURLConnection(HttpURLConnection c)
	{

		System.out.println("AndroidURLConnection connection");
		connection = c;
		c.setDoOutput(true);
	}
	
/**
 * Create a Http connection
 * @param url the url to connect to
 * @param timeout connection and read timeout in milliseconds; zero or less uses 60 seconds
 */

	public AndroidURLConnection(URL url, int timeout ) throws IOException
	{
		// The cast throws ClassCastException when the URL's protocol yields a connection that is
		// not an HttpURLConnection, for example a file: URL.
		connection = (HttpURLConnection)url.openConnection();
		if (timeout > 0)
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}else
		{
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
		}
		connection.setDoOutput(true);
	}
	
	/**
	 * Create a Http connection
	 * @param url String that contains the url to connect to
	 * @param timeout connection and read timeout in milliseconds; zero or less uses 60 seconds
	 */
    public AndroidURLConnection(String url, int timeout) throws MalformedURLException, IOException
    {
    	// new URL throws MalformedURLException for a string with no known protocol, before any
    	// connection is opened.
    	this(new URL(url), timeout);
		System.out.println(" AndroidURLConnection:");
    	
    }
    

	
	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// Delegates to openInputStream, so it shares that method's null check and also marks the
		// connection as connected.
		return new DataInputStream(openInputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (connection  == null )
			throw new IOException();
		// The flag is set before getInputStream, which connects implicitly, so it stays true even
		// if that call throws, and later getters will not call connect() again.
		connected = true;
		return connection.getInputStream();
	}

	@Override
	public void close() throws IOException {
		if (connection  == null )
			return ;
		if (connection instanceof java.net.HttpURLConnection)
			connection.disconnect();
		// Clearing the field makes a second close return at the null check without touching the
		// connection.
		connection = null;
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (connection  == null )
			throw new IOException();
		// Once the body stream exists, marking it connected stops setRequestProperty from adding
		// headers to a request already under way.
		connected = true;
		return connection.getOutputStream();
	}

	@Override
	public long getDate() throws IOException {
		if (connection  == null )
			throw new IOException();
		// Header and date values need a response, so the first such getter connects; connect() on
		// an already open HttpURLConnection is ignored, and the flag just spares the repeat call.
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getDate();
	}

	@Override
	public long getExpiration() throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getExpiration();
	}

	@Override
	public String getFile() {
		if (connection  == null )
			return null;
		return connection.getURL().getFile();
	}

	@Override
	public String getHeaderField(String name) throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getHeaderField(name);
	}

	@Override
	public String getHeaderField(int n) throws IOException 
	{
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getHeaderField(n);
	}

	@Override
	public long getHeaderFieldDate(String name, long def) throws IOException 
	{
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		// def comes back when the header is absent or cannot be parsed as a date.
		return connection.getHeaderFieldDate(name, def);
	}

	@Override
	public int getHeaderFieldInt(String name, int def) throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		// def comes back when the header is absent or not an integer, e.g. "abc".
		return connection.getHeaderFieldInt(name, def);
	}

	@Override
	public String getHeaderFieldKey(int n) throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getHeaderFieldKey(n);
	}

	@Override
	public String getHost() {
		if (connection  == null )
			return null;
		return connection.getURL().getHost();
	}

	@Override
	public long getLastModified() throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getLastModified();
	}

	@Override
	public int getPort() {
		if (connection  == null )
			return  -1;
		int p = connection.getURL().getPort();
		if (p == -1)
			return 80;
		else
			return p;
	}

	@Override
	public String getProtocol() {
		if (connection  == null )
			return null;
		return connection.getURL().getProtocol();
	}

	@Override
	public String getQuery() {
		if (connection  == null )
			return null;
		return connection.getURL().getQuery();
	}

	@Override
	public String getRef() {
		if (connection  == null )
			return null;
		return connection.getURL().getRef();
	}

	@Override
	public String getRequestMethod() {
		if (connection  == null )
			return null;
		if (connection instanceof java.net.HttpURLConnection)
			return connection.getRequestMethod();
		return null;
	}

	@Override
	public String getRequestProperty(String key) {
		if (connection  == null )
			return null;
		return connection.getRequestProperty(key);
	}

	@Override
	public int getResponseCode() throws IOException 
	{
		if (connection  == null )
		{
			System.out.println("AndroidURLConnection Excetion");
			throw new IOException();
		}
		// getResponseCode would connect by itself, but connecting here keeps the connected flag in
		// step so later setRequestProperty calls are refused.
		if (!connected)
		{
			System.out.println("AndroidURLConnection Connect Socket");
			connection.connect();
			connected = true;
		}
		if (connection instanceof java.net.HttpURLConnection)
		{
			System.out.println("AndroidURLConnection Return Code");

			return connection.getResponseCode();
		}else
		{
			System.out.println("AndroidURLConnection Return -1");
		}
		return -1;
	}

	@Override
	public String getResponseMessage() throws IOException {
		if (connection  == null )
			throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}

		if (connection instanceof java.net.HttpURLConnection)
			return connection.getResponseMessage();
		else
			return null;
	}

	@Override
	public String getURL() {
		if (connection  == null )
			return null;
		return connection.getURL().toString();
	}

	@Override
	public void setRequestMethod(String method) throws IOException {
		if (connection  == null )
			throw new IOException();

		// A null method throws NullPointerException here; HttpURLConnection.setRequestMethod
		// throws ProtocolException, an IOException, for an unknown method or once the connection
		// is made.
		if (method.equals(HttpConnection.POST))
			connection.setDoOutput(true);

		if (connection instanceof java.net.HttpURLConnection)
		{
			connection.setRequestMethod(method);
		}
	}

	@Override
	public void setRequestProperty(String key, String value) throws IOException {
		if (connection  == null )
			throw new IOException();

		// Headers can only be added before the request is sent, so any call after a stream or
		// header read throws.
		if (connected)
			throw new IOException();
		connection.setRequestProperty(key, value);
	}

	@Override
	public String getEncoding() {
		try {
			// Reading the header connects if needed; any IOException, including a closed
			// connection, is turned into a null result.
			return getHeaderField("content-encoding");
		} catch (IOException e) {
		}		
		return null;
	}

	@Override
	public long getLength() {
		try {
			// getHeaderFieldInt parses with int range, so a missing header, a non-numeric value or
			// a length above Integer.MAX_VALUE all give -1.
			return getHeaderFieldInt("content-length",-1);
		} catch (IOException e) {
		}		
		return -1;
	}

	@Override
	public String getType() {
		try {
			// Like getEncoding, this connects on first use and returns null instead of throwing.
			return getHeaderField("content-type");
		} catch (IOException e) {
		}		
		return null;
	}


}
