/*
 * Shows a title-less dialog from activity_dialog with cancel and set texts, sized to 80% of the
 * screen width. Cancel only finishes, which leaves the default canceled result, while set returns
 * the timer result code to the caller that started it for a result. A touch that reaches the
 * activity unhandled also finishes it.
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

public class DialogActivity extends Activity {

    private TextView cancelButton;
    private TextView setButton;

    /**
     * Read from the "timer" intent extra in onCreate, and false when that extra is absent.
     */
    private boolean timerEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_dialog);
        findViews();
        setClickListeners();
        setDialogWidth();
        timerEnabled = this.getIntent().getBooleanExtra("timer", false);
    }

    private void findViews() {
        cancelButton = findViewById(R.id.textCancel);
        setButton = findViewById(R.id.textSet);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(new DialogCancelClickListener(this));
        setButton.setOnClickListener(new DialogSetClickListener(this));
    }

    private void setDialogWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a display 720 px wide gives 576, truncated to an int.
        params.width = (int) (display.getWidth() * 0.8); // カスタマイズ部分
        window.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
