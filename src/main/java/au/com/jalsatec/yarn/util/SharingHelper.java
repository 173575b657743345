package au.com.jalsatec.yarn.util;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import au.com.jalsatec.yarn.model.Comment;
import au.com.jalsatec.yarn.model.Post;

/**
 * Builds the chooser intents that share a post or a comment as plain text.
 */
public class SharingHelper {

    /**
     * Shares the title and the url; a post without one is shared by its Hacker News page.
     */
    public static Intent getPostShareIntent(Post post) {
        final String url = TextUtils.isEmpty(post.url) ? "https://news.ycombinator.com/item?id=" + post.id : post.url;
        return share(post.title, post.title + " " + url, "Share post");
    }

    public static Intent getCommentShareIntent(Comment comment, String subject) {
        final String text = comment.getParsedText();
        return share(subject, text == null ? "" : Html.fromHtml(text).toString().trim(), "Share comment");
    }

    private static Intent share(String subject, String text, String chooserTitle) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, chooserTitle);
    }
}
