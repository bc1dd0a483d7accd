/*
 * A button that sets its typeface from a font file in the app's fonts/ assets folder. The file
 * name comes from the first attribute of the MyCustomButton styleable. Without XML attributes, or
 * without that attribute, the default typeface stays.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.privebex.android.truetarget.R;

public class MyCustomButton extends AppCompatButton {
    public MyCustomButton(Context context) {
        super(context);
        setStyle(context, null);
    }

    public MyCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(context, attrs);
    }

    public MyCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyle(context, attrs);
    }

    private void setStyle(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCustomButton);
            String font = a.getString(0);
            if (font != null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/"+font));
            }
            // The TypedArray is recycled after its only read; it must not be used after this.
            a.recycle();
        }
    }
}
