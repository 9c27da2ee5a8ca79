package com.belvato.tests.utilities;

import com.belvato.common.UtilException;
import com.belvato.common.utilities.FileUtil;

import java.io.File;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

/** Test Case for FileUtil Class
 */

public class FileUtilTest extends TestCase {

    public FileUtilTest(String s)  {     
    
        super(s);
    }
    
    /**
     * Runs the suite in the Swing runner, so launching this way needs a graphical display.
     */
    public static void main( String[] args )  {
    
        TestRunner.run( FileUtilTest.class );
    }
    
    /** Test the method loadPropertiesUsingCL
     * 
     */
    public void testLoadPropertiesUsingCL()  {
       
        //Declare String for FileName and String for location of file.
        String pkgName, fileName;
        fileName = "test.properties";
        // Placeholder package name used only by the null-filename case; the successful-read cases
        // overwrite it with this class's real package.
        pkgName = "package.name";
       
        //Declare a Properties Object.
        Properties prop= null;
       
        
        //Test case for sending a null String for the Package Name.        
        try  {
            // prop is assigned only if the call returns, and a thrown UtilException is just
            // printed. So this check passes whether the method returns null or throws.
            prop = FileUtil.loadPropertiesUsingCL(null,fileName);                        
        } catch (UtilException ue)  {
           System.out.println( "method loadPropertiesUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for package name to be NULL.
        Assert.assertNull(prop);
        
        //Test case for passing a null filename String
        try  {
            prop = FileUtil.loadPropertiesUsingCL(pkgName,null);                        
        } catch (UtilException ue)  {
           System.out.println( "method loadPropertiesUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for filename to be NULL.
        Assert.assertNull(prop);
        
        //Test case for Reading the File successfully.
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            // The package comes from this test class, so test.properties must be on the classpath
            // in this class's own package directory. Moving either breaks the read cases.
            Package p = clazz.getPackage();
            pkgName = p.getName();
            prop = FileUtil.loadPropertiesUsingCL(pkgName,fileName);
            
            //test for reading the correct key
            String testValue = (String)prop.get("test.property");
            // Trimmed and compared ignoring case, so surrounding whitespace or a case change in
            // the file still passes. A missing key gives null, and the NullPointerException from
            // trim() is not caught by the UtilException handler.
            Assert.assertTrue("Test reading a property".equalsIgnoreCase(testValue.trim()));
                               
        } catch (UtilException ue)  {
           System.out.println( "method loadPropertiesUsingCL error: "
                + ue.getMessage());
        }
        //If the file was successfully read, the prop object should not be null.
        Assert.assertNotNull(prop);
        // Reset so the next assertNotNull checks the second load rather than the result left over
        // from the first.
        prop=null;
        
        //Test for reading the incorrect Property Key.
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            Package p = clazz.getPackage();
            pkgName = p.getName();
            prop = FileUtil.loadPropertiesUsingCL(pkgName,fileName);
            
            //test for reading the incorrect key
            String testValue = (String)prop.get("notfoundtest.property");
            Assert.assertNull(testValue);
                               
        } catch (UtilException ue)  {
           System.out.println( "method loadPropertiesUsingCL error: "
                + ue.getMessage());
        }
        //If the file was successfully read, the prop object should not be null.
        Assert.assertNotNull(prop);
        
    }   
    
    /** Test the method loadContentUsingCL
     * 
     */
    public void testLoadContentUsingCL()  {
       
        //Declare String for FileName and String for location of file.
        String pkgName, fileName, testtext;
        
        fileName = "A_flea_and_a_fly_in_a_flue.txt";
        // This must equal the whole file content after trimming, ignoring case. Any edit to the
        // text file needs the same edit here.
        testtext = "A flea and a fly in a flue,Were caught, so what could they do? Said the fly, \"Let us flee.\" \"Let us fly,\" said the flea. So they flew through a fla"
                + "w in the flue.";
        pkgName = "package.name";
               
        //Declare a String for the file content.
        String value= null;
       
        
        //Test case for sending an null String for the Package Name.        
        try  {
            value = FileUtil.loadContentUsingCL(null,fileName);                        
        } catch (UtilException ue)  {
           System.out.println( "method LoadContentUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for package name to be NULL.
        Assert.assertNull(value);
        
        //Test case for passing a null filename String
        try  {
            value = FileUtil.loadContentUsingCL(pkgName,null);                        
        } catch (UtilException ue)  {
           System.out.println( "method LoadContentUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for filename to be NULL.
        Assert.assertNull(value);
        
        //Test case for Reading the File successfully
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            Package p = clazz.getPackage();
            pkgName = p.getName();
            value = FileUtil.loadContentUsingCL(pkgName,fileName);
            
            //test for correct file content.
            Assert.assertTrue(testtext.equalsIgnoreCase(value.trim()));
                               
        } catch (UtilException ue)  {
           System.out.println( "method loadContentUsingCL error: "
                + ue.getMessage());
        }
        //If the file was successfully read, the value should not be null.
        Assert.assertNotNull(value);
        
        //Test case for a file not found.
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            Package p = clazz.getPackage();
            pkgName = p.getName();
            // value still holds the content of the previous read. The assertion passes only if
            // this call returns null; if it throws UtilException the assertion is skipped and the
            // case ends without a check.
            value = FileUtil.loadContentUsingCL(pkgName,"testNotFound");
            
            //test for no content from a missing file.
            Assert.assertNull(value);
                               
        } catch (UtilException ue)  {
           System.out.println( "method loadPropertiesUsingCL error: "
                + ue.getMessage());
        }
        
    }  
    
    /** Test the method GetFileUsingCL
     * 
     */
    public void testGetFileUsingCL()  {
       
        //Declare String for FileName and String for location of file.
        String pkgName, fileName;
        
        fileName = "A_flea_and_a_fly_in_a_flue.txt";
        pkgName = "package.name";
               
        //Declare a File Object.
        File value= null;
       
        
        //Test case for sending an null String for the Package Name.        
        try  {
            value = FileUtil.getFileUsingCL(null,fileName);                        
        } catch (UtilException ue)  {
           System.out.println( "method GetFileUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for package name to be NULL.
        Assert.assertNull(value);
        
        //Test case for passing a null filename String
        try  {
            value = FileUtil.getFileUsingCL(pkgName,null);                        
        } catch (UtilException ue)  {
           System.out.println( "method GetFileUsingCL error: "
                + ue.getMessage());
        }
        //Asserting the result of sending a null String for filename to be NULL.
        Assert.assertNull(value);
        
        //Test case for Reading the File successfully
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            Package p = clazz.getPackage();
            pkgName = p.getName();
            // The package is again derived from this class, so the .txt file has to be in the same
            // classpath directory as test.properties.
            value = FileUtil.getFileUsingCL(pkgName,fileName);
            
            //test for correct file name.
            Assert.assertTrue(fileName.equalsIgnoreCase(value.getName()));
                               
        } catch (UtilException ue)  {
           System.out.println( "method GetFileUsingCL error: "
                + ue.getMessage());
        }
        //If the file was successfully found, the File object should not be null.
        Assert.assertNotNull(value);
        
        //Test case for a file not found.
        try  {
            // Get the package name
            // from the class name so we don't have to hard code it.
            Class clazz = new FileUtilTest("test").getClass();
            Package p = clazz.getPackage();
            pkgName = p.getName();
            // value still holds the File found above. A null return passes; a UtilException skips
            // the assertion entirely.
            value = FileUtil.getFileUsingCL(pkgName,"testNotFound");
            
            //test for no File from a missing file.
            Assert.assertNull(value);
                               
        } catch (UtilException ue)  {
           System.out.println( "method GetFileUsingCL error: "
                + ue.getMessage());
        }
        
    }  
    
    
}
