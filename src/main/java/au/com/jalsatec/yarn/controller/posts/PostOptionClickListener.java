package au.com.jalsatec.yarn.controller.posts;

import au.com.jalsatec.yarn.model.Post;

/**
 * menuId says which menu option was chosen for the post.
 */
public interface PostOptionClickListener {
    void onOptionClick(Post post, int menuId);
}
