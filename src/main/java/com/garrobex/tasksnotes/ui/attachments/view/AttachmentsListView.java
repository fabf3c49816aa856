/*
 * A LinearLayout that lists the attachments of one parent item and drives their add, download and
 * upload state. init builds an AttachmentSubscriptionManager around this view, and several methods
 * reach the view again through manager.view. The manager's attachments list holds the current
 * items; its setters call notifyCountChanged, which updates the attachment bar and, on an initial
 * load, restores missing attachments. addUris maps each Uri on an IO thread and delivers results
 * on the main thread, and createAttachment resizes, stores and inserts each new entity. Upload
 * callbacks refresh rows and the id sets behind the cancel-all and download-all buttons.
 */
package com.garrobex.tasksnotes.ui.attachments.view;

import org.apache.commons.lang3.StringUtils;
import kotlin.collections.SetsKt;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentRowsSinceFilter;
import app.imageresize.ImageResizer;
import app.io.FileStorage;
import app.attachments.subscription.AttachmentIconMap;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.attachments.subscription.AttachmentViewCallbacks;
import app.attachments.subscription.AttachmentsHost;
import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentCountListener;
import app.attachment.list.ActionHandler;
import app.attachment.list.AddAttachmentConsumer;
import app.attachment.list.AddAttachmentsComplete;
import app.attachment.list.AttachmentDeleteDialog;
import app.attachment.list.AddAttachmentsErrorHandler;
import app.attachment.list.AttachmentListHost;
import app.attachment.list.OpenAttachmentConsumer;
import app.attachment.list.DownloadLocationPredicate;
import app.attachment.list.AttachmentsStateListener;
import app.attachment.list.CountListener;
import app.attachment.list.DownloadIds;
import app.attachment.list.DownloadStateListener;
import app.attachment.list.GetMissingAttachments;
import app.attachment.list.AddedAttachmentsConsumer;
import app.attachment.list.AttachUriFunction;
import app.attachment2.AttachmentOpener;
import app.attachment4.AttachmentData;
import app.attachment4.SizeCategory;
import app.attachment4.UploadConfig;
import app.attachment.download.error.InsufficientSpaceException;
import ews.sync.UploadStatus;
import ews.sync.UploadStatusListener;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.sync.syncadapter.UploadStatusTracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.NoWhenBranchMatchedException;

public class AttachmentsListView 
  extends LinearLayout 
  implements AttachmentsHost,
             AttachmentSubscriptionManager.ManagerObserver,
             UploadStatusListener
{
	
	 public interface Marker {}
 
     public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
    
    public AppConstants.AppType appType;

    /**
     * Created in init with this view passed in; methods such as onStatusChanged and resetDownload
     * cast manager.view back to AttachmentsListView.
     */
    public AttachmentSubscriptionManager subscriptionManager;

    public LayoutInflater inflater;

    /**
     * notifyCountChanged casts this to AttachmentCountListener, so any other implementation throws
     * ClassCastException once the count changes.
     */
    public CountListener countListener;

    /**
     * updateEmptyState casts this to AttachmentsStateListener; null turns button updates off.
     */
    public ActionHandler stateListener;

    /**
     * Disposed in release if still live.
     */
    public Disposable disposable;

    public AttachmentBarController.DeleteListener deleteListener;

    public AttachmentBarController.AddListener addListener;    

    public AttachmentBarController.LoadingListener loadingListener;

    /**
     * Its completedIds and pendingIds sets decide which of the cancel-all and download-all buttons
     * updateEmptyState shows.
     */
    public DownloadIds multiDownloadableList;    

    public FragmentManager fragmentManager;

    /**
     * Looked up by tag in init, so a dialog restored by the fragment manager is picked up again.
     */
    public AttachmentDeleteDialog confirmDialog;

    /**
     * Holds the subscription openAttachment uses to wait for a download location; a new call
     * disposes the previous one first.
     */
    public Disposable deleteDisposable;

    public UploadStatusTracker uploadStatusTracker;

    public final AttachmentIconMap attachmentList = new AttachmentIconMap(); 

    // Views of the shown attachments
    public Map<AttachmentInfo, AttachmentViewCallbacks> attachmentViews = new ConcurrentHashMap<AttachmentInfo, AttachmentViewCallbacks>();

    /**
     * Last count passed to the count listener; notifyCountChanged acts only when the manager's
     * size differs from it.
     */
    public int attachmentsCount = 0;

    public boolean deletingAllowed = true;        

    public final CompositeDisposable disposables = new CompositeDisposable();

    public boolean listenerRegistered = false;

    // Uris whose attachments are being added
    public final List<Uri> urisToBeAdded = new LinkedList<Uri>();
    
    public AttachmentsListView 
      (
        final Context context, 
        final AttributeSet attrs
      ) 
    {
       super 
         ( 
           context, 
           attrs
         );
       
       // Both constructors call init, so the manager and id sets exist before any setter runs.
       init();
    }    

    @Override
    public void onStatusChanged 
       ( 
         Map
            <
              Long,
              ? extends UploadStatus
            > byIds 
       )
    {
           // For each id the manager's state is looked up and unknown ids are skipped. The row,
           // found by an AttachmentInfo built from the entity, shows the new status. For a
           // non-inline attachment the row id leaves both the completed and pending sets, and the
           // buttons refresh once per known id.
           for ( Long id : byIds.keySet() ) {
                 AttachmentSubscriptionManager manager = this.subscriptionManager;
                 
                 UploadStatus uploadStatus = 
                                 byIds.get(id);
                 
                 AttachmentState state = 
                                 manager.findAttachment(id);
                 
                 if ( state == null) {
                    continue;
                 }
                 
                 AppLog.logError
                   ( 
                     "AttachmentSubscriptionManager", 
                     "onUploadStatusChanged " + state.entity.name + " status " + uploadStatus
                   );
                 
                 AttachmentsListView listView = 
                            (AttachmentsListView) manager.view;
                 
                 AttachmentViewCallbacks view = 
                       listView.attachmentViews
                          .get
                             ( 
                                new AttachmentInfo
                                      ( 
                                        state.entity
                                      ) 
                             );
                 
                 if ( view != null ) 
                 {          
                    DownloadIds downloadIds = listView.multiDownloadableList;
                    SetsKt.hashSetOf(new String[]{"text/html"});
                    view.showUploadState
                             ( 
                               state.entity, 
                               uploadStatus
                             );
                    AttachmentEntity entity = state.entity;
                    // Inline attachments are not tracked in the download id sets, so they are left
                    // alone.
                    if ( !entity.inline ) {
                        long attachmentId = entity.rowId;
                        downloadIds.removeCompleted(attachmentId);
                        downloadIds.removePending(attachmentId);
                    }
                 }
                 
                 listView.updateEmptyState();
         }
    }    

    public void addUris 
       ( 
         List<Uri> uriList, 
         UploadConfig config )
    {  
        // Set before the work starts so restoreMissingAttachments stays blocked while attachments
        // are being added.
        ServiceLocator.attachmentAddInProgress = true;
        AppLog.logErrorMessage(this, "AddAttachments", "addUrisToBeAdded");
       
        synchronized ( urisToBeAdded )
        {
        	// The list is replaced, not appended to, so it holds only the latest batch;
        	// getUriToBeAdded returns a copy of it.
        	urisToBeAdded.clear();
        	urisToBeAdded.addAll(uriList);
        }
        
		// Each Uri is mapped to an attachment by AttachUriFunction and delivered through
		// subscribe.
		subscribe
		  ( 
             Observable.fromIterable(uriList)
                .map
                  (
                     new AttachUriFunction
                       ( 
                         this, 
                         config 
                       )
                  )
		  );
    }
    
    public void cleanAddedList() 
    {      	
    	AppLog.logErrorMessage(this, "AddAttachments", "cleanAddedList()");
    	
    	synchronized ( urisToBeAdded ) {
    		urisToBeAdded.clear(); 
    	}    	
    }  

    private static final AtomicLong lastPlaceholderTime = new AtomicLong();

    /**
     * Returns the current time in milliseconds, raised to one past the last value handed out when
     * the clock has not moved on. The compare-and-set loop retries if another thread changed the
     * value in between. Example: two calls within millisecond 1000 give 1000 and then 1001, and a
     * third call at 1001 gives 1002.
     */
    private static long nextPlaceholderTime() {
        long now = System.currentTimeMillis();
        while ( true ) {
            long last = lastPlaceholderTime.get();
            long next = Math.max(now, last + 1);
            if ( lastPlaceholderTime.compareAndSet(last, next) ) {
                return next;
            }
        }
    }

    // Resizes images to the upload limit, saves the content and registers the new attachment
    public final AttachmentEntity createAttachment
       (
         AttachmentData attachment,
         UploadConfig config
       ) throws InsufficientSpaceException
    {
        int maxSize = config.limits.getMaxBlockSize();
        SizeCategory sizeCategory = config.sizeCategory;
        int size = attachment.getSize();
        double limit = maxSize * 0.8;
        // The target is cut only with a size category and a size above 1048576 or above 80% of the
        // block limit. A size within that 80% becomes the base, otherwise the block limit does;
        // ordinal 0 caps the base at the 80% mark, 1 halves it and 2 quarters it. Example with a
        // block limit of 4,000,000: size 2,000,000 gives 2,000,000 for ordinal 0 and 1,000,000 for
        // ordinal 1. Size 5,000,000 gives 3,200,000 for ordinal 0 and 1,000,000 for ordinal 2.
        // Without a cut, the original size is the target.
        if ( sizeCategory != null && ( size > 1048576 || size > limit ) ) {
            if ( !( limit < size ) ) {
                maxSize = size;
            }
            int category = sizeCategory.ordinal();
            if ( category != 0 ) {
                if ( category != 1 ) {
                    if ( category != 2 ) {
                        throw new NoWhenBranchMatchedException();
                    }
                    maxSize /= 4;
                } else {
                    maxSize /= 2;
                }
            } else if ( limit < maxSize ) {
                maxSize = (int) limit;
            }
            size = maxSize;
        }
        AppLog.logErrorMessage(attachment, AttachmentData.TAG,
                "Resize attachment with size " + attachment.getSize() + " to max size " + size);
        ImageResizer resizer = ImageResizer.INSTANCE;
        byte[] data = attachment.getData();
        int type = attachment.mimeType.ordinal();
        Bitmap.CompressFormat format;
        // The format follows the mime type's enum position: 14 gives WEBP, 8 to 10 JPEG, 11 PNG,
        // and any other a null format, which is passed to the resizer as is.
        if ( type != 14 ) {
            switch ( type ) {
                case 8:
                case 9:
                case 10:
                    format = Bitmap.CompressFormat.JPEG;
                    break;
                case 11:
                    format = Bitmap.CompressFormat.PNG;
                    break;
                default:
                    format = null;
                    break;
            }
        } else {
            format = Bitmap.CompressFormat.WEBP;
        }
        attachment.data = resizer.resize(data, size, format);
        // Checked after resizing but before anything is written, so missing space leaves no saved
        // file and no inserted entity.
        if ( !config.storage.hasFreeSpace() ) {
            throw new InsufficientSpaceException("Not enough space to save attachment");
        }
        // A null Uri leaves downloadLocation null, which openAttachment treats as not yet
        // downloaded.
        Uri uri = ServiceLocator.get(FileStorage.class).saveAttachment(attachment.getData(), attachment.name);
        String name = attachment.name;
        Integer attachmentSize = attachment.getSize();
        String mimeType = attachment.mimeType.getContentType();
        AppLog.logErrorMessage(config, "sync-attachments",
                "createAttachment " + uri + " \nparentServerId " + config.parentServerId + " \nparentLocalId " + config.parentLocalId
                + " \ncontent type " + mimeType + " \nname " + name + " \nsize " + attachmentSize);
        // This is a local placeholder id: a fixed prefix followed by the current time in
        // milliseconds, raised past the last value handed out so no two ids are equal.
        String serverId = "ATTACHED_SERVER_ID" + String.valueOf(nextPlaceholderTime());
        AttachmentEntity entity = new AttachmentEntity(serverId);
        entity.name = name;
        // A null size is stored as 0.
        entity.size = attachmentSize != null ? attachmentSize.intValue() : 0L;
        entity.contentType = mimeType;
        entity.downloadLocation = uri != null ? uri.toString() : null;
        entity.parentLocalId = config.parentLocalId;
        entity.parentServerId = config.parentServerId;
        entity.inline = false;
        entity.lastModifiedDate = System.currentTimeMillis();
        AttachmentSubscriptionManager manager = subscriptionManager;
        AppLog.logError("AttachmentSubscriptionManager", "addNewAttachment " + entity.name);
        // The entity is inserted through the manager's downloader before it is returned to the
        // caller.
        manager.downloader.insert(entity);
        return entity;
    }

    /**
     * This clears the stored location, drops the downloader's entry,
     * and then refreshes the row.
     */
    public void resetDownload ( AttachmentState state )
    {
        AttachmentSubscriptionManager manager = subscriptionManager;
        AttachmentEntity entity = state.entity;
        // With the location cleared, a later openAttachment takes the waiting path instead of
        // opening the file.
        entity.downloadLocation = null;
        manager.repository.isDownloading(new AttachmentInfo(entity));
        ((AttachmentsListView) manager.view).updateAttachmentView(state);
    }

    /**
     * Subscribes the manager, for this state, to the repository's retry stream for the same
     * attachment.
     */
    public void downloadAttachment ( AttachmentState state )
    {
        AttachmentSubscriptionManager manager = subscriptionManager;
        AttachmentInfo info = new AttachmentInfo(state.entity);
        manager.subscribe(state, manager.repository.retryDownload(info));
    }
    
    public final void init() {
       this.appType = AppConstants.appType;
       
       // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
       this.inflater = (LayoutInflater) 
                       this.getContext().getSystemService("layout_inflater");
           
       AttachmentDownloader attachmentDownloader = 
                    ServiceLocator.get(AttachmentDownloader.class);
           
	   AttachmentTable attachmentTable =  
                    ServiceLocator.get(AttachmentTable.class);
           
       // The manager is built before DownloadIds because DownloadIds takes it as its argument.
       AttachmentSubscriptionManager manager = this.subscriptionManager = new AttachmentSubscriptionManager
                    (attachmentDownloader, this, attachmentTable);
           
       this.multiDownloadableList = new DownloadIds
                    (manager);

       // The context must be an AppCompatActivity, or this cast throws ClassCastException during
       // construction.
       this.fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();

       AttachmentDeleteDialog dialog = (AttachmentDeleteDialog) this.fragmentManager
                 .findFragmentByTag("ATTACHMENT_DELETE_DIALOG_TAG");
       this.confirmDialog = dialog;

       // Reconnect a delete dialog restored by the fragment manager
       if ( dialog != null ) {
           dialog.listener = new AttachmentListHost(this);
       }
           
       uploadStatusTracker = 
                ServiceLocator.get(UploadStatusTracker.class);
    }
    
   /**
    * Builds a new list of entities in the manager's order, so callers can change it without
    * touching the manager.
    */
   public List<AttachmentEntity> getAttachmentEntities()
   {    	      
      ArrayList<AttachmentEntity> list = new ArrayList<AttachmentEntity>();
      
      for ( AttachmentState attachmentState : this.subscriptionManager.attachments )
      {          
    	  list.add(attachmentState.entity);
      }
      
      return list;
   }
   
   public int getAttachmentsCount()
   {
      return attachmentsCount;
   }
     
   /**
    * The copy is taken under the lock, so the caller can iterate it while other threads change the
    * original.
    */
   public ArrayList<Uri> getUriToBeAdded()
   {
    	AppLog.logErrorMessage(this, "AddAttachments", "getUriToBeAdded()");
    	
    	synchronized ( urisToBeAdded ){
            return new ArrayList<Uri>(urisToBeAdded);
    	}
   }
    
    /**
     * Any completed id shows cancel-all only. Otherwise download-all is shown, fully opaque when
     * pending ids exist and at alpha 0.5 when both sets are empty. Nothing happens without a state
     * listener.
     */
    public final void updateEmptyState() {
       ActionHandler baseListener = 
                     this.stateListener;
       
       if ( baseListener != null ) {
           boolean completed = 
               !this.multiDownloadableList
                  .completedIds
                  .isEmpty();
           
           boolean pending = 
               !this.multiDownloadableList
                  .pendingIds
                  .isEmpty();
           
           BaseAttachmentsView view = ((AttachmentsStateListener) baseListener).view;
           if ( completed ) {
               view.cancelAllButton.setVisibility(View.VISIBLE);
               view.downloadAllButton.setVisibility(View.GONE);
           } else if ( pending ) {
               view.cancelAllButton.setVisibility(View.GONE);
               view.downloadAllButton.setVisibility(View.VISIBLE);
               view.downloadAllButton.setAlpha(1.0F);
           } else {
               view.cancelAllButton.setVisibility(View.GONE);
               view.downloadAllButton.setVisibility(View.VISIBLE);
               view.downloadAllButton.setAlpha(0.5F);
           }
       }    	
    }     
    
    /**
     * A DownloadStateListener is built per call to apply the item's state; if no row is bound for
     * it, only the buttons refresh.
     */
    public void updateAttachmentView ( AttachmentState item ) 
    {
        AttachmentViewCallbacks view = 
              this.attachmentViews.get
                 ( 
                   new AttachmentInfo
                       ( 
                         item.entity 
                       ) 
                 );
        
        if (view != null) {
             new DownloadStateListener
                  ( 
                    view, 
                    this.multiDownloadableList, 
                    this.appType 
                  ).handle ( item );
        }
        
        this.updateEmptyState();
    } 
    
    /**
     * The controller is told only when the count changes. An initial load refreshes the expanded
     * state with 0, and a later change refreshes with the new count only if it is above 0.
     * Example: a later drop from 3 to 0 updates the count but skips the refresh. The
     * missing-attachment restore runs on every initial call, changed or not.
     */
    public void notifyCountChanged ( boolean initial ) {
         int count = this.subscriptionManager.attachments.size();   		
    	 
         if ( count != this.attachmentsCount ) {
             this.attachmentsCount = count;
             
             CountListener listener = this.countListener;
             if ( listener != null ) {	            
                 AttachmentBarController controller =
                           ((AttachmentCountListener) listener).controller;
                 
                 controller.updateCount(count);
                 if (initial)
                     controller.refreshExpanded(0);
                 else if (count > 0)
                	 controller.refreshExpanded(count);
             }
         }
         
         if ( initial ) {
        	 this.restoreMissingAttachments ();
         }
    }
    
    public void restoreMissingAttachments()
    {
      // The global flag set in addUris blocks the restore so it cannot race with attachments being
      // added.
      if ( ServiceLocator.attachmentAddInProgress ) {
           AppLog.logErrorMessage(this, "AddAttachments", "Block restoreMissingAttachments(), add in progress");
           return;
      }
    	
      AppLog.logErrorMessage(this, "AddAttachments", "restoreMissingAttachments()");    	      	
      CompositeDisposable disposables = this.disposables;
      GetMissingAttachments callable = new GetMissingAttachments ( this );
      // The subscription is added to disposables, and AddedAttachmentsConsumer receives the result.
      disposables
        .add
          (
            Observable.fromCallable
                 ( 
                    callable
                 )
              .subscribeOn
                 (
                   Schedulers.io()
                 )
              .observeOn
                 (
                   AndroidSchedulers.mainThread()
                 )
              .subscribe
                (
                  new AddedAttachmentsConsumer(this)
                )
          );
    }    
    
    /**
     * Disposes the outer subscription, stops upload status callbacks, drops all rows and their map
     * entries, then clears the manager's pending attachments.
     */
    public void release() {
    	Disposable disposable = this.disposable;
    	if ( disposable != null && !disposable.isDisposed() ) {
    		this.disposable.dispose();
    	}
    	
    	 UploadStatusTracker tracker = this.uploadStatusTracker;
    	 if ( tracker != null && listenerRegistered ) {
    		 tracker.listeners.remove(this);
    		 listenerRegistered = false;
         }

    	 this.removeAllViews();
    	 this.attachmentViews.clear();
    	 
    	 AttachmentSubscriptionManager manager = 
               this.subscriptionManager;
         // The lock on the manager guards pendingAttachments against access on other threads.
         synchronized ( manager ) 
         {
            manager.pendingAttachments.clear();
         }
 	}

    /**
     * Work runs on an IO thread; each added entity, an error and completion reach their handlers
     * on the main thread.
     */
    public final void subscribe(Observable<AttachmentEntity> flowable)
    {
       this.disposables.add
        ( 
          flowable.subscribeOn
            ( 
              Schedulers.io() 
            )
            .observeOn(
                 AndroidSchedulers.mainThread()
              )
   		    .subscribe(
                 new AddAttachmentConsumer(this), 
   		         new AddAttachmentsErrorHandler(this), 
                 new AddAttachmentsComplete(this) )
        );
    }
    
    public final void bindAttachmentView
    (
       AttachmentViewCallbacks callbacks,
       AttachmentState state
    )
    {
      new DownloadStateListener 
           ( 
             callbacks, 
             this.multiDownloadableList, 
             this.appType 
            ).handle(state);
    }

    public void openAttachment ( AttachmentState attachment )
    {
      AttachmentEntity entity = attachment.entity;
      
       // StringUtils.isNotEmpty treats null and empty alike, so either one leads to waiting for a
       // download.
       if ( StringUtils.isNotEmpty ( entity.downloadLocation ) )
       {
    	   AttachmentOpener.INSTANCE.open 
           ( 
             this.getContext(), 
             entity 
           );
       } 
       else 
       {
        Disposable disposable = this.deleteDisposable;
        if ( disposable != null && !disposable.isDisposed() ) {
           this.deleteDisposable.dispose();
        }
        
	    // Watches attachment rows from this row id on, keeps those that pass
	    // DownloadLocationPredicate, and hands them to OpenAttachmentConsumer on the main thread.
	    deleteDisposable =  
	       ServiceLocator.get(AttachmentTable.class)
                   .observe(new AttachmentRowsSinceFilter(entity.rowId))
	    	       .filter(DownloadLocationPredicate.INSTANCE)
	    	       .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new OpenAttachmentConsumer(this)
	    	       );
       }
    }
 
    public void setAddListener
      (
        AttachmentBarController.AddListener addListener
      )
    {
         this.addListener = addListener;
    }

    public void setAttachmentErrorListener
      (
        AttachmentSubscriptionManager.ManagerCallback listener
       )
    {
        this.subscriptionManager.callback = listener;
    }

    public void setAttachmentsForSubscription ( List<AttachmentEntity> attachments )
    {
        AttachmentSubscriptionManager manager = this.subscriptionManager;
        // The old composite is disposed and replaced, because a disposed CompositeDisposable would
        // dispose any subscription added to it later.
        manager.disposables.dispose();
        manager.disposables = new CompositeDisposable();
        manager.attachments.clear();
        // A null list leaves the manager empty; each entity gets a fresh state that the manager
        // then restores.
        if ( attachments != null ) {
            for ( AttachmentEntity entity : attachments ) {
                AttachmentState state = new AttachmentState(entity);
                manager.attachments.add(state);
                manager.restoreAttachment(state);
            }
        }
        ((AttachmentsListView) manager.view).notifyCountChanged(true);
    }

    public void setCountListener
      (
        CountListener countListener
      )
    {
       this.countListener = countListener;
    }    
    
    public void setDeleteListener
      ( 
        AttachmentBarController.DeleteListener deleteListener
      )
    {
         this.deleteListener = deleteListener;
    }
  
    public void setDeletingAllowed 
      (
         boolean deletingAllowed
       )
    {
         this.deletingAllowed = deletingAllowed;
    }
    
    public void setLoadingListener
      ( 
        AttachmentBarController.LoadingListener loadingListener
      )
    {
         this.loadingListener = loadingListener;
    }

    public void setNewAttachmentForSubscription ( AttachmentEntity attachment )
    {
        // Adds one state without clearing the others, and reports a non-initial change, so no
        // missing-attachment restore runs.
        AttachmentSubscriptionManager manager = this.subscriptionManager;
        AttachmentState state = new AttachmentState(attachment);
        manager.attachments.add(state);
        manager.restoreAttachment(state);
        ((AttachmentsListView) manager.view).notifyCountChanged(false);
    }
        
    public void setStateListener ( ActionHandler listener ) {
         this.stateListener = listener;
    }
    
    public AttachmentsListView 
    (
       final Context context, 
       final AttributeSet attrs, 
       int defStyle
     ) 
   {
      super (context, attrs, defStyle);
      init();  
   }

}
