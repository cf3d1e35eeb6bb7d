/*
 * Builds a terminal-style panel entirely in code: four label/value rows (battery, memory, storage,
 * wifi) above a process table with a green header, followed by a thin white divider. Callers fill
 * the four rows through the getters, append process rows with addRow, update a row's last cell
 * with setVmRssText, and empty the table with clearResults, which keeps the header. The divider is
 * added to this layout after the table, so new table rows appear above it. setTypeface applies a
 * font to the fixed labels and header cells and stores it for rows added afterwards.
 */
package com.ss.arison.plugins.imp.terminal2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import indi.shinado.piping.utils.DisplayUtil;

public class LayoutTerminal2Layout extends LinearLayout {

    private RelativeLayout batteryRow, memoryRow, storageRow, wifiRow;

    private TextView batteryTitle, batteryValue;
    private TextView memoryTitle, memoryValue;
    private TextView storageTitle, storageValue;
    private TextView wifiTitle, wifiValue;

    private TextView pidView, nameView, statusView, vmRssView;

    private LinearLayout container;

    private TableLayout processTable;
    private TableRow headerRow;

    /**
     * Passed to setTextSize, which reads a plain number as sp, so every label, value and table
     * cell is 9sp.
     */
    private int textSize = 9;

    /**
     * Font for cells created by addRow. It stays null, which means the TextView default, until
     * setTypeface is called.
     */
    private Typeface typeface;

    public LayoutTerminal2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Builds the same child tree as the two-argument constructor.
     */
    public LayoutTerminal2Layout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs);
        initViews();
    }

    /**
     * Builds the whole child tree once, in display order: the stats wrapper, then the process
     * table, then the divider. Each stat row is a RelativeLayout holding a title and a value.
     */
    @SuppressLint("ResourceType")
    private void initViews() {
        // 2dp converted to pixels for this device, used as the margin on all four sides of this
        // layout.
        int margin = DensityUtils.dpToPx(2, getContext());

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;

        setOrientation(VERTICAL);
        setLayoutParams(layoutParams);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LayoutParams wrapperLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 4dp gap between the stats block and the process table. The helper returns a
        // float, which is truncated to whole pixels here.
        wrapperLayoutParams.bottomMargin = (int) DisplayUtil.dip2px(getContext(), 4);
        addView(relativeLayout, wrapperLayoutParams);

        // Vertical holder for the four stat rows, stacked in the order they are added: battery,
        // memory, storage, wifi.
        container = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, 101);
        container.setOrientation(VERTICAL);
        relativeLayout.addView(container, params);

        // battery rows
        batteryRow = new RelativeLayout(getContext());
        LayoutParams batteryRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(batteryRow, batteryRowParams);

        batteryTitle = new TextView(getContext());
        batteryTitle.setTextColor(Color.WHITE);
        // The title keeps RelativeLayout's default top-left placement.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        batteryTitle.setTextSize(textSize);
        batteryRow.addView(batteryTitle, textViewParams);

        batteryValue = new TextView(getContext());
        batteryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams textViewTextRightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which pins the value to the row's right edge, opposite its
        // title. The memory, storage and wifi rows repeat this pattern.
        textViewTextRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        batteryValue.setTextSize(textSize);
        batteryRow.addView(batteryValue, textViewTextRightParams);

        // memory rows
        memoryRow = new RelativeLayout(getContext());
        LayoutParams memoryRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(memoryRow, memoryRowParams);

        memoryTitle = new TextView(getContext());
        memoryTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams memoryTitleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        memoryTitle.setTextSize(textSize);
        memoryRow.addView(memoryTitle, memoryTitleParams);

        memoryValue = new TextView(getContext());
        memoryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams memoryValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        memoryValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        memoryValue.setTextSize(textSize);
        memoryRow.addView(memoryValue, memoryValueParams);

        // Storage row
        storageRow = new RelativeLayout(getContext());
        LayoutParams storageRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(storageRow, storageRowParams);

        storageTitle = new TextView(getContext());
        storageTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams storageTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        storageTitle.setTextSize(textSize);
        storageRow.addView(storageTitle, storageTitleParams);

        storageValue = new TextView(getContext());
        storageValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams storageValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        storageValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        storageValue.setTextSize(textSize);
        storageRow.addView(storageValue, storageValueParams);

        // Wifi row
        wifiRow = new RelativeLayout(getContext());
        LayoutParams wifiRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(wifiRow, wifiRowParams);

        wifiTitle = new TextView(getContext());
        wifiTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams wifiTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wifiTitle.setTextSize(textSize);
        wifiRow.addView(wifiTitle, wifiTitleParams);

        wifiValue = new TextView(getContext());
        wifiValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams wifiValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wifiValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        wifiValue.setTextSize(textSize);
        wifiRow.addView(wifiValue, wifiValueParams);

        // Added straight to this layout after the stats wrapper, so it sits below it. Its first
        // child is always the header row, which clearResults and setVmRssText rely on.
        processTable = new TableLayout(getContext());
        LayoutParams processTableParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(processTable, processTableParams);

        headerRow = new TableRow(getContext());
        TableLayout.LayoutParams headerRowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The header gets a light green background, with dark grey text set on each cell below, so
        // it stands apart from the white-text process rows.
        headerRow.setBackgroundColor(Color.parseColor("#8EFA76"));
        processTable.addView(headerRow, headerRowParams);

        pidView = new TextView(getContext());
        TableRow.LayoutParams pidParams = new TableRow.LayoutParams();
        pidView.setText("PID");
        pidView.setTextColor(Color.parseColor("#333333"));
        pidView.setTextSize(textSize);
        // 5dp on the left and right of every header cell, while data cells get only a 4dp left
        // margin.
        pidParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);
        headerRow.addView(pidView, pidParams);

        nameView = new TextView(getContext());
        TableRow.LayoutParams nameParams = new TableRow.LayoutParams();
        nameView.setText("NAME");
        nameView.setTextColor(Color.parseColor("#333333"));
        nameView.setTextSize(textSize);
        nameParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);
        headerRow.addView(nameView, nameParams);

        statusView = new TextView(getContext());
        TableRow.LayoutParams statusParams = new TableRow.LayoutParams();
        statusView.setText("STATUS");
        statusView.setTextColor(Color.parseColor("#333333"));
        statusView.setTextSize(textSize);
        statusParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);
        headerRow.addView(statusView, statusParams);

        vmRssView = new TextView(getContext());
        TableRow.LayoutParams vmRssParams = new TableRow.LayoutParams();
        vmRssView.setText("VmRSS");
        vmRssView.setTextColor(Color.parseColor("#333333"));
        vmRssView.setTextSize(textSize);
        vmRssParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);
        headerRow.addView(vmRssView, vmRssParams);

        // A 1dp white divider with 5dp above and 3dp below. Because it is added after the table,
        // it marks the end of the process list however many rows addRow appends.
        View view = new View(getContext());
        view.setBackgroundColor(Color.WHITE);
        LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(1, getContext()));
        viewParams.topMargin = DensityUtils.dpToPx(5, getContext());
        viewParams.bottomMargin = DensityUtils.dpToPx(3, getContext());
        addView(view, viewParams);
    }

    /**
     * Removes every process row and leaves index 0, the header. When only the header is present,
     * the loop does not run. A failed removal is printed, and the loop moves on to the next lower
     * index.
     */
    public void clearResults() {
        int childCount = processTable.getChildCount();
        // keep the header row at index 0, remove from the end so indices stay valid
        for (int i = childCount - 1; i >= 1; i--) {
            try {
                processTable.removeViewAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pid argument is used as a child index of the table, not matched against PID text. Index
     * 0 is the header, so the first row added by addRow is 1. Child 3 is the VmRSS cell, the
     * fourth cell addRow creates. An index past the last row makes getChildAt return null, and the
     * next call then throws.
     */
    public void setVmRssText(int pid, String text) {
        ViewGroup row = (ViewGroup) processTable.getChildAt(pid);
        TextView vmRssTextView = (TextView) row.getChildAt(3);
        vmRssTextView.setText(text);
    }

    /**
     * Appends one row at the end of the table, after the header and any earlier rows. Its cells
     * follow the header's order: pid, name, status, VmRSS.
     */
    public void addRow(String pid, String name, String status, String vmRss) {
        int color = Color.WHITE;
        TableRow tableRow = new TableRow(getContext());
        // A row counts as this app when the package name ends with the given name, for example
        // package x.y.shell and name shell. Such a row gets a cyan background and black text.
        boolean isSelf = getContext().getPackageName().endsWith(name);
        if (isSelf) {
            tableRow.setBackgroundColor(Color.parseColor("#7BFBFD"));
            color = Color.BLACK;
        }

        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        processTable.addView(tableRow, tableRowParams);

        // These local cell views shadow the header fields of the same names, so the fields keep
        // pointing at the header cells that setTypeface updates.
        TextView pidView = new TextView(getContext());
        TableRow.LayoutParams pidParams = new TableRow.LayoutParams();
        pidView.setTypeface(typeface);
        pidView.setText(pid);
        pidView.setTextColor(color);
        pidView.setTextSize(textSize);
        tableRow.addView(pidView, pidParams);

        TextView nameView = new TextView(getContext());
        TableRow.LayoutParams nameParams = new TableRow.LayoutParams();
        nameView.setTypeface(typeface);
        nameView.setText(name);
        nameView.setTextColor(color);
        nameView.setTextSize(textSize);
        // The PID cell has no margin; each later cell is pushed 4dp to the right of the one before
        // it.
        nameParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0, 0);
        tableRow.addView(nameView, nameParams);

        TextView statusView = new TextView(getContext());
        TableRow.LayoutParams statusParams = new TableRow.LayoutParams();
        statusView.setTypeface(typeface);
        statusView.setText(status);
        // On normal white-text rows the status shows in blue; on the highlighted row it stays
        // black like the other cells.
        if (color == Color.WHITE) {
            statusView.setTextColor(Color.parseColor("#0096ff"));
        } else {
            statusView.setTextColor(color);
        }
        statusView.setTextSize(textSize);
        statusParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0,0);
        tableRow.addView(statusView, statusParams);

        TextView vmRssView = new TextView(getContext());
        TableRow.LayoutParams vmRssParams = new TableRow.LayoutParams();
        vmRssView.setTypeface(typeface);
        vmRssView.setText(vmRss);
        vmRssView.setTextColor(color);
        vmRssView.setTextSize(textSize);
        vmRssParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0,0);
        tableRow.addView(vmRssView, vmRssParams);
    }

    /**
     * This class never gives the stat titles or values any text; callers write into the views
     * these getters return.
     */
    public TextView getBatterytitle() {
        return batteryTitle;
    }

    public TextView getBatteryvalue() {
        return batteryValue;
    }

    public TextView getMemorytitle() {
        return memoryTitle;
    }

    public TextView getMemoryvalue() {
        return memoryValue;
    }

    public TextView getStoragetitle() {
        return storageTitle;
    }

    public TextView getStoragevalue() {
        return storageValue;
    }

    public TextView getWifititle() {
        return wifiTitle;
    }

    public TextView getWifivalue() {
        return wifiValue;
    }

    /**
     * Applies the font to the eight stat views and the four header cells, and stores it for rows
     * that addRow creates later. Rows already in the table keep the font they were built with.
     */
    public void setTypeface(Typeface typeface){
        this.typeface = typeface;
        batteryTitle.setTypeface(typeface);
        batteryValue.setTypeface(typeface);
        memoryTitle.setTypeface(typeface);
        memoryValue.setTypeface(typeface);
        storageTitle.setTypeface(typeface);
        storageValue.setTypeface(typeface);
        wifiTitle.setTypeface(typeface);
        wifiValue.setTypeface(typeface);
        nameView.setTypeface(typeface);
        pidView.setTypeface(typeface);
        vmRssView.setTypeface(typeface);
        statusView.setTypeface(typeface);
    }
}
