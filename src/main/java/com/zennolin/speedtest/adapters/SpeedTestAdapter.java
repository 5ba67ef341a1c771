/*
 * Supplies a list widget with one row per SpeedTestDataItem, drawn from the speed_test_item
 * layout. getCount and getItem read straight from the caller's list, and getView builds or reuses
 * a row. A new row has its text views looked up and given the semibold typeface once, then cached
 * in a holder kept as the view's tag. Each call of getView, new or recycled, writes the entry's
 * name, hoster and distance into that holder's views.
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

public class SpeedTestAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Kept by reference, so later changes the caller makes to this list are seen by getCount and
	 * getView.
	 */
	private List<SpeedTestDataItem> speedTestDataItems;

	public SpeedTestAdapter(Context context, List<SpeedTestDataItem> speedTestDataItems) {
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
		// The same id, 0, is returned for every position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		SpeedTestHolder holder = new SpeedTestHolder();

		// Only a new row pays for inflation, view lookups and typeface setup; a recycled row
		// already carries all of that and hands back its holder via getTag.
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

		// Prefixing an empty string converts any value to text; a null name becomes the text
		// "null".
		holder.tvName.setText(""+speedTestDataItem.getName());
		// E.g. a hoster of X is shown as "Hosted By : X".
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
