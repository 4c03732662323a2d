/*
 * Turns a list of APPInformation into result rows, using each item's getType as the RecyclerView
 * view type. Dangerous apps and APK files reuse IgnoreListAdapter's IgnoreViewHolder, whose ignore
 * and uninstall-or-delete buttons hand the item to the ResultActionListener. Every other type is a
 * plain TextView row whose text and tap depend on the type. The items list is held by reference,
 * and the adapter itself removes the rate row from it once it is tapped.
 */
package app.scan.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.scan.engine.AppScanner;
import app.util.AppUtils;

import com.antivirus.tiny.clean.master.R;
import com.app.appscaner.model.APPInformation;
import com.app.appscaner.model.type.ScanResultType;

import java.util.List;

/**
 * Rows of the result screen by ScanResultType: the summary, the protection notice, one dangerous
 * app or file, the footer and the rate row.
 */
public class ScanResultAdapter extends RecyclerView.Adapter {
    /**
     * Used for string formatting and for starting the settings and store activities from taps.
     */
    public Context context;

    /**
     * Held without copying, so removing the rate row here also changes the caller's list.
     */
    public List<APPInformation> items;

    /**
     * Receives both button taps of each dangerous row; the adapter does no ignoring, uninstalling
     * or deleting itself.
     */
    public ResultActionListener listener;

    public ScanResultAdapter(Context context, List<APPInformation> items, ResultActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface ResultActionListener {
        void ignoreApp(APPInformation app);

        void resolveItem(APPInformation app);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the ScanResultType constant, onCreateViewHolder and
        // onBindViewHolder can switch on the same values.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both dangerous types share one layout; bindItem tells an installed app from a file by
        // isAPP.
        if (type == ScanResultType.TYPE_BLACK_APP || type == ScanResultType.TYPE_BLACK_APK) {
            return new IgnoreListAdapter.IgnoreViewHolder(
                    inflater.inflate(R.layout.item_ignore_list, parent, false));
        }
        // RecyclerView.ViewHolder is abstract, so this is an empty anonymous subclass. Every
        // non-dangerous type shares this one text layout and is told apart only when bound.
        return new RecyclerView.ViewHolder(
                inflater.inflate(R.layout.item_scan_result_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        final APPInformation item = items.get(index);
        // This dispatches on the holder's class, which matches the choice made in
        // onCreateViewHolder.
        if (viewHolder instanceof IgnoreListAdapter.IgnoreViewHolder) {
            bindItem((IgnoreListAdapter.IgnoreViewHolder) viewHolder, item);
            return;
        }
        // The plain layout's root view is used directly as the TextView.
        TextView row = (TextView) viewHolder.itemView;
        // This clears a listener left by a recycled notice row, because only two of the cases
        // below set a new one.
        row.setOnClickListener(null);
        switch (item.getType()) {
            case ScanResultType.TYPE_TOP_REPORT:
                row.setText(context.getString(R.string.result_summary, item.getWhiteCount(), item.getBlackCount()));
                break;
            case ScanResultType.TYPE_PROTECT_NOTICE:
                row.setText(R.string.result_protect_notice);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null channel selects the app-level notification settings in
                        // openNotificationSettings.
                        AppUtils.openNotificationSettings(context, null);
                    }
                });
                break;
            case ScanResultType.TYPE_RATE_NOTICE:
                row.setText(R.string.result_rate);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Written once tapped, so addRateItem offers the row no more.
                        AppUtils.info().edit().putLong("trans_key_show_rate_time", Long.MAX_VALUE).apply();
                        // The row is dropped from the shared list. Its position isn't tracked, so
                        // the whole list is redrawn.
                        items.remove(item);
                        notifyDataSetChanged();
                        // This opens the store page of the running app's own package.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
                break;
            // Any other type, including an unknown one, shows the footer text.
            default:
                row.setText(R.string.result_footer);
        }
    }

    public void bindItem(IgnoreListAdapter.IgnoreViewHolder holder, final APPInformation item) {
        AppScanner scanner = AppScanner.getInstance();
        // An installed app's icon is looked up by package name, and an archive's icon by its file
        // path.
        holder.iconView.setImageDrawable(item.isAPP() ? scanner.getPackageIcon(item.getPackageName())
                : scanner.getArchiveIcon(item.getPath()));
        holder.appNameView.setText(item.getName());
        holder.adviceView.setText(R.string.result_advice);
        holder.packageNameView.setText(item.getPackageName());
        holder.pathView.setText(context.getString(R.string.result_path, item.getPath()));
        // Every item shows the same fixed virus name string.
        holder.virusNameView.setText(context.getString(R.string.result_virus_name, context.getString(R.string.virus_name)));

        holder.leftButton.setText(R.string.result_ignore);
        holder.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ignoreApp(item);
            }
        });
        // Uninstall is offered for installed apps and delete for files; either way the choice is
        // left to resolveItem.
        holder.rightButton.setText(item.isAPP() ? R.string.result_uninstall : R.string.result_delete);
        holder.rightButton.setBackgroundResource(R.drawable.view_red_gradient);
        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.resolveItem(item);
            }
        });
    }
}
