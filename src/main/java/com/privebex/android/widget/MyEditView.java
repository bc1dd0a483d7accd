/*
 * An edit text that sets a font from its XML attributes, passes pre-IME key events to an optional
 * listener, and keeps its own list of text watchers. The add and remove overrides keep that list
 * in step with the watchers registered on the widget. This lets clearTextChangedListeners remove
 * every watcher added through this view in one call.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.privebex.android.truetarget.R;

import java.util.ArrayList;
import java.util.List;

public class MyEditView extends AppCompatEditText {
    private List<TextWatcher> mListeners = null;
    private KeyImeChange keyImeChangeListener;

    public MyEditView(Context context) {
        super(context);
        init(context, null);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Font loading is skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyEditView);
        if (typedArray != null) {
            String font = typedArray.getString(0);
            if (font != null) {
                Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                setTypeface(typeFace);
            }
            typedArray.recycle();
        }
    }

    public void setKeyImeChangeListener(KeyImeChange listener){
        keyImeChangeListener = listener;
    }

    public interface KeyImeChange{
        public void onKeyIme(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        if(keyImeChangeListener != null){
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return false;
    }

    @Override
    public void addTextChangedListener (TextWatcher watcher) {
        if(mListeners == null){
            mListeners = new ArrayList<TextWatcher>();
        }
        // A watcher added twice is recorded twice and must be removed twice.
        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher){
        if(mListeners != null){
            // indexOf finds only the first equal entry, so each remove call takes off one recorded
            // copy.
            int i = mListeners.indexOf(watcher);
            if(i >= 0){
                mListeners.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners(){
        if(mListeners != null){
            for(TextWatcher watcher: mListeners){
                // This calls super directly so the override does not remove from mListeners while
                // the loop is iterating over it, which would throw
                // ConcurrentModificationException.
                super.removeTextChangedListener(watcher);
            }
            mListeners.clear();
            // Set back to null so the next addTextChangedListener starts a fresh list.
            mListeners = null;
        }
    }

}
