/*
 * Adds sound preview to the single-choice list: entries are built during construction, choosing an
 * item plays its URI through one MediaPlayer held in mediaPlayer, and dismissing the dialog
 * releases that player. Each new preview first stops and frees the previous one.
 */
package com.garrobex.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * List preference + previewing the ringtones.
 */
public abstract class RingtonePreference extends SoundSettingsListPreference {
    public abstract void buildEntries();

    public MediaPlayer mediaPlayer;

    public RingtonePreference(Context context) {
        this(context, null);
    }

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the parent constructor has set context and clickMeansOk, but before any
        // subclass field initializers.
        this.buildEntries();
    }

    @Override
    public void playPreview(int which) {
        releasePlayer();
        String uri = this.getEntryValues()[which].toString();
        // The silent entry has an empty value, so choosing it only stops the previous preview.
        if (!TextUtils.isEmpty(uri)) {
            Uri sound = Uri.parse(uri);
            releasePlayer();
            // MediaPlayer.create returns null when the source cannot be prepared, and then nothing
            // plays.
            mediaPlayer = MediaPlayer.create(context, sound);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.releasePlayer();
        this.dialog = null;
    }
}
