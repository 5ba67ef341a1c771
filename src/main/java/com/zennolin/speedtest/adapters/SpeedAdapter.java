/*
 * Backs a list widget with rows built from SpeedTestDataItem entries, one row per entry. The
 * widget calls getCount and getItem to size and fetch rows, and getView to build each row. getView
 * inflates speed_test_item only when no recycled row is offered, and caches the row's four text
 * views in a holder stored as the row's tag. On every call it then fills name, hoster and distance
 * from the entry at that position.
 */
package com.zennolin.speedtest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.models.SpeedTestDataItem;
import com.zennolin.speedtest.utils.SpeedTestSingleTon;

import java.util.List;

public class SpeedAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Held by reference, so getCount reads the caller's list size on each call and picks up the
	 * caller's later changes.
	 */
	private List<SpeedTestDataItem> speedTestDataItems;

	public SpeedAdapter(Context context, List<SpeedTestDataItem> speedTestDataItems) {
		this.context = context;

		this.speedTestDataItems = speedTestDataItems;

	}

	@Override
	public int getCount() {
		return speedTestDataItems.size();
	}

	@Override
	public SpeedTestDataItem getItem(int position) {
		return speedTestDataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		SpeedTestHolder holder = new SpeedTestHolder();

		// Lookups and typeface setup run only for freshly inflated rows; a recycled row keeps its
		// typefaces and returns its holder through getTag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.speed_test_item, null);

			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvHoster = (TextView) v.findViewById(R.id.tvHoster);
			TextView tvDistance = (TextView) v.findViewById(R.id.tvDistance);
			TextView tvDistanceKm = (TextView) v
					.findViewById(R.id.tvDistanceKm);

			holder.tvName = tvName;
			holder.tvHoster = tvHoster;
			holder.tvDistance = tvDistance;
			holder.tvDistanceKm = tvDistanceKm;

			holder.tvName.setTypeface(SpeedTestSingleTon.getInstance(context)
					.OpenSansSemiboldTypeFace());
			holder.tvHoster.setTypeface(SpeedTestSingleTon.getInstance(context)
					.OpenSansSemiboldTypeFace());

			holder.tvDistance
					.setTypeface(SpeedTestSingleTon.getInstance(context)
							.OpenSansSemiboldTypeFace());
			holder.tvDistanceKm
					.setTypeface(SpeedTestSingleTon.getInstance(context)
							.OpenSansSemiboldTypeFace());

			v.setTag(holder);
		} else {
			holder = (SpeedTestHolder) v.getTag();
		}

		SpeedTestDataItem speedTestDataItem = speedTestDataItems.get(position);

		// Concatenating with an empty string turns the value into text, so a null name shows as
		// "null" rather than reaching setText as null.
		holder.tvName.setText(""+speedTestDataItem.getName());
		// The hoster gets a fixed prefix, e.g. hoster X shows as "Hosted By : X".
		holder.tvHoster.setText("Hosted By : "+speedTestDataItem.getHoster());
		holder.tvDistance.setText(""+speedTestDataItem.getDistance());

		return v;
	}

	private static class SpeedTestHolder {
		public TextView tvName;
		public TextView tvHoster;
		public TextView tvDistance;
		public TextView tvDistanceKm;
	}

}
