/*
 * Shows a dialog where the user sets a profile picture and nickname, in one of two layouts chosen
 * by variant, and saves the result as a new login or as a profile update. The constructor picks
 * the layout. show() copies the current user's picture and name into picUrl and nickName and wires
 * the buttons. pickProfileImage asks for storage permission, opens an image picker, stores the
 * chosen file's path in picUrl and then runs a follow-up action. Every save goes through
 * saveProfile, reached from the Go button in the plain layout or from a dismiss in the name-card
 * layout, where the shared flag records whether a picture was picked.
 */
package com.ss.berris.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.ss.berris.saas.LCObject;
import com.ss.common.WrapImageLoader;
import com.ss.common.launcher.PermissionActivity;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.saas.ISucceedCallback;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProfileDialog extends Dialog {
    /**
     * Picture to save: show() starts it from the user's stored picture, and a picked image
     * replaces it with that file's local path.
     */
    private String picUrl;
    /**
     * Name to save: show() takes it from the user, and in the plain layout the Go button takes it
     * from the name input. The name-card layout never reads it from a view.
     */
    private String nickName;

    public final String getPicUrl() {
        return picUrl;
    }

    public final void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private final PermissionActivity activity;

    public final PermissionActivity getActivity() {
        return activity;
    }

    private final UserInfo userInfo;
    private final UserManager userManager;
    /**
     * Only compared against 3 in show(), where together with an existing user it selects the share
     * tip text.
     */
    private final int source;
    /**
     * Read both in the constructor and in show(), so the layout and the wiring of its views always
     * agree for one dialog.
     */
    private final int variant;

    public ProfileDialog(PermissionActivity activity, UserInfo userInfo, int source, int variant) {
        super((Context)activity, com.ss.a2is.aron.R.style.MGDialog);
        int layoutRes;
        this.activity = activity;
        this.userInfo = userInfo;
        this.source = source;
        this.variant = variant;
        // The layout must be set here, before show() looks up views by id, because the two layouts
        // use different ids, such as profile versus user_profile.
        if (this.usesNameCard()) {
            layoutRes = com.ss.a2is.aron.R.layout.dialog_set_profile_with_name_card;
        } else {
            layoutRes = com.ss.a2is.aron.R.layout.dialog_set_profile;
        }

        this.setContentView(layoutRes);
        this.userManager = new UserManager((Context)this.activity);
    }

    public void show() {
        // The fields are reset from userInfo on every call, so a picture picked before an earlier
        // dismiss is replaced by the stored one when the dialog is shown again.
        super.show();
        if (this.userInfo != null) {
            this.picUrl = this.userInfo.profilePic;
            this.nickName = this.userInfo.nickName;
        }

        if (!this.usesNameCard()) {
            TextView tipTv = (TextView)this.findViewById(com.ss.a2is.aron.R.id.set_profile_message);
            // Source 3 with a user present gets the share tip; any other case, including source 3
            // with no user, gets the regular tip.
            int tipMessage = this.source == 3 && this.userInfo != null ? com.ss.a2is.aron.R.string.set_profile_message_share: com.ss.a2is.aron.R.string.set_profile_message_regular;
            tipTv.setText(tipMessage);
            final ImageView profileImage = (ImageView)this.findViewById(com.ss.a2is.aron.R.id.user_profile);
            final TextView nameInput = (TextView)this.findViewById(com.ss.a2is.aron.R.id.user_name_input);
            if (this.userInfo != null) {
                // Only an existing user's picture and name are preloaded; a new user starts with
                // an empty name input.
                WrapImageLoader.getInstance().displayImage(this.userInfo.profilePic, com.ss.a2is.aron.R.drawable.agent_profile, (ImageView)profileImage);
                nameInput.setText((CharSequence)this.userInfo.nickName);
            }

            //设置点击
            profileImage.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ProfileDialog dialog = ProfileDialog.this;
                    ImageView imageView = profileImage;
                    // Picking here needs no follow-up, so the shared no-op action is passed.
                    dialog.pickProfileImage(imageView, NoOpAction.instance);
                }
            });

            ProfileDialog dialog = ProfileDialog.this;
            View goBtn = dialog.findViewById(com.ss.a2is.aron.R.id.btn_go);
            goBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    ProfileDialog current = ProfileDialog.this;
                    View nameView = current.findViewById(com.ss.a2is.aron.R.id.user_name_input);
                    // The typed name is stored before the check below, so it stays in nickName
                    // even when the check fails.
                    current.setNickName(((TextView)nameView).getText().toString());
                    String value = ProfileDialog.this.getPicUrl();
                    CharSequence text = (CharSequence)value;
                    boolean isEmpty;
                    // Both picUrl and nickName must be non-empty. For example, a new user who
                    // typed a name but picked no picture has a null picUrl and gets the
                    // profile_not_set toast instead.
                    if (text != null && text.length() != 0) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    if (!isEmpty) {
                        value = ProfileDialog.this.getNickName();
                        text = (CharSequence)value;
                        if (text != null && text.length() != 0) {
                            isEmpty = false;
                        } else {
                            isEmpty = true;
                        }

                        if (!isEmpty) {
                            current = ProfileDialog.this;
                            // This layout sets no dismiss listener, so saving here, before
                            // dismiss, is the only way it saves.
                            ProfileDialog.submitProfile(current);
                            current.dismiss();
                            return;
                        }
                    }

                    Context context = ProfileDialog.this.getContext();
                    Toast.makeText(context, com.ss.a2is.aron.R.string.profile_not_set, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            ImageView profileImage = (ImageView)this.findViewById(com.ss.a2is.aron.R.id.profile);
            // The picture always starts from the default drawable, even for an existing user whose
            // stored picture was copied into picUrl above.
            profileImage.setImageResource(com.ss.a2is.aron.R.drawable.agent_profile);
            View shareBtn = this.findViewById(com.ss.a2is.aron.R.id.btn_go);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // On the first press shared is false, so an image is picked and ShareAction
                    // runs afterwards. Once shared is true, a press only dismisses, and the
                    // dismiss listener then saves.
                    if (ProfileDialog.isShared(ProfileDialog.this)) {
                        ProfileDialog.this.dismiss();
                    } else {
                        ProfileDialog dialog = ProfileDialog.this;
                        View profileView = dialog.findViewById(com.ss.a2is.aron.R.id.profile);
                        final class ShareAction extends Lambda<Unit> implements Function0<Unit> {
                            ShareAction() {
                                super(0);
                            }

                            /**
                             * Runs only after a picture is chosen. A cancelled pick or refused
                             * permission leaves shared false and the button label unchanged.
                             */
                            final public void perform() {
                                ProfileDialog.setShared(ProfileDialog.this, true);
                                ((TextView)ProfileDialog.this.findViewById(com.ss.a2is.aron.R.id.btn_go)).setText(com.ss.a2is.aron.R.string.share);
                                View reselectView = ProfileDialog.this.findViewById(com.ss.a2is.aron.R.id.btn_reselect);
                                reselectView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public Unit invoke() {
                                perform();
                                return Unit.INSTANCE;
                            }
                        }

                        ProfileDialog.pickImage(dialog, (ImageView)profileView, new ShareAction());
                    }

                }
            });
            View reselectBtn = this.findViewById(com.ss.a2is.aron.R.id.btn_reselect);
            reselectBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ProfileDialog dialog = ProfileDialog.this;
                    View profileImage = dialog.findViewById(com.ss.a2is.aron.R.id.profile);
                    // Reselect replaces picUrl and the shown image without touching shared.
                    dialog.pickProfileImage((ImageView)profileImage, NoOpAction.instance);
                }
            });
            // A dismiss in this layout saves, including one through Cancel, unless there is no
            // existing user and no picture has been picked yet. It uses whatever picUrl and
            // nickName hold at that moment, which may be null.
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    ProfileDialog dialog = ProfileDialog.this;
                    if (dialog.userInfo == null && !ProfileDialog.isShared(dialog)) {
                        return;
                    }
                    ProfileDialog.submitProfile(dialog);
                }
            });
        }

        View cancelBtn = this.findViewById(com.ss.a2is.aron.R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ProfileDialog.this.dismiss();
            }
        });
    }

    /**
     * Asks for storage read permission first; if it is refused, nothing else happens and onPicked
     * is not called. The second flag of the permission result is ignored.
     */
    private final void pickProfileImage(final ImageView view, final Function0<Unit> onPicked) {
        this.activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionActivity.PermissionCallback2() {
            public final void onResult(boolean granted, boolean flag) {
                if (granted) {
                    final ImagePicker picker = new ImagePicker((Activity)ProfileDialog.this.getActivity());
                    picker.setImagePickerCallback((ImagePickerCallback)(new ImagePickerCallback() {
                        public void onImagesChosen(List<ChosenImage> images) {
                            // Only the first chosen image is used, by its original path. A null or
                            // empty list, or a picker error, leaves picUrl and the view unchanged.
                            if (images != null && !images.isEmpty()) {
                                String imagePath = ((ChosenImage)images.get(0)).getOriginalPath();
                                ProfileDialog.this.setPicUrl(imagePath);
                                WrapImageLoader.getInstance().displayImage(imagePath, (ImageView)view);
                                onPicked.invoke();
                            }

                        }

                        public void onError(String message) {
                        }
                    }));
                    // Only the original path is read below, so metadata and thumbnails are not
                    // generated.
                    picker.shouldGenerateMetadata(false);
                    picker.shouldGenerateThumbnails(false);
                    // The intent starts through the activity's result hook, and its data goes back
                    // to this same picker instance, which holds the callback above.
                    ProfileDialog.this.getActivity().startActivityWithResult(picker.getPickLocalImageIntent(), (PermissionActivity.ActivityResultListener)(new PermissionActivity.ActivityResultListener() {
                        public final void onActivityResult(int result, Intent data) {
                            // Cancelled results and a null Intent are dropped, so the picker
                            // callback never fires and onPicked does not run.
                            if (result == Activity.RESULT_OK) {
                                if (data == null) {
                                    return;
                                }

                                picker.submit(data);
                            }

                        }
                    }));
                }

            }
        });
    }

    /**
     * Static entry point used by the name-card share button; it forwards to pickProfileImage.
     */
    public static final void pickImage(ProfileDialog dialog, ImageView view, Function0<Unit> onPicked) {
        dialog.pickProfileImage(view, onPicked);
    }

    // Variant 1 uses the name-card layout
    private final boolean usesNameCard() {
        return this.variant == 1;
    }

    /**
     * Shared stateless action for picks that need no follow-up; invoke does nothing and returns
     * Unit.
     */
    static  final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
        public static final NoOpAction instance = new NoOpAction();

        NoOpAction() {
            super(0);
        }

        final public void perform() {
        }

        @Override
        public Unit invoke() {
            perform();
            return Unit.INSTANCE;
        }
    }


    /**
     * Writes a Users record from the user's fields, with platform set to the literal Google. Both
     * callback outcomes are ignored, so the caller gets no signal on success or failure.
     */
    private final void uploadUser( UserInfo user) {
        final LCObject obj = new LCObject();
        obj.setName("Users");
        obj.put("platformId", user.platformId);
        obj.put("platform", "Google");
        obj.put("name", user.nickName);
        obj.put("email", user.email);
        obj.put("invitationCode", user.invitationCode);
        obj.put("profile", user.profilePic);
        final ISucceedCallback saveCallback = new ISucceedCallback() {
            public void onSucceed(String msg) {
            }

            public void onFail(String msg) {
            }
        };
        obj.save(saveCallback);
    }

    /**
     * Builds a fresh UserInfo from picUrl, nickName and the current user. With no user, it passes
     * DEFAULT_PLATFORM_ID first, an empty email, false for both premium flags and a generated
     * code, then logs in and uploads. With a user, it passes that user's id first, carries over
     * the email, code and flags, and calls updateProfile.
     */
    private final void saveProfile() {
        UserInfo current = this.userInfo;
        String id =  (String)(current != null ? current.id : null);
        String platformId;
        if (id == null) {
            platformId = UserInfo.DEFAULT_PLATFORM_ID;
        } else {
            platformId = id;
        }

        current = this.userInfo;
        String email =  (String)(current != null ? current.email : null);
        if (email == null) {
            email = "";
        }
        String picUrl = this.picUrl;
        UserInfo info = new UserInfo(platformId, email, nickName, picUrl);
        current = this.userInfo;
        id =  (String)(current != null ? current.invitationCode : null);
        info.invitationCode = id == null ? InvitationRepository.companion.generateInvitationCode() : id;
        current = this.userInfo;
        info.isPremium = current != null ? current.isPremium: false;
        current = this.userInfo;
        info.isVIPPremium = current != null ? current.isVIPPremium: false;
        if (this.userInfo == null) {
            UserInfo saveUser = info;
            // A new user gets the code generated on this line, which replaces the one set above.
            info.invitationCode = InvitationRepository.companion.generateInvitationCode();
            userManager.login(saveUser, 3);
            uploadUser(saveUser);

        } else {
            userManager.updateProfile(info);
        }

    }

    public static final void submitProfile(ProfileDialog pd) {
        pd.saveProfile();
    }

    /**
     * Set only by ShareAction after a successful pick in the name-card layout. It switches the Go
     * button to dismiss, and it lets a dismiss save even when there is no user.
     */
    private boolean shared;


    /**
     * Static accessors, used by the listeners and by ShareAction.
     */
    public static final boolean isShared(ProfileDialog dialog) {
        return dialog.shared;
    }

    public static final void setShared(ProfileDialog dialog, boolean shared) {
        dialog.shared = shared;
    }
}
