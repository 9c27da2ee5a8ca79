/*
 * Gathers the date, number and string utility test cases into one named JUnit suite, so a runner
 * can execute them together.
 */
package com.belvato.tests.utilities;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests
  {
    public static Test suite()
      {
        TestSuite suite = new TestSuite("Test for com.belvato.common.utilities.test");
        suite.addTestSuite(DateUtilTestCase.class);
        suite.addTestSuite(NumberUtilTestCase.class);
        suite.addTestSuite(StringsUtilTestCase.class);
        return suite;
      }
  }
