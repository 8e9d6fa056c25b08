/*
 * Binds a list of ServerItem to RecyclerView rows. Each bind sets the name, asks App to load the
 * flag by its name into the row's image, and sets a click listener that passes that row's item on.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import java.util.List;

import WebService.Region.ServerItem;
import callbacks.ItemClickListener;
import galdefen.polymorphy.alarm.cn.App;

/**
 * The regions of the region dialog, each with its flag and name; a tap hands the region on.
 */
public class ServerRegionAdapter extends RecyclerView.Adapter<ServerRegionAdapter.Holder> {
    /**
     * Used as given, not copied, so any change to it needs the adapter to be notified before rows
     * reflect it.
     */
    private final List<ServerItem> items;
    private final ItemClickListener listener;

    public ServerRegionAdapter(List<ServerItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ServerItem item = items.get(position);
        holder.name.setText(item.name);
        App.getInstance().loadImage(item.flagName, holder.flag);
        // A new listener on each bind captures the current item, so a recycled row reports the
        // region it now shows. The item goes out as an Object.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        Holder(View view) {
            super(view);
            flag = (ImageView) view.findViewById(R.id.img_flag_item_region);
            name = (TextView) view.findViewById(R.id.txt_name_item_region);
        }
    }
}
