/*
 * Maps dimension resource names to fixed integer ids. As static final int constants they are
 * inlined into the code that uses them at compile time, so a changed value only takes effect in
 * code that is recompiled. Each value must match the id of the entry it names in the resource
 * table.
 */
package a.b.a;

public final class Dimen {
  public static final int compat_button_inset_horizontal_material = 0x7f070050;
  public static final int compat_button_inset_vertical_material = 0x7f070051;
  public static final int compat_button_padding_horizontal_material = 0x7f070052;
  public static final int compat_button_padding_vertical_material = 0x7f070053;
  public static final int compat_control_corner_material = 0x7f070054;
  public static final int compat_notification_large_icon_max_height =
      0x7f070055;
  public static final int compat_notification_large_icon_max_width =
      0x7f070056;
  /**
   * Values rise with the names in alphabetical order but are not contiguous; here they jump from
   * 0x7f070056 to 0x7f070249.
   */
  public static final int notification_action_icon_size = 0x7f070249;
  public static final int notification_action_text_size = 0x7f07024a;
  public static final int notification_big_circle_margin = 0x7f07024b;
  public static final int notification_content_margin_start = 0x7f07024c;
  public static final int notification_large_icon_height = 0x7f07024d;
  public static final int notification_large_icon_width = 0x7f07024e;
  public static final int notification_main_column_padding_top = 0x7f07024f;
  public static final int notification_media_narrow_margin = 0x7f070250;
  public static final int notification_right_icon_size = 0x7f070251;
  public static final int notification_right_side_padding_top = 0x7f070252;
  public static final int notification_small_icon_background_padding =
      0x7f070253;
  public static final int notification_small_icon_size_as_large = 0x7f070254;
  public static final int notification_subtext_size = 0x7f070255;
  public static final int notification_top_pad = 0x7f070256;
  public static final int notification_top_pad_large_text = 0x7f070257;
}
