/*
 * Holds one public static mutable list of strings, shared across the process with no
 * synchronization.
 */
package app.raldelin.io.fcm;

import java.util.ArrayList;
import java.util.List;

public class FcmScreenData {
    public static List<String> msg = new ArrayList<>();
}
