package com.belvato.common.dataaccess;

import java.util.Enumeration;
import java.util.Properties;

/**This class represents the database node of the bax-app-config.xml file.<br>
 * The bax-app-config.xml file can contain a list of database elements.
 * <br>
 * <br>This class contains the following properties:<br>
 * name - String<br>
 * driver - String<br>
 * url - String<br>
 * username - String<br>
 * password - String<br>
 * custom properties - Properties<br>
 */

public class Database {
	private String name;
	private String driver;
	private String url;
	private String username;
	private String password;
	/**
	 * Stays null until set or until getProperties() first runs, which then creates an empty one.
	 */
	private Properties prop;
	
	/**Constructor of Database class
	 */
	public Database() {
		super();
	}

    /**Creates a copy of the given database, including its custom properties.
     */
    public Database(Database db) {
        super();
        setName(db.getName());
        setDriver(db.getDriver());
        setUrl(db.getUrl());
        setUsername(db.getUsername());
        setPassword(db.getPassword());
        // A fresh Properties object keeps later changes to the copy from reaching the source
        // database.
        prop = new Properties();
        // propertyNames() also walks the source's defaults, so inherited entries become direct
        // entries in the copy. Calling getProperties() here gives the source an empty set if it
        // had none.
        Enumeration enumeration = db.getProperties().propertyNames();
        while(enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            String value =db.getProperties().getProperty(name);
            prop.setProperty(name, value);
        }
    }
    
	/**Returns the class name of the driver to use for the JDBC connection.<br>
	 * Null value can be returned.
	 */
	public String getDriver() {
		return driver;
	}

	/**Retrieves the name of this database.<br>
	 * 
	 */
	public String getName() {
		return name;
	}

	/**Retrieves the password value for the database connection.<br>
	 * Null value can be returned.
	 */
	public String getPassword() {
		return password;
	}

	/**Retrieves the JDBC url of this database, or the JNDI name of its data source when no driver is set.<br>
	 * Null value can be returned.
	 */
	public String getUrl() {
		return url;
	}
	
	/**Retrieves the username value for the database connection.<br>
	 * Null value can be returned.
	 */
	public String getUsername() {
		return username;
	}

	/**Returns the properties object of this Database object.<br>
	 * An empty one is created if none is set.
	 */
	public Properties getProperties() {
		if (prop == null) {
			prop = new Properties();
		}
		return prop;
	}

	/**Sets the driver class name value.<br>
	 * Can be null if the connection will not be based on 'DriverManager'.<br>
	 * This can happen when JNDI Pooled connections are to be used.
	 * @param driver The driver to set.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**Set name of this database.<br>
	 * Null value is discouraged.
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**Sets the password of the database user.<br>
	 * Can be null if the connection is a JNDI pooled connection.
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**Sets the URL value for this database.<br>
	 * For a JNDI pooled connection this is the JNDI name of the data source.
	 * @param url
	 * The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**Sets the username of the database user.<br>
	 * Can be null if the connection is a JNDI pooled connection.
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**Sets the Properties object.
	 * @param prop The prop to set.
	 */
	public void setProperties(Properties prop) {
		this.prop = prop;
	}
	
	/**
	 * Properties rejects null keys and values, so nulls are stored as empty strings. Two null keys
	 * therefore share the "" entry, and the later value wins.
	 */
	public void addProperty(String key, String value) {
		getProperties().setProperty(	key==null?"":key, 
										value==null?"":value);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Database Class [");
		sb.append(new StringBuffer("Name=").append(name==null?"":name).toString());
		sb.append(new StringBuffer(", Driver=").append(driver==null?"":driver).toString());
		sb.append(new StringBuffer(", Database URL=").append(url==null?"":url).toString());
		sb.append(new StringBuffer(", Database Username=").append(username==null?"":username).toString());
		// This shows only whether a password is set: null prints empty and any other value prints
		// the same eight asterisks.
		sb.append(new StringBuffer(", Database Password=").append(password==null?"":"********").toString());
		// getProperties() creates an empty Properties when the field is null, so printing can
		// change the object.
		sb.append(new StringBuffer(", Database Custom Properties=").append(getProperties().toString()).toString());
		sb.append("]");
		return sb.toString();
	}
}
