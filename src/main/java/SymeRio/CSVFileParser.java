/*
 * Splits a comma-separated text file into rows of string fields, returning one list per line that
 * yields at least one field. A field that starts with a quote runs to the next quote-comma pair,
 * so it may contain commas; any other field runs to the next comma. When a frame has been given,
 * it gets a progress tick for each line read and the message for any unterminated quote.
 */
package SymeRio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CSVFileParser {
    /**
     * Set by the two-argument parse and kept for later one-argument calls on the same parser,
     * which then report to the same frame.
     */
    private AdapterFrame display=null;
    
    public ArrayList parse(File inputFile, AdapterFrame frame) throws IOException{
        display=frame;
        return parse(inputFile);
    }
    
    /**
     * A missing or empty file is only reported on standard output and gives an empty list. Only
     * the last field of a line is trimmed; fields ended by a comma keep their spaces.
     */
    public ArrayList parse(File inputFile) throws IOException {
 
        ArrayList returnArrayList = new ArrayList();
        System.out.println("parsing " + inputFile.getPath());
        if (inputFile.exists() && inputFile.length()>0) {
            FileReader inputFileReader = new FileReader(inputFile);
            BufferedReader inputBufferedReader = new BufferedReader(inputFileReader);        
            String aLine = null;
            String aWord = null;
            int comma     = 0;
            int quoteStart = 0;
            int quoteEnd = 0;
            ArrayList oneRow = null;
            //Read File Line By Line
            while ((aLine = inputBufferedReader.readLine()) != null) {
                
                // A blank or whitespace-only line adds no row, but it still counts as progress
                // below.
                oneRow = new ArrayList();
                if(aLine != null && aLine.trim().length()>0) {
                    // loop to fetch all the fields in one row
                    while (aLine != null) {
                        // Each pass cuts one field off the front of aLine until aLine becomes
                        // null. Example: for a,"b,c",d the first pass takes a up to the comma, the
                        // second takes b,c from the quote to the quote-comma pair, and the third
                        // takes d as the final trimmed field.
                        comma = aLine.indexOf(",");
                        quoteStart = aLine.indexOf("\""); // to see if quoted
                        
                        // if no commas and no quotes must be single field
                        if (comma == -1 && quoteStart == -1) {
                            aWord = aLine.trim();
                            aLine = null;
                            oneRow.add(aWord);
                        }
                        else {
                            // check for quoting.
                            // a quote comes before any comma
                            if (quoteStart != -1 && (comma == -1 || comma >= quoteStart)) {
                                quoteEnd = aLine.indexOf("\",", quoteStart+1 );
                                // quote not at end
                                if(quoteEnd != -1 ) {
                                    aWord = aLine.substring(quoteStart+1, quoteEnd);
                                    aLine = aLine.substring(quoteEnd+2);// skipping quote, comma
                                    oneRow.add(aWord);
                                }else{
                                    // With no quote-comma pair, the next quote closes the last
                                    // field, and anything after it on the line is dropped.
                                    quoteEnd = aLine.indexOf("\"", quoteStart+1 );
                                    if(quoteEnd != -1) {
                                        aWord = aLine.substring(quoteStart+1, quoteEnd);
                                        aLine = null; // no more in the line
                                        oneRow.add(aWord);
                                    } else {
                                        //signal error
                                        String item="";
                                        // The row's first field names the record in the message;
                                        // it is empty when the bad quote opens the first field.
                                        if (oneRow !=null && oneRow.size() >0) {
                                            item=(String)oneRow.get(0);
                                        } 
                                        String problem="Found a opening quote, but not ending quote in "+inputFile.getName()+", item/customer code "+item;
                                        aLine=null;
                                        System.out.println(problem);
                                        if (display != null) {
                                            display.addToText(problem);
                                            display.addToText("Avoid using \", (quote-comma) within any field");
                                        }
                                    }
                                }
                            }  // unquoted field up to the comma
                            else {
                                // A line ending in a comma leaves an empty rest, which the next
                                // pass adds as an empty last field, so "a," gives the fields a and
                                // an empty string.
                                aWord = aLine.substring(0,comma);
                                aLine = aLine.substring(comma+1); // move past comma
                                oneRow.add(aWord);
                            }                    
                        }
                       
                    } // end add fields
                    // A row cut short by a missing closing quote is still kept with the fields
                    // read before it.
                    if ( !oneRow.isEmpty() ) {
                        returnArrayList.add( oneRow );
                    }
                }
                // Counts every physical line read, blank ones included.
                if (display!= null)
                    display.incrementCounter(1);        
            }
            System.out.println("parse complete ");
            inputBufferedReader.close(); 
            inputFileReader.close();
        } else {
            if (inputFile.exists()) {
                String msg=inputFile.getPath() + " exists and is "+inputFile.length()+ "long ";
                System.out.println(msg);
            } else {
                String msg=inputFile.getPath() + " does not exist ";
                System.out.println(msg);
            }
        }
        return returnArrayList;
    } 
}
