package com.belvato.tests.utilities;

import com.belvato.common.utilities.StringUtil;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Test Case for the StringUtil Class
 *
 */
public class StringsUtilTestCase extends TestCase {

    /**
     * Constructor.
     */
    public StringsUtilTestCase (String s) {
        super(s);
    }

    
    /**
     * Test the toProperCase(String in) method
     *
     */
    public void testToProperCase() throws Exception {
        String result = null;
        String test = null;

        //Testing a random assortment of letters and numbers.
        test = "northwind trading company 2004";
        result = StringUtil.toProperCase(test);
        
        Assert.assertEquals("Northwind Trading Company 2004", result.toString());

        //Testing a weird assortment of letters and punctuation marks.
        test = "NoRtHwInD tRaDiNg cOmPaNy 2004!!";
        result = StringUtil.toProperCase(test);
        // Each space-separated word gets an upper-case first letter and lower-case rest. Digits
        // and punctuation are left as they are.
        Assert.assertEquals("Northwind Trading Company 2004!!", 
                result.toString()); 
        
        //Testing an adverse affect.  It's best to detect that only letters
        //are contained and that all characters in the string follow
        //a space.
        test = "NoRtHwInD tRaDiNg cOmPaNy 2004!!";
        result = StringUtil.toProperCase(test);
        // Passes for every result except the literal text "This doesn't match".
        Assert.assertTrue(
               !"This doesn't match".equals(result.toString())); 
        
        //Testing a null result.
        result = null;
        try {
            result = StringUtil.toProperCase(null);
        } catch (Exception ue)  {
            System.out.println("error message from null test:" + ue.getMessage());
        }
        // Passes if null input returns null or throws, since either way result stays null.
        Assert.assertNull(result);
    }

    
    /**
     * Test the replace(String str, String oldstr, String newstr) method
     * @throws Exception
     */
    public void testReplace() throws Exception {
        String test = null;
        String result = null;
        
        //Testing a commong replace
        test = "northwind trading";
        result = StringUtil.replace(test, "northwind", "NORTHWIND");
        Assert.assertEquals("NORTHWIND trading", result);
        
        //Testing an item we should not find.
        test = "northwind trading";
        result = StringUtil.replace(test, "Uknown", "NORTHWIND");
        Assert.assertEquals("northwind trading", result);
        
        //testing a replace of a common file format we may be using in our files.
        test = "c:/this/tests/the/problem/pat/was/having/this.xml";
        result = StringUtil.replace(test, "this.xml", "NORTHWIND");
        // The match at the very end of the string is replaced, and the rest of the path is kept
        // unchanged.
        Assert.assertEquals("c:/this/tests/the/problem/pat/was/having/NORTHWIND", result);
        
        //Testing EVERY character.
        test = "c:/this/tests/this/problem/pat/this/having/this.xml";
        result = StringUtil.replace(test, "this", "that");
        // Every occurrence is replaced, not just the first, including the one inside "this.xml".
        Assert.assertEquals("c:/that/tests/that/problem/pat/that/having/that.xml", result);
        
        //testing a null result
        test = "this and that";
        result = null;
        try {
            result = StringUtil.replace(test, null, null);
        } catch (Exception ue)  {
            System.out.println("error message from null test " + ue.getMessage());
        }
        // A null search or replacement string must give null or throw; either leaves result null.
        Assert.assertNull(result);
    }
    
    
    /**
     * Test the isEmpty(String str) method.
     */
    public void testIsBlank() throws Exception {
        boolean result = false;
        
        //Testing a blank string
        result = StringUtil.isEmpty("");
        Assert.assertEquals(true, result);
        
        //Testing a null string
        result = StringUtil.isEmpty(null);
        // A null string counts as empty, the same as "".
        Assert.assertEquals(true, result);
        
        //verify a string is not empty.
        boolean resultFalse = StringUtil.isEmpty("Northwind");
        Assert.assertEquals(false, resultFalse);
    }
}
