/*
 * Tests for Diff in this package. compare gets two in-memory workbooks, and its diffs list is
 * checked entry by entry. produce_report is checked for where it puts its report and for when it
 * reports failure, and open for a file that is no workbook. JUnit creates and deletes the
 * temporary folder around each test.
 */
package net.os10000.bldsys.app_exceldiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder ();

    private Logger logger = new Logger ("DiffTest");

    /**
     * Flattens each Diff.diff into sheet|row|col|old|new so that a whole result list compares with
     * one assertEquals; the cast throws if the raw list holds anything else.
     */
    private List texts (List diffs) {
        List texts = new LinkedList ();
        for (Object o : diffs) {
            Diff.diff d = (Diff.diff) o;
            texts.add (d.sheet + "|" + d.row + "|" + d.col + "|" + d.v_old + "|" + d.v_new);
        }
        return texts;
    }

    //
    // What compare reports for each kind of change, and for what exists on one side only.
    //

    @Test
    public void compare_reports_changes_and_one_sided_parts () {
        // Cells 0 to 3 change value but keep their type, cell 4 turns the number 5 into the text
        // "5", cell 5 stays equal and cell 6 exists in the old row only.
        HSSFWorkbook w1 = new HSSFWorkbook ();
        HSSFRow r1 = w1.createSheet ("data").createRow (0);
        r1.createCell (0).setCellValue (1);
        r1.createCell (1).setCellValue ("a");
        r1.createCell (2).setCellValue (true);
        r1.createCell (3).setCellFormula ("A1*2");
        r1.createCell (4).setCellValue (5);
        r1.createCell (5).setCellValue ("same");
        r1.createCell (6).setCellValue ("old only");
        w1.createSheet ("old_only");

        HSSFWorkbook w2 = new HSSFWorkbook ();
        HSSFRow r2 = w2.createSheet ("data").createRow (0);
        r2.createCell (0).setCellValue (2);
        r2.createCell (1).setCellValue ("b");
        r2.createCell (2).setCellValue (false);
        r2.createCell (3).setCellFormula ("A1*3");
        r2.createCell (4).setCellValue ("5");
        r2.createCell (5).setCellValue ("same");
        w2.getSheet ("data").createRow (1).createCell (0).setCellValue ("new row");
        w2.createSheet ("new_only");

        List diffs = new LinkedList ();
        Diff.compare (logger, w1, w2, diffs);
        // The expected list fixes the order too. Cell 5 has no entry because equal cells give
        // none, a type change reports cell-type codes instead of values, and -1 marks a whole
        // missing row or sheet.
        assertEquals (Arrays.asList (
            "data|0|0|1.0|2.0",
            "data|0|1|a|b",
            "data|0|2|true|false",
            "data|0|3|A1*2|A1*3",
            "data|0|4|cell-type=0|cell-type=1",
            "data|0|6|ignored|cell does not exist",
            "data|1|-1|row does not exist|ignored",
            "new_only|-1|-1|sheet does not exist|ignored",
            "old_only|-1|-1|ignored|sheet does not exist"), texts (diffs));
    }

    //
    // The report goes to the next free diffs-N sheet; the file names entry highlights nothing.
    //

    @Test
    public void produce_report_takes_next_free_sheet () {
        HSSFWorkbook workbook = new HSSFWorkbook ();
        workbook.createSheet ("diffs-0");
        List diffs = new LinkedList ();
        diffs.add (new Diff.diff ("Filenames:", -1, -1, "old.xls", "new.xls"));
        diffs.add (new Diff.diff ("gone", -1, -1, "ignored", "sheet does not exist"));
        // Since diffs-0 is taken, the report must land in diffs-1 with one row per diff, and only
        // the removed sheet gets a removed_ sheet.
        assertTrue (Diff.produce_report (logger, workbook, diffs));
        assertEquals (2, workbook.getSheet ("diffs-1").getPhysicalNumberOfRows ());
        assertNotNull (workbook.getSheet ("removed_gone"));
        assertNull (workbook.getSheet ("removed_Filenames:"));
    }

    @Test
    public void produce_report_fails_when_diff_xls_cannot_be_written () {
        // A directory named diff.xls in the working directory blocks the write. The delete first
        // clears a file left by an earlier run, and the finally removes the directory so that
        // later writes work.
        File blocked = new File ("diff.xls");
        blocked.delete ();
        blocked.mkdir ();
        try {
            assertFalse (Diff.produce_report (logger, new HSSFWorkbook (), new LinkedList ()));
        } finally {
            blocked.delete ();
        }
    }

    @Test
    public void open_returns_null_for_a_file_that_is_no_workbook () throws Exception {
        File text = dir.newFile ("plain.xls");
        FileWriter writer = new FileWriter (text);
        writer.write ("not a workbook");
        writer.close ();
        // Text in a file named .xls must make open return null rather than throw.
        assertNull (Diff.open (logger, text.getPath ()));
    }

}
