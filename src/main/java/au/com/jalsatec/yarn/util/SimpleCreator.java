/*
 * Builds Parcelable objects by reflection: the constructor taking a Parcel is looked up once when
 * the creator is made, called for each createFromParcel, and newArray creates a typed array of the
 * class.
 */
package au.com.jalsatec.yarn.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * A Parcelable.Creator for any class that has a constructor taking a Parcel.
 */
public class SimpleCreator<T> implements Parcelable.Creator<T> {

    private final Class<T> type;
    private final Constructor<T> constructor;

    public SimpleCreator(Class<T> type) {
        this.type = type;
        try {
            // getConstructor finds only public constructors, so a missing or non-public Parcel
            // constructor fails as soon as the creator is built.
            constructor = type.getConstructor(Parcel.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no Parcel constructor", e);
        }
    }

    @Override
    public T createFromParcel(Parcel source) {
        try {
            return constructor.newInstance(source);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
