/*
 * Compares two Excel workbooks read through Apache POI and writes the second one, marked up, to
 * diff.xls. run opens both files and seeds a list with a file-name entry. The overloaded compare
 * methods then walk down from workbook to sheets, rows and cells. At each level they take the
 * sorted union of names or indices found on either side and append a diff record for anything
 * missing or unequal. produce_report then lists every record on a new sheet and restyles the
 * matching places in the workbook it is given. The diffs list is the only shared state: it is
 * filled in comparison order and read once by the report.
 */
package net.os10000.bldsys.app_exceldiff;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Compute differences and produce a colour-coded EXCEL spreadsheet to show those differences.
 *
 */

public class Diff {

    //
    // Open the given file as a HSSFWorkbook object.
    //

    public static HSSFWorkbook open (Logger logger, String fileName) {
        // Stays null when reading fails; the exception is logged rather than thrown, so callers
        // must check for null as run does.
        HSSFWorkbook workbook = null;
        try {
            POIFSFileSystem fs = new POIFSFileSystem (new FileInputStream (fileName));
            workbook = new HSSFWorkbook (fs);
        } catch (Exception e) {
            logger.log_stacktrace (e);
        }
        return workbook;
    }
    
    //
    // A difference in a workbook.
    // A row of -1 stands for the whole sheet, a column of -1 for the whole row.
    // The first entry, with sheet "Filenames:", compares the two file names.
    // The difference also gives the values as seen in the two files.
    //
    
    public static class diff {
        /**
         * row and col are POI's zero-based indices or -1; v_old holds text from the first file and
         * v_new text from the second.
         */
        int row, col;
        String sheet;
        String v_old, v_new;
        
        public diff (String sheet, int row, int col, String v_old, String v_new) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.v_old = v_old;
            this.v_new = v_new;
        }
    }

    //
    // Compare two cells.
    //

    public static void compare (String sheet, int row, int cell, HSSFCell c1, HSSFCell c2, List diffs) {
        // A cell missing on one side is reported with a fixed message on that side and "ignored"
        // on the other, and no value comparison follows.
        if (c1 == null) {
            diffs.add (new diff (sheet, row, cell, "cell does not exist", "ignored"));
        } else if (c2 == null) {
            diffs.add (new diff (sheet, row, cell, "ignored", "cell does not exist"));
        } else {
            int ct1 = c1.getCellType ();
            int ct2 = c2.getCellType ();
            // Differing types are reported by their numeric POI type codes, without looking at the
            // values.
            if (ct1 != ct2) {
                diffs.add (new diff (sheet, row, cell, "cell-type=" + Integer.toString (ct1), "cell-type=" + Integer.toString (ct2)));
            } else {
                switch (ct1) {
                    case HSSFCell.CELL_TYPE_NUMERIC:
                        {
                            // Numbers are compared by their Double.toString text, so two cells
                            // holding 2.5 both give "2.5" and match, while -0.0 and 0.0 give
                            // "-0.0" and "0.0" and are recorded.
                            String v1 = Double.toString (c1.getNumericCellValue ());
                            String v2 = Double.toString (c2.getNumericCellValue ());
                            if (v1.compareTo (v2) != 0) {
                                diffs.add (new diff (sheet, row, cell, v1, v2));
                            }
                        }
                        break;
                    case HSSFCell.CELL_TYPE_BOOLEAN:
                        {
                            String v1 = (c1.getBooleanCellValue () ? "true" : "false");
                            String v2 = (c2.getBooleanCellValue () ? "true" : "false");
                            if (v1.compareTo (v2) != 0) {
                                diffs.add (new diff (sheet, row, cell, v1, v2));
                            }
                        }
                        break;
                    case HSSFCell.CELL_TYPE_STRING:
                        {
                            String v1 = c1.getStringCellValue ();
                            String v2 = c2.getStringCellValue ();
                            if (v1.compareTo (v2) != 0) {
                                diffs.add (new diff (sheet, row, cell, v1, v2));
                            }
                        }
                        break;
                    case HSSFCell.CELL_TYPE_FORMULA:
                        {
                            // Formulas are compared by their text, not by their computed results,
                            // so two formulas written differently but giving the same value are
                            // still recorded.
                            String v1 = c1.getCellFormula ();
                            String v2 = c2.getCellFormula ();
                            if (v1.compareTo (v2) != 0) {
                                diffs.add (new diff (sheet, row, cell, v1, v2));
                            }
                        }
                        break;
                    // Blank and error cells whose types match are never recorded, whatever they
                    // hold.
                    case HSSFCell.CELL_TYPE_BLANK:
                    case HSSFCell.CELL_TYPE_ERROR:
                        break;
                    default:
                        // Any other type code is recorded with the same message on both sides.
                        diffs.add (new diff (sheet, row, cell, "unknown type", "unknown type"));
                        break;
                }
            }
        }
    }
    
    //
    // Produce the set of cells given a row.
    //
    
    public static Set cells (HSSFRow row) {
        // Collects the column indices of the cells POI actually stores in the row; a HashSet has
        // no order, so callers sort the union themselves.
        Set cells = new HashSet ();
        for (Iterator iterator = row.cellIterator (); iterator.hasNext (); ) {
            HSSFCell c = (HSSFCell) iterator.next ();
            cells.add (new Integer (c.getCellNum ()));
        }
        return cells;
    }
    
    //
    // Compare two rows.
    //
    
    public static void compare (String sheet, int row, HSSFRow r1, HSSFRow r2, List diffs) {
        // A missing row gives one entry with column -1, and its cells are not visited.
        if (r1 == null) {
            diffs.add (new diff (sheet, row, -1, "row does not exist", "ignored"));
        } else if (r2 == null) {
            diffs.add (new diff (sheet, row, -1, "ignored", "row does not exist"));
        } else {
            // The union of both rows' column indices is walked in ascending order, so a column
            // present in one row only reaches the cell compare with null on the other side.
            // Example: columns {0,2} and {0,1} give 0,1,2; column 1 yields "cell does not
            // exist"/"ignored" and column 2 yields "ignored"/"cell does not exist".
            Set c1 = cells (r1);
            Set c2 = cells (r2);
            SortedSet sorted = new TreeSet ();
            sorted.addAll (c1);
            sorted.addAll (c2);
            for (Iterator iterator = sorted.iterator (); iterator.hasNext (); ) {
                Integer num = (Integer) iterator.next ();
                int cell = num.intValue ();
                HSSFCell cell1 = r1.getCell (cell);
                HSSFCell cell2 = r2.getCell (cell);
                compare (sheet, row, cell, cell1, cell2, diffs);
            }
        }
    }
    
    //
    // Produce the set of rows given a sheet.
    //
    
    public static Set rows (HSSFSheet sheet) {
        // Holds the row indices of the rows POI stores, so gaps between rows never appear.
        Set rows = new HashSet ();
        for (Iterator iterator = sheet.rowIterator (); iterator.hasNext (); ) {
            HSSFRow r = (HSSFRow) iterator.next ();
            rows.add (new Integer (r.getRowNum ()));
        }
        return rows;
    }
    
    //
    // Compare two sheets.
    //
    
    public static void compare (String sheet, HSSFSheet s1, HSSFSheet s2, List diffs) {
        if (s1 == null) {
            diffs.add (new diff (sheet, -1, -1, "sheet does not exist", "ignored"));
        } else if (s2 == null) {
            diffs.add (new diff (sheet, -1, -1, "ignored", "sheet does not exist"));
        } else {
            // Same union walk as for cells: a row present in only one sheet reaches the row
            // compare with null and gets a single row-level entry.
            Set r1 = rows (s1);
            Set r2 = rows (s2);
            SortedSet sorted = new TreeSet ();
            sorted.addAll (r1);
            sorted.addAll (r2);
            for (Iterator iterator = sorted.iterator (); iterator.hasNext (); ) {
                Integer num = (Integer) iterator.next ();
                int row = num.intValue ();
                HSSFRow row1 = s1.getRow (row);
                HSSFRow row2 = s2.getRow (row);
                compare (sheet, row, row1, row2, diffs);
            }
        }
    }
    
    //
    // Produce the set of sheets names given a workbook.
    //
    
    public static Set sheets (HSSFWorkbook workbook) {
        Set names = new HashSet ();
        int count = workbook.getNumberOfSheets ();
        for (int index = 0; index < count; index++) {
            String name = workbook.getSheetName (index);
            names.add (name);
        }
        return names;
    }
    
    //
    // Compare two workbooks.
    //
    
    public static void compare (Logger logger, HSSFWorkbook w1, HSSFWorkbook w2, List diffs) {
        // Sheet names from both workbooks are merged and visited in natural String order, which is
        // case-sensitive, so "B" comes before "a". A name absent from one workbook makes getSheet
        // return null and yields a sheet-level entry.
        Set s1 = sheets (w1);
        Set s2 = sheets (w2);
        SortedSet sorted = new TreeSet ();
        sorted.addAll (s1);
        sorted.addAll (s2);
        for (Iterator iterator = sorted.iterator (); iterator.hasNext (); ) {
            String sheet = (String) iterator.next ();
            logger.logln ("comparing sheet " + sheet);
            HSSFSheet sheet1 = w1.getSheet (sheet);
            HSSFSheet sheet2 = w2.getSheet (sheet);
            compare (sheet, sheet1, sheet2, diffs);
        }
    }
    
    //
    // Produce a sheet to hold the differences.
    //

    public static HSSFSheet make_sheet (HSSFWorkbook workbook) {
        HSSFSheet sheet = null;
        int index = -1;
        // Tries diffs-0, diffs-1 and so on until a name is free. If diffs-0 and diffs-1 exist, the
        // loop sees diffs-2 return null and creates diffs-2.
        do {
            index++;
            sheet = workbook.getSheet ("diffs-" + Integer.toString (index));
        } while (sheet != null);
        return workbook.createSheet ("diffs-" + Integer.toString (index));
    }
    
    //
    // Produce a cell with the given text.
    //

    public static void make_cell (HSSFRow row, int col, String txt) {
        // Every report value, including row and column numbers, is stored as text.
        HSSFCell cell = row.createCell (col, HSSFCell.CELL_TYPE_STRING);
        cell.setCellValue (txt);
    }
    
    //
    // Cell highlighting.
    //

    public static void highlight_cell (HSSFRow row, diff change, HSSFCellStyle style) {
        // An absent cell is created so the style can still be shown, for example where the
        // marked-up workbook lacks a cell the other file has.
        HSSFCell cell = row.getCell (change.col);
        if (cell == null) {
            cell = row.createCell (change.col);
        }
        cell.setCellStyle (style);
    }
    
    //
    // Row highlighting.
    //

    public static void highlight_row (HSSFSheet sheet, diff change, HSSFCellStyle style) {
        // A row absent from this sheet is created empty so a cell-level entry has somewhere to go.
        HSSFRow row = sheet.getRow (change.row);
        if (row == null) {
            row = sheet.createRow (change.row);
        }
        if (change.col > -1) {
            highlight_cell (row, change, style);
        } else {
            // A whole-row entry styles only the cells the row already holds; a row just created
            // above has none, so nothing visible changes.
            for (Iterator iterator = row.cellIterator (); iterator.hasNext (); ) {
                HSSFCell cell = (HSSFCell) iterator.next ();
                cell.setCellStyle (style);
            }
        }
    }

    //
    // Sheet highlighting.
    //

    public static void highlight_sheet (HSSFWorkbook workbook, diff change, HSSFCellStyle style) {
        // The sheet is looked up by name in the workbook being marked up, which run makes the
        // second file, so a sheet found only in the first file is not there.
        HSSFSheet sheet = workbook.getSheet (change.sheet);
        if (sheet == null) {
            // A sheet missing from the workbook gets a "removed_" stand-in.
            sheet = workbook.createSheet ("removed_" + change.sheet);
        }
        // Whole-sheet entries (row -1) stop after the lookup or creation; only row and cell
        // entries are styled.
        if (change.row > -1) {
            highlight_row (sheet, change, style);
        }
    }

    //
    // Process the list of diffs: list them on a new sheet, highlight them in the workbook and write the result to 'diff.xls'.
    //

    public static boolean produce_report (Logger logger, HSSFWorkbook workbook, List diffs) {
        // Produce a sheet to list the changes.
        logger.logln ("Creating a sheet to list the changes.");
        // The report sheet is added to the same workbook, so it is written out together with the
        // highlights.
        HSSFSheet reportSheet = make_sheet (workbook);
        // Produce a fill style.
        HSSFCellStyle style = workbook.createCellStyle ();
        // Green foreground over orange background with the sparse-dot fill pattern; one shared
        // style object serves every highlight.
        style.setFillForegroundColor (HSSFColor.GREEN.index);
        style.setFillBackgroundColor (HSSFColor.ORANGE.index);
        style.setFillPattern (HSSFCellStyle.LEAST_DOTS);
        // Fill the table and record the changes one-by-one.
        int rowNumber = 0;
        for (Iterator iterator = diffs.iterator (); iterator.hasNext (); ) {
            diff change = (diff) iterator.next ();
            
            // The first entry is not highlighted: in run it is the file-name record, whose sheet
            // name refers to no real sheet. It is still listed in the report.
            if (rowNumber > 0) {
                highlight_sheet (workbook, change, style);
            }

            // Report columns are sheet, row, column, old value and new value, one row per entry in
            // list order, starting at row 0.
            HSSFRow row = reportSheet.createRow (rowNumber++);
            make_cell (row, 0, change.sheet);
            make_cell (row, 1, Integer.toString (change.row));
            make_cell (row, 2, Integer.toString (change.col));
            make_cell (row, 3, change.v_old);
            make_cell (row, 4, change.v_new);
        }
        // Write the result.
        logger.logln ("Writing the file 'diff.xls'.");
        // The file goes to the working directory and replaces any earlier diff.xls; a write
        // failure is logged and returned as false.
        try (FileOutputStream fileOut = new FileOutputStream ("diff.xls")) {
            workbook.write (fileOut);
        } catch (Exception e) {
            logger.log_stacktrace (e);
            return false;
        }
        return true;
    }

    public static void run (Logger logger, String fn1, String fn2) {
        boolean error = false;
        logger.logln ("Reading file " + fn1);
        HSSFWorkbook w1 = open (logger, fn1);
        if (w1 != null) {
            logger.logln ("Reading file " + fn2);
            HSSFWorkbook w2 = open (logger, fn2);
            if (w2 != null) {
                List diffs = new LinkedList ();
                // Must be the first entry, because produce_report leaves index 0 out of the
                // highlighting.
                diffs.add (new diff ("Filenames:", -1, -1, fn1, fn2));
                compare (logger, w1, w2, diffs);
                // The report marks up the second workbook, so diff.xls is a copy of fn2 with
                // highlights and an extra diffs sheet; a failed write sets error.
                error = !produce_report (logger, w2, diffs);
            } else {
                error = true;
                logger.logln ("File '" + fn2 + "' cannot be read as an EXCEL file.");
            }
        } else {
            error = true;
            logger.logln ("File '" + fn1 + "' cannot be read as an EXCEL file.");
        }
        logger.logln ("done.");
        // On success the program waits one second and exits. On failure, including a report that
        // cannot be written, it calls loop_indefinitely first.
        if (error) {
            logger.loop_indefinitely ();
        } else {
            logger.msleep (1000);
        }
        // The exit status is 0 on every path that reaches here.
        System.exit (0);
    }
    
}
