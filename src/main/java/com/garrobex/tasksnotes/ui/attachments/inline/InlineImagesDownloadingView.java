/*
 * Shows the download state of inline images as a status text and a progress bar inside a
 * LinearLayout, driven through the ProgressView show and hide methods. onFinishInflate looks up
 * both child views by id. The view must therefore come from a layout that contains them before any
 * show or hide call, or those calls throw NullPointerException.
 */
package com.garrobex.tasksnotes.ui.attachments.inline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.attachments.subscription.callbacks.ProgressView;

import com.garrobex.tasksnotes.ui.R;

public final class InlineImagesDownloadingView 
   extends LinearLayout
   implements ProgressView
{
    public TextView inlineImagesStatus;
    
    public ProgressBar inlineImagesProgressBar;

    public InlineImagesDownloadingView 
     (
       Context context, 
       AttributeSet attrs
     ) 
    {
        super 
          ( 
            context, 
            attrs
          );
    }

    /**
     * GONE also frees the view's space in the layout, unlike INVISIBLE; showProgressBar reverses
     * it.
     */
    @Override
    public void hideProgressBar() {
        this.inlineImagesProgressBar
          .setVisibility
            ( 
              View.GONE
            );
    }

    @Override
    public void hideStatus() {
        this.inlineImagesStatus
          .setVisibility
            ( 
              View.GONE
            );
    }

    @Override
    public void showProgressBar() {
        this.inlineImagesProgressBar
          .setVisibility
            ( 
              View.VISIBLE
            );
    }

    @Override
    public void showStatus() {
        this.inlineImagesStatus
          .setVisibility
            ( 
              View.VISIBLE
            );
    }

    @Override
    public void onFinishInflate()
    {
        // super runs first so inflation is finished before findViewById searches the children; a
        // missing id leaves the field null.
        super.onFinishInflate();
        
        View view = 
          this.findViewById
            ( 
              R.id.inline_images_status
            );
        
        this.inlineImagesStatus = 
             (TextView) view;
        
        View view2 = 
          this
            .findViewById
              ( 
                R.id.downloading_inlines_progress_bar
              );
        
        this.inlineImagesProgressBar 
           = (ProgressBar) view2;
    }

    public InlineImagesDownloadingView 
     (
       Context context, 
       AttributeSet attrs, 
       int defStyle) 
    {
        super 
          ( 
            context, 
            attrs, 
            defStyle
          );
    }

}
