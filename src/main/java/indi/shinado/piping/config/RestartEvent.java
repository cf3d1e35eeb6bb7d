/*
 * Carries a restart request as an action code, ACTION_NONE by default, and an optional string
 * whose meaning depends on that action.
 */
package indi.shinado.piping.config;

/**
 * Asks the host to restart the launcher, optionally with an action to take once restarted.
 */
public class RestartEvent {

    public static final int ACTION_NONE = 0;
    /**
     * A theme was applied; extraValues holds its preview.
     */
    public static final int ACTION_APPLY_THEME = 1;

    public int action;
    public String extraValues;

    public RestartEvent() {
        // The no-argument form is a bare restart: ACTION_NONE and no extra values.
        this(ACTION_NONE, null);
    }

    public RestartEvent(int action, String extraValues) {
        this.action = action;
        this.extraValues = extraValues;
    }

    public int getAction() {
        return action;
    }

    public String getExtraValues() {
        return extraValues;
    }
}
