/*
 * Shows a title-less confirmation dialog from activity_clear_data with cancel and OK texts, and
 * each text is wired to a listener that finishes the activity. onCreate sets the layout, then
 * looks up the views, attaches the listeners and finally narrows the window to 80% of the screen
 * width. A touch that no view handles also closes it.
 */
package com.obroria.alcohol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obroria.alcohol.R;

public class ClearDataConfirmation extends Activity {
    private TextView cancelButton;

    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which the window-feature request requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_clear_data);
        findViews();
        setClickListeners();
        setDialogWidth();

    }

    private void findViews() {
        cancelButton = findViewById(R.id.ClearTextCancel);
        okButton = findViewById(R.id.clearTextOK);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(new ClearCancelClickListener(this));
        okButton.setOnClickListener(new ClearOkClickListener(this));
    }

    private void setDialogWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a display 1080 px wide gives 864, and the cast drops any fraction.
        params.width = (int) (display.getWidth() * 0.8); // カスタマイズ部分
        window.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
