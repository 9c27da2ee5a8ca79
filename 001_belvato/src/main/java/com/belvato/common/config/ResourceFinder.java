/*
 * Loads two message catalogs, info texts and error texts, from properties files on the class path
 * once, when the class is first used, and serves them by key. The static initializer reads the
 * package and file names from ConfigUtil, then initialize fills the info and errors tables that
 * every lookup reads. The getInfoText and getErrorText overloads fetch a template and fill up to
 * five positional arguments into {0} to {4}. An absent key yields null, and a catalog that failed
 * to load stays empty, so its lookups also return null.
 */
package com.belvato.common.config;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.utilities.FileUtil;
import com.belvato.common.utilities.StringUtil;

import java.io.File;
import java.util.Properties;

public class ResourceFinder {
  private static final Logger logger;
  private static String configPackage;
  private static String errorsFileName;
  private static String infoFileName;
  /**
   * Set to an empty table before loading, so a failed load leaves an empty table in place and
   * lookups return null.
   */
  private static Properties info;
  private static Properties errors;

  static {
    logger = LogFactory.getLogger(ResourceFinder.class);
    // Turns the configured package into a relative path for the class loader, so a.b.config
    // becomes a/b/config where the separator is '/'.
    configPackage = ConfigUtil.getConfigPackage().replace('.', File.separatorChar).trim();
    infoFileName = ConfigUtil.getInfoFileName();
    errorsFileName = ConfigUtil.getErrorsFileName();
    // Must run before the size logging below, which reads both tables.
    initialize();

    if (logger.isInfoEnabled()) {
      logger.info("ResourceFinder initialized successfully.");
      logger.info("Info properties size=" + info.size());
      logger.info("Error properties size=" + errors.size());
    }
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private ResourceFinder() {
  }

  private static void initialize() {
    info = new Properties();
    errors = new Properties();

    // A blank package skips loading, leaving both tables empty so every lookup returns null.
    if ((configPackage != null) && (configPackage.trim().length() > 0)) {
      //Load Info Messages Properties
      try {
        // On failure the message is logged and the empty table set above is kept; the error
        // catalog is still attempted afterwards.
        info = FileUtil.loadPropertiesUsingCL(configPackage, infoFileName);
      } catch (UtilException ue) {
        logger.error("Error loading " + infoFileName + ", see error message below.");
        logger.error(ue.getMessage());
      }

      //Load Error Messages Properties
      try {
        errors = FileUtil.loadPropertiesUsingCL(configPackage, errorsFileName);
      } catch (UtilException ue) {
        logger.error("Error loading " + errorsFileName + ", see error message below.");
        logger.error(ue.getMessage());
      }
    } else {
      logger.error("ResourceFinder disabled, package property not set in xml config file.");
    }
  }

  /**
   * A null template passes through unchanged; every caller here already returns early on a missing
   * key.
   */
  private static String replace(String value, String from, String to) {
    if (value == null) {
      return value;
    }

    return StringUtil.replace(value, from, to);
  }

  public static Properties getErrorsProperties() {
    return errors;
  }

  public static Properties getInfoProperties() {
    return info;
  }

  /**
   * Returns the raw template with its placeholders as written, or null when the key is absent.
   */
  public static String getErrorText(String key) {
    return errors.getProperty(key);
  }

  public static String getErrorText(String key, String arg0) {
    String prop = errors.getProperty(key);

    if (prop == null) {
      return null;
    }

    return replace(prop, "{0}", arg0);
  }

  /**
   * Placeholders are filled in index order, one pass each: the template "Value {0} exceeds {1}"
   * with arguments "x" and "10" gives "Value x exceeds 10". Because the passes run in sequence, an
   * earlier argument that itself contains "{1}" is replaced again by the later pass.
   */
  public static String getErrorText(String key, String arg0, String arg1) {
    String prop = errors.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);

    return prop;
  }

  public static String getErrorText(String key, String arg0, String arg1, String arg2) {
    String prop = errors.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);

    return prop;
  }

  /**
   * Same pattern as the smaller overloads, extended to {3}; a template without a given placeholder
   * is left unchanged by that pass.
   */
  public static String getErrorText(String key, String arg0, String arg1, String arg2, String arg3) {
    String prop = errors.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);
    prop = replace(prop, "{3}", arg3);

    return prop;
  }

  public static String getErrorText(String key, String arg0, String arg1, String arg2, String arg3, String arg4) {
    String prop = errors.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);
    prop = replace(prop, "{3}", arg3);
    prop = replace(prop, "{4}", arg4);

    return prop;
  }

  /**
   * The info lookups mirror the getErrorText overloads step for step but read the info table.
   */
  public static String getInfoText(String key) {
    return info.getProperty(key);
  }

  public static String getInfoText(String key, String arg0) {
    String prop = info.getProperty(key);

    if (prop == null) {
      return null;
    }

    return replace(prop, "{0}", arg0);
  }

  public static String getInfoText(String key, String arg0, String arg1) {
    String prop = info.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);

    return prop;
  }

  public static String getInfoText(String key, String arg0, String arg1, String arg2) {
    String prop = info.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);

    return prop;
  }

  public static String getInfoText(String key, String arg0, String arg1, String arg2, String arg3) {
    String prop = info.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);
    prop = replace(prop, "{3}", arg3);

    return prop;
  }

  /**
   * Five arguments is the most any overload takes; a template with {5} or higher keeps that
   * placeholder as written.
   */
  public static String getInfoText(String key, String arg0, String arg1, String arg2, String arg3, String arg4) {
    String prop = info.getProperty(key);

    if (prop == null) {
      return null;
    }

    prop = replace(prop, "{0}", arg0);
    prop = replace(prop, "{1}", arg1);
    prop = replace(prop, "{2}", arg2);
    prop = replace(prop, "{3}", arg3);
    prop = replace(prop, "{4}", arg4);

    return prop;
  }
}
