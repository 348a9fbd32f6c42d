/*
 * Shows a letter image, chosen by the first character of a user name, in an ImageView cropped to
 * fill it. The CircleImageView overload casts its view and delegates to the ImageView overload, so
 * both use the same letter mapping.
 */
package com.evvoro.app;

import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class Setpicture {
    /**
     * The cast selects the ImageView overload rather than calling this method again; this relies
     * on CircleImageView being an ImageView.
     */
    public static void setAlphabet(String username, CircleImageView view) {
        setAlphabet(username, (ImageView) view);
    }

    public static void setAlphabet(String username, ImageView view) {
        // A null view is ignored.
        if (view == null) return;
        // A null name, an empty name or a single space becomes Anonymous, so the picture is A. A
        // name of two spaces is kept, and its space falls through to the default case.
        String displayName = username == null || username.isEmpty() || username.equals(" ")
                ? "Anonymous" : username;
        // charAt(0) cannot fail, since displayName is never empty here. Upper-casing maps bob to B
        // and so to R.drawable.b.
        char firstChar = Character.toUpperCase(displayName.charAt(0));
        int drawableResId;

        switch (firstChar) {
            case 'A':
                drawableResId = R.drawable.a;
                break;
            case 'B':
                drawableResId = R.drawable.b;
                break;
            case 'C':
                drawableResId = R.drawable.c;
                break;
            case 'D':
                drawableResId = R.drawable.d;
                break;
            case 'E':
                drawableResId = R.drawable.e;
                break;
            case 'F':
                drawableResId = R.drawable.f;
                break;
            case 'G':
                drawableResId = R.drawable.g;
                break;
            case 'H':
                drawableResId = R.drawable.h;
                break;
            case 'I':
                drawableResId = R.drawable.i;
                break;
            case 'J':
                drawableResId = R.drawable.j;
                break;
            case 'K':
                drawableResId = R.drawable.k;
                break;
            case 'L':
                drawableResId = R.drawable.l;
                break;
            case 'M':
                drawableResId = R.drawable.m;
                break;
            case 'N':
                drawableResId = R.drawable.n;
                break;
            case 'O':
                drawableResId = R.drawable.o;
                break;
            case 'P':
                drawableResId = R.drawable.p;
                break;
            case 'Q':
                drawableResId = R.drawable.q;
                break;
            case 'R':
                drawableResId = R.drawable.r;
                break;
            case 'S':
                drawableResId = R.drawable.s;
                break;
            case 'T':
                drawableResId = R.drawable.t;
                break;
            case 'U':
                drawableResId = R.drawable.u;
                break;
            case 'V':
                drawableResId = R.drawable.v;
                break;
            case 'W':
                drawableResId = R.drawable.w;
                break;
            case 'X':
                drawableResId = R.drawable.x;
                break;
            case 'Y':
                drawableResId = R.drawable.y;
                break;
            case 'Z':
                drawableResId = R.drawable.z;
                break;
            // Digits, punctuation and letters outside A to Z, such as accented ones, all use the A
            // drawable.
            default:
                drawableResId = R.drawable.a;
                break;
        }

        // Center-crop fills the whole view and cuts off any overflow of the drawable.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(drawableResId);
    }
}
