/*
 * Shows a vertical list of script pipes in a RecyclerView and runs a pipe when its row is tapped.
 * Subclasses supply the adapter and the appearance setters. The base class builds pipes from
 * stored ScriptEntity rows in loadMenu, hands them to the adapter and attaches the click listener.
 * add, remove, getAll and getViewAt work on the adapter's data, and getViewAt also needs the
 * layout manager that loadMenu creates.
 */
package indi.shinado.piping.addons.folder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.pipes.search.translator.KoreanTranslator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsDeskMenu {

    protected Context context;
    protected RecyclerView recyclerView;
    protected AbsPipeManager pipeManager;
    /**
     * Created only in loadMenu, so it stays null until loadMenu has run with a non-null
     * RecyclerView.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Called from the base constructor, before subclass field initializers run, so implementations
     * must not depend on subclass fields.
     */
    protected abstract BaseQuickAdapter<Pipe, BaseViewHolder> provideAdapter();
    protected BaseQuickAdapter<Pipe, BaseViewHolder> adapter;

    public AbsDeskMenu(Context context, RecyclerView recyclerView, AbsPipeManager pipeManager) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.pipeManager = pipeManager;
        adapter = provideAdapter();
    }

    public void add(Pipe pipe) {
        adapter.addData(pipe);
    }

    public void remove(Pipe pipe) {
        adapter.remove(pipe);
    }

    protected void addOnItemTouchListener(List<Pipe> pipes) {
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes into the list passed in, which is the list loadMenu built, not whatever
                // the adapter holds later.
                Pipe pipe = pipes.get(position);
                // Execution starts before the onItemExecuted hook runs, and that hook does nothing
                // unless a subclass overrides it.
                pipe.startExecution();

                onItemExecuted(pipe);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    public abstract void onDestroy();

    public abstract void setTextColor(int color);

    public abstract void setShowLabel(boolean showLabel);

    public abstract void setIconSize(float scale);

    protected void onItemExecuted(Pipe pipe) {

    }

    public abstract boolean onBack();

    public List<Pipe> getAll() {
        return adapter.getData();
    }

    public abstract void setTextSize(float scale);

    /**
     * Finds the pipe's adapter position with indexOf, which uses equals, and asks the layout
     * manager for that row. The result is null when the pipe is absent or its row is not laid out.
     */
    public View getViewAt(Pipe pipe) {
        List<Pipe> list = adapter.getData();
        int index = list.indexOf(pipe);
        if (index >= 0) {
            return layoutManager.findViewByPosition(index);
        }
        return null;
    }

    protected List<ScriptEntity> loadAll() {
        // Reads every stored ScriptEntity row through ActiveAndroid, sorted by cIndex ascending,
        // which sets the menu order.
        return new Select().from(ScriptEntity.class).orderBy("cIndex ASC").execute();
    }

    public void loadMenu() {
        // Without a RecyclerView nothing is set up, so the adapter stays unattached and
        // layoutManager stays null.
        if (recyclerView == null) {
            return;
        }
        layoutManager = new LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        List<Pipe> list = new ArrayList<>();
        // Every menu pipe uses id 18 and shares the base pipe registered under that same id.
        BasePipe basePipe = pipeManager.getBasePipeById(18);

        List<ScriptEntity> scripts = loadAll();
        if (scripts != null) {
            for (ScriptEntity aScript : scripts) {
                // Rows flagged forename are left out of the menu.
                if (aScript.forename) {
                    continue;
                }
                Pipe pipe = new Pipe(18, aScript.name, KoreanTranslator.getInstance(context).getName(aScript.name), aScript.getScript());
                pipe.setBasePipe(basePipe);
                list.add(pipe);
            }
        }
        recyclerView.setAdapter(adapter);
        adapter.setNewDataInserted(list);
        // The listener keeps this same list reference for its position lookups.
        addOnItemTouchListener(list);
    }

}
