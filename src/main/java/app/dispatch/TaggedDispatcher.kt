/*
 * Adapts one stored object to many callback and helper roles: each method casts the shared target
 * field to the type it needs and works on it, and kind is read only by the two menu callbacks. The
 * roles include the following: diffing data snapshots into change events, dropping listen tags,
 * forwarding auth tokens, decoding Reed-Solomon codewords, reading notification fields from a
 * Bundle, relaying task results, routing menu callbacks and parsing install error codes. The
 * secondary constructors pair a target type with a kind, so a method is only usable on an instance
 * built with the target that method casts to. Otherwise the cast throws ClassCastException.
 */
package app.dispatch

import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.SparseArray
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.work.impl.WorkDatabase

import appcontext.AppContext
import appcontext.ModuleProvider

import cancellation.BinderHolder
import cancellation.RemoteCallProxy

import changes.ChangeListener
import changes.ValueObserver

import checks.StateChecks

import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.w_2
import com.evvoro.app.BuddyProfileMenuHandler
import com.evvoro.app.MenuReselectHandler

import dbnode.ChildName
import dbnode.DataNode
import dbnode.NodeEntry
import dbnode.NodeIndex
import dbnode.Priority
import dbnode.Snapshot

import dbsync.ChangeSet
import dbsync.ChildPath
import dbsync.DatabaseRepo
import dbsync.EventSink
import dbsync.ListenRegistry

import dbview.NodeChange
import dbview.ViewEntry

import errors.ErrorCodes

import factory.ProviderFactory

import filewatch.FileEvent
import filewatch.FileEventListener

import holders.ServiceHolder

import menu.MenuCallback
import menu.MenuStateCallback
import menu.OptionsMenu

import merge.ResultMerger

import netrequest.NetRequest
import netrequest.Response2

import nodefilter.Indexable

import providers.CachingProvider
import providers.TaggedTask
import providers.ValueProvider

import reedsolomon.DecodeException
import reedsolomon.Polynomial
import reedsolomon.ReedSolomonField

import app.tasks.TaskRunnable

import schema.SchemaMigration

import app.model.TaggedPayload

import values.ValueHolder

import windowdelegate.ToolbarCallbackHolder
import windowdelegate.WindowHolder

import xmlconfig.ResultHandler
import xmlconfig.XmlParserHolder

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.MissingFormatArgumentException
import java.util.Objects
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONException
import org.xmlpull.v1.XmlPullParserException

/**
 * The target is the single piece of state shared by every method; it is a var, so whatever
 * reassigns it changes which roles work. The kind stays fixed and selects a branch in
 * onMenuItemSelected and onMenuModeChange.
 */
class TaggedDispatcher(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : FileEventListener, Continuation<Location, Any?>, OnTokenCanceledListener, ValueProvider, ResultHandler,
    EventSink, Indexable, MenuStateCallback, MenuCallback, ValueObserver {

    /**
     * The target is the provider graph assembled by buildProviders, with kind 6.
     */
    constructor(appContext: AppContext) : this(buildProviders(appContext), 6)

    constructor(workDatabase: WorkDatabase) : this(workDatabase, 24)

    constructor(handler: Handler) : this(v_2(handler, 1), 29)

    /**
     * The target comes from initialTarget, so the kind alone decides the starting container, for
     * example an ArrayList for 9 or a null target for 14.
     */
    constructor(kind: Int) : this(initialTarget(kind), kind)

    /**
     * Keeps a copy of the bundle, so keys added to or removed from the caller's bundle afterwards
     * do not change what getValue and filterBundle see.
     */
    constructor(bundle: Bundle) : this(Bundle(bundle), 11)

    /**
     * The target is a read-only view: changes to the underlying list still show through, but
     * mutating through the target throws UnsupportedOperationException.
     */
    constructor(list: ArrayList<*>) : this(Collections.unmodifiableList(list), 22)

    constructor(text: EditText) : this(TaggedPayload(text), 23)

    constructor(uuid: UUID?, value: Int, bytes: ByteArray?, uuids: Array<UUID>?) : this(uuid, 26)

    override fun asDispatcher(): TaggedDispatcher = this

    /**
     * Removes listen tags for the views in a change set and stops listening on each. A non-empty
     * path with a complete view handles only that one view; otherwise every view in the set is
     * handled. The accumulator is not used, and the result is always null.
     */
    override fun visit(path: ChildPath, value: Any?, accumulator: Any?): Any? {
        val changeSet = value as ChangeSet
        val registry = target as ListenRegistry
        val listener = registry.listener
        if (!path.isEmpty() && changeSet.hasCompleteView()) {
            val spec = changeSet.completeView().spec
            val listenSpec = ListenRegistry.listenSpecFor(spec)
            // The tag is removed before stopListening, so the registry no longer maps the spec by
            // the time the listener is told to stop.
            registry.removeTag(spec)
            listener.stopListening(listenSpec)
        } else {
            val iterator = changeSet.views().iterator()
            while (iterator.hasNext()) {
                val spec = (iterator.next() as ViewEntry).spec
                val listenSpec = ListenRegistry.listenSpecFor(spec)
                registry.removeTag(spec)
                listener.stopListening(listenSpec)
            }
        }
        return null
    }

    /**
     * Diffs the children of two snapshots into change events and returns newSnapshot unchanged.
     * With a null sink, no diff is computed. Example: old children {a, b}, new {b', c}. The first
     * loop emits code 1 for a. The second emits code 4 for b with the old b attached, then code 2
     * for c.
     */
    override fun updateFullNode(oldSnapshot: Snapshot, newSnapshot: Snapshot, changeSink: ProviderFactory?): Snapshot {
        if (changeSink == null) {
            return newSnapshot
        }
        val newNode = newSnapshot.node
        val oldNode = oldSnapshot.node
        val iterator = oldNode.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as NodeEntry
            if (!newNode.hasChild(entry.name)) {
                changeSink.accept(NodeChange(1, Snapshot(entry.node, Priority.instance), entry.name, null, null))
            }
        }
        // A leaf new node has no children to walk, so only the code-1 events from the first loop
        // are produced.
        if (!newNode.isLeaf()) {
            val iterator2 = newNode.iterator()
            while (iterator2.hasNext()) {
                val entry = iterator2.next() as NodeEntry
                val name = entry.name
                val child = entry.node
                if (oldNode.hasChild(name)) {
                    val oldChild = oldNode.getChild(name)
                    // The equality check decides whether a change is reported, so children that
                    // compare equal produce no code-4 event.
                    if (oldChild != child) {
                        changeSink.accept(
                            NodeChange(4, Snapshot(child, Priority.instance), name, null, Snapshot(oldChild, Priority.instance))
                        )
                    }
                } else {
                    changeSink.accept(NodeChange(2, Snapshot(child, Priority.instance), name, null, null))
                }
            }
        }
        return newSnapshot
    }

    override fun onCloseMenu(menu: OptionsMenu, allMenusAreClosing: Boolean) {
        (target as WindowHolder).closeActionMenu(menu)
    }

    /**
     * Stores migrations in a map of start version to a TreeMap of end version, so the end versions
     * for one start stay sorted.
     */
    fun addMigration(migration: SchemaMigration) {
        val startVersion = migration.startVersion
        val endVersion = migration.endVersion
        val treeMap = (target as LinkedHashMap<Int, TreeMap<Int, SchemaMigration>>)
            .getOrPut(startVersion) { TreeMap<Int, SchemaMigration>() }
        if (treeMap.containsKey(endVersion)) {
            treeMap[endVersion].toString()
            migration.toString()
        }
        // A second migration with the same start and end versions replaces the first.
        treeMap[endVersion] = migration
    }

    /**
     * Records every reported file in a shared set, whether or not the event succeeded.
     */
    override fun onFileEvent(event: FileEvent?, file: File?, success: Boolean) {
        val state = target as w_2
        (state.c as HashSet<File?>).add(file)
        // One failed event clears the flag, and nothing here sets it back to true, so it stays
        // false for the rest of the batch.
        if (!success) {
            (state.d as AtomicBoolean).set(false)
        }
    }

    /**
     * Stores the new token on the connection before acting, so sendAuth and the unauth checks
     * below see the new value. While disconnected, only the stored token changes.
     */
    override fun onAuthTokenChanged(token: String?) {
        val repo = target as DatabaseRepo
        repo.logger.debug("Auth token changed, triggering auth token refresh", null)
        val connection = repo.connection
        connection.logger.debug("Auth token refreshed.", null)
        connection.authToken = token
        if (connection.isConnected()) {
            if (token != null) {
                connection.sendAuth(false)
            } else {
                // These checks hold by construction: the connection was just found connected, and
                // the token was set to null above.
                StateChecks.check(connection.isConnected(), "Must be connected to send unauth.")
                StateChecks.check(connection.authToken == null, "Auth token must not be set.")
                connection.sendAction("unauth", false, Collections.EMPTY_MAP, null)
            }
        }
    }

    override fun getIndex(): NodeIndex {
        return target as NodeIndex
    }

    /**
     * Always false, so every child is treated as passing this filter.
     */
    override fun isFiltering(): Boolean {
        return false
    }

    // Reed-Solomon decoding over the field held in target; corrects received in place
    @Throws(DecodeException::class)
    fun correctErrors(syndromeCount: Int, received: IntArray) {
        // Coefficients may become a trimmed copy, but received keeps its full length. Error
        // positions are later computed against received, which is corrected in place.
        var coefficients = received
        val field = target as ReedSolomonField
        if (received.size == 0) {
            throw IllegalArgumentException()
        }
        val length = received.size
        // Leading zero coefficients are stripped so that the first entry is the highest-degree
        // nonzero term. For example, [0, 0, 5, 3] becomes [5, 3], and an all-zero array becomes
        // [0].
        if (length > 1 && received[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == length) {
                coefficients = intArrayOf(0)
            } else {
                val newLength = length - firstNonZero
                coefficients = IntArray(newLength)
                System.arraycopy(received, firstNonZero, coefficients, 0, newLength)
            }
        }
        // Each syndrome is the polynomial evaluated at expTable[generatorBase + i] by Horner's
        // rule. A point of 0 yields the constant (last) coefficient, and a point of 1 yields the
        // XOR of all coefficients, since addition is XOR.
        val syndromes = IntArray(syndromeCount)
        var noError = true
        for (i in 0 until syndromeCount) {
            val point = field.expTable[field.generatorBase + i]
            var evaluation: Int
            if (point == 0) {
                evaluation = coefficients[coefficients.size - 1]
            } else if (point == 1) {
                evaluation = 0
                for (coefficient in coefficients) {
                    evaluation = evaluation xor coefficient
                }
            } else {
                evaluation = coefficients[0]
                for (j in 1 until coefficients.size) {
                    evaluation = field.multiply(point, evaluation) xor coefficients[j]
                }
            }
            // Syndromes are stored in reverse. With syndromeCount 4, the value for i = 0 lands at
            // index 3, so index 0 holds the highest-degree coefficient, matching the Polynomial
            // layout.
            syndromes[(syndromeCount - 1) - i] = evaluation
            if (evaluation != 0) {
                noError = false
            }
        }
        // If every syndrome is zero, the codeword is accepted and received is not modified.
        if (!noError) {
            // Runs the extended Euclidean algorithm on x^syndromeCount and the syndrome
            // polynomial, ordered so that the higher-degree one is the dividend.
            var remainder = Polynomial(field, syndromes)
            var rLast = field.buildMonomial(syndromeCount, 1)
            val zero = field.zero
            if (rLast.degree() >= remainder.degree()) {
                val swap = rLast
                rLast = remainder
                remainder = swap
            }
            var t = field.one
            var tLast = zero
            // Stops once the remainder degree falls below syndromeCount / 2. For example, 10
            // syndromes stop below degree 5, which allows at most 5 correctable errors.
            while (rLast.degree() >= syndromeCount / 2) {
                if (rLast.isZero()) {
                    throw DecodeException("r_{i-1} was zero")
                }
                val dltInverse = field.inverse(rLast.coefficient(rLast.degree()))
                var quotient = zero
                // Long division: each pass cancels the leading term of remainder and adds the
                // matching monomial to the quotient.
                while (remainder.degree() >= rLast.degree() && !remainder.isZero()) {
                    val degreeDiff = remainder.degree() - rLast.degree()
                    val scale = field.multiply(remainder.coefficient(remainder.degree()), dltInverse)
                    quotient = quotient.addOrSubtract(field.buildMonomial(degreeDiff, scale))
                    remainder = remainder.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale))
                }
                // Tracks the Bezout coefficient t, which becomes the error locator once the loop
                // ends.
                val nextT = quotient.multiply(t).addOrSubtract(tLast)
                if (remainder.degree() >= rLast.degree()) {
                    throw IllegalStateException("Division algorithm failed to reduce polynomial?")
                }
                val swap = remainder
                remainder = rLast
                rLast = swap
                tLast = t
                t = nextT
            }
            // Both polynomials are scaled by the inverse of t(0) so that sigma(0) is 1. A zero
            // t(0) cannot be normalised and is rejected.
            val sigmaTildeAtZero = t.coefficient(0)
            if (sigmaTildeAtZero == 0) {
                throw DecodeException("sigmaTilde(0) was zero")
            }
            val inverse = field.inverse(sigmaTildeAtZero)
            val polynomials = arrayOf(t.multiplyScalar(inverse), rLast.multiplyScalar(inverse))
            val sigma = polynomials[0]
            val omega = polynomials[1]
            val errorLocations: IntArray
            val numErrors = sigma.degree()
            // With one error, sigma is 1 + c·x and its single root is 1/c, so the error location
            // is c itself and no search is needed.
            if (numErrors == 1) {
                errorLocations = intArrayOf(sigma.coefficient(1))
            } else {
                errorLocations = IntArray(numErrors)
                var found = 0
                var candidate = 1
                // Tries every nonzero field element as a root of sigma. Each root's inverse is an
                // error location, and the search stops early once numErrors roots are found.
                while (candidate < field.size && found < numErrors) {
                    if (sigma.evaluateAt(candidate) == 0) {
                        errorLocations[found] = field.inverse(candidate)
                        found++
                    }
                    candidate++
                }
                // Fewer roots than sigma's degree means the errors cannot be located, typically
                // because there are more than the code can correct.
                if (found != numErrors) {
                    throw DecodeException("Error locator degree does not match number of roots")
                }
            }
            val count: Int = errorLocations.size
            val magnitudes = IntArray(count)
            // Each magnitude is omega(Xi⁻¹) divided by the product of (1 + Xj·Xi⁻¹) over the other
            // locations.
            for (i in 0 until count) {
                val xiInverse = field.inverse(errorLocations[i])
                var denominator = 1
                for (j in 0 until count) {
                    if (i != j) {
                        val term = field.multiply(errorLocations[j], xiInverse)
                        // The bit manipulation equals term XOR 1, which is adding one in a
                        // characteristic-2 field.
                        denominator = field.multiply(denominator, if ((term and 1) == 0) term or 1 else term and 1.inv())
                    }
                }
                val magnitude = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator))
                magnitudes[i] = magnitude
                // With a nonzero generator base, each magnitude gets an extra factor of Xi⁻¹.
                if (field.generatorBase != 0) {
                    magnitudes[i] = field.multiply(magnitude, xiInverse)
                }
            }
            for (i in errorLocations.indices) {
                val last = received.size - 1
                val location = errorLocations[i]
                if (location == 0) {
                    throw IllegalArgumentException()
                }
                // A location alpha^k refers to the coefficient of x^k, which sits at index last −
                // k. For example, with 10 symbols and location alpha^3, index 6 is corrected.
                val position = last - field.logTable[location]
                if (position < 0) {
                    throw DecodeException("Bad error location")
                }
                // XOR adds the magnitude in the field, which cancels the error in that symbol.
                received[position] = received[position] xor magnitudes[i]
            }
        }
    }

    /**
     * True for "1" or any case of "true"; a missing key gives false. A null key throws before the
     * lookup.
     */
    fun getBoolean(key: String?): Boolean {
        val value = getValue(key!!)
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    /**
     * Forwards the submenu to the window callback when one exists. It reports true even when there
     * is no callback.
     */
    override fun onOpenSubMenu(subMenu: OptionsMenu): Boolean {
        val callback = (target as WindowHolder).window.callback
        callback?.onMenuOpened(108, subMenu)
        return true
    }

    /**
     * Applies a child replacement only if the child differs at the given path or its emptiness
     * changes; otherwise the same snapshot returns with no events.
     */
    override fun updateChild(
        snapshot: Snapshot,
        childName: ChildName,
        newChild: DataNode,
        path: ChildPath,
        changeListener: ChangeListener?,
        changeSink: ProviderFactory?
    ): Snapshot {
        val node = snapshot.node
        val oldChild = node.getChild(childName)
        if (oldChild.getDescendant(path) != newChild.getDescendant(path) || oldChild.isEmpty() != newChild.isEmpty()) {
            if (changeSink != null) {
                // Event codes follow the same scheme as updateFullNode: 2 when the old child was
                // empty, 4 with the old child attached when both are non-empty, and 1 when the
                // child becomes empty.
                if ((!newChild.isEmpty())) {
                    if (oldChild.isEmpty()) {
                        changeSink.accept(
                            NodeChange(
                                2,
                                Snapshot(newChild, Priority.instance),
                                childName,
                                null,
                                null
                            )
                        )
                    } else {
                        changeSink.accept(
                            NodeChange(
                                4,
                                Snapshot(newChild, Priority.instance),
                                childName,
                                null,
                                Snapshot(oldChild, Priority.instance)
                            )
                        )
                    }
                } else if (node.hasChild(childName)) {
                    changeSink.accept(
                        NodeChange(
                            1,
                            Snapshot(oldChild, Priority.instance),
                            childName,
                            null,
                            null
                        )
                    )
                }
            }
            // A leaf node that gets an empty child is left as is; any other case produces an
            // updated snapshot.
            return if (node.isLeaf() && newChild.isEmpty()) snapshot else snapshot.updateChild(childName, newChild)
        }
        return snapshot
    }

    /**
     * Priority is not applied to an empty node. Otherwise, the rebuilt snapshot reuses the
     * existing indexed children and index.
     */
    override fun updatePriority(snapshot: Snapshot, priority: DataNode): Snapshot {
        return if (snapshot.node.isEmpty()) {
            snapshot
        } else {
            Snapshot(snapshot.node.updatePriority(priority), snapshot.indexedChildren, snapshot.index)
        }
    }

    /**
     * Returns null for a missing, empty or non-numeric value, so callers cannot tell these cases
     * apart.
     */
    fun getInteger(key: String?): Int? {
        val value = getValue(key!!)
        if (TextUtils.isEmpty(value)) {
            return null
        }
        try {
            return Integer.parseInt(value)
        } catch (e: NumberFormatException) {
            stripNotificationPrefix(key)
            return null
        }
    }

    /**
     * Returns null for a missing, empty or malformed value, in the same way as getInteger.
     */
    fun getJsonArray(key: String?): JSONArray? {
        val value = getValue(key!!)
        if (TextUtils.isEmpty(value)) {
            return null
        }
        try {
            return JSONArray(value)
        } catch (e: JSONException) {
            stripNotificationPrefix(key)
            return null
        }
    }

    /**
     * Sends a one-way transaction with code 2, so the call does not wait for the remote side. The
     * parcel is recycled even if transact throws.
     */
    override fun onCanceled() {
        val holder = target as BinderHolder
        try {
            val proxy = holder as RemoteCallProxy
            val parcel = proxy.obtainData()
            try {
                proxy.remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY)
            } finally {
                parcel.recycle()
            }
        } catch (e: RemoteException) {
        }
    }

    override fun onMenuItemSelected(menu: OptionsMenu, menuItem: MenuItem): Boolean {
        when (kind) {
            // Kind 21 routes through the bottom navigation listeners; every other kind goes
            // through the action menu delegate chain.
            21 -> {
                val navigation = target as BottomNavigationView
                val reselectedListener = navigation.reselectedListener
                var handled = true
                // Selecting the already selected item counts as a reselection
                if (reselectedListener != null && menuItem.itemId == navigation.selectedItemId) {
                    (navigation.reselectedListener as MenuReselectHandler).onReselected(menuItem)
                } else {
                    val selectedListener = navigation.selectedListener
                    if (selectedListener == null || (selectedListener as BuddyProfileMenuHandler).onSelected(menuItem)) {
                        handled = false
                    }
                }
                return handled
            }

            else -> {
                // Returns true only when the delegate field is set and one of the two handlers in
                // the chain reports the item as handled.
                val delegate = (target as ActionMenuView).Q
                var handled = false
                if (delegate != null) {
                    val toolbar = (delegate as ServiceHolder).held as Toolbar
                    val itemHandled: Boolean
                    if (toolbar.W.onMenuItemSelected(menuItem)) {
                        itemHandled = true
                    } else {
                        val listener = toolbar.b0
                        itemHandled = if (listener != null) {
                            ((listener as ValueHolder).value as ToolbarCallbackHolder).windowCallback
                                .onMenuItemSelected(0, menuItem)
                        } else {
                            false
                        }
                    }
                    if (itemHandled) {
                        handled = true
                    }
                }
                return handled
            }
        }
    }

    override fun onMenuModeChange(menu: OptionsMenu) {
        when (kind) {
            // The bottom navigation kind takes no action on a mode change.
            21 -> {
            }

            else -> {
                val callback = (target as ActionMenuView).L
                if (callback != null) {
                    callback.onMenuModeChange(menu)
                }
            }
        }
    }

    /**
     * Resolves a notification string in three steps: a literal value under the key, then a string
     * resource named by key_loc_key, then that resource formatted with the arguments in
     * key_loc_args. For example, with an empty title, a loc key "greeting" and args ["x"], the
     * result is getString(id, "x").
     */
    fun getLocalizedString(resources: Resources, packageName: String?, key: String?): String? {
        val value = getValue(key!!)
        if (!TextUtils.isEmpty(value)) {
            return value
        }
        val locKey = getValue("${key}_loc_key")
        if (TextUtils.isEmpty(locKey)) {
            return null
        }
        val identifier = resources.getIdentifier(locKey, "string", packageName)
        // getIdentifier returns 0 when no string resource of that name exists in the package.
        if (identifier == 0) {
            stripNotificationPrefix("${key}_loc_key")
            return null
        }
        val jsonArray = getJsonArray("${key}_loc_args")
        // Each JSON element is turned into a string with optString, so non-string arguments are
        // formatted as their string form.
        val args = if (jsonArray == null) null else Array(jsonArray.length()) { i -> jsonArray.optString(i) }
        if (args == null) {
            return resources.getString(identifier)
        }
        try {
            return resources.getString(identifier, *args)
        } catch (e: MissingFormatArgumentException) {
            stripNotificationPrefix(key)
            Arrays.toString(args)
            return null
        }
    }

    /**
     * Looks up a string, falling back to the long prefix form. If "gcm.n.title" is absent but
     * "gcm.notification.title" is present, the latter is read. An exact match always wins, and a
     * missing key yields null.
     */
    fun getValue(name: String): String? {
        var key: String = name
        val bundle = target as Bundle
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            val notificationKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            if (bundle.containsKey(notificationKey)) {
                key = notificationKey
            }
        }
        return bundle.getString(key)
    }

    /**
     * Returns a copy holding only the keys that start with "google.c.a." plus "from". Keys are
     * read from the original and removed from the copy, so the iteration never sees its own
     * removals.
     */
    fun filterBundle(): Bundle {
        val bundle = target as Bundle
        val filtered = Bundle(bundle)
        val iterator = bundle.keySet().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (!key.startsWith("google.c.a.") && key != "from") {
                filtered.remove(key)
            }
        }
        return filtered
    }

    /**
     * Copies the location task's outcome into the completion source. The try variants do not throw
     * if the source was already completed, and the continuation's own result is always null.
     */
    override fun then(task: Task<Location>): Any? {
        val source = target as TaskCompletionSource<Location>

        if (task.isSuccessful) {
            source.trySetResult(task.result)
        } else {
            val exception = task.exception
            Objects.requireNonNull(exception)
            source.trySetException(exception!!)
        }
        return null
    }

    /**
     * Marks the request delivered and adds a marker before the delivery task is queued, so both
     * happen before the response is handed on.
     */
    fun deliverResponse(request: NetRequest, response: Response2?, runnable: TaskRunnable?) {
        request.markDelivered()
        request.addMarker("post-response")
        (target as v_2).execute(TaggedTask(9, request, response, runnable, false))
    }

    /**
     * Reads "local_testing_dir" from the application's manifest metadata and resolves it under the
     * app's external files directory. The result is null if the package is not found, there is no
     * metadata, or the key is absent.
     */
    override fun get(): Any? {
        val appContext = (target as ServiceHolder).held as AppContext

        val context = appContext.context
        val metaData: BaseBundle = try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        } ?: return null
        val string = metaData.getString("local_testing_dir")
        if (string != null) {
            return File(context.getExternalFilesDir(null), string)
        }
        return null
    }

    /**
     * Reads a defaultErrorCode attribute into the holder by looking up its name in
     * ErrorCodes.byName; an unrecognised name throws. Then it parses the nested
     * "split-install-error" elements.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseInstallError() {
        val holder = target as XmlParserHolder

        for (i in 0 until holder.parser.attributeCount) {
            if ("defaultErrorCode" == holder.parser.getAttributeName(i)) {
                val errorHolder = holder.errorHolder
                val attributeValue = holder.parser.getAttributeValue(i)
                val code = ErrorCodes.byName[attributeValue] as Int?
                if (code != null) {
                    errorHolder.b = code
                } else {
                    throw IllegalArgumentException("$attributeValue is unknown error.")
                }
            }
        }
        holder.readElement("split-install-error", ProviderFactory(holder, 14))
    }

    companion object {
        @JvmStatic
        fun hasNotificationFlag(bundle: Bundle): Boolean {
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString(
                "gcm.n.e".replace(
                    "gcm.n.",
                    "gcm.notification."
                )
            )
        }

        @JvmStatic
        fun stripNotificationPrefix(key: String) {
            if (key.startsWith("gcm.n.")) {
                key.substring(6)
            }
        }

        /**
         * Builds the provider graph in dependency order, because each provider takes ones created
         * before it. One ServiceHolder is shared by all the module providers. The dispatcher
         * provider feeds both the secondary provider and the merger, and the merged result is
         * returned inside a ValueHolder.
         */
        private fun buildProviders(appContext: AppContext): Any? {
            val holder = ServiceHolder(appContext, 3)
            val firstModule = CachingProvider.wrap(ModuleProvider(holder, 0))
            val contextProvider = CachingProvider.wrap(TaggedProvider(appContext, 6))
            val secondModule = CachingProvider.wrap(ModuleProvider(holder, 1))
            val factoryProvider = CachingProvider.wrap(ProviderFactory(holder, 7))
            val primaryProvider = CachingProvider.wrap(w_2(firstModule, contextProvider, secondModule, factoryProvider, 7, false))
            val dispatcherProvider = CachingProvider.wrap(TaggedDispatcher(holder, 5))
            val dispatcherFactory = ProviderFactory(dispatcherProvider, 6)
            val secondaryProvider = CachingProvider.wrap(w_2(holder, dispatcherProvider, secondModule, dispatcherFactory, 22, false))
            val mergedProvider = CachingProvider.wrap(ResultMerger(10, primaryProvider, secondaryProvider, dispatcherProvider, false))
            return CachingProvider.wrap(ValueHolder(mergedProvider, 3))
        }

        /**
         * Kinds with no listed case, such as 6 or 22, get a SparseArray.
         */
        private fun initialTarget(kind: Int): Any? {
            return when (kind) {
                9 -> ArrayList<Any?>()
                13 -> LinkedHashMap<Any?, Any?>()
                14 -> null
                28 -> CopyOnWriteArrayList<Any?>()
                else -> SparseArray<Any?>()
            }
        }

        private fun releaseMenu(menu: OptionsMenu) {}
    }
}
