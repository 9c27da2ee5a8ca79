/*
 * Runs a console check of ResourceFinder's info and error text lookups and of StringUtil.replace,
 * printing each key, its arguments and the result instead of asserting on them, so correctness is
 * judged by reading the output. main builds one instance and calls the info test, the error test
 * and the string test in that order, between a timestamped start line and an end line. The info
 * and error tests walk the same cases against two key sets: a present key, an absent key, a null
 * key, one to five placeholder arguments, repeated and reordered placeholders, surplus and missing
 * arguments, and null or empty arguments. The calls most likely to throw NullPointerException are
 * wrapped so a throw is printed and the run goes on.
 */
package com.belvato.tests;

import com.belvato.common.config.ResourceFinder;
import com.belvato.common.utilities.StringUtil;

import java.util.Date;

/**
 * Unit Tests for com.belvato.common.config.ResourceFinder
 *
 * @see ResourceFinder
 */
public class ResourceFinderTest {
  /**
   * Constructor
   */
  public ResourceFinderTest() {
  }


  /**
   * Entry point to run ResourceFinder
   *
   * @param args Ignored.
   */
  public static void main(String args[]) {
    // The class holds no fields, so this single instance serves all three test methods.
    ResourceFinderTest rft = new ResourceFinderTest();


    // The start line carries the current time from new Date(), marking where this run's output
    // begins.
    System.out.println("START OF TEST for config.ResourceFinder - " + new Date());
    rft.testGetInfoProperties();
    // The order matters only for reading the log: an uncaught exception in the info test ends main
    // before the error and string tests print anything.
    rft.testGetErrorProperties();
    rft.testStringUtil();
    System.out.println("END OF TEST");
  }


  /**
   * test retreving info properties from the bundles
   */
  public void testGetInfoProperties() {

    System.out.println("INFO PROPERTIES TEST");

    String info = null;

    System.out.println("test existing info property; test.title.text");
    // Per the printed label this key exists in the info bundle, so its line is the baseline that
    // the other cases are compared against.
    info = ResourceFinder.getInfoText("test.title.text");
    System.out.println(" >> test.title.text: " + info);

    System.out.println("test non-existing info property");
    // This key is chosen to be absent, so the printed value shows what getInfoText returns for a
    // missing key rather than a found one.
    info = ResourceFinder.getInfoText("test.dummy");
    System.out.println(" >> test.dummy: " + info);

    System.out.println("test null param");
    // Only NullPointerException is caught here; any other runtime exception from the null key
    // propagates out of main and stops the remaining tests.
    try {
      info = null;
      info = ResourceFinder.getInfoText(null);
      System.out.println(" >> getInfoText(null): " + info);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException");
    }

    System.out.println("test multiple placeholders");
    // The digit at the end of each key matches the number of arguments passed, from one to five,
    // so every call pairs a text with a full set of values.
    info = ResourceFinder.getInfoText("test.title.text1", "Lance");
    System.out.println(" >> test.title.text1: " + info);
    info = ResourceFinder.getInfoText("test.title.text2", "Lance", "Armstrong");
    System.out.println(" >> test.title.text2: " + info);
    info = ResourceFinder.getInfoText("test.title.text3", "Lance", "Armstrong", "Tour");
    System.out.println(" >> test.title.text3: " + info);
    info = ResourceFinder.getInfoText("test.title.text4", "Lance", "Armstrong", "Tour", "de");
    System.out.println(" >> test.title.text4: " + info);
    info = ResourceFinder.getInfoText("test.title.text5", "Lance", "Armstrong", "Tour", "de", "France");
    System.out.println(" >> test.title.text5: " + info);

    System.out.println("Access valid property with repeating placeholder tags");
    // One argument for a text whose single placeholder, per the label, appears more than once, so
    // the output shows whether each occurrence takes the value.
    info = ResourceFinder.getInfoText("test.replace.multiple0", "zero");
    System.out.println(" >> test.replace.multiple0: " + info);

    System.out.println("Access valid property with repeating and alternating placeholder tags");
    info = ResourceFinder.getInfoText("test.replace.multiple01", "zero", "one");
    System.out.println(" >> test.replace.multiple01: " + info);

    System.out.println("Access valid property with repeating placeholder tags in reverse order");
    // Same two arguments, in the same order, as the multiple01 call above; any difference between
    // the two printed lines therefore comes from the placeholder order in the property text.
    info = ResourceFinder.getInfoText("test.replace.multiple10", "zero", "one");
    System.out.println(" >> test.replace.multiple10: " + info);

    try {
      info = null;
      System.out.println("param mismatch, too many parameters");
      // Four arguments for the key that takes three above, to show how a surplus argument is
      // handled.
      info = ResourceFinder.getInfoText("test.title.text3", "Lance", "Armstrong", "Tour", "de");
      System.out.println(" >> test.title.text3 with 4 params: " + info);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      info = null;
      System.out.println("param mismatch, too few parameters");
      // Three arguments for the key that takes four above, to show what becomes of the
      // unfilled placeholder.
      info = ResourceFinder.getInfoText("test.title.text4", "Lance", "Armstrong", "Tour");
      System.out.println(" >> test.title.text4 with 3 params: " + info);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      info = null;
      System.out.println("test valid eror property with nulls and empty strings");
      // Positions one and three are null, two and five are empty, and four is "de", so null and
      // empty values appear side by side in one formatted text.
      info = ResourceFinder.getInfoText("test.title.text5", null, "", null, "de", "");
      System.out.println(" >> test.title.text5: " + info);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      info = null;
      System.out.println("test valid error property with 5 null params");
      // All five arguments are null, the extreme case after the mixed one above.
      info = ResourceFinder.getInfoText("test.title.text5", null, null, null, null, null);
      System.out.println(" >> test.title.text5: " + info);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }
  }


  /**
   * test retreving error properties from the bundles
   */
  public void testGetErrorProperties() {

    // Mirrors testGetInfoProperties case for case, but calls getErrorText and, apart from the
    // first two lookups, uses keys prefixed with "error.".
    System.out.println("ERROR PROPERTIES TEST");

    String error = null;

    System.out.println("test existing error property");
    error = ResourceFinder.getErrorText("password.invalid");
    System.out.println(" >> password.invalid: " + error);

    System.out.println("test existing error property");
    // Same absent key as the info test, so both lookups are probed with one missing name.
    error = ResourceFinder.getErrorText("test.dummy");
    System.out.println(" >> test.dummy: " + error);

    System.out.println("test null param");
    try {
      error = null;
      // As in the info test, only NullPointerException is handled; any other runtime exception
      // from the null key stops main here, before testStringUtil runs.
      error = ResourceFinder.getErrorText(null);
      System.out.println(" >> getErorText(null): " + error);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException");
    }

    System.out.println("test multiple placeholders");
    error = ResourceFinder.getErrorText("error.test.title.text1", "Lance");
    System.out.println(" >> error.test.title.text1: " + error);
    error = ResourceFinder.getErrorText("error.test.title.text2", "Lance", "Armstrong");
    System.out.println(" >> error.test.title.text2: " + error);
    error = ResourceFinder.getErrorText("error.test.title.text3", "Lance", "Armstrong", "Tour");
    System.out.println(" >> error.test.title.text3: " + error);
    error = ResourceFinder.getErrorText("error.test.title.text4", "Lance", "Armstrong", "Tour", "de");
    System.out.println(" >> error.test.title.text4: " + error);
    error = ResourceFinder.getErrorText("error.test.title.text5", "Lance", "Armstrong", "Tour", "de", "France");
    System.out.println(" >> error.test.title.text5: " + error);

    System.out.println("Access valid property with repeating placeholder tags");
    error = ResourceFinder.getErrorText("error.test.replace.multiple0", "zero");
    System.out.println(" >> error.test.replace.multiple0: " + error);

    System.out.println("Access valid property with repeating and alternating placeholder tags");
    error = ResourceFinder.getErrorText("error.test.replace.multiple01", "zero", "one");
    System.out.println(" >> error.test.replace.multiple01: " + error);

    System.out.println("Access valid property with repeating placeholder tags in reverse order");
    error = ResourceFinder.getErrorText("error.test.replace.multiple10", "zero", "one");
    System.out.println(" >> error.test.replace.multiple10: " + error);

    try {
      error = null;
      System.out.println("param mismatch, too many parameters");
      // Four arguments for a three-placeholder key, to show how a surplus argument is handled by
      // the error lookup.
      error = ResourceFinder.getErrorText("error.test.title.text3", "Lance", "Armstrong", "Tour", "de");
      System.out.println(" >> error.test.title.text3 with 4 params: " + error);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      error = null;
      System.out.println("param mismatch, too few parameters");
      // Three arguments for a four-placeholder key, to show how the error lookup leaves the
      // unfilled placeholder.
      error = ResourceFinder.getErrorText("error.test.title.text4", "Lance", "Armstrong", "Tour");
      System.out.println(" >> error.test.title.text4 with 3 params: " + error);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      error = null;
      System.out.println("test valid eror property with nulls and empty strings");
      // The same null and empty argument pattern as the info test, applied to the five-placeholder
      // error key.
      error = ResourceFinder.getErrorText("error.test.title.text5", null, "", null, "de", "");
      System.out.println(" >> error.test.title.text5: " + error);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

    try {
      error = null;
      System.out.println("test valid error property with 5 null params");
      error = ResourceFinder.getErrorText("error.test.title.text5", null, null, null, null, null);
      System.out.println(" >> error.test.title.text5: " + error);
    } catch (NullPointerException npe) {
      System.out.println(" >> caught NullPointerException: " + npe.getMessage());
    }

  }


  /**
   * test string replacement
   */
  public void testStringUtil() {
    System.out.println("Test StringUtil.replace()");
    // The input repeats the target "{0}" four times, so the printed result shows whether replace
    // substitutes every occurrence or only the first.
    String result = StringUtil.replace("{0}, {0}, {0}, {0}.", "{0}", "zero");
    System.out.println(" >> StringUtil.replace(\"{0}, {0}, {0}, {0}.\", \"{0}\", \"zero\"): " + result);
  }


}
