/*
 * Holds one search hit and turns it into a Post: the objectID is parsed as the post id, the first
 * tag becomes the type, and job posts keep score and descendants at their defaults.
 */
package au.com.jalsatec.yarn.model;

public final class AlgoliaPost {

    public String title;
    public String url;
    public String author;
    public int points;
    public String objectID;
    public Integer num_comments;
    public int created_at_i;
    public String[] _tags;

    public Post toHNPost() {
        Post post = new Post();
        // A non-numeric objectID throws NumberFormatException here.
        post.id = Integer.parseInt(objectID);
        post.title = title;
        post.url = url;
        post.by = author;
        post.time = created_at_i;
        post.type = _tags[0];
        if (!post.type.equals("job")) {
            post.score = points;
            post.descendants = num_comments;
        }
        return post;
    }

}
