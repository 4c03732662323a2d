/*
 * Shows ignore-list records in a RecyclerView, one row per entry of the items list.
 * onCreateViewHolder inflates the row layout, and the view holder finds its views once.
 * onBindViewHolder fills those views for a position, hides the left button and wires the right
 * button to an IgnoreDeleteClickListener for that record. items is kept as the list passed in, so
 * changes to it show once the adapter is notified.
 */
package app.scan.result;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ignore.db.IgnoreRecord;
import app.scan.engine.AppScanner;

import com.antivirus.tiny.clean.master.R;

import java.util.List;

public class IgnoreListAdapter extends RecyclerView.Adapter {
	public Context context;

	public List<IgnoreRecord> items;

	/**
	 * The delete listener casts this to IgnoreListFragment, so that fragment must be what is
	 * passed.
	 */
	public ItemActionListener listener;

	public IgnoreListAdapter(Context context, List<IgnoreRecord> items, ItemActionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Declares no methods; it only carries the object the delete listener casts back to its
	 * fragment.
	 */
	public interface ItemActionListener {
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		IgnoreViewHolder holder = (IgnoreViewHolder) viewHolder;
		// index comes from RecyclerView and must lie within items; changing the list without
		// notifying the adapter can put it out of range.
		IgnoreRecord item = items.get(index);

		// 应用名称
		holder.appNameView.setText(item.appName);

		// 建议
		holder.adviceView.setText(context.getResources().getString(R.string.result_advice));

		// 按钮
		holder.rightButton.setText(context.getResources().getString(R.string.result_delete));
		holder.rightButton.setBackgroundResource(R.drawable.view_green_gradient);
		// A new listener is set on each bind, so a recycled row's button deletes the record it now
		// shows rather than an earlier one.
		holder.rightButton.setOnClickListener(new IgnoreDeleteClickListener(this, item));

		// Hidden and taking no space, so delete is the only action offered.
		holder.leftButton.setVisibility(View.GONE);

		// 应用图标
		Drawable icon = AppScanner.getInstance().getArchiveIcon(item.path);
		// The icon is fetched from AppScanner for the record's path on every bind, with no caching
		// here.
		holder.iconView.setImageDrawable(icon);

		// 应用包名
		holder.packageNameView.setText(item.packageName);

		// 应用路径
		holder.pathView.setText(String.format(context.getResources().getString(R.string.result_path), item.path));

		// 病毒名称
		holder.virusNameView.setText(String.format(context.getResources().getString(R.string.result_virus_name), context.getString(R.string.virus_name)));
	}

	/**
	 * The view type is ignored because every row uses one layout; it is inflated unattached so
	 * RecyclerView can add it itself.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ignore_list, parent, false);
		return new IgnoreViewHolder(v);
	}

	/**
	 * Holds the row's views so binding does no repeated lookups.
	 */
	public static class IgnoreViewHolder extends RecyclerView.ViewHolder {
		// 图标
		public ImageView iconView;

		// 应用名称
		public TextView appNameView;

		// 建议
		public TextView adviceView;

		// 包名
		public TextView packageNameView;

		// 路径
		public TextView pathView;

		// 病毒名称
		public TextView virusNameView;

		public TextView rightButton;

		public TextView leftButton;

		public IgnoreViewHolder(View itemView) {
			super(itemView);

			// 应用名称
			appNameView = itemView.findViewById(R.id.txt_application_operate_name);

			// 按钮
			rightButton = itemView.findViewById(R.id.txt_application_operate_right);

			// Looked up here but always hidden by onBindViewHolder.
			leftButton = itemView.findViewById(R.id.txt_application_operate_left);

			// 应用图标
			iconView = itemView.findViewById(R.id.img_application_operate_icon);

			// 建议
			adviceView = itemView.findViewById(R.id.txt_application_operate_advice);

			// 应用包名
			packageNameView = itemView.findViewById(R.id.txt_application_operate_package_name);

			// 应用路径
			pathView = itemView.findViewById(R.id.txt_application_operate_path);

			// 病毒名称
			virusNameView = itemView.findViewById(R.id.txt_application_operate_virus_name);
		}
	}
}
