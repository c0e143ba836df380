/*
 * Backs a list of discovered UPnP devices. mItems holds DeviceDisplay entries in display order,
 * and each mutator changes that list and then calls notifyDataSetChanged so an attached list view
 * redraws. Each row is inflated from item_wifi_device and shows three things: an icon that
 * getImage picks from the device's model name, the entry's text, and the host part of the device's
 * descriptor URL.
 */
package org.teleal.cling.android.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.VDisk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.RemoteDevice;

public class DeviceAdapter extends BaseAdapter {

    /**
     * List index is row position; insert shifts later rows down, and remove and getPosition find
     * entries by equals.
     */
    List<DeviceDisplay> mItems = new ArrayList<DeviceDisplay>();
    LayoutInflater mLayoutInflater;

    public DeviceAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DeviceDisplay getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int getPosition(DeviceDisplay device) {
        return mItems.indexOf(device);
    }

    public void remove(DeviceDisplay device) {
        mItems.remove(device);
        notifyDataSetChanged();
    }

    public void insert(DeviceDisplay device, int position) {
        mItems.add(position, device);
        notifyDataSetChanged();
    }

    public void add(DeviceDisplay device) {
        mItems.add(device);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceDisplay device = getItem(position);
        // The model name may be null; getImage then returns the generic icon.
        String modelName = device.getDevice().getDetails().getModelDetails().getModelName();
        View v = mLayoutInflater.inflate(R.layout.item_wifi_device, null);
        ImageView iv = (ImageView) v.findViewById(R.id.icon);
        iv.setImageResource(getImage(modelName));
        TextView tv = (TextView) v.findViewById(R.id.name);
        tv.setText(device.toString());
        TextView tv2 = (TextView) v.findViewById(R.id.ip);
        // The cast requires every entry to wrap a RemoteDevice; any other device type throws
        // ClassCastException here.
        tv2.setText(((RemoteDevice) device.getDevice()).getIdentity().getDescriptorURL()
                .getHost());
        return v;
    }

    /** Looks up a drawable named after the lower-cased model name; falls back to the generic icon. */
    public static int getImage(String pic) {
        int result = R.drawable.other;
        // Blank names skip the lookup. Trimming applies only to this test, so a name such as " Box
        // " is looked up as " box ", finds no field and keeps the generic icon.
        if (pic != null && !pic.trim().equals("")) {
            pic = pic.toLowerCase();
            Class<R.drawable> drawables = R.drawable.class;
            try {
                Field field = drawables.getDeclaredField(pic);
                // The drawable fields are static, so the object passed to getInt is ignored; any
                // failed lookup is swallowed below and result stays R.drawable.other.
                result = field.getInt(pic);
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

        }
        return result;
    }
}
