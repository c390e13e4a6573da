package com.fenrelio.speedx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Settings dialog with a four-page tutorial-style flipper; the config is loaded on every start and
 * written back only through saveSettings.
 */
public final class ConfigActivity extends BaseDialog {
    Animation slideInLeft;
    Animation slideInRight;
    Animation slideOutLeft;
    Animation slideOutRight;
    GameConfig config;

    // Reads the widgets back into the config and stores it serialized in the default preferences.
    static void saveSettings(ConfigActivity activity) {
        GameConfig config = activity.config;
        final int checkedId = ((RadioGroup)activity.findViewById(2131427339)).getCheckedRadioButtonId();
        // Maps the checked radio button to a limit of 100, 67 or 50; no selection or an unknown id
        // falls back to 100, mirroring onStart.
        config.speedLimit = 2131427340 == checkedId ? 100 :
                            2131427341 == checkedId ? 67 :
                            2131427342 == checkedId ? 50 :
                            100;
        activity.config.soundEnabled = ((CheckBox)activity.findViewById(2131427344)).isChecked();
        activity.config.musicEnabled = ((CheckBox)activity.findViewById(2131427345)).isChecked();
        activity.config.vibrationEnabled = ((CheckBox)activity.findViewById(2131427346)).isChecked();
        activity.config.achievementsEnabled = ((CheckBox)activity.findViewById(2131427348)).isChecked();
        activity.config.tutorialShown = ((CheckBox)activity.findViewById(2131427349)).isChecked();
        activity.config.hintsEnabled = ((CheckBox)activity.findViewById(2131427350)).isChecked();
        activity.config.replayEnabled = ((CheckBox)activity.findViewById(2131427351)).isChecked();
        activity.config.networkEnabled = ((CheckBox)activity.findViewById(2131427352)).isChecked();
        activity.config.shareEnabled = ((CheckBox)activity.findViewById(2131427354)).isChecked();
        activity.config.debugEnabled = ((CheckBox)activity.findViewById(2131427355)).isChecked();
        activity.config.cheatsEnabled = ((CheckBox)activity.findViewById(2131427356)).isChecked();
        // The whole GameConfig is Java-serialized, so its class must stay Serializable and field
        // changes can break reading older stored values.
        final Context context = activity.getContext();
        final GameConfig saved = activity.config;
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            new ObjectOutputStream(stream).writeObject(saved);
            // Serialized bytes are turned into a string because SharedPreferences stores only
            // primitives and strings.
            final String encoded = Base64Codec.encodeToString(stream.toByteArray());
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("__custom_config__", encoded);
            // commit writes synchronously, so the value is on disk before this returns; a failure
            // is only reported by its return value, which is ignored.
            editor.commit();
        } catch (IOException e) {
            // A serialization failure leaves the previously stored config untouched.
            e.printStackTrace();
        }
    }

    /**
     * Builds the four page-slide animations once; type 1 means each offset is relative to the
     * view's own width, so -1.0 and 1.0 are a full page off-screen.
     */
    public ConfigActivity(Context context) {
        super(context);
        this.slideOutLeft = new TranslateAnimation(1, 0.0f, 1, -1.0f, 1, 0.0f, 1, 0.0f);
        this.slideOutLeft.setDuration(300);
        this.slideInRight = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
        this.slideInRight.setDuration(300);
        this.slideOutRight = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f, 1, 0.0f);
        this.slideOutRight.setDuration(300);
        this.slideInLeft = new TranslateAnimation(1, -1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
        this.slideInLeft.setDuration(300);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // Content must be added before any findViewById below, or the lookups return null.
        super.onCreate(bundle);
        this
           .addContentView(this.getLayoutInflater().inflate(2130903041, null));
        this.setTitle(2131099798);
        this.hideButton();
        final ViewFlipper tutorial_flipper = (ViewFlipper)this.findViewById(2131427337);
        final Button tutorial_button_previous = (Button)this.findViewById(2131427358);
        final Button tutorial_button_next = (Button)this.findViewById(2131427359);
        final ImageView tutorial_image = (ImageView)this.findViewById(2131427357);
        // Starts on the first tutorial page, so there is no previous page to go to.
        tutorial_button_previous.setEnabled(false);
        tutorial_button_next.setText(2131099818);
        tutorial_image.setImageResource(2130837577);
        tutorial_button_previous.setOnClickListener(new TutorialPreviousListener(this, tutorial_flipper, tutorial_button_previous,
                                                                                 tutorial_image, tutorial_button_next));
        tutorial_button_next.setOnClickListener(new TutorialClickListener(this, tutorial_flipper, tutorial_image, tutorial_button_next,
                                                                          tutorial_button_previous));
    }

    @Override
    protected final void onStart() {
        super.onStart();
        final ViewFlipper tutorial_flipper = (ViewFlipper)this.findViewById(2131427337);
        final Button tutorial_button_previous = (Button)this.findViewById(2131427358);
        final Button tutorial_button_next = (Button)this.findViewById(2131427359);
        final ImageView tutorial_image = (ImageView)this.findViewById(2131427357);
        tutorial_button_previous.setEnabled(false);
        tutorial_button_next.setText(2131099818);
        tutorial_image.setImageResource(2130837577);
        // Animations are cleared before jumping to page 0 so the reset happens without a visible
        // slide.
        tutorial_flipper.setInAnimation((Animation)null);
        tutorial_flipper.setOutAnimation((Animation)null);
        tutorial_flipper.setDisplayedChild(0);
        // Reloaded here rather than in onCreate so changes saved elsewhere since the last show are
        // reflected.
        this.config = GameConfig.load(this.getContext());
        final RadioGroup gameplay_speed_limit = (RadioGroup)this.findViewById(2131427339);
        // Unknown stored limits select the 100 button, so saving then writes 100.
        gameplay_speed_limit.check(100 == this.config.speedLimit? 2131427340 :
                                   67 == this.config.speedLimit? 2131427341 :
                                   50 == this.config.speedLimit ? 2131427342 :
                                   2131427340);
        ((CheckBox)this.findViewById(2131427344)).setChecked(this.config.soundEnabled);
        ((CheckBox)this.findViewById(2131427345)).setChecked(this.config.musicEnabled);
        ((CheckBox)this.findViewById(2131427346)).setChecked(this.config.vibrationEnabled);
        ((CheckBox)this.findViewById(2131427348)).setChecked(this.config.achievementsEnabled);
        ((CheckBox)this.findViewById(2131427349)).setChecked(this.config.tutorialShown);
        ((CheckBox)this.findViewById(2131427350)).setChecked(this.config.hintsEnabled);
        ((CheckBox)this.findViewById(2131427351)).setChecked(this.config.replayEnabled);
        ((CheckBox)this.findViewById(2131427352)).setChecked(this.config.networkEnabled);
        ((CheckBox)this.findViewById(2131427354)).setChecked(this.config.shareEnabled);
        ((CheckBox)this.findViewById(2131427355)).setChecked(this.config.debugEnabled);
        ((CheckBox)this.findViewById(2131427356)).setChecked(this.config.cheatsEnabled);
    }
}
