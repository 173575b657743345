/*
 * Integer codes for the post lists, from HOME 0 to JOBS 5.
 */
package au.com.jalsatec.yarn.model;

public class PostType {

    public static final int HOME = 0;
    public static final int TOP  = 1;
    public static final int NEW  = 2;
    public static final int SHOW = 3;
    public static final int ASK  = 4;
    public static final int JOBS = 5;

}
