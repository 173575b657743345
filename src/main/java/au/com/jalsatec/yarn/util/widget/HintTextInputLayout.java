package au.com.jalsatec.yarn.util.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * The form field of the submit screen: a TextInputLayout whose floating hint and error the
 * fragment sets.
 */
public class HintTextInputLayout extends TextInputLayout {

    public HintTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
