// Stand-in for Glide 4 (com.bumptech.glide): request.target.SimpleTarget.
// Written from this app's call sites; not the library's source.
package com.bumptech.glide.request.target;

/**
 * A Target that only needs onResourceReady; the resource keeps its decoded size (or the
 * RequestOptions.override size).
 */
public abstract class SimpleTarget<Z> implements Target<Z> {
}
