package au.com.jalsatec.yarn.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.jalsatec.yarn.util.SimpleCreator;

/**
 * A user's profile as the user API gives it; created is in Unix seconds and about is HTML.
 */
public class User implements Parcelable {

    public static final Parcelable.Creator<User> CREATOR;

    static {
        CREATOR = new SimpleCreator<>(User.class);
    }

    public long created;
    public int karma;
    public String about;

    public User() {
    }

    public User(Parcel in) {
        created = in.readLong();
        karma = in.readInt();
        about = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(created);
        dest.writeInt(karma);
        dest.writeString(about);
    }
}
