/*
 * Shows a web page in the library's web activity. It installs a load callback that returns true
 * from both its URL and URI hooks and does nothing on completion or setup, and it closes itself
 * whenever it is restarted. showWeb is the entry point that packs the page data into the launching
 * intent.
 */
package com.ixnevan.youyoucar.Activity.OpenCard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;

public class AuthWebActivity extends WebActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment.setLoadWebCallback(new WebFragment.LoadWebCallback() {
            @Override
            public boolean onStartLoad(String url) {
                return true;
            }

            @Override
            public boolean onThrowNewUri(Uri uri) {
                return true;
            }

            @Override
            public void onCompleteLoad(String url) {

            }

            @Override
            public void onFinishSetting(WebView webView) {

            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    // Close the page when the user comes back to it
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    public static void showWeb(Context context, WebFragment.Data data){
        Intent intent=new Intent();
        intent.setClass(context,AuthWebActivity.class);
        // Stored under the key "data"; Data must be Serializable or Parcelable for this overload.
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
}
