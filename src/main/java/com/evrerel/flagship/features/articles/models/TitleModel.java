/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.evrerel.flagship.features.articles.models;

public class TitleModel {
}
