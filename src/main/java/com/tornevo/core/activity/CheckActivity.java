/*
 * Shows a blocking alert over the splash layout, built from the title, message and type extras of
 * the launching intent. Type 0, the default when the extra is absent, labels the button exit. Type
 * 1 labels it update and opens the Play Store. Either way the activity finishes.
 */
package com.tornevo.core.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.tornevo.core.R;
import com.tornevo.core.utils.AppUtil;

public class CheckActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        checkResult(getIntent().getStringExtra("title"),getIntent().getStringExtra("message"),getIntent().getIntExtra("type",0));
    }
    @Override
    public void checkResult(String title, String message, int type) {
        // Any type other than 0 shows the update label, but only 1 opens the store.
        String btn=type == 0? getResources().getString(R.string.exit):getResources().getString(R.string.update);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(btn, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if(type==1){
                        AppUtil.OpenPlayStore(this);
                    }
                    finish();
                });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }
}
