/*
 * Immutable row of user details: an image resource id, a title and the content text, all set once
 * in the constructor.
 */
package au.com.jalsatec.yarn.model;

public class UserDetailItem {

    public final int imageResourceId;
    public final String title;
    public final String content;

    public UserDetailItem(int imageResourceId, String title, String content) {
        this.imageResourceId = imageResourceId;
        this.title = title;
        this.content = content;
    }

}
