/*
 * Builds a vertical status panel entirely in code. A top block holds a clock and device column
 * pinned right, with four title/value rows (battery, memory, storage, wifi) filling the space to
 * its left; below it come a process table whose child 0 is a coloured header, then a thin white
 * rule. Callers write the panel's text through the TextView getters and fill the table with
 * clearProcessRows, addProcessRow and setVmRssText. Those three rely on the header staying at
 * index 0 and on cells being added in PID, NAME, STATUS, VmRSS order. setTypeface stores the font
 * in a field so rows added later pick it up.
 */
package com.ss.terminal2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LayoutTerminal2Layout extends LinearLayout {

    private TextView dateText;
    private TextView timeText;

    private TextView wifiTitle;
    private TextView wifiValue;

    private TextView storageTitle;
    private TextView storageValue;

    private TextView memoryTitle;
    private TextView memoryValue;

    private TextView batteryTitle;
    private TextView batteryValue;

    private TableLayout processTable;
    private TableRow headerRow;
    private TextView pidHeader;
    private TextView vmRssHeader;
    private TextView statusHeader;
    private TextView nameHeader;
    private RelativeLayout wifiRow;
    private RelativeLayout storageRow;
    private RelativeLayout memoryRow;
    private RelativeLayout batteryRow;
    private LinearLayout rightColumn;
    /**
     * Font for process rows built by addProcessRow; it is read as each row is created, so rows
     * added before setTypeface keep their earlier font.
     */
    private Typeface typeface;

    public LayoutTerminal2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public LayoutTerminal2Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        initViews();
    }

    /**
     * Suppresses lint's resource-type check, which would flag the literal id passed to setId
     * below.
     */
    @SuppressLint("ResourceType")
    private void initViews() {

        //RootView
        LayoutParams mainParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Children stack in the order they are added: the top block, then the process table, then
        // the rule.
        setOrientation(LinearLayout.VERTICAL);

        setLayoutParams(mainParams);

        //Top container
        RelativeLayout top = new RelativeLayout(getContext());

        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Padding is 10 dp left, 4 dp top and 10 dp bottom, with none on the right, so the clock
        // column's own 10 dp right padding sets its inset from the edge.
        top.setPadding(DensityUtils.dpToPx(10, getContext()), DensityUtils.dpToPx(4, getContext()), 0,
                DensityUtils.dpToPx(10, getContext()));

        addView(top, topParams);

        //Clock and device info column, aligned to the right
        LinearLayout leftColumn = new LinearLayout(getContext());
        // An id is needed because the row column's LEFT_OF rule below refers to this view by id.
        leftColumn.setId(101);
        RelativeLayout.LayoutParams leftColumnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This aligns the column to the parent's right edge.
        leftColumnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        leftColumn.setOrientation(VERTICAL);
        // The 25 dp left padding keeps the clock text apart from the row column, which ends at
        // this view's left edge.
        leftColumn.setPadding(DensityUtils.dpToPx(25, getContext()), 0,
                DensityUtils.dpToPx(10, getContext()), 0);

        top.addView(leftColumn, leftColumnParams);

        timeText = new TextView(getContext());
        timeText.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sized in dip rather than the sp used by setTextSize(11) elsewhere, so these three lines
        // ignore the user's font scale while the rows and table follow it.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);

        timeText.setText("12:32:12");

        leftColumn.addView(timeText, timeParams);

        dateText = new TextView(getContext());
        dateText.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        dateText.setText("12 August, 2018");

        leftColumn.addView(dateText, dateParams);


        TextView modelAndOS = new TextView(getContext());
        modelAndOS.setTextColor(Color.parseColor("#7BFBFD"));
        LinearLayout.LayoutParams modelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        modelAndOS.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        // Held only in a local, so its text is fixed when the layout is built and no getter
        // exposes it.
        modelAndOS.setText(Build.MODEL + ": Android" + Build.VERSION.RELEASE);

        leftColumn.addView(modelAndOS, modelParams);

        rightColumn = new LinearLayout(getContext());
        // MATCH_PARENT width plus LEFT_OF makes this column span from the parent's left edge up to
        // the clock column, so its rows narrow as the clock text widens.
        RelativeLayout.LayoutParams rightColumnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rightColumnParams.addRule(RelativeLayout.LEFT_OF, leftColumn.getId());
        rightColumn.setOrientation(VERTICAL);
        top.addView(rightColumn, rightColumnParams);

        //Battery row
        batteryRow = new RelativeLayout(getContext());
        LinearLayout.LayoutParams batteryRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Rows are added in battery, memory, storage, wifi order, which is their top-to-bottom
        // order on screen.
        rightColumn.addView(batteryRow, batteryRowParams);

        batteryTitle = new TextView(getContext());
        batteryTitle.setTextColor(Color.WHITE);
        // Titles carry no rules, so each sits at its row's top left.
        RelativeLayout.LayoutParams batteryTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        batteryTitle.setTextSize(11);

        batteryRow.addView(batteryTitle, batteryTitleParams);

        batteryValue = new TextView(getContext());
        batteryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams batteryValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // -1 is RelativeLayout.TRUE; it pins the value to the row's right edge, so title and value
        // share a line with free space between them.
        batteryValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);

        batteryValue.setTextSize(11);

        batteryRow.addView(batteryValue, batteryValueParams);

        //Memory row
        memoryRow = new RelativeLayout(getContext());
        // The memory, storage and wifi rows repeat the battery row's pattern: a full-width
        // RelativeLayout with a left title and a right-aligned value, none of them given initial
        // text.
        LinearLayout.LayoutParams memoryRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rightColumn.addView(memoryRow, memoryRowParams);

        memoryTitle = new TextView(getContext());
        memoryTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams memoryTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        memoryTitle.setTextSize(11);

        memoryRow.addView(memoryTitle, memoryTitleParams);

        memoryValue = new TextView(getContext());
        memoryValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams memoryValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        memoryValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);


        memoryValue.setTextSize(11);

        memoryRow.addView(memoryValue, memoryValueParams);

        //Storage row
        storageRow = new RelativeLayout(getContext());
        LinearLayout.LayoutParams storageRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rightColumn.addView(storageRow, storageRowParams);

        storageTitle = new TextView(getContext());
        storageTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams storageTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        storageTitle.setTextSize(11);

        storageRow.addView(storageTitle, storageTitleParams);

        storageValue = new TextView(getContext());
        storageValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams storageValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        storageValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);


        storageValue.setTextSize(11);

        storageRow.addView(storageValue, storageValueParams);

        //Wifi row
        wifiRow = new RelativeLayout(getContext());
        LinearLayout.LayoutParams wifiRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rightColumn.addView(wifiRow, wifiRowParams);

        wifiTitle = new TextView(getContext());
        wifiTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams wiFiTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        wifiTitle.setTextSize(11);

        wifiRow.addView(wifiTitle, wiFiTitleParams);

        wifiValue = new TextView(getContext());
        wifiValue.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams wifiValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        wifiValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);


        wifiValue.setTextSize(11);

        wifiRow.addView(wifiValue, wifiValueParams);

        //Process table
        processTable = new TableLayout(getContext());
        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Added to this layout after the top block, so the table spans the full width beneath it.
        addView(processTable, tableParams);

        headerRow = new TableRow(getContext());
        TableLayout.LayoutParams headerRowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The header must be child 0 of processTable; clearProcessRows and setVmRssText both depend
        // on that index.
        headerRow.setBackgroundColor(Color.parseColor("#8EFA76"));
        processTable.addView(headerRow, headerRowParams);

        // Header cells are added in the same order addProcessRow adds row cells, so column 3 holds
        // VmRSS in both, which setVmRssText relies on.
        pidHeader = new TextView(getContext());
        TableRow.LayoutParams pidHeaderParams = new TableRow.LayoutParams();

        pidHeader.setText("PID");
        pidHeader.setTextColor(Color.parseColor("#333333"));
        pidHeader.setTextSize(11);
        // TableLayout sizes each column to its widest cell with margins included, so these 5 dp
        // side margins let a header set its column's width even when the rows are narrower.
        pidHeaderParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);

        headerRow.addView(pidHeader, pidHeaderParams);

        nameHeader = new TextView(getContext());
        TableRow.LayoutParams nameHeaderParams = new TableRow.LayoutParams();

        nameHeader.setText("NAME");
        nameHeader.setTextColor(Color.parseColor("#333333"));
        nameHeader.setTextSize(11);
        nameHeaderParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);

        headerRow.addView(nameHeader, nameHeaderParams);

        statusHeader = new TextView(getContext());
        TableRow.LayoutParams statusHeaderParams = new TableRow.LayoutParams();

        statusHeader.setText("STATUS");
        statusHeader.setTextColor(Color.parseColor("#333333"));
        statusHeader.setTextSize(11);
        statusHeaderParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);

        headerRow.addView(statusHeader, statusHeaderParams);

        vmRssHeader = new TextView(getContext());
        TableRow.LayoutParams vmRssHeaderParams = new TableRow.LayoutParams();

        vmRssHeader.setText("VmRSS");
        vmRssHeader.setTextColor(Color.parseColor("#333333"));
        vmRssHeader.setTextSize(11);
        vmRssHeaderParams.setMargins(DensityUtils.dpToPx(5, getContext()), 0, DensityUtils.dpToPx(5, getContext()), 0);

        headerRow.addView(vmRssHeader, vmRssHeaderParams);

        // Added to this layout after the table, and addProcessRow only adds to the table, so every
        // process row stays above this 1 dp rule.
        View line = new View(getContext());
        line.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(1, getContext()));


        lineParams.topMargin = DensityUtils.dpToPx(5, getContext());
        lineParams.bottomMargin = DensityUtils.dpToPx(3, getContext());

        addView(line, lineParams);
    }

    public void clearProcessRows() {
        // With only the header present the count is 1 and the loop removes nothing; with four
        // children it removes indices 3, 2 and 1.
        int childsCount = processTable.getChildCount();

        // Remove from the end so the remaining indices stay valid; row 0 is the header
        for (int i = childsCount - 1; i >= 1; i--) {
            processTable.removeViewAt(i);
        }
    }

    /**
     * position counts the header row, so the first process row is 1; the cell at index 3 is the
     * VmRSS column.
     */
    public void setVmRssText(int position, String text) {
        try {
            // getChildAt returns null for a position past the last row, and the resulting
            // NullPointerException is caught and printed, so a stale position leaves the table
            // unchanged; position 0 reaches the header's VmRSS label.
            ViewGroup row = (ViewGroup) processTable.getChildAt(position);

            ((TextView) (row.getChildAt(3))).setText(text);
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    /**
     * Appends one row at the end of the table, so its index equals the child count before the
     * call; right after clearProcessRows the first new row is index 1, the position to pass to
     * setVmRssText.
     */
    public void addProcessRow(String pid, String processName, String status, String vmRss) {

        TableRow row = new TableRow(getContext());
        
        int color = Color.WHITE;
        
        // A process whose name is a suffix of this app's package name gets black text on a cyan
        // background; the full package name matches, so does an empty name, and a null name throws
        // NullPointerException.
        if (getContext().getPackageName().endsWith(processName)) {
            color = Color.BLACK;
            row.setBackgroundColor(Color.parseColor("#7BFBFD"));
        }
        
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        
        processTable.addView(row, rowParams);

        TextView pidTv = new TextView(getContext());
        TableRow.LayoutParams pidTvParams = new TableRow.LayoutParams();

        pidTv.setTypeface(typeface);
        pidTv.setText(pid);
        pidTv.setTextColor(color);
        pidTv.setTextSize(11);

        row.addView(pidTv, pidTvParams);

        TextView nameTv = new TextView(getContext());

        TableRow.LayoutParams nameTvParams = new TableRow.LayoutParams();

        nameTv.setTypeface(typeface);
        nameTv.setText(processName);
        nameTv.setTextColor(color);
        nameTv.setTextSize(11);

        // The name, status and VmRSS cells get a 4 dp left gap, while the PID cell gets no margin.
        nameTvParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0, 0);

        row.addView(nameTv, nameTvParams);

        TextView statusTv = new TextView(getContext());
        TableRow.LayoutParams statusTvParams = new TableRow.LayoutParams();

        statusTv.setTypeface(typeface);
        statusTv.setText(status);

        // On plain rows the status shows in blue; on a highlighted row color is black, so status
        // stays black like the other cells.
        statusTv.setTextColor(color == Color.WHITE ? Color.parseColor("#0096ff") : color);
        statusTv.setTextSize(11);
        statusTvParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0, 0);

        row.addView(statusTv, statusTvParams);

        // Added last, as cell 3, which is the index setVmRssText writes to.
        TextView vmRssTv = new TextView(getContext());
        TableRow.LayoutParams vmRssTvParams = new TableRow.LayoutParams();

        vmRssTv.setTypeface(typeface);
        vmRssTv.setText(vmRss);
        vmRssTv.setTextColor(color);
        vmRssTv.setTextSize(11);

        vmRssTvParams.setMargins(DensityUtils.dpToPx(4, getContext()), 0, 0, 0);

        row.addView(vmRssTv, vmRssTvParams);
    }

    /**
     * The getters return the same TextViews built in initViews, so callers set text, colour or
     * size on them directly; titles and values start empty, while the clock and date start with
     * initial text.
     */
    public TextView getBatterytitle() {
        return this.batteryTitle;
    }

    public TextView getBatteryvalue() {
        return this.batteryValue;
    }

    public TextView getDatetv() {
        return this.dateText;
    }

    public TextView getMemorytitle() {
        return this.memoryTitle;
    }

    public TextView getMemoryvalue() {
        return this.memoryValue;
    }

    public TextView getStoragetitle() {
        return this.storageTitle;
    }

    public TextView getStoragevalue() {
        return this.storageValue;
    }

    /**
     * Returns the clock line at the top of the clock column; the date line sits just below it.
     */
    public TextView getTimetv() {
        return this.timeText;
    }

    public TextView getWifititle() {
        return this.wifiTitle;
    }

    public TextView getWifivalue() {
        return this.wifiValue;
    }

    /**
     * Applies the font to the row labels, the clock line and the four header cells, and stores it
     * for rows added afterwards; process rows already in the table keep their font.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        this.batteryTitle.setTypeface(typeface);
        this.batteryValue.setTypeface(typeface);
        this.memoryTitle.setTypeface(typeface);
        this.memoryValue.setTypeface(typeface);
        this.storageTitle.setTypeface(typeface);
        this.storageValue.setTypeface(typeface);
        this.wifiTitle.setTypeface(typeface);
        this.wifiValue.setTypeface(typeface);
        this.timeText.setTypeface(typeface);
        this.nameHeader.setTypeface(typeface);
        this.pidHeader.setTypeface(typeface);
        this.vmRssHeader.setTypeface(typeface);
        this.statusHeader.setTypeface(typeface);
    }
}
