/*
 * Both fields are public and mutable, and the article text helper sets and clears them as it
 * flushes blocks.
 */
package com.evrerel.flagship.features.articles.models;

/**
 * The block that the pending article text belongs to: its name (paragraph, intro, blockquote, ...)
 * and where in the pending text it starts.
 */
public class TextBlockInfo {
    public String name;
    public int start;
}
