/*
 * Carries one comment with its nested replies and vote state, and moves between components as a
 * Parcelable through SimpleCreator. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, with the comments array last so child comments are parcelled
 * recursively. Equality depends only on id and exact class.
 */
package au.com.jalsatec.yarn.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import au.com.jalsatec.yarn.util.SimpleCreator;

public class Comment implements Parcelable {

    public static final Parcelable.Creator<Comment> CREATOR;

    static {
        CREATOR = new SimpleCreator<>(Comment.class);
    }

    /**
     * Built lazily by getParsedText and not parcelled, so it is rebuilt after unparcelling.
     */
    private String parsedText;

    public int id;
    public boolean deleted;
    public String by;
    public String text;
    public long time;
    public int parent;
    public int depth;
    public int descendants = 0;
    public int[] kids;
    public Comment[] comments;
    public boolean upvoted = false;
    public boolean downvoted = false;
    public String upvoteAuth;
    public String downvoteAuth;

    public Comment() {
    }

    public Comment(Parcel in) {
        id = in.readInt();
        // Booleans travel as one byte each: 1 for true, 0 for false.
        deleted = in.readByte() != 0;
        by = in.readString();
        text = in.readString();
        time = in.readLong();
        parent = in.readInt();
        depth = in.readInt();
        descendants = in.readInt();
        kids = in.createIntArray();
        upvoted = in.readByte() != 0;
        downvoted = in.readByte() != 0;
        upvoteAuth = in.readString();
        downvoteAuth = in.readString();
        comments = in.createTypedArray(Comment.CREATOR);
    }

    public String getParsedText() {
        // The result is cached after the first non-empty text. For null or empty text nothing is
        // cached and null is returned on each call. Example: "a<p>b" becomes "a<br /><br />b".
        if (parsedText == null) {
            if (!TextUtils.isEmpty(text)) {
                parsedText = text.replace("<p>", "<br /><br />");
            }
        }
        return parsedText;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = true;
        if (this != obj) {
            // Exact class check, so a subclass instance never equals a Comment with the same id.
            if (obj == null || obj.getClass() != Comment.class) {
                equals = false;
            } else {
                Comment other = (Comment) obj;
                if (this.id != other.id) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(by);
        dest.writeString(text);
        dest.writeLong(time);
        dest.writeInt(parent);
        dest.writeInt(depth);
        dest.writeInt(descendants);
        dest.writeIntArray(kids);
        dest.writeByte((byte) (upvoted ? 1 : 0));
        dest.writeByte((byte) (downvoted ? 1 : 0));
        dest.writeString(upvoteAuth);
        dest.writeString(downvoteAuth);
        dest.writeTypedArray(comments, 0);
    }
}
