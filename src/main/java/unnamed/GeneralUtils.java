package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// General utility functions
public final class GeneralUtils {

    // Inserts a value into an integer array
    public static int[] insert(int[] inputArray, int value, int pos) {
        int[] returnArray = new int[inputArray.length + 1];
        for (int i = 0; i < inputArray.length + 1; i++) {
            if (i < pos) {
                returnArray[i] = inputArray[i];
            } else if (i == pos) {
                returnArray[i] = value;
            } else {
                returnArray[i] = inputArray[i - 1];
            }
        }
        return returnArray;
    }

    // Appends a value to an integer array
    public static int[] append(int[] inputArray, int value) {
        return insert(inputArray, value, inputArray.length);
    }

    // Removes a value from an integer array
    public static int[] removeValue(int[] inputArray, int value) {
        int[] returnArray = new int[inputArray.length-1];
        int index = -1;
        for (int i = 0; i < inputArray.length; i++) {
            if (inputArray[i] == value) {
                index = i;
                break;
            }
        }
        // a value that is not there leaves the array as it is
        if (index == -1) {
            return inputArray;
        }
        for (int i = 0; i < inputArray.length; i++) {
            if (i < index) {
                returnArray[i] = inputArray[i];
            } else if (i > index) {
                returnArray[i-1] = inputArray[i];
            }
        }
        return returnArray;
    }

    // Removes a value at a specific index from an integer array
    public static int[] removeAt(int[] inputArray, int value) {
        int[] returnArray = new int[inputArray.length-1];
        for (int i = 0; i < inputArray.length; i++) {
            if (i < value) {
                returnArray[i] = inputArray[i];
            } else if (i > value) {
                returnArray[i-1] = inputArray[i];
            }
        }
        return returnArray;
    }

    // Inserts one row into an existing array
    public static int[][] insertRow(int[][] inputArray, int[] newRow, int pos, int length) {
        for (int i = length; i >= pos; i--) {
            inputArray[i + 1] = inputArray[i];
        }
        inputArray[pos] = newRow;
        return inputArray;
    }

    // Returns one column of values from a two dimensional array
    public static int[] column(int[][] inputArray, int column) {
        int[] retval = new int[inputArray.length];
        for (int i = 0; i < inputArray.length; i++) {
            retval[i] = inputArray[i][column];
        }
        return retval;
    }

    // Wraps the given words into lines no wider than maxLineWidth
    public static Vector wrapText(Vector s, int maxLineWidth, Font f) {
        Vector retvals = new Vector();// container to hold all the wrapped
        // lines
        String str = "";
        for (int i = 0; i < s.size(); i++) {
            str += s.elementAt(i);
            if (i < s.size() - 1) {
                str += " "; // puts space back between words
            }

        }
        boolean breakLine = false;

        String strCurrent = "";// holds the current character
        String strAccum = ""; // accumulates char till space occurs
        String word = ""; // the line being built
        String delim = "`"; // a ` (backtick) forces a line break

        for (int x = 0; x < str.length(); x++) {
            strCurrent = str.substring(x, x + 1); // get the current char

            // if the current character is a delimitor do something
            // otherwise accumulate the current char to make a string
            // with which to do calculations
            breakLine = strCurrent.equals(" ");
            // now test to see if the current character is a ` (backtick)
            // if so we want to break the line
            breakLine |= strCurrent.equals(delim);

            if (breakLine) {
                // get size of current line plus current word
                int lineWidth = f.stringWidth(word + strAccum);

                if (lineWidth <= maxLineWidth) {
                    word += strAccum + (strAccum.equals("") ? "" : " ");
                    strAccum = "";
                } else {
                    retvals.addElement(word);
                    word = strAccum + " ";
                    strAccum = "";
                }
                if (strCurrent.equals(delim)) {
                    retvals.addElement(word);
                    word = "";
                    strAccum = "";
                } else if (x == str.length() - 1) {
                    retvals.addElement(word);
                }
            } else if (x == str.length() - 1) {

                String tempWord = word + strAccum + strCurrent;
                // test to see if it will fit on the current line
                int lineWidth = f.stringWidth(tempWord);

                if (lineWidth <= maxLineWidth) {
                    word = tempWord;
                    retvals.addElement(word);

                } else {
                    retvals.addElement(word);

                    retvals.addElement(strAccum + strCurrent);

                }

            } else {
                // add current char to the string previous chars
                strAccum += strCurrent;
            }
        }
        return retvals;
    }

    // Division method that rounds the result
    public static int divideRounded(int num, int den) {
        int retval = 0;
        retval = num / den;
        if (((10 * (num % den)) / den) >= 5) {
            retval = retval + 1;
        }
        return retval;
    }

    // Computes the components of a scaled vector with the given scalar
    public static int[] vectorComponents(int scalar, int dirX, int dirY) {

        if (dirX == 0) {
            return new int[]{0, scalar};
        }
        if (dirY == 0) {
            return new int[]{scalar, 0};
        }

        int[] retval = new int[2];
        long mag = 1;
        //the magnitude of the vector should be sqrt (x * x + y * y)
        long magVal = FixedPoint.toFixed((dirX * dirX)
                + (dirY * dirY));
        try {
            mag = FixedPoint.sqrtFixed(magVal);
        } catch (Exception e) {
            System.err.println(e);
        }

        //vector is represented by (x * scalar / mag, y * scalar / mag)
        long vectX = FixedPoint.toFixed(dirX * scalar);
        vectX = FixedPoint.divideFixed(vectX, mag);
        long vectY = FixedPoint.toFixed(dirY * scalar);
        vectY = FixedPoint.divideFixed(vectY, mag);

        retval[0] = Math.abs(FixedPoint.toInt(vectX));
        retval[1] = Math.abs(FixedPoint.toInt(vectY));
        return retval;
    }

    public static void drawOutlinedText(Graphics g, String str, int x, int y, Font f) {

        g.setFont(f);

        g.setColor(255, 255, 255);

        g.drawString(str, x + 1, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString(str, x, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString(str, x - 1, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString(str, x, y - 1, Graphics.HCENTER | Graphics.TOP);

        g.setColor(0);
        g.drawString(str, x, y, Graphics.HCENTER | Graphics.TOP);
    }

}
