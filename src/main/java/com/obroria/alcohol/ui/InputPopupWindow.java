/*
 * Shows a focusable popup over an anchor view, using either a custom layout or a built-in one with
 * a title, a note, a text field and submit and cancel buttons. Clicks go to onClick. Submit hands
 * the entered text to the InputCallback and cancel calls the CancelCallback, and either one then
 * dismisses the popup. The back key dismisses it through KeyDismissListener. Callbacks, text and
 * length limits are set after construction, and show() must be called to display it.
 */
package com.obroria.alcohol.ui;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.StringUtil;

/**
 * 弹出窗口
 */
public class InputPopupWindow extends PopupWindow implements View.OnClickListener {

    private int width;
    private int height;
    private Context context;
    private View anchorView;
    private LinearLayout layout;
    private TextView titleView;
    private EditText contentEdit;
    private String title;
    private TextView noteView;
    private Button submitButton;
    private Button cancelButton;
    private View rootView;
    private String inputText;
    private CancelCallback cancelCallback;
    private InputCallback inputCallback;
    private int offsetX;
    private int offsetY;
    private int layoutRes;
    private int state = 1;

    /**
     * Passes -1 as the layout resource; state picks which of the note, text field and submit
     * button are visible.
     */
    public InputPopupWindow(Context context, View anchorView, int state, String title, String note) {
        setup(context, anchorView, -1, state, title, note);
    }

    private void setup(Context context, View anchorView, int layoutRes, int state, String title, String note) {
        this.context = context;
        this.anchorView = anchorView;
        this.layoutRes = layoutRes;
        this.title = title;
        // A layout above ZERO is inflated as is, and none of the built-in widgets or
        // animations get set up.
        if (layoutRes > HexCommands.ZERO) {
            rootView = View.inflate(context, layoutRes, null);
        } else {
            rootView = View.inflate(context, R.layout.popup, null);
            this.layout = rootView.findViewById(R.id.pupLayout);
            this.titleView = rootView.findViewById(R.id.pupTitle);
            this.contentEdit = rootView.findViewById(R.id.pupContent);
            this.noteView = rootView.findViewById(R.id.pupNote);
            this.submitButton = rootView.findViewById(R.id.pupSubmit);
            this.cancelButton = rootView.findViewById(R.id.pupCancel);
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            titleView.setText(title);
            // State 1 shows only the note, 2 only the text field, 3 both, and 4 the note without
            // the submit button; any other value leaves the visibility that the layout sets.
            switch (state) {
                case 1:
                    noteView.setText(note);
                    noteView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    contentEdit.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    noteView.setText(note);
                    noteView.setVisibility(View.VISIBLE);
                    contentEdit.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    noteView.setText(note);
                    noteView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    break;
            }
            // The whole popup fades in while the inner panel slides in from the bottom.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_fade_ins);
            rootView.startAnimation(animation);
            Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.my_push_bottom_in_2);
            this.layout.startAnimation(slideUp);
        }
        // With the built-in layout, onClick acts only on the submit and cancel ids, so other
        // clicks that reach it do nothing.
        rootView.setOnClickListener(this);
        // Being focusable lets the popup take key events, and outside touches can then dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(rootView);
        this.update();
        // The root must be focusable in touch mode for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new KeyDismissListener(this));
    }

    public void show() {
        // An explicit size applies only when both width and height are above ZERO.
        if (width > HexCommands.ZERO && height > HexCommands.ZERO) {
            setWidth(width);
            setHeight(height);
        } else {
            if (layoutRes > HexCommands.ZERO) {
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // An offset above ZERO on either axis places the popup from the top centre, shifted by
        // both offsets; otherwise it is centred on the screen.
        if (offsetX > HexCommands.ZERO || offsetY > HexCommands.ZERO) {
            showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetX, offsetY);
        } else {
            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * This works only with the built-in layout, since contentEdit is found only there;
     * LengthFilter cuts typed or pasted text down to length characters.
     */
    public void setMaxLength(int length) {
        contentEdit.setKeyListener(new PopupKeyListener(this));
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    public void setInputCallback(InputCallback callback) {
        this.inputCallback = callback;
    }

    /**
     * Has the same built-in-layout requirement as setMaxLength; the text is kept and also shown in
     * the field.
     */
    public void setInputText(String text) {
        this.inputText = text;
        contentEdit.setText(inputText);
    }

    @Override
    public void onClick(View view) {
        // With a custom layout, any click reports an empty string to the input callback, and the
        // popup stays open.
        if (layoutRes > HexCommands.ZERO) {
            inputCallback.onInput("");
        } else {
            switch (view.getId()) {
                case R.id.pupSubmit:
                    if (inputCallback != null) {
                        // Empty input is reported as ""; both callbacks are optional, and the
                        // popup closes either way.
                        inputCallback.onInput(StringUtil.isEmpty(contentEdit.getText()) ? "" : contentEdit.getText().toString());
                    }
                    this.dismiss();
                    break;
                case R.id.pupCancel:
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                    this.dismiss();
                    break;
            }
        }
    }
}
