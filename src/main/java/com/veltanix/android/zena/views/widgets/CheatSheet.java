/*
 * Attaches long-click listeners that show a short Toast label next to a view, above it or below it
 * when it sits too near the top of the screen. The three setup overloads differ only in where the
 * text comes from, and all of them funnel into showCheatSheet; remove clears the listener.
 */
package com.veltanix.android.zena.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {

  /**
   * Converted to pixels with the display density on each show, then used both to choose the side
   * and as the upward offset.
   */
  private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

  public static void setup(final View view) {
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // The description is read at each long press, so later changes to it take effect without
        // calling setup again.
        CharSequence contentDescription = view.getContentDescription();
        return showCheatSheet(view, contentDescription);
      }
    });
  }

  public static void setup(final View view, final int textResId) {
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        CharSequence text = view.getContext().getString(textResId);
        return showCheatSheet(view, text);
      }
    });
  }

  public static void setup(final View view, final CharSequence text) {
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return showCheatSheet(view, text);
      }
    });
  }

  /**
   * This clears any long-click listener on the view, including one not set by this class.
   */
  public static void remove(View view) {
    view.setOnLongClickListener(null);
  }

  private static boolean showCheatSheet(View view, CharSequence contentDescription) {
    // Returning false leaves the long press unconsumed when there is no text to show.
    if (TextUtils.isEmpty(contentDescription)) {
      return false;
    }

    // get anchor location on screen
    int[] location = new int[2];
    Rect visibleFrame = new Rect();
    view.getLocationOnScreen(location);
    view.getWindowVisibleDisplayFrame(visibleFrame);

    Context context = view.getContext();
    int height = view.getHeight();
    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int middleX = location[0] + view.getWidth() / 2;

    // estimation of toast dimensions
    float density = context.getResources().getDisplayMetrics().density;
    // For example, at density 2.0 this gives 96 pixels.
    int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * density);

    Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
    // For example, a view whose top is at screen y 50 with a 96-pixel estimate has no room above,
    // so the toast goes below it.
    boolean showBelow = location[1] < estimatedToastHeight;

    // The x offset moves the toast from the horizontal centre to the view's centre: on a
    // 1080-pixel screen, a view at x 900 with width 100 gives 950 - 540 = 410. Subtracting
    // visibleFrame.top turns the screen y into a distance from the top of the window's visible
    // frame.
    if (showBelow) {
      // show below
      cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, middleX - screenWidth / 2,
          location[1] - visibleFrame.top + height);
    } else {
      // show above
      cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, middleX - screenWidth / 2,
          location[1] - visibleFrame.top - estimatedToastHeight);
    }
    cheatSheet.show();

    return true;
  }
}
