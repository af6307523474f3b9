/*
 * Glide request manager whose builder methods hand back GlideRequest builders and whose stored
 * default options are kept as GlideOptions, so chains started from it keep the GlideRequest and
 * GlideOptions types. Each override defers to RequestManager and only narrows the return type with
 * a cast. The builder casts hold because the base methods create their builders through as(),
 * which is overridden here to construct a GlideRequest. The option-setting overrides get back this
 * same manager, so their casts cannot fail. setRequestOptions converts any plain RequestOptions
 * given as defaults into GlideOptions before the base stores them.
 */
package com.app.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Arguments go straight to RequestManager, which ties the requests started here to the given
     * lifecycle and request-manager tree.
     */
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // This is the one place typed builders are created. The base asBitmap, asGif, asDrawable,
        // asFile, downloadOnly and load methods all reach it, which is why their results can be
        // cast to GlideRequest below.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // The base method returns this manager, so the cast cannot fail; it only keeps the
        // GlideRequests type for further chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // Unchecked cast: the base builds this through as(Bitmap.class), which returns a
        // GlideRequest, so the cast only restores the type parameter.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Like every load overload, the base starts from asDrawable(), so the result is a Drawable
        // request even when the model is a Bitmap.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catch-all for models with no typed overload; when the request runs, the model loaders
        // registered with Glide decide how the model is fetched.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        // The base applies its download-only options to an as(File.class) builder, so the
        // resulting request yields a File rather than a decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Called by the base when default options are replaced; a GlideOptions instance is stored
        // as given.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Plain options are copied onto a fresh GlideOptions, so the stored defaults always
            // have that type. For example, a RequestOptions carrying only a placeholder becomes a
            // GlideOptions carrying just that placeholder.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
