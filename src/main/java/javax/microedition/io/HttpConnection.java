package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP connection (MIDP): its URL parts, request method and properties, and the response's
 * code, message, date and headers. Stream, type, encoding and length come from ContentConnection.
 */
public interface HttpConnection extends ContentConnection {

	/** The HTTP POST method. */
	String POST = "POST";

	/** The URL of this connection as a string. */
	String getURL();

	/** The protocol of the URL (e.g. "http"). */
	String getProtocol();

	/** The host of the URL. */
	String getHost();

	/** The file part of the URL. */
	String getFile();

	/** The reference (fragment) part of the URL. */
	String getRef();

	/** The query part of the URL. */
	String getQuery();

	/** The network port of the URL. */
	int getPort();

	/** The request method (GET, POST, ...). */
	String getRequestMethod();

	/** Sets the request method; allowed only before the request is sent. */
	void setRequestMethod(String method) throws IOException;

	/** The value of a request property, or null. */
	String getRequestProperty(String key);

	/** Sets a request property; allowed only before the request is sent. */
	void setRequestProperty(String key, String value) throws IOException;

	/** The HTTP status code of the response. */
	int getResponseCode() throws IOException;

	/** The HTTP status message of the response. */
	String getResponseMessage() throws IOException;

	/** The value of the "expires" header. */
	long getExpiration() throws IOException;

	/** The value of the "date" header. */
	long getDate() throws IOException;

	/** The value of the "last-modified" header. */
	long getLastModified() throws IOException;

	/** The value of the named header, or null. */
	String getHeaderField(String name) throws IOException;

	/** The named header as an int, or def if absent or not a number. */
	int getHeaderFieldInt(String name, int def) throws IOException;

	/** The named header as a date, or def if absent or not a date. */
	long getHeaderFieldDate(String name, long def) throws IOException;

	/** The value of the n-th header, or null. */
	String getHeaderField(int n) throws IOException;

	/** The key of the n-th header, or null. */
	String getHeaderFieldKey(int n) throws IOException;
}
