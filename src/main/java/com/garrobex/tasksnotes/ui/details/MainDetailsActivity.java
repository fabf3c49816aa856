/*
 * Base editor activity for tasks and notes that also runs an add-attachment flow built to survive
 * recreation of the activity. A file or camera result arrives in onActivityResult.
 * processIntentAsync then collects it off the main thread and passes the result to
 * RestrictedResizeConsumer. resumeAttachmentFlow and handleAttachments hand the collected URIs to
 * the attachment list. The flow's progress is kept in attachmentHolder, pendingIntent, lastResize
 * and pendingUris. These are saved in onSaveInstanceState, read back in onPreCreate, and replayed
 * in onResumeFragments and onStart. Static ServiceLocator flags mark whether an add is in
 * progress, and the key-value store lives in a retained fragment reached through valuesHolder.
 */
package com.garrobex.tasksnotes.ui.details;

import kotlin.collections.CollectionsKt;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import androidx.fragment.app.FragmentTransaction;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.attachment4.AttachmentFiles;
import app.attachment4.ResizeResult;
import app.attachment4.ResizeState;
import app.attachment4.SizeCategory;
import app.attachment4.UploadConfig;
import app.attachment.policy.AttachmentPolicyRules;
import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyReader.AttachmentPolicy;
import app.dialog.items.ItemPickerDialog;
import app.dialog.items.ListDialogItem;
import app.dialog.items.MessageDialogFragment;
import app.dialog.items.PermissionDialogFragment;
import app.settings.about.KeyboardAwareTarget;
import app.settings.about.KeyboardVisibilityListener;
import app.notes.list.AppHelpers;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.attachment.list.AttachFromUriTask;
import app.attachment.details.ActivityRef;
import app.ui.tasksnotes.core.details.AttachFileAction;
import app.attachment.details.AttachmentCollectTask;
import app.attachment.details.AttachmentHolderHandler;
import app.attachment.details.CameraPermissionAction;
import app.attachment.details.ClearResizeAction;
import app.attachment.details.FragmentHolder;
import app.attachment.details.KeyValueStore;
import app.attachment.details.LargeResizeAction;
import app.attachment.details.LinkHelper;
import app.attachment.details.LinkOpener;
import app.attachment.details.MediumResizeAction;
import app.attachment.details.RestrictedResizeConsumer;
import app.attachment.details.SmallResizeAction;
import app.ui.tasksnotes.core.details.loaders.AttachmentLoader;
import app.ui.tasksnotes.core.details.loaders.AttachmentObserver;
import app.ui.tasksnotes.core.details.loaders.DetailsPresenter;
import app.ui.tasksnotes.core.details.loaders.EntityLoader;
import app.ui.tasksnotes.core.details.loaders.EntityObserver;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;
import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;
import com.garrobex.repository.ExchangeEntity;
import com.garrobex.securecamera.SecureCameraActivity;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.solmetro.sync.attachment.AddAttachmentHolder;
import com.solmetro.sync.attachment.AttachmentCollector;

import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import app.analytics.AppUtils;

/**
 * Base details activity for both Tasks and Notes.
 */
public abstract class MainDetailsActivity<EE extends ExchangeEntity>
		extends SimpleContentEditorActivity implements KeyValueStore
{

    /**
     * Registered as application lifecycle callbacks in onPreCreate and unregistered in onDestroy;
     * startActivity also uses it to post link openings.
     */
    public LinkHelper lifecycleCallbacks;
    /**
     * Holds a weak reference to the retained fragment whose extras map backs getValue and
     * putValue.
     */
    public FragmentHolder valuesHolder;

	public static final String TAG = MainDetailsActivity.class.getSimpleName();

	private static final String KEY_LAST_RESIZE = "lastResize";
	private static final String KEY_HOLDER_DATA = "holderData";
	private static final String PENDING_INTENT_KEY = "IntentKey";
	private static final String KEY_ATTACHMENTS_LIST = "toBeAdded";
	private static final String KEY_NEW_ID = "new_id";
    private static final String KEY_USED_ID = "keyboardVisibility";

	/**
	 * URIs the attachment list had not yet added when state was saved; onStart replays them.
	 */
	public ArrayList<Uri> pendingUris;
	/**
	 * The result intent of the add currently running, kept so that processIntentAsync can be rerun
	 * after recreation.
	 */
	public Intent pendingIntent;
	/**
	 * The resize choice most recently passed to resumeAttachmentFlow; onStart reuses it when
	 * replaying pendingUris.
	 */
	public SizeCategory lastResize;

	public AttachmentsListView attachmentsList;
	public DetailsPresenter<EE> attachmentsPresenter;

	/**
	 * Carries the current add step, collector type and collector; it is parceled into the saved
	 * state and posted to holderEvents.
	 */
	public AddAttachmentHolder attachmentHolder = new AddAttachmentHolder();

    /**
     * A fresh start gets the negated current time, so the value is negative (a clock of 1000 gives
     * -1000); after recreation the saved value is restored instead.
     */
    public long newId;

    public CompositeDisposable disposables = new CompositeDisposable();

	public AttachmentPolicyRules attachmentsPolicy = new AttachmentPolicyRules();

	/**
	 * Observed in onPreCreate by AttachmentHolderHandler; onResumeFragments posts the holder here
	 * to resume an interrupted step.
	 */
	public MutableLiveData<AddAttachmentHolder> holderEvents = new MutableLiveData<>();

    /**
     * Saved and restored so that onActivityResult can reopen the keyboard if it was showing before
     * another screen was launched.
     */
    public boolean keyboardVisible = false;

    public final DetailsConfig config;

    public static class DetailsConfig {
        public DetailsConfig(String namespace, String type, String valueKey,
                             int hintMessageId, int errorMessageId) {}
    }

    public MainDetailsActivity(int layoutId, int detailsFragmentId,
                               int contentFragmentId, int stringUriExtraId,
                               int rawUriExtraId, DetailsConfig config) {
        super(layoutId, detailsFragmentId, contentFragmentId, stringUriExtraId,
                rawUriExtraId);
        this.config = config;
    }

    /**
     * True for null, empty, or whitespace-only text, for example "  ".
     */
    public static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || TextUtils.getTrimmedLength(s) == 0;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);

        // Toolbar setup is skipped when the layout has no Toolbar with this id.
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
            toolbar.setTitle(null);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                Drawable ic = AppHelpers.getTintedDrawable(this,
                        R.drawable.ic_close_grey_24dp,
                        R.attr.colorCommonIcon);
                actionBar.setHomeAsUpIndicator(ic);
                actionBar.setHomeActionContentDescription(getString(R.string.cancel));
            }
        }

        // The LinkHelper receives the saved state. It is then registered with the Application, so
        // it must be unregistered in onDestroy.
        lifecycleCallbacks = new LinkHelper(this, savedInstanceState);
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        valuesHolder = new FragmentHolder();
        // Reuse the retained values fragment or add a new one
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change, the fragment manager already holds the tagged fragment, so
        // the existing extras are reused and not replaced.
        Fragment fragment = fragmentManager.findFragmentByTag("values_holder_fragment_tag");
        if (fragment != null) {
            valuesHolder.fragmentRef = new WeakReference<>(
                    (FragmentHolder.RetainedFragment) fragment);
        } else {
            FragmentHolder.RetainedFragment valuesFragment =
                    new FragmentHolder.RetainedFragment();
            valuesHolder.fragmentRef = new WeakReference<>(valuesFragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(valuesFragment, "values_holder_fragment_tag");
            transaction.commit();
        }

        // These static flags are shared across activity instances; a newly created instance starts
        // with no add in progress.
        ServiceLocator.newLaunchedState = false;
        ServiceLocator.attachmentAddInProgress = false;

        holderEvents.observe(this, new AttachmentHolderHandler(this));

        // Restores the add-attachment state. collectorEnabled is set only when there is a
        // collector or a pending intent, which is what lets onResumeFragments replay a step
        // exactly once.
        if (savedInstanceState != null) {
            lastResize = (SizeCategory) savedInstanceState.
                    getSerializable(KEY_LAST_RESIZE);
            attachmentHolder = savedInstanceState
                    .getParcelable(KEY_HOLDER_DATA);
            pendingIntent = savedInstanceState.getParcelable(
                    PENDING_INTENT_KEY);
            if (attachmentHolder != null && (attachmentHolder.collector != null
                    || pendingIntent != null)) {
                attachmentHolder.collectorEnabled = true;
            }
            pendingUris = savedInstanceState.getParcelableArrayList(
                    KEY_ATTACHMENTS_LIST);
            keyboardVisible = savedInstanceState.getBoolean(KEY_USED_ID);
        }

        if (savedInstanceState != null) {
            newId = savedInstanceState.getLong(KEY_NEW_ID);
        } else {
            newId = System.currentTimeMillis() * -1;
        }

        KeyboardAwareTarget keyboardAwareTarget = new KeyboardAwareTarget() {};
        // Keyboard visibility is tracked through layout changes of the first child of the content
        // view, so setContentView must already have run.
        View activityRootView = ((ViewGroup)findViewById(
                android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(keyboardAwareTarget,
                        activityRootView));
    }

    /**
     * Prefills a new item from text shared through ACTION_SEND. If both body and subject are
     * blank, it returns null. Example: body "hi", subject null, type "text/html" gives body "hi"
     * and bodyType 2, with no subject key; any other type gives bodyType 1. Other actions use the
     * superclass values.
     */
    @Override
    public ContentValues getInitialValues(Intent intent) {

        //handle incoming Intent ACTION_SEND, when we start editor view
        if (Intent.ACTION_SEND.equals(intent.getAction())) {

            String body = intent.getStringExtra(Intent.EXTRA_TEXT);
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

            if (isBlank(body) && isBlank(subject)) return null;

            String type = intent.getType();

            ContentValues values = new ContentValues();
            if (subject != null) {
                values.put("subject", subject);
            }
            if (body != null) {
                values.put("body", body);
                values.put("bodyType", "text/html".equals(type)
                        ? 2
                        : 1);
            }

            return values;
        } else {

            return super.getInitialValues(intent);
        }
    }

	/**
	 * Drops the collector and pending intent, so that a later onResumeFragments or
	 * resumeAttachmentFlow finds nothing left to replay.
	 */
	public final void cleanUpResizeData() {
		AppLog.logErrorMessage(this, "AddAttachments", "cleanUpResizeData");
		attachmentHolder.collector = null;
		pendingIntent = null;
	}

	/**
	 * Builds the upload settings for a resize choice. The concrete activity must be a
	 * NoteDetailsActivity, because the cast supplies the item id.
	 */
	public final UploadConfig newAttachmentHandler(final SizeCategory resize) {
		return new UploadConfig(getStorageKey(),
				((NoteDetailsActivity) this).getNoteId(),
				attachmentsPolicy, resize);
	}

	/**
	 * Sorts the collected attachments into the collector's lists by the
	 * result of their size check.
	 *
	 * @param collector The collector.
	 */
	public final void sortAttachments(AttachmentCollector collector) {

		// Sort Attachments into lists for processing
		List<Uri> uriList = collector.getAttachmentUris();
		// Every URI is checked against the policy's maximum block size.
		int localSizeLimit = attachmentsPolicy.getMaxBlockSize();

		for (Uri uri : uriList) {
			int checkResult = AttachmentFiles.getResizeResult(
					getContentResolver(), uri, localSizeLimit,
					null).ordinal();
			String name;
			// The cases use the ordinal of the check result, and ordinals outside 0–3 change
			// nothing. Because of the guard in case 2, NOT_PERMITTED outranks TOO_LARGE in any
			// order. For example, URI A giving 2 and then URI B giving 1 leaves NOT_PERMITTED, and
			// B and then A leaves it unchanged.
			switch (checkResult) {
				case 0:
					name = collector.includedAttachments.get(uri);
					// A URI with no included name is recorded with an empty name, so the value
					// stored is never null.
					collector.failedAttachments.put(uri,
							name != null ? name : "");
					break;
				case 1:
					collector.setDialogType(
							ResizeResult.NOT_PERMITTED);
					break;
				case 2:
					if (collector.dialogType !=
							ResizeResult.NOT_PERMITTED) {
						collector.setDialogType(
								ResizeResult.TOO_LARGE);
					}
					break;
				case 3:
					name = collector.includedAttachments.get(uri);
					collector.skippedAttachments.put(uri,
							name != null ? name : "");

					// A URI in case 3 moves from included to skipped, so it is not added later.
					collector.includedAttachments.remove(uri);
					break;
			}
		}
	}

	/**
	 * Lists the attachment sources the policy allows, so the list may be empty. The file option
	 * needs photo access. The camera option needs the policy enabled and the photo-access setting
	 * to be exactly "cameraAndPhotoAccess".
	 */
	public List<ListDialogItem> buildSourceOptions() {

		ArrayList<ListDialogItem> result = new ArrayList<>();
		String photoAccess = ServiceLocator.get(AttachmentPolicy.class)
				.getPhotoAccess();
		boolean canAccessCamera = (attachmentsPolicy.isEnabled()
				&& Objects.equals(photoAccess, "cameraAndPhotoAccess"));
		if (attachmentsPolicy.canAccessPhotos()) {
			result.add(new ListDialogItem(
					R.string.tasksnotesui_attach_from_file,
					new AttachFileAction(this)));
		}

		if (canAccessCamera) {
			result.add(new ListDialogItem(
					R.string.tasksnotesui_attach_from_camera,
					new CameraPermissionAction(this)));
		}

		return result;
	}

	/**
	 * Always returns four options in a fixed order: one for the largest size, then medium, then
	 * small, then cancel. The first label reads "large" for NOT_PERMITTED and "actual" otherwise.
	 * The list comes from Arrays.asList, so it cannot grow or shrink.
	 */
	public final List<ListDialogItem> buildResizeOptions(ResizeResult type) {

		int sizeLabel = (type == ResizeResult.NOT_PERMITTED)
				? R.string.image_size_large
				: R.string.image_size_actual;

		return Arrays.asList(
				new ListDialogItem(sizeLabel, new LargeResizeAction(this)),
				new ListDialogItem(R.string.image_size_medium,
						new MediumResizeAction(this)),
				new ListDialogItem(R.string.image_size_small,
						new SmallResizeAction(this)),
				new ListDialogItem(android.R.string.cancel,
						new ClearResizeAction(this)));
	}

	/**
	 * Marks the holder as HANDLING before any check, so a save during this step clears the
	 * in-progress flag.
	 */
	public final void handleAttachments(int collectorType,
								   AttachmentCollector collector,
								   SizeCategory resize) {
		attachmentHolder.addAttachmentStep = ResizeState.HANDLING;
		if (collector != null && !collector.getAttachmentUris()
				.isEmpty()) {
			// For type 1, all collected URIs are added. For type 2, only the first is added,
			// through a single AttachFromUriTask. Any other type adds nothing but still clears the
			// resize data.
			switch (collectorType) {
				case 1:
					attachmentsList.addUris(collector.getAttachmentUris(),
							newAttachmentHandler(resize));
					break;
				case 2:
					if (collector.hasAttachments()) {
						attachmentsList.subscribe(
								Observable.fromCallable(new AttachFromUriTask(
										attachmentsList,
										(Uri) collector.getAttachmentUris().get(0),
										newAttachmentHandler(resize))));
					}
					break;
			}
			cleanUpResizeData();
		} else {
			ServiceLocator.attachmentAddInProgress = false;
		}
	}

	/**
	 * Continues the add attachment operation from specified {@code resize}
	 *
	 * @param resize  The Actual resize operation.
	 */
	public final void resumeAttachmentFlow(SizeCategory resize) {

		// A non-null resize continues with that size and is remembered in lastResize.
		if (resize != null) {
			lastResize = resize;
			handleAttachments(attachmentHolder.collectorType,
					attachmentHolder.collector, resize);
		} else {
			// A null resize reprocesses only the failed attachments: the failed map becomes the
			// included map, and no resize is applied. If nothing failed, the flow ends and its
			// data is cleared.
			AttachmentCollector collector = attachmentHolder.collector;
			if (collector != null && !collector.failedAttachments.isEmpty()) {
				collector.includedAttachments = collector.failedAttachments;
				handleAttachments(attachmentHolder.collectorType, collector,
						null);
			} else {
				ServiceLocator.attachmentAddInProgress = false;
				cleanUpResizeData();
			}
		}
	}

	public final void showCameraDeniedDialog() {

		// The positive button opens the target given by ActivityRef. onResumeFragments attaches a
		// new ActivityRef to a recreated dialog.
		ActivityRef settingsAction = new ActivityRef(this);
		PermissionDialogFragment dialog = new PermissionDialogFragment();
		dialog.titleResId = R.string.tasksnotesui_camera_denied;
		dialog.messageResId = R.string.tasksnotesui_camera_denied_message;
		dialog.positiveButtonResId = R.string.tasksnotesui_settings_title;
		dialog.positiveClickListener = settingsAction;
		dialog.show(getSupportFragmentManager(), "PERMISSION_DIALOG_TAG");
	}

	public final void showNotPermittedDialog(final AttachmentCollector collector) {
		String dialogTitle = getString(R.string.attachment_not_permitted_title_extension);
		// Joins the names of every skipped attachment with ", ", with no limit; the -1 disables
		// truncation.
		String dialogMessage = String.format(getString(R.string.attachment_not_not_permitted_size_summary),
				CollectionsKt.joinToString(collector.skippedAttachments.
						values(), ", ", "",
						"", -1, "...", null));

		MessageDialogFragment dialog = new MessageDialogFragment();
		dialog.title = dialogTitle;
		dialog.message = dialogMessage;
		// The message text doubles as the fragment tag.
		dialog.show(getSupportFragmentManager(), dialog.message);
	}

	public final void launchCamera() {

		PackageManager pm = getPackageManager();
		// Without any camera, nothing starts. Request code 2 comes back as collector type 2, which
		// adds a single URI.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			Intent intent = new Intent(this, SecureCameraActivity.class);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Starts asynchronous add attachment operation.
	 *
	 * @param collectorType  The collector type,
	 *                       when accomplished it will be set to
	 *                       the result for
	 *                       {@link #handleAttachments(int,
	 *                       AttachmentCollector, SizeCategory)}
	 * @param intent         The intent with the attachments.
	 */
	public final void processIntentAsync(final int collectorType,
									  Intent intent) {
		// The collection runs on the io scheduler, and its result is delivered on the main thread.
		// The subscription goes into disposables, which onDestroy clears.
		AttachmentCollectTask task =
				new AttachmentCollectTask(this, collectorType, intent);
		Observable collectTask = Observable.fromCallable(task);

		disposables.add(collectTask
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RestrictedResizeConsumer(this)
				));
	}

	@Override
	public void onActivityResult(final int requestCode,
								 final int resultCode, final Intent data) {

        // Only successful results with data start an add. The request code becomes the collector
        // type, and the intent is kept so the step can be replayed after recreation.
        if (resultCode == RESULT_OK && data != null) {

            attachmentHolder.addAttachmentStep = ResizeState.INITIALIZED;
            attachmentHolder.collectorType = requestCode;

            pendingIntent = data;

            ServiceLocator.attachmentAddInProgress = true;

            processIntentAsync(requestCode, data);
        }

        // Runs for every result, including cancelled ones, and so does the delegate call below.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && keyboardVisible) {
            AppUtils.showKeyboard(getApplicationContext(), currentFocus);
        }

        delegate.handleActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onDestroy() {

        FragmentHolder valuesHolder = this.valuesHolder;
        if (valuesHolder != null) {
            // The retained extras are cleared only when the activity is really finishing; on a
            // configuration change they survive for the next instance.
            if (isFinishing()) {
                WeakReference<FragmentHolder.RetainedFragment> fragmentRef =
                        valuesHolder.fragmentRef;
                if (fragmentRef != null) {
                    FragmentHolder.RetainedFragment valuesFragment = fragmentRef.get();
                    if (valuesFragment != null) {
                        valuesFragment.extras.clear();
                        valuesHolder.fragmentRef = null;
                    }
                }
            }
        }

        getApplication().unregisterActivityLifecycleCallbacks(
                lifecycleCallbacks);

		if (attachmentsList != null) {
			attachmentsList.release();
		}
		if (disposables != null)
			disposables.clear();
		// Signals through the shared static flag that this instance has gone.
		ServiceLocator.newLaunchedState = true;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		AttachmentSubscriptionManager subscriptions = attachmentsList.subscriptionManager;
		// A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
		// installed for subscriptions made after resuming.
		subscriptions.disposables.dispose();
		subscriptions.disposables = new CompositeDisposable();
		// Both loaders stop here and are restarted in onResume for existing items.
		attachmentsPresenter.entityLoader.stop();
		attachmentsPresenter.attachmentLoader.stop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		// Request code 1 is the camera permission. When the permission is denied and the system
		// offers no rationale, a dialog pointing to settings is shown instead.
		if (requestCode == 1) {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} else {
				if (!shouldShowRequestPermissionRationale(
						Manifest.permission.CAMERA)) {
					showCameraDeniedDialog();
				}
			}
		}
	}

	@Override
	public void onResume() {

		delegate.handleResume();

		AttachmentSubscriptionManager subscriptions = attachmentsList.subscriptionManager;
		// Re-subscribes each tracked attachment whose subscription was disposed in onPause.
		for (AttachmentState state : subscriptions.attachments) {
			subscriptions.restoreAttachment(state);
		}

		DetailsPresenter<EE> presenter = attachmentsPresenter;
		NoteDetailsActivity activity = (NoteDetailsActivity) this;
		// A new item has nothing stored yet, so the loaders start only for existing items. Both
		// are queried with the same note id.
		if (!activity.editorView.getContentEditor().isNewItem()) {
			long noteId = activity.getNoteId();
			presenter.entityLoader.start(new EntityObserver(presenter),
					new EntityLoader.Query(noteId));
			presenter.attachmentLoader.start(new AttachmentObserver(presenter),
					new AttachmentLoader.Query(activity.getNoteId()));
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		AttachmentCollector collector = attachmentHolder.collector;
		// Recreated picker and permission dialogs get their items and listener again from the
		// current state, because these are fields set in code.
		if (collector != null && collector.dialogType != ResizeResult.NONE) {
			ItemPickerDialog resizeDialog
					= (ItemPickerDialog) getSupportFragmentManager().findFragmentByTag(
					"ATTACHMENT_RESIZE_DIALOG_TAG");
			if (resizeDialog != null) {
				resizeDialog.items = buildResizeOptions(collector.dialogType);
			}
		}

		ItemPickerDialog sourceDialog
				= (ItemPickerDialog) getSupportFragmentManager().findFragmentByTag(
				"ATTACHMENT_SOURCE_DIALOG_TAG");
		if (sourceDialog != null) {
			sourceDialog.items =
                    buildSourceOptions();
		}

		PermissionDialogFragment permissionDialog
				= (PermissionDialogFragment) getSupportFragmentManager().findFragmentByTag(
				"PERMISSION_DIALOG_TAG");
		if (permissionDialog != null) {
			permissionDialog.positiveClickListener = new ActivityRef(this);
		}

		final ResizeState step = attachmentHolder.addAttachmentStep;
		// The replay happens at most once, because collectorEnabled is cleared at once. The step
		// ordinal selects what to redo: 0 reruns collection from the saved intent, 1 reposts the
		// holder to its handler, and 2 reposts it only when no resize dialog is showing.
		if (attachmentHolder.collectorEnabled && step != null) {
			AppLog.logErrorMessage(this, "AddAttachments", "restoreAddStep() " + step);
			attachmentHolder.collectorEnabled = false;
			switch (step.ordinal()) {
				case 0:
					if (pendingIntent != null
							&& attachmentHolder.collectorType != 0) {
						ServiceLocator.attachmentAddInProgress = true;
						processIntentAsync(attachmentHolder.collectorType,
                                pendingIntent);
					}
					break;
				case 1:
					if (attachmentHolder.collector != null
							&&
                            attachmentHolder.collectorType != 0) {

						ServiceLocator.attachmentAddInProgress = true;
						holderEvents.postValue(attachmentHolder);
					}
					break;
				case 2:

					ItemPickerDialog resizeDialog
							= (ItemPickerDialog)
							getSupportFragmentManager().findFragmentByTag(
							"ATTACHMENT_RESIZE_DIALOG_TAG");

					if (resizeDialog == null) {
						ServiceLocator.attachmentAddInProgress = true;
						holderEvents.postValue(attachmentHolder);
					}
                    break;
			}
        } else {
			AppLog.logErrorMessage(this, "AddAttachments",
					"State is not restored or no attachment data");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		AttachmentsListView attachmentsList = this.attachmentsList;
		boolean wasBusy = attachmentHolder.addAttachmentStep == ResizeState.HANDLING;
		// Running add tasks in the list are cancelled before saving. If the step was HANDLING, the
		// in-progress flag is cleared, because that work will not finish.
		if (!attachmentsList.disposables.isDisposed()) {
			AppLog.logErrorMessage(attachmentsList, "AddAttachments", "cleanUpAddTask()");
			attachmentsList.disposables.clear();
		}
		if (wasBusy) {
			ServiceLocator.attachmentAddInProgress = false;
		}

		outState.putSerializable(KEY_LAST_RESIZE, lastResize);
		outState.putParcelable(KEY_HOLDER_DATA, attachmentHolder);
		outState.putParcelable(PENDING_INTENT_KEY, pendingIntent);
		// URIs not yet added are saved so that onStart can resubmit them.
		pendingUris = this.attachmentsList.getUriToBeAdded();
		outState.putParcelableArrayList(KEY_ATTACHMENTS_LIST, pendingUris);
		outState.putLong(KEY_NEW_ID, newId);
		outState.putBoolean(KEY_USED_ID, keyboardVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resubmits restored pendingUris using the saved collector type and lastResize. As in
		// handleAttachments, type 1 adds all of them and type 2 adds only the first.
		if (pendingUris != null && !pendingUris.isEmpty()) {
			int collectorType = attachmentHolder.collectorType;
			List<Uri> uris = pendingUris;
			SizeCategory resize = lastResize;
			AppLog.logErrorMessage(this, "AddAttachments",
					"handleResumedAttachments " + uris.size());
			switch (collectorType) {
				case 1:
					attachmentsList.addUris(uris, newAttachmentHandler(resize));
					break;
				case 2:
					if (!uris.isEmpty()) {
						attachmentsList.subscribe(
								Observable.fromCallable(new AttachFromUriTask(
										attachmentsList,
										uris.get(0),
										newAttachmentHandler(resize))));
					}
					break;
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {

		if (intent != null) {
			// Any intent other than a chooser, user dictionary insert or dial, and without a
			// selector, is pinned to this app's package, so it can resolve only to this app's
			// components.
			boolean allowed =
					Intent.ACTION_CHOOSER.equals(intent.getAction()) ||
							Settings.ACTION_USER_DICTIONARY_INSERT.equals(
									intent.getAction()) ||
							Intent.ACTION_DIAL.equals(intent.getAction());
			if (!allowed && intent.getSelector() == null) {
				intent.setPackage(
                        getApplication().getPackageName());
			}
		}

        // A link of this app opened for viewing is posted again with the handled flag set
        LinkHelper lifecycleCallbacks = this.lifecycleCallbacks;
        if (lifecycleCallbacks != null) {
            boolean handled = false;
            boolean linkHandled = intent.getBooleanExtra(
                    "LinkHelper.LINK_HANDLED_KEY", false);
            String applicationId = intent.getStringExtra(
                    "com.android.browser.application_id");
            // Applies only to a VIEW intent that is not yet flagged and whose browser application
            // id equals this app's package. A copy with the flag set is posted, and the original
            // is not started; the flag stops the repost from being intercepted again.
            if (!linkHandled
                    && TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)
                    && TextUtils.equals(lifecycleCallbacks.activity
                            .getApplicationContext().getPackageName(),
                    applicationId)) {
                Intent handledIntent = new Intent(intent);
                handledIntent.putExtra("LinkHelper.LINK_HANDLED_KEY", true);
                lifecycleCallbacks.handler.post(
                        new LinkOpener(lifecycleCallbacks, handledIntent));
                handled = true;
            }
            if (handled) {
                return;
            }
        }
        super.startActivity(intent);
    }

    /**
     * Gets item specified by {@code key}.
     *
     * @param key The key in the storage.
     * @param <T> The type argument that can abstracts types.
     * @return An object at {@code key} position or null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(String key) {
        // Reads from the retained fragment's extras, so values survive configuration changes;
        // onDestroy clears them once the activity finishes.
        return (T) valuesHolder.fragmentRef.get().extras.get(key);
    }

    /**
     * Puts an item to storage specified by {@code key}.
     *
     * @param key   The storage key where we put the {@code value}
     * @param value The value to store.
     */
    @Override
    public void putValue(String key, Object value) {
        // Writes into the same retained extras map that getValue reads.
        valuesHolder.fragmentRef.get().extras.put(key, value);
    }

    /**
	 * Specifies the storage key passed to the attachment handler.
	 *
	 * @return The storage key.
	 */
	public abstract String getStorageKey();
}
