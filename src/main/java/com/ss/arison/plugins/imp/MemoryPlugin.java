/*
 * Shows system memory figures through a LineChartPresenter that drives the chart and reports each
 * update to a listener. createContentView binds the views and creates the presenter, so it must
 * run before onStart, onPause, onResume, setTextColor3 and detach, which all use them. The
 * presenter's onCreate runs on onStart; it is paused and resumed with the plugin and destroyed on
 * detach. Each update writes the percentage to memoryTv, HTML-formatted totals to infoTv and the
 * whole-number percent to progressView.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;
import com.ss.views.ProgressLineView;

import indi.shinado.piping.pipes.impl.action.memory.LineChartPresenter;

import lecho.lib.hellocharts.view.LineChartView;

public final class MemoryPlugin extends AbstractPluginView {

    private LineChartView lineChartView;

    private ProgressLineView progressView;

    private TextView infoTv;

    private TextView memoryTv;

    private LineChartPresenter presenter;

    public MemoryPlugin(Context context, Console console, final
    ViewGroup parent) {
        super(context, console, parent);
    }

    @Override
    public String getTitle() {
        return "SYSTEM MEMORY";
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_memory, parent, false);
        View findViewById = view.findViewById(AppResources.IdRes.memoryProgressView);
        this.progressView = (ProgressLineView) findViewById;
        View findViewById2 = view.findViewById(AppResources.IdRes.infoTv);
        this.infoTv = (TextView) findViewById2;
        View findViewById3 = view.findViewById(AppResources.IdRes.memoryTv);
        this.memoryTv = (TextView) findViewById3;
        View findViewById4 = view.findViewById(AppResources.IdRes.lineChartView);
        this.lineChartView = (LineChartView) findViewById4;
        Context context = getContext();
        LineChartView lineChartView = this.lineChartView;
        this.presenter = new LineChartPresenter(context, lineChartView);
        LineChartPresenter lineChartPresenter = this.presenter;
        lineChartPresenter.setInfoUpdateListener(new LineChartPresenter.InfoUpdateListener() {
            @Override
            public final void onInfoUpdate(long total, long available, float percent) {
                // Used memory is derived as total minus available, e.g. total 4000 and available
                // 1500 give USED 2500; each figure is wrapped in a white font tag.
                String str = "MEMORY INFO UPDATE<br/>TOTAL:     <font color='#FFFFFF'> " + total + " </font><br/>USED:      <font color='#FFFFFF'" +
                        "> " + (total - available) + " </font><br/>AVAILABLE: <font color='#FFFFFF'> " +
                        "" + available + " " +
                        "</font>";
                // percent is a float, so it prints with a decimal point, e.g. 62.5 gives "MEMORY
                // USAGE: 62.5%".
                memoryTv.setText("MEMORY USAGE: " + percent + "%");
                // Html.fromHtml turns the br tags into line breaks and the font tags into
                // white-coloured spans.
                infoTv.setText(Html.fromHtml(str));
                // The int cast drops the fraction, so 62.9 percent puts the progress line at 62.
                ProgressLineView.setProgressWithDefaults(progressView, (int) percent, null, 2, null);
            }
        });
        return view;
    }

    @Override
    public void setTextColor3(int i) {
        super.setTextColor3(i);
        TextView textView = this.infoTv;
        textView.setTextColor(i);
        TextView textView2 = this.memoryTv;
        textView2.setTextColor(i);
        LineChartPresenter lineChartPresenter = this.presenter;
        // The colour goes straight into the presenter's public color field rather than through a
        // setter.
        lineChartPresenter.color = i;
        ProgressLineView progressLineView = this.progressView;
        progressLineView.setColor(i);
    }

    @Override
    public void detach() {
        super.detach();
        LineChartPresenter lineChartPresenter = this.presenter;
        // onDestroy is called after super.detach, on the presenter made by the latest
        // createContentView call.
        lineChartPresenter.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

}
