/*
 * Sends HTTP POST requests to a settable URL and passes the response body, or a short error
 * message, to one registered listener. Callers set the URL and the listener first, then call one
 * of two connect overloads. One form-encodes name-value pairs with the Apache HttpComponents
 * client; the other posts an XML string as UTF-8 with the Commons HttpClient. Both block the
 * calling thread, and each exception they catch becomes a failure callback rather than being
 * thrown to the caller.
 */
package com.Server;

import android.content.Context;

import com.valdador.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Server {
	
	@SuppressWarnings("unused")
	private int timeoutConnection = 2000;
	@SuppressWarnings("unused")
	private int timeoutSocket = 3000;

	/**
	 * Holds the response stream of the latest form request; it is read and closed inside connect.
	 */
	private InputStream is;
	
	/**
	 * When this is null, both callbacks are skipped and the results are dropped.
	 */
	private ServerConnectionListener _connectionListener;

	@SuppressWarnings("unused")
	private Context _context;
	private String _serverUrl;

	/** 
	 * Constructor that stores the context; the server url starts unset.
	 *
	 */
	public Server(Context pContext) {
		try {
			_context = pContext;
			_serverUrl = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		
	/**
	 * @return the server url, or null if it is not set
	 */
	public String getServerUrl() {
		String lUrl = null;
		try {
			lUrl = _serverUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lUrl;
	}

	/**
	 * @param pUrl
	 */
	public void setServerUrl(String pUrl) {
		try {
			this._serverUrl = pUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method that finally connects to the server and gives the output back 
	 * as a listener.
	 * @param lReqParams
	 */
	public void connect(ArrayList<NameValuePair> lReqParams) {
		try {
			DefaultHttpClient httpclient_mobile = new DefaultHttpClient();
			// Posts to the URL last given to setServerUrl; a null or malformed URL throws inside
			// the try and ends in the generic failure message.
			HttpPost httppost_mobile = new HttpPost(this._serverUrl);
			String result = "";

			httppost_mobile.setEntity(new UrlEncodedFormEntity(
					lReqParams));
			HttpResponse response_mobile = httpclient_mobile
					.execute(httppost_mobile);
			HttpEntity entity_mobile = response_mobile.getEntity();
			is = entity_mobile.getContent();
			// Decodes the body as ISO-8859-1 whatever charset the server declares. Each line gets
			// a "\n" appended, so "a\r\nb" becomes "a\nb\n".
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb_mobile = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb_mobile.append(line + "\n");
			}
			is.close();
			result = sb_mobile.toString();
			
			// The body is passed on whatever the HTTP status, so an error page still arrives
			// through onConnectionSuccess.
			invokeConnectionSuccessListener(result);
		} catch (SocketException e) {
			invokeConnectionFailureListener("Network connection failed.");
			e.printStackTrace();
		} catch (UnknownHostException e) {
			invokeConnectionFailureListener("Network connection failed.");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			invokeConnectionFailureListener("There seems to be some error");
		}
	}
	
	public void connect(String xmlString) {
		try {
				Log.i("server url = ", this._serverUrl);
				PostMethod httppost_com = new PostMethod(this._serverUrl);
				// Encodes the XML as UTF-8 to match the charset in the Content-type header below.
				InputStream input_stream = new ByteArrayInputStream(
				xmlString.getBytes("UTF-8"));
				httppost_com.setRequestEntity(new InputStreamRequestEntity(
				input_stream));
				httppost_com.setRequestHeader("Content-type",
				"text/xml; charset=UTF-8");

				HttpClient httpclient_com = new HttpClient();
				httpclient_com.executeMethod(httppost_com);

				String response_xml = httppost_com.getResponseBodyAsString();
				Log.v("server response", response_xml);
				invokeConnectionSuccessListener(response_xml);

		} catch (SocketException e) {
			invokeConnectionFailureListener("Network connection failed.");
			e.printStackTrace();
		}
		catch (UnknownHostException e) {
			invokeConnectionFailureListener("Network connection failed.");
			e.printStackTrace();
		}
		catch (Exception e) {			
			invokeConnectionFailureListener("There seems to be some error");
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private String removeNewLines(String response){
		try {
			String[] lLines = response.split("\n");
			String lText = new String();
			for (int i = 2; i < lLines.length; i++){
				lText += lLines[i].trim();
			}			
			return lText;							
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Exceptions thrown by the listener are caught here, so a failing success callback never
	 * triggers the failure callback.
	 */
	private void invokeConnectionSuccessListener(String response) {
		try {
			if (_connectionListener != null) {
				_connectionListener.onConnectionSuccess(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void invokeConnectionFailureListener(String response) {
		try {
			if (_connectionListener != null) {
				_connectionListener.onConnectionFailure(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public void setConnectionListener(ServerConnectionListener pConnListener) {
		_connectionListener = pConnListener;
	}

	/**
	 * Success receives the raw response body; failure receives one of the fixed human-readable
	 * messages from connect.
	 */
	public interface ServerConnectionListener {
		void onConnectionSuccess(String response);
		
		void onConnectionFailure(String response);
	}
	
}
