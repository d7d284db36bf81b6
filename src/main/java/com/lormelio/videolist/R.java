package com.lormelio.videolist;

public final class R {
  public static final class attr {
    public static final int layoutManager=0x7f010090;
    public static final int reverseLayout=0x7f010092;
    public static final int spanCount=0x7f010091;
    public static final int stackFromEnd=0x7f010093;
  }
  public static final class dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f080064;
    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f080065;
    public static final int item_touch_helper_swipe_escape_velocity=0x7f080066;
  }
  public static final class id {
    public static final int item_touch_helper_previous_elevation=0x7f0e0015;
  }
  public static final class string {
    public static final int app_name=0x7f070077;
  }
  public static final class styleable {
    /**
     *     <p>This symbol is the offset where the {@link android.R.attr#orientation}
     *     attribute's value can be found in the {@link #RecyclerView} array.
     *
     *   <p>Must be one of the following constant values.</p>
     *   <table>
     *   <colgroup align="left" />
     *   <colgroup align="left" />
     *   <colgroup align="left" />
     *   <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     *   <tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
     *   <tr><td><code>vertical</code></td><td>1</td><td></td></tr>
     *   </table>
     *
     * @attr name android:orientation
     */
    public static final int RecyclerView_android_orientation=0;
    /**
     * @attr name com.lormelio.videolist.R.attr.layoutManager
     */
    public static final int RecyclerView_layoutManager=1;
    /**
     * @attr name com.lormelio.videolist.R.attr.reverseLayout
     */
    public static final int RecyclerView_reverseLayout=3;
    /**
     * @attr name com.lormelio.videolist.R.attr.spanCount
     */
    public static final int RecyclerView_spanCount=2;
    /**
     * @attr name com.lormelio.videolist.R.attr.stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd=4;
    /** Attributes that can be used with a RecyclerView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
       <tr><td><code>{@link #RecyclerView_layoutManager com.lormelio.videolist.R.attr.layoutManager}</code></td><td></td></tr>
       <tr><td><code>{@link #RecyclerView_reverseLayout com.lormelio.videolist.R.attr.reverseLayout}</code></td><td></td></tr>
       <tr><td><code>{@link #RecyclerView_spanCount com.lormelio.videolist.R.attr.spanCount}</code></td><td></td></tr>
       <tr><td><code>{@link #RecyclerView_stackFromEnd com.lormelio.videolist.R.attr.stackFromEnd}</code></td><td></td></tr>
       </table>
       @see #RecyclerView_android_orientation
       @see #RecyclerView_layoutManager
       @see #RecyclerView_reverseLayout
       @see #RecyclerView_spanCount
       @see #RecyclerView_stackFromEnd
     */
    public static final int[] RecyclerView={
      0x010100c4, 0x7f010090, 0x7f010091, 0x7f010092,
      0x7f010093
    };
  }
}
