package com.belvato.common.config;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.Database;
import com.belvato.common.utilities.CryptoUtil;
import com.belvato.common.utilities.FileUtil;
import com.belvato.common.utilities.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class that handles the parsing of the bax-app-config.xml file.
 */

class ConfigParser {

	/**
	 * All state is filled in by the constructor, except databases, which is parsed on the first
	 * getDatabases call.
	 */
	private Document document;
	private Node appNode;
	private Node serverNode;
	private Node logFactoryNode;
	private Map databases;
	private Properties queryFinderProperties;
	private Properties appProperties;
	private Map loggingConfiguration;

	/**
	 * Constructor that takes the xmlFile as a String
	 * @param xmlFile
	 * @throws UtilException
	 */

	public ConfigParser(String xmlFile) throws UtilException {
		DOMParser parser = new DOMParser();
		// Order matters. The server lookup needs appNode, the log-factory and query-finder lookups
		// need serverNode, and the log-factory checks read the app type.
		try {
			// Do not resolve external entities.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(xmlFile);
			this.document = parser.getDocument();
			parseAppNode();
			parseServerNode();
			parseLogFactory();
			parseQueryFinder();
		}
		catch (IOException ie) {
			// If there was an error during parsing we cannot proceed, so print to stdout.
			System.out.println("IOException thrown. Error occurred during parsing of bax-app-config.xml file.");
			throw new UtilException(ie.getMessage());
		}
		catch (SAXException se) {
			// If there was an error during parsing we cannot proceed, so print to stdout.
			System.out.println("SAXException thrown. Error occurred during parsing of bax-app-config.xml file.");
			throw new UtilException(se.getMessage());
		}
		catch (UtilException ue) {
			// If there was an error during parsing we cannot proceed, so print to stdout.
			System.out.println("UtilException thrown. ERROR: bax-app-config.xml is not configured properly. ");
			// Only the message survives the rewrap. Any vendor code or SQLState on the inner
			// exception is dropped.
			throw new UtilException(ue.getMessage());
		}
	}
	/**
	 * Internal method that parses the application node
	 * @throws UtilException
	 */
	private void parseAppNode() throws UtilException {
		// getElementsByTagName searches all descendants, so an <app> nested anywhere counts toward
		// the one-node rule.
		NodeList nodes = document.getElementsByTagName("app");
		if (nodes.getLength() == 1) {
			appNode = nodes.item(0); // We have the app node ...
			appProperties = getAllAttributesForNode(appNode);
			String appType = getAppType();
			if (appType == null || !(appType.equals("batch") || appType.equals("web")))
				throw new UtilException("Attribute 'type' in <app> node should be 'batch' or 'web'.");
			String appName = getAppName();
			if (StringUtil.isEmpty(appName))
				throw new UtilException("Attribute 'name' in <app> node is missing or empty.");
		}
		else
			throw new UtilException("There should be exactly one <app> node.");
	}

	/**
	 * Parses server node contained inside of application node.
	 * The server node is chosen by comparing its 'system-value' attribute
	 * with the system property named by its 'system-property' attribute,
	 * e.g. -DBAX_SERVER_TYPE=<server type>
	 * @throws UtilException
	 */

	private void parseServerNode() throws UtilException {
		boolean foundServerNode = false;

		Element appElement = (Element) appNode;
		// Servers are matched in document order and the first match wins. Nodes after the match
		// are not checked for required attributes.
		NodeList serverNodes = appElement.getElementsByTagName("server");
		Node node = null;
		for (int i = 0; i < serverNodes.getLength(); i++) {
			node = serverNodes.item(i);
			Properties attr = getAllAttributesForNode(node);
			if (!attr.containsKey("system-property"))
				throw new UtilException("system-property attribute not found for server element.");
			if (!attr.containsKey("system-value"))
				throw new UtilException("system-value attribute not found for server element.");

			String xmlName = attr.getProperty("system-property");
			String xmlValue = attr.getProperty("system-value");
			// A system property that is unset or empty never matches, even if system-value is
			// empty too.
			String systemValue = System.getProperty(xmlName);

			if (!StringUtil.isEmpty(systemValue) && !StringUtil.isEmpty(xmlValue) && xmlValue.equals(systemValue)) {
				foundServerNode = true;
				serverNode = node;
				break;
			}
		}
		// If we didn't find a server node, this is a fatal error.
		if (!foundServerNode)
			throw new UtilException("Unable to find valid <server> node. Make sure BAX_SERVER_TYPE is set as a system property in the JVM.");
	}

	/**
	 * Parses the query finder node within the server node, or uses
	 * default values if no query finder node exists.
	 * @throws UtilException
	 */

	private void parseQueryFinder() throws UtilException {
		Element ele = (Element) serverNode;
		// This also finds query-finder elements nested deeper inside server, not only direct
		// children.
		NodeList list = ele.getElementsByTagName("query-finder");
		if (list.getLength() == 0) { // Default values
			queryFinderProperties = new Properties();
			// The default when the element is absent is caching on.
			queryFinderProperties.put("cache", "true");
		}
		else if (list.getLength() == 1) {
			queryFinderProperties = getElementAsProperties(list.item(0));
		}
		else
			throw new UtilException("More than one <query-finder> element found in <server> node.");

		String cacheValue = queryFinderProperties.getProperty("cache");
		// Checked after both branches, so a query-finder without a <cache value="..."/> child
		// fails here instead of falling back to the default.
		if (cacheValue == null || (!cacheValue.equals("true") && !cacheValue.equals("false")))
			throw new UtilException("Invalid 'cache' attribute value in <query-finder>. Value should be 'true' or 'false'.");
	}
	/**
	 * Parses the server node for node 'log-factory' and assigns to 'logFactoryNode'.
	 * Also initializes global variable 'loggingConfiguration' with parsed logger configuration.
	 * If they exist, it will parse and assign all 'logger' 
	 * nodes inside of the log-factory node to a Properties object, then assign
	 * it to the loggingConfiguration map's loggers entry. 
	 * The log-factory element is optional.
	 * @throws UtilException
	 */

	private void parseLogFactory() throws UtilException {
		Element serverElement = (Element) serverNode;
		NodeList logFactoryNodes = serverElement.getElementsByTagName("log-factory");
		// Need to know if there is no log-factory node.
		if (logFactoryNodes == null || logFactoryNodes.getLength() == 0) {
			return;
		}
		if (logFactoryNodes.getLength() == 1) {
			logFactoryNode = logFactoryNodes.item(0);
			// Must be set before getLoggers runs, because getDefaultLogLevel reads the log-factory
			// attributes only when this map exists.
			loggingConfiguration = new HashMap();
			// parse log factory attributes
			parseLogFactoryAttributes();
			loggingConfiguration.put("loggers", getLoggers());
		}
		else {
			throw new UtilException("More than one <log-factory> element found in <server> node. ");
		}
	}
	/**
	 * Parses node 'log-factory' that exists inside of the server node.
	 * If 'log-factory' node exists, parses it's required attributes: type, format, and level
	 * parses none required attribute: class
	 * @throws UtilException
	 */
	private void parseLogFactoryAttributes() throws UtilException {
		Properties logFactoryProperties = getAllAttributesForNode(logFactoryNode);
		// Make sure we have type="console"|"file" type attribute
		String type = logFactoryProperties.getProperty("type");
		// The type is checked against the app type already validated in parseAppNode, so file
		// logging is refused for batch apps.
		if (type == null || !(type.equals("file") || type.equals("console")))
			throw new UtilException("Error parsing <log-factory>. The 'type' attribute is missing or invalid. " + "Valid values: file or console.");
		else if (getAppType().equals("batch") && type.equals("file"))
			throw new UtilException("Error parsing <log-factory>. Logging to file is not permitted for batch applications. Use type=\"console\" instead.");
		else
			loggingConfiguration.put("type", logFactoryProperties.getProperty("type"));

		// Make sure we have the format="terse"|"verbose" attribute
		String format = logFactoryProperties.getProperty("format");
		if (format == null || !(format.equals("terse") || format.equals("verbose")))
			throw new UtilException("Error parsing <log-factory>. The 'format' attribute is missing or invalid. " + "Valid values: terse or verbose.");
		else
			loggingConfiguration.put("format", logFactoryProperties.getProperty("format"));

		// check log level validity
		String level = logFactoryProperties.getProperty("level");
		if (isValidLogLevel(level)) {
			loggingConfiguration.put("level", logFactoryProperties.getProperty("level"));
		}
		else {
			throw new UtilException("Error parsing <log-factory>. The 'level' attribute" + " is missing or invalid. " + " Valid values: all, debug, info, warn, error, fatal, off.");
		}
		// if there is a class attribute then put it in the map
		// otherwise logging_configuration has a null class property.
		String classValue = logFactoryProperties.getProperty("class");
		// An absent or empty class attribute leaves no "class" key rather than an empty value.
		if (!StringUtil.isEmpty(classValue))
			loggingConfiguration.put("class", classValue);
	}

	/**
	 * Checks the level passed in to verify if it's valid
	 * @throws UtilException
	 */
	private boolean isValidLogLevel(String level) throws UtilException {
		// Exact, case-sensitive match, so "DEBUG" is rejected.
		if (level == null || !(level.equals("debug") || level.equals("info") || level.equals("warn") || level.equals("error") || level.equals("fatal") || level.equals("all") || level.equals("off"))) {
			return false;
		}
		else
			return true;

	}
	/**
	 * Returns the default log level
	 */
	private String getDefaultLogLevel() {
		// This is the log-factory's own level attribute, used for loggers that omit one.
		return getLogFactoryProperties().getProperty("level");
	}

	/**
	 * Parses all of the database nodes within the server node (if they exist)
	 * @throws UtilException
	 */
	private void parseDatabases() throws UtilException {
		// Created before any check, so a server without databases yields an empty map and is not
		// parsed again.
		databases = new HashMap();
		if (serverNode == null)
			return;

		Element ele = (Element) serverNode;
		NodeList list = ele.getElementsByTagName("database");
		if (list.getLength() == 0)
			return;
		for (int i = 0; i < list.getLength(); i++) {
			Properties attr = getAllAttributesForNode(list.item(i));
			// The name is the map key. A later database with the same name replaces the earlier
			// one.
			if (StringUtil.isEmpty(attr.getProperty("name")))
				throw new UtilException("Attribute 'name' has to exist for a <database> node.");

			Properties prop = getElementAsProperties(list.item(i));
			// Only jdbc-url is required. A missing jdbc-driver, username or password is passed on
			// as null.
			if (!prop.containsKey("jdbc-url"))
				throw new UtilException("<database> node should have an element <jdbc-url>");

			Properties cusProp = getCustomPropertiesForNode(list.item(i));
			Database db = new Database();
			db.setProperties(cusProp);
			db.setName(attr.getProperty("name"));
			db.setUrl(prop.getProperty("jdbc-url"));
			db.setDriver(prop.getProperty("jdbc-driver"));
			db.setUsername(prop.getProperty("username"));

			String encryptedPassword = prop.getProperty("password");
			String decryptedPassword = null;
			// An absent or empty password stays null and is not decrypted.
			if (!StringUtil.isEmpty(encryptedPassword)) {
				try {
					decryptedPassword = CryptoUtil.decrypt(prop.getProperty("password"));
				}
				catch (UtilException ue) {
					// Both catches keep only the message, prefixed so the failing node type is
					// clear.
					throw new UtilException(new StringBuffer("Failed to decrypt password in <database> node. ").append(ue.getMessage()).toString());
				}
				catch (Exception e) {
					throw new UtilException(new StringBuffer("Failed to decrypt password in <database> node. ").append(e.getMessage()).toString());
				}
			}
			db.setPassword(decryptedPassword);
			databases.put(db.getName(), db);
		}
	}

	/**
	 * This utility method takes a Java node object (e.g. Element, Attribute,
	 * etc) and returns a java.util.Properties object that contains
	 * all of the node's attributes as name/value pairs.
	 *
	 * @return A java.util.Properties object containing the node's
	 *			attributes as name/value pairs (empty for none).
	 */

	private Properties getAllAttributesForNode(Node node) {
		Properties attr = new Properties();
		// A node without attributes yields an empty Properties, never null.
		if (node.hasAttributes()) {
			NamedNodeMap attributeList = node.getAttributes();
			for (int j = 0; j < attributeList.getLength(); j++) {
				attr.setProperty(attributeList.item(j).getNodeName(), attributeList.item(j).getNodeValue());
			}
			return attr;
		}
		else {
			return attr;
		}
	}
	/**
	 * Returns the properties of a particular node (e.g. database nodes)
	 *
	 */
	private Properties getCustomPropertiesForNode(Node node) throws UtilException {
		Element ele = (Element) node;
		NodeList list = ele.getElementsByTagName("properties");

		Properties prop = new Properties();
		if (list.getLength() == 0)
			return prop;

		if (list.getLength() == 1) {
			NodeList propList = list.item(0).getChildNodes();
			for (int i = 0; i < propList.getLength(); i++) {
				// Whitespace text between elements is skipped. Other children not named property
				// are ignored.
				if (propList.item(i).getNodeType() == Node.TEXT_NODE)
					continue;
				if (propList.item(i).getNodeName().equals("property")) {
					Node property = propList.item(i);
					Properties attr = getAllAttributesForNode(property);

					// A missing name or value is stored as an empty string. A later property with
					// the same name wins.
					prop.setProperty((attr.getProperty("name") == null) ? "" : attr.getProperty("name"), (attr.getProperty("value") == null) ? "" : attr.getProperty("value"));
				}
			}
			return prop;

		}
		else
			throw new UtilException(new StringBuffer("More than one 'properties' element found in node: ").append(node.getNodeName()).toString());
	}

	/**
	 * This utility method takes a Java node object (e.g. Element, Attribute,
	 * etc) and returns a java.util.Properties of all elements contained
	 * within that node.  This will not work for nodes with mixed content
	 * (e.g. sub-nodes and #text children).
	 *
	 * @return A java.util.Properties object containing the node's
	 *			children's 'value' attributes (empty for none).
	 */
	private Properties getElementAsProperties(Node node) {
		NodeList eleList = node.getChildNodes();
		Properties prop = new Properties();
		for (int i = 0; i < eleList.getLength(); i++) {
			// Each child contributes its tag name and value attribute, e.g. <jdbc-url value="x"/>
			// gives jdbc-url=x. Children without a value attribute are dropped.
			if (eleList.item(i).getNodeType() == Node.TEXT_NODE)
				continue;
			Properties attr = getAllAttributesForNode(eleList.item(i));
			if (attr.containsKey("value")) {
				prop.setProperty(eleList.item(i).getNodeName(), attr.getProperty("value"));
			}
		}
		return prop;
	}
	/**
	 * Returns Log factory properties
	 */
	private Properties getLogFactoryProperties() {
		// Null until parseLogFactory has found a log-factory node.
		if (loggingConfiguration == null)
			return null;
		else
			return getAllAttributesForNode(logFactoryNode);
	}
	/********************************Getters****************************************************************/
	/**
	 * Returns a copy of bax-app-config.xml 's log factory configuration map.  
	 */
	public Map getLoggingConfiguration() {

		if (loggingConfiguration == null)
			return null;

		// Create a clone of the logging configuration map.
		Map cloneLogConfig = new HashMap();

		// add type and format
		String logType = (String) loggingConfiguration.get("type");
		cloneLogConfig.put("type", logType);

		// Only file logging gets a log-file entry, and its value may be null when the path cannot
		// be resolved.
		if (!StringUtil.isEmpty(logType) && logType.equals("file"))
			cloneLogConfig.put("log-file", getLogFileName());
		cloneLogConfig.put("format", loggingConfiguration.get("format"));

		// add the default log level
		cloneLogConfig.put("level", loggingConfiguration.get("level"));

		// add the class if there is one -- note that it isn't always there.
		if (loggingConfiguration.get("class") != null)
			cloneLogConfig.put("class", loggingConfiguration.get("class"));

		// Now add the loggers properties.
		Properties loggers = (Properties) loggingConfiguration.get("loggers");
		// Cloned so callers cannot change the stored loggers. parseLogFactory always stores a
		// Properties here, never null.
		cloneLogConfig.put("loggers", (Properties) loggers.clone());
		return cloneLogConfig;

	}
	/**
	 * Returns the loggers within the log factory node.
	 * If there are no loggers, the Map will have size 0.
	 * @return Maps objects containing the logger names as Keys and
	 * levels as values.
	 */
	private Properties getLoggers() throws UtilException {
		Properties logProp = new Properties();
		if (logFactoryNode == null)
			return logProp;
		Element ele = (Element) logFactoryNode;
		NodeList list = ele.getElementsByTagName("logger");

		for (int i = 0; i < list.getLength(); i++) {
			Properties attr = getAllAttributesForNode(list.item(i));
			String name = attr.getProperty("name");
			String level = attr.getProperty("level");

			// Make sure name attribute is specified.
			if (name == null)
				throw new UtilException("Attribute 'name' is missing or empty in <logger> element.");
			// it is OK if level attribute was not set. Default logging level will be used then.
			if (level == null) {
				// Inherits the log-factory level, which parseLogFactoryAttributes has already
				// validated.
				logProp.put(name, getDefaultLogLevel());
			}
			else if (isValidLogLevel(level))
				logProp.put(name, level);
			else
				throw new UtilException(new StringBuffer("Attribute 'level' is invalid in <logger> element: ").append(name).append("=").append(level).append(". Valid values are: all, debug, info, warn, error, fatal, off.").toString());
		}

		return logProp;
	}
	/**
	 * Returns the application's name
	 * Attribute ex. <app name="NDC Manager-Server" type="web">
	 */
	public String getAppName() {
		return appProperties.getProperty("name");
	}
	/**
	 * Returns the application's type
	 * Attribute ex. <app name="NDC Manager-Server" type="web">
	 */

	public String getAppType() {
		return appProperties.getProperty("type");
	}
	/**
	 * Returns the databases
	 * @return a Map containing the databases identified by
	 *  their names.  If there are no databases, the map will have
	 *  size 0.
	 */
	public Map getDatabases() throws UtilException {
		// Parsed lazily on the first call and kept for later calls. A refused file is parsed, and
		// refused, again on the next call.
		if (databases == null) {
			try {
				parseDatabases();
			}
			catch (UtilException ue) {
				databases = null;
				throw ue;
			}
		}
		Map dbMap = new HashMap();
		Iterator dbIterator = databases.keySet().iterator();
		while (dbIterator.hasNext()) {
			String dbName = (String) dbIterator.next();
			// Each entry is a new Database built from the stored one, so every caller gets its own
			// map.
			dbMap.put(dbName, new Database((Database) databases.get(dbName)));
		}
		return dbMap;

	}
	/**
	 * Returns the query finder node within the <server> node,
	 * or it uses default values if no query-finder node exists.
	 * Default values are used for:
	 *  cache - true
	 */

	public Properties getQueryFinderProperties() {
		// Returns a clone, so callers cannot change the shared settings.
		return (Properties) queryFinderProperties.clone();
	}

	/**
	 * Utility method to get the log file path - used from within ConfigParser.
	 * Errors are written to stderr from this method.
	 *
	 * @return The absolute file path or null if the log
	 *		file name cannot be resolved.
	 */
	private String getLogFileName() {

		// For web applications we need to know the path to the
		// logging file.  There's a simple algorithm to apply:  the
		// log file will always be one directory above the
		// root of where the bax-app-config.xml
		// file lives on the file system.

		String applicationType = getAppType();
		File logFile = null;
		if ((applicationType != null) && applicationType.equals("web")) {
			String subStr = File.separatorChar + "classes" + File.separatorChar + ConfigUtil.getConfigPackage().replace('.', File.separatorChar) + File.separatorChar + ConfigUtil.getConfigFileName();
			String configFilePath = "";
			try {
				// On failure the path stays empty, the suffix test fails and null is returned.
				configFilePath = FileUtil.getFileUsingCL(ConfigUtil.getConfigPackage(), ConfigUtil.getConfigFileName()).getAbsolutePath();
			}
			catch (UtilException e) {
				System.err.println("UtilException thrown. Error occurred during parsing of bax-app-config.xml file. Unable to calculate log file location.");
			}
			if (configFilePath.endsWith(subStr)) {
				String webInfDir = StringUtil.replace(configFilePath, subStr, "");
				logFile = new File(webInfDir, ConfigUtil.getLogFileName());
			}

			if (logFile == null)
				return null;
			else
				return logFile.getAbsolutePath();
		}
		else {
			return null;
		}
	}

}
