package com.FenriRia.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FenriRia_GooglePlay_ProxyActivity extends Activity
{
    //The id name of the product
    private String m_Product;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set the product id passed in by the store
        m_Product = getIntent().getExtras().getString("product");

        try
        {
            //Starts the bill process
            FenriRia_GooglePlay.m_Helper.launchPurchaseFlow(this, m_Product, 10001, FenriRia_GooglePlay.m_PurchaseFinishedListener);
        }

        catch (Exception e)
        {
            // Reporting a canceled result lets the purchase listener fire so the client is not
            // left waiting.
            FenriRia_GooglePlay.m_Helper.handleActivityResult(10001, 0, null);
            finish();
        }
    }

    //Handles the callback when purchase result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //Pass on the activity result to the helper for handling
        if (!FenriRia_GooglePlay.m_Helper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        else
        {
            android.util.Log.d("FenriRia_GooglePlay_ProxyActivity", "onActivityResult handled.");
        }

        // The proxy closes itself once the result is handled, returning to the game activity.
        finish();
    }
}
