/*
 * Shows a titled, vertically scrolling list of ConfigItem rows in a dialog, closed by a done
 * button. The caller builds it with a title resource and then passes the rows to setItems, which
 * loads them into the ConfigAdapter and shows the dialog in one step. getAdapter gives access to
 * that same adapter afterwards.
 */
package com.ss.berris.configs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.a2is.aron.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ConfigDialog extends Dialog implements ConfigAdapter.AdapterListener {
    private final ConfigAdapter adapter;

    public ConfigDialog(Context context, int titleRes) {
        super(context, R.style.MGDialog);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The adapter reports back to this dialog, whose onGoPremium callback does nothing.
        this.adapter = new ConfigAdapter(context, (ConfigAdapter.AdapterListener) this);
        setContentView((int) R.layout.dialog_config_groups);
        ((TextView) findViewById(R.id.config_title)).setText(titleRes);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.config_recyclerView);
        Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView, "recyclerView");
        // Orientation 1 is vertical, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        recyclerView.setAdapter(this.adapter);
        findViewById(R.id.config_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfigDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onGoPremium() {
    }

    public final ConfigAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Replaces whatever rows the adapter held and then shows the dialog, so calling it again swaps
     * the whole list rather than adding to it.
     */
    public final void setItems(List<ConfigItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.adapter.setNewData(list);
        show();
    }
}
