package com.pririrex.dashboard.tutorial;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.pririrex.dashboard.R;
import com.pririrex.dashboard.ui.base.BaseThemedActivity;

public class TutorialActivity extends BaseThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The tutorial is only added on a fresh start; after a restore its retained fragment shows
        // again.
        if (savedInstanceState == null) {
            TutorialHelper.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public Toolbar getToolbar() {
        // No toolbar is used on this screen.
        return null;
    }
}
