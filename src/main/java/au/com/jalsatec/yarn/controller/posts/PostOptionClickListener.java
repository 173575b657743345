package au.com.jalsatec.yarn.controller.posts;

import au.com.jalsatec.yarn.model.Post;

/**
 * option is the PostOption chosen for the post.
 */
public interface PostOptionClickListener {
    void onOptionClick(Post post, int option);
}
