/*
 * Maps a section Alignment to the Android horizontal gravity used to position a view.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.view.Gravity;

import com.evrerel.flagship.features.sections.model.Alignment;

public class ModelHelper {

    public static int alignmentToGravity(Alignment alignment) {
        // LEFT, and any value not listed, falls to START. A null alignment throws
        // NullPointerException at the switch. START and END follow the layout direction, so in
        // right-to-left layouts RIGHT places the view on the left.
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }
}
