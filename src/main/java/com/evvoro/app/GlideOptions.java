package com.evvoro.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

/**
 * Request options typed to {@code GlideOptions}, with cached static factories for the common
 * transformations.
 */
public final class GlideOptions extends h6.h implements Cloneable {
  /**
   * These shared instances are built on first use and reused afterwards. Each goes through
   * autoClone before caching, so a caller that chains further options onto it gets a copy instead
   * of changing the shared instance.
   */
  private static GlideOptions cachedCenterCrop;
  private static GlideOptions cachedCenterInside;
  private static GlideOptions cachedCircleCrop;
  private static GlideOptions cachedFitCenter;
  private static GlideOptions cachedNoAnimation;
  private static GlideOptions cachedNoTransformation;

  /**
   * Unlike the no-argument transforms below, factories that take arguments build a new instance on
   * every call and cache nothing.
   */
  public static GlideOptions bitmapTransform(q5.n_2 transformation) {
    return new GlideOptions().transform(transformation);
  }

  public static GlideOptions centerCropTransform() {
    // There is no lock around this. Concurrent first calls may each build an instance, and either
    // one may end up cached. Both are built the same way.
    if (cachedCenterCrop == null) {
      cachedCenterCrop = new GlideOptions().centerCrop().autoClone();
    }
    return cachedCenterCrop;
  }

  public static GlideOptions centerInsideTransform() {
    if (cachedCenterInside == null) {
      cachedCenterInside = new GlideOptions().centerInsideOptions().autoClone();
    }
    return cachedCenterInside;
  }

  public static GlideOptions circleCropTransform() {
    if (cachedCircleCrop == null) {
      cachedCircleCrop = new GlideOptions().circleCrop().autoClone();
    }
    return cachedCircleCrop;
  }

  public static GlideOptions decodeTypeOf(Class<?> resourceClass) {
    return new GlideOptions().decode(resourceClass);
  }

  public static GlideOptions diskCacheStrategyOf(s5.l_2 diskCacheStrategy) {
    return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
  }

  public static GlideOptions downsampleOf(z5.n_2 downsampleStrategy) {
    return new GlideOptions().downsample(downsampleStrategy);
  }

  public static GlideOptions encodeFormatOf(Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormatOptions(format);
  }

  public static GlideOptions encodeQualityOf(int quality) {
    return new GlideOptions().encodeQualityOptions(quality);
  }

  public static GlideOptions errorOf(Drawable drawable) {
    return new GlideOptions().error(drawable);
  }

  public static GlideOptions fitCenterTransform() {
    if (cachedFitCenter == null) {
      cachedFitCenter = new GlideOptions().fitCenter().autoClone();
    }
    return cachedFitCenter;
  }

  public static GlideOptions formatOf(q5.b_2 format) {
    return new GlideOptions().formatOptions(format);
  }

  public static GlideOptions frameOf(long value) {
    return new GlideOptions().frameOptions(value);
  }

  public static GlideOptions noAnimation() {
    if (cachedNoAnimation == null) {
      cachedNoAnimation = new GlideOptions().dontAnimateOptions().autoClone();
    }
    return cachedNoAnimation;
  }

  public static GlideOptions noTransformation() {
    if (cachedNoTransformation == null) {
      cachedNoTransformation = new GlideOptions().dontTransform().autoClone();
    }
    return cachedNoTransformation;
  }

  public static <T> GlideOptions option(q5.i option, T value) {
    return new GlideOptions().set(option, value);
  }

  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  public static GlideOptions placeholderOf(Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }

  public static GlideOptions priorityOf(Priority priority) {
    return new GlideOptions().priority(priority);
  }

  public static GlideOptions signatureOf(q5.f_2 signature) {
    return new GlideOptions().signature(signature);
  }

  public static GlideOptions sizeMultiplierOf(float sizeMultiplier) {
    return new GlideOptions().sizeMultiplier(sizeMultiplier);
  }

  public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) {
    return new GlideOptions().skipMemoryCache(skipMemoryCache);
  }

  public static GlideOptions timeoutOf(int timeoutMs) {
    return new GlideOptions().timeout(timeoutMs);
  }

  /**
   * These overloads keep the h6.a_2 return type and only forward to the *Options / *For / *All
   * methods. Callers that need a GlideOptions result for chaining should call those methods
   * directly.
   */
  public h6.a_2 centerInside() {
    return centerInsideOptions();
  }

  public h6.a_2 disallowHardwareConfig() {
    return disallowHardwareConfigOptions();
  }

  public h6.a_2 dontAnimate() {
    return dontAnimateOptions();
  }

  public h6.a_2 encodeFormat(Bitmap.CompressFormat format) {
    return encodeFormatOptions(format);
  }

  public h6.a_2 encodeQuality(int quality) {
    return encodeQualityOptions(quality);
  }

  public h6.a_2 format(q5.b_2 format) {
    return formatOptions(format);
  }

  public h6.a_2 frame(long frameTimeMicros) {
    return frameOptions(frameTimeMicros);
  }

  public h6.a_2 optionalCircleCrop() {
    return optionalCircleCropOptions();
  }

  /**
   * resourceClass is a raw Class here. optionalTransformFor gives the typed form.
   */
  public h6.a_2 optionalTransform(Class resourceClass, q5.n_2 transformation) {
    return optionalTransformFor(resourceClass, transformation);
  }

  public h6.a_2 override(int size) {
    return overrideSquare(size);
  }

  public h6.a_2 transform(Class resourceClass, q5.n_2 transformation) {
    return transformFor(resourceClass, transformation);
  }

  @Deprecated
  public h6.a_2 transforms(q5.n_2[] transformations) {
    return transformsAll(transformations);
  }

  public static GlideOptions errorOf(int resourceId) {
    return new GlideOptions().error(resourceId);
  }

  public static GlideOptions overrideOf(int size) {
    return new GlideOptions().overrideSquare(size);
  }

  public static GlideOptions placeholderOf(int resourceId) {
    return new GlideOptions().placeholder(resourceId);
  }

  @Override
  public GlideOptions apply(h6.a_2 other) {
    return (GlideOptions) super.apply(other);
  }

  @Override
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  public GlideOptions centerInsideOptions() {
    // This is built here with the three-argument b call rather than forwarded to super, which is
    // why it has its own name.
    return (GlideOptions) b(z5.n_2.b, new z5.h(), true);
  }

  @Override
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  public GlideOptions decode(Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  public GlideOptions disallowHardwareConfigOptions() {
    return set(z5.p_2.i_2, Boolean.FALSE);
  }

  @Override
  public GlideOptions diskCacheStrategy(s5.l_2 strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  public GlideOptions dontAnimateOptions() {
    return set(d6.j_2.b, Boolean.TRUE);
  }

  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  public GlideOptions downsample(z5.n_2 strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  public GlideOptions encodeFormatOptions(Bitmap.CompressFormat format) {
    q5.i option = z5.b_2.c;
    // A null format is rejected before anything is set, so the options are left unchanged.
    // encodeQualityOptions needs no such check because an int cannot be null.
    k6.f_2.c(format, "Argument must not be null");
    return set(option, format);
  }

  public GlideOptions encodeQualityOptions(int quality) {
    return set(z5.b_2.b, quality);
  }

  @Override
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  // The decode format applies to both bitmap and GIF decoding.
  public GlideOptions formatOptions(q5.b_2 format) {
    // The check runs before either set, so a null format leaves neither option half-applied.
    k6.f_2.b(format);
    return (GlideOptions) set(z5.p_2.f, format).set(d6.j_2.a, format);
  }

  public GlideOptions frameOptions(long frameTimeMicros) {
    return set(z5.b0_2.d, frameTimeMicros);
  }

  @Override
  public GlideOptions lock() {
    // This returns this, not a copy, so the caller keeps working on the same instance after
    // locking.
    super.lock();
    return this;
  }

  @Override
  public GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  public GlideOptions optionalCircleCropOptions() {
    return (GlideOptions) optionalTransform(z5.n_2.c, new z5.i());
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  public h6.a_2 optionalTransform(q5.n_2 transformation) {
    return optionalTransformOne(transformation);
  }

  @Override
  public GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public <Y> GlideOptions set(q5.i option, Y value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public GlideOptions signature(q5.f_2 signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  public GlideOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @Override
  public GlideOptions theme(Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  public GlideOptions timeout(int timeout) {
    return (GlideOptions) super.timeout(timeout);
  }

  @Deprecated
  @SafeVarargs
  public final GlideOptions transformsAll(q5.n_2... transformations) {
    // This always wraps the array in q5.g_2, even for zero or one element. transformAll avoids the
    // wrapper in those cases.
    return (GlideOptions) transform(new q5.g_2(transformations), true);
  }

  @Override
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  public GlideOptions error(Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  public GlideOptions fallback(Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  public GlideOptions optionalTransformOne(q5.n_2 transformation) {
    // The false flag is the only difference from transform(q5.n_2), which passes true.
    return (GlideOptions) transform(transformation, false);
  }

  @Override
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public GlideOptions placeholder(Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  public h6.a_2 transform(q5.n_2[] transformations) {
    return transformAll(transformations);
  }

  @Override
  public GlideOptions error(int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  public GlideOptions fallback(int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  public GlideOptions overrideSquare(int size) {
    // For example, overrideSquare(100) is the same as override(100, 100).
    return override(size, size);
  }

  @Override
  public GlideOptions placeholder(int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  public GlideOptions transform(q5.n_2 transformation) {
    return (GlideOptions) transform(transformation, true);
  }

  public <Y> GlideOptions optionalTransformFor(Class<Y> resourceClass, q5.n_2 transformation) {
    return (GlideOptions) transform(resourceClass, transformation, false);
  }

  @SafeVarargs
  public final GlideOptions transformAll(q5.n_2... transformations) {
    // With two or more transformations they are combined into one q5.g_2. With exactly one it is
    // applied directly. With none the options are returned as they are, which throws if they are
    // locked. A null array fails on length.
    if (transformations.length > 1) {
      return (GlideOptions) transform(new q5.g_2(transformations), true);
    } else if (transformations.length == 1) {
      return transform(transformations[0]);
    }
    return (GlideOptions) selfOrThrowIfLocked();
  }

  public <Y> GlideOptions transformFor(Class<Y> resourceClass, q5.n_2 transformation) {
    return (GlideOptions) transform(resourceClass, transformation, true);
  }
}
