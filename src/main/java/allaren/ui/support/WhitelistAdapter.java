/*
 * Binds the whitelist list to RecyclerView rows: onCreateViewHolder inflates a row and caches its
 * views in AppViewHolder, and onBindViewHolder fills icon, name and switch from the WhitelistApp
 * at that position. Flipping a switch asks CameraBlockManager to pin or remove the shortcut,
 * updates the list entry in place and writes it through WhitelistDatabase. The adapter reads the
 * caller's list directly, so the caller must notify the adapter after changing it.
 */
package allaren.ui.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import telnefen.privacyprotector.camblocker.R;

import java.util.ArrayList;

/**
 * One row per whitelisted app: its icon, its label and a switch that pins or removes the app's
 * launcher shortcut. The switch state is stored as the app's shortcutState.
 */
public class WhitelistAdapter extends RecyclerView.Adapter<WhitelistAdapter.AppViewHolder> {

    /**
     * Serves as context for the shortcut calls, the database singleton and the package manager.
     */
    private final Activity activity;
    /**
     * Held by reference, not copied; binding, the switch listener and getItemCount all read it
     * directly.
     */
    private final ArrayList<WhitelistApp> list;

    public WhitelistAdapter(Activity activity, ArrayList<WhitelistApp> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_white_list_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, int position) {
        WhitelistApp app = list.get(position);
        // The icon is looked up through the package manager on every bind, on the thread that
        // binds the row.
        holder.ivIcon.setImageDrawable(loadIcon(app.getPackageName()));
        holder.tvName.setText(app.getName());
        // The listener is removed while the recycled switch takes this row's state, so binding
        // does not pin or remove anything.
        holder.swShortcut.setOnCheckedChangeListener(null);
        holder.swShortcut.setChecked(app.getShortcutState() == 1);
        holder.swShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the switch flips, not captured at bind time, so a row
                // that has moved since binding acts on its current item.
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION occurs while the item is being removed or the adapter is updating;
                // the size check keeps get from throwing on a shorter list.
                if (pos == RecyclerView.NO_POSITION || pos >= list.size())
                    return;
                WhitelistApp rowApp = list.get(pos);
                if (isChecked) {
                    CameraBlockManager.getInstance().pinWhitelistShortcut(activity, rowApp.getPackageName(), rowApp.getName());
                    // The state is changed only after the shortcut call returns, so an exception
                    // there leaves both the entry and the stored row unchanged.
                    rowApp.setShortcutState(1);
                } else {
                    CameraBlockManager.getInstance().removeWhitelistShortcut(activity, rowApp.getPackageName(), rowApp.getName());
                    rowApp.setShortcutState(0);
                }
                // Persists the new state by package name, so the stored row matches the in-memory
                // entry used by the next bind.
                WhitelistDatabase.getInstance(activity).updateApp(rowApp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The app's icon, or the system's default activity icon when the package is not installed.
     */
    private Drawable loadIcon(String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            // An uninstalled package raises NameNotFoundException, which is caught below.
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Looks up the row's three views once per holder, so rebinding a recycled row needs no
     * findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivIcon;
        public final TextView tvName;
        public final SwitchCompat swShortcut;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_row_icon);
            tvName = itemView.findViewById(R.id.tv_app_name);
            swShortcut = itemView.findViewById(R.id.sw_shortcut);
        }
    }
}
