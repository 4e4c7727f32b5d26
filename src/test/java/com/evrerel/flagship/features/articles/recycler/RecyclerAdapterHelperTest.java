/*
 * Robolectric tests of RecyclerAdapterHelper that reach into its package-visible fields and
 * methods. They cover resolving styles from a theme with defaults, turning pending text blocks
 * into styled Spanned items, building captions and styled text, detecting heading tags, wrapping
 * links, sizing media, and mapping item classes to view types. Each test gets a fresh helper
 * against the Article style. Two tests build their own helper, one of them on an Activity so that
 * a link click can start a view Intent.
 */
package com.evrerel.flagship.features.articles.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.articles.R;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterHelperTest {
    /**
     * The Robolectric application, used for resources and as the helper's context.
     */
    private Application context;
    /**
     * Rebuilt before each test, so pending text and block state never carry over from one test to
     * the next.
     */
    private RecyclerAdapterHelper helper;

    @Before
    public void create() {
        context = RuntimeEnvironment.getApplication();
        helper = new RecyclerAdapterHelper(context, new AnimatedImageLoader(), R.style.Article, false);
    }

    /**
     * Converts sp to pixels and truncates to a whole number before widening back to float, so the
     * sizes compared against it must also be whole pixels.
     */
    private float sp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the first span of the type over the whole text, or null when there is none, so tests
     * can assert absence with assertNull.
     */
    private static <T> T span(Spanned text, Class<T> type) {
        T[] spans = text.getSpans(0, text.length(), type);
        return spans.length == 0 ? null : spans[0];
    }

    /**
     * Appends to pendingText, names the current block, then flushes into a fresh list and returns
     * the first entry. If the flush added nothing, get(0) throws IndexOutOfBoundsException.
     */
    private Spanned flush(String name, CharSequence text) {
        helper.pendingText.append(text);
        helper.textBlockInfo.name = name;
        ArrayList<Spanned> list = new ArrayList<>();
        helper.flushText(list);
        return list.get(0);
    }

    /**
     * Throws NullPointerException when the text carries no WpTextAppearanceSpan.
     */
    private float size(Spanned text) {
        return span(text, WpTextAppearanceSpan.class).getTextSize();
    }

    @Test
    public void resolvesTheGivenStyleAndFallsBackToTheDefaults() {
        assertEquals(R.style.ArticleVideoCaption, helper.imageCaptionStyleSecondary);
        assertEquals(R.style.ArticleHeader1, helper.header1Style);
        assertEquals(R.style.ArticleText_Kicker_StoryType, helper.kickerStoryTypeStyle);
        assertEquals(context.getColor(R.color.article_text_blockquote_margin_color), helper.blockquoteMarginColor);
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.article_text_blockquote_margin_gap_size), helper.blockquoteMarginGap);
        // Sizes are compared after the same sp conversion, while line spacings are plain
        // multipliers checked to within 0.001.
        assertEquals(sp(16), helper.textSize, 0);
        assertEquals(1.2f, helper.textLineSpacing, 0.001);
        assertEquals(sp(28), helper.headlineTextSize, 0);
        assertEquals(1.1f, helper.headlineLineSpacing, 0.001);
        // The helper accepts a null image loader here.
        RecyclerAdapterHelper plain = new RecyclerAdapterHelper(context, null, R.style.ArticleText, false);
        assertEquals(R.style.ArticleText_ImageCaption, plain.imageCaptionStyleSecondary);
    }

    @Test
    public void flushTextStylesEachBlockByItsName() {
        // A blockquote gets a BlockquoteSpan whose margin is the bar width plus the gap, the
        // normal 16 sp size, and the font adjustment span.
        Spanned quote = flush("blockquote", "Quoted");
        assertEquals(helper.blockquoteMarginSize + helper.blockquoteMarginGap, span(quote, BlockquoteSpan.class).getLeadingMargin(true));
        assertEquals(sp(16), size(quote), 0);
        assertNotNull(span(quote, GlobalFontAdjustmentSpan.class));
        // Flushing empties pendingText and clears the block name, so the next flush starts fresh.
        assertEquals(0, helper.pendingText.length());
        assertNull(helper.textBlockInfo.name);
        // Each block name has its own appearance: trailer 14 sp, intro 18 sp, and letter italic.
        assertEquals(sp(14), size(flush("trailer", "Footer")), 0);
        assertEquals(sp(18), size(flush("intro", "Intro")), 0);
        assertEquals(Typeface.ITALIC, span(flush("letter", "Letter"), WpTextAppearanceSpan.class).getTextStyle());
        // A QuoteSpan already on the text survives a paragraph flush. It is dropped when the block
        // has no name, and such a block also falls back to 16 sp.
        SpannableString quoted = new SpannableString("Said");
        quoted.setSpan(new QuoteSpan(), 0, 4, 0);
        assertNotNull(span(flush("paragraph", quoted), QuoteSpan.class));
        Spanned other = flush(null, quoted);
        assertNull(span(other, QuoteSpan.class));
        assertEquals(sp(16), size(other), 0);
    }

    @Test
    public void aBlockStartingPastTheTextCarriesOverAndNothingPendingAddsNothing() {
        // A block that starts at 10 while only five characters are pending gets no appearance
        // span, and its name is kept for the text that follows.
        helper.textBlockInfo.start = 10;
        assertNull(span(flush("intro", "Short"), WpTextAppearanceSpan.class));
        assertEquals("intro", helper.textBlockInfo.name);
        // Flushing again with nothing pending adds no item.
        ArrayList<Spanned> list = new ArrayList<>();
        helper.flushText(list);
        assertTrue(list.isEmpty());
    }

    @Test
    public void buildCaptionPutsTheCreditFirstAndMakesLinksClickable() {
        // The credit comes first, then a space and the caption. The credit span covers 0 to 2 in
        // bold, and the other span ends at 9, the full length, in normal style.
        SpannableStringBuilder caption = helper.buildCaption("Sunset", "AP");
        assertEquals("AP Sunset", caption.toString());
        WpTextAppearanceSpan[] spans = caption.getSpans(0, caption.length(), WpTextAppearanceSpan.class);
        assertEquals(2, spans.length);
        for (WpTextAppearanceSpan s : spans) {
            boolean credit = caption.getSpanStart(s) == 0;
            assertEquals(credit ? 2 : 9, caption.getSpanEnd(s));
            assertEquals(credit ? Typeface.BOLD : Typeface.NORMAL, s.getTextStyle());
        }
        // An empty caption with no credit gives null, not an empty builder.
        assertNull(helper.buildCaption("", null));
        SpannableString linked = new SpannableString("See more");
        linked.setSpan(new URLSpan("https://example.com/a"), 4, 8, 0);
        caption = helper.buildCaption(linked, null);
        // Links in a caption are replaced by a URLSpan subclass rather than kept as plain URLSpan.
        assertNotEquals(URLSpan.class, span(caption, URLSpan.class).getClass());
    }

    @Test
    public void buildStyledTextCoversTheWholeText() {
        // One bold appearance span covers all six characters, and the font adjustment span is
        // added as well.
        SpannableStringBuilder text = helper.buildStyledText("Inline");
        WpTextAppearanceSpan s = span(text, WpTextAppearanceSpan.class);
        assertEquals(6, text.getSpanEnd(s));
        assertEquals(Typeface.BOLD, s.getTextStyle());
        assertNotNull(span(text, GlobalFontAdjustmentSpan.class));
        // Null text gives an empty builder rather than null.
        assertEquals(0, helper.buildStyledText(null).length());
    }

    @Test
    public void detectsHeadingTags() {
        // Detection trims whitespace and ignores case and attributes, then returns the lower-case
        // opening tag. The result is also kept in headingTag.
        assertEquals("<h2>", helper.detectHeadingTag("  <H2 class=x>Hi</H2> "));
        assertEquals("<h2>", helper.headingTag);
        assertEquals("<h6>", helper.detectHeadingTag("<h6>Small</h6>"));
        // hr is not a heading and gives the empty string, as does null.
        assertEquals("", helper.detectHeadingTag("<hr>"));
        assertEquals("", helper.detectHeadingTag(null));
        // Whitespace after the closing tag makes isWrappedInTag false, and null is false too.
        assertFalse(RecyclerAdapterHelper.isWrappedInTag("<h1>Hi</h1> ", "h1"));
        assertFalse(RecyclerAdapterHelper.isWrappedInTag(null, "h1"));
    }

    @Test
    public void isAllCapsReadsTheStyle() {
        // The kicker style is expected to set all caps, and the default text style is not.
        assertTrue(helper.isAllCaps(helper.kickerStyle));
        assertFalse(helper.isAllCaps(helper.defaultTextStyle));
    }

    @Test
    public void aTapOnAWrappedLinkOpensItsUrl() {
        // Built on an Activity so the click can start another activity, which Robolectric records.
        Activity activity = Robolectric.setupActivity(Activity.class);
        helper = new RecyclerAdapterHelper(activity, null, R.style.Article, false);
        SpannableString text = new SpannableString("Read the story");
        URLSpan original = new URLSpan("https://example.com/story");
        text.setSpan(original, 9, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // wrapLinks leaves the source text's span in place and returns a new builder with its own
        // link span at the same start and with the same flags.
        SpannableStringBuilder wrapped = helper.wrapLinks(text);
        assertSame(original, span(text, URLSpan.class));
        URLSpan link = span(wrapped, URLSpan.class);
        assertEquals(9, wrapped.getSpanStart(link));
        assertEquals(Spanned.SPAN_INCLUSIVE_INCLUSIVE, wrapped.getSpanFlags(link));
        // The link is also coloured with the link colour through a WpTextAppearanceSpan.
        assertEquals(context.getColor(R.color.link), span(wrapped, WpTextAppearanceSpan.class).getTextColor().getDefaultColor());
        // Clicking the new span starts an ACTION_VIEW intent for the original URL.
        link.onClick(new View(context));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/story"), intent.getData());
    }

    private ProportionalLayout media() {
        // Inflated against a parent so it gets layout params, but not attached, so
        // setMediaAspectRatio can read and change those params.
        return (ProportionalLayout) LayoutInflater.from(context).inflate(R.layout.article_media, new FrameLayout(context), false);
    }

    private static int measureHeight(View view) {
        // Measures at an exact 800 px width with an unspecified height, then lays out, so the
        // height comes only from the aspect ratio or the children.
        view.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredHeight();
    }

    @Test
    public void onAPhoneTheMediaTakesTheImageRatioAndLaysOutAgainOnItsBitmap() {
        ProportionalLayout media = media();
        // A null width sets no ratio, so the height is 0. Then 1600 by 900 on an 800 px width
        // gives 800 / (1600/900), truncated to 450.
        helper.setMediaAspectRatio(null, 900, media);
        assertEquals(0, measureHeight(media));
        helper.setMediaAspectRatio(1600, 900, media);
        assertEquals(450, measureHeight(media));
        // After a layout, setting a bitmap again must request another layout, so the frame can
        // resize to the image.
        NetworkAnimatedImageView image = media.findViewById(R.id.article_media_image);
        image.setImageBitmap(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        measureHeight(media);
        image.setImageBitmap(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        assertTrue(media.isLayoutRequested());
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheMediaMatchesTheWidthAndWrapsItsHeight() {
        ProportionalLayout media = media();
        helper.setMediaAspectRatio(1600, 900, media);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, media.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, media.getLayoutParams().height);
        assertEquals(0, measureHeight(media));
    }

    @Test
    public void viewTypesMatchTheExactClass() {
        // Lookups use the exact class: TextItem maps to 3 and MediaItem to 9, while an anonymous
        // subclass of TextItem finds nothing.
        assertEquals(Integer.valueOf(3), RecyclerAdapterHelper.viewTypes.get(TextItem.class));
        assertEquals(Integer.valueOf(9), RecyclerAdapterHelper.viewTypes.get(MediaItem.class));
        assertNull(RecyclerAdapterHelper.viewTypes.get(new TextItem() { }.getClass()));
        // formatPosition joins the position and the id as "pos: 3::abc".
        assertEquals("pos: 3::abc", RecyclerAdapterHelper.formatPosition(3, "abc"));
    }
}
