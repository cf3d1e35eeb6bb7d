/*
 * Gathers the host-side services a launcher calls into, and inherits the premium and dialog
 * contracts of IPremium and IDialog. Opening settings, themes, keyboard style and the store
 * returns nothing to the caller. The unlock paths (free methods, points and rating) instead report
 * back later through Kotlin function callbacks that return Unit. Those callbacks carry a Status
 * value, except for rating, which carries a Boolean.
 */
package indi.shinado.piping.bridge;

import com.ss.berris.IDialog;
import com.ss.berris.IPremium;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What a launcher asks of its host: its settings, the theme store and the ways to unlock locked
 * content (points, free methods, rating).
 */
public interface IConfigBridge extends IPremium, IDialog {

    /**
     * Opens the settings.
     */
    void config();

    /**
     * Shows the themes to choose from.
     */
    void displayThemes(String from);

    void selectKeyboardStyle();

    /**
     * Opens the theme store.
     */
    void store();

    /**
     * Shows the ways to unlock for free; the callback hears what the user chose.
     */
    void showFreeMethodDialog(String name, Function1<? super Status, Unit> callback);

    /**
     * Lets the user earn (or spend) points to unlock the item; the callback hears the outcome.
     */
    void earnPoints(String from, String preview, boolean autoUpdateProgress, Function1<? super Status, Unit> then);

    /**
     * Asks the user to rate the app; the callback hears whether they went to rate it.
     */
    void rateUs(Function1<? super Boolean, Unit> callback);

    enum Status {
        NONE,
        LOADING,
        LOADED,
        WATCHED,
        REWARDED,
        APPLIED,
        AD_NOT_DISPLAYED,
        GO_EARN_POINTS,
        PURCHASED
    }
}
