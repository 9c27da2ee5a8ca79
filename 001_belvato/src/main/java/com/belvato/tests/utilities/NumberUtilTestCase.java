package com.belvato.tests.utilities;

import com.belvato.common.utilities.NumberUtil;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Test Case for the NumberUtil Class
 *
 */
public class NumberUtilTestCase extends TestCase {

    /**
     * Constructor.
     */
    public NumberUtilTestCase (String s) {
        super(s);
    }

    /**
     * Test formatCurrency(float numberIn).
     */
    public void testFormatCurrencyF() throws Exception {
        float test = 0;
        String result = null;
      
       //Testing random test case
      test=(float)1000.50;
      result = NumberUtil.formatCurrency(test);
      Assert.assertEquals("$1,000.50", result.toString());
      
      //Testing negative number  
      test=Float.parseFloat(Float.toString(-Float.MAX_VALUE));
      // The string round trip gives exactly -Float.MAX_VALUE. Negative amounts are expected in
      // parentheses rather than with a minus sign.
      result = NumberUtil.formatCurrency(test);
      Assert.assertEquals("($340,282,346,638,528,860,000,000,000,000,000,000,000.00)",
          result.toString());
      
      //Testing upper-bound of domain.
      test=Float.MAX_VALUE;
      result = NumberUtil.formatCurrency(test);
      // The expected digits carry 17 significant figures and then zeros, not the exact binary
      // value of Float.MAX_VALUE.
      Assert.assertEquals("$340,282,346,638,528,860,000,000,000,000,000,000,000.00",
          result.toString());
      
      //Testing not a number.
      result=null;
      try  {
        // Nothing is asserted for NaN; the case passes for any return value or any exception.
        result = NumberUtil.formatCurrency(new Float(Float.NaN).floatValue());
      } catch (Exception ue)  {
        System.out.println("invalid Parameter" + ue);
      }
   
    }

    /**
     * Test of formatCurrency(final int numberIn).
     */
    public void testFormatCurrencyI() throws Exception {
      int test=0;
      String result = null;
      
     //Check for a random test  
     test=1000;
     result = NumberUtil.formatCurrency(test);
     Assert.assertEquals("$1,000.00", result.toString());
    
     //Check for extreme negative number. 
     result=null;
     try  {
       result = NumberUtil.formatCurrency(new Integer(Integer.MIN_VALUE).intValue());
     } catch (Exception ue)  {
        System.out.println("invalid Parameter" + ue);
     }
     // If the call throws, result stays null and this assertion fails. The magnitude 2,147,483,648
     // must appear without overflowing to a positive sign.
     Assert.assertEquals("($2,147,483,648.00)", result);
   
     //Check for extreme positive number.
     result=null;
     try  {
       result = NumberUtil.formatCurrency(new Integer(Integer.MAX_VALUE).intValue());
     } catch (Exception ue) {
       System.out.println("invalid Parameter" + ue);
     }   
     Assert.assertEquals("$2,147,483,647.00", result);   
    }
    
    /**
     * Test of float parseCurrencyToFloat(final String numberIn).
     */
    public void testParseCurrencyToFloat() throws Exception {
   
       float result = (float)0.0;
       String test = null;
     
       //Testing random test   
       test="$1,000.50";
       result = NumberUtil.parseCurrencyToFloat(test);
       // A zero delta demands an exact match, which works because 1000.50 is exactly representable
       // as a float.
       Assert.assertEquals(1000.50, result, 0);
    
       //Testing domain upper bound (Max value)
       test ="$340,282,346,638,528,860,000,000,000,000,000,000,000.00";
       result = NumberUtil.parseCurrencyToFloat(test);
       Assert.assertEquals(Float.MAX_VALUE, result,0);
     
       //Testing null value.
       result=(float)0.0;   
       try {
         result = NumberUtil.parseCurrencyToFloat(null);
       } catch (Exception ue)  {
         System.out.println("invalid Parameter" + ue);
      }
      // result stays 0.0 when the null input throws, so this passes both for a thrown exception
      // and for a returned 0.
      Assert.assertEquals((float)0.0, result,0);
    }
}
