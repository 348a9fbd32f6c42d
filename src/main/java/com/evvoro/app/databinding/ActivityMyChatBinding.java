/*
 * Binds the views of the activity_my_chat layout to typed final fields so callers reach them
 * without repeated lookups. inflate builds the view tree, optionally attaches it to a parent, and
 * hands it to bind. bind looks up each required child by id, casts it, and stops at the first one
 * that is missing. The included message area is wrapped in its own MessageAreaBinding, and the
 * root ConstraintLayout is exposed both as main and through getRoot/getRootLayout.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

/**
 * View binding for {@code activity_my_chat}.
 */
public final class ActivityMyChatBinding {
    /**
     * Same object as main, because bind passes the cast root for both constructor arguments;
     * getRootLayout() and main therefore agree.
     */
    private final ConstraintLayout rootView;
    public final ImageView allcall;
    public final ImageView back;
    public final RelativeLayout buddyLayout;
    public final TextView chatBlockedState;
    public final Barrier chatBottomBarrier;
    public final TextView chatEmptyState;
    public final CircleImageView chatUserImage;
    public final LinearLayout deleteChat;
    public final ImageView deleteImg;
    public final FrameLayout frameLayout;
    /**
     * A nested binding, not a View: MessageAreaBinding.bind builds it from the view found under
     * R.id.include.
     */
    public final MessageAreaBinding include;
    public final TextView istyping;
    public final ConstraintLayout main;
    public final RecyclerView messageRecyclerView;
    public final TextView titleToolbar;
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, which has already null-checked each looked-up
     * view.
     */
    private ActivityMyChatBinding(
            ConstraintLayout rootView,
            ImageView allcall,
            ImageView back,
            RelativeLayout buddyLayout,
            TextView chatBlockedState,
            Barrier chatBottomBarrier,
            TextView chatEmptyState,
            CircleImageView chatUserImage,
            LinearLayout deleteChat,
            ImageView deleteImg,
            FrameLayout frameLayout,
            MessageAreaBinding include,
            TextView istyping,
            ConstraintLayout main,
            RecyclerView messageRecyclerView,
            TextView titleToolbar,
            Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.allcall = allcall;
        this.back = back;
        this.buddyLayout = buddyLayout;
        this.chatBlockedState = chatBlockedState;
        this.chatBottomBarrier = chatBottomBarrier;
        this.chatEmptyState = chatEmptyState;
        this.chatUserImage = chatUserImage;
        this.deleteChat = deleteChat;
        this.deleteImg = deleteImg;
        this.frameLayout = frameLayout;
        this.include = include;
        this.istyping = istyping;
        this.main = main;
        this.messageRecyclerView = messageRecyclerView;
        this.titleToolbar = titleToolbar;
        this.toolbar = toolbar;
    }

    /**
     * Looks up the required children one at a time in the fixed order below. A null result passes
     * the current id to bindFailure, which throws, so those return statements never yield a value.
     * A child of another type fails with ClassCastException at its cast. For example, if
     * delete_chat is absent, the seven lookups before it succeed, the exception names delete_chat,
     * and later ids are never checked.
     */
    public static ActivityMyChatBinding bind(View rootView) {
        // One id variable is reassigned before each lookup, so the failing check always reports
        // the id that was just tried.
        int id = R.id.allcall;
        ImageView allcall = (ImageView) ChildViewLookup.findChildView(id, rootView);
        if (allcall == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.back;
        ImageView back = (ImageView) ChildViewLookup.findChildView(id, rootView);
        if (back == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.buddy_layout;
        RelativeLayout buddyLayout = (RelativeLayout) ChildViewLookup.findChildView(id, rootView);
        if (buddyLayout == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.chat_blocked_state;
        TextView chatBlockedState = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (chatBlockedState == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.chat_bottom_barrier;
        Barrier chatBottomBarrier = (Barrier) ChildViewLookup.findChildView(id, rootView);
        if (chatBottomBarrier == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.chat_empty_state;
        TextView chatEmptyState = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (chatEmptyState == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.chat_user_image;
        CircleImageView chatUserImage = (CircleImageView) ChildViewLookup.findChildView(id, rootView);
        if (chatUserImage == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.delete_chat;
        LinearLayout deleteChat = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
        if (deleteChat == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.delete_img;
        ImageView deleteImg = (ImageView) ChildViewLookup.findChildView(id, rootView);
        if (deleteImg == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.frameLayout;
        FrameLayout frameLayout = (FrameLayout) ChildViewLookup.findChildView(id, rootView);
        if (frameLayout == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.include;
        // Fetched as a plain View because it roots an included layout; its contents are bound by
        // the nested binding below.
        View include = ChildViewLookup.findChildView(id, rootView);
        if (include == null) {
            return bindFailure(rootView, id);
        }
        // Built before istyping is checked, so the nested binding's work has already run even if a
        // later lookup in this method fails.
        MessageAreaBinding includeBinding = MessageAreaBinding.bind(include);
        id = R.id.istyping;
        TextView istyping = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (istyping == null) {
            return bindFailure(rootView, id);
        }
        // The root is the main view itself, so no lookup is needed; a root that is not a
        // ConstraintLayout fails here with ClassCastException.
        ConstraintLayout main = (ConstraintLayout) rootView;
        id = R.id.messageRecyclerView;
        RecyclerView messageRecyclerView = (RecyclerView) ChildViewLookup.findChildView(id, rootView);
        if (messageRecyclerView == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.title_toolbar;
        TextView titleToolbar = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (titleToolbar == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ChildViewLookup.findChildView(id, rootView);
        if (toolbar == null) {
            return bindFailure(rootView, id);
        }
        // Arguments are matched by position, and several neighbouring parameters share a type
        // (ImageView, TextView), so a reordering would still compile but would assign the wrong
        // views.
        return new ActivityMyChatBinding(
                main,
                allcall,
                back,
                buddyLayout,
                chatBlockedState,
                chatBottomBarrier,
                chatEmptyState,
                chatUserImage,
                deleteChat,
                deleteImg,
                frameLayout,
                includeBinding,
                istyping,
                main,
                messageRecyclerView,
                titleToolbar,
                toolbar
        );
    }

    /**
     * Never returns normally. It turns the numeric id into its full resource name
     * (package:id/entry form) and throws NullPointerException carrying that name. The return type
     * exists only so bind can write return bindFailure(...).
     */
    private static ActivityMyChatBinding bindFailure(View rootView, int missingId) {
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    /**
     * With no parent, the root is neither attached nor given layout params from a container, so
     * the caller must add getRoot() to the window or a parent.
     */
    public static ActivityMyChatBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static ActivityMyChatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
        // params and the explicit addView decides attachment. If attachToParent is true, parent
        // must be non-null, or addView throws NullPointerException.
        View rootView = inflater.inflate(R.layout.activity_my_chat, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    /**
     * Typed form of getRoot(); both return the rootView field.
     */
    public ConstraintLayout getRootLayout() {
        return rootView;
    }
}
