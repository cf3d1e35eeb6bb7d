/*
 * Binds DisplayItem entries into a multi-type list and picks a layout for each itemType: typed or
 * formatted text (1), notification feed cards (2), dialog cards (3), embedded views (0) and
 * displayable lines (4). Both addData and addItem send each entry through resolveType, which may
 * turn a PRI-encoded entry into type 1 or 2 before it is stored. lastCallTimes holds a bind time
 * per position and decides whether a text row types itself out or shows at once;
 * removePipeEntries, resetCallTime and clearItems keep those times in step with the list.
 * shownKeys records rows already animated, so slideIn runs only on the first bind of each key.
 */
package com.ss.arison.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.util.DisplayUtil;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.impl.interfaces.Viewable;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.Logger;
import com.ss.arison.AppResources;
import com.ss.arison.views.AutoTypeTextView;
import com.ss.arison.views.TextFormatter;
import com.ss.berris.analytics.Analytics;
import com.ss.common.util.AesCipher;

import app.common.AppConfig;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.talk.ChatableHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class FeedAdapter extends BaseMultiItemQuickAdapter<DisplayItem, ZViewHolder> {
    /**
     * Views built by Viewable pipes, keyed by the raw feed content string, so rebinding the same
     * content reuses one view instead of asking the pipe again.
     */
    private Map<String, View> viewCache = new HashMap<>();
    private int textSize = 11;
    private int textColor = Color.WHITE;
    private Typeface typeface = null;
    /**
     * Keys of rows already shown: the item value for feed rows and the view hash code for types 0
     * and 4. A key already present here skips the slide-in animation.
     */
    private HashSet<String> shownKeys = new HashSet<>();

    /**
     * First bind time in milliseconds for each adapter position of a typed text row. A missing
     * entry makes the next bind type the text, and the stored time is what the 200 ms gap is
     * measured against.
     */
    private HashMap<Integer, Long> lastCallTimes = new HashMap<>();

    private String feedFormat;
    /**
     * Style 1 selects the borderless feed layout; style 4 leaves the feed time text unset.
     */
    private int feedStyle;

    private int maxWidth;

    /**
     * Read once from config; when false, a click on a feed card does nothing.
     */
    private boolean clickSupported;

    protected Console console;

    protected Context context;

    /**
     * Read once at construction; when false, the feed reply button is always hidden.
     */
    private boolean chatEnabled;

    private Handler handler = new Handler();

    private AbsPipeManager pipeManager;

    private ConsoleDisplayView host;

    /**
     * Type 2 has no layout until setFeedStyle registers one, so the constructor ends by calling it
     * with the configured default clickable style.
     */
    public FeedAdapter(Context context, ConsoleDisplayView host, Console console, AbsPipeManager pipeManager){
        super(new ArrayList<>());

        this.chatEnabled = new AppConfig().getBoolean(AppConfig.getNotificationReplyEnabled());

        this.maxWidth = (int) DisplayUtil.dip2px(context, 300f);
        this.context = context;
        this.host = host;
        this.console = console;
        this.pipeManager = pipeManager;

        InternalConfigs configs = new InternalConfigs(context, context.getPackageName());
        feedFormat = configs.getFeedFormat();
        int defStyle = configs.getClickableFeedStyle();
        clickSupported = new InternalConfigs(context).isNotificationClickSupported();

        addItemType(1, AppResources.LayoutRes.item_type_text);
        addItemType(0, AppResources.LayoutRes.item_type_container_ah_due);
        addItemType(3, AppResources.LayoutRes.item_type_dialog);
        addItemType(4, AppResources.LayoutRes.layout_feed_view_line);

        setFeedStyle(defStyle);
    }

    void release(){

    }

    void reset() {

    }

    /**
     * Slides a view in from the right edge of its parent to its resting place over 500 ms. Fill
     * before and fill after hold it at the start offset until the animation begins and at rest
     * once it ends.
     */
    private void slideIn(View v){
        Animation rightSwipe = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f
        );
        rightSwipe.setFillBefore(true);
        rightSwipe.setFillAfter(true);
        rightSwipe.setDuration(500);

        v.startAnimation(rightSwipe);
    }

    /**
     * Style 1 maps type 2 to the no-line feed layout; any other value maps it to the line layout.
     */
    void setFeedStyle(int feedStyle){
        this.feedStyle = feedStyle;

        addItemType(2, feedStyle == 1 ?
                AppResources.LayoutRes.item_type_feed_none : AppResources.LayoutRes.item_type_feed_line);
    }

    /**
     * Each of these style setters rebinds all rows, so text that is already shown picks up the new
     * colour, size or typeface.
     */
    public void setTextColor(int textColor){
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    public void setTypeface3(Typeface typeface){
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    private void log(String string){
        Logger.d("JZAdapter", string);
    }

    /**
     * Puts the view of a Viewable pipe for a feed content string into contentLayout and returns
     * true. It returns false when the content decrypts to null, maps to no pipe, or the pipe is
     * not Viewable, and the caller then falls back to plain text. Only successful views are
     * cached, so decryption and pipe lookup run once per content that yields a view.
     */
    private boolean attachContent(ViewGroup contentLayout, String content){
        View view = viewCache.get(content);
        if(view == null){
            log("content: " + content);

            String runnable = AesCipher.decryptQuietlyOrKeep(content);
            log("decrypted: " + runnable);

            // decryptQuietlyOrKeep keeps content that it cannot decrypt; only null content yields
            // null, and then no pipe is looked up.
            if(runnable == null) return false;

            Pipe pipe = pipeManager.getPipeByScript(runnable);
            if(pipe == null) return false;

            log("get pipe: " + pipe.getDisplayName());

            BasePipe basePipe = pipe.getBasePipe();
            if(!(basePipe instanceof Viewable)) return false;

            Viewable viewable = (Viewable) basePipe;
            view = viewable.getView(contentLayout, runnable);

            viewCache.put(content, view);
        }

        // A view can have only one parent, and a cached view may still sit in another recycled
        // row, so it is detached before being added here.
        contentLayout.removeAllViews();

        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) parent.removeView(view);

        contentLayout.addView(view);

        return true;
    }

    /**
     * Always returns true, so addItem never drops an entry.
     */
    private boolean assignType(DisplayItem item) {
        item.itemType = resolveType(item);
        return true;
    }

    /**
     * Colour of the bar on type-4 rows: the console's theme text colour when it supports textures,
     * otherwise white.
     */
    private int getThemeTextColor2(){
        if(console instanceof ITextureAris) return ((ITextureAris) console).getThemeTextColor();

        return Color.WHITE;
    }

    /**
     * Keeps the constructor's type unless the value parses as a PRI; then a head of com.ss.feed
     * gives 2 and any other head gives 1. For example, a value with head admin.ss.type becomes a
     * text row.
     */
    private int resolveType(DisplayItem item) {
        PRI pri = PRI.parse(item.value);

        int type = item.itemType;

        if(pri != null){
            if("com.ss.feed".equals(pri.head)){
                type = 2;
            }else {
                type = 1;
            }
        }

        Logger.d("NotificationService", "type: " + type);

        return type;
    }

    /**
     * Walks the list with a running position. For each entry whose script contains the pipe, it
     * drops the stored bind time and rebinds the row, so that row types its text again; no entry
     * is removed.
     */
    void removePipeEntries(Pipe pipe) {
        int p = 0;
        for(DisplayItem item : getData()){
            if(ScriptExecutor.containsPipe(item.value, pipe)){
                resetCallTime(p);
            }

            p = p + 1;
        }
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    protected void convert(ZViewHolder holder, DisplayItem item) {
        // The current adapter position keys lastCallTimes and prefixes the text of init.display
        // rows.
        int p = holder.getAdapterPosition();
        log(p + " -> " + item.getItemType() + ", " + item.value);

        if(item.getItemType() == 1) {
            // plain or typed text message
            AutoTypeTextView textView = holder.getView(AppResources.IdRes.textView);

            textView.setTextColor(textColor);
            textView.setTextSize(textSize);

            if(typeface != null){
                textView.setTypeface(typeface);
            }

            // When true, the text is set directly instead of being typed out.
            boolean reshow = true;

            PRI pri = PRI.parse(item.value);
            if(pri != null){
                // Only these three heads go through the typing logic; other PRI heads and non-PRI
                // values are formatted and shown at once.
                if("admin.ss.type".equals(pri.head) || "admin.ss.init".equals(pri.head)
                        || "admin.ss.init.display".equals(pri.head)){
                    if(!"admin.ss.type".equals(pri.head)){//init entries survive a non-forced clear
                        item.persistent = true;
                    }

                    long thisCallTime = System.currentTimeMillis();

                    textView.setText("");

                    // Example: a first bind at t=1000 stores 1000 and types the text; a bind at
                    // 1150 (gap 150) types again; a bind at 1500 (gap 500) sets the text directly.
                    // The stored time is not refreshed, so every later bind more than 200 ms after
                    // the first shows the text at once.
                    long gap = 0;
                    if(lastCallTimes.containsKey(p)){
                        gap = thisCallTime - lastCallTimes.get(p);

                        log(p + ". call gap: " + gap);

                        if(gap < 200){ //rebinding within 200ms types the text again
                            reshow = false;
                        }
                    }else {
                        reshow = false;

                        lastCallTimes.put(p, thisCallTime);
                        log(p + ". first call: " + item.value);
                    }

                    if(reshow){
                        log(p + ". displayed, setText: " + item.value);
                        // An empty display falls back to the PRI value run through TextFormatter.
                        if(item.display.toString().isEmpty()){
                            log(p + ". empty: ");
                            textView.setText(TextFormatter.format(pri.value));
                        }else {
                            log(p + ". not empty: ");
                            textView.setText(item.display);
                        }
                    }else{
                        log(p + ". not executed: " + item.value);

                        if(item.display.toString().isEmpty()){
                            log(p + ". display is empty: ");
                            // init.display rows are never typed out. With an empty display they
                            // show the position before the value, so position 3 with value hi
                            // gives 3.hi.
                            if("admin.ss.init.display".equals(pri.head)){
                                textView.setText(p + "." + pri.value);
                            }else {
                                typeText(textView, pri.value, p, item);
                            }
                        }else {
                            log(p + ". not empty: ");
                            if("admin.ss.init.display".equals(pri.head)){
                                textView.setText(item.display);
                            }else {
                                typeText(textView, item.display, p, item);
                            }
                        }
                    }
                }else {
                    log(p + ". format error, setText: " + item.value);
                    textView.setText(TextFormatter.format(item.value));
                }
            }else {
                log(p + ". another head, setText: " + item.value);
                textView.setText(TextFormatter.format(item.value));
            }

            //设置监听事件
            holder.setOnClickListener(AppResources.IdRes.textView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(console instanceof ILock){
                        if(((ILock)console).isLocked()) return;
                    }

                    if(item.pipe != null) item.pipe.startExecution();
                }
            });
            // Text rows return here and so never reach the slide-in at the end of convert.
            return;
        }else if(item.getItemType() == 2){
            // notification feed
            PRI pri = PRI.parse(item.value);

            // A feed row whose value does not parse as a PRI is left unbound.
            if(pri == null) return;

            // The loader supplies the script, title, content, timestamp and share data read below,
            // built from the parsed PRI and the item's timestamp.
            DefaultPipesLoader2 loader = new DefaultPipesLoader2(pri, item.timestamp);
            Pipe pipe = item.pipe;

            // The reply button shows only when the loader script parses as a PRI whose executable
            // ChatableHelper accepts, and each such bind logs AChat_show. A tap logs AChat_reply
            // and opens a dialog whose single OK button dismisses it.
            if(chatEnabled){
                PRI chatArgs = PRI.parse(loader.script);
                boolean show = true;

                if(chatArgs != null){
                    Logger.d("NotificationDecoder", "chat: " + chatArgs.getExecutable());
                    if(!ChatableHelper.INSTANCE.chatable(chatArgs.getExecutable())){
                        show = false;
                    }else {
                        Analytics.logEvent(context, "AChat_show");
                    }
                }else {
                    show = false;
                }
                
                holder.setVisible(AppResources.IdRes.feed_reply, show);

                holder.setOnClickListener(AppResources.IdRes.feed_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logEvent(context, "AChat_reply");

                        new AlertDialog.Builder(context, AppResources.StyleRes.Theme_AppCompat_Dialog)
                                .setTitle(AppResources.StringRes.working_in_process)
                                .setMessage(AppResources.StringRes.working_in_process_content)
                                .setPositiveButton(AppResources.StringRes.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });

            }else {
                holder.setVisible(AppResources.IdRes.feed_reply, false);
            }

            TextView title = holder.getView(AppResources.IdRes.feed_title);
            TextView time = holder.getView(AppResources.IdRes.feed_time);
            ImageView icon = holder.getView(AppResources.IdRes.feed_icon);

            if(pipe != null) {
                if(icon != null) icon.setImageDrawable(pipe.getIconDrawable());
                title.setText(pipe.getDisplayName());
            }

            View button = holder.getView(AppResources.IdRes.feed_btn_close);
            if(button != null){
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the holder's position at click time rather than at bind time,
                        // so rows removed earlier do not make it remove the wrong row.
                        remove(holder.getAdapterPosition());
                    }
                });
            }

            ViewGroup contentLayout = holder.getView(AppResources.IdRes.feed_content_lyt);

            // When no Viewable pipe handles the content, a text layout is inflated in its place
            // showing the loader's title and content.
            if(!attachContent(contentLayout, loader.content)){
                //重设内容容器
                View textLayout = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_feed_content_text, contentLayout, false);

                contentLayout.removeAllViews();
                contentLayout.addView(textLayout);

                TextView childTitle = textLayout.findViewById(AppResources.IdRes.feed_content_title);
                TextView childContent = textLayout.findViewById(AppResources.IdRes.feed_content_content);
                childTitle.setText(loader.title);
                childContent.setText(loader.content);

                if(typeface != null) {
                    childContent.setTypeface(typeface);
                }
            }

            time.setTextSize(textSize);

            if(typeface != null){
                title.setTypeface(typeface);
                time.setTypeface(typeface);
                TextView replay = (TextView) holder.getView(AppResources.IdRes.feed_reply);
                replay.setTypeface(typeface);
            }

            // Style 4 leaves the time text untouched. Other styles show hh:mm:ss, a 12-hour clock
            // without AM/PM, so 14:05:09 shows as 02:05:09.
            if(feedStyle != 4){
                SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
                time.setText(format.format(new Date(loader.timestamp)));
            }

            // Root clicks do nothing while the console is locked or when clicks are unsupported.
            // With share data, the click starts the share intent if ShareIntent.from builds one;
            // without it, the pipe runs.
            holder.setOnClickListener(AppResources.IdRes.feed_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(console instanceof ILock){
                        if(((ILock)console).isLocked()) return;
                    }

                    if(!clickSupported) return;

                    if(loader.shareData == null){
                        if(item.pipe != null) item.pipe.startExecution();
                    }else {
                        ShareIntent in = ShareIntent.from(loader.shareData);
                        if(in != null) mContext.startActivity(in.toIntent());
                    }
                }
            });

            // A long press hands the pipe to the console, with @ and the pipe's display name as
            // the text, and consumes the event only when a pipe exists.
            holder.setOnLongClickListener(AppResources.IdRes.feed_root, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(item.pipe != null){
                        Pipe pipe = item.pipe;
                        console.held(pipe, "@" + pipe.getDisplayName());
                        return true;
                    }

                    return false;
                }
            });

            // The value is recorded on the first bind, and only then does the method fall through
            // to slideIn, so each feed value animates once.
            if(shownKeys.contains(item.value)){
                log("contained: " + item.value);
                return;
            }
            shownKeys.add(item.value);
            log("not containing: " + item.value);
        }else if(item.getItemType() == 3) {
            //弹窗部分
            final DialogMessage message = item.dialog;
            if (null == message) {
                return;
            }

            // Every dismissal path (close, negative, positive) removes the row first and then
            // calls the message's matching listener if one is set.
            holder.setOnClickListener(AppResources.IdRes.feed_btn_close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove(holder.getAdapterPosition());

                    if(null != message.closeListener){
                        message.closeListener.onDismiss();
                    }
                }
            });

            // An image value of 0 means there is no image, so the image view is hidden.
            if(message.image == 0){
                holder.setVisible(AppResources.IdRes.dialog_image, false);
            }else {
                holder.setVisible(AppResources.IdRes.dialog_image, true);
                holder.setImageResource(AppResources.IdRes.dialog_image, message.image);
            }

            // The hint icon and text are set only when hint_icon is non-zero.
            if(message.hint_icon != 0){
                holder.setImageResource(AppResources.IdRes.dialog_hint_icon, message.hint_icon);
                holder.setText(AppResources.IdRes.dialog_hint_text, message.hint_message);
            }

            holder.setText(AppResources.IdRes.dialog_title, message.title);
            holder.setText(AppResources.IdRes.dialog_message, message.content);

            TextView buttonNegative = holder.getView(AppResources.IdRes.btn_negative);
            // A null button label hides that button.
            if (null != message.btnNegative) {
                buttonNegative.setVisibility(View.VISIBLE);
                buttonNegative.setText(message.btnNegative);
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remove(holder.getAdapterPosition());

                        if(null != message.negativeBtnClickListener){
                            message.negativeBtnClickListener.onClick(view);
                        }
                    }
                });
            } else {
                buttonNegative.setVisibility(View.GONE);
            }

            TextView buttonPositive = holder.getView(AppResources.IdRes.btn_positive);
            if (null != message.btnPositive) {
                buttonPositive.setVisibility(View.VISIBLE);
                buttonPositive.setText(message.btnPositive);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remove(holder.getAdapterPosition());

                        if(null != message.positiveBtnClickListener){
                            message.positiveBtnClickListener.onClick(view);
                        }
                    }
                });
            } else {
                buttonPositive.setVisibility(View.GONE);
            }
            // Dialog rows return here and so never reach the slide-in at the end of convert.
            return;
        }else if(item.getItemType() == 0) {
            // embedded component view
            ViewGroup container = holder.getView(AppResources.IdRes.container);
            // The same item view moves between recycled containers, so it is detached from any
            // earlier parent before being added.
            container.removeAllViews();

            ViewParent parent = item.view.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(item.view);
            }

            // The close button must exist inside the item's own view. A callback that returns
            // false from onViewClosed stops the removal.
            item.view.findViewById(AppResources.IdRes.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.viewCallback != null && !item.viewCallback.onViewClosed()){
                        return;
                    }

                    remove(holder.getAdapterPosition());
                }
            });

            container.addView(item.view);

            // Keyed by the view's hash code; on the first bind the method falls through to the
            // slideIn at the end of convert.
            String key = "" + item.view.hashCode();
            if(shownKeys.contains(key)) return;
            shownKeys.add(key);
        }else if(item.getItemType() == 4){
            // advanced component from a displayable
            View view = holder.itemView;
            // The displayable's view fills the content container at full width and wrapped height,
            // and the close button is always hidden for this type.
            View child = item.displayable.getView();
            View bar = holder.getView(AppResources.IdRes.bar);

            if(bar != null) bar.setBackgroundColor(getThemeTextColor2());

            ViewParent parent = view.getParent();
            if(parent instanceof  ViewGroup){
                ((ViewGroup)parent).removeView(view);
            }

            ViewGroup container = holder.getView(AppResources.IdRes.content);
            container.removeAllViews();
            container.addView(child, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder.setVisible(AppResources.IdRes.btn_close, false);

            // Animates the row only on the first bind of this row view's hash code and returns
            // either way, because the final slideIn serves only types 0 and 2.
            String h = "" + view.hashCode();
            if(shownKeys.contains(h)) return;
            shownKeys.add(h);

            slideIn(view);
            return;
        }else {
            // Unknown types bind nothing.
            return;
        }

        slideIn(holder.itemView);
    }

    /**
     * Resolves the type before storing the entry, so the chosen layout follows the PRI head and
     * not only the constructor default.
     */
    public void addItem(DisplayItem item){
        if(assignType(item)){
            super.addData(item);
        }
    }

    /**
     * Overridden so that callers adding through the base adapter API also get their type resolved.
     */
    @Override
    public void addData(DisplayItem data) {
        addItem(data);
    }

    /**
     * Forgets the first-bind time for a position and rebinds that row, so its text is typed out
     * again.
     */
    void resetCallTime(int id){
        lastCallTimes.remove(id);

        notifyItemChanged(id);
    }

    /**
     * @param force force to clear even it is persistent
     */
    void clearItems(boolean force) {
        // Iterates from the end, so removing index x does not shift the indices still to be
        // visited. force clears every item; otherwise only persistent items, the init heads, stay.
        for(int x = getData().size() - 1; x >=0; --x){
            DisplayItem item = getData().get(x);

            log( "clear: " + item.persistent + " " + item.value);

            if(force || !item.persistent){
                getData().remove(x);
                // Removes the call time of the index being removed and shifts times for later
                // rows down so they stay keyed by their new positions.
                lastCallTimes.remove(x);
                // Example: times {2:a, 5:b} after removing index 3 become {2:a, 4:b}.
                HashMap<Integer, Long> shifted = new HashMap<>();
                for(Map.Entry<Integer, Long> e : lastCallTimes.entrySet()){
                    int k = e.getKey();
                    shifted.put(k > x ? k - 1 : k, e.getValue());
                }
                lastCallTimes = shifted;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Starts the typing animation with the tag's option, or a default TypingOption when the item
     * has no tag. The tag's callback, if any, runs when the message has been displayed; the
     * finished callback does nothing.
     */
    private void typeText(AutoTypeTextView view, CharSequence in, int id, DisplayItem item) {

        log(id + ". input: " + in);
        AutoTypeTag tag = item.typeTag;
        view.start(in,
                new OnMessageDisplayedCallback() {
                    @Override
                    public void onMessageDisplayed() {
                        if(tag != null && tag.callback != null){
                            tag.callback.onMessageDisplayed();
                        }
                    }
                },
                tag == null ? new TypingOption() : tag.option,
                new AutoTypeTextView.TypingFinishedCallback() {
                    @Override
                    public void onTypingFinished() {
                    }
                }
        );
    }
}
