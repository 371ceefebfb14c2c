/*
 * Builds a centered toast that shows a fixed recommendation-success message from a layout
 * resource.
 */
package viva.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import solnorix.reader.R;

public class ArticleToast extends Toast {

    public ArticleToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, int duration) {
        // The factory builds a plain Toast, so callers never get an ArticleToast instance.
        final Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.article_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.article_toast);
        tv.setText(R.string.recommend_success);
        // Alpha 200 of 255 makes the text's background partly transparent.
        tv.getBackground().setAlpha(200);
        result.setView(v);
        // Zero offsets keep the toast at the exact screen center.
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }

}
