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
 * ConfigParser is the class that actually parse through the bax-app-config.xml.
 */
class ConfigParser {

	// Instance variables

    // XML Document
    private Document document;

    // Nodes in the XML file.
    private Node appNode;
    private Node serverNode;
    private Node logFactoryNode;

    // Map of all the configured databases
    private Map databases;

    // Properties generated from the 'query-finder' node
    private Properties queryFinderProperties;

    // Properties generated from the 'app' node
    private Properties appProperties;

    // Properties generated from the attributes of the 'log-factory' node
    private Map loggingConfiguration;

    /**
     * Parse the provided XML file and save configuration information.
     * 
     * @param xmlFile
     * @throws UtilException
     */
    public ConfigParser(String xmlFile) throws UtilException {

            // Create a DOMParser.
            DOMParser parser = new DOMParser();
            // Parse the xmlFile and get the Document Object.
            try {

                    // Do not resolve external entities.
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    // Both general and parameter external entities are turned off, so parsing
                    // reads only the given file and does not pull entity text from elsewhere.
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    // Use the parser to parse the xml file and get the Document.
                    parser.parse(xmlFile);
                    // Every later step depends on the one before it. parseAppNode sets appNode and
                    // appProperties, parseServerNode searches under appNode, and parseLogFactory
                    // checks the app type and searches under serverNode. parseQueryFinder also
                    // searches under serverNode, so the four calls cannot be reordered.
                    document = parser.getDocument();

                    // Extract and parse the app node.
                    parseAppNode();

                    // Extract and parse the server node.
                    parseServerNode();
                    
                    // Extract and parse the log factory information
                    parseLogFactory();

                    // Extract and parse the query finder information.
                    parseQueryFinder();                    
                
            } catch (IOException ie) {
            	 System.out.println("IOException thrown. Error occurred during parsing of bax-app-config.xml file.");
            	 // Only the message is carried into the UtilException; the original exception and
            	 // its stack trace are not kept.
            	 throw new UtilException(ie.getMessage());
            } catch (SAXException se) {
            	System.out.println("SAXException thrown. Error occurred during parsing of bax-app-config.xml file.");
                throw new UtilException(se.getMessage());
            } catch (UtilException ue) {
            	System.out.println("UtilException thrown. ERROR: bax-app-config.xml is not configured properly. ");
            	// Validation failures from the parse steps are rethrown with the same message
            	// after the console notice.
            	throw new UtilException(ue.getMessage());
            }
    }

    /**
     * Parse the 'app' node and add that information to the appProperties Properties object.
     * 
     * @throws UtilException
     */
    private void parseAppNode() throws UtilException {
        // Get the list of app nodes for the document. If there is not exactly one app node throw an exception.
    	NodeList nodes = document.getElementsByTagName("app");
        // getElementsByTagName searches the whole document, so an <app> nested anywhere counts
        // toward this limit of exactly one.
        if (nodes.getLength() != 1) {
        	throw new UtilException("There should be exactly one <app> node.");
        }
        this.appNode = nodes.item(0);
    	appProperties = getAllAttributesForNode(appNode);
    	
    	// validate the type attribute.
    	String appType = getAppType();
    	// Values are case-sensitive. After this check getAppType is never null, which
    	// parseLogFactoryAttributes relies on when it calls equals on it.
    	if (appType == null || !(appType.equals("batch") || appType.equals("web"))) {
    		throw new UtilException("Attribute 'type' in <app> node should be 'batch' or 'web'.");
    	}
    	
    	// the name attribute must not be null or empty
    	String appName = getAppName();
    	if (StringUtil.isEmpty(appName)) {
    		throw new UtilException("Attribute 'name' in <app> node is missing or empty.");
    	}
    }

    /**
     * Parse the 'server' node in the document. Here we are looking at each of the 'server' nodes and checking for the following conditions.
     * 
     * 1. There should be at least one 'server' node. 2. Each of the 'server' node should have two attributes called
     * 'system-value' and 'system-property'. 3. Value of the 'system-property' attribute is used to lookup a system property (System.getProperty accepts
     * the value as the key). 4. The 'system-value' attribute is compared against the value found in the JVM as a system property. If there is a match, then
     * that 'server' node is used for configuration purposes and the rest of the 'server' nodes are ignored.
     * 
     * @throws UtilException
     */
    private void parseServerNode() throws UtilException {

    	Element appElement = (Element) this.appNode;
    	NodeList serverNodes = appElement.getElementsByTagName("server");

        Node node = null;  // intermediate variable to hold the server node.
        // Loop over all the server nodes.
        for (int i = 0; i < serverNodes.getLength(); i++) {
                // The first server in document order whose values match wins, and the loop stops
                // there. Servers before the match must carry both attributes or parsing fails;
                // servers after it are never checked.
                node = serverNodes.item(i);
                Properties attr = getAllAttributesForNode(node);
                if(!attr.containsKey("system-property")){
                	throw new UtilException("system-property attribute not found for server element.");
                }
                if(!attr.containsKey("system-value")){
                	throw new UtilException("system-value attribute not found for server element.");
                }
                
                String xmlName = attr.getProperty("system-property");
                String xmlValue = attr.getProperty("system-value");
                
                // lookup the system property to read and check with
                String systemValue = System.getProperty(xmlName);
                
                // if both values are non empty and match each other then use this
                // server node
                if(!StringUtil.isEmpty(systemValue) && !StringUtil.isEmpty(xmlValue) && xmlValue.equals(systemValue)){
                	// The match is exact and case-sensitive. An unset or empty system property
                	// never matches, even against an empty system-value.
                	this.serverNode = node;
                	break;
                }
        }
        if (serverNode == null) {
        	throw new UtilException("Unable to find valid <server> node. Make sure BAX_SERVER_TYPE is set as a system property in the JVM.");
        }
    }
    
    /**
	 * Parse the 'query-finder' node and add that information to the queryFinderProperties Properties object.
	 * 
	 * @throws UtilException
	 */
	 private void parseQueryFinder() throws UtilException {
	 	Element ele = (Element)this.serverNode;
	    NodeList list = ele.getElementsByTagName("query-finder");
	    // Without a query-finder element, cache defaults to "true". With one, cache is read from a
	    // child element such as <cache value="false"/>, so a query-finder lacking that child fails
	    // the check below.
	    if (list.getLength() == 0){
	      	queryFinderProperties = new Properties();

	     	// cache is enabled by default
	     	queryFinderProperties.put("cache","true");
	    } else if (list.getLength() != 1) {
	      	// A query-finder anywhere under the chosen server counts, including inside nested
	      	// elements.
	      	throw new UtilException("More than one <query-finder> element found in <server> node.");
	    } else {
	    	queryFinderProperties = getElementAsProperties(list.item(0));
	    }
	    
	    // validate cache attribute value
	    String cacheValue = queryFinderProperties.getProperty("cache");
	    // Only lowercase "true" or "false" is accepted.
	    if (cacheValue == null || !(cacheValue.equals("true") || cacheValue.equals("false"))) {
	    	throw new UtilException("Invalid 'cache' attribute value in <query-finder>. Value should be 'true' or 'false'.");
	    }
	 }

    /**
     * Parse the 'log-factory' node and save the information in the loggingConfiguration map.
     * @throws UtilException 
     */
    private void parseLogFactory() throws UtilException {

	    Element serverElement = (Element) this.serverNode;
    	NodeList logFactoryNodes = serverElement.getElementsByTagName("log-factory");

        // No 'log-factory' node means no logging configuration.
        if (logFactoryNodes == null || logFactoryNodes.getLength() == 0) {
        	// With no log-factory, loggingConfiguration stays null, and getLoggingConfiguration
        	// and getLogFactoryProperties then return null.
        	return;
        }
        if(logFactoryNodes.getLength() != 1) {
        	throw new UtilException("More than one <log-factory> element found in <server> node. ");
        }        

    	// extract the 'log-factory' node
        this.logFactoryNode = logFactoryNodes.item(0);
        
        // create a new map to hold log configuration
        loggingConfiguration = new HashMap();
        
        // parse attributes of 'log-factory' node and save to properties
        parseLogFactoryAttributes();

        // parse nested <logger> child elements
        Properties loggers = getLoggers();
        // getLoggers must run after loggingConfiguration is created. A logger without a level
        // takes the log-factory level through getLogFactoryProperties, which returns null while
        // this map is still null.
        loggingConfiguration.put("loggers", loggers);
    }
    
	 /**
	 * Extract and parse the log factory attributes.
	 * <p/>
	 * @throws UtilException
	 */
	private void parseLogFactoryAttributes() throws UtilException {

		// Extract the attributes of the <log-factory> element
		Properties logFactoryProperties = getAllAttributesForNode(this.logFactoryNode);

		// validate 'type'
		String type = logFactoryProperties.getProperty("type");
		if (type == null || !(type.equals("file") || type.equals("console"))) {
			throw new UtilException("Error parsing <log-factory>. The 'type' attribute is missing or invalid. Valid values: file or console.");
		}
		// batch applications can only log to console and not files
		if(getAppType().equals("batch") && type.equals("file")){
			// Besides a valid type, batch applications are limited to console logging.
			throw new UtilException("Error parsing <log-factory>. Logging to file is not permitted for batch applications. Use type=\"console\" instead.");
		}
		loggingConfiguration.put("type", logFactoryProperties.getProperty("type"));
		
		// validate 'format'
		String format = logFactoryProperties.getProperty("format");
		if (format == null || !(format.equals("terse") || format.equals("verbose"))) {
			throw new UtilException("Error parsing <log-factory>. The 'format' attribute is missing or invalid. Valid values: terse or verbose.");
		}
		loggingConfiguration.put("format", logFactoryProperties.getProperty("format"));
		
		// validate 'level'
		String level = logFactoryProperties.getProperty("level");
		if (!isValidLogLevel(level)) {
			throw new UtilException("Error parsing <log-factory>. The 'level' attribute is missing or invalid.  Valid values: all, debug, info, warn, error, fatal, off.");
		}
		loggingConfiguration.put("level", logFactoryProperties.getProperty("level"));
		
		// check for class
		String classValue = logFactoryProperties.getProperty("class");
		// class is stored only when non-empty, so getLoggingConfiguration copies it only when
		// present.
		if (!StringUtil.isEmpty(classValue)) {
			loggingConfiguration.put("class", classValue);
		}
	}

	/**
	 * Validate log level.
	 * @param level
	 * @return
	 * @throws UtilException
	 */
	private boolean isValidLogLevel(String level) throws UtilException {
		// The seven accepted levels are lowercase and case-sensitive; null counts as invalid.
		if (level == null || !(level.equals("debug") ||
					level.equals("info") ||
					level.equals("warn") ||
					level.equals("error") ||
					level.equals("fatal") ||
					level.equals("all") ||
					level.equals("off"))) {
			return false;
		}
		return true;
	}
	
	 /**
	 * @return default log level
	 */
	private String getDefaultLogLevel(){
		 // The log-factory attributes are read again on each call. The level was already validated
		 // in parseLogFactoryAttributes.
		 return getLogFactoryProperties().getProperty("level");
	}

	/**
     * Parse the Database configurations from the xml configuration file and save that information in a HashMap.
     * 
     * @throws UtilException
     */
    private void parseDatabases() throws UtilException {

            // Create a HashMap that will hold all the database configurations.
            databases = new HashMap();
            
        	// parseDatabases runs lazily from getDatabases. The map is created first, so a missing
        	// server still leaves an empty map rather than null, and later calls do not parse
        	// again.
        	if (this.serverNode == null) {
        		return;
        	}

            // using JAXP API to extract the database nodes.
            Element ele = (Element)this.serverNode;
            NodeList list = ele.getElementsByTagName("database");
            
            // Verify that the list has all the database configuration nodes in it. 
            if (list.getLength() == 0) {
            	// Note: having no database configuration is acceptable.
            	return;
            }
            
            // Loop over each database node.
            for (int i = 0; i < list.getLength(); i++) {

	            // Fetch the attributes within database node.

                Properties attr = getAllAttributesForNode(list.item(i));
                

                //Attribute 'name' needs to exist for a <database> node.
                if(StringUtil.isEmpty(attr.getProperty("name"))){
                	throw new UtilException("Attribute 'name' has to exist for a <database> node.");
                }
                
                //Extract all the elements for the node into a Properties.
                Properties prop = getElementAsProperties(list.item(i));
                
                // jdbc-url has to exist for a database node.
                if(!prop.containsKey("jdbc-url")){
                	// jdbc-url must be a child element carrying a value attribute, e.g. <jdbc-url
                	// value="..."/>; element text alone is not seen.
                	throw new UtilException("<database> node should have an element <jdbc-url>");
                }

                // Now fetch the custom properties for this node. 
                Properties cusProp = getCustomPropertiesForNode(list.item(i));
                
                // Populate the values for the Database object.
                Database db = new Database();
                db.setProperties(cusProp);
                // The name becomes the map key, so a later <database> with the same name replaces
                // an earlier one.
                db.setName(attr.getProperty("name"));
                db.setUrl(prop.getProperty("jdbc-url"));
                db.setDriver(prop.getProperty("jdbc-driver"));
                db.setUsername(prop.getProperty("username"));

            	// decrypt the encrypted password that was encrypted using the CryptoUtil class.
            	String encryptedPassword = prop.getProperty("password");
                String decryptedPassword = null;
                // An absent or empty password leaves the password null; only a non-empty value is
                // passed to CryptoUtil.decrypt.
                if(!StringUtil.isEmpty(encryptedPassword)){
                   try{
                    decryptedPassword = CryptoUtil.decrypt(prop.getProperty("password"));
                   }catch(UtilException ue){
                	   // Only the message of the decrypt failure is kept, behind a fixed prefix;
                	   // the cause itself is not attached.
                	   throw new UtilException(new StringBuffer("Failed to decrypt password in <database> node. ").append(ue.getMessage()).toString());
                   }
                   catch(Exception e){
                	   throw new UtilException(new StringBuffer("Failed to decrypt password in <database> node. ").append(e.getMessage()).toString());
                   }
                }
                db.setPassword(decryptedPassword);
                
                // Save the Database object to the databases map.
                databases.put(db.getName(), db);
            }
    }

    /**
     * Given a Node in the XML file, this method returns all the attributes of that node in a Properties object.
     * 
     * @param node
     * @return
     */
    private Properties getAllAttributesForNode(Node node){
    	// Properties which will hold all the attributes of the node.
        Properties attr = new Properties();
        
        // Check if there are any attributes for that node.
        if (node.hasAttributes()) {

        	       // Get attributes for the corresponding node.
                   NamedNodeMap attributeList = node.getAttributes();
                   
                   // Extract each attribute.
                   for (int j = 0; j < attributeList.getLength(); j++ ){
                           attr.setProperty(attributeList.item(j).getNodeName(),
                                            attributeList.item(j).getNodeValue());
                   }
                   
                   return attr;
        }
        // A node without attributes yields an empty Properties, never null.
        return attr;
    }
    
	/**
	 * Extract the elements (with labels and values) as properties for a given node.
	 * @param node
	 * @return
	 */
	private Properties getElementAsProperties(Node node){
			NodeList eleList = node.getChildNodes();
			Properties prop = new Properties();
	        for (int i = 0; i < eleList.getLength(); i++){
	      		// Only direct children are read, and only a 'value' attribute counts. <username
	      		// value="app"/> gives username=app, while <username>app</username> adds nothing.
	      		// Comment nodes have no attributes, so they drop out too. A repeated child name
	      		// keeps the last value.
	      		if(eleList.item(i).getNodeType() != Element.TEXT_NODE){
	      			Properties attr = getAllAttributesForNode(eleList.item(i));
	      			if(attr.containsKey("value")){
	        			prop.setProperty(eleList.item(i).getNodeName(), attr.getProperty("value"));
	      			}
	        	}
	        }
	        return prop;
	}

    /**
     * Returns the custom properties for a give node in the XML file without the enclosing element called "properties". This method returns the properties as
     * a Properties objects.
     * 
     * @param node
     * @return
     * @throws UtilException
     */
    private Properties getCustomPropertiesForNode(Node node) throws UtilException {
    	
    	// Check if 'properties' node exists.
            Element ele = (Element)node;
            // This search covers all descendants, not just direct children, and more than one
            // 'properties' element is rejected.
            NodeList list = ele.getElementsByTagName("properties");
            Properties prop = new Properties();
            
            // If there are no properties for that node.
            if (list.getLength() == 0) {
            	// Note: having no properties is acceptable.
            	return prop;
            }
            
            // If there are more than 1 "properties" element throw an exception.
            if (list.getLength() != 1) {
            	throw new UtilException(new StringBuffer("More than one 'properties' element found in node: ").append(node.getNodeName()).toString());
            }

	        // Get all 'property' nodes.
	        NodeList propList = list.item(0).getChildNodes();
	        
	        // Loop over all the property nodes and extract the name value pairs for each property.
	        for (int i = 0; i < propList.getLength(); i++) {

	        	// For each 'property' node get the attributes.
	        	if(propList.item(i).getNodeType() != Element.TEXT_NODE && propList.item(i).getNodeName().equals("property")){
		        	// Only children named 'property' are read. A missing name or value becomes "",
		        	// so <property value="x"/> is stored under the key "". Repeated names keep the
		        	// last value.
		        	Node property = propList.item(i);
		        	Properties attr = getAllAttributesForNode(property);
		                          
		                           // for each 'property' node set the name and value for the name-value pair.
		                           prop.setProperty(attr.getProperty("name") == null ? "" : attr.getProperty("name"),
		                                            attr.getProperty("value") == null ? "" : attr.getProperty("value"));
	        	}
	        }
            
            return prop;
    }
    
    /**
     * Get a Properties object that contains information about the attributes of the log factory element.
     * 
     * @return Properties
     */
    private Properties getLogFactoryProperties() {
    	if(loggingConfiguration == null){
    		return null;
    	}
    	return getAllAttributesForNode(this.logFactoryNode);
    }
    
    /**
     * @return the Map containing the logging configuration
     */
    public Map getLoggingConfiguration(){
    	
    	if (loggingConfiguration == null) {
    		return null;
    	}
    	
    	// Each call builds a new map, so callers cannot change the stored configuration. The
    	// loggers Properties is cloned below for the same reason.
    	Map cloneLogConfig = new HashMap();
        
        String logType = (String) loggingConfiguration.get("type");
        
        // set type
        cloneLogConfig.put("type", logType);
        
        // set file if it is a file
        if (!StringUtil.isEmpty(logType) && logType.equals("file")) {
        	// log-file is set only for type "file". getLogFileName returns null unless the app
        	// type is web.
        	cloneLogConfig.put("log-file", getLogFileName());
        }
        
        // set other attributes
        cloneLogConfig.put("format", loggingConfiguration.get("format"));
        cloneLogConfig.put("level", loggingConfiguration.get("level"));
        
        // set class name
        if(loggingConfiguration.get("class") != null) {
        	cloneLogConfig.put("class", loggingConfiguration.get("class"));
        }
        
        // copy contents of loggers and add
        Properties loggers = (Properties) loggingConfiguration.get("loggers");
        // loggers is always present here, because parseLogFactory stores it whenever it creates
        // this map.
        cloneLogConfig.put("loggers", (Properties)loggers.clone());
                
    	return cloneLogConfig;
    }
    
	 /**
	 * @return the loggers
	 */
	private Properties getLoggers() throws UtilException {
		Properties logProp = new Properties();
		if (this.logFactoryNode == null) {
			return logProp;
		}
	    Element ele = (Element)this.logFactoryNode;
	    NodeList list = ele.getElementsByTagName("logger");
	    for(int i=0; i < list.getLength(); i++){
	    	   Properties attr = getAllAttributesForNode(list.item(i));
	    	   String name = attr.getProperty("name");
	    	   String level = attr.getProperty("level");
	    	   // Only a missing name is rejected here. A later logger with the same name replaces
	    	   // the earlier one.
	    	   if (name == null) {
	    		   throw new UtilException("Attribute 'name' is missing or empty in <logger> element.");
	    	   }
	    	   if (level == null) {
	    		   // The default level is the log-factory level, already validated.
	    		   logProp.put(name, getDefaultLogLevel());
	    	   } else if (!isValidLogLevel(level)) {
	    		   throw new UtilException("Attribute 'level' is invalid in <logger> element: " + name + "=" + level + ". Valid values are: all, debug, info, warn, error, fatal, off.");
	    	   } else {
	    		   logProp.put(name, level);
	    	   }
	    }
	    return logProp;
	}
	
	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appProperties.getProperty("name");
	}

	/**
	 * @return the appType
	 */
	public String getAppType() {
		return appProperties.getProperty("type");
	}


    /**
     * Return a Map containing all the databases configured.
     * 
     * @return HashMap
     * @throws UtilException
     */
    public Map getDatabases() throws UtilException {

            // Databases are parsed on the first call, and the result is reused after that.
            // A refused file is parsed, and refused, again on the next call.
            if (databases == null) {
                    try {
                            parseDatabases();
                    } catch (UtilException ue) {
                            databases = null;
                            throw ue;
                    }
            }
            Map dbMap = new HashMap();
            Iterator dbIterator = databases.keySet().iterator();
            while (dbIterator.hasNext()) {
                    String dbName = (String) dbIterator.next();
                    // Each stored Database is passed to the constructor, so the map returned holds
                    // new Database objects rather than the cached ones.
                    dbMap.put(dbName, new Database((Database) databases.get(dbName)));
            }
            return dbMap;
    }

    /**
     * Return the Properties object with all the query-finder properties.
     * 
     * @return Properties
     */
    public Properties getQueryFinderProperties() {
            // The clone gives the caller its own Properties; the values are strings.
            return (Properties) queryFinderProperties.clone();
    }

    /**
     * Utility method used to form the log file location based on the application type
     * 
     * @return
     */
    private String getLogFileName() {
            // Derive the config file location based on the application type
            String applicationType = getAppType();
            File logFile = null;
            
            // Only web applications get a log file location; it is derived from where the config file
            // was found by the classloader. Other application types get null.
            if (applicationType != null && applicationType.equals("web")) {
                // This is the tail expected at the end of the config file path. With '/' as
                // separator, package "a.b" and file name "app.xml", subStr is
                // "/classes/a/b/app.xml".
                String subStr = new StringBuffer(String.valueOf(File.separatorChar)).append("classes").append(File.separatorChar).append(ConfigUtil.getConfigPackage().replace('.',File.separatorChar)).append(File.separatorChar).append(ConfigUtil.getConfigFileName()).toString();
                String configFilePath = "";
                // If the lookup fails, configFilePath stays "", endsWith is false, and the method
                // returns null.
                try {
					configFilePath = FileUtil.getFileUsingCL(ConfigUtil.getConfigPackage(),ConfigUtil.getConfigFileName()).getAbsolutePath();
				} catch (UtilException e) {
					System.err.println("UtilException thrown. Error occurred during parsing of bax-app-config.xml file. Unable to calculate log file location.");
				}
                if (configFilePath.endsWith(subStr)){ // If yes, then we can get the value.							
                   // For "/srv/app/WEB-INF/classes/a/b/app.xml", this leaves "/srv/app/WEB-INF",
                   // and the log file is placed in that directory.
                   String webInfDir = StringUtil.replace(configFilePath, subStr, "");
                   logFile = new File(webInfDir,ConfigUtil.getLogFileName());
                }
                if (logFile == null) {
                	return null;
                }
                return logFile.getAbsolutePath();
            }
            return null;
    }
}
