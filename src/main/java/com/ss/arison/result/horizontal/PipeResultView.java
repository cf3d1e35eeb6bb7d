/*
 * Renders one pipe result as media, a bundled drawable or plain text inside one inflated item
 * layout, switching which of the text, image and play views are visible. display picks the branch
 * from the pipe's id and executable string. getView hands back the same inflated view every time,
 * while setTypeface and setup pass styling on to the TerminalResultTextView.
 */
package com.ss.arison.result.horizontal;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.util.IntentUtil;
import com.ss.arison.R;
import com.ss.common.WrapImageLoader;

public class PipeResultView extends IResultTextView {

    private View itemView;
    private TerminalResultTextView textView;
    private ImageView imageView;
    private ImageView playButton;

    public PipeResultView(Context context, ViewGroup parent) {
        super(context, parent);
        // Inflated with attachToRoot false, so parent only supplies layout parameters and the
        // caller decides where the view is added.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_result_new, parent, false);
        textView = itemView.findViewById(R.id.resultTv);
        imageView = itemView.findViewById(R.id.imageView);
        playButton = itemView.findViewById(R.id.btn_play);
    }

    @Override
    public void display(Pipe pipe) {

        // pipes with id 22 carry a file path that may point to an image or a video
        if(pipe.getId() == 22){
            String url = pipe.getExecutable();
            String type = IntentUtil.getMIMEType(url);

            // Only MIME types with an image or video prefix take the media branch; any other type
            // falls through to the drawable and text checks below.
            if(type.startsWith("image") || type.startsWith("video")){
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                if(type.startsWith("video")){
                    playButton.setVisibility(View.VISIBLE);
                }else{
                    playButton.setVisibility(View.GONE);
                }

                WrapImageLoader.getInstance().displayImage(url, imageView);
                return;
            }
        }

        Uri uri = Uri.parse(pipe.getExecutable());

        String drawableStr = uri.isHierarchical() ? uri.getQueryParameter("drawable") : null;
        if(drawableStr != null){
            try{
                int drawableRes = Integer.parseInt(drawableStr);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(drawableRes);
                return;
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        // The fallback sets the visibility of all three views, so an earlier image or video
        // display on this instance does not linger.
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        textView.setText(pipe.getDisplayName());
    }

    @Override
    public View getView(ViewGroup parent, String msg) {
        return itemView;
    }

    @Override
    public void setTypeface(Typeface executedFont) {
        textView.setTypeface(executedFont);
    }

    @Override
    public void setup(int errorColor, boolean errorFilled, Type type) {
        textView.applyStyle(errorColor, errorFilled, type);
    }
}
