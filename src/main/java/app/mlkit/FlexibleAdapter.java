/*
 * Gathers many small single-method callbacks in one class, most of which return a fixed value or
 * do nothing. variant chooses the behaviour in the methods that switch on it.
 * createGlideRequestManager builds GlideRequests for variant 5, and create sets up a logger and
 * builds a FeatureRegistrar for variant 12 but a ModelManager otherwise. The media callbacks
 * expect a ByteBuffer payload, and the insets callback adds the given insets to the view's
 * relative padding.
 */
package app.mlkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.google.android.gms.internal.play_billing.f5_2;
import com.google.android.gms.tasks.OnFailureListener;
import com.evvoro.app.GlideRequests;

import common.Format;

import components.ComponentFactory;

import core.InsetsCompat;

import decoder.DecoderCallback;

import feature.FeatureRegistrar;

import filter.ItemFilter;

import graph.Graph;
import graph.Node;

import internal.Logger;
import internal.LoggerMap;
import internal.LoggerOptions;
import internal.LoggerRegistry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import media.ByteBufferDataSource;
import media.RunnableDispatcher;

import menu.MenuBuilder;
import menu.MenuPresenter;

import models.ModelManager;

import reflect.ReflectionHelper;

import splits.PathElementsMaker;

import text.SubtitleParser;
import text.SubtitleParserFactory;

import timing.TimeMapper;

import util.HexDigits;
import util.Resolver;

import widget.InsetsListener;
import widget.RelativePadding;

public class FlexibleAdapter implements PathElementsMaker, Resolver, ItemFilter, ComponentFactory, MenuPresenter, DecoderCallback, OnFailureListener, SubtitleParserFactory, TimeMapper, InsetsListener, RunnableDispatcher {

    public static FlexibleAdapter instance;

    public final int variant;

    public FlexibleAdapter(int variant) {
        this.variant = variant;
    }

    @Override
    public Object[] makePathElements(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        // Calls obj's makePathElements through ReflectionHelper, passing the first list, and casts
        // the result to Object[].
        return (Object[]) ReflectionHelper.invoke(obj, "makePathElements", Object[].class, List.class, arrayList);
    }

    @Override
    public Object apply(Object obj) {
        return ((f5_2) obj).b();
    }

    @Override
    public Node transform(Graph graph, Node node, boolean flag) {
        return null;
    }

    public Object callUnchecked(Callable callable) {
        // Reading the field makes sure HexDigits is initialized before the call.
        char[] digits = HexDigits.digits;
        try {
            return callable.call();
        } catch (Throwable th2) {
            // Every throwable, checked or not and including Errors, is rethrown wrapped in a
            // RuntimeException, so callers need no throws clause and must read getCause for the
            // original.
            throw new RuntimeException(th2);
        }
    }

    @Override
    public void onFailure(Exception exc) {

    }

    @Override
    public long passThrough(long j10) {
        // Identity mapping: a time of 1500 maps to 1500.
        return j10;
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean z10) {

    }

    @Override
    public SubtitleParser createParser(Format format) {
        // Every format is rejected by throwing, which matches isSupported returning false.
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets, RelativePadding padding) {
        // Padding accumulates into the passed RelativePadding, so the bottom, start and end insets
        // add to whatever it already holds; top is left as it is.
        padding.bottom += insets.getBottomInset();
        // Layout direction 1 is right-to-left, where the right inset feeds start. Example: left 10
        // and right 24 in RTL give start += 24 and end += 10, and the reverse in LTR.
        boolean isRtl = view.getLayoutDirection() == 1;
        int left = insets.getLeftInset();
        int right = insets.getRightInset();
        padding.start += isRtl ? right : left;
        padding.end += isRtl ? left : right;
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    @Override
    public int getSupportLevel(Format format) {
        return 1;
    }

    public RequestManager createGlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        switch (variant) {
            case 5:
                // Variant 5 builds the app's GlideRequests subclass; every other variant gets a
                // plain RequestManager.
                return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
            default:
                return new RequestManager(glide, lifecycle, requestManagerTreeNode, context);
        }
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Flag 64 is GET_SIGNATURES; an unknown package name raises NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    @Override
    public boolean expandItem(MenuBuilder menuBuilder) {
        return false;
    }

    @Override
    public boolean isSupported(Format format) {
        return false;
    }

    @Override
    public void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        final ByteBuffer byteBuffer = (ByteBuffer) obj;
        // obj must be a ByteBuffer, which is wrapped as the retriever's data source in place of a
        // file path or URI.
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource(byteBuffer));
    }

    @Override
    public Object create(com.google.android.gms.internal.firebase_auth_api.j_2 container) {
        switch (variant) {
            case 12:
                {
                    Object lock = FeatureRegistrar.lock;
                    MlKitContext mlKitContext = (MlKitContext) container.a(MlKitContext.class);
                    Class<LoggerRegistry> registryClass = LoggerRegistry.class;
                    // LoggerRegistry's map is created lazily under the class lock; the nested lock
                    // on the same class is reentrant, so the inner block cannot deadlock against
                    // the outer one.
                    synchronized (registryClass) {
                        byte setFlags = (byte) ((byte) 1 | 2);
                        if (setFlags != 3) {
                            StringBuilder builder = new StringBuilder();
                            if ((setFlags & 1) == 0) {
                                builder.append(" enableFirelog");
                            }
                            if ((setFlags & 2) == 0) {
                                builder.append(" firelogEventType");
                            }
                            String message = "Missing required properties:".concat(builder.toString());
                            throw new IllegalStateException(message);
                        }
                        LoggerOptions options = new LoggerOptions();
                        synchronized (registryClass) {
                            if (LoggerRegistry.loggers == null) {
                                LoggerRegistry.loggers = new LoggerMap(0);
                            }
                            // Looks up or creates a logger keyed by the freshly built options.
                            Logger logger = (Logger) LoggerRegistry.loggers.getOrCreate(options);
                        }
                    }
                    return new FeatureRegistrar(0);
                }
            default:
                {
                    // Other variants resolve the shared MlKitContext from the container and build
                    // a ModelManager on it.
                    MlKitContext mlKitContext = (MlKitContext) container.a(MlKitContext.class);
                    return new ModelManager(mlKitContext);
                }
        }
    }

    @Override
    public void initializeExtractor(MediaExtractor mediaExtractor, Object obj) throws IOException {
        final ByteBuffer byteBuffer = (ByteBuffer) obj;
        mediaExtractor.setDataSource(new ByteBufferDataSource(byteBuffer));
    }

    @Override
    public boolean isEnabled(Object o) {
        // Returns true for every variant and every object.
        switch (variant) {
            default:
                return true;
        }
    }

    public FlexibleAdapter(Context context) {
        // The context is not stored; variant 21 falls to the default branch of each switch.
        variant = 21;
    }
}
