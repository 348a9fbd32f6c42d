/*
 * Builds Glide request options whose every chained setter returns GlideOptions instead of the base
 * type, so a chain such as centerCrop().override(100) keeps the subclass without casts. Static
 * factories start a new instance and apply one setting. The six factories that take no argument
 * build their instance once, mark it auto-cloning and hand the same object back on every later
 * call. Instance methods either cast the base-class result or forward to a twin with a different
 * name, so centerInside() and centerInsideOptions() set the same thing.
 */
package com.evvoro.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

/**
 * Request options typed to {@code GlideOptions}, with cached static factories for the common
 * transformations.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Each cached field stays null until its factory first runs, then holds a shared instance.
   * Because that instance auto-clones, a caller who chains another setting onto it gets a modified
   * copy, and the shared one keeps only its single setting.
   */
  private static GlideOptions cachedCenterCrop;
  private static GlideOptions cachedCenterInside;
  private static GlideOptions cachedCircleCrop;
  private static GlideOptions cachedFitCenter;
  private static GlideOptions cachedNoAnimation;
  private static GlideOptions cachedNoTransformation;

  /**
   * Not cached, since the transformation differs per call: each call builds a fresh, unlocked
   * instance that the caller may keep changing in place.
   */
  public static GlideOptions bitmapTransform(Transformation transformation) {
    return new GlideOptions().transform(transformation);
  }

  public static GlideOptions centerCropTransform() {
    if (cachedCenterCrop == null) {
      // autoClone() comes last so the center-crop setting is already in the shared instance;
      // called first, it would make centerCrop() apply to a throwaway copy instead.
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

  /**
   * resourceClass is the resource type the request decodes to, for example Bitmap.class.
   */
  public static GlideOptions decodeTypeOf(Class<?> resourceClass) {
    return new GlideOptions().decode(resourceClass);
  }

  public static GlideOptions diskCacheStrategyOf(DiskCacheStrategy diskCacheStrategy) {
    return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
  }

  public static GlideOptions downsampleOf(DownsampleStrategy downsampleStrategy) {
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

  public static GlideOptions formatOf(DecodeFormat format) {
    return new GlideOptions().formatOptions(format);
  }

  /**
   * value is a frame position in microseconds, stored as the video decoder's target frame; 1000000
   * asks for the frame at one second.
   */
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

  /**
   * Generic factory for any Glide option; T ties the value's type to the option, so an
   * Option<Boolean> accepts only a Boolean value.
   */
  public static <T> GlideOptions option(Option<T> option, T value) {
    return new GlideOptions().set(option, value);
  }

  /**
   * Fixes the requested size in pixels instead of taking it from the target; overrideOf(300, 200)
   * asks for a result 300 wide and 200 high.
   */
  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  public static GlideOptions placeholderOf(Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }

  public static GlideOptions priorityOf(Priority priority) {
    return new GlideOptions().priority(priority);
  }

  public static GlideOptions signatureOf(Key signature) {
    return new GlideOptions().signature(signature);
  }

  /**
   * The multiplier scales the target size: 0.5 with a 400 by 400 target requests a 200 by 200
   * image.
   */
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
   * These overloads only forward to the *Options / *For / *All methods.
   */
  public GlideOptions centerInside() {
    return centerInsideOptions();
  }

  public GlideOptions disallowHardwareConfig() {
    return disallowHardwareConfigOptions();
  }

  public GlideOptions dontAnimate() {
    return dontAnimateOptions();
  }

  public GlideOptions encodeFormat(Bitmap.CompressFormat format) {
    return encodeFormatOptions(format);
  }

  public GlideOptions encodeQuality(int quality) {
    return encodeQualityOptions(quality);
  }

  public GlideOptions format(DecodeFormat format) {
    return formatOptions(format);
  }

  public GlideOptions frame(long frameTimeMicros) {
    return frameOptions(frameTimeMicros);
  }

  public GlideOptions optionalCircleCrop() {
    return optionalCircleCropOptions();
  }

  public GlideOptions optionalTransform(Class resourceClass, Transformation transformation) {
    return optionalTransformFor(resourceClass, transformation);
  }

  /**
   * Square override: override(150) reaches overrideSquare and becomes override(150, 150).
   */
  public GlideOptions override(int size) {
    return overrideSquare(size);
  }

  public GlideOptions transform(Class resourceClass, Transformation transformation) {
    return transformFor(resourceClass, transformation);
  }

  @Deprecated
  public GlideOptions transforms(Transformation[] transformations) {
    return transformsAll(transformations);
  }

  /**
   * Resource-id twins of the Drawable factories; the id is only stored here, not looked up.
   */
  public static GlideOptions errorOf(int resourceId) {
    return new GlideOptions().error(resourceId);
  }

  public static GlideOptions overrideOf(int size) {
    return new GlideOptions().overrideSquare(size);
  }

  public static GlideOptions placeholderOf(int resourceId) {
    return new GlideOptions().placeholder(resourceId);
  }

  /**
   * The casts in these overrides hold because the base methods return this instance or, for an
   * auto-cloning instance, a clone of it, and Object.clone keeps the runtime class GlideOptions.
   * apply copies onto this instance the settings that other has set.
   */
  @Override
  public GlideOptions apply(BaseRequestOptions<?> other) {
    return (GlideOptions) super.apply(other);
  }

  /**
   * After this call any setter on the instance returns a changed clone and leaves the instance
   * itself as it was, which is what keeps the cached factory results stable.
   */
  @Override
  public GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  /**
   * Reached from centerInside() and the centerInsideTransform() factory; the base centerInside()
   * scales an image down to fit inside the target but never scales it up.
   */
  public GlideOptions centerInsideOptions() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  public GlideOptions decode(Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  /**
   * With ALLOW_HARDWARE_CONFIG false the decoder does not produce hardware-backed bitmaps, whose
   * pixels cannot be read or changed directly.
   */
  public GlideOptions disallowHardwareConfigOptions() {
    return set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
  }

  @Override
  public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  /**
   * Sets the GIF decoder's disable-animation flag, so GIF sources load without animating;
   * dontAnimate() and the noAnimation() factory both land here.
   */
  public GlideOptions dontAnimateOptions() {
    return set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
  }

  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  public GlideOptions downsample(DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  public GlideOptions encodeFormatOptions(Bitmap.CompressFormat format) {
    Option<Bitmap.CompressFormat> option = BitmapEncoder.COMPRESSION_FORMAT;
    // The check runs before set, so a null format throws NullPointerException with this message
    // and leaves the options as they were.
    Preconditions.checkNotNull(format, "Argument must not be null");
    return set(option, format);
  }

  public GlideOptions encodeQualityOptions(int quality) {
    return set(BitmapEncoder.COMPRESSION_QUALITY, quality);
  }

  @Override
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  // The decode format applies to both bitmap and GIF decoding.
  public GlideOptions formatOptions(DecodeFormat format) {
    // Checked first so a null format fails before either key is written, keeping the bitmap and
    // GIF formats in step.
    Preconditions.checkNotNull(format);
    // The second set is called on the first one's result, so when this instance auto-clones, both
    // keys end up on the same copy instead of one key on each.
    return (GlideOptions) set(Downsampler.DECODE_FORMAT, format).set(GifOptions.DECODE_FORMAT, format);
  }

  public GlideOptions frameOptions(long frameTimeMicros) {
    return set(VideoDecoder.TARGET_FRAME, frameTimeMicros);
  }

  @Override
  public GlideOptions lock() {
    // The base lock returns the generic self type, so this instance is returned directly to keep
    // the subclass. A locked instance throws on further changes unless it auto-clones.
    super.lock();
    return this;
  }

  @Override
  public GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    // With true, the request loads only from the memory or disk caches and fails instead of
    // fetching from the source.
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
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  /**
   * Forwards to optionalTransformOne. An optional transformation is skipped for a resource type it
   * cannot be applied to, while transform(Transformation) makes such a load fail.
   */
  public GlideOptions optionalTransform(Transformation transformation) {
    return optionalTransformOne(transformation);
  }

  @Override
  public GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public <Y> GlideOptions set(Option<Y> option, Y value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public GlideOptions signature(Key signature) {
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
    // The timeout is in milliseconds and applies to the request's network fetch.
    return (GlideOptions) super.timeout(timeout);
  }

  @Deprecated
  @SafeVarargs
  public final GlideOptions transformsAll(Transformation... transformations) {
    // This always wraps the array in a MultiTransformation, even for zero or one element.
    // transformAll avoids the wrapper in those cases.
    return (GlideOptions) super.transform(new MultiTransformation(transformations));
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
    // Returns an unlocked copy that the caller may change freely, even when this instance is
    // locked or auto-cloning.
    return (GlideOptions) super.clone();
  }

  @Override
  public GlideOptions error(Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  public GlideOptions fallback(Drawable drawable) {
    // The fallback drawable is shown when the model being loaded is null, whereas error covers
    // loads that fail.
    return (GlideOptions) super.fallback(drawable);
  }

  public GlideOptions optionalTransformOne(Transformation transformation) {
    // Unlike transform(Transformation), the transformation is optional here.
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public GlideOptions placeholder(Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  public GlideOptions transform(Transformation[] transformations) {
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

  /**
   * Used by override(int) and overrideOf(int); a size of 64 becomes a 64 by 64 request.
   */
  public GlideOptions overrideSquare(int size) {
    return override(size, size);
  }

  @Override
  public GlideOptions placeholder(int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  public GlideOptions transform(Transformation transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  public <Y> GlideOptions optionalTransformFor(Class<Y> resourceClass, Transformation transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @SafeVarargs
  public final GlideOptions transformAll(Transformation... transformations) {
    // With two or more transformations they are combined into one MultiTransformation. With
    // exactly one it is applied directly. With none the options are returned as they are, which
    // throws if they are locked. A null array fails on length.
    if (transformations.length > 1) {
      return (GlideOptions) super.transform(new MultiTransformation(transformations));
    } else if (transformations.length == 1) {
      return transform(transformations[0]);
    }
    return (GlideOptions) selfOrThrowIfLocked();
  }

  public <Y> GlideOptions transformFor(Class<Y> resourceClass, Transformation transformation) {
    // Registers the transformation for one resource class only, such as Bitmap.class, and marks it
    // required, so a load of that class fails if the transformation cannot be applied.
    return (GlideOptions) super.transform(resourceClass, transformation);
  }
}
