/*
 * Types text into the view a few characters at a time. A background TypingThread cuts the string
 * into chunks, sleeps between them and posts each chunk as a Message to a Handler on the view's
 * thread. There, TextUpdater appends the chunk to displayedText and calls setText. Messages 6, 5
 * and 4 append, add a line break or replace the text; 7 and 8 run the displayed and finished
 * callbacks. Text containing a closing font tag is instead shown at once through HtmlTextParser.
 * Only one typing thread runs at a time, and pause makes typeText skip any line it has not yet
 * begun.
 */
package com.ss.arison.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoTypeTextView extends AppCompatTextView{

    private TypingHandler handler;
    private TextUpdater textUpdater;
    private TypingThread typingThread;
    /**
     * Holds every chunk appended so far; setText always receives this whole sequence, so spans
     * from earlier chunks are kept.
     */
    private CharSequence displayedText = "";
    /**
     * Cleared by pause and set by start; the typing thread reads it at the start of each line.
     */
    private boolean active = true;

    /**
     * Its methods are called only from TypingHandler.handleMessage, so they run on the handler's
     * thread.
     */
    private class TextUpdater {
        private void appendText(CharSequence str){
            displayedText = TextUtils.concat(displayedText, str);
            setText(displayedText);
        }

        private void appendNewLine(){
            // Adds "\r\n" to the accumulated text.
            displayedText = TextUtils.concat(displayedText, "\r\n");
            setText(displayedText);
        }

        private void replaceText(CharSequence str){
            displayedText = str;
            setText(displayedText);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a detached view from being
     * collected; messages that arrive after that are dropped.
     */
    private static class TypingHandler extends Handler {
        private WeakReference<AutoTypeTextView> viewRef;

        TypingHandler(AutoTypeTextView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AutoTypeTextView view = viewRef.get();
            if(view == null){
                return;
            }

            TextUpdater textUpdater = view.getTextUpdater();
            switch (msg.what){
                case 4:
                    textUpdater.replaceText((CharSequence) msg.obj);
                    // falls through: the replaced text is appended once more
                case 6:
                    textUpdater.appendText((CharSequence) msg.obj);
                    break;
                case 5:
                    textUpdater.appendNewLine();
                    break;
                case 7:
                    OnMessageDisplayedCallback callback = (OnMessageDisplayedCallback) msg.obj;
                    callback.onMessageDisplayed();
                    break;
                case 8:
                    TypingFinishedCallback finishedCallback = (TypingFinishedCallback) msg.obj;
                    finishedCallback.onTypingFinished();
                    break;
            }
        }
    }

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The handler binds to the looper of the thread running the constructor, normally the UI
        // thread, so setText in handleMessage runs there and not on the typing thread.
        handler = new TypingHandler(this);
    }

    private void postText(CharSequence str) {
        handler.obtainMessage(6, str).sendToTarget();
    }

    private void postNewLine(){
        handler.obtainMessage(5).sendToTarget();
    }

    private void postTypingFinished(TypingFinishedCallback finishedCallback){
        if(finishedCallback != null){
            handler.obtainMessage(8, finishedCallback).sendToTarget();
        }
    }

    private TextUpdater getTextUpdater() {
        if(textUpdater == null){
            textUpdater = new TextUpdater();
        }
        return textUpdater;
    }

    /**
     * Takes effect only when typeText next starts a line; a line already being typed runs to its
     * end.
     */
    public void pause(){
        Logger.d("AllPluginPass", "pause");
        active = false;
    }

    public void start(String str){
        start(str, null, new TypingOption(), null);
    }

    public void start(String str, OnMessageDisplayedCallback callback){
        start(str, callback, new TypingOption(), null);
    }

    public void start(String str, TypingOption typingOption, OnMessageDisplayedCallback callback){
        start(str, callback, typingOption, null);
    }

    public void start(CharSequence msg, OnMessageDisplayedCallback callback, TypingOption option, TypingFinishedCallback finishedCallback){
        Logger.d("AllPluginPass", "start input");
        active = true;

        // Each call starts from empty text, so the next appended chunk replaces what was shown.
        displayedText = "";

        // A message with a closing font tag is shown whole, without typing. The finished message
        // is queued before the displayed one, so the callbacks run in that order.
        if(msg.toString().contains("</font>")){
            setText(HtmlTextParser.parse(msg.toString()));
            postTypingFinished(finishedCallback);
            if(callback != null){
                handler.obtainMessage(7, callback).sendToTarget();
            }
        }else{
            // A call made while a thread is still typing is ignored, apart from the reset above.
            if(typingThread == null){
                getTextUpdater();
                typingThread = new TypingThread(msg, callback, option, finishedCallback);
                typingThread.start();
            }
        }

    }

    private class TypingThread extends Thread {

        private String text;
        private OnMessageDisplayedCallback callback;
        private TypingFinishedCallback finishedCallback;
        private TypingOption option;

        TypingThread(CharSequence text,
                     OnMessageDisplayedCallback callback,
                     TypingOption option,
                     TypingFinishedCallback finishedCallback) {
            this.text = text.toString();
            this.callback = callback;
            this.finishedCallback = finishedCallback;
            this.option = option;
        }

        /**
         * Returns base plus a value below range, so randomOffset(3, 1) gives 1, 2 or 3. A range of
         * 0 returns 0 whatever the base.
         */
        private int randomOffset(int range, int base){
            if(range == 0){
                return 0;
            }
            return Math.abs(new Random().nextInt() % range) + base;
        }

        private boolean typeText(String text, TypingOption option, boolean newLine){

            if(!active){
                return true;
            }

            Logger.d("AllPluginPass", "typing");

            // An empty line posts an empty chunk and returns before the line-break step at the
            // end.
            if(text.isEmpty()){
                postText("");
                return true;
            }

            List<FontTag> fontTags = new ArrayList<>();

            // Records where each font element sits so the chunking below can keep tags whole.
            if(text.contains("</font>")){
                int index = 0;
                String[] s = text.split("</font>");
                for (String str : s){
                    if(str.contains("<font")){

                        int start = str.indexOf("<") + index;
                        int first = str.indexOf(">") + index;

                        int end = text.indexOf(str) + str.length();
                        // closeTagEnd is end plus 6, the last index of the seven-character
                        // "</font>".
                        FontTag tag = new FontTag(start, first, end, end + 6);
                        fontTags.add(tag);

                        index = str.length() + 7;
                    }
                }
            }

            int cursor = 0;
            while (cursor < text.length()){
                int count = randomOffset(3, 1);
                // Clips the last chunk: with length 10, cursor 8 and count 3, count becomes 2.
                if(cursor + count >= text.length()){
                    count = text.length() - cursor;
                }

                // a chunk never starts or ends inside an opening font tag
                for (FontTag tag : fontTags){
                    if(tag.inOpenTag(cursor)){

                        text.substring(tag.tagStart, tag.openTagEnd + 1);

                        // Landing inside an opening tag moves the cursor back to its '<' and takes
                        // the whole element, through "</font>", as one chunk, so Html.fromHtml
                        // gets complete markup.
                        cursor = tag.tagStart;
                        count = tag.length();
                    }

                    if(tag.inOpenTag(cursor + count)){
                        count = tag.tagStart - cursor;
                    }
                }

                String nextChar = TextUtils.substring(text, cursor, cursor + count);

                if(!nextChar.contains("</font>")){
                    // Html.fromHtml collapses whitespace, so a chunk of plain spaces would
                    // otherwise vanish. Chunks holding a closing tag are left alone so the spaces
                    // inside the opening tag stay valid markup.
                    nextChar = nextChar.replaceAll(" ", "&#160;");
                }

                Spanned spanned = Html.fromHtml(nextChar.toString());
                postText(spanned);
                try {
                    // option.speed is the pause in milliseconds between chunks.
                    Thread.sleep(option.speed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt abandons the line and returns false, which makes run post the
                    // full text with message 4.
                    return false;
                }

                cursor += count;
            }
            // When appendString is set, no break is posted after the line.
            if(newLine && !option.appendString){
                postNewLine();
            }
            return true;
        }

        @Override
        public void run() {
            if(text == null){
                return;
            }

            try {
                Thread.sleep(option.delayOnStart);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean result;
            // Multi-line text is typed line by line only when appendString is off. For example,
            // "a\nb\nc" splits into three lines, and breaks follow "a" and "b" but not "c",
            // because ++count equals array.length only on the last line.
            if(!option.appendString && text.contains("\n")){

                int count = 0;
                String[] array = text.split("\n");
                result = false;

                for(String str : array){
                    result = typeText(str, option, ++count != array.length);

                    try {
                        Thread.sleep(option.delayOnNewLine);
                        // The finished message is posted after each line's delayOnNewLine pause.
                        postTypingFinished(finishedCallback);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        result = false;
                        break;
                    }
                }
            }else{
                result = typeText(text, option, false);
                postTypingFinished(finishedCallback);
            }

            if(!result){
                // Message 4 replaces the shown text with the whole string and then falls through
                // to append it.
                handler.obtainMessage(4, text).sendToTarget();
            }

            // Cleared before the final callback, so a start call made from that callback can
            // launch a new thread.
            typingThread = null;

            if(callback != null){
                try {
                    Thread.sleep(option.delayOnFinish);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(7, callback).sendToTarget();
            }
        }

        /**
         * Inclusive positions of one font element in the typed string: tagStart at '<', openTagEnd
         * at the opening tag's '>', textEnd just past the inner text, and closeTagEnd at the
         * closing tag's final '>'.
         */
        private class FontTag {
            int tagStart;
            int openTagEnd;
            int textEnd;
            int closeTagEnd;

            FontTag(int tagStart, int openTagEnd, int textEnd, int closeTagEnd) {
                this.tagStart = tagStart;
                this.openTagEnd = openTagEnd;
                this.textEnd = textEnd;
                this.closeTagEnd = closeTagEnd;
            }

            int length(){
                return closeTagEnd - tagStart + 1;
            }

            boolean inOpenTag(int index){
                return index >= tagStart && index <= openTagEnd;
            }
        }
    }

    /**
     * Runs on the handler's thread through message 8 once typing ends.
     */
    public interface TypingFinishedCallback {
        void onTypingFinished();
    }
}
