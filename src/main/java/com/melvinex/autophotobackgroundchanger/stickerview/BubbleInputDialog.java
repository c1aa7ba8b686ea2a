package com.melvinex.autophotobackgroundchanger.stickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog for a text bubble's text; the callback receives the bubble and the text entered.
 */
public class BubbleInputDialog extends Dialog {

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String str);
    }

    private CompleteCallBack completeCallBack;

    public BubbleInputDialog(Context context) {
        super(context);
    }

    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        this.completeCallBack = completeCallBack;
    }
}
