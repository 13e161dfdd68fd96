/*
 * Sends a card sale to PayPal's NVP endpoint as a DoDirectPayment call and reports the outcome
 * through the overridable onSuccess and onError hooks. setParameters stores the card and billing
 * fields; pay then takes the API credentials and builds a URL-encoded form body, which it POSTs
 * with Commons HttpClient. The response text is split into name/value pairs, and the ACK, first
 * error code, first long message and transaction ID decide which hook fires. Everything runs
 * synchronously on the thread that calls pay.
 */
package com.PayPal;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class PayPalPayment {
    
    /**
     * The constant name is sent as the CREDITCARDTYPE value exactly as spelled here, for example
     * "MasterCard".
     */
    public enum CardType { Visa,MasterCard,Discover,Amex };
    
    private static final String SandBox_Payment_Url = "https://api-3t.sandbox.paypal.com/nvp";
    
      private static final String Payment_Url = "https://api-3t.paypal.com/nvp";
      
      /**
       * pay posts to whichever URL this points to; it is set to the live endpoint.
       */
      private static final String PaymentUrl = Payment_Url;
    

    private String _amount;
    private CardType _cardType;
    private String _acct;
    private String _expirydate;
    private String _cvv2;
    private String _firstName;
    private String _lastName;
    private String _streetAddress;
    private String _city;
    private String _state;
    private String _zipCode;
    private String _countryCode;
    private String _currencyCode;
    
    
    /**
     * Values are stored without checks. A null field is later sent as the literal text "null",
     * because encode uses String.valueOf.
     */
    public void setParameters(String amount,CardType cardType,String acct,String expirydate,String cvv2,String firstName,String lastName,String streetAddress,String city,String state,String zipCode,String countryCode,String currencyCode)
    {
        _amount = amount;
        _cardType = cardType;
        _acct = acct;
        _expirydate = expirydate;
        _cvv2 = cvv2;
        _firstName = firstName;
        _lastName = lastName;
        _city = city;
        _state = state;
        _zipCode = zipCode;
        _countryCode = countryCode;
        _streetAddress = streetAddress;
        _currencyCode = currencyCode;
    }
    
    public void pay(String signature,String userId,String password)
    {
        try
        {
            // Every caller-supplied value passes through encode. CREDITCARDTYPE uses the enum
            // name, which holds only letters. If _cardType is null, this throws
            // NullPointerException, which is caught below, so nothing is sent and onError fires.
            String body = "VERSION=56.0&"
                            + "SIGNATURE=" + encode(signature) + "&"
                            + "USER=" + encode(userId) + "&"
                            + "PWD=" + encode(password) + "&"
                    + "METHOD=DoDirectPayment&"
                    + "PAYMENTACTION=Sale&"
                + "AMT=" + encode(_amount) + "&"
                + "CREDITCARDTYPE=" + _cardType.toString() + "&"
                + "ACCT=" + encode(_acct) + "&"
                + "EXPDATE=" + encode(_expirydate) + "&"
                + "CVV2=" + encode(_cvv2) + "&"
                + "FIRSTNAME=" + encode(_firstName)  + "&"
                + "LASTNAME=" + encode(_lastName) + "&"
                + "STREET=" + encode(_streetAddress)  + "&"
                + "CITY=" + encode(_city) + "&"
                + "STATE=" + encode(_state) + "&"
                + "ZIP=" + encode(_zipCode) + "&"
                + "COUNTRYCODE=" + encode(_countryCode) + "&"
                + "CURRENCYCODE=" + encode(_currencyCode);              
              
              
            Log.i("url = ",PaymentUrl);
            
            // Create an instance of HttpClient.
            HttpClient httpclient = new HttpClient();

            // Create a method instance.
            PostMethod httppost = new PostMethod(PaymentUrl);
            // The content type matches the body format, and the UTF-8 charset matches the encoding
            // used by encode.
            httppost.setRequestEntity(new StringRequestEntity(body, "application/x-www-form-urlencoded", "UTF-8"));

            
            try
            {
                // Execute the method.
                httpclient.executeMethod(httppost);
                // The status is only printed; the outcome is decided from the fields of whatever
                // body comes back.
                System.out.println(httppost.getStatusLine());
                                
                String res = httppost.getResponseBodyAsString();
                Log.i("response = ",res);
                
                parseResponse(res);
                
            }
            finally
            {
                // Runs whether parsing finished or threw, so the connection is released before the
                // outer catch reports the error.
                httppost.releaseConnection();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // a network error, a timeout or an unreadable response still reaches the caller
            onError(null, ex.toString());
        }
    }
    
    // parameter values are encoded so they cannot add or override request parameters
    private static String encode(String value) throws UnsupportedEncodingException
    {
        // UTF-8 form encoding turns "&" into %26, "=" into %3D and a space into "+", so "Main St &
        // 5th" becomes "Main+St+%26+5th".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    
    private void parseResponse(String response)
    {
        try
        {
            // The NVP response looks like "ACK=Failure&L_ERRORCODE0=10527&..."; values are kept as
            // received, still percent-encoded, so a message arrives with "%20" rather than spaces.
            String[] splitted = response.split("&");
            HashMap<String,String> values = new HashMap<String,String>();
            for(String s : splitted)
            {
                // The limit keeps an empty value, such as "L_SHORTMESSAGE0=", as "".
                String map[] = s.split("=", 2);
                // A pair with no "=" gives a one-element array, and map[1] throws; the catch below
                // turns that into onError. If a key repeats, the last value wins.
                values.put(map[0], map[1]);                
            }
            
            performActionOnValues(values);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            onError(null, ex.toString());
        }
    }
    
    private void performActionOnValues(HashMap<String,String> values)
    {
        try
        {
            // If the response has no ACK, ack is null and startsWith throws; that exception is
            // only printed at the catch below, so neither onSuccess nor onError fires.
            String ack = values.get("ACK");
            String errorId = values.get("L_ERRORCODE0");
            String message = values.get("L_LONGMESSAGE0");
            String transactionId = values.get("TRANSACTIONID");
            
            // "Failure" and "FailureWithWarning" count as errors. Any other ACK, for example
            // SuccessWithWarning, goes to onSuccess, possibly with a null transactionId.
            if(ack.startsWith("Failure"))
            {
                // error
                
                Log.i("=========== error =============",errorId + "   " + message);
                // errorId and message come straight from the response and are null when those keys
                // are absent.
                onError(errorId,message);
            }
            else
            {
                onSuccess(transactionId);
                Log.i("=========== success =============",transactionId);
            }
            
           
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Override point; it receives TRANSACTIONID, which may be null for any non-failure ACK that
     * lacks one.
     */
    public void onSuccess(String transactionId)
    {
        // overide this event
        
    }
    
    /**
     * Override point; errorCode is null when the failure came from transport or response splitting
     * rather than from PayPal's L_ERRORCODE0.
     */
    public void onError(String errorCode,String message)
    {
        // override this event
    }
    
    
}
