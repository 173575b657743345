/*
 * Holds a reply auth string plus upvote and downvote auth strings keyed by integer id.
 */
package au.com.jalsatec.yarn.model;

import java.util.Map;

public class WebsiteCommentData {

    public String replyAuth;
    public Map<Integer, String> upvoteAuths;
    public Map<Integer, String> downvoteAuths;

}
