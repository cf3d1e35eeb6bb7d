/*
 * Carries the content of one console dialog card as plain public fields; nothing here draws it. A
 * caller starts from the static factory, which fixes title and content, then chains setters, each
 * of which stores its arguments and returns the same object, before handing it to the display.
 * Unset parts keep their defaults: null text and listeners, 0 for drawables, so whoever renders it
 * can tell which parts were given.
 */
package indi.shinado.piping.console.base;

import android.view.View;

/**
 * A dialog shown as a card in the console's output: title, message, an optional hint line and
 * image, and up to two buttons. Built with {@link #getInstance(String, String)} and the setters,
 * then passed to {@link IDisplayView#display(DialogMessage)}.
 */
public class DialogMessage {

    public String title;
    public String content;

    /**
     * Drawable of the hint line; 0 for none.
     */
    public int hint_icon;
    public String hint_message;

    /**
     * Drawable shown in the card; 0 for none.
     */
    public int image;
    /**
     * A layout shown as the card's picture.
     */
    public ImageSnip imageSnip;

    public String btnPositive;
    public View.OnClickListener positiveBtnClickListener;
    public String btnNegative;
    public View.OnClickListener negativeBtnClickListener;

    /**
     * Told when the card is closed with its close button.
     */
    public OnCloseListener closeListener;

    /**
     * Private, so every instance comes through getInstance; title and content are stored unchecked
     * and may be null.
     */
    private DialogMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public static DialogMessage getInstance(String title, String content) {
        return new DialogMessage(title, content);
    }

    /**
     * Icon and text are set together; a second call replaces both.
     */
    public DialogMessage setHint(int icon, String message) {
        this.hint_icon = icon;
        this.hint_message = message;
        return this;
    }

    public DialogMessage setImage(int drawable) {
        this.image = drawable;
        return this;
    }

    /**
     * This overload sets only imageSnip and leaves the drawable id as it was.
     */
    public DialogMessage setImage(ImageSnip snip) {
        this.imageSnip = snip;
        return this;
    }

    /**
     * Text and listener are stored as given, with no check for null.
     */
    public DialogMessage setPositiveButton(String text, View.OnClickListener listener) {
        this.btnPositive = text;
        this.positiveBtnClickListener = listener;
        return this;
    }

    public DialogMessage setNegativeButton(String text, View.OnClickListener listener) {
        this.btnNegative = text;
        this.negativeBtnClickListener = listener;
        return this;
    }

    public DialogMessage setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
        return this;
    }

    /**
     * A picture made of a layout.
     */
    public static abstract class ImageSnip {
        public abstract int getLayout();
    }

    public interface OnCloseListener {
        void onDismiss();
    }
}
