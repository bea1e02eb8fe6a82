/*
 * Adapter over Badge items whose getView binds no data. It returns the view it was handed, which
 * is null when the list has none to reuse.
 */
package com.jx.android.elephant.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.store.model.Badge;

public class UserListBadgeAdapter extends AbsListAdapter<Badge>{
  public UserListBadgeAdapter(Context c) {
    super(c);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return convertView;
  }
}
