/*
 * Talks to a game server over HTTP. Each sendRequest opens a connection to the URL in parts[0],
 * writes one UTF request, reads one UTF reply and splits it on '#'. Requests are built from parts,
 * whose slots follow PRODUCT_FIELD_NAMES, and failures are reported through the static lastError
 * and errorCode fields.
 */
package com.pelrilia.android.NunderSea;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ServerClient 
{
	private DataInputStream input;
	private DataOutputStream output;
	private javax.microedition.io.HttpConnection connection;

	public static final String[] PRODUCT_FIELD_NAMES =
	{
		"loginurl",
		"userid",
		"username",
		"gameid",
		"spid",
		"product",
		"checkKey",
		"buyURL",
		"userToken",
		"price",	
	};

	/**
	 * Entries alternate a label and a numeric price string, and the first pair is empty.
	 */
	public static final String[] PRODUCT_TABLE =
	{
		"",
		"",
		"升级捕鱼器",
		"300",
		"升级脚蹼",
		"300",
		"升级鱼篓",
		"300",
		"升级水族箱",
		"300",

		"升级氧气瓶",
		"300",
		"升级潜水服",
		"300",

	
	};	
	
	public String[] parts; // Values in PRODUCT_FIELD_NAMES order


	/**
	 * Returns null until parts is set, and an index past its end throws.
	 */
	public String getPart(int idx)
	{
		return (parts == null) ? null : parts[idx];
	}

	
	public static String lastError = "";
	public static int errorCode = 0;
	public static boolean statusFlag = false;
	public static int statusValue = 0;
	public static int[] statusValues = null;
	public static String statusText = null;
	
	final static private char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
		'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	
	/**
	 * Separators are counted first so the array has exactly one slot per part. For "a#b#" that
	 * gives three slots, and the last stays null because nothing follows the final separator.
	 * Adjacent separators, as in "a##b", produce an empty string.
	 */
	public static String[] split(String original, char separator) 
	{
		int i;
                
        // Calculate the number of occurences of the separator in the string
        int nparts = 1;  
        int length = original.length();
        
        for (i = 0;i < length;i++) 
        {
        	if (original.charAt(i) == separator) 
        		nparts=nparts+1;
        }
                
        String[] result = new String[nparts];

        int offset = 0;  // It will point to the beginning of each substring
        int part = 0;    // Current part
    	
    	for (i = 0;i < length;i++)
        {
        	if ( original.charAt(i) == separator)
        	{
        		result[part++] = original.substring(offset, i);
        		offset = i+1;
        	}
        }
 
        if (offset != length)
        	result[part] = original.substring(offset, length);

        return result;
    }
	
	private static void log(String s)
	{
		System.out.println(s);
	}
		

	/**
	 * One exchange: writes a single UTF string and reads a single UTF reply, split on '#'. On
	 * IOException it sets lastError and returns null. The finally block closes the streams and the
	 * connection whatever happens.
	 */
	public String[] sendRequest(String req)
	{
		try 
		{
			// Mode 3 is Connector.READ_WRITE, and timeouts are off.
			connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(getPart(0), 3, false);
			output = connection.openDataOutputStream();
			input = connection.openDataInputStream();
			
			log("Send to Server --> ");
			log(req);
			
			output.writeUTF(req);
			output.flush();	

			String rtr = input.readUTF();
			
			log("Server result <--");
			log(rtr);
			// The finally block still runs before this array reaches the caller.
			return split(rtr, '#');

		} catch(IOException e) 
		{
			e.printStackTrace();			
			lastError = "服务器连接失败";
			log("initClient faild");
		} finally 
		{
			try 
			{
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				if (connection != null)
					connection.close();
				// The fields are cleared so the next call does not start with leftover streams.
				output = null;
				input = null;
				connection = null;
						
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return null;		
	}

	public String loadScore(int field)
	{
		String result = null;
		// The request has the form Rank#<parts[1]>#<field>.
		String req = "Rank#" + getPart(1) + "#" + field;
		
		String rtr[];
		
		log("Net_LoadScore " + field);

		try 
		{
			rtr = sendRequest(req);
			// The reply's second part is a status, where 0 means success and the third part holds
			// the score. A null reply, a short array or a non-numeric status lands in the catch
			// and sets errorCode to -1. A non-zero status returns null and leaves errorCode
			// unchanged.
			if ( Integer.parseInt(rtr[1]) == 0 )
				result = rtr[2];
			return result;

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			errorCode = -1;
		}
		return null;
	}

}
