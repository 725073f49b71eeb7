package org.fenvotra.jewishtv.activities;

import androidx.appcompat.app.AppCompatActivity;

import org.fenvotra.jewishtv.R;

/**
 * The screens opened on top of the tabs. Their action bars show Up, which goes back; going back
 * slides the screen out to the right.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
