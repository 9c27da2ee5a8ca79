/*
 * Reads the local host name and a few system properties; each getter returns null when its value
 * is unavailable.
 */
package com.belvato.common.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Util {
	
	private Util() {
	}

	public static String getHostName(){
	    String hostName = null;		
    	try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} catch (UnknownHostException e) {
			// When the local host cannot be resolved, hostName is still null, so callers get null
			// rather than an exception.
			return hostName;
		}
		return hostName;
	}
	
	public static String getMailSmtpHost(){
		return System.getProperty("mail.smtp.host");
	}

	public static String getMailSmtpPort(){
		return System.getProperty("mail.smtp.port");
	}
	
	public static String getBaxServerType(){
		return System.getProperty("BAX_SERVER_TYPE");
	}
	
	
}
