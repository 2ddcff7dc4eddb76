package com.brinomex.audiocutter;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: Robolectric launches MainActivity, the launcher activity, and this
 * prints what the home screen shows. Run it with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestMedia.registerMediaStore();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        System.out.println("Home screen tiles:");
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView title = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txttitle);
            System.out.println((i + 1) + ". " + title.getText());
        }
    }
}
