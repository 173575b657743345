/*
 * Shows HTML text in a TextView that consumes a touch only when it lands on a clickable span.
 * onTouchEvent clears linkHit, runs the normal TextView handling, which calls the movement method
 * if one is set, and returns whatever LocalLinkMovementMethod recorded during that call. So a view
 * using that movement method returns false for a tap on plain text, and the event goes on to its
 * parent. The movement method highlights a link on ACTION_DOWN and opens it on ACTION_UP.
 */
package au.com.jalsatec.yarn.util.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView of HTML text that takes a touch only when it hits a link, so a tap elsewhere reaches
 * the view's parent, such as a list row.
 */
public class HtmlTextView extends TextView {

    /**
     * Written by LocalLinkMovementMethod while super.onTouchEvent runs, and read straight after it
     * returns.
     */
    private boolean linkHit;

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before each event so that a link hit on an earlier touch cannot make this one
        // count.
        linkHit = false;
        super.onTouchEvent(event);
        // The value from super is ignored, so only a link hit reported during that call makes the
        // view consume the event.
        return linkHit;
    }

    /**
     * Opens a touched link and lets every other touch pass.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * Created on first use; the class keeps no fields of its own, so one instance can serve
         * every view.
         */
        private static LocalLinkMovementMethod sharedInstance;

        public static LocalLinkMovementMethod getSharedInstance() {
            if (sharedInstance == null) {
                sharedInstance = new LocalLinkMovementMethod();
            }
            return sharedInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Turns the touch into layout coordinates. For example, a touch at x=50 with 16 px
                // of left padding and no scroll gives x=34.
                final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                final Layout layout = widget.getLayout();
                // getOffsetForHorizontal returns the nearest character on that line, so a touch
                // past a line's end maps to its last character.
                final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                final ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (links.length > 0) {
                    // UP opens the first span found, while DOWN only selects the span's text as
                    // press feedback.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof HtmlTextView) {
                        ((HtmlTextView) widget).linkHit = true;
                    }
                    return true;
                }
                // A touch away from any link clears a highlight left by an earlier DOWN.
                Selection.removeSelection(buffer);
            }
            // MOVE and CANCEL come straight here without changing the selection.
            return false;
        }
    }
}
