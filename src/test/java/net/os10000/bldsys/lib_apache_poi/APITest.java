/*
 * Checks the three text extractors of API against files written on the fly with POI or, for Word,
 * a document from the test resources.
 */
package net.os10000.bldsys.lib_apache_poi;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class APITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder ();

    @Test
    public void excel_to_text_into_a_file () throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook ();
        HSSFRow row = workbook.createSheet ("prices").createRow (0);
        row.createCell (0).setCellValue ("apples");
        row.createCell (1).setCellValue (3);
        File src = dir.newFile ("book.xls");
        FileOutputStream out = new FileOutputStream (src);
        workbook.write (out);
        out.close ();
        File dst = new File (dir.getRoot (), "book.txt");
        // ExcelToText takes two paths and writes its text into the second. The test expects the
        // sheet name and the row as tab-separated cells, with the number 3 written without a
        // decimal part.
        API.ExcelToText (src.getPath (), dst.getPath ());
        String text = new String (Files.readAllBytes (dst.toPath ()));
        // Passing the text as the message shows the whole output when the check fails.
        assertTrue (text, text.contains ("prices") && text.contains ("apples\t3"));
    }

    @Test
    public void powerpoint_to_text () throws Exception {
        HSLFSlideShow show = new HSLFSlideShow ();
        HSLFTextBox box = new HSLFTextBox ();
        box.setText ("Quarterly results");
        show.createSlide ().addShape (box);
        File src = dir.newFile ("show.ppt");
        FileOutputStream out = new FileOutputStream (src);
        show.write (out);
        out.close ();
        String text = API.PowerPointToText (src.getPath ());
        assertTrue (text, text.contains ("Quarterly results"));
    }

    @Test
    public void word_to_text () throws Exception {
        // hello.doc is loaded from the test class path, so it must sit among the test resources.
        String text = API.WordToText (new File (getClass ().getResource ("/hello.doc").toURI ()).getPath ());
        assertTrue (text, text.contains ("Hello from a Word document."));
    }

}
