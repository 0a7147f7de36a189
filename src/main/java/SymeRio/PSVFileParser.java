package SymeRio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The class that parses pipe separated text files containing line items.
 *
 */
public class PSVFileParser {

  private AdapterFrame display = null;

  /**
   * Call parse with a window whose counter is advanced for each line read.
   *
   * @param inputFile
   * @param frame
   * @return multi-dimension ArrayList of parsed out elements per row.
   * @throws IOException
   */
  public ArrayList parse(File inputFile, AdapterFrame frame) throws IOException {
    // The frame stays on the instance, so later calls to parse(File) on this parser keep advancing
    // it.
    this.display = frame;
    return parse(inputFile);
  }

  /** 
   * Parse the file into a multi-dimension ArrayList.
   * @param inputFile file to read.
   * @return multi-dimension ArrayList of parsed out elements per row.
   * @throws IOException if there are any problems.
   */
  public ArrayList parse(File inputFile) throws IOException {
    ArrayList returnArrayList = new ArrayList();
    
    System.out.println( "parsing " + inputFile.getPath() );
    // A missing or empty file only logs and returns an empty list; nothing is thrown.
    if ( inputFile.exists() && inputFile.length() > 0 ) {
      FileReader inputFileReader=new FileReader(inputFile);
      BufferedReader inputBufferedReader = new BufferedReader( inputFileReader );
    
      // main.
      String aLine = null;
      String aWord = null;
      int separator = 0;
      int quoteStart = 0;
      int quoteEnd = 0;
      ArrayList oneRow = null;
      // Each result row is an ArrayList of String fields. A blank line adds no row but still
      // advances the counter.
      while( ( aLine = inputBufferedReader.readLine() ) != null) {
        oneRow = new ArrayList();
        if ( aLine != null && aLine.trim().length() > 0 ) {
          while (aLine != null) {
            separator = aLine.indexOf( "|" );
            quoteStart = aLine.indexOf("\"");
            if ( separator == -1 && quoteStart == -1 ) {
              // if no separator and no quotes, just get the line and we're done.
              aWord = aLine.trim();
              aLine = null;
              oneRow.add(aWord);
            } else {
              // get the next separator and next quote.
              // is quote before separator?
              if ( quoteStart != -1 && ( separator == -1 || separator >= quoteStart) ) {
                // next item is quoted, so process it thus.
                quoteEnd = aLine.indexOf ( "\"|", quoteStart+1 );
                if (quoteEnd != -1) {
                  // get between quotes.
                  aWord = aLine.substring( quoteStart+1, quoteEnd );
                  
                  // get after quote.
                  aLine = aLine.substring( quoteEnd+2 );
                  oneRow.add(aWord);
                } else {
                  // no closing quote followed by a separator, so look for a last closing quote.
                  quoteEnd = aLine.indexOf ( "\"", quoteStart+1 );
                  if (quoteEnd != -1) {
                    // get between quotes.
                    aWord = aLine.substring( quoteStart+1, quoteEnd );
                    aLine = null;
                    oneRow.add(aWord);
                  } else {
                    String item = "";
                    if ( oneRow != null && oneRow.size()>0) {
                      item = (String)oneRow.get(0);
                    }
                    String problem = "Found a opening quote, but not ending quote in " + inputFile.getName() + ", item code " + item;
                    aLine = null;
                    System.out.println(problem);
                    // The whole file fails, and rows already read are not returned.
                    inputBufferedReader.close();
                    throw new IOException( problem );
                  }
                }
              } else {
                // no quotes.
                aWord = aLine.substring( 0, separator );
                
                aLine = aLine.substring( separator+1 );
                oneRow.add(aWord);
              }
            }
          }
          
          if ( ! oneRow.isEmpty() ) {
            returnArrayList.add( oneRow );
          }
        }
        
        if ( display != null ) { 
          display.incrementCounter(1);
        }
      }
      System.out.println("parse complete ");
      inputBufferedReader.close();
      inputFileReader.close();
    } else {
      if (inputFile.exists()){
        String msg = inputFile.getPath() + " exists and is " + inputFile.length() + "long ";
        System.out.println( msg );
      } else {
        String msg = inputFile.getPath()  + " does not exist ";
        System.out.println( msg );
      }
    }
    return returnArrayList;
  }
}
