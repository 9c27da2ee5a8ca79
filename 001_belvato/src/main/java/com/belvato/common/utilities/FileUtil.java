/*
 * Loads classpath resources through the current thread's context class loader, finding each one by
 * a name built from a dotted package and a file name. Properties loading turns the package into a
 * File path, and the private overload turns that path back into a '/'-separated resource name; the
 * content and File methods build the '/' name directly. Each public method throws UtilException
 * when the package or file name is null or the resource cannot be found. I/O failures are rethrown
 * as UtilException carrying only the message.
 */
package com.belvato.common.utilities;

import com.belvato.common.UtilException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * The relative path is built with the platform separator and the private overload maps it back
	 * to '/', so the name looked up is the same on every platform.
	 */
	public static Properties loadPropertiesUsingCL(String packageName, String fileName) throws UtilException {
		if (packageName == null) {
			throw new UtilException("Directory or package cannot be null.");
		}
		if (fileName == null) {
			throw new UtilException("File name cannot be null.");
		}
		// Dots become path separators. Where the separator is '/', "com.belvato.config" and
		// "app.properties" give "com/belvato/config/app.properties".
		String dirName = packageName.replace('.', File.separatorChar);
		File file = new File(dirName, fileName);
		return loadPropertiesUsingCL(file);
	}
	
	public static String loadContentUsingCL(String packageName, String fileName) throws UtilException {
		if (packageName == null) {
			throw new UtilException("Directory or package cannot be null.");
		}
		if (fileName == null) {
			throw new UtilException("File name cannot be null.");
		}
		String dirName = packageName.replace('.', '/');
		BufferedReader br = null;
		StringBuffer buffer = new StringBuffer();
		ClassLoader cls = Thread.currentThread().getContextClassLoader();
		String resourceFile = new StringBuffer(String.valueOf(dirName)).append('/').append(fileName)
				.toString();
		URL url = cls.getResource(resourceFile);
		if (url == null) {
			throw new UtilException(new StringBuffer("Could not find resource file: ").append(resourceFile).toString());
		}
		try {
			// Lines are appended without their terminators, so a resource holding "a", a newline
			// and "b" comes back as "ab"; bytes are decoded with the platform default charset.
			br = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException ie) {
			throw new UtilException(ie.getMessage());
		} finally {
			// A failure while closing is ignored, so it cannot replace the content already read or
			// the exception already being thrown.
			if (br != null)
				try {
					br.close();
				} catch (IOException io) {
				}
		}
		return buffer.toString();
	}

	public static File getFileUsingCL(String packageName, String fileName) throws UtilException {
		if (packageName == null)
			throw new UtilException("Directory or package cannot be null.");
		if (fileName == null)
			throw new UtilException("File name cannot be null.");
		String dirName = packageName.replace('.', '/');
		String resourceFile = new StringBuffer(String.valueOf(dirName)).append('/').append(fileName)
				.toString();
		ClassLoader cls = Thread.currentThread().getContextClassLoader();
		URL url = cls.getResource(resourceFile);
		if (url == null)
			throw new UtilException(new StringBuffer("Could not find resource file: ").append(resourceFile).toString());
		// The URL path, with its escapes such as %20 decoded, is used as a file path, so the
		// returned File points at a real file only when the resource lies on the file system.
		File file = new File(URI.create(url.getPath()).getPath());
		return file;
	}

	private static Properties loadPropertiesUsingCL(File file) throws UtilException {
		ClassLoader cls = Thread.currentThread().getContextClassLoader();
		// The File's path, with '/' as separator, is the resource name looked up.
		URL url = cls.getResource(file.getPath().replace(File.separatorChar, '/'));
		if (url == null) {
			throw new UtilException("File does not exists in the application classpath.");
		}
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = url.openStream();
			// Properties.load reads the stream as ISO 8859-1 text made of key=value lines.
			prop.load(in);
		} catch (IOException ie) {
			throw new UtilException(new StringBuffer("Error creating Properties object from file. Reason: ")
					.append(ie.getMessage()).toString());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ie) {
				}
		}
		return prop;
	}
}
