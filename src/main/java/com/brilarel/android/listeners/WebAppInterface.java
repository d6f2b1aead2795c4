/*
 * Object meant to be exposed to JavaScript in a WebView; its only exposed method copies a message
 * to the clipboard and confirms it with a short toast.
 */
package com.brilarel.android.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brilarel.android.R;

public class WebAppInterface {

    private Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void copyMessage(String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(context.getString(R.string.message), message);
        clipboard.setPrimaryClip(data);

        Toast.makeText(context, context.getString(R.string.message_copied), Toast.LENGTH_SHORT).show();
    }


}
