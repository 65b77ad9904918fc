/*
 * Stand-in for the AVLoadingIndicatorView loading-animation widget, which is not served here:
 * a platform ProgressBar that shows its indeterminate animation once show() is called.
 */
package com.example.dharmandar.myservice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
