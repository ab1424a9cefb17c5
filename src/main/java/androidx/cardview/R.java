package androidx.cardview;

/**
 * Wrapper class for androidx.cardview.
 * @hide
 */
public final class R {

  private R() {}

  /** @hide */
  public static final class attr {
    /** @hide */
    public static final int cardBackgroundColor = 2130968687;
    /** @hide */
    public static final int cardCornerRadius = 2130968688;
    /** @hide */
    public static final int cardElevation = 2130968689;
    /** @hide */
    public static final int cardMaxElevation = 2130968691;
    /** @hide */
    public static final int cardPreventCornerOverlap = 2130968692;
    /** @hide */
    public static final int cardUseCompatPadding = 2130968693;
    /** @hide */
    public static final int cardViewStyle = 2130968694;
    /** @hide */
    public static final int contentPadding = 2130968787;
    /** @hide */
    public static final int contentPaddingBottom = 2130968788;
    /** @hide */
    public static final int contentPaddingLeft = 2130968789;
    /** @hide */
    public static final int contentPaddingRight = 2130968790;
    /** @hide */
    public static final int contentPaddingTop = 2130968791;

    private attr() {}
  }

  /** @hide */
  public static final class color {
    /** @hide */
    public static final int cardview_dark_background = 2131099690;
    /** @hide */
    public static final int cardview_light_background = 2131099691;
    /** @hide */
    public static final int cardview_shadow_end_color = 2131099692;
    /** @hide */
    public static final int cardview_shadow_start_color = 2131099693;
 
    private color() {}
  }

  /** @hide */
  public static final class dimen {
    /** @hide */
    public static final int cardview_compat_inset_shadow = 2131165866;
    /** @hide */
    public static final int cardview_default_elevation = 2131165867;
    /** @hide */
    public static final int cardview_default_radius = 2131165868;
 
    private dimen() {}
  }

  /** @hide */
  public static final class style {
    /** @hide */
    public static final int Base_CardView = 2131820557;
    /** @hide */
    public static final int CardView = 2131820761;
    /** @hide */
    public static final int CardView_Dark = 2131820762;
    /** @hide */
    public static final int CardView_Light = 2131820763;

 
    private style() {}
  }

  /** @hide */
  public static final class styleable {
    /** @hide */
    public static final int[] CardView = {
      16843071, 16843072, 2130968687, 2130968688, 2130968689,
      2130968691, 2130968692, 2130968693, 2130968787, 2130968788,
      2130968789, 2130968790, 2130968791
    };

    /** @hide */
    public static final int CardView_android_minWidth = 0;
    /** @hide */
    public static final int CardView_android_minHeight = 1;
    /** @hide */
    public static final int CardView_cardBackgroundColor = 2;
    /** @hide */
    public static final int CardView_cardCornerRadius = 3;
    /** @hide */
    public static final int CardView_cardElevation = 4;
    /** @hide */
    public static final int CardView_cardMaxElevation = 5;
    /** @hide */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /** @hide */
    public static final int CardView_cardUseCompatPadding = 7;
    /** @hide */
    public static final int CardView_contentPadding = 8;
    /** @hide */
    public static final int CardView_contentPaddingBottom = 9;
    /** @hide */
    public static final int CardView_contentPaddingLeft = 10;
    /** @hide */
    public static final int CardView_contentPaddingRight = 11;
    /** @hide */
    public static final int CardView_contentPaddingTop = 12;
 
    private styleable() {}
  }
}
