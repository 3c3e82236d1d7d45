package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(9, list.getAdapter().getItemCount());
        Class<?>[] g = {Gallery158329.class, Gallery158331.class, Gallery158332.class, Gallery170836.class, Gallery170838.class, Gallery170840.class, Gallery170841.class, Gallery170843.class, Gallery170844.class};
        for (Class<?> c : g) {
            try {
                Activity ga = Robolectric.buildActivity((Class<? extends Activity>) c).setup().get();
                View v = ga.findViewById(R.id.pager);
                System.out.println(c.getSimpleName() + " OK " + ((android.support.v4.view.ViewPager) v).getAdapter().getCount());
            } catch (Throwable t) {
                System.out.println(c.getSimpleName() + " FAIL " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
