/*
 * Robolectric tests for CellLabelView. Each test inflates the cell_label layout into the view and
 * calls bind with a Label, a fallback gravity and a boolean third argument. It then reads the
 * view's fields (labelTextView, secondaryTextView, labelBar, textContainer, gravity) to check
 * backgrounds, paddings, text spans, bar size, end drawables, the tag and the container's
 * orientation. A fresh view is built before every test, but most tests rebind the same view
 * several times, so later asserts also prove that a bind resets what an earlier style set. Helpers
 * turn dimension resources and sp values into pixels and compare drawables by constant state.
 */
package com.evrerel.flagship.features.pagebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.evrerel.text.WpTextAppearanceSpan;
import com.washingtonpost.android.sections.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellLabelViewTest {
    private Application context;
    /**
     * Rebuilt before every test, so nothing one test binds can leak into another.
     */
    private CellLabelView view;

    @Before
    public void inflate() {
        context = RuntimeEnvironment.getApplication();
        view = newView();
    }

    private CellLabelView newView() {
        // Inflating against a throwaway FrameLayout with attachToRoot false gives the root
        // FrameLayout layout params without adding it to a parent; the bar asserts below cast to
        // FrameLayout.LayoutParams, and the saved-state test calls this again for a second,
        // never-bound view.
        return (CellLabelView) LayoutInflater.from(context).inflate(R.layout.cell_label, new FrameLayout(context), false);
    }

    /**
     * Builds a Label with only a title: the secondary text and secondary style are null, the URL
     * is fixed (it becomes the view's tag) and the arrow flag is false, so only the style, the
     * alignment and the two colour strings vary.
     */
    private static Label label(LabelStyle style, Alignment alignment, String background, String textColor) {
        return new Label("Politics", null, style, null, alignment, "https://example.com/politics", background, textColor, false);
    }

    /**
     * Builds a KICKER label with the secondary text "Live updates" and no alignment, URL or
     * colours, so only the secondary style and the arrow flag vary.
     */
    private static Label secondary(LabelStyle secondaryStyle, boolean arrow) {
        return new Label("Politics", "Live updates", LabelStyle.KICKER, secondaryStyle, null, null, null, null, arrow);
    }

    /**
     * Takes the first WpTextAppearanceSpan over the whole text; it throws if the text is not
     * Spanned or has no such span, so every caller relies on bind styling its text through this
     * span.
     */
    private static WpTextAppearanceSpan span(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        return text.getSpans(0, text.length(), WpTextAppearanceSpan.class)[0];
    }

    /**
     * Resolves a dimension resource with the current display metrics, so the asserts hold whatever
     * density the test runs at.
     */
    private int px(int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Converts sp to pixels, truncating with the cast, for comparison with the span's integer text
     * size.
     */
    private int sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Drawables loaded from the same resource share one constant state, so assertSame on it tells
     * which resource a view shows, even though each getDrawable call returns a new object.
     */
    private Object drawable(int id) {
        return context.getDrawable(id).getConstantState();
    }

    /**
     * A valid hex pair gives a GradientDrawable filled red and a span coloured green, plus the
     * label paddings and a hidden bar. Unparsable strings on OUTLINED_BACKGROUND then give a white
     * fill and no span colour at all, and null strings on OUTLINED also give white.
     */
    @Test
    public void outlinedStylesParseTheirColoursAndFallBackToWhite() {
        view.bind(label(LabelStyle.OUTLINED, null, "#FF0000", "#00FF00"), Gravity.START, false);
        assertEquals(Color.RED, ((GradientDrawable) view.labelTextView.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.GREEN, span(view.labelTextView).newTextColor.getDefaultColor());
        assertEquals(px(R.dimen.homepagestory_label_hor_padding), view.labelTextView.getPaddingLeft());
        assertEquals(px(R.dimen.homepagestory_label_vert_padding), view.labelTextView.getPaddingTop());
        assertEquals(View.GONE, view.labelBar.getVisibility());
        // Rebinding the same view shows that the earlier red fill and green text are replaced, not
        // kept.
        view.bind(label(LabelStyle.OUTLINED_BACKGROUND, null, "not a colour", "nor this"), Gravity.START, false);
        assertEquals(Color.WHITE, ((GradientDrawable) view.labelTextView.getBackground()).getColor().getDefaultColor());
        assertNull(span(view.labelTextView).newTextColor);
        view.bind(label(LabelStyle.OUTLINED, null, null, null), Gravity.START, false);
        assertEquals(Color.WHITE, ((GradientDrawable) view.labelTextView.getBackground()).getColor().getDefaultColor());
    }

    /**
     * RECT uses list_label_bg with white text and cell_padding_left, and LINK underlines through
     * the paint flags in section_color. The last bind returns to RECT to check that the underline
     * flag is cleared again.
     */
    @Test
    public void rectAndLinkStyles() {
        view.bind(label(LabelStyle.RECT, null, null, null), Gravity.START, false);
        assertSame(drawable(R.drawable.list_label_bg), view.labelTextView.getBackground().getConstantState());
        assertEquals(Color.WHITE, span(view.labelTextView).newTextColor.getDefaultColor());
        assertEquals(px(R.dimen.cell_padding_left), view.labelTextView.getPaddingLeft());
        view.bind(label(LabelStyle.LINK, null, null, null), Gravity.START, false);
        assertTrue((view.labelTextView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(context.getColor(R.color.section_color), span(view.labelTextView).newTextColor.getDefaultColor());
        assertEquals(View.GONE, view.labelBar.getVisibility());
        view.bind(label(LabelStyle.RECT, null, null, null), Gravity.START, false);
        assertEquals(0, view.labelTextView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * KICKER with CENTER alignment and true as the third argument shows the bar at the kicker
     * width, centred and in the night headline colour, with a top padding on the container and a
     * wrap-content text. LABEL_BAR then gives the normal width, no gravity, black and a
     * match-parent text, and HIGHLIGHT gives a zero-width bar and no top padding.
     */
    @Test
    public void barStylesShowTheBarWithItsWidthAndColour() {
        view.bind(label(LabelStyle.KICKER, Alignment.CENTER, null, null), Gravity.START, true);
        FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) view.labelBar.getLayoutParams();
        assertEquals(View.VISIBLE, view.labelBar.getVisibility());
        assertEquals(px(R.dimen.cell_label_bar_kicker), bar.width);
        assertEquals(Gravity.CENTER_HORIZONTAL, bar.gravity);
        assertEquals(context.getColor(R.color.cell_homepagestory_headline_night), ((ColorDrawable) view.labelBar.getBackground()).getColor());
        assertEquals(px(R.dimen.label_text_top_margin), view.textContainer.getPaddingTop());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.labelTextView.getLayoutParams().width);
        view.bind(label(LabelStyle.LABEL_BAR, null, null, null), Gravity.START, false);
        assertEquals(px(R.dimen.cell_label_bar_normal), view.labelBar.getLayoutParams().width);
        // UNSPECIFIED_GRAVITY here shows that the CENTER_HORIZONTAL from the previous bind was
        // reset.
        assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, ((FrameLayout.LayoutParams) view.labelBar.getLayoutParams()).gravity);
        assertEquals(Color.BLACK, ((ColorDrawable) view.labelBar.getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.labelTextView.getLayoutParams().width);
        view.bind(label(LabelStyle.HIGHLIGHT, null, null, null), Gravity.START, false);
        assertEquals(0, view.labelBar.getLayoutParams().width);
        assertEquals(0, view.textContainer.getPaddingTop());
    }

    /**
     * LIGHT turns the main span white, and SMALL makes it 11sp with the secondary view gone, since
     * that label has no secondary text. The secondary text defaults to #555555 with no end
     * drawable, and SMALL_LIGHT makes it 11sp and #DDDDDD. The arrow flag adds liveblog_arrow, or
     * liveblog_arrow_white when the third argument is true.
     */
    @Test
    public void textAppearanceFollowsTheMainAndSecondaryStyles() {
        view.bind(label(LabelStyle.LIGHT, null, null, null), Gravity.START, false);
        assertEquals(Color.WHITE, span(view.labelTextView).getTextColor().getDefaultColor());
        view.bind(label(LabelStyle.SMALL, null, null, null), Gravity.START, false);
        assertEquals(sp(11), span(view.labelTextView).getTextSize());
        assertEquals(View.GONE, view.secondaryTextView.getVisibility());
        view.bind(secondary(null, false), Gravity.START, false);
        assertEquals(View.VISIBLE, view.secondaryTextView.getVisibility());
        assertEquals(Color.parseColor("#555555"), span(view.secondaryTextView).getTextColor().getDefaultColor());
        // Index 2 of the relative compound drawables is the end slot, where the arrow goes.
        assertNull(view.secondaryTextView.getCompoundDrawablesRelative()[2]);
        view.bind(secondary(LabelStyle.SMALL_LIGHT, true), Gravity.START, false);
        assertEquals(sp(11), span(view.secondaryTextView).getTextSize());
        assertEquals(Color.parseColor("#DDDDDD"), span(view.secondaryTextView).getTextColor().getDefaultColor());
        assertSame(drawable(R.drawable.liveblog_arrow), view.secondaryTextView.getCompoundDrawablesRelative()[2].getConstantState());
        view.bind(secondary(null, true), Gravity.START, true);
        assertSame(drawable(R.drawable.liveblog_arrow_white), view.secondaryTextView.getCompoundDrawablesRelative()[2].getConstantState());
        view.bind(secondary(null, false), Gravity.START, true);
        assertNull(view.secondaryTextView.getCompoundDrawablesRelative()[2]);
    }

    /**
     * Alignment RIGHT overrides the START passed in and becomes END, both in the field and in the
     * container's gravity; with no alignment the passed gravity is kept. A null label forces
     * CENTER_HORIZONTAL, empties the text and clears the tag that the URL had set.
     */
    @Test
    public void gravityTagAndANullLabel() {
        view.bind(label(LabelStyle.KICKER, Alignment.RIGHT, null, null), Gravity.START, false);
        assertEquals(Gravity.END, view.gravity);
        // The mask drops the vertical bits of the container's gravity, so only the start, end or
        // centre part is compared.
        assertEquals(Gravity.END, view.textContainer.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("https://example.com/politics", view.getTag());
        view.bind(label(LabelStyle.KICKER, null, null, null), Gravity.END, false);
        assertEquals(Gravity.END, view.gravity);
        view.bind(null, Gravity.END, false);
        assertEquals(Gravity.CENTER_HORIZONTAL, view.gravity);
        assertEquals("", view.labelTextView.getText().toString());
        assertNull(view.getTag());
    }

    /**
     * At an exact width of 10 px the two texts cannot sit side by side, so measuring stacks them
     * vertically with no left margin. At 5000 px a second measure of the same view goes back to
     * horizontal with label_text_left_margin. The height is UNSPECIFIED, so only the width
     * decides.
     */
    @Test
    public void theTextsStackWhenTheyDoNotFitTheWidth() {
        view.bind(secondary(null, false), Gravity.START, false);
        view.measure(MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(LinearLayout.VERTICAL, view.textContainer.getOrientation());
        assertEquals(0, ((LinearLayout.LayoutParams) view.secondaryTextView.getLayoutParams()).leftMargin);
        view.measure(MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(LinearLayout.HORIZONTAL, view.textContainer.getOrientation());
        assertEquals(px(R.dimen.label_text_left_margin), ((LinearLayout.LayoutParams) view.secondaryTextView.getLayoutParams()).leftMargin);
    }

    /**
     * Binds a label with every field set and round-trips onSaveInstanceState through a Parcel. It
     * restores the state into a new, never-bound view, which must rebuild both texts, the END
     * gravity derived from RIGHT, and the whole Label.
     */
    @Test
    public void theLabelAndGravitySurviveSavedState() {
        view.bind(new Label("Politics", "Live updates", LabelStyle.RECT, LabelStyle.SMALL, Alignment.RIGHT,
                "https://example.com/politics", "#FF0000", "#00FF00", true), Gravity.START, false);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(view.onSaveInstanceState(), 0);
        // The position must be rewound to the start before reading back what was just written.
        parcel.setDataPosition(0);
        // The view's class loader lets the parcel find SavedState while unmarshalling.
        Parcelable state = parcel.readParcelable(CellLabelView.SavedState.class.getClassLoader());
        CellLabelView restored = newView();
        restored.onRestoreInstanceState(state);
        assertEquals("Politics", restored.labelTextView.getText().toString());
        assertEquals("Live updates", restored.secondaryTextView.getText().toString());
        assertEquals(Gravity.END, restored.gravity);
        Label label = restored.getLabel();
        assertEquals(LabelStyle.SMALL, label.getSecondaryStyle());
        assertEquals("#00FF00", label.getTextColor());
        assertTrue(label.isArrowVisible());
    }
}
