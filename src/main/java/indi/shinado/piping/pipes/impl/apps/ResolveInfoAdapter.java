/*
 * Binds ResolveInfo entries to item_resolve_info rows, showing each entry's label and icon loaded
 * through the PackageManager of the given context.
 */
package indi.shinado.piping.pipes.impl.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import indi.shinado.piping.pipes.R;

import java.util.List;

public final class ResolveInfoAdapter extends BaseQuickAdapter<ResolveInfo, BaseViewHolder> {
    private final Context context;

    public ResolveInfoAdapter(Context context, List<? extends ResolveInfo> shortcuts) {
        super(R.layout.item_resolve_info, (List<ResolveInfo>) shortcuts);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ResolveInfo item) {
        // A null item or holder leaves the row unbound rather than throwing.
        if(item == null || helper == null) {
            return;
        }

        // The label and icon are loaded again on every bind, since nothing is cached between
        // calls.
        PackageManager pm = context.getPackageManager();
        String label = item.loadLabel(pm).toString();

        Drawable iconn = item.loadIcon(pm);

        helper.setImageDrawable(R.id.resolve_info_iconn, iconn);
        helper.setText(R.id.resolve_info_label, label);
    }

    public final Context getContext() {
        return this.context;
    }
}
