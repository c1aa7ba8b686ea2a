package com.melvinex.autophotobackgroundchanger.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;

/**
 * A text bubble; in edit it shows a light frame behind its text.
 */
public class BubbleTextView extends AppCompatTextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setInEdit(boolean inEdit) {
        setBackgroundColor(inEdit ? 0x40FFFFFF : Color.TRANSPARENT);
    }
}
