/*
 * Lists menu views, each row with an icon, a name, a second image and a push switch. A switch
 * change is saved on the AppView and followed by a push-config fetch. getView binds rows with
 * ignoreCheckChanges set, so a change caused by setChecked only recolours the row and is not
 * saved. The row holder stores its position, which onCheckedChanged reads back through the
 * switch's parent tag to find the item. The fetch result is ignored by the empty onResult.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.ui.adapter.holder.ImageIndexHolder;
import com.evlalin.steden.util.DraweeUtils;

import java.util.List;

public class MenuEditorAdapter extends ArrayAdapter<AppView> implements CompoundButton.OnCheckedChangeListener, ContentApi.Callback<Result> {
	private CompoundButton.OnCheckedChangeListener checkedListener;
	/**
	 * True while getView binds, so check changes fired by setChecked are not saved as user input.
	 */
	private boolean ignoreCheckChanges = false;

	public MenuEditorAdapter(Context context, List<AppView> views) {
		super(context, 0, views);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ignoreCheckChanges = true;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu_editor, parent, false);

			ImageIndexHolder viewHolder = new ImageIndexHolder();
			convertView.setTag(viewHolder);

			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.handler);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		}

		ImageIndexHolder viewHolder = (ImageIndexHolder) convertView.getTag();
		AppView item = getItem(position);

		// Set on every bind because recycled rows move to new positions; onCheckedChanged uses it
		// to find the item.
		viewHolder.selectedIndex = position;

		viewHolder.title.setText(item.getName());
		DraweeUtils.loadUrlImage(viewHolder.image, item.getIcon(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
		CompoundButton pushSwitch = (CompoundButton) convertView.findViewById(R.id.switch_button);
		// The listener is set before setChecked, so binding fires onCheckedChanged when the state
		// differs, which recolours the row while changes are ignored.
		pushSwitch.setOnCheckedChangeListener(this);
		pushSwitch.setChecked(item.getPushEnabled());

		ignoreCheckChanges = false;

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch must be a direct child of the row root, whose tag holds the holder.
		View view = (View) buttonView.getParent();

		ImageIndexHolder viewHolder = (ImageIndexHolder) view.getTag();
		// Colours are updated even while changes are ignored, so a freshly bound row matches its
		// switch state.
		updateCheckedColor(buttonView, isChecked);

		if (!ignoreCheckChanges) {
			int index = viewHolder.selectedIndex;

			AppView item = getItem(index);
			// Persists the new push setting, then refetches the push configuration.
			item.setPushEnabled(isChecked);
			item.update();

			ContentApi.fetchPushConfig(this, CityApp.getConfig());
		}

		// Forwarded for every change, including those fired during binding.
		if (checkedListener != null) {
			checkedListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	private void updateCheckedColor(CompoundButton buttonView, boolean isChecked) {
		int checked = getContext().getResources().getColor(R.color.menu_editor_checked);
		int unchecked = getContext().getResources().getColor(R.color.menu_editor_unchecked);

		int color = isChecked ? checked : unchecked;

		// Uses the same parent-tag lookup as onCheckedChanged to find the row's views.
		ImageIndexHolder viewHolder = (ImageIndexHolder) ((View) buttonView.getParent()).getTag();

		viewHolder.title.setTextColor(color);
		viewHolder.image.setColorFilter(color);
		viewHolder.icon.setColorFilter(color);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}

	@Override
	public void onResult(ValueState<Result> state, long id) {
	}
}
