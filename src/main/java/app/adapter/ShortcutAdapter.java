/*
 * Shows each Shortcut with its icon, its name and a check box. Each change of the box becomes two
 * writes: the item's flag changes in memory, and the Shortcuts table gains or loses that app's row
 * at once, on the main thread.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import java.util.List;

import entity.Shortcut;
import galdefen.polymorphy.alarm.cn.App;

/**
 * The launchable apps, each with icon, name and a box for whether it uses the VPN. As with the
 * all-apps switch, an app that uses the VPN has no row in the Shortcuts table, and one that does
 * not is stored.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.Holder> {
    private final List<Shortcut> items;

    public ShortcutAdapter(List<Shortcut> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Shortcut item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getAppName());
        // Drops the previous item's listener before setChecked. Otherwise a recycled row would
        // fire it and write the new state under the old app's package.
        holder.useVpn.setOnCheckedChangeListener(null);
        holder.useVpn.setChecked(item.isUseVpn());
        holder.useVpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updating the item keeps later rebinds of this row in step with the box.
                item.setUseVpn(isChecked);
                // Checked deletes by package name and unchecked inserts the whole item. For
                // example, unticking an app stores its row, and ticking it again removes that row.
                if (isChecked)
                    App.getInstance().getDatabase().shortcutDao().deleteByPackageName(item.getPackageName());
                else
                    App.getInstance().getDatabase().shortcutDao().insert(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox useVpn;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_icon_item_shortcut);
            name = (TextView) view.findViewById(R.id.txt_name_item_shortcut);
            useVpn = (CheckBox) view.findViewById(R.id.chk_use_vpn_item_shortcut);
        }
    }
}
