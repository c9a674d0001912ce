// Stand-in for Glide 4 (com.bumptech.glide): request.transition.Transition.
// Written from this app's call sites; not the library's source. This stand-in runs no
// animations, so targets always receive a null transition.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
