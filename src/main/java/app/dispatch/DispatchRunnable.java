/*
 * Runs one of many small callbacks, picked by an integer kind, so a single class can be posted to
 * a Handler or executor for all of them. Each branch casts target and argument to the types it
 * expects, so a kind paired with the wrong objects fails with ClassCastException at run time. Most
 * branches forward the argument to a method of the target. A few do more work, such as remapping
 * stream variants on a manifest update, swapping a video surface or loading a stored token. Kind 2
 * posts a kind 3 runnable, and kind 16 runs another DispatchRunnable under a lock.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import androidx.media3.ui.PlayerView;

import com.google.android.gms.tasks.TaskCompletionSource;

import analytics.CollectorEvent;
import analytics.EventCollector;
import analytics.EventTime;
import appcheck.AppCheckClient;
import appcheck.AppCheckToken;
import appcheck.TokenResult;
import appcheck.TokenStorage;
import bridge.CallbackAdapter;
import callbacks.BoundEvent;
import check.Checks;
import collect.FrozenIterator;
import collect.FrozenList;
import collect.FrozenListBuilder;
import collect.FrozenMap;
import collect.PackedList;
import concurrent.Lease;
import enums.Ordinals;
import events.EventSink;
import extractor.SeekMap;
import inject.LazyValue;
import jobs.Job;
import links.TrackerRef;
import manifest.GroupChange;
import manifest.GroupMapping;
import manifest.ManifestLoader;
import manifest.ManifestUpdate;
import media.OutputAttributes;
import media.VideoSize;
import model.TaskId;
import observers.StateObserver;
import player.ConnectionSimulator;
import player.DecoderCounters;
import player.PlayerCore;
import player.SizeEvent;
import player.StatsEntry;
import player.StatsRegistry;
import playlist.PlaylistBundle;
import playlist.PlaylistLoader;
import playlist.PlaylistTracker;
import playlist.Variant;
import provider.ProviderFactory;
import render.RendererHost;
import scheduling.TimeoutTask;
import session.SessionRenderer;
import session.SyncState;
import session.SyncTask;
import source.PeriodId;
import source.ProgressivePeriod;
import stream.StreamController;
import stream.StreamItem;
import stream.StreamRequest;
import stream.StreamSource;
import support.TaskDispatcher;
import surface.SurfaceRelay;
import text.FontCallback;
import tracking.StateTracker;
import updates.UpdateEvent;
import util.Platform;
import util.ValueConsumer;
import video.VideoOutput;
import work.ExecutionListener;
import work.TaskProcessor;
import work.WorkToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A {@link Runnable} that matches the required form for a Handler.post() call. */
public final class DispatchRunnable implements Runnable {
  /**
   * Branch selector for run; 0 to 28 have their own branches and any other value runs the
   * stored-token branch at the end.
   */
  public final int kind;
  /**
   * Object the branch acts on; its type depends on kind.
   */
  public final Object target;
  /**
   * Value handed to or used with the target; depending on kind it may be a runnable, a lease or a
   * task completion source.
   */
  public final Object argument;

  public DispatchRunnable(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    switch (kind) {
      case 0: {
        ConnectTask connectTask = (ConnectTask) this.target;
        // Takes and releases the counters' lock so their latest values are visible.
        synchronized ((DecoderCounters) this.argument) {
        }
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        // Stamps the event with the time for the queue's current period rather than with
        // readingTime.
        collector.send(
            collector.timeFor((PeriodId) collector.queue.current), 1013, new CollectorEvent(6));
        break;
      }
      case 1: {
        ConnectTask connectTask = (ConnectTask) this.target;
        StatsEntry entry = (StatsEntry) this.argument;
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        // Case 1 records into primaryStats and case 27 into secondaryStats; apart from that the
        // two branches are the same.
        StatsRegistry.record(simulator.player.primaryStats, entry);
        break;
      }
      case 2: {
        com.google.firebase.messaging.w_2 routing = (com.google.firebase.messaging.w_2) this.target;
        AudioRouting audioRouting = (AudioRouting) this.argument;
        // getRoutedDevice may return null; then nothing is posted and the capabilities stay as
        // they are.
        AudioDeviceInfo audioDeviceInfo = audioRouting.getRoutedDevice();
        if (audioDeviceInfo != null) {
          ((Handler) routing.d).post(new DispatchRunnable(3, routing, audioDeviceInfo));
        }
        break;
      }
      case 3: {
        com.google.firebase.messaging.w_2 routing = (com.google.firebase.messaging.w_2) this.target;
        AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.argument;
        // Does nothing unless the route listener field is set and the sink has a capabilities
        // receiver.
        if ((RouteListener) routing.e != null) {
          CapabilitiesReceiver audioCapabilitiesReceiver =
              ((OutputSink) ((SinkHolder) routing.c).sink).capabilitiesReceiver;
          // An equal device is skipped, so repeated routing callbacks for the same device rebuild
          // nothing.
          if (audioCapabilitiesReceiver != null
              && !audioDeviceInfo.equals(audioCapabilitiesReceiver.routedDevice)) {
            audioCapabilitiesReceiver.routedDevice = audioDeviceInfo;
            Context context = audioCapabilitiesReceiver.context;
            OutputAttributes attributes = audioCapabilitiesReceiver.attributes;
            List list = audioCapabilitiesReceiver.devices();
            PackedList defaults = Capabilities.defaults;
            audioCapabilitiesReceiver.onCapabilitiesChanged(
                Capabilities.from(
                    context,
                    context.registerReceiver(
                        null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")),
                    attributes,
                    audioDeviceInfo,
                    list));
          }
        }
        break;
      }
      case 4: {
        EventSink eventSink = (EventSink) this.target;
        TokenResult result = (TokenResult) this.argument;
        eventSink.emit(result.value);
        break;
      }
      case 5: {
        EventSink eventSink = (EventSink) this.target;
        UpdateEvent update = (UpdateEvent) this.argument;
        eventSink.emit(update.value);
        break;
      }
      case 6: {
        androidx.activity.r_2 activity = (androidx.activity.r_2) this.target;
        androidx.activity.k0_2 onBackPressedDispatcher = (androidx.activity.k0_2) this.argument;
        activity.getLifecycle().a(new androidx.activity.g_2(0, onBackPressedDispatcher, activity));
        break;
      }
      case 7:
        PlayerView.a((PlayerView) this.target, (Bitmap) this.argument);
        break;
      case 8: {
        TaskProcessor processor = (TaskProcessor) this.target;
        TaskId taskId = (TaskId) this.argument;
        // Listeners are notified while the processor's lock is held, and each receives the task id
        // with false.
        synchronized (processor.lock) {
          ArrayList listeners = processor.listeners;
          int size = listeners.size();
          int index = 0;
          while (index < size) {
            Object listener = listeners.get(index);
            index++;
            ((ExecutionListener) listener).onExecuted(taskId, false);
          }
        }
        break;
      }
      case 9: {
        StreamController controller = (StreamController) this.target;
        String s = (String) this.argument;
        // Guards that the controller is attached before its pending ids are changed.
        Checks.checkState(controller.attached);
        controller.pendingIds.remove(s);
        if (controller.manifestState != null) {
          // Refreshes only once a manifest state exists; before the first update there is nothing
          // to refresh.
          controller.refresh(-9223372036854775807L);
        }
        break;
      }
      case 10: {
        StreamRequest request = (StreamRequest) this.target;
        StreamItem item = (StreamItem) this.argument;
        ProviderFactory provider = request.provider;
        Uri uri = item.uri;
        PlaylistBundle bundle =
            (PlaylistBundle) ((StreamSource) provider.payload).tracker.bundlesByUri.get(uri);
        if (bundle != null) {
          // A URI with no tracked bundle is ignored.
          PlaylistBundle.reload(bundle, uri, true);
        }
        break;
      }
      case 11: {
        TimeoutTask timeoutTask = (TimeoutTask) this.target;
        WorkToken token = (WorkToken) this.argument;
        ((TaskDispatcher) timeoutTask.dispatcher).dispatch(token, 3);
        break;
      }
      case 12: {
        com.google.firebase.messaging.i receiver = (com.google.firebase.messaging.i) this.target;
        Intent intent = (Intent) this.argument;
        receiver.a(intent);
        break;
      }
      case 13: {
        com.google.firebase.messaging.q_2 source = (com.google.firebase.messaging.q_2) this.target;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
        try {
          // Any exception from the call completes the task with that exception instead of leaving
          // it pending.
          taskCompletionSource.setResult(source.h());
        } catch (Exception e) {
          taskCompletionSource.setException(e);
        }
        break;
      }
      case 14: {
        PlaylistLoader loader = (PlaylistLoader) this.target;
        Uri uri = (Uri) this.argument;
        // The pending mark is cleared whether or not a load follows; a load happens only for the
        // owner's primary playlist unless forceLoad is set.
        loader.loadPending = false;
        if (loader.uri.equals(loader.owner.primaryUri) || loader.forceLoad) {
          loader.load(uri);
        }
        break;
      }
      case 15: {
        Runnable runnable = (Runnable) this.target;
        Lease lease = (Lease) this.argument;
        // The lease is released in finally, so it is returned even when the runnable throws.
        try {
          runnable.run();
        } finally {
          lease.release();
        }
        break;
      }
      case 16: {
        SyncTask syncTask = (SyncTask) this.target;
        DispatchRunnable dispatchRunnable = (DispatchRunnable) this.argument;
        // The monitor check runs before the lock is taken; under the lock the state is reset
        // before the nested runnable runs, so that runnable starts from a freshly reset state.
        syncTask.monitor.check();
        SyncState state = syncTask.state;
        synchronized (state.lock) {
          state.reset();
          dispatchRunnable.run();
        }
        break;
      }
      case 17: {
        SessionRenderer renderer = (SessionRenderer) this.target;
        StatsRegistry registry = (StatsRegistry) this.argument;
        // Builds the result from the registry with the renderer's mode and 0, and publishes it
        // through pendingResult.
        renderer.pendingResult.set(renderer.build(registry, renderer.mode, 0));
        break;
      }
      case 18: {
        Job job = (Job) this.target;
        Runnable runnable2 = (Runnable) this.argument;
        // getClass only fails fast with NullPointerException on a null job.
        job.getClass();
        try {
          runnable2.run();
        } finally {
          job.finish();
        }
        break;
      }
      case 19: {
        FontCallback fontCallback = (FontCallback) this.target;
        Typeface typeface = (Typeface) this.argument;
        fontCallback.onFontLoaded(typeface);
        break;
      }
      case 20: {
        Iterable iterable = (List) this.target;
        StateTracker tracker = (StateTracker) this.argument;
        for (StateObserver observer : (Iterable<StateObserver>) iterable) {
          // The tracker's state is read again for each observer.
          observer.onStateChanged(tracker.state);
        }
        break;
      }
      case 21: {
        ValueConsumer consumer = (ValueConsumer) this.target;
        Object o = this.argument;
        consumer.accept(o);
        break;
      }
      case 22: {
        ProgressivePeriod period = (ProgressivePeriod) this.target;
        SeekMap seekMap = (SeekMap) this.argument;
        period.setSeekMap(seekMap);
        break;
      }
      case 23: {
        ProviderFactory provider = (ProviderFactory) this.target;
        ManifestUpdate update = (ManifestUpdate) this.argument;
        // Reaches the controller through the target of the loader callback's adapter; getClass
        // fails fast if that callback is null.
        CallbackAdapter holder = (CallbackAdapter) ((ManifestLoader) provider.payload).callback;
        holder.getClass();
        StreamController controller = (StreamController) holder.target;
        Checks.checkState(controller.attached);
        FrozenList changes = update.groups;
        HashSet hashSet = controller.knownIds;
        FrozenIterator listIterator = changes.listIterator(0);
        while (listIterator.hasNext()) {
          GroupChange change = (GroupChange) listIterator.next();
          String str = change.sourceId;
          GroupMapping mapping = change.mapping;
          String str2 = change.targetId;
          // Only a change from a known group to a group not yet known is applied, and adding the
          // target id afterwards makes a repeated change a no-op. Example: with known ids {a}, a
          // change a to b is applied and leaves {a, b}; a second a to b change is skipped, while a
          // later b to c would now apply.
          if (hashSet.contains(str) && !hashSet.contains(str2)) {
            // Collects, at matching positions, each variant's new URI and the URI it replaces.
            FrozenListBuilder mappedUris = new FrozenListBuilder(4);
            FrozenListBuilder originalUris = new FrozenListBuilder(4);
            FrozenList variants = controller.variants;
            FrozenMap overrides = mapping.overrides;
            int size = variants.size();
            int index = 0;
            while (index < size) {
              Object element = variants.get(index);
              index++;
              Variant variant = (Variant) element;
              Uri uri2 = (Uri) variant.urisByGroup.get(str);
              String variantId = variant.format.id;
              // Every variant must have a URI for the source group; a missing one throws
              // NullPointerException here.
              uri2.getClass();
              Uri build;
              // An override keyed by the variant's format id wins; otherwise the URI is rewritten
              // with the group mapping.
              if (overrides.containsKey(variantId)) {
                build = (Uri) overrides.get(variantId);
                build.getClass();
              } else {
                build = StreamController.rewriteUri(uri2, mapping).build();
              }
              // Only non-null targets are paired, which keeps the two lists the same length.
              if (build != null) {
                mappedUris.add(build);
                originalUris.add(uri2);
              }
            }
            // Applies the same URI pairs to each of the three rendition lists.
            StreamController.remapRenditions(
                change, controller.firstRenditions, mappedUris, originalUris);
            StreamController.remapRenditions(
                change, controller.secondRenditions, mappedUris, originalUris);
            StreamController.remapRenditions(
                change, controller.thirdRenditions, mappedUris, originalUris);
            hashSet.add(str2);
            TrackerRef trackerRef = controller.trackerRef;
            if (trackerRef != null) {
              PackedList mapped = mappedUris.build();
              PackedList originals = originalUris.build();
              HashMap hashMap = ((PlaylistTracker) trackerRef.tracker).bundlesByUri;
              // The pairs must line up one to one, as built above.
              Checks.checkState(mapped.count == originals.count);
              for (int i = 0; i < mapped.count; i++) {
                // Every original URI must already belong to a tracked bundle, or getClass throws.
                PlaylistBundle bundle = (PlaylistBundle) hashMap.get(originals.get(i));
                bundle.getClass();
                Uri uri4 = (Uri) mapped.get(i);
                bundle.descriptor.urisByGroup.put(str2, uri4);
                HashMap hashMap2 = bundle.loaders;
                PlaylistLoader loader = (PlaylistLoader) hashMap2.get(uri4);
                // A loader already at the new URI gains the target group id instead of being
                // replaced; otherwise a new loader is created for that URI and group.
                if (loader == null) {
                  hashMap2.put(uri4, new PlaylistLoader(bundle.environment, uri4, str2));
                } else {
                  loader.groupIds.add(str2);
                }
                // The new URI then resolves to the same bundle as the original.
                hashMap.put(uri4, bundle);
              }
            }
          }
        }
        // The manifest state is stored and a refresh runs after every update, even when no change
        // was applied.
        controller.manifestState = update.state;
        controller.refresh(-9223372036854775807L);
        break;
      }
      case 24: {
        RendererHost host = (RendererHost) this.target;
        VideoSize videoSize = (VideoSize) this.argument;
        VideoOutput output = (VideoOutput) host.output;
        output.listener.onVideoSizeChanged(videoSize);
        break;
      }
      case 25: {
        ConnectTask connectTask = (ConnectTask) this.target;
        VideoSize videoSize = (VideoSize) this.argument;
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        PlayerCore player = simulator.player;
        // The new size is stored on the player before listeners are told.
        player.videoSize = videoSize;
        player.listeners.send(25, new SizeEvent(videoSize));
        break;
      }
      case 26: {
        ConnectTask connectTask = (ConnectTask) this.target;
        DecoderCounters counters = (DecoderCounters) this.argument;
        // Takes and releases the counters' lock so their latest values are visible.
        synchronized (counters) {
        }
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        EventCollector collector = simulator.player.analytics;
        EventTime eventTime = collector.timeFor((PeriodId) collector.queue.current);
        collector.send(eventTime, 1020, new BoundEvent(eventTime, counters, 11));
        break;
      }
      case 27: {
        ConnectTask connectTask = (ConnectTask) this.target;
        StatsEntry entry = (StatsEntry) this.argument;
        ConnectionSimulator simulator = connectTask.callback;
        String platformInfo = Platform.info;
        StatsRegistry.record(simulator.player.secondaryStats, entry);
        break;
      }
      case 28: {
        SurfaceRelay relay = (SurfaceRelay) this.target;
        SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
        SurfaceTexture surfaceTexture2 = relay.texture;
        Surface surface = relay.surface;
        // Wraps the incoming texture in a new surface and installs both before the old pair is
        // released.
        Surface surface2 = new Surface(surfaceTexture);
        relay.texture = surfaceTexture;
        relay.surface = surface2;
        // Each listener's player is switched to the new surface before the old surface and texture
        // are released below.
        for (ConnectionSimulator simulator :
            (CopyOnWriteArrayList<ConnectionSimulator>) relay.listeners) {
          simulator.player.setSurface(surface2);
        }
        if (surfaceTexture2 != null) {
          surfaceTexture2.release();
        }
        if (surface != null) {
          surface.release();
        }
        break;
      }
      default: {
        AppCheckClient listener = (AppCheckClient) this.target;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
        TokenStorage helper = listener.storage;
        int storageMode = TokenStorage.mode;
        LazyValue preferences = helper.preferences;
        // Both the type name and the token value must be stored; if either is missing no token is
        // loaded, but the task still completes.
        String tokenType = ((SharedPreferences) preferences.get())
            .getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
        String tokenValue = ((SharedPreferences) preferences.get())
            .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
        AppCheckToken token;
        if (tokenType != null && tokenValue != null) {
          try {
            if (tokenType == null) {
              throw new NullPointerException("Name is null");
            }
            // Resolves the stored type name to its constant, rejecting unknown names.
            int typeOrdinal;
            if (tokenType.equals("DEFAULT_APP_CHECK_TOKEN")) {
              typeOrdinal = 1;
            } else {
              if (!tokenType.equals("UNKNOWN_APP_CHECK_TOKEN")) {
                throw new IllegalArgumentException(
                    "No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType."
                        .concat(tokenType));
              }
              typeOrdinal = 2;
            }
            // Ordinals.index picks the decoding: 0 reads token, receivedAt and expiresIn from
            // JSON, 1 uses AppCheckToken.parse, and any other index yields no token.
            int typeIndex = Ordinals.index(typeOrdinal);
            if (typeIndex != 0) {
              if (typeIndex == 1) {
                token = AppCheckToken.parse(tokenValue);
              } else {
                token = null;
              }
            } else {
              try {
                JSONObject jSONObject = new JSONObject(tokenValue);
                String string = jSONObject.getString("token");
                long receivedAt = jSONObject.getLong("receivedAt");
                long expiresIn = jSONObject.getLong("expiresIn");
                token = new AppCheckToken(expiresIn, receivedAt, string);
              } catch (JSONException e) {
                e.getMessage();
                token = null;
              }
            }
          } catch (IllegalArgumentException e) {
            e.getMessage();
            ((SharedPreferences) preferences.get())
                .edit()
                .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                .remove("com.google.firebase.appcheck.TOKEN_TYPE")
                .apply();
            token = null;
          }
        } else {
          token = null;
        }
        // A failed load keeps whatever token was cached before.
        if (token != null) {
          listener.cachedToken = token;
        }
        // The task completes with null on every path; the loaded token, if any, is only in
        // cachedToken.
        taskCompletionSource.setResult(null);
        break;
      }
    }
  }
}
