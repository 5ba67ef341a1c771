/*
 * Shows saved speed test results as list rows and lets the user select rows. getView fills each
 * row from a SpeedDataItem, converting download and upload speeds according to the unit string
 * given to the constructor. Depending on the shared isLogPressed flag, each row shows either a
 * checkbox or a connection type icon. A long press on any row sets that flag and redraws every row
 * in checkbox mode, and refreshCheckboxStatus clears it. Checkbox changes are written straight
 * into the items by myCheckChangList, and getSelectedItem later collects the checked ones.
 */
package com.zennolin.speedtest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.models.SpeedDataItem;
import com.zennolin.speedtest.utils.AppUtil;
import com.zennolin.speedtest.utils.SpeedTestSingleTon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TestResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Selection mode flag shared by all rows: set by a long press on any row, cleared only by
     * refreshCheckboxStatus.
     */
    private boolean isLogPressed;

    /**
     * Compared case-insensitively with "Kbps" in getView; any other value shows speeds parsed to
     * double and rounded to at most two decimals.
     */
    String unit;
    private List<SpeedDataItem> speedTestDataItems = new ArrayList<SpeedDataItem>();
    /**
     * Pattern ".##" keeps at most two fraction digits and requires no integer digit, so 3.14159
     * shows as "3.14" and 0.5 as ".5".
     */
    final private DecimalFormat decimalFormat;


    public TestResultAdapter(Context context, List<SpeedDataItem> speedTestDataItems, String unit) {
        this.context = context;
        // The caller's list is kept by reference, so the checked flags written by the listener
        // land on the caller's own items.
        this.speedTestDataItems = speedTestDataItems;
        this.unit = unit;
        decimalFormat = new DecimalFormat(".##");
    }

    @Override
    public int getCount() {
        return speedTestDataItems.size();
    }

    @Override
    public SpeedDataItem getItem(int position) {
        return speedTestDataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        SpeedTestHolder holder = new SpeedTestHolder();

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.result_item, null);
            holder.tvResultDate = (TextView) view
                    .findViewById(R.id.tvResultDate);
            holder.checkBoxSelected = (CheckBox) view.findViewById(R.id.checkBoxSelected);
            holder.checkboxLinear = (LinearLayout) view
                    .findViewById(R.id.checkBoxLinear);

            holder.tvResultTime = (TextView) view
                    .findViewById(R.id.tvResultTime);
            holder.tvResultCellDownloadValue = (TextView) view
                    .findViewById(R.id.tvResultCellDownloadValue);
            holder.tvResultCellUploadValue = (TextView) view
                    .findViewById(R.id.tvResultCellUploadValue);
            holder.tvResultCellPingValue = (TextView) view
                    .findViewById(R.id.tvResultCellPingValue);
            holder.imageViewConnectionType = (ImageView) view.findViewById(R.id.imageViewConnectionType);
            holder.imageViewConnectionLinear = (LinearLayout) view
                    .findViewById(R.id.imagelinear);

            holder.tvResultDate.setTypeface(SpeedTestSingleTon.getInstance(context)
                    .OpenSansSemiboldTypeFace());
            holder.tvResultTime.setTypeface(SpeedTestSingleTon.getInstance(context)
                    .OpenSansSemiboldTypeFace());
            holder.tvResultCellDownloadValue.setTypeface(SpeedTestSingleTon.getInstance(context)
                    .OpenSansSemiboldTypeFace());
            holder.tvResultCellUploadValue.setTypeface(SpeedTestSingleTon.getInstance(context)
                    .OpenSansSemiboldTypeFace());
            holder.tvResultCellPingValue.setTypeface(SpeedTestSingleTon.getInstance(context)
                    .OpenSansSemiboldTypeFace());

            view.setTag(holder);
        } else {
            holder = (SpeedTestHolder) view.getTag();
        }

        final SpeedDataItem speedTestDataItem = speedTestDataItems.get(position);

        // The tag must be set before setChecked, since the listener reads it
        holder.checkBoxSelected.setOnCheckedChangeListener(myCheckChangList);
        holder.checkBoxSelected.setTag(Integer.valueOf(position));
        // When the state changes, setChecked fires myCheckChangList, which writes the same value
        // back into this item. Because the tag already holds the new position, a recycled checkbox
        // does not touch the item of the row it showed before.
        holder.checkBoxSelected.setChecked(speedTestDataItem.isChecked());

        holder.tvResultDate.setText(""+speedTestDataItem.getDatetime());

        holder.tvResultCellPingValue.setText(""+speedTestDataItem.getPingSpeed());


        // "KBPS" or "kbps" also match; the conversion itself is left to AppUtil.convertMbpsToKbps.
        if (unit.equalsIgnoreCase("Kbps")) {
            holder.tvResultCellDownloadValue.setText(""
                    + AppUtil.convertMbpsToKbps(speedTestDataItem.getDownloadSpeed()));
            holder.tvResultCellUploadValue.setText(""
                    + AppUtil.convertMbpsToKbps(speedTestDataItem.getUploadSpeed()));
        } else {
            holder.tvResultCellDownloadValue.setText(""+decimalFormat.format
                    (AppUtil.convertToDouble(speedTestDataItem.getDownloadSpeed())));
            holder.tvResultCellUploadValue.setText(""+decimalFormat.format
                    (AppUtil.convertToDouble(speedTestDataItem.getUploadSpeed())));

        }
        // Only a case-insensitive "wifi" gets the wifi icon; every other connection type, empty
        // included, gets the network icon.
        if (speedTestDataItem.getConnectionType().equalsIgnoreCase("wifi")) {
            holder.imageViewConnectionType.setImageResource(R.drawable.wifi);
        } else {
            holder.imageViewConnectionType.setImageResource(R.drawable.network);
        }

        // Each redraw applies the flag to every row, so the two containers swap together: in
        // selection mode the checkbox is visible and the icon is gone, otherwise the reverse.
        if(isLogPressed){
            holder.checkboxLinear.setVisibility(View.VISIBLE);
            holder.imageViewConnectionLinear.setVisibility(View.GONE);
        }else{
            holder.checkboxLinear.setVisibility(View.GONE);
            holder.imageViewConnectionLinear.setVisibility(View.VISIBLE);
        }

        // A long press switches the list into selection mode
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLogPressed = true;
                // Redraws every visible row so each one switches to the checkbox layout, not just
                // the row that was pressed.
                notifyDataSetChanged();
                Toast.makeText(context, "Long pressed", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press reported as unconsumed.
                return false;
            }
        });

        return view;
    }

    /**
     * Used by the checkbox listener to map the position stored in the checkbox tag back to its
     * item.
     */
    SpeedDataItem getProduct(int position) {
        return getItem(position);
    }

    /**
     * Builds a new list of the items whose checked flag is set, in list order. It is empty when
     * nothing is checked or when the list is null or empty.
     */
    public ArrayList<SpeedDataItem> getSelectedItem() {
        ArrayList<SpeedDataItem> box = new ArrayList<SpeedDataItem>();
        if (speedTestDataItems != null && !speedTestDataItems.isEmpty()) {
            for (SpeedDataItem p : speedTestDataItems) {
                if (p.isChecked())
                    box.add(p);
            }
        }
        return box;
    }

    /**
     * Lets the host ask whether the list is currently in selection mode.
     */
    public boolean getCheckboxStatus() {
        return isLogPressed;
    }

    /**
     * Leaves selection mode and redraws so rows show the connection icon again; the items' checked
     * flags are not cleared.
     */
    public void refreshCheckboxStatus() {
        isLogPressed = false;
        notifyDataSetChanged();
    }

    /**
     * Row views cached once per inflated row and recovered from the row's tag on reuse.
     */
    private static class SpeedTestHolder {
        private TextView tvResultDate;
        private TextView tvResultTime;
        private TextView tvResultCellPingValue;
        private TextView tvResultCellDownloadValue;
        private TextView tvResultCellUploadValue;
        private CheckBox checkBoxSelected;
        private LinearLayout checkboxLinear;
        private LinearLayout imageViewConnectionLinear;
        private ImageView imageViewConnectionType;
    }

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the position set in getView for this row, so the change goes to the
            // item that row currently shows.
            getProduct((Integer) buttonView.getTag()).setChecked(isChecked);
        }
    };

}
