/*
 * Runs Server as a separate JVM on two small workbooks in a temporary folder. It then reads the
 * diff.xls left there and checks both the report sheet and the highlighting in the data sheet.
 */
package net.os10000.bldsys.app_exceldiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder ();

    /**
     * Writes a one-sheet workbook with a number in A1 and text in B1, so two books differ only
     * where the arguments do.
     */
    private void write_book (String fileName, double number, String text) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook ();
        HSSFRow row = workbook.createSheet ("data").createRow (0);
        row.createCell (0).setCellValue (number);
        row.createCell (1).setCellValue (text);
        FileOutputStream out = new FileOutputStream (new File (dir.getRoot (), fileName));
        workbook.write (out);
        out.close ();
    }

    /**
     * Joins the first five cells of a report row with |, reading each as a string, so the report
     * must hold even row and column numbers as text.
     */
    private String row_text (HSSFRow row) {
        String text = row.getCell (0).getStringCellValue ();
        for (int col = 1; col < 5; col++) {
            text += "|" + row.getCell (col).getStringCellValue ();
        }
        return text;
    }

    //
    // Job 1: two workbooks on the command line give diff.xls in the working directory.
    //

    @Test
    public void writes_diff_xls_for_two_workbooks () throws Exception {
        write_book ("old.xls", 1, "same");
        write_book ("new.xls", 2, "same");
        String java = System.getProperty ("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder (java, "-Xmx1200m", "-cp", System.getProperty ("java.class.path"),
                                                     Server.class.getName (), "old.xls", "new.xls");
        // The working directory is the temporary folder, so the relative names old.xls and new.xls
        // and the output diff.xls all resolve there.
        builder.directory (dir.getRoot ());
        builder.inheritIO ();
        Process process = builder.start ();
        // waitFor returns false after 60 seconds without an exit, which fails the test instead of
        // letting it hang.
        assertTrue (process.waitFor (60, TimeUnit.SECONDS));
        assertEquals (0, process.exitValue ());

        HSSFWorkbook diff = new HSSFWorkbook (new FileInputStream (new File (dir.getRoot (), "diff.xls")));
        HSSFSheet report = diff.getSheet ("diffs-0");
        assertNotNull (report);
        // Last row index 1 means two rows: the file names entry and the one changed cell, since B1
        // is equal in both books.
        assertEquals (1, report.getLastRowNum ());
        assertEquals ("Filenames:|-1|-1|old.xls|new.xls", row_text (report.getRow (0)));
        assertEquals ("data|0|0|1.0|2.0", row_text (report.getRow (1)));
        HSSFRow data = diff.getSheet ("data").getRow (0);
        // Only the changed cell A1 carries a fill pattern; the unchanged B1 keeps 0.
        assertEquals (18, data.getCell (0).getCellStyle ().getFillPattern ());
        assertEquals (0, data.getCell (1).getCellStyle ().getFillPattern ());
    }

}
