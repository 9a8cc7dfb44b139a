/*
 * Host stand-in for the phone's launcher: starts the app as a phone would (the Application, then
 * the launcher activity, the main looper running) against the stand-in server, prints the screen the user sees (the activity
 * and the visible texts of its window and of any dialog on top) and writes a PNG of it to
 * app/target/screen.png. Run by the README's start command; not part of the test run.
 */
package com.cymerio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.cymerio.qassistant.splash.SplashActivity;
import com.cymerio.server.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  static {
    StandInServer.shared();
  }

  @Test
  public void start() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    // Robolectric records, not creates, an activity started from here, so the printed screen stays
    // this one's; a phone would move on.
    Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

    List<View> windows = new ArrayList<>();
    windows.add(activity.getWindow().getDecorView());
    if (activity instanceof FragmentActivity) {
      for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
        // Dialogs shown outside a DialogFragment, popups and toasts are left out, though a phone
        // shows them.
        Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
        if (dialog != null && dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
      }
    }
    System.out.println("SCREEN " + activity.getClass().getName());
    for (View window : windows) printTexts(window);

    View root = windows.get(0);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    for (View window : windows.subList(1, windows.size())) {
      // Dialogs take 9/10 of the width, centred over a fixed dim, not their window's own size and
      // dim as on a phone.
      window.measure(
          View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
      window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
      canvas.drawARGB(0x66, 0, 0, 0);
      int save = canvas.save();
      canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
      canvas.restoreToCount(save);
    }
    File out = new File(System.getProperty("project.root", "."), "app/target/screen.png");
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("SCREENSHOT " + out.getCanonicalPath());
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) System.out.println("  " + text);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
    }
  }
}
