/*
 * Shared table of priority display names, indexed from lowest to highest.
 */
package data;

public class PriorityLevels {
    public static final String[] LEVEL_NAMES = {"Low", "Normal", "High"};
}
