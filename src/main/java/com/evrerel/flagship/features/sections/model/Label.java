/*
 * Holds a label as an immutable value that can be written to a Parcel and rebuilt from one. Values
 * go in through the constructor and come back out through the getters. writeToParcel and
 * CREATOR.createFromParcel form a pair, and the read order in one must match the write order in
 * the other field for field.
 */
package com.evrerel.flagship.features.sections.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The label of a home page cell: its texts, styles, alignment, colours and link.
 */
public class Label implements Parcelable {
    /**
     * The platform finds this field by the name CREATOR, so it must stay public, static and named
     * as it is.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            // Reads follow the order of writeToParcel.
            return new Label(in.readString(), in.readString(), (LabelStyle) in.readSerializable(),
                    (LabelStyle) in.readSerializable(), (Alignment) in.readSerializable(), in.readString(),
                    in.readString(), in.readString(), in.readInt() != 0);
        }

        // The platform uses this to size arrays of Labels read back from a Parcel.
        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    /**
     * Every field is final, so a Label never changes after it is built.
     */
    private final String text;
    private final String secondaryText;
    private final LabelStyle style;
    private final LabelStyle secondaryStyle;
    private final Alignment alignment;
    private final String url;
    /**
     * The colours are kept as strings, and nothing in this class parses them.
     */
    private final String backgroundColor;
    private final String textColor;
    private final boolean arrowVisible;

    /**
     * The arguments are stored as given with no checks, so any reference among them may be null.
     */
    public Label(String text, String secondaryText, LabelStyle style, LabelStyle secondaryStyle,
                 Alignment alignment, String url, String backgroundColor, String textColor,
                 boolean arrowVisible) {
        this.text = text;
        this.secondaryText = secondaryText;
        this.style = style;
        this.secondaryStyle = secondaryStyle;
        this.alignment = alignment;
        this.url = url;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.arrowVisible = arrowVisible;
    }

    public String getText() {
        return text;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public LabelStyle getStyle() {
        return style;
    }

    public LabelStyle getSecondaryStyle() {
        return secondaryStyle;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public String getUrl() {
        return url;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract. A new field must be written and read at the
        // same position in both methods, or every field after it is read wrongly.
        dest.writeString(text);
        dest.writeString(secondaryText);
        // The two styles and the alignment are written as Serializable enums, and createFromParcel
        // reads them back with casts in the same positions.
        dest.writeSerializable(style);
        dest.writeSerializable(secondaryStyle);
        dest.writeSerializable(alignment);
        dest.writeString(url);
        dest.writeString(backgroundColor);
        dest.writeString(textColor);
        // The flag is written as 1 or 0, and createFromParcel turns any nonzero int back into
        // true.
        dest.writeInt(arrowVisible ? 1 : 0);
    }
}
