/*
 * A settings dialog that shows a paged tutorial above a form of game options backed by a
 * GameConfig. The constructor builds the slide animations, and onCreate inflates the layout and
 * wires the previous and next tutorial buttons to listeners that receive this dialog and the
 * shared widgets. onStart rewinds the tutorial and fills the form from GameConfig.load each time
 * the dialog is shown. saveSettings works the other way, copying the form back into that same
 * config object and persisting it, so it depends on onStart having set config first.
 */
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

public final class ConfigActivity extends BaseDialog {
    Animation slideInLeft;
    Animation slideInRight;
    Animation slideOutLeft;
    Animation slideOutRight;
    /**
     * Set by onStart from GameConfig.load and null until then, so calling saveSettings before the
     * first onStart fails on this field.
     */
    GameConfig config;

    // Reads the widgets back into the config and stores it serialized in the default preferences.
    static void saveSettings(ConfigActivity activity) {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and that, like any unknown
        // id, falls through to the 100 default; the mapping mirrors the one in onStart, so saving
        // and then loading keeps the value.
        final int checkedId = ((RadioGroup)activity.findViewById(R.id.speed_limit_group)).getCheckedRadioButtonId();
        activity.config.speedLimit = R.id.speed_limit_100 == checkedId ? 100 :
                                     R.id.speed_limit_67 == checkedId ? 67 :
                                     R.id.speed_limit_50 == checkedId ? 50 :
                                     100;
        // Eleven checkboxes map one-to-one to config flags, and onStart fills the same eleven, so
        // a new option needs a line in both places.
        activity.config.soundEnabled = ((CheckBox)activity.findViewById(R.id.cb_sound)).isChecked();
        activity.config.musicEnabled = ((CheckBox)activity.findViewById(R.id.cb_music)).isChecked();
        activity.config.vibrationEnabled = ((CheckBox)activity.findViewById(R.id.cb_vibration)).isChecked();
        activity.config.achievementsEnabled = ((CheckBox)activity.findViewById(R.id.cb_achievements)).isChecked();
        activity.config.tutorialShown = ((CheckBox)activity.findViewById(R.id.cb_tutorial_shown)).isChecked();
        activity.config.hintsEnabled = ((CheckBox)activity.findViewById(R.id.cb_hints)).isChecked();
        activity.config.replayEnabled = ((CheckBox)activity.findViewById(R.id.cb_replay)).isChecked();
        activity.config.networkEnabled = ((CheckBox)activity.findViewById(R.id.cb_network)).isChecked();
        activity.config.shareEnabled = ((CheckBox)activity.findViewById(R.id.cb_share)).isChecked();
        activity.config.debugEnabled = ((CheckBox)activity.findViewById(R.id.cb_debug)).isChecked();
        activity.config.cheatsEnabled = ((CheckBox)activity.findViewById(R.id.cb_cheats)).isChecked();
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The config object must be Java-serializable; otherwise writeObject throws
            // NotSerializableException, which is an IOException, and the catch below leaves the
            // stored preference as it was.
            new ObjectOutputStream(stream).writeObject(activity.config);
            // Base64 turns the binary stream into text because SharedPreferences has no byte-array
            // value type.
            final String encoded = Base64Codec.encodeToString(stream.toByteArray());
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getContext()).edit();
            editor.putString("__custom_config__", encoded);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        } catch (IOException e) {
            // On failure only the stack trace is printed; the in-memory config already holds the
            // widget values even though nothing was persisted.
            e.printStackTrace();
        }
    }

    /**
     * Builds the four page-slide animations once; RELATIVE_TO_SELF means each offset is relative to
     * the view's own width, so -1.0 and 1.0 are a full page off-screen.
     */
    public ConfigActivity(Context context) {
        super(context);
        // The outgoing page moves from its place to one width left while slideInRight brings the
        // next page in from one width right; the other pair mirrors this.
        this.slideOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideOutLeft.setDuration(300);
        this.slideInRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideInRight.setDuration(300);
        this.slideOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideOutRight.setDuration(300);
        this.slideInLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideInLeft.setDuration(300);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this
           .addContentView(this.getLayoutInflater().inflate(R.layout.config_dialog, null));
        this.setTitle(R.string.config_title);
        this.hideButton();
        final ViewFlipper tutorial_flipper = (ViewFlipper)this.findViewById(R.id.tutorial_flipper);
        final Button tutorial_button_previous = (Button)this.findViewById(R.id.tutorial_button_previous);
        final Button tutorial_button_next = (Button)this.findViewById(R.id.tutorial_button_next);
        final ImageView tutorial_image = (ImageView)this.findViewById(R.id.tutorial_image);
        // Puts the tutorial on its first page: previous disabled, the next button given its label,
        // and the first drawing shown.
        tutorial_button_previous.setEnabled(false);
        tutorial_button_next.setText(R.string.tutorial_next);
        tutorial_image.setImageResource(R.drawable.tuto1_drawing);
        // Both listeners get this dialog and the same flipper, buttons and image, so either can
        // change state that the other one reads.
        tutorial_button_previous.setOnClickListener(new TutorialPreviousListener(this, tutorial_flipper, tutorial_button_previous,
                                                                                 tutorial_image, tutorial_button_next));
        tutorial_button_next.setOnClickListener(new TutorialClickListener(this, tutorial_flipper, tutorial_image, tutorial_button_next,
                                                                          tutorial_button_previous));
    }

    @Override
    protected final void onStart() {
        super.onStart();
        final ViewFlipper tutorial_flipper = (ViewFlipper)this.findViewById(R.id.tutorial_flipper);
        final Button tutorial_button_previous = (Button)this.findViewById(R.id.tutorial_button_previous);
        final Button tutorial_button_next = (Button)this.findViewById(R.id.tutorial_button_next);
        final ImageView tutorial_image = (ImageView)this.findViewById(R.id.tutorial_image);
        // Rewinds the tutorial on every show, because the dialog's views persist between shows and
        // would otherwise reopen on the last page viewed.
        tutorial_button_previous.setEnabled(false);
        tutorial_button_next.setText(R.string.tutorial_next);
        tutorial_image.setImageResource(R.drawable.tuto1_drawing);
        // The animations are cleared before setDisplayedChild so the jump back to page 0 happens
        // without a slide.
        tutorial_flipper.setInAnimation(null);
        tutorial_flipper.setOutAnimation(null);
        tutorial_flipper.setDisplayedChild(0);
        // Reloaded on every show, so the form reflects the stored settings and any unsaved edits
        // from an earlier showing are dropped.
        this.config = GameConfig.load(this.getContext());
        final RadioGroup gameplay_speed_limit = (RadioGroup)this.findViewById(R.id.speed_limit_group);
        // Any stored limit other than 100, 67 or 50 is shown as 100, the same default that
        // saveSettings writes back.
        gameplay_speed_limit.check(100 == this.config.speedLimit? R.id.speed_limit_100 :
                                   67 == this.config.speedLimit? R.id.speed_limit_67 :
                                   50 == this.config.speedLimit ? R.id.speed_limit_50 :
                                   R.id.speed_limit_100);
        ((CheckBox)this.findViewById(R.id.cb_sound)).setChecked(this.config.soundEnabled);
        ((CheckBox)this.findViewById(R.id.cb_music)).setChecked(this.config.musicEnabled);
        ((CheckBox)this.findViewById(R.id.cb_vibration)).setChecked(this.config.vibrationEnabled);
        ((CheckBox)this.findViewById(R.id.cb_achievements)).setChecked(this.config.achievementsEnabled);
        ((CheckBox)this.findViewById(R.id.cb_tutorial_shown)).setChecked(this.config.tutorialShown);
        ((CheckBox)this.findViewById(R.id.cb_hints)).setChecked(this.config.hintsEnabled);
        ((CheckBox)this.findViewById(R.id.cb_replay)).setChecked(this.config.replayEnabled);
        ((CheckBox)this.findViewById(R.id.cb_network)).setChecked(this.config.networkEnabled);
        ((CheckBox)this.findViewById(R.id.cb_share)).setChecked(this.config.shareEnabled);
        ((CheckBox)this.findViewById(R.id.cb_debug)).setChecked(this.config.debugEnabled);
        ((CheckBox)this.findViewById(R.id.cb_cheats)).setChecked(this.config.cheatsEnabled);
    }
}
