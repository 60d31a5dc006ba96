/*
 * Stand-in for the store's own purchase screen (Google Play Billing), which cannot be had here.
 * StoreBilling shows it over the app when it refuses a payment: the refusal and a button that
 * closes it, back to the screen the purchase started from.
 */
package com.ralvavan.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;

public class StoreBillingRefusalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StoreBilling.MARKET_NAME);

        TextView refusal = new TextView(this);
        refusal.setText(R.string.core_error_not_paid);
        refusal.setTextSize(18);
        refusal.setGravity(Gravity.CENTER);
        refusal.setTextColor(getResources().getColor(R.color.app_solid_primary_text_color));
        Button close = new Button(this);
        close.setText(R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.addView(refusal);
        screen.addView(close);
        setContentView(screen);
    }
}
