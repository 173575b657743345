/*
 * Integer codes for the two kinds of submission: DISCUSSION 0 and LINK 1.
 */
package au.com.jalsatec.yarn.model;

public class SubmissionType {

    public static final int DISCUSSION = 0;
    public static final int LINK       = 1;

}
