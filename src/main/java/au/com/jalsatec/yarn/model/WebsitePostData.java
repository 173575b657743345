/*
 * Holds the upvote and downvote auth strings for one post.
 */
package au.com.jalsatec.yarn.model;

public class WebsitePostData {

    public String upvoteAuth;
    public String downvoteAuth;

}
