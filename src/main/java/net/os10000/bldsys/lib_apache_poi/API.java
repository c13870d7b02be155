/*
 * Extracts plain text from binary PowerPoint, Word and Excel documents with Apache POI extractors.
 * Each format has two methods: one returns the text from a source path, and its overload passes
 * that text to write to save it at a destination path. The only shared state is the two constant
 * flags that make the PowerPoint extractor include both slide and note text.
 */
package net.os10000.bldsys.lib_apache_poi;

import java.io.FileInputStream;
import java.io.FileWriter;

import org.apache.poi.hslf.extractor.PowerPointExtractor;
import org.apache.poi.hssf.extractor.EventBasedExcelExtractor;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class API {
    public static final boolean getSlideText = true;
    public static final boolean getNoteText = true;
    
	/**
	 * Replaces any existing content at dst and encodes with the platform default charset.
	 */
	public static void write(String text, String dst) throws Exception {
        FileWriter fw = new FileWriter(dst);
        fw.write(text);
        fw.close();
    }
    
    //////////////////////
    // POWERPOINT API
    public static String PowerPointToText(String src) throws Exception {
    	String res = null;
    	
        // The extractor opens the file from the path itself, so no stream is managed here.
        PowerPointExtractor ppe = new PowerPointExtractor(src);
        res = ppe.getText(getSlideText, getNoteText);
        
        return res;
    }
    
    public static void PowerPointToText(String src, String dst) throws Exception {
    	write(PowerPointToText(src), dst);
    }
    
    
    //////////////////////
    // WORD API
    public static String WordToText(String src) throws Exception {
    	String res = null;
    	// Try-with-resources closes the stream even when the extraction throws.
    	try (FileInputStream fin = new FileInputStream(src)) {
            WordExtractor we = new WordExtractor(fin);
            res = we.getText();
        }
        
        return res;
    }

    public static void WordToText(String src, String dst) throws Exception {
    	write(WordToText(src), dst);
    }
    
    
    //////////////////////
    // EXCEL API
    public static String ExcelToText(String src) throws Exception {
    	String res = null;
    	
    	// The stream stays open until getText has run, because the file system and extractor are
    	// built on it.
    	FileInputStream fin = new FileInputStream(src);
    	POIFSFileSystem pfs = new POIFSFileSystem(fin);
        EventBasedExcelExtractor ee = new EventBasedExcelExtractor(pfs);
    	res = ee.getText();
        fin.close();
        
        return res;
    }
    
    public static void ExcelToText(String src, String dst) throws Exception {
    	write(ExcelToText(src), dst);
    }
}
