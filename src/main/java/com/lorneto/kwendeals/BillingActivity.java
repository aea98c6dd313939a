/*
 * Offers four ad-removal subscription plans and shows which one is active. onCreate wires the four
 * plan buttons to onClick. onClick maps the pressed button to a sku string, stores it in
 * selectedSku and calls startPurchase. startPurchase passes that sku and this activity to
 * MainTab.billingManager's purchase flow. The status panel reads the static
 * MainTab.purchasedPlanMonths and stays hidden only when it is -1. planMonths maps the same four
 * skus back to month counts.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Objects;

import app.billing.InterstitialListener;

public class BillingActivity extends Activity implements View.OnClickListener {

    /**
     * Sku of the last plan button pressed. It starts empty, and onClick sets it just before
     * calling startPurchase.
     */
    String selectedSku = "";

    // Null-checks MainTab.instance, then hands selectedSku to the billing manager's purchase flow.
    public void startPurchase(){
        // Throws NullPointerException when MainTab.instance is null, so the next line is not
        // reached.
        Objects.requireNonNull(MainTab.instance);
        MainTab.billingManager.launchPurchaseFlow(this, selectedSku);
    }

    /**
     * The plan a bought sku stands for, in months (the skus onClick hands on); -1 for any other.
     * MainTab sets purchasedPlanMonths from it, which the status panel below follows.
     */
    static int planMonths(String sku) {
        // A null sku throws NullPointerException in this string switch. For example,
        // "remove_ads_3m_v0" returns 3 and any unknown sku returns -1.
        switch (sku) {
            case "remove_ads_1m_v0": return 1;
            case "remove_ads_3m_v0": return 3;
            case "remove_ads_6m_v0": return 6;
            case "remove_ads_1y_v0": return 12;
            default: return -1;
        }
    }

    @Override
    public void onClick(View view){
        // Any view other than the four plan buttons returns early, leaving selectedSku unchanged
        // and starting no purchase.
        if(view.getId()==R.id.layout_billing_onem_btn)
            selectedSku = "remove_ads_1m_v0";
        else if (view.getId()==R.id.layout_billing_threem_btn)
            selectedSku = "remove_ads_3m_v0";
        else if (view.getId()==R.id.layout_billing_sixm_btn)
            selectedSku = "remove_ads_6m_v0";
        else if (view.getId()==R.id.layout_billing_year_btn)
            selectedSku = "remove_ads_1y_v0";
        else
            return;

        startPurchase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        findViewById(R.id.layout_billing_onem_btn).setOnClickListener(this);
        findViewById(R.id.layout_billing_threem_btn).setOnClickListener(this);
        findViewById(R.id.layout_billing_sixm_btn).setOnClickListener(this);
        findViewById(R.id.layout_billing_year_btn).setOnClickListener(this);
        // purchasedPlanMonths holds the subscribed plan in months; -1 means none, so the status panel
        // stays hidden.
        switch (MainTab.purchasedPlanMonths) {
            case -1:
                return;

            case 1:
                ((TextView)findViewById(R.id.txt_billing_status)).setText("You are subscribed in ads removing for one month.");
                break;

            case 3:
                ((TextView)findViewById(R.id.txt_billing_status)).setText("You are subscribed in ads removing for three months.");
                break;

            case 6:
                ((TextView)findViewById(R.id.txt_billing_status)).setText("You are subscribed in ads removing for six months.");
                break;

            case 12:
                ((TextView)findViewById(R.id.txt_billing_status)).setText("You are subscribed in ads removing for one Year.");
                break;
        }
        // Reached for every value except -1. A month count other than 1, 3, 6 or 12 still shows
        // the panel, but its status text is not set.
        findViewById(R.id.layout_billing_status).setVisibility(View.VISIBLE);
    }

    InterstitialListener purchaseListener = new InterstitialListener () {
    };
}
