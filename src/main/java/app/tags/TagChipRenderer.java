/*
 * Renders one tag as a chip bitmap. bind stores the context, the tag, a copy of the text paint
 * sized by the style, the width limit and the style, and links a BaseTagData tag back to this
 * renderer through its owner. createDrawable then measures, ellipsizes and paints the chip,
 * recording whether the text was cut and the width the full text would need. bind must run before
 * createDrawable, which reads the paint, style and context that bind sets.
 */
package app.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import app.notes.list.AppHelpers;
import app.tags.adapter.drawable.CircleBitmapDrawable;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.tags.BaseTagData;

public class TagChipRenderer {
  public interface TagDataListener {
  }

  public interface RenderListener {
  }

  /** The owner a bound tag knows its renderer by. */
  public interface ChipHost extends BaseTagData.TagHost {
    TagChipRenderer getTagChipRenderer();
  }

  /**
   * Set as the owner of bound BaseTagData tags, so a tag can reach this renderer through
   * getTagChipRenderer.
   */
  public final BaseTagData.TagHost tagDataCache = new ChipHost() {
    @Override
    public TagChipRenderer getTagChipRenderer() {
      return TagChipRenderer.this;
    }
  };
  public int maxWidth;
  public Object tag;
  /** The avatar image used for selected tags. */
  public Bitmap avatar;
  public TextPaint textPaint;
  public ChipStyle style;
  /**
   * Width the chip would need for the uncut text, at least the minimum chip width; -1 until
   * createDrawable runs.
   */
  public int textWidth = -1;
  public boolean truncated = false;
  public RenderListener renderListener = null;
  public Context context;

  /**
   * Newlines become spaces so the chip text stays on one line; a null tag gives an empty string.
   */
  public String getDisplayText() {
    if (tag == null) {
      return "";
    }
    return tag.toString().replace("\n", " ");
  }

  public Drawable createDrawable() {
    final TagChipRenderer.ChipStyle style = this.style;
    final int avatarDiameter = style.iconPadding;
    final int spacing = style.textPadding;
    final int endSpacing = style.endPadding;

    Bitmap avatar = null;
    // A selected BaseTagData tag uses the stored avatar, which may be null; any other tag asks
    // loadAvatar.
    if (tag instanceof BaseTagData ? ((BaseTagData) tag).selected : false) {
      if (this.avatar != null) {
        avatar = this.avatar;
      }
    }
    else {
      avatar = loadAvatar(avatarDiameter, avatarDiameter);
    }
    final int actualAvatarWidth = (avatar != null ? avatarDiameter : 0);

    final float[] spaceWidthArr = new float[1];
    textPaint.getTextWidths(" ", spaceWidthArr);
    final int spaceSize = Math.round(spaceWidthArr[0]);
    // Two space widths of padding; a 10px space gives 20px.
    final int horizontalPadding = spaceSize * 2;

    final String displayName = getDisplayText();
    // Example: maxWidth 400, avatar 48, padding 20, textPadding 8 and endPadding 8 leave 316px
    // before the name is ellipsized.
    final int availableWidth = maxWidth
            - (actualAvatarWidth + horizontalPadding + spacing + endSpacing);
    final CharSequence closetDisplayName = TextUtils.ellipsize(displayName, textPaint, availableWidth,
            TextUtils.TruncateAt.END);
    final int textWidth = (int) Math.floor(textPaint.measureText(closetDisplayName, 0,
            closetDisplayName.length()));

    // 50dp, rounded.
    final int minChipWidth = (int) (context.getResources().getDisplayMetrics().density * 50.0f + 0.5f);
    // The chip is never narrower than 50dp, which is 150px at density 3.0, even for very short
    // text.
    final int chipWidth = Math.max(minChipWidth,
            textWidth + spacing + endSpacing + actualAvatarWidth + horizontalPadding);

    // TagSpanRefreshTask re-renders when the text was cut or a new maxWidth falls below textWidth,
    // so a cut chip stores the full-text width.
    this.truncated = !displayName.contentEquals(closetDisplayName);
    if (truncated) {
      final int uncutWidth = (int) Math.floor(textPaint.measureText(displayName));
      this.textWidth = Math.max(minChipWidth,
              uncutWidth + spacing + endSpacing + actualAvatarWidth + horizontalPadding);
    }
    else {
      // Just reuse this calculation since the name isn't truncated.
      this.textWidth = chipWidth;
    }

    final int vertPadding = style.verticalPadding;
    // Height is the avatar size plus vertical padding on both sides, e.g. 48 + 2 * 8 = 64.
    final int chipHeight = vertPadding * 2 + style.iconPadding;
    final boolean avatarRight = style.avatarOnRight == 1;
    final Bitmap image = Bitmap.createBitmap(chipWidth, chipHeight, Bitmap.Config.ARGB_8888);
    final Drawable result = new BitmapDrawable(context.getResources(), image);
    result.setBounds(0, 0, chipWidth, chipHeight);
    final Canvas canvas = new Canvas(image);
    // Background.
    final int tagBackground = R.drawable.tasksnotesui_tags_tag_background;
    final int widthEdge = chipWidth - spaceSize;
    final int heightEdge = chipHeight - vertPadding;
    if (tagBackground > 0) {
      final Drawable d = context.getResources().getDrawable(tagBackground, context.getTheme());
      // The background is inset by one space width at the sides and by the vertical padding at top
      // and bottom.
      d.setBounds(spaceSize, vertPadding, widthEdge, heightEdge);
      d.draw(canvas);
    }

    // Avatar icon.
    if (avatar != null) {
      int avatarLeft = 0;
      if (avatarRight) {
        // This shift moves the avatar's right edge from heightEdge to chipWidth - spaceSize,
        // lining it up with the background's right edge.
        avatarLeft = (chipWidth - heightEdge - spaceSize);
      }
      canvas.translate(avatarLeft, 0);
      final Rect avatarBound = new Rect(0, 0, chipHeight, chipHeight);
      final CircleBitmapDrawable avatarDrawable =
              new CircleBitmapDrawable(avatar, avatarBound);
      avatarDrawable.setBounds(spaceSize, vertPadding, heightEdge, heightEdge);
      canvas.drawOval(avatarDrawable.oval, avatarDrawable.fillPaint);
      // Undoes the shift so the text below is placed in unshifted coordinates.
      canvas.translate(-avatarLeft, 0);
    }
    // Tag name, vertically centered on its baseline.
    final TextPaint textPaint = this.textPaint;
    final Rect bounds = new Rect();
    textPaint.getTextBounds("a", 0, 1, bounds);
    // Centres the height of a lowercase "a" in integer pixels: chipHeight 64 and glyph height 20
    // give 64 - 22 = 42.
    final float baseLine = chipHeight - (chipHeight - (bounds.bottom - bounds.top)) / 2;
    float textLeft;
    if (avatar != null) {
      // With a left avatar, the text starts after the inset, the text padding and the avatar; with
      // a right avatar it starts after the inset and the padding only.
      final float textLeftOffset = spaceSize + spacing;
      if (!avatarRight) {
        textLeft = textLeftOffset + avatarDiameter;
      }
      else {
        textLeft = textLeftOffset;
      }
    }
    else {
      // Without an avatar the text is centred with integer division; a 150px chip and 101px text
      // give a left edge of 24.
      final int textWidthInt = (int) Math.floor(textPaint.measureText(closetDisplayName, 0,
              closetDisplayName.length()));
      // Horizontally center.
      textLeft = (chipWidth - textWidthInt) / 2;
    }
    textPaint.setColor(AppHelpers.resolveThemeColor(context, R.attr.colorCommonTextChip));
    canvas.drawText(closetDisplayName, 0, closetDisplayName.length(),
            textLeft, baseLine, textPaint);

    return result;
  }

  public void bind(Context context, Object tag, TextPaint textPaint, final int maxWidth, ChipStyle style) {
    this.context = context;

    // Unlinks the previously bound tag so it no longer names this renderer as its owner.
    if (this.tag instanceof BaseTagData) {
      ((BaseTagData) this.tag).owner = null;
    }

    this.tag = tag;
    if (tag instanceof BaseTagData) {
      ((BaseTagData) tag).owner = this.tagDataCache;
    }
    if (textPaint == null) {
      this.textPaint = new TextPaint();
    }
    else {
      // The paint is copied, so the text size set below leaves the caller's paint unchanged.
      this.textPaint = new TextPaint(textPaint);
    }

    // Set text size
    if (style != null) {
      // With a null style the paint keeps its existing text size.
      this.textPaint.setTextSize(style.textSize);
    }
    this.maxWidth = maxWidth;
    this.style = style;
  }

  /**
   * Returns null in this class, so a tag that is not selected gets no avatar unless a subclass
   * supplies one.
   */
  public Bitmap loadAvatar(int desiredWidth, int desiredHeight) {
    return null;
  }

  /**
   * Pixel sizes read by createDrawable; avatarOnRight is compared with 1, so any other value keeps
   * the avatar on the left.
   */
  public static class ChipStyle {
    // Padding above and below the chip.
    public int verticalPadding;

    // Text size.
    public float textSize;

    // Padding around the text inside the box.
    public int textPadding;
    // Padding around the end of text inside the box.
    public int endPadding;
    // Avatar size; also the chip height without the vertical padding.
    public int iconPadding;
    // 1 to place the avatar on the right instead of the left.
    public int avatarOnRight;
  }
}
