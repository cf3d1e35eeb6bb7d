/*
 * Shows suggestions that run configured scripts on the typed text, and remembers the ones the user
 * runs. refresh rebuilds the instantRuns templates from InstantRunFactory and registers the stored
 * frequent entries again. For a non-empty query, search adds one copy of each template, labelled
 * with the query and with an executable that joins a script built from the query to the template's
 * executable. getOutput runs that executable through ScriptExecutor, then stores a copy as a
 * frequent entry keyed by the instruction body. load calls refresh before notifying its listener,
 * so the listener sees the rebuilt items.
 */
package indi.shinado.piping.pipes.impl.action.text;

import com.app.res.R;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.ss.berris.analytics.Analytics;

import indi.shinado.piping.pipes.search.FrequentPipe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class InstantRunPipe extends FrequentPipe {
    /**
     * Holds template items only; search never adds these objects, only per-query copies of them.
     */
    private List<Pipe> instantRuns = new ArrayList<>();

    public InstantRunPipe(int id) {
        super(id);
    }

    private void putItemInExtras(String executable, String displayName, int index) {
        Pipe item = new Pipe(getId(), displayName, executable);
        item.setBasePipe(this);
        // Shifts the entity index by a fixed offset, so entity index 0 gets key index 1073741823.
        item.setKeyIndex(index + 1073741823);
        instantRuns.add(item);
    }

    @Override
    public void acceptInput(Pipe pipe, String s, Pipe.PreviousPipes pipes, BasePipe.OutputCallback outputCallback) {
    }

    @Override
    protected boolean acceptable(Pipe pipe) {
        return false;
    }

    @Override
    protected void execute(Pipe pipe) {
        Analytics.track(context, "InstantRunExecuted");

        // Goes through getOutput, so running an item from here also records it as a frequent
        // entry.
        getOutput(pipe, getConsoleCallback());
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return 12;
    }

    @Override
    public Pipe getByValue(String res) {
        // A value that does not parse as a PRI gives null.
        PRI pri = PRI.parse(res);
        if(pri != null){
            String executable = pri.getExecutable();
            return ScriptExecutor.getPipe(pipeManager, executable);
        }

        return null;
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        String executable = pipe.getExecutable();
        ScriptExecutor.executeScript(getPipeManager(), executable, callback);

        // Searchable by the instruction body, so a later query with that text finds this frequent
        // entry.
        Pipe extra = new Pipe(pipe);
        extra.setSearchableName(new SearchableName(new String[]{pipe.getInstruction().body}));
        addFrequency(extra);
        putItemInMap(extra);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener itemsLoadedListener, int resId) {
        refresh();
        itemsLoadedListener.onItemsLoaded(this, resId);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Cleared first so that repeated refreshes do not pile up duplicate templates.
        instantRuns.clear();
        List<InstantEntity> instantRun = InstantRunFactory.getInstantRun();
        if(instantRun != null){
            for (InstantEntity entity : instantRun) {
                if(!entity.executable.isEmpty()) {
                    putItemInExtras(entity.executable, entity.name, entity.index);
                }
            }
        }

        // Registers each stored frequent entry again so it is searchable next to the rebuilt
        // templates.
        for (Pipe pipe : getFrequents()) {
            putItemInMap(pipe);
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_search;
    }

    @Override
    protected TreeSet<Pipe> search(Instruction instruction) {
        TreeSet<Pipe> maps = super.search(instruction);

        String body = instruction.fullBody();

        // An empty query adds no instant-run items, only the superclass results.
        if(!body.isEmpty()) {
            for (Pipe pipe : instantRuns) {
                Pipe itemCopy = new Pipe(pipe);
                itemCopy.setInstruction(instruction);

                // Stays 0 when the executable is not a PRI, which selects the "search ... in ..."
                // label.
                int id = 0;
                PRI pri = PRI.parse(itemCopy.getExecutable());
                if (pri != null) {
                    id = pri.getId();
                }

                if (id == 40) {
                    itemCopy.setDisplayName("encrypt '" + body + "'");
                } else {
                    // For example, body "cats" and template name "Web" give "search cats in Web".
                    itemCopy.setDisplayName("search " + body + " in " + pipe.getDisplayName());
                }

                try {
                    // If encoding fails, this copy is skipped and the other templates are still
                    // added.
                    String connect = ScriptConvertor.connect(ScriptConvertor.getScript(3, body), pipe.getExecutable());
                    itemCopy.setExecutable(connect);
                    maps.add(itemCopy);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return maps;
    }
}
