/*
 * Shows each entry of a string array resource as a bullet row in a RecyclerView, with the text
 * rendered as HTML and its links clickable. The constructor loads the array once, each holder
 * enables link handling on its TextView, and binding parses the entry at that position.
 */
package com.pririrex.dashboard.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.dashboard.R;

public class BulletPointListViewAdapter extends RecyclerView.Adapter<BulletPointListViewAdapter.ChangelogVH> {
  /**
   * Filled once in the constructor and never changed; getItemCount treats null as an empty list.
   */
  private final CharSequence[] mItems;

  /**
   * ViewHolder for the Changelog Items
   */
  @SuppressWarnings("WeakerAccess")
  public static class ChangelogVH extends RecyclerView.ViewHolder {
    final TextView title;

    public ChangelogVH(View v) {
      super(v);
      title = v.findViewById(R.id.title);
      // Without this, links produced by Html.fromHtml show up but do not respond to taps.
      title.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * Constructor for the "Changelog adapter"
   * @param context Context to be used to retrieve the string array
   * @param resourceArray the String Array that will be displayed
   */
  public BulletPointListViewAdapter(Context context,
                                @ArrayRes int resourceArray) {
    Resources res = context.getResources();
    mItems = res.getTextArray(resourceArray);
  }

  @NonNull
  @Override
  public ChangelogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_bullet, parent, false);

    return new ChangelogVH(v);
  }

  @Override
  public void onBindViewHolder(@NonNull ChangelogVH holder, int position) {
    CharSequence item = mItems[position];
    // toString drops any styling spans the resource loader attached, so only markup still present
    // as plain text is parsed.
    holder.title.setText(Html.fromHtml(item.toString()));
  }

  @Override
  public int getItemCount() {
    return mItems != null ? mItems.length : 0;
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so the third bullet gets id 2.
    return position;
  }
}
