package com.ralrodor.fire.photoframes.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrodor.fire.photoframes.R;

/**
 * Asks whether to leave the app. LauncherActivity opens it with request code 40 and finishes
 * itself on RESULT_OK; declining just closes this page.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_page);

        // The ad preloaded by ExitPrompt is shown only when one came; otherwise its space stays
        // hidden.
        if (ExitPrompt.adReady) {
            FrameLayout adFrame = (FrameLayout) findViewById(R.id.exit_ad);
            if (ExitPrompt.adView.getParent() != null) {
                ((ViewGroup) ExitPrompt.adView.getParent()).removeView(ExitPrompt.adView);
            }
            adFrame.addView(ExitPrompt.adView);
            adFrame.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
