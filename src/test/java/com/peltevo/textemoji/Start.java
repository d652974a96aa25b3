package com.peltevo.textemoji;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): brings up the LAUNCHER activity under Robolectric with the
 * backend stand-in running and prints what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final int[] CARDS = {R.id.picaddtext, R.id.textemoji, R.id.image_emoji, R.id.gifmaker,
            R.id.emoji_download, R.id.sjsquare, R.id.photo_library, R.id.setting};

    @Test
    public void home() {
        TestSupport.setUpDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        for (int id : CARDS) {
            CardView card = activity.findViewById(id);
            System.out.println("[" + label(card) + "]");
        }
    }

    private static String label(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = label(group.getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
