/*
 * Builds drawables in code: a looping equalizer animation that shows a randomly picked frame image
 * at each step, and a drawable tinted with a color resource through the support library.
 */
package fr.synonia.nrj.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import fr.synonia.nrj.BaseApplication;
import fr.redshift.nrjmaurice.R;

import java.util.Random;

public class DrawableUtils {

    public static AnimationDrawable createEqualizerAnimation() {
            AnimationDrawable anim = new AnimationDrawable();
            int[] equalizers =  {
                    R.drawable.equalizer_frame_1,
                    R.drawable.equalizer_frame_2,
                    R.drawable.equalizer_frame_3,
                    R.drawable.equalizer_frame_4,
                    R.drawable.equalizer_frame_5,
                    R.drawable.equalizer_frame_6,
            };

            // Frames are added for i from 0 through maxInterval inclusive, so the animation holds
            // 101 frames of 100 ms each, a cycle of about 10.1 seconds before it repeats.
            int maxInterval = 100;
            anim.setOneShot(false);

            for (int i = 0; i <=  maxInterval; i++) {
                // Each frame is drawn independently from the six images, so the same image may
                // appear several times in a row.
                int number = new Random().nextInt(equalizers.length);
                anim.addFrame(ContextCompat.getDrawable(BaseApplication.getAppContext(), equalizers[number]), 100);
            }

            return anim;
    }

    // Returns the drawable wrapped for compat tinting, tinted with the given color.
    public static Drawable createTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes));
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        DrawableCompat.setTint(wrappedDrawable.mutate(), ContextCompat.getColor(context, colorRes));
        return wrappedDrawable;
    }

}
