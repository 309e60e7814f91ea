/*
 * Applies one app-wide main color to AppCompat widgets. A lazily created singleton reads the color
 * string from PreferencesManager once, when it is created. Each method parses that string with
 * Color.parseColor and applies it as a text color, a color filter, or a tint list. Later
 * preference changes only take effect after destroyInstance, when the next getInstance reads the
 * color again.
 */
package com.DrareNex.mobile.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.DrareNex.mobile.R;
import com.drarenex.spikko_sdk.api.PreferencesManager;

public class ColorUtils {
    /**
     * Color string in a form Color.parseColor accepts, such as "#RRGGBB". It is parsed again on
     * every call rather than cached as an int.
     */
    private String mainColor = "";
    private static ColorUtils colorUtils;

    /**
     * The instance and its color are fixed by the first call.
     */
    public static ColorUtils getInstance(){
        if(colorUtils == null) {
            colorUtils = new ColorUtils();
            colorUtils.mainColor = PreferencesManager.getInstance().getMainColor();
            return colorUtils;
        }
        return colorUtils;
    }

    /**
     * Drops the cached instance so the next getInstance reads the main color from preferences
     * again.
     */
    public static void destroyInstance() {
        colorUtils = null;
    }

    //Text Color
    public void changeTextColor(@NonNull AppCompatTextView textView){
        textView.setTextColor(Color.parseColor(mainColor));
    }

    public void changeTextColor(@NonNull AppCompatButton button){
        button.setTextColor(Color.parseColor(mainColor));
    }

    //Image colour
    public void changeTint(@NonNull AppCompatImageView imageView){
        // API 29 and above use BlendModeColorFilter, and older versions use the PorterDuff
        // overload. Both use SRC_ATOP, so only the image's visible pixels take the main color and
        // transparent areas stay transparent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            imageView.setColorFilter(new BlendModeColorFilter(Color.parseColor(mainColor), BlendMode.SRC_ATOP));
        else
            imageView.setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same filter as the single-argument version, plus setAlpha on the whole view, from 0
     * (invisible) to 1 (opaque).
     */
    public void changeTint(@NonNull AppCompatImageView imageView, float opacity){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            imageView.setColorFilter(new BlendModeColorFilter(Color.parseColor(mainColor), BlendMode.SRC_ATOP));
        else
            imageView.setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_ATOP);
        imageView.setAlpha(opacity);
    }

    //Background Color
    public void changeTint(@NonNull AppCompatButton button){
        // Colors the button's background drawable rather than its text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            button.getBackground().setColorFilter(new BlendModeColorFilter(Color.parseColor(mainColor), BlendMode.SRC_ATOP));
        else
            button.getBackground().setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_ATOP);
    }

    public void changeTint(@NonNull RelativeLayout relativeLayout){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            relativeLayout.getBackground().setColorFilter(new BlendModeColorFilter(Color.parseColor(mainColor), BlendMode.SRC_ATOP));
        else
            relativeLayout.getBackground().setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The opacity applies to the entire button, text included, because it is set on the view and
     * not the drawable.
     */
    public void changeTint(@NonNull AppCompatButton button, float opacity){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            button.getBackground().setColorFilter(new BlendModeColorFilter(Color.parseColor(mainColor), BlendMode.SRC_ATOP));
        else
            button.getBackground().setColorFilter(Color.parseColor(mainColor), PorterDuff.Mode.SRC_ATOP);
        button.setAlpha(opacity);
    }

    /**
     * Tints the switch's background with a two-state list. Checked states get the main color, and
     * everything else gets light_periwinkle. The negative attribute means "not checked", and a
     * ColorStateList uses the first state set that matches.
     */
    public void changeSwitchColor(@NonNull Context context, @NonNull SwitchCompat switchCompat){
        Drawable drawable = switchCompat.getBackground();
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {-android.R.attr.state_checked}
        };

        int[] colors = new int[] {
                Color.parseColor(mainColor),
                context.getResources().getColor(R.color.light_periwinkle)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        // mutate() gives this switch its own drawable state, so the tint does not spread to other
        // views loaded from the same resource.
        drawable.mutate().setTintList(myList);
    }

    public void changeCheckBoxColor(@NonNull AppCompatCheckBox appCompatCheckBox) {
        // Uses one color for every state, so checked and unchecked boxes get the same tint.
        CompoundButtonCompat.getButtonDrawable(appCompatCheckBox)
                .mutate()
                .setTintList(ColorStateList.valueOf(Color.parseColor(mainColor)));
    }

    public void changeCheckBoxColor(@NonNull AppCompatRadioButton appCompatRadioButton) {
        CompoundButtonCompat.getButtonDrawable(appCompatRadioButton)
                .mutate()
                .setTintList(ColorStateList.valueOf(Color.parseColor(mainColor)));
    }

    public void changeSpinnerColor(@NonNull AppCompatSpinner appCompatSpinner){
    }
}
