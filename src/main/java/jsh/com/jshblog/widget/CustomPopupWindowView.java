/*
 * Builds a share popup from the popup_share layout and acts on its buttons. Send builds a
 * plain-text ACTION_SEND intent and shows it through a chooser; copy puts the address on the
 * clipboard; cancel only closes the popup. The constructor fills the views once. A null title,
 * text or address becomes an empty string, and an empty address hides both the address line and
 * the copy button. Every click ends by dismissing the popup.
 */
package jsh.com.jshblog.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jsh.com.jshblog.R;

/**
 * The share popup of the detail screens: shows the title, the text and the page address, and
 * shares them through the system chooser or copies the address. It wraps a PopupWindow rather
 * than extending it: against the full android-all jar the callers' showAtLocation(findViewById(..),
 * ..) would also match the hidden showAtLocation(IBinder, ..) overload and not compile.
 */
public class CustomPopupWindowView implements View.OnClickListener {
    private static final String TAG = "CustomPopupWindowView";

    private final Activity activity;
    private final String title;
    private final String desc;
    private final String url;
    private final PopupWindow popup;

    public CustomPopupWindowView(Activity activity, Context context, String title, String desc) {
        this(activity, context, title, desc, null);
    }

    public CustomPopupWindowView(Activity activity, Context context, String title, String desc, String url) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        // The final true makes the popup focusable. Setting a background drawable together with
        // setOutsideTouchable lets a touch outside the popup dismiss it.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        this.activity = activity;
        // Nulls become empty strings here, so onClick can call isEmpty and append these fields
        // without null checks.
        this.title = title == null ? "" : title;
        this.desc = desc == null ? "" : desc;
        this.url = url == null ? "" : url;
        ((TextView) view.findViewById(R.id.share_title)).setText(this.title);
        ((TextView) view.findViewById(R.id.share_desc)).setText(this.desc);
        TextView urlView = (TextView) view.findViewById(R.id.share_url);
        View copy = view.findViewById(R.id.share_copy);
        // Hiding the copy button when there is no address means its click handler only ever copies
        // a non-empty address.
        if (this.url.isEmpty()) {
            urlView.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
        } else {
            urlView.setText(this.url);
        }
        view.findViewById(R.id.share_send).setOnClickListener(this);
        copy.setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_send:
                // The shared text is the title, then the description and the address, each on its
                // own line and only when non-empty. For example, title A with an empty description
                // and address u gives A, a line break, then u.
                StringBuilder text = new StringBuilder(title);
                if (!desc.isEmpty()) {
                    text.append('\n').append(desc);
                }
                if (!url.isEmpty()) {
                    text.append('\n').append(url);
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
                Log.d(TAG, "share: " + text);
                // The chooser lets the user pick the receiving app. The title also goes out
                // separately as EXTRA_SUBJECT.
                activity.startActivity(Intent.createChooser(send, "分享到"));
                break;
            case R.id.share_copy:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is the title and its content is the address alone, without the
                // title or description.
                cm.setPrimaryClip(ClipData.newPlainText(title, url));
                Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        dismiss();
    }
}
