/** Stand-in for RongCloud IMKit's LocationMessageItemProvider: shows a LocationMessage's place; a click opens it in a map app (geo: uri). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.LocationMessage;

@ProviderTag(messageContent = LocationMessage.class)
public class LocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, LocationMessage content, UIMessage message) {
        ((TextView) v).setText(content.getPoi() != null ? content.getPoi() : content.getLat() + ", " + content.getLng());
    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return new SpannableString("[位置]");
    }

    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        Uri uri = Uri.parse("geo:" + content.getLat() + "," + content.getLng() + "?q=" + content.getLat() + "," + content.getLng()
                + (content.getPoi() != null ? "(" + Uri.encode(content.getPoi()) + ")" : ""));
        // The place goes to an outside map app through a geo: uri, while IMKit's provider shows it
        // on its own map screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opened only when a map app is on the device.
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
    }
}
