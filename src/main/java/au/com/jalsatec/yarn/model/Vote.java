/*
 * Immutable record pairing an int id with a long when value, both fixed at construction.
 */
package au.com.jalsatec.yarn.model;

public class Vote {
    public final int id;
    public final long when;

    public Vote(int id, long when) {
        this.id = id;
        this.when = when;
    }
}
