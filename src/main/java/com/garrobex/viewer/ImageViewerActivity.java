/*
 * Hosts the image viewer screen. It gets or creates an ImageAttachmentViewModel whose LiveData
 * supplies the ImageTarget presenter, sets up the toolbar, title, progress bar and ImageViewer,
 * and implements the view interface the presenter calls. onStart links the presenter and viewer to
 * the activity and onStop unlinks them. Fullscreen is driven by system UI visibility flags:
 * startLoad enters immersive fullscreen, cancelLoad returns to layout-only fullscreen, and the
 * viewer's listener toggles the app bar and background colour in response. Menu items and double
 * taps choose fit modes through showViewType.
 */
package com.garrobex.viewer;

import org.apache.commons.lang3.StringUtils;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.lifecycle.NightModeCallback;
import app.viewmodel.PresenterViewModel;
import app.imageviewer.ActivityHolder;
import app.imageviewer.BackgroundColorListener;
import app.imageviewer.CancelClickListener;
import app.imageviewer.ImageTarget;
import app.imageviewer.ImageView2;
import app.imageviewer.ViewModelObserver;
import app.imageviewer.ViewRequestIntent;
import b.a.viewmodel.ImageAttachmentViewModel;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Objects;

/**
 * Main UI and view controller for the image viewer.
 */
public class ImageViewerActivity extends LockableActivity implements ImageView2 {

    /**
     * Load-failure dialog with a single close button; the AlertDialog is built non-cancelable and
     * ignores outside touches.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ImageTarget presenter;

        @Override
        public Dialog onCreateDialog(Bundle savedState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.libviewer_cannot_load_image);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.libviewer_close, new CancelClickListener(this));

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // presenter is null between the activity's onDestroy and the next onStart, and then
            // cancelling does nothing.
            if (presenter != null) {
                presenter.view.cancel();
            }
        }
    }

    public TextView titleView;
    public ImageViewer imageViewer;
    public ErrorDialogFragment errorDialog;
    public ProgressBar loadingProgress;
    public ImageTarget presenter;
    public AppBarLayout appBar;
    public FrameLayout rootLayout;
    public Toolbar toolbar;
    /**
     * Kept from onPreCreate until the first onStart reads the fullscreen flag, then cleared so
     * later starts do not read it again.
     */
    public Bundle savedState;

    /**
     * Perform initial UI setup.
     */
    @Override
    public void onPreCreate(final Bundle savedInstanceState) {
        // lockController is inherited; night mode is applied before the layout is inflated.
        NightModeCallback nightModeCallback = this.lockController;
        if (nightModeCallback != null) {
            nightModeCallback.applyNightMode(savedInstanceState);
        }
        setContentView(R.layout.libviewer_image_viewer_activity);
        // The factory wraps the launching intent; its presenter goes into a new view model only if
        // the store has none under the key.
        PresenterViewModel factory = new PresenterViewModel<>(new ViewRequestIntent(getIntent()));

        // Reuse the view model kept in the store under the default key, or create and store a new one.
        ViewModelStore viewModelStore = getViewModelStore();
        String canonicalName = ImageAttachmentViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Same key format that ViewModelProvider uses by default for a class, so configuration
        // changes return the stored instance.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        // A model replaced under the same key is cleared before being dropped.
        ViewModel viewModel = new ViewModelProvider(viewModelStore, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new ImageAttachmentViewModel<>(factory.presenter);
            }
        }).get(key, ImageAttachmentViewModel.class);

        ImageAttachmentViewModel attachmentViewModel = (ImageAttachmentViewModel) viewModel;
        // The observer receives later presenter values; getValue reads the current one right away,
        // and onStart dereferences it, so it must be non-null by then.
        attachmentViewModel.loadAttachment().observe(this, new ViewModelObserver(this));
        presenter =
            (ImageTarget) attachmentViewModel.loadAttachment().getValue();

        LayoutTransition lt = ((FrameLayout) findViewById(R.id.toolbar_container))
            .getLayoutTransition();

        // Toolbar appear and disappear transitions start at once and last 200 ms, the same length
        // as animateBackgroundColor.
        lt.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        lt.setStartDelay(LayoutTransition.APPEARING, 0);
        lt.setDuration(200);

        appBar = findViewById(R.id.title_bar_container);
        toolbar = findViewById(R.id.title_bar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        titleView = findViewById(R.id.title_view);
        rootLayout = findViewById(R.id.image_viewer_root);
        imageViewer = findViewById(R.id.image_viewer);
        loadingProgress = findViewById(R.id.image_loading_progress);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lays the content out behind the status and navigation bars without hiding them;
        // cancelLoad restores this same set.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);

        ActionBar acBar = getSupportActionBar();
        if (acBar != null) {
            acBar.setHomeAsUpIndicator(getDrawable(com.solmetro.utils.R.drawable.tasksnotesui_back_material));
        }

        this.savedState = savedInstanceState;
    }

    /**
     * True only when every flag that startLoad sets is present in the window's system UI
     * visibility.
     */
    @Override
    public boolean isLoadingImage() {
        int uiFlags = imageViewer.getWindowSystemUiVisibility();
        int fullscreenFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                              | View.SYSTEM_UI_FLAG_IMMERSIVE;
        return (uiFlags & fullscreenFlags) == fullscreenFlags;
    }

    /**
     * Hides the status and navigation bars in immersive mode, so a swipe brings them back; the
     * viewer sees FULLSCREEN set and hides the app bar.
     */
    @Override
    public void startLoad() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Drops FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE but keeps the stable layout flags, so the
     * content does not shift when the bars return.
     */
    @Override
    public void cancelLoad() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * ofArgb interpolates each colour channel; every frame is handed to a BackgroundColorListener
     * for this activity.
     */
    public final void animateBackgroundColor(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofArgb(from, to).setDuration(200);
        animator.addUpdateListener(new BackgroundColorListener(this));
        animator.start();
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public int getCurrentPage() {
        return imageViewer.getViewType();
    }

    /**
     * Reports whether the image is smaller than the view on both axes; onDoubleTap uses it to
     * choose actual size over fit screen when leaving manual zoom.
     */
    @Override
    public boolean hasImage() {
        return imageViewer.scaleLimits.realSizeSmallerThanView;
    }

    @Override
    public void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void setBitmap(Bitmap image) {
        imageViewer.setImageBitmap(image);
    }

    /**
     * Forwarded to the viewer, which ignores a repeat of the current type or an index outside
     * 0..4.
     */
    @Override
    public void showViewType(int index) {
        imageViewer.animateToViewType(index);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * The fixed tag lets onStart find the fragment again after the activity is recreated.
     */
    @Override
    public void showError(String message) {
        errorDialog = new ErrorDialogFragment();
        errorDialog.presenter = presenter;
        errorDialog.show(getSupportFragmentManager(), "ERROR_DIALOG_TAG");
    }

    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlinks the dialog so a fragment outliving this instance holds no presenter; the next
        // onStart relinks it.
        if (errorDialog != null) {
            errorDialog.presenter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replays the presenter's cached state: a ready bitmap is shown, otherwise the spinner
        // unless the load has already failed.
        presenter.view = this;

        Bitmap image = presenter.image;
        if (image != null) {
            this.setBitmap(image);
        } else if (!presenter.failed) {
            this.showLoading();
        }

        if (StringUtils.isNotEmpty(presenter.title)) {
            this.setTitleText(presenter.title);
        }

        imageViewer.presenter = presenter;

        imageViewer.setWindowSystemUiVisibilityChangedListener(new ActivityHolder(this));

        // If the saved state recorded the full immersive flag set, reloadImage is called, the same
        // call a single tap makes; the bundle is read only once.
        if (savedState != null) {
            if (savedState.getBoolean("FULLSCREEN_STATE_KEY")) {
                presenter.reloadImage();
            }
            savedState = null;
        }

        errorDialog =
            (ErrorDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ERROR_DIALOG_TAG");

        if (errorDialog != null) {
            errorDialog.presenter = presenter;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same full-flag test as isLoadingImage; only the complete immersive set counts as
        // fullscreen.
        boolean fullscreen = (imageViewer.getWindowSystemUiVisibility()
                              & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_IMMERSIVE))
                             == (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_IMMERSIVE);

        outState.putBoolean("FULLSCREEN_STATE_KEY", fullscreen);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reverses onStart's links so that neither the presenter nor the viewer's UI listener
        // calls into a stopped activity.
        imageViewer.setWindowSystemUiVisibilityChangedListener(null);
        presenter.view = null;
        imageViewer.presenter = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Throws if onPreCreate did not obtain a presenter.
        Objects.requireNonNull(presenter);
        getMenuInflater().inflate(R.menu.libviewer_image_viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow acts like back; the fit items map to view types 0 to 3 through the
        // presenter's view, which is this activity while it is started.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_fit_screen) {
            this.presenter.view.showViewType(0);
            return true;
        } else if (id == R.id.menu_fit_width) {
            this.presenter.view.showViewType(1);
            return true;
        } else if (id == R.id.menu_fit_height) {
            this.presenter.view.showViewType(2);
            return true;
        } else if (id == R.id.menu_actual_size) {
            this.presenter.view.showViewType(3);
            return true;
        }

        return false;
    }

}
