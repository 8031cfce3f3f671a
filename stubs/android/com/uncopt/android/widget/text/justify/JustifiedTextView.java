/*
 * Stand-in for the JustifiedTextView library widget, which no registry here serves: a plain
 * TextView.
 */
package com.uncopt.android.widget.text.justify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
