/*
 * Shared logger for the adapter. getInstance creates one instance on its first call and returns it
 * afterwards, ignoring later version arguments. Messages go to the logger named apAdapter, whose
 * file handler writes timestamped plain-text entries to apAdapterLog.xml, and abort closes that
 * handler.
 */
package SymeRio;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ApAdapterLogger {
    private Logger logger;
    private static ApAdapterLogger thisInstance = null; 
    private String version;
    
    
    public  static ApAdapterLogger getInstance (String xVersion) {
        if (thisInstance == null) {
            thisInstance = new ApAdapterLogger( xVersion) ;
        }
        return thisInstance;
    }
            
    public ApAdapterLogger(String xVersion) {
        version=xVersion;
        // Set before the file handler, so that without a log file the messages still reach the
        // console.
        logger = Logger.getLogger("apAdapter");
        try {
            boolean append =true;
            // Appends to any existing file, with a size limit of 64*1024 = 65536 bytes and one
            // file in rotation. An IOException leaves the logger without a file handler, but log
            // calls still work.
            FileHandler fh = new FileHandler("apAdapterLog.xml", 64*1024, 1, append);
            fh.setFormatter(new AdapterFormatter());
            // This block configure the logger with handler and formatter
            logger.addHandler(fh);
            log("starting version "+version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * Closes only the handlers on this named logger; call it last, because messages logged
     * afterwards no longer reach the file.
     */
    public void abort() {
        Handler handlers[]=logger.getHandlers();
        for (int i=0;i< handlers.length;i++) {
            handlers[i].close();
        }
    }
    
    /**
     * The CRLF is added here because AdapterFormatter writes the message with no line ending of
     * its own.
     */
    public void log(String text) {
        String msg = text+"\r\n";
        logger.info(msg);
    }
    
    /**
     * Logs at SEVERE with the stack frames as the message, one per CRLF-ended line. The file
     * formatter prints only that message, so the exception's class and text appear only in
     * handlers that format the thrown value.
     */
    public void log(Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append( "\r\n");
        for(int i=0; i<stack.length; i++ ){
            sb.append(stack[i].toString()+"\r\n" );    
        }
        sb.append("\r\n");
        logger.log(Level.SEVERE,sb.toString(),e);
    }
    
    /**
     * Writes the record time in Timestamp's yyyy-mm-dd hh:mm:ss.fffffffff form, a space, then the
     * raw message. Level, source and any message parameters are left out.
     */
    public class AdapterFormatter extends Formatter{
        @Override
        public String format(LogRecord record) {
            Timestamp timestamp = new Timestamp(record.getMillis());
            String result = timestamp.toString()+" "+record.getMessage();
            return result; 
        }
    }
    
}
