// Stand-in for the image library's loader, which is not part of this project; the article helper
// only keeps it.
package com.washingtonpost.android.volley.toolbox;

public class AnimatedImageLoader {
}
