/*
 * Lets a component report the current app bar offset as an integer.
 */
package au.com.jalsatec.yarn.util;

public interface AppBarOffsetRetriever {
    public int getAppBarOffset();
}
