/*
 * Integer codes for the actions offered on a post, from UPVOTE 0 to ARTICLE 5.
 */
package au.com.jalsatec.yarn.model;

public class PostOption {

    public static final int UPVOTE   = 0;
    public static final int DOWNVOTE = 1;
    public static final int USER     = 2;
    public static final int SHARE    = 3;
    public static final int COMMENTS = 4;
    public static final int ARTICLE  = 5;

}
