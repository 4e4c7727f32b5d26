/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

public class CloseGalleryButtonViewHolder$bind$1 {
}
