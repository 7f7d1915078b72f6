/*
 * Launches the top screen against the local server and reports what it shows: the tab labels, the
 * title of each visible list row, and a PNG of the whole window. It waits on the main looper until
 * the list has more than one child, so that rows from the server have arrived before anything is
 * read.
 */
package jp.velvolio.portal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.velvolio.portal.activity.MainActivity;

/**
 * The start command (README): starts the stand-in server and launches MainActivity under
 * Robolectric as a user who has set the app up would, prints the tabs and the first rows, and
 * saves a picture of the screen as target/start-app.png. Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        TabLayout tabs = activity.findViewById(R.id.topFullTabLayout);
        ViewPager pager = activity.findViewById(R.id.topFullViewPager);
        RecyclerView list = activity.findViewById(R.id.topFullMainRecyclerView);
        TestSupport.waitUntil(() -> list.getChildCount() > 1);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        // Rows come in three layouts, each with its own title id; the small, large and medium ids
        // are tried in that order, and a row with none of them prints nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.topFullSmallTitle);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.topFullLargeTitle);
            }
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.topFullMediumTitle);
            }
            if (title instanceof android.widget.TextView) {
                System.out.println("row: " + ((android.widget.TextView) title).getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window
        // at the configured density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels rather than onto a blank canvas.
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file goes into target under the working directory, which
        // must already exist or the stream throws.
        File file = new File("target", "start-app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath() + " (pager page " + pager.getCurrentItem() + ")");
    }
}
