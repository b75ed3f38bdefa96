/*
 * Stand-in for the BubbleView library (com.github.library.bubbleview), which no registry here
 * serves: a text view shown as a hint bubble; its bubble shape is left to the layout's background.
 */
package com.github.library.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws no bubble or arrow itself, unlike the library's view.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
