/*
 * Wraps the default SharedPreferences behind one shared instance. Typed get and put pairs with
 * fixed defaults serve the settings, while the account, vote, read-post and saved-post methods
 * keep their own keys and encodings. Accounts are a sorted string set plus one cookie entry per
 * username, votes are JSON lists of Vote decoded and re-encoded on each change, and read posts are
 * a string set of ids. Every write goes through apply, so it is written to disk asynchronously
 * while the in-memory values change at once.
 */
package au.com.jalsatec.yarn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.Vote;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import timber.log.Timber;

/**
 * Reads and writes the app's state in the default SharedPreferences: the settings of
 * res/xml/preferences.xml, the accounts, the votes and the read posts.
 */
public class SharedPreferencesManager {

    private static final String KEY_USERNAME = "prefUsername";
    private static final String KEY_USERS = "prefUsers";
    /**
     * Prefix only; the username is appended to make one cookie key per account.
     */
    private static final String KEY_COOKIE = "prefCookie_";
    private static final String KEY_UPVOTED = "prefUpvoted";
    private static final String KEY_DOWNVOTED = "prefDownvoted";
    private static final String KEY_READ = "prefReadPosts";
    private static final String KEY_SAVED_POST = "prefSavedPost";

    /**
     * Replaced whenever getInstance is called with a different application context.
     */
    private static SharedPreferencesManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Moshi moshi = new Moshi.Builder().build();
    /**
     * Built once and reused to read and write both vote lists.
     */
    private final JsonAdapter<List<Vote>> votesAdapter =
            moshi.adapter(Types.newParameterizedType(List.class, Vote.class));

    /**
     * One instance per application. The settings' defaults are written on first use, so getString
     * never returns null for a setting.
     */
    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferencesManager(Context context) {
        this.context = context;
        // With readAgain false, the defaults from the settings XML are written only the first
        // time, leaving values the user changed untouched.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        // Unset keys read as "", 0 and false in these three getters.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The current account, or null when logged out.
     */
    public String getUsername() {
        // A null default, unlike getString's empty string, lets callers tell the logged-out state
        // apart.
        return preferences.getString(KEY_USERNAME, null);
    }

    /**
     * Makes the account current; null logs out and keeps the stored accounts.
     */
    public void setUsername(String username) {
        // Putting null in a SharedPreferences editor removes the key, which getUsername then reads
        // as null.
        preferences.edit().putString(KEY_USERNAME, username).apply();
    }

    /**
     * Stores the account with its session cookie.
     */
    public void setUserCookie(String username, String cookie) {
        // A set keeps the account list free of duplicates when the same user logs in again; the
        // new set is written rather than edited in place.
        Set<String> users = new TreeSet<>(getUsers());
        users.add(username);
        // The account list and the cookie go in one edit, so they are applied together.
        preferences.edit().putStringSet(KEY_USERS, users).putString(KEY_COOKIE + username, cookie).apply();
    }

    /**
     * The current account's session cookie, or "" when logged out.
     */
    public String getUserCookie() {
        String username = getUsername();
        return username == null ? "" : preferences.getString(KEY_COOKIE + username, "");
    }

    public List<String> getUsers() {
        // The TreeSet sorts the names in natural string order, so the drawer's account rows and
        // onUserClick's positions follow that order.
        return new ArrayList<>(new TreeSet<>(preferences.getStringSet(KEY_USERS, new HashSet<String>())));
    }

    public void removeUser(String username) {
        Set<String> users = new TreeSet<>(getUsers());
        users.remove(username);
        // The cookie entry is removed together with the name.
        preferences.edit().putStringSet(KEY_USERS, users).remove(KEY_COOKIE + username).apply();
    }

    public void addUpvote(int id) {
        addVote(KEY_UPVOTED, id);
    }

    public void addDownvote(int id) {
        addVote(KEY_DOWNVOTED, id);
    }

    public Set<Integer> getUpvotedIds() {
        return getVotedIds(KEY_UPVOTED);
    }

    public Set<Integer> getDownvotedIds() {
        return getVotedIds(KEY_DOWNVOTED);
    }

    public void addReadPost(Post post) {
        // The set returned by getStringSet is copied before adding, since SharedPreferences does
        // not allow editing that instance in place; a repeated id collapses into one entry.
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY_READ, new HashSet<String>()));
        ids.add(String.valueOf(post.id));
        preferences.edit().putStringSet(KEY_READ, ids).apply();
    }

    public Set<Integer> getReadPostIds() {
        Set<Integer> ids = new HashSet<>();
        for (String id : preferences.getStringSet(KEY_READ, new HashSet<String>())) {
            // Ids are stored as strings and converted back here.
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    /**
     * Keeps the post being read.
     */
    public void savePost(Post post) {
        // Stored as JSON under one key, so each save overwrites the previous post.
        preferences.edit().putString(KEY_SAVED_POST, moshi.adapter(Post.class).toJson(post)).apply();
    }

    private List<Vote> getVotes(String key) {
        List<Vote> votes = null;
        try {
            // A missing key reads as "[]", an empty list; a stored JSON null decodes to null and
            // also ends up as an empty list, as does a read failure.
            votes = votesAdapter.fromJson(preferences.getString(key, "[]"));
        } catch (IOException e) {
            Timber.e(e.getMessage());
        }
        return votes == null ? new ArrayList<Vote>() : votes;
    }

    private void addVote(String key, int id) {
        List<Vote> votes = getVotes(key);
        // Each vote is appended with the current time in milliseconds; voting the same id twice
        // leaves two entries, which getVotedIds folds into one id.
        votes.add(new Vote(id, System.currentTimeMillis()));
        preferences.edit().putString(key, votesAdapter.toJson(votes)).apply();
    }

    private Set<Integer> getVotedIds(String key) {
        Set<Integer> ids = new HashSet<>();
        for (Vote vote : getVotes(key)) {
            ids.add(vote.id);
        }
        return ids;
    }
}
