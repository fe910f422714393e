/*
 * Shows a title-less error screen from the breath_error layout. Tapping its OK text closes it, and
 * so does a touch that no view inside it consumes.
 */
package com.obroria.alcohol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.obroria.alcohol.R;

public class BreathErrorActivity extends Activity {

    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because features cannot be requested after the content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.breath_error);

        findViews();
        setOkListener();
    }

    private void findViews() {
        okButton = findViewById(R.id.textOk);
    }

    private void setOkListener() {
        okButton.setOnClickListener(new BreathErrorClickListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An unhandled touch anywhere dismisses the screen before the default handling runs.
        finish();
        return super.onTouchEvent(event);
    }

}
