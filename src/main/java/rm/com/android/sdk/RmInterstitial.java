/*
 * Shows a pre-cached ad as a full-screen activity. It reads the placement id and ad unit from the
 * launching Intent and looks up the display listener registered under that placement id. It hands
 * all three to an InterstitialController, which builds the view. Back presses, configuration
 * changes and pauses are forwarded to the controller; destroy, resume and stop only call the
 * superclass.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import rm.com.android.sdk.ads.controller.InterstitialController;
import rm.com.android.sdk.internal.util.ListenerRegistry;

public class RmInterstitial extends Activity {

    private InterstitialController controller;

    /**
     * super is not called, so whether and when the activity closes on back is left entirely to the
     * controller.
     */
    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTheme(android.R.style.Theme_Translucent);

        Intent intent = getIntent();
        String placementId = intent.getStringExtra("placementId");

        Rm.AdUnit adUnit = (Rm.AdUnit) intent.getSerializableExtra("adUnit");
        // The cast assumes whatever is registered under this placement id is a Show listener or
        // null; any other RmListener type throws ClassCastException here.
        RmListener.Show displayListener = (RmListener.Show) ListenerRegistry.getInstance()
                .getListener(placementId);
        controller = new InterstitialController(this, placementId, displayListener, adUnit);

        // Window features must be requested before setContentView below, or Android throws, so
        // this stays ahead of the view creation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View host = controller.createView();
        // When the controller returns no view, no content view is set and the activity stays
        // blank.
        if (host != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            this.setContentView(host, layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
