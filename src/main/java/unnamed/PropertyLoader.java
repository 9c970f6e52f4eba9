/*
 * Reads a properties-style resource one byte at a time into a Hashtable, splitting each line at
 * its first '=' into a trimmed, lowercased key and a trimmed value. Lines starting with '#', lines
 * of two characters or fewer and lines without '=' are skipped. GameData's lookup methods
 * lowercase their keys to match these keys.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Utility class to load in properties from resource file.
 */
public class PropertyLoader {

    /**
     * Load in properties file.
     * @param resourcePath path to the properties file to load in.
     * @return a Hashtable of the key-value pairs.
     */
    public static Hashtable loadProperties(String resourcePath) {
        Hashtable table = new Hashtable();
        table.clear();
        InputStream is = null;
        
        try {
            is = table.getClass().getResourceAsStream(resourcePath);
            
            byte[] buffer = new byte[1];
            StringBuffer buf = new StringBuffer();
            boolean eof = false;
            
            while (!eof) {
                // Each call reads one byte; a -1 with text still buffered flushes that last line
                // once before the loop ends.
                int read = is.read(buffer);
                // the last line may end without a newline
                if (read != -1 || buf.length() > 0) {
                    // Byte 10 is a newline; trim() also drops a preceding carriage return, so CRLF
                    // files parse the same.
                    if (read == -1 || buffer[0] == 10) {
                        String line = buf.toString().trim();
                        if (!line.startsWith("#") && line.length() > 2) {
                            if (line.indexOf('=') != -1) {
                                // For "Speed = 4=2" the key is "speed" and the value "4=2"; a
                                // repeated key overwrites the earlier value.
                                table.put(line.substring(0, line.indexOf('=')).trim().toLowerCase(), line.substring(line.indexOf('=') + 1).trim());
                            }
                        }
                        buf.setLength(0);
                    } else { 
                        // Each byte becomes one char, so multibyte characters are not combined.
                        buf.append((char)buffer[0]);
                    }
                } else {
                    eof = true;
                }
            }
        } catch (IOException ioe) {
            System.out.println("Error loading resources: " + ioe);
            if (PegasusMidlet.getInstance()!=null) {
                PegasusMidlet.getInstance().showError("IO error: " + ioe);
            }
        } catch (OutOfMemoryError oom) {
            if (PegasusMidlet.getInstance()!=null) {
                PegasusMidlet.getInstance().showError("out of memory: Loadable");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                if (PegasusMidlet.getInstance()!=null) {
                    PegasusMidlet.getInstance().showError("caught closing error: " + e );
                }
            }
        }

        // After an error the table holds only the entries parsed before the failure.
        return table;
    }
}
