/*
 * Shows a chain of pipe results as a horizontal RecyclerView list and sends taps back to the
 * console helper. setup must run first: it stores the context, console and helper, builds configs,
 * loads per-pipe colour overrides from a JSON config string into colorMap, binds the RecyclerView
 * tagged "selections" and loads the result font. displayResult puts the first pipe's ancestors in
 * front and hands the list to PipeAdapter. PipeAdapter's convert colours each item by pipe id,
 * marks its links to its neighbours, wires click and long-press, and slides the item in the first
 * time its position is bound. setTextColor changes one of the three colours and rebinds every
 * item.
 */
package com.ss.arison.result.horizontal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ryg.dynamicload.internal.DLProxyImpl;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.results.ResultColor;
import com.ss.aris.open.util.Logger;
import com.ss.berris.impl.WrapContentLinearLayoutManager;
import com.ss.berris.impl.AppUtils;

import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultResultView implements IResultView {

    protected Context context;
    protected Console console;
    private InternalConfigs configs;
    protected RecyclerView recyclerView;

    private IConsoleHelper consoleHelper;

    private PipeAdapter adapter = new PipeAdapter();

    private int appColor, pipeColor, contactColor;
    /**
     * Colour strings keyed by pipe id, filled in setup from the config JSON. convert uses them
     * only for items with id 18, through the pipe that their executable resolves to.
     */
    private SparseArray<String> colorMap = new SparseArray<>();

    private Typeface typeface;

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewWithTag("selections");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
    }

    /**
     * Loads the font that configs names under "result", as that name plus .ttf from assets, and
     * falls back to Typeface.DEFAULT on any failure. This only runs while the field is null, so a
     * typeface already set through setTypeface is kept.
     */
    private void loadTypeface(){
        if(typeface == null){
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), configs.getFont("result")+".ttf");
            } catch (Exception e) {
                e.printStackTrace();
                typeface = Typeface.DEFAULT;
            }
        }
    }

    /**
     * Horizontal and not reversed. Override this to change the list's direction or its layout
     * manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    class PipeAdapter extends BaseQuickAdapter<Pipe, ResultTextViewHolder> {

        /**
         * Positions that have already been animated in. Nothing in this class removes entries, so
         * a position slides in only the first time it is bound during the adapter's life, even
         * after new data is set.
         */
        private Set<Integer> shownPositions = new HashSet<>();

        PipeAdapter() {
            super(new ArrayList<Pipe>());
        }

        @Override
        public ResultTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets the typeface that is current when it is created; holders
            // created earlier keep theirs.
            IResultTextView resultTextView = createResultView(parent);
            resultTextView.setTypeface(typeface);
            return new ResultTextViewHolder(resultTextView);
        }

        @Override
        protected void convert(ResultTextViewHolder holder, final Pipe _pipe) {

            final int position = holder.getAdapterPosition();

            // Links come from the previous references. An item has input when it has a previous
            // pipe, and output when the next item's previous is this pipe. For A→B→C, A gets
            // INPUT, B gets BOTH and C gets OUTPUT. The second setup argument is true for B and C,
            // and for A because it is at position 0.
            boolean hasInput = _pipe.getPrevious().get() != null;

            final Pipe next = position < getData().size() - 1 ? getData().get(position + 1) : null;

            boolean hasOutput = false;

            if (next != null) {
                hasOutput = _pipe.equals(next.getPrevious().get());
            }

            final IResultTextView resultTextView = holder.resultTextView;

            int color ;

            // Java still matches case 1 (contact colour) and case 2 (app colour) even though
            // default is written first. Every other id uses the pipe colour, except that id 18
            // first tries an override colour.
            switch (_pipe.getId()){
                default:
                    if(_pipe.getId() == 18){
                        // An id 18 item resolves its executable to a pipe and looks up that pipe's
                        // id in colorMap. When no pipe results, the switch ends without calling
                        // setup for this item.
                        Pipe pipe = ScriptExecutor.convert(console.getPipeManager(), _pipe.getExecutable());
                        if(pipe == null) break;
                        int pipeId = pipe.getId();
                        String colorString = colorMap.get(pipeId);
                        if(colorString != null){
                            resultTextView.setup(Color.parseColor(colorString), hasInput || position == 0,
                                    hasOutput && hasInput? IResultTextView.Type.BOTH : hasOutput ? IResultTextView.Type.INPUT : hasInput ? IResultTextView.Type.OUTPUT : IResultTextView.Type.NONE);
                            break;
                        }
                    }
                    color = pipeColor;
                    resultTextView.setup(color, hasInput || position == 0,
                            hasOutput && hasInput? IResultTextView.Type.BOTH : hasOutput ? IResultTextView.Type.INPUT : hasInput ? IResultTextView.Type.OUTPUT : IResultTextView.Type.NONE);
                    break;
                case 2:
                    color = appColor;
                    resultTextView.setup(color, hasInput || position == 0,
                            hasOutput && hasInput? IResultTextView.Type.BOTH : hasOutput ? IResultTextView.Type.INPUT : hasInput ? IResultTextView.Type.OUTPUT : IResultTextView.Type.NONE);
                    break;
                case 1:
                    color = contactColor;
                    resultTextView.setup(color, hasInput || position == 0,
                            hasOutput && hasInput? IResultTextView.Type.BOTH : hasOutput ? IResultTextView.Type.INPUT : hasInput ? IResultTextView.Type.OUTPUT : IResultTextView.Type.NONE);
                    break;
            }

            resultTextView.display(_pipe);

            final View view = resultTextView.getView();
            view.setId(_pipe.getId());
            // Both listeners capture the position at bind time and fetch the item again when they
            // fire.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executePipe(getItem(position));
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onPipeLongPress(getItem(position));
                    return true;
                }
            });

            // The first bind of a position animates it in. Later binds of the same position, such
            // as after setTextColor, go to onItemAlreadyShown instead.
            int adapterPos = holder.getAdapterPosition();
            if (!shownPositions.contains(adapterPos)) {
                shownPositions.add(adapterPos);
                animateIn(view, adapterPos);
            } else {
                onItemAlreadyShown(view, adapterPos);
            }
        }

    }

    protected IResultTextView createResultView(ViewGroup parent) {
        return new PipeResultView(context, parent);
    }

    /**
     * Returns the given list itself, with the first pipe's ancestors inserted in front. For [C],
     * where C's previous is B and B's previous is A, it becomes [A, B, C]. Null or empty input
     * gives a new empty list.
     */
    protected List<Pipe> expandChain(List<Pipe> pipes) {

        if (pipes == null || pipes.size() == 0) return new ArrayList<>();

        Pipe first = pipes.get(0);

        addPreviousPipes(first, pipes);

        return pipes;

    }

    /**
     * Empty hook for items that are bound again after their first appearance.
     */
    protected void onItemAlreadyShown(View v, int position) {

    }

    protected void executePipe(Pipe pipe) {
        consoleHelper.execute(pipe);
    }

    /**
     * Recurses once per ancestor and inserts each at index 0, so the oldest pipe ends up first.
     */
    protected void addPreviousPipes(Pipe pipe, List<Pipe> pipes) {
        Pipe item = pipe.getPrevious().get();
        if (item != null) {
            pipes.add(0, item);
            addPreviousPipes(item, pipes);
        }
    }

    /**
     * Starts the view 160px lower and transparent, then slides it up and fades it in over 80ms,
     * delayed 30ms per position, so position 4 waits 120ms. If the animation throws, the view is
     * simply shown opaque.
     */
    protected void animateIn(View v, int position) {
        try {
            v.setTranslationY(160);
            v.setAlpha(0f);
            ViewCompat.animate(v)
                    .setDuration(80L)
                    .translationY(0f)
                    .alpha(1f)
                    .setStartDelay(position * 30)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
            v.setAlpha(1f);
        }
    }

    protected void onPipeLongPress(Pipe item) {
        consoleHelper.selectOnLongPress(item);
    }

    @Override
    public void clear(boolean clearCache) {
        Logger.d("DefaultResultView", "clear: " + clearCache);
        // An empty list replaces the data; clearCache is only logged.
        adapter.setNewData(new ArrayList<Pipe>());
    }

    @Override
    public void displayResult(List<Pipe> pipes) {

        Logger.d("DefaultResultView", "display result: " + pipes.size());

        adapter.setNewData(expandChain(pipes));
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper consoleHelper, ViewGroup rootView) {
        this.context = context;

        // When the context is the plugin proxy, configs are read for its target package; otherwise
        // they are read for this context.
        String packageName = null;
        if (context instanceof DLProxyImpl.DLProxy) {
            packageName = ((DLProxyImpl.DLProxy) context).getTargetPackageName();
        }
        this.configs = packageName != null ? new InternalConfigs(context, packageName) : new InternalConfigs(context);

        this.console = console;
        this.consoleHelper = consoleHelper;
        AppConfig appConfig = new AppConfig();

        // Colour overrides are read first under the getCampaignExit key joined by "_" to the
        // channel. If that gives an empty string, the bare key is used instead.
        String s = appConfig.getString2(AppConfig.Companion.getCampaignExit() + "_" + AppUtils.getChannel(context));
        if (s.isEmpty()) s = new AppConfig().getString2(AppConfig.Companion.getCampaignExit());


        // The string is parsed as a JSON list of ResultColor. A null result adds nothing, and
        // malformed JSON is printed and ignored, which leaves colorMap as it was.
        try {
            List<ResultColor> resultColors =
                    new Gson().fromJson(s, new TypeToken<List<ResultColor>>() {
                    }.getType());
            if (resultColors != null)
                for (ResultColor color : resultColors) {
                    colorMap.put(color.id, color.color);
                }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // The RecyclerView must be found by its tag inside rootView; if it is missing, setting its
        // adapter throws on the null.
        setupRecyclerView(rootView);

        loadTypeface();
    }

    /**
     * Only affects holders created after this call; existing items are not rebound.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Searches the list by equals. Returns null when the pipe is absent or its position is not
     * currently laid out.
     */
    @Override
    public View findViewByPipe(Pipe pipe) {
        if (adapter == null) return null;

        List<Pipe> pipes = adapter.getData();
        for(int i = 0; i < pipes.size(); i++){
            Pipe item = pipes.get(i);
            if(pipe.equals(item)){
                return recyclerView.getLayoutManager().findViewByPosition(i);
            }
        }

        return null;
    }

    /**
     * Matches only id 18 items, comparing the id parsed from their executable as a PRI.
     * Executables that do not parse are skipped.
     */
    @Override
    public View findViewByAliasId(int id) {
        if (adapter == null) return null;

        List<Pipe> pipes = adapter.getData();
        for(int i = 0; i < pipes.size(); i++){
            Pipe item = pipes.get(i);
            if(item.getId() == 18){
                PRI pri = PRI.parse(item.getExecutable());
                if(pri != null && pri.getId() == id){
                    return recyclerView.getLayoutManager().findViewByPosition(i);
                }
            }
        }

        return null;
    }

    /**
     * notifyDataSetChanged rebinds every item so the new colour shows at once; positions already
     * shown are not animated again.
     */
    @Override
    public void setTextColor(ITextureAris.ColorType type, int color) {
        switch (type) {
            case CONTACT:
                contactColor = color;
                break;
            case APP:
                appColor = color;
                break;
            case PIPE:
                pipeColor = color;
                break;
        }

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the IResultTextView wrapper next to its root view so that convert can call setup and
     * display on it.
     */
    class ResultTextViewHolder extends BaseViewHolder {

        IResultTextView resultTextView;

        ResultTextViewHolder(IResultTextView view) {
            super(view.getView());
            this.resultTextView = view;
        }
    }
}
