/*
 * Minimal Console that turns displayed text into an Android action. Text that ShareIntent can
 * parse starts an activity, and other text, or any launch that throws, is shown as a long Toast.
 * The input, permission, result and hold methods do nothing, and getPipeManager and getLastInput
 * return null, so callers must cope without them. The output callback sends pipe output down the
 * same display path.
 */
package com.ss.aris.open.console;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ShareIntent;

public class UtilityConsole implements Console {


    private Context context;

    public UtilityConsole(Context context){
        this.context = context;
    }

    @Override
    public void blockInput() {

    }

    @Override
    public void setIndicator(String str) {
    }

    @Override
    public void waitUntilReady(Runnable runnable) {
        // Runs the task at once on the calling thread, because this console has nothing to wait
        // for.
        runnable.run();
    }

    @Override
    public void display(String str) {
        input(str, null);
    }

    @Override
    public void display(String str, Pipe outPipe) {
        // The output pipe is ignored, so the text takes the same path as the single-argument
        // display.
        input(str, null);
    }

    @Override
    public void input(String str) {
    }

    @Override
    public void input(String str, OnMessageDisplayedCallback callback) {
        // A null result means the text is not a share request, and it goes straight to the Toast.
        ShareIntent intent  = ShareIntent.from(str);
        if(intent != null){
            try {
                context.startActivity(intent.toIntent());
                return;
            } catch (Exception e) {
                // After a failed launch, control falls through so the user still sees the text as
                // a Toast. A successful launch returns early, so the text is never shown both
                // ways.
                e.printStackTrace();
            }
        }
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void start(String command) {

    }

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {

    }

    @Override
    public void requestOnResume(Intent intent, ResultCallback callback) {

    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {

    }

    @Override
    public void hold(Pipe from, String bindKey) {

    }

    @Override
    public void held(Pipe from, String bindKey) {

    }

    @Override
    public void intercept() {

    }

    @Override
    public void releaseInput() {

    }

    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean submitOnEnter) {

    }

    @Override
    public void waitForCharacterInput(CharacterInputCallback callback) {

    }

    @Override
    public void waitForPasswordInput(SingleLineInputCallback callback, boolean submitOnEnter) {

    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        return new BasePipe.OutputCallback() {
            @Override
            public void onOutput(String str) {
                // Each chunk of pipe output goes through display, so it also becomes a share
                // launch or a Toast.
                display(str);
            }
        };
    }

    @Override
    public IPipeManager getPipeManager() {
        return null;
    }

    @Override
    public String getLastInput(int timeInSeconds) {
        return null;
    }

    @Override
    public void showInputMethod(boolean resetIME) {

    }

    @Override
    public void hideInputMethod(boolean releaseIME) {

    }
}
