/*
 * Holds one post with its vote state, and moves between components as a Parcelable created by
 * SimpleCreator. The Parcel constructor reads fields in the same order writeToParcel writes them,
 * so adding a field means changing both in step. getDomain derives a display host from the url
 * once and caches it, and the cached value travels in the parcel. Equality depends only on id and
 * exact class.
 */
package au.com.jalsatec.yarn.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import au.com.jalsatec.yarn.util.SimpleCreator;

import java.net.URI;

import timber.log.Timber;

public class Post implements Parcelable {

    public static final Parcelable.Creator<Post> CREATOR;

    static {
        CREATOR = new SimpleCreator<>(Post.class);
    }

    public int id;
    
    public boolean deleted;
    public String  title;
    public String  url;
    public String  by;
    public String  type;
    public String  text;
    public long    time;
    public int     parent;
    public int     score;
    public int[]   kids;
    public int     descendants;
    public int     sortID      = 0;
    public boolean upvoted     = false;
    public boolean downvoted   = false;
    public String  upvoteAuth;
    public String  downvoteAuth;
    /**
     * Null until getDomain first runs. After that it is never empty, since the fallback is set
     * before parsing.
     */
    private String  domain = null;

    public String getDomain() {
        if (TextUtils.isEmpty(domain)) {
            domain = "ycombinator.com";
            try {
                final String host = new URI(url).getHost();
                if (!TextUtils.isEmpty(host)) {
                    domain = host.replace("www.", "");
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return domain;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = true;
        if (this != obj) {
            if (obj == null || obj.getClass() != Post.class) {
                equals = false;
            } else {
                Post other = (Post) obj;
                if (this.id != other.id) {
                    equals = false;
                }
            }
        }
        return equals;
    }

    public Post() {
    }

    public Post(Parcel in) {
        id = in.readInt();
        deleted = in.readByte() != 0;
        title = in.readString();
        url = in.readString();
        by = in.readString();
        type = in.readString();
        text = in.readString();
        time = in.readLong();
        parent = in.readInt();
        score = in.readInt();
        kids = in.createIntArray();
        descendants = in.readInt();
        sortID = in.readInt();
        upvoted = in.readByte() != 0;
        downvoted = in.readByte() != 0;
        upvoteAuth = in.readString();
        downvoteAuth = in.readString();
        // domain is the last field in both directions, so an unparcelled Post keeps its cached
        // domain.
        domain = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(by);
        dest.writeString(type);
        dest.writeString(text);
        dest.writeLong(time);
        dest.writeInt(parent);
        dest.writeInt(score);
        dest.writeIntArray(kids);
        dest.writeInt(descendants);
        dest.writeInt(sortID);
        dest.writeByte((byte) (upvoted ? 1 : 0));
        dest.writeByte((byte) (downvoted ? 1 : 0));
        dest.writeString(upvoteAuth);
        dest.writeString(downvoteAuth);
        dest.writeString(domain);
    }

}
