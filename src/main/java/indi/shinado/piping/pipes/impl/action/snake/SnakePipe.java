package indi.shinado.piping.pipes.impl.action.snake;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.action.OverlayPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "snake": a snake game in a window over the console ({@link SnakeView}); the best score is
 * kept.
 */
public class SnakePipe extends OverlayPipe {

    private static final String KEY_BEST = "snake_best_score";

    public SnakePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "snake";
    }

    @Override
    public void onParamsEmpty(final Pipe pipe, final OutputCallback callback) {
        if (!(console instanceof AdvanceConsole)) {
            callback.onOutput("This console shows no windows.");
            return;
        }
        AdvanceConsole advanceConsole = (AdvanceConsole) console;
        if (advanceConsole.getOverlayByPipe(pipe) != null) return;

        final SnakeView view = new SnakeView(context);
        view.setColor(advanceConsole.getTextColor());
        if (advanceConsole.getTypeface() != null) view.setTypeface(advanceConsole.getTypeface());
        view.setOnGameOverListener(new SnakeView.OnGameOverListener() {
            @Override
            public void onGameOver(int score) {
                int best = configurations.getInt(KEY_BEST, 0);
                if (score > best) {
                    configurations.set(KEY_BEST, score);
                    callback.onOutput("snake: new best score " + score + "!");
                } else {
                    callback.onOutput("snake: score " + score + ", best " + best + ".");
                }
            }
        });
        advanceConsole.displayOverlay(view, pipe, 220, 220, new AdvanceConsole.ViewEventCallback() {
            @Override
            public boolean onViewClosed() {
                view.stop();
                return true;
            }

            @Override
            public void onFocusChange(boolean hasFocus) {
                // the game waits while another window is in front
                if (!hasFocus) view.stop();
            }
        });
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_media_play;
    }
}
