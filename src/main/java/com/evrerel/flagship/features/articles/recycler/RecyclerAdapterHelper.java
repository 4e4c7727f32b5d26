/*
 * Turns raw article content into styled text and sized media views for an article recycler
 * adapter. The constructor reads every style resource and size from the theme once, and later
 * calls reuse those values. Callers append paragraph text to pendingText and mark where a special
 * block starts in textBlockInfo, then call flushText, which styles the text, adds it to a list and
 * resets both. buildCaption, buildStyledText and wrapLinks build other text, and each link goes
 * through replaceUrlSpan so it opens with a view intent and gets the link style. Static viewTypes
 * maps model classes to adapter view type numbers.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TextBlockInfo;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryButtonViewHolder$bind$1;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.articles.R;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerAdapterHelper {
  /**
   * Static, so one cache is shared by every helper instance; it is created empty in the static
   * block.
   */
  public static final SparseArray<SparseArray<View>> layoutCache;
  /**
   * Keyed by exact class, so a lookup with a subclass that is not listed finds nothing. Some
   * classes share a number, so their items use the same view type.
   */
  public static final HashMap<Type, Integer> viewTypes = new HashMap<Type, Integer>();
  public final Context context;
  public final boolean enableAnimation;
  /**
   * Most of these are style resource ids, but blockquoteMarginColor is a resolved color value and
   * blockquoteMarginSize and blockquoteMarginGap are pixel sizes.
   */
  public final int defaultTextStyle, header1Style, header2Style, header3Style,
          header4Style, header5Style, header6Style, footerStyle, introStyle, letterStyle,
          linkStyle, inlineHeaderStyle, pullQuoteStyle, pullQuoteCaptionStyle, imageCaptionStyle,
          imageCaptionPrependStyle, bylineStyle, datelineStyle, headlineStyle,
          sponsorStyle, blockquoteMarginColor, blockquoteMarginSize, blockquoteMarginGap, kickerStyle, kickerStoryTypeStyle, blockQuoteStyle,
          imageCaptionStyleSecondary;
  /**
   * Pixel text sizes and line spacing multipliers read from defaultTextStyle and headlineStyle; an
   * unset size gives 0 and unset spacing gives 1.0.
   */
  public final float textSize, textLineSpacing, headlineTextSize, headlineLineSpacing;
  public final AnimatedImageLoader imageLoader;
  /**
   * Holds the offset in pendingText where the current special block begins and that block's name;
   * flushText reads both and resets them to 0 and null once it applies a style.
   */
  public final TextBlockInfo textBlockInfo = new TextBlockInfo();
  /**
   * Collects text across calls until flushText copies it out and clears it.
   */
  public final SpannableStringBuilder pendingText = new SpannableStringBuilder();
  /**
   * Last value set by detectHeadingTag, for example "<h2>", or an empty string when the text was
   * not a heading.
   */
  public CharSequence headingTag = "";

  static {
    viewTypes.put(InstagramPlayableItem.class, 6);
    viewTypes.put(TwitterItem.class, 7);
    // PlayableMediaItem and InlinePlayableMediaContentItem both map to 5, so they share one view
    // type; MediaItem and GalleryParentItem share 9 the same way.
    viewTypes.put(PlayableMediaItem.class, 5);
    viewTypes.put(InlinePlayableMediaContentItem.class, 5);
    viewTypes.put(MediaItem.class, 9);
    viewTypes.put(PullQuoteItem.class, 8);
    viewTypes.put(TextItem.class, 3);
    viewTypes.put(TextList.class, 10);
    viewTypes.put(GalleryParentItem.class, 9);
    viewTypes.put(InlineAdItem.class, 11);
    viewTypes.put(BylineModel.class, 12);
    viewTypes.put(AuthorInfoModel.class, 13);
    viewTypes.put(DateModel.class, 17);
    viewTypes.put(TitleModel.class, 14);
    viewTypes.put(KickerModel.class, 15);
    viewTypes.put(SponsorModel.class, 23);
    viewTypes.put(DeckModel.class, 16);
    viewTypes.put(GalleryTitleModel.class, 20);
    viewTypes.put(ArticleARModelItem.class, 18);
    viewTypes.put(OlympicsMedalsModel.class, 19);
    viewTypes.put(InterstitialLinkModel.class, 21);
    viewTypes.put(QuoteItem.class, 22);
    viewTypes.put(EmbedModel.class, 24);
    viewTypes.put(TableModel.class, 25);
    viewTypes.put(LiveBlogModel.class, 26);
    layoutCache = new SparseArray<SparseArray<View>>();
  }

  /**
   * Customization hook for adding extra items to single article.
   */
  public static interface CustomHolderFactory {
  }

  /**
   * Custom single article item that can be added to article.
   */
  public static class CustomItem {
  }

  /**
   * Public mutable state set by the adapter's owner; nothing in this class reads or writes these
   * fields.
   */
  public ArticleModel article;
  public ArticleItemsClickProvider clickProvider;
  public EmbeddedGalleryClick embeddedGalleryClickListener;
  public GalleryParentItem galleryParent;
  public GalleryBarVisibilityListener galleryBarVisibilityListener;
  public boolean galleryVisible;
  public CloseGalleryButtonViewHolder$bind$1 closeGalleryButtonBinder;

  /**
   * Reads typed arrays in three passes and recycles each one in a finally block, so the arrays are
   * released even if a lookup throws.
   */
  public RecyclerAdapterHelper(Context context, AnimatedImageLoader animatedImageLoader,
                               int defaultStyleResource, boolean enableAnimation) {
    this.context = context;
    this.imageLoader = animatedImageLoader;
    this.enableAnimation = enableAnimation;

    // obtain style attributes that control how paragraphs are styled
    Resources.Theme theme = context.getTheme();
    // Each default is used only when the given style leaves that attribute unset.
    TypedArray a = theme.obtainStyledAttributes(defaultStyleResource, R.styleable.ArticleStyles);
    try {
      defaultTextStyle = a.getResourceId(R.styleable.ArticleStyles_articleDefaultTextStyle, R.style.ArticleText);
      a.getResourceId(R.styleable.ArticleStyles_articleSubheadStyle, R.style.ArticleText_Subhead);
      header1Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader1Style, R.style.ArticleHeader1);
      header2Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader2Style, R.style.ArticleHeader2);
      header3Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader3Style, R.style.ArticleHeader3);
      header4Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader4Style, R.style.ArticleHeader4);
      header5Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader5Style, R.style.ArticleHeader5);
      header6Style = a.getResourceId(R.styleable.ArticleStyles_articleHeader6Style, R.style.ArticleHeader6);
      footerStyle = a.getResourceId(R.styleable.ArticleStyles_articleFooterStyle, R.style.ArticleText_Footer);
      introStyle = a.getResourceId(R.styleable.ArticleStyles_articleIntroStyle, R.style.ArticleText_Intro);
      letterStyle = a.getResourceId(R.styleable.ArticleStyles_articleLetterStyle, R.style.ArticleText_Letter);
      linkStyle = a.getResourceId(R.styleable.ArticleStyles_articleLinkStyle, R.style.ArticleText_Link);
      inlineHeaderStyle =
              a.getResourceId(R.styleable.ArticleStyles_articleInlineHeaderStyle, R.style.ArticleText_InlineHeader);
      pullQuoteStyle =
              a.getResourceId(R.styleable.ArticleStyles_articlePullQuoteStyle, R.style.ArticleText_PullQuote);
      pullQuoteCaptionStyle =
              a.getResourceId(R.styleable.ArticleStyles_articlePullQuoteCaptionStyle,
                      R.style.ArticleText_PullQuote_Caption);
      imageCaptionStyle =
              a.getResourceId(R.styleable.ArticleStyles_articleCaptionStyle, R.style.ArticleText_ImageCaption);
      imageCaptionPrependStyle =
              a.getResourceId(R.styleable.ArticleStyles_articleCaptionPrependStyle,
                      R.style.ArticleText_ImageCaption_Prepend);
      a.getResourceId(R.styleable.ArticleStyles_articleCreditStyle, R.style.ArticleText_ImageCredit);
      bylineStyle = a.getResourceId(R.styleable.ArticleStyles_articleBylineStyle, R.style.ArticleText_Byline);
      datelineStyle = a.getResourceId(R.styleable.ArticleStyles_articleDatelineStyle, R.style.ArticleText_Dateline);
      headlineStyle = a.getResourceId(R.styleable.ArticleStyles_articleHeadlineStyle, R.style.ArticleText_Headline);
      sponsorStyle = a.getResourceId(R.styleable.ArticleStyles_articleSponsorStyle, R.style.ArticleText_Sponsor);
      // Resolves the color right away, so the field holds the color itself rather than a resource
      // id.
      blockquoteMarginColor =
              context.getColor(a.getResourceId(R.styleable.ArticleStyles_articleBlockQuoteMarginColor, R.color.article_text_blockquote_margin_color));
      // Converts the dimension resource to whole pixels at construction, so a later configuration
      // change does not update it.
      blockquoteMarginSize =
              context.getResources().getDimensionPixelSize(a.getResourceId(R.styleable.ArticleStyles_articleBlockQuoteMarginSize, R.dimen.article_text_blockquote_margin_color_size));
      blockquoteMarginGap =
              context.getResources().getDimensionPixelSize(a.getResourceId(R.styleable.ArticleStyles_articleBlockQuoteMarginGap, R.dimen.article_text_blockquote_margin_gap_size));
      kickerStyle = a.getResourceId(R.styleable.ArticleStyles_articleKickerStyle, R.style.ArticleText_Kicker);
      kickerStoryTypeStyle = a.getResourceId(R.styleable.ArticleStyles_articleKickerStoryTypeStyle, R.style.ArticleText_Kicker_StoryType);
      a.getResourceId(R.styleable.ArticleStyles_articleDeckStyle, R.style.ArticleText_Deck);
      a.getResourceId(R.styleable.ArticleStyles_articleGalleryTitleStyle, R.style.ArticleText_GalleryTitle);
      a.getResourceId(R.styleable.ArticleStyles_articleVideoCaptionStyle, R.style.ArticleVideoCaption);
      blockQuoteStyle =
              a.getResourceId(R.styleable.ArticleStyles_articleBlockQuoteStyle, R.style.ArticleText_BlockQuote);
      // When unset, this falls back to the same style as imageCaptionStyle, so primary and
      // secondary captions look alike unless the theme sets this attribute.
      imageCaptionStyleSecondary =
              a.getResourceId(R.styleable.ArticleStyles_articleSecondaryCaptionStyle,
                      R.style.ArticleText_ImageCaption);
    } finally {
      a.recycle();
    }

    // obtain the style attributes controlling the sizing and spacing of
    // the paragraphs
    a = context.obtainStyledAttributes(defaultTextStyle, R.styleable.ArticleStyles);
    try {
      textSize = a.getDimensionPixelSize(R.styleable.ArticleStyles_articleTextSize, 0);
      textLineSpacing = a.getFloat(R.styleable.ArticleStyles_articleLineSpacing, 1.0f);
    } finally {
      a.recycle();
    }

    // Same read as above but for the headline style, which also depends on the first pass having
    // set headlineStyle.
    a = context.obtainStyledAttributes(headlineStyle, R.styleable.ArticleStyles);
    try {
      headlineTextSize = a.getDimensionPixelSize(R.styleable.ArticleStyles_articleTextSize, 0);
      headlineLineSpacing = a.getFloat(R.styleable.ArticleStyles_articleLineSpacing, 1.0f);
    } finally {
      a.recycle();
    }
  }

  /**
   * For example, position 3 and text "abc" give "pos: 3::abc".
   */
  public static String formatPosition(int position, String text) {
    return "pos: " + position + "::" + text;
  }

  /**
   * Only the item is lowercased, so the tag must be given in lowercase. Because it checks the
   * prefix "<h2" and not "<h2>", "<H2 class=x>Title</h2>" also counts as wrapped. Null returns
   * false.
   */
  public static boolean isWrappedInTag(String item, String tag) {
    if (item != null) {
      String copy = item.toLowerCase();
      return copy.startsWith("<".concat(tag)) && copy.endsWith("</" + tag + ">");
    }
    return false;
  }

  // accumulates items and "flushes" them to the list when complete
  public final void flushText(ArrayList<Spanned> list) {

    SpannableStringBuilder text = pendingText;

    // When nothing is pending, no item is added and textBlockInfo is left as it is.
    if (text.length() > 0) {

      // if the accumulated text represents some special type (extra, trailer,
      // intro, letter, blockquote, etc), assign the appropriate span
      TextBlockInfo info = textBlockInfo;
      // A block start at or past the end means no text was added after the block began; no
      // appearance span is set and the block info is kept.
      if (info.start < text.length()) {
        int style = defaultTextStyle;
        // Picks the style by block name: "extra" and "trailer" use the footer style, "intro" and
        // "letter" have their own styles, and "paragraph" keeps the default.
        if ("extra".equals(info.name) || "trailer".equals(info.name)) {
          style = footerStyle;
        } else if ("intro".equals(info.name)) {
          style = introStyle;
        } else if ("paragraph".equals(info.name)) {
          // do nothing
        } else if ("letter".equals(info.name)) {
          style = letterStyle;
        } else if ("blockquote".equals(info.name)) {
          // A blockquote gets a margin span over the block and still gets the default text
          // appearance below.
          BlockquoteSpan b =
                  new BlockquoteSpan(blockquoteMarginSize, blockquoteMarginGap, blockquoteMarginColor);
          text.setSpan(b, info.start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
          // Any other name, including null, removes every QuoteSpan from the whole pending text,
          // not just from the block start.
          QuoteSpan[] quoteSpans = text.getSpans(0, text.length(), QuoteSpan.class);
          for (QuoteSpan span : quoteSpans) {
            text.removeSpan(span);
          }
        }
        // Runs for every branch, so each flushed block gets exactly one appearance span covering
        // the range from the block start to the end.
        WpTextAppearanceSpan s = new WpTextAppearanceSpan(context, style);
        text.setSpan(s, info.start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.name = null;
        info.start = 0;
      }

      // Copies the text before clearing the builder, so the list item keeps its content and spans
      // while pendingText is reused.
      SpannableString item = new SpannableString(text);
      text.clear();

      // apply the global font adjustment to the whole text
      GlobalFontAdjustmentSpan globalSpan = new GlobalFontAdjustmentSpan();
      // Unlike the other helpers, this uses inclusive flags, so text inserted at either end of the
      // item also gets the font adjustment.
      item.setSpan(globalSpan, 0, item.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      list.add(item);
    }

  }

  /**
   * Returns null when there is neither caption nor credit. The credit and a space are put before
   * the caption. For example, caption "A dog" with credit "Photo" gives "Photo A dog": the prepend
   * style covers 0 to 5, and the caption span, which began at 0, is pushed to 6 to 11 by the
   * insertions.
   */
  public final SpannableStringBuilder buildCaption(CharSequence sourceCaption, String sourceCredit) {

    SpannableStringBuilder builder = new SpannableStringBuilder();

    // add caption text
    if (sourceCaption != null && sourceCaption.length() > 0) {
      int start = builder.length();
      builder.append(sourceCaption);
      WpTextAppearanceSpan s = new WpTextAppearanceSpan(context, imageCaptionStyle);
      builder.setSpan(s, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // An empty credit still adds a leading unstyled space, and a credit with no caption gives
    // "credit " with a trailing space.
    if (sourceCredit != null) {
      builder.insert(0, " ");
      builder.insert(0, sourceCredit);
      WpTextAppearanceSpan s = new WpTextAppearanceSpan(context, imageCaptionPrependStyle);
      builder.setSpan(s, 0, sourceCredit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (builder.length() == 0) {
      return null;
    }

    GlobalFontAdjustmentSpan globalSpan = new GlobalFontAdjustmentSpan();
    builder.setSpan(globalSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // replace the underlying URL spans with styled link spans
    URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
    if (urlSpans != null) {
      for (URLSpan urlSpan : urlSpans) {
        replaceUrlSpan(builder, urlSpan);
      }
    }

    return builder;
  }

  /**
   * Unlike buildCaption, null or empty input returns an empty builder rather than null.
   */
  public final SpannableStringBuilder buildStyledText(String text) {

    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (TextUtils.isEmpty(text)) {
      return builder;
    }

    // add text
    builder.append(text);

    // apply style
    WpTextAppearanceSpan s = new WpTextAppearanceSpan(context, inlineHeaderStyle);
    builder.setSpan(s, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // apply the global font adjustment to the whole text
    GlobalFontAdjustmentSpan globalSpan = new GlobalFontAdjustmentSpan();
    builder.setSpan(globalSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return builder;
  }

  /**
   * The cheap check for "<h" or "<H" skips trimming and tag tests for most text. The levels are
   * tested in order from h1 to h6. For example, "  <h3>Intro</h3> " is trimmed, matches h3, and
   * sets headingTag to "<h3>". Any other input resets headingTag to an empty string.
   */
  public final CharSequence detectHeadingTag(String text) {
    if (text != null && (text.contains("<h") || text.contains("<H"))) {
      text = text.trim();
      if (isWrappedInTag(text, "h1")) {
        headingTag = "<h1>";
      } else if (isWrappedInTag(text, "h2")) {
        headingTag = "<h2>";
      } else if (isWrappedInTag(text, "h3")) {
        headingTag = "<h3>";
      } else if (isWrappedInTag(text, "h4")) {
        headingTag = "<h4>";
      } else if (isWrappedInTag(text, "h5")) {
        headingTag = "<h5>";
      } else if (isWrappedInTag(text, "h6")) {
        headingTag = "<h6>";
      } else {
        headingTag = "";
      }
    } else {
      headingTag = "";
    }

    return headingTag;
  }

  /**
   * Reads android:textAllCaps from the given style resource, returning false when it is unset; the
   * finally block recycles the array even if the read throws.
   */
  public final boolean isAllCaps(int style) {
    TypedArray a = null;
    try {
      a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textAllCaps});
      return a.getBoolean(0, false);
    } finally {
      if (a != null) {
        a.recycle();
      }
    }
  }

  /**
   * Works on a new builder built from the input, so the spans on the caller's text are not
   * changed.
   */
  public final SpannableStringBuilder wrapLinks(CharSequence charSequence) {
    SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
    int length = charSequence.length();
    URLSpan[] urlSpans = builder.getSpans(0, length, URLSpan.class);
    if (urlSpans != null) {
      for (URLSpan urlSpan : urlSpans) {
        replaceUrlSpan(builder, urlSpan);
      }
    }
    return builder;
  }

  /**
   * Keeps the original range and flags so the replacement covers exactly the same characters. The
   * new span opens the URL with an ACTION_VIEW intent through the helper's context when clicked,
   * and the link style is always added with exclusive flags.
   */
  public final void replaceUrlSpan(SpannableStringBuilder builder, URLSpan span) {
    int start = builder.getSpanStart(span);
    int end = builder.getSpanEnd(span);
    int flags = builder.getSpanFlags(span);
    final String url = span.getURL();
    URLSpan replacement = new URLSpan(url) {
      @Override
      public void onClick(View widget) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(viewIntent);
      }
    };
    // The old span must be removed before the new one is set; otherwise both would stay attached
    // to the same range.
    builder.removeSpan(span);
    builder.setSpan(replacement, start, end, flags);
    WpTextAppearanceSpan linkSpan = new WpTextAppearanceSpan(context, linkStyle);
    builder.setSpan(linkSpan, start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * Null sizes are treated as 0, and the ratio is 0 unless both sizes are positive. For example,
   * 1600 by 900 gives about 1.78.
   */
  public final void setMediaAspectRatio(Integer imageWidth, Integer imageHeight,
                                        final ProportionalLayout container) {
    NetworkAnimatedImageView imageView = container.findViewById(R.id.article_media_image);
    if (imageWidth == null) {
      imageWidth = 0;
    }
    if (imageHeight == null) {
      imageHeight = 0;
    }
    float aspectRatio =
            (imageWidth > 0 && imageHeight > 0) ? (float) imageWidth / imageHeight : 0;
    boolean isTablet =
            (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    // On large and extra-large screens the computed ratio is ignored: the container gets ratio 0,
    // full width and content height, and its size comes from the loaded image instead.
    if (isTablet) {
      container.setAspectRatio(0.0F);
      container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      container.requestLayout();
    } else {
      container.setAspectRatio(aspectRatio);
    }
    // The listener requests a new layout once the bitmap arrives, so a container sized before
    // loading is measured again with the real image.
    imageView.setBitmapLoadListener(new NetworkAnimatedImageView.BitmapLoadListener() {
      @Override
      public void onBitmapLoad(Bitmap bitmap) {
        // re-measure the container once the image is loaded
        container.requestLayout();
      }
    });
  }
}
