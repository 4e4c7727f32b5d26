/*
 * Renders a story cell's label: a styled primary text, an optional secondary text with an optional
 * arrow icon, and a thin bar whose width and visibility follow the label's style. The constructor
 * resolves style and dimension resource ids from XML attributes, and onFinishInflate finds the
 * child views. bind then turns a Label into a LabelViewModel, which setLabelText and the layout
 * calls apply. onMeasure decides whether the two texts sit side by side or stacked, and SavedState
 * carries the label and gravity so onRestoreInstanceState can bind again. Inflation must finish
 * before bind or onMeasure runs.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.evrerel.text.WpTextAppearanceSpan;
import com.washingtonpost.android.sections.R;

public class CellLabelView extends FrameLayout {
    /**
     * Last bound label, null after bind(null); setLabelText and getLabel read it.
     */
    public Label label;
    /**
     * Picks the bar color and the arrow drawable; SavedState does not carry it, so a restore
     * reuses whatever value the view already holds.
     */
    public boolean nightMode;

    /**
     * Child views found in onFinishInflate; they stay null until then, so bind and onMeasure need
     * inflation to have completed.
     */
    public TextView labelTextView;
    public TextView secondaryTextView;
    public View labelBar;
    public LinearLayout textContainer;
    /**
     * Gravity resolved in bind, applied to the text container and primary text, and saved in
     * SavedState.
     */
    public int gravity;

    /**
     * Text appearance resources for the primary and secondary texts, one each for LIGHT,
     * SMALL_LIGHT, SMALL and every other style; fixed once the constructor ends.
     */
    public final int labelStyleRes;
    public final int smallLabelStyleRes;
    public final int lightLabelStyleRes;
    public final int lightSmallLabelStyleRes;
    public final int secondaryStyleRes;
    public final int secondaryLightStyleRes;
    public final int secondarySmallStyleRes;
    public final int secondaryLightSmallStyleRes;
    /**
     * Dimension resource ids for the bar width, chosen by label style in bind; six of the eight
     * fall back to the same normal-width dimension.
     */
    public final int barNormalWidthRes;
    public final int outlinedBarWidthRes;
    public final int barKickerWidthRes;
    public final int barHighlightWidthRes;
    public final int lightBarWidthRes;
    public final int darkBarWidthRes;
    public final int defaultBarWidthRes;
    public final int pillBarWidthRes;

    public CellLabelView(Context context, AttributeSet attrs) {
        // defStyleAttr is 0, so values come only from the attrs or the fallback resources below.
        super(context, attrs, 0);
        // Each lookup falls back to the given resource when the attribute is absent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CellLabelView, 0, 0);
        try {
            labelStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelStyle, R.style.homepagestory_label_style);
            smallLabelStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelSmallStyle, R.style.homepagestory_label_style_small);
            lightLabelStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelLightStyle, R.style.homepagestory_label_style_light);
            lightSmallLabelStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelLightSmallStyle, R.style.homepagestory_label_style_light_small);
            secondaryStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelSecondaryStyle, R.style.homepagestory_label_secondary_style);
            secondaryLightStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelSecondaryLightStyle, R.style.homepagestory_label_secondary_style_light);
            secondarySmallStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelSecondarySmallStyle, R.style.homepagestory_label_secondary_style_small);
            secondaryLightSmallStyleRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelSecondaryLightSmallStyle, R.style.homepagestory_label_secondary_style_light_small);

            barNormalWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelBarNormalWidth, R.dimen.cell_label_bar_normal);
            outlinedBarWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelOutlinedBarWidth, R.dimen.cell_label_bar_normal);
            barKickerWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelBarKickerWidth, R.dimen.cell_label_bar_kicker);
            barHighlightWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelBarHighlightWidth, R.dimen.cell_label_bar_highlight);
            lightBarWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelLightBarWidth, R.dimen.cell_label_bar_normal);
            darkBarWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelDarkBarWidth, R.dimen.cell_label_bar_normal);
            defaultBarWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelDefaultBarWidth, R.dimen.cell_label_bar_normal);
            pillBarWidthRes = typedArray.getResourceId(R.styleable.CellLabelView_cellLabelPillBarWidth, R.dimen.cell_label_bar_normal);
        } finally {
            // The finally block recycles the TypedArray even if a lookup throws.
            typedArray.recycle();
        }
    }

    /**
     * Gravity comes from the label's own alignment when it has one, otherwise from the gravity
     * argument, and is centered for a null label. A null label only clears both texts, leaving
     * bar, background and padding from any earlier bind. Otherwise the style picks background,
     * padding, color and bar visibility, then the text appearances and bar width, and the model is
     * applied to the child views.
     */
    public final void bind(Label label, int gravity, boolean nightMode) {
        this.label = label;
        this.nightMode = nightMode;
        if (label == null) {
            this.gravity = ModelHelper.alignmentToGravity(Alignment.CENTER);
        } else if (label.getAlignment() != null) {
            this.gravity = ModelHelper.alignmentToGravity(label.getAlignment());
        } else {
            this.gravity = gravity;
        }
        final String url = label == null ? null : label.getUrl();
        // The label's URL, or null, becomes the view tag, so a reused view never keeps an earlier
        // URL.
        setTag(url);
        if (this.label == null) {
            labelTextView.setText("");
            secondaryTextView.setText("");
        } else {
            LabelStyle labelStyle = label.getStyle();
            LabelViewModel labelViewModel = new LabelViewModel();
            labelViewModel.style = labelStyle;
            // Only LINK underlines, so a reused view drops an earlier underline first.
            this.labelTextView.setPaintFlags(this.labelTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            // First pass over the style. LINK sets only color and underline, so its model keeps
            // the defaults: no bar, zero padding and no background. Styles not listed take the
            // default branch, which shows the bar.
            switch (labelStyle) {
                case OUTLINED_BACKGROUND: // fall-through
                case OUTLINED: {
                    GradientDrawable rectShapeDrawable = new GradientDrawable();
                    rectShapeDrawable.setShape(GradientDrawable.RECTANGLE);
                    // set corner radius
                    final float radius = getContext().getResources()
                            .getDimensionPixelSize(R.dimen.homepagestory_label_corner_radius);
                    // Eight values give each of the four corners the same x and y radius.
                    rectShapeDrawable.setCornerRadii(new float[]{radius, radius, radius, radius,
                            radius, radius, radius, radius});
                    // A null or empty color string, or one Color.parseColor rejects, gives a white
                    // fill.
                    try {
                        // sets background color.
                        int color;
                        String backgroundColor = this.label.getBackgroundColor();
                        if(!TextUtils.isEmpty(backgroundColor)) {
                            color = Color.parseColor(backgroundColor);
                            rectShapeDrawable.setColor(color);
                        }else {
                            color = Color.WHITE;
                            rectShapeDrawable.setColor(color);
                        }
                    }catch (Exception e) {
                        rectShapeDrawable.setColor(Color.WHITE);
                    }
                    labelViewModel.background = rectShapeDrawable;
                    // Set text color.
                    Integer textColor = null;
                    try {
                        // A parse failure leaves textColor null, so setLabelText keeps the text
                        // appearance's own color.
                        textColor = Color.parseColor(this.label.getTextColor());
                    }catch (Exception e) {
                        // Parse error
                    }
                    // Set secondary text text appearance
                    labelViewModel.secondaryTextStyleRes = 0;
                    labelViewModel.showBar = false;
                    labelViewModel.horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_hor_padding);
                    labelViewModel.verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_vert_padding);
                    labelViewModel.textColor = textColor;
                    break;
                }
                case RECT: {
                    // RECT uses a fixed background drawable with white text and cell-width side
                    // padding.
                    labelViewModel.background = getResources().getDrawable(R.drawable.list_label_bg, null);
                    labelViewModel.showBar = false;
                    labelViewModel.textStyleRes = labelStyleRes;
                    labelViewModel.horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.cell_padding_left);
                    labelViewModel.verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.homepagestory_label_vert_padding);
                    labelViewModel.textColor = Color.WHITE;
                    break;
                }
                case LINK: {
                    labelViewModel.textColor = getContext().getColor(R.color.section_color);
                    this.labelTextView.setPaintFlags(this.labelTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    break;
                }
                default: {
                    labelViewModel.showBar = true;
                    labelViewModel.textColor = null;
                    labelViewModel.horizontalPadding = 0;
                    labelViewModel.verticalPadding = 0;
                    labelViewModel.background = null;
                }
            }
            // Set main text text appearance
            switch (this.label.getStyle()) {
                case LIGHT: {
                    labelViewModel.textStyleRes = lightLabelStyleRes;
                    break;
                }
                case SMALL_LIGHT: {
                    labelViewModel.textStyleRes = lightSmallLabelStyleRes;
                    break;
                }
                case SMALL: {
                    labelViewModel.textStyleRes = smallLabelStyleRes;
                    break;
                }
                default: {
                    labelViewModel.textStyleRes = labelStyleRes;
                    break;
                }
            }
            // Set secondary text text appearance
            if (this.label.getSecondaryStyle() == null) {
                labelViewModel.secondaryTextStyleRes = secondaryStyleRes;
            } else {
                switch (this.label.getSecondaryStyle()) {
                    case LIGHT: {
                        labelViewModel.secondaryTextStyleRes = secondaryLightStyleRes;
                        break;
                    }
                    case SMALL_LIGHT: {
                        labelViewModel.secondaryTextStyleRes = secondaryLightSmallStyleRes;
                        break;
                    }
                    case SMALL: {
                        labelViewModel.secondaryTextStyleRes = secondarySmallStyleRes;
                        break;
                    }
                    default:
                        labelViewModel.secondaryTextStyleRes = secondaryStyleRes;
                }
            }
            // Runs after both appearance passes because it reads the model's style resources.
            setLabelText(labelViewModel);
            textContainer.setGravity(this.gravity);
            labelTextView.setBackground(labelViewModel.background);
            labelTextView.setPadding(labelViewModel.horizontalPadding, labelViewModel.verticalPadding, labelViewModel.horizontalPadding, labelViewModel.verticalPadding);
            labelBar.setVisibility(labelViewModel.showBar ? VISIBLE : GONE);
            final int barWidthRes;
            // Maps style to a bar width resource; for example SMALL takes pillBarWidthRes and
            // KICKER takes barKickerWidthRes, while an unlisted style such as RECT or LINK takes
            // defaultBarWidthRes.
            switch (labelViewModel.style) {
                case OUTLINED_BACKGROUND:
                    barWidthRes = barNormalWidthRes;
                    break;
                case OUTLINED:
                    barWidthRes = outlinedBarWidthRes;
                    break;
                case SMALL_LIGHT:
                    barWidthRes = darkBarWidthRes;
                    break;
                case LIGHT:
                    barWidthRes = lightBarWidthRes;
                    break;
                case HIGHLIGHT:
                    barWidthRes = barHighlightWidthRes;
                    break;
                case KICKER:
                    barWidthRes = barKickerWidthRes;
                    break;
                case SMALL:
                    barWidthRes = pillBarWidthRes;
                    break;
                default:
                    barWidthRes = defaultBarWidthRes;
                    break;
            }
            final int width = getResources().getDimensionPixelSize(barWidthRes);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) labelBar.getLayoutParams();
            layoutParams.width = width;
            // The text container gets a top padding of label_text_top_margin only when the
            // resolved bar width is nonzero; a zero width removes it.
            if (width == 0) {
                textContainer.setPadding(0, 0, 0, 0);
            } else {
                textContainer.setPadding(0, (int) getContext().getResources().getDimension(R.dimen.label_text_top_margin), 0, 0);
            }
            // kicker with center-align
            if (this.label.getStyle() == LabelStyle.KICKER && this.label.getAlignment() == Alignment.CENTER) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                // UNSPECIFIED_GRAVITY lets FrameLayout place the bar at its default top-start
                // position and undoes a centering left by an earlier kicker bind.
                layoutParams.gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
            }
            // Setting the params again asks the bar to lay out with its new width and gravity.
            labelBar.setLayoutParams(layoutParams);
            // Bar color follows night mode and is set on each non-null bind.
            labelBar.setBackgroundColor(getContext().getColor(this.nightMode ? R.color.cell_homepagestory_headline_night : android.R.color.black));
            // Bar styles stretch the primary text across the container so its gravity can align
            // it; every other style wraps the text.
            if (this.label.getStyle() == LabelStyle.LABEL_BAR || this.label.getStyle() == LabelStyle.LABEL_BAR_LINE) {
                this.labelTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                this.labelTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Reassigning the same params object requests a layout pass for the width change.
            labelTextView.setLayoutParams(labelTextView.getLayoutParams());
            labelTextView.setGravity(this.gravity);
        }
    }

    /**
     * Returns the label from the last bind, or null.
     */
    public Label getLabel() {
        return label;
    }

    /**
     * Parcelable snapshot holding the parent view state, the bound label and the gravity, written
     * and read in that order; night mode is not stored.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                // The class's own loader reads the nested parcelables, in the same order
                // writeToParcel writes them.
                ClassLoader loader = SavedState.class.getClassLoader();
                return new SavedState(in.readParcelable(loader),
                        in.readParcelable(loader),
                        in.readInt());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public final Parcelable superState;
        public final Label label;
        public final int gravity;

        public SavedState(Parcelable superState, Label label, int gravity) {
            this.superState = superState;
            this.label = label;
            this.gravity = gravity;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match createFromParcel: super state, label, gravity.
            dest.writeParcelable(superState, flags);
            dest.writeParcelable(label, flags);
            dest.writeInt(gravity);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        labelTextView = findViewById(R.id.cell_label_textview);
        secondaryTextView = findViewById(R.id.cell_secondary_label_textview);
        labelBar = findViewById(R.id.label_bar);
        textContainer = findViewById(R.id.label_text_container);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (secondaryTextView.getVisibility() == VISIBLE) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            labelTextView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measured widths already include each view's padding.
            int usedWidth = labelTextView.getMeasuredWidth();
            secondaryTextView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            usedWidth += secondaryTextView.getMeasuredWidth();
            if (usedWidth > availableWidth) { //exceeded total space
                textContainer.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) secondaryTextView.getLayoutParams()).leftMargin = 0;
            } else {
                textContainer.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) secondaryTextView.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.label_text_left_margin);
            }
        }
        // Runs after the orientation and margin change so the children are measured with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), label, gravity);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.superState);
            if (ss.label != null) {
                bind(ss.label, ss.gravity, this.nightMode);
            }
        }
    }

    /**
     * Wraps each full string in an appearance span: a null label text becomes empty, and a model
     * textColor, when set, replaces the span's text color. A null secondary text hides the
     * secondary view; otherwise it shows with the secondary appearance and, if the label asks, an
     * end arrow whose variant follows night mode. Needs this.label to be non-null, which bind
     * ensures before calling.
     */
    private void setLabelText(LabelViewModel model) {
        // full string spanned with text appearance
        String labelText = this.label.getText() != null ? this.label.getText() : "";
        SpannableStringBuilder sb = new SpannableStringBuilder(labelText);

        // span for apply typeface on the whole full string
        WpTextAppearanceSpan typeface = new WpTextAppearanceSpan(getContext(), model.textStyleRes);
        if(model.textColor != null) {
            typeface.newTextColor = ColorStateList.valueOf(model.textColor);
        }
        sb.setSpan(typeface, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set string on tv
        labelTextView.setText(sb);

        if (this.label.getSecondaryText() == null) {
            secondaryTextView.setVisibility(GONE);
        } else {
            secondaryTextView.setVisibility(VISIBLE);
            // full string spanned with secondary text appearance
            SpannableStringBuilder secondarySb = new SpannableStringBuilder(this.label.getSecondaryText());
            secondarySb.setSpan(new WpTextAppearanceSpan(getContext(), model.secondaryTextStyleRes), 0, secondarySb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondaryTextView.setText(secondarySb);
            if (this.label.isArrowVisible()) {
                int drawableId = this.nightMode ? R.drawable.liveblog_arrow_white : R.drawable.liveblog_arrow;
                // The relative end slot puts the arrow after the text in either layout direction;
                // the all-zero call below clears an arrow left from an earlier bind.
                secondaryTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        drawableId, 0);
            } else {
                secondaryTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Display choices for one bind, filled by the style passes in bind and read by setLabelText
     * and the layout calls. Fields left unset keep Java defaults: no bar, zero padding, null
     * background and color, style resource 0.
     */
    public class LabelViewModel {
        public boolean showBar;
        public LabelStyle style;
        /**
         * Null means the text appearance's own color is kept.
         */
        public Integer textColor;
        @StyleRes public int textStyleRes;
        @StyleRes public int secondaryTextStyleRes;
        public int horizontalPadding;
        public int verticalPadding;
        public Drawable background;
    }
}
