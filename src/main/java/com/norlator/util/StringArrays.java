package com.norlator.util;

import java.util.List;

/**
 * Array of string related operations.
 *
 */
public class StringArrays {

    /**
     * Shared empty values despite the names, not null. The array also serves as the type hint for
     * toArray.
     */
    public final static String[] NULL_STRING_ARRAY = new String[0];

    public final static String NULL_STRING = "";

    /**
     * Transforms a String array into a String using the param delimiter between
     * each element. The param "trailingDelim" indicates whether there should
     * also be a trailing delim after the last element.
     *
     * @param inputArray
     *            array to be transformed into a String
     * @param delimiter
     *            delimitter to be placed between the elements
     * @param trailingDelim
     *            adds a trailing delim after the last element
     * @return the String build from the array and delimiter
     * @throws IllegalArgumentException
     *             if <tt>inputArray</tt> or <tt>delimiter</tt> is null
     */
    public static String array2String(final String[] inputArray, final String delimiter,
        final boolean trailingDelim) throws IllegalArgumentException {
        if (inputArray == null || delimiter == null) {
            throw new IllegalArgumentException(
                "Parameters with a null value are illegal.");
        }

        if (inputArray.length == 0) {
            // An empty array yields the delimiter alone when trailingDelim is set, and ""
            // otherwise.
            return trailingDelim ? "" + delimiter : NULL_STRING;
        }

        final StringBuffer sb = new StringBuffer();
        // with trailing delim
        if (trailingDelim) {
            for (int i = 0; i < inputArray.length; i++) {
                // Example: ["a","b"] with "," gives "a,b," here and "a,b" in the other branch.
                // Null elements print as "null".
                sb.append(inputArray[i] + delimiter);
            }
        }
        // without trailing delim
        else {
            for (int i = 0; i < inputArray.length - 1; i++) {
                sb.append(inputArray[i] + delimiter);
            }
            sb.append(inputArray[inputArray.length - 1]);
        }
        return sb.toString();
    }

    /**
     * String with every element separated by a newline (with trailing delimiter)
     *
     * @param inputArray
     *            array to be transformed into a String
     * @return the String build from the array and delimiter
     * @throws IllegalArgumentException
     *             if <tt>inputArray</tt> is null
     */
    public static String array2StringWithNewLine(final String[] inputArray) {
        return StringArrays.array2String(inputArray, "\n", true);
    }

    /**
     * Concatenates two String arrays
     *
     * @param s1
     *            first array to be concatenated
     * @param s2
     *            second array to be concatenated
     * @return concatenation of the two arrays
     */
    public static String[] concatArrays(final String[] s1, final String[] s2) {
        final String s[][] = { s1, s2 };
        // A null s1 or s2 counts as empty, since flattenMatrix skips null rows.
        return flattenMatrix(s);
    }

    /**
     * Flattens a jagged string matrix.
     *
     * @param s
     *            string matrix to be transformed into one big array
     * @return flattned string matrix
     */
    public static String[] flattenMatrix(final String[][] s) {
        // count elements
        int newtotal = 0;
        // Null rows are skipped in both passes; null elements inside a row are copied as null.
        // Example: [["a"], null, ["b","c"]] gives ["a","b","c"].
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                for (int j = 0; j < s[i].length; j++) {
                    newtotal++;
                }
            }
        }
        final String[] result = new String[newtotal];
        if (newtotal > 0) {
            // cp elements
            int k = 0;
            for (int i = 0; i < s.length; i++) {
                if (s[i] != null) {
                    for (int j = 0; j < s[i].length; j++) {
                        result[k++] = s[i][j];
                    }
                }
            }
            return result;
        }
        return result;
    }

    public static String[] list2StringArray(final List l) {
        // Every element must be a String or toArray throws ArrayStoreException. An empty list
        // returns the shared NULL_STRING_ARRAY itself.
        return (String[]) l.toArray(NULL_STRING_ARRAY);
    }

    /**
     * Adds a single element to an array.
     *
     * @param srcArray
     *            the array to get the element added
     * @param string
     *            the element to be added
     * @param atBeginning
     *            on which end of the array to add
     * @return a new instance of the array with the element added
     */
    public static String[] addToArray(final String[] srcArray, final String string,
        final boolean atBeginning) {
        // Always returns a new array one longer than srcArray; a null srcArray throws
        // NullPointerException.
        final String[] newArray = new String[srcArray.length + 1];
        if (atBeginning) {
            newArray[0] = string;
            System.arraycopy(srcArray, 0, newArray, 1, srcArray.length);
        }
        else {
            System.arraycopy(srcArray, 0, newArray, 0, srcArray.length);
            newArray[srcArray.length] = string;
        }
        return newArray;
    }
}
