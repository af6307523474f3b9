/*
 * Holds two shared static values: an int constant and a file list.
 */
package app.raldelin.io;

import java.io.File;
import java.util.List;

public class MyConfig {
    public static final int SVB_FORMAT = 8;
    public static List<java.io.File> tempFiles;
}
