/*
 * Maps view and tag id names to fixed integer ids, held as compile-time constants that are inlined
 * into code using them and can serve as switch case labels.
 */
package a.b.a;

public final class Id {
  public static final int action_container = 0x7f090030;
  /**
   * Ids skip values, such as 0x7f090031 between action_container and action_divider, so
   * neighbouring names need not hold neighbouring numbers.
   */
  public static final int action_divider = 0x7f090032;
  public static final int action_image = 0x7f090033;
  public static final int action_text = 0x7f090039;
  public static final int actions = 0x7f09003a;
  public static final int async = 0x7f090064;
  public static final int blocking = 0x7f090071;
  public static final int chronometer = 0x7f090090;
  public static final int forever = 0x7f0900e9;
  public static final int icon = 0x7f090106;
  public static final int icon_group = 0x7f090107;
  public static final int info = 0x7f09011a;
  public static final int italic = 0x7f090123;
  public static final int line1 = 0x7f090134;
  public static final int line3 = 0x7f090135;
  public static final int normal = 0x7f09017f;
  public static final int notification_background = 0x7f090181;
  public static final int notification_main_column = 0x7f090182;
  public static final int notification_main_column_container = 0x7f090183;
  public static final int right_icon = 0x7f0901dd;
  public static final int right_side = 0x7f0901de;
  /**
   * The tag_ entries share one id space with the view ids above, and no two values in this table
   * are equal.
   */
  public static final int tag_transition_group = 0x7f09024e;
  public static final int tag_unhandled_key_event_manager = 0x7f09024f;
  public static final int tag_unhandled_key_listeners = 0x7f090250;
  public static final int text = 0x7f090251;
  public static final int text2 = 0x7f090253;
  public static final int time = 0x7f09026e;
  public static final int title = 0x7f090270;
}
